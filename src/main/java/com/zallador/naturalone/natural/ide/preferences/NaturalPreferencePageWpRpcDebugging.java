package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for specifying the host name and port number of the debug
 * attach server.
 */
public class NaturalPreferencePageWpRpcDebugging extends PreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Reported by getPort when the store holds the default for the port key, and put in the field
	 * by performDefaults.
	 */
	private static final int DEFAULT_DAS_PORT = 2500;

	private Group groupAttachServer;
	private Group groupSecurity;

	private Label labelHost;
	private Text textHost;

	private Label labelPort;
	private Text textPort;

	private Button useAttachServer;

	private Button useTLS;

	private boolean dialogChanged = false;

	private IPreferenceStore naturalPreferenceStore = null;

	@Override
	public void createControl(Composite parent) {
		// The Apply button only exists after super.createControl, so it can only be disabled after
		// that call.
		super.createControl(parent);
		// prevent "Apply" button from being enabled after setting the focus of
		// the dialog
		getApplyButton().setEnabled(false);
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		createGroupDasServer(parent);

		createGroupGrapVertical(parent);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90047");
		return parent;
	}
	
	/**
	 * Adds an empty composite that takes up the remaining vertical space below the groups.
	 */
	private void createGroupGrapVertical(Composite parent){
		
		Composite composite = new Composite(parent, SWT.NONE); 
		GridLayout layout = new GridLayout();	
		composite.setLayout(layout);
		
		GridData data = new GridData (GridData.GRAB_VERTICAL);
		 data.verticalAlignment = GridData.FILL;
		 data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);
	}

	/**
	 * Creates the debug attach server and security groups within the panel.
	 * 
	 * @param parent
	 *            the parent within which this group is to be created
	 */
	private void createGroupDasServer(Composite parent) {
		// Debug attach server group
		useAttachServer = new Button(parent, SWT.CHECK);
		useAttachServer.setText("&Use debug attach server"); // $NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		useAttachServer.setLayoutData(gd);

		groupAttachServer = new Group(parent, SWT.NONE);
		groupAttachServer.setText("Debug attach server"); // $NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		groupAttachServer.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;

		groupAttachServer.setLayout(gridLayout);
		labelHost = new Label(groupAttachServer, SWT.NONE);
		labelHost.setText("&Host name:"); // $NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 110;
		labelHost.setLayoutData(gd);

		textHost = new Text(groupAttachServer, SWT.SINGLE | SWT.BORDER);
		textHost.setTextLimit(64);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		textHost.setLayoutData(gd);
		textHost.setFocus();

		textHost.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Drops whitespace-only text inserted at the start of the field, so the host
				// cannot begin with blanks; blanks typed elsewhere still pass.
				if (e.start == 0 && e.text.trim().length() == 0)
					e.text = "";
			}
		});

		labelPort = new Label(groupAttachServer, SWT.NONE);
		labelPort.setText("&Port number:"); // $NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		labelPort.setLayoutData(gd);

		textPort = new Text(groupAttachServer, SWT.SINGLE | SWT.BORDER);
		// Five digits allow up to 99999, so the modify listener still has to check the 1 - 65535
		// range.
		textPort.setTextLimit(5);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textPort.setLayoutData(gd);

		textPort.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Rejects any insertion that is not all digits, so pasting "80a" inserts nothing;
				// a deletion carries empty text, which stays empty, so deleting still works.
				if (!e.text.matches("[0-9]{1,5}")){
					e.text = "";
				}
			}
		});

		// Security group
		groupSecurity = new Group(parent, SWT.NONE);
		groupSecurity.setText("Security"); // $NON-NLS-1$
		gridLayout = new GridLayout();
		groupSecurity.setLayout(gridLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		groupSecurity.setLayoutData(gd);

		useTLS = new Button(groupSecurity, SWT.CHECK);
		useTLS.setText("&Use SSL/TLS"); // $NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		useTLS.setLayoutData(gd);

		// Runs before the listeners below are added, so loading the stored values into the fields
		// does not mark the dialog changed.
		updateAttachServer();

		// add listeners

		textHost.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				useAttachServerChanged(true);
			}
		});

		textPort.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String tStr = textPort.getText();
				if (tStr.length() > 0) {
					if (tStr.matches("[0-9]{1,5}")) {
						try {
							// Rejects "0" and values such as "70000"; returning here skips
							// useAttachServerChanged, so the error stays shown and the page stays
							// invalid.
							if (Integer.parseInt(tStr) < 1
									|| Integer.parseInt(tStr) > 65535){
								updateStatus("Port number is not in range 1 - 65535");
								return;
							} else {
								useAttachServerChanged(true);
							}
						} catch (NumberFormatException nfe) {
							updateStatus("Port number is not in range 1 - 65535");
							return;
						}
					} else {
						updateStatus("Port number is not in range 1 - 65535");
						return;
					}
				} else {
					// An empty port is an error only while the attach server is in use.
					if (useAttachServer.getSelection()) {
						updateStatus("Port number is not in range 1 - 65535"); // $NON-NLS-1$
						return;
					}
					useAttachServerChanged(true);
				}

			}
		});

		useTLS.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				getApplyButton().setEnabled(true);
			}
		});

		useAttachServer.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				useAttachServerChanged(true);
			}

			public void widgetSelected(SelectionEvent e) {
				useAttachServerChanged(true);
			}
		});
	}

	/**
	 * Marks the dialog as changed or unchanged and enables the host, port and
	 * TLS controls according to the attach server selection.
	 * 
	 * @param flag
	 *            <code>true</code> if the dialog is to be marked as changed,
	 *            <code>false</code> otherwise
	 */
	private void useAttachServerChanged(boolean flag) {
		// Every caller in this class passes true.
		if (!flag) {
			setDialogChanged(false);
		} else {
			setDialogChanged(true);
		}

		// The text fields are made read-only rather than disabled.
		if (useAttachServer.getSelection()) {
			textHost.setEditable(true);
			textPort.setEditable(true);
			useTLS.setEnabled(true);
		} else {
			textHost.setEditable(false);
			textPort.setEditable(false);
			useTLS.setEnabled(false);
		}

		// Keeps the port range error while the port is out of range; otherwise clears any error
		// message and marks the page valid again.
		String tStr = textPort.getText();
		if (tStr.length() > 0 && (!tStr.matches("[0-9]{1,5}") || Integer.parseInt(tStr) < 1
				|| Integer.parseInt(tStr) > 65535)) {
			updateStatus("Port number is not in range 1 - 65535");
		} else {
			updateStatus(null);
		}
	}

	public static String getLocalDasHost() {
		try {
			// Falls back to "localhost" when the local host name cannot be resolved.
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	private void setDialogChanged(boolean changed) {
		// Before the page's buttons exist there is no Apply button, and the change is not
		// recorded.
		if (getApplyButton() != null) {
			getApplyButton().setEnabled(changed);
			dialogChanged = changed;
		}
	}

	/**
	 * Each failed check sets an error, which makes the page invalid; when both fields are empty,
	 * the last message replaces the first.
	 */
	private void check() {
		if (useAttachServer.getSelection()) {
			if (textHost.getText().trim().isEmpty()) {
				updateStatus("Please specify host name");
				textHost.setFocus();
			}
			if (!textHost.getText().trim().isEmpty() && useAttachServer.getSelection() &&
					textPort.getText().trim().isEmpty()) {
				updateStatus("Please specify port number");
				textPort.setFocus();
			}
			if (textHost.getText().trim().isEmpty() && textPort.getText().trim().isEmpty()) {
				updateStatus("Please specify host name and port number");
				textHost.setFocus();
			}
		}
	};

	/**
	 * Responds to the user pressing the OK button in this page to confirm the
	 * current settings. Implements <code>IPreferencePage.performOk</code>..
	 * <p>
	 * This hook method is called when the Ok button in the preference dialog is
	 * pressed before the preference dialog is closed but after the hooks on
	 * this page have been notified. Note that the preference values may be
	 * updated within the preference store only in this method. If the preference
	 * values are updated earlier (for example, whenever the selection in the
	 * page changes), then the user might cancel the preference dialog and
	 * unexpected events may thereby occur.
	 * </p>
	 * <p>
	 * Subclasses may extend this method to do any processing associated with
	 * this preference page when the Ok button is pressed (for example, saving
	 * additional settings). In this case, the parent implementation should be
	 * called.
	 * </p>
	 * 
	 * @return <code>true</code> if the OK was processed successfully, and
	 *         <code>false</code> to abort
	 */
	public boolean performOk() {
		// check runs first so an empty host or port blocks saving; isValid also reflects a port
		// range error set while typing.
		check();
		if (isValid()) {
			save();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Update the status message field.
	 * 
	 * @param message
	 *            the message to display
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means no error, so the page becomes valid.
		setValid(message == null);
	}

	/**
	 * Responds to this preference page becoming visible or invisible, and
	 * re-enables the "Apply" button if the dialog has been changed.
	 * 
	 * @param visible
	 *            <code>true</code> this page is becoming visible, and
	 *            <code>false</code> it is to be made invisible
	 */
	public void setVisible(boolean visible) {
		// Returning to a page with unsaved changes enables Apply again and clears any error shown.
		if (visible && dialogChanged) {
			getApplyButton().setEnabled(true);
			setValid(true);
			updateStatus(null);
		}
		super.setVisible(visible);
	}

	/**
	 * Applies the settings and disables the "Apply" button.
	 */

	@Override
	protected void performApply() {
		// super.performApply calls performOk, whose save reloads the fields and fires their modify
		// listeners, which enable Apply again; so it is disabled afterwards.
		super.performApply();
		getApplyButton().setEnabled(false);
		getContainer().updateButtons();
	}

	private void save() {
		setAttach(useAttachServer.getSelection());

		setTLS(useTLS.getSelection());

		// A blank host resets the key to its default, which getHost reports as the local host
		// name.
		if (textHost.getText().trim().isEmpty()) {
			setHost(null);
		} else {
			setHost(textHost.getText());
		}

		if (textPort.getText().trim().isEmpty()) {
			setPort((Integer)null);
		} else {
			try {
				// The int overload throws for values outside 0 - 65535, and the port is then reset
				// to its default.
				setPort(Integer.parseInt(textPort.getText()));
			} catch (NumberFormatException e) {
				setPort((Integer)null);
			} catch (NaturalProjectException e) {
				setPort((Integer)null);
			}
		}
		// Reloads the widgets from the store, so an emptied port field shows 2500 again.
		updateAttachServer();
	}

	// for updating UI components from preference storage
	private void updateAttachServer() {
		String stringPort = "";
		String stringHost = "";

		// A port of 0 or below, as getPort returns without a store, is shown as an empty field.
		if (getPort() != null) {
			if (getPort().intValue() <= 0)
				stringPort = "";
			else
				stringPort = Integer.toString(getPort().intValue());
		}

		stringHost = getHost();
		if (stringHost == null) {
			stringHost = "";
		}

		boolean booleanAttachServer = useAttach();
		useAttachServer.setSelection(booleanAttachServer);

		boolean booleanTLS = useTLS().booleanValue();

		useTLS.setSelection(booleanTLS);

		textHost.setText(stringHost);
		textPort.setText(stringPort);

		if (useAttachServer.getSelection()) {
			textHost.setEditable(true);
			textPort.setEditable(true);
			useTLS.setEnabled(true);
		} else {
			textHost.setEditable(false);
			textPort.setEditable(false);
			useTLS.setEnabled(false);
		}
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * @return String
	 */
	public String getHost() {
		// A default host is never read from the store; the local host name is looked up on each
		// call instead.
		if (getNaturalPreferenceStore() != null) {
			if (getNaturalPreferenceStore().isDefault(
					"natural.das.host"))
				return getLocalDasHost();
			else
				return getNaturalPreferenceStore().getString(
						"natural.das.host");
		}
		return getLocalDasHost();
	}

	/**
	 * @param aHostName
	 *            The host name to set
	 */
	public void setHost(String aHostName) {
		if (getNaturalPreferenceStore() != null) {
			// Null or blank names reset the key to its default rather than storing an empty
			// string.
			if (aHostName == null || aHostName.trim().isEmpty()) 
				getNaturalPreferenceStore().setToDefault(
						"natural.das.host");
			else
				getNaturalPreferenceStore().setValue(
						"natural.das.host", aHostName);
		}
	}

	/**
	 * Returns the stored port ID, the default port if none is stored, or 0 if
	 * there is no preference store.
	 * 
	 * @return Integer
	 */
	public Integer getPort() {
		if (getNaturalPreferenceStore() != null) {
			if (getNaturalPreferenceStore().isDefault(
					"natural.das.port"))
				return DEFAULT_DAS_PORT;
			else
				return getNaturalPreferenceStore().getInt(
						"natural.das.port");
		}
		// 0 means that no preference store is available.
		return 0;
	}

	/**
	 * @param aPortID
	 *            The port ID to set
	 * 
	 * @throws NaturalProjectException
	 *             -- aPortID is invalid
	 */
	public void setPort(int aPortID) throws NaturalProjectException {
		// Accepts 0, although the page's port field rejects it.
		if (aPortID < 0 || aPortID > 65535) {
			throw new NaturalProjectException(
					NaturalProjectException.ERROR_INVALIDPORT,
					NaturalProjectException.KIND_ERROR,
					"specified port ID is invalid");
		} else {
			if (getNaturalPreferenceStore() != null)
				getNaturalPreferenceStore().setValue(
						"natural.das.port", aPortID);
		}
	}

	public void setPort(Integer aPortID) {
		if (getNaturalPreferenceStore() != null) {
			// Null resets the key to its default, which getPort reports as 2500.
			if (aPortID == null)
				getNaturalPreferenceStore().setToDefault(
						"natural.das.port");
			else
				getNaturalPreferenceStore().setValue(
						"natural.das.port",
						aPortID.toString());
		}
	}

	public Boolean useTLS() {
		if (getNaturalPreferenceStore() != null)
			return getNaturalPreferenceStore().getBoolean(
					"natural.das.ssl");
		else
			return false;
	}

	public void setTLS(Boolean tlsActive) {
		if (getNaturalPreferenceStore() != null) {
			getNaturalPreferenceStore().setValue(
					"natural.das.ssl", tlsActive.booleanValue());
		}
	}

	public boolean useAttach() {
		if (getNaturalPreferenceStore() != null)
			return getNaturalPreferenceStore().getBoolean(
					"runtime.das.active");
		else
			return false;
	}

	/**
	 * @param aAttach
	 *            The attach to set
	 */
	public void setAttach(boolean aAttach) {
		if (getNaturalPreferenceStore() != null)
			getNaturalPreferenceStore()
					.setValue(
							"runtime.das.active",
							aAttach);
	}

	private IPreferenceStore getNaturalPreferenceStore() {
		// Fetched on first use and cached; if the lookup gives null, it is tried again on the next
		// call, and every accessor falls back while it stays null.
		if (naturalPreferenceStore == null) {
			naturalPreferenceStore = NaturalPreferenceContext
					.getPreferenceStore();
		}
		return naturalPreferenceStore;
	}

	/**
	 * Performs default processing.
	 * 
	 * This method can be called when the user has performed some interaction
	 * that should cause the defaults to be reestablished. For example; The user
	 * clicking on the Defaults button or selecting a new page in the wizard.
	 */

	@Override
	protected void performDefaults() {
		super.performDefaults();

		// Only the widgets are reset; the store is unchanged until OK or Apply. Setting the texts
		// fires the modify listeners, which mark the dialog changed.
		useAttachServer.setSelection(false);
		textHost.setText(getLocalDasHost());
		textPort.setText(Integer.toString(DEFAULT_DAS_PORT));
		useTLS.setSelection(false);

	}

}
