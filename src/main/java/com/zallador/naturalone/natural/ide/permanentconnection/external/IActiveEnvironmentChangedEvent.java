/*
 * Describes a change to the active environment: the affected server and library, plus flags that
 * tell which kind of server change or execution state the event reports.
 */
package com.zallador.naturalone.natural.ide.permanentconnection.external;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;

public interface IActiveEnvironmentChangedEvent
{
	String getLibrary();

	INaturalServer getServer();

	boolean isLibraryChanged();

	boolean isServerMapped();

	boolean isServerWarning();

	boolean isServerRemoved();

	boolean isServerAdded();

	boolean isServerChanged();

	boolean isExecuting();

	boolean isExecutionFinished();

}
