package com.zallador.natural.oidc;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Simple token storage that keeps the token values in memory.
 * Supports storing, retrieving and status check. The secure store and retrieve callbacks are not used.
 */
public class SimpleTokenStorage implements ITokenStorage {

	/**
	 * Holds the array last handed out by retrieveToken. It is a copy of the stored field,
	 * so clearTokenFromMemory zeroes only that copy and leaves the stored token intact.
	 */
	private char[] tmpToken;

	private char[] idToken;

	private char[] accessToken;

	private char[] refreshToken;

	@Override
	public boolean storeToken(OIDCTokenType type, char[] token) {
		// The array is kept by reference with no copy. A null type throws NullPointerException
		// from the switch.
		switch (type) {
		case ID:
			idToken = token;
			break;
		case ACCESS:
			accessToken = token;
			break;
		case REFRESH:
			refreshToken = token;
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public char[] retrieveToken(OIDCTokenType type) {
		switch (type) {
		case ID:
			writeTokenToMemory(idToken);
			break;
		case ACCESS:
			writeTokenToMemory(accessToken);
			break;
		case REFRESH:
			writeTokenToMemory(refreshToken);
			break;
		default:
			break;
		}

		// For a type outside the three cases, tmpToken is left as it was, so the previously
		// retrieved token is returned again. It is null if nothing was retrieved yet.
		return tmpToken;
	}

	@Override
	public boolean isTokenAvailable(OIDCTokenType type) {
		switch (type) {
		case ID:
			return idToken != null;
		case ACCESS:
			return accessToken != null;
		case REFRESH:
			return refreshToken != null;
		default:
			return false;
		}
	}

	private void writeTokenToMemory(char[] token) {
		tmpToken = token == null ? null : token.clone();
	}
	
	/**
	 * Overwrites the last retrieved token with zeros and clears the reference to it.
	 */
	@Override
	public void clearTokenFromMemory() {
		if (tmpToken == null) {
			return;
		}

		for (int i=0; i<tmpToken.length; i++) {
			tmpToken[i] = 0;
		}
		tmpToken = null;
	}
	
	@Override
	public void setStoreCallback(Consumer<char[]> secureStoreToken) {
		// The store token callback is not used by this storage.
	}

	@Override
	public void setRetrieveCallback(Function<String, char[]> secureRetrieveToken) {
		// The retrieve token callback is not used by this storage.
	}
}
