package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;

import java.io.File;

/**
 * This abstract class implements an interface as base Interface for good code
 * practice check executed by NaturalStyle.
 * 
 */
public abstract class NATstyleCheckerHeaderImpl extends NATstyleCheckerImpl
		implements INATstyleChecker {

	/**
	 * The platform separator is replaced by '/' before the workspace prefix is removed from a
	 * path.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * An automation-enumeration which identifies the Natural object types.
	 */
	private ENaturalObjectType naturalObjectType = ENaturalObjectType._NONE;

	/**
	 * This instance is able to deliver the data from the source header.
	 */
	private INaturalSourceHeader sourceHeader = null;

	/** True, if the file has a header */
	private boolean hasHeader = false;

	/** The list of the source lines */
	private String[] sourcelines;

	/** The extension of the input file */
	private String inputFileExtension = "";

	/** The name of the input file */
	private String inputFileName = "";

	/** The source lines as a text */
	private String source = null;

	/** The workspace access */
	private IWorkspaceAccess workspaceAccess = null;

	/** The physical path of the workspace */
	private String workspacePath = null;

	/** The physical project name within the workspace */
	private String workspaceProject = null;

	/** The workspace root folder name */
	private String workspaceRoot = null;

	/** Get the workspace access */
	protected IWorkspaceAccess getWorkspaceAccess() {
		return workspaceAccess;
	}

	/** Get the physical path of the workspace */
	protected String getWorkspacePath() {
		return workspacePath;
	}

	/** Get the physical project name within the workspace */
	protected String getWorkspaceProject() {
		return workspaceProject;
	}

	/** Get the workspace root folder name */
	protected String getWorkspaceRoot() {
		return workspaceRoot;
	}

	/** Get an automation-enumeration which identifies the Natural object type. */
	protected ENaturalObjectType getNaturalObjectType() {
		return naturalObjectType;
	}

	/** Get an instance which is able to deliver the data from the source header. */
	protected INaturalSourceHeader getSourceHeader() {
		return sourceHeader;
	}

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

	/** Get the source as a text */
	protected String getSource() {
		return source;
	}

	/**
	 * Get a boolean value which indicates whether the current object has a
	 * header
	 */
	protected boolean hasHeader() {
		return hasHeader;
	}

	/** Get the workspace object of the input file */
	protected IWorkspaceObject getWorkspaceObject() {
		// Requires setWorkspace first. If workspaceAccess is still null, the call below throws
		// NullPointerException.
		String relativePath = removeWorkspacePath(getInputFile()
				.getAbsolutePath());
		return workspaceAccess.getWorkspaceObject(relativePath);
	}
	
	/**
	 * Sets the input file and its source, derives the file name, extension and
	 * Natural object type, and parses the source header if there is one.
	 * 
	 * @param aFile The input file
	 * @param theSourcelines The list of the source lines
	 * @param aSource The source as a text
	 */
	public void setFile(File aFile, String[] theSourcelines, String aSource) {
		setInputFile(aFile);
		sourcelines = theSourcelines;
		source = aSource;

		// Get the extension
		String file = aFile.getName();
		int lastDot = file.lastIndexOf('.');
		// Only the object type is reset for each file. If the new name has no dot, file name,
		// extension, sourceHeader and hasHeader keep the values of the previous file.
		naturalObjectType = ENaturalObjectType._NONE;
		if (lastDot > 0) {
			inputFileExtension = file.substring(lastDot + 1);
			inputFileName = file.substring(0, lastDot);
			naturalObjectType = ENaturalObjectType
					.getTypeByFileExtension(inputFileExtension);
			// The header handler is chosen by the object type derived from the extension. The
			// header is parsed only when hasHeader is true, so parsed header data exists only in
			// that case.
			sourceHeader = NaturalSourceHeaderFactory.get(naturalObjectType, null);
			hasHeader = sourceHeader.hasHeader(sourcelines);
			if	(hasHeader){
				sourceHeader.parseHeader(sourcelines);
			}
		}
	}

	/**
	 * Sets the workspace for this check
	 * 
	 * @param aWorkspaceAccess The workspace access
	 * @param aWorkspacePath The workspace path in filesystem
	 * @param aWorkspaceProject The project directory in filesystem
	 * @param aWorkspaceRoot The workspace root in workspace
	 */

	public void setWorkspace(IWorkspaceAccess aWorkspaceAccess,
			String aWorkspacePath, String aWorkspaceProject, String aWorkspaceRoot) {
		workspaceAccess = aWorkspaceAccess;
		workspacePath = aWorkspacePath;
		workspaceProject = aWorkspaceProject;
		workspaceRoot = aWorkspaceRoot;
	}

	/**
	 * Converts the full path to a relative one
	 * 
	 * @param fullPath
	 */
	private String removeWorkspacePath(String fullPath) {
		// Without a workspace path the absolute path is returned unchanged. workspacePath must
		// already use '/', and replace removes every occurrence of the prefix, not only a leading
		// one. Example: "C:\ws\P\lib\X.NSP" with path "C:/ws" and project "P" becomes
		// "/lib/X.NSP".
		if (workspacePath != null) {
			fullPath = normalizeWorkspacePath(fullPath).replace(workspacePath
					+ '/' + workspaceProject, "");
		}
		return fullPath;
	}
	
	/**
	 * Convert the file separators of the system to slash
	 */
	private String normalizeWorkspacePath(String fullPath) {
		// String.replace works on literal text, so a backslash separator needs no regex escaping.
		fullPath = fullPath.replace(FILE_SEPARATOR, String.valueOf('/'));
		return fullPath;
	}
}
