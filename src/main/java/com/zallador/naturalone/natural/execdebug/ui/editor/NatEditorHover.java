/*
 * A hover that shows the same fixed text at any position. Its region starts at the hover offset
 * and always spans 15 characters, so an offset of 100 covers 100 to 114 regardless of word
 * boundaries.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

public class NatEditorHover implements ITextHover {
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		return "Natural Editor Hover";
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return new Region(offset, 15);
	}
}
