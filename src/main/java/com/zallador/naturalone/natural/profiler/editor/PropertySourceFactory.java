/*
 * Maps profiler model objects to property sources for the Properties view. The object is tested
 * against the profiler model type and then against each event type in a fixed order. The first
 * type it implements picks the property source class, which is built new around that object and
 * typed by the same interface. Anything else, null included, yields null.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.profiler.model.internal.IAfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IInboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IInternalTraceCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IOutboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IRuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IStartRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IUserDefinedEvent;
import com.zallador.naturalone.natural.profiler.properties.AfterDatabaseCallEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.AfterExternalProgramCallEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.AfterTerminalIOEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.BeforeDatabaseCallEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.BeforeExternalProgramCallEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.BeforeTerminalIOEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.InboundRPCMessageEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.InternalTraceCallEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.NaturalStatementEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.OutboundRPCMessageEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.ProfilerModelPropertySource;
import com.zallador.naturalone.natural.profiler.properties.ProgramLoadEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.ProgramStartEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.ProgramTerminationEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.RuntimeErrorEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.SessionInitializationEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.SessionTerminationEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.StartRPCRequestEventPropertySource;
import com.zallador.naturalone.natural.profiler.properties.UserDefinedEventPropertySource;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * Holds no state, so one instance can serve any number of viewers and calls.
 */
public class PropertySourceFactory implements IPropertySourceProvider {
	/**
	 * Creates a property source for an object
	 * @param object an object
	 * @return the property source, or null if the object type is not supported
	 */
	@Override
	public IPropertySource getPropertySource(Object object) {
		// The checks run top to bottom and return on the first match. An object implementing
		// several of these interfaces is described by the earliest one listed, so moving a branch
		// can change which property source such an object gets.
		if (object instanceof IProfilerModel) {
			// The model is tested before any event type, so an object implementing the model
			// interface gets the model's property source even if it also implements an event
			// interface.
			return new ProfilerModelPropertySource<IProfilerModel>((IProfilerModel) object);
		} else if (object instanceof IProgramLoadEvent) {
			return new ProgramLoadEventPropertySource<IProgramLoadEvent>((IProgramLoadEvent) object);
		} else if (object instanceof IProgramStartEvent) {
			return new ProgramStartEventPropertySource<IProgramStartEvent>((IProgramStartEvent) object);
		} else if (object instanceof IProgramTerminationEvent) {
			// Every cast is guarded by the instanceof test just before it, so none of them can
			// throw a ClassCastException.
			return new ProgramTerminationEventPropertySource<IProgramTerminationEvent>(
					(IProgramTerminationEvent) object);
		} else if (object instanceof IBeforeDatabaseCallEvent) {
			// Before and after variants of database calls, terminal I/O and external program calls
			// are distinct interfaces, each with its own property source class. The generic
			// argument repeats the interface, so the source is typed to exactly that event.
			return new BeforeDatabaseCallEventPropertySource<IBeforeDatabaseCallEvent>((IBeforeDatabaseCallEvent) object);
		} else if (object instanceof IAfterDatabaseCallEvent) {
			return new AfterDatabaseCallEventPropertySource<IAfterDatabaseCallEvent>((IAfterDatabaseCallEvent) object);
		} else if (object instanceof IBeforeTerminalIOEvent) {
			return new BeforeTerminalIOEventPropertySource<IBeforeTerminalIOEvent>((IBeforeTerminalIOEvent) object);
		} else if (object instanceof IAfterTerminalIOEvent) {
			return new AfterTerminalIOEventPropertySource<IAfterTerminalIOEvent>((IAfterTerminalIOEvent) object);
		} else if (object instanceof IBeforeExternalProgramCallEvent) {
			return new BeforeExternalProgramCallEventPropertySource<IBeforeExternalProgramCallEvent>(
					(IBeforeExternalProgramCallEvent) object);
		} else if (object instanceof IAfterExternalProgramCallEvent) {
			return new AfterExternalProgramCallEventPropertySource<IAfterExternalProgramCallEvent>(
					(IAfterExternalProgramCallEvent) object);
		} else if (object instanceof INaturalStatementEvent) {
			// Statement, runtime error, user defined and internal trace call events each map to
			// one class. A new wrapper is built on every call, so property sources are never
			// shared or cached between selections.
			return new NaturalStatementEventPropertySource<INaturalStatementEvent>((INaturalStatementEvent) object);
		} else if (object instanceof IRuntimeErrorEvent) {
			return new RuntimeErrorEventPropertySource<IRuntimeErrorEvent>((IRuntimeErrorEvent) object);
		} else if (object instanceof IUserDefinedEvent) {
			return new UserDefinedEventPropertySource<IUserDefinedEvent>((IUserDefinedEvent) object);
		} else if (object instanceof IInternalTraceCallEvent) {
			return new InternalTraceCallEventPropertySource<IInternalTraceCallEvent>((IInternalTraceCallEvent) object);
		} else if (object instanceof ISessionInitializationEvent) {
			// Session initialization and termination events each get their own property source
			// class rather than a shared one.
			return new SessionInitializationEventPropertySource<ISessionInitializationEvent>(
					(ISessionInitializationEvent) object);
		} else if (object instanceof ISessionTerminationEvent) {
			return new SessionTerminationEventPropertySource<ISessionTerminationEvent>(
					(ISessionTerminationEvent) object);
		} else if (object instanceof IStartRPCRequestEvent) {
			// The three RPC event types are checked last. As in the other branches, each wrapper
			// receives the event object itself, cast to its interface.
			return new StartRPCRequestEventPropertySource<IStartRPCRequestEvent>((IStartRPCRequestEvent) object);
		} else if (object instanceof IOutboundRPCMessageEvent) {
			return new OutboundRPCMessageEventPropertySource<IOutboundRPCMessageEvent>(
					(IOutboundRPCMessageEvent) object);
		} else if (object instanceof IInboundRPCMessageEvent) {
			return new InboundRPCMessageEventPropertySource<IInboundRPCMessageEvent>((IInboundRPCMessageEvent) object);
		}
		// Reached for null and for any object matching none of the types above, so the caller gets
		// no property source for it.
		return null;
	}

}
