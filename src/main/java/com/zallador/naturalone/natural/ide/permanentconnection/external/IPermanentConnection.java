/*
 * Contract for a connection with one active environment: activate builds it from a server
 * connection and logon library, getActive returns it, execute runs a named command, map and unmap
 * take a connection or a project name, and the observable reports changes.
 */
package com.zallador.naturalone.natural.ide.permanentconnection.external;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;

public interface IPermanentConnection
{

	IPermanentEnvironment activate(INdvConnection ndvConnection, String logonLibrary) throws ActiveEnvironmenException;

	IPermanentEnvironment getActive();

	void execute(String commandName) throws NaturalExecuteException;

	void map(INdvConnection ndvConnection) throws ActiveEnvironmenException;

	void unmap(String projectName) throws ActiveEnvironmenException;

	PermanentConnection.PermanentConnectionObservable getObservable();

	void dispose();

}
