/*
 * Text selection that keeps, besides the absolute offset and length, a second offset given by the
 * caller as relativeOffset.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.jface.text.TextSelection;

public class RuleTextSelection extends TextSelection {

    int relativeOffset;

    public RuleTextSelection(int offset, int relativeOffset, int length) {
        super(offset, length);
        this.relativeOffset = relativeOffset;
    }

    public int getRelativeOffset() {
        return relativeOffset;
    }
}
