/*
 * Tabbed property section that shows an object's name, long name, type and library in an "Object"
 * group, and its database id, file number and path or database type in a "Location" group.
 * setInput records the selected INdvObject and caches its system file and PAL properties. It sets
 * bDoRefresh only when the selection is a different instance. refresh then disposes and rebuilds
 * both groups, because the long-name row and the path label depend on the object. It fills the
 * values and relays out the page.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ObjectPropertyTab extends AbstractPropertySection {

	// ------------------------------------------------------------------------

	private INdvObject ndvViewObjectNode;
	/**
	 * Cached per selected object in setInput, not rebuilt on every refresh.
	 */
	private IPalTypeSystemFile systemFile;
	private IPalProperties palProperties;
	/**
	 * Value widgets are recreated on every rebuilding refresh; the labels next to them are not
	 * kept.
	 */
	private CLabel dbid;
	private CLabel fnr;
	private CLabel path;

	private CLabel name;
	/**
	 * Created only for types that have a long name, so it is null or left from an earlier object
	 * for other types.
	 */
	private CLabel lname;
	private CLabel type;
	private CLabel library;

	/**
	 * True initially so the first refresh builds; setInput then sets it for each selection.
	 */
	private boolean bDoRefresh = true;

	private Composite composite;
	private Group nameGroup;
	private Group identGroup;
	/**
	 * Kept so refresh can relay out the page's parent after rows change.
	 */
	private TabbedPropertySheetPage tabbedPropertySheetPage;

	private static final String OBJECT = Messages.ObjectPropertyTab_Object;

	// ------------------------------------------------------------------------

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {

		super.createControls(parent, tabbedPropertySheetPage);
		// The groups created here have no rows yet; the first rebuilding refresh replaces them.
		this.tabbedPropertySheetPage = tabbedPropertySheetPage;
		composite = getWidgetFactory().createFlatFormComposite(parent);
		nameGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(),
				OBJECT);
		identGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(),
				GlobalStrings.LOCATION, nameGroup);
	}

	// ------------------------------------------------------------------------

	public void createNameControls(Composite parent) {
		CLabel tmpLabel;

		// Each later label call is passed the previous row's label, and each value is passed its
		// own label.
		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
				getWidgetFactory(), GlobalStrings.NAME);
		name = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(),
				"", tmpLabel); //$NON-NLS-1$

		// Must use the same type list as refresh, which writes lname under that condition;
		// otherwise lname would be null or stale there.
		if (ndvViewObjectNode.getType() == 256
				|| ndvViewObjectNode.getType() == 524288
				|| ndvViewObjectNode.getType() == 1024
				|| ndvViewObjectNode.getType() == 8) {
			tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
					getWidgetFactory(), GlobalStrings.LONG_NAME, tmpLabel);
			lname = PropertyUtil.createTabPropertyValue2(parent,
					getWidgetFactory(), "", tmpLabel); //$NON-NLS-1$
		}

		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
				getWidgetFactory(), GlobalStrings.TYPE, tmpLabel);
		type = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(),
				"", tmpLabel); //$NON-NLS-1$

		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
				getWidgetFactory(), GlobalStrings.LIBRARY, tmpLabel);
		library = PropertyUtil.createTabPropertyValue2(parent,
				getWidgetFactory(), "", tmpLabel); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------------

	public void createIdentControls(Composite parent) {
		CLabel tmpLabel;

		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
				getWidgetFactory(), GlobalStrings.DBID);
		dbid = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(),
				"", tmpLabel); //$NON-NLS-1$

		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
				getWidgetFactory(), GlobalStrings.FNR, tmpLabel);
		fnr = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(),
				"", tmpLabel); //$NON-NLS-1$

		// Same label choice as ObjectPropertyPage: PATH unless PAL properties exist with NDV type
		// 1.
		if (palProperties == null) {
			tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
					getWidgetFactory(), GlobalStrings.PATH, tmpLabel);
		} else if (palProperties.getNdvType() == 1) {
			tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
					getWidgetFactory(), GlobalStrings.DATABASE_TYPE, tmpLabel);
		} else {
			tmpLabel = PropertyUtil.createTabPropertyLabel2(parent,
					getWidgetFactory(), GlobalStrings.PATH, tmpLabel);
		}

		path = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(),
				"", tmpLabel); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------------

	@Override
	public void refresh() {
		// A re-selection of the same object leaves the existing widgets and values untouched.
		if (bDoRefresh) {
			// Old groups are disposed because their row set may differ for the new object.
			if (nameGroup != null) {
				nameGroup.dispose();
				nameGroup = null;
			}
			if (identGroup != null) {
				identGroup.dispose();
				identGroup = null;
			}

			nameGroup = PropertyUtil.createTabGroup(composite,
					getWidgetFactory(), OBJECT);
			createNameControls(nameGroup);
			identGroup = PropertyUtil.createTabGroup(composite,
					getWidgetFactory(), GlobalStrings.LOCATION, nameGroup);
			createIdentControls(identGroup);

			// Linked DDMs read location from the server's system file 6. If that lookup throws or
			// returns null, dbid, fnr, library and path keep the empty text from construction;
			// there is no fallback to the object's own system file.
			if (ndvViewObjectNode.isLinkedDdm()) {
				try {
					IPalTypeSystemFile fddmSystemFile = ndvViewObjectNode
							.getNaturalServer().getSystemFile(6);
					if (fddmSystemFile != null) {
						dbid.setText(Integer.valueOf(
								fddmSystemFile.getDatabaseId()).toString());
						fnr.setText(Integer.valueOf(
								fddmSystemFile.getFileNumber()).toString());
						library.setText(GlobalStrings.NOT_APPLICABLE);
						path.setText(fddmSystemFile.getLocation());
					}
				} catch (Exception e) {
					NaturalLog.logError(e);
				}
			} else {
				dbid.setText(Integer.valueOf(systemFile.getDatabaseId())
						.toString());
				fnr.setText(Integer.valueOf(systemFile.getFileNumber())
						.toString());
				// A kind-6 system file shows "not applicable" for the library.
				if (systemFile.getKind() == 6) {
					library.setText(GlobalStrings.NOT_APPLICABLE);
				} else {
					library.setText(ndvViewObjectNode.getLibrary());
				}
				path.setText(systemFile.getLocation());
			}

			// Type 8 prefers a non-empty short name, as in ObjectPropertyPage.
			if (ndvViewObjectNode.getType() == 8) {
				String shortName = ndvViewObjectNode.getObjectShortName();
				if (shortName != null && shortName.length() > 0) {
					name.setText(shortName);
				} else {
					name.setText(ndvViewObjectNode.getObjectName());
				}
			} else {
				name.setText(ndvViewObjectNode.getObjectName());
			}

			// Matches the condition under which createNameControls created lname.
			if (ndvViewObjectNode.getType() == 256
					|| ndvViewObjectNode.getType() == 524288
					|| ndvViewObjectNode.getType() == 1024
					|| ndvViewObjectNode.getType() == 8) {
				lname.setText(ndvViewObjectNode.getObjectLongName());
			}

			String typeName = ObjectType.getInstanceIdName().get(
					ndvViewObjectNode.getType());
			// Type 8 formats the type name with the object's database id and file number.
			if (ndvViewObjectNode.getType() == 8) {
				type.setText(String.format(GlobalStrings.FORMATTER_TYPE_DBID_FNR, typeName,
						ndvViewObjectNode.getDbid(), ndvViewObjectNode.getFnr()));
			} else {
				type.setText(typeName);
			}

			// Both the section and the sheet page's parent are relaid out, because the rebuilt
			// groups can have a different number of rows.
			composite.layout(true, true);
			tabbedPropertySheetPage.getControl().getParent()
					.layout(true, true);
		}
	}

	// ------------------------------------------------------------------------

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Eclipse's Assert.isTrue throws when the selection is not structured or its first element
		// is not an INdvObject.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof INdvObject);

		// Identity comparison: the same instance disables the rebuild, and a different one
		// re-reads the system file and PAL properties.
		if (ndvViewObjectNode == (INdvObject) input) {
			bDoRefresh = false;
		} else {
			bDoRefresh = true;
			ndvViewObjectNode = (INdvObject) input;
			systemFile = ndvViewObjectNode.getSystemFile();
			palProperties = ndvViewObjectNode.getNaturalServer()
					.getPalProperties();
		}
	}

}
