/*
 * Shows a DDM's coupled files as a read-only four-column table in a tabbed Properties view
 * section. createControls builds a label and a table once and hides them. refresh hides them
 * again, and only when the selected model object has at least one file coupling does
 * showAdaFileCoupling fill the table and reveal it. The selected object comes from the base
 * class's getObject and is cast to AdabasDDM, so both refresh and showAdaFileCoupling need the
 * selection to be a DDM. Columns are created on the first fill and reused after that.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.external.IAdabasFileCoupling;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Properties view tab page for Adabas DDMs.
 *
 */
public class PropertySectionAdabasDDM extends PropertySectionBase
{
	// file coupling
	public static final String STR_ADA_FILE_COUPLING = Messages.PropertySectionAdabasDDM_CoupledFiles;
	public static final String STR_ADA_FILE_CPL_NR = Messages.PropertySectionAdabasDDM_FileNumber;
	public static final String STR_ADA_FILE_CPL_NAME = Messages.PropertySectionAdabasDDM_FileName;
	public static final String STR_ADA_FILE_CPL_FROM = Messages.PropertySectionAdabasDDM_From;
	public static final String STR_ADA_FILE_CPL_TO = Messages.PropertySectionAdabasDDM_To;

	/**
	 * Holds one row per file coupling; it is created in createControls, which must run before
	 * refresh or the show methods.
	 */
	private Table adaFileCoupling;
	private CLabel labelAdaFileCoupling;
		
	/**
	 * Create the controls of the properties view for Adabas DDMs.
	 */
	public void createControls(final Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		super.createControls(parent, aTabbedPropertySheetPage);
		// The composite must be set before createAdabasDDMControls, because that method mounts its
		// widgets on getComposite().
		setComposite(getWidgetFactory().createFlatFormComposite(parent));
		try
		{
			createAdabasDDMControls(getComposite());
			// The controls start hidden, so the section stays blank until refresh finds couplings.
			showAdabasDDMControls(false);

		}
		catch (Exception e)
		{
			assert false;
		}
	}

	/**
	 * Initialize the property view for Adabas DDMs. This function is called
	 * from createControls(..).
	 * 
	 * @param composite
	 *            The composite where the widgets (controls) are mounted.
	 */
	private void createAdabasDDMControls(final Composite composite)
	{
		this.labelAdaFileCoupling = getWidgetFactory().createCLabel(composite, STR_ADA_FILE_COUPLING);
		initLabel(this.labelAdaFileCoupling, null);
		this.adaFileCoupling = getWidgetFactory().createTable(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// initTable places the table 4 pixels below the label, stretches it to the right edge and
		// disables it, so rows cannot be selected.
		initTable(this.adaFileCoupling, this.labelAdaFileCoupling, 0);
	}

	/**
	 * Refresh the property view for Adabas DDMs.
	 */
	public void refresh()
	{
		// Hiding first keeps a DDM without couplings from still showing the previous selection's
		// table.
		showAdabasDDMControls(false);
		if (getObject() != null)
		{
			// File Coupling
			if (!((AdabasDDM) getObject()).getFileCouplings().isEmpty())
				showAdaFileCoupling();
		}
		super.refresh();
	}

	/**
	 * Show/hide the property view controls for Adabas DDMs.
	 * 
	 * @param visible
	 *            visible = true, invisible = false.
	 */
	private void showAdabasDDMControls(final boolean visible)
	{
		this.adaFileCoupling.setVisible(visible);
		this.labelAdaFileCoupling.setVisible(visible);
	}

	/**
	 * Show the Adabas DDM File Coupling section of the properties view.
	 */
	private void showAdaFileCoupling()
	{
		// Columns are added only on the first fill; without this check each refresh would append
		// four more columns.
		if (this.adaFileCoupling.getColumnCount() == 0)
		{
			// initialize the columns
			TableColumn tblcol;
			tblcol = new TableColumn(this.adaFileCoupling, SWT.LEFT);
			tblcol.setText(STR_ADA_FILE_CPL_NR);
			tblcol.setWidth(80);
			tblcol = new TableColumn(this.adaFileCoupling, SWT.LEFT);
			tblcol.setText(STR_ADA_FILE_CPL_NAME);
			tblcol.setWidth(80);
			tblcol = new TableColumn(this.adaFileCoupling, SWT.LEFT);
			tblcol.setText(STR_ADA_FILE_CPL_FROM);
			tblcol.setWidth(80);
			tblcol = new TableColumn(this.adaFileCoupling, SWT.LEFT);
			tblcol.setText(STR_ADA_FILE_CPL_TO);
			tblcol.setWidth(80);

			this.adaFileCoupling.setHeaderVisible(true);
			this.adaFileCoupling.setLinesVisible(true);
		}

		final AdabasDDM adaDDM = (AdabasDDM) (getObject());
		this.adaFileCoupling.clearAll();
		// clearAll only blanks the rows' contents, and setting the count to zero removes the rows.
		// For example, going from 3 couplings to 1 leaves exactly one row.
		this.adaFileCoupling.setItemCount(0);

		for (int i = 0; i < adaDDM.getFileCouplings().size(); i++)
		{
			final TableItem item = new TableItem(this.adaFileCoupling, SWT.NONE);
			// Cells follow the column order: number, name, from, to. The file number is converted
			// to text for the first cell.
			item.setText(new String[] 
			                        {
					Integer.toString(((IAdabasFileCoupling) adaDDM.getFileCouplings().get(i)).getFileNumber()),
					((IAdabasFileCoupling) adaDDM.getFileCouplings().get(i)).getFileName(),
					((IAdabasFileCoupling) adaDDM.getFileCouplings().get(i)).getFrom(),
					((IAdabasFileCoupling) adaDDM.getFileCouplings().get(i)).getTo() }
			);
		}

		this.adaFileCoupling.setVisible(true);
		this.labelAdaFileCoupling.setVisible(true);
	}
}
