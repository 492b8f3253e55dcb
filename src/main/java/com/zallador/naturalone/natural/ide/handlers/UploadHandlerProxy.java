/*
 * Command handler that registers itself under the key "upload" through the inherited register
 * method on construction.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class UploadHandlerProxy extends ExtendableCommandHandler {

  public UploadHandlerProxy() {
    this.register("upload");
  }
}
