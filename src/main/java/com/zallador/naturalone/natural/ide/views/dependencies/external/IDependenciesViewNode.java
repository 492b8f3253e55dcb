package com.zallador.naturalone.natural.ide.views.dependencies.external;

/**
 * Generic Natural Dependencies View tree node
 * corresponding to a generic object in the Natural Dependencies View tree.
 *
 */
public interface IDependenciesViewNode {

	/**
	 * Return the parent dependencies view tree node of this Dependencies View tree node.
	 *
	 * @return a parent Dependencies View tree node
	 */
	IDependenciesViewNode getParent();

	/**
	 * Return the object corresponding to this Dependencies View tree node.
	 *
	 * @return an object corresponding to this Dependencies View tree node
	 */
	Object getObject();

	/**
	 * Set the object corresponding to this Dependencies View tree node.
	 *
	 * @param object an object corresponding to this Dependencies View tree node
	 */
	void setObject(Object object);

	/**
	 * Determine whether this Dependencies View tree node is a recursion 
	 * (i.e., a parent of this node corresponds to the same Natural object).
	 * 
	 * @return true or false
	 */
	boolean hasRecursion();
}
