package com.zallador.naturalone.natural.natstyle.tester;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;

import java.io.File;

/**
 * Central class which run all 'Run on source' tests.
 */
public class NATstyleSourceTests {

	/** Container containing the NATstyle configuration */
	private NATstyleConfigurationReader reader;

	/**
	 * Creates an instance of <code>NATstyleSourceTests</code>.
	 * 
	 * @param aReader
	 *            Container containing the NATstyle configuration
	 */
	public NATstyleSourceTests(NATstyleConfigurationReader aReader) {

		// The reader is kept so each runTestes call gets the reader's current checks.
		reader = aReader;
	}

	/**
	 * Runs all 'Run on source' tests.
	 * 
	 * @param testFile
	 *            NATstyle test file
	 * @param sourcelines
	 *            Natural source splitted into lines
	 * @param source
	 *            Natural source
	 * @return Test result
	 */
	public String runTestes(File testFile, String[] sourcelines, String source) {

		StringBuffer resultBuffer = new StringBuffer();
		NATstyleCheckerSourceImpl[] checkSources = reader.getStyleCheckNaturalSources();

		// Enabled checks run in the reader's order and their output is concatenated; empty when
		// none run or report.
		for (int ii = 0; ii < checkSources.length; ii++) {

			if (checkSources[ii].isEnabled()) {
				// File, lines and source are set before callRun, for this file only.
				checkSources[ii].setFile(testFile, sourcelines, source);
				resultBuffer.append(checkSources[ii].callRun());
			}
		}
		return resultBuffer.toString();
	}
}
