/*
 * Bean for the OIDC part of the server JSON that ConfigReader.readConfig maps with Jackson;
 * unknown properties are ignored, and fields absent from the JSON stay null.
 */
package com.zallador.naturalone.natural.common.ui.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OidcSrvConfig {

    private String issuerUrl;
    private String clientId;
    private String clientSecret;
    private String userClaim;
    private String userClaimRegex;

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public void setIssuerUrl(String issuerUrl) {
        this.issuerUrl = issuerUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The stored value is Base64 text, decoded on every call with the platform default charset; a
     * null field throws NullPointerException and malformed Base64 throws IllegalArgumentException.
     */
    public String getClientSecret() {
        byte[] decodedBytes = Base64.getDecoder().decode(clientSecret);
        return new String(decodedBytes);
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getUserClaim() {
        return userClaim;
    }

    public void setUserClaim(String userClaim) {
        this.userClaim = userClaim;
    }

    public String getUserClaimRegex() {
        return userClaimRegex;
    }

    public void setUserClaimRegex(String userClaimRegex) {
        this.userClaimRegex = userClaimRegex;
    }
}
