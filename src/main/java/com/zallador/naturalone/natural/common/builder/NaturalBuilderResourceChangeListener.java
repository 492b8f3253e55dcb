/*
 * Reacts to workspace resource change events for Natural projects, using one instance made through
 * create(). For a project about to be closed or deleted, it drops the project's stored passwords,
 * saves and cleans up the project's builder, and unlinks that builder. After a build it runs the
 * Natural builder on each changed Natural project. After a change it records Natural objects whose
 * source editor markers were removed, then walks the delta so files, folders and projects reach
 * their handlers. The buildActive flag is shared state that stops handlePostBuild from running
 * again inside its own build calls.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.external.NaturalBuilderStatics;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderJob;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordStorage;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class NaturalBuilderResourceChangeListener implements
	IResourceChangeListener
{
	/**
	 * True only while handlePostBuild is looping over projects; a try/finally there clears it, so
	 * an exception from a build still resets it.
	 */
	private boolean	buildActive		= false;

	private NaturalBuilderResourceChangeListener()
	{
	}

	private void setBuildActive(boolean buildActive)
	{
		this.buildActive = buildActive;
	}

	private boolean isBuildActive()
	{
		return buildActive;
	}

	/**
	 * Called whenever the .project file of a Natural project changes.
	 */
	@SuppressWarnings("unused")
	private void handleProjectFile(IResourceDelta delta) throws CoreException
	{
	}

	/**
	 * Called whenever the .natural file changes.
	 */
	@SuppressWarnings("unused")
	private void handleNaturalProjectFile(IResourceDelta delta)
		throws CoreException
	{
	}

	/**
	 * Reached only from handleFolders, for a folder named Natural-Libraries whose parent is the
	 * project, which is why the cast to IFolder below holds.
	 */
	private void handleRootFolder(IResourceDelta delta)
	{
		int kind = delta.getKind();

		/*
		 * Only a removed library root folder triggers a clean full build.
		 */
		switch (kind)
		{
		// A REMOVED delta falls through to schedule the clean build; ADDED, CHANGED and every
		// other kind return at once through the default branch.
		case IResourceDelta.REMOVED:
			break;
		default:
			return;
		}

		IFolder folder = (IFolder) delta.getResource();
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder
			.getProject());

		// A folder whose project no longer maps to a Natural project gets no build.
		if (naturalProject == null)
		{
			return;
		}

		NaturalBuilderJob job = new NaturalBuilderJob(naturalProject, NaturalBuilder.CLEAN_BUILD);
		job.schedule();
	}

	/**
	 * Called for every project delta in a POST_CHANGE walk; it acts only on Natural projects whose
	 * delta carries the OPEN flag.
	 */
	private void handleProjects(IResourceDelta delta)
	{
		IProject project = (IProject) delta.getResource();

		if (!NaturalProject.isNaturalProject(project))
		{
			return;
		}

		/*
		 * Deliver open and close events only.
		 */
		if ((delta.getFlags() & IResourceDelta.OPEN) != IResourceDelta.OPEN)
		{
			return;
		}

		String message = ""; //$NON-NLS-1$

		// An added project with the OPEN flag only gets a console message; every other kind with
		// that flag schedules an incremental build before reporting.
		if (delta.getKind() == IResourceDelta.ADDED)
		{
			message = NaturalBuilderMessages.NaturalBuilder_Project_Added;
		}
		else
		{
			/*
			 * Fire a build if a project is opened.
			 */
			INaturalProject naturalProject = NaturalProject
				.getNaturalProject(project);
			NaturalBuilderJob job = new NaturalBuilderJob(naturalProject, NaturalBuilder.INCREMENTAL_BUILD);
			job.schedule();

			message = NaturalBuilderMessages.NaturalBuilder_Project_Opened;
		}

		NaturalBuilder.getStaticConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
		NaturalBuilder.getStaticConsole().showConsole();
		NaturalBuilder.getStaticConsole().infoOutLn(
			String.format(message, project.getName()));
		NaturalBuilder.getStaticConsole().newLine();
	}

	private void handleFolders(IResourceDelta delta)
	{
		IFolder folder = (IFolder) delta.getResource();

		if (!NaturalProject.isNaturalProject(folder.getProject()))
		{
			return;
		}

		// Only the top-level Natural-Libraries folder is handled; a folder of that name deeper in
		// the tree, or any other folder, is ignored.
		if (folder.getName().equals("Natural-Libraries") //$NON-NLS-1$
			&& folder.getParent() instanceof IProject)
		{
			handleRootFolder(delta);

			return;
		}
	}

	private void handleFiles(IResourceDelta delta) throws CoreException
	{
		IFile file = (IFile) delta.getResource();

		if (!NaturalProject.isNaturalProject(file.getProject()))
		{
			return;
		}

		if (file.getName().equals(".project")) //$NON-NLS-1$
		{
			handleProjectFile(delta);
		}

		if (file.getName().equals(".natural")) //$NON-NLS-1$
		{
			handleNaturalProjectFile(delta);
		}
	}

	/**
	 * Runs the Natural builder for each top-level changed Natural project after a build. It skips
	 * all work when NaturalBuilderStatics reports auto-building or when a run of this method is
	 * already in progress.
	 */
	private void handlePostBuild(IResourceChangeEvent event)
	{
		if (NaturalBuilderStatics.isAutoBuilding())
		{
			return;
		}

		if (isBuildActive())
		{
			return;
		}

		try
		{
			// Set before the loop, so that a resource event raised by the build calls below
			// returns early at isBuildActive instead of starting a nested pass.
			setBuildActive(true);
			IResourceDelta delta = event.getDelta();
			for (IResourceDelta childDelta : delta.getAffectedChildren())
			{
				IResource resource = childDelta.getResource();
				if (resource != null
					&& resource instanceof IProject
					&& NaturalProject
						.isNaturalProject((IProject) resource))
				{
					INaturalProject naturalProject = NaturalProject
						.getNaturalProject((IProject) resource);
					if (naturalProject != null)
					{
						INaturalBuilder naturalBuilder = NaturalBuilder
							.getNaturalBuilder(naturalProject);
						// A project is built when it has no builder or its builder is not
						// suspended, and only when its delta has changed children; a project delta
						// with zero affected children is skipped.
						if ((naturalBuilder == null || !naturalBuilder
							.isSuspendMode())
							&& childDelta.getAffectedChildren().length != 0)
						{
							try
							{
								LinkedHashMap<String, String> args = new LinkedHashMap<String, String>();
								args
									.put(
										"CollectAffectedObjects", "true"); //$NON-NLS-1$ //$NON-NLS-2$
								// The build reuses the event's build kind and passes
								// CollectAffectedObjects to the builder with the id given here.
								naturalProject.getProject().build(
									event.getBuildKind(),
									"com.zallador.naturalone.natural.ide.naturalBuilder", //$NON-NLS-1$
									args, null);
							}
							catch (CoreException e)
							{
								// A failure on one project is logged, and the loop goes on to the
								// next one.
								NaturalLog.logError(e);
							}
						}
					}
				}
			}
		}
		finally
		{
			setBuildActive(false);
		}
	}

	/**
	 * Instances come only through this factory because the constructor is private.
	 */
	public static NaturalBuilderResourceChangeListener create()
	{
		return new NaturalBuilderResourceChangeListener();
	}

	public void resourceChanged(final IResourceChangeEvent event)
	{
		switch (event.getType())
		{
		// Both event types share one block; event.getType() is checked again inside it to choose
		// the close path or the delete path.
		case IResourceChangeEvent.PRE_DELETE:
		case IResourceChangeEvent.PRE_CLOSE:
		{
			if (!(event.getResource() instanceof IProject))
			{
				return;
			}

			IProject project = (IProject) event.getResource();

			// A project that is not open is skipped, as is one that has no Natural builder.
			if (!project.isOpen())
			{
				return;
			}

			INaturalBuilder naturalBuilder = NaturalBuilder
				.getNaturalBuilder(project);

			if (naturalBuilder == null)
			{
				return;
			}

			// The project's stored Adabas passwords are dropped before the builder is saved or
			// cleaned up.
			AdabasPasswordStorage.removePasswordsForProject(project);

			// On close the message is printed before save(); on delete save(false) runs first and
			// the message follows with a blank line.
			if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
			{
				NaturalBuilder.getStaticConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
				NaturalBuilder.getStaticConsole().showConsole();
				NaturalBuilder.getStaticConsole().infoOutLn(
					String.format(NaturalBuilderMessages.NaturalBuilder_Project_Closing, project.getName()));
				naturalBuilder.save();
			}
			else
			{
				naturalBuilder.save(false);
				NaturalBuilder.getStaticConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
				NaturalBuilder.getStaticConsole().showConsole();
				NaturalBuilder.getStaticConsole().infoOutLn(
					String.format(NaturalBuilderMessages.NaturalBuilder_Project_Deleted, project.getName()));
				NaturalBuilder.getStaticConsole().newLine();
			}

			// Errors from cleanUp are swallowed so that the finally block still unlinks the
			// builder from the project; the Finished message is printed only for a close.
			try
			{
				naturalBuilder.cleanUp(true, true);
			}
			catch (Exception e)
			{
				/*
				 * Clean up failures are ignored.
				 */
			}
			finally
			{
				NaturalBuilder.unlinkNaturalBuilder(project);
				if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
				{
					NaturalBuilder.getStaticConsole().infoOutLn(
						NaturalBuilderMessages.NaturalBuilder_Finished);
					NaturalBuilder.getStaticConsole().newLine();
				}
			}
		}
			break;
		case IResourceChangeEvent.POST_BUILD:
			handlePostBuild(event);
			break;
		// Removed markers are recorded before the delta walk, for every marker delta of this
		// marker type or its subtypes in the event.
		case IResourceChangeEvent.POST_CHANGE:
		{
			/*
			 * Remember the Natural objects whose Natural markers were removed.
			 */
			for (IMarkerDelta markerDelta : event
				.findMarkerDeltas(
					"com.zallador.naturalone.natural.sourceeditor.marker", //$NON-NLS-1$
					true))
			{
				if (markerDelta.getKind() == IResourceDelta.REMOVED)
				{
					IResource resource = markerDelta.getResource();
					if (resource instanceof IFile
						&& NaturalObjectTypes.getTypeByFile((IFile) resource)
							.isAreaType())
					{
						INaturalProject naturalProject = NaturalProject
							.getNaturalProject(resource.getProject());
						if (naturalProject != null)
						{
							INaturalBuilder naturalBuilder = NaturalBuilder
								.getNaturalBuilder(naturalProject);
							if (naturalBuilder != null)
							{
								INaturalObject naturalObject = naturalBuilder
									.getNaturalObject((IFile) resource);
								if (naturalObject != null)
								{
									// The object is stored as its own key and value only when it
									// is absent, so several marker removals on the same object
									// leave a single entry.
									if (((NaturalBuilder) naturalBuilder)
										.getNaturalBuilderManager()
										.getNaturalObjectsWithRemovedMarkers()
										.get(naturalObject) == null)
									{
										((NaturalBuilder) naturalBuilder)
											.getNaturalBuilderManager()
											.getNaturalObjectsWithRemovedMarkers()
											.put(naturalObject,
												naturalObject);
									}
								}
							}
						}
					}
				}
			}

			IResourceDelta delta = event.getDelta();

			IResourceDeltaVisitor listener = new IResourceDeltaVisitor()
			{
				// Each resource is dispatched by its type. Returning true makes the walk descend
				// into every child, and exceptions are logged per resource so one failing handler
				// does not stop the traversal.
				public boolean visit(IResourceDelta delta)
					throws CoreException
				{
					try
					{

						switch (delta.getResource().getType())
						{
						case IResource.FILE:
							handleFiles(delta);
							break;
						case IResource.FOLDER:
							handleFolders(delta);
							break;
						case IResource.PROJECT:
							handleProjects(delta);
							break;
						default:
							break;
						}
					}
					catch (Exception e)
					{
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
				// A CoreException from the walk itself is logged and not rethrown, so the listener
				// returns normally.
				NaturalLog.logError(e);
			}
		}

			break;
		default:
			break;
		}
	}
}
