/*
 * Launches the SYSUTIL utility for the project of the first selected element, passing session
 * parameters that name a Natural library and, when known, a program. The element is first tried as
 * a project. Otherwise it is tried as a resource whose project is used, and if it is a file its
 * Natural object name and library are read, or if it is a folder its library name. Elements that
 * yield no object or library leave the defaults of library SYSTEM and no program. Execution
 * failures are logged rather than rethrown.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecution;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecutionFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToolsAndUtilitiesHandler extends AbstractHandler {

	/**
	 * Runs SYSUTIL for the library and object of the current selection.
	 * 
	 * @throws ExecutionException
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The utility is run as command SYSUTIL from library SYSUTIL.
		String sysCommand = "SYSUTIL";
		String sysLibrary = "SYSUTIL";
		String sessionParameters = "";

		String natObjectName = "";
		// Used when the selection resolves to no Natural library.
		String natLibraryName = "SYSTEM";

		IProject iProject = null;
		INaturalProject iNaturalProject = null;

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// Nothing runs for an empty or non-structured selection.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object object = sel.getFirstElement();
			// A project match skips all name lookups, so the parameters become "-LIB SYSTEM".
			if (Adapter.isAdapterAvailable(object, IProject.class)) {
				iProject = (IProject) Adapter.getAdapter(object, IProject.class);
			} else {
				if (Adapter.isAdapterAvailable(object, IResource.class)) {
					iProject = ((IResource) Adapter.getAdapter(object, IResource.class)).getProject();
					if (Adapter.isAdapterAvailable(object, IFile.class)) {
						IFile iFile = (IFile) Adapter.getAdapter(object, IFile.class);

						INaturalObject iNaturalObject = null;
						// If the file is not a valid Natural object, both exceptions leave the
						// defaults in place.
						try {
							iNaturalObject = NaturalObject.create(iFile);
						} catch (NaturalObjectException e) {
							iNaturalObject = null;
						} catch (NaturalLibraryException e) {
							iNaturalObject = null;
						}

						if (iNaturalObject != null) {
							natObjectName = iNaturalObject.getName();
							natLibraryName = iNaturalObject.getNaturalLibrary().getName();
						}
					}
					// This check is independent of the file check, so if both adapters apply, the
					// folder's library name wins.
					if (Adapter.isAdapterAvailable(object, IFolder.class)) {
						IFolder iFolder = (IFolder) Adapter.getAdapter(object, IFolder.class);

						INaturalLibrary iNaturalLibrary = null;
						try {
							iNaturalLibrary = NaturalLibrary.create(iFolder);
						} catch (NaturalLibraryException e) {
							iNaturalLibrary = null;
						}

						if (iNaturalLibrary != null) {
							natLibraryName = iNaturalLibrary.getName();
						}
					}
				}
			}

			// Example: object MYPGM in library MYLIB gives "-LIB MYLIB -PGM MYPGM", while a folder
			// for MYLIB alone gives "-LIB MYLIB".
			sessionParameters = "-LIB " + natLibraryName;
			if (!natObjectName.isEmpty()) {
				sessionParameters = sessionParameters + " -PGM " + natObjectName;
			}

			// iProject is still null if the element adapts to neither a project nor a resource,
			// and it is passed on as is.
			iNaturalProject = NaturalProject.getNaturalProject(iProject);
			INaturalExecution execution = NaturalExecutionFactory.create();
			try {
				execution.execute(iNaturalProject, sysCommand, sysLibrary, sessionParameters, null);
			} catch (NaturalExecuteException e) {
				NaturalLog.logError(e);
			}
		}
		return null;
	}

	protected String getJobName() {
		return "Sysutil";
	}
}
