/*
 * Implements ITokenStorage by delegating storing and fetching to two callbacks supplied through
 * the setters. It keeps a reference to the last retrieved token array so that clearTokenFromMemory
 * can zero it. The store callback must be set before storeToken runs, or a NullPointerException
 * propagates. A missing retrieve callback is caught and reported as null.
 */
package com.zallador.natural.oidc;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Stores tokens via the secure store and retrieve callbacks.
 *
 */
public class SecureTokenStorage implements ITokenStorage {
	/**
	 * Holds the same array that retrieveToken returned, not a copy.
	 */
	private char[] tmpToken;
			
	private Consumer<char[]> secureStoreToken;
	private Function<String, char[]> secureRetrieveToken;
	
	@Override
	public void setStoreCallback(Consumer<char[]> secureStoreToken) {
		this.secureStoreToken = secureStoreToken;
	}
	@Override
	public void setRetrieveCallback(Function<String, char[]> secureRetrieveToken) {		
		this.secureRetrieveToken = secureRetrieveToken;
	}
	
	/**
	 * Null or empty parts get placeholders. Type ID with a null ws and host "h1" becomes
	 * "ONE_NOWORKSPACE_h1_ID".
	 */
	private String buildCredStoreIdentifier(OIDCTokenType type, String ws, String host) {
		if (ws == null || ws.isEmpty()) {
			ws = "NOWORKSPACE";
		}
		if (host == null || host.isEmpty()) {
			host = "NOHOST";
		}		
		return "ONE_" + ws + "_" + host + "_" +  type.name();		
	}
		

	@Override
	public boolean storeToken(OIDCTokenType type, char[] token) {
		return storeToken(type, token, null, null);
	}

	public boolean storeToken(OIDCTokenType type, char[] token, String ws, String host) {
		String tmpCredStore = buildCredStoreIdentifier(type, ws, host);
		
		// Hands the token array to the store callback. The method reports true whenever that
		// callback returns without throwing.
		secureStoreToken.accept(token);
		
		return true;
	}
	
	@Override
	public char[] retrieveToken(OIDCTokenType type) {
		return retrieveToken(type, null, null);
	}

	public char[] retrieveToken(OIDCTokenType type, String ws, String host) {
		String tmpCredStore = buildCredStoreIdentifier(type, ws, host);
		try {
			// The retrieve callback receives the built identifier. Its result replaces tmpToken
			// and is returned as the same reference.
			writeTokenToMemory(secureRetrieveToken.apply(tmpCredStore));
			return tmpToken;
		} catch (Error e ) {
			return null;
		} catch (Exception e) {
			return null;
		}		
	}
	
	@Override
	public boolean isTokenAvailable(OIDCTokenType type) {
		return isTokenAvailable(type, null, null);
	}
	

	public boolean isTokenAvailable(OIDCTokenType type, String ws, String host) {
		// Availability requires a full retrieval, which also replaces tmpToken with the fetched
		// array.
		return (retrieveToken(type, ws, host) != null);
	}

	/**
	 * Method to write token to the memory
	 * 
	 * @param token
	 */
	private void writeTokenToMemory(char[] token) {
		tmpToken = token;
	}	
	
	@Override
	public void clearTokenFromMemory() {		
		if (tmpToken == null) {
			return;
		}
		
		// Zeroes the array in place, so any caller still holding the array from retrieveToken sees
		// only zeros afterwards.
		for (int i=0; i<tmpToken.length; i++) {
			tmpToken[i] = 0;
		}
		tmpToken = null;
	}
}
