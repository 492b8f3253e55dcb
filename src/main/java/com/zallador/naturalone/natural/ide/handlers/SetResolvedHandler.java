/*
 * Clears timestamp conflict markers from Natural objects and gives each object the server
 * timestamp stored on its marker. isEnabled also accepts a structured selection taken from the
 * conflict view when that view is the active part. isDecoratorEnabled asks selectionHasConflicts,
 * which walks projects, folders, virtual navigator folders and objects through the hasConflict
 * overloads. processNaturalObjects does the resolving: it groups consecutive objects by their
 * project's builder, resolves each object's conflict, and fires the builder's finished listeners
 * once for each group. createNaturalObject turns marker rows from a markers view into Natural
 * objects.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.SetResolvedProcessor;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.views.conflictview.NaturalTimeStampConflictView;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.MarkerItem;

public class SetResolvedHandler extends ResetDecoratorsHandler {

  /**
   * Check if marker array is empty.
   * 
   * @param markers to check
   * @return true if empty
   */

  private boolean isEmpty(final IMarker[] markers) {

    // A null array and a zero-length array both count as empty, so callers can pass findMarkers
    // results straight in.
    if (markers == null || markers.length <= 0) {
      return true;
    }

    return false;
  }

  /**
   * Check if there exists a conflict marker for a Natural object.
   * 
   * @param naturalObject to check
   * @return true if has conflict
   */

  private boolean hasConflict(final INaturalObject naturalObject) throws CoreException {

    IFile file = naturalObject.getFile();

    // Searches the object's file and anything below it (DEPTH_INFINITE); false excludes subtypes,
    // so only markers of exactly the conflict marker type count here.
    return !this
        .isEmpty(file.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false, IResource.DEPTH_INFINITE));
  }

  /**
   * Check if there exists an conflict marker for a Natural project.
   * 
   * @param project to check
   * @return true if has conflict
   */

  private boolean hasConflict(final IProject project) throws CoreException {

    // Covers every resource in the project, so a single marked file anywhere makes the whole
    // project report a conflict.
    return !this.isEmpty(project.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false,
        IResource.DEPTH_INFINITE));
  }

  /**
   * Check if there exists a conflict marker within a folder.
   * 
   * @param folder to check
   * @return true if has conflict
   */

  private boolean hasConflict(final IFolder folder) throws CoreException {

    // A folder that does not exist cannot carry markers, and returning false here avoids the
    // CoreException that findMarkers raises for a missing resource.
    if (!folder.exists()) {
      return false;
    }

    return !this.isEmpty(folder.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false,
        IResource.DEPTH_INFINITE));
  }

  /**
   * Check if there exists an conflict marker within a virtual project view folder.
   * 
   * @param naturalNavigatorFolder to check
   * @return true if has conflict
   */

  private boolean hasConflict(final INaturalNavigatorFolder naturalNavigatorFolder)
      throws CoreException {

    INaturalNavigatorResource naturalNavigatorResource;
    IFolder folder;
    INaturalObject naturalObject;

    // Stops at the first conflict found. A virtual subfolder is first searched recursively, and
    // then every subfolder is also checked through the IFolder it adapts to, if any.
    for (INaturalNavigatorResource element : naturalNavigatorFolder.getChildren(true)) {
      naturalNavigatorResource = element;
      if (naturalNavigatorResource instanceof INaturalNavigatorFolder) {
        if (((INaturalNavigatorFolder) naturalNavigatorResource).isVirtual()) {

          if (this.hasConflict((INaturalNavigatorFolder) naturalNavigatorResource)) {
            return true;
          }
        }
        folder = naturalNavigatorResource.getAdapter(IFolder.class);
        if (folder != null) {

          if (this.hasConflict(folder)) {
            return true;
          }
        }
      } else if (naturalNavigatorResource instanceof INaturalNavigatorNaturalObject) {
        // Navigator entries for Natural objects are checked through their files; entries without a
        // Natural object, and children of any other kind, are skipped.
        naturalObject =
            ((INaturalNavigatorNaturalObject) naturalNavigatorResource).getNaturalObject();
        if (naturalObject != null) {

          if (this.hasConflict(naturalObject)) {
            return true;
          }
        }
      }
    }
    // Reached only when no child carried a conflict, so an empty folder also reports none.
    return false;
  }

  /**
   * Set the conflict marker of a Natural object to resolved.
   * 
   * @param naturalObject to set
   * @return true if conflict marker was deleted
   */

  private boolean resolveConflict(final INaturalObject naturalObject) throws CoreException,
      NaturalObjectException {

    boolean hasConflict = false;

    IFile file = naturalObject.getFile();
    String serverTimeStamp = null;

    // Unlike hasConflict, subtypes of the conflict marker type are included here (true), both in
    // this lookup and in the deletion below.
    IMarker[] conflictMarker =
        file.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, IResource.DEPTH_INFINITE);

    if (!this.isEmpty(conflictMarker)) {
      hasConflict = true;
      // Only the first marker's svtimestamp attribute is used; if it is missing, the empty default
      // is passed on to PalTimeStamp.get.
      serverTimeStamp =
          conflictMarker[0].getAttribute("svtimestamp", "");

      // The timestamp is set before the markers are deleted, so if setTimeStamp throws
      // NaturalObjectException the markers stay and the conflict remains visible.
      naturalObject.setTimeStamp(PalTimeStamp.get(serverTimeStamp));

      // Deletes every conflict marker on the file, not only the one whose timestamp was taken.
      file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, IResource.DEPTH_INFINITE);
    }

    return hasConflict;
  }

  /**
   * Checks whether the current workbench part is valid.
   * 
   * @param part current workbench part
   * @return boolean value representing the current workbench part is valid or not
   */

  @Override
  protected boolean isValidPart(final IWorkbenchPart part) {

    // Accepts every part the superclass accepts and, in addition, the timestamp conflict view.
    if (!super.isValidPart(part)) {
      if (part instanceof NaturalTimeStampConflictView) {
        return true;
      }
      return false;
    }

    return true;

  }

  /**
   * Returns whether selection has files with conflict markers.
   * 
   * @param selection to check
   * @return true if has conflict
   */

  private boolean selectionHasConflicts(final ISelection selection) {

    Iterator<?> iterator;
    Object object;
    IStructuredSelection structuredSelection;
    IResource resource;
    INaturalProject naturalProject;
    INaturalObject naturalObject;

    // A selection that is not structured never counts as conflicting.
    if (!(selection instanceof IStructuredSelection)) {
      return false;
    }

    structuredSelection = (IStructuredSelection) selection;

    iterator = structuredSelection.toList().iterator();
    // The result is true only if every handled element has a conflict; the first element without
    // one returns false. Elements that do not adapt to IResource, or whose check fails, are
    // skipped, so an empty selection, or one made only of such elements, returns true.
    while (iterator.hasNext()) {
      object = iterator.next();

      resource = (IResource) Adapter.getAdapter(object, IResource.class);
      if (resource == null) {
        continue;
      }

      naturalProject = NaturalProject.getNaturalProject(resource.getProject());

      try {

        // Virtual navigator entries are tested before the resource type, so they take the
        // navigator-folder walk instead of the branch for the resource they adapt to.
        if (object instanceof INaturalNavigatorResource
            && ((INaturalNavigatorResource) object).isVirtual()) {
          if (!this.hasConflict((INaturalNavigatorFolder) object)) {
            return false;
          }
        } else if (resource instanceof IProject) {
          if (!this.hasConflict((IProject) resource)) {
            return false;
          }
        } else if (resource instanceof IFolder) {
          // A folder outside the library root folders is judged by the markers of the whole
          // project; a folder inside is judged by its own subtree.
          if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder(
              (IFolder) resource)) {
            if (!this.hasConflict(naturalProject.getProject())) {
              return false;
            }
          } else {
            if (!this.hasConflict((IFolder) resource)) {
              return false;
            }
          }
        } else if (resource instanceof IFile) {
          try {
            // The catch below takes any exception, including a CoreException from hasConflict, and
            // skips the element instead of failing the whole check.
            naturalObject = NaturalObject.create((IFile) resource);
            if (!this.hasConflict(naturalObject)) {
              return false;
            }
          } catch (Exception e) {
            // Ignore: elements not handled by NaturalObject.create.
          }
        }
      } catch (CoreException e) {
        // The failing element is skipped and the scan continues with the next one.
        NaturalLog.logError(e);
      }
    }

    return true;
  }

  // -------------------------------------------------------------------------

  protected boolean processNaturalObjects(final INaturalObject[] naturalObjectsToProcess,
      final IProgressMonitor monitor) {

    INaturalObject naturalObject;
    INaturalBuilder naturalBuilder = null;

    for (INaturalObject element : naturalObjectsToProcess) {

      naturalObject = element;
      // Objects without a file are skipped and leave the current builder unchanged.
      if (naturalObject.getFile() == null) {
        continue;
      }

      // Switches builder when the object's project builder differs from the current one, notifying
      // the old builder first. Example: objects from projects A, A, B, A notify A, then B, then A
      // again at the end, because only consecutive runs share a builder.
      if (naturalBuilder == null
          || !naturalBuilder.equals(NaturalBuilder.getNaturalBuilder(naturalObject
              .getNaturalProject()))) {

        if (naturalBuilder != null) {
          naturalBuilder.callBuilderFinishedListeners();
        }

        naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());
      }

      if (naturalBuilder != null) {
        // The timestamp is set on the builder's own object for this file rather than on the passed
        // one; when the builder returns null, nothing is resolved for it.
        naturalObject = naturalBuilder.getNaturalObject(naturalObject.getFile());
        if (naturalObject != null) {
          try {
            // Failures are logged for each object, so one failing object does not stop the rest;
            // the boolean result is not used.
            this.resolveConflict(naturalObject);
          } catch (CoreException e) {
            NaturalLog.logError(e);
          } catch (NaturalObjectException e) {
            NaturalLog.logError(e);
          }
        }
      }
    }

    // Notifies the last builder used; if no builder was ever obtained, no listener is called.
    if (naturalBuilder != null) {
      naturalBuilder.callBuilderFinishedListeners();
    }

    // Reports success even when individual objects failed and were only logged.
    return true;
  }

  /**
   * Method is overridden to check also the ConflictView is active via getActivePart().
   */

  @Override
  protected boolean isEnabled(final ISelection selection) {

    IWorkbenchWindow workbenchWindow;
    IWorkbenchPage workbenchPage;
    IWorkbenchPart workbenchPart;

    // Without an active window or page the command is disabled, whatever the selection.
    workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return false;
    }

    workbenchPage = workbenchWindow.getActivePage();
    if (workbenchPage == null) {
      return false;
    }

    workbenchPart = workbenchPage.getActivePart();

    // When the conflict view is active, its own selection, looked up by view id, is installed
    // through setSelection and enables the command without the superclass check. Otherwise, or if
    // that selection is not structured, the superclass decides from the passed selection.
    if (workbenchPart instanceof NaturalTimeStampConflictView) {
      ISelection sel =
          workbenchWindow
              .getActivePage()
              .getSelection("com.zallador.naturalone.natural.ide.conflictview");
      if (sel instanceof IStructuredSelection) {
        setSelection((IStructuredSelection) sel);
        return true;
      }
    }

    return super.isEnabled(selection);
  }

  // -------------------------------------------------------------------------

  @Override
  protected boolean isDecoratorEnabled(final ISelection selection) {
    // Decorators are enabled only when every element of the selection that can be checked carries
    // a conflict marker.
    return this.selectionHasConflicts(selection);
  }

  // -------------------------------------------------------------------------

  @Override
  protected INaturalObject createNaturalObject(final Object object) throws NaturalObjectException,
      NaturalLibraryException {

    INaturalObject naturalObject = null;
    MarkerItem markerItem;
    IMarker marker;

    // Only marker rows whose marker sits on a file yield an object; anything else gives null.
    if (object instanceof MarkerItem) {
      markerItem = (MarkerItem) object;
      marker = markerItem.getMarker();

      if (marker.getResource() instanceof IFile) {
        naturalObject = NaturalObject.create((IFile) marker.getResource());
      }
    }

    return naturalObject;
  }

  @Override
  protected NaturalObjectProcessor getNaturalObjectProcessor(final Job job) {
    return new SetResolvedProcessor(job);
  }
}
