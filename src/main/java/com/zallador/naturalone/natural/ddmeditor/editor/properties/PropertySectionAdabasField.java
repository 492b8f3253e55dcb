package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Properties view tab page for Adabas Fields.
 * 
 */
public class PropertySectionAdabasField extends PropertySectionBase {
	// source fields
	public static final String STR_ADA_SDESC = Messages.PropertySectionAdabasField_SourceFields;
	public static final String STR_ADA_SRC_FIELD = Messages.PropertySectionAdabasField_Source;
	public static final String STR_ADA_SRC_RANGE = Messages.PropertySectionAdabasField_Range;
	public static final String STR_ADA_SYM_RANGE = Messages.PropertySectionAdabasField_To;

	private Table adaSDescSource;
	private CLabel labelAdaSDescSource;

	/**
	 * Create the controls in the Properties view of Adabas fields.
	 */
	@Override
	public void createControls(final Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		setComposite(this.getWidgetFactory().createFlatFormComposite(parent));
		try {
			createAdabasFieldControls(getComposite());
			// Controls start hidden. refresh shows them only for fields that have source
			// descriptors.
			showAdabasFieldControls(false);
		}
		catch (Exception e) {
			assert false;
		}
	}

	/**
	 * Initialize the Properties view controls for Adabas fields. This function
	 * must be invoked from createControls(..)
	 * 
	 * @param composite
	 *            The container where the widgets (controls) are mounted.
	 */
	private void createAdabasFieldControls(final Composite composite) {
		labelAdaSDescSource = getWidgetFactory().createCLabel(composite, STR_ADA_SDESC);
		initLabel(labelAdaSDescSource, null);
		adaSDescSource = getWidgetFactory().createTable(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		initTable(adaSDescSource, labelAdaSDescSource, 0);
	}

	/**
	 * Refresh the Properties view for Adabas fields.
	 */
	public void refresh() {
		// Hide first so a field without sub- or super-descriptors shows no stale rows from the
		// previous field.
		showAdabasFieldControls(false);
		if (getObject() != null) {
			if (!((AdabasField) getObject()).getSubSuperDescriptors().isEmpty()) // source
																					// fields
				showAdaSDescriptors();
		}
		super.refresh();
	}

	/**
	 * Show/hide the Properties view controls for Adabas fields.
	 * 
	 * @param visible
	 *            visible = true, invisible = false.
	 */
	private void showAdabasFieldControls(final boolean visible) {
		adaSDescSource.setVisible(visible);
		labelAdaSDescSource.setVisible(visible);
	}

	/**
	 * Show the Adabas Field Source Field section of the Properties view.
	 */
	private void showAdaSDescriptors() {
		// Redraw is suspended while rows are rebuilt and columns packed, and resumed at the end of
		// the method, so the table is painted once.
		adaSDescSource.setRedraw(false);
		if (adaSDescSource.getColumnCount() == 0) {
			// initialize the columns
			TableColumn tblcol;
			tblcol = new TableColumn(adaSDescSource, SWT.LEFT);
			tblcol.setText(STR_ADA_SRC_FIELD);
			tblcol = new TableColumn(adaSDescSource, SWT.LEFT);
			tblcol.setText(STR_ADA_SRC_RANGE);
			adaSDescSource.setHeaderVisible(true);
			adaSDescSource.setLinesVisible(true);
		}
		final AdabasField adaField = (AdabasField) getObject();
		adaSDescSource.clearAll();
		// clearAll leaves the items in place. setItemCount(0) removes them before the new rows are
		// added.
		adaSDescSource.setItemCount(0);
		for (int i = 0; i < adaField.getSubSuperDescriptors().size(); i++) {
			final TableItem item = new TableItem(adaSDescSource, SWT.NONE);
			// The range cell is filled only when both begin and end are greater than zero. For
			// example, begin 1 and end 4 gives "1", STR_ADA_SYM_RANGE, "4". A zero or negative
			// bound gives STR_EMPTY.
			item.setText(new String[] {
					adaField.getSubSuperDescriptors().get(i).getName(),
					adaField.getSubSuperDescriptors().get(i).getBegin() > 0
							&&
							adaField.getSubSuperDescriptors().get(i).getEnd() > 0
							? adaField.getSubSuperDescriptors().get(i).getBegin()
									+ STR_ADA_SYM_RANGE
									+ adaField.getSubSuperDescriptors().get(i).getEnd() : STR_EMPTY
				}
			);
		}
		adaSDescSource.setVisible(true);
		labelAdaSDescSource.setVisible(true);
		// These columns get no fixed width, so each one is packed to its content after the rows
		// exist. Packing earlier would size a column to its header only.
		TableColumn column = adaSDescSource.getColumn(0);
		column.pack();
		column = adaSDescSource.getColumn(1);
		column.pack();
		adaSDescSource.setRedraw(true);
	}
}
