/*
 * Holds the handler package's localized strings, which Eclipse NLS loads into the public static
 * fields when the class is first initialized.
 */
package com.zallador.naturalone.natural.profiler.handlers;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the handlers package.
 */
public class Messages extends NLS
{
	/**
	 * Resolves to the messages bundle in this same package, so the properties file must sit beside
	 * this class.
	 */
	private static final String BUNDLE_NAME = Messages.class.getPackageName() + ".messages";
	public static String OpenSourceEditorHandler_DownloadFromServerError;
	public static String OpenSourceEditorHandler_Edit;
	public static String OpenSourceEditorHandler_EditNoOpenCoverageObject;
	public static String OpenSourceEditorHandler_EditNoOpenProfilerObject;
	public static String OpenSourceEditorHandler_EditNoResourceFile;
	public static String OpenSourceEditorHandler_EditNoSourceColoring;
	public static String OpenSourceEditorHandler_EditSelectNaturalProject;
	public static String OpenSourceEditorHandler_NaturalCoverageSourceNotSynchronized;
	public static String OpenSourceEditorHandler_NaturalProfilerSourceNotSynchronized;
	public static String OpenSourceEditorHandler_NaturalSource;
	public static String OpenSourceEditorHandler_OutOfSyncError;
	public static String OpenSourceEditorHandler_SourceNotFoundError;

	static
	{
		// Each public static String field receives the bundle value whose key equals the field
		// name, so renaming a field requires renaming its key as well.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// Prevent instantiation.
	private Messages()
	{
	}
}
