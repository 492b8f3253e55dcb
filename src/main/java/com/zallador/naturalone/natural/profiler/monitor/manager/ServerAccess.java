package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalPreferences;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.natural.profiler.main.Checks;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a connection to an ACX server.
 * This implementation supports the SSL connection to server.
 * 
 */
public class ServerAccess implements IServerAccess {

    protected IPalTransactions palTransaction;

    private Map<String, String> connectParms = new HashMap<>();

    /**
     * Creates the server access for the given connection without PAL preferences.
     * If OIDC is active, the stored ID token is used, the password otherwise.
     * 
     * @param ndvConnection the connection which to create {@link ServerAccess} object for
     * @param natLibraryFuser Natural library file user
     */
    public ServerAccess(INdvConnection ndvConnection, String natLibraryFuser) {
        // The check fails early, before the connection is read for any field.
        Checks.ensureIsNotNull(ndvConnection);
        IPalClientIdentification identification = NaturalCommonPlugin.getPalClientIdentification();

        // The preferences start out null. The trust store constructor replaces them right after
        // this one returns.
        palTransaction = PalTransactionsFactory.newInstance(identification, null);

        // These keys form the map passed to connect in MonitorSession.start.
        connectParms.put("host", ndvConnection.getHost());
        // The port is stored as decimal text, for example 2700 becomes "2700".
        connectParms.put("port", Integer.toString(ndvConnection.getPort()));
        connectParms.put("user id", ndvConnection.getUid());
        connectParms.put("session parameters", getSessionParameters(ndvConnection.getSessionParameter(), natLibraryFuser));
        connectParms.put("ssl/tls", ndvConnection.isSslActive() ? "true" : "false");
        connectParms.put("use token", ndvConnection.isOIDCActive() ? "true" : "false");

        OIDCHandler oidcHandler = OIDCHandler.getInstance();
        // The token is used only when OIDC is active and a handler exists. If OIDC is active with
        // no handler, the password is set, yet "use token" above is still "true".
        if (ndvConnection.isOIDCActive() && oidcHandler != null) {
            char[] token = oidcHandler.getOIDCProvider().getTokenStorage().retrieveToken(OIDCTokenType.ID);
            palTransaction.setNdvToken(token);
        } else {
            palTransaction.setNdvPassword(ndvConnection.getPwd());
        }
    }

    /**
     * Clears the OIDC token from memory.
     */
    public void cleanUp() {
        // This does nothing when no OIDC handler exists.
        OIDCHandler oidcHandler = OIDCHandler.getInstance();
        if (oidcHandler != null) {
            oidcHandler.getOIDCProvider().getTokenStorage().clearTokenFromMemory();
        }
    }

    /**
     * Creates the server access for the given connection with the given trust store settings.
     * 
     * @param ndvConnection the connection which to create {@link ServerAccess} object for
     * @param pathToSSLKeyStore path to the trust store
     * @param sslPwd password for the trust store
     * @param requiresAuthentication flag to indicate if authentication is required
     */
    public ServerAccess(INdvConnection ndvConnection, String pathToSSLKeyStore, String sslPwd, boolean requiresAuthentication) {
        // An empty library file user leaves the server's session parameters unchanged.
        this(ndvConnection, "", pathToSSLKeyStore, sslPwd, requiresAuthentication);
    }

    /**
     * Creates the server access for the given connection with the given trust store settings.
     * 
     * @param ndvConnection the connection which to create {@link ServerAccess} object for
     * @param natLibraryFuser Natural library file user
     * @param pathToSSLKeyStore path to the trust store
     * @param sslPwd password for the trust store
     * @param requiresAuthentication flag to indicate if authentication is required
     */
    public ServerAccess(INdvConnection ndvConnection, String natLibraryFuser, String pathToSSLKeyStore, String sslPwd, boolean requiresAuthentication) {
        this(ndvConnection, natLibraryFuser);
        // This runs after the base constructor, so credentials are already set. The timeout is 0
        // and the label format is null.
        palTransaction.setPalPreferences(new IPalPreferences() {
            public boolean replaceLineNoRefsWithLabels() {
    	        return false;
            }
            
            @Override
            public boolean isAuthenticationRequired() {
                return requiresAuthentication;
            }

            public String getTrustStorePwd() {
                return sslPwd;
            }

            public String getTrustStore() {
                return pathToSSLKeyStore;
            }

            public int getTimeOut() {
                return 0;
            }

            public String getLabelFormat() {
                return null;
            }

            public boolean createLabelsInNewLine() {
                return false;
            }

            public boolean checkTimeStamp() {
                return false;
            }
        });
    }

    @Override
    public IPalTransactions getConnection() {
        return palTransaction;
    }

    @Override
    public Map<String, String> getConnectionParameter() {
        return connectParms;
    }

    /**
     * This method returns a string representation of this object.
     * 
     * @return string representation of this object
     */
    @Override
    public String toString() {
        // For example, host "srv" and port 2700 give "srv-2700". Missing keys would print "null".
        return connectParms.get("host") + "-" + connectParms.get("port");
    }

    private String getSessionParameters(String sessionParametersFromServer, String natLibraryFuser) {
        // A null or empty library file user returns the server value as is, even when that value
        // is null.
        if (natLibraryFuser == null || natLibraryFuser.isEmpty()) {
            return sessionParametersFromServer;
        }

        StringBuilder sessionParameters = new StringBuilder(sessionParametersFromServer == null ? "" : sessionParametersFromServer);
        // A space is added only after existing text. For example, "A=1" and "LIB" give "A=1
        // FUSER=LIB", and null and "LIB" give "FUSER=LIB".
        if (!sessionParameters.isEmpty()) {
            sessionParameters.append(" ");
        }
        sessionParameters.append("FUSER=").append(natLibraryFuser);

        return sessionParameters.toString();
    }
}
