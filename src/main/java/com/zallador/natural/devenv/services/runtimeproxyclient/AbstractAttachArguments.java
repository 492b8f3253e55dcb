/*
 * Extends the launch arguments with the client id, a string kept in a field here rather than in
 * the launch preferences.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The launch arguments of a debug attach session.
 */
public abstract class AbstractAttachArguments extends AbstractLaunchArguments implements IAttachArguments {

	private String clientId;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
