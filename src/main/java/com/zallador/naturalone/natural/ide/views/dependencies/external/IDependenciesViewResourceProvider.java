package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * A Natural Dependencies View resource provider.
 * A Natural Dependencies View resource provider is expected to retrieve the dependencies
 * for an object and then create at least one new Natural Dependencies View tree node
 * that will be inserted into the tree as a child of parentNode.
 */
public interface IDependenciesViewResourceProvider {
	
	/**
	 * Provide at least one new Natural Dependencies View tree node 
	 * that will be inserted into the tree as a child of parentNode.
	 * 
	 * @param parentNode a Natural Dependencies View tree node
	 * @param naturalObject a Natural object
	 * @return new Natural Dependencies View tree nodes
	 */
	IDependenciesViewNode[] provide(IDependenciesViewNode parentNode, INaturalObject naturalObject);

}
