/*
 * Jackson binding target for the provider's discovery JSON: the two endpoint URLs are set through
 * their @JsonProperty names without setters and are only read through getters. A key missing from
 * the document leaves its getter returning null.
 */
package com.zallador.natural.oidc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The endpoints of the identity provider's discovery document
 * (/.well-known/openid-configuration) that the sign-in uses; other entries are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdPConfiguration {

    @JsonProperty("authorization_endpoint")
    private String authorizationEndpoint;

    @JsonProperty("token_endpoint")
    private String tokenEndpoint;

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }
}
