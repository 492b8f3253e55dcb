/*
 * Adds getter and setter pairs to the launch settings for the application server's host, port,
 * name and auto-skip option, the debug attach server's host, port and SSL flag, and the console
 * output switch. The application server SSL flag has only a getter.
 */
package com.zallador.natural.devenv.services.preferences;

import com.zallador.natural.devenv.services.runtimeproxyclient.INaturalLaunchPreferences;

/**
 * The Natural preferences of a launch: application server, debug attach server and console.
 */
public interface INaturalPreferences extends INaturalLaunchPreferences {

	int getAppSeverPort();

	void setAppSeverPort(int port);

	String getAppServerHost();

	void setAppserverHost(String host);

	String getAppServerName();

	void setAppserverName(String appName);

	boolean isAppServerAutoSkip();

	void setAppServerAutoSkip(boolean isAutoskip);

	boolean isAppServerSSL();

	String getDasHost();

	void setDasHost(String host);

	int getDasPort();

	void setDasPort(int port);

	boolean isDasSSL();

	void setDasSSL(boolean isSSL);

	boolean isConsoleOutput();

	void setConsoleOutput(boolean isConsole);
}
