/*
 * Base for the child nodes of the stack view's tree: it keeps the text and the parent link that a
 * tree content provider needs, and subclasses only supply the icon. Both the label and toString
 * return the text.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

import org.eclipse.swt.graphics.Image;

/**
 * A node below a Natural stack entry: a text and the node it belongs to.
 */
public abstract class NaturalDebugNaturalStackEntryItem {

	private final String data;
	private final Object parent;

	/**
	 * @param data the text of the node
	 * @param parent the entry or item the node belongs to
	 */
	public NaturalDebugNaturalStackEntryItem(String data, Object parent) {
		this.data = data;
		this.parent = parent;
	}

	public String getData() {
		return data;
	}

	public Object getParent() {
		return parent;
	}

	/**
	 * @return the text shown for the node
	 */
	public String getLabel() {
		return data;
	}

	public abstract Image getImage();

	@Override
	public String toString() {
		return data;
	}
}
