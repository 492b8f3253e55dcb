/*
 * Implements IModelObjectFactory by mapping each create method to the constructor of one concrete
 * class from the profiler model package, so callers can work against the internal interfaces
 * alone. Every call builds a new object and keeps no reference to it, so the factory holds no
 * state and two calls never share an instance. The only method that takes an argument is
 * createProfilerModel, which hands the PAL transaction manager straight to the model. The event
 * objects come back unfilled, and the caller sets their attributes through the fluent setters
 * declared on the interfaces.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.model.AfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.AfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.AfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.InboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.InternalTraceCallEvent;
import com.zallador.naturalone.natural.profiler.model.MonitorPauseEvent;
import com.zallador.naturalone.natural.profiler.model.NaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.OutboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.ProfilerModel;
import com.zallador.naturalone.natural.profiler.model.ProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramResumeEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.RuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.SessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.SessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.StartRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.UserDefinedEvent;

/**
 * The implementation of the {@link IModelObjectFactory} for the profiler model.
 */
public class ProfilerModelObjectFactory implements IModelObjectFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createProfilerModel
	 * (com.zallador.naturalone.natural.paltransactions.external
	 * .IPalTransactions)
	 */
	@Override
	public IProfilerModel createProfilerModel(IPalTransactions palTransactionManager) {
		// The manager is passed on unchecked; the deserializer handler in this document builds its
		// ProfilerModel directly with null, so a ProfilerModel built without a manager is a case
		// the code already produces.
		return new ProfilerModel(palTransactionManager);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createSessionInitializationEvent()
	 */
	@Override
	public ISessionInitializationEvent createSessionInitializationEvent() {
		// A new instance on each call, so filling one session initialization event never touches
		// another.
		return new SessionInitializationEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createSessionTerminationEvent()
	 */
	@Override
	public ISessionTerminationEvent createSessionTerminationEvent() {
		// The returned object carries the termination return code, message ID and back-end program
		// through the setters of ISessionTerminationEvent, each of which returns the event so
		// calls can be chained.
		return new SessionTerminationEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createProgramLoadEvent()
	 */
	@Override
	public IProgramLoadEvent createProgramLoadEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new ProgramLoadEvent();
	}

	/**
	 * Unlike its neighbours this method has no see-reference comment, but it follows the same
	 * contract: one fresh ProgramResumeEvent per call.
	 */
	@Override
	public IProgramResumeEvent createProgramResumeEvent() {
		return new ProgramResumeEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createProgramStartEvent()
	 */
	@Override
	public IProgramStartEvent createProgramStartEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new ProgramStartEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createProgramTerminationEvent()
	 */
	@Override
	public IProgramTerminationEvent createProgramTerminationEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new ProgramTerminationEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createBeforeDatabaseCallEvent()
	 */
	@Override
	public IBeforeDatabaseCallEvent createBeforeDatabaseCallEvent() {
		// Before and after database call events come from separate methods, so a caller recording
		// both sides of a call asks for two distinct objects.
		return new BeforeDatabaseCallEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createAfterDatabaseCallEvent()
	 */
	@Override
	public IAfterDatabaseCallEvent createAfterDatabaseCallEvent() {
		// A new instance on each call, independent of any before event created earlier.
		return new AfterDatabaseCallEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createBeforeTerminalIOEvent()
	 */
	@Override
	public IBeforeTerminalIOEvent createBeforeTerminalIOEvent() {
		// The returned object is typed by IBeforeTerminalIOEvent; byte counts and session storage
		// values are set afterwards through the setters that ITerminalIOEvent declares.
		return new BeforeTerminalIOEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createAfterTerminalIOEvent()
	 */
	@Override
	public IAfterTerminalIOEvent createAfterTerminalIOEvent() {
		// A new instance on each call, independent of any before terminal I/O event created
		// earlier.
		return new AfterTerminalIOEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createBeforeExternalProgramCallEvent()
	 */
	@Override
	public IBeforeExternalProgramCallEvent createBeforeExternalProgramCallEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new BeforeExternalProgramCallEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createAfterExternalProgramCallEvent()
	 */
	@Override
	public IAfterExternalProgramCallEvent createAfterExternalProgramCallEvent() {
		// A new instance on each call, independent of any before external program call event.
		return new AfterExternalProgramCallEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createRuntimeErrorEvent()
	 */
	@Override
	public IRuntimeErrorEvent createRuntimeErrorEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new RuntimeErrorEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createInternalTraceCallEvent()
	 */
	@Override
	public IInternalTraceCallEvent createInternalTraceCallEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new InternalTraceCallEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createNaturalStatementEvent()
	 */
	@Override
	public INaturalStatementEvent createNaturalStatementEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new NaturalStatementEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createOutboundRPCMessageEvent()
	 */
	@Override
	public IOutboundRPCMessageEvent createOutboundRPCMessageEvent() {
		// Outbound and inbound RPC message events come from separate methods and separate classes.
		return new OutboundRPCMessageEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createInboundRPCMessageEvent()
	 */
	@Override
	public IInboundRPCMessageEvent createInboundRPCMessageEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new InboundRPCMessageEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createStartRPCRequestEvent()
	 */
	@Override
	public IStartRPCRequestEvent createStartRPCRequestEvent() {
		// The returned object takes the subprogram name, request ETID, conversation status and the
		// logon and impersonation flags through the fluent setters of IStartRPCRequestEvent.
		return new StartRPCRequestEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createUserDefinedEvent()
	 */
	@Override
	public IUserDefinedEvent createUserDefinedEvent() {
		// The returned object takes a one-character subtype and a user data string through the
		// setters of IUserDefinedEvent.
		return new UserDefinedEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory
	 * #createMonitorPauseEvent()
	 */
	@Override
	public IMonitorPauseEvent createMonitorPauseEvent() {
		// A new instance on each call; nothing is cached or pooled.
		return new MonitorPauseEvent();
	}

}
