/*
 * One completion entry. The list shows the replacement and its image, validate keeps the entry
 * while the typed text still matches, and the extended apply measures what was typed from the
 * proposal's offset to the caret and replaces exactly that. getSelection then leaves a bare caret
 * inside the inserted text.
 */
package com.zallador.naturalone.natural.sourceeditor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A proposal of the Natural parser (variable, statement, clause, system variable, label): replaces
 * the text typed from its offset up to the caret by the proposal and puts the caret at the given
 * position within it. It stays in the list while the typed text is a prefix of it, in any case.
 */
public class NaturalCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2 {

	private final String replacement;
	private final int offset;
	private final int cursorPosition;
	private final Image image;
	private final String additionalInfo;
	/**
	 * Set by the extended apply; until then it is 0, so the plain apply only inserts.
	 */
	private int replacedLength;

	public NaturalCompletionProposal(String replacement, int offset, int cursorPosition, Image image, String additionalInfo) {
		this.replacement = replacement;
		this.offset = offset;
		this.cursorPosition = cursorPosition;
		this.image = image;
		this.additionalInfo = additionalInfo;
	}

	@Override
	public void apply(IDocument document) {
		try {
			document.replace(offset, replacedLength, replacement);
		} catch (BadLocationException e) {
			// the document changed under the proposal: nothing is inserted
		}
	}

	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int caretOffset) {
		// Example: offset 10 and caret 13 replace the three typed characters; a caret before the
		// offset is clamped to 0, which only inserts.
		replacedLength = Math.max(0, caretOffset - offset);
		apply(viewer.getDocument());
	}

	@Override
	public boolean validate(IDocument document, int caretOffset, DocumentEvent event) {
		// The caret moved left of the proposal's start: the entry is dropped.
		if (caretOffset < offset)
			return false;
		try {
			String typed = document.get(offset, caretOffset - offset);
			// Case-insensitive prefix test: typed "dis" keeps "DISPLAY"; typed text longer than
			// the replacement fails, because the compared region would run past its end.
			return replacement.regionMatches(true, 0, typed, 0, typed.length());
		} catch (BadLocationException e) {
			return false;
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		// cursorPosition counts from the start of the replacement; width 0 means nothing is
		// selected.
		return new Point(offset + cursorPosition, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return additionalInfo;
	}

	@Override
	public String getDisplayString() {
		return replacement;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public void selected(ITextViewer viewer, boolean smartToggle) {
	}

	@Override
	public void unselected(ITextViewer viewer) {
	}
}
