/*
 * Shows each application as text in columns 0 to 3 and a drawn check box in column 4, the column
 * the editing support toggles. Both images are static: they are drawn once on the default display
 * when the class loads and are shared by every instance.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Columns of the application table: number, project, type, file and a check box image for
 * selected.
 */
public class AntApplicationSelectLabelProvider extends LabelProvider implements ITableLabelProvider {

  /**
   * Drawing at class load needs the display thread, so the class must first be used on the UI
   * thread.
   */
  public static final Image CHECKED = createCheckBoxImage(true);
  public static final Image UNCHECKED = createCheckBoxImage(false);

  public AntApplicationSelectLabelProvider(TableViewer tableViewer) {
  }

  /**
   * Draws a 16x16 image: the box spans 2 to 13, and the check runs through (4,8), (7,11) and
   * (12,4).
   */
  private static Image createCheckBoxImage(boolean checked) {
    Display display = Display.getDefault();
    Image image = new Image(display, 16, 16);
    GC gc = new GC(image);
    gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    gc.fillRectangle(0, 0, 16, 16);
    gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    gc.drawRectangle(2, 2, 11, 11);
    if (checked) {
      gc.setLineWidth(2);
      gc.drawPolyline(new int[] { 4, 8, 7, 11, 12, 4 });
    }
    // Only the GC is disposed; the image itself lives as long as the class does.
    gc.dispose();
    return image;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    // Only column 4 gets an image.
    return columnIndex == 4 ? (((AntApplicationSelectData) element).isSelected() ? CHECKED : UNCHECKED) : null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    AntApplicationSelectData data = (AntApplicationSelectData) element;
    switch (columnIndex) {
    case 0:
      return String.valueOf(data.getNr());
    case 1:
      return data.getProjectName();
    case 2:
      return data.getApplicationType();
    case 3:
      return data.getDeployFileName();
    // Column 4 has empty text, so the image alone shows the state.
    default:
      return "";
    }
  }
}
