/*
 * Represents one Natural debug session as an Eclipse debug thread, whose state is driven by events
 * from the target's event teller, which reach update. Resume, suspend, step and terminate calls
 * only send a NatDebugRequest through sendRequest; the flags change when the matching event comes
 * back. A suspend event marks a first suspension, and the next getStackFrames call then fetches
 * the PAL stack frames and the Natural stack from the server, resends breakpoints, tells the
 * SuspendTeller and notifies listeners. Variables are resolved per frame through the container
 * pool and a shared VariableResolver. Registered INaturalThreadListener objects, the launch
 * manager and the Natural stack view if open, are told about creation, suspension, resumption and
 * termination.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainer;
import com.zallador.natural.devenv.services.debug.variables.AbstractContainerPool;
import com.zallador.natural.devenv.services.debug.variables.AbstractExpressionPool;
import com.zallador.natural.devenv.services.debug.variables.NatWatchExpression;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugEvent;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.natural.devenv.services.runtimeproxy.NdvCommunicationException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.EventTeller;
import com.zallador.naturalone.natural.execdebug.core.model.NaturalDebugRefresh;
import com.zallador.naturalone.natural.execdebug.core.model.SuspendTeller;
import com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal.INaturalDebugNaturalStackView;
import com.zallador.naturalone.natural.execdebug.core.variables.ContainerPool;
import com.zallador.naturalone.natural.execdebug.core.variables.NatExpressionPool;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.Container;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.ide.tools.internal.Workbench;
import com.zallador.naturalone.natural.pal.external.EAttachSessionType;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Natural thread representation: the thread of a Natural session
 * ( NatDebugTarget ).
 */
public class NatDebugThread extends NatDebugElement implements IThread, INaturalThread, Observer {

	/**
	 * View ID that getNaturalStackView looks up across the open perspectives.
	 */
	private static final String NATURAL_STACK_VIEW_ID = "com.zallador.naturalone.natural.execdebug.ui.views.NaturalStack";

	public static final int LOOKUP_VAR_FLAGS_NONE = 0;

	public static final int LOOKUP_VAR_FLAGS_IGNORE_INDICES = 1;

	/**
	 * Session description from the server; null until loadPalProperties or setPalProperties runs,
	 * and most methods fall back to defaults while it is null.
	 */
	private IPalProperties palProperties = null;
	private INatParm natParm = null;
	private IPalTypeDbgSpy spy = null;
	/**
	 * Set when a suspend event carries an exception; every resume or step request clears it first.
	 */
	private Exception runtimeException = null;


	/**
	 * Cached frames, rebuilt only on the first getStackFrames call after a suspension; later calls
	 * return copies of this array.
	 */
	private IStackFrame[] theFrames = null;
	private IStackFrame topStackFrame = null;
	private IStackFrame activeStackFrame = null;
	/**
	 * PAL frames from the last fetch; isStackAccessible checks frames against this list, so it
	 * must have been filled by getStackFrames first.
	 */
	private ArrayList<IPalTypeDbgStackFrame> palStackFrames = null;
	private ArrayList<IPalTypeDbgNatStack> natStackEntries = null;

	/**
	 * Guarded by its own monitor in every add, remove and notification loop.
	 */
	private ArrayList<INaturalThreadListener> threadListeners = new ArrayList<INaturalThreadListener>();

	/**
	 * Single static resolver shared by every thread instance, so getVariables sets its target and
	 * pool right before each use.
	 */
	private static VariableResolver variableResolver = VariableResolver.getInstance();

	private IBreakpoint fBreakpoint;
	private boolean fStepping = false;
	private boolean fSuspended = false;
	/**
	 * True from a suspend event until getStackFrames has fetched the new stack; isReady reports
	 * false during that window.
	 */
	private boolean firstSuspension = false;
	private String fErrorEvent;

	public AbstractContainerPool variableContainers = null;

	private boolean requestAiv = false;
	private boolean requestContext = false;
	private boolean requestGda = false;

	/* Nat Session Tellers */
	private SuspendTeller suspendTeller = null;
	/**
	 * Separate from the target's event teller: this one only republishes the spy event handled in
	 * update.
	 */
	private EventTeller eventTeller = null;

	/**
	 * Variables cached per frame; emptied on each resume.
	 */
	private Map<IStackFrame, IVariable[]> fVariables = new HashMap<IStackFrame, IVariable[]>();

	/* Watch Expressions */
	private NatExpressionPool watchExpressions = null;

	/*
	 * Variables View Refresh Policy, tells the ui variables view when to
	 * refresh
	 */
	private NaturalDebugRefresh variablesViewRefresh = null;
	/*
	 * Expressions View Refresh Policy, tells the ui expressions view when to
	 * refresh
	 */
	private NaturalDebugRefresh expressionsViewRefresh = null;

	private boolean alwaysDownload = false;

	private INaturalThreadListener naturalStackView;

	/**
	 * Observes the target's events before anything else, so update receives session events from
	 * the moment the thread exists.
	 */
	public NatDebugThread(NatDebugTarget target) {
		super(target);
		getNatDebugTarget().getEventTeller().addObserver(this);

		variableContainers = new ContainerPool(new ArrayList<Container>());
		watchExpressions = new NatExpressionPool();

		suspendTeller = new SuspendTeller();
		eventTeller = new EventTeller();
		// Registers the launch manager and stack view as listeners before the loop below, so those
		// listeners are the ones that receive the created call.
		initializeDebugSession();
		synchronized (threadListeners) {
			for (INaturalThreadListener listener : threadListeners) {
				listener.created(getDebugTarget(), this);
			}
		}

	}

	/**
	 * Loads the PAL properties from the server, if not loaded yet.
	 */
	public synchronized void loadPalProperties() throws DebugException {
		// Loaded at most once; later calls keep the first result, and a null reply leaves the
		// field null so the next call asks the server again.
		if (palProperties == null) {
			ArrayList<IPalProperties> properties = (ArrayList<IPalProperties>) sendRequest(new NatDebugRequest(11));
			if (properties != null) {
				IPalProperties[] prop = properties.toArray(new IPalProperties[0]);
				palProperties = prop[0];
			}
		}
	}
	
	/**
	 * Failures are only logged, which leaves natParm null and makes getInputDelimiter fall back to
	 * its default.
	 */
	private void loadNatParm() {
		try {
			ArrayList<INatParm> parameters = (ArrayList<INatParm>) sendRequest(new NatDebugRequest(22));
			if (parameters != null && parameters.size() > 0) {
				INatParm[] parms = parameters.toArray(new INatParm[0]);
				natParm = parms[0];
			}
		} catch (DebugException e) {
			NaturalLog.logError(e);
		}
	}
	
	public byte getInputDelimiter() {
		// defaults to ','
		byte id = 44;
		if (natParm != null) {
			id = natParm.getCharAssign().getInputDelimiter();
		}
		return id;
	}

	/**
	 * Loads the SYT container for the given stack frame.
	 * 
	 * @param stackFrame
	 */
	public Container loadSyt(int variableType, IPalTypeDbgStackFrame stackFrame, int stackLevel, int natType,
			String object, String library, int databaseId, int fileNbr) throws Exception {
		// The freshly built container serves as a lookup key; the pool returns the pooled
		// container that callers actually get back.
		AbstractContainer abstVariableContainer = new Container(stackFrame, variableType, stackLevel, natType, object,
				library, databaseId, fileNbr);

		Container variableContainer = (Container) abstVariableContainer;
		variableContainer.setTarget(getDebugTarget());

		synchronized (variableContainers) {
			variableContainer = (Container) variableContainers.get(abstVariableContainer);
			// Before reloading, cached variables are dropped for an AIV container when AIV was
			// requested or the session's NDV type is 1 (mapped to MAINFRAME in getNdvType), for a
			// context container when context was requested, and for a global container when GDA
			// was requested.
			if (variableContainer.getPalContainer().isAiv()
					&& (isRequestAiv() || (palProperties != null && palProperties.getNdvType() == 1))) {

				variableContainer.resetVariables();
			} else if (variableContainer.getPalContainer().isContext() && isRequestContext()) {
				variableContainer.resetVariables();
			} else if (variableContainer.getPalContainer().isGlobal() && isRequestGda()) {
				variableContainer.resetVariables();
			}

			// Runs whether or not variables were reset, and inside the pool lock, so two threads
			// cannot load the same container concurrently.
			variableContainer.loadSyt();
		}

		return variableContainer;

	}

	/**
	 * Compares with equals1 against every frame from the last stack fetch; a frame from an earlier
	 * suspension that is no longer on the stack gives false.
	 */
	public boolean isStackAccessible(IPalTypeDbgStackFrame palStackFrame) {
		for (int i = 0; i < palStackFrames.size(); ++i) {
			IPalTypeDbgStackFrame current = palStackFrames.get(i);
			if (current.equals1(palStackFrame)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public IStackFrame[] getStackFrames() throws DebugException {
		boolean rebuildFrames = false;

		if (isSuspended() && isFirstSuspension()) {
			ArrayList<IPalTypeDbgStackFrame> stackFrames = (ArrayList<IPalTypeDbgStackFrame>) sendRequest(new NatDebugRequest(
					4));
			
			natStackEntries = (ArrayList<IPalTypeDbgNatStack>) sendRequest(new NatDebugRequest(
					21));
			
			// Breakpoints are resent on each fresh suspension, after the stack has been read.
			getNatDebugTarget().sendBreakpoints();
			palStackFrames = stackFrames;
			rebuildFrames = true;
			// Cleared before the SuspendTeller and listeners run, so any getStackFrames call they
			// make reuses the cache instead of fetching again.
			setfirstSuspension(false);
			suspendTeller.tellSuspend();

			synchronized (threadListeners) {
				for (INaturalThreadListener listener : threadListeners) {
					listener.suspended(getDebugTarget(), this);
				}
			}
		}

		if (rebuildFrames) {
			IPalTypeDbgStackFrame[] palStack = palStackFrames.toArray(new IPalTypeDbgStackFrame[0]);

			theFrames = new IStackFrame[palStack.length];
			for (int i = 0; i < palStack.length; ++i) {
				// Fills the array from the end, passing the reversed position as the index; with 3
				// PAL frames, position 2 gets index 0 and position 0 (the top frame) gets index 2.
				theFrames[palStack.length - i - 1] = new NatDebugStackFrame(this,
						palStack[palStack.length - i - 1], i);
			}
			setNatTopStackFrame(theFrames[0]);
		}

		synchronized (threadListeners) {
			for (INaturalThreadListener listener : threadListeners) {
				// Listeners hear about every request, including cached ones.
				listener.stackFramesRequested(getDebugTarget(), this);
			}
		}

		// A copy, so callers cannot replace entries in the cached array.
		return ((theFrames != null) ? theFrames.clone() : null);
	}

	public boolean hasStackFrames() throws DebugException {
		return isSuspended();
	}

	public int getPriority() throws DebugException {
		return 0;
	}

	public IStackFrame getActiveStackFrame() {
		return activeStackFrame;
	}

	/**
	 * Goes through getStackFrames, so during a first suspension this call also triggers the server
	 * fetch.
	 */
	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		if (frames != null && frames.length > 0) {
			return frames[0];
		}
		return null;

	}

	/**
	 * Builds a label from the session properties, or returns an empty string while they are
	 * unknown.
	 */
	public String getName() throws DebugException {
		StringBuilder stringBuilder = new StringBuilder("");
		if (palProperties != null) {
			EAttachSessionType attachSessionType = palProperties.getAttachSessionType();
			int ndvType = palProperties.getNdvType();
			String sessionId = palProperties.getNdvSessionId();
			String serverType = palProperties.getNdvTypeString();
			int ndvVersion = palProperties.getNdvVersion();
			int natVersion = palProperties.getNatVersion();
			int palVersion = palProperties.getPalVersion();
			int chimeraVersion = palProperties.getWebioVersion();

			String session = "";
			if (ndvType == 1) {
				session = " Session ";
			} else {
				// Both branches use the same separator; only non-1 NDV types also shorten the
				// session ID.
				session = " Session ";
				// truncate id
				int index = sessionId.indexOf("-");
				// Keeps the text after the first hyphen, e.g. "abc-123" becomes "123"; an ID
				// without a hyphen is left as is.
				if (index != -1) {
					sessionId = sessionId.substring(index + 1);
				}
			}

			if (palProperties.isSsl()) {
				stringBuilder.append( "SSL/TLS ");
			}
			
			stringBuilder.append(attachSessionType);
			stringBuilder.append(session);
			stringBuilder.append(sessionId);
			stringBuilder.append(" - ");
			stringBuilder.append(serverType);
			stringBuilder.append(" (");
			// A version of 0 is left out of the label.
			if (ndvVersion != 0) {
				stringBuilder.append("Ndv");
				stringBuilder.append(ndvVersion);
				stringBuilder.append(" ");
			}
			stringBuilder.append("Nat");
			stringBuilder.append(natVersion);
			stringBuilder.append( " Pal");
			stringBuilder.append(palVersion);
			if (chimeraVersion != 0) {
				stringBuilder.append(" Chi");
				// Printed in hex, e.g. 255 appears as "Chiff".
				stringBuilder.append(Integer.toHexString(chimeraVersion));
			}

			stringBuilder.append( ")");
		}

		return stringBuilder.toString();
	}

	public IBreakpoint[] getBreakpoints() {
		if (fBreakpoint == null) {
			return new IBreakpoint[0];
		}

		return new IBreakpoint[] { fBreakpoint };
	}

	public EventTeller getEventTeller() {
		return eventTeller;
	}

	/**
	 * Remembers the breakpoint for getBreakpoints until the next event, when update clears it.
	 */
	public void suspendedBy(IBreakpoint breakpoint) {
		fBreakpoint = breakpoint;
		suspended(DebugEvent.BREAKPOINT);
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		// Suspension is never offered from the UI, although suspend still sends a request if
		// called.
		return false;
	}

	public boolean isSuspended() {
		// A terminated target overrides the suspended flag.
		return fSuspended && !isTerminated();
	}

	private boolean isFirstSuspension() {
		return this.firstSuspension;
	}

	/**
	 * Only sends the request; the suspended flag stays set until the resume event reaches update.
	 */
	public void resume() throws DebugException {
		runtimeException = null;
		sendRequest(new NatDebugRequest(0));
	}

	public void suspend() throws DebugException {
		sendRequest(new NatDebugRequest(1));
	}

	public boolean canStepInto() {
		return isSuspended();
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return isSuspended();
	}

	public boolean isStepping() {
		return fStepping;
	}

	public void stepInto() throws DebugException {
		runtimeException = null;
		sendRequest(new NatDebugRequest(5));
	}

	public void stepOver() throws DebugException {
		runtimeException = null;
		sendRequest(new NatDebugRequest(2));
	}

	public void stepReturn() throws DebugException {
		runtimeException = null;
		sendRequest(new NatDebugRequest(6));
	}

	public boolean canTerminate() {
		// Assumes an NDV session while properties are unknown, so termination is then allowed
		// whenever the thread is suspended.
		EAttachSessionType attachSessionType = EAttachSessionType.NDV;
		if (palProperties != null) {
			attachSessionType = palProperties.getAttachSessionType();
		}

		// RPC-attached sessions can never be terminated from here.
		return (attachSessionType != EAttachSessionType.RPC) && !isTerminated() && isSuspended();
	}

	public boolean isTerminated() {
		return getDebugTarget().isTerminated();
	}

	/**
	 * Listeners are told first; the terminate request is only sent while at least one listener is
	 * registered.
	 */
	public void terminate() throws DebugException {
		synchronized (threadListeners) {
			for (INaturalThreadListener listener : threadListeners) {
				listener.terminateEventGenerated(getDebugTarget(), this);
			}
		}

		if (threadListeners.size() > 0) {
			sendRequest(new NatDebugRequest(3));
		}
	}

	public void setActiveStackFrame(IStackFrame activeStackFrame) {
		this.activeStackFrame = activeStackFrame;
	}

	private void setStepping(boolean stepping) {
		fStepping = stepping;
	}

	private void setSuspended(boolean suspended) {
		fSuspended = suspended;
	}

	private void setfirstSuspension(boolean first) {
		this.firstSuspension = first;
	}

	private void setError(String event) {
		fErrorEvent = event;
	}

	public Object getError() {
		return fErrorEvent;
	}

	/**
	 * Clears the error and the per-frame variable cache before firing the resume event, so no
	 * stale variables outlive the suspension.
	 */
	private void resumed(int detail) {
		setError(null);
		synchronized (fVariables) {
			fVariables.clear();
		}
		fireResumeEvent(detail);
	}

	public void suspended(int detail) {
		fireSuspendEvent(detail);
	}

	private void exceptionHit() {
		suspended(DebugEvent.BREAKPOINT);
	}

	protected void setVariables(IStackFrame frame, IVariable[] variables) {
		synchronized (fVariables) {
			fVariables.put(frame, variables);
		}
	}

	public AbstractContainerPool getVariableContainers() {
		return variableContainers;
	}

	public AbstractExpressionPool getExpressionPool() {
		return watchExpressions;
	}

	/**
	 * Walks the active launch, its target and process, returning null at the first missing link or
	 * once the process has terminated, and otherwise casts the target's first thread.
	 */
	public static final NatDebugThread getActiveThread() throws DebugException {
		// check if there is an active launch
		ILaunch activeLaunch = DebugCorePlugin.getNaturalLaunchManager().getActiveLaunch();
		if (activeLaunch == null) {
			return null;
		}

		IDebugTarget debugTarget = activeLaunch.getDebugTarget();
		if (debugTarget == null) {
			return null;
		}

		IProcess process = debugTarget.getProcess();
		if (process == null) {
			return null;
		}
		if (process.isTerminated()) {
			return null;
		}

		IThread[] threads = activeLaunch.getDebugTarget().getThreads();
		if (threads != null && threads.length > 0) {
			return (NatDebugThread) threads[0];
		}

		return null;
	}

	/**
	 * Derives the thread from the stack frame selected in the launch view, or null if none is
	 * selected.
	 */
	public static INaturalThread getActiveThreadFromLaunchView() {
		NatDebugStackFrame activeStackFrame = DebugCorePlugin.getNaturalLaunchManager()
				.getActiveStackFrameFromLaunchView();

		if (activeStackFrame != null) {
			return (INaturalThread) activeStackFrame.getThread();
		}
		return null;
	}

	/**
	 * Collects non-terminated NatDebugTarget instances from all launches; other target types are
	 * skipped.
	 */
	public static IDebugTarget[] getNaturalDebugTargets() {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ArrayList<IDebugTarget> debugTargets = new ArrayList<IDebugTarget>();

		for (ILaunch launch : launchManager.getLaunches()) {
			for (IDebugTarget debugTarget : launch.getDebugTargets()) {
				if (debugTarget instanceof NatDebugTarget) {
					if (!debugTarget.isTerminated()) {
						debugTargets.add(debugTarget);
					}
				}
			}
		}

		return debugTargets.toArray(new IDebugTarget[0]);
	}

	/**
	 * Returns the variables for the given stack frame.
	 * 
	 * @param frame
	 * @return top level variables for the given stack frame
	 * @throws Exception
	 */
	IVariable[] getVariables(NatDebugStackFrame frame) throws Exception {
		// Returns an empty array, not null, when the frame is not part of the current stack.
		IVariable[] variables = new IVariable[0];
		synchronized (variableContainers) {

			IPalTypeDbgStackFrame stackFrame = frame.getPalStackFrame();
			if (!isStackAccessible(stackFrame)) {
				return new IVariable[0];
			}

			// The resolver is told whether the session is NDV type 1, which getNdvType maps to
			// MAINFRAME.
			boolean isMainframe = (palProperties != null && palProperties.getNdvType() == 1);

			variableResolver.setDebugTarget(getDebugTarget());
			variableResolver.setContainerPool(variableContainers);

			Object[] varis = variableResolver.getVariables(frame.getPalStackFrame(), isMainframe);

			variables = new IVariable[varis.length];
			for (int i = 0; i < varis.length; i++) {
				variables[i] = (IVariable) varis[i];
			}

			return variables;
		}
	}

	protected void setNatTopStackFrame(IStackFrame topStackFrame) {
		this.topStackFrame = topStackFrame;
	}

	public IStackFrame getNatTopStackFrame() {
		return this.topStackFrame;
	}

	/**
	 * Checks if the given spy is the spy that was hit and takes over its count.
	 */
	public boolean spyHit(IPalTypeDbgSpy dbgSpy) {
		// When the stored spy and the given one share an ID, the stored count is copied onto the
		// given spy; a null argument or no stored spy gives false.
		boolean bSpyHit = false;
		if (dbgSpy != null) {
			if (this.spy != null && this.spy.getId() == dbgSpy.getId()) {
				dbgSpy.setCount(this.spy.getCount());
				bSpyHit = true;
			}
		}

		return bSpyHit;

	}

	public Exception getRuntimeException() {
		return runtimeException;
	}

	public void setPalProperties(IPalProperties palProperties) {
		this.palProperties = palProperties;
	}

	public void setRuntimeException(Exception runtimeException) {
		this.runtimeException = runtimeException;
	}

	public void setTopStackFrame(IStackFrame topStackFrame) {
		this.topStackFrame = topStackFrame;
	}

	/*
	 * Sets the isAlwaysDownload-flag
	 */
	public void setAlwaysDownload(boolean isAlwaysDownload) {
		this.alwaysDownload = isAlwaysDownload;
	}

	public boolean isAlwaysDownload() {
		return alwaysDownload;
	}

	private final boolean isRequestAiv() {
		return requestAiv;
	}

	private final boolean isRequestContext() {
		return requestContext;
	}

	private final boolean isRequestGda() {
		return requestGda;
	}

	/**
	 * Returns the SuspendTeller of this thread.
	 */
	public final SuspendTeller getSuspendTeller() {
		return suspendTeller;
	}

	/**
	 * Each event first clears the remembered breakpoint and the stepping flag, then is dispatched
	 * on its event code; unhandled codes do nothing else.
	 */
	public void update(Observable observable, Object obj) {
		fBreakpoint = null;
		setStepping(false);
		NatDebugEvent event = (NatDebugEvent) obj;
		switch (event.getEvent()) {
		case 1:
			loadNatParm();
			fireCreationEvent();
			break;
		case 2:
			fireTerminateEvent();
			// Stops observing before cleanup, so no further events reach this thread once it is
			// terminated.
			getNatDebugTarget().getEventTeller().deleteObserver(NatDebugThread.this);
			cleanup();
			break;
		case 3:
			setSuspended(false);

			// Runs synchronously on the UI thread, so event handling waits until the detail pane
			// has refreshed.
			refreshVariablesViewDetailPaneContents();

			if (variablesViewRefresh != null) {
				variablesViewRefresh.disable();
			}
			if (expressionsViewRefresh != null) {
				expressionsViewRefresh.disable();
			}

			// Only details 4 and 5 fire an Eclipse resume event; other details still reset state
			// and notify listeners.
			switch (event.getDetail()) {
			case 4:
				resumed(DebugEvent.CLIENT_REQUEST);
				break;
			case 5:
				resumed(DebugEvent.STEP_OVER);
				break;
			default:
				break;
			}

			synchronized (threadListeners) {
				for (INaturalThreadListener listener : threadListeners) {
					listener.resumed(getDebugTarget(), this);
				}
			}
			break;
		case 6:
		case 9:
		case 10:
			setSuspended(true);
			// Arms the stack fetch; the next getStackFrames call, possibly below for event 10,
			// will contact the server.
			setfirstSuspension(true);
			if (event.getEvent() == 9) {
				// prepare spy object
				spy = (IPalTypeDbgSpy) getNatDebugTarget().getNextEvent();
				eventTeller.tellEvent(event);
			} else if (event.getEvent() == 10) {
				String caption = getCaption();
				// The exception is the next queued item after this event; it stays available
				// through getRuntimeException until the next resume or step.
				runtimeException = (Exception) getNatDebugTarget().getNextEvent();

				try {
					// Only an NdvCommunicationException can report a terminated session; any other
					// exception is treated as not terminated.
					boolean isTerminated = (runtimeException instanceof NdvCommunicationException) ? ((NdvCommunicationException) runtimeException)
							.isTerminated() : false;

					if (!isTerminated) {
						// Still suspended with the first-suspension flag set, so this call fetches
						// the stack from the server and notifies listeners before the error is
						// shown.
						IStackFrame frame = getTopStackFrame();
						if (frame instanceof NatDebugStackFrame) {
							NatDebugStackFrame natDebugFrame = (NatDebugStackFrame) frame;
							IPalTypeDbgStackFrame palFrame = natDebugFrame.getPalStackFrame();
							String outline = String.format("%04d", palFrame.getLine());
							FeedBack.displayError("Natural Runtime Error in " + caption,
											palFrame.getObject() + " [" + palFrame.getLibrary() + "] " + outline + " "
													+ runtimeException.getMessage());
						}
					} else {
						FeedBack.displayError("Natural Runtime Error in " + caption, runtimeException.getMessage());
					}
				} catch (DebugException e) {
					NaturalLog.logError(e);					
				}
			}
			// Same detail mapping as for resume, except that detail 5 ends a step here.
			switch (event.getDetail()) {
			case 4:
				suspended(DebugEvent.CLIENT_REQUEST);
				break;
			case 5:
				suspended(DebugEvent.STEP_END);
				break;
			default:
				break;
			}
			break;
		case 13:
			// These events set request flags on the shared resolver, not on this thread's own
			// flags.
			variableResolver.setRequestContext(true);
			break;
		case 14:
			variableResolver.setRequestAiv(true);
			break;
		case 29:
			variableResolver.setRequestGda(true);
			break;
		}
	}

	/**
	 * Same session text as getName, without the SSL prefix and version suffix.
	 */
	private String getCaption() {
		String caption = "";
		if (palProperties != null) {
			EAttachSessionType attachSessionType = palProperties.getAttachSessionType();

			int iNdvType = palProperties.getNdvType();
			String sessionId = palProperties.getNdvSessionId();
			String session = " Session ";
			if (iNdvType != 1) {
				// truncate id
				int index = sessionId.indexOf("-");

				if (index != -1) {
					sessionId = sessionId.substring(index + 1);
				}
			}
			caption = attachSessionType + session + sessionId;
		}

		return caption;
	}

	/* Watch Expressions */
	public void addWatchExpression(IWatchExpression expression) {
		// New expressions start without a bound variable.
		watchExpressions.add(new NatWatchExpression(expression, null));
	}

	/**
	 * Looks the expression up by its text; an unknown expression is ignored.
	 */
	public void removeWatchExpression(IWatchExpression expression) throws DebugException {
		NatWatchExpression watchExpr = watchExpressions.lookup(expression.getExpressionText());

		if (watchExpr != null) {
			if (watchExpr.getVariable() != null) {
				if (watchExpr.getVariable() instanceof NatDebugVariable) {
					((NatDebugVariable) watchExpr.getVariable()).deleteObserver(true);
					watchExpr.setVariable(null);
				}
			}

			watchExpressions.remove(watchExpr);
		}
	}

	public NatWatchExpression lookupWatchExpression(final String strExpression) {
		return watchExpressions.lookup(strExpression);
	}

	/**
	 * Listeners hear of termination before closeDebugSession unregisters them.
	 */
	private void cleanup() {
		// notify listeners about the termination
		synchronized (threadListeners) {
			for (INaturalThreadListener listener : threadListeners) {
				listener.terminated(getDebugTarget(), this);
			}
		}
		closeDebugSession();
	}
	
	private void refreshVariablesViewDetailPaneContents() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (workbenchWindow != null) {
					IViewPart viewPart = workbenchWindow.getActivePage().findView(IDebugUIConstants.ID_VARIABLE_VIEW);
					if (viewPart instanceof IDetailPaneContainer) {
						((IDetailPaneContainer) viewPart).refreshDetailPaneContents();
					}
				}
			}
		});
	}
	
	private void initializeDebugSession() {
		addNaturalThreadListener(DebugCorePlugin.getNaturalLaunchManager());
		getNaturalStackView();
		if (naturalStackView != null) {
			addNaturalThreadListener(naturalStackView);
		}
	}
	
	/**
	 * Looks the stack view up afresh rather than reusing the one stored in the field.
	 */
	private void closeDebugSession() {
		removeNaturalThreadListener(DebugCorePlugin.getNaturalLaunchManager());
		getNaturalStackView();
		if (naturalStackView != null) {
			removeNaturalThreadListener(naturalStackView);
		}

		if (variablesViewRefresh != null) {
			variablesViewRefresh.close();
		}
		if (expressionsViewRefresh != null) {
			expressionsViewRefresh.close();
		}
	}
	
	/**
	 * Clears the field first, so it stays null if there is no active window or no matching view;
	 * the assignment happens on the UI thread and is finished before syncExec returns.
	 */
	private void getNaturalStackView() {
		naturalStackView = null;
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (workbenchWindow == null) {
					return;
				}
				IWorkbenchPage activePage = workbenchWindow.getActivePage();
				IViewPart viewPart = Workbench.findViewInOpenPerspectives(activePage, NATURAL_STACK_VIEW_ID);
				// The view is used only if it is a debug view, a Natural stack view and a thread
				// listener at the same time.
				if (viewPart instanceof AbstractDebugView && viewPart instanceof INaturalDebugNaturalStackView
						&& viewPart instanceof INaturalThreadListener) {
					naturalStackView = (INaturalThreadListener) viewPart;
				}
			}
		});
	}

	/**
	 * Each counter method forwards to both refresh policies and skips any that is null.
	 */
	public void setNumVariablesRefresh(int numVariablesRefresh) {
		if (variablesViewRefresh != null) {
			variablesViewRefresh.setNumVariables(numVariablesRefresh);
		}
		if (expressionsViewRefresh != null) {
			expressionsViewRefresh.setNumVariables(numVariablesRefresh);
		}
	}

	public void resetCurrentNumVariablesRefresh() {
		if (variablesViewRefresh != null) {
			variablesViewRefresh.resetCurrentNumVariables();
		}
		if (expressionsViewRefresh != null) {
			expressionsViewRefresh.resetCurrentNumVariables();
		}
	}

	public void incCurrentNumVariablesRefresh() {
		if (variablesViewRefresh != null) {
			variablesViewRefresh.incCurrentNumVariables();
		}
		if (expressionsViewRefresh != null) {
			expressionsViewRefresh.incCurrentNumVariables();
		}
	}

	public List<IPalTypeDbgNatStack> getNaturalStackEntries() {
		return natStackEntries;
	}

	/**
	 * Maps the numeric NDV type to the enum; unknown values and missing properties both give
	 * _NONE.
	 */
	public ENdvType getNdvType() {
		if (palProperties != null) {
			int ndvType = palProperties.getNdvType();
			switch (ndvType) {
			case 1:
				return ENdvType.MAINFRAME;
			case 2:
				return ENdvType.UNIX;
			case 3:
				return ENdvType.WINDOWS;
			case 4:
				return ENdvType.VMS;
			default:
				return ENdvType._NONE;
			}
		} else {
			return ENdvType._NONE;
		}
	}

	public IPalProperties getPalProperties() {
		return palProperties;
	}

	public void addNaturalThreadListener(INaturalThreadListener listener) {
		synchronized (threadListeners) {
			threadListeners.add(listener);
		}
	}

	public void removeNaturalThreadListener(INaturalThreadListener listener) {
		synchronized (threadListeners) {
			threadListeners.remove(listener);
		}
	}

	/**
	 * False between a suspend event and the first getStackFrames call that fetches the new stack.
	 */
	public boolean isReady() {
		if (isFirstSuspension()) {
			return false;
		}
		return true;
	}
}
