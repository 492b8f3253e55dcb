package com.zallador.naturalone.natural.natstyle.tester;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;
import com.zallador.naturalone.natural.natstyle.NATstyleFolder;
import com.zallador.naturalone.natural.natstyle.check.lib.CheckLibraryMainFolder;

/**
 * Central class which run all 'Run on Library' tests.
 */
public class NATstyleLibraryTests {

	/** Container containing the NATstyle configuration */
	private NATstyleConfigurationReader reader;

	/** Top library name */
	private String topLibraryName;

	/** Index of the top library */
	private int topLibraryIndex;

	/** Top library path */
	private String topLibraryPath;

	/**
	 * Creates an instance of NATstyleLibraryTests.
	 * 
	 * @param aReader
	 *            Container containing the NATstyle configuration
	 */
	public NATstyleLibraryTests(NATstyleConfigurationReader aReader) {

		reader = aReader;
	}

	/**
	 * Runs all 'Run on Library' tests.
	 * 
	 * @param currentIndex
	 *            Index of the current library in the folder list
	 * @param libFiles
	 *            List of all 'interesting' folders for this top library
	 * @param checkSelectedLibrary
	 *            Select all libraries OR processing a selected library
	 * @return Test result
	 */
	public String runTestes(int currentIndex, NATstyleFolder[] libFiles,
			boolean checkSelectedLibrary) {

		StringBuffer resultBuffer = new StringBuffer();
		NATstyleCheckerLibraryImpl[] checkLibraries = reader
				.getStyleCheckNaturalLibraries();

		for (int ii = 0; ii < checkLibraries.length; ii++) {

			if (checkLibraries[ii].isEnabled()) {
				// When a selected library is processed, CheckLibraryMainFolder checks are skipped;
				// every other enabled check runs in both modes.
				if (!checkSelectedLibrary
						|| !(checkLibraries[ii] instanceof CheckLibraryMainFolder)) {
					// These values come from setTopLibrary; if it was never called, index 0 and
					// null path and name are passed.
					checkLibraries[ii].setTopLibrary(this.topLibraryIndex,
							this.topLibraryPath, this.topLibraryName);
					checkLibraries[ii].setFolders(currentIndex, libFiles);
					resultBuffer.append(checkLibraries[ii].callRun());
				}
			}
		}
		return resultBuffer.toString();
	}

	/**
	 * Sets the Top library information.
	 * 
	 * @param aTopLibraryIndex
	 *            Index of the top library
	 * @param aTopLibraryPath
	 *            Top library path
	 * @param aTopLibraryName
	 *            Top library name
	 */
	public void setTopLibrary(int aTopLibraryIndex, String aTopLibraryPath,
			String aTopLibraryName) {

		// Call this before runTestes; the values stay until the next call and apply to every later
		// run.
		topLibraryIndex = aTopLibraryIndex;
		topLibraryPath = aTopLibraryPath;
		topLibraryName = aTopLibraryName;
	}
}
