/*
 * Read-only property page showing an object's header (name, long name, type, library) and its
 * location (database id, file number, path or database type). setElement adapts the element to
 * INdvObject and caches its system file and the server's PAL properties. createContents relies on
 * those cached fields, so setElement has to run first. Rows are label/value pairs on a two-column
 * grid, with a full-width separator between the two groups.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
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

public class ObjectPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	// ------------------------------------------------------------------------

	private INdvObject objectNode;
	/**
	 * Cached from the adapted object in setElement; createLocationGroup may substitute the
	 * server's system file 6 for linked DDMs.
	 */
	private IPalTypeSystemFile systemFile;
	private IPalProperties palProperties;
	/**
	 * Written only inside createLocationGroup and keeps its previous value when no PAL properties
	 * exist.
	 */
	private int ndvType;

	// ------------------------------------------------------------------------

	@Override
	public void setElement(IAdaptable element) {
		// Fields are filled before super.setElement, so they are ready for any later
		// createContents.
		objectNode = element.getAdapter(INdvObject.class);
		systemFile = objectNode.getSystemFile();
		palProperties = objectNode.getNaturalServer().getPalProperties();
		super.setElement(element);
	}

	// ------------------------------------------------------------------------

	@Override
	protected Control createContents(Composite parent) {

		// The page only displays values, so Default/Apply are removed before building.
		noDefaultAndApplyButton();

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);

		composite.setFont(parent.getFont());

		createHeaderGroup(composite);
		createSeparator(composite);
		createLocationGroup(composite);
		return composite;
	}

	// ------------------------------------------------------------------------

	private void createHeaderGroup(Composite parent) {

		// name
		if (objectNode.getType() == 8) {
			// Type 8 prefers a non-empty short name and falls back to the object name when it is
			// null or empty.
			String shortName = objectNode.getObjectShortName();
			if (shortName != null && shortName.length() > 0) {
				createControlPair(parent, GlobalStrings.NAME, shortName);
			} else {
				createControlPair(parent, GlobalStrings.NAME,
						objectNode.getObjectName());
			}
		} else {
			createControlPair(parent, GlobalStrings.NAME,
					objectNode.getObjectName());
		}

		// long name
		if (objectNode.getType() == 256
				|| objectNode.getType() == 524288
				|| objectNode.getType() == 1024
				|| objectNode.getType() == 8) {
			// The long-name row exists only for types 256, 524288, 1024 and 8, so the number of
			// header rows depends on the type.
			createControlPair(parent, GlobalStrings.LONG_NAME,
					objectNode.getObjectLongName());
		}

		// Map lookup of the display name by type id; an id missing from the map gives null.
		String type = (ObjectType.getInstanceIdName().get(
				objectNode.getType()));

		if (objectNode.getType() == 8) {
			// Type 8 appends database id and file number to the type name through the shared
			// format string.
			createControlPair(
					parent,
					GlobalStrings.OBJECT_TYPE,
					String.format(GlobalStrings.FORMATTER_TYPE_DBID_FNR, type,
							objectNode.getDbid(), objectNode.getFnr()));
		} else {
			createControlPair(parent, GlobalStrings.OBJECT_TYPE, type);
		}

		// library
		if (objectNode.isLinkedDdm()
				|| systemFile.getKind() == 6) {
			// Linked DDMs and objects on a kind-6 system file show "not applicable" instead of a
			// library.
			createControlPair(parent, GlobalStrings.LIBRARY,
					GlobalStrings.NOT_APPLICABLE);
		} else {
			createControlPair(parent, GlobalStrings.LIBRARY,
					objectNode.getLibrary());
		}
	}

	// ------------------------------------------------------------------------

	private void createLocationGroup(Composite parent) {

		// Defaults to the cached system file; it is replaced only in the linked-DDM branch below.
		IPalTypeSystemFile objectSystemFile = systemFile;

		// A linked DDM takes its location from the server's system file 6. If that lookup throws
		// or finds none, the object's own system file is used instead.
		if (objectNode.isLinkedDdm()) {
			try {
				objectSystemFile = objectNode.getNaturalServer().getSystemFile(
						6);
			} catch (Exception e) {
				NaturalLog.logError(e);
			}
			if (objectSystemFile == null) {
				objectSystemFile = systemFile;
			}
		}

		// dbid
		createControlPair(parent, GlobalStrings.DBID,
				Integer.valueOf(objectSystemFile.getDatabaseId()).toString());

		// fnr
		createControlPair(parent, GlobalStrings.FNR,
				Integer.valueOf(objectSystemFile.getFileNumber()).toString());

		// The label stays PATH when there are no PAL properties, and switches to DATABASE_TYPE
		// only when the NDV type is 1.
		String dbPathName = GlobalStrings.PATH;
		if (palProperties != null) {
			ndvType = palProperties.getNdvType();
			if (ndvType == 1) {
				dbPathName = GlobalStrings.DATABASE_TYPE;
			} else {
				dbPathName = GlobalStrings.PATH;
			}
		}

		// path or database type
		createControlPair(parent, dbPathName, objectSystemFile.getLocation());
	}

	// ------------------------------------------------------------------------

	private void createControlPair(final Composite composite,
			final String labelName, final String value) {

		Label label;
		Text textField;
		GridData gd;

		Font font = composite.getFont();

		label = new Label(composite, SWT.LEFT);
		label.setText(labelName);
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);

		label.setFont(font);

		textField = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
		textField.setText(value);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		// FILL stretches the value across the rest of the row, unlike the BEGINNING alignment used
		// in ObjectDetailsPALContents.
		gd.horizontalAlignment = GridData.FILL;
		textField.setLayoutData(gd);

		textField.setBackground(textField.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		textField.setFont(font);
	}

	// ------------------------------------------------------------------------

	private void createSeparator(Composite composite) {
		// The separator spans both columns and sits on its own row, so the label/value pairing of
		// later rows is not shifted.
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
	// ------------------------------------------------------------------------
}
