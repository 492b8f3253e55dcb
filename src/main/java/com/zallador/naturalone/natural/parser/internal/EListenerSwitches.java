/*
 * Each debug listener tags its list output with one of these events.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * Lists the debug listeners write.
 */
public enum EListenerSwitches implements IEvent {
	SHOW_CONTENT_ASSIST_LIST,
	SHOW_ERROR_LIST,
	SHOW_TOKEN_LIST;
}
