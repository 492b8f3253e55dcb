/*
 * Registers this command handler under the key "activateDebugAttach" through
 * ExtendableCommandHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class DebugAttachActivateHandlerProxy extends ExtendableCommandHandler {

	public DebugAttachActivateHandlerProxy() {
		register("activateDebugAttach");
	}
}
