package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Base for the table's editing supports. It holds one cell editor shared by every row of a column,
 * plus a traverse-mode flag that decides whether arrow keys move between cells or stay inside the
 * editor control.
 */
public abstract class AbstractEditingSupport extends EditingSupport {

    private CellEditor editor;

    private boolean isTraverseMode;

    private TableViewer tableViewer;

    /**
     * constructor
     * 
     * @param viewer
     *            viewer
     */
    public AbstractEditingSupport(TableViewer viewer) {
        super(viewer);
        setTableViewer(viewer);
        // Every editing support starts in traverse mode, so arrow keys move between cells until a
        // mouse click or F2 turns the mode off.
        isTraverseMode = true;
    }

    /** getter for Table Viewer. */
    private TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * setter for tableViewer Usescase: We want to have a global reference for
     * the table viewer. This is needed for activating an editing support cell
     * via the viewer
     * 
     * @param tableViewer
     *            the tableViewer to set
     */
    private void setTableViewer(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    /**
     * returns editor
     * 
     * @return editor
     */
    public CellEditor getEditor() {
        return this.editor;
    }

    /**
     * sets editor
     * 
     * @param editor
     *            editor
     */
    public void setEditor(CellEditor editor) {
        this.editor = editor;
    }

    /**
     * 
     * @return Returns the isTraverseMode.
     */
    boolean isTraverseMode() {
        return isTraverseMode;
    }

    /**
     * 
     * @param isTraverseMode
     *            The isTraverseMode to set.
     */
    void setTraverseMode(boolean isTraverseMode) {
        this.isTraverseMode = isTraverseMode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
     */
    protected CellEditor getCellEditor(Object element) {
        // The element is ignored, so every row of the column is edited with the same editor
        // instance.
        return this.editor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
     * java.lang.Object)
     */
    protected void setValue(Object element, Object value) {
        // The model is changed first and the row refreshed afterwards, so the label providers show
        // the new value. A null property list refreshes every column of that row.
        doSetValue(element, value);
        getViewer().update(element, null);
    }

    /**
     * hookKeyListener - hooks key listener for cell editor for key navigation
     * through table cells
     */
    void hookKeyListener() {
        // The hook methods do nothing while no editor or control exists, so setEditor must be
        // called before any hook.
        if (getEditor() == null) {
            return;
        }
        // Validate editor
        if (getEditor().getControl() == null) {
            return;
        }
        // Each call adds another listener, so hooking twice would handle every key press twice.
        getEditor().getControl().addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                AbstractEditingSupport.this.handleKeyPressed(e);
            }

            public void keyReleased(KeyEvent e) {
            }
        });
    }

    /**
     * hookMouseListener - hooks mouse listener for cell editor, a mouse click
     * leaves the traverse mode
     */
    void hookMouseListener() {
        if (getEditor() == null) {
            return;
        }
        // Validate editor
        if (getEditor().getControl() == null) {
            return;
        }
        getEditor().getControl().addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
                // A click inside the editor leaves traverse mode, so arrow keys then act within
                // the control instead of jumping to another cell.
                AbstractEditingSupport.this.setTraverseMode(false);
            }

            public void mouseUp(MouseEvent e) {
            }
        });
    }

    /**
     * hookFocusListener - hooks focus listener for cell editor to track the
     * active cell editor
     */
    void hookFocusListener() {
        // validate editor
        if (getEditor() == null) {
            return;
        }
        // validate editor control
        if (getEditor().getControl() == null) {
            return;
        }
        getEditor().getControl().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Focus changes in either direction restore traverse mode, so each newly activated
                // editor starts with arrow-key navigation.
                AbstractEditingSupport.this.setTraverseMode(true);
                // DDMEditor is told which editor has focus on focus gain, and the entry is cleared
                // on focus loss.
                DDMEditor.setActiveCellEditor(getEditor());
            }

            public void focusLost(FocusEvent e) {
                AbstractEditingSupport.this.setTraverseMode(true);
                DDMEditor.setActiveCellEditor(null);
            }
        });
    }

    /**
     * editCell by delegating to the viewer
     * 
     * @param row
     *            the target-row
     * @param column
     *            the target-column
     */
    private void editCell(int row, int column) {
        TableViewer viewer = getTableViewer();
        try {
            // one final check: target cell must lie within the table
            if (row >= 0 && row < viewer.getTable().getItemCount() && column >= 0
                    && column < viewer.getTable().getColumnCount()) {

                // call the viewer to activate the cell editor
                viewer.editElement(viewer.getTable().getItem(row).getData(),
                        column);
            }
        } catch (Exception e) {
            // Failures while activating the editor are swallowed. The assert only fires when
            // assertions are enabled.
            assert (false);
        }
    }

    /**
     * Handler for Keyboard Navigation within table cells
     * 
     * @param e
     *            the key event
     */
    void handleKey(KeyEvent e) {
        // Up and down keep the column. Left and right follow the visible column order and wrap to
        // the previous or next row at the edges. Any other key returns without effect.
        int currentRow = 0;
        int currentColumn = 0;
        int nextColumn = 0;
        int numberOfRows = 0;
        int numberOfColumns = 0;
        try {
            // get some info about table and this cell
            TableViewer viewer = getTableViewer();
            currentRow = viewer.getTable().getSelectionIndex();
            // This is the creation index of the focused column, the same kind of value as the
            // entries of getColumnOrder.
            currentColumn = viewer.getColumnViewerEditor().getFocusCell()
                    .getColumnIndex();
            // columnOrder[k] is the creation index of the column shown at visual position k. For
            // example, with DDM_ADA_ORDER position 2 shows column 9, the short name.
            int[] columnOrder = viewer.getTable().getColumnOrder();
            numberOfRows = viewer.getTable().getItemCount();
            numberOfColumns = viewer.getTable().getColumnCount();
            switch (e.keyCode) {
            case SWT.ARROW_UP:
                // we can go up if currentRow is > 0
                if (currentRow > 0) {
                    // edit the cell at the top
                    editCell(currentRow - 1, currentColumn);
                }
                break;
            case SWT.ARROW_DOWN:
                // we can go down if currentRow is < number of rows
                if (currentRow < numberOfRows - 1) {
                    // edit the cell at the bottom
                    editCell(currentRow + 1, currentColumn);
                }
                break;
            case SWT.ARROW_LEFT:
                // if this is the first column, leftern is top right
                if (currentColumn == columnOrder[0]) {
                    // we can wrap up a line
                    if (currentRow > 0) {
                        // edit the cell in the previous row, last column
                        editCell(currentRow - 1,
                                columnOrder[numberOfColumns - 1]);
                    }
                } // if we are not at the top, the user wants to go to the left
                else if (currentColumn > 0) {
                    // find the current position and take the previous column
                    for (int i : columnOrder) {
                        if (columnOrder[i] == currentColumn) {
                            nextColumn = columnOrder[i - 1];
                            break;
                        }
                    }
                    // edit the cell in the current row, leftern column
                    editCell(currentRow, nextColumn);
                }
                break;
            case SWT.ARROW_RIGHT:
                // if this is the last column, down on the right down means
                // first column, next row
                if (currentColumn == columnOrder[numberOfColumns - 1]) {
                    // if we are not in the last line
                    if (currentRow < numberOfRows - 1) {
                        // edit the cell in the next line, first column
                        editCell(currentRow + 1, columnOrder[0]);
                    }
                } // the colum limit is not reached, move to next column
                else if (currentColumn < numberOfColumns) {
                    // find the current position and take the next column
                    for (int i : columnOrder) {
                        if (columnOrder[i] == currentColumn) {
                            nextColumn = columnOrder[i + 1];
                            break;
                        }
                    }
                    // edit the cell in the current row, next column
                    editCell(currentRow, nextColumn);
                }
                break;
            default:
                return;
            }
        } catch (SWTException exception) {
            assert (false);
        }
    }

    /**
     * Abstract dummy method for concrete classes Must handle specific
     * key-events per editing support.
     * 
     * @param e
     *            The key-event
     */
    abstract void handleKeyPressed(KeyEvent e);

    /**
     * Abstract dummy method for concrete classes Must set specific values
     * depending on the cell
     * 
     * @param element
     *            The ddm-element
     * @param value
     *            The user input
     */
    protected abstract void doSetValue(Object element, Object value);
}
