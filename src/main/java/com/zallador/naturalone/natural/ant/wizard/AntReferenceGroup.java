/*
 * Shows an ordered list of referenced project names in a two-column table backed by an
 * AntReferenceDataModel, with a column of buttons beside it for adding, modifying, deleting,
 * reordering, clearing and refreshing entries. Each button handler edits the model's data objects
 * and then calls setReferenceChanged, which raises the changed flags and sends an SWT.Modify event
 * to the one registered listener. Handlers then call dataItemSelection, which reselects a row and
 * recomputes which buttons are enabled through setButtonStatus. Refresh reads project names from
 * the wizard, so the page passed in must belong to a NewAntWizard.
 */
package com.zallador.naturalone.natural.ant.wizard;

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
 * 
 * Group for editing the list of referenced projects.
 * 
 * 
 */
public class AntReferenceGroup extends Composite
{
    /**
     * Needed only by Refresh, which casts this page's wizard to NewAntWizard to get its referenced
     * projects.
     */
    private IWizardPage                   wizardPage        = null;

    /**
     * Every edit in this class passes true to setReferenceChanged, so once set this flag is never
     * cleared here.
     */
    private boolean                       referenceChanged  = false;

    /**
     * Raised together with referenceChanged by setReferenceChanged and likewise never reset in
     * this class.
     */
    private boolean                       dialogChanged;

    /**
     * Holds a single listener: addModifyListener replaces any earlier one instead of adding to a
     * list.
     */
    private Listener                      listener;

    private Table                         table;
    /**
     * Replaced by setReferenceDataModel, which also rebinds the viewer input so the table shows
     * the new model.
     */
    private AntReferenceDataModel         referenceDataModel;

    private Group                         groupReference;

    private Button                        buttonAdd;
    private Button                        buttonModify;
    private Button                        buttonDelete;
    private Button                        buttonClear;
    private Button                        buttonUp;
    private Button                        buttonDown;
    private TableViewer                   tableViewer;
    private Button                        buttonRefresh;

    /**
     * wizardPage is stored before createContents runs, and createContents builds the table,
     * buttons and a model of its own, so every field is set once construction returns.
     */
    public AntReferenceGroup(IWizardPage wizardPage, Composite parent, int style)
    {
        super(parent, style);
        this.wizardPage = wizardPage;
        createContents();
    }

    private void createContents()
    {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(gd);

        groupReference = new Group(this, SWT.NONE);
        groupReference.setText("Project references");
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        groupReference.setLayoutData(gd);
        // two columns: the reference table and the button panel
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginTop = 10;
        gridLayout.marginBottom = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;
        gridLayout.numColumns = 2;
        groupReference.setLayout(gridLayout);

        // container for the  data
        referenceDataModel = new AntReferenceDataModel();
        // The model has to exist before this call, because createTableViewer passes it to the
        // viewer as input.
        createTableViewer(groupReference);

        // Second grid column of the group: the buttons are stacked in one column and kept at the
        // top.
        Composite groupReferenceControl = new Composite(groupReference, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
        groupReferenceControl.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        groupReferenceControl.setLayout(gridLayout);

        buttonAdd = new Button(groupReferenceControl, SWT.PUSH);
        buttonAdd.setText("&Add");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.CENTER;
        gd.minimumWidth = 100;
        buttonAdd.setLayoutData(gd);
        // Add starts with focus and, like Clear and Refresh, is enabled because it needs no
        // selected row.
        buttonAdd.setFocus();
        buttonAdd.setEnabled(true);
        buttonAdd.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                processAddButton();
            }
        });

        buttonModify = new Button(groupReferenceControl, SWT.PUSH);
        buttonModify.setText("&Modify");
        buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Modify, Delete, Up and Down start disabled and are turned on only by setButtonStatus
        // once a row is selected.
        buttonModify.setEnabled(false);
        buttonModify.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processModifyButton();
            }
        });

        buttonDelete = new Button(groupReferenceControl, SWT.PUSH);
        buttonDelete.setText("&Delete");
        buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDelete.setEnabled(false);
        buttonDelete.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processDeleteButton();
            }
        });

        buttonUp = new Button(groupReferenceControl, SWT.PUSH);
        buttonUp.setText("&Up");
        buttonUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonUp.setEnabled(false);
        buttonUp.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processUpButton();
            }
        });

        buttonDown = new Button(groupReferenceControl, SWT.PUSH);
        // The mnemonic is on w because &Delete already uses D.
        buttonDown.setText("Do&wn");
        buttonDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDown.setEnabled(false);
        buttonDown.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processDownButton();
            }
        });

        buttonClear = new Button(groupReferenceControl, SWT.PUSH);
        buttonClear.setText("&Clear");
        buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonClear.setEnabled(true);
        buttonClear.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processClearButton();
            }
        });

        buttonRefresh = new Button(groupReferenceControl, SWT.PUSH);
        buttonRefresh.setText("&Refresh");
        buttonRefresh.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonRefresh.setEnabled(true);
        buttonRefresh.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processRefreshButton();
            }
        });
    }

    /**
     * Builds the table inside its own composite so TableColumnLayout can divide the width. The
     * three arrays are parallel, one entry per column, and the loop runs over columnAligments.
     * Weights 20 and 40 give the project column twice the share of the number column, with minimum
     * widths of 50 and 100 pixels.
     */
    private void createTableViewer(Composite composite)
    {
        Composite tableViewerComposite = new Composite(composite, SWT.NONE);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableViewerComposite.setLayout(tableColumnLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableViewerComposite.setLayoutData(gridData);

        int[] columnAligments =
        {
            SWT.LEFT, SWT.LEFT
        };
        ColumnWeightData[] columnWeightDatas =
        {
            new ColumnWeightData(20, 50, true), new ColumnWeightData(40, 100, true)
        };
        // column titles
        String[] columnNamesTable =
        {
            "Number", "Referenced Project"
        };

        // SWT.SINGLE limits the table to one selected row, so getSelectionIndex identifies the row
        // every handler works on.
        tableViewer = new TableViewer(tableViewerComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true); // Visible lines
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        table.setLayoutData(gridData);

        for (int i = 0; i < columnAligments.length; i++)
        {
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
            column.getColumn().setText(columnNamesTable[i]);
            column.getColumn().setAlignment(columnAligments[i]);
            tableColumnLayout.setColumnData(column.getColumn(), columnWeightDatas[i]);
        }

        // editTableEntry reads the project name from column index 1, so the label provider must
        // put the name in the second column.
        this.tableViewer.setLabelProvider(new AntReferenceLabelProvider(this.tableViewer));
        this.tableViewer.setContentProvider(new AntReferenceContentProvider());

        this.tableViewer.setInput(this.referenceDataModel);

        // Updates the buttons only when a row is selected. When the selection is cleared the
        // buttons keep their last state.
        this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                if (table
                        .getSelectionIndex() >= 0)
                {
                    setButtonStatus(table.getItem(table.getSelectionIndex()));
                }
            }
        });

        // Default selection is also routed to setButtonStatus, so the buttons match the row it
        // leaves selected.
        table.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                if (table.getSelectionIndex() >= 0)
                {
                    setButtonStatus(table.getItem(table.getSelectionIndex()));
                }
            }

            public void widgetSelected(SelectionEvent e)
            {
            }
        });

        // A double-click opens the same edit dialog as the Modify button.
        table.addMouseListener(new MouseListener()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                processDoubleClick();
            }

            public void mouseDown(MouseEvent e)
            {
            }

            public void mouseUp(MouseEvent e)
            {
            }
        });
    }

    /**
     * Passing true resets to the no-selection state whatever row is selected: Add, Clear and
     * Refresh are enabled and the row buttons are disabled. Passing false disables the whole
     * group.
     */
    public void enableDisable(boolean enable)
    {
        if (enable)
        {
            this.groupReference.setEnabled(true);
            this.table.setEnabled(true);
            this.buttonAdd.setEnabled(true);
            this.buttonModify.setEnabled(false);
            this.buttonDelete.setEnabled(false);
            this.buttonClear.setEnabled(true);
            this.buttonUp.setEnabled(false);
            this.buttonDown.setEnabled(false);
            this.buttonRefresh.setEnabled(true);
        }
        else
        {
            this.groupReference.setEnabled(false);
            this.table.setEnabled(false);
            this.buttonAdd.setEnabled(false);
            this.buttonModify.setEnabled(false);
            this.buttonDelete.setEnabled(false);
            this.buttonClear.setEnabled(false);
            this.buttonUp.setEnabled(false);
            this.buttonDown.setEnabled(false);
            this.buttonRefresh.setEnabled(false);
        }
    }

    /**
     * Enables the row buttons from the selected index. For example, with three rows, index 0
     * enables Down only, index 2 enables Up only, and index 1 enables both. With a single row
     * neither Up nor Down is enabled.
     */
    private void setButtonStatus(TableItem tableItem)
    {
        buttonAdd.setEnabled(true);
        buttonModify.setEnabled(true);
        buttonClear.setEnabled(true);
        buttonDelete.setEnabled(true);
        buttonUp.setEnabled(false);
        buttonDown.setEnabled(false);
        int selection = table.getSelectionIndex();
        if (selection > 0)
        {
            buttonUp.setEnabled(true);
        }
        if (selection < table.getItemCount() - 1)
        {
            buttonDown.setEnabled(true);
        }
        this.buttonRefresh.setEnabled(true);
    }

    /**
     * Opens the dialog only if a row is selected, since a double-click can land below the last
     * row.
     */
    private void processDoubleClick()
    {
        int selection = table
                .getSelectionIndex();
        if (selection >= 0)
        {
            processModifyButton();
        }
    }

    /**
     * Moves the selected entry up by swapping the contents of the two data objects with copyFrom,
     * not by reordering the model. A copy is saved first because the first copyFrom overwrites the
     * selected entry. This relies on setButtonStatus enabling Up only for an index above 0. For
     * example, selection 2 swaps rows 2 and 1, and row 1 becomes selected.
     */
    private void processUpButton()
    {
        int selection = table
                .getSelectionIndex();
        AntReferenceData referenceData = (AntReferenceData) table.getItem(selection).getData();
        AntReferenceData referenceDataSave = new AntReferenceData(referenceData);

        AntReferenceData referenceDataPrev = (AntReferenceData) table.getItem(selection - 1).getData();

        referenceData.copyFrom(referenceDataPrev);
        referenceDataPrev.copyFrom(referenceDataSave);

        setReferenceChanged(true);
        dataItemSelection(selection - 1);
    }

    /**
     * Mirror of processUpButton. It relies on Down being enabled only when a following row exists,
     * because it reads the item at selection + 1.
     */
    private void processDownButton()
    {
        int selection = table
                .getSelectionIndex();
        AntReferenceData referenceData = (AntReferenceData) table.getItem(selection).getData();
        AntReferenceData referenceDataSave = new AntReferenceData(referenceData);

        AntReferenceData referenceDataNext = (AntReferenceData) table.getItem(selection + 1).getData();
        referenceData.copyFrom(referenceDataNext);
        referenceDataNext.copyFrom(referenceDataSave);

        setReferenceChanged(true);
        dataItemSelection(selection + 1);
    }

    /**
     * Selects the last row after the dialog closes whether it was confirmed or cancelled. With an
     * empty model, dataItemSelection selects nothing.
     */
    private void processAddButton()
    {
        editTableEntry(null, "Add New Reference");
        dataItemSelection(getReferenceDataModel().size() - 1);
    }

    private void processModifyButton()
    {
        if (table.getSelectionCount() > 0)
        {
            editTableEntry(table.getItem(table.getSelectionIndex()), "Modify Reference");
        }
    }

    /**
     * Removes the selected entry and selects the row before it. Deleting row 0 passes -1, which
     * selects nothing. If the table then has no selection, the buttons are reset to the
     * no-selection state.
     */
    private void processDeleteButton()
    {
        if (table.getSelectionCount() > 0)
        {
            int firstSelection = table.getSelectionIndex();
            TableItem tableItem = table.getItem(firstSelection);
            getReferenceDataModel().removeReferenceData((AntReferenceData) tableItem.getData());
            setReferenceChanged(true);
            dataItemSelection(firstSelection - 1);
            if (table.getSelectionIndex() < 0)
            {
                enableDisable(true);
            }
        }
    }

    /**
     * Empties the model and resets the buttons, since no row can remain selected.
     */
    private void processClearButton()
    {
        getReferenceDataModel().removeAll();
        enableDisable(true);
        setReferenceChanged(true);
    }

    /**
     * Hands the wizard's referenced projects to the model and marks the list changed, even if
     * addProjectList added nothing.
     */
    private void processRefreshButton()
    {
        getReferenceDataModel().addProjectList(((NewAntWizard) this.getWizardPage().getWizard()).getReferencedProjects());
        setReferenceChanged(true);
    }

    public boolean isReferenceChanged()
    {
        return referenceChanged;
    }

    /**
     * Passing false only stores the flag. Passing true also raises dialogChanged and sends a
     * synthetic SWT.Modify event with this group as its widget to the listener, if one is
     * registered.
     */
    private void setReferenceChanged(boolean referenceChanged)
    {
        this.referenceChanged = referenceChanged;
        if (referenceChanged)
        {
            setDialogChanged(referenceChanged);
            if (listener != null)
            {
                Event changeEvent = new Event();
                changeEvent.type = SWT.Modify;
                changeEvent.widget = this;
                listener.handleEvent(changeEvent);
            }
        }
    }

    /**
     * Clamps the index to the last row of the model before selecting it. For example, with three
     * entries index 5 becomes 2, and with an empty model or a negative index nothing is selected.
     * It assumes table rows match the model's entries one to one.
     */
    private void dataItemSelection(int index)
    {
        int new_index = index;
        if (new_index > getReferenceDataModel().size() - 1)
        {
            new_index = getReferenceDataModel().size() - 1;
        }
        if (new_index >= 0)
        {
            TableItem tableItem = table.getItem(new_index);
            table.setSelection(tableItem);
            setButtonStatus(tableItem);
        }
    }

    /**
     * Opens the dialog with one value: the project name from the row's second column, or an empty
     * string when item is null (add). On OK, an existing row's data object is edited in place. A
     * new entry is numbered one above the model's current maximum, so a maximum of 4 gives 5.
     * Cancel changes nothing, and the method returns true in either case.
     */
    private Boolean editTableEntry(TableItem item, String title)
    {
        String[] values = new String[1];
        for (int i = 0; i < values.length; i++)
        {
            if (item != null)
            {
                values[i] = item.getText(i + 1);
            }
            else
            {
                values[i] = "";
            }
        }
        AntReferenceDataDialog dialog = new AntReferenceDataDialog(this, this.getShell(), title, values);

        if (dialog.open() == Window.OK)
        {
            values = dialog.getResult();
            if (item != null)
            {
                AntReferenceData referenceData = (AntReferenceData) item.getData();
                referenceData.setProjectName(values[0]);
            }
            else
            {
                getReferenceDataModel().addReferenceData(
                        new AntReferenceData(getReferenceDataModel().getMaxNr() + 1, values[0]));
            }
            setReferenceChanged(true);
        }

        return true;
    }

    public IWizardPage getWizardPage()
    {
        return wizardPage;
    }

    public boolean isDialogChanged()
    {
        return dialogChanged;
    }

    private void setDialogChanged(boolean dialogChanged)
    {
        this.dialogChanged = dialogChanged;
    }

    /**
     * checkWidget makes the call fail on a disposed widget or from a thread other than the UI
     * thread. A null listener raises SWT.ERROR_NULL_ARGUMENT, and any earlier listener is
     * replaced.
     */
    public void addModifyListener(Listener listener)
    {
        checkWidget();
        if (listener == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        this.listener = listener;
    }

    /**
     * Can only be called after construction, because it needs the viewer built by
     * createTableViewer. It does not mark the references as changed.
     */
    public void setReferenceDataModel(AntReferenceDataModel referenceDataModel)
    {
        this.referenceDataModel = referenceDataModel;
        this.tableViewer.setInput(this.referenceDataModel);
    }

    public AntReferenceDataModel getReferenceDataModel()
    {
        return referenceDataModel;
    }
}
