package com.zallador.naturalone.natural.sourceeditor.actions;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturaDocumentProvider;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.internal.texteditor.NLSUtility;
import org.eclipse.ui.internal.texteditor.TextEditorPlugin;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * This action can be used to go to a certain line number in an Natural source file.
 * It asks the user to enter a Natural line number and possibly jumps to the line with that
 * number.<br/>
 */
public final class GotoNaturalLineAction extends TextEditorAction
{

    private int             fLastLine;

    private int             fLastNaturalLine;

    private ResourceBundle  fBundle;

    private String          fPrefix;

    private int             lineIncrement;

    private int             linesHeader;

    private boolean         isDataArea = false;

    /**
     * Number validator for the "Goto Line" dialog.
     */
    class NumberValidator implements IInputValidator
    {
        /**
         * Validates the input when number is entered in the "Goto Line"
         * dialog input field.
         *
         * @param aInput the input number.
         * @return <code>null</code> if input is valid; otherwise it returns a
         * localized error message.
         */
        public String isValid(String aInput)
        {
            //null is an illegal input value, white space is ok
            if (aInput == null || aInput.length() == 0)
            {
                // A non-null but blank message keeps the dialog's OK button disabled without
                // showing error text.
                return " "; //$NON-NLS-1$
            }

            try
            {
                int i = Integer.parseInt(aInput);
                if (!isValidNaturalLine(i))
                {
                    return fBundle.getString(fPrefix + "dialog.invalid_line"); //$NON-NLS-1$
                }
                // The range check uses the physical line, so fLastLine, the line count, must be
                // greater than the mapped index.
                i = mapNaturalLineToPhysicalLine(i);
                if (fLastLine > i)
                {
                    return null;
                }
                return fBundle.getString(fPrefix + "dialog.invalid_range"); //$NON-NLS-1$
            }
            catch (NumberFormatException ex)
            {
                return fBundle.getString(fPrefix + "dialog.invalid_input"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Dialog which asks the user to enter a Natural line number.
     */
    static class GotoNaturalLineDialog extends InputDialog
    {
        /**
         * Creates new instance of {@link GotoNaturalLineDialog}.
         *
         * @param parent the parent shell.
         * @param title the title.
         * @param message the message.
         * @param initialValue the initial value.
         * @param validator the input validator.
         */
        public GotoNaturalLineDialog(
            Shell parent,
            String title,
            String message,
            String initialValue,
            IInputValidator validator)
        {
            super(parent, title, message, initialValue, validator);
        }

        /**
         * @see org.eclipse.jface.dialogs.IDialogLayoutSettings#getDialogBoundsSettings()
         */
        protected IDialogSettings getDialogBoundsSettings()
        {

            // The section is named after the dialog class, so the position is remembered across
            // all uses of this dialog.
            String sectionName = this.getClass().getName() + "_dialogBounds"; //$NON-NLS-1$
            IDialogSettings settings =
                TextEditorPlugin
                    .getDefault()
                    .getDialogSettings();
            IDialogSettings section = settings.getSection(sectionName);
            if (section == null)
            {
                section = settings.addNewSection(sectionName);
            }
            return section;
        }

        /**
         * @see org.eclipse.jface.dialogs.IDialogLayoutSettings#getDialogBoundsStrategy()
         */
        protected int getDialogBoundsStrategy()
        {
            // Only the dialog location is persisted, not its size.
            return DIALOG_PERSISTLOCATION;
        }
    }

    /**
     * Creates a new instance of the action.
     *
     * @param bundle the resource bundle to extract localize strings.
     * @param prefix the resource key prefix.
     * @param editor the associated text editor.
     */
    public GotoNaturalLineAction(
        ResourceBundle bundle,
        String prefix,
        ITextEditor editor)
    {
        super(bundle, prefix, editor);
        fBundle = bundle;
        fPrefix = prefix;
    }

    /**
     * Checks the correctness of a Natural line number
     *
     * @param naturalLine the Natural line number.
     * @return <code>true</code> if the Natural line number is correct.
     * <code>false</code> if the Natural line number is not correct.
     */
    private boolean isValidNaturalLine(final int naturalLine)
    {
        // Natural lines are positive multiples of the increment, for example 10, 20 and 30 when
        // the increment is 10.
        return (naturalLine > 0 && (naturalLine % lineIncrement) == 0);
    }

    /**
     * Maps a Natural line number to the physical line number in the document,
     * taking the header lines into account.
     *
     * @param naturalLine the line number beginning with 1.
     * @return the physical line number beginning with 0.
     */
    private int mapNaturalLineToPhysicalLine(final int naturalLine)
    {
        // In a data area the first Natural line always maps to physical line 0; otherwise the
        // lines are 0-based and shifted past the header, for example 30 with increment 10 and 2
        // header lines gives 4.
        return ((isDataArea && lineIncrement == naturalLine)
            ? 0
            : naturalLine / lineIncrement + linesHeader - 1);
    }

    /**
     * Calculates the line increment and the header size using information stored
     * into the source document.
     */
    private void calculateLineData()
    {
        final ITextEditor editor = getTextEditor();

        if (editor instanceof INaturalSourceEditor
            && editor.getDocumentProvider() instanceof INaturaDocumentProvider)
        {
            INaturaDocumentProvider documentProvider =
                (INaturaDocumentProvider) editor.getDocumentProvider();
            INaturalObject naturalObject =
                documentProvider.getNaturalObject(editor.getEditorInput());

            if (naturalObject instanceof INaturalSource)
            {
                INaturalSource naturalSource = (INaturalSource) naturalObject;

                if (naturalSource.getType() == ENaturalObjectType.LDA
                    || naturalSource.getType() == ENaturalObjectType.PDA
                    || naturalSource.getType() == ENaturalObjectType.GDA)
                {
                    isDataArea = true;
                }

                lineIncrement = naturalSource.getHeaderData().getLineIncrement();
                // A zero increment is replaced so the modulo and division in the line mapping
                // cannot divide by zero.
                if (lineIncrement == 0)
                {
                    // corrects the wrong information in source header
                    lineIncrement = 1;
                }
                // Header lines are skipped only when the provider reports a source header in the
                // document.
                linesHeader =
                    documentProvider.hasSourceHeader()
                        ? naturalSource.getHeaderData().getNumberOfLines()
                        : 0;
            }
        }
    }

    /**
     * Jumps to the specified line.
     *
     * @param naturalLine the line number to jump to.
     */
    private void gotoLine(final int naturalLine)
    {
        final ITextEditor editor = getTextEditor();
        final IDocumentProvider provider = editor.getDocumentProvider();
        final IDocument document = provider.getDocument(editor.getEditorInput());
        final int physicalLine = mapNaturalLineToPhysicalLine(naturalLine) ;

        try
        {
            // Throws BadLocationException when the mapped line lies outside the document; the jump
            // is then silently dropped.
            int start = document.getLineOffset(physicalLine);
            editor.selectAndReveal(start, 0);
            IWorkbenchPage page = editor.getSite().getPage();
            page.activate(editor);
        }
        catch (BadLocationException ex)
        {
        }
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run()
    {
        try
        {
            int lineOfOffset = -1;
            ITextEditor editor = getTextEditor();
            if (editor == null)
            {
                return;
            }

            IDocumentProvider docProvider = editor.getDocumentProvider();
            if (docProvider == null)
            {
                return;
            }

            IDocument document = docProvider.getDocument(editor.getEditorInput());
            if (document == null)
            {
                return;
            }

            // Must run before the line counts and the caret mapping below, which both depend on
            // lineIncrement and linesHeader.
            calculateLineData();

            // The line holding the document's end offset is the last line index, so adding one
            // gives the line count; an empty document counts as one line.
            fLastLine = document.getLineOfOffset(document.getLength());
            ++fLastLine;
            // Highest Natural line number, for example 12 lines with 2 header lines and increment
            // 10 give 100.
            fLastNaturalLine = (fLastLine - linesHeader) * lineIncrement;

            String title = fBundle.getString(fPrefix + "dialog.title"); //$NON-NLS-1$
            String message =
                NLSUtility.format(
                    fBundle.getString(fPrefix + "dialog.message"), //$NON-NLS-1$
                    new Object[] { new Integer(lineIncrement), new Integer(fLastNaturalLine) });

            String currentLineStr = ""; //$NON-NLS-1$
            ISelection selection = editor.getSelectionProvider().getSelection();
            if (selection instanceof ITextSelection)
            {
                /*
                 * Ensures that the action tries to be similar to edit point movement behaviour.
                 * Gets the text widget and tests whether the caret is at the start of the selection.
                 */
                ITextSelection textSelection = (ITextSelection) selection;
                Control textWidget = editor.getAdapter(Control.class);
                boolean caretAtStartOfSelection = false;

                if (textWidget instanceof StyledText)
                {
                    // StyledText reports the selection start in x, so equality means the caret
                    // sits at the selection start.
                    caretAtStartOfSelection =
                        ((StyledText) textWidget).getSelection().x == ((StyledText) textWidget).getCaretOffset();
                }

                if (caretAtStartOfSelection)
                {
                    lineOfOffset = textSelection.getStartLine();
                }
                else
                {
                    // caret is at the end of the selection
                    int endOffset = textSelection.getOffset() + textSelection.getLength();
                    try
                    {
                        lineOfOffset = document.getLineOfOffset(endOffset);
                    }
                    catch (BadLocationException ex)
                    {
                        lineOfOffset = -1;

                    }
                }

                if (lineOfOffset > -1)
                {

                    // Inverse of mapNaturalLineToPhysicalLine, for example physical line 4 with 2
                    // header lines and increment 10 gives 30; a caret inside the header proposes
                    // the first Natural line.
                    if (lineOfOffset - linesHeader >= 0)
                    {
                        lineOfOffset = (lineOfOffset - linesHeader + 1) * lineIncrement;
                    }
                    else
                    {
                        lineOfOffset = lineIncrement;
                    }
                    currentLineStr = Integer.toString(lineOfOffset);
                }
            }
            // The validator keeps OK disabled until the value is a valid Natural line inside the
            // document, so the parse below normally succeeds.
            GotoNaturalLineDialog dialog =
                new GotoNaturalLineDialog(
                    editor.getSite().getShell(),
                    title,
                    message,
                    currentLineStr,
                    new NumberValidator());
            if (dialog.open() == Window.OK)
            {
                try
                {
                    int line = Integer.parseInt(dialog.getValue());
                    gotoLine(line);
                }
                catch (NumberFormatException ex)
                {
                }
            }
        }
        catch (BadLocationException ex)
        {
        }
    }
}
