/*
 * Exposes a static factory so callers get an INaturalWebIOServerIdentification and never name the
 * NaturalWebIOServerIdentification class that backs it.
 */
package com.zallador.naturalone.natural.common.execution.internal;

/**
 * Creates identifications of application servers for Natural I/O.
 */
public class NaturalWebIOServerIdentificationFactory
{
	public static INaturalWebIOServerIdentification create(String hostName, int portNumber,
		ENaturalIOServerType serverType, String applicationName, String version)
	{
		return new NaturalWebIOServerIdentification(hostName, portNumber, serverType, applicationName, version);
	}
}
