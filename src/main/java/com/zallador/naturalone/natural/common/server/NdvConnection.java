/*
 * Holds the settings for one development-server connection: host, port, environment, credentials,
 * session parameters and security flags. Each constructor chains into the eleven-argument
 * constructor, and the FSEC variants then set the database and file numbers. A utility trace user
 * is pulled out of the session parameter once, at construction time. Equality and hashing use the
 * environment alone. The port is resolved lazily and feeds the password key, together with the
 * host, FSEC numbers and user id.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NdvConnection implements INdvConnection
{
	private final String host;
	private final String sessionParameter;
	private final String environment;
	private final String utilityTraceUser;
	private final int port;
	private final boolean isPrivateMode;
	private final boolean isSslActive;

	private boolean noSslAuthentication;
	private boolean isOIDCActive;

	/**
	 * The user id and passwords stay mutable through their setters, so later calls to
	 * getPasswordKey reflect changed values.
	 */
	private String uid;
	private String pwd;
	private String newPwd;

	/**
	 * The FSEC database and file numbers stay zero unless an FSEC constructor or a setter supplies
	 * them.
	 */
	private int fsecDbId;
	private int fsecFnr;


	public NdvConnection(String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode, boolean isSslActive, boolean noSslAuthentication) {
		// The empty string passed here is the new password, so these connections start with no
		// pending password change.
		this(host, port, environment, uid, pwd, "", sessionParameter, isPrivateMode, isSslActive, noSslAuthentication);
	}

	public NdvConnection(String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode, boolean isSslActive, boolean noSslAuthentication, boolean isOIDCActive) {
		this(host, port, environment, uid, pwd, "", sessionParameter, isPrivateMode, isSslActive, noSslAuthentication, isOIDCActive);
	}

	public NdvConnection(String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode, int fsecDbId, int fsecFnr, boolean isSslActive, boolean noSslAuthentication) {
		this(host, port, environment, uid, pwd, "", sessionParameter, isPrivateMode, isSslActive, noSslAuthentication);
		this.fsecDbId = fsecDbId;
		this.fsecFnr = fsecFnr;
	}

	public NdvConnection(String host, int port, String environment, String uid, String pwd, String newPwd, String sessionParameter, boolean isPrivateMode, boolean isSslActive, boolean noSslAuthentication)
	{
		// OIDC defaults to off for callers that pass no flag.
		this(host, port, environment, uid, pwd, newPwd, sessionParameter, isPrivateMode, isSslActive, noSslAuthentication, false);
	}

	public NdvConnection(String host, int port, String environment, String uid, String pwd, String newPwd, String sessionParameter, boolean isPrivateMode, boolean isSslActive, boolean noSslAuthentication, boolean isOIDCActive)
	{
		this.environment = environment;
		this.host = host;
		this.uid = uid;
		this.port = port;
		this.pwd = pwd;
		this.isPrivateMode = isPrivateMode;
		// The session parameter must be non-null, because the extraction hands it straight to a
		// regex matcher.
		this.utilityTraceUser = extractUtilityTraceUser(sessionParameter);
		this.sessionParameter = sessionParameter;
		this.newPwd = newPwd;
		this.isSslActive = isSslActive;
		this.noSslAuthentication = noSslAuthentication;
		this.isOIDCActive = isOIDCActive;
	}
	
	public NdvConnection(String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode, int fsecDbId, int fsecFnr, boolean isSslActive, boolean noSslAuthentication, boolean isOIDCActive) {
		this(host, port, environment, uid, pwd, "", sessionParameter, isPrivateMode, isSslActive, noSslAuthentication, isOIDCActive);
		this.fsecDbId = fsecDbId;
		this.fsecFnr = fsecFnr;
	}

	public NdvConnection(String environment)
	{
		// This makes a connection that is known only by its environment, with an empty host and a
		// zero port, so getPort may substitute the local server's port.
		this("", 0, environment, "", "", "", "", false, false, false);
	}

	public NdvConnection()
	{
		// With both environment and port empty, getPort returns zero here instead of asking the
		// local development server.
		this("", 0, "", "", "", "", "", false, false, false);
	}

	@Override
	public String toString()
	{
		String toString = getEnvironment() + " (" + getHost() + ":" + getPort() + ")";
		// This collapses a label whose environment already repeats host and port; for example
		// "abc-1234 (abc:1234)" becomes "abc-1234", and "abc-1234(2) (abc:1234)" becomes
		// "abc-1234(2)".
		String regexPattern = "(\\w+)-(\\d+)(\\(\\d+\\))? \\(\\1:\\2\\)";
		return toString.replaceAll(regexPattern, "$1-$2$3");
	}

	/**
	 * @return true if this connection is private
	 */
	@Override
	public boolean isPrivateMode()
	{
		return isPrivateMode;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Built from the environment alone, the only field equals compares, so equal connections
		// hash alike. A null environment throws NullPointerException.
		int result = 17;
		result = 37 * result + getEnvironment().hashCode();
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		// A null argument fails the instanceof test and returns false, and any INdvConnection
		// implementation with the same environment counts as equal.
		if (o instanceof INdvConnection == false)
			return false;
		INdvConnection ndvConnection = (INdvConnection) o;
		return environment.equals(ndvConnection.getEnvironment());
	}



	/**
	 * @return the name
	 */
	@Override
	public String getEnvironment()
	{
		return environment;
	}

	/**
	 * @return the utility trace user, or an empty string if none
	 */
	@Override
	public String getUtilityTraceUser()
	{
		return utilityTraceUser;
	}

	/**
	 * @return the host
	 */
	@Override
	public String getHost()
	{
		return host;
	}

	/**
	 * @return the port
	 */
	@Override
	public int getPort()
	{
		/*
		 * A zero port with a named environment refers to the local development server;
		 * if that server is installed, its configured port number is returned instead.
		 */
		int externalPort = port;
		// An empty environment keeps a zero port as zero, and a nonzero port is returned
		// unchanged.
		if (port == 0 && getEnvironment().length() != 0)
		{
			if (NaturalDevelopmentServer.get().isInstalled())
				externalPort = Integer.valueOf(NaturalDevelopmentServer.get().getPortNumber());
		}
		return externalPort;
	}

	/**
	 * @return the port
	 */
	@Override
	public int getInternalPort()
	{
		/*
		 * Returns the actual port number (can be zero).
		 */
		return port;
	}

	/**
	 * @return the pwd
	 */
	@Override
	public String getPwd()
	{
		return pwd;
	}

	/**
	 * @return the sessionParameter
	 */
	@Override
	public String getSessionParameter()
	{
		return sessionParameter;
	}

	/**
	 * @return the uid
	 */
	@Override
	public String getUid()
	{
		return uid;
	}

	private String extractUtilityTraceUser(String sessionParameter)
	{
		String debugUser = "";
		// The greedy prefix makes the last "utilitytrace=" occurrence win, and matching ignores
		// case. The value class allows digits, letters and '|', so "X UTILITYTRACE=DEBUGL10"
		// captures "UTILITYTRACE=DEBUGL10".
		Pattern pattern = Pattern.compile("^[ \t]*.*(utilitytrace[ \t]*[=][ \t]*[0-9|a-z]*)(.*)[\n\r]*$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sessionParameter);
		if (matcher.find()) {
			String debugString = matcher.group(1);
			// The second pattern takes just the value from the captured group, turning
			// "UTILITYTRACE=DEBUGL10" into "DEBUGL10". If the first pattern finds no match, the
			// result stays empty.
			pattern = Pattern.compile("[ \t]*utilitytrace[ \t]*[=][ \t]*([0-9|a-z]*)", Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(debugString);
			if (matcher.find())
				debugUser = matcher.group(1);
		}
		return debugUser;
	}

	@Override
	public String getNewPwd()
	{
		return newPwd;
	}
	
	@Override
	public int getFsecDbId() {
		return fsecDbId;
	}

	@Override
	public int getFsecFnr() {
		return fsecFnr;
	}
	
	@Override
	public void setFsecDbId(int dbId) {
		fsecDbId = dbId;
	}
	
	@Override
	public void setFsecFnr(int fnr) {
		fsecFnr = fnr;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	@Override
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
	
	@Override
	public boolean isSslActive() {
		return isSslActive;
	}

	@Override
	public boolean isSslNoAuthentication() {
		return noSslAuthentication;
	}

	@Override
	public boolean isOIDCActive() {
		return isOIDCActive;
	}

	@Override
	public void setOIDCActive(boolean isOIDCActive) {
		this.isOIDCActive = isOIDCActive;
	}
	
	@Override
	public String getPasswordKey() {
		// This uses the resolved port from getPort rather than the stored one, so a zero-port
		// connection gets its key from the local server's configured port whenever that server is
		// installed.
		return NaturalServer.getPasswordKey(getHost(), getFsecDbId(), getFsecFnr(), getUid(), getPort());	
	}	
}
