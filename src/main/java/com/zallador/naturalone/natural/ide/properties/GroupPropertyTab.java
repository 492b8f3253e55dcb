/*
 * Shows a tabbed property section for a selected group node, with a name group (type and library)
 * and a location group (database id, file number, location). setInput records the selected node,
 * its system file and its PAL properties, and decides whether refresh must redraw. refresh then
 * discards and rebuilds the location group, since its third label depends on the current PAL
 * properties, and fills every value. createControls must run before refresh, which needs
 * composite, nameGroup and the type and library labels.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property tab for group.
 */
public class GroupPropertyTab extends AbstractPropertySection {

  private INdvGroup ndvViewGroupNode;
  private IPalTypeSystemFile systemFile;
  private IPalProperties palProperties;
  /**
   * dbid, fnr and path belong to the location group and are recreated on each refresh, so
   * references kept from an earlier refresh point to disposed widgets.
   */
  private CLabel dbid;

  private CLabel fnr;

  private CLabel path;

  private CLabel library;

  private CLabel type;

  /**
   * Starts true so the first refresh fills the section; setInput clears it when the same node is
   * selected again.
   */
  private boolean bDoRefresh = true;

  private Composite composite;
  private Group nameGroup;
  private Group identGroup;

  /**
   * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(
   * org.eclipse.swt.widgets.Composite,
   * org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
   */
  public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
    super.createControls(parent, tabbedPropertySheetPage);
    composite = getWidgetFactory().createFlatFormComposite(parent);
    nameGroup = PropertyUtil
        .createTabGroup(composite, getWidgetFactory(), GlobalStrings.OBJECT_TYPE);
    createNameControls(nameGroup);
    // This location group is left empty; the first refresh disposes it and builds a filled
    // replacement.
    identGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), GlobalStrings.LOCATION,
        nameGroup);
  }

  /**
   * Creates name controls.
   * 
   * @param c the parent composite
   */
  public void createNameControls(Composite c) {
    CLabel tmpLabel = PropertyUtil
        .createTabPropertyLabel2(c, getWidgetFactory(), GlobalStrings.TYPE);
    // Each value is created with its label passed in, and each later label is given the previous
    // label, so the rows follow call order.
    type = PropertyUtil.createTabPropertyValue2(c, getWidgetFactory(), "", tmpLabel);
    tmpLabel = PropertyUtil.createTabPropertyLabel2(c, getWidgetFactory(), GlobalStrings.LIBRARY,
        tmpLabel);
    library = PropertyUtil.createTabPropertyValue2(c, getWidgetFactory(), "", tmpLabel);
  }

  /**
   * Creates location controls.
   * 
   * @param parent the parent composite
   */
  public void createIdentControls(Composite parent) {
    CLabel tmpLabel = PropertyUtil
        .createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.DBID);
    dbid = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
    tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.FNR,
        tmpLabel);
    fnr = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
    // Same label rule as GroupPropertyPage: PATH, unless PAL properties exist and report NDV type
    // 1, in which case DATABASE_TYPE is used.
    if (palProperties == null) {
      tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
          GlobalStrings.PATH, tmpLabel);
    } else {
      if (palProperties.getNdvType() == 1) {
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
            GlobalStrings.DATABASE_TYPE, tmpLabel);
      } else {
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
            GlobalStrings.PATH, tmpLabel);
      }
    }
    path = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
  }

  /**
   * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
   */
  public void refresh() {
    if (bDoRefresh) {
      if (identGroup != null) {
        // Disposing the group also disposes the dbid, fnr and path labels inside it, which is why
        // createIdentControls runs again right after.
        identGroup.dispose();
        identGroup = null;
      }
      identGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(),
          GlobalStrings.LOCATION, nameGroup);
      createIdentControls(identGroup);
      dbid.setText(Integer.valueOf(systemFile.getDatabaseId()).toString());
      fnr.setText(Integer.valueOf(systemFile.getFileNumber()).toString());
      path.setText(systemFile.getLocation());
      library.setText(ndvViewGroupNode.getLibrary());
      type.setText(ndvViewGroupNode.toString());
      // layout(true) recomputes the composite so the newly created group and the changed texts are
      // sized.
      composite.layout(true);
    }
  }

  /**
   * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#
   * setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
   */
  public void setInput(IWorkbenchPart part, ISelection selection) {
    super.setInput(part, selection);
    Assert.isTrue(selection instanceof IStructuredSelection);
    Object input = ((IStructuredSelection) selection).getFirstElement();
    Assert.isTrue(input instanceof INdvGroup);

    // Identity, not equals, decides reuse: reselecting the same object skips refresh, while an
    // equal but distinct node reloads the system file and the PAL properties.
    if (this.ndvViewGroupNode == (INdvGroup) input) {
      this.bDoRefresh = false;
    } else {
      this.bDoRefresh = true;
      this.ndvViewGroupNode = (INdvGroup) input;
      this.systemFile = ndvViewGroupNode.getSystemFile();
      this.palProperties = ndvViewGroupNode.getNaturalServer().getPalProperties();
    }
  }
}
