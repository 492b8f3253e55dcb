/*
 * A mutable record of five local port numbers, each set and read on its own; a port never set
 * reads as 0.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The local ports on which the runtime proxy listens.
 */
public class DebugPorts implements IDebugPorts {

	private int requestPort;
	private int eventPort;
	private int fileTransferPort;
	private int screenPort;
	private int consolePort;

	public int getRequestPort() {
		return requestPort;
	}

	public void setRequestPort(int port) {
		this.requestPort = port;
	}

	public int getEventPort() {
		return eventPort;
	}

	public void setEventPort(int port) {
		this.eventPort = port;
	}

	public int getFileTransferPort() {
		return fileTransferPort;
	}

	public void setFileTransferPort(int port) {
		this.fileTransferPort = port;
	}

	public int getScreenPort() {
		return screenPort;
	}

	public void setScreenPort(int port) {
		// Separate from the screen port of INaturalLaunchPreferences; nothing here keeps the two
		// in step.
		this.screenPort = port;
	}

	public int getConsolePort() {
		return consolePort;
	}

	public void setConsolePort(int port) {
		this.consolePort = port;
	}
}
