/*
 * Command handler that registers itself under the key "showDependencies" through the inherited
 * register method when it is constructed.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.ExtendableCommandHandler;

public class ShowDependenciesHandlerProxy extends ExtendableCommandHandler {

  public ShowDependenciesHandlerProxy() {
    this.register("showDependencies");
  }
}
