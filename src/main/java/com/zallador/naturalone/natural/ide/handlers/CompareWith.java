/*
 * Handles a compare command that opens a compare editor for one selected resource. The compare
 * input comes from getNaturalCompareInput, which subclasses supply. isEnabled decides which
 * selections qualify: a single file that maps to a Natural object, a folder, or a project, inside
 * a Natural project. When the timestamp conflict view is the active part, the base-class
 * enablement check is skipped, and that view's own selection is stored with setSelection. execute
 * later reads the stored selection through getSelectionProvider.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.editors.compare.NaturalCompareConfiguration;
import com.zallador.naturalone.natural.ide.editors.compare.NaturalCompareInput;
import com.zallador.naturalone.natural.ide.views.conflictview.NaturalTimeStampConflictView;

import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.MarkerItem;

public abstract class CompareWith extends NaturalObjectServerHandler {

	/**
	 * Returns true only when the active part is NaturalTimeStampConflictView and that view's
	 * selection, looked up by view id, is structured. As a side effect it stores that selection,
	 * so execute works on the conflict view's rows.
	 */
	private boolean isConflictView() {

		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return false;
		}

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return false;
		}

		IWorkbenchPart activePart = activePage.getActivePart();
		if (activePart instanceof NaturalTimeStampConflictView) {
			ISelection selection = activeWorkbenchWindow.getActivePage()
					.getSelection("com.zallador.naturalone.natural.ide.conflictview");
			if (selection instanceof IStructuredSelection) {
				setSelection((IStructuredSelection) selection);
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows in marker views are MarkerItems, so they are unwrapped to the marker's resource. Every
	 * other element passes through unchanged.
	 */
	private Object getResource(Object o) {
		if (o instanceof MarkerItem) {
			IMarker m = ((MarkerItem) o).getMarker();
			return m.getResource();
		}
		return o;
	}

	@Override
	protected NaturalObjectProcessor getNaturalObjectProcessor(Job job) {
		return new NaturalObjectProcessor(job);
	}

	/**
	 * The job name is the empty string.
	 */
	@Override
	protected String getJobName() {
		return "";
	}

	/**
	 * Does nothing and returns null unless exactly one structured element resolves to something
	 * adaptable.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISelection selection = getSelectionProvider().getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}

		// A selection with zero elements or with several is rejected, because one compare editor
		// shows one resource.
		List ss = ((StructuredSelection) selection).toList();
		if (ss.size() != 1) {
			return null;
		}

		Object resource = getResource(ss.get(0));
		if (!(resource instanceof IAdaptable)) {
			return null;
		}

		NaturalCompareInput naturalCompareInput = getNaturalCompareInput(resource);
		CompareUI.openCompareEditor(naturalCompareInput);

		NaturalCompareConfiguration compareConfiguration = naturalCompareInput.getCompareConfiguration();
		// The ignore-ancestor property is set on the configuration of the input after the editor
		// has been opened with that input.
		compareConfiguration.setIgnoreAncestorProperty(true);

		return null;
	}

	protected abstract NaturalCompareInput getNaturalCompareInput(Object resource);

	@Override
	protected boolean isEnabled(ISelection selection) {

		// When the conflict view is active, the inherited checks are bypassed because
		// isConflictView has already supplied the selection.
		if (!isConflictView()) {
			if (!(super.isEnabled(selection))) {
				return false;
			}
		}

		StructuredSelection ss = (StructuredSelection) selection;
		// With more than one element the command is disabled, so the loop below sees at most one
		// element.
		if (ss.size() > 1) {
			return false;
		}

		Object[] array = ((StructuredSelection) selection).toList().toArray();
		// The first element that reaches a decision returns it. Elements that are not adaptable,
		// or that have no IResource adapter, fall through to the final false.
		for (Object o : array) {

			o = getResource(o);
			if (!(o instanceof IAdaptable)) {
				continue;
			}

			IResource resource = ((IAdaptable) o).getAdapter(IResource.class);
			if (resource == null) {
				continue;
			}

			INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
			// A resource outside a Natural project disables the command outright.
			if (naturalProject == null) {
				return false;
			}

			if (resource instanceof IFile) {
				INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
				if (naturalBuilder == null) {
					return false;
				}
				INaturalObject naturalObject = naturalBuilder.getNaturalObject((IFile) resource);
				// A file with no Natural object, or with type ERROR or RESOURCE, is skipped. With
				// a single element this ends in false.
				if (naturalObject == null || naturalObject.getType() == ENaturalObjectType.ERROR
						|| naturalObject.getType() == ENaturalObjectType.RESOURCE) {
					continue;
				}
				return true;
			}

			if (resource instanceof IFolder) {
				// The error and resource folders of a library cannot be compared. Any other
				// folder, such as a library folder, enables the command.
				if (NaturalLibrary.isERRFolder((IFolder) resource) || NaturalLibrary.isRESFolder((IFolder) resource)) {
					return false;
				}
				return true;
			}

			if (resource instanceof IProject) {
				return true;
			}

		}

		// Reached for an empty selection or when the only element was skipped.
		return false;
	}

}
