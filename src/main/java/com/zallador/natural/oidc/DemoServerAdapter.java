/*
 * Adapts AuthServer to the callback-server interface. startServer builds a fresh AuthServer on the
 * configured port and waits up to SERVER_START_TIMEOUT_S seconds for it to bind, and
 * waitForReceive blocks on its end latch.
 */
package com.zallador.natural.oidc;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Demo server for development or test purposes only! 
 */
public class DemoServerAdapter implements IOIDCCallbackServerAdapter {

    private Consumer<String> authCodeCallback;
    private int              port;

    private AuthServer      authServer;

    public DemoServerAdapter(Consumer<String> authCodeCallback,
                             int              port
    ) {
        this.authCodeCallback = authCodeCallback;
        this.port             = port;
    }

    @Override
    public boolean startServer() {
        boolean ret = true;
        authServer = new AuthServer(authCodeCallback);
        authServer.setTimeout_id(TIMEOUT_ID);

        try {
            authServer.start(port);
            // The boolean result of await is not used, so ret turns false only when start or await
            // throws, for example on interruption.
            authServer.getLatchServerUp().await(SERVER_START_TIMEOUT_S, TimeUnit.SECONDS);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void stopServer() {
        if (authServer != null) {
            authServer.stop();
        }
    }

    /**
     * startServer must have run first, since this reads the latch from authServer; returns false
     * on timeout or interruption.
     */
    public boolean waitForReceive(int timeoutInSec){
        boolean ret = true;
        try {
            ret = authServer.getLatch().await(timeoutInSec, TimeUnit.SECONDS);
        } catch (java.lang.InterruptedException e) {
            ret = false;
        }
        return ret;
    }
}
