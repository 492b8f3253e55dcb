/*
 * Shows the parse tree of the editor's Natural source as a collapsible outline, rebuilt after
 * every parser run through parserTerminated, which hands a UI-thread job to displayNodes.
 * Selection listeners registered before createControl are held in two lists and moved onto the
 * tree viewer once it exists, so createControl must run before any rebuild has effect. The outline
 * has two modes, DEFAULT and USEREXITS, and a toolbar toggle for them appears only while the token
 * provider reports construct protection. Each mode keeps its own saved selection and scroll
 * position across rebuilds, and DEFAULT also keeps its expanded elements.
 */
package com.zallador.naturalone.natural.sourceeditor.outline;

import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.parser.external.IOutlineNode;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.ISourceReference;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.folding.INaturalParserTerminatedListener;
import com.zallador.naturalone.natural.sourceeditor.preferences.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The outline view for the Natural source editor.
 *
 */
public class NaturalSourceEditorOutlinePage extends Page
        implements IContentOutlinePage, IAdaptable, IPostSelectionProvider, INaturalParserTerminatedListener {

    /**
     * Supplies the instance id stored in every outline node and is told when the page closes.
     * dispose sets it to null, after which select clears the selection instead of resolving a
     * node.
     */
    private NaturalSourceEditor editor;

    /**
     * Holds selection listeners added before the viewer exists; createControl drains it. IDENTITY
     * compares listeners with ==, so adding the same instance twice keeps one entry.
     */
    private ListenerList fSelectionChangedListeners = new ListenerList(ListenerList.IDENTITY);

    private ListenerList fPostSelectionChangedListeners = new ListenerList(ListenerList.IDENTITY);

    /**
     * Created lazily by getContentProvider, then uninstalled and reinstalled on every rebuild with
     * the current token provider and mode.
     */
    private OutlineContentProvider outlineContentProvider;
    private OutlineLabelProvider outlineLabelProvider;

    /**
     * Saved view state of DEFAULT mode, written by saveState and read by restoreState. The arrays
     * are nulled after a restore so stale elements are not applied twice.
     */
    private Object[] expandedElementsDefault, selectedElementsDefault;
    private int positionVDefault, positionHDefault;
    /**
     * Saved view state of USEREXITS mode. Expanded elements are not kept for this mode.
     */
    private Object[] selectedElementsUserExits;
    private int positionVUserExits, positionHUserExits;

    /**
     * Mode requested for the next rebuild. The toggle action sets it, and parserTerminated resets
     * it to DEFAULT when the toggle is removed. It runs ahead of shownOutLine until displayNodes
     * rebuilds.
     */
    private ESourceOutLine eSourceOutLine = ESourceOutLine.DEFAULT;

    /**
     * Outline mode the tree currently shows, i.e. the mode of the last rebuild.
     */
    private ESourceOutLine shownOutLine = ESourceOutLine.DEFAULT;

    /**
     * Null until createControl runs. Most public methods check it and fall back to the listener
     * lists, an empty selection or a no-op.
     */
    private TreeViewer fOutlineViewer;

    private Tree tree;

    private Menu fMenu;

    private Composite parent;

    /**
     * Id under which the context menu is registered with the page site, so that other menu
     * contributions can target it.
     */
    private String contextMenuID;

    /**
     *
     * Constructor
     *
     * @param contextMenuID
     *            context menu identifier
     *
     * @param editor
     *            the editor for which an outline page is to be created
     */
    public NaturalSourceEditorOutlinePage(String contextMenuID, NaturalSourceEditor editor) {
        // The constructor only stores its arguments; the tree, viewer and menu are made later in
        // createControl.
        this.contextMenuID = contextMenuID;
        this.editor = editor;
    }

    /**
     * Adds a listener for selection changes in this selection provider. Has no effect if an identical listener is
     * already registered.
     *
     * @param listener
     *            a selection changed listener
     */
    public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
        // Once the viewer exists, listeners go to it directly; before that they wait in the list
        // until createControl moves them.
        if (fOutlineViewer != null) {
            fOutlineViewer.addPostSelectionChangedListener(listener);
        } else {
            fPostSelectionChangedListeners.add(listener);
        }
    }

    /**
     * Adds a listener for selection changes in this selection provider. Has no effect if an identical listener is
     * already registered.
     *
     * @param listener
     *            a selection changed listener
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (fOutlineViewer != null) {
            fOutlineViewer.addSelectionChangedListener(listener);
        } else {
            fSelectionChangedListeners.add(listener);
        }
    }

    /**
     * Creates the control for the outline viewer.
     *
     * @param parent
     *            the parent of the control
     */
    @Override
    public void createControl(Composite parent) {
        this.parent = parent;

        // SWT.MULTI allows several selected items, which is why saveState keeps selections as
        // arrays.
        tree = new Tree(parent, SWT.MULTI);

        // Must follow the tree creation, since getTreeViewer wraps the tree field in a
        // NaturalOutlineViewer.
        fOutlineViewer = getTreeViewer();
        fOutlineViewer.setContentProvider(this.getContentProvider());
        IWorkbench workBench = this.getSite().getWorkbenchWindow().getWorkbench();
        ILabelDecorator decorator = workBench.getDecoratorManager().getLabelDecorator();
        outlineLabelProvider = new OutlineLabelProvider();
        // Wrapping the outline label provider with the workbench decorator manager's decorator
        // lets the workbench add its decorations to the plain labels.
        fOutlineViewer.setLabelProvider(new DecoratingLabelProvider(outlineLabelProvider, decorator));

        // Add listeners
        Object[] listeners = fSelectionChangedListeners.getListeners();
        // Each buffered listener is removed from the list and added to the viewer. The loop walks
        // the array returned by getListeners, so removing entries during the loop does not disturb
        // it.
        for (int i = 0; i < listeners.length; ++i) {
            fSelectionChangedListeners.remove(listeners[i]);
            fOutlineViewer.addSelectionChangedListener((ISelectionChangedListener) listeners[i]);
        }

        listeners = fPostSelectionChangedListeners.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            fPostSelectionChangedListeners.remove(listeners[i]);
            fOutlineViewer.addPostSelectionChangedListener((ISelectionChangedListener) listeners[i]);
        }

        {
            // With remove-all-when-shown the menu is emptied before every display and refilled by
            // the listener, so contextMenuAboutToShow runs each time.
            MenuManager manager = new MenuManager("#PopUp");
            manager.setRemoveAllWhenShown(true);
            manager.addMenuListener(new IMenuListener() {

                @Override
                public void menuAboutToShow(IMenuManager m) {
                    NaturalSourceEditorOutlinePage.this.contextMenuAboutToShow(m);
                }
            });
            fMenu = manager.createContextMenu(tree);
            tree.setMenu(fMenu);

            IPageSite site = getSite();
            // Registering with the viewer as selection provider lets contributions made under
            // contextMenuID see the outline's selection.
            site.registerContextMenu(contextMenuID, manager, fOutlineViewer);

            updateSelectionProvider(site);
        }

    }

    /**
     * Adds the context menu at the "additions" spot.
     *
     * @param menu the {@link IMenuManager}
     */
    protected void contextMenuAboutToShow(IMenuManager menu) {
        // A group named "additions" is the usual slot where contributed menu items are inserted.
        menu.add(new GroupMarker("additions")); //$NON-NLS-1$
    }

    /**
     *
     * The Action when the button "construct" is clicked.
     *
     */
    private class ToggleConstructUserExitAction extends Action {

        /**
         * The parser given when the toolbar item was added; every toggle rebuilds from this
         * parser.
         */
        private IParser parser = null;

        /**
         * Construction already applies the stored preference, which sets the mode and asks for a
         * rebuild without writing the preference back.
         */
        public ToggleConstructUserExitAction(IParser parser) {

            this.parser = parser;

            setText(Messages.NaturalOutlineView_ShowConstructUserExits);

            ImageRegistry imageRegistry = NaturalCommonPlugin.getDefault().getImageRegistry();
            setImageDescriptor(imageRegistry.getDescriptor("CONSTRUCT USER EXIT")); //$NON-NLS-1$
            setToolTipText(Messages.NaturalOutlineView_ShowConstructUserExits);
            setDescription(""); //$NON-NLS-1$
            setEnabled(true);

            IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
            // Same key that valueChanged writes; when nothing is stored, getBoolean yields false,
            // so the outline starts in DEFAULT mode.
            boolean checked = store.getBoolean("ConstructUserExits.isChecked"); //$NON-NLS-1$
            // Calling setChecked here gives the action a Boolean value, which JFace treats as a
            // check-box style, so the toolbar flips the checked state itself before run is called.
            valueChanged(checked, false);

        }

        /**
         * isChecked() already holds the state after the click.
         */
        @Override
        public void run() {
            try {
                // Waits for the reconciler so that the rebuild reads a finished parse. If waiting
                // fails with a CoreException, the error is logged and neither the mode nor the
                // preference changes.
                editor.waitUntilReconcilerHasFinished(INaturalSourceEditor.NO_RECONCILER_WAIT_TIMEOUT);
                valueChanged(isChecked(), true);
            } catch (CoreException e) {
                NaturalLog.logError(e);
            }
        }

        /**
         * Sets the mode and calls displayNodes inside BusyIndicator.showWhile. displayNodes only
         * posts an asynchronous job, so the busy cursor covers the scheduling, not the rebuild.
         */
        private void valueChanged(final boolean on, boolean doStore) {
            setChecked(on);
            BusyIndicator.showWhile(fOutlineViewer.getControl().getDisplay(), new Runnable() {

                @Override
                public void run() {

                    if (on) {
                        eSourceOutLine = ESourceOutLine.USEREXITS;
                    } else {
                        eSourceOutLine = ESourceOutLine.DEFAULT;
                    }
                    displayNodes(parser);
                }

            });

            // Only user clicks pass doStore as true; the value read at construction is not stored
            // again.
            if (doStore) {
                IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
                store.setValue("ConstructUserExits.isChecked", on); //$NON-NLS-1$
            }
        }
    }

    /**
     * Disposes the outline viewer.
     *
     */
    @Override
    public void dispose() {
        // The editor is notified while the field is still set, then cleared. A later select() sees
        // null and clears the selection.
        editor.outlinePageClosed();
        this.outlineContentProvider.uninstall();
        editor = null;
        super.dispose();
    }

    /**
     * Returns the adapter for the outline viewer.
     *
     * @param required The class for which the adapter should be returned.
     * @return the <code>TreeViewer</code> or <code>null</code>
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class required) {
        // Only TreeViewer is offered. getTreeViewer may create the viewer if it does not exist
        // yet.
        if (TreeViewer.class.equals(required)) {
            return getTreeViewer();
        }
        return null;
    }

    /**
     * Returns the control for the outline viewer.
     *
     * @return the outline viewer tree
     */
    @Override
    public Control getControl() {
        if (fOutlineViewer != null)
            return fOutlineViewer.getControl();
        return null;
    }

    /**
     * Returns the selection for the outline viewer.
     *
     * @return for the outline viewer tree
     */
    @Override
    public ISelection getSelection() {
        if (fOutlineViewer == null)
            return StructuredSelection.EMPTY;

        return fOutlineViewer.getSelection();
    }

    /**
     * Gets if the node fits in an outliner.
     *
     * @param node the {@link INode}
     * @return can be displayed or not
     */
    public static boolean isValidForOutline(INode node) {
        // Non-AST nodes are accepted as they are. An AST node is accepted when its position token
        // comes from a Root-type source, or, for any other source type, when it is a symbol base
        // node that lies in a data area.
        INaturalASTNode naturalASTNode = null;

        if (node instanceof INaturalASTNode) {
            naturalASTNode = (INaturalASTNode) node;

            ESrcType type = naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType();
            boolean valid = type == ESrcType.Root;

            if (!valid && naturalASTNode instanceof INaturalASTSymbolBaseNode) {
                INaturalASTSymbolBaseNode symbolBaseNode = (INaturalASTSymbolBaseNode) naturalASTNode;
                valid = symbolBaseNode.isInDataArea();
            }

            return valid;
        } else {
            return true;
        }
    }

    /**
     * Kept so that handleToolbar can later remove the same item it added. constructToolBarAdded
     * records whether it is currently on the toolbar.
     */
    private IContributionItem contributionItemConstruct;
    private boolean constructToolBarAdded = false;

    /**
     * There are four cases. With construct protection and no toolbar item, the item is added, and
     * its action's constructor triggers the rebuild. With protection and the item present, the
     * outline is just rebuilt. Without protection and with the item present, the item is removed,
     * the mode is reset to DEFAULT and the outline is rebuilt. Without protection and no item, the
     * outline is just rebuilt.
     */
    @Override
    public void parserTerminated(final IParser parser, boolean isTriggeredByExternalModification) {

        if (parser.getTokenProvider().isConstructProtectionAvailable()) {
            if (!constructToolBarAdded) {
                handleToolbar(parser, true);
                constructToolBarAdded = true;
            } else {
                displayNodes(parser);
            }
        } else {
            if (constructToolBarAdded) {
                handleToolbar(parser, false);
                constructToolBarAdded = false;
                // Without the toggle on screen, the user could not leave USEREXITS, so the mode
                // falls back to DEFAULT before the rebuild.
                eSourceOutLine = ESourceOutLine.DEFAULT;
            }

            displayNodes(parser);
        }

    }

    /**
     *
     * displays the outline nodes.
     *
     * @param parser the parser
     */
    private void displayNodes(final IParser parser) {
        // Does nothing before createControl or when the parser produced no AST root. In those
        // cases the tree keeps its previous content.
        if (fOutlineViewer != null && parser.getNaturalASTRoot() != null) {
            final Runnable updateJob = new Runnable() {
                /*
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run() {
                    // Checked again because the job runs later on the UI thread, by which time the
                    // control may be disposed.
                    if (fOutlineViewer != null) {
                        Control control = fOutlineViewer.getControl();
                        if (control != null && !control.isDisposed()) {
                            // Redraw stays off for the whole save, reinstall and restore sequence.
                            // It is turned back on at the end.
                            control.setRedraw(false);

                            // The tree still shows the mode of the last rebuild, which differs
                            // from eSourceOutLine after a toggle; its state is stored under that
                            // mode.
                            ESourceOutLine saveOutline = shownOutLine;
                            // State is saved under the mode the tree shows, not the requested one.
                            // For example, if the tree shows DEFAULT and the user toggles on, the
                            // DEFAULT state is saved, USEREXITS is installed, and USEREXITS state
                            // is restored (null selection and zero scroll the first time).
                            // Toggling back saves USEREXITS and restores the DEFAULT expansion.
                            saveState(saveOutline);

                            // The provider is uninstalled first so that the new install starts
                            // from the current token provider and mode.
                            outlineContentProvider.uninstall();
                            outlineContentProvider.install(parser.getTokenProvider(), eSourceOutLine);
                            shownOutLine = eSourceOutLine;
                            // A fresh root node is built on each rebuild. The viewer input is this
                            // root, so its children are the top-level items.
                            IOutlineNode outlineNode = new OutlineNode(parser.getNaturalASTRoot(), editor.getInstanceId());
                            setInput(outlineNode);
                            restoreState(eSourceOutLine);

                            control.setRedraw(true);
                        }
                    }
                }
            };

            // asyncExec returns at once and runs the job later on the display's UI thread.
            getSite().getShell().getDisplay().asyncExec(updateJob);
        }
    }

    /**
     * syncExec blocks the caller until the toolbar change is done on the UI thread. Adding builds
     * a new action, whose constructor also starts a rebuild. Removing uses the item stored at add
     * time.
     */
    private void handleToolbar(final IParser parser, final boolean add) {
        getSite().getShell().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                IPageSite site = getSite();
                if (site == null) {
                    return;
                }
                IActionBars actionBars = site.getActionBars();
                IToolBarManager toolBarManager = actionBars.getToolBarManager();
                if (add) {
                    contributionItemConstruct = new ActionContributionItem(new ToggleConstructUserExitAction(parser));
                    toolBarManager.add(contributionItemConstruct);
                } else {
                    toolBarManager.remove(contributionItemConstruct);
                }
                // update(true) forces the toolbar to re-layout, so the added or removed button
                // shows at once.
                toolBarManager.update(true);
            }
        });
    }

    /**
     * Removes the given listener.
     *
     * @param listener
     *            a selection changed listener
     */
    @Override
    public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
        // Mirrors the add method: once the viewer exists, the listener is removed from it; before
        // that, from the waiting list.
        if (fOutlineViewer != null)
            fOutlineViewer.removePostSelectionChangedListener(listener);
        else
            fPostSelectionChangedListeners.remove(listener);
    }

    /**
     * Removes the given listener.
     *
     * @param listener
     *            a selection changed listener
     */
    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (fOutlineViewer != null)
            fOutlineViewer.removeSelectionChangedListener(listener);
        else
            fSelectionChangedListeners.remove(listener);
    }

    /**
     * Sets the selection for the outline viewer.
     *
     * @param reference the {@link ISourceReference}
     */
    public void select(ISourceReference reference) {
        // Keeps the outline in step with a source position. If the reference's node is already
        // among the selected elements, the selection is left as it is, so a multi-selection is
        // kept. Otherwise only this node is selected and its ancestors are expanded. When there is
        // no node or the editor is gone, the selection is cleared. In every case the result is set
        // with reveal.
        if (fOutlineViewer != null) {

            ISelection s = fOutlineViewer.getSelection();
            if (s instanceof IStructuredSelection) {

                IStructuredSelection ss = (IStructuredSelection) s;
                List<?> elements = ss.toList();
                INode node = reference.getASTNode();
                if (node != null && editor != null) {
                    int instanceId = editor.getInstanceId();
                    IOutlineNode outlineNode = new OutlineNode(node, instanceId);
                    // contains compares a fresh OutlineNode by equals, so this depends on
                    // OutlineNode equality matching nodes with the same AST node and instance id.
                    if (!elements.contains(outlineNode)) {
                        s = new StructuredSelection(outlineNode);
                        List<Object> path = new ArrayList<>();
                        // The path starts at the parent, since expanding the parents is enough to
                        // make the node itself visible.
                        node = node.getParent();
                        // collect the ancestors up to, but not including, the root node
                        while (node != null && !(node instanceof INaturalASTRootNode)) {
                            // Inserting at index 0 orders the path from the top down. For example,
                            // node C under B under A under root R gives [A, B]; R is left out
                            // because it is the viewer input.
                            path.add(0, new OutlineNode(node, instanceId));
                            node = node.getParent();
                        }
                        fOutlineViewer.setExpandedState(new TreePath(path.toArray()), true);
                    }
                } else {
                    s = StructuredSelection.EMPTY;
                }
                // Reveal is true, so the tree scrolls to the selected item.
                fOutlineViewer.setSelection(s, true);
            }
        }
    }

    /**
     * Sets the focus to the outline viewer.
     *
     */
    @Override
    public void setFocus() {
        if (fOutlineViewer != null)
            fOutlineViewer.getControl().setFocus();
    }

    /**
     * Redraw is suppressed while the input is replaced. The viewer is then re-registered as the
     * site's selection provider.
     */
    public void setInput(Object input) {
        if (fOutlineViewer != null) {
            Control control = fOutlineViewer.getControl();
            if (control != null && !control.isDisposed()) {
                control.setRedraw(false);
                fOutlineViewer.setInput(input);
                control.setRedraw(true);
            }
            updateSelectionProvider(getSite());
        }
    }

    /**
     * Sets the selection for the outline viewer.
     *
     * @param selection a selection
     */
    @Override
    public void setSelection(ISelection selection) {
        if (fOutlineViewer != null)
            fOutlineViewer.setSelection(selection, true);
    }

    /**
     * Returns the outline viewer.
     *
     * @return the outline viewer
     */
    protected TreeViewer getTreeViewer() {
        // Lazily wraps the tree field. createControl calls it right after creating the tree, and
        // getAdapter and updateSelectionProvider reach it as well.
        if (fOutlineViewer == null) {
            fOutlineViewer = new NaturalOutlineViewer(tree);
        }
        return fOutlineViewer;
    }

    private OutlineContentProvider getContentProvider() {
        if (outlineContentProvider == null) {
            outlineContentProvider = new OutlineContentProvider();
        }
        return outlineContentProvider;
    }

    /**
     *
     * Make the outliner collapsed.
     *
     */
    private static class NaturalOutlineViewer extends TreeViewer {
        /**
         * @param tree the {@link Tree}
         */
        private NaturalOutlineViewer(Tree tree) {
            // Hash lookup speeds up mapping elements to tree items. It relies on elements having
            // consistent equals and hashCode, which select also uses to match nodes.
            super(tree);
            this.setUseHashlookup(true);
        }

        @Override
        protected void internalExpandToLevel(Widget node, int level) {
            // Lets the normal expansion create the child items, then collapses the item again.
            // Expansions that pass through this method build the subtree but leave each item shown
            // collapsed.
            super.internalExpandToLevel(node, level);
            if (node instanceof Item) {
                this.setExpanded((Item) node, false);
            }
        }
    }

    /**
     * Does the current item, be displayed in the outliner.
     *
     * @param current the {@link INode}
     * @return can be displayed or not
     */
    private boolean isValidOutlineElement(INode current) {
        // Block statements qualify on their own. Local and independent nodes qualify only when
        // they have children, and plain statements only when they are DEFINE_DATA.
        return current instanceof INaturalASTBlockStatementNode
                || (current instanceof INaturalASTLocalNode && current.hasChildren())
                || ((current instanceof INaturalASTIndependentNode) && current.hasChildren())
                || (current instanceof INaturalASTStatementNode
                        && ((INaturalASTStatementNode) current).getStatement() == EStatement.DEFINE_DATA);
    }

    /**
     *
     * Save state oft the outliner (expand / collapsed)
     * and tree scroll position
     *
     * @param outline the type of outliner view
     */
    private void saveState(ESourceOutLine outline) {

        // DEFAULT keeps the expanded elements, the selection and both scroll positions. USEREXITS
        // keeps only the selection and scroll positions. A missing scroll bar is recorded as 0.
        ScrollBar scrollBar = fOutlineViewer.getTree().getVerticalBar();

        if (fOutlineViewer != null) {
            if (outline.equals(ESourceOutLine.DEFAULT)) {
                expandedElementsDefault = fOutlineViewer.getVisibleExpandedElements();
                selectedElementsDefault = ((IStructuredSelection) fOutlineViewer.getSelection()).toArray();
                positionVDefault = scrollBar != null ? scrollBar.getSelection() : 0;
                // The same variable is reused for the horizontal bar once the vertical value is
                // taken.
                scrollBar = fOutlineViewer.getTree().getHorizontalBar();
                positionHDefault = scrollBar != null ? scrollBar.getSelection() : 0;
            } else {
                selectedElementsUserExits = ((IStructuredSelection) fOutlineViewer.getSelection()).toArray();
                positionVUserExits = scrollBar != null ? scrollBar.getSelection() : 0;
                scrollBar = fOutlineViewer.getTree().getHorizontalBar();
                positionHUserExits = scrollBar != null ? scrollBar.getSelection() : 0;
            }
        }
    }

    /**
     *
     * Restore state oft the outliner (expand / collapsed)
     * and tree scroll position.
     *
     * @param outline the type of outliner view
     */
    private void restoreState(ESourceOutLine outline) {

        // Expansion is applied before selection so that items inside expanded branches exist when
        // they are selected. Scroll positions are set last and are not cleared, so they persist
        // until the next save.
        ScrollBar scrollBar = fOutlineViewer.getTree().getVerticalBar();

        if (fOutlineViewer != null) {
            if (outline.equals(ESourceOutLine.DEFAULT)) {
                if (expandedElementsDefault != null) {
                    fOutlineViewer.setExpandedElements(expandedElementsDefault);
                }
                if (selectedElementsDefault != null) {
                    fOutlineViewer.setSelection(new StructuredSelection(selectedElementsDefault));
                }
                scrollBar.setSelection(positionVDefault);
                scrollBar = fOutlineViewer.getTree().getHorizontalBar();
                scrollBar.setSelection(positionHDefault);
                // Clearing the arrays stops a later restore, with no save in between, from
                // reapplying old elements.
                expandedElementsDefault = selectedElementsDefault = null;
            } else {
                if (selectedElementsUserExits != null) {
                    fOutlineViewer.setSelection(new StructuredSelection(selectedElementsUserExits));
                }
                scrollBar.setSelection(positionVUserExits);
                scrollBar = fOutlineViewer.getTree().getHorizontalBar();
                scrollBar.setSelection(positionHUserExits);
                selectedElementsUserExits = null;
            }
        }

    }

    /**
     * Makes the tree viewer the site's selection provider, so the workbench selection follows the
     * outline.
     */
    private void updateSelectionProvider(IPageSite site) {
        ISelectionProvider provider = getTreeViewer();
        site.setSelectionProvider(provider);
    }
}
