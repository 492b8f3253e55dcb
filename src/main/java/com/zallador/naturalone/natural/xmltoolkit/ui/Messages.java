/*
 * Localized UI strings for the toolkit's property pages and wizard pages. Each public static
 * String field is filled from the properties bundle whose key matches the field name exactly.
 * Values are assigned through Eclipse's NLS mechanism when the class is first loaded, so they can
 * be read as plain static fields afterwards. The fields must stay non-final, because NLS assigns
 * them by reflection. Renaming a field without renaming its key in the bundle leaves that field
 * without its text.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {

	/**
	 * Names the bundle as a package path. The base properties file and its locale variants are
	 * looked up under this name.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.xmltoolkit.ui.messages";
	
	/**
	 * Property page 1 strings. Suffixes are in string order (1_0, 1_1, 1_10 …), not numeric order.
	 * Declaration order does not matter, because each field is matched to its key by name.
	 */
	public static String NaturalXmlToolkitPropertyPage1_0;
    public static String NaturalXmlToolkitPropertyPage1_1;
    public static String NaturalXmlToolkitPropertyPage1_10;
    public static String NaturalXmlToolkitPropertyPage1_11;
    public static String NaturalXmlToolkitPropertyPage1_12;
    public static String NaturalXmlToolkitPropertyPage1_13;
    public static String NaturalXmlToolkitPropertyPage1_14;
    public static String NaturalXmlToolkitPropertyPage1_15;
    public static String NaturalXmlToolkitPropertyPage1_16;
    public static String NaturalXmlToolkitPropertyPage1_17;
    public static String NaturalXmlToolkitPropertyPage1_18;
    public static String NaturalXmlToolkitPropertyPage1_19;
    public static String NaturalXmlToolkitPropertyPage1_2;
    public static String NaturalXmlToolkitPropertyPage1_3;
    public static String NaturalXmlToolkitPropertyPage1_4;
    public static String NaturalXmlToolkitPropertyPage1_5;
    public static String NaturalXmlToolkitPropertyPage1_6;
    public static String NaturalXmlToolkitPropertyPage1_7;
    public static String NaturalXmlToolkitPropertyPage1_8;
    public static String NaturalXmlToolkitPropertyPage1_9;
	/**
	 * Property page 2 strings. Only the declared suffixes exist as fields, so code must use
	 * exactly these names. A key with no field is never loaded here.
	 */
	public static String NaturalXmlToolkitPropertyPage2_10;
	public static String NaturalXmlToolkitPropertyPage2_11;
	public static String NaturalXmlToolkitPropertyPage2_12;
	public static String NaturalXmlToolkitPropertyPage2_13;
	public static String NaturalXmlToolkitPropertyPage2_14;
	public static String NaturalXmlToolkitPropertyPage2_15;
	public static String NaturalXmlToolkitPropertyPage2_16;
	public static String NaturalXmlToolkitPropertyPage2_2;
	public static String NaturalXmlToolkitPropertyPage2_3;
	public static String NaturalXmlToolkitPropertyPage2_4;
	public static String NaturalXmlToolkitPropertyPage2_5;
	public static String NaturalXmlToolkitPropertyPage2_6;
	public static String NaturalXmlToolkitPropertyPage2_7;
	public static String NaturalXmlToolkitPropertyPage2_8;
	public static String NaturalXmlToolkitPropertyPage2_9;
	/**
	 * Property page 3 strings. These follow the same name-to-key rule as the other property pages.
	 */
	public static String NaturalXmlToolkitPropertyPage3_2;
	public static String NaturalXmlToolkitPropertyPage3_3;
	public static String NaturalXmlToolkitPropertyPage3_4;
	public static String NaturalXmlToolkitPropertyPage3_5;
	public static String NaturalXmlToolkitPropertyPage3_6;
	/**
	 * Strings for the wizard itself, as opposed to its individual pages. The numeric suffixes are
	 * not contiguous.
	 */
	public static String NaturalXmlToolkitWizard_0;
    public static String NaturalXmlToolkitWizard_19;
	public static String NaturalXmlToolkitWizard_2;
	public static String NaturalXmlToolkitWizard_20;
	public static String NaturalXmlToolkitWizard_21;
	public static String NaturalXmlToolkitWizard_22;
	public static String NaturalXmlToolkitWizard_27;
    /**
     * Wizard page 1 strings. They are read when the page's controls are built, and they hold
     * whatever the bundle gave at class initialization.
     */
    public static String NaturalXmlToolkitWizardPage1_0;
    public static String NaturalXmlToolkitWizardPage1_1;
    public static String NaturalXmlToolkitWizardPage1_10;
    public static String NaturalXmlToolkitWizardPage1_11;
    public static String NaturalXmlToolkitWizardPage1_12;
    public static String NaturalXmlToolkitWizardPage1_13;
    public static String NaturalXmlToolkitWizardPage1_14;
    public static String NaturalXmlToolkitWizardPage1_15;
    public static String NaturalXmlToolkitWizardPage1_16;
    public static String NaturalXmlToolkitWizardPage1_17;
    public static String NaturalXmlToolkitWizardPage1_18;
    public static String NaturalXmlToolkitWizardPage1_19;
    public static String NaturalXmlToolkitWizardPage1_2;
	public static String NaturalXmlToolkitWizardPage1_20;
	public static String NaturalXmlToolkitWizardPage1_21;
	public static String NaturalXmlToolkitWizardPage1_22;
	public static String NaturalXmlToolkitWizardPage1_23;
	public static String NaturalXmlToolkitWizardPage1_24;
    public static String NaturalXmlToolkitWizardPage1_3;
	public static String NaturalXmlToolkitWizardPage1_5;
    public static String NaturalXmlToolkitWizardPage1_6;
    public static String NaturalXmlToolkitWizardPage1_7;
    public static String NaturalXmlToolkitWizardPage1_8;
    public static String NaturalXmlToolkitWizardPage1_9;
	/**
	 * Wizard page 2 strings. They follow the same lexical suffix ordering and name matching as the
	 * groups above.
	 */
	public static String NaturalXmlToolkitWizardPage2_0;
    public static String NaturalXmlToolkitWizardPage2_1;
    public static String NaturalXmlToolkitWizardPage2_10;
    public static String NaturalXmlToolkitWizardPage2_13;
    public static String NaturalXmlToolkitWizardPage2_14;
    public static String NaturalXmlToolkitWizardPage2_15;
	public static String NaturalXmlToolkitWizardPage2_16;
	public static String NaturalXmlToolkitWizardPage2_17;
	public static String NaturalXmlToolkitWizardPage2_18;
	public static String NaturalXmlToolkitWizardPage2_19;
    public static String NaturalXmlToolkitWizardPage2_2;
	public static String NaturalXmlToolkitWizardPage2_21;
	public static String NaturalXmlToolkitWizardPage2_24;
	public static String NaturalXmlToolkitWizardPage2_25;
	public static String NaturalXmlToolkitWizardPage2_28;
	public static String NaturalXmlToolkitWizardPage2_29;
	public static String NaturalXmlToolkitWizardPage2_3;
	public static String NaturalXmlToolkitWizardPage2_30;
    public static String NaturalXmlToolkitWizardPage2_4;
    public static String NaturalXmlToolkitWizardPage2_5;
    public static String NaturalXmlToolkitWizardPage2_6;
    public static String NaturalXmlToolkitWizardPage2_7;
    public static String NaturalXmlToolkitWizardPage2_8;
	/**
	 * Wizard page 3 strings.
	 */
	public static String NaturalXmlToolkitWizardPage3_0;
    public static String NaturalXmlToolkitWizardPage3_10;
	public static String NaturalXmlToolkitWizardPage3_11;
    public static String NaturalXmlToolkitWizardPage3_12;
    public static String NaturalXmlToolkitWizardPage3_13;
    public static String NaturalXmlToolkitWizardPage3_14;
    public static String NaturalXmlToolkitWizardPage3_15;
	public static String NaturalXmlToolkitWizardPage3_2;
	public static String NaturalXmlToolkitWizardPage3_20;
    public static String NaturalXmlToolkitWizardPage3_3;
	public static String NaturalXmlToolkitWizardPage3_5;
    public static String NaturalXmlToolkitWizardPage3_6;
    public static String NaturalXmlToolkitWizardPage3_7;
    public static String NaturalXmlToolkitWizardPage3_8;
    public static String NaturalXmlToolkitWizardPage3_9;
	/**
	 * Wizard page 4 strings.
	 */
	public static String NaturalXmlToolkitWizardPage4_2;
    public static String NaturalXmlToolkitWizardPage4_3;
    public static String NaturalXmlToolkitWizardPage4_4;
    public static String NaturalXmlToolkitWizardPage4_5;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances, because the class is only a holder for static
	 * strings.
	 */
	private Messages() {
	}
}
