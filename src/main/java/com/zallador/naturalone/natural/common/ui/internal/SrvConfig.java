/*
 * Has only getters and no setters; a part whose key is absent from the JSON stays null.
 */
package com.zallador.naturalone.natural.common.ui.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The configuration JSON of the server: its OIDC and TLS parts. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SrvConfig {

    private OidcSrvConfig oidc;
    private TlsSrvConfig tls;

    public OidcSrvConfig getOidc() {
        return oidc;
    }

    public TlsSrvConfig getTls() {
        return tls;
    }
}
