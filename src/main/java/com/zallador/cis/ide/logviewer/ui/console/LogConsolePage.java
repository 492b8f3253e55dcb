/*
 * Shows a log stream in a read-only text viewer, with per-filter line styling or line skipping,
 * clear and auto-scroll actions, and workbench copy, select-all and find handlers. The page book
 * calls the constructor, then init to store the site, then createControl, which builds the
 * widgets, installs the listeners and creates the actions. When a filter skips a line, a verify
 * listener on the text widget handles it. Each document change, while auto-scroll is on, schedules
 * RevealJob to scroll to the last line on the UI thread. The isDisposed flag, set by dispose,
 * stops that job from being queued or run.
 */
package com.zallador.cis.ide.logviewer.ui.console;

import com.zallador.cis.ide.logviewer.internal.FindReplaceResourceBundle;
import com.zallador.cis.ide.logviewer.models.LogFilter;
import com.zallador.cis.ide.logviewer.models.LogViewer;
import com.zallador.cis.ide.logviewer.ui.LogLineStyleListener;
import com.zallador.cis.ide.logviewer.ui.SkipLineListener;
import com.zallador.cis.ide.logviewer.ui.actions.AutoScrollAction;
import com.zallador.cis.ide.logviewer.ui.actions.ClearTextAction;
import com.zallador.cis.ide.logviewer.ui.actions.LogConsolePageAction;
import com.zallador.cis.ide.logviewer.ui.views.LogviewerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IUpdate;

public class LogConsolePage implements IPageBookViewPage {

    private IPageSite pageSite;
    /**
     * Set to true in the constructor and read by ScrollDocumentListener on every document change
     * to decide whether to schedule a scroll.
     */
    private boolean autoScroll;
    private Composite logConsoleComposite;
    private TextViewer logConsoleViewer;
    private ClearTextAction clearAction;
    private AutoScrollAction scrollAction;
    private RevealJob revealJob;
    private LogViewer logViewer;
    /**
     * Stays null unless setFont is called; createControl only falls back to its own Courier font
     * when this is still null.
     */
    private Font defaultFont;
    /**
     * Read by RevealJob.shouldRun and shouldSchedule, so once dispose sets it the job is neither
     * queued nor started.
     */
    private boolean isDisposed = false;
    private LogviewerView viewPart;
    /**
     * Keys are ActionFactory ids, filled by createActions. Values are cast to IUpdate in the
     * selection listener and to IAction in the context menu, so each value must implement both.
     */
    private HashMap globalActions = new HashMap();

    public LogConsolePage(LogViewer viewer, LogviewerView view) {
        logConsoleComposite = null;
        pageSite = null;
        logViewer = viewer;
        viewPart = view;
        autoScroll = true;
        // Without a LogViewer no job exists, so document changes never scroll; createControl also
        // skips the context menu and action bars in that case.
        if (logViewer != null) {
            revealJob = new RevealJob("Scroll console", this);
        }
    }

    public IPageSite getSite() {
        return pageSite;
    }

    /**
     * Must be called before createControl, which reads the site's shell for the font and its
     * action bars for the global handlers.
     */
    public void init(IPageSite site) throws PartInitException {
        pageSite = site;
    }

    public void createControl(Composite parent) {

        final GridLayout consoleLayout = new GridLayout(1, false);
        consoleLayout.marginHeight = 0;
        consoleLayout.marginWidth = 0;

        logConsoleComposite = new Composite(parent, SWT.NULL);
        logConsoleComposite.setLayout(consoleLayout);

        logConsoleViewer = new TextViewer(logConsoleComposite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

        // A Courier 10 font is used only when setFont has not already supplied one.
        Font font = new Font(getSite().getShell().getDisplay(), "Courier",
                10, SWT.NORMAL);
        if (defaultFont == null) {
            defaultFont = font;
        }
        logConsoleViewer.getTextWidget().setFont(defaultFont);

        logConsoleViewer.getTextWidget().setEditable(false);
        logConsoleViewer.getTextWidget().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        logConsoleViewer.getTextWidget().setDoubleClickEnabled(true);

        logConsoleViewer.setDocument(new Document());
        // The listener goes on the document that was just set, so appends to this document are
        // what trigger auto-scroll.
        logConsoleViewer.getDocument().addDocumentListener(new ScrollDocumentListener(this));

        logConsoleViewer.addTextListener(new ITextListener() {

            // Every text change asks the find action to refresh itself; it is only looked up after
            // createActions has registered it under the FIND id.
            public void textChanged(TextEvent event) {
                // to update find/replace action.
                IUpdate findAction = (IUpdate)globalActions.get(ActionFactory.FIND.getId());
                if (findAction != null && findAction instanceof FindReplaceAction) {
                    findAction.update();
                }
            }

        });

        // Any selection change refreshes every registered global action, so copy, select-all and
        // find can update their state.
        logConsoleViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                if (globalActions != null && !globalActions.isEmpty()) {
                    Iterator iter = globalActions.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry actionEntry = (Map.Entry)iter.next();
                        IUpdate action = (IUpdate)actionEntry.getValue();
                        if (action != null) {
                            action.update();
                        }
                    }
                }
            }

        });

        // Entries that are not LogFilter are ignored. Listeners are added in list order.
        if (logViewer != null && logViewer.getFilters() != null && !logViewer.getFilters().isEmpty()) {
            List filters = logViewer.getFilters();
            Iterator iter = filters.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof LogFilter) {
                    LogFilter filter = (LogFilter)obj;
                    // Skipping takes precedence: a filter with both flags set gets only the
                    // SkipLineListener and is never styled.
                    if (filter.getSkipLine()) {
                        logConsoleViewer.getTextWidget().addVerifyListener(new SkipLineListener(filter));
                    } else if (filter.getApplyStyle()) {
                        // One listener object serves as both the line style and the line
                        // background listener.
                        LogLineStyleListener styleListener = new LogLineStyleListener(filter);
                        logConsoleViewer.getTextWidget().addLineStyleListener(styleListener);
                        logConsoleViewer.getTextWidget().addLineBackgroundListener(styleListener);
                    }
                }
            }
        }

        // createActions needs logConsoleViewer already built, because the copy and select-all
        // actions wrap it.
        createActions();
        if (logViewer != null) {
            createContextMenu();
            setActionBars(getSite().getActionBars());
        }
    }

    /**
     * Clears the text, drops the viewer reference so getViewer returns null, cancels any pending
     * scroll, and sets isDisposed so later schedule calls are ignored.
     */
    public void dispose() {
        if (logConsoleViewer != null && logConsoleViewer.getTextWidget() != null) {
            logConsoleViewer.getTextWidget().setText("");
        }
        logConsoleViewer = null;
        if (revealJob != null) {
            revealJob.cancel();
        }
        isDisposed = true;
    }

    public Control getControl() {
        return logConsoleComposite;
    }

    /**
     * Adds a separator, clear and auto-scroll to both the toolbar and the view menu. It then adds
     * the MB_ADDITIONS group to the menu so other menu items can be placed after them.
     */
    public void setActionBars(IActionBars actionBars) {
        IToolBarManager tmr = actionBars.getToolBarManager();
        IMenuManager mmr = actionBars.getMenuManager();
        tmr.add(new Separator());
        tmr.add(clearAction);
        tmr.add(scrollAction);

        mmr.add(new Separator());
        mmr.add(clearAction);
        mmr.add(scrollAction);
        mmr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    public void setFocus() {
        // nothing for now
    }

    public void setAutoScroll(boolean state) {
        autoScroll = state;
    }

    public boolean shouldAutoScroll() {
        return autoScroll;
    }

    public TextViewer getViewer() {
        return logConsoleViewer;
    }

    /**
     * Only has an effect if called before createControl; an existing widget keeps its font.
     */
    public void setFont(Font font) {
        defaultFont = font;
    }

    /**
     * The clear and auto-scroll actions are built first. Copy and select-all wrap the text viewer,
     * and find targets the view part. Each of the three is set as a global handler and stored in
     * globalActions, and updateActionBars then publishes the handlers.
     */
    private void createActions() {    	
        clearAction = new ClearTextAction(this);
        clearAction.setToolTipText(Messages.getString("LogConsolePage.CLEAR_CONSOLE_ACTION_LABEL"));

        scrollAction = new AutoScrollAction(this);
        scrollAction.setToolTipText(Messages.getString("LogConsolePage.CLEAR_CONSOLE_ACTION_TIP"));

        IActionBars bars = pageSite.getActionBars();
        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

        LogConsolePageAction action = null;
        action = new LogConsolePageAction(logConsoleViewer, ITextOperationTarget.COPY);        
        action.setActionProperties(
                Messages.getString("LogConsolePage.COPY_ACTION_LABEL"),
                Messages.getString("LogConsolePage.COPY_ACTION_TOOL_TIP"),
                sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);        
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), action);
        globalActions.put(ActionFactory.COPY.getId(), action);

        action = new LogConsolePageAction(logConsoleViewer, ITextOperationTarget.SELECT_ALL);
        action.setActionProperties(
                Messages.getString("LogConsolePage.SELECT_ALL_ACTION_LABEL"),
                Messages.getString("LogConsolePage.SELECT_ALL_ACTION_TOOL_TIP"), null);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_SELECT_ALL);
        bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), action);
        globalActions.put(ActionFactory.SELECT_ALL.getId(), action);

        FindReplaceAction findAction = new FindReplaceAction(FindReplaceResourceBundle.getResourceBundle(),
                "find_action_", viewPart); // $NON-NLS-1$
        bars.setGlobalActionHandler(ActionFactory.FIND.getId(), findAction);
        globalActions.put(ActionFactory.FIND.getId(), findAction);
        bars.updateActionBars();
    }

    /**
     * Builds the menu as clear, separator, copy, select-all, then a FIND group holding find. It
     * depends on createActions having filled globalActions first.
     */
    private void createContextMenu() {
        MenuManager mmr = new MenuManager();
        mmr.add(clearAction);
        mmr.add(new Separator());
        mmr.add((IAction)globalActions.get(ActionFactory.COPY.getId()));
        mmr.add((IAction)globalActions.get(ActionFactory.SELECT_ALL.getId()));

        mmr.add(new Separator("FIND"));
        mmr.add((IAction)globalActions.get(ActionFactory.FIND.getId()));

        Menu cMenu = mmr.createContextMenu(logConsoleViewer.getTextWidget());
        logConsoleViewer.getTextWidget().setMenu(cMenu);
    }

    /**
     * Scrolls the console to its end on the UI thread. It is created once per page and rescheduled
     * after document changes.
     */
    private class RevealJob extends WorkbenchJob {

        private LogConsolePage consolePage;

        public RevealJob(String name, LogConsolePage page) {
            super(name);
            consolePage = page;
        }

        /**
         * Sets the top index to the last line; for example, with 120 lines it calls
         * setTopIndex(119), which brings the end of the log into view. A null viewer after
         * dispose, or a missing widget, is skipped.
         */
        public IStatus runInUIThread(IProgressMonitor monitor) {
            if (consolePage == null) {
                return Status.OK_STATUS;
            }

            if (consolePage.getViewer() != null) {
                StyledText textWidget = consolePage.getViewer().getTextWidget();
                if (textWidget != null) {
                    int lineCount = textWidget.getLineCount();
                    textWidget.setTopIndex(lineCount - 1);
                }
            }
            return Status.OK_STATUS;
        }

        /**
         * Both this and shouldSchedule read the outer page's isDisposed, so a disposed page never
         * scrolls.
         */
        public boolean shouldRun() {
            return !isDisposed;
        }

        public boolean shouldSchedule() {
            return !isDisposed;
        }

    }

    private class ScrollDocumentListener implements IDocumentListener {

        LogConsolePage page;

        public ScrollDocumentListener(LogConsolePage cPage) {
            page = cPage;
        }

        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        /**
         * A job scheduled with a delay is SLEEPING until the delay ends. Skipping both SLEEPING
         * and RUNNING folds a burst of appends within 50 ms into a single scroll rather than one
         * per change.
         */
        public void documentChanged(DocumentEvent event) {
            if (shouldAutoScroll()) {
                if (revealJob != null && revealJob.getState() != Job.RUNNING && revealJob.getState() != Job.SLEEPING) {
                    revealJob.schedule(50);
                }
            }
        }
    }
}
