package com.zallador.naturalone.natural.natstyle;

import java.io.File;

/**
 * This abstract class implements an interface for good code practice check
 * executed by NaturalStyle.
 * 
 */

public abstract class NATstyleCheckerErrorImpl extends NATstyleCheckerImpl {

	/** The source lines of the file */
	private String[] sourcelines;
	/** The extension of the input file */
	private String inputFileExtension = "";

	/** The name of the input file */
	private String inputFileName = "";

	/** Get the source lines of the file to analyze */
	protected String[] getSourcelines() {
		return sourcelines;
	}

	/** Get the extension of the input file */
	protected String getInputFileExtension() {
		return inputFileExtension;
	}

	/** Get the name of the input file */
	protected String getInputFileName() {
		return inputFileName;
	}

	/**
	 * Sets the input file and its source lines, and derives the file name and
	 * extension from the file.
	 * 
	 * @param aFile The input file
	 * @param theSourceLines The list of all source lines.
	 */
	public void setFile(File aFile, String[] theSourceLines) {
		setInputFile(aFile);
		sourcelines = theSourceLines;

		// Get the extension
		String file = aFile.getName();
		int lastDot = file.lastIndexOf('.');
		// lastDot > 0 skips names without a dot and names that start with one. In those cases name
		// and extension keep their earlier values, which are empty on a new instance. Example:
		// "PROG1.NSP" gives name "PROG1" and extension "NSP".
		if (lastDot > 0) {
			inputFileExtension = file.substring(lastDot + 1);
			inputFileName = file.substring(0, lastDot);
		}
	}
}
