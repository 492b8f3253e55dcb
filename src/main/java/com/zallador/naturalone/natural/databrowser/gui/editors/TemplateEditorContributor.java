/*
 * Adds action-bar contributions for the multi-page template editor: an empty "Editor &Menu"
 * submenu placed at the front of the workbench additions group and a separator on the toolbar. It
 * also remembers which page's editor part is active, updating it only when the page actually
 * changes.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * The Class TemplateEditorContributor.
 */
public class TemplateEditorContributor extends MultiPageEditorActionBarContributor {
	
	/** The active editor part. */
	private IEditorPart activeEditorPart;
	
	/**
	 * Instantiates a new template editor contributor.
	 */
	public TemplateEditorContributor() {
		super();
		createActions();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorActionBarContributor#
	 *      contributeToMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void contributeToMenu(IMenuManager manager) {
		// No actions are added, so the submenu stays empty.
		IMenuManager menu = new MenuManager("Editor &Menu"); //$NON-NLS-1$
		manager.prependToGroup(
				IWorkbenchActionConstants.MB_ADDITIONS, menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org
	 * .eclipse.jface.action.IToolBarManager)
	 */
	public void contributeToToolBar(IToolBarManager manager) {
		manager.add(new Separator());
	}

	/**
	 * Creates the actions.
	 */
	private void createActions() {
		// Stub
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.MultiPageEditorActionBarContributor#setActivePage(
	 * org.eclipse.ui.IEditorPart)
	 */
	public void setActivePage(IEditorPart part) {
		// Reactivating the same page is ignored.
		if (activeEditorPart == part)
			return;
		activeEditorPart = part;
	}

}
