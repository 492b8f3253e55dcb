/*
 * Opens the builder history log files of the selected Natural projects in the workbench's default
 * editor. isEnabled collects into historyFilesToExecute the existing history file of each project
 * reachable from the selection. If the selection holds no resources, it uses the file of the
 * active editor instead. execute opens whatever that list holds, so it acts on the result of the
 * most recent enablement check.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.auxiliary.project.internal.ENaturalBuilderHistoryFileLocation;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderHistoryLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectLoggingProperties;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.views.details.DetailsViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class NaturalBuilderLogFileHandler extends SelectionSensitiveHandler
{
	
	/**
	 * Filled by isEnabled and read by execute. It holds only files that existed when they were
	 * collected.
	 */
	private List<File> historyFilesToExecute = new ArrayList<>();
	
	@Override
	protected boolean isEnabled(ISelection selection)
	{
		List<?> objectList = getObjectListFromSelection(selection);
		if(objectList == null)
		{
			// This fallback applies only when the selection yields nothing usable, for example an
			// empty selection or a first element of an unsupported type.
			objectList = getObjectListFromEditor();
		}
		if(objectList == null)
		{
			return false;
		}
		
		historyFilesToExecute.clear();
		
		// Maps each object to its Natural project and then to its history file, dropping nulls
		// after each step. The same project selected twice gives a duplicate entry.
		historyFilesToExecute = objectList.stream()
			.map(o -> getNaturalProjectFromCurrentObject(o))
			.filter(n -> n != null)
			.map(n -> getHistoryFileOfNaturalProject(n))
			.filter(f -> f != null)
			.collect(Collectors.toList());
				
		// Enabled only when at least one history file was found.
		return !historyFilesToExecute.isEmpty();
	}
	
	private File getHistoryFileOfNaturalProject(INaturalProject naturalProject)
	{
		// Returns null unless history logging is switched on, a file location is configured, the
		// project has a builder and the file already exists on disk.
		INaturalProjectLoggingProperties loggingProperties = naturalProject.getProperties().getLoggingProperties();
		if(!loggingProperties.isWriteBuilderHistoryLogFile())
		{
			return null;
		}
				
		ENaturalBuilderHistoryFileLocation builderHistoryFileLocation = loggingProperties.getBuilderHistoryFileLocation();
		if(builderHistoryFileLocation == null)
		{
			return null;
		}
		
		INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);		
		if(naturalBuilder == null)
		{
			return null;
		}
		
		NaturalBuilderHistoryLog historyLog = naturalBuilder.getNaturalBuilderManager().getHistoryLog();

		File historyFile = historyLog.getFile(builderHistoryFileLocation);
		if(!historyFile.exists())
		{
			return null;
		}
		
		return historyFile;
	}
	
	private INaturalProject getNaturalProjectFromCurrentObject(Object object)
	{
		// Only plain resources, navigator resources and details-view items are accepted, and they
		// must also adapt to IResource.
		if(!(object instanceof IResource) && !(object instanceof INaturalNavigatorResource) && !(object instanceof DetailsViewItem))
		{
			return null;
		}
		
		if(!Adapter.isAdapterAvailable(object, IResource.class))
		{
			return null;
		}
		
		IProject project = ((IResource) Adapter.getAdapter(object, IResource.class)).getProject();
		
		// The project is checked first, so null is returned for non-Natural projects instead of
		// calling getNaturalProject on them.
		if(!NaturalProject.isNaturalProject(project))
		{
			return null;
		}
		
		return NaturalProject.getNaturalProject(project);
	}
	
	/**
	 * Returns the active editor's file as a one-element list. It returns null when there is no
	 * window, page or active part, when the part is not an editor, or when its input is not a
	 * workspace file.
	 */
	private List<?> getObjectListFromEditor()
	{
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null)
		{
			return null;
		}
		
		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null)
		{
			return null;
		}
		
		IWorkbenchPart activePart = page.getActivePart();
		if(activePart == null)
		{
			return null;
		}
		
		if(!(activePart instanceof EditorPart))
		{
			return null;
		}
		
		IEditorInput editorInput = ((EditorPart) activePart).getEditorInput();
		if(!(editorInput instanceof FileEditorInput))
		{
			return null;
		}
		
		List<?> objectList = Arrays.asList(((FileEditorInput) editorInput).getFile());		
		
		return objectList;
	}
	
	private List<?> getObjectListFromSelection(ISelection selection)
	{
		if (!(selection instanceof IStructuredSelection))
		{
			return null;
		}
		
		// An empty selection returns null, which makes isEnabled try the editor instead.
		if(((IStructuredSelection)selection).toList().isEmpty())
		{
			return null;
		}
		
		// Only the first element's type is checked. Mixed entries later in the list are filtered
		// one by one in getNaturalProjectFromCurrentObject.
		Object object = ((IStructuredSelection)selection).toList().get(0);
		if(!(object instanceof IResource) && !(object instanceof INaturalNavigatorResource) && !(object instanceof DetailsViewItem))
		{
				return null;
		}
		
		return ((IStructuredSelection) selection).toList();
	}
	
	private void openHistoryFileInDefaultEditor(File historyFile)
	{
		// The file is checked again here, since it may have been deleted or replaced by a
		// directory after isEnabled collected it.
		if(historyFile == null || !historyFile.exists() || !historyFile.isFile())
		{
			return;
		}
		
		// The file is wrapped as a local file store so that it can be opened even when it lies
		// outside the workspace.
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(historyFile.toURI());
	    
		IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
		try
		{
			// If the editor fails to open, the exception is dropped and no message is shown for
			// that file.
			IDE.openEditorOnFileStore(page, fileStore);
		} 
		catch (PartInitException e) 
		{			
		}		
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{		
		historyFilesToExecute.stream()
			.filter(f -> f != null)
			.forEach(f -> openHistoryFileInDefaultEditor(f));
		
		// Notifies listeners after opening the files, so that the enablement state can be
		// evaluated again.
		handlerChanged();
		
		return null;
	}
}
