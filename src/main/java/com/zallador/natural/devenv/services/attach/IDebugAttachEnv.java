/*
 * Gives DebugAttach its Debug Attach Server host and port as strings, the TLS settings for the
 * connection, and the client id, which is read once when a client is created.
 */
package com.zallador.natural.devenv.services.attach;

/**
 * The settings of the debug attach environment: the Debug Attach Server and the client id of the
 * Natural sessions to attach to.
 */
public interface IDebugAttachEnv {

	String getClientId();

	void setClientId(String clientId);

	String getDasHost();

	String getDasPort();

	boolean isActive();

	boolean isTLSActive();

	boolean useTLSNoAuthentication();

	String getTLSTruststorePath();

	String getTLSTruststorePwd();

	boolean isExternalApplication();
}
