/*
 * A wizard-page composite that shows a five-column table of application entries held in an
 * AntApplicationSelectDataModel, with side buttons to add, modify, delete, move up, move down and
 * clear entries. The constructor builds the layout, creates the model and binds it to a
 * TableViewer. Table selection events drive setButtonStatus, which enables Up and Down only where
 * a move is possible. Each edit action changes the model or its AntApplicationSelectData objects,
 * then calls setApplicationSelectChanged, which sets the dirty flags and forwards an SWT.Modify
 * event to the registered listener. dataItemSelection then re-selects a row so the button states
 * follow the edited entry.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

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
 * Group to show and edit the Application selection
 */
public class AntApplicationSelectGroup extends Composite {

    /**
     * The one listener notified on edits. addModifyListener replaces any earlier one, and
     * setApplicationSelectChanged sends it a synthetic SWT.Modify event.
     */
    private Listener listener;

    private Table table;

    /**
     * Backing model for the viewer. It is created in createContents and can be swapped through
     * setUicompDataModel; all button actions reach it through getApplicationSelectDataModel.
     */
    private AntApplicationSelectDataModel applicationSelectData;

    private Group groupApplicationSelect;

    private Button buttonAdd;
    private Button buttonModify;
    private Button buttonDelete;
    private Button buttonClear;
    private Button buttonUp;
    private Button buttonDown;

   
    /**
     * Within this class it is only ever set to true, together with applicationSelectChanged, so it
     * reports whether any edit happened since construction.
     */
    private boolean dialogChanged;

    private TableViewer tableViewer;

    private IWizardPage wizardPage = null;

    /**
     * Set by every action that changes the model. Callers read it through
     * isApplicationSelectChanged.
     */
    private boolean applicationSelectChanged = false;

    /**
     * The wizard page is stored before createContents runs, so the table, buttons and model all
     * exist once the constructor returns.
     */
    public AntApplicationSelectGroup(IWizardPage wizardPage, Composite parent, int style) {
        super(parent, style);
        this.wizardPage = wizardPage;
        createContents();
    }

    /**
     * Create contents of the Group
     */
    private void createContents() {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        // GridData assumes the parent uses a GridLayout; the group fills and grabs the space it is
        // given.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(gd);

        groupApplicationSelect = new Group(this, SWT.NONE);
        groupApplicationSelect.setText("Application selection");
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        groupApplicationSelect.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        // Two columns: the table composite created first goes on the left, and the button column
        // created after it goes on the right.
        gridLayout.numColumns = 2;
        groupApplicationSelect.setLayout(gridLayout);

        // The model must exist before createTableViewer, which passes it to tableViewer.setInput.
        applicationSelectData = new AntApplicationSelectDataModel();

        // table
        createTableViewer(groupApplicationSelect);

        // buttons Add, ....
        Composite groupApplicationSelectControl = new Composite(groupApplicationSelect, SWT.NONE);
        // Keeps the buttons stacked at the top of the right column while the column grabs the
        // remaining height.
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        groupApplicationSelectControl.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        groupApplicationSelectControl.setLayout(gridLayout);

        buttonAdd = new Button(groupApplicationSelectControl, SWT.PUSH);
        buttonAdd.setText("&Add");
        buttonAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonAdd.setFocus();
        buttonAdd.setEnabled(true);
        buttonAdd.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                processAddButton();
            }
        });

        buttonModify = new Button(groupApplicationSelectControl, SWT.PUSH);
        buttonModify.setText("&Modify");
        buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Modify, Delete, Up and Down start disabled because they act on a selected row;
        // setButtonStatus enables them once a row is selected. Add and Clear are usable from the
        // start.
        buttonModify.setEnabled(false);
        buttonModify.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                processModifyButton();
            }
        });

        buttonDelete = new Button(groupApplicationSelectControl, SWT.PUSH);
        buttonDelete.setText("&Delete");
        buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDelete.setEnabled(false);
        buttonDelete.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                processDeleteButton();
            }
        });

        buttonUp = new Button(groupApplicationSelectControl, SWT.PUSH);
        buttonUp.setText("&Up");
        buttonUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonUp.setEnabled(false);
        buttonUp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                processUpButton();
            }
        });

        buttonDown = new Button(groupApplicationSelectControl, SWT.PUSH);
        buttonDown.setText("Do&wn");
        buttonDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDown.setEnabled(false);
        buttonDown.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                processDownButton();
            }
        });

        buttonClear = new Button(groupApplicationSelectControl, SWT.PUSH);
        buttonClear.setText("&Clear");
        buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonClear.setEnabled(true);
        buttonClear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                processClearButton();
            }
        });
    }

    private void createTableViewer(Composite composite) {
        final Composite tableViewerComposite = new Composite(composite, SWT.NONE);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableViewerComposite.setLayout(tableColumnLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableViewerComposite.setLayoutData(gridData);

        // The alignment, weight and name arrays are indexed together by column, and the loop runs
        // over columnAligments.length, so all three must have five entries.
        int[] columnAligments = new int[] { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT };
        // Each ColumnWeightData is (weight, minimum pixel width, resizable). The weights add up to
        // 100, so Project Name gets about 35 percent of the width but never less than 110 pixels.
        ColumnWeightData[] columnWeightDatas_Applications = new ColumnWeightData[] {
                                                                                    new ColumnWeightData(10, 45, true),
                                                                                    new ColumnWeightData(35, 110, true),
                                                                                    new ColumnWeightData(15, 60, true),
                                                                                    new ColumnWeightData(25, 70, true),
                                                                                    new ColumnWeightData(15, 60, true),};

        String[] columnNamesTable = new String[] { "Number", "Project Name", "Type", "File", "Selected" };
        // With SWT.SINGLE at most one row is selected, so getSelectionIndex identifies the whole
        // selection everywhere in this class.
        tableViewer = new TableViewer(tableViewerComposite, SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        table.setLayoutData(gridData);

        for (int i = 0; i < columnAligments.length; i++) {
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
            column.getColumn().setText(columnNamesTable[i]);
            column.getColumn().setAlignment(columnAligments[i]);
            tableColumnLayout.setColumnData(column.getColumn(), columnWeightDatas_Applications[i]);
            // Each column gets its own editing support, built with its column index i, so cells
            // can be edited in place as well as through the dialog.
            column.setEditingSupport(new AntApplicationSelectEditingSupport(tableViewer, i));
        }

        tableViewer.setLabelProvider(new AntApplicationSelectLabelProvider(tableViewer));
        tableViewer.setContentProvider(new AntApplicationSelectContentProvider());
        tableViewer.setInput(applicationSelectData);

        // Button states are recomputed on every selection change. The index check skips the case
        // where the selection was cleared and getSelectionIndex returns -1.
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (table.getSelectionIndex() >= 0)
                    setButtonStatus(AntApplicationSelectGroup.this.table.getItem(AntApplicationSelectGroup.this.table
                            .getSelectionIndex()));
            }
        });

        // Default selection (for example Enter on a row) also refreshes the button states, using
        // the same guard against -1.
        table.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                if (table.getSelectionIndex() >= 0)
                    setButtonStatus(table.getItem(table.getSelectionIndex()));

            }
        });

        // A double-click on the table opens the Modify dialog for the selected row.
        table.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {

            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                processDoubleClick();
            }

        });
    }

    /**
     * Set status of Buttons
     * 
     * @param tableItem
     *            selected item
     */
    private void setButtonStatus(TableItem tableItem) {
        // Add, Modify, Clear and Delete are enabled outright, and Up and Down are reset and then
        // enabled from the selection index. Example with three rows: index 0 gives Down only,
        // index 2 gives Up only, and index 1 gives both. With a single row both stay disabled.
        buttonAdd.setEnabled(true);
        buttonModify.setEnabled(true);
        buttonClear.setEnabled(true);
        buttonDelete.setEnabled(true);
        buttonUp.setEnabled(false);
        buttonDown.setEnabled(false);

        int selection = table.getSelectionIndex();
        if (selection > 0)
            buttonUp.setEnabled(true);
        if (selection < table.getItemCount() - 1)
            buttonDown.setEnabled(true);
    }

    /**
     * A double-click on empty space leaves no selection, so no dialog opens.
     */
    private void processDoubleClick() {
        int selection = table.getSelectionIndex();
        if (selection >= 0)
            processModifyButton();
    }

    /**
     * Swaps the contents of the selected entry with the one above it; the data objects themselves
     * stay at their rows. dataSave is a copy taken first because data is overwritten by copyFrom
     * before dataPrev receives the old values. Example: rows A, B with B selected give A, B
     * becoming B, A, and the selection moves to index 0. The caller must ensure selection > 0,
     * which the Up button state does.
     */
    private void processUpButton() {
        int selection = table.getSelectionIndex();
        // save selected data
        TableItem tableItem = table.getItem(selection);
        AntApplicationSelectData data = (AntApplicationSelectData) tableItem.getData();
        AntApplicationSelectData dataSave = new AntApplicationSelectData(data);

        // replace selected with the one above
        tableItem = table.getItem(selection - 1);
        AntApplicationSelectData dataPrev = (AntApplicationSelectData) tableItem.getData();
        data.copyFrom(dataPrev);

        // replace above with the saved one
        dataPrev.copyFrom(dataSave);

        setApplicationSelectChanged(true);
        // Selection follows the moved entry, so pressing Up again keeps moving the same entry.
        dataItemSelection(selection - 1);
    }

    /**
     * Mirror of processUpButton for the row below. It requires the selection to be above the last
     * row, which the Down button state ensures.
     */
    private void processDownButton() {
        int selection = table.getSelectionIndex();
        // save selected data
        TableItem tableItem = table.getItem(selection);
        AntApplicationSelectData data = (AntApplicationSelectData) tableItem.getData();
        AntApplicationSelectData dataSave = new AntApplicationSelectData(data);

        // replace selected with the one below
        tableItem = table.getItem(selection + 1);
        AntApplicationSelectData dataNext = (AntApplicationSelectData) tableItem.getData();
        data.copyFrom(dataNext);

        // replace below with the saved one
        dataNext.copyFrom(dataSave);

        setApplicationSelectChanged(true);
        dataItemSelection(selection + 1);
    }

    /**
     * The last row is selected whether the dialog was confirmed or cancelled. On an empty model
     * after a cancel, size() - 1 is -1 and dataItemSelection selects nothing.
     */
    private void processAddButton() {
        editTableEntry(null, "Add New Application");
        dataItemSelection(getApplicationSelectDataModel().size() - 1);
    }

    private void processModifyButton() {
        if (table.getSelectionCount() > 0) {
            editTableEntry(table.getItem(table.getSelectionIndex()), "Modify Application");
        }
    }

    /**
     * Removes the selected entry from the model and selects the row before it. Example: deleting
     * index 2 of four rows selects index 1. Deleting index 0 passes -1, so no row is selected and
     * Up and Down stay disabled by the two lines below.
     */
    private void processDeleteButton() {
        if (table.getSelectionCount() > 0) {
            int firstSelection = table.getSelectionIndex();
            TableItem tableItem = table.getItem(firstSelection);
            getApplicationSelectDataModel().removeApplicationSelectData((AntApplicationSelectData) tableItem.getData());
            setApplicationSelectChanged(true);

            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
            dataItemSelection(firstSelection - 1);
        }
    }

    /**
     * Empties the model in one step and marks the group changed even if it was already empty.
     */
    private void processClearButton() {
        getApplicationSelectDataModel().removeAll();
        buttonUp.setEnabled(false);
        buttonDown.setEnabled(false);
        setApplicationSelectChanged(true);
    }

    public boolean isApplicationSelectChanged() {
        return applicationSelectChanged;
    }

    /**
     * Only true triggers side effects: dialogChanged is set, and a Modify event whose widget is
     * this group is sent to the listener if one is registered. False only clears the flag.
     */
    private void setApplicationSelectChanged(boolean changed) {
        applicationSelectChanged = changed;
        if (changed) {
            setDialogChanged(changed);
            // also notify the modify listener
            if (listener != null) {
                Event changeEvent = new Event();
                changeEvent.type = SWT.Modify;
                changeEvent.widget = this;
                listener.handleEvent(changeEvent);
            }
        }
    }

    /**
     * Clamps the index to the last model entry and ignores negative results. Example: index 5 with
     * three entries selects index 2; index -1 selects nothing. It assumes the table already has as
     * many items as the model has entries, otherwise getItem fails.
     */
    private void dataItemSelection(int index) {
        int new_index = index;
        if (new_index > getApplicationSelectDataModel().size() -1) // check if to set to last data object and not to index
            new_index = getApplicationSelectDataModel().size() -1;
        if (new_index >= 0) {
            TableItem tableItem = table.getItem(new_index);
            table.setSelection(tableItem);
            setButtonStatus(tableItem);
        }
    }

    /**
     * Edit data of selected row
     * 
     * @return always true
     */
    private Boolean editTableEntry(TableItem item, String title) {
        // string array of values of table entry.
        String[] values = new String[AntApplicationSelectDataDialog.MAX_VALUES];

        // default = empty string
        values[AntApplicationSelectDataDialog.PROJECT_NAME] = "";
        values[AntApplicationSelectDataDialog.APPLICATION_TYPE] = "";
        values[AntApplicationSelectDataDialog.DEPLOY_FILENAME] = "";
        values[AntApplicationSelectDataDialog.SELECTED] = "";

        // if a table entry is selected, find values
        if (item != null) {
            // Values come from the displayed label text of columns 1 to 3, so the dialog shows
            // what the label provider renders. Column 0, the number, is never passed to the
            // dialog.
            values[AntApplicationSelectDataDialog.PROJECT_NAME] = item
                    .getText(1);
            values[AntApplicationSelectDataDialog.APPLICATION_TYPE] = item
                    .getText(2);
            values[AntApplicationSelectDataDialog.DEPLOY_FILENAME] = item
            .getText(3);
            // The Selected state is read by comparing the column 4 image reference with
            // AntApplicationSelectLabelProvider.CHECKED, which turns the checkbox image into the
            // string "true" or "false" for the dialog.
            values[AntApplicationSelectDataDialog.SELECTED] = item.getImage(4) == AntApplicationSelectLabelProvider.CHECKED ? "true" : "false";
                 
        }

        // dialog to interactively edit table values.
        AntApplicationSelectDataDialog dialog = new AntApplicationSelectDataDialog(this, getShell(), title, values);
        // if ok is clicked edit the data values
        if (dialog.open() == Window.OK) {
            // The result array uses the same index constants as the input array.
            values = dialog.getResult();
            // An existing entry is updated in place and keeps its number. A new entry is numbered
            // getMaxNr() + 1 (for example, a highest number of 4 gives 5) and appended to the
            // model. In both cases Selected is true only when the dialog returned "true", compared
            // ignoring case.
            if (item != null) {
                // if already exist an entry
                AntApplicationSelectData applicationSelectData = (AntApplicationSelectData) item.getData();
                applicationSelectData.setProjectName(values[AntApplicationSelectDataDialog.PROJECT_NAME]);
                applicationSelectData.setApplicationType(values[AntApplicationSelectDataDialog.APPLICATION_TYPE]);
                applicationSelectData.setDeployFileName(values[AntApplicationSelectDataDialog.DEPLOY_FILENAME]);
                applicationSelectData.setSelected(values[AntApplicationSelectDataDialog.SELECTED].equalsIgnoreCase("true"));
            } else {
                // if new entry
                getApplicationSelectDataModel()
                        .addApplicationSelectData(
                                                  new AntApplicationSelectData(getApplicationSelectDataModel()
                                                          .getMaxNr()+1, values[AntApplicationSelectDataDialog.PROJECT_NAME],
                                                          values[AntApplicationSelectDataDialog.APPLICATION_TYPE],
                                                          values[AntApplicationSelectDataDialog.DEPLOY_FILENAME],
                                                          values[AntApplicationSelectDataDialog.SELECTED].equalsIgnoreCase("true")
                                                          ));
            }
            // Reached only on OK; a cancelled dialog leaves the model and the changed flags
            // untouched.
            setApplicationSelectChanged(true);

        }

        return true;
    }

    public IWizardPage getWizardPage() {
        return this.wizardPage;
    }

    public boolean isDialogChanged() {
        return dialogChanged;
    }

    private void setDialogChanged(boolean dialogChanged) {
        this.dialogChanged = dialogChanged;
    }

    /**
     * checkWidget throws if the group is disposed or called from a thread other than the UI
     * thread. A null listener is rejected with ERROR_NULL_ARGUMENT, and only the latest listener
     * is kept.
     */
    public void addModifyListener(Listener aListener) {
        checkWidget();
        if (aListener == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        listener = aListener;
    }

    /**
     * Replaces the model and rebinds the viewer to it. It does not set the changed flags, notify
     * the listener or update the button states.
     */
    public void setUicompDataModel(AntApplicationSelectDataModel uicompDataModel) {
        this.applicationSelectData = uicompDataModel;
        tableViewer.setInput(this.applicationSelectData);
    }

    public AntApplicationSelectDataModel getApplicationSelectDataModel() {
        return applicationSelectData;
    }
}
