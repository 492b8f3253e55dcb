/*
 * Document provider contract for the Natural editor, combining the standard Eclipse document
 * provider interfaces with Natural-specific operations. For an editor input element, it provides
 * the Natural object, a parsing unit built from a parser builder, and a line tracker. It also
 * accepts a save policy, annotation-model listeners registered globally, and a modifiable flag,
 * and it reports whether sources carry a header.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.parser.internal.Parser;

import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension2;
import org.eclipse.ui.texteditor.IDocumentProviderExtension3;
import org.eclipse.ui.texteditor.IDocumentProviderExtension5;

public interface INaturaDocumentProvider extends IDocumentProvider, IDocumentProviderExtension2, IDocumentProviderExtension3, IDocumentProviderExtension5 {
	INaturalObject getNaturalObject(Object element);

	INaturalParsingUnit createParsingUnit(Object element, Parser.Builder builder);

	ILineTracker createLineTracker(Object element);

	void setSavePolicy(ISavePolicy naturalSavePolicy);

	void addGlobalAnnotationModelListener(IAnnotationModelListener naturalAnnotationModelListener);

	void removeGlobalAnnotationModelListener(IAnnotationModelListener naturalAnnotationModelListener);

	void setModifiable(boolean isModifiable);

	boolean hasSourceHeader();
}
