/*
 * Adds a client id getter and setter to the launch arguments; AbstractAttachArguments keeps the id
 * in a field.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The launch arguments of a debug attach session: they also carry the client id of the attached
 * Natural session.
 */
public interface IAttachArguments extends ILaunchArguments {

	String getClientId();

	void setClientId(String clientId);
}
