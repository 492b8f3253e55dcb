package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;

/**
 * Command context whose project may be unknown when the context is created.
 */
public interface ICommandContextProject extends ICommandContext {

    /**
     * the project is not known at context creation. Expect that the project is
     * not be shared with other initiated natural sources or libraries
     */
    public abstract boolean isNewProject();

}
