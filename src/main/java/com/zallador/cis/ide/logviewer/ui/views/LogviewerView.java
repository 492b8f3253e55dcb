/*
 * An Eclipse view that follows the workspace's server log file for today. createPartControl builds
 * a LogViewer with two highlighting filters and hosts a LogConsolePage inside the view through a
 * PageSite. It then starts the LogViewer with a callback that appends each new text chunk to the
 * page's widget on the UI thread. The page and the LogViewer live as long as the view, and dispose
 * stops the reading before it disposes the page.
 */
package com.zallador.cis.ide.logviewer.ui.views;

import com.zallador.cis.ide.logviewer.models.LogFilter;
import com.zallador.cis.ide.logviewer.models.LogViewer;
import com.zallador.cis.ide.logviewer.ui.console.LogConsolePage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.part.ViewPart;

/**
 * The view showing the NJX server log of the workspace
 * (.naturalone/log/serverLog_yyyyMMdd.log) as it is written; errors are shown red, warnings
 * orange.
 */
public class LogviewerView extends ViewPart {

    public static final String ID = "com.zallador.cis.ide.logviewer.ui.views.LogviewerView";

    private LogViewer logViewer;
    private LogConsolePage page;

    /**
     * @return the server log of today
     */
    static File getServerLog() {
        File logDir = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), ".naturalone/log");
        // The file name is taken from the current date only once, in createPartControl, so an open
        // view keeps the file of the day it was created.
        return new File(logDir, "serverLog_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
    }

    @Override
    public void createPartControl(Composite parent) {
        logViewer = new LogViewer(getServerLog());
        // Lines with ERROR, SEVERE or EXCEPTION as a whole word, in any case, get dark red (200,
        // 0, 0); the next filter gives WARN or WARNING orange (200, 110, 0).
        logViewer.addFilter(new LogFilter("(?i)\\b(ERROR|SEVERE|EXCEPTION)\\b", false, new RGB(200, 0, 0), null));
        logViewer.addFilter(new LogFilter("(?i)\\bWARN(ING)?\\b", false, new RGB(200, 110, 0), null));
        page = new LogConsolePage(logViewer, this);
        PageSite site = new PageSite(getViewSite());
        try {
            page.init(site);
        } catch (PartInitException e) {
            // createPartControl cannot throw PartInitException, so a failing init is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        page.createControl(parent);
        // Shows the page's actions (Clear Console, Scroll Lock) in the view's bars, as a page book view does.
        ((SubActionBars) site.getActionBars()).activate();
        site.activate();
        getViewSite().getActionBars().updateActionBars();
        setContentDescription(logViewer.getFile().getPath());
        // The callback may be called off the UI thread, so asyncExec moves the append onto the
        // display thread. The null check skips text that arrives while the page has no viewer.
        logViewer.start(text -> parent.getDisplay().asyncExec(() -> {
            if (page.getViewer() != null) {
                page.getViewer().getTextWidget().append(text);
            }
        }));
    }

    @Override
    public void setFocus() {
        if (page.getControl() != null) {
            page.getControl().setFocus();
        }
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // Lets the workbench Find/Replace command search the console text; page is still null
        // before createPartControl has run.
        if (adapter == IFindReplaceTarget.class && page != null && page.getViewer() != null) {
            return adapter.cast(page.getViewer().getFindReplaceTarget());
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        // Stops the reading first, so no new text is handed to a page that is being disposed.
        if (logViewer != null) {
            logViewer.stop();
        }
        if (page != null) {
            page.dispose();
        }
        super.dispose();
    }
}
