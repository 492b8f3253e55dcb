/*
 * Holds the localized texts for the map editor's palette entries and for the labels of the
 * reset-value and set-value commands. The static initializer has NLS fill every public static
 * String field from the messages bundle by matching each field name to a key, so the fields hold
 * their texts once the class is loaded.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	private static final String BUNDLE_NAME =
		"com.zallador.naturalone.natural.mapeditor.gef.editor.messages"; //$NON-NLS-1$

	/**
	 * Runs once when the class is first loaded, so any access to a field below sees its value
	 * already filled in.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; callers only read the static fields.
	 */
	private Messages()
	{
		// empty
	}

	/**
	 * Each field name is the bundle key, so renaming a field needs the same rename in the bundle
	 * or the field gets no text.
	 */
	public static String MapEditorPalette_BasicControls;
	public static String MapEditorPalette_DataField;
	public static String MapEditorPalette_MenuItem;
	public static String MapEditorPalette_GUIControls;
	public static String MapEditorPalette_TextConstant;
	public static String MapEditorPalette_PushButton;
	public static String MapEditorPalette_SelectionBox;
	public static String MapEditorPalette_RadioButton;
	public static String MapEditorPalette_ToggleButton;
	public static String MapEditorPalette_Bitmap;

	public static String MapEditorPalette_InsertNewDataField;
	public static String MapEditorPalette_InsertNewMenuItem;
	public static String MapEditorPalette_InsertNewTextConstant;
	public static String MapEditorPalette_InsertNewPushButton;
	public static String MapEditorPalette_InsertNewSelectionBox;
	public static String MapEditorPalette_InsertNewRadioButton;
	public static String MapEditorPalette_InsertNewToggleButton;
	public static String MapEditorPalette_InsertNewBitmap;

	public static String MapResetValueCommand_RestoreDefaultValue;

	public static String MapSetValueCommand_SetProperty;
}
