/*
 * Adds nothing to ColorSelector; it only gives the preference pages their own type for the color
 * button.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences.internal;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.widgets.Composite;

/**
 * The color button of the coloring preference pages: shows the chosen color and opens the color
 * dialog.
 */
public class ColorEditor extends ColorSelector {

	public ColorEditor(Composite parent) {
		super(parent);
	}
}
