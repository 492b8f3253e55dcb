/*
 * Root of the dependencies tree, with no parent and no object; the contents class answers it with
 * the node of the open file.
 */
package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.ide.views.dependencies.external.AbstractDependenciesViewNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewRootNode;

public class DependenciesViewRootNode extends AbstractDependenciesViewNode implements IDependenciesViewRootNode {

	public DependenciesViewRootNode() {
		super(null, null);
	}

}
