/*
 * Shows the connection settings of a selected NDV root node in a tabbed property sheet.
 * createControls builds two groups of caption and value label pairs whose values start empty.
 * setInput keeps the connection of the selected root, and refresh copies that connection's
 * environment, user ID, host, session parameters and port into the value labels. While no
 * connection is held, refresh writes nothing and the labels keep their previous text.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * EnvironmentPropertyTab implements the property tab for Environment Connection
 * in the NDV View.
 */
public class EnvironmentPropertyTab extends AbstractPropertySection {

	private CLabel ndvEnv;
	private CLabel ndvHost;
	private CLabel ndvUid;
	private CLabel ndvSessionParameter;
	private CLabel encoding;
	private INdvRoot ndvViewRootNode;
	/**
	 * Set only by setInput for a single-element selection and null otherwise, which is what
	 * refresh tests before touching any label.
	 */
	private INdvConnection ndvConnection;
	private CLabel ndvPort;

	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	@Override()
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		// Needed to leverage property sheet architecture
		super.createControls(parent, tabbedPropertySheetPage);

		// One composite holds both groups, so the server and startup groups share a single flat
		// form layout.
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);

		Group leftGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_NaturalServerConnection);
		createServerControls(leftGroup);

		Group rightGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_Startup, leftGroup);

		createStartupControls(rightGroup);
	}

	/**
	 * Creates the labels for environment name, host name and port number.
	 *
	 * @param parent
	 *            the parent composite
	 */
	public void createServerControls(Composite parent) {
		CLabel tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_EnvironmentName);
		// Each value label starts with empty text and receives its caption label, pairing the two;
		// refresh fills in the text later.
		ndvEnv = (PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel));

		// Passing the previous caption label into the next caption call chains the rows of this
		// group one below the other.
		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_HostName, tmpLabel);
		ndvHost = (PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel));

		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_PortNumber, tmpLabel);
		ndvPort = (PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel));
	}

	/**
	 * Creates the labels for session parameters and user ID.
	 *
	 * @param parent
	 *            the parent composite
	 */
	public void createStartupControls(Composite parent) {
		CLabel tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_SessionParameters);
		ndvSessionParameter = (PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(),
				"", tmpLabel));

		tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_UserID, tmpLabel);
		ndvUid = (PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "",
				tmpLabel));
	}

	/**
	 * Creates the label for the default code page.
	 *
	 * @param parent
	 *            the parent composite
	 */
	public void createVersionControls(Composite parent) {
		// Here the value label is created first and its caption receives it as the reference
		// control, the reverse of the order used in createServerControls.
		encoding = PropertyUtil.createTabPropertyValue(parent, getWidgetFactory(), "", PropertyUtil.VALUE_LEFTPOS_CENTER);
		
		PropertyUtil.createTabPropertyLabel(parent, getWidgetFactory(),
				Messages.EnvironmentPropertyTab_DefaultCodePage, encoding);
	}

	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#refresh()
	 */
	@Override()
	public void refresh() {
		if (ndvConnection != null) {
			ndvEnv.setText(ndvConnection.getEnvironment());
			ndvUid.setText(ndvConnection.getUid());
			ndvHost.setText(ndvConnection.getHost());
			ndvSessionParameter.setText(ndvConnection.getSessionParameter());
			// The port is an int, so it is boxed and turned into text, for example 4711 becomes
			// "4711".
			ndvPort.setText(Integer.valueOf(ndvConnection.getPort()).toString());
		}
	}

	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	@Override()
	public void setInput(IWorkbenchPart workBenchPart, ISelection selection) {
		super.setInput(workBenchPart, selection);
		// Assert.isTrue throws if the selection is not structured or its first element is not an
		// INdvRoot, and this check comes before the size test, so even a multi-selection must
		// start with a root node.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object curElement = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(curElement instanceof INdvRoot);
		// Only a single selected root sets a connection; with several elements the connection is
		// cleared and refresh leaves the labels unchanged.
		if (((IStructuredSelection) selection).size() == 1) {
			ndvViewRootNode = (INdvRoot) curElement;
			// The connection object is fetched once per selection, and each refresh reads its
			// current values again.
			ndvConnection = ndvViewRootNode.getNaturalServer().getNdvConnection();
		} else
			ndvConnection = null;
	}
}
