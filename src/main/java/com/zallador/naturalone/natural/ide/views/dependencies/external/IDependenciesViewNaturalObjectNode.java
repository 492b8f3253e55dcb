package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Natural Dependencies View tree node framework, applicable for Natural objects.
 *
 */
public interface IDependenciesViewNaturalObjectNode extends
		IDependenciesViewNode {

	/**
	 * Return the Natural object corresponding to this Dependencies View tree node.
	 *
	 * @return a Natural object
	 */
	INaturalObject getNaturalObject();

	/**
	 * Return the Natural library to which this Dependencies View tree node belongs.
	 * 
	 * @return a Natural library
	 */
	INaturalLibrary getParentNaturalLibrary();
}
