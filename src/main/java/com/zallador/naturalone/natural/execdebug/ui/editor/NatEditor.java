/*
 * A text editor that installs a hover for the default content type each time it gains focus. Its
 * getAdapter answers ITextHover requests by asking the platform adapter manager first and falling
 * back to NatEditorHover, so a hover is always found and the choice is made again on each focus.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;

public class NatEditor extends AbstractDecoratedTextEditor {

	public void setFocus() {
		IAdaptable anotherBase = (IAdaptable) this;
		ITextHover textHover = anotherBase
				.getAdapter(ITextHover.class);

		if (textHover != null) {
			getSourceViewer().setTextHover(textHover,
					IDocument.DEFAULT_CONTENT_TYPE);
		}
		super.setFocus();
	}

	public Object getAdapter(Class adapter) {

		// A request for a type the editor already implements returns the editor itself before any
		// lookup.
		if (adapter.isInstance(this)) {
			return this;
		}

		if (adapter == ITextHover.class) {
			ITextHover textHover = (ITextHover) Platform
					.getAdapterManager().getAdapter(this, adapter);
			if (textHover == null) {
				textHover = new NatEditorHover();
			}
			if (textHover != null) {
				return textHover;
			}
		}

		return super.getAdapter(adapter);
	}
}
