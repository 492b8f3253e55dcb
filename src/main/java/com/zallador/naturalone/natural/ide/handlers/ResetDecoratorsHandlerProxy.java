/*
 * On construction, calls the inherited register with the key "resetDecorators"; all further
 * behaviour comes from ExtendableCommandHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class ResetDecoratorsHandlerProxy extends ExtendableCommandHandler
{
    public ResetDecoratorsHandlerProxy()
    {
        register("resetDecorators");
    }

}
