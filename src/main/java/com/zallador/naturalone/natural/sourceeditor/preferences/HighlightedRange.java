/*
 * Pairs a region of the preview text with the key prefix under which that region's color and font
 * style settings are stored.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import org.eclipse.jface.text.Region;

/**
 * A range of the syntax coloring preview and the preference key prefix of its coloring
 * ("source.editor.syntax.coloring.comment" and so on).
 */
public class HighlightedRange extends Region {

	private final String key;

	public HighlightedRange(int offset, int length, String key) {
		super(offset, length);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
