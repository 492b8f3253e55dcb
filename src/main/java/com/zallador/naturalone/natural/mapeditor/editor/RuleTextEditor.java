/*
 * Text editor for a single rule, using one static RuleDocumentProvider shared by every instance
 * and showing only the highlighted range. Switching input first saves pending changes, sets the
 * new input with failures logged instead of thrown, and then narrows the view to the rule's text
 * inside the RuleDocument. The standard save action is removed.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class RuleTextEditor extends AbstractMapTextEditor {

    /**
     * Created once in the static block, so all rule editors share one provider and its per-input
     * document bookkeeping.
     */
    static RuleDocumentProvider provider;

    static {
        provider = new RuleDocumentProvider();
    }

    public RuleTextEditor() {
        super();

        setDocumentProvider(provider);

        showHighlightRangeOnly(true);
    }

    protected void doSetInput(IEditorInput input) throws CoreException {
        // Exceptions are logged and not rethrown, so the highlight step below still runs after a
        // failed input change.
        try {

            // If the current input is dirty, save it (needed to not lose changes)
            if (isDirty()) {
                doSave((IProgressMonitor)null);
            }

            super.doSetInput(input);

            // update the state dependent actions
            updateStateDependentActions();
        } catch (RuntimeException ex) {
            MapEditorLog.logException(ex);
        } catch (Exception ex) {
            MapEditorLog.logException(ex);
        }

        ISourceViewer viewer = getSourceViewer();
        if (viewer != null) {
            IDocument document = viewer.getDocument();
            if (document instanceof RuleDocument && input instanceof RuleEditorInput) {

                RuleDocument ruleDocument = (RuleDocument)document;
                RuleEditorInput ruleInput = (RuleEditorInput)input;
                IRegion range = ruleDocument.getRuleTextRange(ruleInput.getRule());
                if (range != null) {
                    // Because showHighlightRangeOnly is on, this limits the visible text to the
                    // rule; a null range leaves the view unrestricted.
                    setHighlightRange(range.getOffset(), range.getLength(), true);
                }
            }

        }

    }

    protected void createActions() {
        super.createActions();

        // Setting SAVE to null unregisters the save action created by the superclass.
        setAction(ITextEditorActionConstants.SAVE, null);

    }

}
