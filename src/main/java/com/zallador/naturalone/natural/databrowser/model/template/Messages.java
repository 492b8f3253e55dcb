/*
 * Holds the localized message texts used by the template classes. NLS.initializeMessages fills
 * each public static String field from the properties bundle named by BUNDLE_NAME, matching field
 * names to keys. The fields must stay non-final for that. The private constructor means the class
 * is used only through these static fields.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.model.template.messages"; //$NON-NLS-1$
    public static String AdabasFieldOption_ADABASFieldMustHaveShortName;
    public static String FieldOption_FieldMustHaveName;
    public static String FieldOption_LowerBountNotGreater;
    public static String FieldOption_RangeNotInteger;
    public static String FieldOption_TemplateCorrupt;
    public static String FieldOption_UpperBoundNotLess;
    public static String FieldOption_ValueEmpty;
    public static String FieldOption_ValueNotInteger;
    public static String FieldOption_ValueRange;
    public static String ReportTemplate_CounterHeader;
    public static String ReportTemplate_DDMcorrupt1;
    public static String ReportTemplate_DDMcorrupt2;
    public static String ReportTemplate_ISNHeader;
    public static String ReportTemplate_NoValidInteger;
    public static String ReportTemplate_NumberEqualOrGreater;
    public static String ReportTemplate_TemplateDefaultDescription;
    public static String TaminoFieldOption_ExpectedTaminoField;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
