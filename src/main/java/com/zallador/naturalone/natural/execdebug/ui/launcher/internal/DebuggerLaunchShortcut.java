package com.zallador.naturalone.natural.execdebug.ui.launcher.internal;

import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Launch shortcut for Natural source programs.
 */
public class DebuggerLaunchShortcut implements ILaunchShortcut {

	/**
	 * Launches only the first element of the selection, and only when it adapts to IFile. The
	 * other elements are ignored.
	 */
	@Override
	public void launch(ISelection selection, String mode) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object object = sel.getFirstElement();

		if (Adapter.isAdapterAvailable(object, IFile.class)) {
			IFile file = (IFile) Adapter.getAdapter(object, IFile.class);
			launch(file, mode);
		}

	}

	/**
	 * Nothing is launched for editors whose input is not a FileEditorInput.
	 */
	@Override
	public void launch(IEditorPart editor, String mode) {
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof FileEditorInput fileEditorInput) {
			launch(fileEditorInput.getFile(), mode);
		}
	}

	/**
	 * Perform a launch on the corresponding IFile object
	 * 
	 * @param file
	 *            the IFile corresponding to the Natural source program
	 * @param mode
	 *            the launch mode
	 */
	private void launch(IFile file, String mode) {
		NaturalLaunch.performDefaultLaunch(file, mode, 0);
	}

}
