/*
 * Sets default values for the map editor's preferences on the shared MapPreferences instance. The
 * platform calls initializeDefaultPreferences when these defaults are first needed.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class MapPreferenceInitializer extends AbstractPreferenceInitializer
{
	public void initializeDefaultPreferences()
	{
		MapPreferences prefs = MapPreferences.getInstance();
		prefs.setDefaultGridEnabled();
		prefs.setDefaultFontName();
		prefs.setDefaultFontSize();
		prefs.setDefaultFontStyle();
		prefs.setDefaultPaletteWidth();
		prefs.setDefaultPaletteState();
		prefs.setDefaultPaletteLocation();
		prefs.setDefaultUseTextLayout();
		prefs.setDefaultDecoratorTestMode();
	}

}
