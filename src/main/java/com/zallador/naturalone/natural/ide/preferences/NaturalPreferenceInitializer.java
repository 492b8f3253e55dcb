package com.zallador.naturalone.natural.ide.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Preference initializer for the Natural preferences.
 */
public class NaturalPreferenceInitializer extends AbstractPreferenceInitializer
{
  /**
   * Sets no default values.
   */
  public void initializeDefaultPreferences()
  {
  }
}
