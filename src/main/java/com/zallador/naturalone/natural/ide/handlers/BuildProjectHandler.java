/*
 * Starts a build of the Natural projects behind the current navigator selection, and is enabled
 * only while those projects have pending work. isEnabled checks the active part and collects the
 * owning projects into naturalProjectsToUpdate through onlyNaturalObjects. It then asks each
 * project's builder manager whether anything is waiting to be scratched, uploaded or cataloged.
 * execute hands that same list to the build processor, so it relies on isEnabled having run for
 * the current selection. The handler registers as a builder-finished listener when constructed and
 * unregisters in dispose; each notification calls handlerChanged so enablement can be recomputed.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.processor.external.BuildProjectProcessorStatics;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Builds the selected projects.
 * 
 */
public class BuildProjectHandler extends SelectionSensitiveHandler implements INaturalBuilderListener {
    /**
     * Filled during isEnabled and read by execute here and in CompareForBuildProjectHandler, so it
     * holds the projects from the last selection evaluated in a navigator.
     */
    protected ArrayList<INaturalProject> naturalProjectsToUpdate = new ArrayList<INaturalProject>();

    /**
     * Returns true as soon as one project's builder manager reports a count above zero; projects
     * without a builder are skipped, and an empty list gives false. Example: counts of 0 to
     * scratch, 0 to upload and 2 to catalog give true.
     */
    private boolean objectsToUpdate(ArrayList<INaturalProject> naturalProjects) {
        boolean objectsFound = false;

        for (INaturalProject naturalProject : naturalProjects) {
            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
            if (naturalBuilder == null) {
                continue;
            }
            NaturalBuilderManager naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
            if ((naturalBuilderManager.getNumberToScratch() > 0)
                    || (naturalBuilderManager.getNumberToUpload() > 0)
                    || (naturalBuilderManager.getNumberToCatalog() > 0)) {

                objectsFound = true;
                break;
            }
        }

        return objectsFound;
    }

    /**
     * Adds the distinct owning projects to naturalProjects and returns whether every selected
     * element is acceptable. An element with no resource is skipped. It returns false for a
     * resource that is not a project, folder or file, a closed project, a resource outside a
     * Natural project, a file in a temporary project, or a file the builder has no object for.
     */
    private boolean onlyNaturalObjects(IStructuredSelection structuredSelection,
            ArrayList<INaturalProject> naturalProjects) {
        // isEnabled passes this same field as naturalProjects, so clearing it here empties the
        // list about to be filled and no projects from an earlier selection remain.
        naturalProjectsToUpdate.clear();
        if ((structuredSelection == null) || structuredSelection.isEmpty()) {
            return false;
        }

        for (Object selectedObject : structuredSelection.toList()) {
            IResource resource = (IResource) Adapter.getAdapter(selectedObject,
                    IResource.class);
            if (resource == null) {
                continue;
            } else if (resource instanceof IProject) {
                if (!((IProject) resource).isOpen()) {
                    return false;
                }
                INaturalProject naturalProject = NaturalProject
                        .getNaturalProject((IProject) resource);
                if (naturalProject == null) {
                    return false;
                } else {
                    if (!naturalProjects.contains(naturalProject)) {
                        naturalProjects.add(naturalProject);
                    }
                }
            } else if (resource instanceof IFolder) {
                INaturalProject naturalProject = NaturalProject
                        .getNaturalProject(((IFolder) resource).getProject());
                if (naturalProject == null) {
                    return false;
                } else {
                    // The library root folder returns true at once, so selected elements after it
                    // are not examined.
                    if (naturalProject.getProjectStructure().isLibraryRootFolder((IFolder) resource)) {
                        naturalProjects.add(naturalProject);
                        return true;
                    } else {
                        INaturalLibrary naturalLibrary = null;
                        try {
                            naturalLibrary = NaturalLibrary.create((IFolder) resource);
                        } catch (NaturalLibraryException e) {
                            // A folder that is not a library is accepted only when the project
                            // reports subfolders for it; the project is then added and the method
                            // returns immediately.
                            if (naturalProject.getSubFolders((IFolder) resource).length > 0) {
                                naturalProjects.add(naturalProject);
                                return true;
                            } else {
                                return false;
                            }
                        }
                        // A null library with no exception also rejects the selection.
                        if (naturalLibrary == null) {
                            return false;
                        }
                        if (!naturalProjects.contains(naturalLibrary.getNaturalProject())) {
                            naturalProjects.add(naturalLibrary.getNaturalProject());
                        }
                    }
                }
            } else if (resource instanceof IFile) {
                INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFile) resource)
                        .getProject());
                if (naturalProject == null) {
                    return false;
                } else if (naturalProject.isTemporary()) {
                    return false;
                } else {
                    // A file is accepted only if the project's builder knows a Natural object for
                    // it.
                    INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
                    if (naturalBuilder == null) {
                        return false;
                    }
                    INaturalObject naturalObject = naturalBuilder.getNaturalObject((IFile) resource);
                    if (naturalObject == null) {
                        return false;
                    }
                    if (!naturalProjects.contains(naturalProject)) {
                        naturalProjects.add(naturalProject);
                    }
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Only common navigator views count as the source of the selection.
     */
    protected boolean isValidPart(IWorkbenchPart part) {
        if (part == null) {
            return false;
        }

        if (part instanceof CommonNavigator == false) {
            return false;
        }

        return true;
    }

    /**
     * Last computed enablement. It is returned unchanged while no window, page or part is active,
     * or the active part is not a navigator, so moving focus to an editor does not change the
     * command's state.
     */
    private boolean isEnabledState = false;

    @Override
    protected boolean isEnabled(ISelection selection) {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // keep the last state while no valid workbench context is available
        if (workbenchWindow == null) {
            return isEnabledState;
        }
        IWorkbenchPage page = workbenchWindow.getActivePage();
        if (page == null) {
            return isEnabledState;
        }
        IWorkbenchPart part = page.getActivePart();
        if (part == null) {
            return isEnabledState;
        }
        if (!isValidPart(part)) {
            return isEnabledState;
        }

        // Starts from disabled; only a fully accepted selection with pending work turns it back
        // on.
        isEnabledState = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            if (onlyNaturalObjects(structuredSelection, naturalProjectsToUpdate)) {
                boolean objectsFound = objectsToUpdate(naturalProjectsToUpdate);
                if (objectsFound) {
                    isEnabledState = true;
                }
            }
        }
        return isEnabledState;
    }

    /**
     * Registration here is paired with removal in dispose.
     */
    public BuildProjectHandler() {
        NaturalBuilder.addBuilderFinishedListener(this);
    }

    @Override
    public void dispose() {
        NaturalBuilder.removeBuilderFinishedListener(this);
    }

    /**
     * Uses the list gathered by the last enablement check rather than the event's selection; an
     * empty list gives an empty array.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        BuildProjectProcessorStatics.process(naturalProjectsToUpdate.toArray(new INaturalProject[0]));

        return null;
    }

    /**
     * A finished build can change the pending counts, so handlerChanged is called to have
     * enablement refreshed.
     */
    @Override
    public void listen(INaturalBuilder naturalBuilder) {
        handlerChanged();
    }

}
