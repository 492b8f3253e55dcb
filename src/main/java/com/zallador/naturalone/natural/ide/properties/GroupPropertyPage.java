/*
 * Shows a read-only property page for a group node as label and value rows. setElement resolves
 * the group, its system file and the server's PAL properties. createContents then lays out the
 * object type and library, a separator, and the database id, file number and location. The
 * location row's label depends on the NDV type from the PAL properties.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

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
 * Property page for group.
 */
public class GroupPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

  private INdvGroup groupNode;
  private IPalTypeSystemFile systemFile;
  private IPalProperties palProperties;
  /**
   * Set by the last createLocationGroup call; it stays 0 when no PAL properties were found.
   */
  private int ndvType;

  @Override
  public void setElement(IAdaptable element) {
    // The element must adapt to INdvGroup, because the result is dereferenced at once; all later
    // rendering reads the three fields filled here.
    this.groupNode = element.getAdapter(INdvGroup.class);
    this.systemFile = groupNode.getSystemFile();
    this.palProperties = groupNode.getNaturalServer().getPalProperties();
    super.setElement(element);
  }

  @Override
  protected Control createContents(Composite parent) {
    noDefaultAndApplyButton();
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    // Two columns make each createControlPair call one row, label then value; the separator spans
    // both columns.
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
    createLocationGroup(composite);

    return composite;
  }

  private void createHeaderGroup(Composite parent) {
    createControlPair(parent, GlobalStrings.OBJECT_TYPE, groupNode.toString());
    createControlPair(parent, GlobalStrings.LIBRARY, groupNode.getLibrary());
  }

  private void createLocationGroup(Composite parent) {
    // Integer.valueOf(...).toString() turns the ids into text, e.g. database id 10 gives "10".
    createControlPair(parent, GlobalStrings.DBID, 
        Integer.valueOf(systemFile.getDatabaseId()).toString());
    createControlPair(parent, GlobalStrings.FNR, Integer.valueOf(systemFile.getFileNumber())
        .toString());
    // Label choice: no PAL properties, or an NDV type other than 1, gives PATH; type 1 gives
    // DATABASE_TYPE. The value is the location either way.
    String labelName = GlobalStrings.PATH;
    if (palProperties != null) {
      ndvType = palProperties.getNdvType();
      if (ndvType == 1) {
        labelName = GlobalStrings.DATABASE_TYPE;
      } else {
        labelName = GlobalStrings.PATH;
      }
    }
    createControlPair(parent, labelName, systemFile.getLocation());
  }

  private void createControlPair(Composite composite, String labelText, String valueText) {
    Font font = composite.getFont();
    Label label = new Label(composite, SWT.LEFT);
    label.setText(labelText);
    GridData gd = new GridData();
    gd.verticalAlignment = SWT.TOP;
    label.setLayoutData(gd);
    label.setFont(font);
    // The value is a read-only Text given the widget background colour, so it looks like a label;
    // its cell fills the remaining width of the row.
    Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
    value.setText(valueText);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    value.setLayoutData(gd);
    value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    value.setFont(font);
  }

  private void createSeparator(Composite composite) {
    // Spanning both columns keeps the separator on its own row, so the pair after it starts in the
    // first column.
    Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan = 2;
    gridData.grabExcessHorizontalSpace = true;
    separator.setLayoutData(gridData);
  }

}
