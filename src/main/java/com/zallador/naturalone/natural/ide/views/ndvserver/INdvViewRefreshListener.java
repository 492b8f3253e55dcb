package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

/**
 * This listener will be directly informed about result of an refresh operation.
 *
 */
public interface INdvViewRefreshListener {

  /**
   * This method will be called after updating the development server view.
   * @param updateResult - indicates result of an refresh operation overall. True means that update was valuable.
   * @param warning - indicates, that loading children was returned in error mode.
   */
  public abstract void updateFinished(boolean updateResult, boolean warning);

  /**
   * Schedules a full refresh.
   * @param withReconnect - force to reconnect.
   */
  public abstract void fullRefresh(boolean withReconnect);
  
  /**
   * Adds an object to be updated.
   * @param breturn
   * @param defaultLibraryName
   * @param type
   * @param server
   */
  public abstract void addUpdateObject(IPalTypeSystemFile breturn, String defaultLibraryName, int type, INaturalServer server);
}
