/*
 * Supplies the reference table's rows as the array of the AntReferenceDataModel given as input;
 * another model type throws ClassCastException.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntTableContentProvider;

/**
 * The entries of the project reference table.
 */
public class AntReferenceContentProvider extends AntTableContentProvider {

  @Override
  protected Object[] getEntries(Object model) {
    return ((AntReferenceDataModel) model).toArray();
  }
}
