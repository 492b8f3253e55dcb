package com.zallador.naturalone.natural.ide.dialogs.selection;

import org.eclipse.core.resources.IContainer;

/**
 * A NaturalSelectionRoot is used as a node that contains a IContainer
 * 
 *
 * @see NaturalSelectionContentProvider, NaturalSelectionGroup
 */
public class NaturalSelectionRootNode {
	
	/**
	 * Wraps a container for the tree. Both providers and the group display and select it as its
	 * project.
	 */
	private IContainer container = null;
	
	/** 
	 * create a NaturalSelectionRoot
	 */
	public NaturalSelectionRootNode(IContainer container) {
		super();
		this.container = container;
	}

	/**
	 * get the IContainer for the NaturalSelectionRoot
	 */
	public IContainer getContainer() {
		return container;
	}
}
