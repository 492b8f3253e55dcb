/*
 * Turns a steplib row into cell text: column 0 always shows the number, and columns 1 to 3 show
 * name, dbid and fnr. A free row shows only its number.
 */
package com.zallador.naturalone.natural.ant.wizard;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the steplib table: number, name, DBID, FNR; free rows show the number only.
 */
public class AntSteplibLabelProvider extends LabelProvider implements ITableLabelProvider {

  public AntSteplibLabelProvider(TableViewer tableViewer) {
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    AntSteplibData data = (AntSteplibData) element;
    if (columnIndex == 0) {
      return String.valueOf(data.getNr());
    }
    // A free row has dbid and fnr 0, which would otherwise appear as "0" cells.
    if (data.getName().isEmpty()) {
      return "";
    }
    return columnIndex == 1 ? data.getName() : columnIndex == 2 ? String.valueOf(data.getDbid())
        : columnIndex == 3 ? String.valueOf(data.getFnr()) : "";
  }
}
