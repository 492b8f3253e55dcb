/*
 * Fills each public static String field below with the text of the same-named key from the
 * messages bundle beside this class, once when the class is loaded.
 */
package com.zallador.naturalone.natural.branding;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the about dialog.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.branding.messages"; //$NON-NLS-1$

	/**
	 * NLS matches fields to bundle keys by exact name, so renaming a field also needs the key
	 * renamed.
	 */
	public static String AboutDialog_Title;
	public static String ZalladorAboutPage_BrandingCategory_ZallaDor;
	public static String ZalladorAboutPage_featureCount;
	public static String ZalladorAboutPage_ProductName_NaturalONE;
	public static String ZalladorAboutPage_ProviderCategory_Eclipse;
	public static String ZalladorAboutPage_ProviderCategory_Others;
	public static String ZalladorAboutPage_ProviderCategory_SoftwareGmbH;
	public static String ZalladorAboutPage_Title_InstalledProducts;
	public static String ZalladorAboutPage_Tooltip_Feature;
	public static String ZalladorAboutPage_Tooltip_Features;
	public static String ZalladorAboutPage_Tooltip_MoreFeatures;
	public static String ZalladorAboutPage_Version;
	public static String ZalladorAboutPage_VersionFixApplied;
	public static String ZalladorAboutPage_VersionWithSP;

	static {
		// Runs in the static initializer, so the fields hold their texts before any of them is
		// first read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
