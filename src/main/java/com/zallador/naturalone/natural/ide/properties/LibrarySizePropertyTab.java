/*
 * Tabbed property section showing a library's object counts and sizes per object kind, plus
 * totals. Computing the size can take time, so refresh runs it in a background job and hands the
 * result back to the UI thread through the Display captured in createControls. setInput marks a
 * new library, so refresh starts one job per change of input. The value labels are created once in
 * createControls and only their text is replaced when a job finishes; results for an outdated
 * input are dropped.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewLibraryNode;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class LibrarySizePropertyTab extends AbstractPropertySection
{
  /**
   * Current input; compared by identity in setInput and again when a job finishes, to tell whether
   * the job's result still applies.
   */
  private INdvLibrary           ndvViewLibraryNode;
  private CLabel                objCount, gpCount, errCount, resCount, allCount,
                                srcSize, catSize, errSize, resSize, allSize;
  private ISizeInfo             sizeInfo = null;
  /**
   * True after setInput receives a different library. refresh clears it once a job is scheduled,
   * so repeated refreshes for the same library start no further jobs.
   */
  private boolean               bDoRefresh = true;
  
  /**
   * Captured in createControls because the job's done callback runs outside the UI thread and
   * needs the display to reach the widgets.
   */
  private Display               display = null;
  
  /*
   * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPage)
   */
  @Override
  public void createControls        (  Composite                parent
                                    , TabbedPropertySheetPage   tabbedPropertySheetPage)
  {
    super.createControls(parent, tabbedPropertySheetPage);
    display = parent.getDisplay();
    Composite   composite = getWidgetFactory ().createFlatFormComposite (parent);
    // Both groups are created once and kept for the life of the section; later, only the texts of
    // their value labels change.
    Group       objectsGroup = PropertyUtil.createTabGroup(composite,     
                                                           getWidgetFactory(),
                                                           GlobalStrings.NUMBER_OF_OBJECTS);
    createObjectsControls(objectsGroup);
    Group sizeGroup = PropertyUtil.createTabGroup(composite, 
                                                           getWidgetFactory(),
                                                           GlobalStrings.SIZE_OF_OBJECTS,
                                                           objectsGroup);
    createSizeControls  (sizeGroup);
  }

  /**
   * Create the controls showing the number of objects per object kind.
   * 
   *  @param parent
   *          The composite to place the controls in.
   */
  public void createObjectsControls (Composite parent)
  {
    // Each value is created first at VALUE_LEFTPOS_LEFT and its label is attached to it. Each later value
    // is anchored to the previous one, so the creation order fixes the row order.
    objCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.SOURCES, objCount);
    gpCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, objCount);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.CATALOGED_OBJECTS, gpCount);
    errCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, gpCount);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.ERROR_MESSAGES, errCount);
    resCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, errCount);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.RESOURCES, resCount);
    allCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, resCount);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.TOTAL, allCount);
  }

  /**
   * Create the controls showing the size of the objects per object kind.
   * 
   *  @param parent
   *          The composite to place the controls in.
   */
  public void createSizeControls (Composite parent)
  {
    // Same layout and row order as createObjectsControls: sources, cataloged objects, error
    // messages, resources, total.
    srcSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.SOURCES, srcSize);
    catSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, srcSize);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.CATALOGED_OBJECTS, catSize);
    errSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, catSize);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.ERROR_MESSAGES, errSize);
    resSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, errSize);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.RESOURCES, resSize);
    allSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, resSize);
    PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.TOTAL, allSize);
  }

  /*
   * @see org.eclipse.ui.views.properties.tabbed.ISection#refresh()
   */
  @Override
  public void refresh ()
  {
    if (bDoRefresh)
    {
      // The node is copied into a final local so that the job and the UI callback both refer to
      // the library the job was started for, even if setInput replaces the field in the meantime.
      final INdvLibrary   library = ndvViewLibraryNode;
      // One-element array used as a mutable holder: the job thread stores the result and the UI
      // runnable reads it, since anonymous classes can only capture final locals.
      final ISizeInfo[]   result  = new ISizeInfo[1];
      Job getInfo = new Job (Messages.LibrarySizePropertyTab_CalculatingLibrarySize)
      {
        protected IStatus run (IProgressMonitor monitor) 
        {
          // Runs on a worker thread; the monitor passed in by the job framework is not forwarded.
          result[0] = ((NdvViewLibraryNode) library).calculateSize (null);
          return Status.OK_STATUS;
        }
      };
      // Marks the job as user-initiated so the platform shows its progress to the user.
      getInfo.setUser (true);
      getInfo.addJobChangeListener (new JobChangeAdapter() 
      { 
        // The job framework calls done when the job ends, on a thread other than the UI thread.
        // Widgets may only be touched on the UI thread, hence the hand-off through asyncExec.
        public void done (IJobChangeEvent event) 
        {
          // asyncExec cannot be used once the display is disposed, so in that case the update is
          // skipped.
          if (display.isDisposed() == false)
          {
            display.asyncExec(new Runnable()
            {
              @Override
              public void run()
              {
                // Results of a job for a library that is no longer the input are dropped.
                if (library != ndvViewLibraryNode)
                  return;
                sizeInfo = result[0];
                try
                {
                  // Counts are shown as plain decimal text; the sizes below go through
                  // buildSizeString.
                  objCount.setText (Integer.valueOf(sizeInfo.getObjectCount ()).toString ());
                  gpCount.setText (Integer.valueOf(sizeInfo.getGpCount ()).toString ());
                  errCount.setText (Integer.valueOf(sizeInfo.getErrorMessageCount ()).toString ());
                  resCount.setText (Integer.valueOf(sizeInfo.getResourceCount ()).toString ());
                  allCount.setText (Integer.valueOf(sizeInfo.getOverallCount ()).toString ());
                  srcSize.setText (PropertyUtil.buildSizeString (sizeInfo.getSourceSize ()));
                  catSize.setText (PropertyUtil.buildSizeString (sizeInfo.getCatalogSize ()));
                  errSize.setText (PropertyUtil.buildSizeString (sizeInfo.getErrorMessageSize ()));
                  resSize.setText (PropertyUtil.buildSizeString (sizeInfo.getResourceSize ()));
                  allSize.setText (PropertyUtil.buildSizeString (sizeInfo.getOverallSize ()));
                }
                catch (SWTException e)
                {
                  // the widgets may already be disposed
                }
              }
            });
          }
        }
      });
      // Until the job finishes, the labels still show the values of the previously displayed
      // library, or empty text on the first run.
      getInfo.schedule();
      bDoRefresh            = false;
    }
  }

  /*
   * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void setInput              (IWorkbenchPart part, ISelection selection) 
  {
    super.setInput(part, selection);
    Assert.isTrue(selection instanceof IStructuredSelection);
    Object input = ((IStructuredSelection)selection).getFirstElement();
    Assert.isTrue(input instanceof INdvLibrary);
    // Selecting the same node again leaves the shown values as they are; only a different node
    // triggers a new calculation.
    if (ndvViewLibraryNode == (INdvLibrary)input)
      bDoRefresh = false;
    else
    {
      bDoRefresh            = true;
      ndvViewLibraryNode    = (INdvLibrary)input;
    }
  }
}
