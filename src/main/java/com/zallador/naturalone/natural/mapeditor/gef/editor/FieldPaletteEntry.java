/*
 * Palette entry that creates a new map field from its template when dragged onto the layout, or
 * through its factory when clicked into the layout.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry that creates a new map field, either by clicking into the layout or by dragging
 * the entry onto it.
 */
public class FieldPaletteEntry extends CombinedTemplateCreationEntry
{
	/**
	 * All arguments are passed unchanged to the GEF combined template creation entry.
	 */
	public FieldPaletteEntry(String label, String shortDesc, Object template, CreationFactory factory,
			ImageDescriptor iconSmall, ImageDescriptor iconLarge)
	{
		super(label, shortDesc, template, factory, iconSmall, iconLarge);
	}
}
