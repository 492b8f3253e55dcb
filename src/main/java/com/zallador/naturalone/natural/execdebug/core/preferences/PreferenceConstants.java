/*
 * Holds the preference key for the Natural I/O port and its default, 3500.
 */
package com.zallador.naturalone.natural.execdebug.core.preferences;

public class PreferenceConstants {
    public static final String NATURALIO_PORT = "com.zallador.naturalone.natural.execdebug.core.naturalio.lowerport";
    public static final int NATURALIO_PORTVALUE = 3500;
}
