package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;

/**
 * Editing support using a combo box cell editor
 */
public class ComboBoxEditingSupport extends AbstractEditingSupport {

    /**
     * Constructor
     * 
     * @param viewer
     *            column viewer
     * @param values
     *            String[] values
     */
    public ComboBoxEditingSupport(TableViewer viewer, String[] values) {
        super(viewer);
        try {
            setEditor(new DDMEditorComboBoxCellEditor(viewer.getTable(), values));
        } catch (Exception e) {
            assert (false);
        }
        // The listeners are hooked after setEditor, because each hook does nothing while the
        // editor is null.
        getEditor().setStyle(SWT.DROP_DOWN);
        hookKeyListener();
        hookMouseListener();
        hookFocusListener();
    }

    protected Object getValue(Object element) {
        return null;
    }


    protected boolean canEdit(Object element) {
        // Every row is editable in combo columns.
        return true;
    }


    /**
     * doSetValue
     * 
     * @param element
     *            element
     * @param value
     *            value
     */
    @Override
    protected void doSetValue(Object element, Object value) {
    }

    /**
     * getMinimumWidth of Combo box
     * 
     * @return minimum width
     */
    public int getMinimumWidth() {
        return ((ComboBoxCellEditor) getEditor()).getLayoutData().minimumWidth;
    }

    /**
     * Convenience method to fetch current combo box index
     * 
     * @return selected index
     */
    public int getSelectedIndex() {
        // Looks up the typed text in upper case, e.g. "f" finds "F", and yields -1 when nothing
        // matches. It also selects that index in the combo, so calling it changes the control.
        int selectedIndex = -1;
        CCombo combo = (CCombo) getEditor().getControl();
        selectedIndex = combo.indexOf(combo.getText().toUpperCase());
        combo.select(selectedIndex);
        return selectedIndex;
    }

    /**
     * handleKeyPressed by delegating to handleKey
     * 
     * @param e
     *            the key event
     */
    @Override
    void handleKeyPressed(KeyEvent e) {
        // Outside traverse mode every key is left to the combo itself.
        if (! isTraverseMode()) {
            return;
        }
        switch (e.keyCode) {
        case SWT.ARROW_LEFT:
        case SWT.ARROW_RIGHT:
            // for combo box only left and right traverse, up and down
            // select within the list of the combo box
            handleKey(e);
            break;
        
        case SWT.F2:
            // F2 leaves the traverse mode
            setTraverseMode(false);
            break;
            
        default:
            break;
        }
    }
}
