package com.zallador.naturalone.natural.execdebug.core.breakpoints.internal;

import com.zallador.natural.devenv.services.runtimeproxy.NatDebugEvent;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.ide.attach.internal.INaturalDebugBreakpoint;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgSpyFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Natural debug breakpoint.
 */
public class NaturalDebugBreakpoint extends Breakpoint implements Observer, INaturalDebugBreakpoint {
    
    /**
     * Last spy id handed out.
     */
    static int id = 0;

    /**
     * Id of spy.
     */
    private int spyId = 0;
    
    /**
     * If set to something other than 0 there was a private library on the breakpoint and another spy was sent.
     */
    private int spyIdPrivate = 0;
    
    /**
     * Breakpoint marker attribute: Integer 'DbId'.
     */
    protected static final String BPMARKER_DBID = "DbId"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: Integer 'Fnr'.
     */
    protected static final String BPMARKER_FNR = "Fnr"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: String 'Library'.
     */
    protected static final String BPMARKER_LIBRARY = "Library"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: String 'Object'.
     */
    protected static final String BPMARKER_OBJECT = "Object"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: String 'fileExtension'.
     */
    protected static final String BPMARKER_FILEEXTENSION = "fileExtension"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: Integer 'NumberOfBreaks'.
     */
    protected static final String BPMARKER_NUMBEROFBREAKS = "NumberOfBreaks"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: Integer 'SkipsBeforeBreak'.
     */
    protected static final String BPMARKER_SKIPSBEFOREBREAK = "SkipsBeforeBreak"; //$NON-NLS-1$
    
    /**
     * Breakpoint marker attribute: String 'Project'.
     */
    protected static final String BPMARKER_PROJECT = "Project"; //$NON-NLS-1$
    
    /**
     * Spy containing info about breakpoint to set or active spy (hit spy).
     * <br>
     * <b>NOTE</b>: Do <b>NEVER</b> use this method outside this class except by
     * {@link #setSpy(IPalTypeDbgSpy)} -> see also {@link #setSpy(IPalTypeDbgSpy)}.
     */
    private IPalTypeDbgSpy spy;
    
    /**
     * Spy for private lib containing info about breakpoint to set or active spy (hit spy).
     * <br>
     * <b>NOTE</b>: Do <b>NEVER</b> use this method outside this class except by
     * {@link #setSpy(IPalTypeDbgSpy)} -> see also {@link #setSpy(IPalTypeDbgSpy)}.
     */
    private IPalTypeDbgSpy spyPrivateLib;
    
    /**
     * Spy containing info about breakpoint to set or active spy (hit spy).
     * <br>
     * Is equal either to {@link #spy} or {@link #spyPrivateLib}.
     */
    private IPalTypeDbgSpy spyActive;
    
    /**
     * Name of the private library of the breakpoint's object, empty if there is none.
     */
    private String privateLibrary = ""; //$NON-NLS-1$
    
    /**
     * The debug target this breakpoint was installed in.
     */
    private NatDebugTarget fTarget;
    
    /**
     * The breakpoint manager used.
     */
    protected IBreakpointManager breakpointManager = null;

    /**
     * Retrieve active spy (getSpyActive()) or null.
     * 
     * @return active spy or null
     */
    protected IPalTypeDbgSpy getSpyActive() {
        return spyActive;
    }
    
    /**
     * Set active spy.
     * @param spy to set
     */
    protected void setSpyActive(IPalTypeDbgSpy spy) {
        this.spyActive = spy;
    }

    /**
     * Retrieve spy containing breakpoint info sent to server for standard library code.
     * @return sent spy.
     */
    protected IPalTypeDbgSpy getSpy() {
        return spy;
    }
    
    /**
     * Retrieve spy containing breakpoint info sent to server for private library code.
     * @return sent spy for private library code.
     */
    protected IPalTypeDbgSpy getSpyPrivateLib() {
        return spyPrivateLib;
    }
    
    /**
     * Set the spy for the standard library.
     * <br>
     * <b>Note</b>: This has to be done <b>before</b> any request (install, modify or clear) is
     * send - see {@link #createRequest(NatDebugTarget, IPalTypeDbgSpy, String)}. 
     * <br>
     * @param spy to set.
     */
    protected void setSpy(IPalTypeDbgSpy spy) {        
        this.spy = spy;
    }
    
    /**
     * Set the spy for the private library.
     * <br>
     * <b>Note</b>: This has to be done <b>after</b> the default spy (for standard library) was send - see
     * {@link #createRequest(NatDebugTarget, IPalTypeDbgSpy, String)}.
     * <br>
     * @param spyPrivateLib to set.
     */
    private void setSpyPrivateLib(IPalTypeDbgSpy spyPrivateLib) {        
        this.spyPrivateLib = spyPrivateLib;
    }
    
    /**
     * Construct a PAL breakpoint.
     */
    public NaturalDebugBreakpoint() {
        super();
        this.breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
        // The static counter starts at 0, so the first id is 1 and ids are always positive. equals
        // relies on this. The private-library id at line 615 draws from the same counter, so a
        // breakpoint's two spies never share an id.
        setSpyId(++id);
    }
    
    /**
     * Creates a breakpoint marker to keep track of breakpoint persistent data, settings, ...
     * according to the Eclipse model scheme.
     * @param resource the file to set the breakpoint on.
     * @param markerId the id of the marker to derive from:
     * e.g., {@link org.eclipse.core.resources.IMarker#LINE_BREAKPOINT}.
     * @return the new marker
     * @throws CoreException if modifying any marker attributes fails.
     */
    protected IMarker createMarker(final IResource resource, final String markerId) throws CoreException {
        IMarker marker = resource.createMarker(markerId);
        // The marker is attached before its attributes are filled. getMarker() is then usable by
        // the later requests that read these attributes back.
        setMarker(marker);
        marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
        marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
        marker.setAttribute(BPMARKER_FILEEXTENSION, resource.getFullPath().getFileExtension());
        String natLibrary = ""; //$NON-NLS-1$
        String natObject = ""; //$NON-NLS-1$
        INaturalLibrary naturalLibrary = null;
        try {
            // The cast assumes the resource is a file; any other resource throws
            // ClassCastException, which is not caught here.
            INaturalObject naturalObject = NaturalObject.create((IFile) resource);
            naturalLibrary = naturalObject.getNaturalLibrary();
            natLibrary = naturalLibrary.getName();
            natObject = naturalObject.getName();
        } catch (NaturalLibraryException e) {
            NaturalLog.logError(e);
        } catch (NaturalObjectException e) {
            NaturalLog.logError(e);
        }
        // If the object or library lookup failed above, library and object are stored as empty
        // strings.
        marker.setAttribute(BPMARKER_LIBRARY, natLibrary);
        marker.setAttribute(BPMARKER_OBJECT, natObject);
        int nDbId = 0, nFnr = 0;
        if (naturalLibrary != null) {
            // A negative database id or file number, such as -1, is stored as 0.
            if (naturalLibrary.getDatabaseID() > -1) {
                nDbId = naturalLibrary.getDatabaseID();
            }
            if (naturalLibrary.getFileNumber() > -1) {
                nFnr = naturalLibrary.getFileNumber();
            }
        }
        marker.setAttribute(BPMARKER_DBID, nDbId);
        marker.setAttribute(BPMARKER_FNR, nFnr);
        String projectName = resource.getProject().getName();
        marker.setAttribute(BPMARKER_PROJECT, projectName);
        return marker;
    }

    /**
     * Creates a breakpoint request on the connected server.
     * @param target the target to install this breakpoint in
     * @param currentSpy spy to send as breakpoint request
     * @param library the library the breakpoint is on (private malleable libraries have to be adressed separately)
     * @return true unless the server flagged the returned spy as deleted
     * @throws CoreException if request fails
     */
    @SuppressWarnings("unchecked")
    private boolean createRequest(final NatDebugTarget target, final IPalTypeDbgSpy currentSpy, final String library) throws CoreException {
        boolean sucess = true;
        // Resets the active spy's count to 0 and fires a change event. This only happens if a spy
        // is already active, which install ensures.
        setCurrentHitCount(0, true);
        // insert breakpoint on server
        constructPalBreakpoint(currentSpy, library);
        ArrayList<Object> al = null;
        // With flag bit 1 set, the spy is sent alone. Otherwise a variable descriptor is needed;
        // the base class returns null for it, so the breakpoint is disabled and nothing is sent.
        if ((currentSpy.getFlags() & 1) != 1) {
            IPalTypeDbgVarDesc palVarDesc = constructPalVarDesc();
            IPalTypeDbgVarValue palVarValue = constructPalVarValueBreakCondition();
            if (palVarDesc != null) {
                al = (ArrayList<Object>) target.sendRequest(new NatDebugRequest(7), currentSpy, palVarDesc, palVarValue);
            } else {
                setEnabled(false);
            }
        } else {
            al = (ArrayList<Object>) target.sendRequest(new NatDebugRequest(7), currentSpy);
        }
        // With no reply, or a reply whose first element is not a spy, the result stays true.
        if (al != null && !al.isEmpty()) {
            IPalTypeDbgSpy dbgSpy = null;
            Object ret = al.get(0);
            if (ret instanceof IPalTypeDbgSpy) {
                dbgSpy = (IPalTypeDbgSpy) ret;
                // 0x200 equals 512, so success is false only when the server set that bit in the
                // returned spy.
                sucess = (dbgSpy.getFlags() & 0x200) != 512; 
            }
        }
        return sucess;
    }

    /**
     * Update spy: set information according to breakpoint marker data
     * of this breakpoint.
     * @param currentSpy to modify
     * @param library the breakpoint is on
     */
    protected void constructPalBreakpoint(final IPalTypeDbgSpy currentSpy, final String library) {
        try {
            IMarker marker = getMarker();
            Boolean enabled = (Boolean) marker.getAttribute(IBreakpoint.ENABLED);
            String library_ = (String) marker.getAttribute(BPMARKER_LIBRARY);
            String object_ = (String) marker.getAttribute(BPMARKER_OBJECT);
            String fileExtension_ = (String) marker.getAttribute(BPMARKER_FILEEXTENSION);
            int dbid = marker.getAttribute(BPMARKER_DBID, 0);
            int fnr = marker.getAttribute(BPMARKER_FNR, 0);
            int skipsBeforeBreak = marker.getAttribute(BPMARKER_SKIPSBEFOREBREAK, 0);
            int numberOfBreaks = marker.getAttribute(BPMARKER_NUMBEROFBREAKS, 0);
            // A non-null library marks the private-library spy: it gets that library and
            // spyIdPrivate. A null library uses the marker library and spyId, so the server sees
            // two distinct spies.
            currentSpy.setLibrary(library != null ? library : library_);
            currentSpy.setObject(object_);
            currentSpy.setDatabaseId(dbid);
            currentSpy.setFileNbr(fnr);
            currentSpy.setId(library != null ? getSpyIdPrivate() : getSpyId()); // Id must be different
            currentSpy.setActive(enabled);
            currentSpy.setBefEx(skipsBeforeBreak);
            currentSpy.setNumEx(numberOfBreaks);
            // The count comes from the active spy, which createRequest has just reset to 0.
            currentSpy.setCount(getCurrentHitCount());
            // Only the "NSC" extension, compared ignoring case, marks the spy as copy code.
            if (fileExtension_ != null && (fileExtension_.compareToIgnoreCase("NSC") == 0)) { //$NON-NLS-1$
                currentSpy.markAsCopyCode();
            }
        } catch (CoreException e) {
            // If reading the marker fails partway, the spy keeps the fields already set and the
            // request is still sent.
            NaturalLog.logError(e);
        }
    }

    /**
     * Get active spy and return the current hit count.
     * @return the hit count or 0 if nothing active.
     */
    public int getCurrentHitCount() {
        if (getSpyActive() != null) {
            return getSpyActive().getCount();
        }
        return 0;
    }
    
    public String getFileExtension() {
        String fileExtension = null;
        IMarker marker = getMarker();
        try {
           fileExtension = (String) marker.getAttribute(BPMARKER_FILEEXTENSION);
        } catch (CoreException e) {
            // that is ok
        }
        // Upper-cased, so the key used by getObjectType is the same whatever case the file name
        // had.
        return fileExtension != null ? fileExtension.toUpperCase() : null;
    }
    
    public String getLibrary() {
        String library = null;
        IPalTypeDbgSpy activeSpy = getSpyActive();
        if (activeSpy != null) {
            library = activeSpy.getLibrary();
        }
        return library;
    }

    public int getNumberOfBreaks() {
        // The active spy's value takes precedence over the marker; the marker defaults to 0.
        int numberOfBreaks = 0;
        IPalTypeDbgSpy activeSpy = getSpyActive();
        if (activeSpy != null) {
            numberOfBreaks = activeSpy.getNumEx();
        } else {
            IMarker marker = getMarker();
            numberOfBreaks = marker.getAttribute(BPMARKER_NUMBEROFBREAKS, 0);
        }
        return numberOfBreaks;
    }
    
    public String getObject() {
        String object = null;
        IPalTypeDbgSpy activeSpy = getSpyActive();
        if (activeSpy != null) {
            object = activeSpy.getObject();
        }
        return object;
    }
    
    public String getObjectType() {
        String type = null;
        Hashtable<String, String> extNameHashtable = ObjectType.getInstanceExtensionName();
        if (extNameHashtable != null) {
            type = extNameHashtable.get(getFileExtension());
        }
        return type;
    }

    public int getSkipsBeforeBreak() {
        int skipsBeforeBreak = 0;
        IPalTypeDbgSpy activeSpy = getSpyActive();
        if (activeSpy != null) {
            skipsBeforeBreak = activeSpy.getBefEx();
        } else {
            IMarker marker = getMarker();
            skipsBeforeBreak = marker.getAttribute(BPMARKER_SKIPSBEFOREBREAK, 0);
        }
        return skipsBeforeBreak;
    }

    @Override
    public String getModelIdentifier() {
        // The same identifier is written into the marker's ID attribute when the marker is
        // created.
        return "nat.debugModel"; //$NON-NLS-1$
    }

    private int getSpyId() {
        return spyId;
    }

    private int getSpyIdPrivate() {
        return spyIdPrivate;
    }

    /**
     * Create spy and create breakpoint request for standard and for private library
     * (if breakpoint on object in malleable private library).
     * @param target the target to install this breakpoint in.
     * @throws CoreException if install of this breakpoint in given target fails.
     */
    public void install(final NatDebugTarget target) throws CoreException {
        fTarget = target;
        // check if there is a private library and if yes get it
        handlePrivateLibrary();
        // Registers for target events, so every hit event reaches this breakpoint and handleHit
        // checks whether it is this one.
        target.getThread().getEventTeller().addObserver(this);
        IPalTypeDbgSpy spyTmp = PalTypeDbgSpyFactory.newInstance();
        setSpy(spyTmp);
        // The standard spy is made active before the request, so the hit-count reset and
        // constructPalBreakpoint use it. The private spy only becomes active when it is hit.
        setSpyActive(spyTmp);
        // The first request may disable the breakpoint (line 428). The saved state is restored so
        // the private-library spy is sent with the marker's original enabled flag.
        boolean enabledStatusBeforeCreate = isEnabled();
        createRequest(target, spyTmp, null); // create request and do not use private library
        // create request for breakpoints in private library
        if (!privateLibrary.isEmpty()) {
            spyTmp = PalTypeDbgSpyFactory.newInstance();
            setSpyPrivateLib(spyTmp);
            if (enabledStatusBeforeCreate != this.isEnabled()) {
                // restore enable status changed by the previous request
                setEnabled(enabledStatusBeforeCreate);
            }
            createRequest(target, getSpyPrivateLib(), this.privateLibrary); // create request an use library
        }
    }
    
    /**
     * Checks if current breakpoint is part of a private library or not.
     * If yes, {@link #spyIdPrivate} gets the next spy id.
     * If the project is a Natural project, privateLibrary is set to the private library name;
     * otherwise it is reset to an empty String.
     */
    private void handlePrivateLibrary() {
        try {
            IMarker marker = getMarker();
            // If the name does not resolve to a project, privateLibrary and spyIdPrivate keep
            // their previous values.
            String projectName = marker.getAttribute(BPMARKER_PROJECT, ""); //$NON-NLS-1$
            String library = (String) marker.getAttribute(BPMARKER_LIBRARY);
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
            IProject project = null;
            if (resource instanceof IProject) {
                project = (IProject) resource;
            }
            if (project != null) {
                INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
                if (naturalProject != null) {
                    try {
                        INaturalLibrary naturalLibrary = NaturalLibrary.create(naturalProject, library);
                        // Each call that finds a private library draws a fresh id, so a reinstall
                        // gives the private spy a new id.
                        this.privateLibrary = naturalLibrary.getPrivateName();
                        if (!this.privateLibrary.isEmpty()) {
                            setSpyIdPrivate(++id);
                        }
                    } catch (NaturalLibraryException e) {
                        NaturalLog.logError(e);
                    }
                } else {
                    this.privateLibrary = ""; //$NON-NLS-1$
                    setSpyIdPrivate(0);
                }
            }
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    private void setSpyId(final int spyId) {
        this.spyId = spyId;
    }

    private void setSpyIdPrivate(final int spyIdPrivate) {
        this.spyIdPrivate = spyIdPrivate;
    }

    /**
     * Constructs a PAL type debugger variable.
     * <br>
     * Must be implemented by sub class.
     * @return PAL variable descriptor of this breakpoint variable - or null if conditional breakpoints not supported (no hit on server).
     */
    protected IPalTypeDbgVarDesc constructPalVarDesc() {
        // Returning null here makes every spy without flag bit 1 disable the breakpoint (see
        // createRequest and doModifyRequest).
        return null;
    }
    
    /**
     * Constructs a PAL type debugger value.
     * <br>
     * Must be implemented by sub class.
     * @return PAL value of this breakpoint variable - or null if conditional breakpoints not supported.
     */
    protected IPalTypeDbgVarValue constructPalVarValueBreakCondition() {
        return null;
    }

    /**
     * Remove this breakpoint from target.
     * @param target the target to remove this breakpoint from.
     * @throws CoreException if call to server fails.
     */
    protected void clearRequest(NatDebugTarget target) throws CoreException {
        // The standard spy is always cleared. The private spy is cleared only if install created
        // one.
        target.sendRequest(new NatDebugRequest(8), getSpy());
        if (getSpyPrivateLib() != null) {
            target.sendRequest(new NatDebugRequest(8), getSpyPrivateLib());
        }
    }

    @Override
    public boolean equals(final Object item) {
        if (!(item instanceof NaturalDebugBreakpoint)) {
            return false;
        }
        NaturalDebugBreakpoint breakpoint = (NaturalDebugBreakpoint) item;
        if (this == breakpoint) {
            return true;
        }
        // Two breakpoints with the same positive spy id count as equal, even as different
        // instances.
        if (getSpyId() > 0 && getSpyId() == breakpoint.getSpyId()) {
            return true;
        }
        return super.equals(breakpoint);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the spy id into the superclass hash. For example, a super hash of 10 and spyId 3
        // give 31 * 10 + 3 = 313.
        result = prime * result + spyId;
        return result;
    }
    
    public void fireBreakpointChanged() {
        this.breakpointManager.fireBreakpointChanged(this);
    }

    /**
     * Updates this breakpoint.
     * @param target debug target
     * @throws CoreException if update fails
     */
    private void modifyRequest(NatDebugTarget target) throws CoreException {
        // Same enabled-state restore as in install, for the same reason: the first modify may
        // disable the breakpoint.
        boolean enabledStatusBeforeModify = isEnabled();
        doModifyRequest(target, getSpy(), null); // modify request and do not use private library
        if (!privateLibrary.isEmpty()) {
            // modify spy for private library
            if (enabledStatusBeforeModify != this.isEnabled()) {
                // restore enable status changed by the previous request
                setEnabled(enabledStatusBeforeModify);
            }
            doModifyRequest(target, getSpyPrivateLib(), privateLibrary); // modify request and use private library
        }
    }

    /**
     * Updates this breakpoint.
     * @param target debug target
     * @param currentSpy to modify
     * @param library the breakpoint is on
     * @throws CoreException if update fails
     */
    @SuppressWarnings("unchecked")
    private void doModifyRequest(NatDebugTarget target, IPalTypeDbgSpy currentSpy, String library) throws CoreException {
        ArrayList<Object> al = null;
        // update
        constructPalBreakpoint(currentSpy, library);
        // modify breakpoint on server
        if ((currentSpy.getFlags() & 1) != 1) {
            IPalTypeDbgVarDesc palVarDesc = constructPalVarDesc();
            IPalTypeDbgVarValue palVarValue = constructPalVarValueBreakCondition();
            // The spy was already updated locally by constructPalBreakpoint, but nothing is sent
            // to the server, and the enabled state is left as it is.
            if (palVarValue != null && palVarValue.getValue() != null && palVarValue.getValue().isEmpty()
                    && currentSpy.getOperator() != 0) {
                // Empty condition value with a non-zero operator: do nothing.
                return;
            }
            if (palVarDesc != null) {
                al = (ArrayList<Object>) target.sendRequest(new NatDebugRequest(12), currentSpy, palVarDesc, palVarValue);
            } else {
                setEnabled(false);
            }
        } else {
            al = (ArrayList<Object>) target.sendRequest(new NatDebugRequest(12), currentSpy);
        }
        if (al != null && !al.isEmpty()) {
            IPalTypeDbgSpy dbgSpy = null;
            Object ret = al.get(0);
            if (ret instanceof IPalTypeDbgSpy) {
                dbgSpy = (IPalTypeDbgSpy) ret;
                boolean sucess = (dbgSpy.getFlags() & 0x200) != 512; 
            }
        }
    }
    
    /**
     * Uninstall
     * @param target from which this breakpoint is removed
     * @throws CoreException if remove fails
     */
    public void remove(NatDebugTarget target) throws CoreException {
        // The observer is removed first, so no hit is handled while the spies are cleared. With
        // fTarget null afterwards, notifyThread does nothing.
        target.getThread().getEventTeller().deleteObserver(this);
        clearRequest(target);
        fTarget = null;
    }
    
    /**
     * Set hit counter for active spy.
     * @param currentHitCount value to set.
     * @param bFireChanged true iff fire changed breakpoint event.
     */
    public void setCurrentHitCount(int currentHitCount, boolean bFireChanged) {
        // No event is fired when no spy is active, even if bFireChanged is true.
        boolean hasSet = false;
        if (getSpyActive() != null) {
            getSpyActive().setCount(currentHitCount);
            hasSet = true;
        }
        if (bFireChanged && hasSet) {
            this.breakpointManager.fireBreakpointChanged(this);            
        }
    }
    
    public void setNumberOfBreaks(int numberOfBreaks) {
        IMarker marker = getMarker();
        try {
            // A failed marker write is ignored. The marker value is what the next install or
            // modify sends; the active spy is updated so getters show the value at once.
            marker.setAttribute(BPMARKER_NUMBEROFBREAKS, numberOfBreaks);
        } catch (CoreException e) {/*ok*/}
        if (getSpyActive() != null) {
            getSpyActive().setNumEx(numberOfBreaks);
        }
    }

    public void setSkipsBeforeBreak(int skipsBeforeBreak) {
        IMarker marker = getMarker();
        try {
            marker.setAttribute(BPMARKER_SKIPSBEFOREBREAK, skipsBeforeBreak);
        } catch (CoreException e) {/*ok*/}
        if (getSpyActive() != null) {
            getSpyActive().setBefEx(skipsBeforeBreak);
        }
    }

    /**
     * Modify breakpoint (condition) in server.
     * @param target in which breakpoint is modified
     * @throws CoreException if modifying within target fails
     */
    public void modify(NatDebugTarget target) throws CoreException {
        modifyRequest(target);
    }

    /**
     * Get the active debug target.
     * @return fTarget the debug target
     */
    protected NatDebugTarget getDebugTarget() {
        return this.fTarget;
    }
    
    /**
     * Tells the single thread of the debug target that it was suspended by this breakpoint.
     */
    protected void notifyThread() {
        if (fTarget != null) {
            try {
                IThread[] threads = fTarget.getThreads();
                // Only single-threaded targets are notified; otherwise nothing happens.
                if (threads.length == 1) {
                    NatDebugThread thread = (NatDebugThread) threads[0];
                    thread.suspendedBy(this);
                }
            } catch (DebugException e) {
                // do nothing
            }
        }
    }
    
    /**
     * Hit for contained spy.
     */
    private void handleHit() {
        try {
            IThread[] threads = fTarget.getThreads();
            if (threads.length == 1) {
                NatDebugThread thread = (NatDebugThread) threads[0];
                // The standard spy is checked first, so if both spies match, the standard one
                // becomes active.
                if (thread.spyHit(getSpy())) {
                    this.setSpyActive(getSpy());
                    this.fireBreakpointChanged();
                    this.notifyThread();
                    // now mark breakpoint view element as selected in order to select corresponding breakpoint:
                    selectEntryInBreakpointView();
                } else if (thread.spyHit(getSpyPrivateLib())) {
                    this.setSpyActive(getSpyPrivateLib());
                    this.fireBreakpointChanged();
                    this.notifyThread();
                    // now mark breakpoint view element as selected in order to select corresponding breakpoint:
                    selectEntryInBreakpointView();
                }
            }
        } catch (DebugException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void update(Observable observable, Object obj) {
        // Assumes every observed event is a NatDebugEvent; anything else throws
        // ClassCastException.
        NatDebugEvent event = (NatDebugEvent) obj;
        switch (event.getEvent()) {
        case 9: // breakpoint hit
            this.handleHit();
            break;
        default:
            break;
        }
    }
    
    /**
     * Select this breakpoint in the breakpoint view and pass the selection on to the properties view.
     */
    private void selectEntryInBreakpointView() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // Kept in a local, because inside the anonymous Runnable, this would refer to the
        // Runnable.
        final INaturalDebugBreakpoint thisBreakpoint = this;
        // Workbench and view access must run on the display thread. asyncExec queues the work
        // there without blocking the caller.
        workbench.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
                if (workbenchWindow != null && workbenchWindow.getActivePage() != null) {
                    IWorkbenchPage page = workbenchWindow.getActivePage();
                    if (page.getActiveEditor() != null) {
                        page.getActiveEditor().setFocus();
                    }
                    IViewPart breakpointViewPart = page.findView("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$
                    if (breakpointViewPart != null) {
                        TreePath treePath = new TreePath(new Object[] { thisBreakpoint });
                        TreeSelection selection = new TreeSelection(treePath);
                        breakpointViewPart.getSite().getSelectionProvider().setSelection(selection);
                        // also select element "Properties view"
                        IViewPart propertiesViewPart = page.findView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
                        if (propertiesViewPart instanceof PropertySheet) {
                            PropertySheet sheet = (PropertySheet) propertiesViewPart;
                            IPage psPage = sheet.getCurrentPage();
                            if (psPage instanceof PropertySheetPage) {
                                PropertySheetPage propertySheetPage = (PropertySheetPage) psPage;
                                // The property sheet page is passed the selection directly, with
                                // the breakpoint view as its source, so it shows this breakpoint.
                                propertySheetPage.selectionChanged(breakpointViewPart, selection);
                            }
                        }
                        // The properties view is brought to the top whenever it exists, even if it
                        // is not a PropertySheet.
                        if (propertiesViewPart != null) {
                            // make the properties view part the visible one
                            page.bringToTop(propertiesViewPart);
                        }
                    }
                }
            }
        });
    }

}
