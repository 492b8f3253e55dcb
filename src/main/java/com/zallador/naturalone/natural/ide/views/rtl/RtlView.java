package com.zallador.naturalone.natural.ide.views.rtl;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiBase;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiClassifierLTR;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiClassifierRTL;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.common.bidi.internal.BidiSegmentEventParser;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.ide.main.internal.INaturalMapEditor;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BidiSegmentEvent;
import org.eclipse.swt.custom.BidiSegmentListener;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Class representing the RTL view.
 */
public class RtlView extends ViewPart {

    /**
     * Selector for getRTLText and updateTextEditor. Any value other than RTL_VISUAL is treated as
     * LTR_VISUAL.
     */
    private static final int RTL_VISUAL = 0;
    private static final int LTR_VISUAL = 1;

    private Composite parent = null;

    // Listens to caret moves, edits and repaints of the tracked editors.
    private RtlViewCommandHandler commandHandler = null;

    // Listens for current editor changes.
    private RtlViewEditorListener editorListener = null;

    private GridData gridDataRTL = null;
    private GridData gridDataLTR = null;

    // Text boxes showing RTL and LTR text.
    private StyledText textRTLVisual = null;
    private StyledText textLTRVisual = null;

    // Undo managers for the two text boxes.
    private RtlViewUndoManager RTLUndoManager = new RtlViewUndoManager();
    private RtlViewUndoManager LTRUndoManager = new RtlViewUndoManager();

    // Flags indicating that the text is being changed.
    private boolean textChanging = false;

    // Editor being currently tracked.
    private ITextEditor currentTextEditor = null;

    // Current editor's font.
    private Font font = null;

    // Converters between logical and visual bidi order.
    BidiSegmentEventParser bidiSegmentParser = new BidiSegmentEventParser();
    /**
     * Separate parser for the LTR panel. Its segment listener and updateLTRDirection use it, while
     * getRTLText uses bidiSegmentParser for both directions.
     */
    BidiSegmentEventParser bidiSegmentParserLTR = new BidiSegmentEventParser(BidiSegmentParser.PARSER_MODE_TEXT);
    private BidiBase bidiRTL = null;
    private BidiBase bidiLTR = null;

   //  The line being currently edited.
    private int curLine = -1;
    private String curLineText = null;

    private Menu menuRTL;
    private Menu menuLTR;

    // Whether edits in the two text boxes are accepted.
    private boolean doUpdate = true;

    /**
     * Getter of the current editor instance.
     * @return current editor instance.
     */
    private ITextEditor getCurrentTextEditor() {
        return currentTextEditor;
    }

    /**
     * Setter of the current editor instance.
     *
     * @param currentTextEditor editor instance to set.
     */
    private void setCurrentTextEditor(ITextEditor currentTextEditor) {
        this.currentTextEditor = currentTextEditor;
    }

    /**
     * Constructor.
     */
    public RtlView() {
        // Registered in the constructor, before any control exists, so editor activations are seen
        // from the start. dispose removes it through the window that is active at that time.
        IPartService partService =
                PlatformUI.getWorkbench()
                          .getActiveWorkbenchWindow()
                          .getPartService();
        editorListener = new RtlViewEditorListener(this);
        partService.addPartListener(editorListener);
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#createPartControl(
     * org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        // Must be set first, because the lazy text box getters create their StyledText on this
        // parent.
        this.parent = parent;

        // Grid layout.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        parent.setLayout(gridLayout);

        // The RTL (top) panel.
        Label labelRTLVisual = new Label(parent, SWT.LEFT);
        labelRTLVisual.setText(Messages.RtlView_RTLScreenDirection);
        // In the one-column grid the creation order sets the vertical order: label, then its text
        // box.
        getTextRTLVisual();

        // The LTR (bottom) panel.
        Label labelLTRVisual = new Label(parent, SWT.LEFT);
        labelLTRVisual.setText(Messages.RtlView_LTRScreenDirection);
        getTextLTRVisual();

        // Start tracking the active Natural editor.
        addListenerToActiveEditor();

        // Initialize the bidi instances.
        getBidiRTL();
        getBidiLTR();

        createContextMenu();

        // Initialize the view.
        updateView(false);
    }

    /**
     * Removing a Bidi listener from current editor
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {
        // Detaches from the editor's text control before the part listener is removed.
        removeListenerFromActiveEditor();

        IPartService partService =
                PlatformUI.getWorkbench()
                          .getActiveWorkbenchWindow()
                          .getPartService();
        partService.removePartListener(editorListener);
    }

    /**
     * Setting a context menu in Bidi View.
     */
    private void createContextMenu() {
        // RTL panel menu.
        MenuManager menuMgr = new MenuManager();
        menuRTL = menuMgr.createContextMenu(getTextRTLVisual());
        getTextRTLVisual().setMenu(menuRTL);
        getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());

        // LTR panel menu.
        menuMgr = new MenuManager();
        menuLTR = menuMgr.createContextMenu(getTextLTRVisual());
        getTextLTRVisual().setMenu(menuLTR);
        getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
    }

    /**
     * Getting a font of current editor.
     * @param textEditor the current editor.
     */
    public void getEditorFont(ITextEditor textEditor) {
        // The font is taken only from the first editor that yields a control; later editors do not
        // change it.
        if (font == null) {
            StyledText textControl =
                (StyledText) textEditor.getAdapter(org.eclipse.swt.widgets.Control.class);
            if (textControl != null) {
                font = textControl.getFont();
                getTextRTLVisual().setFont(font);
                getTextLTRVisual().setFont(font);
            }
        }
    }

    /**
     * @return the focus control.
     */
    public StyledText getFocusControl() {
        // When neither panel has focus, the LTR panel is returned.
        if (getTextRTLVisual().isFocusControl()) {
               return getTextRTLVisual();
        } else {
               return getTextLTRVisual();
        }
    }

    /**
     * @return the undo manager of focus control.
     */
    public RtlViewUndoManager getFocusUndoManager() {
        if (getTextRTLVisual().isFocusControl()) {
               return RTLUndoManager;
        } else {
               return LTRUndoManager;
        }
    }

    /**
     * Adding listener queue.
     * @param listener what should be added to queue.
     */
    public void addUndoListener(IRtlViewUndoListener listener) {
        // One listener receives notifications from both undo managers.
        RTLUndoManager.addUndoListener(listener);
        LTRUndoManager.addUndoListener(listener);
    }

    /**
     * Adding selection listener for handling view change.
     * @param listener the current view.
     */
    public void addControlListener(RtlViewHandler listener) {
        getTextRTLVisual().addSelectionListener(listener);
        getTextLTRVisual().addSelectionListener(listener);
        getTextRTLVisual().addFocusListener(listener);
        getTextLTRVisual().addFocusListener(listener);
    }

    /**
     * Setting listeners on active editor.
     */
    public void addListenerToActiveEditor() {

        ITextEditor textEditor = null;

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow w = workbench.getActiveWorkbenchWindow();

        if ((w != null) && (w.getActivePage() != null)) {
            IEditorPart activeEditor = w.getActivePage().getActiveEditor();

            // Map editors are tracked through their embedded source editor. Any other editor kind
            // is ignored.
            if (activeEditor instanceof INaturalSourceEditor) {
                textEditor = (ITextEditor) activeEditor;
            } else if (activeEditor instanceof INaturalMapEditor) {
                INaturalSourceEditor activeSourceEditor =
                    ((INaturalMapEditor) activeEditor).getNaturalSourceEditor();
                if (activeSourceEditor != null) {
                    textEditor = (ITextEditor) activeSourceEditor;
               }
            }

            if (textEditor != null) {
                setCurrentTextEditor(textEditor);
                getCommandHandler().addEditorPart(textEditor);
                getEditorFont(textEditor);
            }
        }

    }

    /**
     * Removing listeners from active editor when it's deactivated.
     */
    public void removeListenerFromActiveEditor() {

        ITextEditor textEditor = null;

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow w = workbench.getActiveWorkbenchWindow();
        if ((w != null) && (w.getActivePage() != null)) {

            IEditorPart activeEditor = w.getActivePage().getActiveEditor();

            if (activeEditor instanceof INaturalSourceEditor) {
                textEditor = (ITextEditor) activeEditor;
            } else if (activeEditor instanceof INaturalMapEditor) {
                INaturalSourceEditor activeSourceEditor =
                    ((INaturalMapEditor) activeEditor).getNaturalSourceEditor();
                if (activeSourceEditor != null) {
                    textEditor = (ITextEditor) activeSourceEditor;
               }
            }

            if (textEditor != null) {
                // The current editor is set to the one being detached, not cleared.
                setCurrentTextEditor(textEditor);
                getCommandHandler().removeEditorPart(textEditor);
            }
        }
    }


    /**
     * Adding listener to editor when is activated.
     * Also re-enables edits in the view.
     * @param textEditor current text editor.
     */
    public void addListenerToEditor(ITextEditor textEditor) {
        if (textEditor != null) {
            setCurrentTextEditor(textEditor);
            getCommandHandler().addEditorPart(textEditor);
            getEditorFont(textEditor);
            // Re-enables edits that clearView blocked.
            doUpdate = true;
        }
    }


    /**
     * Removing listener from editor when it is closed.
     * @param textEditor current text editor.
     */
    public void removeListenerFromEditor(ITextEditor textEditor) {
        if (textEditor != null) {
            setCurrentTextEditor(textEditor);
            getCommandHandler().removeEditorPart(textEditor);
        }
    }

    /**
     * Setting active editor.
     *
     * @param textEditor new active editor.
     */
    public void setActiveEditor(ITextEditor textEditor) {
        if (textEditor != null) {
            setCurrentTextEditor(textEditor);
            // true forces a reload even when the caret stays on the same line.
            updateView(true);
        }
    }

    /**
     * Set both representations of the RTL text.
     *
     * @param text the RTL string.
     */
    public void setRTLText(String text) {
        // Both panels are rewritten and both undo histories cleared, so undo cannot bring back
        // text from an earlier line.
        updateRTLDirection(text);
        updateLTRDirection(text);
        RTLUndoManager.clear();
        LTRUndoManager.clear();
    }

    /**
     * Set the RTL direction.
     *
     * @param text the RTL neutral representation of the string
     */
    public void updateRTLDirection(String text) {
        if (getBidiRTL() != null) {
            // The last argument is 2 for the RTL panel and 1 for the LTR panel, matching
            // getRTLText.
            getTextRTLVisual().setText(
                bidiSegmentParser.reorderedTokensToLine(getBidiRTL(), 
                                                        text, 
                                                        BidiBase.DIRECTION_RTL));
        } else {
            getTextRTLVisual().setText(text);
        }
    }

    /**
     * Set the LTR direction.
     *
     * @param text the RTL neutral representation of the string
     */
    public void updateLTRDirection(String text) {
        if (getBidiLTR() != null) {
            getTextLTRVisual().setText(
                bidiSegmentParserLTR.reorderedTokensToLine(getBidiLTR(), 
                                                           text, 
                                                           BidiBase.DIRECTION_LTR));
        } else {
            getTextLTRVisual().setText(text);
        }
    }

    /**
     * Return the RTL text for character representation
     * that is currently shown in one of the two panels
     * in the RTL view.
     *
     * @param typeRepresentation either RTL_VISUAL or LTR_VISUAL
     * @return The RTL neutral string
     */
    public String getRTLText(int typeRepresentation) {
        String res = null;
        String buf = null;

        // Reads the panel's visual text, which is converted back to logical order below.
        if (typeRepresentation == RTL_VISUAL) {
               buf = getTextRTLVisual().getText();
           } else {
               buf = getTextLTRVisual().getText();
           }

        if (typeRepresentation == RTL_VISUAL) {
            if (getBidiRTL() != null) {
        	    res = bidiSegmentParser.reorderedTokensToLine(getBidiRTL(), 
        	                                                  buf, 
        	                                                  BidiBase.DIRECTION_RTL);
            }
        } else {
            if (getBidiLTR() != null) {
        	    res = bidiSegmentParser.reorderedTokensToLine(getBidiLTR(), 
        	                                                  buf, 
        	                                                  BidiBase.DIRECTION_LTR);
            }
        }

        return res;
    }

    /**
     * Refreshes the view from the caret line of the current editor.
     * @param sameLine if false, the view is only updated when the caret line changed.
     */
    void updateView(boolean sameLine) {
        // Used by editor events, part activation and createPartControl.
        int line = 0;
        int lineStart = 0;
        int lineEnd = 0;

        if (getCurrentTextEditor() == null) {
            return;
        }

        // Do not update while the user is editing the view.
        if (textChanging) {
               return;
           }

        StyledText textControl =
            (StyledText) getCurrentTextEditor().getAdapter(org.eclipse.swt.widgets.Control.class);
        if (textControl == null) {
            return;
        }

        // Line where the current editor has its caret.
        line = textControl.getLineAtOffset(textControl.getCaretOffset());

        // Equivalent to sameLine || line != curLine.
        if (sameLine || (!sameLine && line != curLine)) {
            // Extract the text of the current line from the current editor.
            lineStart = textControl.getOffsetAtLine(line);
            if (line + 1 == textControl.getLineCount()) {
                // Last line has no line delimiter.
                lineEnd = textControl.getText().length();
            } else {
                // Drops one delimiter character; a remaining '\r' is stripped by getRawText. For
                // example, "AB\r\n" at offset 0 with the next line at 4 gives lineEnd 3, substring
                // "AB\r", and then "AB".
                lineEnd = textControl.getOffsetAtLine(line + 1) - 1;
            }

            String buf;
            if (lineStart == lineEnd) {
                // Empty.
                buf = "";
            } else {
                buf = getRawText(textControl.getText().substring(lineStart, lineEnd));
            }

            // Skipped when the text is unchanged, so repaint-driven refreshes keep the panels'
            // undo history.
            if (!buf.equals(curLineText)) {
                setRTLText(buf);
                curLineText = buf;
            }

            // Recorded even when the text did not change, so the same line is not reprocessed on
            // the next caret event.
            curLine = line;
        }
    }


    /**
     * Extract the text of one line from the result of textControl.getText,
     * which may contain line terminators.
     *
     * @param s full text of one line
     * @return the string with trailing \n and \r removed
     */
    static String getRawText(String s) {
    	// Strips every trailing run of '\r' and '\n'. "AB\r\n\n" gives "AB", and a string made
    	// only of delimiters gives "".
    	int k;
    	String invalidChars = "";
        // Length without line termination.
        k = s.length();
        while (k >= 1 && (s.charAt(k - 1) == '\n' || s.charAt(k - 1) == '\r')) {
               k--;
           }

        if (k == 0) {
            // Empty string.
            return invalidChars;
        } else {
            return s.substring(0, k);
        }
    }

    /**
     * In cases when you should clear the view.
     */
    void clearView() {
        // Text is cleared before doUpdate goes false. StyledText.setText also passes through the
        // verify listener, which vetoes it once doUpdate is false.
        setRTLText("");
        // Matches the cleared panels, so a later empty caret line does not reset them again.
        curLineText = "";
        // Block edits in the view until an editor is attached again.
        doUpdate = false;
    }

    /**
     * @return true if the current editor's text control is visible
     */
    boolean isTextEditorVisible() {
        boolean res = false;
        if (getCurrentTextEditor() != null) {
            StyledText textControl =
                (StyledText) getCurrentTextEditor().getAdapter(org.eclipse.swt.widgets.Control.class);
            if (textControl != null) {
                res = textControl.isVisible();
            }
        }
        return res;
    }

    /**
     * If the view has the focus, transfer the text back to the current editor.
     *
     * @param s new string to set into the current editor line
     * @param typeRepresentation identifies the string to be copied back
     */
    void updateTextEditor(String s, int typeRepresentation) {
        int line = 0;
        int lineStart = 0;
        int lineEnd = 0;

        if (getCurrentTextEditor() == null) {
            return;
        }

        StyledText textControl =
            (StyledText) getCurrentTextEditor().getAdapter(org.eclipse.swt.widgets.Control.class);
        if (textControl == null) {
            return;
        }

        // Line where the current editor has its caret.
        line = textControl.getLineAtOffset(textControl.getCaretOffset());

        // Extract the text of the current line from the current editor.
        lineStart = textControl.getOffsetAtLine(line);
        if (line + 1 == textControl.getLineCount()) {
            // Last line has no line delimiter.
            lineEnd = textControl.getText().length();
        } else {
            // Ends before the line delimiter, whatever its length. For example, "AB\r\n" or
            // "AB\n" gives lineEnd 2, so only "AB" is replaced.
            lineEnd = lineStart + textControl.getLine(line).length();
        }

        // This fires the editor's modify event. The resulting updateView call returns early
        // because the panel's modify listener has set textChanging.
        textControl.replaceTextRange(lineStart, lineEnd - lineStart, s);

        // Refresh the other panel.
        if (typeRepresentation == RTL_VISUAL) {
            // Only the other panel is rewritten and its undo history cleared. The edited panel
            // keeps its text and undo history.
            updateLTRDirection(s);
            LTRUndoManager.clear();
        } else {
            updateRTLDirection(s);
            RTLUndoManager.clear();
        }

        // Keeps the next updateView from resetting the panels to the same text.
        curLineText = s;
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
    }

    /**
     * Set the doUpdate flag according to the parameter.
     *
     * @param b whether edits in the view are accepted
     */
    public void setDoUpdate(boolean b) {
        doUpdate = b;
    }

    /**
     * Getter of RTL text window.
     * @return the top panel.
     */
    private StyledText getTextRTLVisual() {
        if (textRTLVisual == null) {
            // Single-line box with right-to-left orientation.
            textRTLVisual = new StyledText(parent, SWT.RIGHT_TO_LEFT | SWT.SINGLE
                | SWT.BORDER);
            textRTLVisual.setLayoutData(getGridDataRTL());
            textRTLVisual.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {

                    // Be careful to update the editor only when this event is
                    // caused by user actions and not by setText calls.

                    if (textRTLVisual.isFocusControl() && !textChanging) {
                        textChanging = true;
                        updateTextEditor(getRTLText(RTL_VISUAL), RTL_VISUAL);
                        textChanging = false;
                    }
                }
            });
            textRTLVisual.addExtendedModifyListener(new ExtendedModifyListener() {
                public void modifyText(ExtendedModifyEvent event) {
                    // Records only while focused, so programmatic setText calls do not enter the
                    // undo history.
                    if (textRTLVisual.isFocusControl()) {
                        RTLUndoManager.addModification(event);
                    }
                }
            });
            textRTLVisual.addBidiSegmentListener(new BidiSegmentListener() {
                public void lineGetSegments(BidiSegmentEvent e) {
                    // Segments are recomputed from the parser each time a line is laid out.
                    bidiSegmentParser.tokensToBidiSegments(e.lineText, e);
                }
            });
            textRTLVisual.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    // While doUpdate is false, every change is vetoed, including programmatic
                    // setText.
                    if (!doUpdate) {
                        e.doit = false;
                    } else {
                        e.doit = true;
                    }
                }
            });
        }
        return textRTLVisual;
    }


    /**
     * Getter for LTR text window.
     * @return the bottom panel.
     */
    private StyledText getTextLTRVisual() {
        if (textLTRVisual == null) {
            // Same wiring as the RTL box, but with left-to-right orientation and the LTR parser
            // and undo manager.
            textLTRVisual = new StyledText(parent, SWT.LEFT_TO_RIGHT | SWT.SINGLE |
                    SWT.BORDER);
            textLTRVisual.setLayoutData(getGridDataLTR());
            textLTRVisual.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    // Be careful to update the editor only when this event is
                    // caused by user actions and not by setText calls.

                    if (textLTRVisual.isFocusControl() && !textChanging) {
                        textChanging = true;
                        updateTextEditor(getRTLText(LTR_VISUAL), LTR_VISUAL);
                        textChanging = false;
                    }
                }
            });
            textLTRVisual.addExtendedModifyListener(new ExtendedModifyListener() {
                public void modifyText(ExtendedModifyEvent event) {
                    if (textLTRVisual.isFocusControl()) {
                        LTRUndoManager.addModification(event);
                    }
                }
            });
            textLTRVisual.addBidiSegmentListener(new BidiSegmentListener() {
                public void lineGetSegments(BidiSegmentEvent e) {
                    bidiSegmentParserLTR.tokensToBidiSegments(e.lineText, e);
                }
            });
            textLTRVisual.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    if (!doUpdate) {
                        e.doit = false;
                    } else {
                        e.doit = true;
                    }
                }
            });
        }
        return textLTRVisual;
    }

    /**
     * Getter for RTL grid.
     * @return the RTL grid.
     */
    private GridData getGridDataRTL() {
        if (gridDataRTL == null) {
            gridDataRTL = new GridData(SWT.FILL);
            // Fixed height of 20 pixels for the single-line box.
            gridDataRTL.heightHint = 20;
            gridDataRTL.horizontalAlignment = GridData.FILL;
            gridDataRTL.grabExcessHorizontalSpace = true;
        }
        return gridDataRTL;
    }

    /**
     * Getter for LTR grid.
     * @return the LTR grid.
     */
    private GridData getGridDataLTR() {
        if (gridDataLTR == null) {
            gridDataLTR = new GridData(SWT.FILL);
            gridDataLTR.heightHint = 20;
            gridDataLTR.horizontalAlignment = GridData.FILL;
            gridDataLTR.grabExcessHorizontalSpace = true;
        }
        return gridDataLTR;
    }

    /**
     * Getter of the RTL  instance to be used in the view.
     * @return the RTL instance.
     */
    private BidiBase getBidiRTL() {
        if (bidiRTL == null) {
            bidiRTL = new BidiBase();
            bidiRTL.setClassifier(new BidiClassifierRTL(null));
        }
        return bidiRTL;
    }

    /**
     * Getter of the LTR  instance to be used in the view.
     * @return the LTR instance.
     */
    private BidiBase getBidiLTR() {
        if (bidiLTR == null) {
            bidiLTR = new BidiBase();
            bidiLTR.setClassifier(new BidiClassifierLTR(null));
        }
        return bidiLTR;
    }

    /**
     * Getter of the RTL view command handler.
     * @return the command handler
     */
    private RtlViewCommandHandler getCommandHandler() {
        if (commandHandler == null) {
            commandHandler = new RtlViewCommandHandler(this);
        }
        return commandHandler;
    }
}
