/*
 * Observer of thread life-cycle events: creation, suspension, resumption, stack requests and
 * termination. Each callback receives both the debug target and the thread, so one listener can
 * serve several sessions.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Is told about the life of a Natural thread.
 */
public interface INaturalThreadListener {

	void created(IDebugTarget debugTarget, INaturalThread naturalThread);

	void stackFramesRequested(IDebugTarget debugTarget, INaturalThread naturalThread);

	void terminateEventGenerated(IDebugTarget debugTarget, INaturalThread naturalThread);

	void terminated(IDebugTarget debugTarget, INaturalThread naturalThread);

	void suspended(IDebugTarget debugTarget, INaturalThread naturalThread);

	void resumed(IDebugTarget debugTarget, INaturalThread naturalThread);
}
