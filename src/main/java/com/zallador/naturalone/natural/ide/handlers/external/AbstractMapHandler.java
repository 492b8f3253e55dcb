/*
 * Base handler that stores one map server result for subclasses through protected get and set
 * methods, starting as null, and offers an empty addToModel hook that subclasses can override.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.server.external.IMapServerResult;

public class AbstractMapHandler extends AbstractNaturalHandler {
  private IMapServerResult result = null;

  public AbstractMapHandler() {
    super();
  }

  protected void addToModel() {
  }

  protected IMapServerResult getResult() {
    return result;
  }

  protected void setResult(IMapServerResult result) {
    this.result = result;
  }
}
