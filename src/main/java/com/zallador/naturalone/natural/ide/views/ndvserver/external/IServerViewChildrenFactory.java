package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMemento;

/**
 * 
 * Implementers of this interface provide functionality to fill the tree in the server view.
 * 
 */
public interface IServerViewChildrenFactory {

	/**
	 * Returns true if the given <code>INdvBase</code> has children.
	 * 
	 * @param node
	 * @return
	 */
	boolean hasChildren(INdvBase node);

	/**
	 * Returns the number of the children of the given <code>INdvBase</code>.
	 * 
	 * @param node
	 * @return
	 */
	int getNumberOfChildren(INdvBase node);

	/**
	 * Returns children of the given <code>INdvBase</code>.
	 * 
	 * @param node
	 * @param monitor
	 * @return
	 */
	List<INdvBase> getChildren(INdvBase node,IProgressMonitor monitor);

	/**
	 * Saves given <code>Object</code> to <code>IMemento</code>.
	 * 
	 * @param memento
	 * @param label
	 * @param object
	 */
	void saveChild(IMemento memento,String label, Object object);

	/**
	 * Restores given <code>INdvBase</code> from the given <code>IMemento</code>.
	 * 
	 * @param label
	 * @param memento
	 * @return
	 */
	INdvBase restoreChild(String label,IMemento memento);

}
