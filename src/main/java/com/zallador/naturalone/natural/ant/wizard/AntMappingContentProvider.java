/*
 * Supplies the rows of the mapping table from the AntMappingDataModel given as viewer input;
 * refreshing on change comes from the base class.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntTableContentProvider;

/**
 * The entries of the mapping table.
 */
public class AntMappingContentProvider extends AntTableContentProvider {

  @Override
  protected Object[] getEntries(Object model) {
    return ((AntMappingDataModel) model).toArray();
  }
}
