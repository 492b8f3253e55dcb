package com.zallador.naturalone.natural.common.project;

import com.zallador.naturalone.natural.auxiliary.project.external.NaturalProjectSystemFile;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalTemporaryProject;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Listens to changes in a Natural project. Refreshes the project properties when the project file changes,
 * maintains the Natsec library profiles whenever library folders are added or removed, and manages the
 * temporary Natural projects of opened editors.
 */
public class NaturalProjectListener implements IResourceChangeListener, IPartListener, IWindowListener
{	
	/**
	 * Cache of temporary projects keyed by the file shown in an editor. Entries are added on first
	 * lookup and removed only in partClosed.
	 */
	private HashMap<IFile, NaturalTemporaryProject> temporaryProjectsOfFiles = new HashMap<IFile, NaturalTemporaryProject>();
	/**
	 * Makes sure this listener is added to a part service at most once, by whichever of
	 * windowOpened or windowActivated runs first.
	 */
	private boolean partListenerAdded = false;
	
	/**
	 * Private so that instances come only from create().
	 */
	private NaturalProjectListener()
	{		
	
	}
	
	/**
	 * Returns the temporary project of a specific part, if a temporary Natural project entry already exists or can be 
	 * created.
	 *  
	 * @param part - The IWorkbenchPart.
	 * @return Returns the temporary Natural project of the part's associated Natural object file.
	 */
	private NaturalTemporaryProject getTemporaryProjectByPart(IWorkbenchPart part)
	{
		// Parts that are not editors on a workspace file have no temporary project.
		IFile file = getFileFromWorkbenchPart(part);
		if (file == null)
		{
			return null;
		}
		return getTemporaryProjectByFile(file);
	}
	
	/**
	 * Returns a temporary Natural project for a specific file, if an entry already exists or can be created.
	 * 
	 * @param file - The IFile.
	 * @return Returns the IFile's temporary Natural project.
	 */
	private NaturalTemporaryProject getTemporaryProjectByFile(IFile file)
	{
		// A cached entry is returned without checking the project again, so it stays valid until
		// partClosed removes it.
		NaturalTemporaryProject temporaryProject = temporaryProjectsOfFiles.get(file);
		if (temporaryProject != null)
		{
			return temporaryProject;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null)
		{
			return null;
		}
		// Only temporary Natural projects get an entry. Regular projects return null and are never
		// cached.
		if (!naturalProject.isTemporary())
		{
			return null;
		}
		INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
		if (naturalBuilder == null)
		{
			return null;
		}
		INaturalObject naturalObject = naturalBuilder.getNaturalObject(file);
		// Only objects that are Natural resources can back a temporary project. A failed create
		// caches nothing, so the next lookup tries again.
		if (naturalObject != null && naturalObject instanceof INaturalResource)
		{
			temporaryProject = NaturalTemporaryProject.create((INaturalResource) naturalObject);
			if (temporaryProject == null)
			{
				return null;
			}
			temporaryProjectsOfFiles.put(file, temporaryProject);
			return temporaryProject;
		}
		return null;
	}
	
	/**
	 * Removes a temporary entry for a specific file.
	 * 
	 * @param file - The IFile.
	 */
	private void removeTemporaryProjectOfFile(IFile file)
	{
		temporaryProjectsOfFiles.remove(file);
	}

	/**
	 * Job that rereads the .natural file and schedules a clean build when a connection, session
	 * parameter or FUSER setting has changed.
	 */
	private class RefreshProjectPropertiesJob extends Job
	{
		private INaturalProject project = null;
		
		private INaturalProject getProject()
		{
			return project;
		}

		public RefreshProjectPropertiesJob(INaturalProject project)
		{
			super("Refresh project properties '" + project.getName() + "'");
			this.project = project;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			// The preference is checked again when the job runs, because it can change after the
			// job was scheduled.
			if (NaturalPreferenceContext.getPreferenceStore().getBoolean("project.properties.auto.update.on.natural.file.change"))
			{
				// get current connection, session parameter and system file settings
				String hostNameOld = getProject().getConnectionProperties().getHost();
				int portIdOld = getProject().getConnectionProperties().getPort();

				String sessParmsOld = getProject().getConnectionProperties().getSessionParameter();
				NaturalProjectSystemFile fuserOld = getProject().getEnvironmentProperties().getFuser();

				// now modify project properties
				getProject().getProperties().readFromProjectFile();
				getProject().getProperties().setPersistent();

				// get new connection, session parameter and system file settings
				String hostNameNew = getProject().getConnectionProperties().getHost();
				int portIdNew = getProject().getConnectionProperties().getPort();

				String sessParmsNew = getProject().getConnectionProperties().getSessionParameter();
				NaturalProjectSystemFile fuserNew = getProject().getEnvironmentProperties().getFuser();

				// Only the set of keywords is compared. For example, "FUSER=(1,2)" and
				// "FUSER=(3,4)" both give " FUSER", so changing a value behind a keyword that is
				// still present does not trigger a clean. Host names are compared ignoring case.
				boolean sessParmsFnatFuserParmModified = false;

				// check whether the session parameters related to system files have changed
				if (!HasFnatFuserParm(sessParmsNew).equals(HasFnatFuserParm(sessParmsOld)))
				{
					sessParmsFnatFuserParmModified = true;
				}
				// clean the project if the server connection or system file settings have changed
				if (!hostNameNew.equalsIgnoreCase(hostNameOld) || portIdNew != portIdOld ||	// compare server connection properties
						sessParmsFnatFuserParmModified ||	// compare session parameters related to system files
						(fuserNew.getDbid() != fuserOld.getDbid() || fuserNew.getFnr() != fuserOld.getFnr())	// compare FUSER setting
						)
				{
					// create a job to clean the project
					ProjectCleanJob projectCleanJob = new ProjectCleanJob(getProject());
					// The clean runs as its own job, so this job returns OK without waiting for
					// the build.
					projectCleanJob.schedule();
				}
			}
			return Status.OK_STATUS;
		}
	}

	// returns which of "FNAT", "FUSER", "PARM" (case insensitive) occur in the given string, prefixed by a blank
	protected String HasFnatFuserParm(String strIn)
	{
		// strIn must not be null. Keywords are matched anywhere in the string and appended in the
		// fixed order FNAT, FUSER, PARM, so results can be compared with equals. For example,
		// "parm=x fnat=(1,2)" gives " FNATPARM", and a string with no keyword gives " ".
		String result  = " ";
		String sIn = strIn.toUpperCase();
		if (sIn.contains("FNAT"))
		{
			result = result + "FNAT";
		}
		if (sIn.contains("FUSER"))
		{
			result = result + "FUSER";
		}
		if (sIn.contains("PARM"))
		{
			result = result + "PARM";
		}
		return result;
	}
	
	/**
	 * Job that runs a CLEAN_BUILD of the project. A CoreException becomes the job's result status.
	 */
	private class ProjectCleanJob extends Job
	{
		private INaturalProject naturalProject = null;
		
		private INaturalProject getNaturalProject()
		{
			return naturalProject;
		}

		private void setNaturalProject(INaturalProject naturalProject)
		{
			this.naturalProject = naturalProject;
		}	

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			try
			{
				synchronized(this) {
					getNaturalProject().getProject().build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
				}
				return Status.OK_STATUS;
			}
			catch (CoreException ex)
			{
				return ex.getStatus();
			}
		}

		/**
		 * Constructor.
		 * @param naturalProject - The Natural project to build.
		 */
		public ProjectCleanJob(INaturalProject naturalProject)
		{
			// The job name uses the first path segment, which is the project name.
			super (String.format (NaturalBuilderMessages.NaturalBuilderJob_Formatter_BuildingNatProject_proj, naturalProject.getProject().getFullPath().segment(0).toString()));
			setNaturalProject(naturalProject);
		}
	}
	
	/**
	 * Job that refreshes the whole resource tree of a temporary project from disk. A failure is
	 * logged, and the job still reports OK.
	 */
	private class RefreshProjectJob extends Job
	{
		private IProject project = null;
		
		private IProject getProject()
		{
			return project;
		}
		public RefreshProjectJob(IProject project)
		{
			super ("Refresh temporary project '" + project.getName() + "'");
			this.project = project;
		}
	
		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			try
			{
				getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}
			catch (CoreException e)
			{
				NaturalLog.logError(e);
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Creates a Natural project listener to react on any changes in an open and Natural project.
	 * 
	 * @return Natural project listener.
	 */
	public static NaturalProjectListener create()
	{
		return new NaturalProjectListener();
	}
	
	/**
	 * Visits changed files and folders after a workspace change.
	 * 
	 * @param event - The resource change event.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		// Other event types are ignored, and the delta is only read after this check.
		if (event.getType() != IResourceChangeEvent.POST_CHANGE)
		{
			return;
		}
		IResourceDelta delta = event.getDelta();
		IResourceDeltaVisitor listener = new IResourceDeltaVisitor()
		{
			public boolean visit(IResourceDelta inDelta) throws CoreException
			{
				try
				{
					// Projects and the workspace root are skipped. Returning true still visits
					// their children.
					switch (inDelta.getResource().getType())
					{
						case IResource.FILE:
							handleFiles(inDelta);
							break;
						case IResource.FOLDER:
							handleFolders(inDelta);
							break;
					}
				}
				catch (Exception e)
				{
					// An exception for one resource is logged and the walk continues, so one
					// failing file does not stop handling of the rest of the delta.
					NaturalLog.logError(e);
				}
				return true;
			}
		};
		try
		{
			delta.accept(listener);
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
	}
	
	private void handleFolders(IResourceDelta delta) throws CoreException
	{
		// Only added or removed folders matter. Changed folders are ignored.
		if ((delta.getKind() != IResourceDelta.ADDED) && (delta.getKind() != IResourceDelta.REMOVED))
		{
			return;
		}
		final IFolder folder = (IFolder) delta.getResource();
		if (!NaturalProject.isNaturalProject(folder.getProject()))
		{
			return;
		}
		final INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
		if (naturalProject == null)
		{
			return;
		}
		// An added folder continues only if it maps to a Natural library. A removed folder skips
		// this lookup.
		if (delta.getKind() != IResourceDelta.REMOVED)
		{
			INaturalLibrary naturalLibrary = naturalProject.getNaturalLibrary(folder.getName());
			if (naturalLibrary == null)
			{
				return;
			}
		}
		if (delta.getKind() == IResourceDelta.ADDED)
		{
			INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
			// Added folders are ignored while the builder is missing or not yet initialized.
			if (naturalBuilder == null || !naturalBuilder.isInitialized())
			{
				return;
			}
			if (naturalProject.getConnectionProperties().isSecurityServer())
			{
				// Profile updates are posted to the display thread asynchronously, so the delta
				// visitor does not wait for them.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						naturalProject.getNatsecRuntimeProfileProject().insertNewLibraryProfile(folder.getName());
					}
				});
			}
		}
		else if (naturalProject.getConnectionProperties().isSecurityServer())
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					naturalProject.getNatsecRuntimeProfileProject().removeLibraryProfile(folder.getName());
				}
			});
		}
	}
	
	private void handleFiles(IResourceDelta delta)
	{
		// Only content changes of existing files are handled. Adds, removes and changes without
		// content are ignored.
		if (delta.getKind() != IResourceDelta.CHANGED)
		{
			return;
		}
		if ((delta.getFlags() & IResourceDelta.CONTENT) == 0)
		{
			return;
		}
		final IFile file = (IFile) delta.getResource();
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null)
		{
			return;
		}
		if (file.getName().equals(".natural")	// project file in the project root
			&& file.getParent() instanceof IProject)
		{
			if (NaturalPreferenceContext.getPreferenceStore().getBoolean("project.properties.auto.update.on.natural.file.change"))
			{
				// The flag suppresses exactly one automatic refresh. It is consumed here instead
				// of scheduling the job.
				if (!naturalProject.isFlagIgnorePreferenceUpdateProjectPropertiesAutomatically())
				{
					RefreshProjectPropertiesJob refreshProjectPropertiesJob = new RefreshProjectPropertiesJob(naturalProject);
					refreshProjectPropertiesJob.schedule();
				}
				else
				{
					// clear the flag, which has been set somewhere else
					naturalProject.setFlagIgnorePreferenceUpdateProjectPropertiesAutomatically(false);
				}
			}
		}						
		if (!naturalProject.isTemporary())												// We don't need to proceed if the current Natural project is not temporary.
		{
			return;
		}
		// A changed file that is not yet cached gets an entry created here, even without an open
		// editor.
		NaturalTemporaryProject temporaryProject = getTemporaryProjectByFile(file);
		if (temporaryProject == null)
		{
			return;
		}
		temporaryProject.save();														// Save back the modified Natural source.
	}
	
	/*
	 * An editor part with a connected Natural source file has been closed.
	 * 
	 * @param part - The workbench part.
	 */
	public void partClosed(IWorkbenchPart part)
	{
		// If nothing is cached yet, an entry may be created here only to be released right away.
		// The release comes before the cache entry is dropped.
		NaturalTemporaryProject temporaryProject = getTemporaryProjectByPart(part);
		if (temporaryProject == null)
		{
			return;
		}
		temporaryProject.release();
		removeTemporaryProjectOfFile(getFileFromWorkbenchPart(part));
	}
	
	/**
	 * An editor part with a connected Natural source file has been opened.
	 * 
	 * @param part - The workbench part.
	 */
	public void partOpened(IWorkbenchPart part)
	{
		// Opening an editor only creates and caches the entry, so the return value is not needed.
		getTemporaryProjectByPart(part);
	}
	
	/**
	 * Returns the IFile of a workbench part.
	 * 
	 * @param part - The workbench part.
	 * @return Returns the workbench part's file.
	 */
	private IFile getFileFromWorkbenchPart(IWorkbenchPart part)
	{
		if (!(part instanceof IEditorPart))
		{
			return null;
		}
		IEditorInput editorInput = ((IEditorPart) part).getEditorInput();
		if (!(editorInput instanceof IFileEditorInput))
		{
			return null;
		}
		return ((IFileEditorInput) editorInput).getFile();
	}

	public void partActivated(IWorkbenchPart part)
	{
	}

	public void partBroughtToTop(IWorkbenchPart part)
	{
		
	}

	public void partDeactivated(IWorkbenchPart part)
	{
	}

	public void windowOpened(IWorkbenchWindow window)
	{
		if (!partListenerAdded)
		{
			window.getPartService().addPartListener(this);
			partListenerAdded = true;
		}
	}
	
	public void windowActivated(IWorkbenchWindow window)
	{
		// Only WorkbenchWindow instances register the part listener and trigger refreshes.
		if (!(window instanceof WorkbenchWindow))
		{
			return;
		}
		if (!partListenerAdded)
		{
			window.getPartService().addPartListener(this);
			partListenerAdded = true;
		}
		// Every activation schedules one refresh job per open temporary project, so changes made
		// on disk show up in the workspace.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.isOpen())
			{	
				INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
				if (naturalProject == null)
				{
					continue;
				}
				if (naturalProject.isTemporary())
				{
					RefreshProjectJob refreshProjectJob = new RefreshProjectJob(project);
					refreshProjectJob.schedule();
				}
			}
		}
	}

	public void windowDeactivated(IWorkbenchWindow window)
	{
		// do nothing
	}

	public void windowClosed(IWorkbenchWindow window)
	{
		window.getPartService().removePartListener(this);
	}
}
