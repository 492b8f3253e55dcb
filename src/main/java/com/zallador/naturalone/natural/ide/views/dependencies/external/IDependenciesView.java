package com.zallador.naturalone.natural.ide.views.dependencies.external;

import org.eclipse.jface.viewers.ISelection;

/**
 * Dependencies View framework.
 *
 */
public interface IDependenciesView {

	/**
	 * Determine the current mode of operation,
	 * between users of a Natural programming object or models used by a Natural programming object.
	 * 
	 * @return the current mode of operation: true for users, false for models used
	 */
	boolean getCallersState();
	
	/**
	 * Set the current mode of operation,
	 * between users of a Natural programming object or models used by a Natural programming object.
	 * 
	 * @param theState the current mode of operation: true for users, false for models used
	 */
	void setCallersState(boolean theState);
	
	/**
	 * Refresh the Dependencies View.
	 */
	void refresh();

	/**
	 * Return the current selection in the Dependencies View.
	 * 
	 * @return the current selection 
	 */
	ISelection getSelection();

	/**
	 * Store the tree currently shown in the Dependencies View.
	 */
	void storeTree();
	
	/**
	 * Restore the tree currently shown in the Dependencies View.
	 */
	void restoreTree();
}
