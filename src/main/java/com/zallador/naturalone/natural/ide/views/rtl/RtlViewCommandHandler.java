package com.zallador.naturalone.natural.ide.views.rtl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Listens to the text controls of the tracked editors and refreshes the RTL
 * view when the caret moves, the text is modified or the control is repainted
 * with a different area.
 */
public class RtlViewCommandHandler extends AbstractHandler implements
    KeyListener, MouseListener, FocusListener, ExtendedModifyListener,
    PaintListener {

    /**
     * Every refresh goes through this view.
     */
    private RtlView rtlView = null;

    // Last paint event seen, used to detect changed paint areas.
    private  PaintEvent lastPaintEvent = null;
    /**
     * True between a key or mouse press and its release. Paints in between are ignored, and the
     * release performs the refresh.
     */
    private boolean ignorePaint = false;

    // Well known controls.
    private List<StyledText> controls = new ArrayList<StyledText>();

    /**
     * Constructor, sets the CommandHandler of the view
     *
     * @param rtlview the view to assign it.
     */
    public RtlViewCommandHandler(RtlView rtlview) {
        rtlView = rtlview;
    }

    /**
     * {@inheritDoc}
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Nothing to do.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public void keyPressed(KeyEvent event) {
        ignorePaint = true;
    }
    
    /**
     * {@inheritDoc}
     */
    public void keyReleased(KeyEvent event) {
        // false refreshes only when the caret moved to another line.
        rtlView.updateView(false);
        ignorePaint = false;
    }

    /** {@inheritDoc} */
    public void mouseDoubleClick(MouseEvent e) {
    }

    /** {@inheritDoc} */
    public void mouseDown(MouseEvent e) {
        ignorePaint = true;
    }

    /** {@inheritDoc} */
    public void mouseUp(MouseEvent e) {
        rtlView.updateView(false);
        ignorePaint = false;
    }

    /**
     * Refreshes the view after the editor text was modified.
     * {@inheritDoc}
     */
    public void modifyText(ExtendedModifyEvent event) {
        // Repaint the view.
        rtlView.updateView(true);
        // Cleared so the next paint after an edit only stores a new baseline and does not trigger
        // a second refresh.
        lastPaintEvent = null;
    }

    /** {@inheritDoc} */
    public void focusGained(FocusEvent e) {
        // An editor regaining focus re-enables edits in the view that clearView blocked.
        rtlView.setDoUpdate(true);
        // Refresh the view for the focused editor.
        rtlView.updateView(true);
    }

    /** {@inheritDoc} */
    public void focusLost(FocusEvent e) {
    }

    /**
     * Register the listeners on the editor's text control.
     *
     * @param textEditor the editor to track
     */
    public void addEditorPart(ITextEditor textEditor) {
        StyledText textControl =
            (StyledText) textEditor.getAdapter(org.eclipse.swt.widgets.Control.class);

        // The list keeps a control from getting a second set of listeners when its editor is
        // opened or activated again.
        if ((textControl != null) && !controls.contains(textControl)) {
            textControl.addKeyListener(this);
            textControl.addMouseListener(this);
            textControl.addFocusListener(this);
            textControl.addExtendedModifyListener(this);
            textControl.addPaintListener(this);
            controls.add(textControl);
        }
    }

    /**
     * Remove the listeners from the editor's text control.
     *
     * @param textEditor the editor to stop tracking
     */
    public void removeEditorPart(ITextEditor textEditor) {
        StyledText textControl =
            (StyledText) textEditor.getAdapter(org.eclipse.swt.widgets.Control.class);

        if (textControl != null) {
            // Runs even if the control was never registered; SWT ignores removal of a listener
            // that is not registered.
            controls.remove(textControl);
            textControl.removeKeyListener(this);
            textControl.removeMouseListener(this);
            textControl.removeFocusListener(this);
            textControl.removeExtendedModifyListener(this);
            textControl.removePaintListener(this);
        }
    }

    /**
     * Refreshes the view when the editor is repainted with a different area.
     * {@inheritDoc}
     */
    public void paintControl(PaintEvent e) {
        // The first paint only stores a baseline. Later paints refresh the view only when the
        // painted area differs, for example after scrolling.
        if (!ignorePaint && (lastPaintEvent != null) &&
         ((e.x != lastPaintEvent.x) || (e.y != lastPaintEvent.y) || 
                 (e.height != lastPaintEvent.height) || (e.width != lastPaintEvent.width))) {
            rtlView.updateView(true);
        }
        lastPaintEvent = e;
    }
}
