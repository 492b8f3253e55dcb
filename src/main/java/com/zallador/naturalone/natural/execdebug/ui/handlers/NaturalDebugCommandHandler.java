package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;
import com.zallador.naturalone.natural.execdebug.ui.menu.INaturalDebugEditorSelectionListener;

import java.util.ArrayList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Natural Debug Command Handler
 */
public class NaturalDebugCommandHandler extends AbstractHandler implements IHandler, INaturalDebugEditorSelectionListener,
        ISelectionChangedListener, KeyListener, MouseListener {

    private ArrayList<ITextEditor> editors = new ArrayList<ITextEditor>();
    private IWorkbenchWindow workbenchWindow = null;

    /**
     * Constructor
     */
    public NaturalDebugCommandHandler() {
        super();
        // The window is captured once here; getWorkbenchWindow returns it later, even after
        // another window becomes active. It stays null when no workbench or no active window
        // exists.
        if (PlatformUI.getWorkbench() != null) {
            workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        // This runs from the base constructor, before subclass constructor bodies and field
        // initializers. Overrides must not rely on subclass fields, and a subclass field with an
        // initializer is reset after this call.
        initializeEnabledState();
    }

    /**
     * Initialize enabled state
     */
    protected void initializeEnabledState() {
    }

    /**
     * Is debug perspective active ?
     * @return true debug perspective is active
     */
    protected boolean isDebugPerspectiveActive() {
        // check that debug perspective is active
        IWorkbench wb = PlatformUI.getWorkbench();
        // This reads the window that is active now, not the one captured in the constructor.
        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();
        IPerspectiveDescriptor perspective = page.getPerspective();
        String label = perspective.getLabel();
        // The perspective's display label is compared with "Debug", ignoring case, rather than its
        // id. The execute methods compare the id instead.
        return (label.equalsIgnoreCase("Debug"));
    }

    /**
     * Add the specified text editor part
     * @param textEditor
     */
    @Override
    public void addEditorPart(ITextEditor textEditor) {
        // An editor is registered only once, so its listeners are attached once and detached once.
        if (!editors.contains(textEditor)) {
            editors.add(textEditor);
            // get & add the selection change listener
            ISelectionProvider selectionProvider = textEditor.getSelectionProvider();
            if (selectionProvider != null) {
                selectionProvider.addSelectionChangedListener(this);
            }
            // get & add the text widgets listener
            ITextOperationTarget textOperationTarget = textEditor.getAdapter(ITextOperationTarget.class);
            // Key and mouse listeners attach only when the operation target is a TextViewer. Other
            // editors report selection changes only.
            if (textOperationTarget instanceof TextViewer) {
                TextViewer textViewer = (TextViewer) textOperationTarget;
                textViewer.getTextWidget().addKeyListener(this);
                textViewer.getTextWidget().addMouseListener(this);
            }
        }
    }

    /**
     * Dispose
     */
    @Override
    public void dispose() {
        // This detaches from every editor that addEditorPart registered.
        for (int i = 0; i < editors.size(); i++) {
            // remove lister from ITextEditors
            ISelectionProvider selectionProvider = editors.get(i).getSelectionProvider();
            if (selectionProvider != null) {
                selectionProvider.removeSelectionChangedListener(this);
            }
            // remove listeners from TextViewers
            ITextOperationTarget textOperationTarget = editors.get(i).getAdapter(ITextOperationTarget.class);
            if (textOperationTarget instanceof TextViewer) {
                TextViewer textViewer = (TextViewer) textOperationTarget;
                textViewer.getTextWidget().removeKeyListener(this);
                textViewer.getTextWidget().removeMouseListener(this);
            }
        }
        // remove listener from NaturalDebugMenuHandler
        DebugUIPlugin.getDefault().getMenuHandler().removeSelectionChangedListener(this);
        // call super dispose
        super.dispose();
    }

    /**
     * Execute
     * @param event the execution event
     * @return Object return object or null
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The base handler does nothing; subclasses override it.
        return null;
    }

    /**
     * Key pressed
     * @param event
     */
    @Override
    public void keyPressed(KeyEvent event) {
    }

    /**
     * Key released
     * @param e
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // The position is reported on key release rather than key press, so it reflects the caret
        // after the move.
        cursorPositionChanged(e);
    }

    /**
     * Mouse double click
     * @param event
     */
    @Override
    public void mouseDoubleClick(MouseEvent event) {
    }

    /**
     * Mouse down
     * @param event
     */
    @Override
    public void mouseDown(MouseEvent event) {
    }

    /**
     * Mouse up
     * @param e
     */
    @Override
    public void mouseUp(MouseEvent e) {
        // Likewise, mouse up is used rather than mouse down, so the caret has already moved.
        cursorPositionChanged(e);
    }

    /**
     * Remove the specified text editor part
     * @param textEditor
     */
    @Override
    public void removeEditorPart(ITextEditor textEditor) {
        // Listeners are removed even if the editor was never added. Removing a listener that was
        // never registered has no effect.
        editors.remove(textEditor);
        // remove lister from ITextEditor
        ISelectionProvider selectionProvider = textEditor.getSelectionProvider();
        if (selectionProvider != null) {
            selectionProvider.removeSelectionChangedListener(this);
        }
        // remove listeners from TextViewer
        ITextOperationTarget textOperationTarget = textEditor.getAdapter(ITextOperationTarget.class);
        if (textOperationTarget instanceof TextViewer) {
            TextViewer textViewer = (TextViewer) textOperationTarget;
            textViewer.getTextWidget().removeKeyListener(this);
            textViewer.getTextWidget().removeMouseListener(this);
        }
    }

    /**
     * Selection changed
     * @param event
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
    }

    /**
     * Callback for cursor position changes. Default implementation does nothing.
     * @param event typed event
     */
    protected void cursorPositionChanged(TypedEvent event) {
    }

    /**
     * Returns current workbench window.
     * @return The current workbench window
     */
    protected IWorkbenchWindow getWorkbenchWindow() {
        // This may be null; see the constructor.
        return workbenchWindow;
    }
}
