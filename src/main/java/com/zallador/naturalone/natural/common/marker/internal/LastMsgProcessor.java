package com.zallador.naturalone.natural.common.marker.internal;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Specific implementation of callback for processing of last messages from the Natural backend.
 */
public class LastMsgProcessor implements ILastMsgCallBack {

    /**
     * Created lazily in getInstance(), whose class lock keeps it to a single instance.
     */
    private static LastMsgProcessor INSTANCE = null;

    /** The Natural project where the last message markers are created. */
    private INaturalProject naturalProject;

    /**
     * Consist of resources with markers from the last execution that needs to be deleted during
     * startRetrieval().
     */
    private Set<IResource> oldMarkedResources = new HashSet<>();

    /**
     * Collects every resource that still carries last-message markers when the instance is
     * created, so the first startRetrieval() also removes markers left over from before. Subtypes
     * of the marker id are not included.
     */
    private LastMsgProcessor() {

        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

        try {
            IMarker[] markers = workspaceRoot.findMarkers(INaturalMarkerSupport.LASTMSG_MARKER_ID,
                    false, IResource.DEPTH_INFINITE);
            for (IMarker current : markers) {
                oldMarkedResources.add(current.getResource());
            }
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /**
     * @param naturalProject set the natural project
     */
    public synchronized void setNaturalProject(INaturalProject naturalProject) {
        this.naturalProject = naturalProject;
    }

    @Override
    public synchronized void startRetrieval() {

        for (Iterator<IResource> iterator = oldMarkedResources.iterator(); iterator.hasNext();) {
            IResource resource = iterator.next();
            try
            {
                // Delete old markers
                resource.deleteMarkers(INaturalMarkerSupport.LASTMSG_MARKER_ID, false,
                        IResource.DEPTH_ZERO);
            }
            catch (CoreException e)
            {
                // Resources deleted in the meantime cannot hold markers, so their failures are not
                // logged.
                if (resource.exists())
                {
                    NaturalLog.logError(e);
                }
            }
        }
        // The set is emptied even when a deletion failed, so a resource whose markers could not be
        // removed is not tried again.
        oldMarkedResources.clear();
    }

    @Override
    public synchronized void message(ILastMsgRecord record) {

        // Attach marker record
        IResource markerResource = NaturalMarkerSupport.createLastMsgMarker(record, naturalProject);
        // Remembers the marked resource so the next startRetrieval() removes this marker again.
        oldMarkedResources.add(markerResource);

    }

    @Override
    public synchronized void stopRetrieval() {
    }

    /**
     * Retrieves the unique instance of LastMsgProcessor.
     * 
     * @return the unique instance of the LastMsgProcessor class.
     */
    public synchronized static ILastMsgCallBack getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new LastMsgProcessor();
        }

        return INSTANCE;
    }

}
