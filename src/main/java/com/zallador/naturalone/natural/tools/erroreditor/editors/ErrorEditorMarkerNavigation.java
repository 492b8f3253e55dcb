/*
 * Maps a problem marker to a message of the open file and hands the editor a selection event that
 * looks like an outline selection, so the editor shows that message.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.tools.erroreditor.model.ISourcePosition;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageItem;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Goes to a marker of the error message file on the form page: shows the message whose text
 * holds the marker's position.
 */
public class ErrorEditorMarkerNavigation implements IGotoMarker {

	private final ErrorEditor editor;

	public ErrorEditorMarkerNavigation(ErrorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void gotoMarker(IMarker marker) {
		// A marker without CHAR_START gives -1, which no non-negative number offset reaches, so
		// nothing is selected.
		int offset = marker.getAttribute(IMarker.CHAR_START, -1);
		MessageItem found = null;
		// Keeps the last message in list order whose number stands at or before the offset: with
		// numbers at 10, 200 and 400 and a marker at 250, the message at 200 wins. Messages
		// without a position are skipped.
		for (MessageItem item : editor.getMessageFile().getMessageList()) {
			ISourcePosition position = item.getSourcePosition();
			if (position != null && position.getNumber() <= offset)
				found = item;
		}
		if (found != null)
			editor.selectionChanged(new SelectionChangedEvent(editor.getOutlinePage(), new StructuredSelection(found)));
	}
}
