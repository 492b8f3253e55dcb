package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;

/**
 * This listener asks a view connection and the view connection groups for their
 * filter settings.
 *
 */
public interface INdvViewFilterListener {

  /**
   * Notifies the Natural development server view to refresh the view connection.
   * @param ndvBase NDVViewConnection
   */
  public abstract void filterSettingChanged(INdvBase ndvBase);

}
