/*
 * Holds the localized strings used by the map editor's command handlers, each as a public static
 * field filled from a message bundle when the class is first loaded.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Messages class is used to load messages and strings.
 * 
 */

public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package. NLS loads it and its locale variants,
	 * matching property keys to the field names below.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.mapeditor.handlers.messages"; //$NON-NLS-1$

	/**
	 * Each field's name is its key in the bundle, so renaming a field means renaming the key too.
	 * Values are fixed once the static initializer has run.
	 */
	public static String ClipboardHandler_ClipboardOperationsNotApplicableToArrayElements;
	public static String ClipboardHandler_ConfirmArrayOperation;
	public static String ClipboardHandler_ExceptionDuringClipboardOperation;
	public static String ClipboardHandler_SeeErrorLog;
	public static String DeleteHandler_ConfirmDelete;
	public static String DeleteHandler_DeleteSelectedItems;
	public static String ImportDataFieldsHandler_Import_data_fields_failed;
	public static String ImportDataFieldsHandler_Internal_error_occured;
	public static String ValidateHandler_CriticalError;
	public static String ValidateHandler_DataSectionContainsInvalidDefinitions;
	public static String ValidateHandler_DontShowInFuture;
	public static String ValidateHandler_EmptyMap;
	public static String ValidateHandler_InvalidDataDefinitions;
	public static String ValidateHandler_MapContainsNoFields;
	public static String ValidateHandler_ObjectContainsCriticalErrors;
	public static String ValidateHandler_OverlappingFieldsCaption;
	public static String ValidateHandler_OverlappingFieldsDetected;
	public static String ValidateHandler_RecommendOpeningInSourceEditor;
	public static String ValidateHandler_SeeErrorLog;
	public static String ValidateHandler_ValidateMap;
	public static String ValidateHandler_ValidationSuccessful;

	/**
	 * Binds the specified resource bundle to the <code>Messages</code> class.
	 */
	static {
		// load message values from bundle file
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Don't let anyone instantiate this class.
	 */

	private Messages() {
	}
}
