/*
 * Fetches an identity provider's OpenID discovery document from the issuer URL and maps the JSON
 * onto IdPConfiguration, using either a truststore-backed or a non-validating OneHttpRequest.
 */
package com.zallador.natural.oidc;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class IdPConfigurationLoader {
    /**
     * Both constructors overwrite this, so an instance never keeps the initializer value.
     */
    private boolean    validateTls = true;
    private String     truststorePath = "";
    /**
     * The constructor stores the caller's array by reference without copying it.
     */
    private char[]     truststorePassword = "".toCharArray();

    private final ObjectMapper objectMapper = new ObjectMapper();
    private static final String RELATIV_WELL_KNOWN_URL = "/.well-known/openid-configuration";

    public IdPConfigurationLoader ()
    {
        this.validateTls = false;
    }
    public IdPConfigurationLoader ( final String truststorePath,
                                    final char[] truststorePassword
                                    )
    {
        this.validateTls = true;
        this.truststorePath = truststorePath;
        this.truststorePassword = truststorePassword;
    }

    public IdPConfiguration load(final String issuerUrl) throws Exception {

        if (issuerUrl == null || issuerUrl.isBlank()) {
            throw new IOException("Issuer url is empty");
        }

        // The suffix is appended as-is, with no slash handling between the issuer and the path.
        String wellKnownUrl = issuerUrl + RELATIV_WELL_KNOWN_URL;

        OneHttpRequest request;
        String data;
        if (!this.validateTls) {
            request = new OneHttpRequest(false);
        } else {
            request = new OneHttpRequest(this.truststorePath, this.truststorePassword);
        }
        data = request.requestString(wellKnownUrl);

        // Throws if the response is not JSON that Jackson can map to IdPConfiguration.
        return objectMapper.readValue(data, IdPConfiguration.class);
    }
}
