package com.zallador.naturalone.natural.ide.dialogs.internal;

import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.pal.external.PalTypeSQLAuthentificationFactory;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;

import org.eclipse.equinox.security.storage.ISecurePreferences;

/**
 * This class handles SQL authentications, and provides the username and password for the
 * IPalSQLIdentification requests. For new authentication data an alternative IPalSQLIdentification is
 * used. The username in combination with a host, port and DBID is stored in a singleton map.
 */
public class SQLAuthenticationHandler implements IPalSQLIdentification {

    IPalSQLIdentification alternativeIdentification;
    IPalTypeSQLAuthentification auth;
    SQLAuthenticationProvider authentication;
    String secureID;

    /**
     * Constructs a <code>SQLAuthenticationHandler</code>.
     * 
     * @param alternativeIdentification
     *            the alternative identification provider
     * @param host
     *            the host name
     * @param port
     *            the port
     * @param dbid
     *            the DBID
     */
    public SQLAuthenticationHandler(IPalSQLIdentification alternativeIdentification,
            String host,
            final int port,
            final int dbid) {
        this.alternativeIdentification = alternativeIdentification;
        // The key has the form "<ip>-<port>[DB<dbid>]", using the address
        // NaturalServer.getIpAddress returns for host. For example, port 2700 and DBID 10 give
        // "<ip>-2700[DB10]". The user ID and the password are both stored under this key.
        this.secureID = createSecureId(host, port, dbid);
        this.authentication = SQLAuthenticationProvider.getInstance();

    }

    private String getUid() {
        // The user ID is kept in memory only, in the shared provider, so all handlers with the
        // same key see it.
        return authentication.getAuthentication(secureID);
    }

    private void setUid(String userID) {
        authentication.setAuthentication(secureID, userID);
    }

    private String getPwd() {
        String password = ""; //$NON-NLS-1$
        ISecurePreferences node = NaturalSecureStorage.getInstance().init("SQLDB"); //$NON-NLS-1$
        password = NaturalSecureStorage.getInstance().getValue(node, secureID);
        return password;
    }

    /**
     * An empty or null password leaves any password already stored for this key in place.
     */
    private void setPwd(String password) {
        // Only save not empty passwords
        if (null != password && password.length() > 0) {
            ISecurePreferences node = NaturalSecureStorage.getInstance().init("SQLDB"); //$NON-NLS-1$
            NaturalSecureStorage.getInstance().storeKey(node, secureID, password);
        }
    }

    public void resetProperties() {
        ISecurePreferences node = NaturalSecureStorage.getInstance().init("SQLDB"); //$NON-NLS-1$
        NaturalSecureStorage.getInstance().removeKey(node, secureID);
        // Clearing the user ID as well makes the next handleLogin ask the alternative provider
        // again.
        this.setUid(null);
    }

    private String createSecureId(String host, int port, int dbid) {
        String ipAddress = NaturalServer.getIpAddress(host);
        return ipAddress + '-' + port + "[DB" + dbid + ']';
    }

    @Override
    public IPalTypeSQLAuthentification handleLogin(IPalTypeSQLAuthentification authentification) {
        // The fresh object carries the server's prompts and lengths. It is replaced by the
        // alternative provider's result when no user ID is cached.
        auth = PalTypeSQLAuthentificationFactory.newInstance();
        auth.setPrompt1(authentification.getPrompt1());
        auth.setPrompt2(authentification.getPrompt2());
        auth.setText(authentification.getText());
        auth.setTitle(authentification.getTitle());
        auth.setLengthPwd(authentification.getLengthPwd());
        auth.setLengthUid(authentification.getLengthUid());

        String uid = getUid();
        if (uid == null) {
            // uid is not in the map, ask the alternative handler
            auth = alternativeIdentification.handleLogin(authentification);
            // store the username in the singleton
            this.setUid(auth.getUid());
            // store the password in secure storage
            this.setPwd(auth.getPwd());
            // initialize login data
            auth.setUid(getUid());
            // The values are read back from the stores. An empty entered password is not saved, so
            // the password already stored for the key is returned instead.
            auth.setPwd(getPwd());
        } else {
            // initialize login data
            auth.setUid(getUid());
            auth.setPwd(getPwd());
        }

        return auth;
    }

    public static void removeSecuredSQLAuthentications() {
        ISecurePreferences node = NaturalSecureStorage.getInstance().init("SQLDB"); //$NON-NLS-1$
        // This removes the passwords for every key. The user IDs cached in
        // SQLAuthenticationProvider stay in place.
        NaturalSecureStorage.getInstance().removeCategory(node);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SQLAuthenticationHandler ["); //$NON-NLS-1$
        if (secureID != null) {
            builder.append("Secure ID: ").append(secureID); //$NON-NLS-1$
        } else {
            builder.append("Secure ID: null"); //$NON-NLS-1$
        }
        if (authentication != null) {
            // Only the user ID is shown here; the password is never included.
            builder.append("; Authentication: ").append(authentication.getAuthentication(secureID)); //$NON-NLS-1$
        } else {
            builder.append("; Authentication: null"); //$NON-NLS-1$
        }
        builder.append(']');
        return builder.toString();
    }
}
