/*
 * Routes each element of a workbench selection to a hook chosen by its kind: Natural project,
 * library, folder, object or navigator container. processSelection hands every element to
 * handleObject. handleObject adapts the element to a resource, looks up its Natural project and
 * dispatches to one of the hooks, which do nothing here so subclasses override only the ones they
 * need. hasDirtyExcludesEditor, isExcluded and isFullyExcluded test the same kind of selection
 * against each owning project's excludes settings without changing any state, so they can be
 * called before processing. No object processor is supplied, and handleExcluded answers false.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.common.tools.external.Adapter;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractServerAccessHandler extends AbstractNaturalObjectHandler
{
    /**
     * Returns true when an open editor on the active page has unsaved changes to the excludes file
     * of any project that owns a selected resource. It first gathers those excludes files, then
     * scans the dirty editors whose input is a workspace file. It returns false when there is no
     * active window or page, the selection is not structured, or no excludes file was found.
     */
    protected boolean hasDirtyExcludesEditor(ISelection selection)
    {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null)
        {
            return false;
        }
        IWorkbenchPage page = workbenchWindow.getActivePage();
        if (page == null)
        {
            return false;
        }
        if ((selection instanceof IStructuredSelection) == false)
        {
            return false;
        }

        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        // Used as a set: key and value are the same file. Several selected resources from one
        // project collapse to a single entry, and get returns null for any file that is not an
        // excludes file.
        LinkedHashMap<IFile, IFile> excludesFiles = new LinkedHashMap<IFile, IFile>();
        for (Object selectedObject : structuredSelection.toList())
        {
            IResource resource = (IResource) Adapter.getAdapter(selectedObject, IResource.class);
            if (resource == null)
            {
                continue;
            }
            final INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
            if (naturalProject == null)
            {
                continue;
            }
            IFile excludesFile = naturalProject.getProjectExcludes().getExcludesFile();
            if (excludesFile == null)
            {
                continue;
            }
            excludesFiles.put(excludesFile, excludesFile);
        }

        // With no excludes file to look for, the editor scan is skipped entirely.
        if (excludesFiles.size() == 0)
        {
            return false;
        }

        for (IEditorReference editorReference : page.getEditorReferences())
        {
            try
            {
                // Clean editors are skipped first, before their input is read.
                if (editorReference.isDirty() == false)
                {
                    continue;
                }
                IEditorInput editorInput = editorReference.getEditorInput();
                if ((editorInput instanceof IFileEditorInput) == false)
                {
                    continue;
                }
                IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
                IFile file = fileEditorInput.getFile();
                // Maps the editor's file to itself when it is one of the gathered excludes files,
                // or to null otherwise.
                file = excludesFiles.get(file);
                if (file == null)
                {
                    continue;
                }
                return true;
            }
            catch (PartInitException e)
            {
            }
        }
        return false;
    }

    /**
     * Answers false for every project and resource.
     */
    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource resource)
    {
        return false;
    }

    /**
     * Passes each selected element in order to handleObject; the monitor and job are not
     * consulted. Returns false only for a null or empty selection, and true otherwise, even when
     * every element was skipped.
     */
    @Override
    protected boolean processSelection(IStructuredSelection structuredSelection, IProgressMonitor monitor, Job job)
    {
        if ((structuredSelection == null) || structuredSelection.isEmpty())
        {
            return false;
        }
        for (Object selectedObject : structuredSelection.toList())
        {
            handleObject(selectedObject);
        }
        return true;
    }

    /**
     * Drops the element when it adapts to no resource or the resource's project is not a Natural
     * project. Navigator containers are tested before the resource kind, so a container is
     * expanded into its children instead of being handled as the project or folder it adapts to.
     */
    protected void handleObject(Object selectedObject)
    {
        IResource resource = (IResource) Adapter.getAdapter(selectedObject, IResource.class);
        if ((resource instanceof IResource) == false)
        {
            return;
        }
        INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
        if (naturalProject == null)
        {
            return;
        }
        if (selectedObject instanceof INaturalNavigatorContainer)
        {
            INaturalNavigatorContainer naturalNavigatorContainer = (INaturalNavigatorContainer) selectedObject;
            handleNaturalNavigatorContainer(naturalNavigatorContainer);
        }
        else if ((resource instanceof IProject) == true)
        {
            handleNaturalProject(naturalProject);
        }
        else if ((resource instanceof IFolder) == true)
        {
            IFolder folder = (IFolder) resource;
            // The library root folder stands for the whole project, so the project hook runs
            // instead of a folder or library hook.
            if (naturalProject.getProjectStructure().isLibraryRootFolder(folder) == true)
            {
                handleNaturalProject(naturalProject);
            }
            else
            {
                try
                {
                    // A folder counts as a library only if create succeeds, checkName accepts its
                    // name for this project, and isSubFolder is false. Every other case, including
                    // create throwing, falls back to handleFolder.
                    INaturalLibrary naturalLibrary = NaturalLibrary.create(folder);
                    if ((NaturalLibrary.checkName(naturalProject, folder.getName())) && (NaturalLibrary.isSubFolder(folder) == false))
                    {
                        handleLibrary(naturalLibrary);
                    }
                    else
                    {
                        handleFolder(naturalProject, folder);
                    }
                }
                catch (NaturalLibraryException e)
                {
                    handleFolder(naturalProject, folder);
                }
            }
        }
        else if ((resource instanceof IFile) == true)
        {
            
            // Files that cannot be turned into a Natural object throw and are skipped silently, so
            // other files in a selection are ignored.
            try
            {
                INaturalObject naturalObject = NaturalObject.create((IFile)resource);
                handleNaturalObject(naturalObject);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Empty hooks: a subclass overrides only those it needs.
     */
    protected void handleNaturalProject(INaturalProject naturalProject)
    {
    }

    protected void handleLibrary(INaturalLibrary naturalLibrary)
    {
    }

    protected void handleFolder(INaturalProject naturalProject, IFolder folder)
    {
    }

    /**
     * Returns true at the first selected element that any exclude applies to. Virtual navigator
     * folders are judged by their descendants, projects by whether the project has any excludes,
     * and libraries by library excludes. Folders inside the library root use their own excludes,
     * other folders the project-wide check, and files use whether their Natural object is
     * excluded. Elements without a resource or project, and failures creating a library or object,
     * count as not excluded.
     */
    protected boolean isExcluded(ISelection selection)
    {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null)
        {
            return false;
        }
        IWorkbenchPage page = workbenchWindow.getActivePage();
        if (page == null)
        {
            return false;
        }
        if ((selection instanceof IStructuredSelection) == false)
        {
            return false;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        for (Object selectedObject : structuredSelection.toList())
        {
            IResource resource = (IResource) Adapter.getAdapter(selectedObject, IResource.class);
            if (resource == null)
            {
                continue;
            }
            INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
            if (naturalProject == null)
            {
                continue;
            }
            NaturalProjectExcludes projectExcludes = naturalProject.getProjectExcludes();
            // A virtual navigator folder has no single folder to test, so its children are
            // searched instead.
            if (((selectedObject instanceof INaturalNavigatorFolder) == true)
                    && (((INaturalNavigatorFolder) selectedObject).isVirtual() == true))
            {
                INaturalNavigatorFolder naturalNavigatorFolder = (INaturalNavigatorFolder) selectedObject;
                if (isFolderExcluded(projectExcludes, naturalNavigatorFolder))
                {
                    return true;
                }
            }
            else if ((resource instanceof IProject) == true)
            {
                if (projectExcludes.hasExcludes() == true)
                {
                    return true;
                }
            }
            else if ((resource instanceof IFolder) == true)
            {
                // The library test comes first, so a library folder is judged by library-level
                // excludes, not by the library-root folder test below.
                if (NaturalLibrary.isLibrary((IFolder) resource) == true)
                {
                    try
                    {
                        INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) resource);
                        if (projectExcludes.hasExcludes(naturalLibrary) == true)
                        {
                            return true;
                        }
                    }
                    catch (NaturalLibraryException e)
                    {
                    }
                }
                else if (naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) resource) == true)
                {
                    if (projectExcludes.hasExcludes((IFolder) resource))
                    {
                        return true;
                    }
                }
                else
                {
                    if (projectExcludes.hasExcludes() == true)
                    {
                        return true;
                    }
                }
            }
            else if ((resource instanceof IFile) == true)
            {
                try
                {
                    INaturalObject naturalObject = NaturalObject.create((IFile)resource);
                    if (projectExcludes.isExcluded(naturalObject) == true)
                    {
                        return true;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        return false;
    }

    /**
     * Mirrors isExcluded with the opposite quantifier: it returns false at the first selected
     * element that is not completely excluded, and true otherwise. Elements that do not adapt,
     * lack a Natural project or fail object creation are skipped, so an empty selection, or one
     * made only of such elements, yields true. No active window or page, or a selection that is
     * not structured, yields false.
     */
    protected boolean isFullyExcluded(ISelection selection)
    {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null)
        {
            return false;
        }
        IWorkbenchPage page = workbenchWindow.getActivePage();
        if (page == null)
        {
            return false;
        }
        if ((selection instanceof IStructuredSelection) == false)
        {
            return false;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        for (Object selectedObject : structuredSelection.toList())
        {
            IResource resource = (IResource) Adapter.getAdapter(selectedObject, IResource.class);
            if (resource == null)
            {
                continue;
            }
            INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
            if (naturalProject == null)
            {
                continue;
            }
            NaturalProjectExcludes projectExcludes = naturalProject.getProjectExcludes();
            // Virtual navigator elements are judged by all of their descendants through
            // isFolderFullyExcluded.
            if (((selectedObject instanceof INaturalNavigatorResource) == true)
                    && (((INaturalNavigatorResource) selectedObject).isVirtual() == true))
            {
                INaturalNavigatorFolder naturalNavigatorFolder = (INaturalNavigatorFolder) selectedObject;
                if (isFolderFullyExcluded(projectExcludes, naturalNavigatorFolder) == false)
                {
                    return false;
                }
            }
            else if ((resource instanceof IProject) == true)
            {
                if (projectExcludes.isFullyExcluded() == false)
                {
                    return false;
                }
            }
            else if ((resource instanceof IFolder) == true)
            {
                // Unlike isExcluded there is no library branch here. Folders inside the library
                // root use folder-level full exclusion, and all other folders the project-wide
                // flag.
                if (naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) resource) == true)
                {
                    if (projectExcludes.isFullyExcluded((IFolder) resource) == false)
                    {
                        return false;
                    }
                }
                else
                {
                    if (projectExcludes.isFullyExcluded() == false)
                    {
                        return false;
                    }
                }
            }
            else if ((resource instanceof IFile) == true)
            {
                try
                {
                    INaturalObject naturalObject = NaturalObject.create((IFile)resource);
                    if (projectExcludes.isExcluded(naturalObject) == false)
                    {
                        return false;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        return true;
    }

    /**
     * Recursive all-check: every descendant file must have a file exclude and every subfolder must
     * pass the same test, so a folder with no children counts as fully excluded. Example: with
     * children file a excluded and file b not, the loop returns false when it reaches b.
     */
    protected boolean isFolderFullyExcluded(NaturalProjectExcludes projectExcludes, INaturalNavigatorFolder naturalNavigatorFolder)
    {
        for (INaturalNavigatorResource naturalNavigatorResource : naturalNavigatorFolder.getChildren(true))
        {
            if ((naturalNavigatorResource instanceof INaturalNavigatorFolder) == true)
            {
                if (isFolderFullyExcluded(projectExcludes, (INaturalNavigatorFolder) naturalNavigatorResource) == false)
                {
                    return false;
                }
            }
            else if ((naturalNavigatorResource instanceof INaturalNavigatorFile) == true)
            {
                // Files are looked up by their full workspace path converted to a string.
                if (projectExcludes.hasFileExcludes(((IFile) naturalNavigatorResource.getResource()).getFullPath().toString()) == false)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Recursive any-check: true at the first descendant with a matching folder or file exclude,
     * false if none is found. A non-virtual subfolder is looked up by its own path before the
     * search goes into it. A virtual subfolder has no path to look up and is only searched
     * through.
     */
    protected boolean isFolderExcluded(NaturalProjectExcludes projectExcludes, INaturalNavigatorFolder naturalNavigatorFolder)
    {
        for (INaturalNavigatorResource naturalNavigatorResource : naturalNavigatorFolder.getChildren(true))
        {
            if ((naturalNavigatorResource instanceof INaturalNavigatorFolder) == true)
            {
                if (naturalNavigatorResource.isVirtual() == false)
                {
                    if (projectExcludes.hasFolderExcludes(((IFolder) naturalNavigatorResource.getResource()).getFullPath().toString()) == true)
                    {
                        return true;
                    }
                }
                if (isFolderExcluded(projectExcludes, (INaturalNavigatorFolder) naturalNavigatorResource))
                {
                    return true;
                }
            }
            else if ((naturalNavigatorResource instanceof INaturalNavigatorFile) == true)
            {
                if (projectExcludes.hasFileExcludes(((IFile) naturalNavigatorResource.getResource()).getFullPath().toString()) == true)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Feeds each child back into handleObject, so nested containers are walked depth-first and
     * every leaf reaches the hook for its kind.
     */
    protected void handleNaturalNavigatorContainer(INaturalNavigatorContainer naturalNavigatorContainer)
    {
        for (INaturalNavigatorResource naturalNavigatorResource : naturalNavigatorContainer.getChildren(true))
        {
            handleObject(naturalNavigatorResource);
        }
    }

    protected void handleNaturalObject(INaturalObject naturalObject)
    {
    }

    /**
     * Supplies no processor.
     */
    @Override
    protected NaturalObjectProcessor getNaturalObjectProcessor(Job job)
    {
        return null;
    }
}
