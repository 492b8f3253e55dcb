/*
 * Shows an ErrorEditorModel's message file and its message items in an outline tree, and lets the
 * user delete items or jump to one. createControl builds the viewer, makes it the site's selection
 * provider, registers the page as a workbench selection listener, attaches the context menu and
 * loads the current model. Deleting from the menu removes the selected items from the model's
 * message file, selects the item before the deleted one, rebuilds the tree, then rewrites the
 * editor document from the model and marks the editor dirty. keyTraversed selects the item whose
 * key matches a Text widget's content.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.tools.erroreditor.model.ErrorEditorModel;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageFile;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageItem;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * ContentOutlinePage for the error editor.
 */
public class ErrorEditorContentOutlinePage extends ContentOutlinePage implements
		ISelectionListener, TraverseListener {
	
	/**
	 * Context menu id of the content outline page
	 */
	public static final String CONTEXT_MENU_ID = "zallador.com.natural.erreditor.outline.contextMenu"; //$NON-NLS-1$

	/**
	 * Stays null until setModel is called, yet the tree input, the delete action and keyTraversed
	 * all read it.
	 */
	private ErrorEditorModel model;
	private TreeViewer viewer;
	/**
	 * Assigned by the delete action and kept between runs; it is also the file used to find the
	 * item to select next.
	 */
	private MessageFile mf;
	/**
	 * After the delete loop this holds the last element of the selection, which is the anchor for
	 * choosing the next selection.
	 */
	private Object object;

	/**
	 * Creates the content outline page.
	 *
	 * @param editor -			the editor this content outline page belongs to (not stored)
	 */
	public ErrorEditorContentOutlinePage(ErrorEditor editor) {
		// do nothing
	}
	
	/**
	 * Creates the folder tree.
	 */
	public void createControl(Composite parent) {
		// The superclass creates the tree viewer, so getTreeViewer is only non-null from this
		// point on.
		super.createControl(parent);
		viewer = getTreeViewer();
		viewer.setContentProvider(new ErrorEditorOutlineContentProvider());
		// Wraps the outline label provider so that workbench decorators are applied to each label.
		viewer.setLabelProvider(new DecoratingLabelProvider(new ErrorEditorOutlineLabelProvider(), PlatformUI.getWorkbench()
				.getDecoratorManager().getLabelDecorator()));

		// Publishes the outline's selection to the workbench, so other parts can react to it.
		getSite().setSelectionProvider(viewer);
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(this);

		createContextMenu(viewer);
		
		// If no model has been set yet, the input is null; a later setModel call supplies it.
		setPageInput(getModel());
		viewer.expandAll();
	}
	
	private void fillContextMenu(IMenuManager manager) {

		ISelection selection = viewer.getSelection();
		// With nothing selected the menu is left empty, because it is cleared each time it is
		// shown.
		if (selection.isEmpty()) {
			
			return;
		}
		
		IStructuredSelection structured = (IStructuredSelection)selection;
		Iterator iterator = structured.iterator();
		// Any MessageFile in the selection suppresses the action: selecting a file together with
		// one item shows no entry.
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if (element instanceof MessageFile){
				return;
			}
		}
		
		
		Action action = new Action() {
			public void run() {
				ISelection selection1 = viewer.getSelection();
				if (!selection1.isEmpty()  && selection1 instanceof IStructuredSelection){
					IStructuredSelection structured = (IStructuredSelection)selection1;
					Iterator mfIterator = structured.iterator();
					while (mfIterator.hasNext()) {
						Object tempObject = mfIterator.next();
						if (tempObject instanceof MessageItem){
							// The file comes from the model as soon as at least one MessageItem is
							// selected.
							mf= model.getMessageFile();
						}
					}
					Iterator iter = structured.iterator();
					while (iter.hasNext()) {
						object = iter.next();
						if (object instanceof MessageItem){
							mf.removeMessageItem((MessageItem)object);
						}
					}
					
					// Selects the item before the last deleted one; if there is none, the
					// selection is cleared.
					MessageItem mi=mf.getPreviousMessageItem((MessageItem)object);
					if (mi==null){
						viewer.setSelection(null);
					} else {
						ISelection newSelection = new StructuredSelection(mi);
						// Reselects only when the result differs from the current selection, which
						// avoids a redundant expand and reveal.
						if (!newSelection.equals(getSelection())) {
							inputChanged(viewer, mi);	
						}
					}
					
					update(null);

					ErrorEditor ee=mf.getEe();
					// Regenerates the whole source from the model, so the text document matches
					// the outline after the delete.
					ee.getEditor().getDocumentProvider().getDocument(ee.getEditor().getEditorInput()).set(ee.generateSource());
					ee.setDirtyFlag(true);

					
				}

			}
		};
		action.setText("Delete Message"); //$NON-NLS-1$
		action.setToolTipText("Delete Message"); //$NON-NLS-1$
		manager.add(action);
	}
	
	private void createContextMenu(Viewer viewer) {
		final Control control = viewer.getControl();
		MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
		// Combined with the listener, this rebuilds the menu from the current selection on every
		// show.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menuManager) {
				fillContextMenu(menuManager);
			}
		});
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
		// Registering under CONTEXT_MENU_ID lets other plug-ins contribute actions to the menu.
		getSite().registerContextMenu(CONTEXT_MENU_ID, menuMgr, viewer);
	}

	
	/**
	 * Removes the listener.
	 */
	public void dispose() {
		// Undoes the listener registration made in createControl; without it the workbench would
		// keep notifying a disposed page.
		getSite().getWorkbenchWindow().getSelectionService()
				.removeSelectionListener(this);
		super.dispose();
	}

	private void setPageInput(ErrorEditorModel model) {
		TreeViewer treeViewer = getTreeViewer();
		// Before createControl runs there is no viewer; the input is then applied in createControl
		// through getModel.
		if (treeViewer != null)
			treeViewer.setInput(model);
	}
	
	/**
	 * Retrieves the modell
	 */
	public ErrorEditorModel getModel() {
		return model;
	}
	
	/**
	 * Sets the model
	 */
	public void setModel(ErrorEditorModel model) {
		this.model = model;
		setPageInput(model);
	}

	/**
	 * Ignores selections from content outlines and non-model selections;
	 * otherwise does nothing.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof ContentOutline) {
			return;
		}
		if (!ErrorEditor.isModelSelection(selection)) {
			return;
		}
		
	}

	/**
	 * Process input change
	 */
	public void inputChanged(TreeViewer treeViewer, Object newInput) {
		// Expanding first makes sure the element's tree item exists, so it can be selected and
		// scrolled into view.
		treeViewer.expandAll();
		treeViewer.setSelection(new StructuredSelection(newInput), true);
		treeViewer.reveal(newInput);
		}
	
	/**
	 * Updates the given MessageItem in the outline. "Null" refreshes the whole
	 * tree; afterwards the tree is fully expanded.
	 */
	public void update(MessageItem mi) {
		try {
			// Turning redraw off stops the tree flickering while it is rebuilt and expanded.
			getControl().setRedraw(false);
			if (mi == null)
				getTreeViewer().setInput(model);
			else
				getTreeViewer().update(mi, null);
			getTreeViewer().expandAll();
			getControl().setRedraw(true);
		} catch (Exception e) {
			// ignore
		}
	}

	public void keyTraversed (TraverseEvent e) {
		Object obj = e.getSource();
		
		if (obj instanceof Text) {
			// Treats the text as a message key: if the field contains a key that exists in the
			// file, that item is selected and revealed.
			MessageItem messageItem=model.getMessageFile().getMessageItem(((Text)obj).getText());
			if (messageItem==null){
				setSelection(null);
			} else {
				ISelection selection = new StructuredSelection(messageItem);
				if (!selection.equals(getSelection())) {
					inputChanged(viewer, messageItem);	
				}

			}
		}
		
	}

	/**
	 * @return Returns the viewer.
	 */
	public TreeViewer getViewer() {
		return viewer;
	}

}
