/*
 * Declares how the profiler model and each kind of trace event are created, so callers obtain them
 * through an implementation of this interface rather than by naming concrete classes.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

/**
 * Interface for model object factory.
 * 
 */
public interface IModelObjectFactory {
    /**
     * Only this method takes an argument; every event creator below is parameterless, so event
     * fields are filled afterwards through the setters that return this.
     */
    public IProfilerModel createProfilerModel(IPalTransactions reader);
    public ISessionInitializationEvent createSessionInitializationEvent();
    public ISessionTerminationEvent createSessionTerminationEvent();
    public IProgramLoadEvent createProgramLoadEvent();
    public IProgramResumeEvent createProgramResumeEvent();
    public IProgramStartEvent createProgramStartEvent();
    public IProgramTerminationEvent createProgramTerminationEvent();
    /**
     * Database calls, terminal I/O and external program calls each come as a before/after pair;
     * only the after types for database and external program calls add response data.
     */
    public IBeforeDatabaseCallEvent createBeforeDatabaseCallEvent();
    public IAfterDatabaseCallEvent createAfterDatabaseCallEvent();
    public IBeforeTerminalIOEvent createBeforeTerminalIOEvent();
    public IAfterTerminalIOEvent createAfterTerminalIOEvent();
    public IBeforeExternalProgramCallEvent createBeforeExternalProgramCallEvent();
    public IAfterExternalProgramCallEvent createAfterExternalProgramCallEvent();
    public IRuntimeErrorEvent createRuntimeErrorEvent();
    public IInternalTraceCallEvent createInternalTraceCallEvent();
    public INaturalStatementEvent createNaturalStatementEvent();
    public IOutboundRPCMessageEvent createOutboundRPCMessageEvent();
    public IInboundRPCMessageEvent createInboundRPCMessageEvent();
    public IStartRPCRequestEvent createStartRPCRequestEvent();
    public IUserDefinedEvent createUserDefinedEvent();
    public IMonitorPauseEvent createMonitorPauseEvent();
}
