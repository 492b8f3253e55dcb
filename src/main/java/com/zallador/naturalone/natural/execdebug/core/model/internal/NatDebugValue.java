package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.natural.devenv.services.debug.variables.SytPool;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.SuspendTeller;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.Container;
import com.zallador.naturalone.natural.pal.PalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.PalTools;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarDescFactory;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.core.model.IVariable;

public class NatDebugValue extends NatDebugElement implements IIndexedValue, Observer {
	private enum VariablesChangeType {
	NO_CHANGE, APPEND, RECREATE
	};
	
	private Container container = null;
	private IPalTypeDbgSyt syt = null;
	private IPalTypeDbgVarDesc vardesc = null;
	private boolean refresh = true;
	private String value = "";
	private boolean valueChanged = false; // value has changed compared to the value before
	private boolean firstAccess = true;
	private IVariable[] variables = new IVariable[0];
	private Map<Integer, IVariable[]> variableChunks = new HashMap<Integer, IVariable[]>();
	private IPalTypeDbgVarValue palValue = null;
	/**
	 * This is a snapshot of the global chunk size, compared by chunkSizeHasChanged() to detect
	 * preference changes.
	 */
	private int variablesViewChunkSize;
	private VariablesChangeType variablesChangeType = VariablesChangeType.NO_CHANGE;
	// ServerSupportsChunks is a helper variable for serverSupportsChunks()
	private boolean serverSupportsChunks = false;
	private boolean serverSupportsChunksEvaluated = false;

  public NatDebugValue(NatDebugTarget target, Container aContainer,
          IPalTypeDbgSyt aSyt, IPalTypeDbgVarDesc aVarDesc) {
    super(target);
    container = aContainer;
    syt = aSyt;
    vardesc = aVarDesc;
    variablesViewChunkSize = PalTypeDbgVarDesc.getVariablesViewChunkSize();
    // Registration here is undone only by deleteObserver().
    container.getSuspendTeller().addObserver(this);
  }

  public String getValueString() throws DebugException {
    // Each displayed value is counted on the thread before it is fetched.
    NatDebugTarget debugTarget = getNatDebugTarget();
    if (debugTarget != null) {
      NatDebugThread debugThread = debugTarget.getThread();
      if (debugThread != null) {
        debugThread.incCurrentNumVariablesRefresh();
      }
    }
    return getValue();
  }
  
  /**
   * Ensures that the big data reference indices are properly set.
   * Ensures that the runtime value has already been fetched.
   * But does not interfere if the NatDebugVariable class does the same thing.
   * 
   * @throws DebugException
   */
	public void prepareIndices() throws DebugException {
		// Only the first fetch of a non-array big-data value is forced here, because getValue adds
		// the virtual dimension that the child indices depend on.
		if (refresh && firstAccess && !isArray() && !isVirtualArrayElement() && syt.isBigDataFormat()) {
			this.getValue();
		}
	}
	
	/*
	 * This declaration is part of the IIndexedValue interface!
	 */
	public boolean hasVariables() throws DebugException {
		prepareIndices();
		return isExpandable();
	}

	/*
	 * This declaration is part of the IIndexedValue interface!
	 */
	public IVariable[] getVariables() throws DebugException {
		// Children are rebuilt when there are none yet or a change is pending. An empty child list
		// therefore triggers a rebuild on every call.
		if (! hasChildren() || ! isNoVariablesChange()) {
			
			// An unmaterialized value yields no children and leaves the pending change type
			// untouched.
			if  (!isMaterialized()) {
				return new IVariable[0];
			}
			
			if (isArray()) {
				variables = populateViaIndices();
			} else {
			
				SytPool symbolPool = container.getSymbolPool();
				int index = symbolPool.indexOf(syt);
				int levelStart = syt.getLevel();

				variables = container.populateViaSyt(vardesc, index, levelStart);
			}
			variablesChangeType = VariablesChangeType.NO_CHANGE;			
			removeVariableChunks();
		}
		// A copy is returned so that callers cannot alter the internal child array.
		return variables != null ? variables.clone() : null;
	}

	public IVariable[] getVariables(int chunkSize, boolean requestHexFormat, boolean forceSingleChunk) throws DebugException {
		if (! hasChildren() || ! isNoVariablesChange()) {
			
			if (! isMaterialized()) {
				return new IVariable[0];
			}
			
			if (isArray()) {
				variables = populateViaIndices(chunkSize, requestHexFormat);
			} else if (! isArray() && forceSingleChunk) {
				// Yields one child that wraps this value's own descriptor. Its hex flag is set on
				// the shared descriptor, so later fetches of this value use the matching
				// container.
				variables = populateNonArray(chunkSize, requestHexFormat);
			} else {
			
				SytPool symbolPool = container.getSymbolPool();
				int index = symbolPool.indexOf(syt);
				int levelStart = syt.getLevel();

				variables = container.populateViaSyt(vardesc, index, levelStart);
			}
			variablesChangeType = VariablesChangeType.NO_CHANGE;
			removeVariableChunks();
		}
		return variables != null ? variables.clone() : null;
	}

	public void resetVariables() {
		variables = new IVariable[0];
	}

	public String getReferenceTypeName() throws DebugException {
		StringBuffer name = new StringBuffer();
		if (!syt.isGroup() && !syt.isRedefBase() && !syt.isNoSymbolic()) {
			name.append("(");
			name.append(getOutputFormatLength());
			name.append(") ");
		}
		return name.toString();
	}
	
	public boolean isAllocated() throws DebugException {
		return true;
	}
	
	boolean hasChildren() {
		return variables.length != 0;
	}
	
	String getOutputFormatLength() {
		String outFormatLength = "";
		
		
		outFormatLength = PalTools.getInstanceFormat().get(
				           syt.getFormat());
		
		// Dynamic values show the current length followed by "*", for example "12*", or only "*"
		// when the length is 0 or unknown. Fixed values show length minus precision, so a length
		// of 7 with precision 2 gives "5.2" after the format prefix.
		if (syt.isDynamic()) {
			try {
				getValue();
			} catch (DebugException e) {
				e.printStackTrace();
			}
			if (palValue != null && palValue.getCurrentLength() > 0) {
				outFormatLength = outFormatLength + Integer.valueOf(palValue.getCurrentLength()).toString();
			}
			outFormatLength = outFormatLength + "*";
		} else {
			int length = (syt.getLength() - syt.getPrecision());
			outFormatLength = outFormatLength + Integer.valueOf(length).toString();
		}
		
		if (syt.getPrecision() != 0) {
				outFormatLength = outFormatLength + "." + Integer.valueOf(syt.getPrecision()).toString();
			}
		
		return outFormatLength;
	}

	
	private IVariable[] populateViaIndices() {
        return populateViaIndices(0, false);
	}

	private IVariable[] populateViaIndices(int overrideChunkSize, boolean requestHexFormat) {

        final boolean overwritingChunkSize = overrideChunkSize > 0;
		NatDebugVariable var = null;
		ArrayList<NatDebugVariable> variableList = new ArrayList<NatDebugVariable>();

		IPalIndices[] indices = null;
        final int originalChunkSize = PalTypeDbgVarDesc.getVariablesViewChunkSize();
		
		// An override chunk size is written into the global PalTypeDbgVarDesc setting and into
		// this field, so that getAllIndices(true) splits by it. Both are set back at the end to
		// the global value read before the change.
		if (overwritingChunkSize) {
            variablesViewChunkSize = overrideChunkSize;
            PalTypeDbgVarDesc.setVariablesViewChunkSize(overrideChunkSize);
            indices = vardesc.getAllIndices(true);
		} else {
		    indices = getAllIndices();
		}
		
		// get the run-time value of the variable if it's of the data-dependent format
		int bigDatalength = getBigDataLength();
		
		int start = 0;
		// On APPEND for a virtual array, rebuilding starts at the old last child, because it may
		// have been shown without an expansion handle. For example, with 3 old children and 5
		// indices, start is 2: two old children are kept, the old third is dropped and three new
		// ones are appended, giving 5.
		if (vardesc.getIndices().isVirtualArray() && isVariablesAppend() && variables.length > 0) {
			start = variables.length - 1; // the old last element of variables may have been visualized with no expansion handle then
		}
		for (int i = start; i < indices.length; i++) {
            IPalTypeDbgVarDesc newVarDesc = PalTypeDbgVarDescFactory.newInstance(syt, indices[i], bigDatalength);
            newVarDesc.setHex(requestHexFormat);
			var = new NatDebugVariable(getDebugTarget(), container, syt, null, newVarDesc);
			variableList.add(var);
		}
		if (start == 0) {
			variables = variableList.toArray(new IVariable[0]);
		} else {
			IVariable[] tmp = variableList.toArray(new IVariable[0]);
			variables = (IVariable[]) ArrayUtils.remove(variables, variables.length - 1);
			variables = (IVariable[]) ArrayUtils.addAll(variables, tmp);
		}
		
        if (overwritingChunkSize) {
            variablesViewChunkSize = originalChunkSize;
            PalTypeDbgVarDesc.setVariablesViewChunkSize(originalChunkSize);
        }
		
		return variables;
	}
	
    private IVariable[] populateNonArray(int overrideChunkSize, boolean requestHexFormat) {

        NatDebugVariable var = null;
        ArrayList<NatDebugVariable> variableList = new ArrayList<NatDebugVariable>();

        vardesc.setHex(requestHexFormat);
        var = new NatDebugVariable(getDebugTarget(), container, syt, null, vardesc);
        variableList.add(var);
        
        variables = variableList.toArray(new IVariable[0]);
        
        return variables;
    }
    
	private IPalIndices[] getAllIndices() {
		boolean recalculateIndices = chunkSizeHasChanged();
		IPalIndices[] indices = null;
		// A changed global chunk size forces all indices to be recomputed and re-synchronizes this
		// field.
		if (recalculateIndices) {
			// Chunk size has changed, recalculate all indices.
			variablesViewChunkSize = PalTypeDbgVarDesc.getVariablesViewChunkSize();
			indices = vardesc.getAllIndices(true);
		} else {
			indices = vardesc.getAllIndices(false);
		}
		return indices;
	}	
	
	private int getBigDataLength() {
		int bigDatalength = 0;
		if (syt.isBigDataFormat()) {
			try {
				getValue();
			} catch (DebugException e) {
				e.printStackTrace();
			}
			// A dynamic value uses its current runtime length; any other big-data value uses its
			// declared length. Non-big-data values give 0.
			bigDatalength = syt.isDynamic() && palValue != null ? palValue.getCurrentLength() : syt.getLength();
		}
		return bigDatalength;
	}

	public String toString() {
		return value;
	}

	private String getValue() throws DebugException {
		
		if (syt.isNoSymbolic()) {
			final String MSG_NOSYMBOLS = "No symbolic information";
			value = MSG_NOSYMBOLS;
		} else {
			
			IPalIndices indices = vardesc.getIndices();
			boolean requestvalue = true;
			// Groups, and expandable values that are neither virtual arrays nor array elements,
			// have no value of their own, so no request is sent for them.
			if (isExpandable() && (syt.isGroup() || (!indices.isVirtualArray() && !indices.isArrayElement()))) {
				requestvalue = false;
			}

			if (refresh) {
				if (requestvalue) {
					IPalTypeDbgVarContainer palContainer;
					boolean isHex = vardesc.isHex(); 
					if (isHex) {
						palContainer = container.getPalContainerHex(); 
					} else {
						palContainer = container.getPalContainer();
					}
					ArrayList<IPalTypeDbgVarValue> values =
							(ArrayList<IPalTypeDbgVarValue>) (getNatDebugTarget()).sendRequest(
									new NatDebugRequest(10), palContainer, vardesc);
					IPalTypeDbgVarValue[] dbgVarValue = values.toArray(new IPalTypeDbgVarValue[0]);
					// Only the first returned value is used, and at least one is expected.
					palValue = dbgVarValue[0];
					// value changed compared to the value before?
					if (!firstAccess && !value.equals(dbgVarValue[0].toString())) {
						valueChanged = true;
					}
					value = dbgVarValue[0].toString();
					firstAccess = false;
					// actualize the element range by considering the actually used number of elements 
					if (syt.isDynamic() || syt.isBigDataFormat()) {
						int currLength = syt.isDynamic() ? dbgVarValue[0].getCurrentLength() : syt.getLength();
						if (indices.isVirtualArray()) {
							indices.handleUpperBoundaryOfVirtualDimension(currLength);
						} else if (!indices.isVirtualArrayElement()) {
							indices.addVirtualDimension(currLength);
						}
					}
				}
				// Refresh is cleared even when no request was sent. The next fetch happens only
				// after update() or setRefresh(true).
				refresh = false;
			}
		}

		// Only values with format code 10 are reordered, using the project's text direction. The
		// stored value stays in its original order, so change detection compares that order.
		if (syt.getFormat() == 10) {
			INaturalProject project = getNatDebugTarget().getNaturalProject();
			ETextDirection textDirection = DebugCorePlugin.getTextDirection(project);		
			return BidiSegmentParser.reorderText(value, textDirection);
		}
		return value;
	}
	
	public boolean isExpandable() {
		// A virtual array cannot be expanded unless the server supports chunks. Other values are
		// expandable as groups, redefine bases or arrays.
		if (isVirtualArray() && ! serverSupportsChunks()){
			return false;
		}
		return syt.isGroup() || syt.isRedefBase() || isArray();
	}

	/**
	 * The result is cached once computed, but a missing thread returns false without caching, so
	 * the check is repeated later. Windows and Unix compare the first three digits of the Natural
	 * version, so 9131 reads as 913 and supports chunks.
	 */
	private boolean serverSupportsChunks() {
		if (serverSupportsChunksEvaluated) {
			return serverSupportsChunks;
		}
		NatDebugThread debugThread = getDebugThread();
		if (debugThread == null) {
			return false;
		}
		boolean supportsChunks = true;
		switch (debugThread.getNdvType()) {
		case MAINFRAME:
			supportsChunks = true;
			break;
		case WINDOWS:
		case UNIX:
			IPalProperties palProperties = debugThread.getPalProperties();
			if (palProperties == null) {
				supportsChunks = false;
				break;
			}
			int natVersion = Integer.valueOf(
					Integer.valueOf(palProperties.getNatVersion()).toString().substring(0, 3)).intValue();
			if (natVersion >= 913) {
				supportsChunks = true;
			} else {
				supportsChunks = false;
			}
			break;
		default:
			supportsChunks = false;
			break;
		}
		serverSupportsChunks = supportsChunks;
		serverSupportsChunksEvaluated = true;
		return serverSupportsChunks;
	}

  private NatDebugThread getDebugThread() {
    NatDebugTarget debugTarget = getNatDebugTarget();
    if (debugTarget == null) {
      return null;
    }
    return debugTarget.getThread();
  }
	
	private boolean isArray() {
		
		if  (vardesc.getIndices() != null) {
			return vardesc.getIndices().isArray();
		}
		return false;
	}

	private boolean isVirtualArrayElement() {
		if (vardesc.getIndices() != null) {
			return vardesc.getIndices().isVirtualArrayElement();
		}
		return false;
	}
	
	public boolean isVirtualArray() {
		if (vardesc.getIndices() != null) {
			return vardesc.getIndices().isVirtualArray();
		}
		return false;
	}
	
	public boolean isMaterialized() {
		return vardesc.getIndices().isMaterialized();
	}

	/*
	 * Is called by the SuspendTeller to enable Variables views to reload changed values.
	 */
	public void update(Observable observable, Object obj) {
		if (observable instanceof SuspendTeller) {
			// A null argument refreshes every value. A variable argument refreshes only the value
			// with the same container and descriptor.
			if (obj == null) {  // triggers a refresh of all Variables
				valueChanged = false;
				// force a refresh like a StepEnd event
				refresh = true;
			} else if (obj instanceof NatDebugVariable) {
				NatDebugVariable natVariable = (NatDebugVariable)obj;
				if (! isValueOf(natVariable, true, false)) {
					return;
				}
				valueChanged = false;
				// force a refresh like a StepEnd event
				refresh = true;
			}
		}
	}

	public final boolean isValueChanged() {
		return valueChanged;
	}

	/*
	 * This declaration is part of the IIndexedValue interface!
	 */
	public IVariable getVariable(int offset) throws DebugException {
		// Offsets are one-based, matching getInitialOffset().
		return variables[offset - 1];
	}
	
	/*
	 * This declaration is part of the IIndexedValue interface!
	 */
	public IVariable[] getVariables(int offset, int length) throws DebugException {
		// Chunks are cached by their zero-based start alone. The length from the first request for
		// a start is what later calls for that start get, until the children change.
		IVariable[] varChunk = variableChunks.get(offset-1);
		if (varChunk == null) {
			varChunk = new IVariable[length];
			System.arraycopy(variables, offset-1, varChunk, 0, length);
			variableChunks.put(offset-1, varChunk);
		}
		return varChunk;		
	}
	
	private void removeVariableChunks() {
		variableChunks.clear();
	}

	/*
	 * This declaration is part of the IIndexedValue interface!
	 */ 
	public int getSize() throws DebugException {
		int iSize = 0;
		if (isArray()) {
			// Reading the size may rebuild the children. Non-array values always report 0.
			iSize = getVariables().length;
		}
		return iSize;
	}
	
	/*
	 * This declaration is part of the IIndexedValue interface!
	 */
	public int getInitialOffset() {
		return 1;
	}

	public final void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public void deleteObserver() throws DebugException {
		// all descending NatDebugVariables must delete their observers
		if (isExpandable()) {
			// The children's observers are removed before this value's own observer.
			container.deleteAllObservers(getVariables());
		}
		container.getSuspendTeller().deleteObserver(this);
	}

	public final IPalTypeDbgVarDesc getVardesc() {
		return vardesc;
	}
	
	public final IPalTypeDbgVarValue getVarValue() {
		return palValue;
	}

	/**
	 * check if a {@link NatDebugVariable} is a value of this NatDebugValue class.
	 * @param debugVariable the NatDebugVariable
	 * @param checkVariable if this flag is true, the variable descriptions will be compared, too.
	 * @param checkValueChunk if this flag is true, checks if the NatDebugVariable is in the same value chunk
	 * @return true if it is
	 */
	public boolean isValueOf(NatDebugVariable debugVariable, boolean checkVariable, boolean checkValueChunk) {
		if (checkValueChunk) {
			if (! isSameValueChunk(debugVariable)) {
				return false;
			}
		} 
		if (checkVariable) {
			if (container.equals(debugVariable.getContainer())
				&& vardesc.equals(debugVariable.getVardesc())) {
				return true;
			} else {
				return false;
			}
		} else {
			if (container.equals(debugVariable.getContainer())) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Determines whether two NatDebugVariables haven the same IPalTypeDbgVarDesc.
	 * <p/>
	 * In principle a NatDebugVariable in VARIABLES view is almost exactly described by an 
	 * IPalTypeDbgVarDesc. However there is one group of exceptions. If the variable is the 
	 * expanded element of a virtual array, we have to check additional information, namely
	 * <ul>
	 * <li> StartOffset and <li>
	 * <li> Range <li>
	 * are the same, see
	 * {@link com.zallador.naturalone.natural.pal.PalTypeDbgVarDesc#getStartOffset()}
	 * and
	 * {@link com.zallador.naturalone.natural.pal.PalTypeDbgVarDesc#getRange()}.
	 *  
	 * @param debugVariable - This is the NatDebugVariable you want to compare with this NatDebugValue.
	 * @return a boolean that indicates, whether the two NatDebugVariables have the same IPalTypeDbgVarDesc.
	 */
	private boolean isSameValueChunk(NatDebugVariable debugVariable) {
		// try to find an exception --> if found no further checks are needed
		
		IPalTypeDbgVarDesc variableDescription = debugVariable.getVardesc();
		// Step 1: search for exceptions:
		if (variableDescription.getIndices() != null && variableDescription.getIndices().isVirtualArrayElement()) {
			// As soon as one check fails, we return false.
			if (vardesc.getStartOffset() == variableDescription.getStartOffset() &&
					vardesc.getRange() == variableDescription.getRange()) {
				return true;
			} else {
				return false;
			}
		}
		
		// did not find any exceptions, return true as the NatDebugVariables are identical 
		return true;
	}

	public boolean chunkSizeHasChanged() {
		return variablesViewChunkSize != PalTypeDbgVarDesc.getVariablesViewChunkSize();			
	}

	public void recreateVariables() {
		variablesChangeType = VariablesChangeType.RECREATE;
	}

	/**
	 * creates or deletes children if preference value ChunkSize has been changed or if the size of virtual arrays has changed
	 * @throws DebugException 
	 */
	void adaptChildrenVirtualArray() throws DebugException {
		// The value is fetched first so that the virtual dimension reflects the current length
		// before adaptVariables reads getVirtualDimensionNumber.
		getValueString();
		adaptVariables();  // maybe the chunk size has been changed
		if (isNoVariablesChange()) {
			// When the child count is unchanged but the dynamic length moved, only the last
			// child's range is adapted, since it is the one covering the end of the data.
			if (vardesc.getIndices().hasDynamicLengthChanged()) {
				int dynLength = vardesc.getIndices().getCurrentDynamicLength();
				int numVar = variables.length;
				if (numVar > 0) {
					NatDebugVariable natDebugVariable = (NatDebugVariable)variables[numVar-1];
					NatDebugValue natDebugValue  = (NatDebugValue)natDebugVariable.getValue();
					natDebugValue.getVardesc().adaptRange(dynLength);
				}
			}
		}
	}
	
	/*
	 * If size of virtual array has changed, fill in or delete NatDebugVariables; if chunk size has 
	 * changed delete all existing NatDebugVariables or recreate them if there are less than now 
	 */
	private void adaptVariables() throws DebugException {
		// An equal child count returns at once, even if the chunk size has changed. A chunk size
		// change drops all observers and the chunk cache and marks RECREATE, but keeps the old
		// children until getVariables rebuilds them. A smaller count truncates the children. A
		// larger count marks APPEND.
		int number = vardesc.getIndices().getVirtualDimensionNumber();
		if (number == variables.length) {
			return; 
		}  
		if (chunkSizeHasChanged()) {
			deleteObservers(0);
			variablesChangeType = VariablesChangeType.RECREATE;
			variablesViewChunkSize = PalTypeDbgVarDesc.getVariablesViewChunkSize();
			removeVariableChunks();
			return;
		}
		if (number < variables.length) {
			deleteObservers(number);
			ArrayList<NatDebugVariable> variableList = new ArrayList<NatDebugVariable>();
			for (int i = 0; i < number; i++) {
				variableList.add((NatDebugVariable)variables[i]);
			}
			variables = variableList.toArray(new IVariable[0]);
			removeVariableChunks();
			return;
		}
		// remaining case: number > variables.length
		variablesChangeType = VariablesChangeType.APPEND; 
	}
	
	private void deleteObservers(int index) throws DebugException {
		for (int i = index; i < variables.length; i++) {
			container.deleteObserver((NatDebugVariable)variables[i]);
		}		
	}

	public boolean isNoVariablesChange() {
		return variablesChangeType == VariablesChangeType.NO_CHANGE;
	}

	public boolean isVariablesAppend() {
		return variablesChangeType == VariablesChangeType.APPEND;
	}

}
