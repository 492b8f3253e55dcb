/*
 * Gives the outline a two-level tree: the model's single message file is the only root, and its
 * messages, in list order, are the leaves.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.tools.erroreditor.model.ErrorEditorModel;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageFile;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The outline tree of the error message editor: the message file with its messages.
 */
public class ErrorEditorOutlineContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// Any input other than the editor model shows an empty tree.
		return inputElement instanceof ErrorEditorModel
				? new Object[] { ((ErrorEditorModel) inputElement).getMessageFile() }
				: new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof MessageFile ? ((MessageFile) parentElement).getMessageList().toArray()
				: new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// No element here tracks its parent, so every element reports none.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// A file with no messages shows no expand arrow.
		return element instanceof MessageFile && !((MessageFile) element).getMessageList().isEmpty();
	}
}
