/*
 * Document for a map's DEFINE-DATA part, linked to its data section. Every change removes the
 * section's "AST" tag before listeners are told, and getDataTextRange finds the declaration lines
 * between the PARAMETER or LOCAL line and END-DEFINE.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Map DEFINE-DATA document.
 */
public class DataDocument extends AbstractMapEditorDocument {

	private IMapDataSection dataSection;

	/**
	 * @return Range of data part declarations in document
	 */
	public IRegion getDataTextRange() {
		String text = get();
		try {
			// Takes the later of the two keywords; if neither occurs, i is -1, getLineOfOffset
			// throws and the method returns null.
			int i = Math.max(text.indexOf("PARAMETER"), text.indexOf("LOCAL"));
			int line = getLineOfOffset(i);
			// Range starts at the line after the keyword.
			int start = getLineOffset(line + 1);
			i = text.lastIndexOf("END-DEFINE");
			line = getLineOfOffset(i);
			int end = getLineOffset(line + 1);
			String delim = getLineDelimiter(line - 1);
			if (delim != null)
				end -= delim.length();
			end -= "/*<RO>".length();
			// An empty or inverted span yields null instead of a negative region.
			if (end < start)
				return null;
			return new Region(start, end - start);
		}
		catch (BadLocationException e) {
		}
		return null;
	}

	/**
	 * @return Document associated data section.
	 */
	public IMapDataSection getDataSection() {
		return dataSection;
	}

	/**
	 * @param dataSection Document associated data section.
	 */
	public void setDataSection(IMapDataSection dataSection) {
		this.dataSection = dataSection;
	}

	@Override
	protected void fireDocumentChanged(DocumentEvent event) {
		// Dropping the tag before listeners run means anything they trigger sees no stale AST.
		if (dataSection != null)
			dataSection.removeTag("AST");
		super.fireDocumentChanged(event);
	}

}
