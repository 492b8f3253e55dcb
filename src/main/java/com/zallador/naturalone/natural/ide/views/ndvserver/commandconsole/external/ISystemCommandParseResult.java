/*
 * Command result that also carries an untyped parse-result object beside its text and severity.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

public interface ISystemCommandParseResult extends ISystemCommandResult {
	public Object getParseResult();
}
