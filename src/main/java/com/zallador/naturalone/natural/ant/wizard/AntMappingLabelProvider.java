/*
 * Turns a mapping entry into table cell text: column 0 shows the number, 1 the source name, 2 the
 * destination name, and any other column is empty; no images are shown.
 */
package com.zallador.naturalone.natural.ant.wizard;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the mapping table: number, workspace name, target name.
 */
public class AntMappingLabelProvider extends LabelProvider implements ITableLabelProvider {

  public AntMappingLabelProvider(TableViewer tableViewer) {
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    // Every element must be an AntMappingData; any other type throws ClassCastException.
    AntMappingData data = (AntMappingData) element;
    switch (columnIndex) {
    case 0:
      return String.valueOf(data.getNr());
    case 1:
      return data.getSourceName();
    case 2:
      return data.getDestinationName();
    default:
      return "";
    }
  }
}
