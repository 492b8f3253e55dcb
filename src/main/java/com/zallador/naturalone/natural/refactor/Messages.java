/*
 * Supplies the localized strings for this refactoring package. When the class loads, NLS fills
 * each public static String field from the bundle named by BUNDLE_NAME, using the field name as
 * the key. Other classes then read the fields directly: NaturalExternalizeCreateObjectChange
 * returns NaturalExternalizeCreateObjectChange_4 as its change name, and the input page labels its
 * two controls with NaturalExternalizeTextEditorSelectionInputPage_0 and _1. The class has no
 * instances and no behaviour beyond this one-time load.
 */
package com.zallador.naturalone.natural.refactor;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{

    /**
     * NLS turns this base name into a path inside this package and loads messages.properties from
     * there, plus any locale variants. If the properties file is moved or renamed without updating
     * this string, no field gets its text.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.refactor.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, because NLS assigns values by
	 * reflection on public static String fields. If a field is renamed without renaming its key,
	 * that field loses its text.
	 */
	public static String NaturalExternalizeTextEditorSelectionRefactoring_0;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_1;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_2;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_3;
	
	public static String NaturalExternalizeTextEditorSelectionRefactoring_8;

	public static String NaturalExternalizeTextEditorSelectionRefactoring_33;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_34;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_35;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_36;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_37;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_38;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_39;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_40;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_41;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_42;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_43;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_69;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_70;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_71;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_72;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_73;
	public static String NaturalExternalizeTextEditorSelectionRefactoring_74;
	/**
	 * Label texts for the object name field and the object type combo, set in createControl of the
	 * input page.
	 */
	public static String NaturalExternalizeTextEditorSelectionInputPage_0;
	public static String NaturalExternalizeTextEditorSelectionInputPage_1;
	/**
	 * Returned by NaturalExternalizeCreateObjectChange.getName. The _9 and _10 fields below become
	 * the description and comment of the undo change's refactoring descriptor.
	 */
	public static String NaturalExternalizeCreateObjectChange_4;
	public static String NaturalExternalizeUndoCreateObjectChange_0;
	public static String NaturalExternalizeCreateObjectChange_9;
	public static String NaturalExternalizeCreateObjectChange_10;
	public static String NaturalExternalizeUndoCreateObjectChange_5;
	public static String NaturalExternalizeUndoCreateObjectChange_6;
    public static String NaturalInsertDataFieldSelectionDialog_2;
    public static String NaturalInsertDataFieldSelectionDialog_3;
    public static String NaturalInsertDataFieldSelectionDialog_5;
    public static String NaturalInsertDataFieldSelectionDialog_6;
    public static String NaturalInsertDataFieldSelectionDialog_7;
    public static String NaturalInsertDataFieldSelectionDialog_9;
    public static String NaturalInsertDataFieldSelectionDialog_10;
    public static String NaturalInsertDataFieldSelectionDialog_13;
    public static String NaturalInsertDataFieldSelectionDialog_11;
    public static String NaturalInsertDataFieldSelectionDialog_12;
    public static String NaturalInsertDataFieldSelectionDialog_14;
    public static String NaturalInsertDataFieldSelectionDialog_15;
    public static String NaturalInsertDataFieldSelectionDialog_16;
    public static String NaturalInsertDataFieldSelectionDialog_19;
    public static String NaturalInsertDataFieldSelectionDialog_20;
    public static String NaturalInsertDataFieldSelectionDialog_21;
    public static String NaturalInsertDataFieldSelectionDialog_23;
    public static String NaturalInsertDataFieldSelectionDialog_18;
    public static String NaturalInsertDataFieldSelectionDialog_30;
    public static String NaturalInsertDataFieldSelectionDialog_32;
    public static String NaturalInsertNaturalObjectUsageAction_2;
    public static String NaturalInsertNaturalObjectUsageDialog_3;
    public static String NaturalInsertNaturalObjectUsageDialog_4;
    public static String NaturalInsertNaturalObjectUsageDialog_6;
    public static String NaturalInsertNaturalObjectUsageDialog_7;
    public static String NaturalInsertNaturalObjectUsageDialog_8;
    public static String NaturalInsertNaturalObjectUsageDialog_10;
    public static String NaturalInsertNaturalObjectUsageDialog_11;
    public static String NaturalInsertNaturalObjectUsageDialog_12;
    public static String NaturalInsertNaturalObjectUsageDialog_13;
    public static String NaturalInsertNaturalObjectUsageDialog_15;
    public static String NaturalInsertNaturalObjectUsageDialog_16;
    public static String NaturalInsertNaturalObjectUsageDialog_18;
    public static String NaturalRefactorRenameParticipant_0;
    public static String NaturalRefactorRenameParticipant_1;
    public static String NaturalRefactorRenameParticipant_2;
    public static String NaturalRefactorRenameParticipant_3;
    public static String NaturalRefactorRenameParticipant_4;
    public static String NaturalRefactorRenameParticipant_5;
    public static String NaturalRefactorRenameParticipant_6;
    public static String NaturalRefactorRenameParticipant_7;
    public static String NaturalRefactorRenameParticipant_8;
    public static String NaturalRefactorRenameParticipant_9;
    public static String NaturalRefactorRenameParticipant_10;
    public static String NaturalRefactorRenameParticipant_11;
    public static String NaturalRefactorRenameParticipant_12;
    public static String NaturalRefactorRenameParticipant_13;
    public static String NaturalRefactorRenameParticipant_14;
    public static String NaturalRefactorRenameParticipant_15;
    public static String NaturalRefactorRenameParticipant_16;
    public static String NaturalRefactorRenameParticipant_17;
    public static String NaturalRefactorRenameParticipant_18;
    public static String NaturalRefactorRenameParticipant_19;
    public static String NaturalRefactorRenameParticipant_20;
    public static String NaturalRefactorRenameParticipant_21;
	 
    /**
     * The block runs once, on the first access to any field, so every field is filled before any
     * caller can read it.
     */
    static
    {
        // Assigns each field whose name matches a key in the bundle to that key's text.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops instantiation, so the strings are only reached through the
     * static fields.
     */
    private Messages()
    {
	}
}
