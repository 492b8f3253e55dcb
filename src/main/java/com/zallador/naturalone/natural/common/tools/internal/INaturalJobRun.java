package com.zallador.naturalone.natural.common.tools.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Work executed by a {@link NaturalJob}.
 */
public interface INaturalJobRun
{
    /**
     * Called on the job's thread with the data given to NaturalJob; the returned status becomes
     * the job result.
     */
    public IStatus run(Object data, IProgressMonitor monitor);
}
