/*
 * Exchanges an authorization code for OIDC tokens at the token endpoint using the Nimbus SDK. The
 * grant carries the code, the redirect URI and the PKCE verifier. The client authenticates with
 * HTTP Basic when a secret is configured, and otherwise with the client ID in the form body. HTTPS
 * endpoints get a socket factory built from the configured truststore. A success response yields
 * the tokens; an error response or any other type becomes an exception.
 */
package com.zallador.natural.oidc;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.ClientSecretPost;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.pkce.CodeVerifier;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponseParser;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;

import java.net.URI;

public class IdpRequest {

    public static OIDCTokens exchangeTokens(String authCode, OIDCConfig config, CodeVerifier verifier) 
        throws Exception {
        
        // All three inputs are required, so a null in any of them fails before any network call.
        if (authCode == null || config == null || verifier == null) {
            throw new Exception("Wrong input!");
        }

        AuthorizationCode code        = new AuthorizationCode (authCode);
        // The token endpoint compares this with the redirect URI of the authorization request, so
        // both must come from the same config.
        URI                 redirectURI = new URI               (config.getRedirectUrl());
        AuthorizationCodeGrant codeGrant = new AuthorizationCodeGrant(code, redirectURI, verifier);

        ClientAuthentication clientAuth = null;
        // ClientSecretBasic sends the client ID and secret in the Authorization header.
        if (config.isUseClientSecret()) {
            clientAuth = new ClientSecretBasic(new ClientID (config.getClientId()), 
                                               new Secret   (config.getClientSecret()));
        } else {
            // PKCE token request: send an empty client secret
            clientAuth = new ClientSecretPost (new ClientID (config.getClientId()),
                                               new Secret   ("")); 
        }

        // Set only by OIDCConfigProvider.createConfig from the discovery document; with no
        // endpoint set, the URI constructor throws.
        URI tokenEndpoint         = new URI(config.getTokenEndpointUrl());
        TokenRequest tokenRequest = new TokenRequest (tokenEndpoint, clientAuth, codeGrant);
        HTTPRequest httpTokenRequest = tokenRequest.toHTTPRequest();

        // Only HTTPS gets the custom socket factory; plain HTTP is sent with the SDK defaults.
        if ("https".equalsIgnoreCase(tokenEndpoint.getScheme())) {
            httpTokenRequest.setSSLSocketFactory(
                OneHttpRequest.createCombinedSSLContext(config.truststorePath,
                                                        config.truststorePassword)
                              .getSocketFactory()
            );
        }

        HTTPResponse   httpResponse  = httpTokenRequest.send();
        TokenResponse  tokenResponse = OIDCTokenResponseParser.parse(httpResponse);

        // On success the OIDC parser returns an OIDCTokenResponse, which is why the cast holds.
        if (tokenResponse instanceof AccessTokenResponse) {
            OIDCTokenResponse success = (OIDCTokenResponse) tokenResponse;
            return success.getOIDCTokens();
        } else if (tokenResponse instanceof TokenErrorResponse) {
            TokenErrorResponse error = (TokenErrorResponse) tokenResponse;
            throw new Exception("Token request failed: " +
                                        error.getErrorObject().getCode() +
                                        " - " +
                                        error.getErrorObject().getDescription());
        }
        throw new Exception("Unexpected token response type: " + tokenResponse.getClass());
    }
}
