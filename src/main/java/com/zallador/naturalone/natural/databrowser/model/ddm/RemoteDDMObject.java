/*
 * Wraps a local DDM source and downloads its server copy, parsed into a cached DDMObject. The
 * reasons for a failed read are kept in two message fields. All server traffic goes through one
 * ConnectionProvider built with this object, in registerConnection and releaseConnection pairs. It
 * also lazily builds and caches a ServerStatus and an SQLAuthenticationHandler. The methods that
 * touch cached state are synchronized, so reads and rereads from different threads do not
 * interleave.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.servertransaction.ConnectionProvider;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ServerStatus;
import com.zallador.naturalone.natural.ide.dialogs.internal.SQLAuthenticationHandler;
import com.zallador.naturalone.natural.ide.dialogs.internal.SqlLogin;

/**
 * The DDM of a template as the server holds it. It is read from the server through the project
 * connection of the local DDM when it is first needed, and shares that connection among the
 * requests of the data browser.
 */
public class RemoteDDMObject {

    /**
     * Required, as the constructor rejects null; its library gives the name, and its project gives
     * the connection properties.
     */
    private final INaturalSource localDDM;

    /**
     * Created once with this object, so every connection call below goes through the same
     * provider.
     */
    private final ConnectionProvider connectionProvider;

    /**
     * Null before the first read and after a failed one; the read flag tells these two cases
     * apart.
     */
    private DDMObject ddm;

    private boolean read;

    private ServerStatus serverStatus;

    private SQLAuthenticationHandler sqlAuthenticationHandler;

    /**
     * Reset on each reread from whether a connected connection was obtained; while it is false,
     * getDdm keeps rereading.
     */
    private boolean connectionAvailable;

    /**
     * Empty when the last read raised nothing; otherwise it holds the exception's message or, when
     * that is null, its toString.
     */
    private String exceptionMessage = ""; //$NON-NLS-1$

    private String connectionExceptionMessage = ""; //$NON-NLS-1$

    public RemoteDDMObject(final INaturalSource localDDM) {
        if (localDDM == null) {
            throw new IllegalArgumentException(Messages.RemoteDDMObject_DDMmayNotNull);
        }
        this.localDDM = localDDM;
        this.connectionProvider = new ConnectionProvider(this);
    }

    public INaturalSource getLocalDDM() {
        return localDDM;
    }

    public String getLibraryName() {
        return localDDM.getNaturalLibrary() != null ? localDDM.getNaturalLibrary().getName() : ""; //$NON-NLS-1$
    }

    /**
     * @return the DDM read from the server, or null when it could not be read; see
     *         {@link #getExceptionMessage()} and {@link #isConnectionAvailable()}.
     */
    public synchronized DDMObject getDdm() {
        // read again while no connection could be made, so a server reached later is used
        if (!read || !connectionAvailable) {
            rereadRemoteDDM();
        }
        return ddm;
    }

    /**
     * Reads the DDM from the server again.
     *
     * @return the DDM, or null when it could not be read.
     */
    public synchronized DDMObject rereadRemoteDDM() {
        // Marked read before the attempt, so a failed download with a live connection is not
        // retried by getDdm.
        read = true;
        ddm = null;
        exceptionMessage = ""; //$NON-NLS-1$
        // Registration is always paired with the release in the finally block, even when the
        // connection is null or the download throws.
        final INaturalProjectConnection connection = registerConnection();
        try {
            connectionAvailable = connection != null && connection.isConnected();
            if (connectionAvailable) {
                // A null source leaves ddm null without setting exceptionMessage, so the caller
                // sees no error text.
                final String[] source = connection.download(localDDM, false);
                if (source != null) {
                    ddm = new DDMObject(source);
                }
            }
        } catch (final Exception e) {
            Activator.debug("RemoteDDMObject.rereadRemoteDDM:   " + e); //$NON-NLS-1$
            exceptionMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            releaseConnection();
        }
        return ddm;
    }

    public boolean remoteDdmObjectExists() {
        return getDdm() != null;
    }

    public String getDefaultFieldString() {
        // getDdm is called once for the test and once for the value; each call may reread while no
        // connection is available.
        return getDdm() != null ? getDdm().getDefaultFieldString() : ""; //$NON-NLS-1$
    }

    public boolean isConnectionAvailable() {
        return connectionAvailable;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public String getConnectionExceptionMessage() {
        return connectionExceptionMessage;
    }

    /**
     * The services the server offers, asked for once.
     */
    public synchronized ServerStatus getServerStatus() {
        // Created and sent on the first call only; later calls return the cached instance without
        // sending again.
        if (serverStatus == null) {
            serverStatus = new ServerStatus(this);
            serverStatus.sendServerStatusCall();
        }
        return serverStatus;
    }

    /**
     * The SQL logon data for the database of the DDM, asked from the user when missing.
     */
    public synchronized SQLAuthenticationHandler getSqlAuthenticationHandler() {
        if (sqlAuthenticationHandler == null) {
            final NaturalProjectConnectionProperties properties = localDDM.getNaturalProject().getConnectionProperties();
            // The dbid stays 0 when the local DDM cannot be parsed.
            int dbid = 0;
            final DDMObject localObject = getLocalDDMObject();
            if (localObject != null) {
                // The header's DBID text is trimmed and then parsed, so " 12 " gives 12, while
                // text that is not a number throws NumberFormatException.
                dbid = Integer.parseInt(localObject.getHeader().getDBID().trim());
            }
            // Built once from the project's host and port, then reused on every later call.
            sqlAuthenticationHandler = new SQLAuthenticationHandler(new SqlLogin(null), properties.getHost(), properties.getPort(), dbid);
        }
        return sqlAuthenticationHandler;
    }

    private DDMObject getLocalDDMObject() {
        try {
            return new DDMObject(localDDM);
        } catch (final DDMParseException e) {
            return null;
        }
    }

    /**
     * Connects when needed and makes the calling thread a user of the shared connection. Each call
     * is paired with {@link #releaseConnection()}.
     */
    public INaturalProjectConnection registerConnection() {
        try {
            // Cleared before each attempt, so the message reflects only the latest registration.
            connectionExceptionMessage = ""; //$NON-NLS-1$
            return connectionProvider.registerConnection();
        } catch (final Exception e) {
            Activator.debug("RemoteDDMObject.registerConnection:   " + e); //$NON-NLS-1$
            connectionExceptionMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            // On failure this returns whatever connection the provider still holds, possibly null;
            // rereadRemoteDDM treats null or a disconnected one as unavailable.
            return connectionProvider.getConnection();
        }
    }

    public void releaseConnection() {
        connectionProvider.releaseConnection();
    }

    public INaturalProjectConnection getConnection() {
        return connectionProvider.getConnection();
    }

    public void killConnection() {
        connectionProvider.killConnection();
    }

    public String showConnectionInformation() {
        return connectionProvider.showConnectionInformation();
    }
}
