/*
 * Supplies localized message texts through Eclipse NLS. The static initializer loads the
 * properties bundle named below and assigns each public static String field the value of the key
 * with the same name, so the fields are filled before first use. GeneralFieldValidation in this
 * package reads them.
 */
package com.zallador.naturalone.natural.databrowser.controller.ddmvalidation;

import org.eclipse.osgi.util.NLS;

/** Various message constants */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved by NLS to the messages properties files in this package
	 * and their locale variants.
	 */
	private static final String	BUNDLE_NAME	= "com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, because NLS pairs fields and keys by
	 * name; renaming one without the other loses the text.
	 */
	public static String DDMValidation_FieldMismatch;
	public static String DDMValidation_SelectedFieldMismatch;
	public static String DDMValidation_FilterFieldMismatch;
	public static String DDMValidation_DifferentDBType;
	public static String DDMValidation_DifferentFieldStructure;
	public static String DDMValidation_FilterFieldsNotInDDMsummary;
	public static String DDMValidation_FilterFieldNotInDDMsummary;
	public static String DDMValidation_FilterFieldsPropertyChangeSummary;
	public static String DDMValidation_FilterFieldPropertyChangeSummary;
	public static String DDMValidation_SelectedFieldsNotInDDMsummary;
	public static String DDMValidation_SelectedFieldNotInDDMsummary;
	public static String DDMValidation_SelectedFieldsPropertyChangeSummary;
	public static String DDMValidation_SelectedFieldPropertyChangeSummary;
	public static String DDMValidation_UnusedFieldsNotInDDMsummary;
	public static String DDMValidation_UnusedFieldNotInDDMsummary;
	public static String DDMValidation_UnusedFieldsPropertyMismatchSummary;
	public static String DDMValidation_UnusedFieldPropertyMismatchSummary;
	public static String DDMValidation_DDMNotFound;
	public static String DDMValidation_FieldNotInDDM;
	public static String DDMValidation_SelectedFieldNotInDDM;
	public static String DDMValidation_FilterFieldNotInDDM;
	public static String DDMValidation_FilterFieldsPropertyMismatchSummary;
	public static String DDMValidation_FilterFieldPropertyMismatchSummary;
	public static String DDMValidation_SelectedFieldsPropertyMismatchSummary;
	public static String DDMValidation_SelectedFieldPropertyMismatchSummary;
	public static String GeneralFieldValidation_UsedFieldNotAvailable;
	public static String GeneralFieldValidation_UsedFieldNotApplicable;
	public static String GeneralFieldValidation_FieldNotAvailable;
	public static String GeneralFieldValidation_FieldNotApplicable;
	/**
	 * The 1 and 2 variants are the singular and plural forms. GeneralFieldValidation puts the
	 * count in front of them, for example 3 + NotAvailable2 for three unused fields.
	 */
	public static String GeneralFieldValidation_NotAvailable1;
	public static String GeneralFieldValidation_NotAvailable2;
	public static String GeneralFieldValidation_UsedNotAvailable1;
	public static String GeneralFieldValidation_UsedNotAvailable2;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class is only used through its static fields.
	 */
	private Messages() {
	}
}
