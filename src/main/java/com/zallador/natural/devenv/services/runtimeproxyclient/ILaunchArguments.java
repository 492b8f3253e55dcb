/*
 * Extends the launch preferences with the values of one launch, such as host, port, user,
 * password, library and program, so one object carries both. AbstractLaunchArguments keeps the
 * launch values in fields and forwards the preference ones.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The arguments of a Natural launch that are handed to the runtime proxy.
 */
public interface ILaunchArguments extends INaturalLaunchPreferences {

	/**
	 * In AbstractLaunchArguments, the inherited preference accessors need this to be set first.
	 */
	void setLaunchPreferences(INaturalLaunchPreferences launchPreferences);

	boolean getDebug();

	void setDebug(boolean isDebug);

	String getRuntimeHost();

	void setRuntimeHost(String host);

	int getRuntimePort();

	void setRuntimePort(int port);

	String getUser();

	void setUser(String user);

	String getPwd();

	void setPwd(String pwd);

	String getCmdLine();

	void setCmdLine(String cmdLine);

	boolean getSsl();

	void setSsl(boolean isSsl);

	String getLibrary();

	void setLibrary(String library);

	String getLibraryFuser();

	void setLibraryFuser(String libraryFuser);

	String getProgram();

	void setProgram(String program);

	String getParameter();

	void setParameter(String parameter);

	boolean getProtocolType();

	boolean hasToken();

	void useToken(boolean useToken);

	String getPasswordKey();

	void setPasswordKey(String passwordKey);
}
