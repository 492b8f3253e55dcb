package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo cell editor whose copy, cut, paste and delete act on the text of its control. Each method
 * casts the control to CCombo, which is the control ComboBoxCellEditor creates.
 */
public class DDMEditorComboBoxCellEditor extends ComboBoxCellEditor {

    /**
     * For DDM Editor we need to define copy, cut, paste and delete of text in a
     * combo box. Default text in a combo box cannot be copied, cut, pasted or
     * deleted. There are implementations for copy, cut, paste and delete methods
     * defined in a CellEditor class but they are just defined void to be
     * implemented by each particular cell editor.
     */
    public DDMEditorComboBoxCellEditor() {
        super();
    }

    /**
     * @param table table
     * @param strings strings
     */
    public DDMEditorComboBoxCellEditor(Composite table, String[] strings) {
        super(table, strings);
    }

    /**
     * @param table table
     * @param strings strings
     * @param option option
     */
    public DDMEditorComboBoxCellEditor(Composite table, String[] strings, int option) {
        super(table, strings, option);
    }

    /** 
     * performCopy 
     * 
     * @see CellEditor.performCopy
     */
    @Override
    public void performCopy() {
        CCombo combo = (CCombo) getControl();
        combo.copy();
    }

    /**
     * performCut
     * @see CellEditor.performCut
     */
    @Override
    public void performCut() {
        CCombo combo = (CCombo) getControl();
        combo.cut();
    }
    
    /**
     * performDelete
     * @see CellEditor.performDelete
     */
    @Override
    public void performDelete() {
        CCombo combo = (CCombo) getControl();
        // Delete clears the whole text, not just the selected part.
        combo.setText(""); //$NON-NLS-1$
    }
    
    /**
     * performPaste 
     * @see CellEditor.performPaste
     */
    @Override
    public void performPaste() {
        CCombo combo = (CCombo) getControl();
        combo.paste(); 
    }
}
