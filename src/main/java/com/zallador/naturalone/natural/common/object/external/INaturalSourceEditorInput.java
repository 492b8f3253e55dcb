/*
 * Editor input that exposes the wrapped INaturalSource and the IDocument holding its text.
 */
package com.zallador.naturalone.natural.common.object.external;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

public interface INaturalSourceEditorInput extends IEditorInput {

	INaturalSource getNaturalSource();

	IDocument getDocument();
}
