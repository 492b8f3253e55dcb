/*
 * Creates a NaturalColorManager with its constructor flag set to true and adds nothing else to it.
 */
package com.zallador.naturalone.natural.sourceeditor.misc;

/**
 * The color manager of a token scanner; its colors are disposed with the display.
 */
public class ColorManager extends NaturalColorManager {

	public ColorManager() {
		super(true);
	}
}
