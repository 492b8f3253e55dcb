/*
 * Shares one Natural project connection for a remote DDM among threads that each call
 * registerConnection and then releaseConnection. registerConnection queues the calling thread and
 * makes later threads poll until they reach the head of the queue. It then creates, connects and
 * possibly logs on the connection if none exists yet. releaseConnection dequeues the thread and
 * either wakes the new head or, when the queue is empty, starts a timer thread that closes the
 * connection after five idle seconds. For mainframe projects, the session parameters are extended
 * before connecting and restored when the connection is killed.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

public class ConnectionProvider {

    /**
     * Created lazily in registerConnection and set back to null by killConnection, so the next
     * registration reconnects.
     */
    private NaturalProjectConnection connection;
    private RemoteDDMObject remoteDDM;
    /**
     * This parameter is appended to mainframe session parameters before connecting and is checked
     * for again on restore.
     */
    private static String GENERATE_STUB_WITOUT_CODEPAGE = "sretain=(on,exceptnew)";
    /**
     * Holds the session parameters read just before appending, which restoreSessionParameters
     * writes back. It is empty until the first mainframe connect.
     */
    private String oldSessionParameters = "";

    /**
     * Threads that have registered and not yet released, in arrival order. Only the head of the
     * list may proceed past the wait in registerConnection.
     */
    private List<Thread> connectionContributorList;
    /**
     * Idle timer threads that are still waiting. A timer closes the connection only when both this
     * list and the contributor list are empty.
     */
    private List<Thread> timerContributorList;

    /**
     * Constructor.
     * @param remoteDDM the remote DDM whose project provides the connection
     */
    public ConnectionProvider(final RemoteDDMObject remoteDDM) {
        connectionContributorList = new Vector<Thread>();
        timerContributorList = new Vector<Thread>();

        this.remoteDDM = remoteDDM;
        // A null DDM is rejected because every connect path reads remoteDDM.
        if (remoteDDM == null) {
            throw new IllegalArgumentException("DDM object is null");
        }
    }

    /**
     * Makes the appropriate connection handling. When there was no connection
     * then make it.
     * @return the shared connection, or null if the DDM has no local DDM
     * @throws ConnectionException
     * @throws IOException
     * @throws PalResultException
     */
    public INaturalProjectConnection registerConnection() throws ConnectionException, IOException, PalResultException {
        Thread thread = Thread.currentThread();

        Activator.debug("ConnectionProvider.registerConnection  ------>>  thread(" + thread.hashCode() + ")"
                + showShortConnectionInformation());

        // The contains check means a second registration by the same thread keeps its place
        // instead of being added twice.
        if (!connectionContributorList.contains(thread)) {
            connectionContributorList.add(thread);
        }

        // --- synchronization ---
        if (connectionContributorList.size() > 1) {
            // Example: threads A and B register. B waits on its own Thread monitor, up to 100 ms
            // at a time, until A releases, which removes A and notifies B as the new head.
            try {
                synchronized (thread) {
                    Activator.debug("ConnectionProvider.registerConnection  ..wait..  thread(" + thread.hashCode() + ")");

                    // The first registrant is the head, so it never enters this loop.
                    while (connectionContributorList.get(0) != thread) {
                        thread.wait(100);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and the thread goes on to connect or reuse even if
                // it is not yet the head.
                e.printStackTrace();
            }
        }

        // --- connect or reuse ---
        if ((connection == null) && (remoteDDM.getLocalDDM() != null)) {
            // A connection is created only if none exists and the DDM has a local DDM. Otherwise
            // the existing connection is returned, or null.
            INaturalProject naturalProject = remoteDDM.getLocalDDM().getNaturalProject();
            // This runs before the connection is obtained and connected, and it records the
            // earlier session parameters for killConnection to restore.
            generateServerStubWithoutCodepage(naturalProject);
            NaturalProjectConnection newConnection = remoteDDM.getLocalDDM().getNaturalProject().getConnection(remoteDDM.getSqlAuthenticationHandler());
            // The field is assigned only after connect returns, so an exception here leaves it
            // null and the next call tries again.
            newConnection.connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
            connection = newConnection;

            Activator.debug("ConnectionProvider.registerConnection  *create*  thread(" + thread.hashCode() + ")"
                    + showShortConnectionInformation());
            // Logon to the DDM's library happens only when PAL properties exist and the NDV type
            // is not 1.
            if ((connection.getPalProperties() != null) && (connection.getPalProperties().getNdvType() != 1)) {
                connection.logon(remoteDDM.getLibraryName());
            }
        }

        return connection;
    }

    /**
     * Makes the relesase of the connection.
     */
    public void releaseConnection() {
        Activator.debug("ConnectionProvider.releaseConnection   <<------  thread(" + Thread.currentThread().hashCode() + ")"
                + showShortConnectionInformation());

        connectionContributorList.remove(Thread.currentThread());
        // When the last contributor leaves, the connection is not closed at once. A timer thread
        // decides later whether to close it.
        if (connectionContributorList.size() == 0) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Activator.debug("ConnectionProvider.   ....timer....    **----**  thread(" + Thread.currentThread().hashCode()
                            + ") listsize: " + connectionContributorList.size());

                    // Another thread may have registered between the release and the start of the
                    // timer. In that case this timer does nothing.
                    if (connectionContributorList.size() == 0) {
                        timerContributorList.add(Thread.currentThread());
                        // --- wait time ---
                        try {
                            synchronized (Thread.currentThread()) {
                                Activator.debug("ConnectionProvider.   ....timer....    ..wait..  thread("
                                        + Thread.currentThread().hashCode() + ") timerlist size: " + timerContributorList.size());
                                // Waits up to 5000 ms on its own Thread monitor.
                                Thread.currentThread().wait(5000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block removes the timer even when it is interrupted, so
                            // the list holds only timers that are still waiting.
                            timerContributorList.remove(Thread.currentThread());
                        }

                        // --- the connection is free for disconnecting ---
                        Activator.debug("ConnectionProvider.   ....timer....    ...go...  thread("
                                + Thread.currentThread().hashCode() + ")" + " list size: " + connectionContributorList.size()
                                + " timerlist size: " + timerContributorList.size());
                        // Example: a release at 0 s starts T1, and a register and release at 2 s
                        // start T2. At 5 s, T1 sees T2 still listed and skips the kill. At 7 s, T2
                        // finds both lists empty and kills the connection.
                        if ((connectionContributorList.size() == 0) && (timerContributorList.size() == 0)) {
                            killConnection();
                        }
                    }
                }
            });
            t.start();
        } else {
            // Wakes the new head, which waits on its own Thread object. Holding that monitor is
            // required to call notify.
            synchronized (connectionContributorList.get(0)) {
                Activator.debug("ConnectionProvider.releaseConnection   .notify.  thread(" + Thread.currentThread().hashCode()
                        + ")" + " list size: " + connectionContributorList.size());
                connectionContributorList.get(0).notify();
            }
        }
    }

    /**
     * Returns the current connection without registering, so the result may be null.
     */
    public INaturalProjectConnection getConnection() {
        return connection;
    }

    public String showConnectionInformation() {
        if (connection == null) {
            return showShortConnectionInformation();
        }

        return showShortConnectionInformation() + "\n" + connection + ".";
    }

    private String showShortConnectionInformation() {
        if (connection == null) {
            return " connection(..null..)";
        }

        return " connection(" + connection.hashCode() + ") ; is connected: " + connection.isConnected();
    }

    /**
     * Synchronizes on the connection object, which is re-checked inside the block. Session
     * parameters are restored before close. Close errors are only printed, and the field is
     * cleared either way.
     */
    public void killConnection() {
        Activator.debug("ConnectionProvider.killConnection      ##----##  thread(" + Thread.currentThread().hashCode() + ")"
                + showShortConnectionInformation());

        if (connection != null) {
            synchronized (connection) {
                if ((connection != null) && (connection.isConnected())) {
                    INaturalProject naturalProject = connection.getNaturalProject();
                    // The restore must come before the field is cleared, because
                    // restoreSessionParameters reads the properties through the connection field.
                    if (isMainframeConnection(naturalProject)) {
                        restoreSessionParameters(naturalProject);
                    }
                    try {
                        Activator.debug("ConnectionProvider.killConnection      ##close#  thread(" + Thread.currentThread().hashCode()
                                + ")");
                        connection.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (PalResultException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared whether or not close succeeded, so the next registration reconnects.
                connection = null;
            }
        }
    }

    /**
     * To generate server stubs without code page
     * @param naturalProject the project whose session parameters are extended
     */
    private void generateServerStubWithoutCodepage(final INaturalProject naturalProject) {
        // Only mainframe projects are changed. The current value is saved on every call; if the
        // constant is missing, it is appended after a space. For example, "abc" becomes "abc "
        // followed by the constant, and "abc" is saved.
        if (naturalProject.getConnectionProperties().getConnectionType().equals(ENaturalProjectConnectionType.MAINFRAME)) {
            String sessionParameters = naturalProject.getConnectionProperties().getSessionParameter();
            oldSessionParameters = sessionParameters;
            if (!sessionParameters.contains(GENERATE_STUB_WITOUT_CODEPAGE)) {
                sessionParameters += " " + GENERATE_STUB_WITOUT_CODEPAGE;
                try {
                    // On failure the exception is printed and the connection goes ahead with the
                    // parameters unchanged.
                    naturalProject.getConnectionProperties().setSessionParameter(sessionParameters);
                } catch (NaturalProjectException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The saved value is written back only when the constant is still present, using the
     * properties of the connection's project rather than those of the argument.
     */
    private void restoreSessionParameters(final INaturalProject naturalProject) {
        if (isMainframeConnection(naturalProject)) {
            NaturalProjectConnectionProperties connectionProperties = connection.getNaturalProject().getConnectionProperties();
            String sessionParameters = connectionProperties.getSessionParameter();
            if (sessionParameters.contains(GENERATE_STUB_WITOUT_CODEPAGE)) {
                try {
                    connectionProperties.setSessionParameter(oldSessionParameters);
                } catch (NaturalProjectException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when the project's connection type equals MAINFRAME.
     */
    private boolean isMainframeConnection(final INaturalProject project) {
        return project.getConnectionProperties().getConnectionType().equals(ENaturalProjectConnectionType.MAINFRAME);
    }
}
