/*
 * A GEF graphical editor with a flyout palette, made to work as one page of a multi-page editor.
 * It creates a MapLayoutViewer and sets it up in the order GEF expects. It adds the delete action
 * to the actions that follow the selection. It updates those actions when the multi-page editor
 * that holds it is the active editor. Subclasses register further selection actions through
 * registerSelectionAction and supply the viewer's contents.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * A graphical editor with a flyout palette that runs as a page of a multi-page editor. Its
 * actions follow the selection while the multi-page editor that holds it is active, and its
 * viewer is a {@link MapLayoutViewer}.
 */
public abstract class EmbeddedGraphicalEditorWithFlyoutPalette extends GraphicalEditorWithFlyoutPalette
{
	@Override
	protected void createGraphicalViewer(Composite parent)
	{
		// The control is created before the viewer is set, configured, hooked to the selection,
		// and finally given its contents.
		GraphicalViewer viewer = new MapLayoutViewer();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	/**
	 * The delete action of the graphical editor is a selection action like the page's own ones.
	 */
	@Override
	protected void createActions()
	{
		super.createActions();
		// Delete is created by the base editor; adding it here makes it follow the selection like
		// the subclass actions.
		registerSelectionAction(getActionRegistry().getAction(ActionFactory.DELETE.getId()));
	}

	/**
	 * Registers the action and lets it follow the selection.
	 */
	@SuppressWarnings("unchecked")
	protected void registerSelectionAction(IAction action)
	{
		getActionRegistry().registerAction(action);
		// Each ID is listed once, so an action registered twice is not updated twice.
		if (!getSelectionActions().contains(action.getId()))
		{
			getSelectionActions().add(action.getId());
		}
	}

	/**
	 * @return the editor the workbench sees: the multi-page editor that holds this page, or this
	 *         editor itself.
	 */
	protected IEditorPart getContainerEditor()
	{
		// Inside a multi-page editor the workbench sees the multi-page editor, not this page.
		if (getSite() instanceof MultiPageEditorSite)
		{
			return ((MultiPageEditorSite) getSite()).getMultiPageEditor();
		}
		return this;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// Compared with the container, because a page of a multi-page editor is never itself the
		// page's active editor, so comparing with this editor would never update the actions.
		if (getContainerEditor().equals(getSite().getPage().getActiveEditor()))
		{
			updateActions(getSelectionActions());
		}
	}

	/**
	 * @return the provider of the property sources of the selected objects, none by default.
	 */
	protected IPropertySourceProvider getPropertySourceProvider()
	{
		return null;
	}
}
