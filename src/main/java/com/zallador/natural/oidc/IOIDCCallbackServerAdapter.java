/*
 * Contract for starting and stopping the local redirect listener, with a shared timeout marker and
 * start-wait seconds.
 */
package com.zallador.natural.oidc;

/**
 * OIDC callback server interface
 */
public interface IOIDCCallbackServerAdapter {
    String TIMEOUT_ID = "Timeout";
    int    SERVER_START_TIMEOUT_S = 30;

    boolean              startServer          ();
    void                 stopServer           ();
}
