package com.zallador.naturalone.natural.natstyle.tester;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerResourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;

import java.io.File;

/**
 * Central class which run all 'Run in general' tests.
 */
public class NATstyleResourceTests {

	/** Container containing the NATstyle configuration */
	private NATstyleConfigurationReader reader;

	/**
	 * Creates an instance of <code>NATstyleResourceTests</code>.
	 * 
	 * @param aReader
	 *            Container containing the NATstyle configuration
	 */
	public NATstyleResourceTests(NATstyleConfigurationReader aReader) {

		// The reader is kept so each runTestes call gets the reader's current checks.
		reader = aReader;
	}

	/**
	 * Runs all 'Run in general' tests.
	 * 
	 * @param testFile
	 *            NATstyle test file
	 * @return Test result
	 */
	public String runTestes(File testFile) {

		StringBuffer resultBuffer = new StringBuffer();
		NATstyleCheckerResourceImpl[] checkResources = reader
				.getStyleCheckNaturalResource();

		// Enabled checks run in the reader's order with joined output; empty when none run or
		// report.
		for (int ii = 0; ii < checkResources.length; ii++) {

			if (checkResources[ii].isEnabled()) {
				// The file must be set before callRun.
				checkResources[ii].setFile(testFile);
				resultBuffer.append(checkResources[ii].callRun());
			}
		}
		return resultBuffer.toString();
	}
}
