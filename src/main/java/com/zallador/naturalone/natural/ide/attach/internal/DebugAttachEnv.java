/*
 * Supplies connection and TLS settings for the debug-attach service. Each setting is read from the
 * Natural preference store when one exists, and otherwise from a process environment variable. A
 * boolean variable counts as true only when it equals "YES", ignoring case, so an unset variable
 * means false. The constructor registers the instance as a workbench listener, so a workbench must
 * already be running. On shutdown, if attach is active, every attach session is stopped.
 */
package com.zallador.naturalone.natural.ide.attach.internal;

import com.zallador.natural.devenv.services.attach.DebugAttachException;
import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * Environment parameter implementations needed by the Natural Client Agent interface
 * 
 */
public class DebugAttachEnv implements IDebugAttachEnv, IWorkbenchListener {
	/**
	 * Set through setClientId. While it is null, getClientId falls back to the DAS_CLIENTID
	 * environment variable.
	 */
	private String clientId;

	public DebugAttachEnv() {
		// Registers for workbench shutdown callbacks so that postShutdown can stop the attach
		// sessions.
		PlatformUI.getWorkbench().addWorkbenchListener(this);
	}

	public String getClientId() {
		if (clientId != null) {
			return clientId;
		} else {
			return System.getenv("DAS_CLIENTID");
		}
	}

	public String getDasHost() {
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store != null) {
			return store.getString("natural.das.host");
		} else {
			return System.getenv("DAS_PREF_HOST");
		}
	}

	public String getDasPort() {
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store != null) {
			return store.getString("natural.das.port");
		} else {
			return System.getenv("DAS_PREF_PORT");
		}
	}

	public boolean isActive() {
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store != null) {
			return store.getBoolean("runtime.das.active");
		} else {
			String strActive = System.getenv("DAS_ENV_ACTIVE");
			return (strActive != null) && strActive.equalsIgnoreCase("YES");
		}
	}

	public boolean isTLSActive() {
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store != null) {
			return store.getBoolean("natural.das.ssl");
		} else {
			String strTLSActive = System.getenv("DAS_TLS_ACTIVE");
			return (strTLSActive != null) && strTLSActive.equalsIgnoreCase("YES");
		}
	}
	
	public boolean useTLSNoAuthentication(){
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		// With TLS off this returns true whatever the store or variables say. With a store
		// present, TLS on and natural.ssl.truststore.mandatory true, it returns false.
		if (isTLSActive()) {
			if (store != null) {
				return !store.getBoolean("natural.ssl.truststore.mandatory");
			} else {
				String authentication= System.getenv("DAS_NO_AUTHENTICATION"); 
				return (authentication != null) && authentication.equalsIgnoreCase("YES");
			}
		} else {
			return true;
		}
	}
	
	public String getTLSTruststorePath(){
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store != null) {
			return store.getString("natural.ssl.truststore");
		} else {
			return System.getenv("DAS_TruststorePath");		
		}
	}
	
	public String getTLSTruststorePwd(){
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store != null) {
			// When a store exists, the password comes from secure storage rather than from the
			// preference store.
			return NaturalSecureStorage.getInstance().getTrustStorePassword();
		} else {
			return System.getenv("DAS_TruststorePwd");
		}
	}

	public boolean isExternalApplication() {
		return false;
	}

	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		// Never blocks the workbench from shutting down.
		return true;
	}

	public void postShutdown(IWorkbench workbench) {
		// Runs after the workbench has shut down. isActive still reads the preference store, or
		// DAS_ENV_ACTIVE when there is no store.
		if (isActive()) {
			try {
				DebugAttachUtil.stopAll();
			} catch (DebugAttachException e) {
				// The failure is printed and swallowed so that shutdown goes on.
				e.printStackTrace();
			}
		}
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
