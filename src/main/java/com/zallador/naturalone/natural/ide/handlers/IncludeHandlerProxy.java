/*
 * Command handler that registers itself with ExtendableCommandHandler under the id "include" when
 * it is constructed.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class IncludeHandlerProxy extends ExtendableCommandHandler
{
	public IncludeHandlerProxy()
	{
		register("include"); //$NON-NLS-1$
	}
}
