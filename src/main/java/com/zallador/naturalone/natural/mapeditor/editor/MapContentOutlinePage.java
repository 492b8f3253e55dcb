/*
 * Shows a map model as a tree in the outline view, keeps that tree in step with selections made
 * elsewhere in the workbench, and offers a cut, copy, paste and delete context menu. The
 * constructor creates the content provider. init activates the map editor context. createControl
 * wires the viewer to that provider, a decorating label provider, a tooltip and the menu, then
 * shows whatever model setModel has stored. setModel may run before or after createControl,
 * because setPageInput skips the viewer while it does not exist yet. Selections from other parts
 * pass through selectionChanged into the proxy, which hands them to the content provider rather
 * than to the viewer.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The "outline" for the whole Map file.
 * 
 */
public class MapContentOutlinePage extends ContentOutlinePage implements ISelectionListener {

    public static final String CONTEXT_MENU_ID = "zallador.com.natural.mapeditor.outline.contextMenu"; //$NON-NLS-1$

    public static final String DEFAULT_CONTEXT_ID = "com.zallador.naturalone.natural.mapeditor.defaultContext"; //$NON-NLS-1$

    private IMapModel model;

    private MapOutlineContentProvider contentProvider;

    /**
     * Stands in for the viewer as the site's selection provider. Reading the selection and adding
     * or removing listeners go straight to the viewer, but setSelection forwards only structured
     * selections to the content provider.
     */
    public class ProxySelectionProvider implements ISelectionProvider {

        private ISelectionProvider selectionProvider;

        public ProxySelectionProvider(ISelectionProvider selectionProvider) {
            this.selectionProvider = selectionProvider;
        }

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            this.selectionProvider.addSelectionChangedListener(listener);
        }

        public ISelection getSelection() {
            return this.selectionProvider.getSelection();
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            this.selectionProvider.removeSelectionChangedListener(listener);
        }

        /** {@inheritDoc} */
        public void setSelection(ISelection selection) {
            // Any selection that is not an IStructuredSelection is dropped without effect.
            if (selection instanceof IStructuredSelection) {
                contentProvider.setSelection((IStructuredSelection) selection);
            }
        }
    }

    /**
     * Constructs a new outline page.
     */
    public MapContentOutlinePage() {
        super();
        // Created here rather than in createControl so the proxy and createControl both use this
        // one instance.
        contentProvider = new MapOutlineContentProvider();
    }

    public void init(IPageSite pageSite) {
        // Requests a garbage collection each time a page is initialized.
        System.gc();
        IContextService service = pageSite.getService(IContextService.class);
        // Activates the editor's default context through the page site's own context service,
        // before the superclass initialization runs.
        service.activateContext(MapContentOutlinePage.DEFAULT_CONTEXT_ID);

        super.init(pageSite);
    }

    public void createControl(Composite parent) {
        super.createControl(parent);

        TreeViewer viewer = getViewer();
        viewer.setContentProvider(this.contentProvider);
        viewer.setLabelProvider(new DecoratingLabelProvider(new MapOutlineLabelProvider(),
                PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
        viewer.setUseHashlookup(true);
        // Registering the proxy instead of the viewer means setSelection calls made through the
        // site, as in selectionChanged, reach the content provider.
        getSite().setSelectionProvider(new ProxySelectionProvider(viewer));
        // From here on the page hears every workbench selection; dispose removes this listener
        // again.
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);

        new MapOutlineToolTip((Tree) viewer.getControl());
        
        // Create and register the Context Menu Manager
        createContextMenu(viewer);

        // Runs last so that a model set before the control existed is shown as soon as the viewer
        // is ready.
        setPageInput(getModel());
    }

    /**
       * Fills in the initial content of a context menu created by
       * <code>createContextMenu()</code>. 
       * 
       * @param contextMenu
       *            The context menu to fill
       */
      private void fillContextMenu(IMenuManager contextMenu) {
              // The standard GEF groups must be added first, since appendToGroup below needs
              // GROUP_EDIT to already exist in the menu.
              GEFActionConstants.addStandardActionGroups(contextMenu);

              contextMenu.appendToGroup(GEFActionConstants.GROUP_EDIT, new CommandContributionItem(getSite(), "#cut", ActionFactory.CUT.getCommandId(), null, null, null, //$NON-NLS-1$
                              null, null, null, null, 0));

              contextMenu.appendToGroup(GEFActionConstants.GROUP_EDIT, new CommandContributionItem(getSite(), "#copy", ActionFactory.COPY.getCommandId(), null, null, null, //$NON-NLS-1$
                              null, null, null, null, 0));

              contextMenu.appendToGroup(GEFActionConstants.GROUP_EDIT, new CommandContributionItem(getSite(), "#paste", ActionFactory.PASTE.getCommandId(), null, null, null, //$NON-NLS-1$
                              null, null, null, null, 0));

              contextMenu.appendToGroup(GEFActionConstants.GROUP_EDIT, new CommandContributionItem(getSite(), "#delete", ActionFactory.DELETE.getCommandId(), null, null, null, //$NON-NLS-1$
                              null, null, null, null, 0));
      }

      /**
       * Create and register the Context Menu Manager
       * 
       * @param viewer
       *            The viewer for which the context menu needs to be registered.
       */
      private void createContextMenu(Viewer viewer) {
              Control menuControl = viewer.getControl();

              MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
              // With remove-all-when-shown, the menu is emptied and refilled by fillContextMenu
              // each time it opens, so the four items never pile up.
              menuMgr.setRemoveAllWhenShown(true);
              menuMgr.addMenuListener(new IMenuListener() {
                      public void menuAboutToShow(IMenuManager mgr) {
                              fillContextMenu(mgr);
                      }
              });
              Menu menu = menuMgr.createContextMenu(menuControl);
              menuControl.setMenu(menu);

              // Registering under CONTEXT_MENU_ID lets menu contributions declared for that id
              // appear here, with the viewer as their selection source.
              getSite().registerContextMenu(CONTEXT_MENU_ID, menuMgr, viewer);
      }

    public void dispose() {
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
        super.dispose();
    }

    /**
     * Sets the given model as input of the tree viewer, if it exists.
     * 
     * @param model
     *            the model
     */
    private void setPageInput(IMapModel model) {
        // getTreeViewer returns null until createControl has run, so a model set early is only
        // stored.
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            viewer.setInput(model);
        }
    }

    public IMapModel getModel() {
        return this.model;
    }

    public TreeViewer getViewer() {
        return getTreeViewer();
    }

    public void setModel(IMapModel model) {
        this.model = model;
        setPageInput(model);
    }

    /** {@inheritDoc} */
    public void selectionChanged(IWorkbenchPart part, ISelection sel) {
        // Ignore selections coming from the outline view itself.
        if (part instanceof ContentOutline) {
            return;
        }
        // Only selections that MapEditor.isModelSelection accepts are passed on; any other
        // selection leaves the outline unchanged.
        if (!MapEditor.isModelSelection(sel)) {
            return;
        }
        // Goes through the site's provider, which is the proxy, so the selection lands in the
        // content provider.
        getSite().getSelectionProvider().setSelection(sel);
    }
}
