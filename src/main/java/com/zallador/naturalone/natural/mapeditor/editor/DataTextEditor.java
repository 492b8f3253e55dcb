/*
 * Text editor for a map's data part. All instances share one DataDocumentProvider. Each new input
 * saves pending edits first, then narrows the visible text to the declaration range found by
 * DataDocument. The save action is removed.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Natural map data-part text-editor.
 */
public class DataTextEditor extends AbstractMapTextEditor {

	// Document provider shared by all data-part editors
	static DataDocumentProvider provider = new DataDocumentProvider();
	
	public DataTextEditor() {
		super();
		setDocumentProvider(provider);
		showHighlightRangeOnly(true);
	}

	@Override
	protected void doSetInput(final IEditorInput input) throws CoreException {
		try {
			// Pending edits are saved with a null monitor before switching inputs.
			if (isDirty())
				doSave(null);
			super.doSetInput(input);
			updateStateDependentActions();
		}
		catch (CoreException e) {
			// Input errors are logged, not rethrown, and the highlight step still runs.
			MapEditorLog.logException(e);
		}
		ISourceViewer viewer = getSourceViewer();
		if (viewer != null) {
			IDocument doc = viewer.getDocument();
			if (doc instanceof DataDocument) {
				IRegion region = ((DataDocument) doc).getDataTextRange();
				if (region != null)
					setHighlightRange(region.getOffset(), region.getLength(), true);
			}
		}
	}
	
	/**
	 * Disables the save action.
	 */
	@Override
	protected void createActions() {
		super.createActions();
		setAction(ITextEditorActionConstants.SAVE, null);
	}
	
}
