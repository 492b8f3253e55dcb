/*
 * Builds an SWT panel of three collapsible sections (config server, TLS truststore, OIDC) and
 * gives outside code getters and setters for every value in them. The constructor builds the
 * sections in a fixed order and then runs updateWidgetEnablement, which the two "use" checkboxes
 * also call so that the enabled state follows their selection. The refresh button calls
 * loadOneConfigfromSrv, which reads settings through ConfigReader and DownloadConfigFile, keeps
 * them in the config fields and copies them into the TLS and OIDC widgets. The caller's selection
 * and modify listeners are attached to the input widgets so that a hosting page is told of every
 * edit.
 */
package com.zallador.naturalone.natural.common.ui.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.tools.CxValidations;

import java.io.File;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Defines a Textfield and depending on this
 * a password field to enter information used during ssl authentication
 *
 */
public class CompositeSSLAuthentication {

	/**
	 * Used as the widthHint, in pixels, of the config server URL field and the truststore path
	 * field.
	 */
	private static final int MAX_TEXTFIELD_SIZE = 100;

	private ExpandableComposite expandableCfgServer;

	private ExpandableComposite expandableTls;

	private ExpandableComposite expandableOidc;

	private Button buttonUseCfgServer;

	private Button refreshCfgButton;

	private Text textCfgServer;

	private Text textCfgSrvUser;

	private Text textCfgSrvPassword;

	private Button rejectUntrustedOneConfigServer;

	private Label configServerInfoLable;

	private Group groupSSLAuthentication;

	private Text textTruststore;

	private Text textTruststorePwd;

	private Button rejectUntrustedNdvServer;

	private Group groupOidc;

	private Button buttonUseOidc;

	private Text textIssuerUrl;

	private Text textClientId;

	private Text textClientSecret;

	private Text textUserClaim;

	private Text textUserClaimRegex;

	/**
	 * Local path of the truststore file unzipped by loadOneConfigfromSrv; fillTlsWithConfig copies
	 * it into textTruststore.
	 */
	private String trustStorePath;

	/**
	 * Last OIDC settings read from the config server; null until a refresh gets that far.
	 */
	private OidcSrvConfig oidcServerConfig;

	/**
	 * Last TLS settings read from the config server; null until a refresh succeeds, and read by
	 * fillTlsWithConfig.
	 */
	private TlsSrvConfig tlsServerConfig;


	/**
	 * @wbp.parser.entryPoint
	 */
	private void updateWidgetEnablement() {
		// Reads both checkboxes directly, so it must not run until all three init methods have
		// created their widgets; the constructor calls it last for that reason.
		boolean useServerConfig = buttonUseCfgServer.getSelection();
		boolean useOidc = buttonUseOidc.getSelection();

		textCfgServer.setEnabled(useServerConfig);
		refreshCfgButton.setEnabled(useServerConfig);
		textCfgSrvUser.setEnabled(useServerConfig);
		textCfgSrvPassword.setEnabled(useServerConfig);
		rejectUntrustedOneConfigServer.setEnabled(useServerConfig);

		// Expanded widgets are just disabled when config server, but they still be shown
		// to be able to see the results when cfg server is used
		groupOidc.setEnabled(!useServerConfig);
		groupSSLAuthentication.setEnabled(!useServerConfig);
		// Loops over the direct children of each group so that their labels and fields are enabled
		// or disabled one by one. The OIDC checkbox is itself a child of groupOidc, so it is also
		// disabled while the config server is in use.
		for (Control child : groupOidc.getChildren()) {
			child.setEnabled(!useServerConfig);
		}
		for (Control child : groupSSLAuthentication.getChildren()) {
			child.setEnabled(!useServerConfig);
		}

		// Runs after the loops so that an unchecked OIDC box overrides them. If the config server
		// is off and OIDC is off, the loops first enable the five OIDC fields and this block then
		// disables them again.
		if (!useOidc) {
			textIssuerUrl.setEnabled(false);
			textClientId.setEnabled(false);
			textClientSecret.setEnabled(false);
			textUserClaim.setEnabled(false);
			textUserClaimRegex.setEnabled(false);
		}
	}

	/**
	 * Builds a new Font from the system font; the caller owns it and must dispose it, which both
	 * callers do with a dispose listener.
	 */
	private Font getFond(boolean bold, boolean italic, int resize) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// get system font and modify their size or style
		Font defaultFont = display.getSystemFont();
		FontData[] fontData = defaultFont.getFontData();
		for (FontData fd: fontData) {
			// setStyle replaces the whole style, so when both flags are set the italic call runs
			// last and its style is kept.
			if (bold) {
				fd.setStyle(SWT.BOLD);
			}
			if (italic) {
				fd.setStyle(SWT.ITALIC);
			}
			// Subtracts resize from the height, so a negative value enlarges the font: the info
			// label's resize of -1 turns a 9-point system font into 10 points.
			if (resize != 0) {
				fd.setHeight(fd.getHeight() - resize);
			}
		}
		return new Font(display, fontData);
	}

	/**
	 * Returns a shared system colour from the Display, which is why no dispose listener is added
	 * for it, unlike the fonts.
	 */
	private Color getColor(int colorCode) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		return display.getSystemColor(colorCode);
	}


	/**
	 * Creates a twistie section with a bold headline, laid out to fill the width of the
	 * single-column parent. The section still needs a client set before it shows content.
	 */
	private ExpandableComposite getExpandableComposite(Composite composit, String headline) {
		final ExpandableComposite expandable = new ExpandableComposite(composit, SWT.NONE, ExpandableComposite.TWISTIE
				| ExpandableComposite.CLIENT_INDENT);
		expandable.setText(headline);
		expandable.setFont(getFond(true, false, 0));
		// The bold font was created by getFond only for this section, so it is released when the
		// section is disposed.
		expandable.addDisposeListener(e -> {
			expandable.getFont().dispose();
		});
		
		expandable.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		return expandable;
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	private void initConfigServerUi(
			Composite compositeSSLAuth, SelectionListener selectionListener, ModifyListener modifyListener) {
		// Config server
		expandableCfgServer = getExpandableComposite(compositeSSLAuth, Messages.ConfigServer_Headline);

		// The content composite is the section's client; the three-column group inside it holds
		// the fields so that updateWidgetEnablement can walk the group's children.
		Composite groupContent = new Composite(expandableCfgServer, SWT.NONE);
		groupContent.setLayout(new GridLayout());
		
		Group groupCfgServer = new Group(groupContent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		groupCfgServer.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		groupCfgServer.setLayout(gridLayout);

		buttonUseCfgServer = new Button(groupCfgServer, SWT.CHECK);
		buttonUseCfgServer.setText(Messages.ConfigServer_Use);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 3;
		buttonUseCfgServer.setLayoutData(gridData);
		// This internal listener is added before the caller's listener further down, so the
		// enablement is updated before the caller sees the selection.
		buttonUseCfgServer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateWidgetEnablement();
			}
		});

		Label labelCfgServer = new Label(groupCfgServer, SWT.NONE);
		labelCfgServer.setText(Messages.ConfigServer_Url);
		labelCfgServer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textCfgServer = new Text(groupCfgServer, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = MAX_TEXTFIELD_SIZE;
		textCfgServer.setLayoutData(gridData);
		textCfgServer.setFocus();

		refreshCfgButton = new Button(groupCfgServer, SWT.PUSH);
		refreshCfgButton.setText(Messages.ConfigServer_RefreshSymbol);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		refreshCfgButton.setLayoutData(gridData);
		refreshCfgButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs the config server load on the UI thread and reports the outcome in the grey
				// info label below the fields.
				configServerInfoLable.setText(Messages.ConfigServer_InfoLoading);
				try {
					loadOneConfigfromSrv();
					configServerInfoLable.setText(Messages.ConfigServer_InfoSuccess);
				} catch (ConfigServerException e1) {
					// The label shows only the short message between the localized prefix and
					// suffix; the detailed message goes to the log below.
					configServerInfoLable.setText(Messages.ConfigServer_InfoError + e1.getMessage() +Messages.ConfigServer_InfoErrorSymbol);
					String pluginId = NaturalCommonPlugin.getDefault().getBundle().getSymbolicName();
					String detailedMsg = e1.getMessage() + ". " + e1.getDetailedMessage();
					IStatus status = new Status(IStatus.ERROR, pluginId, detailedMsg, e1);
					// StatusManager.LOG only writes the status to the error log and opens no
					// dialog, and only ConfigServerException is caught here, so any other
					// exception leaves this handler.
					StatusManager.getManager().handle(status, StatusManager.LOG);
				}
			}
		});

		Label labelUser = new Label(groupCfgServer, SWT.NONE);
		labelUser.setText("User:"); //$NON-NLS-1$
		labelUser.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textCfgSrvUser = new Text(groupCfgServer, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		textCfgSrvUser.setLayoutData(gridData);

		Label labelPassword = new Label(groupCfgServer, SWT.NONE);
		labelPassword.setText("Password:"); //$NON-NLS-1$
		labelPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textCfgSrvPassword = new Text(groupCfgServer, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		textCfgSrvPassword.setLayoutData(gridData);
		
		rejectUntrustedOneConfigServer = new Button(groupCfgServer, SWT.CHECK);
		rejectUntrustedOneConfigServer.setText(Messages.CompositeSSLAuthentication_AllowOnlyTrustedConnections);
		gridData = new GridData(SWT.BEGINNING);
		gridData.horizontalSpan = 3;
		rejectUntrustedOneConfigServer.setLayoutData(gridData);
		

		configServerInfoLable = new Label(groupCfgServer, SWT.NONE);
		configServerInfoLable.setText(Messages.ConfigServer_InfoReady);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 3;
		configServerInfoLable.setForeground(getColor(SWT.COLOR_DARK_GRAY));
		// Italic at one point larger than the system font; like the section headline font, this
		// font is disposed with the label.
		configServerInfoLable.setFont(getFond(false, true, -1));
		configServerInfoLable.addDisposeListener(e -> {
			configServerInfoLable.getFont().dispose();
		});
		configServerInfoLable.setLayoutData(gridData);

		// Caller listeners are optional; with null, the fields work but nobody outside is told of
		// edits.
		if (modifyListener != null) {
			textCfgServer.addModifyListener(modifyListener);
			textCfgSrvUser.addModifyListener(modifyListener);
			textCfgSrvPassword.addModifyListener(modifyListener);
		}
		if (selectionListener != null) {
			buttonUseCfgServer.addSelectionListener(selectionListener);
			rejectUntrustedOneConfigServer.addSelectionListener(selectionListener);
		}
		
		// Setting the client last hands the finished content to the section so that it can expand
		// and collapse it.
		expandableCfgServer.setClient(groupContent);
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	private void initTlsUi(Composite compositeSSLAuth, SelectionListener selectionListener, ModifyListener modifyListener) {
		expandableTls = getExpandableComposite(compositeSSLAuth, Messages.CompositeSSLAuthentication_Authentication);

		Composite groupContent = new Composite(expandableTls, SWT.NONE);
		groupContent.setLayout(new GridLayout());
		
		groupSSLAuthentication = new Group(groupContent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		groupSSLAuthentication.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		groupSSLAuthentication.setLayout(gridLayout);

		Label labelTruststore = new Label(groupSSLAuthentication, SWT.NONE);
		labelTruststore.setText(Messages.CompositeSSLAuthentication_TruststorePath);
		labelTruststore.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textTruststore = new Text(groupSSLAuthentication, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = MAX_TEXTFIELD_SIZE;
		textTruststore.setLayoutData(gridData);
		textTruststore.setFocus();
		
		// Drops whitespace-only text inserted at the start of the field: typing a space into an
		// empty field inserts nothing, while pasting " C:/a.p12" at position 0 is kept because its
		// trimmed length is not zero.
		textTruststore.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.start == 0 && e.text.trim().length() == 0) {
					e.text = "";
				}
			}
		});

		Button browseButton = new Button(groupSSLAuthentication, SWT.PUSH);
		browseButton.setText(Messages.CompositeSSLAuthentication_Browse);
		browseButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the active workbench window's shell as the parent, so the dialog is modal
				// to that window.
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
				// open the file dialog to choose a file
				FileDialog fileDialog = new FileDialog(workbenchWindow.getShell(), SWT.APPLICATION_MODAL | SWT.OPEN);
				fileDialog.setText(Messages.CompositeSSLAuthentication_BrowseTruststore);
				// Reads the last used folder from a Java user-preferences node, falling back to
				// the absolute path of the current working directory when nothing is stored; this
				// handler only reads that preference.
				Preferences prefs = Preferences.userRoot().node(Messages.PreferenceCompositeSSLAuthentication);
				String startFolder = prefs.get(Messages.CompositeSSLAuthentication_LastUsedTruststoreFolder,
						new File(".").getAbsolutePath());
				// An empty stored value falls back to the platform user location, so the dialog
				// never starts with an empty filter path.
				if (startFolder == null || startFolder.isEmpty()) {
					Location location = Platform.getUserLocation();
					startFolder = location.getURL().getPath();
				}
				fileDialog.setFilterPath(startFolder);
				// open returns null when the dialog is cancelled, and then the current truststore
				// text is left unchanged.
				String fileName = fileDialog.open();
				if (fileName != null) {
					textTruststore.setText(fileName);
				}
			}
		});

		// the truststore password
		Label labelTruststorePwd = new Label(groupSSLAuthentication, SWT.NONE);
		labelTruststorePwd.setText(Messages.CompositeSSLAuthentication_TruststorePassword);
		labelTruststorePwd.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textTruststorePwd = new Text(groupSSLAuthentication, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		textTruststorePwd.setLayoutData(gridData);

		// The checkbox below gets the caller's selection listener separately, after it is created.
		if (modifyListener != null) {
			textTruststore.addModifyListener(modifyListener);
			textTruststorePwd.addModifyListener(modifyListener);
		}
		
		rejectUntrustedNdvServer = new Button(groupSSLAuthentication, SWT.CHECK);
		rejectUntrustedNdvServer.setText(Messages.CompositeSSLAuthentication_AllowOnlyTrustedConnections);
		gridData = new GridData(SWT.BEGINNING);
		gridData.horizontalSpan = 3;
		rejectUntrustedNdvServer.setLayoutData(gridData);
		if (selectionListener != null) {
			rejectUntrustedNdvServer.addSelectionListener(selectionListener);
		}
		// Unlike the other two sections, this one has no "use" checkbox; updateWidgetEnablement
		// enables it whenever the config server is not in use.
		expandableTls.setClient(groupContent);

	}

	/**
	 * @wbp.parser.entryPoint
	 */
	private void initOidcUi(Composite compositeSSLAuth, SelectionListener selectionListener, ModifyListener modifyListener) {
		// Oidc
		expandableOidc = getExpandableComposite(compositeSSLAuth, Messages.Oidc_Headline);

		Composite groupContent = new Composite(expandableOidc, SWT.NONE);
		groupContent.setLayout(new GridLayout());

		groupOidc = new Group(groupContent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		groupOidc.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		groupOidc.setLayout(gridLayout);

		buttonUseOidc = new Button(groupOidc, SWT.CHECK);
		buttonUseOidc.setText(Messages.Oidc_Use);
		gridData = new GridData(SWT.BEGINNING);
		gridData.horizontalSpan = 3;
		buttonUseOidc.setLayoutData(gridData);
		// Toggling OIDC re-runs the enablement so that the five OIDC fields follow this checkbox.
		buttonUseOidc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateWidgetEnablement();
			}
		});

		Label lableIssuerUrl = new Label(groupOidc, SWT.NONE);
		lableIssuerUrl.setText(Messages.Oidc_IssuerUrl);
		lableIssuerUrl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textIssuerUrl = new Text(groupOidc, SWT.SINGLE | SWT.BORDER);
		textIssuerUrl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textIssuerUrl.setFocus();

		Label lableClientId = new Label(groupOidc, SWT.NONE);
		lableClientId.setText(Messages.Oidc_ClientId);
		lableClientId.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textClientId = new Text(groupOidc, SWT.SINGLE | SWT.BORDER);
		textClientId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textClientId.setFocus();

		Label lableClientSecret = new Label(groupOidc, SWT.NONE);
		lableClientSecret.setText(Messages.Oidc_ClientSecret);
		lableClientSecret.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textClientSecret = new Text(groupOidc, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		textClientSecret.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textClientSecret.setFocus();

		Label labelUserClaim = new Label(groupOidc, SWT.NONE);
		labelUserClaim.setText(Messages.Oidc_UserClaim);
		labelUserClaim.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textUserClaim = new Text(groupOidc, SWT.SINGLE | SWT.BORDER);
		textUserClaim.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textUserClaim.setFocus();

		Label labelUserClaimRegex = new Label(groupOidc, SWT.NONE);
		labelUserClaimRegex.setText(Messages.Oidc_UserClaimRegex);
		labelUserClaimRegex.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textUserClaimRegex = new Text(groupOidc, SWT.SINGLE | SWT.BORDER);
		textUserClaimRegex.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textUserClaimRegex.setFocus();


		// Each of the five OIDC text fields reports edits to the caller's listener when one is
		// given.
		if (modifyListener != null) {
			textUserClaim.addModifyListener(modifyListener);
			textUserClaimRegex.addModifyListener(modifyListener);
			textIssuerUrl.addModifyListener(modifyListener);
			textClientId.addModifyListener(modifyListener);
			textClientSecret.addModifyListener(modifyListener);
		}
		if (selectionListener != null) {
			buttonUseOidc.addSelectionListener(selectionListener);
		}

		expandableOidc.setClient(groupContent);
	}

	/**
	 * Constructor
	 *
	 * @param parent      the parent composite
	 * @param style       the style for the composite
	 * @param selectionListener the selection listener for the controls
	 * @param modifyListener the modify listener for the controls
	 */
	public CompositeSSLAuthentication(final Composite parent, final int style, SelectionListener selectionListener,
			ModifyListener modifyListener) {

		// This composite is the one that getControl later reaches by walking up from the
		// truststore field.
		Composite compositeSSLAuth = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		compositeSSLAuth.setLayout(gridLayout);
		// The caller's style value is used as GridData style bits, not as SWT widget style.
		GridData gridData = new GridData(style);
		compositeSSLAuth.setLayoutData(gridData);


		// Order matters: each init method fills the fields that updateWidgetEnablement needs, so
		// all three must run before it.
		initConfigServerUi(compositeSSLAuth, selectionListener, modifyListener);
		initTlsUi(compositeSSLAuth, selectionListener, modifyListener);
		initOidcUi(compositeSSLAuth, selectionListener, modifyListener);

		updateWidgetEnablement();
	}

	/**
	 * Restore the defaults
	 */
	public void performDefaults() {
		// Reads the defaults, not the current values, of the preference store, so the panel shows
		// the factory settings without changing what is stored.
		IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
		setUseConfigServer(naturalPreferenceStore.getDefaultBoolean("natural.configserver.active"));
		setConfigServerUrl(naturalPreferenceStore.getDefaultString("natural.configserver.url"));
		setConfigServerUser(naturalPreferenceStore.getDefaultString("natural.configserver.user"));
		// Both passwords are cleared to an empty string instead of being read from defaults, while
		// the truststore password below does come from the defaults.
		setConfigServerPassword("");  // $NON-NLS-1$
		setRejectUntrustedOneConfigServer(naturalPreferenceStore.getDefaultBoolean("natural.configserver.tlsVerify"));

		// setUseConfigServer above and setOidcUsed below each re-run updateWidgetEnablement, so
		// the enablement matches the restored checkboxes.
		setTruststore(naturalPreferenceStore.getDefaultString("natural.ssl.truststore"));
		setTruststorePwd(naturalPreferenceStore.getDefaultString("natural.ssl.truststore.pwd"));
		setRejectUntrustedNdvServer(naturalPreferenceStore.getDefaultBoolean("natural.ssl.truststore.mandatory"));

		setOidcUsed(naturalPreferenceStore.getDefaultBoolean("natural.oidc.active"));
		setOidcIssuerUrl(naturalPreferenceStore.getDefaultString("natural.oidc.issuerurl"));
		setOidcClientId(naturalPreferenceStore.getDefaultString("natural.oidc.clientid"));
		setOidcClientSecret("");  // $NON-NLS-1$
		setOidcUserClaim(naturalPreferenceStore.getDefaultString("natural.oidc.userclaim"));
		setOidcUserClaimRegex(naturalPreferenceStore.getDefaultString("natural.oidc.userclaimregex"));
	}

	private void fillOidcWithConfig() {
		// Does nothing until a config has been read. A non-empty issuer URL checks the OIDC box,
		// while an empty one leaves the checkbox as it was.
		if (oidcServerConfig != null) {
			textIssuerUrl.setText(oidcServerConfig.getIssuerUrl());
			textClientId.setText(oidcServerConfig.getClientId());
			textClientSecret.setText(oidcServerConfig.getClientSecret());
			textUserClaim.setText(oidcServerConfig.getUserClaim());
			textUserClaimRegex.setText(oidcServerConfig.getUserClaimRegex());
			if (!textIssuerUrl.getText().isEmpty()) {
				buttonUseOidc.setSelection(true);
			}
		}
		
	}

	private void fillTlsWithConfig() {
		// Needs trustStorePath to be set first; loadOneConfigfromSrv assigns it just before
		// calling this method.
		if (tlsServerConfig != null) {
			textTruststorePwd.setText(tlsServerConfig.getTruststorePassword());
			textTruststore.setText(trustStorePath);
			rejectUntrustedNdvServer.setSelection(tlsServerConfig.getTlsMandatory());
		}		
	}

	private void loadOneConfigfromSrv() throws ConfigServerException {
		String cfgUrl = textCfgServer.getText();
		String user =  textCfgSrvUser.getText();
		String password =  textCfgSrvPassword.getText();
		// File name passed to unzip to pick the truststore out of the downloaded archive.
		String truststoreFile = "truststore.p12";
		// The same "only trusted connections" checkbox controls TLS for both the config read and
		// the truststore download.
		boolean useTls = rejectUntrustedOneConfigServer.getSelection();
		// A blank URL fails at once, before any request, and the handler then shows this text in
		// the info label.
		if (cfgUrl == null || cfgUrl.isBlank()) {
			throw new ConfigServerException("Configuration Url can't be read");
		}
		// The URL, user and password are taken from the fields as they are, without trimming, and
		// both requests below use them.
		ConfigReader cfgReader = new ConfigReader(cfgUrl).setUser(user).setPassword(password).setUseTls(useTls)
				.readConfig();

		// OIDC fields are filled before the truststore download, so if the download fails the OIDC
		// fields already show the new values while the TLS fields keep the old ones.
		oidcServerConfig = cfgReader.getOidcConf();
		fillOidcWithConfig();
		tlsServerConfig = cfgReader.getTlsConf();

		DownloadConfigFile downloadTruststore = new DownloadConfigFile(cfgReader.getTrustStoreUrl()).setUser(user)
				.setPassword(password).setUseTls(useTls).download();

		// The returned path is kept in a field so that fillTlsWithConfig can put it into the
		// truststore text field.
		trustStorePath = downloadTruststore.unzip(truststoreFile);
		fillTlsWithConfig();
	}

	public void adaptUiForAntWizard() {
		// Leaves only the TLS section, expanded; the config server and OIDC sections are collapsed
		// and hidden. Call it after the constructor, since it uses the section fields.
		this.expandableCfgServer.setExpanded(false);
		this.expandableOidc.setExpanded(false);
		this.expandableTls.setExpanded(true);
		this.expandableCfgServer.setVisible(false);
		this.expandableOidc.setVisible(false);

		// Keeps the TLS section always open: whenever the user collapses it, it is expanded again.
		this.expandableTls.addExpansionListener(new IExpansionListener() {
			
			@Override
			public void expansionStateChanging(ExpansionEvent e) {
				// nothing to do
			}
			
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// getState is false once the section has been collapsed, and only that case is
				// undone.
				if ( !e.getState()) {
					// Deferred with asyncExec so the re-expansion runs after the current expansion
					// event has been handled, not inside it.
					Display.getDefault().asyncExec(() -> {
						CompositeSSLAuthentication.this.expandableTls.setExpanded(true);
					});
				}
			}
		});
	}

	/**
	 * Get the composite
	 *
	 * @return the outer composite holding all controls
	 */
	public Composite getControl() {
		// Four steps up from the truststore field: its group, the section content composite, the
		// TLS section and the outer composite built in the constructor. Changing that nesting
		// changes what this returns.
		return this.textTruststore.getParent().getParent().getParent().getParent();
	}


	public String getTruststore() {
		// Returns the text only after it has passed through CxValidations.getValidatedFilePath, so
		// the result can differ from what the field shows.
		return CxValidations.getValidatedFilePath(this.textTruststore.getText());
	}


	public void setTruststore(String text) {
		this.textTruststore.setText(text);
	}


	public String getTruststorePwd() {
		return this.textTruststorePwd.getText();
	}


	public void setTruststorePwd(String text) {
		this.textTruststorePwd.setText(text);
	}

	public boolean getRejectUntrustedNdvServer() {
		return this.rejectUntrustedNdvServer.getSelection();
	}


	public void setRejectUntrustedNdvServer(boolean b) {
		this.rejectUntrustedNdvServer.setSelection(b);
	}


	public boolean getUseConfigServer() {
		// Returns false when the checkbox has not been created.
		if (this.buttonUseCfgServer != null) {
			return this.buttonUseCfgServer.getSelection();
		}
		return false;
	}

	public void setUseConfigServer(boolean active) {
		if (this.buttonUseCfgServer != null) {
			this.buttonUseCfgServer.setSelection(active);
		}
		// Re-applies the enablement so that the config server fields and the TLS and OIDC groups
		// follow the new selection.
		updateWidgetEnablement();
	}



	public String getConfigServerUrl() {
		if (this.textCfgServer != null) {
			return this.textCfgServer.getText();
		}
		return "";
	}

	public void setConfigServerUrl(String url) {
		// A null URL leaves the current text in place, so a missing default does not clear the
		// field.
		if (this.textCfgServer != null && url != null) {
				this.textCfgServer.setText(url);
		}
	}


	public boolean getOidcUsed() {
		if (this.buttonUseOidc != null) {
			return this.buttonUseOidc.getSelection();
		}
		return false;
	}

	public void setOidcUsed(boolean active) {
		if (this.buttonUseOidc != null) {
			this.buttonUseOidc.setSelection(active);
		}
		// Like setUseConfigServer, re-runs the enablement so the OIDC fields follow the new value.
		updateWidgetEnablement();
	}

	public String getOidcIssuerUrl() {
		if (this.textIssuerUrl != null) {
			return this.textIssuerUrl.getText();
		}
		return "";
	}

	public void setOidcIssuerUrl(String issuerUrl) {
		if (this.textIssuerUrl != null && issuerUrl != null) {
				this.textIssuerUrl.setText(issuerUrl);
		}
	}


	public String getOidcClientId() {
		if (this.textClientId != null) {
			return this.textClientId.getText();
		}
		return "";
	}

	public void setOidcClientId(String clientId) {
		if (this.textClientId != null && clientId != null) {
				this.textClientId.setText(clientId);
		}
	}


	public String getOidcClientSecret() {
		if (this.textClientSecret != null) {
			return this.textClientSecret.getText();
		}
		return "";
	}

	public void setOidcClientSecret(String clientSecret) {
		if (this.textClientSecret != null && clientSecret != null) {
				this.textClientSecret.setText(clientSecret);
		}
	}


	public String getOidcUserClaim() {
		if (this.textUserClaim != null) {
			return this.textUserClaim.getText();
		}
		return "";
	}

	public void setOidcUserClaim(String userClaim) {
		if (this.textUserClaim != null && userClaim != null) {
				this.textUserClaim.setText(userClaim);
		}
	}

	public String getOidcUserClaimRegex() {
		if (this.textUserClaimRegex != null) {
			return this.textUserClaimRegex.getText();
		}
		return "";
	}

	public void setOidcUserClaimRegex(String userClaimRegex) {
		if (this.textUserClaimRegex != null && userClaimRegex != null) {
				this.textUserClaimRegex.setText(userClaimRegex);
		}
	}


	public String getConfigServerUser() {
		if (this.textCfgSrvUser != null) {
			return this.textCfgSrvUser.getText();
		}
		return "";
	}

	public void setConfigServerUser(String user) {
		if (this.textCfgSrvUser != null && user != null) {
				this.textCfgSrvUser.setText(user);
		}

	}

	public String getConfigServerPassword() {
		if (this.textCfgSrvPassword != null) {
			return this.textCfgSrvPassword.getText();
		}
		return "";
	}

	public void setConfigServerPassword(String password) {
		if (this.textCfgSrvPassword != null && password != null) {
				this.textCfgSrvPassword.setText(password);
		}
	}

	public boolean getRejectUntrustedOneConfigServer() {
		if (rejectUntrustedOneConfigServer != null) {
			return rejectUntrustedOneConfigServer.getSelection();
		}
		return false;
	}

	public void setRejectUntrustedOneConfigServer(boolean rejectUntrustedOneConfigServer) {
		if (this.rejectUntrustedOneConfigServer != null) {
				this.rejectUntrustedOneConfigServer.setSelection(rejectUntrustedOneConfigServer);
		}
	}

	public boolean isExpandedCfgServerOption() {
		// Together with the setter, this lets a caller read and restore whether the config server
		// section is expanded.
		return expandableCfgServer.isExpanded();
	}

	public void setExpandedCfgServerOption(boolean expandedCfgServerOption) {
		this.expandableCfgServer.setExpanded(expandedCfgServerOption);
	}

	public boolean isExpandedTlsOptions() {
		return expandableTls.isExpanded();
	}

	public void setExpandedTlsOptions(boolean expandedTlsOptions) {
		this.expandableTls.setExpanded(expandedTlsOptions);
	}

	public boolean isExpandedOidcOptions() {
		return expandableOidc.isExpanded();
	}

	public void setExpandedOidcOptions(boolean expandedOidcOptions) {
		this.expandableOidc.setExpanded(expandedOidcOptions);
	}

}
