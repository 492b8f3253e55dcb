package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.natural.devenv.services.debug.variables.SytPool;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.SuspendTeller;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.Container;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarDescFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarValueFactory;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/** This class represents variables, descendants of NatDebugElement */

public class NatDebugVariable extends NatDebugElement implements IVariable, Observer {

    /** Container of this variable */
    private Container container;

    /** Symbol table entry of this variable */
    private IPalTypeDbgSyt syt = null;
    private SytPool symbolPool = null;

    /** Variable descriptor of this variable */
    private IPalTypeDbgVarDesc vardesc = null;

    /** Value of this variable */
    private IValue value = null;

    /** Indicates if the name of this variable has to be refreshed */
    private boolean refresh = true;

    /** Indicates if indices changed */
    private boolean indicesChanged = false;

    /** Indicates if it is the first time the name is accessed */
    private boolean firstAccess = true;

    /** Indicates the declared type */
    private String declaredType = null;

    /**
     * This Constructor
     * 
     * @param target
     *            The debug target
     * @param container
     *            The container
     * @param syt
     *            The symbol table entry
     * @param symbolPool
     *            The symbol pool, or null to use the one of the container
     * @param varDesc
     *            The variable descriptor
     */
    public NatDebugVariable(final IDebugTarget target, final Container container, final IPalTypeDbgSyt syt,
            final SytPool symbolPool, final IPalTypeDbgVarDesc varDesc) {
        // Registers with the container's suspend teller, which keeps this variable until
        // deleteObserver is called. A null symbol pool falls back to the container's pool.
        super(target);
        this.container = container;
        this.syt = syt;
        this.vardesc = varDesc;
        this.symbolPool = symbolPool == null ? container.getSymbolPool() : symbolPool;
        this.container.getSuspendTeller().addObserver(this);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#getValue()
     */
    public IValue getValue() throws DebugException {
        // The value is built lazily on first request, and the declared type is taken from it.
        // getReferenceTypeName returns null until this has run once.
        if (this.value == null) {
            this.value = new NatDebugValue(getNatDebugTarget(), this.container, this.syt, this.vardesc);
            if (this.value != null) {
                this.declaredType = value.getReferenceTypeName();
            }
        }
        return this.value;
    }

    public boolean hasValue() {
        return this.value != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.IVariable#getName()
     */
    public String getName() throws DebugException {
        // An unresolved variable shows an empty name. Otherwise the name is the symbol name
        // followed by the descriptor's index string.
        if (value == null) {
            return ""; //$NON-NLS-1$
        }

        // build the variable name
        StringBuffer name = new StringBuffer();
        name.append(getVariableName());
        name.append(vardesc.getIndices().getIndex());
        return name.toString();
    }

    /**
     * @return a short info about the nameformat and single indices variables
     * @throws DebugException
     */
    public String getNameFormat() throws DebugException {
        NatDebugValue natValue = (NatDebugValue) this.value;
        if (value == null) {
            return ""; //$NON-NLS-1$
        }

        // build the variable name
        StringBuffer name = new StringBuffer();
        name.append(getVariableName());
        boolean hasFormat = false;
        // A format and length is shown only for symbolic entries that are neither groups nor
        // redefinition bases.
        if (!(syt.isGroup()) && !syt.isRedefBase() && !syt.isNoSymbolic()) {
            hasFormat = true;
            name.append("("); //$NON-NLS-1$
            name.append(natValue.getOutputFormatLength());
        }

        String indices = (vardesc.getIndices() != null) ? vardesc.getIndices().getIndex() : null;
        if (indices != null && indices.length() > 0) {
            if (hasFormat) {
                name.append("/"); //$NON-NLS-1$
                // The index string loses its first character and follows the slash, so format and
                // indices share one parenthesis. With no indices, the parenthesis is closed below
                // instead.
                name.append(indices.substring(1));
            } else {
                name.append(indices);
            }
        } else {
            if (hasFormat) {
                name.append(") "); //$NON-NLS-1$
            }
        }

        return name.toString();
    }

    /**
     * Returns the name of the symbol and, if a refresh is pending, updates
     * dynamic values and variable indices first.
     */
    private synchronized String getVariableName() throws DebugException {
        NatDebugValue natValue = (NatDebugValue) value;
        // variable not resolved yet (see alsoNatDebugStackFrame.getVariables())
        if (value == null) {
            // do not resolve NONE indices
            return ""; //$NON-NLS-1$
        }

        // The refresh flag is set by update() on each suspend, so the work below runs at most once
        // per suspension.
        if (isRefresh()) {
            // Dynamic variable?
            if (syt.isDynamic() || (syt.isBigDataFormat() && natValue.chunkSizeHasChanged())) {
                // store dynamic array or big data array new values in variable
                // value
                value.getValueString();
                // check if there are new array elements
                if (vardesc.getIndices() != null) {
                    // Reading the value string first stores the new dynamic or big data contents.
                    // Only then can the child count be adapted for a virtual array.
                    if (!vardesc.getIndices().isVirtualArrayElement() && natValue.hasChildren()) {
                        natValue.adaptChildrenVirtualArray();
                    }
                }
            }

            // replace of indices
            if (hasVariableIndices()) {
                // When indices were replaced, an expanded value is dropped with its child
                // observers, so getValue rebuilds it from the new indices. The STEP_END event then
                // makes the views ask again.
                if (replaceIndices()) {
                    // replace other indizes than single indices
                    if (natValue.hasChildren()) {
                        // remove observer relation
                        container.deleteAllObservers(value.getVariables());
                        value = null;
                    }
                    final NatDebugThread thread = getNatDebugTarget().getThread();
                    thread.suspended(DebugEvent.STEP_END);
                    // The first resolution is not reported as an index change, so the initial
                    // display is not marked as changed.
                    if (!isFirstAccess()) {
                        setIndicesChanged(true);
                    }
                    setFirstAccess(false);
                }
            }
            setRefresh(false);
        }
        return syt.getName();
    }

    /**
     * Replaces the indices of the variable descriptor by the ones returned
     * from the choicelist.
     * 
     * @return true if worked
     */
    private boolean replaceIndices() throws DebugException {
        IPalTypeDbgSyt sytEntry = syt;
        IPalIndices resolved = null;

        // A group is resolved through the entry visible at runtime, using that entry's own
        // indices. The result replaces this descriptor's indices in place.
        if (syt.isGroup()) {
            sytEntry = symbolPool.getVisisbleInRuntime(syt);
            // prepare the name showing the indice returned from choicelist
            resolved = retrieveIndices(PalTypeDbgVarDescFactory.newInstance(sytEntry, sytEntry.getIndices()), syt
                    .isXarray());
        } else {
            resolved = retrieveIndices(vardesc, syt.isXarray());
        }

        return vardesc.getIndices().replace(resolved, false);
    }

    /**
     * @return true if the variable got variable indices
     */
    public boolean hasVariableIndices() {
        // Only X-arrays and V-arrays have indices that must be resolved at runtime, and only when
        // the descriptor does not already address a single element.
        return (syt.isXarray() || syt.isVarray()) && (!vardesc.getIndices().isArrayElement());
    }

    /**
     * Retrieve the indices from choicelist.
     * 
     * @param dbgVarDesc
     *            variable descriptor
     * @return just the indices part (IPalIndices) of the resolved variable
     * @throws DebugException
     *             if something goes wrong
     */
    private IPalIndices retrieveIndices(IPalTypeDbgVarDesc dbgVarDesc, boolean isXarray) throws DebugException {
        // request 13 resolves X-arrays, request 14 other variable arrays
        final int id = (isXarray) ? 13 : 14;
        @SuppressWarnings("unchecked")
        ArrayList<IPalTypeDbgVarDesc> resolved = (ArrayList<IPalTypeDbgVarDesc>) getNatDebugTarget().sendRequest(
                new NatDebugRequest(id), container.getPalContainer(), dbgVarDesc);
        // The runtime is expected to return at least one descriptor. Only the indices of the first
        // one are used.
        IPalTypeDbgVarDesc[] resolvedIndices = resolved.toArray(new IPalTypeDbgVarDesc[0]);
        return resolvedIndices[0].getIndices();
    }

    /**
     * Prepares the indices of the NatDebugValue of this variable.
     */
    public void prepareIndices() throws DebugException {
        NatDebugValue debugValue = (NatDebugValue) getValue();
        if (debugValue != null) {
            debugValue.prepareIndices();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#getReferenceTypeName()
     */
    public String getReferenceTypeName() throws DebugException {
        return declaredType;
    }

    /**
     * @return true if the value or the indices changed, or the variable is
     *         not symbolic
     * @throws DebugException
     */
    public boolean hasValueChanged() throws DebugException {
        NatDebugValue val = (NatDebugValue) this.value;
        // A non-symbolic entry is always reported as changed, whatever its value.
        return (val != null && val.isValueChanged()) || isIndicesChanged() || syt.isNoSymbolic();
    }

    /**
     * @return the container
     */
    public final Container getContainer() {
        return container;
    }

    public final IPalTypeDbgSyt getSyt() {
        return syt;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#setValue(java.lang.String)
     */
    public void setValue(String expression) throws DebugException {
        // update the value to store the possibly new value of a NONE-variable
        value.getValueString();
        // The expression itself is not sent here, because modifyValue, reached through
        // verifyValue, already sent it. This only rereads the value and fires STEP_END to refresh
        // the views.
        final NatDebugThread thread = getNatDebugTarget().getThread();
        thread.suspended(DebugEvent.STEP_END);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#setValue(org.eclipse.debug.core.model.IValue)
     */
    public void setValue(IValue value) throws DebugException {
        this.value = value;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#supportsValueModification()
     */
    public boolean supportsValueModification() {
        boolean modifyallowed = false;
        if (getNatDebugTarget().isSuspended()) {
            NatDebugValue natValue = (NatDebugValue) value;
            // Values are editable only while the target is suspended. Expandable values cannot be
            // edited, except virtual arrays, and read-only entries never can.
            boolean notModifiable = natValue.isExpandable() && !natValue.isVirtualArray();
            modifyallowed = !notModifiable && !syt.isReadOnly();
        }
        return modifyallowed;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#verifyValue(java.lang.String)
     */
    public boolean verifyValue(String expression) throws DebugException {
        return modifyValue(expression);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IVariable#verifyValue(org.eclipse.debug.core.model.IValue)
     */
    public boolean verifyValue(IValue newValue) throws DebugException {
        // Values can only be changed from text, never by assigning another value object.
        return false;
    }

    /**
     * Observe SuspendTeller. And if any event comes then update the name of
     * the variable.
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable observable, Object obj) {
        if (observable instanceof SuspendTeller) {
            // A null argument is a general suspend and refreshes every variable. A variable
            // argument refreshes only that variable, after it was modified. Both reset the
            // index-change mark, so it lasts one suspension at most.
            if (obj == null) {
                setIndicesChanged(false);
                setRefresh(true);
            } else if (obj instanceof NatDebugVariable) {
                NatDebugVariable natVariable = (NatDebugVariable) obj;
                if (natVariable.equals(this)) {
                    // this variable causes stepevent
                    setIndicesChanged(false);
                    setRefresh(true);
                }
            }
        }
    }

    /**
     * Sends the new value of the variable to the runtime.
     * 
     * @param newValue
     *            the new value
     * @return true if the runtime accepted the value
     * @throws DebugException
     */
    private boolean modifyValue(String newValue) throws DebugException {
        boolean validValue = true;
        IPalTypeDbgVarValue palValue = null;
        IPalTypeDbgVarContainer palContainer;
        // Hex descriptors are sent through the hex container. Unicode marking applies only outside
        // it.
        boolean isHex = vardesc.isHex();
        if (isHex) {
            palContainer = getContainer().getPalContainerHex();
        } else {
            palContainer = getContainer().getPalContainer();
        }
        // For format 10, the input is reordered by the project's text direction before it is sent.
        if (syt.getFormat() == 10) {
            INaturalProject naturalProject = getNatDebugTarget().getNaturalProject();
            ETextDirection textDirection = DebugCorePlugin.getTextDirection(naturalProject);
            String betrieben = BidiSegmentParser.reorderText(newValue, textDirection);
            palValue = PalTypeDbgVarValueFactory.newInstance(betrieben);
        } else {
            palValue = PalTypeDbgVarValueFactory.newInstance(newValue);
        }
        if (syt.isUnicode() && !palContainer.isHex()) {
            palValue.markAsUnicode();
        }
        Exception e = getNatDebugTarget().sendRequest(new NatDebugRequest(15),
                palContainer, vardesc, palValue);
        // Only a PalResultException counts as rejection. Any other result of request 15 is treated
        // as accepted.
        if (e instanceof PalResultException) {
            validValue = false;
        }
        if (validValue) {
            // notify the observers so that this variable gets refreshed
            getContainer().getSuspendTeller().tellSuspend(this);
        }
        return validValue;
    }

    public String toString() {
        return this.syt.toString() + this.vardesc.toString();
    }

    public final IPalTypeDbgVarDesc getVardesc() {
        return vardesc;
    }

    /**
     * Detaches from the suspend teller. The value's own observer is removed only when requested
     * and a value exists.
     */
    public void deleteObserver(boolean bDeleteValueObserver) throws DebugException {
        container.getSuspendTeller().deleteObserver(this);
        if (bDeleteValueObserver && value != null) {
            ((NatDebugValue) value).deleteObserver();
        }
    }

    /**
     * @return true if this variable can be a watchpoint.
     *         <ul>
     *         <li>not for any group variables
     *         <li>not for any variables with ranged indices, e.g. #ARRAY(2:4)
     *         </ul>
     */
    public boolean canBeWatchpoint() {
        boolean isGroup = getSyt().isGroup();
        boolean isRange = getVardesc().getIndices().isArray();
        return !isGroup && !isRange;
    }

    /**
     * @return Returns the refresh.
     */
    private boolean isRefresh() {
        return refresh;
    }

    /**
     * @param refresh
     *            The refresh to set.
     */
    private void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * @return the firstAccess
     */
    private boolean isFirstAccess() {
        return firstAccess;
    }

    /**
     * @param firstAccess
     *            the firstAccess to set
     */
    private void setFirstAccess(boolean firstAccess) {
        this.firstAccess = firstAccess;
    }

    /**
     * @return the indicesChanged
     */
    private boolean isIndicesChanged() {
        return indicesChanged;
    }

    /**
     * @param indicesChanged
     *            the indicesChanged to set
     */
    private void setIndicesChanged(boolean indicesChanged) {
        this.indicesChanged = indicesChanged;
    }
}
