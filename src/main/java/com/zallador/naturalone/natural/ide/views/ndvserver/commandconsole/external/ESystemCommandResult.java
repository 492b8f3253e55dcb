/*
 * Three severity levels that an ISystemCommandResult reports through getResult.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

public enum ESystemCommandResult {
	INFORMATION,
	WARNING,
	ERROR;
}
