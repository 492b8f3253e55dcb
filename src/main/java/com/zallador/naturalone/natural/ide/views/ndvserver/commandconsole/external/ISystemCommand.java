/*
 * Contract for running one console command string against an INdvConnection and an env string. It
 * returns text with a severity and may throw ActiveEnvironmenException.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.permanentconnection.external.ActiveEnvironmenException;

public interface ISystemCommand {
	public ISystemCommandResult process(String command,
										INdvConnection connection,
										String env) throws ActiveEnvironmenException;
}
