package com.zallador.naturalone.natural.common.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Contains Security settings: Use SSL, Use OIDC.
 * <p>
 */
public class GroupSSLSecurity {

	private Button buttonUseSSL;
	private Button buttonUseOIDC;

	/**
	 * Constructor
	 * 
	 * @param parent			Parent composite
	 * @param style				Style of the layout data
	 * @param isSslActive		Is SSL is active?
	 * @param isOIDCActive		Is OIDC active?
	 * @param selectionListener	Selection listener for SSL and OIDC activity change
	 */
	public GroupSSLSecurity(Composite parent, int style, boolean isSslActive, boolean isOIDCActive, SelectionListener selectionListener) {

		// Group
		Group groupSecurity = new Group(parent, SWT.NONE);
		groupSecurity.setText(Messages.GroupSSLSecurity_Security);
		// The style argument is applied to the layout data only; the group widget itself is always
		// created with SWT.NONE.
		GridData gd = new GridData(style);
		groupSecurity.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 9;
		gridLayout.marginWidth = 9;
		gridLayout.numColumns = 1;
		groupSecurity.setLayout(gridLayout);
		
		// Button for SSL
		buttonUseSSL = new Button(groupSecurity, SWT.CHECK);
		buttonUseSSL.setText(Messages.GroupSSLSecurity_UseSslTls);
		buttonUseSSL.setSelection(isSslActive);
		// A null listener is allowed. The same listener is attached to both checkboxes, so it must
		// tell them apart by the event source.
		if (selectionListener != null) {
			buttonUseSSL.addSelectionListener(selectionListener);
		}

		// Button for OIDC
		buttonUseOIDC = new Button(groupSecurity, SWT.CHECK);
		// Unlike the SSL label, this text is a literal and does not come from Messages.
		buttonUseOIDC.setText("Use OIDC Authentication");
		buttonUseOIDC.setSelection(isOIDCActive);
		if (selectionListener != null) {
			buttonUseOIDC.addSelectionListener(selectionListener);
		}
	}

	
	/**
	 * Is SSL active?
	 * 
	 * @return	true if active
	 */
	public boolean isSslActive() {
		
		// SWT widgets may only be read on the UI thread and before they are disposed.
		return buttonUseSSL.getSelection();
	}

	
	/**
	 * Activate or deactivate the SSL
	 * 
	 * @param isSslActive		Is SSL active?
	 */
	public void setSslActive(boolean isSslActive) {
		
		buttonUseSSL.setSelection(isSslActive);
	}
	
	/**
	 * Is OIDC active?
	 * 
	 * @return	true if active
	 */
	public boolean isOIDCActive() {

		return buttonUseOIDC.getSelection();
	}


	/**
	 * Activate or deactivate the OIDC
	 *
	 * @param isOIDCActive		Is OIDC active?
	 */
	public void setOIDCActive(boolean isOIDCActive) {

		buttonUseOIDC.setSelection(isOIDCActive);
	}

	/**
	 * Enable or disable the SSL button
	 * 
	 * @param isEnabled		Is SSL enabled?
	 */
	public void setEnabled(boolean isEnabled) {
		
		// Only the SSL checkbox is affected; the OIDC checkbox stays enabled.
		buttonUseSSL.setEnabled(isEnabled);
	}


}
