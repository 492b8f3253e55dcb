/*
 * Drives one Natural debug session inside the Eclipse debug model by owning its single
 * NatDebugThread and the object-stream connection to the debug server. Eclipse breakpoint and
 * expression notifications come in as listener calls. Breakpoint edits go to the server right away
 * while the thread is suspended; otherwise they are queued until sendBreakpoints replays them.
 * Every sendRequest overload writes a request and its parameters, then reads one reply, all under
 * a lock on requestSocket. The EventTeller's event code 1 starts the session, and terminated()
 * removes the listeners and clears the cached project connection, handled files and object
 * providers.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.natural.devenv.services.debug.variables.NatWatchExpression;
import com.zallador.natural.devenv.services.debug.variables.VariableDescriptor;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugEvent;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX2;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.memory.NatMemoryBlock;
import com.zallador.naturalone.natural.execdebug.core.model.EventTeller;
import com.zallador.naturalone.natural.execdebug.core.model.INatExecute;
import com.zallador.naturalone.natural.execdebug.core.model.ProcessEvents;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalTrace;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgSpyFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.IExpressionListener;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpression;

/**
 * The main constructor registers this object as observer of the EventTeller and as listener on the
 * breakpoint and expression managers; the single-argument constructor does none of that and leaves
 * every field below unset.
 */
public class NatDebugTarget extends NatDebugElement implements IDebugTarget,
		IBreakpointManagerListener, IExpressionListener, INatExecute, Observer, IMemoryBlockRetrievalExtension
{
	

	/**
	 * Shared resolver instance, used only by getExtendedMemoryBlock to turn an expression text
	 * into a variable of the active stack frame.
	 */
	private VariableResolver variableResolver = VariableResolver.getInstance();
	
	private IProcess process;
	private ILaunch launch;
	
	/**
	 * The socket is never read or written here directly; it serves as the monitor that every
	 * sendRequest overload holds, so one thread's request objects and its reply are never
	 * interleaved with another thread's.
	 */
	private Socket requestSocket;
	private ObjectOutputStream requestWriter;
	private ObjectInputStream requestReader;
	
	/**
	 * Set by terminated() and by terminateSession(true); isTerminated() also reports true once the
	 * process itself has ended.
	 */
	private boolean isTerminated = false;
	/**
	 * Holds natThread until terminated() replaces it with an empty array; getThreads hands out a
	 * fresh array rather than this one.
	 */
	private IThread[] thread;
	private NatDebugThread natThread;
	
	/**
	 * Host and port are only stored here and returned by getNdvHost and getNdvPort.
	 */
	private String ndvHost;
	private int ndvPort;	

	private EventTeller eventTeller = null;
	/**
	 * Stays null until setEvents is called, so getNextEvent and outputStatusline need setEvents to
	 * have been called first.
	 */
	private ProcessEvents events = null;

	/**
	 * Resolved lazily by getNaturalProject from the launch configuration's program attribute.
	 */
	private INaturalProject naturalProject = null;
	private INaturalProjectConnection connection = null;

	/**
	 * Keyed by library name, created on first use by getObjectProvider and discarded by
	 * resetObjectProviders at termination.
	 */
	private Map<String, INaturalBuilderObjectProviderX2> objectProviders = null;
	/**
	 * Created on first use; fileHandled keeps it free of duplicates, and resetHandledFiles clears
	 * and drops it.
	 */
	private List<IFile> handledFiles = null;

	private boolean debugAttachActive;

	/**
	 * Every block handed out by getExtendedMemoryBlock is added here, and removeMemoryBlock takes
	 * it out again.
	 */
	protected List<IMemoryBlock> fMemoryBlocks = new ArrayList<IMemoryBlock>();


	/**
	 * Tells sendBreakpoints whether a queued breakpoint is installed, modified or removed on the
	 * server.
	 */
	private enum Action {
		ADD_BREAKPOINT,
		MODIFY_BREAKPOINT,
		REMOVE_BREAKPOINT
	}

	/**
	 * One queued entry: a breakpoint together with the operation to replay on it once the target
	 * is suspended.
	 */
	private class NaturalBreakpointAndAction {
		private Action action;
		private NaturalDebugBreakpoint breakpoint = null;

		public NaturalBreakpointAndAction(final Action action, final NaturalDebugBreakpoint breakpoint) {
			this.action = action;
			this.breakpoint = breakpoint;
		}

		public Action getBreakpointAction() {
			return action;
		}

		public NaturalDebugBreakpoint getBreakpoint() {
			return breakpoint;
		}

	}

	// the list contains the breakpoints that should be applied when the program
	// is suspended on a breakpoint
	private List<NaturalBreakpointAndAction> breakpointsAndActions = new ArrayList<NaturalBreakpointAndAction>();

	/**
	 * The order matters: natThread has to exist before the existing expressions are replayed,
	 * because expressionAdded hands watch expressions straight to natThread.
	 */
	public NatDebugTarget(final ILaunch launch, final IProcess process,
			final EventTeller eventTeller, final Socket requestSocket,
			final ObjectOutputStream requestWriter, final ObjectInputStream requestReader,
			final String ndvHost, final int ndvPort, final boolean debugAttachActive) throws CoreException {
		super(null);
		this.launch = launch;
		this.process = process;
		this.ndvHost = ndvHost;
		this.ndvPort = ndvPort;
		this.eventTeller = eventTeller;
		this.requestSocket = requestSocket;
		this.requestWriter = requestWriter;
		this.requestReader = requestReader;
		this.debugAttachActive = debugAttachActive;

		// From here on, update() receives the session events; event code 1 is what eventually
		// calls started().
		eventTeller.addObserver(this);

		natThread = new NatDebugThread(this);
		thread = new IThread[] { natThread };

	    IBreakpointManager breakpointManager = getBreakpointManager();
	    breakpointManager.addBreakpointListener(this);
	    breakpointManager.addBreakpointManagerListener(this);

	    IExpressionManager expressionManager = getExpressionManager();
	    expressionManager.addExpressionListener(this);
	    // Watch expressions that already exist in the workspace are fed through expressionAdded,
	    // so the new thread knows them from the start.
	    if (expressionManager.hasExpressions()) {
	    	
	    	IExpression[] expressions = expressionManager.getExpressions();
	    	for (int i = 0; i < expressions.length; i++) {
	    		expressionAdded(expressions[i]);
	    	}
	    }
	    
	}
	
	/**
	 * Only passes the target to the superclass; process, launch, streams and thread stay null, so
	 * most methods here are not usable on such an instance.
	 */
	public NatDebugTarget(final IDebugTarget target) {
		super(target);
	}

	public IProcess getProcess() {
		return process;
	}
	
	/**
	 * Returns a copy holding only the first thread, or an empty array once terminated() has
	 * emptied the field.
	 */
	public IThread[] getThreads() throws DebugException {
		return (thread.length != 0) ? new IThread[] { thread[0] } : new IThread[0];
	}

	public boolean hasThreads() throws DebugException {
		// Reports true even after termination, although getThreads then returns an empty array.
		return true;
	}

	public String getName() throws DebugException {
		return "Natural target";
	}

    /**
     * Rejects a breakpoint as soon as any check fails: the target is terminated, the model
     * identifier differs, the launch has no program attribute, the breakpoint has no marker
     * resource, or the resource's extension is not listed in ObjectType.BREAKPOINT_EXTENSIONS. Any
     * CoreException while reading the configuration or marker also gives false.
     */
    public boolean supportsBreakpoint(final IBreakpoint breakpoint) {
        if (isTerminated()) {
            return false;
        }
        if (!breakpoint.getModelIdentifier().equals(getModelIdentifier())) {
            return false;
        }
        try {
            // Only the presence of the attribute is tested; its value is never compared with the
            // breakpoint's resource.
            final String program = getLaunch().getLaunchConfiguration().getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null);
            if (program == null) {
                return false;
            } else {
                IResource resource = null;
                final IMarker marker = breakpoint.getMarker();
                if (marker != null) {
                    resource = marker.getResource();
                }
                if (resource == null) {
                    return false;
                }
                final String extension = resource.getFullPath().getFileExtension();
                // The extension is upper-cased before the lookup, so the set is only ever
                // consulted with upper-case text.
                if (!ObjectType.BREAKPOINT_EXTENSIONS.contains(extension.toUpperCase())) {
                    return false;
                }
                return true;
            }
        } catch (CoreException e) {
            return false;
        }
    }
	
	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	/**
	 * Termination is offered only while the thread exists and is suspended; after terminated() the
	 * thread is null and this returns false.
	 */
	public boolean canTerminate() {
		final NatDebugThread tmpThread = getThread();
		return tmpThread != null && tmpThread.isSuspended();
	}	
	
	public boolean isTerminated() {
		return isTerminated || getProcess().isTerminated();
	}

	/**
	 * Returns at once when the thread is already gone. A running thread is not asked to terminate;
	 * only a suspended one is.
	 */
	public void terminate() throws DebugException {
		final NatDebugThread debugThread = getThread();
		if (debugThread == null) {
			return;
		}
		if (debugThread.isSuspended()) {
			debugThread.terminate();
		}
		try
		{
			// This fixed half-second pause runs whether or not a terminate was sent; an
			// interruption is only printed, and the interrupt flag is not restored.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public boolean canResume() {
		return !isTerminated() && isSuspended();
	}

	public boolean canSuspend() {
		// Suspend is never offered, even though suspend() below still forwards to the thread.
		return false;
	}

	public boolean isSuspended() {
		return !isTerminated() && getThread().isSuspended();
	}

	public void resume() throws DebugException {
		getThread().resume();
	}

	public void suspend() throws DebugException {
		getThread().suspend();
	}

	/**
	 * Disconnecting is not supported, which is why disconnect() below does nothing.
	 */
	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
	}

	public boolean isDisconnected() {
		return false;
	}

	/**
	 * Storage retrieval is reported as supported, but memory blocks come from
	 * getExtendedMemoryBlock by expression, not from the address-based method below.
	 */
	public boolean supportsStorageRetrieval() {
		return true;
	}

	/**
	 * Memory blocks by address are not supported.
	 * @param startAddress
	 * @param length Length of memory block
	 * @return always null
	 * @throws DebugException
	 */
	public IMemoryBlock getMemoryBlock(final long startAddress, final long length) throws DebugException {
		return null;
	}

	/**
	 * Re-enabling replays breakpointAdded for every breakpoint of this model, and disabling sends
	 * each one through breakpointRemoved with a null delta; both go through the same
	 * apply-now-or-queue path.
	 */
	public void breakpointManagerEnablementChanged(final boolean enabled) {
		IBreakpoint[] breakpoints = getBreakpointManager().getBreakpoints(getModelIdentifier());
		for (int i = 0; i < breakpoints.length; i++) {
			if (enabled) {
				breakpointAdded(breakpoints[i]);
			} else {
				breakpointRemoved(breakpoints[i], null);
			}
		}
	}

	/**
	 * Replays the queue in the order it was filled, so an add followed by a remove of the same
	 * breakpoint ends with it removed. The first CoreException stops the loop and is logged; the
	 * list is still cleared afterwards, so the entries not yet applied are dropped. It shares the
	 * lock on this with the listener methods, so the queue cannot change during a replay.
	 */
	public synchronized void sendBreakpoints() {
		if (breakpointsAndActions.size() == 0) {
			return;
		}
		try {
			for (final NaturalBreakpointAndAction breakpointAndAction : breakpointsAndActions) {
				switch (breakpointAndAction.getBreakpointAction()) {
				case ADD_BREAKPOINT:
					breakpointAndAction.getBreakpoint().install(this);
					break;
				case MODIFY_BREAKPOINT:
					breakpointAndAction.getBreakpoint().modify(this);
					break;
				case REMOVE_BREAKPOINT:
					breakpointAndAction.getBreakpoint().remove(this);
					break;
				}
			}
		} catch (CoreException e) {
			NaturalLog.logError(e);
		}
		breakpointsAndActions.clear();
	}

	/**
	 * The cast below relies on supportsBreakpoint having matched the model identifier. A
	 * CoreException, for example from isRegistered, is ignored and the breakpoint is neither
	 * installed nor queued.
	 */
	public synchronized void breakpointAdded(final IBreakpoint breakpoint) {
		if (!supportsBreakpoint(breakpoint)) {
			return;
		}
		try {
	      // handle the breakpoint if the breakpoint manager is enabled or
	      // the breakpoint is not registered (another instance was added)
	      if (getBreakpointManager().isEnabled() || !breakpoint.isRegistered()) {
	    	  NaturalDebugBreakpoint natBreakpoint = (NaturalDebugBreakpoint) breakpoint;
	    	  // getDebugTarget() returns this, so this is the target's own suspended state:
	    	  // suspended means apply now, running means queue for sendBreakpoints.
	    	  if (getDebugTarget().isSuspended()) {
	    		  natBreakpoint.install(this);
	    	  }
	    	  else {
	    		  NaturalBreakpointAndAction breakpointAndAction = new NaturalBreakpointAndAction(Action.ADD_BREAKPOINT, natBreakpoint);
	    		  breakpointsAndActions.add(breakpointAndAction);	    		  
	    	  }
	      }
		} catch (CoreException e) {
		}
	}

	/**
	 * Unlike breakpointAdded, a removal does not check whether the breakpoint manager is enabled;
	 * it is applied right away when suspended and queued otherwise.
	 */
	public synchronized void breakpointRemoved(final IBreakpoint breakpoint, final IMarkerDelta delta) {
		if (!supportsBreakpoint(breakpoint)) {
			return;
		}
	    try {
	    	NaturalDebugBreakpoint natBreakpoint= (NaturalDebugBreakpoint) breakpoint;
	    	if (getDebugTarget().isSuspended()) {
	    		natBreakpoint.remove(this);
	    	}
	    	else {
	    		NaturalBreakpointAndAction breakpointAndAction = new NaturalBreakpointAndAction(Action.REMOVE_BREAKPOINT, natBreakpoint);
	    		breakpointsAndActions.add(breakpointAndAction);	    		  
	    	}
	    } catch (CoreException e) {
	    }
	}

	/**
	 * A change that arrives without a marker delta is ignored, so it is neither sent nor queued.
	 */
	public synchronized void breakpointChanged(final IBreakpoint breakpoint, final IMarkerDelta delta) {
		if (!supportsBreakpoint(breakpoint) || delta == null) {
			return;
		}
    	NaturalDebugBreakpoint natBreakpoint = (NaturalDebugBreakpoint) breakpoint;
    	if (getDebugTarget().isSuspended()) {
	        try {
	        	natBreakpoint.modify(this);
	        } catch (CoreException e) {
	        }	    		  
    	}
    	else {
    		NaturalBreakpointAndAction breakpointAndAction = new NaturalBreakpointAndAction(Action.MODIFY_BREAKPOINT, natBreakpoint);
    		breakpointsAndActions.add(breakpointAndAction);	    		  
    	}
	}

	/**
	 * Called once the session reports event code 1: every registered breakpoint goes through
	 * breakpointAdded, which queues it unless the target is already suspended, and then the
	 * creation event is fired.
	 */
	private void started() throws DebugException {
		installDeferredBreakpoints();
		fireCreationEvent();
	}

	private void installDeferredBreakpoints() throws DebugException {
		IBreakpoint[] breakpoints = getBreakpointManager().getBreakpoints(getModelIdentifier());
		for (int i = 0; i < breakpoints.length; i++) {
			breakpointAdded(breakpoints[i]);
		}
	}

	private boolean isDebugAttachActive() {
		return debugAttachActive;
	}

	private void setDebugAttachActive(boolean debugAttachActive) {
		this.debugAttachActive = debugAttachActive;
	}

	/**
	 * The termination flag is set before the listeners are removed, so supportsBreakpoint rejects
	 * any late notification. The terminate event is fired only after the connection, handled files
	 * and object providers are reset, and the EventTeller observer is removed last. PalTrace is
	 * closed and reopened with true, as in terminateSession(true).
	 */
	private synchronized void terminated() {
		try
		{
			PalTrace.close();
			PalTrace.open(true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		isTerminated = true;
		// it is necessary to remove reference to helper classes on end of session modes
		natThread = null;
		// With an empty array, getThreads returns no threads from now on.
		thread = new IThread[0];

		IBreakpointManager breakpointManager = getBreakpointManager();		
		breakpointManager.removeBreakpointListener(this);
		breakpointManager.removeBreakpointManagerListener(this);

		IExpressionManager expressionManager = getExpressionManager();
		expressionManager.removeExpressionListener(this);
		
		resetConnection();
		resetHandledFiles();
		
		// Remove all natural object provider
		resetObjectProviders();
		
		fireTerminateEvent();
		eventTeller.deleteObserver(this);
	}

	/**
	 * Returns null after terminated(); callers such as resume, suspend and terminateSession
	 * dereference it without a check.
	 */
	public synchronized NatDebugThread getThread() {
		
		return natThread;
	}

	/**
	 * The program attribute is a workspace path resolved from the workspace root, and the project
	 * that contains it gives the Natural project. When the attribute is missing or unreadable the
	 * field stays null, so the lookup is tried again on the next call.
	 */
	public INaturalProject getNaturalProject() {
		if (naturalProject == null) {
			ILaunchConfiguration configuration = getLaunch().getLaunchConfiguration();
			String path = null;
			try {
				path = configuration.getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null);
			}
			catch (CoreException e) {
				path = null;
			}
			if (path != null) {
				IResource executable = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path));
				naturalProject = NaturalProject.getNaturalProject(executable.getProject());
			}
			else {
				naturalProject = null;	
			}
		}
		return naturalProject;
	}

	// Here we send all the requests for the PDT
    public Object sendRequest(final NatDebugRequest request) throws DebugException {

	    synchronized (requestSocket) {
			try {
	            ArrayList<Object> al = new ArrayList<Object>();
				requestWriter.writeObject(request);
				requestWriter.flush();
				// no reply is read for request type 3
				if (request.getRequest() != 3)
				{
					al = (ArrayList<Object>) requestReader.readObject();
				}
				// For request type 3 this returns the freshly created empty list, since nothing
				// was read.
				return al;
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
	        }
		
			return null;
		}
	}
	
    /**
     * Sends a synchron Requests to the "NatDebugServer" with Pal Parameter PalTypeDbgSpy object
     * 
     * @param request
     * @param spy
     * @return
     * @throws DebugException
     */
	public Object sendRequest(final NatDebugRequest request, final IPalTypeDbgSpy spy) throws DebugException {

	    synchronized (requestSocket) {
			try {
		        // The server receives a new instance from the factory rather than the caller's
		        // spy, so only the fields copied below travel with the request.
		        IPalTypeDbgSpy dbgSpyTmp = PalTypeDbgSpyFactory.newInstance();
		        dbgSpyTmp.setActive(spy.isActive());
		        dbgSpyTmp.setBefEx(spy.getBefEx());
		        dbgSpyTmp.setConvId(spy.getConvId());
		        dbgSpyTmp.setCount(spy.getCount());
		        dbgSpyTmp.setDatabaseId(spy.getDatabaseId());
		        dbgSpyTmp.setFileNbr(spy.getFileNbr());
		        dbgSpyTmp.setFlags(spy.getFlags());
		        dbgSpyTmp.setId(spy.getId());
		        dbgSpyTmp.setLibrary(spy.getLibrary());
		        dbgSpyTmp.setLine(spy.getLine());
		        dbgSpyTmp.setNewLine(spy.getNewLine());
		        dbgSpyTmp.setNumEx(spy.getNumEx());
		        dbgSpyTmp.setStatus(spy.getStatus());
		        dbgSpyTmp.setObject(spy.getObject());
		        dbgSpyTmp.setOperator(spy.getOperator());
				requestWriter.writeObject(request);
				requestWriter.writeObject(dbgSpyTmp);
				requestWriter.flush();
				return (ArrayList<Object>) requestReader.readObject();
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
    /**
     * Sends a synchron Requests to the "NatDebugServer" with Pal Parameter PalTypeDbgSpy, PalTypeDbgVarDesc and PalTypeDbgVarValue object
     * 
     * @param request
     * @param spy
     * @param varDesc
     * @param varValue
     * @return
     * @throws DebugException
     */
	public Object sendRequest(final NatDebugRequest request, final IPalTypeDbgSpy spy, final IPalTypeDbgVarDesc varDesc, final IPalTypeDbgVarValue varValue) throws DebugException {

	    // Writes the request and a copy of the spy. When bit 0x01 of the spy flags is clear,
	    // varDesc follows, and varValue follows too if the operator is non-zero. For example,
	    // flags 0x02 with operator 0 sends request, spy and varDesc; flags 0x03 sends only request
	    // and spy. A required but null parameter throws DebugException with code 5013 before the
	    // flush.
	    synchronized (requestSocket) {
			try {
				requestWriter.writeObject(request);
		        IPalTypeDbgSpy dbgSpyTmp = PalTypeDbgSpyFactory.newInstance();
		        dbgSpyTmp.setActive(spy.isActive());
		        dbgSpyTmp.setBefEx(spy.getBefEx());
		        dbgSpyTmp.setConvId(spy.getConvId());
		        dbgSpyTmp.setCount(spy.getCount());
		        dbgSpyTmp.setDatabaseId(spy.getDatabaseId());
		        dbgSpyTmp.setFileNbr(spy.getFileNbr());
		        dbgSpyTmp.setFlags(spy.getFlags());
		        dbgSpyTmp.setId(spy.getId());
		        dbgSpyTmp.setLibrary(spy.getLibrary());
		        dbgSpyTmp.setLine(spy.getLine());
		        dbgSpyTmp.setNewLine(spy.getNewLine());
		        dbgSpyTmp.setNumEx(spy.getNumEx());
		        dbgSpyTmp.setStatus(spy.getStatus());
		        dbgSpyTmp.setObject(spy.getObject());
		        dbgSpyTmp.setOperator(spy.getOperator());
				requestWriter.writeObject(dbgSpyTmp);
				// Tested on the caller's spy, which holds the same flags and operator as the copy
				// already written.
				if ((spy.getFlags() & 0x01) != 0x01)
				{
					if (varDesc == null)
					{
						throw new DebugException(new Status(Status.ERROR, "nat.debugModel", 5013, "PalTypeDbgVarDesc not passed.", null));												
					}
					requestWriter.writeObject(varDesc);
					if (spy.getOperator() != 0)
					{
						if (varValue == null)
						{
							throw new DebugException(new Status(Status.ERROR, "nat.debugModel", 5013, "PalTypeDbgVarValue not passed.", null));												
						}
						requestWriter.writeObject(varValue);					
					}
				}
				requestWriter.flush();
				return (ArrayList<Object>) requestReader.readObject();
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Sends a synchron Requests to the "NatDebugServer" with Pal Parameter PalTypeDbgVarContainer object
     * 
     * @param request
     * @param container
     * @return
     * @throws DebugException
     */
	public Object sendRequest(final NatDebugRequest request, final IPalTypeDbgVarContainer container) throws DebugException {

	    synchronized (requestSocket) {
			try {
				requestWriter.writeObject(request);
				requestWriter.writeObject(container);
				requestWriter.flush();

				return (ArrayList<Object>) requestReader.readObject();
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Sends a synchron Requests to the "NatDebugServer" with Pal Parameter NatDebugRequest, PalTypeDbgVarContainer and PalTypeDbgVarDesc object
     * 
     * @param request
     * @param container
     * @param vardesc
     * @return
     * @throws DebugException
     */
	public Object sendRequest(final NatDebugRequest request, final IPalTypeDbgVarContainer container, final IPalTypeDbgVarDesc vardesc) throws DebugException {

	    synchronized (requestSocket) {
			try {
				requestWriter.writeObject(request);
				requestWriter.writeObject(container);
				requestWriter.writeObject(vardesc);
				requestWriter.flush();
				// ObjectOutputStream.reset discards the stream's table of objects already sent, so
				// later writes of these same objects go out in full. Without the reset, which is
				// skipped when the range is 0, a repeated object is sent as a back-reference and
				// the reader sees the state from its first transmission.
				if(vardesc.getRange() != 0) requestWriter.reset();
				return (ArrayList<Object>) requestReader.readObject();
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Sends a synchron Requests to the "NatDebugServer" with Pal Parameter NatDebugRequest, PalTypeDbgVarContainer, PalTypeDbgVarDesc and PalTypeDbgVarValue object
     * 
     * @param request
     * @param container
     * @param vardesc
     * @param value
     * @return
     * @throws DebugException
     */
	public Exception sendRequest(final NatDebugRequest request, final IPalTypeDbgVarContainer container, final IPalTypeDbgVarDesc vardesc, final IPalTypeDbgVarValue value) throws DebugException {

	    // Same sequence as the overload above plus the value object, but the single reply is cast
	    // to Exception instead of to a list.
	    synchronized (requestSocket) {
			try {
				requestWriter.writeObject(request);
				requestWriter.writeObject(container);
				requestWriter.writeObject(vardesc);
				requestWriter.writeObject(value);
				requestWriter.flush();
				if(vardesc.getRange() != 0) requestWriter.reset();
				return (Exception) requestReader.readObject();
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Sends a synchron Requests to the "NatDebugServer" with Pal Parameter NatDebugRequest and PalTypeDbgStackFrame object
     * 
     * @param request
     * @param stackFrame
     * @return
     * @throws DebugException
     */
	public Object sendRequest(final NatDebugRequest request, final IPalTypeDbgStackFrame stackFrame) throws DebugException {

	    // Sends the request followed by the stack frame and returns the reply list, under the same
	    // socket lock.
	    synchronized (requestSocket) {
			try {
				requestWriter.writeObject(request);
				requestWriter.writeObject(stackFrame);
				requestWriter.flush();

				return (ArrayList<Object>) requestReader.readObject();
			} catch (IOException e) {
				requestFailed("Request failed: " + request, e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Returns the host where "NatDebugServer" is executed
     *
     * @return the host where "NatDebugServer" is executed
     */
	public String getNdvHost() {
	
		return ndvHost;
	}

    /**
     * Returns the port through which the connection to "NatDebugServer" is established
     *
     * @return the port through which the connection to "NatDebugServer" is established
     */
	public int getNdvPort() {

		return ndvPort;
	}

    /**
     * Returns true if the timestamp of sources and objects should be checked
     * @return timestamp flag
     */
	public boolean isTimeStampCheck()
	{
		// Reads the builder preference on every call; nothing is cached here.
		return NaturalPreferenceContext.getPreferenceStore()
	        .getBoolean("builder.check.timestamp");		
	}
	
	/**
	 * Get the connection towards the natbld, which was established e.g. for retrieving .src lines
	 * 
	 * @return Connection towards natbld
	 */
	public INaturalProjectConnection getConnection() {
		// Created on first use from the Natural project, so getNaturalProject must be able to
		// resolve the launched program.
		if (connection == null) {
			connection = getNaturalProject().getConnection();
		}
		return connection;
	}
	
	/**
	 * Disconnects and clears the cached connection, so the next getConnection opens a new one.
	 */
	public void resetConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
	/**
	 * Returns list of handled files
	 * Newly created list if no file exists yet
	 * 
	 * @return list of handled files
	 */
	private List<IFile> getHandledFiles() {
		if (handledFiles == null) {
			handledFiles = new ArrayList<IFile>();
		}
		return handledFiles;
	}

	public boolean isFileHandled(IFile file) {
		return getHandledFiles().contains(file);
	}
	
	/**
	 * Membership is checked with a linear contains, so each file is recorded once no matter how
	 * often it is reported.
	 */
	public void fileHandled(final IFile file) {
		if (isFileHandled(file)) {
			return;
		}
		getHandledFiles().add(file);
	}
	
	public void resetHandledFiles() {
		if (handledFiles == null) {
			return;
		}
		handledFiles.clear();
		handledFiles = null;
	}

	/**
	 * Providers are cached by library name, so two library objects with the same name share one
	 * provider, built by NaturalBuilder on the first request.
	 */
	public INaturalBuilderObjectProviderX2 getObjectProvider(final INaturalLibrary naturalLibrary) {
		if (objectProviders == null) {
			objectProviders = new HashMap<String, INaturalBuilderObjectProviderX2>();
		}
		INaturalBuilderObjectProviderX2 objectProvider = objectProviders.get(naturalLibrary.getName());
		if (objectProvider == null) {
			objectProviders.put(naturalLibrary.getName(), objectProvider = NaturalBuilder.createObjectProviderX2(naturalLibrary));
		}
		return objectProvider;
	}
	
	/**
	 * Every cached provider is cast to INaturalBuilderObjectProviderX to call reset, and the map
	 * is then dropped, so getObjectProvider would start a new one.
	 */
	private void resetObjectProviders() {
		if (objectProviders == null) {
			return;
		}
		Iterator<INaturalBuilderObjectProviderX2> i = objectProviders.values().iterator();
		while (i.hasNext()) {
			((INaturalBuilderObjectProviderX) i.next()).reset();
		}
		objectProviders = null;
	}

	/**
	 * Delegates to the ProcessEvents set through setEvents.
	 */
	public Object getNextEvent() {
		return events.getNextEvent();
	}

	/**
	 * Only EventTeller notifications are handled, and only event code 1 does anything. The
	 * thread's PAL properties are loaded before started() installs the breakpoints. A
	 * DebugException on this path ends the session through terminated() and leaves an error status
	 * with code 11 on the EventTeller that sent the event.
	 */
	public void update(final Observable observable, final Object obj) {
		if (observable instanceof EventTeller) {
			final EventTeller eventTellerForUpdate = (EventTeller) observable;
			NatDebugEvent event = (NatDebugEvent) obj;
			try {
				switch (event.getEvent()) {
				case 1:
					// We need the palProperties for everything else
					natThread.loadPalProperties();
					
					started();
					break;

				default:
					// nothing will happen here
					break;
				}
			} catch (DebugException e) {
				terminated();
				eventTellerForUpdate.setStatus(new Status(Status.ERROR,
						"nat.debugModel", 11,
						e.getMessage(), e));
			}
		}
	}

	/**
	 * Getter for eventTeller
	 */
	public final EventTeller getEventTeller() {
		return eventTeller;
	}

    /**
     * Output a message in the statusline of the "NatDebugUI View"
     * 
     * @param text
     *            is the message output in the statusline
     */
	public void outputStatusline(final String text) {
		// Delegates to the ProcessEvents set through setEvents.
		events.outputStatusline(text);

	}

	/**
	 * Getter for events
	 *
	 * @return ProcessEvents - ProcessEvents object
	 */
	public final ProcessEvents getEvents() {
		return events;
	}

	/**
	 * Setter for events
	 *
	 * @param events the events to set
	 */
	public final void setEvents(final ProcessEvents events) {
		this.events = events;
	}

    /**
     * Checks if a session of an "NatDebugServer" is terminated
     * 
     * @return is "true" if session is terminated, "false" otherwise.
     */
	public boolean isSessionTerminated() {

		// Same result as isTerminated(): the local flag or the process's own state.
		return isTerminated();
	}

    /**
     * The "NatDebugServer" is terminated
     * 
     * @param quickTerm
     *            specifies if the debugserver should also provide an
     *            immediately termination (without or with a little delay).
     * <ul>
     * <li>"true" means no termination delay</li>
     * <li>"false"means termination delay</li>
     * </ul>
     */
	public void terminateSession(final boolean quickTerm) {
		// A quick termination only sets the flag and restarts PalTrace; listeners, thread,
		// connection and providers stay in place. The full teardown in terminated() runs only on
		// the slow path, and only when the thread is suspended; a running thread leaves everything
		// unchanged.
		if (quickTerm) {
			isTerminated = true;
			try
			{
				PalTrace.close();
				PalTrace.open(true);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else {
			if (getThread().isSuspended()) {
				terminated();
			}
		}

	}

    /**
     * Reports the message and cause through requestFailed, the same path sendRequest uses for I/O
     * errors.
     */
    public void sessionError(final String message, final Throwable ex) throws CoreException {
    	requestFailed(message, ex);
	}

	/**
	 * Also called by the constructor for expressions that already exist; only watch expressions
	 * are passed to the thread.
	 */
	public void expressionAdded(IExpression expression) {
		if (expression instanceof IWatchExpression) {
			natThread.addWatchExpression((IWatchExpression) expression);
		}
	}

	/**
	 * When a watch expression is no longer pending, the matching NatWatchExpression is found by
	 * its text. If it is bound to a NatDebugVariable, that variable's observer is removed and the
	 * binding is cleared.
	 */
	public void expressionChanged(IExpression expression) {
		if (expression instanceof IWatchExpression && !((IWatchExpression) expression).isPending()) {
			NatWatchExpression watchExpr = natThread.lookupWatchExpression(expression.getExpressionText());
			if (watchExpr != null) {
				if (watchExpr.getVariable() != null) {
					if (watchExpr.getVariable() instanceof NatDebugVariable) {
						NatDebugVariable debugVariable = (NatDebugVariable) watchExpr.getVariable();
						try {
							debugVariable.deleteObserver(true);
							watchExpr.setVariable(null);
						} catch (DebugException e) {
							e.printStackTrace();
						}
					}						
				}					
			}				
		}
	}

	/**
	 * A DebugException from the thread is printed, and the expression stays removed on the Eclipse
	 * side.
	 */
	public void expressionRemoved(IExpression expression) {
		if (expression instanceof IWatchExpression) {
			try {
				natThread.removeWatchExpression((IWatchExpression) expression);
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The expression text is used as both arguments of the VariableDescriptor and looked up in the
	 * active stack frame of NatDebugThread's active thread, not through this target's natThread.
	 * When there is no active thread or frame, or the lookup throws, a block is still created with
	 * a null variable; the exception is logged.
	 */
	@Override
	public IMemoryBlockExtension getExtendedMemoryBlock(String expression, Object context) throws DebugException
	{
		NatDebugThread naturalThread = null;
		IStackFrame activeStackFrame = null;
		Object natDebugVariable = null;
		try
		{
			naturalThread = NatDebugThread.getActiveThread();
			if (naturalThread != null)
			{
				activeStackFrame = naturalThread.getActiveStackFrame();
			}
			if (activeStackFrame != null) // Workaround - active stackframe might be null at some points of time 
			{
				VariableDescriptor variableDescriptor = new VariableDescriptor(expression, expression);
				IPalTypeDbgStackFrame dbgStackFrame = ((NatDebugStackFrame)activeStackFrame).getPalStackFrame();
	            natDebugVariable = variableResolver.lookupVariable(variableDescriptor, dbgStackFrame, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
			}
		}
   	    catch (Exception e)
   	    {
   		    NaturalLog.logError(e);
   	    }
   		
		// Every block is recorded in fMemoryBlocks before it is returned, and removeMemoryBlock
		// takes it out again.
		IMemoryBlockExtension memoryBlock = new NatMemoryBlock(this, expression, context, (NatDebugVariable) natDebugVariable, 0);
		fMemoryBlocks.add(memoryBlock);
		return memoryBlock;
	}

	public void removeMemoryBlock(IMemoryBlock memBlk)
	{
		fMemoryBlocks.remove(memBlk);		
	}

}
