/*
 * Puts the Natural I/O port default, 3500, into the default scope of the plug-in's preference node
 * under the port key, where instance-scope lookups fall back to it.
 */
package com.zallador.naturalone.natural.execdebug.core.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public PreferenceInitializer() {
        super();
    }

    public void initializeDefaultPreferences() {
        IEclipsePreferences prefs = new DefaultScope().getNode("com.zallador.naturalone.natural.execdebug.core");
        // Only the default scope is written, so a port the user stored in the instance scope is
        // left as it is.
        prefs.putInt(PreferenceConstants.NATURALIO_PORT, PreferenceConstants.NATURALIO_PORTVALUE);
    }
}
