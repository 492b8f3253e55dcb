/*
 * Carries only the notification number of a suspended result.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A notification sent by the server with a suspended result.
 */
public interface IPalTypeNotify {

	int getNotification();
}
