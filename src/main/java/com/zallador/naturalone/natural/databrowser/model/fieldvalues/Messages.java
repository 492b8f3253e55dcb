/*
 * Holds the localized texts for field value validation as public static strings, which NLS fills
 * from the fieldvalues messages bundle in the static initializer when the class is first loaded.
 */
package com.zallador.naturalone.natural.databrowser.model.fieldvalues;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.model.fieldvalues.messages"; //$NON-NLS-1$

    public static String BinaryValidator_InvalidCharacter;
    public static String BinaryValidator_InvalidLength;
    public static String NaturalValueValidator_InternalError;
    public static String IntegerValidator_NoValidInteger;
    public static String NumericValidator_NotValidNumber;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only carries static fields, so it is never instantiated.
     */
    private Messages() {
    }
}
