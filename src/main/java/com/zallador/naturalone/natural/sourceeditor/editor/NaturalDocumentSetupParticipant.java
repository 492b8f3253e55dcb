/*
 * File-buffer setup hook for Natural documents; setup leaves the document unchanged.
 */
package com.zallador.naturalone.natural.sourceeditor.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;

public class NaturalDocumentSetupParticipant implements IDocumentSetupParticipant {

	public void setup(IDocument document) {
	}
}
