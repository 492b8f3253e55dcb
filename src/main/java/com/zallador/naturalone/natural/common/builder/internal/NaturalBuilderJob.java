/*
 * Runs an Eclipse background job that builds one Natural project with a given build kind. run
 * makes its checks in this order: a system property switch, whether the underlying project exists,
 * and the builder's suspend and scheduled states. Any of these checks ends the job early with OK
 * status. Otherwise it marks the builder scheduled, sets its build dependencies and calls the
 * project's build. belongsTo lets the job manager find the job by its project as family.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NaturalBuilderJob extends Job
{
    private INaturalProject naturalProject = null;
    /**
     * Passed unchanged to IProject.build, so it should be one of the Eclipse incremental builder
     * kind constants.
     */
    private int kind = 0;
    
    private INaturalProject getNaturalProject()
    {
        return naturalProject;
    }
    
    private void setNaturalProject(INaturalProject naturalProject)
    {
        this.naturalProject = naturalProject;
    }

    private int getKind()
    {
        return this.kind;
    }
    
    private void setKind(int kind)
    {
        this.kind = kind;
    }
    
    /**
     * Returns OK on every path, even when build throws CoreException, which is only logged, so
     * callers cannot tell a failed build from a skipped one by the result.
     */
    @SuppressWarnings("deprecation")
    protected IStatus run(IProgressMonitor monitor)
    {
        try
        {
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("Start Natural Builder job"));
            }
            // Only the presence of the property matters: any value turns the builder off.
            String turnoffBuilder = System.getProperty("TURNOFF_BUILDER");
            if (turnoffBuilder != null)
            {
            	NaturalLog.logInfo("Natural builder turned off!!");
            	return Status.OK_STATUS;            	
            }
            if (getNaturalProject().getProject() == null)
            {
                if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
                {
                    System.out.println(String.format("project is null - return OK_STATUS"));
                }
                return Status.OK_STATUS;
            }
            // When no builder is found, the suspend and scheduled checks are skipped and the build
            // still runs.
            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
            if (naturalBuilder != null)
            {
                if (naturalBuilder.isSuspendMode())
                {
                    if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
                    {
                        NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("suspend mode - return OK_STATUS"));
                    }
                    return Status.OK_STATUS;
                }
                if (naturalBuilder.isScheduled())
                {
                    if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
                    {
                        NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("scheduled mode - return OK_STATUS"));
                    }
                    return Status.OK_STATUS;
                }
                // After this is set, another job for the same builder returns early at the
                // scheduled check above; nothing in this class clears it.
                naturalBuilder.setScheduled(true);
                naturalBuilder.setBuildDependencies();
            }
            
            // report build
            monitor.subTask(NaturalBuilderMessages.NaturalBuilderJob_ResolveObjectDependencies);
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("start full Natural build"));
            }
            synchronized (this)
            {
                // The third argument is null, so no builder arguments are passed.
                getNaturalProject().getProject().build(getKind(), "com.zallador.naturalone.natural.ide.naturalBuilder", null, monitor);
            }
        }
        catch (CoreException e)
        {
            NaturalLog.logError(e);
        }
        finally
        {
            // Runs on every exit from the try block, including the early returns, so the monitor
            // is always closed.
            monitor.done();
            done(Status.OK_STATUS);
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
            {
                NaturalPluginTrace
                        .write("com.zallador.naturalone.natural.common", String.format("Finish Natural Builder job in finally block"));
            }
        }
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("end of run methof of Natural builder job - OK_STATUS"));
        }
        return Status.OK_STATUS;
    }
    
    /**
     * The job name is built from the first segment of the project's full path, the project name;
     * naturalProject and its project must be non-null here.
     */
    public NaturalBuilderJob(INaturalProject naturalProject, int kind)
    {
        super(String.format(NaturalBuilderMessages.NaturalBuilderJob_Formatter_BuildingNatProject_proj,
                naturalProject.getProject().getFullPath().segment(0).toString()));
        setNaturalProject(naturalProject);
        setKind(kind);
    }
    
    @Override
    public boolean belongsTo(Object family)
    {
        if (!(family instanceof INaturalProject))
            return false;
        return naturalProject.equals(family);
    }
}
