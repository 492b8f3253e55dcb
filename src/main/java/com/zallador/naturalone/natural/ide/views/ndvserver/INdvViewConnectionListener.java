package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;

/**
 * This listener is notified when a view connection fails.
 */
public interface INdvViewConnectionListener {

  /**
   * Notifies the Natural development server view that a connection failed.
   * 
   * @param ndvBase NDVViewConnection
   */
  public void connectionFailed(INdvBase ndvBase);

}
