/*
 * Eclipse Job whose run passes the stored data and the job's progress monitor to an INaturalJobRun
 * and returns that status as the job result.
 */
package com.zallador.naturalone.natural.common.tools.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that delegates its work to an {@link INaturalJobRun}.
 */
public class NaturalJob extends Job
{
    INaturalJobRun naturalJob;
    Object data;

    private INaturalJobRun getNaturalJobRun()
    {
        return naturalJob;
    }

    private Object getData()
    {
        return data;
    }
    
    /**
     * data may be any object; it is passed unchanged to INaturalJobRun.run each time the job runs.
     */
    public NaturalJob(String name, INaturalJobRun naturalJobRun,
            Object data)
    {
        super(name);
        this.naturalJob = naturalJobRun;
        this.data = data;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor)
    {
        return getNaturalJobRun().run(getData(), monitor);
    }

}
