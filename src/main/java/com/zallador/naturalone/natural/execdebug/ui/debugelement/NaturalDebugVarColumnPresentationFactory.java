package com.zallador.naturalone.natural.execdebug.ui.debugelement;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.ui.variables.NaturalDebugVarColumnPresentation;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * This class creates a NaturalDebugVarColumnPresentation for Natural
 * stack frames in the Variables-View.
 *
 */
public class NaturalDebugVarColumnPresentationFactory implements IColumnPresentationFactory {

	/**
	 * Natural column layout applies only to Natural stack frames in the Variables view. Any other
	 * context or element gets null.
	 */
	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		// check if the call comes from the Variables View
		if (context.getId().equals(IDebugUIConstants.ID_VARIABLE_VIEW) && element instanceof NatDebugStackFrame) {
			return new NaturalDebugVarColumnPresentation();
		} else {
			return null;
		}
	}

	/**
	 * This uses the same condition as createColumnPresentation, so an ID is reported exactly when
	 * a presentation is created.
	 */
	public String getColumnPresentationId(IPresentationContext context, Object element) {
        // check if the call comes from the Variables View
        if (context.getId().equals(IDebugUIConstants.ID_VARIABLE_VIEW) && element instanceof NatDebugStackFrame) {
            return "com.zallador.naturalone.natural.execdebug.ui.variables.columnpresentation";
        } else {
            return null;
        }
    }

}
