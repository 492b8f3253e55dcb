/*
 * Maps user system file keys to connections for one client. The constructor registers the main
 * connection under MAIN_FUSER and under each "(dbid,fnr)" key taken from its system files of kind
 * 2. getConnection normalizes a key, returns the stored connection, or opens a new one with the
 * main connection's client identification, preferences, password, token and connect parameters
 * plus "fuser". disconnect and close act on every distinct connection and then empty the map.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.internal.PalTransactions;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The connections of a client to one server, one for each user system file (FUSER) that Natural
 * Security assigns to a library. The connection that exists first is the main one, under
 * {@link #MAIN_FUSER}; the others are opened with its connect parameters on first use.
 */
public class PalConnectionAdministration {

	/** The key of the main connection. */
	public static final String MAIN_FUSER = ""; //$NON-NLS-1$

	/**
	 * Insertion order keeps the main connection first. Several keys can point to the same main
	 * instance.
	 */
	private final Map<String, IPalTransactions> connections = new LinkedHashMap<String, IPalTransactions>();
	/**
	 * Filled for the main connection in the constructor and for each connection that getConnection
	 * opens.
	 */
	private final Map<String, IPalTypeSystemFile[]> systemFiles = new HashMap<String, IPalTypeSystemFile[]>();
	private final Map<String, String> connectParms;
	private final IPalPreferences preferences;
	private String password;
	/**
	 * Held by reference and handed to every connection opened later. The password and token must
	 * therefore be set before the first getConnection call for a new FUSER.
	 */
	private char[] token;

	public PalConnectionAdministration(IPalTransactions main, Map<String, String> connectParms,
			IPalPreferences preferences, IPalTypeSystemFile[] mainSystemFiles) {
		// A null map is replaced by an empty one, so getConnection can always copy it.
		this.connectParms = connectParms == null ? new HashMap<String, String>() : connectParms;
		this.preferences = preferences;
		connections.put(MAIN_FUSER, main);
		systemFiles.put(MAIN_FUSER, mainSystemFiles);
		// Null system files are treated as none, so only MAIN_FUSER is registered.
		for (IPalTypeSystemFile file : mainSystemFiles == null ? new IPalTypeSystemFile[0] : mainSystemFiles) {
			if (file.getKind() == 2) {
				// the main connection serves the libraries of its own FUSER too
				String key = "(" + file.getDatabaseId() + "," + file.getFileNumber() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				connections.put(key, main);
				systemFiles.put(key, mainSystemFiles);
			}
		}
	}

	public boolean isEmpty() {
		return connections.isEmpty();
	}

	public void setNdvPassword(String password) {
		this.password = password;
	}

	public void setNdvToken(char[] token) {
		this.token = token;
	}

	/**
	 * @param fuser
	 *            the user system file of a library as "(dbid,fnr)", or MAIN_FUSER
	 * @return the connection for that system file, connected on first use
	 */
	public IPalTransactions getConnection(String fuser) throws IOException, PalResultException {
		// Needs the main connection to be registered and to be a PalTransactions. After disconnect
		// or close the map is empty, so a new connection can no longer be made this way.
		String key = key(fuser);
		IPalTransactions connection = connections.get(key);
		if (connection == null) {
			IPalTransactions main = connections.get(MAIN_FUSER);
			connection = new PalTransactions(((PalTransactions) main).getClientIdentification());
			connection.setPalPreferences(preferences);
			connection.setNdvPassword(password);
			connection.setNdvToken(token);
			// A copy, so the "fuser" entry goes only to this connection and the shared parameters
			// stay unchanged.
			Map<String, String> parms = new HashMap<String, String>(connectParms);
			parms.put("fuser", key); //$NON-NLS-1$
			// The connection is stored only after connect succeeds. If connect throws, nothing is
			// registered and the next call tries again.
			connection.connect(parms);
			connections.put(key, connection);
			systemFiles.put(key, connection.getSystemFiles());
		}
		return connection;
	}

	/** @return the system files of the connection for the given FUSER */
	public IPalTypeSystemFile[] getSystemFiles(String fuser) {
		// Returns null for a key that was never connected through this object.
		return systemFiles.get(key(fuser));
	}

	/** @return the key of a FUSER: a library without one of its own (null, -1 or 0) is served by the main connection */
	private static String key(String fuser) {
		// Accepts only "(dbid,fnr)" with both numbers positive. "(10,32)" stays as it is, while
		// null, "(0,32)" or "(-1,-1)" map to MAIN_FUSER. Leading zeros are allowed but not
		// removed, so "(010,32)" and "(10,32)" are separate keys.
		return fuser == null || !fuser.matches("\\(0*[1-9]\\d*,0*[1-9]\\d*\\)") ? MAIN_FUSER : fuser; //$NON-NLS-1$
	}

	public void disconnect() throws IOException {
		// The set removes the duplicate entries of the main connection, so each connection is
		// disconnected once, the main one first. If one call throws, the rest are skipped and the
		// map is not cleared.
		for (IPalTransactions connection : new LinkedHashSet<IPalTransactions>(connections.values())) {
			connection.disconnect();
		}
		connections.clear();
	}

	public void close() throws IOException, PalResultException {
		// Follows the same order and the same single call per connection as disconnect, but calls
		// close.
		for (IPalTransactions connection : new LinkedHashSet<IPalTransactions>(connections.values())) {
			connection.close();
		}
		connections.clear();
	}
}
