/*
 * Holds the translated texts for the Adabas password dialog; the static block fills each public
 * field from the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.zallador.naturalone.natural.common.security.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.common.security.internal.messages";//$NON-NLS-1$
    public static String AdabasPasswordDialog_EnterAdabasPassword;
    public static String AdabasPasswordDialog_PasswordRequired;
    public static String AdabasPasswordDialog_StoredPasswordIncorrect_EnterAdabasPassword;
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
