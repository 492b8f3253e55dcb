/*
 * Holds the settings for one OIDC login: endpoints, redirect target, client credentials,
 * verification switches, truststore and user-claim mapping. Fields are protected so a subclass can
 * fill them directly, as OIDCConfigProvider does through the no-argument constructor. Getters
 * return the fields as stored, with no copying or validation.
 */
package com.zallador.natural.oidc;

/**
 * OIDCConfig configuration class
 */
public class OIDCConfig {
    protected String  authUrl;
    protected String  issuerUrl;
    protected String  redirectUrl;
    protected int     redirectPort;
    protected String  clientId;
    protected String  clientSecret;
    /**
     * Chooses between secret-based and secret-less client authentication in IdpRequest.
     */
    protected boolean useClientSecret;
    protected boolean useRefreshToken;
    protected int     localAccessTokenLifetime;
    protected boolean jwtVerification;
    protected boolean sslVerification;
    protected String  truststorePath;
    /**
     * Stored by reference, so clearing the caller's array also clears the value seen here.
     */
    protected char[]  truststorePassword;
    protected String  userClaim;
    protected String  userClaimRegex;
    /**
     * No constructor parameter sets this, so it stays null unless a subclass assigns it;
     * IdpRequest reads it to build the token endpoint URI.
     */
    protected String  tokenEndpointUrl;

    /**
     * Copies every parameter into its field as given and leaves tokenEndpointUrl unset.
     */
    public OIDCConfig(final String   authUrl,
                      final String   issuerUrl,
                      final String   redirectUrl,
                      final int      redirectPort,
                      final String   clientId,
                      final String   clientSecret,
                      final boolean  useClientSecret,
                      final boolean  useRefreshToken,
                      final int      localAccessTokenLifetime,
                      final boolean  jwtVerification,
                      final boolean  sslVerification,
                      final String   truststorePath,
                      final char[]   truststorePassword,
                      final String   userClaim,
                      final String   userClaimRegex) {
        super();
        this.authUrl                = authUrl;
        this.issuerUrl              = issuerUrl;
        this.redirectUrl            = redirectUrl;
        this.redirectPort           = redirectPort;
        this.clientId               = clientId;
        this.clientSecret           = clientSecret;
        this.useClientSecret        = useClientSecret;

        this.useRefreshToken        = useRefreshToken;
        this.localAccessTokenLifetime = localAccessTokenLifetime;

        this.jwtVerification        = jwtVerification;
        this.sslVerification        = sslVerification;
        this.truststorePath         = truststorePath;
        this.truststorePassword     = truststorePassword;

        this.userClaim              = userClaim;
        this.userClaimRegex         = userClaimRegex;
    }

    /**
     * Leaves all fields at Java defaults for subclasses that assign them one by one.
     */
    protected OIDCConfig() {
        super();
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public int getRedirectPort() {
        return redirectPort;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public boolean isUseClientSecret() {
        return useClientSecret;
    }

    public boolean isUseRefreshToken() {
        return useRefreshToken;
    }

    public int getLocalAccessTokenLifetime() {
        return localAccessTokenLifetime;
    }

    public boolean isJwtVerification() {
        return jwtVerification;
    }

    public boolean isSslVerification() {
        return sslVerification;
    }

    public String getTruststorePath() {
        return truststorePath;
    }

    /**
     * Hands out the stored array itself, not a copy.
     */
    public char[] getTruststorePassword() {
        return truststorePassword;
    }

    public String getUserClaim() {
        return userClaim;
    }

    public String getUserClaimRegex() {
        return userClaimRegex;
    }

    public String getTokenEndpointUrl() {
        return tokenEndpointUrl;
    }

}
