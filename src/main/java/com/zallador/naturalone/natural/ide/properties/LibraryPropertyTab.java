/*
 * Shows, in a tabbed property section, the name, kind and location of the selected library.
 * setInput caches the library node together with its system file and server properties, and sets a
 * flag when the input changes. refresh then rebuilds the location group, because its third caption
 * depends on those properties, and fills the name, type, DBID, FNR and path values. createControls
 * must run before refresh, because refresh uses the composite, the name group and the name and
 * type value labels that it creates.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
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

public class LibraryPropertyTab extends AbstractPropertySection
{
  /**
   * Current input; setInput compares it by identity to detect a new selection.
   */
  private INdvLibrary           ndvViewLibraryNode;
  private IPalTypeSystemFile    systemFile;
  private IPalProperties        palProperties;

  private CLabel                dbid, fnr, name, type, path;
  /**
   * setInput sets this to true only when the input changed, so refresh rebuilds the location
   * widgets just for a new library.
   */
  private boolean               bDoRefresh = true;
  private Composite             composite;
  private Group                 nameGroup, identGroup;
  
  /*
   * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPage)
   */
  @Override
  public void createControls        (  Composite                parent
                                    , TabbedPropertySheetPage   tabbedPropertySheetPage)
  {
    super.createControls(parent, tabbedPropertySheetPage);
    composite = getWidgetFactory ().createFlatFormComposite (parent);
    nameGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), Messages.LibraryPropertyTab_Library);
    createNameControls  (nameGroup);
    // This group is left empty here; the first refresh disposes it and builds a new one that holds
    // the controls.
    identGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), GlobalStrings.LOCATION, nameGroup);
  }

  /**
   * Create the controls showing the library name and type.
   * 
   *  @param parent
   *          The composite to place the controls in.
   */
  public void createNameControls (Composite parent)
  {
    CLabel tmpLabel = null;
    tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.NAME);
    name    = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "",tmpLabel);
    tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.TYPE, tmpLabel);
    type    = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "",tmpLabel);
  }

  /**
   * Create the controls showing the location of the library (DBID, FNR and path or database type).
   * 
   *  @param parent
   *          The composite to place the controls in.
   */
  public void createIdentControls (Composite parent)
  {
    CLabel tmpLabel = null;
    tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory (), GlobalStrings.DBID);
    dbid    = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory (), "", tmpLabel);
    tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory (), GlobalStrings.FNR, tmpLabel);
    fnr     = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
    // Picks the caption of the third row from the server properties cached by setInput. An NDV
    // type of 1 gets the database-type caption; any other type, and a missing properties object,
    // get the path caption. The value label below is created the same way in each case.
    if (palProperties == null)
      tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.PATH, tmpLabel);
    else if (palProperties.getNdvType() == 1)
      tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.DATABASE_TYPE, tmpLabel);
    else
      tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.PATH, tmpLabel);
    path    = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
  }

  /*
   * @see org.eclipse.ui.views.properties.tabbed.ISection#refresh()
   */
  @Override
  public void refresh ()
  {
    if (bDoRefresh)
    {
      // The location group is rebuilt instead of updated because its third caption depends on
      // palProperties, which changes with the input; disposing the old group also disposes its
      // labels.
      if (identGroup != null)
      {
        identGroup.dispose();
        identGroup = null;
      }
      identGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), GlobalStrings.LOCATION, nameGroup);
      createIdentControls (identGroup);
      // With no system file, the DBID, FNR and path labels keep the empty text they were created
      // with.
      if (systemFile != null)
      {
        dbid.setText(Integer.valueOf(systemFile.getDatabaseId()).toString());
        fnr.setText(Integer.valueOf(systemFile.getFileNumber()).toString());
        path.setText (systemFile.getLocation());
      }
      if (ndvViewLibraryNode != null)
      {
        name.setText (ndvViewLibraryNode.getLibrary());
      }
      if (systemFile != null)
      {
        // Kind 1 is shown as a system library, 2 as a private or user library and 3 as an inactive
        // one; any other value leaves the type label with its previous text.
        int kind = systemFile. getKind ();
        if (kind == 1)
          type.setText (GlobalStrings.SYSTEM_LIBRARY);
        else if (kind == 2)
        {
          // A user library counts as private only if the node has a command guard and that guard
          // reports private.
          if (ndvViewLibraryNode != null && 
              ndvViewLibraryNode.getCmdGuard () != null &&
              ndvViewLibraryNode.getCmdGuard().isPrivate ())
            type.setText (GlobalStrings.PRIVATE_LIBRARY);
          else
            type.setText (GlobalStrings.USER_LIBRARY);
        }
        else if (kind == 3)
        {
          type.setText (GlobalStrings.INACTIVE_LIBRARY);
        }
      }
      // Lays out again with changed set to true so the newly created group and labels are sized
      // and placed.
      composite.layout (true);
    }
  }

  /*
   * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void setInput              (IWorkbenchPart part, ISelection selection) 
  {
    super.setInput(part, selection);
    // Assert.isTrue throws if the selection is not structured or if its first element is not a
    // library; this includes an empty selection, whose first element is null.
    Assert.isTrue(selection instanceof IStructuredSelection);
    Object input = ((IStructuredSelection)selection).getFirstElement();
    Assert.isTrue(input instanceof INdvLibrary);
    // Identity comparison: selecting the same node again skips the rebuild in refresh, while a
    // different node also reloads its system file and the server's properties.
    if (ndvViewLibraryNode == (INdvLibrary)input)
      bDoRefresh = false;
    else
    {
      bDoRefresh            = true;
      ndvViewLibraryNode    = (INdvLibrary)input;
      systemFile            = ndvViewLibraryNode.getSystemFile();
      palProperties         = ndvViewLibraryNode.getNaturalServer().getPalProperties();
    }
  }
}
