/*
 * Command handler that registers itself under the key "update" through the inherited register
 * method on construction.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class UpdateHandlerProxy extends ExtendableCommandHandler {

  public UpdateHandlerProxy() {
    this.register("update");
  }
}
