/*
 * Outcome of a console command: its text plus an ESystemCommandResult severity.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

public interface ISystemCommandResult {
	public String getText();
	
	public ESystemCommandResult getResult();
}
