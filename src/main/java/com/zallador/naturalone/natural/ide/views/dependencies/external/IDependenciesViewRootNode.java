package com.zallador.naturalone.natural.ide.views.dependencies.external;

/**
 * Root Natural Dependencies View tree node framework,
 * is a node that has no corresponding Natural object.
 */
public interface IDependenciesViewRootNode extends IDependenciesViewNode {

}
