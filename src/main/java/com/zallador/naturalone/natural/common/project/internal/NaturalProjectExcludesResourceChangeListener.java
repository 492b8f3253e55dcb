/*
 * Keeps each Natural project's excludes in step with the workspace by reacting to POST_CHANGE
 * events. resourceChanged walks the delta tree with an anonymous visitor that passes each file
 * delta to handleFiles and each folder delta to handleFolders. Those record the affected projects
 * through flushExcludesFile into a list that lives only for one event. After the walk, one
 * FlushJob gets array copies of the pending lists and does the flushing and refreshing in the
 * background. A change to a project's root .excludes file instead re-reads the excludes and
 * notifies listeners, unless the ignore flag is set.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Listens for resource events and updates the excludes file
 * if required.
 *
 */
public class NaturalProjectExcludesResourceChangeListener implements IResourceChangeListener {

	/**
	 * Projects whose excludes must be written out, filled during one delta walk and cleared before
	 * and after it.
	 */
	private List<INaturalProject> naturalProjectsToFlush = new ArrayList<INaturalProject>();
	private List<INaturalProject> naturalProjectsToRefresh = new ArrayList<INaturalProject>();
	/**
	 * When true, the next delta for a root .excludes file is skipped without re-reading or
	 * notifying, and the flag resets, so one set suppresses exactly one such delta.
	 */
	private boolean ignoreExcludeFileChange = false;

	private boolean isIgnoreExcludeFileChange() {
		return this.ignoreExcludeFileChange;
	}

	private List<INaturalProject> getNaturalProjectsToFlush() {
		return this.naturalProjectsToFlush;
	}

	private List<INaturalProject> getNaturalProjectsToRefresh() {
		return this.naturalProjectsToRefresh;
	}

	/**
	 * The contains check keeps each project in the list once, so a project hit by many deltas in
	 * one event is flushed only once.
	 */
	private void flushExcludesFile(INaturalProject naturalProject) {
		if (! getNaturalProjectsToFlush().contains(naturalProject)) {
			getNaturalProjectsToFlush().add(naturalProject);
		}
	}

	/**
	 * Instances are obtained through create().
	 */
	private NaturalProjectExcludesResourceChangeListener() {
		super();
	}

	private void handleFolders(IResourceDelta delta) throws CoreException {
		// The visitor calls this only for FOLDER resources, so the cast holds.
		IFolder folder = (IFolder) delta.getResource();

		if (! NaturalProject.isNaturalProject(folder.getProject())) {
			return;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
		if (naturalProject == null) {
			return;
		}
		// Only a Natural-Libraries folder directly under the project is skipped; a folder of that
		// name deeper down is handled like any other.
		if (folder.getName().equals("Natural-Libraries")) {
			if (folder.getParent() instanceof IProject) {
				return;
			}
		}

		// A delta whose flags hold MOVED_TO is treated as a move, whatever other flags it carries.
		if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
			this.handleMoveFolder(delta, naturalProject, folder);
		} else if (delta.getKind() == IResourceDelta.REMOVED) {
			this.handleRemoveFolder(naturalProject, folder);
		}
	}

	private void handleFiles(IResourceDelta delta) {
		IFile file = (IFile) delta.getResource();

		if (! NaturalProject.isNaturalProject(file.getProject())) {
			return;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null) {
			return;
		}

		// The name must match and the parent must be the project itself; a .excludes file in a
		// subfolder falls through to the move and remove handling below.
		if (file.getName().equals(".excludes")
			&& file.getParent() instanceof IProject) {

			if (this.isIgnoreExcludeFileChange()) {
				this.setIgnoreExcludeFileChange(false);
				return;
			}

			if ( (delta.getKind() == IResourceDelta.ADDED	)
				 ||
				 (delta.getKind() == IResourceDelta.REMOVED	)
				 ||
				 (delta.getKind() == IResourceDelta.CHANGED && (((delta.getFlags() & IResourceDelta.CONTENT) != 0)))
			    )
			{
				// Re-read the excludes file only in these cases
				// (ignore markers!)
				naturalProject.getProjectExcludes().readExcludesFile();
			}

			// ...and finally tell all interested listeners that a change occurred.
			//
			NaturalProjectExcludes.callExcludesChangedListener(naturalProject.getProject(), true);
		} else if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
			this.handleMoveFile(delta, naturalProject, file);
		} else if (delta.getKind() == IResourceDelta.REMOVED) {
			this.handleRemoveFile(naturalProject, file);
		}
	}

	private void handleMoveFolder(IResourceDelta delta, INaturalProject naturalProject, IFolder folder) {
		// Excludes of a folder whose old name passes checkName are stored under that library name,
		// otherwise under its full workspace path such as "/P/src/a".
		boolean oldNameValid = NaturalLibrary.checkName(naturalProject, folder.getName());
		boolean newNameValid = NaturalLibrary.checkName(naturalProject, delta.getMovedToPath().lastSegment());

		ENaturalObjectType[] types = null;
		String[] fileNamePatterns = null;

		if (oldNameValid) {
			if (! newNameValid) {
				// Moving a library to a name that fails checkName returns here and leaves its
				// excludes untouched.
				return;
			}
			types = naturalProject.getProjectExcludes().getObjectTypesOfLibraryName(folder.getName());
			fileNamePatterns = naturalProject.getProjectExcludes().getObjectNamePatternsOfLibraryName(folder.getName());
			if (types.length == 0 && fileNamePatterns.length == 0) {
				return;
			}
			naturalProject.getProjectExcludes().removeLibraryName(folder.getName());
		} else {
			types = naturalProject.getProjectExcludes().getObjectTypesOfFolder(folder.getFullPath().toString());
			fileNamePatterns = naturalProject.getProjectExcludes().getObjectNamePatternsOfFolder(folder.getFullPath().toString());
			if (types.length == 0 && fileNamePatterns.length == 0) {
				return;
			}
			naturalProject.getProjectExcludes().removeFolder(folder.getFullPath().toString());
		}

		// Entries are re-added under the new key only when both names are valid or both invalid.
		// Example: LIB1 renamed to LIB2 moves its entries to LIB2, and /P/a moved to /P/b re-keys
		// them under "/P/b". When only the new name is valid, the removed entries are not
		// re-added, but the project is still queued for a flush.
		if (oldNameValid == newNameValid) {
			if (newNameValid) {
				naturalProject.getProjectExcludes().setLibraryName(
					delta.getMovedToPath().lastSegment(),
					types,
					fileNamePatterns);
			} else {
				naturalProject.getProjectExcludes().setFolder(
					delta.getMovedToPath().toString(),
					types,
					fileNamePatterns);
			}
		}

		this.flushExcludesFile(naturalProject);
	}

	private void handleRemoveFolder(INaturalProject naturalProject, IFolder folder) {
		// Entries are looked up by the folder resource; the project is queued only when there were
		// entries and remove reports that it removed something.
		ENaturalObjectType[] types = naturalProject.getProjectExcludes().getObjectTypes(folder);
		String[] fileNamePatterns = naturalProject.getProjectExcludes().getObjectNamePatterns(folder);

		if (types.length == 0 && fileNamePatterns.length == 0) {
			return;
		}
		if (! naturalProject.getProjectExcludes().remove(folder)) {
			return;
		}
		this.flushExcludesFile(naturalProject);
	}

	private void handleMoveFile(IResourceDelta delta, INaturalProject naturalProject, IFile file) {
		try {
			String filePath = file.getFullPath().toString();
			// The file path is removed first; only if that removal succeeds is the project queued
			// and the new path registered through setFile.
			if (! naturalProject.getProjectExcludes().removeFile(filePath)) {
				return;
			}
			this.flushExcludesFile(naturalProject);
			naturalProject.getProjectExcludes().setFile(delta.getMovedToPath().toString());
		} catch (Exception e) {
			// do nothing.
		}
	}

	private void handleRemoveFile(INaturalProject naturalProject, IFile file) {
		try {
			// Any exception, including one from NaturalObject.create, drops this delta without
			// logging.
			if (! naturalProject.getProjectExcludes().remove(NaturalObject.create(file))) {
				return;
			}
			this.flushExcludesFile(naturalProject);
		} catch (Exception e) {
			// do nothing.
		}
	}

	/**
	 * Job to flush the project excludes.
	 *
	 */
	private class FlushJob extends Job {

		/**
		 * The job holds arrays copied when it is built, so clearing the listener's lists right
		 * after scheduling does not affect it.
		 */
		private INaturalProject[] naturalProjectsToFlush = null;
		private INaturalProject[] naturalProjectsToRefresh = null;

		private INaturalProject[] getNaturalProjectsToFlush() {
			return this.naturalProjectsToFlush;
		}

		private INaturalProject[] getNaturalProjectsToRefresh() {
			return this.naturalProjectsToRefresh;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job.run(IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// All flushes run before any refresh. A failed refresh is logged and the loop goes on
			// to the next project.
			for (INaturalProject naturalProject : this.getNaturalProjectsToFlush()) {
				naturalProject.getProjectExcludes().flush();
			}
			for (INaturalProject naturalProject : this.getNaturalProjectsToRefresh()) {
				try {
					naturalProject.getProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					NaturalLog.logError(e);
				}
			}

			this.done(Status.OK_STATUS);
			return Status.OK_STATUS;
		}

		/**
		 * Flush Job
		 *
		 * @param naturalProjectsToFlush The Natural projects to flush.
		 * @param naturalProjectsToRefresh The Natural projects to refresh.
		 */
		public FlushJob(
			INaturalProject[] naturalProjectsToFlush,
			INaturalProject[] naturalProjectsToRefresh)
		{
			super("Flush project structure");

			this.naturalProjectsToFlush = naturalProjectsToFlush;
			this.naturalProjectsToRefresh = naturalProjectsToRefresh;
		}
	}

	/**
	 * Provide an instance of the resource change listener.
	 *
	 * @return Instance of this class
	 */
	public static NaturalProjectExcludesResourceChangeListener create() {
		return new NaturalProjectExcludesResourceChangeListener();
	}

	/**
	 * Respond to change events.
	 *
	 * @param event Project change event.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {

		// Other event types, such as pre-delete or pre-build, are ignored.
		if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
			return;
		}

		// Clearing here drops entries left by an earlier call that hit a CoreException before its
		// own clearing.
		this.naturalProjectsToFlush.clear();
		this.naturalProjectsToRefresh.clear();

		final IResourceDelta delta = event.getDelta();
		IResourceDeltaVisitor listener = new IResourceDeltaVisitor() {

			/**
			 * @see IResourceDeltaVisitor#visit(IResourceDelta)
			 */
			@Override
			public boolean visit(IResourceDelta delta) throws CoreException {

				// Each delta's exception is logged separately, so one failing resource does not
				// stop the rest of the walk.
				try {
					switch (delta.getResource().getType()) {
						case IResource.FILE:
							handleFiles(delta);
							break;

						case IResource.FOLDER:
							handleFolders(delta);
							break;

						default:
							break;
					}
				} catch (Exception e) {
					NaturalLog.logError(e);
				}

				// Returning true makes the walk visit children, so a folder and every file under
				// it are each handled.
				return true; // go down the resource tree!
			}
		};

		try {
			delta.accept(listener);
			// When nothing was queued, no job is created.
			if (this.naturalProjectsToFlush.size() == 0 && this.naturalProjectsToRefresh.size() == 0) {
				return;
			}
			FlushJob job = new FlushJob(
				this.getNaturalProjectsToFlush().toArray(new INaturalProject[0]),
				this.getNaturalProjectsToRefresh().toArray(new INaturalProject[0]));
			job.schedule();
			this.naturalProjectsToFlush.clear();
			this.naturalProjectsToRefresh.clear();
		} catch (CoreException e) {
			NaturalLog.logError(e);
		}
	}

	/**
	 * @param ignoreExcludeFileChange the ignoreExcludeFileChange to set
	 */
	public void setIgnoreExcludeFileChange(boolean ignoreExcludeFileChange) {
		// The flag is read and reset by handleFiles when the next root .excludes delta arrives.
		this.ignoreExcludeFileChange = ignoreExcludeFileChange;
	}
}
