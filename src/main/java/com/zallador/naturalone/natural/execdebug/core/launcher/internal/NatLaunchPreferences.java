package com.zallador.naturalone.natural.execdebug.core.launcher.internal;

import com.zallador.natural.devenv.services.runtimeproxyclient.INaturalLaunchPreferences;

/**
 * Mutable holder of launch settings; setters neither validate nor copy, so nulls and any int
 * values are stored as given.
 */
public class NatLaunchPreferences implements INaturalLaunchPreferences
{
	private String trustStore;
	/**
	 * Zero until set, as is screenPortTimeout; no range check is made on either.
	 */
	private int screenPort;
	private int screenPortTimeout;
	/**
	 * Starts empty while trustStore starts null, so an unset password reads back as an empty
	 * string.
	 */
	private String trustStorePwd = "";
	private boolean noSslAuten;
	private boolean isRetrieveLastMsg;
	private boolean isNaturalForAjax;

	/** The setter of 'trustStore' */
	public void setTrustStore(String trustStore)
	{
		this.trustStore = trustStore;
	}

	/** The getter of 'trustStore' */
	public String getTrustStore()
	{
		return trustStore;
	}

	/** The setter of 'trustStorePwd' */
	public void setTrustStorePwd(String trustStorePwd)
	{
		this.trustStorePwd = trustStorePwd;
	}

	/** The getter of 'trustStorePwd' */
	public String getTrustStorePwd()
	{
		return trustStorePwd;
	}

	/** The setter of 'noSslAuten' */
	public void setNoSslAuten(boolean isNoSslAuth)
	{
		noSslAuten = isNoSslAuth;
	}

	/** The getter of 'noSslAuten' */
	public boolean getNoSslAuten()
	{
		return noSslAuten;
	}

	/** The setter of 'retriveLastMsg' */
	public void setRetriveLastMsg(boolean isRetrieveLastMsg)
	{
		this.isRetrieveLastMsg = isRetrieveLastMsg;
	}

	/** The getter of 'retriveLastMsg' */
	public boolean getRetrieveLastMsg()
	{
		return isRetrieveLastMsg;
	}

	public int getScreenPortTimeout()
	{
		return screenPortTimeout;
	}

	public void setScreenPortTimeout(int screenPortTimeout)
	{
		this.screenPortTimeout = screenPortTimeout;
	}
	/**
	 * @return the isNaturalForAjax
	 */
	public boolean isNaturalForAjax()
	{
		return isNaturalForAjax;
	}
	/**
	 * @param isNaturalForAjax the isNaturalForAjax to set
	 */
	public void setNaturalForAjax(boolean isNaturalForAjax)
	{
		this.isNaturalForAjax = isNaturalForAjax;
	}
	public void setScreenPort(int port)
	{
		this.screenPort = port;
	}
	public int getScreenPort()
	{
		return screenPort;
	}


}
