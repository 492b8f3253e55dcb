/*
 * Tabbed-properties section that shows counts and sizes for the selected system file in two groups
 * of label and value rows. createControls stores the display and creates eleven empty value
 * labels. setInput records the selected system file and sets bDoRefresh only when that file
 * differs by identity from the previous one. When the flag is set, refresh schedules a background
 * job that computes the size figures. The job's done listener posts a runnable to the UI thread,
 * and that runnable fills every label if the input is still the same. createControls must run
 * before refresh, because refresh uses the stored display and labels.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileNode;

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

/**
 * A propertyTab class to provide size informations for a system file
 * 
 */
public class SystemFileSizePropertyTab extends AbstractPropertySection {

    /**
     * Current input, set in setInput. It is compared by identity both to decide whether a new
     * calculation is owed and to decide whether a finished job's result still applies.
     */
    private INdvSystemFile     ndvViewSystemFileNode;

    /**
     * Count value labels. Each is created with empty text and filled only when a job result is
     * accepted.
     */
    private CLabel             libCount;
    private CLabel             objCount;
    private CLabel             gpCount;
    private CLabel             errCount;
    private CLabel             resCount;
    private CLabel             allCount;

    /**
     * Size value labels. There is no library row here, so this group has five entries, one fewer
     * than the counts group.
     */
    private CLabel             srcSize;
    private CLabel             catSize;
    private CLabel             errSize;
    private CLabel             resSize;
    private CLabel             allSize;

    /**
     * Last result accepted by the UI runnable. It is written only on the UI thread.
     */
    private ISizeInfo          sizeInfo;
    /**
     * Starts true so the first refresh computes. setInput sets it from the identity check, and
     * refresh clears it as soon as a job is scheduled.
     */
    private boolean            bDoRefresh = true; 

    /**
     * Null until createControls runs. The job listener uses it from outside the UI thread to post
     * label updates back onto the UI thread.
     */
    private Display            display = null;


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls
     * (org.eclipse.swt.widgets.Composite,
     * org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    public void createControls(Composite parent,
            TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        display = parent.getDisplay();
        
        Composite composite = getWidgetFactory().createFlatFormComposite(
                parent);

        // The size group receives objectsGroup as an extra argument, tying its placement to the
        // counts group.
        Group objectsGroup = PropertyUtil.createTabGroup(composite,
                getWidgetFactory(), GlobalStrings.NUMBER_OF_OBJECTS);
        createObjectsControls(objectsGroup);
        Group sizeGroup = PropertyUtil.createTabGroup(composite,
                getWidgetFactory(), GlobalStrings.SIZE_OF_OBJECTS,
                objectsGroup);
        createSizeControls(sizeGroup);
    }

    /**
     * Creates and initializes the Librarys Controls
     * 
     * @param parent
     */
    public void createObjectsControls(Composite parent) {
        // The first value label of the group gets no predecessor. Each later
        // createTabPropertyValue call receives the previous value label, and
        // createTabPropertyLabel attaches the caption to its value. Creation order is therefore
        // row order.
        libCount = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), Messages.SystemFileSizePropertyTab_Libraries,
                libCount);

        objCount = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                libCount);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.SOURCES, objCount);

        gpCount = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                objCount);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.CATALOGED_OBJECTS, gpCount);

        errCount = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                gpCount);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.ERROR_MESSAGES, errCount);

        resCount = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                errCount);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.RESOURCES, resCount);

        allCount = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                resCount);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.TOTAL, allCount);
    }

    /**
     * Creates and initializes the Size of Objects Controls
     * 
     * @param parent
     */
    public void createSizeControls(Composite parent) {
        // Built the same way as the counts group: a chain starting at srcSize and ending at the
        // allSize total.
        srcSize = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.SOURCES, srcSize);

        catSize = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                srcSize);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.CATALOGED_OBJECTS, catSize);

        errSize = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                catSize);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.ERROR_MESSAGES, errSize);

        resSize = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                errSize);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.RESOURCES, resSize);

        allSize = PropertyUtil.createTabPropertyValue(parent,
                getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT,
                resSize);
        PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
                GlobalStrings.TOTAL, allSize);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
     */
    public void refresh() {
        // When the flag is false, because the input is unchanged or a job is already scheduled for
        // it, refresh does nothing, so showing the tab again does not recompute.
        if (bDoRefresh) {
            // The size calculation runs in a background job with its own progress monitor instead
            // of blocking the UI thread. The job stores its result, which the UI runnable below
            // copies to sizeInfo only if its system file is still the current input.
            final INdvSystemFile node = ndvViewSystemFileNode;
            // A one-element array lets the anonymous job store its result where the later UI
            // runnable can read it. The job writes it before done fires, and the runnable reads it
            // afterwards.
            final ISizeInfo[] result = new ISizeInfo[1];
            Job getInfo = new Job(Messages.SystemFileSizePropertyTab_CalculatingSystemFileSize) {
                @Override
				protected IStatus run(IProgressMonitor monitor) {
                    // node must be an NdvViewSystemFileNode for this cast. Unlike the property
                    // page, which passes null, this call hands the job's monitor on to the
                    // calculation.
                    result[0] = ((NdvViewSystemFileNode) node)
                            .calculateSize(monitor);
                    return Status.OK_STATUS;
                }
            };

            // Marking the job as user-initiated makes the workbench report its progress to the
            // user.
            getInfo.setUser(true);
            getInfo.addJobChangeListener(new JobChangeAdapter() {
                @Override
				public void done(IJobChangeEvent event) {

                    // Once the display is disposed, no runnable can be posted, so the result is
                    // dropped.
                    if (!display.isDisposed()) {
                        display.asyncExec(new Runnable() {
                            @Override
							public void run() {
                                // Discards a stale result. Example: file A is selected and its job
                                // starts, then file B is selected before A's job ends. A's
                                // runnable sees node A != B and returns, leaving the labels to B's
                                // job.
                                if (node != ndvViewSystemFileNode) {
                                    return;
                                }
                                sizeInfo = result[0];
                                // The section's labels can be disposed between scheduling and this
                                // runnable. setText on them then throws SWTException, which is
                                // swallowed so the update simply stops.
                                try {
                                    // Counts are shown as plain decimal integers; sizes below are
                                    // formatted by PropertyUtil.buildSizeString.
                                    libCount.setText(Integer
                                            .valueOf(
                                                    (sizeInfo
                                                            .getLibraryCount()))
                                            .toString());

                                    objCount.setText(Integer
                                            .valueOf(
                                                    (sizeInfo.getObjectCount()))
                                            .toString());

                                    gpCount.setText(Integer.valueOf(
                                            (sizeInfo.getGpCount())).toString());

                                    errCount.setText(Integer
                                            .valueOf(
                                                    (sizeInfo
                                                            .getErrorMessageCount()))
                                            .toString());

                                    resCount.setText(Integer
                                            .valueOf(
                                                    (sizeInfo.getResourceCount()))
                                            .toString());

                                    allCount.setText(Integer
                                            .valueOf(
                                                    (sizeInfo.getOverallCount()))
                                            .toString());

                                    srcSize.setText(PropertyUtil
                                            .buildSizeString(sizeInfo
                                                    .getSourceSize()));

                                    catSize.setText(PropertyUtil
                                            .buildSizeString(sizeInfo
                                                    .getCatalogSize()));

                                    errSize.setText(PropertyUtil
                                            .buildSizeString(sizeInfo
                                                    .getErrorMessageSize()));

                                    resSize.setText(PropertyUtil
                                            .buildSizeString(sizeInfo
                                                    .getResourceSize()));

                                    allSize.setText(PropertyUtil
                                            .buildSizeString(sizeInfo
                                                    .getOverallSize()));
                                }
                                catch (SWTException e) {
                                    // widgets may have been disposed meanwhile
                                } 

                            }
                        });
                    }
                }
            });
            // schedule returns at once, so the labels keep their previous text until the runnable
            // runs.
            getInfo.schedule();

            // Cleared right after scheduling, so later refresh calls for the same input do not
            // start a second job.
            bDoRefresh = false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @seeorg.eclipse.ui.views.properties.tabbed.AbstractPropertySection#
     * setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // Only the first element of the selection is used. The selection must be structured and
        // that element an INdvSystemFile, otherwise Assert.isTrue throws.
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection) selection).getFirstElement();
        Assert.isTrue(input instanceof INdvSystemFile);
        // Reselecting the same node object keeps the current labels, while a different node marks
        // a recalculation for the next refresh.
        if (ndvViewSystemFileNode == (INdvSystemFile) input) {
            bDoRefresh = false;
        }
        else {
            bDoRefresh = true;
            ndvViewSystemFileNode = (INdvSystemFile) input;
        }
    }
}
