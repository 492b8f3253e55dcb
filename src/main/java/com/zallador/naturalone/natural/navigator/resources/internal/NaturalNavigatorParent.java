/*
 * Passes the given navigator resource unchanged to AbstractNaturalNavigatorParentImpl and adds no
 * behaviour of its own, so all work happens in that base class.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.resources.AbstractNaturalNavigatorParentImpl;

/**
 * The workspace resources below a Natural navigator resource, or below the workspace root for null.
 */
public class NaturalNavigatorParent extends AbstractNaturalNavigatorParentImpl {

    public NaturalNavigatorParent(final INaturalNavigatorResource naturalNavigatorResource) {
        super(naturalNavigatorResource);
    }
}
