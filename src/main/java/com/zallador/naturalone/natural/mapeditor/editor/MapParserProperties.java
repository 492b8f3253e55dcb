/*
 * Overrides getDc to take the character from the map source's profile section, three characters
 * past the end of the marker line. The result is cached until setSource replaces the text; when
 * the marker is absent, the inherited default is used.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserPropertiesInternal;

/**
 * Parser properties specially for the map editor, which is able to detect the actual DC that is used in the source code.
 */
public class MapParserProperties extends NaturalParserPropertiesInternal
{
	private String source;
	private Character cachedDC = null;
	/**
	 * Offset from the newline after the marker to the wanted character.
	 */
	private static int DC_OFFSET = 3;
	
	public MapParserProperties(String source, INaturalParserPropertiesInternal defaultParserProperties)
	{
		super(defaultParserProperties);
		this.source = source; 
	}
	
	public String getSource()
	{
		return source;
	}
	
	public void setSource(String source)
	{
		this.source = source;
		// A new source may hold a different value, so the cache is cleared.
		cachedDC = null;
	}

	public char getDc()
	{
		if (cachedDC != null)
			return cachedDC;
		
		if (source != null)
		{
			int index = source.indexOf("* MAP2: MAP PROFILES *****************************");
			if (index >= 0)
			{
				int nextIndex = source.indexOf('\n', index);
				// The bound check keeps charAt in range. For example, a newline at index 100 reads
				// index 103 only when the source has more than 103 characters.
				if (nextIndex > 0 && nextIndex < source.length() - DC_OFFSET)
				{				
					cachedDC = source.charAt(nextIndex + DC_OFFSET);
					return cachedDC;
				}
			}
		}

		// The fallback is not cached, so each call searches the source again.
		return super.getDc();
	}
}
