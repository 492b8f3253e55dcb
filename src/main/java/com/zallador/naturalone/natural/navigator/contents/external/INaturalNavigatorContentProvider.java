/*
 * The contract every navigator content provider fulfils. A provider answers the children and
 * whether there are any for a parent node, maps a node back to its parent, and releases what it
 * holds on dispose.
 */
package com.zallador.naturalone.natural.navigator.contents.external;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorParent;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

/**
 * A content provider of the Natural navigator: it turns the workspace resources of a parent into
 * the navigator resources it is responsible for.
 */
public interface INaturalNavigatorContentProvider {

    /**
     * Returns the children of the parent this provider is responsible for. The resources it takes
     * are removed from the parent, so the providers after it do not show them again.
     */
    public INaturalNavigatorResource[] getChildren(INaturalNavigatorParent naturalNavigatorParent);

    /**
     * Answers whether the parent has children from this provider.
     */
    public boolean hasChildren(INaturalNavigatorParent naturalNavigatorParent);

    /**
     * @return the parent of the resource, or null if this provider does not know it
     */
    public INaturalNavigatorResource getParent(INaturalNavigatorResource naturalNavigatorResource);

    /**
     * Releases what the provider holds once the navigator stops using it.
     */
    public void dispose();
}
