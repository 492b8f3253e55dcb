/*
 * Lets the viewer edit only the Selected column, using one checkbox cell editor that this instance
 * shares across all rows.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * In-place editing of the application table: the Selected column is toggled by a click.
 */
public class AntApplicationSelectEditingSupport extends EditingSupport {

  /**
   * Must match column 4, where the label provider draws the check box.
   */
  private static final int SELECTED_COLUMN = 4;
  private final int column;
  private final CellEditor editor;

  public AntApplicationSelectEditingSupport(TableViewer viewer, int column) {
    super(viewer);
    this.column = column;
    this.editor = new CheckboxCellEditor(viewer.getTable());
  }

  @Override
  protected boolean canEdit(Object element) {
    return column == SELECTED_COLUMN;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return editor;
  }

  @Override
  protected Object getValue(Object element) {
    return ((AntApplicationSelectData) element).isSelected();
  }

  @Override
  protected void setValue(Object element, Object value) {
    ((AntApplicationSelectData) element).setSelected((Boolean) value);
    // Refreshes the row so the label provider redraws the image; setSelected has already notified
    // the observers.
    getViewer().update(element, null);
  }
}
