/*
 * Supplies the table rows by casting the viewer input to AntApplicationSelectDataModel and
 * returning its array.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import com.zallador.naturalone.natural.ant.tools.AntTableContentProvider;

/**
 * The entries of the application table.
 */
public class AntApplicationSelectContentProvider extends AntTableContentProvider {

  @Override
  protected Object[] getEntries(Object model) {
    return ((AntApplicationSelectDataModel) model).toArray();
  }
}
