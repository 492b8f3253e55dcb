/*
 * Builds the read-only details panel for an object whose listing comes from PAL properties, as
 * rows of a label and a read-only text field on a two-column grid. createContents picks the rows
 * from the listed source object type. Resources and error messages get size and date rows.
 * Mainframe DDMs get only a catalog group built from the source fields. All other objects get
 * source and catalog groups, plus an encoding group when a source code page exists and bit 1 of
 * the object kind is set. The default code page stored during createContents is what
 * initializeCodePage later restores.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ObjectDetailsPALContents extends AbstractObjectDetailsContents {

	public ObjectDetailsPALContents(INdvObject ndvObject,
			IListDir listDirProperties, String sourceCodePage) {
		super(ndvObject, listDirProperties, sourceCodePage);
	}

	@Override
	public Composite createContents(Composite parent) {

		// Two columns so that each createControlPair call, label first and value second, fills
		// exactly one grid row.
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

		IListDir _listDirProperties = getListDirProperties();

		ENaturalObjectType naturalObjectType;
		// The type character from the listing selects the branch below, and anything that is
		// neither a resource nor an error message falls through to the DDM check or the general
		// source/catalog layout.
		naturalObjectType = ENaturalObjectType
				.getTypeByTypeChar(_listDirProperties.getSrcObjType());

		if (naturalObjectType == ENaturalObjectType.RESOURCE) {
			noDefaultAndApplyButton();
			createSizeGroup(composite);
			createSeparator(composite);
			createResourceDateGroup(composite);
		} else if (naturalObjectType == ENaturalObjectType.ERROR) {
			noDefaultAndApplyButton();
			createSizeGroup(composite);
			// The date row and its separator are skipped only when the listing returns exactly the
			// literal "00-00-0000 00:00"; any other string, including an empty one, is shown.
			if (!"00-00-0000 00:00".equals(getListDirProperties() //$NON-NLS-1$
					.getSrcDateTime())) {
				createSeparator(composite);
				createErrMsgDateGroup(composite);
			}
		} else if (getListDirProperties().isMainframe()
				&& (getNdvObject().getSystemFile().getKind() == 6 || getNdvObject()
						.isLinkedDdm())) {
			noDefaultAndApplyButton();
			createDdmCatalogGroup(composite);
		} else {
			createSourceGroup(composite);
			createSeparator(composite);
			createCatalogGroup(composite);
			createSeparator(composite);
			createAttributesGroup(composite);
			// Bit test on the object kind: kind 3 or 1 passes, kind 2 or 0 does not, and the
			// latter case hides Default/Apply because there is nothing to edit.
			if (getSourceCodePage() != null
					&& (getNdvObject().getKind() & 1) == 1) {
				try {
					IPalTypeCP[] codePages = getNdvObject().getNaturalServer()
							.getCodePages(); 
					// When the server reports no code pages, or the lookup throws, no encoding
					// group is built, yet Default/Apply are not hidden on this path.
					if (codePages != null) {
						setEncodingGroupDisplayed(true);
						setDefaultCodePage(getNdvObject().getNaturalServer().getPalProperties().getDefaultCodePage());
						createEncodingGroup(composite, codePages);
					}
				} catch (IOException e) {
					NaturalLog.logError(e);
				} catch (PalResultException e) {
					NaturalLog.logError(e);
				}
			} else {
				noDefaultAndApplyButton();
			}
		}

		return composite;
	}

	/**
	 * An empty source user is treated as "no source": the four rows are still created with blank
	 * values, so the grid keeps the same rows either way.
	 */
	private void createSourceGroup(Composite parent) {

		IListDir _listDirProperties = getListDirProperties();

		if (!(_listDirProperties.getSrcUser().isEmpty())) {
			createControlPair(parent, GlobalStrings.SOURCE_USER_ID,
					_listDirProperties.getSrcUser());
			createControlPair(parent, GlobalStrings.SOURCE_DATE,
					_listDirProperties.getSrcDateTime());
			createControlPair(parent, GlobalStrings.SOURCE_SIZE,
					PropertyUtil.buildSizeString(_listDirProperties
							.getSrcSize()));
			createControlPair(parent, GlobalStrings.PROGRAMMING_MODE,
					getListDirProperties().getSrcProgMode());
		} else {
			createControlPair(parent, GlobalStrings.SOURCE_USER_ID, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.SOURCE_DATE, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.SOURCE_SIZE, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.PROGRAMMING_MODE, ""); //$NON-NLS-1$
		}

	}

	/**
	 * Single row whose value is the source size formatted by PropertyUtil.buildSizeString.
	 */
	private void createSizeGroup(Composite parent) {

		createControlPair(
				parent,
				GlobalStrings.SIZE,
				PropertyUtil.buildSizeString(getListDirProperties().getSrcSize()));
	}

	/**
	 * For resources the source date/time is shown as the creation date and the access date/time as
	 * last access.
	 */
	private void createResourceDateGroup(Composite parent) {
		IListDir _listDirProperties = getListDirProperties();

		createControlPair(parent, GlobalStrings.CREATED,
				_listDirProperties.getSrcDateTime());
		createControlPair(parent, GlobalStrings.LAST_ACCESS,
				_listDirProperties.getAccDateTime());
	}

	private void createErrMsgDateGroup(Composite parent) {
		createControlPair(parent, GlobalStrings.DATE,
				getListDirProperties().getSrcDateTime());
	}

	/**
	 * Same pattern as createSourceGroup, keyed on an empty catalog user and using the catalog size
	 * field.
	 */
	private void createCatalogGroup(Composite parent) {
		IListDir _listDirProperties = getListDirProperties();

		if (!(_listDirProperties.getCatUser().isEmpty())) {
			createControlPair(parent, GlobalStrings.CATALOG_USER_ID,
					_listDirProperties.getCatUser());
			createControlPair(parent, GlobalStrings.CATALOG_DATE,
					_listDirProperties.getCatDateTime());
			createControlPair(parent, GlobalStrings.CATALOG_SIZE,
					PropertyUtil.buildSizeString(_listDirProperties
							.getCatBPSize()));
			createControlPair(parent, GlobalStrings.PROGRAMMING_MODE,
					getListDirProperties().getCatProgMode());
		} else {
			createControlPair(parent, GlobalStrings.CATALOG_USER_ID, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.CATALOG_DATE, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.CATALOG_SIZE, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.PROGRAMMING_MODE, ""); //$NON-NLS-1$
		}
	}

	/**
	 * DDM catalog rows are read from the source fields; a source size of 0 means no catalog data
	 * and yields three blank rows.
	 */
	private void createDdmCatalogGroup(Composite parent) {
		IListDir _listDirProperties = getListDirProperties();

		if (_listDirProperties.getSrcSize() != 0) {
			createControlPair(parent, GlobalStrings.CATALOG_USER_ID,
					_listDirProperties.getSrcUser());
			createControlPair(parent, GlobalStrings.CATALOG_DATE,
					_listDirProperties.getSrcDateTime());
			createControlPair(parent, GlobalStrings.CATALOG_SIZE,
					PropertyUtil.buildSizeString(_listDirProperties
							.getSrcSize()));
		} else {
			createControlPair(parent, GlobalStrings.CATALOG_USER_ID, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.CATALOG_DATE, ""); //$NON-NLS-1$
			createControlPair(parent, GlobalStrings.CATALOG_SIZE, ""); //$NON-NLS-1$
		}
	}

	/**
	 * Adds no rows, so the separator before it ends the panel.
	 */
	private void createAttributesGroup(Composite parent) {
		// not yet considered
	}

	/**
	 * Both widgets take the composite's font. SWT's Text.setText rejects null, so every caller
	 * must pass a non-null value, which is why the empty branches pass "".
	 */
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
		// BEGINNING keeps the value only as wide as its text while the cell still grabs the spare
		// width.
		gd.horizontalAlignment = GridData.BEGINNING;
		textField.setLayoutData(gd);

		// The widget background makes the read-only field look like a label while its text stays
		// selectable.
		textField.setBackground(textField.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		textField.setFont(font);
	}

	@Override
	public void initializeCodePage() {
		// Restores the code page saved by setDefaultCodePage in createContents.
		initializeCodePage(getDefaultCodePage());
	}
}
