/*
 * Renames one selected Natural object or library. execute takes the first element of the selection
 * and asks for a new name in an NdvViewInputStringDialog backed by a name validator. It then hands
 * the whole selection and a CommandContextRename to an IdeCommandJob, with the active view
 * registered as refresh listener. isEnabled allows the command only for a single object or library
 * that the selection utility permits for "Rename", and it excludes the SYSTEM library and some
 * object types.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewInputStringDialog;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewNaturalNameValidator;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextRename;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class RenameHandler extends AbstractNaturalHandler {

	/**
	 * Constructor
	 */
	public RenameHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// get active Part
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		// get included items
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// get IStructuredSelection
		IStructuredSelection structuredSelection;

		if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			return null;
		}
		structuredSelection = (IStructuredSelection) selection;
		CommandContextRename context = null;
		// Only the first element is renamed; isEnabled allows the command only for selections of
		// exactly one element.
		Object obj = structuredSelection.getFirstElement();
		if (obj instanceof INdvObject) {
			INdvObject objectForRename = (INdvObject) obj;
			IInputValidator validator = null;
			// checkType TOUPPER goes to the dialog together with a name validator; it becomes
			// NOCONVERT only in the branch where the validator stays null.
			int checkType = NdvViewInputStringDialog.TOUPPER;
			// 65536: library type, validated by the dialog itself
			if (objectForRename.getType() != 65536) {
				validator = new NdvViewNaturalNameValidator(objectForRename
						.getType());
			} else {
				checkType = NdvViewInputStringDialog.NOCONVERT;
			}
			// For example, an object of type 65536 gets no validator and NOCONVERT, while an
			// object of any other type gets a validator for its own type and TOUPPER.
			NdvViewInputStringDialog dialog = new NdvViewInputStringDialog(
					HandlerUtil.getActiveShell(event),
					IdeMessages.NdvViewRenameAction_RenameObject,
					IdeMessages.NdvViewRenameAction_NewObjectName,
					objectForRename.getObjectName(), validator, checkType);
			dialog.open();
			// A cancel ends the command with no job scheduled; the dialog value is read only after
			// a non-cancel return code.
			if (dialog.getReturnCode() == Window.CANCEL) {
				return null;
			}
			String newName = dialog.getValue();
			INdvViewRefreshListener ndvView = null;
			if (part instanceof INdvViewRefreshListener) {
				ndvView = (INdvViewRefreshListener) part;
			}
			// For an object rename the library argument is null and the new name goes in third
			// position; the library branch below fills them the other way round.
			context = new CommandContextRename(HandlerUtil
					.getActiveShell(event), null, newName);
			// This cast requires the active part to be an NdvView; the listener lets the view
			// learn of the finished rename.
			context.addRefreshListener((NdvView) ndvView);

			// The job gets the selection array, which isEnabled keeps to a single element.
			Job deleteJob = new IdeCommandJob(structuredSelection.toArray(),
					IdeMessages.NdvViewRenameAction_RenamingObject, context);
			deleteJob.setUser(true);
			deleteJob.schedule();
		} else if (obj instanceof INdvLibrary) {
			final INdvLibrary library = (INdvLibrary) obj;
			boolean IsFnatSystemFile = false;
			// Only a system file of kind 1 sets the flag, which goes into the validator together
			// with type 131072.
			if (library.getSystemFile().getKind() == 1) {
				IsFnatSystemFile = true;
			}
			NdvViewInputStringDialog dialog = new NdvViewInputStringDialog(
					HandlerUtil.getActiveShell(event),
					IdeMessages.NdvViewRenameAction_RenameLibrary,
					IdeMessages.NdvViewRenameAction_NewLibraryName,
					library.getLibrary(), new NdvViewNaturalNameValidator(
							131072,
							IsFnatSystemFile));
			dialog.open();
			if (dialog.getReturnCode() == Window.CANCEL) {
				return null;
			}
			String newLibrary = dialog.getValue();
			INdvViewRefreshListener ndvView = null;
			if (part instanceof INdvViewRefreshListener) {
				ndvView = (INdvViewRefreshListener) part;
			}
			context = new CommandContextRename(HandlerUtil
					.getActiveShell(event), newLibrary, null);
			context.addRefreshListener((NdvView) ndvView);

			Job deleteJob = new IdeCommandJob(structuredSelection.toArray(),
					IdeMessages.NdvViewRenameAction_RenamingLibrary, context);
			deleteJob.setUser(true);
			deleteJob.schedule();
		}

		return null;
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		IStructuredSelection sel = null;
		boolean isEnabled = false;

		if (selection instanceof IStructuredSelection) {
			sel = (IStructuredSelection) selection;

			// Multi-selections and empty selections are never enabled.
			if (sel.size() != 1) {
				return false;
			}
			Object obj = sel.getFirstElement();
			if (!(obj instanceof INdvBase)) {
				return false;
			}
			if (obj instanceof INdvObject) {
				isEnabled = true;
			} else if (obj instanceof INdvLibrary) {
				// in case of INdvLibrary
				// it is not possible to
				// perform this action for SYSTEM-library
				isEnabled = true;
			}
			// The selection utility must allow "Rename" for objects and libraries alike, and only
			// after it does are the per-type exclusions below checked.
			if (isEnabled) {
				isEnabled = NdvViewSelectionUtil.commandAllowedForSelection(
						"Rename", sel);
				if (isEnabled) {
					if (obj instanceof INdvLibrary) {
						// This is where the SYSTEM library is excluded, because the branch above
						// admits every library; the comparison is case-sensitive, so only the
						// exact name SYSTEM is excluded.
						if (((INdvLibrary) obj).getLibrary().equals(
								"SYSTEM")) {
							isEnabled = false;
						}
					} else if (obj instanceof INdvObject) {
						// Objects of type 32768 are never enabled, and objects of type 8 are
						// excluded only when their PAL properties report NDV type 1.
						if (((INdvObject) obj).getType() == 32768) {
							isEnabled = false;
						}
						if (((INdvObject) obj).getType() == 8) {
							if (((INdvObject) obj).getPalProperties()
									.getNdvType() == 1) {
								isEnabled = false;
							}
						}
					}
				}
			}
		}
		return isEnabled;
	}
}
