/*
 * Property page that delegates its body to a details-contents object chosen from the object's
 * listing: PAL contents when the listing holds PAL properties, utility-buffer contents otherwise.
 * The chosen object also supplies the page message and decides whether Default/Apply are shown. OK
 * and Defaults are routed through it for code page handling.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.server.external.IListDir;

import org.eclipse.swt.widgets.Composite;

public class ObjectDetailsPropertyPage extends AbstractObjectPropertyPage {

	/**
	 * Stays null when no listing was available; performOk and performDefaults check for that.
	 */
	AbstractObjectDetailsContents objectDetailsContents;

	@Override
	protected Composite createContents(Composite parent) {

		Composite composite = null;

		IListDir listDirProperties = getListDirProperties();
		if (listDirProperties != null) {
			if (listDirProperties.isPALProperties()) {
				objectDetailsContents = new ObjectDetailsPALContents(
						getNdvObject(), listDirProperties, getSourceCodePage());
			} else {
				objectDetailsContents = new ObjectDetailsUtilityBufferContents(
						getNdvObject(), listDirProperties, getSourceCodePage());
			}

			composite = objectDetailsContents.createContents(parent);

			setMessage(objectDetailsContents.getMessage(),
					objectDetailsContents.getMessageType());

			if (!objectDetailsContents.showDefaultAndApplyButton()) {
				noDefaultAndApplyButton();
			}
		} else {
			// Without a listing the page shows the stored error message and returns a null body.
			setMessage(errorMessage, errorMessageType);
		}

		return composite;
	}

	@Override
	public boolean performOk() {
		// OK proceeds to the base handling when there is no contents object or handleCodePage
		// returns true. A false result returns false without calling super.performOk.
		return (objectDetailsContents == null
				|| objectDetailsContents.handleCodePage() ? super.performOk()
				: false);
	}

	@Override
	protected void performDefaults() {
		// Only resets the code page, and only when the encoding group was built;
		// super.performDefaults is not called.
		if (objectDetailsContents != null
				&& objectDetailsContents.isEncodingGroupDisplayed()) {
			objectDetailsContents.initializeCodePage();
		}
	}
}
