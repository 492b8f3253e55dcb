/*
 * Holds a library's database ID and file number, both -1 until known, parses them from bracketed
 * text and writes them back in the same form. The static checks accept -1 as well as the valid
 * ranges, so a value that was never set passes them.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

/**
 * The system file of a Natural library, written as "[dbid,fnr]" behind the library name.
 */
public class NaturalLibrarySystemFile {

	private static final String SYSFILE_BEGIN = "["; //$NON-NLS-1$
	private static final String SYSFILE_END = "]"; //$NON-NLS-1$
	private static final String SYSFILE_SEPARATOR = ","; //$NON-NLS-1$

	private int databaseID;
	private int fileNumber;

	public NaturalLibrarySystemFile() {
		reset();
	}

	/**
	 * Valid database IDs are 1 to 65535, except 255; -1 stands for a library whose system file is
	 * not known (name-only validation).
	 */
	public static boolean checkDatabaseID(int databaseID) {
		// For example, 0 and 255 fail, while 254 and 65535 pass.
		return databaseID == UNKNOWN || (databaseID >= 1 && databaseID <= 65535 && databaseID != 255);
	}

	/**
	 * Valid file numbers are 1 to 65535; -1 stands for a library whose system file is not known.
	 */
	public static boolean checkFileNumber(int fileNumber) {
		return fileNumber == UNKNOWN || (fileNumber >= 1 && fileNumber <= 65535);
	}

	private static final int UNKNOWN = -1;

	public void reset() {
		databaseID = UNKNOWN;
		fileNumber = UNKNOWN;
	}

	/**
	 * Reads "[10,20]" or "10,20]" (the text behind the opening bracket). Text that does not hold
	 * two numbers leaves the values unchanged.
	 */
	public void fromString(String systemFile) {
		if (systemFile == null) {
			return;
		}
		String text = systemFile.trim();
		if (text.startsWith(SYSFILE_BEGIN)) {
			text = text.substring(1);
		}
		int end = text.indexOf(SYSFILE_END);
		if (end >= 0) {
			text = text.substring(0, end);
		}
		// "10,20" gives two parts. "10", "10," or "10,20,30" give a different count, so the values
		// stay.
		String[] parts = text.split(SYSFILE_SEPARATOR);
		if (parts.length != 2) {
			return;
		}
		try {
			// Both numbers are parsed before either field is set, so a bad second number, as in
			// "10,x", leaves both values unchanged.
			int newDatabaseID = Integer.parseInt(parts[0].trim());
			int newFileNumber = Integer.parseInt(parts[1].trim());
			databaseID = newDatabaseID;
			fileNumber = newFileNumber;
		} catch (NumberFormatException e) {
			// not a system file, values stay
		}
	}

	public int getDatabaseID() {
		return databaseID;
	}

	public void setDatabaseID(int databaseID) {
		this.databaseID = databaseID;
	}

	public int getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	@Override
	public String toString() {
		// Unknown values are written as "[-1,-1]", which fromString reads back to the same values.
		return SYSFILE_BEGIN + databaseID + SYSFILE_SEPARATOR + fileNumber + SYSFILE_END;
	}
}
