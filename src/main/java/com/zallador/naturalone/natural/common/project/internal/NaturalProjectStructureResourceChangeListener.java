/*
 * Reacts to workspace POST_CHANGE events by walking the resource delta and updating the cached
 * structure of each affected Natural project. resourceChanged clears two instance lists and lets a
 * visitor send project, folder and file deltas to the handle methods. Those methods record
 * projects whose paths file must be flushed or whose resources must be refreshed. After the walk,
 * the collected projects are copied into arrays and handed to a background FlushJob, so the flush
 * and refresh happen after the notification returns. Folder handling separates the library root
 * folder, renames within one parent, moves, removals and additions.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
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
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Listen to all resource changes in the whole workspace and delegate the real
 * changes to all related Natural projects.
 * 
 */
public class NaturalProjectStructureResourceChangeListener implements
        IResourceChangeListener {

    /**
     * Projects whose library mappings changed during the current delta walk; flushPathsFile keeps
     * duplicates out, and the list is emptied at the start and end of each event.
     */
    private List<INaturalProject> naturalProjectsToFlush = new ArrayList<INaturalProject>();
    /**
     * Projects whose Natural-Libraries root folder was added or removed during the current walk;
     * FlushJob refreshes each one from disk.
     */
    private List<INaturalProject> naturalProjectsToRefresh = new ArrayList<INaturalProject>();

    private List<INaturalProject> getNaturalProjectsToFlush() {
        return this.naturalProjectsToFlush;
    }

    private List<INaturalProject> getNaturalProjectsToRefresh() {
        return this.naturalProjectsToRefresh;
    }

    /**
     * Instances come only from create().
     */
    private NaturalProjectStructureResourceChangeListener() {
        // hidden
    }

    /**
     * Queues a project for a paths-file flush once per event; a second change to the same project
     * adds nothing.
     */
    private void flushPathsFile(INaturalProject naturalProject) {
        if (!getNaturalProjectsToFlush().contains(naturalProject)) {
            getNaturalProjectsToFlush().add(naturalProject);
        }
    }

    /**
     * For an added project delta, points the Natural project's structure at the delta's project
     * resource; projects that are not Natural projects are skipped.
     */
    private void handleProjects(IResourceDelta delta) throws CoreException {
        if (delta.getKind() != IResourceDelta.ADDED  || 
            (delta.getFlags() | IResourceDelta.MOVED_TO) == 0) { return; }
        IProject project = (IProject) delta.getResource();
        INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
        if (naturalProject == null) { return; }
        naturalProject.getProjectStructure().setProject((IProject) delta.getResource());
    }

    /**
     * Handles the Natural-Libraries folder directly under a project. Only additions and removals
     * matter: the root name is recomputed, the project is queued once for a refresh, and every
     * stored folder list is dropped.
     */
    private void handleRootFolder(IResourceDelta delta,
            INaturalProject naturalProject) {

        int kind = delta.getKind();

        if (kind != IResourceDelta.ADDED && kind != IResourceDelta.REMOVED) { return; }

        naturalProject.getProjectStructure().updateRootName();

        if (!getNaturalProjectsToRefresh().contains(naturalProject)) {
            getNaturalProjectsToRefresh().add(naturalProject);
        }

        naturalProject.getProjectStructure().resetStoredFolderLists();
    }

    /**
     * Routes a folder delta. The root library folder goes to handleRootFolder, a folder with
     * MOVED_TO is split into rename or move by comparing parent paths, and plain removals and
     * additions follow.
     */
    private void handleFolders(IResourceDelta delta) throws CoreException {

        IFolder folder = (IFolder) delta.getResource();
        INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());

        if (naturalProject == null) { return; }

        if (folder.getName().equals("Natural-Libraries") &&
            folder.getParent() instanceof IProject) {
            handleRootFolder(delta, naturalProject);
            return;
        }

        // Taken whenever MOVED_TO is among the flags. The same parent path means a rename in place,
        // e.g. /P/a/X to /P/a/Y; any other target is a move.
        if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
            if (folder.getFullPath().removeLastSegments(1).equals(
                    delta.getMovedToPath().removeLastSegments(1))) {
                handleRenameFolder(delta, naturalProject, folder);
            } else {
                handleMoveFolder(delta, naturalProject, folder);
            }
        } else if (delta.getKind() == IResourceDelta.REMOVED) {
            handleRemoveFolder(naturalProject, folder);
        } else if (delta.getKind() == IResourceDelta.ADDED) {
            handleAddedFolder(naturalProject, folder);
        }
    }

    /**
     * Watches two files directly under the project: .paths, whose mapping is reread when it is
     * added, removed or its content changes, and .natural, whose properties load when it is added.
     */
    private void handleFiles(IResourceDelta delta) {
        IFile file = (IFile) delta.getResource();
        if (!NaturalProject.isNaturalProject(file.getProject())) { return; }

        INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
        if (naturalProject == null) { return; }

        if (file.getName().equals(".paths") &&
            file.getParent() instanceof IProject) {
            if (delta.getKind() == IResourceDelta.ADDED ||
                delta.getKind() == IResourceDelta.REMOVED ||
                (delta.getKind() == IResourceDelta.CHANGED &&
                (delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
                naturalProject.getProjectStructure().readPathsFile();
            }
            // Structure listeners are notified for every delta on .paths, even when nothing was
            // reread, such as a change that touched only markers.
            NaturalProjectStructure.callStructureChangedListener(naturalProject.getProject(), true);
        }
        if (file.getName().equals(".natural") &&
            file.getParent() instanceof IProject) {
            if (delta.getKind() == IResourceDelta.ADDED) {
                naturalProject.loadNaturalProperties();
            }
        }
    }

    /**
     * Handles a folder renamed within its parent. Stored lists of the enclosing library are
     * dropped both before and after the mapping update. When the folder maps to a library and
     * either name fails NaturalLibrary.checkName, the mapping is adjusted and the paths file is
     * queued; when both names pass, no mapping changes.
     */
    private void handleRenameFolder(IResourceDelta delta,
            INaturalProject naturalProject, IFolder folder) {

        String libraryName;

        libraryName = naturalProject.getProjectStructure().findLibraryName(
                folder);

        if (libraryName.length() > 0) {
            naturalProject.getProjectStructure().resetStoredFolderList(
                    libraryName);
        }

        libraryName = naturalProject.getProjectStructure().getLibraryName(
                folder);

        if (libraryName.length() > 0) {
            NaturalProjectStructure projectStructure = naturalProject.getProjectStructure();

            boolean oldNameValid = NaturalLibrary.checkName(naturalProject, folder.getName());
            boolean newNameValid = NaturalLibrary.checkName(naturalProject, 
                                                            delta.getMovedToPath().lastSegment());

            // Example: a valid old name with an invalid new name maps the new path to the library;
            // an invalid old name with a valid new name only clears the old entry; two invalid
            // names clear the old entry and map the new path.
            if (!oldNameValid || !newNameValid)
            {
                if (oldNameValid) {
                    projectStructure.set(delta.getMovedToPath().toString(), libraryName);
                } else {
                    projectStructure.set(folder, "");
                    if (! newNameValid) {
                        projectStructure.set(delta.getMovedToPath().toString(), libraryName);
                    }
                }
                flushPathsFile(naturalProject);
            }
        }

        libraryName = naturalProject.getProjectStructure().findLibraryName(
                folder);
        if (libraryName.length() > 0) {
            naturalProject.getProjectStructure().resetStoredFolderList(
                    libraryName);
        }
    }

    /**
     * When the folder's library name differs from its folder name, the old mapping is cleared and
     * the name is re-mapped at the target path, in the target project when the path names another
     * project. Otherwise only the enclosing library's stored folder list is dropped.
     */
    private void handleMoveFolder(IResourceDelta delta,
            INaturalProject naturalProjectIn, IFolder folder) {

        INaturalProject naturalProject = naturalProjectIn;
        String libraryName = naturalProject.getProjectStructure()
                .getLibraryName(folder);

        if (libraryName.length() > 0
                && !libraryName.equals(folder.getName())) {
            naturalProject.getProjectStructure().set(folder, "");
            flushPathsFile(naturalProject);

            IPath path = delta.getMovedToPath();
            // For a target such as /Q/libs/X, segment 0 is Q; if Q differs from the source
            // project's name, Q's Natural project is looked up and may be null.
            if (delta.getMovedToPath().segmentCount() > 1) {

                String projectName = path.segment(0);
                if (!projectName.equals(naturalProject.getProject().getName())) {
                    naturalProject = NaturalProject
                            .getNaturalProject(ResourcesPlugin.getWorkspace()
                                    .getRoot().getProject(projectName));
                }
            }

            // When the target is not a Natural project, the library mapping is dropped rather than
            // carried over, since the old entry is already cleared.
            if (naturalProject != null) {
                naturalProject.getProjectStructure().set(path.toString(),
                        libraryName);
                flushPathsFile(naturalProject);
            }
        } else {

            if (libraryName.length() == 0) {
                libraryName = naturalProject.getProjectStructure()
                        .findLibraryName(folder);
            }

            if (libraryName.length() > 0) {
                naturalProject.getProjectStructure().resetStoredFolderList(
                        libraryName);
            }
        }
    }

    /**
     * Clears a mapping whose library name differs from the folder name and queues a flush. It then
     * drops the stored folder list of the folder's library, looking the library up through
     * findLibraryName when getLibraryName gave none.
     */
    private void handleRemoveFolder(INaturalProject naturalProject,
            IFolder folder) {
        String libraryName = naturalProject.getProjectStructure()
                .getLibraryName(folder);

        if (libraryName.length() > 0 && !libraryName.equals(folder.getName())) {
            naturalProject.getProjectStructure().set(folder, "");
            flushPathsFile(naturalProject);
        }

        if (libraryName.length() == 0) {
            libraryName = naturalProject.getProjectStructure()
                    .findLibraryName(folder);
        }

        if (libraryName.length() > 0) {
            naturalProject.getProjectStructure().resetStoredFolderList(
                    libraryName);
        }
    }

    /**
     * A new folder inside a library only drops that library's stored folder list; folders outside
     * any library are ignored.
     */
    private void handleAddedFolder(INaturalProject naturalProject,
            IFolder folder) {

        String libraryName = naturalProject.getProjectStructure()
                .findLibraryName(folder);
        if (libraryName.length() == 0) { return; }

        naturalProject.getProjectStructure().resetStoredFolderList(libraryName);
    }

    /**
     * Background job holding array snapshots of both queues, so the listener's lists can be reused
     * for the next event while it runs. Every flush runs before any refresh.
     */
    private class FlushJob extends Job {

        private INaturalProject[] naturalProjectsToFlush = null;
        private INaturalProject[] naturalProjectsToRefresh = null;

        private INaturalProject[] getNaturalProjectsToFlush() {
            return this.naturalProjectsToFlush;
        }

        private INaturalProject[] getNaturalProjectsToRefresh() {
            return this.naturalProjectsToRefresh;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            for (INaturalProject naturalProject : getNaturalProjectsToFlush()) {
                naturalProject.getProjectStructure().flush();
            }
            for (INaturalProject naturalProject : getNaturalProjectsToRefresh()) {
                // A failed refresh of one project is logged, and the remaining projects are still
                // refreshed.
                try {
                    naturalProject.getProject().refreshLocal(
                            IResource.DEPTH_INFINITE,  monitor);
                } catch (CoreException e) {
                    NaturalLog.logError(e); 
                }
            }
            done(Status.OK_STATUS);
            return Status.OK_STATUS;
        }

        public FlushJob(INaturalProject[] naturalProjectsToFlush, INaturalProject[] naturalProjectsToRefresh) {
            super("Flush project structure");
            this.naturalProjectsToFlush = naturalProjectsToFlush;
            this.naturalProjectsToRefresh = naturalProjectsToRefresh;
        }
    }

    /**
     * Create the resource change listener.
     * 
     * @return Resource change listener
     */
    public static NaturalProjectStructureResourceChangeListener create() {
    	return new NaturalProjectStructureResourceChangeListener();
	}

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() != IResourceChangeEvent.POST_CHANGE) { return; }

        // Cleared first so that entries left by an earlier walk that threw before scheduling do
        // not carry into this event.
        naturalProjectsToFlush.clear();
        naturalProjectsToRefresh.clear();

        IResourceDelta delta = event.getDelta();

        // The visitor returns true for every delta so that child resources are visited too; an
        // exception in one handler is logged and does not stop the walk.
        IResourceDeltaVisitor listener = new IResourceDeltaVisitor() {
            @Override
            public boolean visit(IResourceDelta delta) throws CoreException {
                try {
                    switch (delta.getResource().getType()) {
                        case IResource.PROJECT:
                            handleProjects(delta); break;
                        case IResource.FILE:
                            handleFiles(delta); break;
                        case IResource.FOLDER:
                            handleFolders(delta); break;
                        default:
                    }
                } catch (Exception e) { NaturalLog.logError(e); }
                return true;
            }
        };

        try {
            delta.accept(listener);
            
            // No job is scheduled when nothing was queued.
            if (naturalProjectsToFlush.size() == 0 &&
                naturalProjectsToRefresh.size() == 0) { return; }
            
            // toArray copies the lists, so clearing them right after scheduling leaves the job's
            // arrays untouched.
            FlushJob job = new FlushJob(
                    getNaturalProjectsToFlush().toArray(new INaturalProject[0]),
                    getNaturalProjectsToRefresh().toArray(new INaturalProject[0]));
            job.schedule();
            naturalProjectsToFlush.clear();
            naturalProjectsToRefresh.clear();
        } catch (CoreException e) { NaturalLog.logError(e); }
    }
}
