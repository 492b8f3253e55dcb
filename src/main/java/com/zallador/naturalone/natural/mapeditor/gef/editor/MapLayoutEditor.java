/*
 * Hosts the map layout canvas: a GEF graphical editor that shows the root of an IMapModel through
 * edit parts built by MapPartFactory under an EditorPart root, with a palette, direct-edit and
 * alignment actions, a context menu and a property sheet. The constructor and
 * initializeGraphicalViewer subscribe the editor to the preference store and the JFace font
 * registry, and dispose unsubscribes from both. propertyChange calls refresh, which recomputes the
 * snap grid from the map font and reloads the viewer contents. Viewer selection flows into
 * selectionChanged, which updates the selection actions and republishes the selection to the
 * editor's own listeners as model objects rather than edit parts.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;
import com.zallador.naturalone.natural.mapeditor.editor.MapPropertySourceFactory;
import com.zallador.naturalone.natural.mapeditor.gef.part.EditorPart;
import com.zallador.naturalone.natural.mapeditor.gef.part.MapPart;
import com.zallador.naturalone.natural.mapeditor.gef.part.MapPartFactory;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * The graphical editor class implementing the layout editor.
 */
public class MapLayoutEditor extends EmbeddedGraphicalEditorWithFlyoutPalette implements ISelectionProvider,
        ISelectionChangedListener, IPropertyChangeListener {

    /** The id. */
    public static final String LAYOUT_CONTEXT_ID = "com.zallador.naturalone.natural.mapeditor.layoutContext";
    /** The id. */
    public static final String NEW_RULE_ID = "com.zallador.naturalone.natural.mapeditor.commands.newRule";

    /** The edit domain. */
    private DefaultEditDomain editDomain;

    /** the editor palette. */
    private MapEditorPalette palette;

    /** the map model. */
    private IMapModel model;

    /** The selection listeners. */
    private ArrayList<ISelectionChangedListener> selectionListeners;

    /** The shared key handler. */
    private KeyHandler sharedKeyHandler;

    /** The cut item. */
    private IContributionItem cutItem;

    /** The copy item. */
    private IContributionItem copyItem;

    /** The paste item. */
    private IContributionItem pasteItem;

    /**
     * Creates the layout editor.
     * @param model the map model
     */
    public MapLayoutEditor(final IMapModel model) {
        this.model = model;
        // The edit domain is created without an editor part and must be set before the viewer is
        // built, since the base editor takes its command stack from it.
        editDomain = new DefaultEditDomain(null);
        setEditDomain(editDomain);
        selectionListeners = new ArrayList<ISelectionChangedListener>();
        IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
        // The store keeps a reference to this editor until dispose removes it, so every
        // constructed editor has to be disposed.
        store.addPropertyChangeListener(this);
    }

    @Override
    protected void configureGraphicalViewer() {
        super.configureGraphicalViewer();
        final GraphicalViewer viewer = getGraphicalViewer();
        viewer.getControl().setBackground(new Color(getGraphicalControl().getDisplay(), 58, 110, 165));
        // Keys the viewer handler does not consume fall through to the shared handler, which adds
        // the F2 direct-edit binding.
        viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(getCommonKeyHandler()));

        IWorkbenchPartSite site = this.getSite();
        IContextService contextService = site.getService(IContextService.class);
        // Activating the context through the part site's service scopes any bindings and handlers
        // declared for LAYOUT_CONTEXT_ID to this editor.
        contextService.activateContext(LAYOUT_CONTEXT_ID);

        ContextMenuProvider provider = new ContextMenuProvider(viewer) {

            /**
             * Stores the cursor's last location, converted to model coordinates, as tags of the
             * map. The scroll offset of the viewport is taken into account.
             */
            private void storeCursorLocation() {
                final Control control = getGraphicalControl();
                Point cursorLocation = control.getDisplay().getCursorLocation();
                Point pt = control.toControl(cursorLocation);
                Viewport viewport = ((FigureCanvas) control).getViewport();
                org.eclipse.draw2d.geometry.Point p = viewport.getViewLocation();
                // The display cursor is converted to control pixels and shifted by the scroll
                // offset into figure coordinates; for example, a cursor at (40,30) in the control
                // with the view scrolled to (100,200) gives (140,230).
                Rectangle viewerRect = new Rectangle(pt.x + p.x, pt.y += p.y, 0, 0);
                MapPart mapPart = (MapPart) getGraphicalViewer().getRootEditPart().getContents();
                Rectangle rect = mapPart.getModelRect(viewerRect);
                Map map = (Map) mapPart.getModel();
                // Row comes from the model rectangle's y and column from its x; these map tags are
                // the method's only output.
                map.setTag("LAST_CONTEXT_MENU_ROW", rect.y);
                map.setTag("LAST_CONTEXT_MENU_COLUMN", rect.x);
            }

            @Override
            public void buildContextMenu(final IMenuManager menu) {
                // The standard groups have to exist first because JFace's appendToGroup throws for
                // an unknown group id.
                GEFActionConstants.addStandardActionGroups(menu);

                // The location is stored again every time the menu is built, so the tags always
                // reflect the latest opening.
                storeCursorLocation();

                IAction action;

                action = getActionRegistry().getAction(ActionFactory.UNDO.getId());
                if (action != null) {
                    menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
                }
                action = getActionRegistry().getAction(ActionFactory.REDO.getId());
                if (action != null) {
                    menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
                }

                // Cut, copy and paste are created once and cached; later builds call update so the
                // items re-read their command's state.
                if (cutItem == null) {
                    cutItem = new CommandContributionItem(getSite(), "#cut", ActionFactory.CUT.getCommandId(), null, null,
                            null, null, null, null, null, 0);
                } else {
                    cutItem.update();
                }
                menu.appendToGroup(GEFActionConstants.GROUP_EDIT, cutItem);
                if (copyItem == null) {
                    copyItem = new CommandContributionItem(getSite(), "#copy", ActionFactory.COPY.getCommandId(), null, null,
                            null, null, null, null, null, 0);
                } else {
                    copyItem.update();
                }
                menu.appendToGroup(GEFActionConstants.GROUP_EDIT, copyItem);
                if (pasteItem == null) {
                    pasteItem = new CommandContributionItem(getSite(), "#paste", ActionFactory.PASTE.getCommandId(), null, null,
                            null, null, null, null, null, 0);
                } else {
                    pasteItem.update();
                }
                menu.appendToGroup(GEFActionConstants.GROUP_EDIT, pasteItem);

                menu.appendToGroup(GEFActionConstants.GROUP_EDIT, new Separator());
                action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
                if (action != null) {
                    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
                }
                // Direct edit is shown only when enabled, whereas delete is shown whenever it is
                // registered.
                action = getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT);
                if (action.isEnabled()) {
                    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
                }

                // Only alignment actions enabled for the current selection are added, so the
                // submenu's content follows the selection.
                MenuManager submenu = new MenuManager("Align");
                action = getActionRegistry().getAction(GEFActionConstants.ALIGN_LEFT);
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action = getActionRegistry().getAction(GEFActionConstants.ALIGN_CENTER);
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action = getActionRegistry().getAction(GEFActionConstants.ALIGN_RIGHT);
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                submenu.add(new Separator());
                action = getActionRegistry().getAction(GEFActionConstants.ALIGN_TOP);
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action = getActionRegistry().getAction(GEFActionConstants.ALIGN_MIDDLE);
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action = getActionRegistry().getAction(GEFActionConstants.ALIGN_BOTTOM);
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                if (!submenu.isEmpty()) {
                    menu.appendToGroup(GEFActionConstants.GROUP_REST, submenu);
                }
            }
        };

        viewer.setContextMenu(provider);
        // Registering with the site lets workbench menu contributions be added to this menu, with
        // the viewer as their selection provider.
        site.registerContextMenu(provider, viewer);
    }

    /**
     * @return Returns the common KeyHandler to be shared among all viewers
     */
    protected KeyHandler getCommonKeyHandler() {
        // Created lazily and cached, so every viewer chained to it shares one F2 binding. The
        // action is looked up only once, so DIRECT_EDIT must already be in the registry at the
        // first call.
        if (sharedKeyHandler == null) {
            sharedKeyHandler = new KeyHandler();
            sharedKeyHandler.put(KeyStroke.getPressed(SWT.F2, 0), getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT));
        }
        return sharedKeyHandler;
    }

    /**
     * Sets the model.
     * @param model the new model
     */
    public void setModel(final IMapModel model) {
        this.model = model;
        // Before the viewer exists, refresh does nothing; initializeGraphicalViewer calls it again
        // once the viewer is set up.
        refresh();
    }

    @Override
    protected void initializeGraphicalViewer() {
        GraphicalViewer viewer = getGraphicalViewer();
        // The root edit part gets the viewer before base initialization and is installed as root
        // only afterwards.
        EditorPart editorPart = new EditorPart();
        editorPart.setViewer(viewer);
        super.initializeGraphicalViewer();
        // Registering the editor, not the viewer, as site selection provider means the workbench
        // sees model objects instead of edit parts.
        getSite().setSelectionProvider(this);
        viewer.setRootEditPart(editorPart);
        viewer.setEditPartFactory(new MapPartFactory());
        // The grid layer is looked up by name on the EditorPart root.
        IFigure gridLayer = editorPart.getLayer("Grid Layer");
        gridLayer.setForegroundColor(ColorConstants.buttonDarker);
        refresh();
        JFaceResources.getFontRegistry().addListener(this);
    }

    /**
     * refresh the view.
     */
    private void refresh() {
        GraphicalViewer viewer = getGraphicalViewer();
        if (viewer != null) {
            MapPreferences prefs = MapPreferences.getInstance();
            FontData fd = new FontData(prefs.getFontName(), prefs.getFontSize(), prefs.getFontStyle());
            Font font = new Font(getGraphicalControl().getDisplay(), fd);
            // Measuring a long run of one character and dividing by its length gives an average
            // character width that is less affected by rounding than a single glyph.
            String testLabel = "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++";
            int testLabelWidth = FigureUtilities.getTextWidth(testLabel, font);
            FontMetrics fm = FigureUtilities.getFontMetrics(font);
            // The font serves only to measure, so it is disposed at once; the width and metrics
            // already taken stay valid.
            font.dispose();
            // Snapping is always enabled, while grid visibility follows the preference.
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, true);
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, prefs.getGridEnabled());
            // One grid cell equals one character cell of the map font; for example, if the label
            // measures 448 pixels over 64 characters, the spacing is 7 pixels wide and the font
            // height tall.
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_SPACING, new Dimension(testLabelWidth / testLabel.length(), fm
                    .getHeight()));
            // Setting the contents replaces the whole edit part tree, so every refresh rebuilds
            // all parts from the model root.
            viewer.setContents(getModel().getRoot());
        }
    }

    @Override
    protected void registerSelectionAction(final IAction action) {
        // Selection actions get the adapter instead of this editor, so they evaluate the workbench
        // selection mapped onto this viewer's edit parts.
        if (action instanceof SelectionAction) {
            ((SelectionAction) action).setSelectionProvider(new ModelToPartSelectionAdapter());
        }
        super.registerSelectionAction(action);
    }

    @Override
    protected void createActions() {
        super.createActions();
        registerSelectionAction(new DirectEditAction(this));

        IAction action;

        action = new AlignmentAction(this, PositionConstants.LEFT);
        registerSelectionAction(action);
        // Adding the id to the selection action list makes updateActions re-evaluate the action's
        // enablement on each selection change; the other alignment actions follow the same
        // pattern.
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.CENTER);
        registerSelectionAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.RIGHT);
        registerSelectionAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.TOP);
        registerSelectionAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.MIDDLE);
        registerSelectionAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.BOTTOM);
        registerSelectionAction(action);
        getSelectionActions().add(action.getId());

    }

    public int getOrientation() {
        Map map = (Map) getModel().getRoot();
        if (map != null) {
            // The MIRRORED tag defaults to false, so a map without it is laid out left to right.
            return ((Boolean) map.getTag("MIRRORED", Boolean.valueOf(false))).booleanValue() ? SWT.RIGHT_TO_LEFT
                    : SWT.LEFT_TO_RIGHT;
        } else {
            // When the model has no root yet, the base class orientation is used.
            return super.getOrientation();
        }
    }

    @Override
    protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
        return new PaletteFlyoutPreferences();
    }

    @Override
    public void dispose() {
        // Each listener added by the constructor, the viewer setup or the base class is removed
        // before super.dispose, so stores and registries that outlive the editor keep no reference
        // to it.
        getCommandStack().removeCommandStackListener(this);
        getGraphicalViewer().removeSelectionChangedListener(this);

        IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
        store.removePropertyChangeListener(this);

        JFaceResources.getFontRegistry().removeListener(this);

        super.dispose();
    }

    @Override
    protected PaletteRoot getPaletteRoot() {
        // A new palette is built on each call, and the field keeps the most recent one.
        palette = new MapEditorPalette(getModel());
        return palette.getRoot();
    }

    @Override
    public void doSave(final IProgressMonitor monitor) {
        // Nothing is written here; marking the save location only makes the command stack report a
        // clean state, and the resulting stack change fires the dirty notification.
        getCommandStack().markSaveLocation();
    }

    public void commandStackChanged(final EventObject event) {
        // PROP_DIRTY makes the workbench re-query isDirty after every execute, undo or redo.
        firePropertyChange(IEditorPart.PROP_DIRTY);
        super.commandStackChanged(event);
    }

    public IMapModel getModel() {
        return model;
    }

    /**
     * Fire selection changed.
     */
    protected void fireSelectionChanged() {
        // The event carries this editor as source and the model-object selection, not the viewer's
        // edit parts.
        SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
        for (ISelectionChangedListener l : selectionListeners) {
            l.selectionChanged(event);
        }
    }

    public void selectionChanged(final SelectionChangedEvent event) {
        // Actions are updated before listeners are told, so listeners already see the actions' new
        // enablement.
        updateActions(getSelectionActions());
        fireSelectionChanged();
    }

    public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        selectionListeners.add(listener);
        // The editor subscribes to the viewer only while it has listeners: the first add attaches
        // it and removing the last one detaches it. The same listener added twice is notified
        // twice.
        if (selectionListeners.size() == 1) {
            getGraphicalViewer().addSelectionChangedListener(this);
        }
    }

    public ISelection getSelection() {
        return getViewerSelection();
    }

    public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
        // ArrayList.remove drops only one occurrence, so the viewer stays attached while a
        // duplicate entry remains.
        if (selectionListeners.isEmpty()) {
            getGraphicalViewer().removeSelectionChangedListener(this);
        }
    }

    public void setSelection(final ISelection selection) {
        // The selection is passed unchanged to the viewer and then revealed, so callers supply
        // what the viewer expects.
        setViewerSelection(selection);
    }

    /**
     * Gets the selection provider.
     * @return the selection provider
     */
    public ISelectionProvider getSelectionProvider() {
        return getGraphicalViewer();
    }

    /**
     * Given a model object representation, return the corresponding view editpart representation
     * @param model object
     * @return the edit part that represents the specified model role or null
     */
    protected EditPart convertModelObjectToEditPart(final Object model) {
        // Returns null when no edit part is registered for the model object.
        Object temp = getGraphicalViewer().getEditPartRegistry().get(model);
        EditPart newPart = null;
        if (temp != null) {
            newPart = (EditPart) temp;
        }
        return newPart;
    }

    /**
     * Reveal the selected items.
     * @param selection the selection.
     */
    protected void revealSelection(final ISelection selection) {
        GraphicalViewer viewer = getGraphicalViewer();
        // Revealing works only with a MapLayoutViewer; with any other viewer the selection is set
        // but not scrolled into view.
        if (viewer instanceof MapLayoutViewer) {
            ((MapLayoutViewer) viewer).reveal(selection);
        }
    }

    /**
     * Sets the selection in the viewer and reveals it.
     * @param selection the new Selection
     */
    private void setViewerSelection(final ISelection selection) {
        EditPartViewer viewer = getGraphicalViewer();
        viewer.setSelection(selection);
        revealSelection(selection);
    }

    /**
     * get the selection from the view.
     * @return selection
     */
    private ISelection getViewerSelection() {
        ArrayList<Object> result = new ArrayList<Object>();
        ISelection selection = getGraphicalViewer().getSelection();
        // The viewer's selection is cast to a structured selection; each edit part is replaced by
        // its model and null entries are skipped, so an empty viewer selection yields an empty
        // selection.
        for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
            EditPart part = (EditPart) iter.next();
            if (part != null) {
                result.add(part.getModel());
            }
        }
        return new StructuredSelection(result);
    }

    public void updateActionBars(final IActionBars actionBars) {
        ActionRegistry registry = getActionRegistry();
        IKeyBindingService keyBindingService = getSite().getKeyBindingService();

        String id = ActionFactory.DELETE.getId();
        IAction action = registry.getAction(id);
        if (action != null) {
            actionBars.setGlobalActionHandler(id, action);
            // Each available action is both made the global handler and registered with the key
            // binding service so its shortcut works inside the editor.
            keyBindingService.registerAction(action);
        }

        id = ActionFactory.CUT.getId();
        // Cut, copy and paste get no global handler here; the context menu reaches them through
        // command contribution items instead.
        actionBars.setGlobalActionHandler(id, null);

        id = ActionFactory.COPY.getId();
        actionBars.setGlobalActionHandler(id, null);

        id = ActionFactory.PASTE.getId();
        actionBars.setGlobalActionHandler(id, null);

        id = ActionFactory.SELECT_ALL.getId();
        action = registry.getAction(id);
        if (action != null) {
            actionBars.setGlobalActionHandler(id, action);
            keyBindingService.registerAction(action);
        }

        id = ActionFactory.UNDO.getId();
        action = registry.getAction(id);
        if (action != null) {
            actionBars.setGlobalActionHandler(id, action);
            keyBindingService.registerAction(action);
        }

        id = ActionFactory.REDO.getId();
        action = registry.getAction(id);
        if (action != null) {
            actionBars.setGlobalActionHandler(id, action);
            keyBindingService.registerAction(action);
        }

        // Action enablement is refreshed before the bars are redrawn, so the toolbar and menus
        // show the current state.
        updateActions(getSelectionActions());
        actionBars.updateActionBars();
    }

    /**
     * This selection provider marshals the workbench selection for the graphical viewer.
     */
    protected class ModelToPartSelectionAdapter implements ISelectionProvider {
        /**
         * Only getSelection has behaviour; listener registration and setSelection are ignored, so
         * the actions query the selection on demand instead of being notified.
         */
        public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        }

        public ISelection getSelection() {
            // The workbench window's current selection is translated into this viewer's edit
            // parts.
            return MapLayoutViewer.marshallSelection(getGraphicalViewer(), getSite().getWorkbenchWindow().getSelectionService()
                    .getSelection());
        }

        public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        }

        public void setSelection(final ISelection select) {
        }

    }

    @Override
    protected IPropertySourceProvider getPropertySourceProvider() {
        return new MapPropertySourceFactory();
    }

    @Override
    public Object getAdapter(final Class type) {
        if (type == IPropertySheetPage.class) {
            // Each request builds a new page whose root entry gets the editor's command stack and
            // the map property source provider.
            PropertySheetPage page = new MapPropertySheetPage();
            MapPropertySheetEntry rootEntry = new MapPropertySheetEntry(getCommandStack());
            IPropertySourceProvider provider = getPropertySourceProvider();
            if (provider != null) {
                rootEntry.setPropertySourceProvider(provider);
            }
            page.setRootEntry(rootEntry);
            return page;
        }
        return super.getAdapter(type);
    }

    public void propertyChange(final PropertyChangeEvent event) {
        String key = event.getProperty();
        // Both the preference store and the font registry call this method; only map colouring
        // keys, the attribute-field placeholder settings and the text font trigger a refresh.
        if (key.startsWith("map.editor.coloring.")
          || key.equals("map.editor.mainframe.show.attribute.field.placeholder")
          || key.equals("map.editor.mainframe.attribute.field.placeholder.char")
          || key.equals(JFaceResources.TEXT_FONT)) {
            refresh();
        }
    }
}
