/*
 * Exposes the common-ui display strings as public static fields. When the class first loads, the
 * static block has NLS fill each field from the properties bundle, matching keys to field names,
 * so callers such as GroupSSLSecurity read the fields directly.
 */
package com.zallador.naturalone.natural.common.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Class to get the common-ui messages from the properties file.
 * <p>
 */
public class Messages extends NLS {
	
	/**
	 * Bundle base name, resolved on the classpath as messages.properties plus its locale variants;
	 * each key must match a field name below.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.common.ui.internal.messages"; //$NON-NLS-1$

	
	public static String ConfigServer_Headline;
	public static String ConfigServer_Use;
	public static String ConfigServer_Url;
	public static String ConfigServer_RefreshSymbol;
	public static String ConfigServer_InfoReady;
	public static String ConfigServer_InfoLoading;
	public static String ConfigServer_InfoSuccess;
	public static String ConfigServer_InfoError;
	public static String ConfigServer_InfoErrorSymbol;
	
	public static String PreferenceCompositeSSLAuthentication;
	
	public static String CompositeSSLAuthentication_AllowOnlyTrustedConnections;
	public static String CompositeSSLAuthentication_Authentication;
	public static String CompositeSSLAuthentication_TruststorePassword;
	public static String CompositeSSLAuthentication_TruststorePath;
	public static String CompositeSSLAuthentication_Browse;
	public static String CompositeSSLAuthentication_BrowseTruststore;
	public static String CompositeSSLAuthentication_LastUsedTruststoreFolder;

	/**
	 * Used by GroupSSLSecurity for its group title and SSL checkbox label; that class's OIDC
	 * checkbox label is a literal, not a bundle key.
	 */
	public static String GroupSSLSecurity_Security;
	public static String GroupSSLSecurity_UseSslTls;
	
	public static String Oidc_Headline;
	public static String Oidc_Use;
	public static String Oidc_IssuerUrl;
	public static String Oidc_ClientId;
	public static String Oidc_ClientSecret;
	public static String Oidc_UserClaim;
	public static String Oidc_UserClaimRegex;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
