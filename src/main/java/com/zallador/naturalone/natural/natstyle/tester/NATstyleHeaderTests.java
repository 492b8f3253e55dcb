package com.zallador.naturalone.natural.natstyle.tester;

import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;

import java.io.File;

/**
 * Central class which run all 'Run on Object' tests.
 */
public class NATstyleHeaderTests {

	/** Container containing the NATstyle configuration */
	private NATstyleConfigurationReader reader;

	/**
	 * The workspace values are stored as given and handed unchanged to every enabled check;
	 * nothing here checks them for null.
	 */
	private IWorkspaceAccess workspaceAccess = null;

	private String workspacePath = null;

	private String workspaceProject = null;

	private String workspaceRoot = null;

	/**
	 * Creates an instance of <code>NATstyleHeaderTests</code>.
	 * 
	 * @param aReader
	 *            Container containing the NATstyle configuration
	 * @param aWorkspaceAccess
	 *            WorkspaceAccess access object
	 * @param aWorkspacePath
	 *            Library path name
	 * @param aWorkspaceProject
	 *            Project name
	 * @param aWorkspaceRoot
	 *            Natural root directory
	 */
	public NATstyleHeaderTests(NATstyleConfigurationReader aReader,
			IWorkspaceAccess aWorkspaceAccess, String aWorkspacePath,
			String aWorkspaceProject, String aWorkspaceRoot) {

		reader = aReader;
		workspaceAccess = aWorkspaceAccess;
		workspacePath = aWorkspacePath;
		workspaceProject = aWorkspaceProject;
		workspaceRoot = aWorkspaceRoot;
	}

	/**
	 * Runs all 'Run on Object' tests.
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
		NATstyleCheckerHeaderImpl[] checkObjects = reader
				.getStyleCheckNaturalObjects();

		// Checks run in the reader's order and their output is concatenated; if none are enabled,
		// the result is an empty string.
		for (int ii = 0; ii < checkObjects.length; ii++) {

			if (checkObjects[ii].isEnabled()) {
				// Both the file and the workspace must be set before callRun, since the check
				// reads them during the run.
				checkObjects[ii].setFile(testFile, sourcelines, source);
				checkObjects[ii].setWorkspace(workspaceAccess, workspacePath,
						workspaceProject, workspaceRoot);
				resultBuffer.append(checkObjects[ii].callRun());
			}
		}
		return resultBuffer.toString();
	}
}
