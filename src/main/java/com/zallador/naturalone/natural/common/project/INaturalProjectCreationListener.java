package com.zallador.naturalone.natural.common.project;

import org.eclipse.core.resources.IProject;

/**
 * Callback that is invoked once after each new project has been created.
 */
public interface INaturalProjectCreationListener
{

    /**
     * method invoked after the creation of a new project
     * 
     * @param project project just created 
     */
    void listen(IProject project);
}
