/*
 * Represents one debug variable container and builds its variables lazily from the symbol pool the
 * first time they are requested. Each container owns a SuspendTeller and observes the thread's
 * teller. When the thread suspends and the frame is still accessible, the container passes the
 * suspend on through its own teller, from which its variables and values are detached again on
 * reset. Variables stay cached until resetVariables clears them. The overridden hooks create
 * NatDebugVariable instances, fetch symbols from the runtime through the debug target, rewrite
 * library names, and compute the current length of dynamic elements.
 */
package com.zallador.naturalone.natural.execdebug.core.variables.internal;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainer;
import com.zallador.natural.devenv.services.debug.variables.AbstractVariableResolver;
import com.zallador.natural.devenv.services.debug.variables.SytPool;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.execdebug.core.model.SuspendTeller;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugValue;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.PalIndicesFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarDescFactory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class Container extends AbstractContainer implements Observer {
  /**
   * Must be set before variables are populated or the container is pooled, because variable
   * creation, update, server requests and library renaming all read it, and most cast it to
   * NatDebugTarget.
   */
  private IDebugTarget target = null;
  /**
   * Created in both constructors and never replaced, so observers registered through
   * getSuspendTeller stay attached until they are deleted explicitly.
   */
  private SuspendTeller suspendTeller = null;
  /**
   * True only from construction until the first getVariables call, because update always sets it
   * back to false after notifying; this gives exactly one initial notification.
   */
  private boolean runtimeSuspended = true;
  /**
   * Cache of the top-level variables; length zero means not yet populated, and it is the marker
   * getVariables checks before loading.
   */
  private NatDebugVariable[] variables = new NatDebugVariable[0];

  /**
   * Creates a container for the given stack frame.
   *
   * @param palStack The palStack needed to get the variables.
   * @param containerId The type of container that has to be created.
   */
  public Container(IPalTypeDbgStackFrame palStack, int containerId) {
    super(palStack, containerId);
    suspendTeller = new SuspendTeller();
  }

  public Container(IPalTypeDbgStackFrame palStack, int type, int stackLevel, int natType, String object,
      String library, int databaseId, int fileNbr) {
    super(palStack, type, stackLevel, natType, object, library, databaseId, fileNbr);
    suspendTeller = new SuspendTeller();
  }

  /**
   * Populate variables of the container by symbols.
   *
   * @param vardesc Needed to get variables of arrays
   * @param index Index in symbolPool
   * @param levelStart Debug level in symbolPool of the element references by start index
   * @return List filled with IDebugVariables
   */
  public NatDebugVariable[] populateViaSyt(IPalTypeDbgVarDesc vardesc, int index, int levelStart) throws DebugException {

    ArrayList<NatDebugVariable> variableList = new ArrayList<>();
    IPalTypeDbgSyt syt = null;
    NatDebugVariable var = null;
    NatDebugVariable[] variablesArray = null;

    // Scans the symbols after index in order; the pool is a flat pre-order list in which the level
    // gives the nesting. Example: with levelStart 1 and levels 2, 3, 3, 2, 1 after index, the two
    // level-2 symbols become variables, the level-3 grandchildren are skipped, and the final
    // level-1 symbol ends the scan.
    for (int i = index + 1; i < getSymbolPool().size(); i++) {
      // Get next symbol pool entry directly depending on start index
      syt = getSymbolPool().get(i);
      if (syt.getLevel() <= levelStart) {
        // Exit loop when leaving variables directly belonging to this
        // container(syt belongs to a complex element summarizing all its children)
        break;
      } else if (syt.getLevel() == levelStart + 1) {
        // Add a new variable only in case of elements belonging directly to this container
        var = new NatDebugVariable(target, this, syt, getSymbolPool(), vardesc.getInstance(syt));
        variableList.add(var);
      }
    }

    // Convert the list into an array
    variablesArray = variableList.toArray(new NatDebugVariable[0]);

    return variablesArray;
  }

  /**
   * Returns a fresh copy of the cached top-level variables, so callers can change the returned
   * array without touching the cache.
   */
  public Object[] getVariables() throws Exception {
    // Fires the single initial suspend notification before the first read, so observers attached
    // so far see the suspended state.
    if (runtimeSuspended) {
      suspendTeller.tellSuspend();
      runtimeSuspended = false;
    }

    try {
      // Index -1 starts the scan at the first symbol, and the inherited startLevel is the level
      // whose direct children become the container's variables. If symbols exist but none lies
      // exactly one level below, the cache stays empty and population is retried on the next call.
      if (getSyt().size() > 0 && variables.length == 0) {
        // Populate the variables from the symbol pool
        variables = populateViaSyt(PalTypeDbgVarDescFactory.newInstance(), -1, startLevel);
      }
    } catch (Exception e) {
      throw new DebugException(((DebugException) e).getStatus());
    }

    // To return the content of variables instead of the reference
    NatDebugVariable[] variablesCopy = null;
    if (variables != null) {
      variablesCopy = new NatDebugVariable[variables.length];
      System.arraycopy(variables, 0, variablesCopy, 0, variables.length);
    }
    return variablesCopy;
  }

  /**
   * Walks the variable tree depth-first. It detaches each variable and its value from this
   * container's teller and recurses into expandable values, so nested children are detached too.
   */
  public void deleteAllObservers(IVariable[] variablesArray) throws DebugException {
    for (int i = 0; i < variablesArray.length; i++) { // leaves
      IValue val = (variablesArray[i]).getValue();
      getSuspendTeller().deleteObserver(((NatDebugVariable) variablesArray[i]));
      if (((NatDebugValue) val).isExpandable()) { // nodes
        deleteAllObservers(val.getVariables());
      }
      getSuspendTeller().deleteObserver(((NatDebugValue) val));
    }
  }

  /**
   * Detaches one variable, and its value only when hasValue is true, so getValue is never called
   * on a variable without one. Unlike deleteAllObservers, it does not descend into children.
   */
  public void deleteObserver(IVariable variable) throws DebugException {
    NatDebugVariable var = ((NatDebugVariable) variable);
    getSuspendTeller().deleteObserver(var);
    if (var.hasValue()) {
      getSuspendTeller().deleteObserver(((NatDebugValue) variable.getValue()));
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  @Override
  public void update(Observable observable, Object arg) {
    // Handles only notifications from a SuspendTeller; if the target has no thread, the event is
    // ignored.
    if (observable instanceof SuspendTeller) {
      NatDebugTarget natdebugTarget = (NatDebugTarget) getTarget();
      NatDebugThread natThread = natdebugTarget.getThread();
      if (natThread == null) {
        return;
      }

      // Don't ask for a stack if no thread creates this container
      if (getPalStackFrame() != null) {
        // When the thread reports this frame's stack as inaccessible, nothing is passed on, so
        // observers are not told about a frame they cannot read.
        runtimeSuspended = natThread.isStackAccessible(getPalStackFrame());
      } else {
        // A container without a PAL stack frame always passes the suspend on.
        runtimeSuspended = true;
      }

      if (runtimeSuspended) {
        suspendTeller.tellSuspend();
        runtimeSuspended = false;
      }
    }
  }

  public final IDebugTarget getTarget() {
    return target;
  }

  public final void setTarget(IDebugTarget target) {
    this.target = target;
  }

  public final SuspendTeller getSuspendTeller() {
    return suspendTeller;
  }

  public void resetVariables() throws Exception {
    // Observers must be detached before the array is replaced; otherwise the old variables would
    // stay registered and keep receiving suspend notifications. The empty array and the cleared
    // inherited flag make the next getVariables repopulate.
    deleteAllObservers(variables);
    variables = new NatDebugVariable[0];
    sytLoadAttempt = false;
  }

  /**
   * @see com.zallador.natural.devenv.services.debug.variables.AbstractContainer#createVariableInstance(com.zallador.natural.devenv.services.debug.variables.AbstractContainer,
   *      com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt,
   *      com.zallador.natural.devenv.services.debug.variables.SytPool,
   *      com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc)
   */
  protected Object createVariableInstance(AbstractContainer container, IPalTypeDbgSyt sytByIndex, SytPool sytPool,
      IPalTypeDbgVarDesc dbgVarDesc) {
    // Ignores the container argument and always binds the new variable to this container and its
    // target.
    return new NatDebugVariable(target, this, sytByIndex, sytPool, dbgVarDesc);
  }

  /**
   * @see com.zallador.natural.devenv.services.debug.variables.AbstractContainer#doAddSytPrefix()
   */
  protected boolean doAddSytPrefix() {
    // True only for a non-local container that has symbols; for example, a global container with
    // three symbols gives true, and a local one always gives false.
    return (!getPalContainer().isLocal() && getSymbolPool().size() > 0);
  }

  /**
   * @see com.zallador.natural.devenv.services.debug.variables.AbstractContainer#doAddSytNoSymbolic()
   */
  protected boolean doAddSytNoSymbolic() {
    // True when a local or global container has an empty symbol pool; any other kind of container,
    // or any container with symbols, gives false.
    return ((getPalContainer().isLocal() || getPalContainer().isGlobal()) && getSymbolPool().size() == 0);
  }

  /**
   * Creates a parent variable for a given symbol.
   *
   * @param sytByIndex symbol to create the parent for
   * @param indexInfo index info of the child to create the parent for
   * @return the newly created parent
   */
  private NatDebugVariable getParentVariable(IPalTypeDbgSyt sytByIndex, IPalIndices indexInfo) {
    // Stays null for a symbol with no dimensions, so the parent description then carries no index
    // info.
    IPalIndices parentIndexInfo = null;
    if (indexInfo.getNumberDimensions() > 0) {
      // derive type from current type and information in the given symbol
      int parentIndexType = AbstractVariableResolver.getArrayIndexType(indexInfo.getLower(), indexInfo.getUpper(),
          indexInfo.getNumberDimensions());

      // everything is the same as the current except for Type
      // and the isVirtual flag, which is always false
      parentIndexInfo = PalIndicesFactory.newInstance(indexInfo.getLower(), indexInfo.getUpper(),
          indexInfo.getNumberDimensions(), false, parentIndexType, indexInfo.getFlags());
    }

    // create a variable description for the parent, use the index info derived above
    IPalTypeDbgVarDesc parentVarDesc = PalTypeDbgVarDescFactory.newInstance(sytByIndex, parentIndexInfo);
    // A new parent variable is built on every call and nothing is cached, so each length query for
    // a dynamic symbol builds it again.
    return new NatDebugVariable(target, this, sytByIndex, getSymbolPool(), parentVarDesc);
  }

  /**
   * Returns the length of the given variable's data.
   * <p>
   * For non-dynamic symbols, simply the symbol's length will be returned. For dynamic symbols, the current length is
   * taken from the value of the parent variable.
   *
   * @param sytByIndex symbol to obtain the length from
   * @param indexInfoOfElement index info of the given symbols element, applicable only in case of array elements (Note:
   * index info in symbol is only applicable for the whole array
   * @return length of the element determined
   * @throws Exception
   */
  protected int getBigDataLengthOfVirtualArray(IPalTypeDbgSyt sytByIndex, IPalIndices indexInfoOfElement) throws Exception {
    // A fixed-length symbol answers straight from the symbol, so a length of 20 returns 20 without
    // touching the runtime; only dynamic symbols go through a parent variable.
    if (!sytByIndex.isDynamic()) {
      return sytByIndex.getLength(); // return info from symbol
    }

    // dynamic variable --> derive from parent variable
    NatDebugVariable parentVariable = getParentVariable(sytByIndex, indexInfoOfElement);
    if (parentVariable == null) {
      return 0;
    }

    // determine current length
    NatDebugValue parentDebugValue = (NatDebugValue) parentVariable.getValue();
    // A parent with no value yields length 0 instead of an exception.
    if (parentDebugValue == null) {
      return 0;
    }

    // load the value before reading its current length
    parentDebugValue.getValueString();
    return parentDebugValue.getVarValue().getCurrentLength();
  }

  /**
   * Returns syt from server.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected ArrayList<IPalTypeDbgSyt> getSytFromServer(int dispid, IPalTypeDbgVarContainer palContainer) throws Exception {
    // go directly to runtime and get the available symbols
    NatDebugTarget natdebugTarget = (NatDebugTarget) getTarget();

    // Sends a request tagged with dispid for the given PAL container through the target and casts
    // the raw reply unchecked to a symbol list; this requires the target to be a NatDebugTarget.
    ArrayList<IPalTypeDbgSyt> sytPool = (ArrayList) natdebugTarget.sendRequest(new NatDebugRequest(dispid), palContainer);

    return sytPool;
  }

  /**
   * Modifies library of name containing library name.
   *
   * @param sytName name of symbol including library name to be renamed if library is moved
   * @return String with modified library name if applicable
   */
  protected String modifyLibraryName(String sytName) {

    // Needs the target to be set, because the project is fetched before the name is parsed.
    INaturalProject naturalProject = ((NatDebugTarget) getTarget()).getNaturalProject();

    // find library name, that is at first the substring between RectangularBracktes
    int startIndex = sytName.indexOf('[');
    if (startIndex <= -1) {
      return sytName; // no "[" exists, so there is no library name to search
    }

    // Searches for ']' only after the first '[', so an earlier stray ']' is ignored and only the
    // first bracket pair counts.
    int endIndex = sytName.indexOf(']', startIndex);
    if (endIndex <= -1) {
      return sytName; // no "]" exists, so there is not library name to search
    }

    // Example: for "X[LIB1]Y", startIndex is 1, endIndex is 6 and libName is "LIB1"; if the
    // original library is named "LIB2", the result is "X[LIB2]Y".
    String libName = sytName.substring(startIndex + 1, endIndex);

    INaturalLibrary originalLibrary = NatDebugStackFrame.findOriginalLibrary(naturalProject, libName);
    // A library with no original mapping leaves the name unchanged.
    if (originalLibrary == null) {
      return sytName;
    }

    // derive modified symbol name that has the new library name included
    return sytName.substring(0, startIndex + 1) + originalLibrary.getName() + sytName.substring(endIndex);
  }
}
