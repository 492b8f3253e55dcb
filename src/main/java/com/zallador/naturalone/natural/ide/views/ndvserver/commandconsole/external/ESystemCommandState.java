/*
 * Flags combined into each ESystemCommand's state set; no command holds both SERVER and CLIENT.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

public enum  ESystemCommandState {
	SERVER,
	CLIENT,
	REJECT_NDV_WINDOWS,
	REJECT_NDV_UNIX,
	REJECT_NDV_MAINFRAME
	
}
