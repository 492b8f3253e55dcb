/*
 * Declares getter and setter pairs for the trust store and its password, SSL authentication,
 * message retrieval, the Ajax flag, and the screen port with its timeout. AbstractLaunchArguments
 * forwards each of them to an instance set on it.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

/**
 * The launch settings taken from the Natural preferences and the launch configuration.
 */
public interface INaturalLaunchPreferences {

	void setTrustStore(String trustStore);

	String getTrustStore();

	void setTrustStorePwd(String trustStorePwd);

	String getTrustStorePwd();

	void setNoSslAuten(boolean isNoSslAuth);

	boolean getNoSslAuten();

	void setRetriveLastMsg(boolean isRetrieveLastMsg);

	boolean getRetrieveLastMsg();

	int getScreenPortTimeout();

	void setScreenPortTimeout(int screenPortTimeout);

	boolean isNaturalForAjax();

	void setNaturalForAjax(boolean isNaturalForAjax);

	void setScreenPort(int port);

	int getScreenPort();
}
