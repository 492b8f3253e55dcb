/*
 * Holds a launch's arguments in two places. Per-launch values such as host, port, user, library
 * and program live in this object's fields. The trust store and its password, SSL authentication,
 * message retrieval, screen port and timeout, and the Ajax flag are forwarded to the
 * INaturalLaunchPreferences object set on it. setLaunchPreferences must run before any forwarding
 * accessor, because until then the field is null and those calls throw NullPointerException.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The launch arguments; the values that are launch settings are kept in the launch preferences
 * set with {@link #setLaunchPreferences(INaturalLaunchPreferences)}.
 */
public abstract class AbstractLaunchArguments implements ILaunchArguments {

	/**
	 * Shared, not copied: the forwarding setters change the object the caller passed in, and every
	 * other holder of it sees the change.
	 */
	private INaturalLaunchPreferences launchPreferences;
	private boolean debug;
	private String runtimeHost;
	private int runtimePort;
	private String user;
	private String pwd;
	private String cmdLine;
	private boolean ssl;
	private String library;
	private String libraryFuser;
	private String program;
	private String parameter;
	private boolean token;
	private String passwordKey;

	public void setLaunchPreferences(INaturalLaunchPreferences launchPreferences) {
		// Replacing the preferences later redirects all forwarded values at once; nothing is
		// carried over from the previous object.
		this.launchPreferences = launchPreferences;
	}

	public void setTrustStore(String trustStore) {
		launchPreferences.setTrustStore(trustStore);
	}

	public String getTrustStore() {
		return launchPreferences.getTrustStore();
	}

	public void setTrustStorePwd(String trustStorePwd) {
		launchPreferences.setTrustStorePwd(trustStorePwd);
	}

	public String getTrustStorePwd() {
		return launchPreferences.getTrustStorePwd();
	}

	public void setNoSslAuten(boolean isNoSslAuth) {
		launchPreferences.setNoSslAuten(isNoSslAuth);
	}

	public boolean getNoSslAuten() {
		return launchPreferences.getNoSslAuten();
	}

	public void setRetriveLastMsg(boolean isRetrieveLastMsg) {
		launchPreferences.setRetriveLastMsg(isRetrieveLastMsg);
	}

	public boolean getRetrieveLastMsg() {
		return launchPreferences.getRetrieveLastMsg();
	}

	public int getScreenPortTimeout() {
		// Because these are forwarded, two argument objects that share one preferences object also
		// share the screen port and its timeout.
		return launchPreferences.getScreenPortTimeout();
	}

	public void setScreenPortTimeout(int screenPortTimeout) {
		launchPreferences.setScreenPortTimeout(screenPortTimeout);
	}

	public boolean isNaturalForAjax() {
		return launchPreferences.isNaturalForAjax();
	}

	public void setNaturalForAjax(boolean isNaturalForAjax) {
		launchPreferences.setNaturalForAjax(isNaturalForAjax);
	}

	public void setScreenPort(int port) {
		launchPreferences.setScreenPort(port);
	}

	public int getScreenPort() {
		return launchPreferences.getScreenPort();
	}

	/**
	 * From here on the values are this object's own fields and work without preferences; unset
	 * ones read as null, 0 or false.
	 */
	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean isDebug) {
		this.debug = isDebug;
	}

	public String getRuntimeHost() {
		return runtimeHost;
	}

	public void setRuntimeHost(String host) {
		this.runtimeHost = host;
	}

	public int getRuntimePort() {
		return runtimePort;
	}

	public void setRuntimePort(int port) {
		this.runtimePort = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCmdLine() {
		return cmdLine;
	}

	public void setCmdLine(String cmdLine) {
		this.cmdLine = cmdLine;
	}

	public boolean getSsl() {
		return ssl;
	}

	public void setSsl(boolean isSsl) {
		this.ssl = isSsl;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getLibraryFuser() {
		return libraryFuser;
	}

	public void setLibraryFuser(String libraryFuser) {
		this.libraryFuser = libraryFuser;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * @return false: the runtime proxy talks to the server with its own protocol, not the debug
	 *         adapter protocol
	 */
	public boolean getProtocolType() {
		return false;
	}

	public boolean hasToken() {
		// hasToken reads the same field that useToken sets.
		return token;
	}

	public void useToken(boolean useToken) {
		this.token = useToken;
	}

	public String getPasswordKey() {
		return passwordKey;
	}

	public void setPasswordKey(String passwordKey) {
		this.passwordKey = passwordKey;
	}
}
