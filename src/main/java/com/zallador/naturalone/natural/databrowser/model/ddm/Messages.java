/*
 * Binds each public static String below to the message with the same key in the bundle named by
 * BUNDLE_NAME; the class only holds text for the DDM parsing errors.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

import org.eclipse.osgi.util.NLS;

/**
 * Class holding the messages.
 * 
 */
public class Messages extends NLS
{
    // Message bundle name
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.model.ddm.messages"; //$NON-NLS-1$

    /**
     * Constructs a new instance
     */
    private Messages()
    {
    }

    /**
     * Each field name must match a key in the bundle, because NLS assigns values by field name.
     */
    public static String AdabasDDMField_InvalidField;

    public static String AdabasDDMHeader_InputArrayIllegal;

    public static String DDMObject_DDMCorrupt1;

    public static String DDMObject_DDMCorrupt2;

    public static String DDMParser_DBTypeInvalid;

    public static String DDMParser_DDMTypeInvalid1;

    public static String DDMParser_DDMTypeInvalid2;

    public static String DDMParser_DDMTypeInvalid3;

    public static String DDMParser_InvalidDDMFormat;

    public static String RemoteDDMObject_DDMmayNotNull;

    public static String SQLDDMHeader_InputArrayIllegal;

    public static String TaminoDDMField_IllegalLevel;

    public static String TaminoDDMField_IllegalName;

    public static String TaminoDDMHeader_InputArrayIllegal;

    /**
     * Runs once when the class loads, so the fields are filled before any caller reads them.
     */
    static
    {
        // Init messages
        NLS.initializeMessages(Messages.BUNDLE_NAME, Messages.class);
    }
}
