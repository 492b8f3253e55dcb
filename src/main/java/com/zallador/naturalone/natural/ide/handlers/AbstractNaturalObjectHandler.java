/*
 * Base for commands that act on Natural objects chosen in a navigator or details view. isEnabled
 * checks the active part and the selection, and stores an acceptable selection in a field. execute
 * later reads that stored selection, weighs its size, may ask subclasses for confirmation, and
 * schedules a single lazily created background job. The job expands the selection into files
 * grouped by Natural project, hands that map to a processor supplied by the subclass, and then
 * calls jobTerminated. Subclasses may also override the checking, exclusion and confirmation
 * hooks.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderActionListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public abstract class AbstractNaturalObjectHandler extends SelectionSensitiveHandler {

  /**
   * Selection last accepted by isEnabled, read by both execute and ProcessJob. With no accepted
   * selection, execute counts zero and does nothing.
   */
  private IStructuredSelection structuredSelection = null;
  private ProcessJob processJob = null;
  /**
   * Last computed enablement, returned unchanged when there is no active window, no active page or
   * no supported part.
   */
  private boolean isEnabledState = false;
  /**
   * Weighted count shared by getNumberOfFiles and processSelection; both reset it to zero before
   * counting.
   */
  private int numberOfFiles = 0;

  /**
   * Background job that runs processSelection on the stored selection. Exceptions are logged
   * rather than rethrown, and the finally block calls jobTerminated whether or not processing
   * failed. The status returned is always OK.
   */
  private class ProcessJob extends Job {
    protected IStatus run(final IProgressMonitor monitor) {
      try {
        processSelection(structuredSelection, monitor, this);
      } catch (Exception e) {
        NaturalLog.logError(e);
      } finally {
        done(Status.OK_STATUS);
        jobTerminated();
      }
      return Status.OK_STATUS;
    }

    public ProcessJob(String jobName) {
      super(jobName);
    }
  }

  /**
   * True only when the selection is non-empty, every element adapts to IResource, and all adapted
   * resources share the first one's class. A file and a folder selected together, for example,
   * make it false.
   */
  private boolean sameKind(IStructuredSelection structuredSelection) {
    if (structuredSelection == null || structuredSelection.isEmpty()) {
      return false;
    }
    
    Object firstObject = null;
    for (Object object : structuredSelection.toList()) {
      if (firstObject == null) {
        if (!Adapter.isAdapterAvailable(object, IResource.class)) {
          return false;
        }
        firstObject = object;
      } else {
        if (!Adapter.isAdapterAvailable(object, IResource.class)) {
          return false;
        }
        if (!Adapter.getAdapter(firstObject, IResource.class).getClass().equals(Adapter.getAdapter(object, IResource.class).getClass())) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Accepts the selection when every adaptable element has the same resource class and at least
   * one element passes checkObject. An element is skipped, rather than rejecting the whole
   * selection, when it lacks a Natural project, belongs to a temporary project, has no builder, is
   * excluded or is not a Natural object.
   */
  private boolean checkSelection(IStructuredSelection structuredSelection) {
    if (structuredSelection == null || structuredSelection.isEmpty()) {
      return false;
    }
    
    if (!Adapter.isAdapterAvailable(structuredSelection.getFirstElement(), IResource.class)) {
      return false;
    }

    boolean success = false;
    Object firstObject = null;
    IProject project = null;
    INaturalProject naturalProject = null;
    INaturalBuilder naturalBuilder = null;
    for (Object object : structuredSelection.toList()) {
      if (!Adapter.isAdapterAvailable(object, IResource.class)) {
        continue;
      }
      IResource resource = (IResource) Adapter.getAdapter(object, IResource.class);

      if (firstObject == null) {
        firstObject = resource;
      } else if (!firstObject.getClass().equals(resource.getClass())) {
        return false;
      }

      // Once one element has passed, later elements are only checked for class. With two files
      // where the first passes, the second is never evaluated further.
      if (success) {
        continue;
      }
      
      if (project == null || !project.equals(resource.getProject())) {
        naturalProject = NaturalProject.getNaturalProject(resource.getProject());
        if (naturalProject == null || naturalProject.isTemporary()) {
          continue;
        }
        
        naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
        if (naturalBuilder == null) {
          continue;
        }
      }
      
      if (handleExcluded(naturalProject, resource)) {
        continue;
      }

      if (resource instanceof IFile) {
        INaturalObject naturalObject = naturalBuilder.getNaturalObject((IFile) resource);
        if (naturalObject == null) {
          continue;
        }
        
        success = checkObject(naturalProject, naturalObject);
      } else {
        if (resource instanceof IFolder) {
          // A folder that is not a library is still considered when the project reports sub
          // folders for it; otherwise it is skipped.
          try {
            NaturalLibrary.create((IFolder) resource);
          } catch (NaturalLibraryException e) {
            if (naturalProject.getSubFolders((IFolder) resource).length == 0) {
              continue;
            }
          }
        }
        
        success = checkObject(naturalProject, resource);
      }
    }

    return success;
  }

  protected boolean checkObject(INaturalProject naturalProject, Object object) {
    return true;
  }
  
  /**
   * Reports whether the resource is excluded, so checkSelection can skip it. A project is judged
   * by the whole-project flag. A library folder is judged by its library or its folder entry,
   * depending on NaturalLibrary.checkName. A non-library folder counts only if it is the library
   * root folder and the project is fully excluded. A file is judged by its Natural object.
   * Anything else, and a file without a builder or object, counts as not excluded.
   */
  protected boolean handleExcluded(INaturalProject naturalProject, IResource resource) {
    if (resource instanceof IProject) {
      return naturalProject.getProjectExcludes().isFullyExcluded();
    } else if (resource instanceof IFolder) {
      try {
        INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) resource);
        if (NaturalLibrary.checkName(naturalProject, ((IFolder) resource).getName())) {
          return naturalProject.getProjectExcludes().isFullyExcluded(naturalLibrary);
        } else {
          return naturalProject.getProjectExcludes().isFullyExcluded((IFolder) resource);
        }
      } catch (NaturalLibraryException e) {
        if (naturalProject.getProjectStructure().isLibraryRootFolder((IFolder) resource)) {
          return naturalProject.getProjectExcludes().isFullyExcluded();
        } else {
          return false;
        }
      }
    } else if (resource instanceof IFile) {
      INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
      if (naturalBuilder == null) {
        return false;
      }
      
      INaturalObject naturalObject = naturalBuilder.getNaturalObject((IFile) resource);
      if (naturalObject == null) {
        return false;
      }
      
      return naturalProject.getProjectExcludes().isExcluded(naturalObject);
    }
    
    return false;
  }

  /**
   * Hook asked by execute only when the weighted count is not 1; returning false cancels the
   * command. The default proceeds without asking.
   */
  protected boolean getConfirmation() {
    return true;
  }

  /**
   * Counts without building the object map, because with checkConfirmationRequired true
   * evaluateObject only adds weights. Two selected files give 2; one folder gives 1000000.
   */
  private int getNumberOfFiles(IStructuredSelection selection) {
    if (selection == null || selection.isEmpty()) {
      return 0;
    }
    
    numberOfFiles = 0;
    HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess = new HashMap<INaturalProject, List<INaturalObject>>();
    Object[] objects = selection.toList().toArray();
    for (Object object : objects) {
      evaluateObject(naturalObjectsToProcess, object, true);
    }
    return numberOfFiles;
  }

  protected boolean processSelection(IStructuredSelection selection, IProgressMonitor monitor, Job job) {
    if (selection == null || selection.isEmpty()) {
      return false;
    }
    
    numberOfFiles = 0;
    HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess = new HashMap<INaturalProject, List<INaturalObject>>();
    Object[] objects = selection.toList().toArray();
    for (Object object : objects) {
      evaluateObject(naturalObjectsToProcess, object, false);
    }
    
    // Returns the processor's result. An empty map reaches the processor when no selected element
    // resolves to a Natural object.
    return getNaturalObjectProcessor(job).process(naturalObjectsToProcess, monitor);
  }

  protected abstract NaturalObjectProcessor getNaturalObjectProcessor(Job job);

  /**
   * Resolves the element to a resource, directly or through an IMarker's resource, and ignores it
   * if neither works. Navigator containers are tested before the resource type, so they expand
   * through their navigator children rather than as plain folders. Containers, projects and
   * folders weigh 1000000, while single objects and files weigh 1. A count of exactly 1 therefore
   * means one file-like element. Other resource types add nothing.
   */
  private void evaluateObject(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, Object object, boolean checkConfirmationRequired) {
    IResource resource = (IResource) Adapter.getAdapter(object, IResource.class);
    if (resource == null) {
      IMarker marker = (IMarker) Adapter.getAdapter(object, IMarker.class);
      if (marker != null) {
        resource = marker.getResource();
      }
    }
    
    if (resource == null) {
      return;
    }

    if (object instanceof INaturalNavigatorContainer) {
      // In counting mode the container is not expanded, so its children add nothing beyond this
      // weight.
      if (!checkConfirmationRequired) {
        evaluateNaturalNavigatorContainer(naturalObjectsToProcess, (INaturalNavigatorContainer) object, checkConfirmationRequired);
      }
      numberOfFiles += 1000000;
    } else if (object instanceof INaturalNavigatorNaturalObject) {
      if (!checkConfirmationRequired) {
        evaluateNaturalObject(naturalObjectsToProcess, ((INaturalNavigatorNaturalObject) object).getNaturalObject());
      }
      numberOfFiles += 1;
    } else if (resource instanceof IProject) {
      if (!checkConfirmationRequired) {
        evaluateProject(naturalObjectsToProcess, (IProject) resource);
      }
      numberOfFiles += 1000000;
    } else if (resource instanceof IFolder) {
      if (!checkConfirmationRequired) {
        evaluateFolder(naturalObjectsToProcess, (IFolder) resource);
      }
      numberOfFiles += 1000000;
    } else if (resource instanceof IFile) {
      if (!checkConfirmationRequired) {
        evaluateFile(naturalObjectsToProcess, (IFile) resource);
      }
      numberOfFiles += 1;
    }
  }

  /**
   * Closed projects and projects without a Natural project contribute nothing. Otherwise the files
   * directly inside each of the project's sub folders are collected.
   */
  private void evaluateProject(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, IProject project) {
    if (!project.isOpen()) {
      return;
    }
    
    INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
    if (naturalProject == null) {
      return;
    }

    evaluateFolders(naturalObjectsToProcess, naturalProject.getSubFolders());
  }

  /**
   * Collects the folder's own files, then the files directly inside each folder returned by
   * getSubFolders(folder).
   */
  private void evaluateFolder(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, IFolder folder) {
    INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
    if (naturalProject == null) {
      return;
    }

    evaluateSubFolder(naturalObjectsToProcess, folder);
    evaluateFolders(naturalObjectsToProcess, naturalProject.getSubFolders(folder));
  }

  private void evaluateNaturalNavigatorContainer(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, INaturalNavigatorContainer naturalNavigatorContainer, boolean checkConfirmationRequired) {
    for (INaturalNavigatorResource naturalNavigatorResource : naturalNavigatorContainer.getChildren(false)) {
      evaluateObject(naturalObjectsToProcess, naturalNavigatorResource, checkConfirmationRequired);
    }
  }
  
  private void evaluateFolders(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, IFolder[] folders) {
    for (IFolder folder : folders) {
      evaluateSubFolder(naturalObjectsToProcess, folder);
    }
  }

  /**
   * Only direct IFile members are taken; nested folders are not entered here. A CoreException from
   * members is logged, and that folder contributes nothing.
   */
  private void evaluateSubFolder(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, IFolder folder) {
    try {
      for (IResource resource : folder.members()) {
        if (resource instanceof IFile) {
          evaluateFile(naturalObjectsToProcess, (IFile) resource);
        }
      }
    } catch (CoreException e) {
      NaturalLog.logError(e);
    }
  }

  /**
   * Files that cannot be turned into a Natural object, whether through an exception or a null
   * result, are silently skipped.
   */
  private void evaluateFile(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, IFile file) {
    INaturalObject naturalObject = null;
    try {
      naturalObject = NaturalObject.create(file);
    } catch (NaturalObjectException e) {
    } catch (NaturalLibraryException e) {
    }
    if (naturalObject == null) {
      return;
    }
  
    evaluateNaturalObject(naturalObjectsToProcess, naturalObject);
  }

  protected INaturalObject createNaturalObject(Object object) throws NaturalObjectException, NaturalLibraryException {
    return null;
  }

  private void evaluateNaturalObject(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, INaturalObject naturalObject) {
    if (naturalObject instanceof INaturalSource && naturalObject.getType().hasLongName()) {
      ((INaturalSource) naturalObject).getLongName();
    }
    
    // Groups objects by their Natural project, creating each list on first use. No duplicate check
    // is made, so a file reached both directly and through its folder is listed twice.
    List<INaturalObject> naturalObjectList = naturalObjectsToProcess.get(naturalObject.getNaturalProject());
    if (naturalObjectList == null) {
      naturalObjectList = new ArrayList<INaturalObject>();
      naturalObjectsToProcess.put(naturalObject.getNaturalProject(), naturalObjectList);
    }

    naturalObjectList.add(naturalObject);
  }

  /**
   * Only the common navigator and the Natural details view count as valid. Any other active part
   * leaves the stored enablement unchanged.
   */
  protected boolean isValidPart(IWorkbenchPart part) {
    if (part == null) {
      return false;
    }
    
    if (!(part instanceof CommonNavigator) && !(part instanceof INaturalDetailsView)) {
      return false;
    }
    
    return true;
  }

  protected void setSelection(IStructuredSelection structuredSelection) {

    this.structuredSelection = structuredSelection;
  }

  protected boolean isEnabled(ISelection selection) {
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return isEnabledState;
    }
    
    IWorkbenchPage page = workbenchWindow.getActivePage();
    if (page == null) {
      return isEnabledState;
    }

    IWorkbenchPart part = page.getActivePart();
    if (!isValidPart(part)) {
      return isEnabledState;
    }
    
    // Reset before re-evaluating, so a rejected selection disables the command. The selection is
    // stored only when both sameKind and checkSelection pass; otherwise the previous one stays.
    isEnabledState = false;
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) selection;
      if (sameKind(structuredSelection) && checkSelection(structuredSelection)) {
        setSelection(structuredSelection);
        isEnabledState = true;
      }
    }

    return isEnabledState;
  }

  /**
   * Default hook supplying no builder action listeners; it returns an empty array, not null, as
   * does the conflict-listener hook below.
   */
  protected INaturalBuilderActionListener[] getActionListeners(INaturalBuilder naturalBuilder, INaturalBuilder localNaturalBuilder, INaturalBuilderVisitor builderVisitor, IProgressMonitor monitor) {
    return new INaturalBuilderActionListener[0];
  }

  protected INaturalBuilderConflictListener[] getConflictListeners(INaturalBuilder naturalBuilder, INaturalBuilder localNaturalBuilder, IProgressMonitor monitor) {
    return new INaturalBuilderConflictListener[0];
  }

  protected abstract String getJobName();
  protected abstract void jobTerminated();

  /**
   * Created once on first use, so the job name from getJobName is fixed at that moment and the
   * same job instance is rescheduled each time.
   */
  private ProcessJob getProcessJob() {
    if (processJob == null) {
      processJob = new ProcessJob(getJobName());
    }
    
    return processJob;
  }

  /**
   * Returns the Natural project of the first element that resolves to a project, folder or file. A
   * project is used directly, a folder by walking up past parent folders, and a file through its
   * Natural object's library. Files that fail to create are logged and skipped. The first project
   * reached is returned even when it has no Natural project, giving null, and null is also
   * returned when nothing resolves.
   */
  protected INaturalProject getNaturalProjectFromSelection(ISelection selection) {
    INaturalProject naturalProject = null;

    if (selection instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) selection;
      for (Object element : structuredSelection.toList()) {
        IResource selectedResource = (IResource) Adapter.getAdapter(element, IResource.class);
        if (selectedResource instanceof IProject) {
          IProject project = (IProject) selectedResource;
          naturalProject = NaturalProject.getNaturalProject(project);
          return naturalProject;
        } else if (selectedResource instanceof IFolder) {
          IFolder folder = (IFolder) selectedResource;
          IResource resource = folder;
          // Walks up parents until leaving the chain of folders, so a nested folder reaches the
          // resource that holds its top folder.
          do {
            resource = resource.getParent();
          } while (resource instanceof IFolder);
          if (resource instanceof IProject) {
            IProject project = (IProject) resource;
            naturalProject = NaturalProject.getNaturalProject(project);
            return naturalProject;
          }
        } else if (selectedResource instanceof IFile) {
          IFile file = (IFile) selectedResource;
          try {
            INaturalObject naturalObject = NaturalObject.create(file);
            INaturalLibrary naturalLibrary = naturalObject.getNaturalLibrary();
            naturalProject = naturalLibrary.getNaturalProject();
            return naturalProject;
          } catch (NaturalLibraryException e) {
            NaturalLog.logError(e);
            continue;
          } catch (NaturalObjectException e) {
            NaturalLog.logError(e);
            continue;
          }
        }
      }
    }

    return naturalProject;
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    // A second execute while the job is running is ignored rather than queued.
    if (getProcessJob().getState() == Job.RUNNING) {
      return null;
    }
    
    int number = getNumberOfFiles(structuredSelection);

    if (number == 0) {
      return null;
    }
    
    // One selected file counts 1 and runs without confirmation; two files (2) or any folder
    // (1000000) go through getConfirmation first.
    if (number != 1 && !getConfirmation()) {
      return null;
    }
    
    getProcessJob().schedule();
    return null;
  }
}
