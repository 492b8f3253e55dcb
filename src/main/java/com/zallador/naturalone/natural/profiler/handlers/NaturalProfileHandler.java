/*
 * Enables a profile launch command only for a single selected file whose Natural object type is
 * executable, and launches that file in profile mode. isEnabled checks the selection and caches
 * the accepted file in a field. execute uses that cached file, so it relies on isEnabled having
 * run for the current selection.
 */
package com.zallador.naturalone.natural.profiler.handlers;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class NaturalProfileHandler extends SelectionSensitiveHandler
{
	private IFile file = null;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		if (file == null)
		{
			return null;
		}

		if (file == null)
		{
			return null;
		}
		NaturalLaunch.performDefaultLaunch(file, ILaunchManager.PROFILE_MODE, 0);
		return null;
	}

	@Override
	protected boolean isEnabled(ISelection selection)
	{
		// Cleared first, so a rejected selection never leaves an earlier file behind for execute.
		file = null;
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Multi-selections and empty selections disable the command.
			if (structuredSelection.size() == 1)
			{
				Object element = structuredSelection.getFirstElement();
				if (Adapter.isAdapterAvailable(element, IFile.class))
				{
					IFile file = (IFile) Adapter.getAdapter(element, IFile.class);
					try
					{
						INaturalObject naturalObject = NaturalObject.create(file);
						if (naturalObject.getType().isExecType())
						{
							this.file = file;
							return true;
						}
					}
					catch (NaturalObjectException naturalObjectException)
					{
						// Files that cannot be turned into a Natural object, or whose library
						// fails, disable the command instead of raising an exception.
						return false;
					}
					catch (NaturalLibraryException naturalLibraryException)
					{
						return false;
					}
				}
			}
		}
		return false;
	}
}
