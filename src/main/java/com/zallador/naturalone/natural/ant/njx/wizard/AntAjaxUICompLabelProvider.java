/*
 * Gives the text of each cell in the UI component table from the row data; no images are used.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the UI component table: number, name, selected (true or false).
 */
public class AntAjaxUICompLabelProvider extends LabelProvider implements ITableLabelProvider {

  public AntAjaxUICompLabelProvider(TableViewer tableViewer) {
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    AntAjaxUICompData data = (AntAjaxUICompData) element;
    // Column 0 is the number, column 1 the name and column 2 the selected flag as true or false;
    // any other index gives an empty string.
    return columnIndex == 0 ? String.valueOf(data.getNr()) : columnIndex == 1 ? data.getUicompName()
        : columnIndex == 2 ? String.valueOf(data.isUicompSelected()) : "";
  }
}
