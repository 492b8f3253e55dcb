package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

import java.io.File;

/**
 * NATstyle Folder is a NATstyleLibrary backed by a folder. 
 */
public class NATstyleFolder extends NATstyleLibrary {
	
	/**
	 * Stays _NONE until setLibraryType is called.
	 */
	private ENATstyleLibraryType libraryType = ENATstyleLibraryType._NONE;
	private boolean inherited = false;
	
	/**
	 * Constructor of the Folder.
	 * @param aFolder is the native file System representation of a Folder.
	 * @param aLibraryName name of the library.
	 * @param isInherited indicates whether the folder is inherited.
	 */
	public NATstyleFolder(File aFolder, String aLibraryName, boolean isInherited) {
		// The folder is kept as the library file, so getFolder, setFolder and getFolderName all
		// act on that same value.
		super(aLibraryName, aFolder);
		inherited = isInherited;
	}
	
	public boolean isInherited() {
		return inherited;
	}

	public File getFolder() {
		return this.getLibraryFile();
	}
	
	public void setFolder(File aFolder){
		this.setLibraryFile(aFolder);
	}

	public String getFolderName(){
		//Returns the last name in the pathname's name sequence.
		//Example: C:\a\b returns b
		// C:\xyz\cba returns cba.
		File folderFile = this.getLibraryFile();
		return folderFile.getName();
	}
	
	public ENATstyleLibraryType getLibraryType() {
		return libraryType;
	}

	public void setLibraryType(ENATstyleLibraryType aLibraryType) {
		libraryType = aLibraryType;
	}
}
