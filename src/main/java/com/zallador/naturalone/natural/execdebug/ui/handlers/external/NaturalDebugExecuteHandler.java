/*
 * Runs the first element of the current structured selection in run mode. An element that adapts
 * to a workspace file goes through a newly created Natural execution, with failures logged.
 * Otherwise, an INdvObject element gets its default launch. Empty or non-structured selections,
 * and any other element, do nothing.
 */
package com.zallador.naturalone.natural.execdebug.ui.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecution;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecutionFactory;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler that runs the selected file or Natural object.
 */
public class NaturalDebugExecuteHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// The emptiness check comes first, so an empty selection falls straight through to the
		// null return.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection sel) {
			Object object = sel.getFirstElement();
			// The file adapter is tested before the INdvObject check, so an element that satisfies
			// both takes the file path.
			if (Adapter.isAdapterAvailable(object, IFile.class)) {
				INaturalExecution execution = NaturalExecutionFactory.create();

				try {
					execution.execute((IFile) Adapter.getAdapter(object, IFile.class), null, ILaunchManager.RUN_MODE);
				} catch (NaturalExecuteException e) {
					// The failure is only logged, not rethrown, so the command still completes
					// normally for its caller.
					NaturalLog.logError(e);
				}
			} else if (object instanceof INdvObject ndvObject) {
				NaturalLaunch.performDefaultLaunch(ndvObject, ILaunchManager.RUN_MODE, 0);
			}

		}

		return null;
	}

}
