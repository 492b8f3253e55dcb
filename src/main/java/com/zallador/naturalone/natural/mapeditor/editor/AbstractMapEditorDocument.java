package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * Incremental document.
 */
public abstract class AbstractMapEditorDocument extends Document 
{
	/**
	 * Replaces a range of document in an incremental manner, preserving positions
	 * in the document.
	 * A diff calculation is performed to calculate the affected range in the position
	 * category(s).
	 * 
	 * @param pos Starting position to replace
	 * @param length Length of region to replace
	 * @param text Text to replace the range
	 * @param modificationStamp Document modification-stamp for these changes, or 0
	 */
	@Override
	public void replace(int pos, int length, String text, long modificationStamp) throws BadLocationException {
		// The old text is read first, so a bad range throws here before any change is made.
		String oldText = get(pos, length);
		int oldLength = oldText.length();
		int newLength = text.length();
		
		// Common prefix length, capped by the shorter text. Example: old "ABCD" and new "ABXD"
		// give head 2 and tail 1, so only "C" at pos+2 is replaced by "X".
		int nEqualsHead = Math.min(oldLength, newLength);
		int nHead = 0; 
		while (nHead < nEqualsHead && text.charAt(nHead) == oldText.charAt(nHead))
			++nHead;
		// The suffix scan may use only characters not already in the prefix, so head and tail
		// never overlap. Old "AA" and new "AAA" give head 2 and tail 0, which inserts one "A".
		nEqualsHead -= nHead;
		int nTail = 0;
		while (nTail < nEqualsHead && text.charAt(newLength - 1 - nTail) == oldText.charAt(oldLength - 1 - nTail))
			++nTail;
		
		// Only the differing middle is replaced, so positions outside it keep their offsets.
		// Identical texts become a zero-length replace of an empty string.
		super.replace(pos + nHead, oldLength - nHead - nTail, text.substring(nHead, newLength - nTail), modificationStamp);
	}
	
	/**
	 * Sets document content, preserving positions in the document.
	 * A diff calculation is performed to calculate the affected range in the position
	 * category.
	 * 
	 * @param text New document content
	 * @param modificationStamp Document modification-stamp for these changes, or 0
	 */
	public void set(final String text, final long modificationStamp) {
		try {
			// The range 0..getLength() covers the current content, so the catch below is not
			// expected to run.
			replace(0, getLength(), text, modificationStamp);
		}
		catch (BadLocationException ble) {
			assert(false);
		}
	}

}
