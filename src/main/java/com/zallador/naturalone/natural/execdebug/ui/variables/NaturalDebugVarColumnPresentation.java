/*
 * Reuses the platform's internal variable column presentation and changes only the identifier and
 * the columns shown at first, giving the Natural presentation its own id.
 */
package com.zallador.naturalone.natural.execdebug.ui.variables;

import org.eclipse.debug.internal.ui.elements.adapters.VariableColumnPresentation;

/**
 * The columns of the variables view for Natural stack frames: name, value and type.
 */
@SuppressWarnings("restriction")
public class NaturalDebugVarColumnPresentation extends VariableColumnPresentation {

	@Override
	public String getId() {
		return "com.zallador.naturalone.natural.execdebug.ui.variables.columnpresentation"; //$NON-NLS-1$
	}

	@Override
	public String[] getInitialColumns() {
		return new String[] { COLUMN_VARIABLE_NAME, COLUMN_VARIABLE_VALUE, COLUMN_VARIABLE_TYPE };
	}
}
