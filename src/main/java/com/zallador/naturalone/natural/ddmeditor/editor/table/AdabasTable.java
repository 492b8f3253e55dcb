/*
 * Adds two Adabas-specific columns to the common DDM table: a free-text short name with
 * validation, and a suppression choice edited through a combo box. After adding them, it reorders
 * all columns so that each new column sits beside related common ones. Each edit that changes a
 * value goes to addOperationToHistory. createOperation first asks DDMTable and turns the
 * short-name and suppression codes into undoable operations only when the parent returns none. The
 * validators read the field from the selected table row and report each error both as their return
 * value and on the status line. Subclasses pass their own type, format and descriptor lists
 * through the second constructor and extend initTable after calling this one.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class AdabasTable extends DDMTable {

    public static final String COL_ADA_SHORTNAME = Messages.AdabasTable_ShortName;

    public static final String COL_ADA_SUPPRESSION = Messages.AdabasTable_Suppression;

    /**
     * The first character of the chosen entry becomes the field's suppression, so the blank entry
     * is stored as a space.
     */
    static final String[] DDM_ADA_SUPPRESSIONS = {" ", "F", "N", "M"};

    /**
     * These are column creation indexes. 9 and 10 are the two columns added here, after the
     * parent's columns.
     */
    public final static int POS_COL_TYPE = 0;

    public final static int POS_COL_LEVEL = 1;

    public final static int POS_COL_NAME = 2;

    public final static int POS_COL_FORMAT = 3;

    public final static int POS_COL_LENGTH = 4;

    public final static int POS_COL_DESCRIPTOR = 5;

    public final static int POS_COL_HEADER = 6;

    public final static int POS_COL_EDITMASK = 7;

    public final static int POS_COL_REMARKS = 8;

    public final static int POS_COL_ADA_SHORTNAME = 9;
    
    public final static int POS_COL_ADA_SUPPRESSION = 10;

    /**
     * Maps each visual position to a creation index: short name is shown between level and name,
     * and suppression between length and descriptor. SWT's setColumnOrder needs exactly one entry
     * per existing column, so these eleven entries only fit when the table has eleven columns at
     * that point.
     */
    static final int[] DDM_ADA_ORDER = {POS_COL_TYPE,
        POS_COL_LEVEL,
        POS_COL_ADA_SHORTNAME,
        POS_COL_NAME,
        POS_COL_FORMAT,
        POS_COL_LENGTH,
        POS_COL_ADA_SUPPRESSION,
        POS_COL_DESCRIPTOR,
        POS_COL_HEADER,
        POS_COL_EDITMASK,
        POS_COL_REMARKS};

    static final String[] DDM_ADA_TYPES = {" ", "G", "M", "P", "*"};

    static final String[] DDM_ADA_DESCRIPTORS = {" ", "D", "H", "N", "P", "S"};

    /**
     * constructor
     * 
     * @param tableViewer
     *            table-viewer
     * @param owner
     *            owner
     */
    public AdabasTable(TableViewer tableViewer, DDMEditor owner) {
        // Uses the Adabas type and descriptor lists together with the common format list.
        super(tableViewer, owner, DDM_ADA_TYPES, DDM_COMMON_FORMATS, DDM_ADA_DESCRIPTORS);
    }

    /** constructor called by derived classes */
    public AdabasTable(final TableViewer tableViewer,
            final DDMEditor owner,
            final String[] validTypes,
            final String[] validFormats,
            final String[] validDescriptors) {
        super(tableViewer, owner, validTypes, validFormats, validDescriptors);
    }

    /**
     * used to initially fill table
     */
    @Override
    public void initTable() {
        super.initTable();
        // Runs after super.initTable so that the two new columns get creation indexes 9 and 10.
        addAdabasColumns();
    }

    // ------------------------------------------------------------------------

    /** adds Adabas columns simply by calling specialized methods */
    private void addAdabasColumns() {
        addColumnShortName();
        addColumnSuppression();
        // Applied only once both Adabas columns exist, because the order array refers to indexes 9
        // and 10.
        getTableCtrl().setColumnOrder(DDM_ADA_ORDER);
    }

    /** adds column - short name */
    private void addColumnShortName() {
        TableViewerColumn colShortName = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colShortName.getColumn().setText(COL_ADA_SHORTNAME);
        colShortName.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colShortName.getColumn().setMoveable(true);
        colShortName.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                return ((AdabasField) element).getShortName();
            }
        });

        TextEditingSupport shortNameEditingSupport = new MixedCaseEditingSupport(getTableViewer()) {
            @Override
            protected Object getValue(Object element) {
                return ((AdabasField) element).getShortName();
            }

            @Override
            protected void doSetValue(Object element, Object value) {
                // A null value clears the status line and records nothing.
                if (value == null) { // value can be null, even in non-editable
                    // cells
                    AdabasTable.this.resetErrorStatusLine();
                    return;
                } else if (!((AdabasField) element).getShortName().equals(AdabasTable.this.getString(value))) {
                    AdabasTable.this.addOperationToHistory(element, value,
                            DDMEditorOperation.OperationCode.OP_CHANGE_SHORTNAME);
                }
            }
        };

        shortNameEditingSupport.setValidator(new ICellEditorValidator() {
            public String isValid(Object value) {
                // A non-null message from the validator marks the edited value invalid.
                return doValidateShortName(value);
            }
        });
        colShortName.setEditingSupport(shortNameEditingSupport);
    }

    /** adds column - suppression */
    private void addColumnSuppression() {
        TableViewerColumn colSuppression = new TableViewerColumn(getTableViewer(), SWT.LEFT | SWT.SINGLE);
        colSuppression.getColumn().setText(COL_ADA_SUPPRESSION);
        colSuppression.getColumn().setMoveable(true);
        colSuppression.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                // The single suppression character is shown as is, so a blank suppression appears
                // as a space.
                return Character.toString(((AdabasField) element).getSuppression());
            }
        });

        ComboBoxEditingSupport cbSuppression = new ComboBoxEditingSupport(getTableViewer(), DDM_ADA_SUPPRESSIONS) {
            @Override
            protected Object getValue(Object element) {
                return getComboBoxIndex(DDM_ADA_SUPPRESSIONS, "" + ((AdabasField) element).getSuppression());
            }

            @Override
            protected void doSetValue(Object element, Object value) {
                if (getSelectedIndex() >= 0) {
                    // The selected index is at least 0 here. For example, index 1 gives 'F', and
                    // the guard above skips -1.
                    char selection = DDM_ADA_SUPPRESSIONS[getSelectedIndex()].charAt(0);
                    if (((AdabasField) element).getSuppression() != selection) {
                        addOperationToHistory(element, selection,
                                DDMEditorOperation.OperationCode.OP_CHANGE_SUPPRESSION);
                    }
                }
            }

        };

        colSuppression.setEditingSupport(cbSuppression);
        // This column gets no default width; it takes the minimum width of the combo editor's
        // layout.
        colSuppression.getColumn().setWidth(cbSuppression.getMinimumWidth());
    }

    /**
     * validates a short name in Adabas DDM, specific due to short-name
     * validation
     * 
     * @param value
     *            the content to be validated
     * @return null if validation succeeded, else the error message
     */
    private String doValidateShortName(final Object value) {
        // The field is taken from the selected row, not from the element being edited. Any
        // failure, including a selection index of -1 or a null value, lands in one of the catches
        // below.
        try {
            // fetch current item
            int index = getTableCtrl().getSelectionIndex();
            AdabasField field = (AdabasField) getTableCtrl().getItem(index).getData();

            // validate content
            field.validateShortName(value.toString());
        } catch (DDMModelInvalidInputException e) {
            // The message is both written to the status line and returned, so the cell editor
            // treats the input as invalid.
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }

        // got a valid value
        resetErrorStatusLine();
        // Returning null tells the cell editor that the value is valid; the status line was
        // cleared just before.
        return null;
    }

    /**
     * doValidateLevel
     * 
     * @param value
     *            the content to be validated
     * @return null if validation succeeded, else the error message
     */
    @Override
    protected String doValidateLevel(Object value) {
        // Overrides the level check. A blank level is accepted only on comment rows; any other
        // input must parse as an int and pass the model's validateLevel. For example, "01" becomes
        // 1 and is checked, while a blank level on a non-comment row fails in parseInt.
        try {
            // fetch current item
            int index = getTableCtrl().getSelectionIndex();
            AdabasField field = (AdabasField) getTableCtrl().getItem(index).getData();

            // trim is used only for this blank test.
            if (getString(value).trim().equals("") && field.isComment()) { //$NON-NLS-1$
                resetErrorStatusLine();
                return null;
            }
            // The untrimmed text is parsed, so an input such as " 2" throws NumberFormatException
            // and is reported as an error.
            int level = Integer.parseInt(getString(value));

            // validate content
            field.validateLevel(level);
        } catch (DDMModelInvalidInputException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (NumberFormatException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }

        // got a valid value
        resetErrorStatusLine();
        return null;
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

        // Only when DDMTable produced nothing are the short-name and suppression codes handled,
        // with the field's current value stored as the old value.
        if (operation == null) {
            switch (code) {
            case OP_CHANGE_SHORTNAME:
                operation = new DDMEditorOperation.Builder(shell, editor, code).ddmField((AdabasField) element)
                .oldString(((AdabasField) element).getShortName()).newString(getString(value)).build();
                break;
                    
            case OP_CHANGE_SUPPRESSION:
                operation = new DDMEditorOperation.Builder(shell, editor, code).ddmField((AdabasField) element)
                .oldChar(((AdabasField) element).getSuppression()).newChar(getChar(value)).build();
                break;
                
            default:
                break;
            }
        }

        // Returns null for unmatched codes so that a subclass can try its own, as Adabas2Table
        // does for the format option.
        return operation;
    }
}
