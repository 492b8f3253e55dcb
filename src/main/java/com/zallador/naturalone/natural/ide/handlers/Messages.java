/*
 * Binds the handler UI texts through Eclipse NLS. The static initializer loads the "messages"
 * bundle in this package and assigns each public static String field the value of the property key
 * that matches its name.
 */
package com.zallador.naturalone.natural.ide.handlers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * This base name resolves to messages.properties, plus any locale variants, in this package.
	 */
	private static final String	BUNDLE_NAME	= "com.zallador.naturalone.natural.ide.handlers.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a property key exactly; a field without a matching key is not
	 * given that key's text.
	 */
	public static String		RebuildProcessor_Formatter_Project_Text;

	public static String		RebuildProcessor_Title;
	public static String		RebuildProcessor_Task_Name;
	public static String		RebuildProcessor_Start;

	public static String		RebuildProcessor_Job_Name;

	public static String		RebuildProcessor_Formatter_Project_Rebuild;
	public static String		RebuildProcessor_Formatter_Project_Rebuild_Canceled;
	public static String		RebuildProcessor_Formatter_Project_Rebuild_Failed;
	public static String		RebuildProcessor_Formatter_Deleting_Library;

	public static String		RebuildProcessor_Formatter_Library_Deletion_Failed;
	public static String		RebuildProcessor_Formatter_Library_Reset_Failed;
	public static String		RebuildProcessor_Formatter_Reseting_Library;

	public static String		AbstractNaturalObjectHandler_Question_Process_Selected_Objects;
	public static String		AbstractNaturalObjectHandler_Toggle_Message_Process_Selected_Objects;
	public static String		FindObjectsToConsolidateHandler_Question_Process_Selected_Objects;	
	public static String		ConsolidateObjectsHandler_Question_Process_Selected_Objects;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * A private constructor, because the class is only a holder for static fields.
	 */
	private Messages()
	{
	}
}
