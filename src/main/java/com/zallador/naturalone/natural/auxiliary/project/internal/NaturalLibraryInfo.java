/*
 * Splits library text at the first '[' into the name before it and a NaturalLibrarySystemFile
 * parsed from the rest. Without a bracket, the whole trimmed text is the name and the system file
 * stays unknown.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

/**
 * Name and system file of a library given as text such as "SYSTEM[286,222]" or "MYLIB".
 */
public class NaturalLibraryInfo {

	private final String name;
	private final NaturalLibrarySystemFile systemFile = new NaturalLibrarySystemFile();

	public NaturalLibraryInfo(String libraryString) {
		// Null reads as empty, giving an empty name.
		String text = libraryString == null ? "" : libraryString.trim(); //$NON-NLS-1$
		int sysFileBegin = text.indexOf('[');
		if (sysFileBegin >= 0) {
			name = text.substring(0, sysFileBegin);
			systemFile.fromString(text.substring(sysFileBegin));
		} else {
			name = text;
		}
	}

	public String getName() {
		return name;
	}

	public int getDatabaseID() {
		return systemFile.getDatabaseID();
	}

	public int getFileNumber() {
		return systemFile.getFileNumber();
	}
}
