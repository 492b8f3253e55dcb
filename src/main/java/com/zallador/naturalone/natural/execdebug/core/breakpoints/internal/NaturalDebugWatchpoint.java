package com.zallador.naturalone.natural.execdebug.core.breakpoints.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.Container;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.PalIndicesFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgSpyFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgStackFrameFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarValueFactory;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinition;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchpoint;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A watchpoint in Natural program - variable
 */
public class NaturalDebugWatchpoint extends NaturalDebugBreakpoint implements IWatchpoint {

    
    /**
     * Marker attribute keys. The operator, value condition and variable name are persisted on the
     * marker, not in fields.
     */
    private static final String BPMARKER_ISACCESS = "isAccess";
    private static final String BPMARKER_ISMODIFICATION = "isModification";
    
    private static final String BPMARKER_WP_OPERATOR = "wpOperator";
    private static final String BPMARKER_WP_VAL_BREAK_CONDITION = "wpValBreakCondition";
    private static final String BPMARKER_WP_VARIABLE = "wpVariable";

    private NatDebugVariable debugVariable = null; 

    /**
     * The resolver keeps the result of its last parse. Each caller must run parseVariable, then
     * resolveIndices, then read getVariable and getLabel in that order, with no other parse in
     * between.
     */
    VariableResolver variableResolver = VariableResolver.getInstance();

    private IPropertySource propertySource = null;
    
    public NaturalDebugWatchpoint() {
    }
    
    /**
     *  NaturalDebugWatchpoint constructor
     *  
     * @param resource
     * @param watchVariable
     * 
     * @throws CoreException
     */
    public NaturalDebugWatchpoint(final IResource resource, final String watchVariable) 
                                                                   throws CoreException {
                                                                       
        // create the marker within a workspace runnable.
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {

            // The GDA search runs first because it decides which file carries the marker. The
            // search also sets debugVariable as a side effect.
            public void run(IProgressMonitor monitor) throws CoreException {
                // if called from a GDA
                IResource gdaResource = getGdaWatchPointResource(resource, watchVariable);
                                                                 
                IResource resourceRes = resource;
                if (gdaResource != null) {
                    resourceRes = gdaResource;
                }

                // create marker object.
                IMarker marker = createMarker(resourceRes,
                        "com.zallador.naturalone.natural.execdebug.core.natural.markerType.watchpoint");
                
                // set attributes.
                marker.setAttribute(IMarker.MESSAGE, "Watchpoint: " + resourceRes.getName());
                // Defaults: operator 0 and no value condition. With no condition,
                // constructPalVarValueBreakCondition returns null.
                marker.setAttribute(BPMARKER_WP_OPERATOR, 0);
                marker.setAttribute(BPMARKER_WP_VAL_BREAK_CONDITION, null);
                marker.setAttribute(BPMARKER_WP_VARIABLE, watchVariable);

                // Must follow createMarker. These setters do nothing while getMarker() returns
                // null.
                setModification(true);
                setAccess(false);
            }
        };
        run(getMarkerRule(resource), wr);
    }

    /**
     * Looks for the watch variable in all GDAs of the project the resource
     * belongs to. Returns the file of the first GDA that defines the variable,
     * or null if none is found.
     * 
     * @param resource
     * @param watchVariable
     * 
     * @return IResource
     */
    private IResource getGdaWatchPointResource(IResource resource, final String watchVariable) {

        // Any failure returns null, and the marker then stays on the given resource. This includes
        // a resource that is not an IFile, which fails the cast.
        try {
            final INaturalObject naturalObject = NaturalObject.create((IFile)resource);
            final INaturalProject naturalProject = naturalObject.getNaturalProject();
            INaturalLibrary[] libraries = naturalProject.getNaturalLibraries();
            
            // Libraries and their GDAs are searched in the order the project returns them. The
            // first GDA that resolves the variable wins.
            for (INaturalLibrary current : libraries) {
                INaturalObject[] gdas = current.getNaturalObjects(ENaturalObjectType.GDA);
                for (INaturalObject currentGda : gdas) {
                    // Returns null while no debug thread is active, so outside a debug session the
                    // marker is never moved to a GDA.
                    debugVariable = (NatDebugVariable)lookupGdaVariable(currentGda, watchVariable);
                    if (debugVariable != null) {
                        return currentGda.getFile();
                    }             
                }  
            }
            return null;
        } catch (NaturalLibraryException exception) {
            NaturalLog.logError(exception);
        } catch (NaturalObjectException exception) {
            NaturalLog.logError(exception);
        } catch( Exception e ) {
            
        }
        return null;
    }
    
    /**
     * @param privateLibrary
     * @return IVariable
     * @throws Exception
     */
    private IVariable lookupVariable(String privateLibrary) 
                                                    throws Exception {
        IMarker marker = getMarker();
        
        // The name is read from the marker each time, so a later setVariable takes effect on the
        // next lookup.
        String variable = (String) marker.getAttribute(BPMARKER_WP_VARIABLE);

        return lookupVariable(variable, privateLibrary);
    }

    private IVariable lookupGdaVariable(INaturalObject naturalObject, String variable) 
            throws Exception {
        String object = naturalObject.getName();
        String library = naturalObject.getNaturalLibrary().getName();
        // Database id and file number are fixed at 0 for the GDA lookup. lookupVariable instead
        // reads them from the marker.
        int databaseId = 0;
        int fileNbr = 0;
        String currentVariable = variable;

        NatDebugThread naturalThread = NatDebugThread.getActiveThread();
        if (naturalThread == null)
            return null;

        NatDebugStackFrame debugStackFrame = (NatDebugStackFrame) naturalThread.getActiveStackFrame();
        IPalTypeDbgStackFrame palTypeDbgStackFrame = debugStackFrame.getPalStackFrame();

        // A non-zero result means the name could not be parsed. The lookup then yields null rather
        // than an error.
        int res = variableResolver.parseVariable(currentVariable, 0, 1);
        if (res != 0)
            return null;

        // Indices are resolved against the active frame, so any index expression is evaluated in
        // the current debug context.
        IPalIndices indexInfo = variableResolver.resolveIndices(palTypeDbgStackFrame);
        if (variableResolver.getLastError() != 0) {
            return null;
        }

        currentVariable = variableResolver.getVariable();
        String label = variableResolver.getLabel();

        // look the variable up in the global data area container of the GDA
        IVariable currentDebugVariable = null;
        try {
            Container container = naturalThread.loadSyt(2,
                    PalTypeDbgStackFrameFactory.newInstance(), 0, 1, object, library,
                    databaseId, fileNbr);

            currentDebugVariable = (NatDebugVariable) container.lookupVariable(label, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
        } catch (Exception e) {
            throw new DebugException(((DebugException) e).getStatus());
        }

        if (currentDebugVariable != null) {
            ((NatDebugVariable) currentDebugVariable).deleteObserver(true);
        }

        return currentDebugVariable;
    }


    /**
     * @see NaturalDebugBreakpoint
     *
     * @param spy
     * @param library
     */
    protected void constructPalBreakpoint(IPalTypeDbgSpy spy, String library) {
        // The base class fills the common spy fields. The active state, flags and operator are
        // then adjusted here.
        super.constructPalBreakpoint(spy, library);
        
        // the spy is only active if it is active and a modification watchpoint
        boolean isActive = spy.isActive();
        // If reading the marker fails, the watchpoint is treated as a modification watchpoint, so
        // the active state is not cleared by that failure alone.
        boolean isModification = true;
        try {
            isModification = isModification();
        } catch( CoreException ce) {
        }
        
        // The spy stays active only when it was already active and the watchpoint watches
        // modification.
        spy.setActive(isActive && isModification);
        
        int flags = spy.getFlags();
        
        // clear the line flag and set the variable flag
        flags &= ~1;
        // Example: flags 0x01 become 0x02. A variable in container type 2 then adds 4, giving
        // 0x06.
        flags |= 2;

        try {
            // This replaces any variable found by the GDA search. If lookup fails, debugVariable
            // is null, no container bit is added, and constructPalVarDesc returns null.
            debugVariable = (NatDebugVariable) lookupVariable(library);
        } catch (Exception e) {
            debugVariable = null;
        }

        if (debugVariable != null) {
            // add the flag matching the PAL container type
            int containerType = debugVariable.getContainer().getPalContainer().getContainerType();
            
            // Each single-bit container type maps to one flag bit. Any other type adds no bit and
            // leaves only the variable flag set.
            switch (containerType) {
            case 1:
                flags |= 0x10;
                break;

            case 2:
                flags |= 4;
                break;
                
            case 4:
                flags |= 8;
                break;
                
            case 8:
                flags |= 0x20;
                break;
                
            case 16:
                flags |= 0x40;
                break;
                
            default:
                break;
            }
        }

        IMarker marker = getMarker();
        
        int wpOperator = marker.getAttribute(BPMARKER_WP_OPERATOR, 0);
        spy.setOperator(wpOperator);
        
        // Flags are written last, after every bit has been collected.
        spy.setFlags(flags);
    }

    /**
     * Constructs a VarDesc out of this Breakpoint. 
     * 
     * @return varDesc represents the VarDesc of the variable that is watched
     */
    protected IPalTypeDbgVarDesc constructPalVarDesc() {
        IPalTypeDbgVarDesc palVarDesc = null;
        // Null until a lookup has stored a variable.
        if (debugVariable != null) {
            palVarDesc = debugVariable.getVardesc();
        }
        return palVarDesc;
    }

    /**
     * Constructs a VarValue out of this Breakpoint. 
     * 
     * @return varValue represents the break value of the watched variable
     */
    protected IPalTypeDbgVarValue constructPalVarValueBreakCondition() {
        IPalTypeDbgVarValue palVarValueBreakCondition = null;

        IMarker marker = getMarker();
        String valueBreakCondition = null;
        try {
            // A failed read is treated like an absent condition.
            valueBreakCondition = (String) marker.getAttribute(BPMARKER_WP_VAL_BREAK_CONDITION);
        } catch (CoreException e) {
            valueBreakCondition = null;
        }

        if (valueBreakCondition != null) {
            // A PAL value is built only when a condition string is stored.
            palVarValueBreakCondition = PalTypeDbgVarValueFactory.newInstance(valueBreakCondition);
        }
        return palVarValueBreakCondition;
    }

    /**
     * Looks up the variable in the containers of the active debug thread.
     * If the library is defined, then it is used to detect the object,
     * otherwise the library name is read from the marker.
     * If no debug thread is active or the variable cannot be parsed, null is returned.
     * Else:
     *    Names starting with '*' are looked up in the param data section first.
     *    Names starting with '+' are looked up in the local data area, then in the param data area,
     *    other names in the param data area.
     *    Then the global data area and the database / file fields are searched.
     *    
     * @param variable
     * @param privateLibrary
     * 
     * @return the debug variable or null
     */
    public IVariable lookupVariable(String variable, String privateLibrary) throws Exception {
        IVariable currentDebugVariable = null;
        String currentVariable = variable;

        // Passed unchanged to every loadSyt call except the global data area lookup, which passes
        // 1.
        int natType = 131072;

        IMarker marker = getMarker();
        String object = (String) marker.getAttribute("Object");
        String library;
        // A library passed in takes precedence over the one stored on the marker.
        if (privateLibrary != null) {
            library = privateLibrary;
        } else {
            library = (String) marker.getAttribute("Library");
        }

        // Both default to 0 when the marker does not carry them.
        int databaseId = marker.getAttribute("DbId", 0);
        int fileNbr = marker.getAttribute("Fnr", 0);
        
        NatDebugThread naturalThread = NatDebugThread.getActiveThread();
        if (naturalThread == null)
            return null;

        // parse the Variable
        int res = variableResolver.parseVariable(variable, 0, 1);

        if (res != 0) {
            return null;
        }

        IPalTypeDbgStackFrame palTypeDbgStackFrame = null;
        
        NatDebugStackFrame debugStackFrame = (NatDebugStackFrame) naturalThread.getActiveStackFrame();
        // Without an active frame, indices are resolved with a null frame.
        if (debugStackFrame != null) {
            palTypeDbgStackFrame = debugStackFrame.getPalStackFrame();
        }

        IPalIndices indexInfo = variableResolver.resolveIndices(palTypeDbgStackFrame);
        if (variableResolver.getLastError() != 0) {
            return null;
        }
        
        currentVariable = variableResolver.getVariable();
        String expLabel = variableResolver.getLabel();

        // name resolution order:
        // if variable starts with '+' or '*', first look in local/param data
        // section
        try {
            // A '*' name that is not found in the first section falls through to the param data
            // area lookup below, still carrying its prefix.
            if (currentVariable.charAt(0) == '*') {
                // first look in param data section
                Container container = naturalThread.loadSyt(16, null, 0, natType,
                        object, library, databaseId, fileNbr);
                
                currentDebugVariable = (NatDebugVariable) container.lookupVariable(expLabel, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);

            }
            
            // Each later section is searched only while nothing has been found, so the first match
            // in resolution order wins.
            if (currentDebugVariable == null) {
                Container container;

                if (currentVariable.charAt(0) == '+') {
                    //first look into local data area section
                    container = naturalThread.loadSyt(4,
                            PalTypeDbgStackFrameFactory.newInstance(), 0, natType, object, library, databaseId, fileNbr);

                    currentDebugVariable = (NatDebugVariable) container.lookupVariable(expLabel, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);

                    if (currentDebugVariable == null) {
                        // second look into param data area section
                        container = naturalThread.loadSyt(8,
                                PalTypeDbgStackFrameFactory.newInstance(), 0, natType, object, library, databaseId, fileNbr);

                        currentDebugVariable = (NatDebugVariable) container.lookupVariable(expLabel, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
                    }
                        
                } else {
                    // second look into param data area section
                    container = naturalThread.loadSyt(8,
                            PalTypeDbgStackFrameFactory.newInstance(), 0, natType, object, library, databaseId, fileNbr);

                    currentDebugVariable = (NatDebugVariable) container.lookupVariable(expLabel, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
                }
                //the variable name is transformed according first character: either '+' or '*'
                if (currentVariable.toCharArray()[0] == '*' || currentVariable.toCharArray()[0] == '+') {
                    // remove '+' or '*'
                    currentVariable = currentVariable.substring(1);
                }
            
                
                if (currentDebugVariable == null) {
                    // third look into global data area section
                    container = naturalThread.loadSyt(2,
                            PalTypeDbgStackFrameFactory.newInstance(), 0, 1, object, library, databaseId, fileNbr);

                    currentDebugVariable = (NatDebugVariable) container.lookupVariable(expLabel, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
                }
            
                if (currentDebugVariable == null) {
                    // forth look into database / file fields section
                    container = naturalThread.loadSyt(1, PalTypeDbgStackFrameFactory.newInstance(), 0,
                            natType, object, library, databaseId, fileNbr);

                    currentDebugVariable = (NatDebugVariable) container.lookupVariable(expLabel, currentVariable, indexInfo, 0, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
                }
            }

        } catch (Exception e) {
            throw new DebugException(((DebugException) e).getStatus());
        }

        if (currentDebugVariable != null) {
            ((NatDebugVariable) currentDebugVariable).deleteObserver(true);
        }

        return currentDebugVariable;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        if (adapter == IPropertySource.class) {
            if (propertySource == null) {
                propertySource = null;
            }

            return propertySource;
        } else {
            return super.getAdapter(adapter);
        }
    }

    /**
     * Get the value of the watchpoint breakcondition.
     * @return the value of the breakcondition
     */
    public String getBreakConditionValue() {
        IMarker marker = getMarker();
        String valueBreakCondition = null;

        // Null when no marker is bound, no condition is stored, or the read fails.
        if (marker != null) {
            try {
                valueBreakCondition = (String) marker.getAttribute(BPMARKER_WP_VAL_BREAK_CONDITION);
            } catch (CoreException e) {
                valueBreakCondition = null;
            }
        }
        return valueBreakCondition;
    }

    /**
     * Get the operator of the watchpoint.
     * @return the operator
     */
    public int getOperator() {
        IMarker marker = getMarker();
        if (marker != null) {
            // 0 when no marker is bound or no operator is stored.
            return marker.getAttribute(BPMARKER_WP_OPERATOR, 0);
        } else {
            return 0;
        }
    }

    /**
     * Get the variable of the watchpoint.
     * @return the variable
     */
    public String getVariable() {
        IMarker marker = getMarker();
        String variable = null;

        if (marker != null) {
            try {
                // Null when no marker is bound, no variable is stored, or the read fails.
                variable = (String) marker.getAttribute(BPMARKER_WP_VARIABLE);
            } catch (CoreException e) {
                variable = null;
            }
        }
        return variable;
    }

    /**
     * @see org.eclipse.debug.core.model.IWatchpoint#isAccess()
     */
    public boolean isAccess() throws CoreException {
        // Always false, matching supportsAccess. The attribute written by setAccess is not read
        // here.
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.IWatchpoint#isModification()
     */
    public boolean isModification() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            // False when no marker is bound or the attribute is absent. constructPalBreakpoint
            // instead defaults to true, and only when reading throws.
            return m.getAttribute(BPMARKER_ISMODIFICATION, false);
        } else {
            return false;
        }
    }

    /**
     * 
     * @see org.eclipse.debug.core.model.IWatchpoint#setAccess(boolean)
     */
    public void setAccess(boolean access) throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            m.setAttribute(BPMARKER_ISACCESS, access);
        }
    }
    
    /**
     * Sets the value of the watchpoint breakcondition.
     * 
     * @param breakConditionValue breakcondition value
     * @throws CoreException
     */
    public void setBreakConditionValue(String breakConditionValue) throws CoreException {
        IMarker marker = getMarker();
        if (marker != null) {
            marker.setAttribute(BPMARKER_WP_VAL_BREAK_CONDITION, breakConditionValue);
        }
    }

    /**
     * @see org.eclipse.debug.core.model.IWatchpoint#setModification(boolean)
     */
    public void setModification(boolean modification) throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            m.setAttribute(BPMARKER_ISMODIFICATION, modification);
        }

    }

    /**
     * Sets the operator.
     * 
     * @param wpOperator operator
     * @throws CoreException
     */
    public void setOperator(int wpOperator) throws CoreException {
        IMarker marker = getMarker();
        if (marker != null) {
            marker.setAttribute(BPMARKER_WP_OPERATOR, wpOperator);
        }
    }
    
    /**
     * Sets the variable of the watchpoint
     * @param watchVariable the string of the variable
     * @throws CoreException
     */
    public void setVariable(String watchVariable) throws CoreException {
        IMarker marker = getMarker();
        if (marker != null) {
            marker.setAttribute(BPMARKER_WP_VARIABLE, watchVariable);
        }
    }

    /**
     * Checks whether the variable is possible or not.
     * 
     * @param variable variable to be checked
     * @return variable or not
     */
    public boolean isVariableValid(String variable) {
        INaturalDataDefinition lookupResult = null;
        IPalIndices indexInfo;
        String currentVariable = variable;
        // parse the Variable
        int res = variableResolver.parseVariable(variable, 0, 1);
        if (res != 0) {
            return false;
        }
        try {
            // Validation runs without a stack frame. If index resolution throws, an empty index
            // set is used.
            indexInfo = variableResolver.resolveIndices(null);
        } catch (Exception e) {
            indexInfo = PalIndicesFactory.newInstance();
        }
        if (variableResolver.getLastError() != 0) {
            return false;
        }
        currentVariable = variableResolver.getVariable();
        String group = variableResolver.getLabel();
        if (indexInfo == null) {
            indexInfo = PalIndicesFactory.newInstance();
        }
        // Arrays are not watchable directly. But its element yes!
        if (indexInfo.isArray()) {
            return false;
        }
        IResource resource = getMarker().getResource();
        if (! (resource instanceof IFile)) {
            return false;
        }
        // The name is checked against the definitions parsed from the marker's file, not against a
        // running program.
        lookupResult = VariableResolver.parserVariableLookup((IFile)resource, group, currentVariable);
        if (lookupResult == null) {
            return false;
        }
        if (lookupResult.isGroup()) {
            //the variable is a group this is not valid
            return false;
        }
        //an array element is given, but the variable is no array
        if (!lookupResult.isArray() && indexInfo.isArrayElement()) {
            return false;
        }
        //if the variable is array the index element shall be used.
        if (lookupResult.isArray() && !indexInfo.isArrayElement()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * @see org.eclipse.debug.core.model.IWatchpoint#supportsAccess()
     */
    public boolean supportsAccess() {
        // Access mode is not supported, so return always false
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.IWatchpoint#supportsModification()
     */
    public boolean supportsModification() {
        return true;
    }

    /**
     * Returns Breakpoint information in a user understandable form.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        String text = null;
        IPalTypeDbgSpy spyTmp;

        // Builds and stores a spy on first use. This runs constructPalBreakpoint, which may look
        // the variable up in the active debug thread and take the library from the marker.
        if (getSpy() == null) {
            spyTmp = PalTypeDbgSpyFactory.newInstance();
            setSpy(spyTmp);
            setSpyActive(spyTmp);
            constructPalBreakpoint(getSpyActive(), null);
        }

        String library = getSpy().getLibrary();
        text = getSpyActive().getObject() + " [library: " + library + "] (variable: " + getVariable() + ")";
        return text;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // hashCode and equals both delegate to the base class, so they stay consistent with each
        // other.
        return super.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
