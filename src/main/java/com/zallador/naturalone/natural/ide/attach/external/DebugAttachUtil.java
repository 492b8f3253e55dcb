package com.zallador.naturalone.natural.ide.attach.external;

import com.zallador.natural.devenv.services.attach.BQueue;
import com.zallador.natural.devenv.services.attach.DebugAttach;
import com.zallador.natural.devenv.services.attach.DebugAttachException;
import com.zallador.natural.devenv.services.attach.IDebugAttach;
import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.natural.devenv.services.attach.IDebugAttachThreadActions;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.attach.internal.DebugAttachActions;
import com.zallador.naturalone.natural.ide.attach.internal.DebugAttachEnv;
import com.zallador.naturalone.natural.ide.attach.internal.ILocationFromDasRecord;
import com.zallador.naturalone.natural.ide.attach.internal.INaturalDebugBreakpoint;
import com.zallador.naturalone.natural.pal.EDasRecordKind;
import com.zallador.naturalone.natural.pal.PalTypeDbgaRecord;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

public class DebugAttachUtil {

    private static DebugAttachEnv               attachEnvironment      = null;

    private static ILocationFromDasRecord       locationFromDasRecord;

    private static DebugAttachBreakpointListener breakpointListener;

    /** Breakpoint listener registered for each pooled debug attach instance */
    private static final Map<IDebugAttach, DebugAttachBreakpointListener> breakpointListeners =
            new IdentityHashMap<IDebugAttach, DebugAttachBreakpointListener>();

    private final static String                 attachCaption          = "Debug Attach";

    /** Pool of debug attach instances */
    private static List<IDebugAttach>           attachPool;

    /**
     * Inner Class LocationFromDasRecord
     */
    private static class LocationFromDasRecord implements ILocationFromDasRecord {
        private IFile  file;
        private String privateLibrary = "";

        /**
         * @see com.zallador.naturalone.natural.ide.attach.internal.ILocationFromDasRecord#setFilePath(org.eclipse.core.resources.IFile)
         */
        @Override
        public void setFilePath(IFile file) {
            this.file = file;
        }

        /**
         * @see com.zallador.naturalone.natural.ide.attach.internal.ILocationFromDasRecord#setPrivateLibrary(java.lang.String)
         */
        @Override
        public void setPrivateLibrary(String privateLib) {
            this.privateLibrary = privateLib;
        }

        /**
         * @see com.zallador.naturalone.natural.ide.attach.internal.ILocationFromDasRecord#getFilePath()
         */
        @Override
        public IFile getFilePath() {
            return file;
        }

        /**
         * @see com.zallador.naturalone.natural.ide.attach.internal.ILocationFromDasRecord#getPrivateLibrary()
         */
        @Override
        public String getPrivateLibrary() {
            return privateLibrary;
        }
    };

    /**
     * @return the objects for filling the LocationFromDasRecord
     */
    private static ILocationFromDasRecord getLocationFromDasRecord() {
        // One shared instance is returned to every caller and is overwritten on each lookup. A
        // caller that keeps an earlier result sees it change.
        if (locationFromDasRecord == null) {
            locationFromDasRecord = new LocationFromDasRecord();
        }
        return locationFromDasRecord;
    }

    /**
     * As this is an utility class, prohibit classes of this type to be installed.
     */
    private DebugAttachUtil() {
    }
    
    /**
     * Activates debug attach processing. 
     * Creates a DebugAttach object for the natural project of the given resource, installs it
     * with a queue and the initial dbga records, and registers a breakpoint listener which
     * writes dbga records for breakpoint changes into that queue.
     * 
     * @param aResource the workbench resource responsible for activating the attach mechanics.
     *                  This resource is used to get hold on the natural project.
     * @param startAutomatic whether a failure is reported as warning instead of error
     * 
     * @return the DebugAttach object in order to apply post-processing
     */
    public static synchronized IDebugAttach start(final IResource aResource, boolean startAutomatic)
            throws DebugAttachException {
        IDebugAttach naturalAttach = null;
        IDebugAttachEnv attachEnv;
        try {
            // the unique environment attach environment
            attachEnv = validate();
            // the project
            INaturalProject naturalProject = getNaturalProject(aResource);
            // getNaturalProject returns null for resources other than a file, folder or project,
            // so aResource must be one of those.
            attachEnv.setClientId(naturalProject.getClientID());
            // create the debug attach object within the attach environment
            naturalAttach = new DebugAttach(attachEnv, naturalProject.getName());
            // setting actions for communication between the attach client and local actions
            if (!getAttachPool().contains(naturalAttach)) {

                IDebugAttachThreadActions debugAttachThreadActions = new DebugAttachActions(naturalProject, attachEnv,
                        naturalAttach);
                // The queue is created with a capacity argument of 10. The listener's put may wait
                // on it.
                BQueue<IPalTypeDbgaRecord> queue = new BQueue<IPalTypeDbgaRecord>(10);
                naturalAttach.install(queue, debugAttachThreadActions);
                // The initial records hold one ADD record per relevant enabled breakpoint already
                // in the workspace. Later changes arrive through the listener.
                naturalAttach.setInitialDasRecords(getInitialDasRecordList(naturalProject));
                // listener on the workbench breakpoints
                breakpointListener = new DebugAttachBreakpointListener(naturalProject, queue);
                DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(breakpointListener);
                breakpointListeners.put(naturalAttach, breakpointListener);
                getAttachPool().add(naturalAttach);
            }
        } catch (NaturalLibraryException e) {
            throw new DebugAttachException("The Attach mechanism could not be established", e);
        } catch (NaturalObjectException e) {
            throw new DebugAttachException("The Attach mechanism could not be established", e);
        } catch (DebugAttachException e) {
            // An automatic start reports a warning with setup hints, and a manual start reports an
            // error.
            if (startAutomatic) {
                FeedBack.displayWarning(attachCaption, e.getMessage()
                        + "\n\nIn case that the application is performing remote procedure calls " +
                        "(which would require the Debug Attach Server in order to step into the " +
                        "subprogram), please check for accessibility to the specified server " +
                        "(refer to 'Windows -> Preferences -> Example Vendor -> Natural -> " +
                        "Debug Attach Settings'). Otherwise the option 'Use debug attach server' " +
                        "on this preference page can be switched off.");
            } else {
                FeedBack.displayError(attachCaption, e.getMessage());
            }
        }
        // This is null when a DebugAttachException was handled above.
        return naturalAttach;
    }
    
    /**
     * Stops debug attach processing of all pooled DebugAttach objects.
     * 
     * @throws DebugAttachException in case the disposal of a natural attach client fails
     */
    public static void stopAll() throws DebugAttachException {
        List<IDebugAttach> pool = getAttachPool();
        // This loop ends only because stop removes the element taken from the head. An entry that
        // stop could not find would repeat forever.
        while (!pool.isEmpty()) {
            final IDebugAttach current = pool.get(0);
            stop(current);
        }
    }

    /**
     * Terminates the attach client and the attach server for the current debug attach communication.
     * 
     * @param debugAttach 
     * 
     * @throws DebugAttachException
     */
    public static synchronized void stop(IDebugAttach debugAttach) throws DebugAttachException {
        // indexOf uses equals, so an equal instance finds the pooled one, and that pooled one is
        // uninstalled.
        int index = getAttachPool().indexOf(debugAttach);
        if (index != -1) {
            IDebugAttach debugAttachToRemove = getAttachPool().get(index);
            debugAttachToRemove.uninstall();
            DebugAttachBreakpointListener listenerToRemove = breakpointListeners.remove(debugAttachToRemove);
            if (listenerToRemove != null) {
                DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(listenerToRemove);
            }
            // attachPool is non-null here, because getAttachPool ran just above.
            boolean hasRemoved = attachPool.remove(debugAttachToRemove);
            if (hasRemoved) {
                hasRemoved = false;
            }
        }
    }

    /**
     * @return the attach environment
     */
    public static synchronized IDebugAttachEnv getEnv() {
        if (attachEnvironment == null) {
            attachEnvironment = new DebugAttachEnv();
        }
        return attachEnvironment;
    }

    /**
     * Collects all Attach-relevant breakpoints.
     * 
     * @param project the project to bind the attach to
     * @return List of relevant breakpoints
     */
    public static synchronized List<IPalTypeDbgaRecord> getInitialDasRecordList(INaturalProject project) {
        final List<IPalTypeDbgaRecord> dasRecords = new ArrayList<IPalTypeDbgaRecord>();
        // A null project yields an empty list, not an error.
        if (project != null) {
            dasRecords.addAll(getRelevantDbgaRecords(DebugPlugin.getDefault().getBreakpointManager()
                .getBreakpoints(), project, EDasRecordKind.ADD));
        }
        return dasRecords;
    }

    /**
     * @param record
     * @return the corresponding location from the Object record
     */
    public static synchronized ILocationFromDasRecord getFileLocationFromDasRecord(IPalTypeDbgaRecord record) {
        ILocationFromDasRecord locromDasRecord = null;
        locromDasRecord = getLocationFromProjectLibraryObject(record.getProject(), record.getLibrary(), record
                .getObject());
        return locromDasRecord;
    }
    
    /**
     * 
     * This method delivers the natProject from IResource aResource to the outside.
     * 
     * @param aResource
     * @return the INaturalProject object
     * @throws NaturalObjectException
     * @throws NaturalLibraryException
     */
    public static INaturalProject getNaturalProject(final IResource aResource) throws NaturalObjectException,
            NaturalLibraryException {
        if (aResource instanceof IFile) {
            final IFile aFile = (IFile) aResource;
            final INaturalObject natObject = NaturalObject.create(aFile);
            return natObject.getNaturalProject();
        } else if (aResource instanceof IFolder) {
            IFolder aFolder = (IFolder) aResource;
            INaturalLibrary natLibrary = NaturalLibrary.create(aFolder);
            return natLibrary.getNaturalProject();
        } else if (aResource instanceof IProject) {
            return NaturalProject.getNaturalProject((IProject) aResource);
        } else {
            return null;
        }
    }

    /**
     * 
     * Get the IFile object for the corresponding Dbga location
     * 
     * @param project
     * @param library
     * @param object
     * @return LocationFromDasRecord
     */
    public static ILocationFromDasRecord getLocationFromProjectLibraryObject(String project, String library,
            String object) {
        IFile file = null;
        String privateLibrary = "";
        ILocationFromDasRecord locFromDasRecord;

        // The workspace returns a handle even for a project that does not exist. Unknown project,
        // library or object names end with a null file and an empty private library.
        IProject oneProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
        INaturalProject natProject = NaturalProject.getNaturalProject(oneProject);

        if (natProject != null) {
            // The plain library name is tried first. privateLibrary is set only when the match
            // came through the private name, for example a record library that matches only by
            // private name returns that name here.
            INaturalLibrary natLibrary = natProject.getNaturalLibrary(library);
            if (natLibrary == null) {
                natLibrary = natProject.getNaturalLibraryByPrivateName(library);
                if (natLibrary != null) {
                    privateLibrary = library;
                }
            }
            if (natLibrary != null) {
                INaturalObject natObject;
                try {
                    // ANYSOURCE matches the object name regardless of its source type.
                    natObject = natLibrary.getNaturalObject(object, ENaturalObjectType.ANYSOURCE);
                    file = natObject.getFile();
                } catch (NaturalLibraryException e) {
                    // just log the exception and continue without a file
                    NaturalLog.logError(e);
                    file = null;
                }
            }
        }
        // Both fields are reset on every call, so nothing from an earlier lookup carries over.
        locFromDasRecord = getLocationFromDasRecord();
        locFromDasRecord.setFilePath(file);
        locFromDasRecord.setPrivateLibrary(privateLibrary);
        return locFromDasRecord;
    }

    /**
     *
     * Get the NaturalProject  corresponding to clientId
     * 
     * @param clientId
     * @return INaturalProject
     */
    public static INaturalProject getNaturalProjectByClientId(String clientId) {
        INaturalProject[] natprojects;
        natprojects = NaturalProject.getNaturalProjects();
        for (INaturalProject aNaturalProject : natprojects) {
            // The first project with an equal client id wins. A clientId of null matches nothing
            // and yields null.
            if (aNaturalProject.getClientID().equals(clientId)) {
                return aNaturalProject;
            }
        }
        return null;
    }

    /**
     * creates a list of all relevant dbga records
     * 
     * @param breakpoints
     *            array of all breakpoints
     * @param natProject
     *            the current project
     * @param kind
     *            the dbga kind
     * @return list of created dbga records
     */
    public static ArrayList<IPalTypeDbgaRecord> getRelevantDbgaRecords(IBreakpoint[] breakpoints,
            INaturalProject natProject, EDasRecordKind kind) {

        // The set of projects is the given project plus the Natural projects it references.
        // Breakpoints in any other project are ignored.
        ArrayList<INaturalProject> referencedNaturalProjects = getRelevantProjects(natProject);
        ArrayList<IPalTypeDbgaRecord> dasRelevantBreakpoints = new ArrayList<IPalTypeDbgaRecord>();

        for (IBreakpoint iBreakpoint : breakpoints) {
            try {
                if (iBreakpoint instanceof INaturalDebugBreakpoint) {
                    // Disabled breakpoints are skipped, so they produce neither ADD nor REMOVE
                    // records.
                    if (iBreakpoint.isEnabled()) { // if it is disabled then nothing is added to the list
                        dasRelevantBreakpoints.addAll(getRelevantDbgaRecords(iBreakpoint.getMarker().getResource(),
                                referencedNaturalProjects, natProject.getClientID(), kind));
                    }
                }
            } catch (CoreException e1) {
                // A CoreException skips only this breakpoint, and the others are still processed.
                NaturalLog.logError(e1);
            }
        }
        return dasRelevantBreakpoints;
    }

    /**
     * @return List<IDebugAttach>
     */
    public static List<IDebugAttach> getAttachPool() {
        if (attachPool == null) {
           attachPool = new ArrayList<IDebugAttach>();
        }
        return attachPool;
    }

    /**
     * @param resource
     * @param referencedNaturalProjects
     * @param clientId
     * @param kind
     *            of dbga record (ADD - REMOVE)
     * @return list of created dbga records
     */
    private static ArrayList<IPalTypeDbgaRecord> getRelevantDbgaRecords(IResource resource,
            ArrayList<INaturalProject> referencedNaturalProjects, String clientId, EDasRecordKind kind) {
        ArrayList<IPalTypeDbgaRecord> list;
        list = new ArrayList<IPalTypeDbgaRecord>();
        IPalTypeDbgaRecord dbgaRecord;
        if (resource instanceof IFile) {
            try {
                INaturalObject naturalObject = NaturalObject.create((IFile) resource);
                // Only known Natural sources produce records, and non-source or unknown objects
                // yield an empty list.
                if (naturalObject instanceof NaturalSource && !naturalObject.isUnknown()) {
                    INaturalProject currentProject = naturalObject.getNaturalProject();
                    if (referencedNaturalProjects.contains(currentProject)) {
                        // A library with a non-empty private name gives two records, the
                        // private-name record first and then the library-name record. Otherwise
                        // there is one record.
                        if (naturalObject.getNaturalLibrary().getPrivateName() != null
                                && !naturalObject.getNaturalLibrary().getPrivateName().isEmpty()) {
                            dbgaRecord = new PalTypeDbgaRecord(kind, clientId, currentProject.getName(), naturalObject
                                    .getNaturalLibrary().getPrivateName(), naturalObject.getName());
                            list.add(dbgaRecord);
                        }
                        dbgaRecord = new PalTypeDbgaRecord(kind, clientId, currentProject.getName(), naturalObject
                                .getNaturalLibrary().getName(), naturalObject.getName());
                        list.add(dbgaRecord);
                    }
                }
            } catch (NaturalLibraryException e) {
                NaturalLog.logError(e);
                // Clearing keeps a half-built pair from being returned, for example when the
                // private-name record was added before the failure.
                list.clear();
            } catch (NaturalObjectException e) {
                // just log the exception and return the empty list
                NaturalLog.logError(e);
                list.clear();
            }
        }
        return list;
    }

    /**
     * checks existence of activation under preferences
     * 
     * @throws DebugAttachException
     *            in case the attach environment is not available or not active
     * @return the DebugAttach-Environment
     */
    private static IDebugAttachEnv validate() throws DebugAttachException {
        IDebugAttachEnv attachEnv = getEnv();
        // A failing check tells the user first and then throws, so callers see both the dialog and
        // the exception.
        if (attachEnv == null) {
            FeedBack.displayError(attachCaption, "The Debug Attach environment is not available");
            throw new DebugAttachException("Debug Attach environment not available", null);
        }
        if (!attachEnv.isActive()) {
            FeedBack
                    .displayError(
                            attachCaption,
                            "The Debug Attach environment is not active\n\nPlease refer to 'Preferences --> Example Vendor --> Natural --> Debug Attach Settings' for enabling 'use debug attach server'");
            throw new DebugAttachException("Debug Attach environment not active", null);
        }
        return attachEnv;
    }

    // get all referenced projects for natural project
    private static ArrayList<INaturalProject> getRelevantProjects(INaturalProject natProject) {

        ArrayList<INaturalProject> referencedNaturalProjects;
        IProject[] referencedProjects = null;
        referencedNaturalProjects = new ArrayList<INaturalProject>();

        try {
            // This covers only the projects referenced directly by this project. If that call
            // fails, only natProject itself is used.
            referencedProjects = natProject.getProject().getReferencedProjects();
        } catch (CoreException e1) {
            referencedProjects = null;
        }

        // natProject is always the first entry, even when reading its references fails.
        referencedNaturalProjects.add(natProject);
        if (referencedProjects != null) {
            for (IProject iProject : referencedProjects) {
                INaturalProject referencedNaturalProject = NaturalProject.getNaturalProject(iProject);
                // Referenced projects that are not Natural projects are left out.
                if (referencedNaturalProject != null) {
                    referencedNaturalProjects.add(referencedNaturalProject);
                }
            }
        }
        return referencedNaturalProjects;
    }
    
    /**
     * Checks if there is already a debug attach instance available for the given natural project
     *  
     * @param naturalProject the natural project to get the debug attach instance for
     * @return true if attach instance is available for the referenced natural project, otherwise false
     */
    public static boolean isSetup(INaturalProject naturalProject) {
        boolean isAttached = false;
        if (naturalProject != null) {
            // The lookup instance is built from the client id alone and is never installed. It
            // relies on DebugAttach equality matching a pooled instance for the same project.
            IDebugAttach debugAttach = new DebugAttach(naturalProject.getClientID());
            if (getAttachPool().indexOf(debugAttach) >= 0) {
                isAttached = true;
            }
        }
        return isAttached;
    }
}
