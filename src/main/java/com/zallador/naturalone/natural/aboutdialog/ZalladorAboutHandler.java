/*
 * Opens the about dialog on the active shell, but only when the running product's id equals
 * ZalladorAboutPage.SOFTWARE_AG_PRODUCT_ID; for any other product, or none, it returns null.
 */
package com.zallador.naturalone.natural.aboutdialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.handlers.HandlerUtil;

public class ZalladorAboutHandler extends AbstractHandler {

	/**
	 * Opens the about dialog if the running product is the Natural ONE product.
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IProduct product = Platform.getProduct();
		// The null check runs first so getId is never called when no product is defined.
		if (product == null || !product.getId().equals(ZalladorAboutPage.SOFTWARE_AG_PRODUCT_ID)) {
			return null;
		}
		// getActiveShellChecked throws ExecutionException when the event has no active shell;
		// otherwise the dialog's open result is returned.
		return new AboutDialog(HandlerUtil.getActiveShellChecked(event)).open();
	}
}
