package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action delegate for the block comment function.
 * <p>
 */
@SuppressWarnings("restriction")
public class NaturalRefactorToggleCommentAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow workbenchWindow = null;
	/**
	 * Null means the last selection was unusable, so run returns without touching the document.
	 */
	private String selectedText = null;
	private int cursorOffset = 0;
	private int selectionLength = 0;
	private NaturalSourceEditor naturalSourceEditor = null;
	private INaturalObject naturalObject = null;

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		workbenchWindow = window;
	}

	@Override
	public void run(IAction action) {
		if (workbenchWindow == null) {
			return;
		}
		if (selectedText == null) {
			return;
		}
		IDocument doc = naturalSourceEditor.getDocumentProvider().getDocument(naturalSourceEditor.getEditorInput());
		try {
			int startLine = doc.getLineOfOffset(cursorOffset);
			int endLine = doc.getLineOfOffset(cursorOffset + selectionLength - 1) + 1;
			// The range is widened to the start of the first line, and its length is rebuilt as
			// the sum of the full line lengths.
			cursorOffset = doc.getLineOffset(startLine);
			selectionLength = 0;
			String nextLine;
			StringBuffer replaceStringBuffer = new StringBuffer();
			for (int ii = startLine; ii < endLine; ii++) {
				nextLine = doc.get(doc.getLineOffset(ii), doc.getLineLength(ii));
				selectionLength += doc.getLineLength(ii);
				// A line that is exactly "*", possible only as the last line without a delimiter,
				// adds nothing and is dropped.
				if (nextLine.startsWith("/*") || nextLine.startsWith("**") || nextLine.startsWith("* ")) {
					replaceStringBuffer.append(nextLine.substring(2));
				} else if (nextLine.startsWith("*" + doc.getLineDelimiter(ii))) {
					replaceStringBuffer.append(nextLine.substring(1));
				} else if (!nextLine.equals("*")) {
					replaceStringBuffer.append("/*");
					replaceStringBuffer.append(nextLine);
				}
			}
			int lastLineDelimiter = 0;
			if (doc.getLineDelimiter(endLine - 1) != null) {
				lastLineDelimiter = doc.getLineDelimiter(endLine - 1).length();
			}
			selectionLength -= lastLineDelimiter;
			String replaceString = replaceStringBuffer.toString();
			replaceString = replaceString.substring(0, replaceString.length() - lastLineDelimiter);
			try {
				doc.replace(cursorOffset, selectionLength, replaceString);			
			} catch (BadLocationException ble) {
				// ignore it
			}			
		} catch (BadLocationException ble) {
			// ignore it
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Resetting and disabling first means every early return leaves the action disabled.
		selectedText = null;
		action.setEnabled(false);
		if (!(selection instanceof TextSelection)) {
			return;
		}
		if (((TextSelection) selection).getLength() <= 0) {
			return;
		}
		IEditorPart activeEditor = workbenchWindow.getActivePage().getActiveEditor();
		if (activeEditor instanceof NaturalSourceEditor) {
			naturalSourceEditor = (NaturalSourceEditor) activeEditor;
		} else {
			return;
		}
		IEditorInput editorInput = naturalSourceEditor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IFile naturalFile = ((IFileEditorInput)editorInput).getFile();
			try {
				naturalObject = NaturalObject.create(naturalFile);
				if (naturalObject.getType() == ENaturalObjectType.MAP ||
					naturalObject.getType() == ENaturalObjectType.ANYSOURCE ||
					naturalObject.getType() == ENaturalObjectType.RESOURCE ||
					naturalObject.getType() == ENaturalObjectType.ERROR) {
					return;
				}
				selectedText = ((TextSelection) selection).getText();
				cursorOffset = ((TextSelection)selection).getOffset();
				selectionLength = ((TextSelection)selection).getLength();
				// The selection is recorded, but the action stays disabled for a temporary
				// project.
				if (!naturalObject.getNaturalProject().isTemporary()) {
					action.setEnabled(true);
				}
			} catch (NaturalObjectException noe) {
				naturalObject = null;
			} catch (NaturalLibraryException nle) {
				naturalObject = null;
			}
		}
	}
}
