/*
 * Turns a reference entry into cell text: column 0 shows the number, column 1 the project name,
 * and any other column is empty; no images are shown.
 */
package com.zallador.naturalone.natural.ant.wizard;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the project reference table: number, project name.
 */
public class AntReferenceLabelProvider extends LabelProvider implements ITableLabelProvider {

  public AntReferenceLabelProvider(TableViewer tableViewer) {
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    // Elements must be AntReferenceData; otherwise the cast throws ClassCastException.
    AntReferenceData data = (AntReferenceData) element;
    return columnIndex == 0 ? String.valueOf(data.getNr()) : columnIndex == 1 ? data.getProjectName() : "";
  }
}
