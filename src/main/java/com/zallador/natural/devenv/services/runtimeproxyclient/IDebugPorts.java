/*
 * Declares a getter and setter for each of the five local ports so they travel as one object;
 * DebugPorts implements it.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The local ports on which the runtime proxy listens.
 */
public interface IDebugPorts {

	int getRequestPort();

	void setRequestPort(int port);

	int getEventPort();

	void setEventPort(int port);

	int getFileTransferPort();

	void setFileTransferPort(int port);

	int getScreenPort();

	void setScreenPort(int port);

	int getConsolePort();

	void setConsolePort(int port);
}
