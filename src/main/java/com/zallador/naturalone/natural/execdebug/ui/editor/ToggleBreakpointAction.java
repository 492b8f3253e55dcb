/*
 * Ruler action: it turns the ruler line clicked last into an empty text selection at the start of
 * that line and hands it to the breakpoint adapter, which decides whether to add or remove a
 * breakpoint.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.execdebug.ui.breakpoints.NatBreakpointAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Sets or removes the line breakpoint on the line of the ruler that was clicked last.
 */
public class ToggleBreakpointAction extends Action {

	private final ITextEditor editor;

	private final IVerticalRulerInfo rulerInfo;

	/**
	 * @param editor the Natural source editor
	 * @param rulerInfo the vertical ruler of the editor
	 */
	public ToggleBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super("Toggle &Breakpoint"); //$NON-NLS-1$
		this.editor = editor;
		this.rulerInfo = rulerInfo;
	}

	@Override
	public void run() {
		// A negative line means no ruler click was recorded, and the action then does nothing.
		int line = rulerInfo.getLineOfLastMouseButtonActivity();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		if (line < 0 || document == null) {
			return;
		}
		try {
			// A zero-length selection at the line offset identifies the line without selecting any
			// text.
			TextSelection selection = new TextSelection(document, document.getLineOffset(line), 0);
			new NatBreakpointAdapter().toggleLineBreakpoints(editor, selection);
		}
		catch (BadLocationException | CoreException e) {
			// An invalid line or a failed toggle is only logged, and nothing is reported to the
			// user.
			NaturalLog.logError(e);
		}
	}
}
