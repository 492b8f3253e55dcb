/*
 * Supplies the Eclipse properties view with a property source for a selected object.
 * getPropertySource narrows the object through nested instanceof checks, first into event families
 * such as program, database call, terminal I/O, external program call, RPC and session events,
 * then into their before/after, start/termination or direction kinds. Each call builds a new,
 * typed property source and passes it the current verbose flag. Profiler models and session
 * descriptors get a ProfilerModelPropertySource; any other object yields null. The verbose flag is
 * a single mutable field, so setVerbose only affects sources built by later calls.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IAfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IInboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IInternalTraceCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IMonitorPauseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IOutboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramExecutionEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramResumeEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IRuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IStartRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IUserDefinedEvent;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class ProfilerPropertySourceFactory implements IPropertySourceProvider {

	/**
	 * Given to every property source built here; a source already created keeps the value it
	 * received at construction.
	 */
	private boolean verbose;

	/**
	 * Defaults to non-verbose property sources.
	 */
	public ProfilerPropertySourceFactory() {
		this(false);
	}

	public ProfilerPropertySourceFactory(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	public IPropertySource getPropertySource(Object object) {

		// Branch order decides the result when an object implements several interfaces: the first
		// matching family wins. Once a family matches, later families are not tried, so an event
		// in a family whose sub-kind matches nothing returns null. For example, an IProgramEvent
		// that is not start, termination, load or resume ends at the final null.
		if (object instanceof ITraceEvent) {

			if (object instanceof IProgramEvent) {

				// Execution events are split into start and termination; both sources share
				// ProgramExecutionEventPropertySource's program type, database ID and file number
				// rows.
				if (object instanceof IProgramExecutionEvent) {
					if (object instanceof IProgramStartEvent) {
						return new ProgramStartEventPropertySource<IProgramStartEvent>(
								(IProgramStartEvent) object, verbose);
					} else if (object instanceof IProgramTerminationEvent) {
						return new ProgramTerminationEventPropertySource<IProgramTerminationEvent>(
								(IProgramTerminationEvent) object, verbose);
					}
				} else {
					// Program events that are not execution events can only be load or resume
					// events here.
					if (object instanceof IProgramLoadEvent) {
						return new ProgramLoadEventPropertySource<IProgramLoadEvent>(
								(IProgramLoadEvent) object, verbose);
					} else if (object instanceof IProgramResumeEvent) {
						return new ProgramResumeEventPropertySource<IProgramResumeEvent>(
								(IProgramResumeEvent) object, verbose);
					}
				}

			} else if (object instanceof IDatabaseCallEvent) {

				if (object instanceof IBeforeDatabaseCallEvent) {
					return new BeforeDatabaseCallEventPropertySource<IBeforeDatabaseCallEvent>(
							(IBeforeDatabaseCallEvent) object, verbose);
				} else if (object instanceof IAfterDatabaseCallEvent) {
					return new AfterDatabaseCallEventPropertySource<IAfterDatabaseCallEvent>(
							(IAfterDatabaseCallEvent) object, verbose);
				}

			} else if (object instanceof ITerminalIOEvent) {

				if (object instanceof IBeforeTerminalIOEvent) {
					return new BeforeTerminalIOEventPropertySource<IBeforeTerminalIOEvent>(
							(IBeforeTerminalIOEvent) object, verbose);
				} else if (object instanceof IAfterTerminalIOEvent) {
					return new AfterTerminalIOEventPropertySource<IAfterTerminalIOEvent>(
							(IAfterTerminalIOEvent) object, verbose);
				}

			} else if (object instanceof IExternalProgramCallEvent) {

				if (object instanceof IBeforeExternalProgramCallEvent) {
					return new BeforeExternalProgramCallEventPropertySource<IBeforeExternalProgramCallEvent>(
							(IBeforeExternalProgramCallEvent) object, verbose);
				} else if (object instanceof IAfterExternalProgramCallEvent) {
					return new AfterExternalProgramCallEventPropertySource<IAfterExternalProgramCallEvent>(
							(IAfterExternalProgramCallEvent) object, verbose);
				}

			} else if (object instanceof IRPCRequestEvent) {

				// Message events are split by direction. An IRPCMessageEvent that is neither
				// outbound nor inbound returns null and is not checked against
				// IStartRPCRequestEvent.
				if (object instanceof IRPCMessageEvent) {
					if (object instanceof IOutboundRPCMessageEvent) {
						return new OutboundRPCMessageEventPropertySource<IOutboundRPCMessageEvent>(
								(IOutboundRPCMessageEvent) object, verbose);
					} else if (object instanceof IInboundRPCMessageEvent) {
						return new InboundRPCMessageEventPropertySource<IInboundRPCMessageEvent>(
								(IInboundRPCMessageEvent) object, verbose);
					}
				} else if (object instanceof IStartRPCRequestEvent) {
					return new StartRPCRequestEventPropertySource<IStartRPCRequestEvent>(
							(IStartRPCRequestEvent) object, verbose);
				}

			} else if (object instanceof INaturalStatementEvent) {

				// These single-kind families map straight to one source each, with no further
				// narrowing.
				return new NaturalStatementEventPropertySource<INaturalStatementEvent>(
						(INaturalStatementEvent) object, verbose);

			} else if (object instanceof IMonitorPauseEvent) {

				return new MonitorPauseEventPropertySource<IMonitorPauseEvent>(
						(IMonitorPauseEvent) object, verbose);

			} else if (object instanceof IRuntimeErrorEvent) {

				return new RuntimeErrorEventPropertySource<IRuntimeErrorEvent>(
						(IRuntimeErrorEvent) object, verbose);

			} else if (object instanceof IUserDefinedEvent) {

				return new UserDefinedEventPropertySource<IUserDefinedEvent>(
						(IUserDefinedEvent) object, verbose);

			} else if (object instanceof IInternalTraceCallEvent) {

				return new InternalTraceCallEventPropertySource<IInternalTraceCallEvent>(
						(IInternalTraceCallEvent) object, verbose);

			} else if (object instanceof ISessionEvent) {

				if (object instanceof ISessionInitializationEvent) {
					return new SessionInitializationEventPropertySource<ISessionInitializationEvent>(
							(ISessionInitializationEvent) object, verbose);
				} else if (object instanceof ISessionTerminationEvent) {
					return new SessionTerminationEventPropertySource<ISessionTerminationEvent>(
							(ISessionTerminationEvent) object, verbose);
				}

			}

		} else if (object instanceof IProfilerModel) {

			// Reached only for objects that are not trace events, so a trace event that also
			// implemented IProfilerModel would never get this source.
			return new ProfilerModelPropertySource<IProfilerModel>(
					(IProfilerModel) object, verbose);

		} else if (object instanceof ISessionDescriptor) {

			// The session descriptor is not described itself; its profiler model is looked up on
			// each call and shown with the same source a selected model gets.
			ISessionDescriptor sessionDescriptor = ((ISessionDescriptor) object);
			return new ProfilerModelPropertySource<>(sessionDescriptor.getProfilerModel(), verbose);
			
		}

		// null tells the properties view that this object has no property source.
		return null;
	}

	public void setVerbose(boolean verbose) {
		// Changes only sources built by later getPropertySource calls.
		this.verbose = verbose;
	}

	public boolean isVerbose() {
		return verbose;
	}

}
