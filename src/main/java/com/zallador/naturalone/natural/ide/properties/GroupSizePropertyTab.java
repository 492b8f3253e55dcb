/*
 * Shows how many objects of each kind a selected group holds and how large they are, in a tabbed
 * property sheet, computing the figures in a background job. setInput records the selected group
 * and flags whether it changed. refresh, only when that flag is set, schedules a job that calls
 * calculateSize on the group. A job listener passes the result to the UI thread, where the ten
 * value labels are filled. createControls must run before refresh, because refresh uses the stored
 * display and labels.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewGroupNode;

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
 * Group property tab.
 */
public class GroupSizePropertyTab extends AbstractPropertySection {

	/**
	 * Current input group. It is compared by identity in setInput and again when a job result
	 * arrives, so that results for an older selection are dropped.
	 */
	private INdvGroup ndvViewGroupNode;

	private CLabel objCount;
	private CLabel gpCount;
	private CLabel errCount;
	private CLabel resCount;
	private CLabel allCount;

	private CLabel srcSize;
	private CLabel catSize;
	private CLabel errSize;
	private CLabel resSize;
	private CLabel allSize;

	/**
	 * Set and read on the UI thread from the result of the job for the group currently shown.
	 */
	private ISizeInfo sizeInfo = null;

	/**
	 * Starts true so the first refresh after creation computes sizes. setInput sets it to true
	 * only when the selected group differs from the stored one, and refresh clears it once a job
	 * is scheduled.
	 */
	private boolean bDoRefresh = true;
	private Display display = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {

		super.createControls(parent, tabbedPropertySheetPage);

		// Kept so the job listener, which runs off the UI thread, can post label updates back to
		// this display.
		display = parent.getDisplay();

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		Group lGrObjects = PropertyUtil.createTabGroup(composite, getWidgetFactory(), GlobalStrings.NUMBER_OF_OBJECTS);
		createObjectsControls(lGrObjects);
		// lGrObjects is passed so the size group is laid out relative to the objects group.
		Group lGrSize = PropertyUtil.createTabGroup(composite, getWidgetFactory(), GlobalStrings.SIZE_OF_OBJECTS, lGrObjects);
		createSizeControls(lGrSize);
	}

	/**
	 * Create objects controls.
	 *
	 * @param parent
	 *            {@link Composite}
	 */
	public void createObjectsControls(Composite parent) {

		// Sources
		objCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT);
		// Each value label is created first and its caption label is attached to it. Each later
		// value is anchored to the previous value, giving a vertical column. Values start as empty
		// text until a job result fills them.
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.SOURCES, objCount);

		// Cataloged Objects
		gpCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, objCount);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.CATALOGED_OBJECTS, gpCount);

		// Error messages
		errCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, gpCount);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.ERROR_MESSAGES, errCount);

		// Resources
		resCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, errCount);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.RESOURCES, resCount);

		// Total
		allCount = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, resCount);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.TOTAL, allCount);
	}

	/**
	 * Create size controls.
	 *
	 * @param parent
	 *            {@link Composite}
	 */
	public void createSizeControls(Composite parent) {

		// Sources
		srcSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT);
		// Same chained layout as the count column: each size value is anchored to the one above,
		// starting from srcSize.
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.SOURCES, srcSize);

		// Cataloged Objects
		catSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, srcSize);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.CATALOGED_OBJECTS, catSize);

		// Error messages
		errSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, catSize);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.ERROR_MESSAGES, errSize);

		// Resources
		resSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, errSize);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.RESOURCES, resSize);

		// Total
		allSize = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_LEFT, resSize);
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(), GlobalStrings.TOTAL, allSize);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh() {
		// only recalculate when the input has changed
		if (bDoRefresh) {
			// Captures the group at scheduling time. The UI callback compares this copy with the
			// field to detect a selection change while the job ran.
			final INdvGroup group = ndvViewGroupNode;
			// A one-element array lets the anonymous job store its result where the separate
			// listener's runnable can read it.
			final ISizeInfo[] result = new ISizeInfo[1];
			Job getInfo = new Job(Messages.GroupSizePropertyTab_CalculatingGroupSize) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Casts the interface to the concrete node type. Any other INdvGroup
					// implementation would fail here with a ClassCastException inside the job.
					result[0] = ((NdvViewGroupNode) group).calculateSize(null);
					return Status.OK_STATUS;
				}

			};
			// Marks the job as user-initiated, so Eclipse shows its progress to the user.
			getInfo.setUser(true);
			getInfo.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// done runs on a worker thread, and asyncExec on a disposed display would
					// throw, so the update is skipped once the display is gone.
					if (!display.isDisposed()) {
						display.asyncExec(new Runnable() {

							@Override
							public void run() {
								// Example: the user selects group A, then B, before A's job ends.
								// A's result arrives, group is A, the field is B, so it returns
								// without touching the labels.
								if (group != ndvViewGroupNode) {
									return;
								}
								sizeInfo = result[0];
								try {
									objCount.setText((Integer.valueOf(sizeInfo.getObjectCount())).toString());
									gpCount.setText((Integer.valueOf(sizeInfo.getGpCount())).toString());
									errCount.setText((Integer.valueOf(sizeInfo.getErrorMessageCount())).toString());
									resCount.setText((Integer.valueOf(sizeInfo.getResourceCount())).toString());
									allCount.setText((Integer.valueOf(sizeInfo.getOverallCount())).toString());

									srcSize.setText(PropertyUtil.buildSizeString(sizeInfo.getSourceSize()));
									catSize.setText(PropertyUtil.buildSizeString(sizeInfo.getCatalogSize()));
									errSize.setText(PropertyUtil.buildSizeString(sizeInfo.getErrorMessageSize()));
									resSize.setText(PropertyUtil.buildSizeString(sizeInfo.getResourceSize()));
									// Sizes go through PropertyUtil.buildSizeString, while the
									// counts above are shown as plain integers.
									allSize.setText(PropertyUtil.buildSizeString(sizeInfo.getOverallSize()));
								} catch (SWTException swte) {
									// ignored
								}
							}
						});
					}
				}
			});
			getInfo.schedule();
			// Cleared right after scheduling, so repeated refresh calls for the same input start
			// no further jobs.
			bDoRefresh = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof INdvGroup);
		// Reference equality: reselecting the same node keeps the shown figures, and any other
		// node triggers a new calculation on the next refresh.
		if (ndvViewGroupNode == (INdvGroup) input) {
			bDoRefresh = false;
		} else {
			bDoRefresh = true;
			ndvViewGroupNode = (INdvGroup) input;
		}
	}
}
