/*
 * Shared base for the debug model's elements. It fixes the model identifier the workbench uses to
 * match elements with their presentation, narrows the owning target to the Natural type, and
 * routes server requests through that target.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Common base of the elements of the Natural debug model.
 */
public abstract class NatDebugElement extends DebugElement {

	/** The identifier of the Natural debug model. */
	public static final String MODEL_ID = "nat.debugModel"; //$NON-NLS-1$

	/**
	 * @param target the debug target the element belongs to
	 */
	public NatDebugElement(IDebugTarget target) {
		super(target);
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	/**
	 * @return the Natural debug target of the element
	 */
	public NatDebugTarget getNatDebugTarget() {
		// Throws ClassCastException if the element was created with a target of another type.
		return (NatDebugTarget) getDebugTarget();
	}

	/**
	 * Sends a request to the runtime proxy and returns its reply.
	 */
	public Object sendRequest(NatDebugRequest request) throws DebugException {
		return getNatDebugTarget().sendRequest(request);
	}

	protected IBreakpointManager getBreakpointManager() {
		// Both managers are workbench-wide singletons of the debug plug-in, not per target.
		return DebugPlugin.getDefault().getBreakpointManager();
	}

	protected IExpressionManager getExpressionManager() {
		return DebugPlugin.getDefault().getExpressionManager();
	}
}
