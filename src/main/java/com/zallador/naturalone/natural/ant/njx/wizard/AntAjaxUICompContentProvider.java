/*
 * Supplies the rows of the UI component table by turning the AntAjaxUICompDataModel given as
 * viewer input into an array; refreshing on change comes from the base class.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import com.zallador.naturalone.natural.ant.tools.AntTableContentProvider;

/**
 * The entries of the UI component table.
 */
public class AntAjaxUICompContentProvider extends AntTableContentProvider {

  @Override
  protected Object[] getEntries(Object model) {
    return ((AntAjaxUICompDataModel) model).toArray();
  }
}
