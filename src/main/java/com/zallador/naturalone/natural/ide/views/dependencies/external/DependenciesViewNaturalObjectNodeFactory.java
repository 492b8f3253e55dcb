package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesViewNaturalObjectNode;

/**
 * An external Natural Dependencies View tree node factory.
 */
public class DependenciesViewNaturalObjectNodeFactory {
	
	/**
	 * Create a new Natural Dependencies View tree node.
	 *
	 * @param parentNode
	 *            a parent Dependencies View tree node
	 * @param parentNaturalLibrary
	 *            a Natural library
	 * @param naturalObject
	 *            a Natural object in the Dependencies View tree
	 * @return a new Natural Dependencies View tree node
	 */
	public static IDependenciesViewNaturalObjectNode createNode(
			IDependenciesViewNode parentNode,
			INaturalLibrary parentNaturalLibrary, INaturalObject naturalObject) {
		// A fresh node is built on every call; nothing is cached or reused here.
		return new DependenciesViewNaturalObjectNode(parentNode,
				parentNaturalLibrary, naturalObject);
	}
}
