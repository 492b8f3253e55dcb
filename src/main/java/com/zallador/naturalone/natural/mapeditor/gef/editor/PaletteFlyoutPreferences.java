/*
 * Backs the GEF flyout palette's dock location, state and width with the shared MapPreferences
 * instance. Each getter and setter forwards to the matching preference accessor without caching,
 * so palette settings persist wherever that store keeps them.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;

import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;

/**
 * Map editor flyout preferences.
 */
public class PaletteFlyoutPreferences implements FlyoutPaletteComposite.FlyoutPreferences
{
	/**
	 * Fetched when this object is created and used by every accessor below.
	 */
	MapPreferences prefs = MapPreferences.getInstance();

	@Override
	public int getDockLocation()
	{
		return prefs.getPaletteLocation();
	}

	@Override
	public int getPaletteState()
	{
		return prefs.getPaletteState();
	}

	@Override
	public int getPaletteWidth()
	{
		return prefs.getPaletteWidth();
	}

	@Override
	public void setDockLocation(int location)
	{
		prefs.setPaletteLocation(location);
	}
	
	@Override
	public void setPaletteState(int state)
	{
		prefs.setPaletteState(state);
	}

	@Override
	public void setPaletteWidth(int width)
	{
		prefs.setPaletteWidth(width);
	}
}
