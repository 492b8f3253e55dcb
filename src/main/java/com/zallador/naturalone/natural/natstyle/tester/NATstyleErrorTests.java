package com.zallador.naturalone.natural.natstyle.tester;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerErrorImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;

import java.io.File;

/**
 * Central class which run all 'Run on Error' tests.
 */
public class NATstyleErrorTests {

	/** Container containing the NATstyle configuration */
	private NATstyleConfigurationReader reader;

	/**
	 * Creates an instance of <code>NATstyleErrorTests</code>.
	 * 
	 * @param aReader
	 *            Container containing the NATstyle configuration
	 */
	public NATstyleErrorTests(NATstyleConfigurationReader aReader) {

		// The reader is kept rather than its check list, so each runTestes call asks it for the
		// current checks.
		reader = aReader;
	}

	/**
	 * Runs all 'Run on Error' tests.
	 * 
	 * @param testFile
	 *            NATstyle test file
	 * @param sourcelines
	 *            Natural source splitted into lines
	 * @return Test result
	 */
	public String runTestes(File testFile, String[] sourcelines) {

		StringBuffer resultBuffer = new StringBuffer();
		NATstyleCheckerErrorImpl[] checkError = reader
				.getStyleCheckNaturalError();

		// Enabled checks run in the reader's order and their output is joined in that order; an
		// empty string means no check ran or none reported.
		for (int ii = 0; ii < checkError.length; ii++) {

			if (checkError[ii].isEnabled()) {
				// The file and its lines are set before callRun, for this file only.
				checkError[ii].setFile(testFile, sourcelines);
				resultBuffer.append(checkError[ii].callRun());
			}
		}
		return resultBuffer.toString();
	}
}
