package com.zallador.naturalone.natural.execdebug.ui.debugelement;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.PalIndicesFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;

/**
 * Implement the adapter for the + button in the watch view
 *
 */
public class NatWatchExpressionFactoryAdapter implements IWatchExpressionFactoryAdapter {
	/**
	 * Create a string resulting in a watch variable as variable name with all indices.
	 * 
	 * @param element the selected variable
	 * 
	 * @return string watch variable with indices
	 */
	public String createWatchExpression(IVariable element) throws CoreException {
		// The element must be a NatDebugVariable, or the cast throws ClassCastException.
		NatDebugVariable varElement = (NatDebugVariable) element;
		IPalIndices oldIndices;
		StringBuffer watchVariable = new StringBuffer();

		watchVariable.append(varElement.getSyt().getName());

		// set the indices
		oldIndices = varElement.getVardesc().getIndices();
		// Scalars have no dimensions and yield just the variable name.
		if (oldIndices.getAllNumberDimensions() > 0) {
			// The index object is rebuilt from the variable's own bounds, dimensions and index
			// type. The settings below then go to this new object and not to the variable's
			// indices.
			IPalIndices newIndices = PalIndicesFactory
					.newInstance(oldIndices.getLower(),
							oldIndices.getUpper(),
							oldIndices.getNumberDimensions(),
							oldIndices.hasVirtualDimension(),
							oldIndices.getIndexType(), 
							0);
			newIndices.setExpandDimension(oldIndices.getExpandDimension());
			newIndices.setVarDesc(oldIndices.getVarDesc());
			// The index text follows the name with no separator.
			watchVariable.append(newIndices.getIndex());

		}

		return watchVariable.toString();
	}

}
