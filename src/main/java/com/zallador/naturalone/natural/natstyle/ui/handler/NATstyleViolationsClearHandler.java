/*
 * Removes NATstyle problem markers from the selected resources, or from the file in the active
 * editor. As in the run-checks handler, isEnabled stores the selection and execute acts on it only
 * when it is non-null. Each resource is cleared of six marker types, an error, warning and info
 * type in each of two families, down to every depth. Virtual navigator folders are walked through
 * their navigator children. A wait cursor is shown while markers are deleted.
 */
package com.zallador.naturalone.natural.natstyle.ui.handler;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NATstyleViolationsClearHandler extends SelectionSensitiveHandler {
	private ISelection selection = null;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		if (workbenchWindow == null || selection == null) return null;
		
		// The wait cursor stays on the shell until the arrow cursor is set again after deletion.
		workbenchWindow.getShell().setCursor(workbenchWindow.getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		
 		if (selection instanceof IStructuredSelection) {
			executeStructuredSelection((IStructuredSelection) selection);
		}
		else if (selection instanceof ITextSelection) {
			executedWorkbenchWindow(workbenchWindow);
		}
		workbenchWindow.getShell().setCursor(workbenchWindow.getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		return null;
	}
	
	private void executeStructuredSelection(IStructuredSelection _selection) {
		@SuppressWarnings("rawtypes")
		Iterator iterator = _selection.iterator();
		IResource resource = null;
		
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if(Adapter.isAdapterAvailable(element, IResource.class)) {
				resource = (IResource)Adapter.getAdapter(element, IResource.class);
			}
			else continue;
			// Real folders are cleared in one call, because deleteMarkers works at infinite depth.
			if (resource instanceof IFolder) {
				// A virtual folder's own resource is not cleared; only the files the navigator
				// shows beneath it are cleared.
				if(element instanceof INaturalNavigatorResource && ((INaturalNavigatorResource)element).isVirtual()){
					deleteVirtualFolderMarkers((INaturalNavigatorFolder) element);
				}
				else{
					deleteMarkers(resource);
				}
			} 
			else {
				// Files, projects and any other adapted resources are cleared directly.
				deleteMarkers(resource);
			}
		}	
	}
	
	private void executedWorkbenchWindow(IWorkbenchWindow workbenchWindow) {
		IWorkbenchPage page = workbenchWindow.getActivePage();
		IEditorPart editor = page.getActiveEditor();
		IEditorInput editorInput = editor.getEditorInput();
		if (!(editorInput instanceof IFileEditorInput)) return;
		IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
		IFile file = fileEditorInput.getFile();
		// Only a workspace file behind the active editor is cleared; other editor inputs are
		// ignored.
		if(file ==null) return;
		deleteMarkers(file);
	}
	
	protected void deleteMarkers(IResource resource) {
		try{
			// includeSubtypes is false, so only these exact marker types are removed.
			// DEPTH_INFINITE also clears every member of a container.
			resource.deleteMarkers("com.zallador.naturalone.natstyle.marker.error", false, IResource.DEPTH_INFINITE);
			resource.deleteMarkers("com.zallador.naturalone.natstyle.marker.warning", false, IResource.DEPTH_INFINITE);
			resource.deleteMarkers("com.zallador.naturalone.natstyle.marker.info", false, IResource.DEPTH_INFINITE);
			resource.deleteMarkers("com.zallador.naturalone.natstyle.pmarker.error", false, IResource.DEPTH_INFINITE);
			resource.deleteMarkers("com.zallador.naturalone.natstyle.pmarker.warning", false, IResource.DEPTH_INFINITE);
			resource.deleteMarkers("com.zallador.naturalone.natstyle.pmarker.info", false, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
		}
	}
	
	protected void deleteVirtualFolderMarkers(INaturalNavigatorFolder naturalNavigatorFolder) {
		// Recurses only into nested virtual folders; child folders that are not virtual are
		// skipped.
		for (INaturalNavigatorResource member : naturalNavigatorFolder.getChildren(false)) {
			if (member instanceof INaturalNavigatorFile) {
				deleteMarkers(member.getResource());
			}
			else if(member instanceof INaturalNavigatorFolder && member.isVirtual()){
				deleteVirtualFolderMarkers((INaturalNavigatorFolder) member);
			}
		}
	}
	
	@Override
	protected boolean isEnabled(ISelection _selection) {
		// The command is disabled and the stored selection cleared only when the selection is
		// empty and not structured.
		if(_selection.isEmpty() && !(_selection instanceof IStructuredSelection) && !(_selection instanceof IStructuredSelection)) {
			this.selection = null;
			return false;
		}
		else {
			this.selection = _selection;
			return true;
		}
	}

}
