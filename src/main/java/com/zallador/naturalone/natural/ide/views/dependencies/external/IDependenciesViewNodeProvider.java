package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * A Natural Dependencies View tree node provider.
 * A Natural Dependencies View tree node provider is expected to create
 * one new Natural Dependencies View tree node and inserts it into the tree as a child of parentNode.
 *
 */
public interface IDependenciesViewNodeProvider {
	
	/**
	 * Create a new Natural Dependencies View tree node.
	 * This Natural Dependencies View tree node will be inserted into the tree
	 * as a child of parentNode.
	 *
	 * @param parentNode
	 *            a parent Natural Dependencies View tree node
	 * @param naturalObject
	 *            a Natural object in the Dependencies View tree
	 * @return a new Natural Dependencies View tree node;
	 */
	IDependenciesViewNode provide(IDependenciesViewNode parentNode,
			INaturalObject naturalObject);
}
