/*
 * Command handler that stays enabled for any selection and, when run, only shows an informational
 * message box on the active workbench window's shell.
 */
package com.zallador.naturalone.natural.refactor.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class Externalize extends SelectionSensitiveHandler{
	
	@Override
	protected boolean isEnabled(ISelection selection) {
		return true;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// SWT's MessageBox.open blocks until the user dismisses the box, so execute returns null
		// only after that.
		MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),SWT.ICON_INFORMATION);
		messageBox.setText("Externalize submenu");
		messageBox.setMessage("add popup submenu here");
		messageBox.open();

		return null;

	}
}
