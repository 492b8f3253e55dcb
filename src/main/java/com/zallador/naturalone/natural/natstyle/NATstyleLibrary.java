/*
 * Holds a library name together with its File, reachable through the getters and setters or
 * directly as public fields.
 */
package com.zallador.naturalone.natural.natstyle;

import java.io.File;

public class NATstyleLibrary
{
	/**
	 * Leaves both fields null until the setters assign them.
	 */
	public NATstyleLibrary()
	{}
	
	public NATstyleLibrary(String libraryName, File libraryFile)
	{
		super();
		
		this.libraryName = libraryName;
		this.libraryFile = libraryFile;
	}
	
	// Library Name
	public void setLibraryName(String libraryName) {this.libraryName = libraryName;}
	public String getLibraryName() {return libraryName;}
	public String libraryName;
	
	// Library File
	public void setLibraryFile(File libraryFile) {this.libraryFile = libraryFile;}
	public File getLibraryFile() {return libraryFile;}
	public File libraryFile;
}
