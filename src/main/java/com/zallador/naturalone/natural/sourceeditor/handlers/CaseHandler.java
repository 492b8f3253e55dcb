/*
 * Converts the casing of the selected source fragment in the active Natural editor, with the
 * target casing fixed per instance by the constructor. isEnabled does the real work: it finds the
 * editor, checks that the source may be modified, and produces the converted text into
 * changedSource through the editor's parser token provider. execute only writes that prepared text
 * back at the stored offset, so it depends on isEnabled having run for the current selection and
 * having left a non-null result.
 */
package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.parser.internal.ESource;
import com.zallador.naturalone.natural.common.parser.internal.GenerateSourceException;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.editor.NaturalSourceEditorBase;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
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

public class CaseHandler extends SelectionSensitiveHandler {

	/**
	 * Set by each isEnabled call and reused by execute without being looked up again.
	 */
	private NaturalSourceEditor editor;

	private int selectionOffset = 0;

	private int selectionLength = 0;

	/**
	 * Holds the converted fragment prepared by isEnabled; null means no conversion is available
	 * and the handler reports itself disabled.
	 */
	private String changedSource = null;

	/**
	 * Passed as the kind argument to the token provider's generateSource, so subclasses choose the
	 * casing only through the constructor.
	 */
	private ESource casing = null;

	/**
	 * Constructor of CaseHandler.
	 * 
	 * @param casing
	 *            destination casing
	 */
	public CaseHandler(ESource casing) {
		super();
		this.casing = casing;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {
		// Cleared first so that an early return below cannot leave a result from an earlier
		// selection enabling the command.
		changedSource = null;

		editor = getEditor();

		if (editor == null) {
			return false;
		}

		if (editor.isInvalidSource()) {
			return false;
		}

		if (selection instanceof ITextSelection) {
			ITextSelection textSelection = (ITextSelection) selection;

			selectionOffset = textSelection.getOffset();
			selectionLength = textSelection.getLength();

			ITextOperationTarget operationTarget = (ITextOperationTarget) editor
					.getAdapter(ITextOperationTarget.class);

			/*
			 * Check whether this editor currently allows invocation of an
			 * operation which is denoted by the given operation code.
			 */
			if ((operationTarget != null)
					&& !operationTarget
							.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)) {
				return false;
			}

			// A zero-length selection (a bare caret) never triggers conversion, so changedSource
			// stays null and the handler is disabled.
			if (selectionLength != 0) {
				changedSource = changeCaseofSource(editor, casing,
						selectionOffset, selectionLength);
			}
		}

		// Also false when case translation is switched off in preferences, when no parsing unit
		// exists, or when source generation failed, because changeCaseofSource returns null in
		// each of those cases.
		return (changedSource != null);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IDocument document = editor.getDocumentProvider().getDocument(
				editor.getEditorInput());

		// Copies the values captured during the last isEnabled call; execute does not re-read the
		// selection.
		String replaceSource = changedSource;
		int offset = selectionOffset;

		try {
			document.replace(offset, replaceSource.length(), replaceSource);
			// Selects the replaced text so the user sees the range that changed.
			editor.setSelection(false, offset, replaceSource.length());

		} catch (BadLocationException locationException) {
			NaturalLog.logError(locationException);
		}

		return null;
	}

	/**
	 * Returns active {@link NaturalSourceEditor}.
	 * 
	 * @return active Natural editor or <code>null</code>
	 */
	static NaturalSourceEditor getEditor() {
		// Walks window, page, then active part, and returns null as soon as any of them is
		// missing.
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		if (workbenchWindow == null) {
			return null;
		}

		IWorkbenchPage page = workbenchWindow.getActivePage();

		if (page == null) {
			return null;
		}

		IWorkbenchPart part = page.getActivePart();

		if (part == null) {
			return null;
		}

		// A part implementing the editor interface is cast directly; otherwise the adapter result
		// is cast, which yields null when the part cannot adapt.
		if (part instanceof INaturalSourceEditor) {
			return (NaturalSourceEditor) part;
		}

		return (NaturalSourceEditor) part.getAdapter(INaturalSourceEditor.class);
	}

	/**
	 * Changes default case according to customization settings for editor source fragment.
	 * 
	 * @param editor
	 *            a {@link NaturalSourceEditor}
	 * @param kind
	 *            destination case
	 * @param offset
	 *            source fragment offset
	 * @param length
	 *            source fragment length
	 * 
	 * @return compliant with case customization <code>source</code> fragment 
	 */
	public static String changeCaseofSource(NaturalSourceEditor editor, ESource kind, int offset, int length) {
		String naturalSourceFragment = null;

		// When this preference is false, no parsing happens and null is returned, which disables
		// the handler.
		boolean isCaseTranslationEnabled = NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"source.editor.syntax.case.translation.enable");

		if (isCaseTranslationEnabled) {
			INaturalParsingUnit unit = getParsingUnit(editor);
			if (unit != null) {
				// The parsing unit is cast to IAdaptable to obtain the parser whose token provider
				// rebuilds the text in the requested casing.
				IParser parser = ((IAdaptable) unit)
						.getAdapter(IParser.class);
				ITokenProvider naturalTokenHandler = parser.getTokenProvider();
				try {
					// Waits for the reconciler so the tokens reflect the current document text
					// before the fragment is regenerated from them.
					editor.waitUntilReconcilerHasFinished(INaturalSourceEditor.NO_RECONCILER_WAIT_TIMEOUT);
					naturalSourceFragment = naturalTokenHandler.generateSource(kind, offset, length);
				} catch (CoreException coreException) {
					// Both failure kinds are logged and leave the result null rather than
					// propagating.
					NaturalLog.logError(coreException);
				} catch (GenerateSourceException exc) {
					NaturalLog.logError(exc);
				}
			}
		}

		return naturalSourceFragment;
	}

	private static INaturalParsingUnit getParsingUnit(NaturalSourceEditorBase editor) {
		// The parsing unit is obtained through the viewer configuration's adapter rather than from
		// the editor itself.
		INaturalParsingUnit parsingUnit = (INaturalParsingUnit) editor
				.getNaturalSourceViewerConfiguration().getAdapter(
						INaturalParsingUnit.class);

		return parsingUnit;
	}
}
