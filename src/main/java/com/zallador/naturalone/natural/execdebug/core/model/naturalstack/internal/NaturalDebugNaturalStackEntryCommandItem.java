/*
 * Leaf tree item for the command name of a command stack entry. It shows the "LOCAL VARIABLE"
 * image and takes its other behaviour from NaturalDebugNaturalStackEntryItem.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.swt.graphics.Image;

public class NaturalDebugNaturalStackEntryCommandItem extends NaturalDebugNaturalStackEntryItem {

	public NaturalDebugNaturalStackEntryCommandItem(String data, Object parent) {
		super(data, parent);
	}

	public Image getImage() {
		return NaturalCommonPlugin.getDefault().getImageRegistry().get("LOCAL VARIABLE");
	}
}
