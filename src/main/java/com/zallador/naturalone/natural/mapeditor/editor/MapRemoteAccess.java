package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;

/**
 * This class provides functions for connection establishment used by several
 * map editor actions.
 */
public class MapRemoteAccess {

    /** The selected project. Initialized by the constructor */
    private INaturalProject project;

    /** The NaturalProjectConnection. Taken from the project when connecting */
    private NaturalProjectConnection connection;

    /**
     * Creates a new instance of MapRemoteAccess using a null project.
     */
	public MapRemoteAccess() {
		// With a null project, connectToServer returns false until setProject is called.
		// isMainframeServer requires a project to be set.
		this(null);
	}

	/**
	 * Creates a new instance of MapRemoteAccess.
	 * 
	 * @param aProject
	 *            the selected project
	 */
    public MapRemoteAccess(INaturalProject aProject) {
        super();
        project = aProject;
    }

    /**
     * Gets the NaturalProjectConnection for a project.
     * 
     * @return the NaturalProjectConnection object
     */
    public NaturalProjectConnection getConnection() {
        return connection;
    }

    /**
     * Sets the NaturalProjectConnection for a project.
     * 
     * @param aConnection
     *            the NaturalProjectConnection
     */
    public void setConnection(NaturalProjectConnection aConnection) {
        connection = aConnection;
    }

    /**
     * Connects to the server using the connection information available in the
     * "Project Properties".
     * 
     * @return true in case of success, otherwise false.
     */
    public boolean connectToServer() {
        INaturalProject natProject = getProject();
        if (natProject == null) {
            return false;
        }
        // The connection is taken from the project only while none is held. Changing the project
        // later keeps the earlier connection until setConnection replaces it.
        if (getConnection() == null) {
            setConnection(natProject.getConnection());
        }
        // A connect is attempted only when host and port are present. Otherwise the result is just
        // the current connection state.
        if (hasConnectionParameters() && !getConnection().isConnected()) {
            try {
                getConnection().connect(false);
            } catch (ConnectionException e) {
                // A ConnectionException is reported as false, and its detail is dropped.
                return false;
            }
        }
        if (hasConnectionParameters() && !getConnection().isConnected()) {
            try {
                getConnection().connect(false);
            } catch (ConnectionException e) {
                return false;
            }
        }
        // Also false when parameters are missing and no connection was already open.
        return getConnection().isConnected();
    }

    /**
     * Disconnects the Server.
     */
    public void disconnectFromServer() {
        // Does nothing when no connection is held or it is already closed.
        if (getConnection() != null && getConnection().isConnected()) {
            getConnection().disconnect();
        }
    }

    /**
     * Determines if the current project uses a mainframe server.
     * 
     * @return true if the connection is established with a mainframe server,
     *         false otherwise.
     */
    public boolean isMainframeServer() {
        boolean isMainframe = false;
        // Requires a project whose connection properties are available.
        ENaturalProjectConnectionType ndvType = getProject()
                .getConnectionProperties().getConnectionType();

        if (ndvType.equals(ENaturalProjectConnectionType.MAINFRAME)) {
            isMainframe = true;
        } else {
            isMainframe = false;
        }

        return isMainframe;
    }

    /**
     * Gets the selected project.
     * 
     * @return the selected project
     */
    public INaturalProject getProject() {
        return project;
    }

    /**
     * Sets the selected project.
     * 
     * @param aProject the selected project
     */
    public void setProject(INaturalProject aProject) {
        project = aProject;
    }

    /**
     * Checks if host and port are available.
     * 
     * @return true if host and port are valid, false otherwise
     */
    private boolean hasConnectionParameters() {
        String host = getProject().getConnectionProperties().getHost();
        int port = getProject().getConnectionProperties().getPort();
        // For example, an empty host or port 0 counts as missing parameters.
        return (host.length() > 0 && port > 0);
    }

    /**
     * Fetches the Server code page.
     * 
     * @return the server code page.
     */
	public String getServerCodePage() {

		// Stays empty when not connected. A connection must be held, either from connectToServer
		// or from setConnection.
		String serverCodePage = "";

        if (getConnection().isConnected()) {
			serverCodePage = getConnection().getPalProperties()
					.getDefaultCodePage();
        }

        return serverCodePage;
    }
}
