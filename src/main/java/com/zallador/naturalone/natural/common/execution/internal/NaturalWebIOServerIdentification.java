/*
 * Holds the host, port, type, application and Web I/O version of an application server. getVersion
 * packs the version text into one int, and falls back to the client's own version when no version
 * is given.
 */
package com.zallador.naturalone.natural.common.execution.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

/**
 * Identification of an application server for Natural I/O by host, port, type and application.
 */
public class NaturalWebIOServerIdentification implements INaturalWebIOServerIdentification
{
	private String hostName;
	private int portNumber;
	private ENaturalIOServerType serverType;
	private String applicationName;
	private String version;

	/**
	 * @param version the Web I/O version of the server as major.minor.servicepack.patch, or null
	 *            when it is not known; then the version this client supports is taken
	 */
	public NaturalWebIOServerIdentification(String hostName, int portNumber, ENaturalIOServerType serverType,
		String applicationName, String version)
	{
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.serverType = serverType;
		this.applicationName = applicationName;
		this.version = version;
	}

	@Override
	public int getVersion()
	{
		if (version == null)
		{
			return NaturalCommonPlugin.getPalClientIdentification().getWebIOVersion();
		}
		int result = 0;
		String[] parts = version.trim().split("\\."); //$NON-NLS-1$
		for (int index = 0; index < 4; index++)
		{
			result = (result << 8) | (index < parts.length ? Integer.parseInt(parts[index]) & 0xFF : 0);
		}
		return result;
	}

	/**
	 * The setters are protected and leave the version as it was given to the constructor.
	 */
	protected void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	protected void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
	}

	protected void setServerType(ENaturalIOServerType serverType)
	{
		this.serverType = serverType;
	}

	protected void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}
}
