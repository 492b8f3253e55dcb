/*
 * Builds the page around one CompositeSSLAuthentication widget. When the contents are created, the
 * page loads the configuration server, truststore and OIDC settings into that widget. A selection
 * or text change in the widget marks the page as changed, enables Apply and clears any error. On
 * OK or Apply, save copies every field back through the private setters. Plain values go to the
 * preference store, the two passwords to NaturalSecureStorage and the client secret to
 * OIDCHandler. The expanded state of the three sections is written separately in dispose, so it is
 * kept even when the dialog is cancelled.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.ui.internal.CompositeSSLAuthentication;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for configuration server, TLS truststore and OIDC settings. Most values live in
 * the shared Natural preference store. The configuration server and truststore passwords are kept in
 * secure storage instead, and the OIDC client secret is held by OIDCHandler.
 */
public class NaturalPreferencePageSSL extends PreferencePage implements
    IWorkbenchPreferencePage
{
  /**
   * Name of the secure storage node for the configuration server password; getTlsSecureStorage
   * opens it for both the read and the write, so a saved password is found again on the next load.
   */
  private static String NSS_CONFIG_SERVER_ID = "Configuration Server";
  /**
   * Key of the configuration server password inside that node.
   */
  private static String NSS_CONFIG_SERVER_PW_ID = "Password";

  /**
   * True after an edit; it is only updated when the Apply button exists, and setVisible reads it
   * to restore the Apply state.
   */
  private boolean dialogChanged = false;

  /**
   * Cached lazily by getNaturalPreferenceStore; it stays null until the first setter writes a
   * value.
   */
  private IPreferenceStore naturalPreferenceStore = null;

  /**
   * Assigned in createGroupSslAuthentication; saveExpands checks it for null, while
   * performDefaults and save use it directly.
   */
  private CompositeSSLAuthentication compAuthentication;

  public void dispose()
  {
    // Written on every close, not only on OK, so the section layout is remembered even when edits
    // are discarded.
    saveExpands();
    super.dispose();
  }


  public void createControl(Composite parent)
  {
    // The Apply button is built in super.createControl, so it can only be disabled after this
    // call.
    super.createControl(parent);

    // after the window creation, disable the apply button
    getApplyButton().setEnabled(false);
  }

  @Override
  protected Control createContents(Composite parent)
  {
    // The composite is added straight into parent, which is also what this method returns.
    createGroupSslAuthentication(parent);
    // assign help id
    PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90141");
    return parent;
  }


  private void saveExpands()
  {
    // Guards against dispose running on a page whose contents were never created.
    if (compAuthentication != null)
    {
      setConfigurationServerExpanded(compAuthentication
          .isExpandedCfgServerOption());
      setTruststoreExpanded(compAuthentication.isExpandedTlsOptions());
      setOidcExpanded(compAuthentication.isExpandedOidcOptions());
    }
  }


  /*
  **********************************************************************
  **                  S S L   &  A U T H E N T I C A T I O N
  **********************************************************************
   */

  private void createGroupSslAuthentication(Composite parent)
  {
    // Top aligned, filling the width and taking any spare space in both directions.
    int style = GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL;
      
    // Both listeners funnel into dialogChanged(true), so any click or keystroke in the composite
    // enables Apply and resets the page to valid.
    compAuthentication = new CompositeSSLAuthentication(parent, style, new SelectionListener()
    {
 	
	@Override
	public void widgetSelected(SelectionEvent event)
	{
	  dialogChanged(true);
	  
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent event)
	{
	  // A default selection, such as Enter, is treated like a normal selection.
	  widgetSelected(event);
	  
	}
    },
    new ModifyListener()
    {
	@Override
	public void modifyText(ModifyEvent event)
	{
	  dialogChanged(true);
	  
	}
    });

    // load stored values into the fields
    IPreferenceStore preferenceStore =
        NaturalPreferenceContext.getPreferenceStore();

    // Each setter call is paired with the store key or storage that the matching save setter
    // writes, so the fields show what was last saved.
    compAuthentication.setExpandedCfgServerOption(preferenceStore
        .getBoolean("natural.configserver.expandend"));
    compAuthentication.setUseConfigServer(preferenceStore
        .getBoolean("natural.configserver.active"));
    compAuthentication.setConfigServerUrl(preferenceStore
        .getString("natural.configserver.url"));
    compAuthentication.setConfigServerUser(preferenceStore
        .getString("natural.configserver.user"));
    // Read from the secure storage node, not from the preference store.
    compAuthentication.setConfigServerPassword(getConfigurationServerPassword());
    compAuthentication.setRejectUntrustedOneConfigServer(preferenceStore
        .getBoolean("natural.configserver.tlsVerify"));

    compAuthentication.setExpandedTlsOptions(preferenceStore
        .getBoolean("natural.ssl.expandend"));
    compAuthentication.setTruststore(preferenceStore
        .getString("natural.ssl.truststore"));
    // Read from secure storage; setTrustStorePwd writes to the node it uses.
    compAuthentication.setTruststorePwd(NaturalSecureStorage.getInstance().getTrustStorePassword());
    compAuthentication.setRejectUntrustedNdvServer(preferenceStore
        .getBoolean("natural.ssl.truststore.mandatory"));

    compAuthentication.setExpandedOidcOptions(preferenceStore
        .getBoolean("natural.oidc.expandend"));
    compAuthentication.setOidcUsed(preferenceStore
        .getBoolean("natural.oidc.active"));
    compAuthentication.setOidcIssuerUrl(preferenceStore
        .getString("natural.oidc.issuerurl"));
    compAuthentication.setOidcClientId(preferenceStore
        .getString("natural.oidc.clientid"));
    // Without an OIDCHandler instance, the secret field is filled with an empty string rather than
    // left unset.
    if(OIDCHandler.hasInstance()) {
      compAuthentication.setOidcClientSecret(OIDCHandler.getInstance().readClientSecret());      
    } else {
      compAuthentication.setOidcClientSecret("");
    }
    compAuthentication.setOidcUserClaim(preferenceStore
        .getString("natural.oidc.userclaim"));
    compAuthentication.setOidcUserClaimRegex(preferenceStore
        .getString("natural.oidc.userclaimregex"));
  }

  /**
   * Whichever value is passed, updateStatus(null) then clears the error message and marks the page
   * valid.
   */
  private void dialogChanged(boolean b)
  {
    if (!b)
    {
      setDialogChanged(false);
    }
    else
    {
      setDialogChanged(true);
    }
    updateStatus(null);
  }

  private void setDialogChanged(boolean changed)
  {
    // Before createControl the button is null; then the flag is not set either, so dialogChanged
    // stays false.
    if (getApplyButton() != null)
    {
      getApplyButton().setEnabled(changed);
      dialogChanged = changed;
    }
  }

  /**
   * Returning false keeps the dialog open and writes nothing. In this class updateStatus only
   * receives null, so the check fails only if validity was cleared elsewhere.
   */
  public boolean performOk()
  {
    if (isValid())
    {
      save();
      return true;
    }
    return false;
  }

  /**
   * A null message means valid; any other text is shown as the error and blocks OK.
   */
  private void updateStatus(String message)
  {
    setErrorMessage(message);
    setValid(message == null);
  }

  public void setVisible(boolean visible)
  {
    if (visible)
    {
      // When the page is shown again with unapplied edits, Apply is re-enabled and the error state
      // is cleared so the edits can still be saved.
      if (dialogChanged) // keep values
      {
        getApplyButton().setEnabled(true);
        setValid(true); // valid is checked before
        updateStatus(null);
      }
    }
    super.setVisible(visible);
  }

  protected void performApply()
  {
    // In JFace, PreferencePage.performApply calls performOk, so this runs save; Apply then stays
    // disabled until the next edit.
    super.performApply();
    getApplyButton().setEnabled(false);
    // Lets the dialog refresh its buttons after the valid and Apply state may have changed.
    getContainer().updateButtons();
  }

  /**
   * Store keys are written first, then the secure-storage passwords, then the OIDC secret. The
   * handler is updated last with the values just saved. The truststore password must not be null
   * here, because toCharArray is called on it.
   */
  private void save()
  {
    setConfigurationServerActive(compAuthentication.getUseConfigServer());
    setConfigurationServerUrl(compAuthentication.getConfigServerUrl());
    setConfigurationServerUser(compAuthentication.getConfigServerUser());
    setConfigurationServerPassword(compAuthentication
        .getConfigServerPassword());
    setConfigurationTlsVerify(compAuthentication
        .getRejectUntrustedOneConfigServer());
    setTruststore(compAuthentication.getTruststore());
    setTrustStorePwd(compAuthentication.getTruststorePwd());
    setRejectUntrusted(compAuthentication.getRejectUntrustedNdvServer());
    setOidcUsed(compAuthentication.getOidcUsed());
    setOidcIssuerUrl(compAuthentication.getOidcIssuerUrl());
    setOidcClientId(compAuthentication.getOidcClientId());
    setOidcClientSecret(compAuthentication.getOidcClientSecret());
    setOidcUserClaim(compAuthentication.getOidcUserClaim());
    setOidcUserClaimRegex(compAuthentication.getOidcUserClaimRegex());
    if(OIDCHandler.hasInstance()) {
      // The handler receives the same secret and truststore password that were just stored, so its
      // live config matches the saved values.
      OIDCHandler.getInstance().updateConfig(compAuthentication.getOidcClientSecret(), compAuthentication.getTruststorePwd().toCharArray());
    }
  }

  public void init(IWorkbench workbench)
  {
    /*
     * empty
     */
  }

  private void setRejectUntrusted(boolean reject)
  {
    getNaturalPreferenceStore().setValue(
        "natural.ssl.truststore.mandatory", reject);
  }

  private void setTruststoreExpanded(boolean expanded)
  {
    getNaturalPreferenceStore().setValue("natural.ssl.expandend",
        expanded);
  }

  private void setTruststore(String trustfile)
  {
    getNaturalPreferenceStore().setValue("natural.ssl.truststore",
        trustfile);
  }

  /**
   * The password goes to secure storage, where an empty one removes it, and the plain preference
   * of older settings is cleared.
   */
  private void setTrustStorePwd(String trustStorePwd)
  {
    NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
    ISecurePreferences node = nss.init(NaturalSecureStorage.NATURAL_SECURE_TRUSTSTORE);
    nss.removeKey(node, NaturalSecureStorage.NATURAL_SECURE_TRUSTSTORE_PWD);
    nss.storeKey(node, NaturalSecureStorage.NATURAL_SECURE_TRUSTSTORE_PWD, trustStorePwd);
    // Resets the store key to its default and writes no value into it.
    getNaturalPreferenceStore().setToDefault("natural.ssl.truststore.pwd");
  }

  private void setConfigurationServerExpanded(boolean expanded)
  {
    getNaturalPreferenceStore().setValue(
        "natural.configserver.expandend", expanded);
  }

  private void setConfigurationServerActive(boolean active)
  {
    getNaturalPreferenceStore().setValue("natural.configserver.active",
        active);
  }

  private void setConfigurationServerUrl(String url)
  {
    getNaturalPreferenceStore().setValue("natural.configserver.url", url);
  }

  private void setConfigurationServerUser(String user)
  {
    getNaturalPreferenceStore().setValue("natural.configserver.user",
        user);
  }

  /**
   * Opens the node named by NSS_CONFIG_SERVER_ID; both the configuration server password getter
   * and setter go through it.
   */
  private static ISecurePreferences getTlsSecureStorage()
  {
    return NaturalSecureStorage.getInstance().init(NSS_CONFIG_SERVER_ID);
  }

  private void setConfigurationServerPassword(String password)
  {
    NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
    // Written directly, without the removeKey step that setTrustStorePwd performs first.
    nss.storeKey(getTlsSecureStorage(), NSS_CONFIG_SERVER_PW_ID, password);
  }

  private String getConfigurationServerPassword()
  {
    NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
    // The value returned here is what setConfigurationServerPassword last stored under the same
    // node and key.
    return nss.getValue(getTlsSecureStorage(), NSS_CONFIG_SERVER_PW_ID);
  }

  private void setConfigurationTlsVerify(boolean verify)
  {
    getNaturalPreferenceStore().setValue(
        "natural.configserver.tlsVerify", verify);
  }

  private void setOidcExpanded(boolean expanded)
  {
    getNaturalPreferenceStore().setValue("natural.oidc.expandend", expanded);
  }

  private void setOidcUsed(boolean active)
  {
    getNaturalPreferenceStore().setValue("natural.oidc.active", active);
  }

  private void setOidcIssuerUrl(String url)
  {
    getNaturalPreferenceStore().setValue("natural.oidc.issuerurl", url);
  }

  private void setOidcClientId(String clientId)
  {
    getNaturalPreferenceStore().setValue("natural.oidc.clientid", clientId);
  }

  private void setOidcClientSecret(String clientSecret)
  {
    OIDCHandler oidcInstance = OIDCHandler.getInstance();
    // The secret is saved only when getInstance returns a handler.
    if(oidcInstance != null) {
      OIDCHandler.getInstance().saveClientSecret(clientSecret);      
    }
  }

  private void setOidcUserClaim(String userClaim)
  {
    getNaturalPreferenceStore().setValue("natural.oidc.userclaim", userClaim);
  }

  private void setOidcUserClaimRegex(String userClaimRegex)
  {
    getNaturalPreferenceStore().setValue("natural.oidc.userclaimregex", userClaimRegex);
  }

  private IPreferenceStore getNaturalPreferenceStore()
  {
    // The store is fetched once and then reused by every setter.
    if (naturalPreferenceStore == null)
    {
      naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
    }
    return naturalPreferenceStore;
  }

  @Override
  protected void performDefaults()
  {
    super.performDefaults();
    // Only the composite's fields are reset; nothing reaches the stores until OK or Apply calls
    // save.
    this.compAuthentication.performDefaults();
  }
}
