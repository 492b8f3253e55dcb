/*
 * Pairs a Natural server with the logon library of an active environment.
 */
package com.zallador.naturalone.natural.ide.permanentconnection.external;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;

public interface IPermanentEnvironment
{
	INaturalServer getServer();

	String getLogonLibrary();

}
