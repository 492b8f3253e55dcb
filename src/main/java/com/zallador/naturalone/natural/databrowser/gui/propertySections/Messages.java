/*
 * Holds the localized label strings for the data browser's property sections. The strings come
 * from a resource bundle through Eclipse's NLS mechanism. When the class is first loaded, each
 * public static String field is assigned the bundle entry whose key matches the field name.
 * Callers read the fields directly, and the static initializer has filled them by the time any
 * field is read.
 */
package com.zallador.naturalone.natural.databrowser.gui.propertySections;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties file, resolved through this bundle's class loader. If it
     * changes, the messages file has to move or be renamed to match.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.gui.propertySections.messages"; //$NON-NLS-1$

    public static String DDM_LabelDBID;

    public static String DDM_LabelDBType;

    public static String DDM_LabelDDMName;

    public static String DDM_LabelFileNumber;

    /**
     * Descriptor kinds, format names, field types and field labels for the field option section.
     * Binding is by exact field name, so renaming a field also requires renaming its key in the
     * bundle.
     */
    public static String FieldOptionSection_DescriptorElementary;

    public static String FieldOptionSection_DescriptorHyper;

    public static String FieldOptionSection_DescriptorNonDE;

    public static String FieldOptionSection_DescriptorNone;

    public static String FieldOptionSection_DescriptorPhonetic;

    public static String FieldOptionSection_DescriptorSubMF;

    public static String FieldOptionSection_DescriptorSubSuper;

    public static String FieldOptionSection_FormatAlpha;

    public static String FieldOptionSection_FormatBinary;

    public static String FieldOptionSection_FormatDate;

    public static String FieldOptionSection_FormatFloat;

    public static String FieldOptionSection_FormatInteger;

    public static String FieldOptionSection_FormatLogic;

    public static String FieldOptionSection_FormatNone;

    public static String FieldOptionSection_FormatNumeric;

    public static String FieldOptionSection_FormatPacked;

    public static String FieldOptionSection_FormatTime;

    public static String FieldOptionSection_FormatUnicode;

    public static String FieldOptionSection_GeneralField;

    public static String FieldOptionSection_HeaderUserDefinedProperties;

    public static String FieldOptionSection_LabelDescriptor;

    public static String FieldOptionSection_LabelEditMask;

    public static String FieldOptionSection_LabelFieldHeader;

    public static String FieldOptionSection_LabelFormat;

    public static String FieldOptionSection_LabelLength;

    public static String FieldOptionSection_LabelLevel;

    public static String FieldOptionSection_LabelName;

    public static String FieldOptionSection_LabelOccurrence;

    public static String FieldOptionSection_LabelType;

    public static String FieldOptionSection_LabelUserEditMask;

    public static String FieldOptionSection_LabelUserFieldHeader;

    public static String FieldOptionSection_TypeElementary;

    public static String FieldOptionSection_TypeGroup;

    public static String FieldOptionSection_TypeMultiple;

    public static String FieldOptionSection_TypePeriodic;

    static {
        // Reflectively assigns every public static String field of this class from the bundle,
        // once, at class load.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only holds static fields, so the private constructor keeps it from being
     * instantiated.
     */
    private Messages() {
    }
}
