/*
 * Builds a wizard-page panel for editing an ordered list of UI component entries. Each entry is
 * shown as a table row with a number, a name and a selected flag, and beside the table sit Add,
 * Modify, Delete, Up, Down and Clear buttons. The table viewer is bound to an
 * AntAjaxUICompDataModel, and the buttons and a double-click either open the entry dialog or
 * change the model directly. Each change goes through setUicompChanged, which sets the changed
 * flags and sends an SWT.Modify event to the one registered listener. After each row operation,
 * dataItemSelection and setButtonStatus reselect a row and recompute which buttons are enabled.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Owns the widgets and the current data model, and keeps button enablement in step with the table
 * selection.
 */
public class AntAjaxUICompGroup extends Composite {
    /**
     * Kept only so getWizardPage can return it; nothing in this class calls it.
     */
    private IWizardPage wizardPage = null;
    /**
     * Set to true by every edit, move, delete or clear; no code here resets it to false.
     */
    private boolean uicompChanged = false;
    /**
     * Set together with uicompChanged and likewise never cleared here.
     */
    private boolean dialogChanged;
    /**
     * Holds a single change listener, replaced by each call to addModifyListener.
     */
    private Listener listener;

    private Table table;

    private AntAjaxUICompDataModel uicompDataModel;

    private Group groupUicomp;
    private Button buttonAdd;
    private Button buttonModify;
    private Button buttonDelete;
    private Button buttonClear;
    private Button buttonUp;
    private Button buttonDown;
    private TableViewer tableViewer;

    /**
     * Constructor.
     * 
     * @param inWizardPage
     *            inWizardPage
     * @param inParent
     *            inParent
     * @param inStyle
     *            inStyle
     */
    public AntAjaxUICompGroup(final IWizardPage inWizardPage, final Composite inParent, final int inStyle) {
        // Runs before createContents because the child widgets need this composite to exist as
        // their parent.
        super(inParent, inStyle);
        wizardPage = inWizardPage;
        createContents();

    }

    /**
     * Create the content.
     */
    private void createContents() {
        // Zero margins and spacing let the inner group fill this composite edge to edge.
        final GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        setLayoutData(gd);

        groupUicomp = new Group(this, SWT.NONE);
        groupUicomp.setText("UI component selection");
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        groupUicomp.setLayoutData(gd);

        final GridLayout gridLayout = new GridLayout();
        gridLayout.marginTop = 10;
        gridLayout.marginBottom = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;

        // Two columns: the table goes in the first cell and the button column in the second.
        gridLayout.numColumns = 2;
        groupUicomp.setLayout(gridLayout);

        // get a new Data Model.
        uicompDataModel = new AntAjaxUICompDataModel();

        // Must follow the model creation above, because createTableViewer passes uicompDataModel
        // to setInput.
        createTableViewer(groupUicomp);

        final Composite groupUicompControl = new Composite(groupUicomp, SWT.NONE);
        // Keeps the buttons at the top of their column rather than centred beside a tall table.
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
        groupUicompControl.setLayoutData(gd);

        final GridLayout gridLayoutDamp = new GridLayout();
        gridLayoutDamp.numColumns = 1;
        groupUicompControl.setLayout(gridLayoutDamp);

        buttonAdd = new Button(groupUicompControl, SWT.PUSH);
        // An ampersand marks the mnemonic letter, so Down uses "w" to avoid clashing with Delete's
        // "D".
        buttonAdd.setText("&Add");
        buttonAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonAdd.setFocus();
        buttonAdd.setEnabled(true);
        buttonAdd.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(final SelectionEvent evt) {
                // Nothing to do here
            }

            @Override
            public void widgetSelected(final SelectionEvent evt) {
                processAddButton();
            }
        });

        buttonModify = new Button(groupUicompControl, SWT.PUSH);
        buttonModify.setText("&Modify");
        buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Modify, Delete, Up and Down start disabled because no row is selected yet;
        // setButtonStatus enables them once a row is picked.
        buttonModify.setEnabled(false);
        buttonModify.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                processModifyButton();
            }
        });

        buttonDelete = new Button(groupUicompControl, SWT.PUSH);
        buttonDelete.setText("&Delete");
        buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDelete.setEnabled(false);
        buttonDelete.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                processDeleteButton();
            }
        });

        buttonUp = new Button(groupUicompControl, SWT.PUSH);
        buttonUp.setText("&Up");
        buttonUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonUp.setEnabled(false);
        buttonUp.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                processUpButton();
            }
        });

        buttonDown = new Button(groupUicompControl, SWT.PUSH);
        buttonDown.setText("Do&wn");
        buttonDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDown.setEnabled(false);
        buttonDown.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                processDownButton();
            }
        });

        buttonClear = new Button(groupUicompControl, SWT.PUSH);
        buttonClear.setText("&Clear");
        buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonClear.setEnabled(true);
        buttonClear.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                processClearButton();
            }
        });
    }

    /**
     * Create the table viewer.
     * 
     * @param composite
     *            composite
     */
    private void createTableViewer(final Composite composite) {
        final Composite tableViewerComposite = new Composite(composite, SWT.NONE);
        // TableColumnLayout shares the composite's width among the columns by weight, so the table
        // must be the composite's only child.
        final TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableViewerComposite.setLayout(tableColumnLayout);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        tableViewerComposite.setLayoutData(gridData);

        // The alignment, weight and name arrays are read in parallel by index in the loop below,
        // so adding a column means extending all three.
        final int[] columnAligments = new int[] { SWT.LEFT, SWT.LEFT, SWT.LEFT };

        // Each ColumnWeightData gives a share of the width, a minimum pixel width and
        // resizability. With weights 20, 50 and 30, a 600-pixel table gives about 120, 300 and 180
        // pixels, but never less than 80, 160 and 100.
        final ColumnWeightData[] columnWeightDatas = new ColumnWeightData[] {
                new ColumnWeightData(20, 80, true),
                new ColumnWeightData(50, 160, true),
                new ColumnWeightData(30, 100, true),
        };

        final String[] columnNamesTable = new String[] { "Number", "UI Component Name",
                "Selected" };

        // SWT.SINGLE ensures there is at most one selection index, which the button handlers rely
        // on.
        tableViewer = new TableViewer(tableViewerComposite,
                SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        table.setLayoutData(gridData);

        for (int i = 0; i < columnAligments.length; i++) {
            final TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
            column.getColumn().setText(columnNamesTable[i]);
            column.getColumn().setAlignment(columnAligments[i]);
            tableColumnLayout.setColumnData(column.getColumn(), columnWeightDatas[i]);
            // The column index passed to the editing support matches the column order: 0 is the
            // number, 1 the name and 2 the selected flag.
            column.setEditingSupport(new AntAjaxUICompEditingSupport(tableViewer, i));
        }

        tableViewer.setLabelProvider(new AntAjaxUICompLabelProvider(tableViewer));
        tableViewer.setContentProvider(new AntAjaxUICompContentProvider());
        // Content and label providers must be set before setInput so the first rows can be built.
        tableViewer.setInput(uicompDataModel);

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // Selection can become empty, for example after a clear, and then the index is -1,
                // so the guard skips the button update.
                if (table.getSelectionIndex() >= 0) {
                    setButtonStatus(table.getItem(table.getSelectionIndex()));
                }
            }
        });

        table.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(final SelectionEvent evt) {
                // Default selection, such as pressing Enter on a row, also refreshes the buttons.
                if (table.getSelectionIndex() >= 0) {
                    setButtonStatus(table.getItem(table.getSelectionIndex()));
                }
            }

            @Override
            public void widgetSelected(final SelectionEvent evt) {
                // Nothing to do here
            }
        });

        table.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(final MouseEvent evt) {
                // Nothing to do here
            }

            @Override
            public void mouseDoubleClick(final MouseEvent evt) {
                // Any double-click on the table goes here, and processDoubleClick ignores it
                // unless a row is selected.
                processDoubleClick();
            }

            @Override
            public void mouseDown(final MouseEvent evt) {
                // Nothing to do here
            }
        });
    }

    /**
     * Enable/Disable controls dependent on current status.
     * 
     * @param enable
     *            enable
     */
    public void enableDisable(final boolean enable) {
        if (enable) {
            groupUicomp.setEnabled(true);
            table.setEnabled(true);
            buttonAdd.setEnabled(true);
            buttonModify.setEnabled(false);
            buttonDelete.setEnabled(false);
            buttonClear.setEnabled(true);
            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
        } else {
            groupUicomp.setEnabled(false);
            table.setEnabled(false);
            buttonAdd.setEnabled(false);
            buttonModify.setEnabled(false);
            buttonDelete.setEnabled(false);
            buttonClear.setEnabled(false);
            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
        }
    }

    /**
     * set the button status based upon the current selection.
     * 
     * @param tableItem
     *            tableItem
     */
    private void setButtonStatus(final TableItem tableItem) {
        // enable the buttons and check the up/down buttons.
        buttonAdd.setEnabled(true);
        buttonModify.setEnabled(true);
        buttonClear.setEnabled(true);
        buttonDelete.setEnabled(true);
        buttonUp.setEnabled(false);
        buttonDown.setEnabled(false);

        // The tableItem argument is not read, because enablement depends only on the selection
        // index and the row count.
        final int selection = table.getSelectionIndex();
        // With 3 rows, index 0 enables only Down, index 1 enables both, and index 2 enables only
        // Up; with a single row neither is enabled.
        if (selection > 0) {
            buttonUp.setEnabled(true);
        }
        if (selection < (table.getItemCount() - 1)) {
            buttonDown.setEnabled(true);
        }
    }

    /**
     * Process the Double Click.
     */
    private void processDoubleClick() {
        final int selection = table.getSelectionIndex();
        if (selection >= 0) {
            // Double-click is a shortcut for Modify on the selected row.
            processModifyButton();
        }
    }

    /**
     * Process the Up Button.
     */
    private void processUpButton() {
        // Only reachable while Up is enabled, which means selection > 0, so selection - 1 is a
        // valid row.
        final int selection = table.getSelectionIndex();
        final AntAjaxUICompData uicompData = (AntAjaxUICompData) table.getItem(selection).getData();
        // The copy is taken first because the next copyFrom overwrites uicompData, and without it
        // the previous row would receive its own values back.
        final AntAjaxUICompData uicompDataSave = new AntAjaxUICompData(uicompData);

        final AntAjaxUICompData uicompDataPrev = (AntAjaxUICompData) table.getItem(selection - 1).getData();
        // Entries are swapped by copying contents between the two existing objects, not by moving
        // them within the model.
        uicompData.copyFrom(uicompDataPrev);
        uicompDataPrev.copyFrom(uicompDataSave);

        setUicompChanged(true);
        // Keeps the moved entry selected: moving row 2 up selects row 1.
        dataItemSelection(selection - 1);
    }

    /**
     * Process the Down Button.
     */
    private void processDownButton() {
        // Only reachable while Down is enabled, which means the selection is before the last row,
        // so selection + 1 is valid.
        final int selection = table.getSelectionIndex();
        final AntAjaxUICompData uicompData = (AntAjaxUICompData) table.getItem(selection).getData();
        final AntAjaxUICompData uicompDataSave = new AntAjaxUICompData(uicompData);

        final AntAjaxUICompData uicompDataNext = (AntAjaxUICompData) table.getItem(selection + 1).getData();
        uicompData.copyFrom(uicompDataNext);
        uicompDataNext.copyFrom(uicompDataSave);

        setUicompChanged(true);
        // Selection follows the moved entry down one row.
        dataItemSelection(selection + 1);
    }

    /**
     * Popup the Add dialog.
     */
    private void processAddButton() {
        editTableEntry(null, "Add New Mapping");
        // Runs whether the dialog was confirmed or cancelled, and selects the last row. After a
        // confirmed add, that is the new entry.
        dataItemSelection(getUicompDataModel().size() - 1);
    }

    /**
     * Popup the Add dialog populated with the current table attributes.
     */
    private void processModifyButton() {
        // Modify is disabled until setButtonStatus runs, but double-click also comes here, so the
        // guard covers the case with no selection.
        if (table.getSelectionCount() > 0) {
            editTableEntry(table.getItem(table.getSelectionIndex()), "Modify Mapping");
        }
    }

    /**
     * Process the Delete Button.
     */
    private void processDeleteButton() {
        if (table.getSelectionCount() > 0) {
            final int firstSelection = table.getSelectionIndex();
            final TableItem tableItem = table.getItem(firstSelection);
            // The entry is removed by its data object, not by its row index.
            getUicompDataModel().removeUicompData((AntAjaxUICompData) tableItem.getData());
            setUicompChanged(true);
            // Selects the row above the deleted one. Deleting row 0 selects the new first row, if
            // any.
            dataItemSelection(Math.max(firstSelection - 1, 0));
        }
    }

    /**
     * Process the Clear Button.
     */
    private void processClearButton() {
        // No row is left to select, so Modify, Delete, Up and Down are turned off.
        getUicompDataModel().removeAll();
        // Passing true does not enable every button: it resets to the state where only Add and
        // Clear are active.
        enableDisable(true);
        setUicompChanged(true);
    }

    /**
     * @return the uicompChanged
     */
    public boolean isUicompChanged() {
        return uicompChanged;
    }

    /**
     * @param changed
     *            the uicompChanged to set
     */
    private void setUicompChanged(final boolean changed) {
        // Only a true value propagates. It sets dialogChanged and notifies the listener, and the
        // listener is called synchronously on the UI thread.
        this.uicompChanged = changed;
        if (changed) {
            setDialogChanged(changed);
            // Post event about change
            if (listener != null) {
                final Event changeEvent = new Event();
                // The listener sees an SWT.Modify event whose widget is this composite, so it can
                // tell which control changed.
                changeEvent.type = SWT.Modify;
                changeEvent.widget = this;
                listener.handleEvent(changeEvent);
            }
        }
    }

    /**
     * @param index
     *            index
     */
    private void dataItemSelection(final int index) {
        // Clamps the requested index to the last row. For example, with 2 entries, index 5 becomes
        // 1.
        int new_index = index;

        if (new_index > getUicompDataModel().size() - 1) {
            new_index = getUicompDataModel().size() - 1;
        }

        // An empty model gives -1 here, so nothing is selected and the button states are left as
        // they were.
        if (new_index >= 0) {
            // Assumes the table shows one row per model entry in the same order, so a model index
            // can be used as a table row index.
            final TableItem tableItem = table.getItem(new_index);
            table.setSelection(tableItem);
            setButtonStatus(tableItem);
        }
    }

    /**
     * Show Input Dlg to add/modify a table item.
     * 
     * @param item
     *            item
     * @param title
     *            title
     * @return always true
     */
    private Boolean editTableEntry(final TableItem item, final String title) {
        // The two dialog values are the name and the selected flag. They come from table columns 1
        // and 2, skipping the number in column 0.
        String[] values = new String[2];
        for (int i = 0; i < values.length; i++) {
            if (item != null) {
                // A row showing "3", "Button1", "true" yields the values "Button1" and "true".
                values[i] = item.getText(i + 1);
            } else {
                values[i] = "";
            }
        }
        final AntAjaxUICompDataDialog dialog = new AntAjaxUICompDataDialog(this,
                getShell(), title,
                values);
        // On cancel nothing is changed and no modify event is sent.
        if (dialog.open() == Window.OK) {
            values = dialog.getResult();

            if (item != null) {
                final AntAjaxUICompData uicompData = (AntAjaxUICompData) item.getData();
                uicompData.setUicompName(values[0]);
                // The flag is stored as true only for the text "true" in any case: "TRUE" gives
                // true, and "yes" or "" give false.
                uicompData.setUicompSelected(values[1].equalsIgnoreCase("true"));
            } else {
                getUicompDataModel().addUicompData(
                        new AntAjaxUICompData(getUicompDataModel().getMaxNr() + 1, values[0], 
                                values[1].equalsIgnoreCase("true")));
            }
            setUicompChanged(true);
        }
        // The return value is always true, so callers cannot tell a confirmed dialog from a
        // cancelled one.
        return true;
    }

    /**
     * @return the wizardPage
     */
    public IWizardPage getWizardPage() {
        return wizardPage;
    }

    /**
     * @return the dialogChanged
     */
    public boolean isDialogChanged() {
        return dialogChanged;
    }

    /**
     * @param changed
     *            changed
     */
    private void setDialogChanged(final boolean changed) {
        this.dialogChanged = changed;
    }

    /**
     * Add Modification Listener.
     * 
     * @param aListener
     *            aListener
     */
    public void addModifyListener(final Listener aListener) {
        // checkWidget throws an SWTException if this composite is disposed or is called from a
        // thread other than the UI thread.
        checkWidget();
        if (aListener == null) {
            // SWT.error with ERROR_NULL_ARGUMENT throws IllegalArgumentException, so a null
            // listener never replaces the current one.
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        // Only one listener is kept, and a second registration replaces the first.
        this.listener = aListener;
    }

    /**
     * @param uicompDataModel
     *            the uicompDataModel to set
     */
    public void setUicompDataModel(final AntAjaxUICompDataModel uicompDataModel) {
        this.uicompDataModel = uicompDataModel;
        // Rebinding the viewer shows the new model's rows. It sets no changed flag and sends no
        // modify event, and button states are not recomputed.
        tableViewer.setInput(this.uicompDataModel);
    }

    /**
     * @return the uicompDataModel
     */
    public AntAjaxUICompDataModel getUicompDataModel() {
        return uicompDataModel;
    }

}
