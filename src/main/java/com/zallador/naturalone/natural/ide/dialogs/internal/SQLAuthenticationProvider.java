/*
 * Keeps one shared map from a connection key to a SQL user ID for all getInstance callers.
 */
package com.zallador.naturalone.natural.ide.dialogs.internal;

import java.util.HashMap;
import java.util.Set;

/**
 * Manages and saves all SQL authentications (username) for all used host / DBID combinations.
 */
public class SQLAuthenticationProvider {

    private static SQLAuthenticationProvider instance;

    private HashMap<String, String> authentications = new HashMap<>();

    private SQLAuthenticationProvider() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SQLAuthenticationProvider getInstance() {
        if (instance == null) {
            instance = new SQLAuthenticationProvider();
        }
        return instance;
    }

    /**
     * Removing first lets a null userID clear the entry instead of storing a null value; a
     * non-null userID replaces any earlier one.
     */
    public void setAuthentication(String secureID, String userID) {
        authentications.remove(secureID);
        if (userID != null) {
            authentications.put(secureID, userID);
        }
    }

    public String getAuthentication(String secureID) {
        return authentications.get(secureID);
    }

    /**
     * Returns the map's live key view, so later set calls change what a caller sees.
     */
    public Set<String> getAuthenticationKeys() {
        return authentications.keySet();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SQLAuthenticationProvider ["); //$NON-NLS-1$

        for (String key : authentications.keySet()) {
            builder.append(key).append(':').append(authentications.get(key)).append(';');
        }
        builder.append(']');
        return builder.toString();
    }
}
