package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMModel;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The content outline page.
 * 
 */
public class DDMEditorContentOutlinePage extends ContentOutlinePage
        implements IContentOutlinePage, ISelectionListener
{
    /**
     * ID of the outline context menu
     */
    public static final String DDM_OUTLINE_CONTEXT_MENU_ID = "com.zallador.naturalone.natural.ddmeditor.outlineContextMenu";

    /**
     * Taken from the page's own tree viewer in createControl. It stays null until then, and
     * setModel relies on that.
     */
    private TreeViewer viewer;
    
    private DDMModel model;
    
    private DDMEditorOutlineContentProvider outlineContentProvider;
    private DDMEditorOutlineLabelProvider outlineLabelProvider;

    /**
     * Constructor.
     * 
     * @param ddmEditor
     *            ddmEditor ddm editor
     */
    public DDMEditorContentOutlinePage(DDMEditor ddmEditor)
    {
        super();
    }

    /** {@inheritDoc} */
    public void createControl(Composite parent)
    {
        // Must run first: it creates the tree viewer that every later step uses.
        super.createControl(parent);

        // initialize
        setViewer(getTreeViewer());

        // content provider
        setOutlineContentProvider(new DDMEditorOutlineContentProvider());
        // Both providers are set before the input below, since a JFace viewer needs its content
        // provider when setInput is called.
        getViewer().setContentProvider(getOutlineContentProvider());

        // label provider
        setOutlineLabelProvider(new DDMEditorOutlineLabelProvider());
        getViewer().setLabelProvider(getOutlineLabelProvider());

        // set input
        getViewer().setInput(getModel());

        // add selection provider
        getSite().setSelectionProvider(this);

        // add selection listener
        getSite().getPage().addSelectionListener(this);

        // Menu
        createContextMenu();
    }

    /** {@inheritDoc} */
    public void dispose()
    {
        // removes 'this' as selection listener from selection events of other
        // parts
        getSite().getPage().removeSelectionListener(this);
        // The page-wide selection listener is removed before the superclass disposes the viewer,
        // so no selection event reaches a disposed tree.
        super.dispose();
    }

    /** {@inheritDoc} */
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
    	// if the selection comes from another part and is a Field
        // then select the field in the outline.
        if (part instanceof ContentOutline)
        {
            // Selections coming from the outline view itself are ignored, so the page does not
            // re-apply its own selection.
            return;
        }

		// The page listens to the whole workbench page and can outlive its tree; events arriving
		// after disposal are dropped.
		if (getViewer().getTree() != null
				&& getViewer().getTree().isDisposed())
		{
			return;
		}

		if (selection instanceof IStructuredSelection ssel) {
			// Only a selection whose first element is a Field is mirrored; any other selection
			// leaves the outline unchanged.
			if (ssel.getFirstElement() instanceof Field) {
				getViewer().setSelection(ssel, true);
			}
		}
    }

    private void createContextMenu()
    {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each showing and refilled by the listener, so its contents
        // are rebuilt every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager menuMgr)
            {
                fillContextMenu(menuMgr);
            }
        });
        Control control = getViewer().getControl();
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
        // Registering under this ID lets plug-in contributions extend the menu. They land in the
        // additions group that fillContextMenu adds.
        getSite().registerContextMenu(DDM_OUTLINE_CONTEXT_MENU_ID, menuMgr,
                getViewer());
    }

    private void fillContextMenu(IMenuManager menuMgr)
    {
        DDMEditorContributor.fillContextMenu(menuMgr);
    }

    /**
     * @return outlineViewer
     */
    public TreeViewer getViewer()
    {
        return viewer;
    }

    /**
     * Sets the outlineViewer
     * 
     * @param viewer
     *            viewer The new outlineViewer
     */
    private void setViewer(TreeViewer viewer)
    {
        this.viewer = viewer;
    }

    /**
     * @param newModel
     */
    public void setModel(DDMModel newModel)
    {
        model = newModel;
        // Before createControl there is no viewer; the stored model becomes the input there.
        if (getViewer() != null)
        {
            getViewer().setInput(newModel);
        }
    }

    /**
     * @return model
     */
    public DDMModel getModel()
    {
        return model;
    }

    /**
     * Returns the outlineContentProvider
     * 
     * @return the outlineContentProvider
     */
    private DDMEditorOutlineContentProvider getOutlineContentProvider()
    {
        return outlineContentProvider;
    }

    /**
     * Sets the outlineContentProvider
     * 
     * @param outlineContentProvider
     *            outlineContentProvider The new outlineContentProvider
     */
    private void setOutlineContentProvider(
            DDMEditorOutlineContentProvider outlineContentProvider)
    {
        this.outlineContentProvider = outlineContentProvider;
    }

    /**
     * Returns the outlineLabelProvider
     * 
     * @return the outlineLabelProvider
     */
    private DDMEditorOutlineLabelProvider getOutlineLabelProvider()
    {
        return outlineLabelProvider;
    }

    /**
     * Sets the outlineLabelProvider
     * 
     * @param outlineLabelProvider
     *            outlineLabelProvider The new outlineLabelProvider
     */
    private void setOutlineLabelProvider(
            DDMEditorOutlineLabelProvider outlineLabelProvider)
    {
        this.outlineLabelProvider = outlineLabelProvider;
    }
}
