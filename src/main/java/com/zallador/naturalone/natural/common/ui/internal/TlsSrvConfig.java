/*
 * Bean for the TLS part of the server JSON read by ConfigReader, tolerant of unknown properties.
 */
package com.zallador.naturalone.natural.common.ui.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TlsSrvConfig {

    private String truststorePassword;
    private boolean tlsMandatory;

    /**
     * Decoded from Base64 on every call, like the OIDC client secret; null or malformed input
     * makes the decoder throw.
     */
    public String getTruststorePassword() {
        byte[] decodedBytes = Base64.getDecoder().decode(truststorePassword);
        return new String(decodedBytes);
    }

    public void setTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
    }

    public boolean getTlsMandatory() {
        return tlsMandatory;
    }

    public void setTlsMandatory(boolean tlsMandatory) {
        this.tlsMandatory = tlsMandatory;
    }

}
