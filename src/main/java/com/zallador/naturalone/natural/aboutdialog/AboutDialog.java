/*
 * Shows a resizable about dialog with only an OK button and hands all of its content to
 * ZalladorAboutPage. The product name is read once in the constructor and is used both for the
 * page and for the window title. close lets the page close before the dialog itself closes.
 */
package com.zallador.naturalone.natural.aboutdialog;

import com.zallador.naturalone.natural.branding.Messages;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The about dialog of the product: the legal text and the installed products, by provider.
 */
public class AboutDialog extends TrayDialog {

	private final String productName;
	private final ZalladorAboutPage aboutPage;

	public AboutDialog(Shell parentShell) {
		super(parentShell);
		IProduct product = Platform.getProduct();
		// Without a defined product, or one without a name, the name is "" and the title binds to
		// an empty name.
		productName = product != null && product.getName() != null ? product.getName() : ""; //$NON-NLS-1$
		aboutPage = new ZalladorAboutPage(new AboutFeaturesButtonManager(), productName, this);
		// The style must be set before the shell is created, so it is added here rather than in
		// configureShell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS.bind(Messages.AboutDialog_Title, productName));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The page builds its controls inside the area the superclass created.
		aboutPage.createDialogArea(area);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	public boolean close() {
		// The page closes first, while super.close has not yet disposed the shell.
		aboutPage.close();
		return super.close();
	}
}
