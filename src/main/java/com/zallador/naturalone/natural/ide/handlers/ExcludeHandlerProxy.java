/*
 * Registers this command handler under the key "exclude" through ExtendableCommandHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class ExcludeHandlerProxy extends ExtendableCommandHandler {

	public ExcludeHandlerProxy() {
		register("exclude");
	}
}
