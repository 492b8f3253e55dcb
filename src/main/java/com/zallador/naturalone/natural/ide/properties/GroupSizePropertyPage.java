/*
 * Shows a read-only property page with a group's object counts and sizes. setElement computes one
 * size summary for the group node. createContents renders it in three blocks separated by lines:
 * the overall count and size, the four per-kind counts, and the four per-kind sizes, each row
 * built by the helpers in this class.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewGroupNode;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for the size of a group.
 */
public class GroupSizePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

  private INdvGroup groupNode;
  /**
   * Computed once in setElement; the row builders only read it and never recompute it.
   */
  private ISizeInfo sizeInfo;

  /**
   * @see org.eclipse.ui.dialogs.PropertyPage#setElement(org.eclipse.core.runtime.IAdaptable)
   */
  public void setElement(IAdaptable element) {
    groupNode = element.getAdapter(INdvGroup.class);
    // The adapter must be an NdvViewGroupNode, since calculateSize is called on the concrete class
    // with a null argument. The whole summary is built before createContents runs.
    sizeInfo = ((NdvViewGroupNode) groupNode).calculateSize(null);
    super.setElement(element);
  }

  /**
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  protected Control createContents(Composite parent) {
    noDefaultAndApplyButton();
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    // Two columns pair each label with its value; the separators span both columns.
    layout.numColumns = 2;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);
    GridData data = new GridData();
    data.verticalAlignment = GridData.FILL;
    data.horizontalAlignment = GridData.BEGINNING;
    composite.setLayoutData(data);
    composite.setFont(parent.getFont());

    createHeaderGroup(composite);
    createSeparator(composite);
    createObjectsGroup(composite);
    createSeparator(composite);
    createSizeGroup(composite);

    return composite;
  }

  private void createHeaderGroup(Composite parent) {
    // Counts are shown as plain integers, e.g. 42 gives "42", while sizes go through
    // PropertyUtil.buildSizeString.
    createControlPair(parent, GlobalStrings.NUMBER_OF_OBJECTS, 
        Integer.valueOf(sizeInfo.getOverallCount()).toString());
    createControlPair(parent, GlobalStrings.TOTAL_OBJECT_SIZE, 
        PropertyUtil.buildSizeString(sizeInfo.getOverallSize()));
  }

  private void createObjectsGroup(Composite parent) {
    // The four counts here are shown separately from the overall count above; this page neither
    // adds them up nor checks them against it.
    createControlPair(parent, GlobalStrings.NUMBER_OF_SOURCES, 
        Integer.valueOf(sizeInfo.getObjectCount()).toString());
    createControlPair(parent, GlobalStrings.NUMBER_OF_CAT_OBJECTS, Integer.valueOf(
        sizeInfo.getGpCount()).toString());
    createControlPair(parent, GlobalStrings.NUMBER_OF_ERR_MESSAGES, Integer.valueOf(
        sizeInfo.getErrorMessageCount()).toString());
    createControlPair(parent, GlobalStrings.NUMBER_OF_RESOURCES, Integer.valueOf(
        sizeInfo.getResourceCount()).toString());
  }

  private void createSizeGroup(Composite parent) {
    // Each size row passes the raw value from sizeInfo to buildSizeString, so unit formatting is
    // decided there, not here.
    createControlPair(parent, GlobalStrings.SOURCE_SIZE, 
        PropertyUtil.buildSizeString(sizeInfo.getSourceSize()));
    createControlPair(parent, GlobalStrings.CATALOG_SIZE, 
        PropertyUtil.buildSizeString(sizeInfo.getCatalogSize()));
    createControlPair(parent, GlobalStrings.ERR_MESSAGE_SIZE, 
        PropertyUtil.buildSizeString(sizeInfo.getErrorMessageSize()));
    createControlPair(parent, GlobalStrings.RESOURCE_SIZE, 
        PropertyUtil.buildSizeString(sizeInfo.getResourceSize()));
  }

  private void createControlPair(Composite composite, String labelText, String valueText) {
    Font font = composite.getFont();
    Label label = new Label(composite, SWT.LEFT);
    label.setText(labelText);
    GridData gd = new GridData();
    gd.verticalAlignment = SWT.TOP;
    label.setLayoutData(gd);
    label.setFont(font);
    Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
    value.setText(valueText);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    // Unlike GroupPropertyPage, the value is aligned to the beginning of its cell, so the Text
    // keeps its preferred width while the cell still takes the spare space.
    gd.horizontalAlignment = GridData.BEGINNING;
    value.setLayoutData(gd);
    value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    value.setFont(font);
  }

  private void createSeparator(Composite composite) {
    // The full-row separator keeps the next label in the first column.
    Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan = 2;
    gridData.grabExcessHorizontalSpace = true;
    separator.setLayoutData(gridData);
  }
}
