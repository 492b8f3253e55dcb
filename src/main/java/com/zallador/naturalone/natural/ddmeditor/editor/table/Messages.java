/*
 * Holds the externalized labels for the DDM table columns as public static strings, which are
 * filled from a resource bundle.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.osgi.util.NLS;

/**
 * Messages accessor to retrieve externalized strings.
 */
public final class Messages extends NLS
{
    /** resource bundle name */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ddmeditor.editor.table.messages";

    public static String AdabasTable_ShortName;
    public static String AdabasTable_Suppression;
    public static String SqlTable_SqlType;
    public static String Adabas2Table_FormatOption;
    public static String DDMTable_Name;
    public static String DDMTable_Level;
    public static String DDMTable_Descriptor;
    public static String DDMTable_EditMask;
    public static String DDMTable_Type;
    public static String DDMTable_Length;
    public static String DDMTable_Format;
    public static String DDMTable_Remarks;
    public static String DDMTable_Header;

    /**
     * Class cannot be instantiated.
     */
    private Messages()
    {
    }

    /**
     * Runs once when the class loads. NLS gives each public static String field the bundle value
     * whose key matches the field name, so the labels are set before any other class reads them.
     */
    static
    {
        // initialize resource bundle.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
