/*
 * Passes the undo level straight to TextViewerUndoManager, which bounds how many changes can be
 * undone.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import org.eclipse.jface.text.TextViewerUndoManager;

/**
 * Undo manager of the Natural source viewer, keeping the given number of changes.
 */
public class NaturalTextViewerUndoManager extends TextViewerUndoManager {

	public NaturalTextViewerUndoManager(int undoLevel) {
		super(undoLevel);
	}
}
