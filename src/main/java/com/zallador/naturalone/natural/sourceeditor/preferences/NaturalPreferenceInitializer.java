/*
 * Preference initializer whose defaults hook is empty, so it puts no values into the default
 * scope.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class NaturalPreferenceInitializer extends AbstractPreferenceInitializer
{

	public void initializeDefaultPreferences()
	{
		// No defaults are set here
	}
}
