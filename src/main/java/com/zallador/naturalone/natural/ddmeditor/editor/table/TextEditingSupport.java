/*
 * Base cell-editing support that gives a table column a text cell editor. In traverse mode it
 * passes arrow keys to handleKey, and F2 leaves traverse mode.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Text edit support base for all fields, except fields which need an own validation.
 */
public class TextEditingSupport extends AbstractEditingSupport
{
    /**
     * @param viewer
     */
	public TextEditingSupport(TableViewer viewer) 
	{
		super(viewer);
		// The editor is set before the listeners are hooked. Subclasses such as
		// MixedCaseEditingSupport call getEditor().getControl() right after this constructor
		// returns, so the editor must already exist.
		setEditor(new TextCellEditor(viewer.getTable()));
		
		hookKeyListener();
		hookMouseListener();	
		hookFocusListener();	
	}

    /**
     * @param viewer
     * @param style
     */
    public TextEditingSupport(TableViewer viewer, int style)
    {
        super(viewer);
        // Same steps as the other constructor, but the given style bits are passed on to the text
        // cell editor.
        setEditor(new TextCellEditor(viewer.getTable(), style));
        
        hookKeyListener();
        hookMouseListener();    
        hookFocusListener();    
    }
	
	/**
	 * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
	 */
	protected Object getValue(Object element) 
	{
		// The base returns null for every element, and doSetValue discards the value, so a
		// subclass that shows or stores data supplies both.
		return null;
	}
 
	/**
	 * @see org.eclipse.jface.viewers.EditingSupport#doSetValue(java.lang.Object, java.lang.Object)
	 */
	@Override
	protected void doSetValue(Object element, Object value) {
	}
	
	/**
	 * @param validator
	 */
	protected void setValidator(ICellEditorValidator validator) 
	{
		getEditor().setValidator(validator);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    void handleKeyPressed(KeyEvent e)
    {
        // Outside traverse mode every key is ignored here.
        if (!isTraverseMode()) {
            return;
        }
        
        switch (e.keyCode) {
        case SWT.ARROW_UP:
        case SWT.ARROW_DOWN:
        case SWT.ARROW_LEFT:
        case SWT.ARROW_RIGHT:
            
            handleKey(e);
            break;

        case SWT.F2:
            
            // After F2, arrow keys stop at the early return above and are no longer passed to
            // handleKey.
            setTraverseMode(false);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected boolean canEdit(Object element) 
	{
            // Every element is editable in this column.
            return true;
	}
}
