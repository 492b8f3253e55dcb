/*
 * Moves NDV nodes through a wizard launched on the current selection. Unless the dialog is
 * cancelled, it builds a move paste context aimed at the wizard's target and collects the
 * libraries to refresh. It then schedules a user job that moves the wizard's chosen objects. The
 * action is enabled only when no root or system file is selected, all nodes share one system file,
 * and the command guard allows "Move".
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.ide.dialogs.NdvViewMoveWizard;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Move action.
 */
public class NdvViewMoveAction extends NdvViewAction {

	private Shell shell;
	private Viewer viewer;
	private INdvView ndvView = null;

	/**
	 * Constructor
	 * @param ndvView the NDV View related
	 * @param shell a shell
	 * @param structureViewer a viewer
	 */
	public NdvViewMoveAction(final INdvView ndvView, final Shell shell, final Viewer structureViewer) {
		super(ndvView, IdeMessages.NdvViewMoveAction_Move);
		this.shell = shell;
		this.ndvView = ndvView;
		this.viewer = structureViewer;
	}

	@Override
	public void run() {
		IWorkbenchPartSite site = getNdvView().getViewSite();
		IWorkbenchWindow window = site.getWorkbenchWindow();
		NdvViewMoveWizard moveWizard = null;
		WizardDialog dialog = null;
		IStructuredSelection selection = getStructuredSelection();
		moveWizard = new NdvViewMoveWizard();
		moveWizard.init(window.getWorkbench(), selection);
		dialog = new WizardDialog(window.getShell(), moveWizard);
		int rc = dialog.open();

		// Any return code other than cancel proceeds.
		if (rc != Window.CANCEL) {
			AbstractNdvBase target = null;
			// A target that is not an AbstractNdvBase leaves null as the single target entry.
			if (moveWizard.getTarget() instanceof AbstractNdvBase) {
				target = (AbstractNdvBase) moveWizard.getTarget();
			}
			Object[] sourceObjects = moveWizard.getObjectsToMove();
			CommandContextPaste context = null;
			Object[] temp = new Object[1];
			temp[0] = target; // use simple array since
			// AbstractNdvBase[] not ok here
			ArrayList<String> updateLibraries = new ArrayList<String>();
			// A group adds its library name and a library adds "*"; other objects add nothing.
			// Duplicates are kept, so two groups in LIB1 add LIB1 twice.
			for (Object obj : sourceObjects) {
				if (obj instanceof INdvGroup) {
					INdvGroup node = (INdvGroup) obj;
					updateLibraries.add(node.getLibrary());
				} else if (obj instanceof INdvLibrary) {
					updateLibraries.add("*");
				}
			}

			// The shell comes from the base class, not from the field set in the constructor.
			context = new CommandContextPaste(getShell(), temp, DND.DROP_MOVE, updateLibraries);
			// The view must be an NdvView, or this cast throws.
			context.addRefreshListener((NdvView) ndvView);
			Job moveJob = new IdeCommandJob(sourceObjects, IdeMessages.NdvViewMoveAction_MovingObject, context);
			// Marked as a user job, so the platform shows its progress to the user.
			moveJob.setUser(true);
			moveJob.schedule();
		}
	}

	@Override
	boolean validate(final IStructuredSelection selection) {
		// move from root node or systemfile is not allowed
		boolean noRootSelection = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(selection, NdvViewId.NATURALROOT);
		// All three checks must pass; a single system-file node in the selection disables the
		// move.
		boolean sameSysFile = NdvViewSelectionUtil.allNdvViewNodesAreOfSameSysFile(selection);
		boolean sysFileSelection = NdvViewSelectionUtil.sysFileSelected(selection);
		return (noRootSelection && !sysFileSelection && sameSysFile);
	}

	@Override
	public void selectionChanged(final IStructuredSelection selection) {
		boolean enabled = validate(selection);
		// The command-guard check is reached only when the structural checks pass.
		if (enabled) {
			enabled = NdvViewSelectionUtil.commandAllowedForSelection("Move", selection);
		}
		setEnabled(enabled);
	}
}
