/*
 * Loads the localized strings for the server connection page. The static block has NLS fill each
 * public static String field from the bundle entry of the same name, using the bundle named by
 * BUNDLE_NAME.
 */
package com.zallador.naturalone.natural.common.server.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Internationalized messages.
 */
public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.common.server.internal.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle. NLS gives a field with no matching key a
     * placeholder message instead of its text.
     */
    public static String MapEnvPage_EnvironmentName;
    public static String MapEnvPage_ErrorEnvironmentName;
    public static String MapEnvPage_ErrorHostName;
    public static String MapEnvPage_ErrorPortNumber;
    public static String MapEnvPage_ErrorPortNumberRange;
    public static String MapEnvPage_ErrorUserId;
    public static String MapEnvPage_ErrorUserIdValid;
    public static String MapEnvPage_HostName;
    public static String MapEnvPage_MessageSpecifyParameters;
    public static String MapEnvPage_NaturalServerConnection;
    public static String MapEnvPage_Password;
    public static String MapEnvPage_PortNumber;
    public static String MapEnvPage_SessionParameters;
    public static String MapEnvPage_Startup;
    public static String MapEnvPage_TitleNaturalServerConnection;
    public static String MapEnvPage_UserId;
	public static String MapEnvPage_ErrorOIDCNotConfigured;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, as the class only holds static fields.
     */
    private Messages() {

    }
}
