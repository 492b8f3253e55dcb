/*
 * Extends the GEF delete action so a delete command runs only after
 * ClipboardHandler.checkSelection approves the current selection of the workbench part. A
 * MapModelInvalidOperationException raised in the guarded block is logged instead of being passed
 * on.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.handlers.ClipboardHandler;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteFieldsAction extends DeleteAction
{

	/**
	 * Creates a new DeleteFieldsAction
	 * 
	 * @param part to use
	 */
	public DeleteFieldsAction(IWorkbenchPart part)
	{
		super(part);
	}

	/**
	 * @param command
	 * @see org.eclipse.gef.ui.actions.DeleteAction#execute(org.eclipse.gef.commands.Command)
	 */
	@Override
	protected void execute(Command command)
	{
		try
		{
			// The shell and the selection both come from the part's site, so the part must have a
			// site before execute runs. If the check returns false, the command is dropped
			// silently.
			if (ClipboardHandler.checkSelection(getWorkbenchPart().getSite()
					.getShell(), getWorkbenchPart().getSite()
					.getSelectionProvider().getSelection()))
			{
				super.execute(command);
			}
		}
		catch (MapModelInvalidOperationException exception)
		{
			MapEditorLog.logException(exception);
		}
	}
}
