package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;

/**
 * This listener allows to be notified on changes in the Natural development
 * view connections.
 * 
 * The ndv content provider implements the
 * <code>INdvConnectionListener</code>.
 */
public interface INdvConnectionListener {

  /**
   * Notifies the development server view that a project should be removed.
   * 
   * @param ndvRoot NDVbase
   */
  public void remove(INdvRoot ndvRoot);

  /**
   * Notifies the development server view that a project should be added.
   * 
   * @param ndvRoot NDVbase
   * @param synchronous true, if the thread execution should be synchronous
   */
  public void add(INdvRoot ndvRoot, boolean synchronous);

  /**
   * Update the given hierarchy seen from the given rootItem.
   * 
   * @param ndvRoot
   *          NDV root item
   */
  void update(INdvBase ndvRoot);
}
