package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the DDM model, from messages.properties beside this class.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.auxiliary.ddm.internal.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * @param key the key of the text
     * @return the text, or the key between '!' if there is no such text
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
