/*
 * Reuses the multi-page editor's selection provider unchanged, bound to the error message editor;
 * it adds no behaviour of its own.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import org.eclipse.ui.part.MultiPageSelectionProvider;

/**
 * Selection provider of the error message editor's site: the selection of the active page, and
 * the message file or message that a page change announces.
 */
public class ErrorEditorSelectionProvider extends MultiPageSelectionProvider {

	public ErrorEditorSelectionProvider(ErrorEditor editor) {
		super(editor);
	}
}
