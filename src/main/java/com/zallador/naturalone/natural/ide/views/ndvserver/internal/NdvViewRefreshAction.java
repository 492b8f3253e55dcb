/*
 * Reads the selected server nodes again by handing them to a refresh job on the UI thread. Before
 * the job is scheduled, libraries and system files among them are flagged to rebuild their
 * statistics. The action is enabled for any selection that is not empty.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewRefreshJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * NdvView RefreshAction: reads the selected nodes again from the server, as the refresh command
 * does.
 */
public class NdvViewRefreshAction extends NdvViewAction {

    /**
     * Its display is the one the refresh job runs on.
     */
    private final Shell shell;

    public NdvViewRefreshAction(INdvView ndvView, String label, Shell shell) {
        super(ndvView, label);
        this.shell = shell;
        setToolTipText(IdeMessages.NdvViewRefreshAction_RefreshingServerView);
    }

    @Override
    public void run() {
        // The array is taken once and used both for flagging and for the job, so both see the same
        // nodes.
        Object[] objects = getStructuredSelection().toArray();
        // Libraries and system files rebuild their statistics while they are read again.
        for (Object object : objects) {
            // Nodes of other types are refreshed without any flag; the flags are set before the
            // job is scheduled, so the job sees them.
            if (object instanceof INdvLibrary) {
                ((INdvLibrary) object).setLibraryStatisticsRebuild(true);
            } else if (object instanceof INdvSystemFile) {
                ((INdvSystemFile) object).setLibraryStatisticsRebuild(true);
            }
        }
        UIJob refreshJob = new NdvViewRefreshJob(shell.getDisplay(), IdeMessages.NdvViewRefreshAction_Refreshing,
                getNdvView(), objects, true, true);
        // The job is scheduled at once, so run returns before the refresh is done.
        refreshJob.setUser(true);
        refreshJob.setSystem(true);
        refreshJob.schedule();
    }

    @Override
    public boolean validate(IStructuredSelection selection) {
        // Any selected node, of any type, can be refreshed.
        return !selection.isEmpty();
    }

    @Override
    public void selectionChanged(IStructuredSelection selection) {
        setEnabled(validate(selection));
    }
}
