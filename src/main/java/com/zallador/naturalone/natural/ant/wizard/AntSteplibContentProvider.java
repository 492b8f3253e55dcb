/*
 * Supplies the steplib table's rows, free ones included, as the array of the AntSteplibDataModel
 * given as input.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntTableContentProvider;

/**
 * The rows of the steplib table.
 */
public class AntSteplibContentProvider extends AntTableContentProvider {

  @Override
  protected Object[] getEntries(Object model) {
    return ((AntSteplibDataModel) model).toArray();
  }
}
