package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

/**
 * Proxy for the build project command handler.
 * 
 */
public class BuildProjectHandlerProxy extends ExtendableCommandHandler {
    /**
     * Registered under the buildProject id when the proxy is constructed.
     */
    public BuildProjectHandlerProxy() {
        register("buildProject");
    }
}
