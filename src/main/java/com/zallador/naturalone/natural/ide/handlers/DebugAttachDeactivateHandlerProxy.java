/*
 * Registers this command handler under the key "deactivateDebugAttach" through
 * ExtendableCommandHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class DebugAttachDeactivateHandlerProxy extends ExtendableCommandHandler {

	public DebugAttachDeactivateHandlerProxy() {
		register("deactivateDebugAttach");
	}
}
