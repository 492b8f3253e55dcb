/*
 * Shows a library's name and library type, followed by its location: database id, file number and
 * a path or database type. setElement adapts the element to INdvLibrary and caches its system file
 * and the server's PAL properties. createContents later builds rows from those cached fields, so
 * setElement must run first. The content is a two-column grid of label and read-only text pairs,
 * with a separator between the header rows and the location rows.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Library property page.
 */
public class LibraryPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	private INdvLibrary libraryNode;
	private IPalTypeSystemFile systemFile;
	private IPalProperties palProperties;
	private int ndvType;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setElement(IAdaptable element) {
		// Caches the library, its system file and PAL properties here. createHeaderGroup and
		// createLocationGroup read only these fields.
		libraryNode = element.getAdapter(INdvLibrary.class);
		systemFile = libraryNode.getSystemFile();
		// May hold null. createLocationGroup checks it and falls back to the path caption.
		palProperties = libraryNode.getNaturalServer().getPalProperties();
		super.setElement(element);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {

		noDefaultAndApplyButton();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		// The page composite starts at the left edge and fills vertically instead of stretching
		// across the dialog.
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		// Header group
		createHeaderGroup(composite);

		// Separator
		createSeparator(composite);

		// Location group
		createLocationGroup(composite);

		return composite;
	}

	/**
	 * Create header group.
	 *
	 * @param parent
	 *            {@link Composite}
	 */
	private void createHeaderGroup(Composite parent) {

		// Stays empty when the kind is not 1, 2 or 3, so the type row then shows blank text.
		String tempS = "";
		// system file kind: 1 = system, 2 = user, 3 = inactive
		int kind = systemFile.getKind();
		if (kind == 1) {
			tempS = GlobalStrings.SYSTEM_LIBRARY;
		} else if (kind == 2) {
			// Example: kind 2 with a command guard whose isPrivate is true shows PRIVATE_LIBRARY.
			// If the guard is null or not private, USER_LIBRARY is shown.
			if (libraryNode.getCmdGuard() != null && libraryNode.getCmdGuard().isPrivate()) {
				tempS = GlobalStrings.PRIVATE_LIBRARY;
			} else {
				tempS = GlobalStrings.USER_LIBRARY;
			}
		} else if (kind == 3) {
			tempS = GlobalStrings.INACTIVE_LIBRARY;
		}

		createControlPair(parent, GlobalStrings.NAME, libraryNode.getLibrary());
		createControlPair(parent, GlobalStrings.LIBRARY_TYPE, tempS);
	}

	/**
	 * Create location group.
	 *
	 * @param parent
	 *            {@link Composite}
	 */
	private void createLocationGroup(Composite parent) {

		// The int values are converted to strings because the Text widgets only take text.
		createControlPair(parent, GlobalStrings.DBID, Integer.valueOf(systemFile.getDatabaseId()).toString());
		createControlPair(parent, GlobalStrings.FNR, Integer.valueOf(systemFile.getFileNumber()).toString());

		// The caption defaults to PATH. When PAL properties exist, NDV type 1 switches it to
		// DATABASE_TYPE and every other type keeps PATH. The value shown is always
		// systemFile.getLocation().
		String locationLabel = GlobalStrings.PATH;
		if (palProperties != null) {
			ndvType = palProperties.getNdvType();
			// NDV type 1 shows a database type instead of a path
			if (ndvType == 1) {
				locationLabel = GlobalStrings.DATABASE_TYPE;
			} else {
				locationLabel = GlobalStrings.PATH;
			}
		}
		createControlPair(parent, locationLabel, systemFile.getLocation());
	}

	/**
	 * Create control pair.
	 *
	 * @param composite
	 *            {@link Composite}
	 * @param labelText
	 *            {@link String}
	 * @param valueText
	 *            {@link String}
	 */
	private void createControlPair(Composite composite, String labelText, String valueText) {

		Font font = composite.getFont();

		// Each call adds exactly two cells, a caption and its value, so every pair fills one row
		// of the two-column grid.
		Label label = new Label(composite, SWT.LEFT);
		label.setText(labelText);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		label.setFont(font);

		Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
		value.setText(valueText);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		value.setLayoutData(gd);
		// Gives the read-only text the widget background colour. Both widgets use the composite's
		// font, which was copied from the parent in createContents.
		value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		value.setFont(font);
	}

	/**
	 * Create separator.
	 *
	 * @param composite
	 *            {@link Composite}
	 */
	private void createSeparator(Composite composite) {

		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		// Spanning both columns makes the separator take a whole row, which keeps later pairs
		// aligned.
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
}
