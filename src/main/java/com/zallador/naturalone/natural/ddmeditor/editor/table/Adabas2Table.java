/*
 * Extends the Adabas field table with one more column that shows and edits a field's format option
 * through a combo box. initTable builds all of the parent's columns first and then appends this
 * column. A combo edit that picks an option different from the field's current one is handed to
 * addOperationToHistory. createOperation asks the parent first and builds an operation itself only
 * for OP_CHANGE_FORMATOPTION when the parent returned none.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.external.FormatOption;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Adabas2Field;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class Adabas2Table extends AdabasTable {

    public static final String COL_ADA2_FORMATOPTION = Messages.Adabas2Table_FormatOption;

    /**
     * Combo entries are the string forms of NONE, LA and LB in that order, so entry i here must
     * stay in step with getOption(i).
     */
    static final String[] DDM_ADA2_FORMAT_OPTIONS = 
        {"" + FormatOption.FORMAT_OPTION_NONE, "" + FormatOption.FORMAT_OPTION_LA, "" + FormatOption.FORMAT_OPTION_LB};

    /**
     * constructor
     * 
     * @param tableViewer
     *            table-viewer
     * @param owner
     *            owner
     */
    public Adabas2Table(TableViewer tableViewer, DDMEditor owner) {
        super(tableViewer, owner);
    }

    /**
     * used to initially fill table
     */
    @Override
    public void initTable() {
        super.initTable();
        // This column is created after AdabasTable has already applied its column order.
        addAda2ColumnFormatOption();
    }

    // ------------------------------------------------------------------------

    /** adds column - format option */
    private void addAda2ColumnFormatOption() {
        TableViewerColumn colFormatOption = new TableViewerColumn(getTableViewer(), SWT.LEFT | SWT.SINGLE);
        colFormatOption.getColumn().setText(COL_ADA2_FORMATOPTION);
        colFormatOption.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colFormatOption.getColumn().setMoveable(true);
        colFormatOption.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                FormatOption fmtOpt = ((Adabas2Field) element).getFormatOption(); 
                // NONE and UNDEFINED both show as an empty cell; every other option shows its
                // toString text.
                if (fmtOpt.equals(FormatOption.FORMAT_OPTION_NONE) ||
                    fmtOpt.equals(FormatOption.FORMAT_OPTION_UNDEFINED)) {
                    return "";                    
                }
                return ((Adabas2Field) element).getFormatOption().toString();
            }
        });

        ComboBoxEditingSupport cbFormatOption = new ComboBoxEditingSupport(getTableViewer(), DDM_ADA2_FORMAT_OPTIONS) {
            @Override
            protected Object getValue(Object element) {
                return getComboBoxIndex(DDM_ADA2_FORMAT_OPTIONS, "" + ((Adabas2Field) element).getFormatOption());
            }

            @Override
            protected void doSetValue(Object element, Object value) {
                // getSelectedIndex looks up the typed text, uppercased, in the combo list and
                // gives -1 when nothing matches, in which case nothing is recorded.
                if (getSelectedIndex() >= 0) {
                    FormatOption selectedOption = getOption(getSelectedIndex()); 
                    // This is a reference comparison of options, so no history entry is made when
                    // the chosen option is already the field's option.
                    if (((Adabas2Field) element).getFormatOption() != selectedOption) {
                        addOperationToHistory(element, selectedOption,
                                DDMEditorOperation.OperationCode.OP_CHANGE_FORMATOPTION);
                    }
                }
            }
        };
        
        colFormatOption.setEditingSupport(cbFormatOption);
        // This replaces the COL_WIDTH_DEFAULT width set above with the minimum width of the combo
        // editor's layout.
        colFormatOption.getColumn().setWidth(cbFormatOption.getMinimumWidth());
    }

    /**
     * Maps a combo index back to its option. Any index outside 0 to 2, such as -1, gives
     * UNDEFINED.
     */
    private FormatOption getOption(int index) {
        switch (index) {
            case 0:
                return FormatOption.FORMAT_OPTION_NONE;
            case 1:
                return FormatOption.FORMAT_OPTION_LA;
            case 2:
                return FormatOption.FORMAT_OPTION_LB;
            default:
                return FormatOption.FORMAT_OPTION_UNDEFINED;
        }
    }    
    
    /**
     * creates a new operation to be undone/redone later
     * 
     * @param code
     *            OperationCode
     * @param shell
     *            Shell
     * @param editor
     *            DDM Editor
     * @param element
     *            the ddm-element
     * @param value
     *            the new value
     * @return IUndoableOperation for history
     */
    @Override
    public IUndoableOperation createOperation(DDMEditorOperation.OperationCode code, Shell shell, DDMEditor editor,
            Object element, Object value) {
        
        IUndoableOperation operation = null;

        // try to match something from parent
        operation = super.createOperation(code, shell, editor, element, value);

        // A parent result always wins. Otherwise, for the format-option code only, the field's
        // current option is stored as the old value and value, which must be a FormatOption, as
        // the new one.
        if (operation == null && code == DDMEditorOperation.OperationCode.OP_CHANGE_FORMATOPTION) {
            operation = new DDMEditorOperation.Builder(shell, editor, code).ddmField((Adabas2Field) element)
                    .oldFormatOption(((Adabas2Field) element).getFormatOption()).newFormatOption((FormatOption) value).build();
        }

        // Stays null for any code that neither this class nor its parent handles.
        return operation;
    }
}
