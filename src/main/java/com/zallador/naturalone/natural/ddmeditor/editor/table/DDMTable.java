/*
 * Builds and drives the JFace table of the DDM editor, in which each row is a Field of the model.
 * initTable reads the decimal character from the library's parser properties and then creates nine
 * columns. Each column gets a label provider that renders one Field property and an editing
 * support that offers either a combo box or a text cell editor. When an edit ends, the column's
 * doSetValue compares the entered value with the Field and, only on a real change, calls
 * addOperationToHistory. That method builds a DDMEditorOperation in createOperation and executes
 * it through the editor's operation history under its undo context. Validators look up the Field
 * of the selected table row and report model errors both to the cell editor and to the editor's
 * status line.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditorUtil;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.IDDMEditorOperation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * This class does all settings for the table of the DDM editor:
 * it mainly sets the columns and their contents.
 */
public class DDMTable implements IDDMEditorOperation {

    /**
     * STR_DYNAMIC has two roles: it is the text shown for a zero length of an A, B or U field that
     * is not a comment, and it is a keyword, matched regardless of case, that the Length cell
     * accepts as length 0. STR_INTEGER0 is what an emptied level or length of a comment row is
     * recorded as.
     */
    public static final String EMPTY_STRING = "";
    public static final String STR_INTEGER0 = "0";
    public static final String STR_DYNAMIC = "DYNAMIC";
    /**
     * Column header texts, taken from Messages and set on the columns in the order the addColumn
     * methods run.
     */
    public static final String COL_TYPE = Messages.DDMTable_Type;
    public static final String COL_LEVEL = Messages.DDMTable_Level;
    public static final String COL_NAME = Messages.DDMTable_Name;
    public static final String COL_FORMAT = Messages.DDMTable_Format;
    public static final String COL_LENGTH = Messages.DDMTable_Length;
    public static final String COL_DESCRIPTOR = Messages.DDMTable_Descriptor;
    public static final String COL_HEADER = Messages.DDMTable_Header;
    public static final String COL_EDITMASK = Messages.DDMTable_EditMask;
    public static final String COL_REMARKS = Messages.DDMTable_Remarks;

    /* The following arrays contain the valid entries for the combo boxes of all supported DDM types
     * (if a specific DDM type does not support a subset of them, the specific DDM table instance must
     * set up its own set of entries instead):
     */
    static final String[] DDM_COMMON_TYPES = {" ", "G", "*"};
    /**
     * Every entry must be at least one character long, because the combo editors store only
     * charAt(0) of the selected entry, and getComboBoxIndex maps a Field value back by matching
     * its one-character string.
     */
    static final String[] DDM_COMMON_FORMATS = {"A", "B", "D", "F", "I", "L", "N", "P", "T", "U", " "};
    static final String[] DDM_COMMON_DESCRIPTORS = {" ", "D"};

    /**
     * Width for most text columns; Name uses COL_WIDTH_LONG, and the three combo-box columns take
     * their editing support's minimum width instead. Both fields are protected and not final, so a
     * subclass can change them before initTable creates the columns.
     */
    protected int COL_WIDTH_DEFAULT = 50;
    protected int COL_WIDTH_LONG = 150;

    private DDMEditor ownerEditor;
    /**
     * Decimal character that separates length from precision in texts such as 7,2. It is set only
     * by getNaturalParserProperties during initTable; if there is no library or no parser
     * properties, it keeps the char default of zero, which then acts as the separator everywhere.
     */
    private char charDC;
    private TableViewer tableViewer;
    /**
     * SWT table of the viewer, cached once in the constructor; the validators and addCommonColumns
     * read rows and columns through it.
     */
    private Table tableCtrl;

    /**
     * Combo-box entries for the Type, Format and Descriptor columns; the setters never store null
     * and fall back to the common arrays instead.
     */
    private String[] validTypes;
    private String[] validFormats;
    private String[] validDescriptors;


    /**
     * Uses the common entry arrays. A null viewer leaves tableCtrl null, so such an instance
     * cannot go through initTable, which builds everything on the viewer and its table.
     */
    protected DDMTable(TableViewer tableViewer, DDMEditor owner) {
        this.tableViewer = tableViewer;
        if (this.tableViewer != null) {
            setTableCtrl(this.tableViewer.getTable());
        }
        setOwnerEditor(owner);

        /* By default the class sets the data to the common entries.
         * DDM-specific table classes can pass other entries to the other constructor
         * (but they must make sure that also methods
         *  - doValidateXxx(..), and
         *  - getChar()
         * have to deal with them accordingly!)
         */
        setValidTypes(DDM_COMMON_TYPES);
        setValidFormats(DDM_COMMON_FORMATS);
        setValidDescriptors(DDM_COMMON_DESCRIPTORS);
    }

    /**
     * Lets a DDM-specific subclass offer its own combo entries; the setters replace any null array
     * with the matching common array.
     */
    protected DDMTable(TableViewer tableViewer, DDMEditor owner,
            String[] validTypes, String[] validFormats, String[] validDescriptors) {
        this.tableViewer = tableViewer;
        if (this.tableViewer != null) {
            setTableCtrl(this.tableViewer.getTable());
        }
        setOwnerEditor(owner);
        setValidTypes(validTypes);
        setValidFormats(validFormats);
        setValidDescriptors(validDescriptors);
    }

    private void setOwnerEditor(DDMEditor ownerEditor) {
        this.ownerEditor = ownerEditor;
    }
    
    private DDMEditor getOwnerEditor() {
        return this.ownerEditor;
    }
    
    public TableViewer getTableViewer() {
        return this.tableViewer;
    }

    /**
     * Replaces only the viewer reference; tableCtrl keeps pointing at the table obtained in the
     * constructor, so both can refer to different tables afterwards.
     */
    public void setTableViewer(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    private void setTableCtrl(Table tableCtrl) {
        this.tableCtrl = tableCtrl;
    }

    protected Table getTableCtrl() {
        return this.tableCtrl;
    }

    private void setDC(char charDC) {
        this.charDC = charDC;
    }

    private char getDC() {
        return this.charDC;
    }
    
    /**
     * Must run once, after construction and before the table shows data. The decimal character is
     * read first because the label providers created by addCommonColumns format N and P lengths
     * with it. TableViewerEditor.create then installs the focus-cell manager and the activation
     * strategy for cell editing on the columns already added.
     */
    public void initTable() {
        TableViewerFocusCellManager focusCellManager =
            new TableViewerFocusCellManager(getTableViewer(), new DDMEditorFocusCellHighlighter(getTableViewer()));
        getNaturalParserProperties();
        addCommonColumns();
        TableViewerEditor.create(getTableViewer(), focusCellManager,
                new DDMEditorColumnViewerEditorActivationStrategy(getTableViewer()),
                // ColumnViewerEditor feature bit mask:
            58);
    }

    private void addCommonColumns() {
        // Column indices follow this call order; the moveable loop below then covers these columns
        // together with any column already on the table.
        addColumnType();
        addColumnLevel();
        addColumnName();
        addColumnFormat();
        addColumnLength();
        addColumnDescriptor();
        addColumnHeader();
        addColumnEditMask();
        addColumnRemarks();
        
        // sets all columns to be moveable by their headers and makes header row and lines visible:
        for (int i = 0; i < getTableCtrl().getColumnCount(); i++) {
            getTableCtrl().getColumn(i).setMoveable(true);
        }
        getTableCtrl().setHeaderVisible(true);
        getTableCtrl().setLinesVisible(true);
    }

    /**
     * Type column: shows the Field's type character and edits it through a combo box over
     * validTypes.
     */
    private void addColumnType() {
        final TableViewerColumn colType = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colType.getColumn().setText(COL_TYPE);
        colType.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return Character.toString(((Field) element).getType());
            }
        });
        ComboBoxEditingSupport cbType = new ComboBoxEditingSupport(getTableViewer(), validTypes) {
            @Override
            protected Object getValue(Object element) {
                // The combo works on indices; a type that is missing from validTypes opens the
                // combo at index 0.
                return getComboBoxIndex(validTypes, "" + ((Field) element).getType());
            }

            /*
             * This is supposed to be invoked only at the end of cell editing,
             * i.e. when the new data is ready to be stored in the model!
             */
            @Override
            protected void doSetValue(Object element, Object value) {
                // The value argument is not used here: the choice is read from the combo
                // selection, and a negative index records nothing.
                if (getSelectedIndex() >= 0) {
                    // This is a value newly selected in the combo box,
                    char selection = validTypes[getSelectedIndex()].charAt(0);
                    // The character is passed boxed as a Character, which is what getChar in
                    // createOperation expects; a String passed here would turn into the zero char.
                    if (((Field) element).getType() != selection) {
                        // so set old value !=   new one
                        addOperationToHistory(element,
                                selection, DDMEditorOperation.OperationCode.OP_CHANGE_TYPE);
                    }
                }
            }
        };
        colType.setEditingSupport(cbType);
        // The width comes from the editing support's minimum rather than from COL_WIDTH_DEFAULT.
        colType.getColumn().setWidth(cbType.getMinimumWidth());
    }

    private void addColumnLevel() {
        final TableViewerColumn colLevel = new TableViewerColumn(getTableViewer(), SWT.RIGHT);
        colLevel.getColumn().setText(COL_LEVEL);
        colLevel.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colLevel.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // getLevel returns a String that is empty for a comment row at level 0, so such a
                // row shows a blank cell.
                return getLevel(element).toString();
            }
        });

        TextEditingSupport levelEditingSupport = new TextEditingSupport(getTableViewer(), SWT.RIGHT) {
            @Override
            protected Object getValue(Object element) {
                return getLevel(element);
            }

            /*
             * This is supposed to be invoked only at the end of cell editing,
             * i.e. when the new data is ready to be stored in the model!
             */
            @Override
            protected void doSetValue(Object element, Object value) {
                // Parsing and change detection happen in setLevel; a non-numeric entry ends as a
                // status-line error rather than an exception.
                setLevel(element, value);
            }
        };
        levelEditingSupport.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                // doValidateLevel accepts everything by default, so bad input shows up only when
                // setLevel parses it.
                return doValidateLevel(value);
            }
        });
        colLevel.setEditingSupport(levelEditingSupport);
    }

    private void addColumnName() {
        final TableViewerColumn colName = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colName.getColumn().setText(COL_NAME);
        colName.getColumn().setWidth(COL_WIDTH_LONG);
        colName.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Field) element).getName();
            }
        });

        // NameCommentEditingSupport supplies the text editor. A change is recorded only when the
        // entered string differs from the current name, and a non-String value compares as the
        // empty string.
        TextEditingSupport nameEditingSupport = new NameCommentEditingSupport(getTableViewer()) {
            @Override
            protected Object getValue(Object element) {
                return ((Field) element).getName();
            }

            /*
             * This is supposed to be invoked only at the end of cell editing,
             * i.e. when the new data is ready to be stored in the model!
             */
            @Override
            protected void doSetValue(Object element, Object value) {
                if (!((Field) element).getName().equals(getString(value))) {
                    addOperationToHistory(element, value, DDMEditorOperation.OperationCode.OP_CHANGE_NAME);
                }
            }
        };
        nameEditingSupport.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                return doValidateName(value);
            }
        });
        colName.setEditingSupport(nameEditingSupport);
    }

    private void addColumnFormat() {
        final TableViewerColumn colFormat = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colFormat.getColumn().setText(COL_FORMAT);
        colFormat.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return Character.toString(((Field) element).getFormat());
            }
        });

        // Uses the same index-based combo scheme as the Type column, over validFormats.
        ComboBoxEditingSupport cbFormat = new ComboBoxEditingSupport(getTableViewer(), validFormats) {
            @Override
            protected Object getValue(Object element) {
                return getComboBoxIndex(validFormats, "" + ((Field) element).getFormat());
            }

            /*
             * This is supposed to be invoked only at the end of cell editing,
             * i.e. when the new data is ready to be stored in the model!
             */
            @Override
            protected void doSetValue(Object element, Object value) {
                if (getSelectedIndex() >= 0) {
                    // This is a value newly selected in the combo box, so set old value !=   new one,
                    // but only if it has really changed:
                    char selection = validFormats[getSelectedIndex()].charAt(0);
                    if (((Field) element).getFormat() != selection) {
                        // OP_CHANGE_FORMAT also records length and precision adapted to the new
                        // format, so a single undo restores all three values.
                        addOperationToHistory(element,
                                selection, DDMEditorOperation.OperationCode.OP_CHANGE_FORMAT);
                    }
                }
            }
        };
        colFormat.setEditingSupport(cbFormat);
        colFormat.getColumn().setWidth(cbFormat.getMinimumWidth());
    }

    private void addColumnLength() {
        final TableViewerColumn colLength = new TableViewerColumn(getTableViewer(), SWT.RIGHT);
        colLength.getColumn().setText(COL_LENGTH);
        colLength.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colLength.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                  // getFormattedLength merges length and precision into one text; the edit cell
                  // starts from the same text, and setFormattedLength splits it again.
                  return getFormattedLength(element);
            }
        });

        TextEditingSupport lengthEditingSupport = new TextEditingSupport(getTableViewer(), SWT.RIGHT) {
            @Override
            protected Object getValue(Object element) {
                return getFormattedLength(element);
            }

            /*
             * This is supposed to be invoked only at the end of cell editing,
             * i.e. when the new data is ready to be stored in the model!
             */
            @Override
            protected void doSetValue(Object element, Object value) {
                // A null value records nothing and only clears the status line.
                if (value == null) {
                    resetErrorStatusLine();
                    return;
                }
                try {
                    setFormattedLength(element, value);
                } catch (NumberFormatException e) {
                    writeErrorToStatusLine(e.getMessage());
                } catch (DDMModelInvalidInputException e) {
                    assert false;   // validation must have failed earlier!
                }
            }
        };
        lengthEditingSupport.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                // doValidateLength checks the text against the selected row's Field before the
                // value is committed.
                return doValidateLength(value);
            }
        });
        colLength.setEditingSupport(lengthEditingSupport);
    }

    private void addColumnDescriptor() {
        final TableViewerColumn colDesc = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colDesc.getColumn().setText(COL_DESCRIPTOR);
        colDesc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return Character.toString(((Field) element).getDescriptor());
            }
        });

        // Uses the same index-based combo scheme as the Type column, over validDescriptors.
        ComboBoxEditingSupport cbDesc = new ComboBoxEditingSupport(getTableViewer(), validDescriptors) {
            @Override
            protected Object getValue(Object element) {
                return getComboBoxIndex(validDescriptors, "" + ((Field) element).getDescriptor());
            }

            @Override
            protected void doSetValue(Object element, Object value) {
                if (getSelectedIndex() >= 0) {
                    // This is a value newly selected in the combo box, so set old value != new one,
                    // but only if it has really changed:
                    char selection = validDescriptors[getSelectedIndex()].charAt(0);
                    if (((Field) element).getDescriptor() != selection) {
                        addOperationToHistory(element,
                                selection, DDMEditorOperation.OperationCode.OP_CHANGE_DESCRIPTOR);
                    }
                }
            }
        };
        colDesc.setEditingSupport(cbDesc);
        colDesc.getColumn().setWidth(cbDesc.getMinimumWidth());
    }

    private void addColumnHeader() {
        TableViewerColumn colHeader = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colHeader.getColumn().setText(COL_HEADER);
        colHeader.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colHeader.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Header text is shown reordered for the editor's text direction, and the edit
                // cell starts from that same reordered text.
                return getStringAccordingToVisualMode(((Field) element).getHeader());
            }
        });

        TextEditingSupport headerEditingSupport = new TextEditingSupport(getTableViewer()) {
            @Override
            protected Object getValue(Object element) {
                return getStringAccordingToVisualMode(((Field) element).getHeader());
            }

            @Override
            protected void doSetValue(Object element, Object value) {
                // The Field's current header is passed in for comparison; only a real difference
                // is recorded.
                setStringAccordingToVisualMode(element, value, ((Field) element).getHeader(),
                        DDMEditorOperation.OperationCode.OP_CHANGE_HEADER);
            }
        };
        headerEditingSupport.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                return doValidateHeader(value);
            }
        });
        colHeader.setEditingSupport(headerEditingSupport);
    }

    private void addColumnEditMask() {
        TableViewerColumn colEditMask = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colEditMask.getColumn().setText(COL_EDITMASK);
        colEditMask.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colEditMask.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return getStringAccordingToVisualMode(((Field) element).getEditMask());
            }
        });

        // UpperCaseEditingSupport supplies the cell editor; apart from that, the column works like
        // Header, with the same reordering on display and commit.
        TextEditingSupport editMaskEditingSupport = new UpperCaseEditingSupport(getTableViewer()) {
            @Override
            protected Object getValue(Object element) {
                return getStringAccordingToVisualMode(((Field) element).getEditMask());
            }

            @Override
            protected void doSetValue(Object element, Object value) {
                setStringAccordingToVisualMode(element, value, ((Field) element).getEditMask(),
                        DDMEditorOperation.OperationCode.OP_CHANGE_EDITMASK);
            }
        };
        editMaskEditingSupport.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                return doValidateEditMask(value);
            }
        });
        colEditMask.setEditingSupport(editMaskEditingSupport);
    }

    private void addColumnRemarks() {
        TableViewerColumn colRemarks = new TableViewerColumn(getTableViewer(), SWT.LEFT);
        colRemarks.getColumn().setText(COL_REMARKS);
        colRemarks.getColumn().setWidth(COL_WIDTH_DEFAULT);
        colRemarks.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Remarks are shown and edited as stored, without text-direction reordering.
                return ((Field) element).getRemarks();
            }
        });
        TextEditingSupport remarksEditingSupport = new TextEditingSupport(getTableViewer()) {
            @Override
            protected Object getValue(Object element) {
                return ((Field) element).getRemarks();
            }

            /*
             * This is supposed to be invoked only at the end of cell editing,
             * i.e. when the new data is ready to be stored in the model!
             */
            @Override
            protected void doSetValue(Object element, Object value) {
                if (value == null) {
                    resetErrorStatusLine();
                    return;
                }
                // The change is recorded only when the text differs from the stored remarks; a
                // non-String value counts as empty.
                if (!getString(value).equals(((Field) element).getRemarks())) {
                    addOperationToHistory(element, value, DDMEditorOperation.OperationCode.OP_CHANGE_REMARKS);
                }
            }
        };
        remarksEditingSupport.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                return doValidateRemarks(value);
            }
        });
        colRemarks.setEditingSupport(remarksEditingSupport);
    }
    
    private String getFormattedLength(Object element) {
        String formattedLength;
        char format = ((Field) element).getFormat();
        int length = ((Field) element).getLength();
        int precision = ((Field) element).getPrecision();
        boolean isComment = ((Field) element).isComment();

        switch (format) {
            case 'N':
            case 'P':
                char dc = getDC();
                formattedLength = (length == 0 && precision == 0) ? EMPTY_STRING
                        : Integer.toString(length) + dc + Integer.toString(precision);
                break;
            case 'A':
            case 'B':
            case 'U':
                formattedLength = (length == 0) ? ((isComment) ? EMPTY_STRING : STR_DYNAMIC) : Integer
                        .toString(length);
                break;
            default:
                formattedLength = (length != 0) ? Integer.toString(length) : EMPTY_STRING;
        }
        return formattedLength;
    }

    /**
     * Parses the edited Length text and records at most one operation, and only when the Field
     * really changes. The branches are tried in this order. Blank text in a comment records length
     * 0 without comparing. DYNAMIC, in any case, records OP_CHANGE_LENGTHDYN unless the length is
     * already 0. N and P split at the first decimal character, so with ',' the text 9,3 gives
     * length 9 and precision 3 and records OP_CHANGE_LENGTHPREC. Any other text must parse whole
     * as an int and records OP_CHANGE_LENGTH.
     */
    private void setFormattedLength(Object element, Object value)
    throws NumberFormatException, DDMModelInvalidInputException {
        String strLengthPrec = getString(value);
        // Blank text counts as length 0 only in a comment; on other rows it falls through to
        // Integer.parseInt below and throws NumberFormatException to the caller.
        if (strLengthPrec.trim().equals(EMPTY_STRING) && ((Field) element).isComment()) {
            // User deleted existing length (in a comment only) ->
            //   add operation with length 0 to rebuild comment again:
            addOperationToHistory(element, STR_INTEGER0, DDMEditorOperation.OperationCode.OP_CHANGE_LENGTH);
        }
        else if (strLengthPrec.equalsIgnoreCase(STR_DYNAMIC)) {
            // The data string is another keyword for length 0,
            // so check if there is really a change:
            if (((Field) element).getLength() != 0) {
                addOperationToHistory(element, strLengthPrec, DDMEditorOperation.OperationCode.OP_CHANGE_LENGTHDYN);
            }
        }
        else if ((((Field) element).getFormat() == 'N') || (((Field) element).getFormat() == 'P')) {
            // Field length often has the form "length<DC>precision", so get its character:
            char dc = getDC();
            // Check for separator character:
            if (strLengthPrec.indexOf(dc) == -1) {
                // The data string must be a number (no exception => ok):
                if (((Field) element).getLength() != Integer.parseInt(strLengthPrec)) {   // length really has changed
                    // Only the length is compared here: typing 7 for a field shown as 7,2 records
                    // nothing, while typing 9 records OP_CHANGE_LENGTH, whose operation sets the
                    // precision to 0.
                    addOperationToHistory(element, strLengthPrec, DDMEditorOperation.OperationCode.OP_CHANGE_LENGTH);
                }
            } else {
                // Get the length and precision values from the data string (no exception => ok):
                int newLength = Integer.parseInt(strLengthPrec.substring(0, strLengthPrec.indexOf(dc)));
                // Both parts must be plain ints; an empty part, as in ,3 or 7, throws
                // NumberFormatException.
                int newPrec = Integer.parseInt(strLengthPrec.substring(strLengthPrec.indexOf(dc) + 1));
                if ((newLength != (((Field) element).getLength())) || (newPrec != (((Field) element).getPrecision()))) {
                    // length or precision really has changed:
                    addOperationToHistory(element, strLengthPrec, DDMEditorOperation.OperationCode.OP_CHANGE_LENGTHPREC);
                }
            }
        } else {
            // The data string must be a number (no exception => ok) and does not use the format "L<DC>P":
            if (((Field) element).getLength() != Integer.parseInt(strLengthPrec)) {    // length really has changed
                // For these formats, a text containing the decimal character, such as 7,2 for an A
                // field, cannot parse and throws NumberFormatException to the caller.
                addOperationToHistory(element, strLengthPrec, DDMEditorOperation.OperationCode.OP_CHANGE_LENGTH);
            }
        }
    }
    
    /**
     * Shared commit step of the Header and Edit mask columns; callers pass the Field's current
     * value as newString. The edited text is reordered for the editor's text direction and
     * compared with that value. Only on a difference is the operation recorded, and it carries the
     * edited text as typed rather than the reordered one.
     */
    @SuppressWarnings("restriction")
    private void setStringAccordingToVisualMode(Object element, Object value,
            String newString, DDMEditorOperation.OperationCode operationCode) {
        if (value == null) {
            resetErrorStatusLine();
            return;
        }
        ETextDirection textDirection = getOwnerEditor().getTextDirection();
        if (!newString.equals(BidiSegmentParser.reorderText(getString(value), textDirection))) {
            addOperationToHistory(element, value, operationCode);
        }
    }

    /**
     * Reorders a model string for the editor's current text direction; Header and Edit mask use it
     * both for display and for the initial edit text.
     */
    @SuppressWarnings("restriction")
    private String getStringAccordingToVisualMode(String dataString) {
        ETextDirection textDirection = getOwnerEditor().getTextDirection();
        return BidiSegmentParser.reorderText(dataString, textDirection);
    }

    /**
     * Works like setFormattedLength for levels. Blank text on a comment row records level 0
     * without comparing. Otherwise the text must parse as an int and is recorded only when it
     * differs from the current level. Blank text on other rows, or any non-number, ends as a
     * NumberFormatException message in the status line. The raw value is passed on, so
     * createOperation parses it again.
     */
    private void setLevel(Object element, Object value) {
        String strLengthPrec = getString(value);
        if (strLengthPrec.trim().equals(EMPTY_STRING) && ((Field) element).isComment()) {
            addOperationToHistory(element, STR_INTEGER0, DDMEditorOperation.OperationCode.OP_CHANGE_LEVEL);
        } else {
            try {
                if (((Field) element).getLevel() != Integer.parseInt(strLengthPrec)) {  // => level has really changed
                    addOperationToHistory(element, value, DDMEditorOperation.OperationCode.OP_CHANGE_LEVEL);
                }
            } catch (NumberFormatException e) {
                writeErrorToStatusLine(e.getMessage());
            }
        }
    }

    /**
     * Returns a String rather than an Integer: level 0 on a comment row becomes blank, and every
     * other level becomes its decimal digits. Both the label provider and the edit cell therefore
     * receive text.
     */
    private Object getLevel(Object element) {
        Field field = (Field) element;
        String strLevel;
        if ((field.getLevel() == 0) && field.isComment()) {
            strLevel = EMPTY_STRING;
        } else {
            strLevel = "" + ((Field) element).getLevel();   // anyhow return level
        }
        return strLevel;
    }

    /*
     * This method returns the index of the specified value
     * in entries[], or 0 if it is not contained.
     */
	protected int getComboBoxIndex(String[] entries, String value) {
		// Scans from the last entry down and stops at a match or at index 0, so entries must not
		// be empty. With validTypes " ", "G", "*", the value * gives 2, while an unknown X runs
		// the loop out and gives 0. If an entry occurs twice, its last occurrence wins.
		int i;
		for (i = entries.length - 1;
	         !value.equals(entries[i]) && i > 0;
	         i--)
			;
		return Integer.valueOf(i);
	}

    private void setValidTypes(String[] ddmSpecificTypes) {
        // A null array falls back to the common entries, so this field is never null after
        // construction.
        this.validTypes = (ddmSpecificTypes != null) ? ddmSpecificTypes : DDM_COMMON_TYPES;
    }

    protected String[] getValidTypes() {
        // Returns a copy, so callers cannot alter the array that the combo editors index into.
        return (this.validTypes != null) ? this.validTypes.clone() : null;
    }

    private void setValidFormats(String[] ddmSpecificFormats) {
        this.validFormats = (ddmSpecificFormats != null) ? ddmSpecificFormats : DDM_COMMON_FORMATS;
    }

    protected String[] getValidFormats() {
        return (this.validFormats != null) ? this.validFormats.clone() : null;
    }

    private void setValidDescriptors(String[] ddmSpecificDescriptors) {
        this.validDescriptors = (ddmSpecificDescriptors != null) ? ddmSpecificDescriptors : DDM_COMMON_DESCRIPTORS;
    }

    protected String[] getValidDescriptors() {
        return (this.validDescriptors != null) ? this.validDescriptors.clone() : null;
    }

    /**
     * This method validates the specified level and returns the
     * appropriate error message in case of error.
     * @param value  String representing a potential level.
     */
    protected String doValidateLevel(Object value) {
        // Accepts any value and clears the status line; as the method is protected, a DDM-specific
        // subclass can override it with real checks.
        resetErrorStatusLine();
        return null;
    }

    /**
     * This method validates the specified name and returns the
     * appropriate error message in case of error.
     * @param value  String representing a potential name.
     */
    private String doValidateName(Object value) {
        // Validates against the Field of the table's selected row rather than an element passed
        // in, so it relies on the edited row being selected. A non-null return is the error
        // message that marks the cell value invalid, and null accepts it; in both cases the status
        // line is updated to match. Any other exception, such as one from getItem when no row is
        // selected or from toString on a null value, is reported the same way.
        try {
            int index = getTableCtrl().getSelectionIndex();
            Field field = (Field) getTableCtrl().getItem(index).getData();
            field.validateName(value.toString());
        } catch (DDMModelInvalidInputException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }
        resetErrorStatusLine();
        return null;
    }

    /**
     * This method validates the specified length and returns the
     * appropriate error message in case of error.
     * @param value  String representing a potential length and precision.
     */
    private String doValidateLength(Object value) {
        // Blank text is accepted here and left to setFormattedLength. DYNAMIC is validated as
        // length 0. Unlike setFormattedLength, this method splits the text at the decimal
        // character for every format. For 7,2 with ',' it calls validateLength(7) and then
        // validatePrecision(7, 2). For ,2 the empty length skips the first check, but the
        // precision check still parses the empty length and fails with NumberFormatException.
        String strLengthPrec = value.toString();
        if (strLengthPrec.trim().equals(EMPTY_STRING)) {
            resetErrorStatusLine();
            return null;
        }
        try {
            int index = getTableCtrl().getSelectionIndex();
            Field field = (Field) getTableCtrl().getItem(index).getData();
            if (strLengthPrec.equalsIgnoreCase(STR_DYNAMIC)) {
                field.validateLength(0);
            } else {
                if (strLengthPrec.indexOf(getDC()) == -1) {   // no DC character; check length only:
                    field.validateLength(Integer.parseInt(strLengthPrec));
                } else {
                    int DCCharIndex = strLengthPrec.indexOf(getDC()); // get position separating len and prec
                    String length = strLengthPrec.substring(0, DCCharIndex);
                    String precision = strLengthPrec.substring(DCCharIndex + 1);
                    if (length.length() > 0) {
                        field.validateLength(Integer.parseInt(length));
                    }
                    if (precision.length() > 0) {   // check precision for consistency with already set length:
                        field.validatePrecision(Integer.parseInt(length), Integer.parseInt(precision));
                    }
                }
            }
        } catch (NumberFormatException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (DDMModelInvalidInputException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }
        resetErrorStatusLine();
        return null;
    }

    /**
     * This method validates the specified header and returns the
     * appropriate error message in case of error.
     * @param value  String representing a potential header.
     */
    private String doValidateHeader(Object value) {
        // Uses the same selected-row lookup and the same reporting as doValidateName, with the
        // Field's header check.
        try {
            int index = getTableCtrl().getSelectionIndex();
            Field field = (Field) getTableCtrl().getItem(index).getData();
            field.validateHeader(value.toString());
        } catch (DDMModelInvalidInputException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }
        resetErrorStatusLine();
        return null;
    }

    /**
     * This method validates the specified edit mask and returns the
     * appropriate error message in case of error.
     * @param value  String representing a potential edit mask.
     */
    private String doValidateEditMask(Object value) {
        // Uses the same selected-row lookup and the same reporting as doValidateName, with the
        // Field's edit mask check.
        try {
            int index = getTableCtrl().getSelectionIndex();
            Field field = (Field) getTableCtrl().getItem(index).getData();
            field.validateEditMask(value.toString());
        } catch (DDMModelInvalidInputException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }
        resetErrorStatusLine();
        return null;
    }

    /**
     * This method validates the specified remarks and returns the
     * appropriate error message in case of error.
     * @param value  String representing a potential remarks.
     */
    private String doValidateRemarks(Object value) {
        // Uses the same selected-row lookup and the same reporting as doValidateName, with the
        // Field's remarks check.
        try {
            int index = getTableCtrl().getSelectionIndex();
            Field field = (Field) getTableCtrl().getItem(index).getData();
            field.validateRemarks(value.toString());
        } catch (DDMModelInvalidInputException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }
        resetErrorStatusLine();
        return null;
    }

    /**
     * This method retrieves the decimal character from the Natural parser
     * properties of the owner editor's library, if available.
     */
    private void getNaturalParserProperties() {
        // Leaves the decimal character unchanged when the editor has no library or the library has
        // no parser properties.
        if (getOwnerEditor().getNaturalLibrary() != null) {
            INaturalProjectParserProperties parserProperties =
                    getOwnerEditor().getNaturalLibrary().getNaturalParserProperties();
            if (parserProperties != null) {  
                setDC(parserProperties.getDc());
            }
        }
    }

    /**
     * This method writes the specified error message to the status line
     * of the DDM editor.
     * @param  message  The error message.
     */
    void writeErrorToStatusLine(String message) {
        DDMEditorUtil.writeErrorToStatusLine(message, null);
    }

    /**
     * This method removes all error messages from the status line
     * of the DDM editor.
     */
    void resetErrorStatusLine() {
        DDMEditorUtil.resetErrorStatusLine(null);
    }

    @Override
    public void addOperationToHistory(Object element, Object value, DDMEditorOperation.OperationCode code) {
        // Single entry point for model changes from this table. A null value records nothing and
        // only clears the status line. The code must be one that createOperation handles, because
        // its default case returns null. The old values are read from the Field when the operation
        // is built, before execute applies it, and the undo context ties the operation to this
        // editor's undo and redo.
        if (value == null) {
            resetErrorStatusLine();
            return;
        }
        IUndoableOperation operation = createOperation(
                code, getOwnerEditor().getSite().getShell(), getOwnerEditor(), element, value);
        try {
            operation.addContext(getOwnerEditor().getUndoContext());
            // execute runs the operation at once and places it on the history; the two null
            // arguments are the progress monitor and the adaptable info.
            getOwnerEditor().getOperationHistory().execute(operation, null, null);
        }
        catch (ExecutionException e) {
            assert false;
        }
    }

    @Override
    public IUndoableOperation createOperation(
            DDMEditorOperation.OperationCode code, Shell shell, DDMEditor editor, Object element, Object value) {
        IUndoableOperation operation = null;

        // Builds one DDMEditorOperation per code, taking the Field's current value as old and the
        // converted value as new. Type, format and descriptor use getChar, so the value must be a
        // Character. Level and length use Integer.parseInt of getString, so the value must be a
        // numeric String. Name, header, edit mask and remarks use getString.
        switch (code) {
            case OP_CHANGE_TYPE:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldChar(((Field) element).getType())
                    .newChar(getChar(value))
                    .build();
                break;
            case OP_CHANGE_LEVEL:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldInt(((Field) element).getLevel())
                    .newInt(Integer.parseInt(getString(value)))
                    .build();
                break;
            case OP_CHANGE_NAME:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldString(((Field) element).getName())
                    .newString(getString(value))
                    .build();
                break;
            case OP_CHANGE_FORMAT:
                // Changing the format also adapts length and precision through Field.adaptLength
                // and Field.adaptPrecision, and the operation keeps old and new values of all
                // three.
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldChar(((Field) element).getFormat())
                    .newChar(getChar(value))
                    .oldInt(((Field) element).getLength())
                    .newInt(Field.adaptLength((Field) element, getChar(value),
                            ((Field) element).getLength()))
                    .oldPrec(((Field) element).getPrecision())
                    .newPrec(Field.adaptPrecision(getChar(value), ((Field) element).getPrecision()))
                    .build();
                break;
            case OP_CHANGE_LENGTH:
                // A plain length always sets precision 0, so typing 9 for an N field of 7,2 yields
                // length 9 with no precision.
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldInt(((Field) element).getLength())
                    .newInt(Integer.parseInt(getString(value)))
                    .oldPrec(((Field) element).getPrecision())
                    .newPrec(0)
                    .build();
                break;
            case OP_CHANGE_LENGTHPREC:
                // Splits at the first decimal character, as setFormattedLength did; that method
                // already parsed both parts, so they parse again here.
                char dc = getDC();
                String length = getString(value).substring(0, getString(value).indexOf(dc));
                String precision = getString(value).substring(getString(value).indexOf(dc) + 1);
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                .ddmField((Field) element)
                .oldInt(((Field) element).getLength())
                .newInt(Integer.parseInt(length))
                .oldPrec(((Field) element).getPrecision())
                .newPrec(Integer.parseInt(precision))
                .build();
                break;
            case OP_CHANGE_LENGTHDYN:
                // DYNAMIC stores length 0 and precision 0; the keyword text itself is not kept.
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                .ddmField((Field) element)
                .oldInt(((Field) element).getLength())
                .newInt(0)
                .oldPrec(((Field) element).getPrecision())
                .newPrec(0)
                .build();
                break;
            case OP_CHANGE_DESCRIPTOR:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldChar(((Field) element).getDescriptor())
                    .newChar(getChar(value))
                    .build();
                break;
            case OP_CHANGE_HEADER:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldString(((Field) element).getHeader())
                    .newString(getString(value))
                    .build();
                break;
            case OP_CHANGE_EDITMASK:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldString(((Field) element).getEditMask())
                    .newString(getString(value))
                    .build();
                break;
            case OP_CHANGE_REMARKS:
                operation = new DDMEditorOperation.Builder(shell, editor, code)
                    .ddmField((Field) element)
                    .oldString(((Field) element).getRemarks())
                    .newString(getString(value))
                    .build();
                break;
            default:
                break;
        }
        return operation;
    }

    protected String getString(Object value) {
        // Non-String values, including null and Characters, become the empty string, which callers
        // then compare or parse.
        if (value instanceof String) {
            return value.toString();
        }
        return EMPTY_STRING;
    }
    
    protected char getChar(Object value) {
        // Non-Character values become the zero char; the combo columns pass boxed chars, so a
        // String value would lose its content here.
        if (value instanceof Character) {
            return value.toString().charAt(0);
        }
        return '\0';
    }

}
