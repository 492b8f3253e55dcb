/*
 * Contract for keeping tokens per OIDCTokenType as char arrays, with setters that register store
 * and retrieve callbacks.
 */
package com.zallador.natural.oidc;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The Token Storage Interface.
 */
public interface ITokenStorage {
    // The store interface
    boolean storeToken(OIDCTokenType tokenType, char[] token);

    // The retrieve interface
    char []  retrieveToken(OIDCTokenType tokenType);

    // Check if a token is available
    boolean isTokenAvailable(OIDCTokenType tokenType);

    // Clear all stored tokens from the storage
    void clearTokenFromMemory();

    /**
     * The store callback receives a char array; the retrieve callback maps a String to one.
     */
    void setStoreCallback   ( final Consumer<char[]> callback);
    void setRetrieveCallback( final Function<String, char[]> callback);

}
