/*
 * Holds one lazily created OIDC provider for the workspace and wires it to the IDE. The
 * constructor reads issuer, client and trust store settings from the preference store and secure
 * storage, builds a config, and gives the provider UI-thread callbacks. These callbacks open the
 * sign-in page in the system browser, show the sign-in dialog, keep tokens in secure storage and
 * write auth messages to the Eclipse log. Setup failures are logged rather than thrown. Later,
 * updateConfig rebuilds the config from current preferences plus optionally changed secrets and
 * hands it to the existing provider.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.natural.oidc.OIDCAuthDialogSetup;
import com.zallador.natural.oidc.OIDCConfig;
import com.zallador.natural.oidc.OIDCConfigProvider;
import com.zallador.natural.oidc.OIDCProvider;
import com.zallador.natural.oidc.OIDCStatus;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;

import java.awt.Desktop;
import java.net.URI;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class OIDCHandler {
	
	 /**
	  * Entry names under the "OpenID Connect" secure storage node, one for the token and one for
	  * the client secret.
	  */
	 private static final String STORAGE_KEY_TOKEN = "Workspace Token";
	 private static final String STORAGE_KEY_OIDC_CLIENT_SECRET = "OIDC Client Secret";
	 
	 
	 /**
	  * Read and written only inside the synchronized static methods below.
	  */
	 private static OIDCHandler instance;
	 private OIDCProvider oidcProvider;
	 
	 /**
	  * Errors during setup are logged, not thrown; if provider creation fails, oidcProvider stays
	  * null while the handler itself is still returned.
	  */
	 private OIDCHandler() {
		  
		  
	        // Using lambdas to automatically wrap the callbacks in the UI thread
	        final Consumer<OIDCStatus> authCallback = status -> Display.getDefault().asyncExec(() -> {
        		if (status == OIDCStatus.AUTHENTICATED) {
        		}
        	});
	        
	        // Opens the authorization URI in the default browser via AWT Desktop on the UI thread;
	        // failures are printed and do not reach the provider.
	        final Consumer<URI> openAuthUrlCallback = authUri -> Display.getDefault().asyncExec(() -> {
	            try {
	                if (Desktop.isDesktopSupported()) {
	                    Desktop.getDesktop().browse(authUri);
	                } else {
	                    System.out.println("Desktop is not supported on this system.");
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        });
	        
	        final Consumer<char[]> secureStoreToken = (char[] token) ->{
	        	NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
	        	nss.storeKey(getOIDCSecurityPreferenceNode(), STORAGE_KEY_TOKEN, token);
	        };
	        
	        // The key argument is ignored; the token is always read from the fixed token entry.
	        final Function<String, char[]> secureRetrieveToken = (key) ->{
	        	NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
	        	return nss.getValueCharArray(getOIDCSecurityPreferenceNode(), STORAGE_KEY_TOKEN);
	        };
	        
	        
	        // prepare all the information from the preferences for the config 
            IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
            // The stored trust store password is handed to the config as a char array.
            char[] trustStorPw = NaturalSecureStorage.getInstance().getTrustStorePassword().toCharArray(); 
            OIDCConfigProvider cfgProvider = new  OIDCConfigProvider(
            		naturalPreferenceStore.getString("natural.oidc.issuerurl"), 
            		naturalPreferenceStore.getString("natural.oidc.clientid"), 
            		readClientSecret(),  
            		naturalPreferenceStore.getBoolean("natural.ssl.truststore.mandatory"), 
            		naturalPreferenceStore.getString("natural.ssl.truststore"), 
            		trustStorPw, 
            		naturalPreferenceStore.getString("natural.oidc.userclaim"),
            		naturalPreferenceStore.getString("natural.oidc.userclaimregex"));
     
            OIDCConfig oidcConfig = null;
            String errorMEssage = "";
            try {
            	// If the full config cannot be built, a raw config is used instead so a provider
            	// can still be created, and the error text is kept for logging.
            	oidcConfig = cfgProvider.createConfig();
            }
	        catch(Exception e) {
	        	// Error Handling --> create a half valid configuration that can be changed by the provider
	        	oidcConfig = cfgProvider.createRawConfig();
	        	errorMEssage = "Read Identity Provider conifiguration fails " + e.getClass().getSimpleName() + ": " + e.getMessage();
	        }
            
	        try {
		        Predicate<OIDCAuthDialogSetup> showAuthDialogCallback = OIDCAuthDialog.getDialogCallback();
		        oidcProvider = new OIDCProvider(oidcConfig, authCallback, openAuthUrlCallback, showAuthDialogCallback);
		        oidcProvider.getTokenStorage().setStoreCallback(secureStoreToken);
		        oidcProvider.getTokenStorage().setRetrieveCallback(secureRetrieveToken);
		        // Each auth log message from the provider becomes an INFO entry in the Eclipse log
		        // under this plugin's ID.
		        oidcProvider.setAuthLog(message -> {
		        	String pluginId = NaturalCommonPlugin.getDefault().getBundle().getSymbolicName();
		            Status authStatus = new Status(IStatus.INFO, pluginId, message);
		            StatusManager.getManager().handle(authStatus, StatusManager.LOG);
		        });
	        }
	        catch(Exception e) {
	        	// Replaces any earlier config error text, so when both steps fail only this
	        	// message is logged.
	        	errorMEssage = "OIDC Provider could not be created: " + e.getClass().getSimpleName() + ": " + e.getMessage();
	        }
	        
	        // At most one ERROR entry is logged per construction.
	        if(!errorMEssage.equals("")) {
	        	
	        	String pluginId = NaturalCommonPlugin.getDefault().getBundle().getSymbolicName();
	        	Status st = new Status(IStatus.ERROR, pluginId, errorMEssage);
	        	StatusManager.getManager().handle(st, StatusManager.LOG);
	        }
	 }
	 
	 
	 /**
	  * Creation needs a preference store and a non-empty issuer URL; unlike oidcConfigAvailable,
	  * the natural.oidc.active flag is not checked here.
	  */
	 private static boolean isReadyForCreation()
	 {
        IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
        if (naturalPreferenceStore == null) return false;
        String oidcIssuerUrl = naturalPreferenceStore.getString("natural.oidc.issuerurl");
        return (oidcIssuerUrl != null && !oidcIssuerUrl.isEmpty());
	 }
	 
	 /**
	  * Reports whether the handler exists without creating it, unlike getInstance.
	  */
	 public synchronized static boolean hasInstance()
	 {
		 if(instance == null) return false;
		 return true;
	 }

	 /**
	  * Returns null while no issuer URL is set. Once created, the same instance is returned even
	  * if preferences change later, so new settings reach the provider only through updateConfig.
	  */
	 public synchronized static OIDCHandler getInstance() {
		 if (instance == null) {
			 if(!isReadyForCreation()) return null;
	            instance = new OIDCHandler();
		 }
		 return instance;
	 }
	 
	 public OIDCProvider getOIDCProvider() {
	     return oidcProvider;
	 }
	 
	 private static ISecurePreferences getOIDCSecurityPreferenceNode() {
			
			return NaturalSecureStorage.getInstance().init("OpenID Connect");
	}
	 
	/**
	 * The saved secret is not passed to the provider here; it takes effect through updateConfig or
	 * when the handler is first built.
	 */
	public void saveClientSecret(String secret) {
		
    	NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
    	nss.storeKey(getOIDCSecurityPreferenceNode(), STORAGE_KEY_OIDC_CLIENT_SECRET, secret);
	}
	
    public String readClientSecret() {
    	
    	NaturalSecureStorage nss = NaturalSecureStorage.getInstance();
    	return nss.getValue(getOIDCSecurityPreferenceNode(), STORAGE_KEY_OIDC_CLIENT_SECRET);
    }
	 
	 
    /**
     * A null argument means "unchanged" and the stored value is used, e.g. (null, newPw) keeps the
     * stored client secret but uses the new trust store password. Returns true only once the new
     * config is set on the provider.
     */
    public boolean updateConfig (String oidcCliSecret, char[] trustStorePw){
    	   
        // prepare all the information from the preferences for the config 
        IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
        
        char[] internaltrustStorePw = null;
        String internalOidcCliSecret = null;

        
        if (trustStorePw == null) { // no Password has changed:  current stored is relevant  
        	internaltrustStorePw = NaturalSecureStorage.getInstance().getTrustStorePassword().toCharArray();
        }
        else { // password has changed use the entered password
        	internaltrustStorePw = trustStorePw; 
        }
        
        // Check if the client secret has changed
        if(oidcCliSecret == null) { // no client secret has changed:  current stored is relevant  
        	internalOidcCliSecret = readClientSecret();
        }
        else {
        	internalOidcCliSecret = oidcCliSecret;
        }
        
        OIDCConfigProvider cfgProvider = new  OIDCConfigProvider(
        		naturalPreferenceStore.getString("natural.oidc.issuerurl"), 
        		naturalPreferenceStore.getString("natural.oidc.clientid"), 
        		internalOidcCliSecret, 
        		naturalPreferenceStore.getBoolean("natural.ssl.truststore.mandatory"), 
        		naturalPreferenceStore.getString("natural.ssl.truststore"), 
        		internaltrustStorePw, 
        		naturalPreferenceStore.getString("natural.oidc.userclaim"),
        		naturalPreferenceStore.getString("natural.oidc.userclaimregex"));
 
        OIDCConfig oidcConfig = null;
        
        try {
        	oidcConfig = cfgProvider.createConfig();
        }
        catch(Exception e) {
        	// On failure the provider keeps its current config.
        	return false;
        }
        
        oidcProvider.setConfig(oidcConfig);
        return true;
    }
    
    
    /**
	 * Checks if a certain preference set for the OpenID Connect stuff is set
	 * 
	 * @return If the config is available
	 */
    public boolean oidcConfigAvailable() {

        IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
        boolean isOidcActive = naturalPreferenceStore.getBoolean("natural.oidc.active");

    	String oidcIssuerUrl = naturalPreferenceStore.getString("natural.oidc.issuerurl");
		// True only when OIDC is switched on and the issuer URL is non-null and non-empty.
		return (oidcIssuerUrl != null && !oidcIssuerUrl.isEmpty() && isOidcActive);
	}
}
