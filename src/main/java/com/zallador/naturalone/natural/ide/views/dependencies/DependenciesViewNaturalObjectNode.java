/*
 * Tree node for a Natural object that also keeps the library of the level it was expanded under;
 * the base class stores the object itself.
 */
package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.ide.views.dependencies.external.AbstractDependenciesViewNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNaturalObjectNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNode;

public class DependenciesViewNaturalObjectNode extends AbstractDependenciesViewNode implements IDependenciesViewNaturalObjectNode {

	/**
	 * May be null; the contents class then skips the downloaded-object lookup for this node.
	 */
	private INaturalLibrary parentNaturalLibrary = null;
	
	public DependenciesViewNaturalObjectNode(IDependenciesViewNode parent, INaturalLibrary parentNaturalLibrary,
			INaturalObject naturalObject) {
		super(parent, naturalObject);
		this.parentNaturalLibrary = parentNaturalLibrary;
	}

	/**
	 * Returns null when the stored object is not a Natural object.
	 */
	public INaturalObject getNaturalObject() {
		if (getObject() instanceof INaturalObject == false) {
			return null;
		}
		return (INaturalObject) getObject();
	}

	public INaturalLibrary getParentNaturalLibrary() {
		return parentNaturalLibrary;
	}

}
