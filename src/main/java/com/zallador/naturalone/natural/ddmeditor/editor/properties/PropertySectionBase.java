package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditorUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Base class for property view entries and for property view tabs.
 */
public abstract class PropertySectionBase extends AbstractPropertySection
{
	public static final String STR_BOOL_YES = Messages.PropertySectionBase_Yes;
	public static final String STR_BOOL_NO = Messages.PropertySectionBase_No;
	public static final String STR_EMPTY = Messages.PropertySectionBase_Empty;
	/**
	 * The status line helpers target the view with this ID, so messages appear in the Properties
	 * view.
	 */
	public static final String ECLIPSE_PROPSHEET_TABBED_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

	private PropertyAwareObject dataModelObject;
	private Composite composite;

	/**
	 * @return Model object attached to the property view.
	 */
	public PropertyAwareObject getObject()
	{
		return this.dataModelObject;
	}

	/**
	 * Set up a model object attached to the property view.
	 * 
	 * @param pao
	 *            The model object.
	 */
	public void setObject(PropertyAwareObject pao)
	{
		this.dataModelObject = pao;
	}

	public Composite getComposite()
	{
		return composite;
	}

	public void setComposite(Composite composite)
	{
		this.composite = composite;
	}

	/**
	 * Initialises the property view.
	 * 
	 * @param part
	 *            Workbench part that has been activated, i.e. the Natural DDM
	 *            editor.
	 * @param selection
	 *            Current selection, i.e. the hierarchy tree, or the table.
	 */
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		// Selections that are not structured are ignored entirely. The part is not passed on and
		// the previous object stays attached.
		if (selection instanceof IStructuredSelection)
		{
			super.setInput(part, selection);
			Object input = ((IStructuredSelection) selection).getFirstElement();
			// An empty selection or a first element that is not a PropertyAwareObject keeps the
			// previously attached object. Only the first element of a multiple selection is used.
			if (input instanceof PropertyAwareObject)
			{
				setObject((PropertyAwareObject) input);
			}
		}
	}

	/**
	 * Creates controls of the property view.
	 * 
	 * @param parent
	 *            Parent composite.
	 * @param tabbedPropertySheetPage
	 *            TabbedPropertySheetPage
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
	{
		super.createControls(parent, tabbedPropertySheetPage);
	}

	/**
	 * Refresh (redraw) the property view.
	 */
	public void refresh()
	{
		super.refresh();
		// The composite is null until a subclass has created its controls.
		if (getComposite() != null)
			getComposite().redraw();
	}

	/**
	 * Initialize a label.
	 * 
	 * @param label
	 * @param control
	 */
	protected void initLabel(CLabel label, Control control)
	{
		FormData formdata = new FormData();

		// The label is always pinned to the left edge. With a control, the label ends where the
		// control starts and their tops line up.
		formdata.left = new FormAttachment(0, 0);

		if (control != null)
		{
			formdata.right = new FormAttachment(control, 0);
			formdata.top = new FormAttachment(control, 0, SWT.TOP);
		}
		label.setLayoutData(formdata);
	}

	/**
	 * Initialize a table.
	 * 
	 * @param table
	 * @param predecessor
	 * @param n
	 */
	protected void initTable(Table table, Control predecessor, int n)
	{
		FormData formdata = new FormData();

		// n is the left offset in pixels. The table starts 4 pixels below its predecessor, or 4
		// pixels below the parent's top edge when there is none.
		formdata.left = new FormAttachment(0, n);
		formdata.right = new FormAttachment(100, 0);

		if (predecessor == null)
			formdata.top = new FormAttachment(0, 4);
		else
			formdata.top = new FormAttachment(predecessor, 4);
		table.setLayoutData(formdata);
		// In the Properties view we do not want to select or modify the entries 
		table.setEnabled(false);

	}

	/**
	 * Initialize a combo box.
	 * 
	 * @param combo
	 * @param predecessor
	 * @param n
	 */
	protected void initCCombo(CCombo combo, Control predecessor, int n)
	{
		FormData formdata = new FormData();

		formdata.left = new FormAttachment(0, n);
		formdata.right = new FormAttachment(100, 0);

		if (predecessor == null)
			formdata.top = new FormAttachment(0, 4);
		else
			formdata.top = new FormAttachment(predecessor, 4);

		combo.setLayoutData(formdata);
	}

	/**
	 * Initialize a combo box for boolean values.
	 * 
	 * @param combo
	 * @param predecessor
	 * @param n
	 */
	protected void initCComboBoolean(CCombo combo, Control predecessor, int n)
	{
		initCCombo(combo, predecessor, n);
		// Order matters: index 0 holds "false" and index 1 holds "true".
		combo.add(Boolean.toString(false));
		combo.add(Boolean.toString(true));
	}

	/**
	 * Initialize a text field.
	 * 
	 * @param text
	 * @param predecessor
	 * @param n
	 */
	protected void initText(Text text, Control predecessor, int n, boolean editable, boolean isNonSearchableField)
	{
		FormData formdata = new FormData();
		formdata.left = new FormAttachment(0, n);
		formdata.right = new FormAttachment(100, 0);

		if (predecessor == null)
			formdata.top = new FormAttachment(0, 4);
		else
			formdata.top = new FormAttachment(predecessor, 4);
		text.setLayoutData(formdata);
		text.setEditable(editable);
		// A read-only text is also disabled, so it takes neither input nor focus.
		text.setEnabled(editable);

	}

	/**
	 * Initialize a value.
	 * 
	 * @param label
	 * @param control
	 * @param n
	 */
	protected void initReadOnlyValue(CLabel label, Control control, int n)
	{
		FormData formdata = new FormData();
		formdata.left = new FormAttachment(0, n);
		formdata.right = new FormAttachment(100, 0);

		if (control == null)
			formdata.top = new FormAttachment(0, 4);
		else
			formdata.top = new FormAttachment(control, 4);
		label.setLayoutData(formdata);
	}

	/**
	 * Writes a message to the status line of the Properties view and the
	 * editor.
	 * 
	 * @param message
	 *            String error message to be displayed in the status line.
	 */
	void writeErrorToStatusLine(final String message)
	{
		DDMEditorUtil.writeErrorToStatusLine(message, ECLIPSE_PROPSHEET_TABBED_VIEW_ID); 
	}

	/**
	 * Resets the status line in the Properties view and the editor.
	 */
	void resetErrorStatusLine()
	{
		DDMEditorUtil.resetErrorStatusLine(ECLIPSE_PROPSHEET_TABBED_VIEW_ID);
	}

	/**
	 * Determines the active editor, depending on whether the workbench part
	 * is an EditorPart or a ViewPart.
	 * 
	 * @param part
	 * @return The active editor.
	 */
	protected DDMEditor getActiveEditor(IWorkbenchPart part)
	{
		// is it from editor part?
		if (part instanceof IEditorPart)
		{
			final IEditorPart iEditorPart = (IEditorPart) getPart();
			return (DDMEditor) iEditorPart.getEditorSite().getPage().getActiveEditor();
		}

		if (part instanceof IViewPart)
		{
			final IViewPart iViewPart = (IViewPart) getPart();
			return (DDMEditor) iViewPart.getViewSite().getPage().getActiveEditor();
		}
		return null;
	}
}
