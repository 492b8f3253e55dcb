/*
 * Runs a command job and then an optional add-project step. After the inherited run finishes, the
 * configurations from the view are asked for a contribution, and the first one found supplies a
 * project name and objects that an add-project handler executes with the context's project and the
 * shell given at construction.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.ide.handlers.external.AddProjectHandler;
import com.zallador.naturalone.natural.ide.views.ndvserver.AddProjectConfiguration;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IContribution;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

public class AddProjectCommandJob extends IdeCommandJob {

    private Shell shell;

    public AddProjectCommandJob(Object[] objs, String title, ICommandContext context, Shell shell)
    {
        super(objs, title, context);
        this.shell = shell;
    }

    @Override
    public IStatus run(IProgressMonitor monitor)
    {
        IStatus status = null;
        // The base command runs first, and its status is returned unchanged whatever the
        // add-project step does.
        status = super.run(monitor);
        IContribution contribution = contribute();
        // With no contribution the add-project step is skipped, so only the base status matters.
        if(contribution!=null){
            AddProjectHandler handler = new AddProjectHandler(contribution.getProjectName(), getContext().getProject());
            handler.execute(contribution.getObjects(),shell);
        }
        return status;
    }

    private IContribution contribute()
    {
        IContribution contribution = null;
        AddProjectConfiguration[] addProjectConfiguration = NdvView.getAddProjectConfigurations();
        // A null configuration array means there is nothing to ask, so the step is skipped.
        if(addProjectConfiguration == null){
            return contribution;
        }
        // The configurations with their contribution check set are asked in turn until one returns
        // a contribution.
        for (AddProjectConfiguration current : addProjectConfiguration)
        {
            // Once a contribution is found, later configurations are still iterated but never
            // called, so the first match wins.
            if(contribution == null && current.isContributionCheck()){
                contribution = current.contribute(getContext().getNaturalServer());
            }
        }
        return contribution;
    }
}
