/*
 * Carries a text selection and a structured selection in one ISelection so both views' selections
 * travel together; either part may be null.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Combination of <code>TextSelection</code> and <code>StructuredSelection</code>.
 */
public class CombiSelection implements ISelection {
	private TextSelection textSelection;
	private StructuredSelection structuredSelection;
	
	/**
	 * Constructor
	 * 
	 * @param textSelection Text selection
	 * @param structuredSelection Graphical selection
	 */
	public CombiSelection(TextSelection textSelection, StructuredSelection structuredSelection) {
		this.textSelection = textSelection;
		this.structuredSelection = structuredSelection;
	}
	
	public TextSelection getTextSelection() {
		return textSelection;
	}
	
	public StructuredSelection getStructuredSelection() {
		return structuredSelection;
	}

	@Override
	public boolean isEmpty() {
		// Empty only when both parts are null; a selection with just one part is not empty.
		return textSelection == null && structuredSelection == null;
	}
	
}
