/*
 * Supplies adapters for Natural debug elements: a NatWatchExpressionFactoryAdapter for any
 * IVariable and a NaturalDebugVarColumnPresentationFactory for Natural stack frames. Every other
 * pairing of element and adapter type yields null.
 */
package com.zallador.naturalone.natural.execdebug.ui.debugelement;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;

public class NatDebugElementAdapterFactory implements IAdapterFactory {

	/**
	 * Adapter types declared to the platform through getAdapterList.
	 */
	private static Class[] SUPPORTE_TYPES = {IWatchExpressionFactoryAdapter.class};

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// The variable check comes first, so an object that is an IVariable never reaches the
		// stack-frame branch.
		if (adaptableObject instanceof IVariable) {
			if (IWatchExpressionFactoryAdapter.class.equals(adapterType)) {
				return new NatWatchExpressionFactoryAdapter();
			}
		} else if (adaptableObject instanceof NatDebugStackFrame) {
			// Stack frames get a column presentation factory only when that exact type is asked
			// for.
			if (IColumnPresentationFactory.class.equals(adapterType)) {
				return new NaturalDebugVarColumnPresentationFactory();
			}
		}
			
		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		// A new array is built on each call, so callers cannot change SUPPORTE_TYPES through it.
		return new Class[] {SUPPORTE_TYPES[0]};
	}
	
}
