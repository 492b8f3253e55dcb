/*
 * Shows the template's selected report fields in a multi-selection table and lets the user reorder
 * them by dragging rows within the table, or reset the order from a context menu. Refresh sets the
 * editor's current template as the table input, and the content provider pulls the selected fields
 * from it. Observers on the template and on each of its fields keep the table current: a field
 * notification with the argument "OCC" relabels that one row, while any other template
 * notification reloads the whole table. A drop passes the dragged fields and the target row to the
 * template's reOrder, tells the editor its dirty state changed, and reloads the table.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.model.ILabel;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Shows the selected fields of the template and lets the user reorder them by drag and drop.
 */

public class FieldListSection extends AbstractReportSection {

	/**
	 * Created in createControls while the superclass constructor runs; it has no initializer, so
	 * it is not reset afterwards.
	 */
	private TableViewer fieldlist;

	public FieldListSection(Composite parent, ITemplateEditorPage page) {
		super(parent, page);
	}

	@Override
	protected void addListeners() {
		registerObserver();

	}

	private void registerObserver() {

		// Each call creates a new observer instance and adds it to every current field and to the
		// template.
		Observer obs = new Observer() {
			public void update(Observable o, Object arg) {
				// The argument is compared by reference against the literal, so it matches when
				// the notifier passes that same string constant; only the notifying FieldOption,
				// o, gets its row relabelled.
				if (arg == "OCC") { //$NON-NLS-1$
					FieldListSection.this.fieldlist.update(o, null);
				} else if (o instanceof ReportTemplate) {
					// Any other notification from the template reloads all rows; any other
					// notification from a field is ignored.
					FieldListSection.this.fieldlist.refresh();
				}
			}
		};
		// Only the fields present now are observed; a field added later gets no observer until
		// this method runs again.
		for (FieldOption o : getTemplate().getFields()) {
			o.addObserver(obs);
		}
		getTemplate().addObserver(obs);

	}

	@Override
	protected void createControls() {
		FormToolkit toolkit = this.getManagedForm().getToolkit();
		Section section = this.getSection();
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.setText(Messages.FieldListSection_SectionSelectedFields);
		section.setDescription(Messages.FieldListSection_SectionDescrSelectedFields);
		Composite c = toolkit.createComposite(section);
		section.setClient(c);
		c.setLayout(new FillLayout());
		// MULTI allows several fields to be dragged at once, and FULL_SELECTION highlights the
		// whole row.
		this.fieldlist = new TableViewer(c, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		createDNDSupportForList();
		this.fieldlist.setContentProvider(createListContentProvider());
		this.fieldlist.setLabelProvider(createLabelProvider());
		createContextMenu("list", this.fieldlist); //$NON-NLS-1$
	}

	private ILabelProvider createLabelProvider() {
		return new ILabelProvider() {

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public Image getImage(Object element) {
				return null;
			}

			public String getText(Object element) {
				// Rows are labelled by their ILabel text; any other element shows no text.
				if (element instanceof ILabel) {
					return ((ILabel) element).getText();
				}
				return null;
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

		};
	}

	private IContentProvider createListContentProvider() {
		return new IStructuredContentProvider() {

			public void dispose() {

			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
			 */
			public Object[] getElements(Object inputElement) {

				// The cast holds because refresh always sets the editor's ReportTemplate as the
				// input.
				return ((ReportTemplate) inputElement).getSelectedReportFields();
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}

		};
	}

	private void fillContextMenu(IMenuManager m, Viewer viewer) {
		// The reset entry is added only for table viewers.
		if (viewer instanceof TableViewer) {
			m.add(new Action(Messages.FieldListSection_ContextReset) {
				/*
				 * (non-Javadoc)
				 * @see org.eclipse.jface.action.Action#run()
				 */
				@Override
				public void run() {

					// Restores the template's field order, then reloads the table so the restored
					// order shows.
					getTemplate().resetFieldOrder();
					FieldListSection.this.fieldlist.refresh();
				}
			});
		}
	}

	private void createContextMenu(String id, final Viewer viewer) {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied each time before it opens, so fillContextMenu rebuilds it without
		// duplicating the entry.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager, viewer);
			}
		});

		Menu contextmenu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(contextmenu);
	}

	private void createDNDSupportForList() {

		ViewerDropAdapter dropadapter = new ViewerDropAdapter(this.fieldlist) {

			@Override
			public void dragOver(DropTargetEvent event) {
				super.dragOver(event);
				// Replaces the insert-before/after feedback that the adapter computed with row
				// highlighting plus automatic scrolling.
				event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
			}

			@Override
			public boolean performDrop(Object data) {
				// The dropped data is the selection that dragStart stored in the transfer; its
				// elements are copied into a FieldOption array in selection order.
				FieldOption[] selected = new FieldOption[((IStructuredSelection) data).toList().size()];
				for (int i = 0; i < selected.length; i++) {
					selected[i] = (FieldOption) ((IStructuredSelection) data).toList().get(i);
				}
				// Only LOCATION_BEFORE passes false; LOCATION_AFTER and LOCATION_ON both pass
				// true. Example: dropping rows A and B onto the middle of row D gives LOCATION_ON,
				// so reOrder gets D, true and [A, B].
				if (getCurrentLocation() == LOCATION_BEFORE) {
					getTemplate().reOrder((FieldOption) getCurrentTarget(), false, selected);
				} else {
					getTemplate().reOrder((FieldOption) getCurrentTarget(), true, selected);
				}
				// Tells the editor its dirty state changed, then reloads the rows in their new
				// order.
				FieldListSection.this.page.getEditor().editorDirtyStateChanged();
				FieldListSection.this.fieldlist.refresh();
				return true;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object, int,
			 * org.eclipse.swt.dnd.TransferData)
			 */
			@Override
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				// Refuses a drop onto one of the dragged rows themselves, using the viewer's
				// current selection as the dragged set; for example, dragging rows A and B onto B
				// is refused.
				return !((IStructuredSelection) getViewer().getSelection()).toList().contains(target);
			}

		};
		dropadapter.setFeedbackEnabled(true);
		dropadapter.setSelectionFeedbackEnabled(true);

		// Accepts only move operations that carry a LocalSelectionTransfer, i.e. a selection
		// dragged within the same workbench.
		this.fieldlist.addDropSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() },
			dropadapter);

		this.fieldlist.addDragSupport(DND.DROP_MOVE | DND.DROP_TARGET_MOVE, new Transfer[] { LocalSelectionTransfer
				.getTransfer() }, new DragSourceAdapter() {

			public void dragFinished(DragSourceEvent event) {

			}

			public void dragSetData(DragSourceEvent event) {
				ISelection selection = FieldListSection.this.fieldlist.getSelection();
				if (selection != null) {
					event.data = selection;
				}

			}

			public void dragStart(DragSourceEvent event) {
				// Stores the current table selection in the transfer; the drop side receives it as
				// the data passed to performDrop.
				LocalSelectionTransfer.getTransfer().setSelection(FieldListSection.this.fieldlist.getSelection());
				// The drag always starts; validateDrop decides where it may land.
				event.doit = true;

			}

		});

	}

	@Override
	public void refresh() {
		super.refresh();
		// Setting the input makes the table pull the current template's selected fields again.
		this.fieldlist.setInput(this.editor.getTemplate());
	}

	public StructuredViewer getList() {
		return this.fieldlist;
	}

	@Override
	public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
		// Points the table at the new template, then registers a new observer on it and on its
		// current fields.
		refresh();
		addListeners();
	}
}
