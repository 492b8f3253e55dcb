package com.zallador.naturalone.natural.ddmeditor.wizards.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the DDM editor's insert wizard.
 */
public final class Messages extends NLS {
	
	/**
	 * The bundle name to read the messages' properties file from.
	 */
	private static final String BUNDLE_NAME =         //$NON-NLS-1$
			"com.zallador.naturalone.natural.ddmeditor.wizards.internal.messages"; //$NON-NLS-1$

	/**
	 * Browse button.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_Browse2;
	/**
	 * Select All button.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SelectAll;
	/**
	 * Deselect All button.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_DeselectAll;
	/**
	 * Select All Parent Fields button.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SelectAllParentFields;
	/**
	 * Select All ChildFields button.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_selectAllChildFields;
	/**
	 * Omit Format/Length checkbox.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_omitFormatLength;
	/**
	 * Specify the Natural object to import from.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SpecifyObjectToImportFrom;
	/**
	 * Specify the name of the Natural object to import data fields from.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SpecifyNameOfObjectToImportFrom;
	/**
	 * Selected Object Contains No Data Definitions message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SelectedObjectContainsNoDataDefinitions;
	/**
	 * Import Data Fields dialog.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_ImportDataFields;
	/**
	 * Select data fields to import.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SelectDataFieldsToImport;
	/**
	 * Select Natural library.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SelectNaturalLibrary;
	/**
	 * Select Natural object.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_SelectNaturalObject;
	/**
	 * No selected base field for item message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_NoSelectedBaseFieldForItem;
	/**
	 * Field not importable.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_FieldNotimportable;
	/**
	 * Radiobutton "Project".
	 */
	public static String NaturalInsertDataFieldSelectionDialog_Project;
	/**
	 * Prefix comment descriptive text field caption. 
	 */
	public static String NaturalInsertDataFieldSelectionDialog_PrefixComment;
	/**
	 * Postfix comment descriptive text field caption. 
	 */
	public static String NaturalInsertDataFieldSelectionDialog_PostfixComment;
	/**
	 * Libraries table "Library" column heading.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_Library;
	/**
	 * Objects table "Browse" column heading.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_Browse;
	/**
	 * Objects table "Type" column heading.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_ObjectType;
	/**
	 * Objects table "Object" column heading.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_ObjectName;
	/**
	 * The DDM parse error message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_DDMParseEndedWithError;
	/**
	 * The error message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_GenerateDataDefinitionOfMapMustBeTrue;
	/**
	 * The error message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_NoLinkedASTNode;
	/**
	 * The error message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_ParseEndedWithError;
	/**
	 * The warning message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_ParseEndedWithWarning;
	/**
	 * Periodic Group Must Also be Selected message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_PeriodicGroupMustAlsoBeSelected;
	/**
	 * Tree view is corrupt message.
	 */
	public static String NaturalInsertDataFieldSelectionDialog_TreeViewOfDdmIsCorrupt;

	static {
		// Fills each public static String field from the properties file named by BUNDLE_NAME,
		// matching fields to keys by name. This runs once, when the class loads, before any field
		// can be read. Renaming a field therefore also needs the key renamed in every properties
		// file of the bundle. Otherwise NLS leaves a "missing message" placeholder in the field
		// instead of the text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Messages() {
		// Do not instantiate.
	}

}
