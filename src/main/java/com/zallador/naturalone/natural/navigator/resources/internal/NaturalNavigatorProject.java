/*
 * Represents any workspace project in the navigator tree. A project is a top-level node, so it is
 * built with a null parent container.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorProject;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IProject;

/**
 * A project in the Natural navigator.
 */
public class NaturalNavigatorProject extends NaturalNavigatorContainer implements INaturalNavigatorProject {

    public NaturalNavigatorProject(IProject project) throws NaturalNavigatorResourceException {
        super(null, project);
    }
}
