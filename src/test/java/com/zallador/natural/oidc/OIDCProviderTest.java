/*
 * Runs OIDCProvider against an IdentityProviderStub on a free port. authorize starts the loopback
 * listener and hands the authorization URI to a callback instead of a browser. The test follows
 * the stub's 302 by hand and calls the returned redirect URL, after which the provider exchanges
 * the code for tokens. Tokens are stored through callbacks that keep them in memory. tearDown
 * aborts before stopping the stub so the loopback port is released.
 */
package com.zallador.natural.oidc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.oidc.IdentityProviderStub;

/**
 * Sign-in with the identity provider stand-in: discovery, authorization with PKCE, callback on the
 * loopback port, token exchange and token storage.
 */
class OIDCProviderTest {

    private IdentityProviderStub idp;
    private OIDCProvider provider;
    private final AtomicReference<URI> authUri = new AtomicReference<>();
    /**
     * The retrieve callback ignores its key and returns whatever was stored last.
     */
    private final AtomicReference<char[]> storedToken = new AtomicReference<>();
    /**
     * Redirects are not followed, so the 302 and its Location header can be checked.
     */
    private final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

    @BeforeEach
    void setUp() throws Exception {
        idp = new IdentityProviderStub(0, "jdoe@example.com");
        idp.start();
        // The username comes from the preferred_username claim: the pattern's group keeps the text
        // before the @, and the sign-in test expects it upper-cased.
        OIDCConfig config = new OIDCConfigProvider(idp.getIssuer(), "naturalone", "", false, "", new char[0],
                "preferred_username", "([^@]+)@.*").createConfig();
        provider = new OIDCProvider(config, status -> { }, authUri::set, setup -> false);
        provider.getTokenStorage().setStoreCallback(storedToken::set);
        provider.getTokenStorage().setRetrieveCallback(key -> storedToken.get());
    }

    @AfterEach
    void tearDown() {
        provider.abortAuthentication();
        idp.stop();
    }

    private HttpResponse<String> get(String uri) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(uri)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void signsInThroughTheLoopbackCallback() throws Exception {
        provider.authorize();
        assertEquals(OIDCStatus.WAITING_FOR_AUTH_CODE, provider.getStatus());
        HttpResponse<String> redirect = get(authUri.get().toString());
        assertEquals(302, redirect.statusCode());
        String callback = redirect.headers().firstValue("Location").orElseThrow();
        assertTrue(callback.startsWith(provider.getConfig().getRedirectUrl()), callback);
        get(callback);
        // Waits up to 10000 ms for AUTHENTICATED and shows the provider's error text if it never
        // comes.
        assertTrue(provider.waitForStatus(OIDCStatus.AUTHENTICATED, 10000), provider.getStatusError());
        char[] token = provider.getTokenStorage().retrieveToken(OIDCTokenType.ID);
        assertEquals("JDOE", provider.getUsername(token));
        assertTrue(!OIDCProvider.isTokenExpired(token));
    }

    @Test
    void failsWhenTheTokenEndpointRejectsTheCode() throws Exception {
        provider.authorize();
        get(provider.getConfig().getRedirectUrl() + "?code=forged&state=x");
        assertTrue(provider.waitForStatus(OIDCStatus.ERROR, 10000));
        assertTrue(provider.getStatusError().contains("invalid_grant"), provider.getStatusError());
    }

    @Test
    void abortReleasesTheCallbackPort() throws Exception {
        provider.authorize();
        provider.abortAuthentication();
        // After the abort nothing listens on the callback port, so the connection fails with
        // IOException.
        assertThrows(IOException.class, () -> get(provider.getConfig().getRedirectUrl() + "?code=late"));
        // No error is reported within 500 ms, and the status falls back to NOT_AUTHENTICATED.
        assertFalse(provider.waitForStatus(OIDCStatus.ERROR, 500));
        assertEquals(OIDCStatus.NOT_AUTHENTICATED, provider.getStatus());
    }
}
