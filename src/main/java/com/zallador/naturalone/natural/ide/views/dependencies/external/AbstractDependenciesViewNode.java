/*
 * Implements a tree node that holds a parent link and a wrapped object. Node identity in equals
 * and hashCode comes from the display label, fetched lazily from a shared contents factory and
 * cached, combined with the parent chain. Two distinct instances with the same labels along the
 * same path are therefore equal. hasRecursion walks the ancestors looking for the same object.
 */
package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesViewContentsFactory;

/**
 * A Natural Dependencies View tree node.
 */
public abstract class AbstractDependenciesViewNode implements
		IDependenciesViewNode {

	/**
	 * Shared by every node and obtained once, when the class loads, with a null argument.
	 */
	private static DependenciesViewContentsFactory contentsFactory = DependenciesViewContentsFactory.getInstance(null);
	
	private IDependenciesViewNode parent;
	private Object object;
	/**
	 * Cached label, filled on the first getText; later setObject calls do not refresh it.
	 */
	private String text;

	private void setParent(IDependenciesViewNode parent) {
		this.parent = parent;
	}

	public AbstractDependenciesViewNode(IDependenciesViewNode parent,
			Object object) {
		setParent(parent);
		setObject(object);
	}

	@Override
	public IDependenciesViewNode getParent() {
		return parent;
	}

	@Override
	public Object getObject() {
		return object;
	}
	
	@Override
	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	public boolean hasRecursion() {
		if (getObject() == null) {
			return false;
		}
		
		IDependenciesViewNode parentNode = (IDependenciesViewNode)this;
		// For X under A under a root node, A is checked, then the walk meets the root and stops
		// with false; an ancestor holding an object equal to X gives true. Ancestors above the
		// first root node are never checked.
		while ((parentNode = parentNode.getParent()) != null) {
			if (parentNode instanceof IDependenciesViewRootNode) {
				return false;
			}
			
			if (parentNode.getObject() != null) {
				if (parentNode.getObject().equals(getObject())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public String getText() {
		// A null result is not cached, so the factory is asked again on the next call.
		if (this.text == null) {
			this.text = contentsFactory.getText(this);
		}
		return this.text;
	}

	@Override
	public int hashCode() {
		String text = getText();
		
		// For example, a label hash of 7 under a parent hashing to 5 gives 12; parent hashes are
		// recomputed up the whole chain on each call.
		int result = (text == null) ? getClass().toString().hashCode() : text.hashCode();

		if (getParent() != null) {
			result += getParent().hashCode();
		}
	
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		
		if (object == this) {
			return true;
		}

		if (!object.getClass().equals(this.getClass())) {
			return false;
		}

		// Any two root nodes of the same class are equal whatever their contents.
		if (this instanceof IDependenciesViewRootNode) {
			return true;
		}

		// The other node's label is freshly computed through the factory, not taken from its
		// cache.
		if (!getText().equals(contentsFactory.getText((IDependenciesViewNode)object))) {
			return false;
		}

		// Recursion up the parent chain means equality needs matching labels at every level up to
		// a root node.
		return getParent().equals(((IDependenciesViewNode)object).getParent());
	}

}
