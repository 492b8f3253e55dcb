/*
 * Ties the inherited workspace replacement handling to one Natural project: the base is built from
 * the project location, the project name and the operating-system user name, trimmed and
 * upper-cased. replace turns a Natural object into a renamed clone in the replacing library, or
 * returns it unchanged when nothing applies. A static listener list is shared by every instance,
 * and callReplacementsChangedListener notifies each listener with the project passed to it. flush
 * lets the base flush first, then refreshes the project in the workspace.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;
import com.zallador.naturalone.natural.auxiliary.structure.external.WorkspaceAccessFactory;
import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceReplacements;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class NaturalProjectReplacements
        extends WorkspaceReplacements
{
    /**
     * Listeners are called in the order they were added; nothing happens when none was ever added.
     */
    static void callReplacementsChangedListener(INaturalProject naturalProject)
    {
        if (replacementsChangedListener == null)
        {
            return;
        }

        for (int index = 0; index < replacementsChangedListener.size(); index++)
        {
            replacementsChangedListener.get(index).listen(naturalProject);
        }
    }

    /**
     * Static, so listeners added through any instance or project are held once and receive every
     * notification.
     */
    private static List<INaturalProjectReplacementsChangedListener> replacementsChangedListener = null;
    private INaturalProject                                         naturalProject               = null;
    private IWorkspaceAccess                                        workspaceAccess              = null;

    protected NaturalProjectReplacements(INaturalProject naturalProject)
    {
        // The user name is trimmed and upper-cased, so " dev " becomes "DEV".
        super(naturalProject.getLocation()
                .toString(), naturalProject.getProject()
                .getName(), System.getProperty("user.name")
                .trim()
                .toUpperCase());

        this.naturalProject = naturalProject;
    }

    protected INaturalProject getNaturalProject()
    {
        return naturalProject;
    }

    private IWorkspaceAccess getWorkspaceAccess()
    {
        // Built once per instance on first use; the library folder argument is "Natural-Libraries"
        // only when that folder exists in the project at that moment.
        if (workspaceAccess == null)
        {
            workspaceAccess = WorkspaceAccessFactory.create(naturalProject.getLocation()
                    .toString(), naturalProject.getProject()
                    .getName(), naturalProject.getProject()
                    .getFolder("Natural-Libraries")
                    .exists() ? "Natural-Libraries" : "", getNaturalProject().getProjectStructure());
        }

        return workspaceAccess;
    }

    /**
     * No caching: each call builds a new instance with its own workspace access, and a null
     * project gives null.
     */
    public static NaturalProjectReplacements getInstance(INaturalProject naturalProject)
    {
        if (naturalProject == null)
        {
            return null;
        }

        return new NaturalProjectReplacements(naturalProject);
    }

    public static void addChangedListener(INaturalProjectReplacementsChangedListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (replacementsChangedListener == null)
        {
            replacementsChangedListener = new ArrayList<INaturalProjectReplacementsChangedListener>();
        }

        if (replacementsChangedListener.contains(listener))
        {
            return;
        }

        replacementsChangedListener.add(listener);
    }

    public static void removeChangedListener(INaturalProjectReplacementsChangedListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (replacementsChangedListener == null)
        {
            return;
        }

        if (!replacementsChangedListener.contains(listener))
        {
            return;
        }

        replacementsChangedListener.remove(listener);
    }

    @Override
    public void flush()
    {
        super.flush();

        try
        {
            // Refreshes the project and its direct children so the workspace sees files the base
            // flush changed; a refresh failure is logged and flush returns normally.
            getNaturalProject().getProject()
                    .refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e)
        {
            NaturalLog.logError(e);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // WorkspaceReplacements /
    // ////////////////////////////////////////////////////////////////////////////////////

    public INaturalObject replace(INaturalObject naturalObject)
    {
        // The object's full path minus the structure prefix selects the workspace object. A null
        // result means nothing was replaced and the given object comes back unchanged; otherwise
        // the caller gets a clone of it in the replacing library and under the replacing name.
        IWorkspaceObject replacedWsObject = super.replace(getWorkspaceAccess().getWorkspaceObject(getNaturalProject().getProjectStructure()
                .extractPrefix(naturalObject.getFile()
                        .getFullPath()
                        .toString())));
        if (replacedWsObject == null)
        {
            return naturalObject;
        }

        // clone() returns null after a logged failure, which the caller gets as before.
        INaturalObject clonedNaturalObject = naturalObject.clone();
        // If either setter throws, the caller gets the original object instead of a clone that may
        // be partly changed.
        try
        {
            if (clonedNaturalObject != null)
            {
                clonedNaturalObject.setNaturalLibrary(getNaturalProject().getNaturalLibrary(replacedWsObject.getLibraryName()));
                clonedNaturalObject.setName(replacedWsObject.getObjectName());
            }
        } catch (NaturalObjectException e)
        {
            NaturalLog.logError(e);
            return naturalObject;
        }

        return clonedNaturalObject;
    }
}
