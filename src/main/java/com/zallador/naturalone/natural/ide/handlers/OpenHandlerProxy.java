/*
 * On construction, calls the inherited register with the key "open"; all further behaviour comes
 * from ExtendableCommandHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class OpenHandlerProxy extends ExtendableCommandHandler
{
    public OpenHandlerProxy()
    {
        register("open");
    }
}
