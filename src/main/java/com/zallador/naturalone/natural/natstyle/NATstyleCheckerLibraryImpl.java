package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

import java.io.File;

/**
 * This abstract class implements an interface for good code practice check
 * executed by NaturalStyle.
 *
 */

public abstract class NATstyleCheckerLibraryImpl extends NATstyleCheckerImpl {

	/**  The name of the top selected library */
	private String topLibraryName = null;

	/** The main library path */
	private String topLibraryPath = null;

	/** The index of the top selected library */
	private int topLibraryIndex = -1;

	/** The index of the current library */
	private int inputIndex = -1;

    /** All used libraries */
    private NATstyleFolder[] libraryFolders = null;

	/** Set the folders (including sub folders) of the libraries */
	public void setFolders(int aInputIndex, NATstyleFolder[] aLibraryFolders) {
		inputIndex = aInputIndex;
		libraryFolders = aLibraryFolders;
	}

	/** Get the input file to check */
	@Override
	public File getInputFile() {
		// This returns the library folder rather than a source file. inputIndex stays -1 until
		// setFolders, and a negative index gives null.
		if (inputIndex >= 0){
			return libraryFolders[inputIndex].getFolder();
		}
		return null;
	}
	
	/** Get the index of the checked library in libraries */
	protected int getInputIndex(){
		return inputIndex;
	}
	
	/**
	 * Get the list of all used libraries (including sub libraries) */
	protected NATstyleFolder[] getLibraryFolders() {
		return libraryFolders;
	}

	/** True if the check has access to the physical path of libraries */
	protected boolean hasFolder() {
		// libraryFolders is null until setFolders is called, so calling this earlier throws
		// NullPointerException.
		return libraryFolders.length > 0;
	}

	/** Set the name and path of the top library */
	public void setTopLibrary(int aTopLibraryIndex, String aMainLibraryPath, String aLibraryName) {
		topLibraryIndex = aTopLibraryIndex;
		topLibraryName = aLibraryName;
		topLibraryPath = aMainLibraryPath;
	}

	/** Get the path of the topLibrary */
	protected String getTopLibraryPath() {
		return topLibraryPath;
	}

	/** Get the physical folder of the topLibrary, or null if there is none */
	protected File getTopLibrary() {
		// Index 0 counts as having no physical top library, unlike inputIndex, where 0 is a valid
		// position.
		if (topLibraryIndex > 0){
			return libraryFolders[topLibraryIndex].getFolder();
		}
		return null;
	}

	/** True if the check has access to the physical folder. */
	protected boolean hasPhysicalLibrary() {
		return topLibraryIndex > 0;
	}

	/** Get the name of library */
	protected String getLibraryName() {
		return topLibraryName;
	}

	/**
	 * Returns the types of the current library.
	 *
	 * @return Undefined, Source, Code or both
	 */
	public ENATstyleLibraryType getLibraryType() {
		return getLibraryTypes(inputIndex);
	}


	/**
	 * Returns the types of the given sub library specified by index.
	 *
	 * @param index The index of the library
	 * @return Undefined, Source, Code or both
	 */
	public ENATstyleLibraryType getLibraryTypes(int index) {
		// Only a null array is handled. A negative or out-of-range index, such as inputIndex -1
		// after setFolders, throws ArrayIndexOutOfBoundsException.
		if (libraryFolders != null) {
			return libraryFolders[index].getLibraryType();
		}
		return ENATstyleLibraryType._NONE;
	}

}
