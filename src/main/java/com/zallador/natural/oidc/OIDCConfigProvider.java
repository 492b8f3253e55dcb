/*
 * Builds an OIDCConfig from issuer and client settings. The constructor stores them, fixes
 * defaults and picks a redirect port by probing 2424 to 2524 on loopback. createConfig then
 * derives the redirect URL and loads the discovery document for the authorization and token
 * endpoints, while createRawConfig derives only the redirect URL. Both return this same object, so
 * the endpoints are filled in only after createConfig.
 */
package com.zallador.natural.oidc;

import java.io.IOException;

/**
 * This provides the necessary OIDC configuration
 */
public class OIDCConfigProvider extends OIDCConfig{
    private static final int    REDIRECT_PORT_MIN = 2424;
    private static final int    REDIRECT_PORT_MAX = 2524;
    private static final String REDIRECT_URL_BASE = "http://localhost:";
    private static final String REDIRECT_URL_SEPERATOR = "/";

    public OIDCConfigProvider(
        final String   issuerUrl,
        final String   clientId,
        final String   clientSecret,
        final boolean  sslVerification,
        final String   truststorePath,
        final char[]   truststorePassword,
        final String   userClaim,
        final String   userClaimRegex
    ) {
        this.issuerUrl          = issuerUrl;
        this.clientId           = clientId;
        this.clientSecret       = clientSecret;
        this.sslVerification    = sslVerification;
        this.truststorePath     = truststorePath;
        this.truststorePassword = truststorePassword;

        // Preset: no local JWT verification and jwt lifetime
        this.jwtVerification          = false;
        // useRefreshToken is never assigned here, so it keeps the default false.
        this.localAccessTokenLifetime = 0;

        this.userClaim            = userClaim;
        this.userClaimRegex       = userClaimRegex; 

        // Set as default: use pkce flow (no client secret), not refresh tokens.
        if (    clientSecret != null
             && !clientSecret.isBlank()) {
            // Reached only for a non-null, non-blank secret; null, empty or whitespace-only
            // secrets take the else branch and use no client secret.
            this.useClientSecret     = true;
        } else {
            this.useClientSecret     = false;
        }
        // Throws RuntimeException from FreePortFinder when every port in the range is bound, so
        // construction itself can fail.
        this.redirectPort = FreePortFinder.findFreePort(REDIRECT_PORT_MIN, REDIRECT_PORT_MAX);
    }

    private void provideRedirectUrl()
    {
        // With port 2424 this gives the base followed by '2424/'.
        this.redirectUrl =   REDIRECT_URL_BASE
                           + this.redirectPort
                           + REDIRECT_URL_SEPERATOR;
    }

    private void provideAuthUrl() throws Exception
    {
        IdPConfigurationLoader idpCfgLoader;
        IdPConfiguration idpCfg;

        if ( this.sslVerification) {
            idpCfgLoader = new IdPConfigurationLoader(this.truststorePath,
                                                      this.truststorePassword);
        } else {
            idpCfgLoader = new IdPConfigurationLoader();
        }
        try {
            idpCfg = idpCfgLoader.load(this.issuerUrl);
            this.authUrl = idpCfg.getAuthorizationEndpoint();
            this.tokenEndpointUrl = idpCfg.getTokenEndpoint();
        } catch (IOException ex) {
            // Only the message of an IOException is kept; other exceptions from load pass through
            // unchanged.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Fetches the discovery document over the network and can throw; the redirect URL is set
     * first, so it is present even if the fetch fails.
     */
    public OIDCConfig createConfig() throws Exception
    {
        provideRedirectUrl();
        provideAuthUrl();
        return this;
    }

    public OIDCConfig createRawConfig() 
    {
        provideRedirectUrl();
        return this;
    }
}
