/*
 * On construction, calls the inherited register with the key "rebuildProject"; all further
 * behaviour comes from ExtendableCommandHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class RebuildProjectHandlerProxy extends ExtendableCommandHandler
{
    public RebuildProjectHandlerProxy()
    {
        register("rebuildProject");
    }
}
