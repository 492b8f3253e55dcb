/*
 * Marks builder conflicts as resolved. An object, project or folder qualifies only if it carries a
 * conflict marker. Resolving a file copies the server timestamp saved on its marker into the
 * object, then deletes the markers. The inherited per-builder loop is reused and only the
 * per-object task is swapped, so an object reaches the finished listeners only when a marker was
 * actually removed.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.views.markers.MarkerItem;

public class SetResolvedProcessor extends ResetDecoratorsProcessor {
    
    /**
     * Treats both a null array and a zero-length array as having no markers.
     */
    private boolean isEmpty(IMarker[] conflictMarker) {
        if (conflictMarker != null && conflictMarker.length > 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Looks on the file and its descendants for markers of exactly the conflict type, leaving out
     * subtypes.
     */
    private boolean hasConflict(INaturalObject naturalObject) throws CoreException {
        IFile file = naturalObject.getFile();
        return !isEmpty(file.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false, IResource.DEPTH_INFINITE));
    }
    
    /**
     * Runs the same check over the whole project tree, so any conflicted file below it makes the
     * project qualify.
     */
    private boolean hasConflict(IProject project) throws CoreException {
        return !isEmpty(project.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false, IResource.DEPTH_INFINITE));
    }
    
    private boolean hasConflict(IFolder folder) throws CoreException {
        return !isEmpty(folder.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false, IResource.DEPTH_INFINITE));
    }

    /**
     * Unlike the checks above, this includes subtypes of the conflict marker. The timestamp is
     * read before the markers are deleted because the attribute goes with them. With several
     * markers, only the first one's value is used, and a missing attribute passes an empty string
     * to PalTimeStamp.get.
     */
    private boolean resolveConflict(INaturalObject naturalObject) throws CoreException, NaturalObjectException {
        boolean hasConflict = false;
        IFile file = naturalObject.getFile();
        String timeStamp = null;
        IMarker[] conflictMarker = file.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, IResource.DEPTH_INFINITE);
        if (!isEmpty(conflictMarker)) {
            hasConflict = true;
            timeStamp = conflictMarker[0].getAttribute("svtimestamp", "");
            naturalObject.setTimeStamp(PalTimeStamp.get(timeStamp));
            file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, IResource.DEPTH_INFINITE);
        }
        return hasConflict;
    }

    /**
     * Returns false when the project has no builder, when the marker lookup fails (the failure is
     * logged), or for any type other than a natural object, project or folder.
     */
    @Override
    protected boolean checkObject(INaturalProject naturalProject, Object object) {
        INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
        if (naturalBuilder == null) {
            return false;
        }
        try {
            if (object instanceof INaturalObject) {
                return hasConflict((INaturalObject) object);
            } else if (object instanceof IProject) {
                return hasConflict((IProject) object);
            } else if (object instanceof IFolder) {
                return hasConflict((IFolder) object);
            }
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
        return false;
    }

    /**
     * Yields null unless the object is a marker view entry whose marker sits on a file.
     */
    @Override
    protected INaturalObject createNaturalObject(Object object) throws NaturalObjectException, NaturalLibraryException {
        INaturalObject naturalObject = null;
        if (object instanceof MarkerItem) {
            IMarker conflictMarker = ((MarkerItem)object).getMarker();
            if (conflictMarker.getResource() instanceof IFile) {
                naturalObject = NaturalObject.create((IFile)conflictMarker.getResource());
            }
        }
        return naturalObject;
    }

    /**
     * Returns true unconditionally.
     */
    protected boolean getConfirmation() {
        return true;
    }

    /**
     * Replaces the parent's status reset with conflict resolution; lookup and deletion failures
     * are logged and count as nothing done.
     */
    @Override
    protected boolean performTask(INaturalBuilder naturalBuilder, INaturalObject naturalObject) {
        try {
            return resolveConflict(naturalObject);
        } catch (CoreException e) {
            NaturalLog.logError(e);
        } catch (NaturalObjectException e) {
            NaturalLog.logError(e);
        }
        return false;
    }

    public SetResolvedProcessor(Job job) {
        super(job);
    }
}
