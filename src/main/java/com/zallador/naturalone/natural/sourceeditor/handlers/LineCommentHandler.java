/*
 * Adds, removes or toggles Natural line-comment prefixes on the lines covered by the editor
 * selection. isEnabled checks that the active part is a modifiable Natural editor and stores that
 * editor plus the selection offset and length in fields; execute reads those fields. execute
 * widens the range back to the start of the first selected line, chooses the operation by command
 * ID, rewrites the range with a regular expression anchored at each line start, and selects the
 * result. Toggling adds prefixes when at least one line is not already a comment, and removes them
 * otherwise.
 */
package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.natural.devenv.services.preferences.NaturalPreferenceConstants;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for marking/unmarking line comments.
 */
public class LineCommentHandler extends SelectionSensitiveHandler {

	private IWorkbenchPart part;

	private IWorkbenchPage page;

	private NaturalSourceEditor editor = null;

	/**
	 * If the latest selection is not a text selection, these keep the values from an earlier call.
	 */
	private int selectionOffset = 0;

	private int selectionLength = 0;

	/**
	 * Command IDs compared in execute; any ID matching neither constant removes comments.
	 */
	private static final String TOGGLE_LINE_COMMENT_ID = "com.zallador.naturalone.natural.sourceeditor.togglelinecomments";

	private static final String ADD_LINE_COMMENT_ID = "com.zallador.naturalone.natural.sourceeditor.addlinecomments";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();

		if (workbenchWindow == null)
			return false;

		page = workbenchWindow.getActivePage();

		if (page == null)
			return false;

		part = page.getActivePart();

		if (part == null) {
			return false;
		}

		if (part instanceof INaturalSourceEditor) {
			editor = (NaturalSourceEditor) part;
		} else if (part instanceof IAdaptable) {
			editor = (NaturalSourceEditor) ((IAdaptable) part)
					.getAdapter(INaturalSourceEditor.class);
		}

		if (editor == null) {
			return false;
		}

		if (editor.isInvalidSource()) {
			return false;
		}

		ITextOperationTarget operationTarget = (ITextOperationTarget) editor
				.getAdapter(ITextOperationTarget.class);

		if ((operationTarget != null)
				&& !operationTarget.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)) {
			return false;
		}

		if (selection instanceof ITextSelection) {
			ITextSelection textSelection = (ITextSelection) selection;

			selectionOffset = textSelection.getOffset();
			selectionLength = textSelection.getLength();
		}

		// Enabled even without a text selection, as long as the editor allows modification.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IDocument document = editor.getDocumentProvider().getDocument(
				editor.getEditorInput());

		try {
			String commandId = event.getCommand().getId();

			int lineOfOffset = document.getLineOfOffset(selectionOffset);

			// The range starts at the beginning of the line holding the selection start, so a
			// selection beginning mid-line still covers that line's first column.
			int startOffset = document.getLineOffset(lineOfOffset);
			
			int endOffset = (selectionOffset + selectionLength);

			// Example: line starts at 100, selection offset 104 with length 10, giving endOffset
			// 114 and range 14 characters from the line start.
			int range = endOffset - startOffset;

			CharSequence replacetext = null;

			if (range >= 0) {
				String commentArea = "";

				// Range is zero only for a bare caret at column 0; then the whole line, including
				// its delimiter as counted by getLineLength, is processed.
				if (range == 0) {
					range = document.getLineLength(lineOfOffset);
					commentArea = document.get(startOffset, document.getLineLength(lineOfOffset));
				} else {
					commentArea = document.get(startOffset, range);
				}

				if (commandId.equals(TOGGLE_LINE_COMMENT_ID)) {
					if (addMode(commentArea)) {
						replacetext = addLineComments(commentArea);
					} else {
						replacetext = removeLineComments(commentArea);
					}
				} else if (commandId.equals(ADD_LINE_COMMENT_ID)) {
					replacetext = addLineComments(commentArea);
				} else {
					replacetext = removeLineComments(commentArea);
				}

				// Replaces exactly the range read above, so text after the selection end is
				// untouched.
				document.replace(startOffset, range, replacetext.toString());
                
				editor.setSelection(false, startOffset, replacetext.length());
			}

		} catch (BadLocationException locExc) {
			NaturalLog.logError(locExc);
		}

		return null;
	}

	/**
	 * Types of lines comment mode
	 * 
	 * @param commentArea
	 *            lines of comment block
	 * 
	 * @return if <code>true</code>, lines commented otherwise uncommented
	 */
	private boolean addMode(String commentArea) {
		// Lines are split on any line delimiter.
		String[] areaLines = commentArea.split("\r\n|\r|\n");

		for (String current : areaLines) {
			// A line counts as already commented only with these prefixes; for example "*x" or an
			// empty line counts as uncommented and forces add mode. split drops trailing empty
			// strings, so a final line delimiter adds no extra line.
			if (!current.startsWith("* ") && !current.equals("*")
					&& !current.startsWith("/*") && !current.startsWith("**")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes comment signs from lines.
	 * 
	 * @param inputStr
	 *            lines with comments
	 * 
	 * @return lines, which do not have comment signs
	 */
	private CharSequence removeLineComments(String inputStr) {
		// Alternatives are tried in order at each line start, so a prefix with its following space
		// or tab is removed in one piece: "* a" becomes "a" and "** b" becomes "b", while "*x" is
		// left unchanged.
		String patternStr = "^[*][\\t]|^[*][ ]|^[*]$|^[/][*][\\t]|^[/][*][ ]|^[/][*]|^[*][*][\\t]|^[*][*][ ]|^[*][*]";
		String replaceStr = "";
		// Compile regular expressions
		Pattern pattern = Pattern.compile(patternStr, Pattern.MULTILINE);
		// Replace all occurrences of pattern in input
		Matcher matcher = pattern.matcher(inputStr);

		return matcher.replaceAll(replaceStr);
	}

	/**
	 * Adds in front of each line comments sign according customization settings.
	 * 
	 * @param inputStr 
	 * 			lines without comments
	 * 
	 * @return lines with comments
	 */
	private CharSequence addLineComments(String inputStr) {
		// Chooses the prefix from the stored preference; an unrecognised value keeps the
		// asterisk-space default.
		int commentType = NaturalPreferenceContext.getPreferenceStore().
				getInt("comments.comment.symbol");

		String commentPrefix = "* ";

		switch (commentType) {
		case NaturalPreferenceConstants.P_COMMENTS_COMMENT_ASTERISK:
			commentPrefix = "* ";
			break;
		case NaturalPreferenceConstants.P_COMMENTS_COMMENT_SLASHASTERISK:
			commentPrefix = "/* ";
			break;
		case NaturalPreferenceConstants.P_COMMENTS_COMMENT_TWOASTERISKS:
			commentPrefix = "** ";
			break;
		default:
			break;
		}

		// Empty input (a caret on an empty last line) yields just the prefix.
		if (inputStr.length() == 0) {
			return commentPrefix;
		}

		// With MULTILINE, "^" matches at the input start and after each line terminator except one
		// at the very end, so "a\nb\n" becomes "* a\n* b\n" with no prefix after the final
		// newline.
		String patternStr = "^";
		String replaceStr = commentPrefix;
		// Compile regular expressions
		Pattern pattern = Pattern.compile(patternStr, Pattern.MULTILINE);
		// Replace all occurrences of pattern in input
		Matcher matcher = pattern.matcher(inputStr);

		return matcher.replaceAll(replaceStr);
	}
}
