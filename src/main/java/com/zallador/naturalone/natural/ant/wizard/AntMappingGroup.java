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
 * This class represents a group containing table for selection of mapping.
 */
public class AntMappingGroup extends Composite {

	private boolean dialogChanged;
	private Group groupMapping;
	private Listener listener;
	private Button buttonAdd;
	private Button buttonModify;
	private Button buttonDelete;
	private Button buttonClear;
	private Button buttonUp;
	private Button buttonDown;
	private Table table;
	private TableViewer tableViewer;
	private AntMappingDataModel mappingDataModel;
	private Button buttonRefresh;
	private IWizardPage wizardPage = null;
	private boolean mappingChanged = false;

	/**
	 * This is the constructor of this class.
	 * 
	 * @param wizardPage
	 *            the page used for information exchange
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            additional flags for the new composite
	 */
	public AntMappingGroup(IWizardPage wizardPage, Composite parent, int style) {
		super(parent, style);
		this.wizardPage = wizardPage;
		createContents();
	}

	/**
	 * This is the after-construction method used to do additional initializations.
	 */
	private void createContents() {
		GridData gd;

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginTop = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(gd);

		groupMapping = new Group(this, SWT.NONE);
		groupMapping.setText("Mappings");
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupMapping.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		// Two columns: the table on the left and the button column on the right.
		gridLayout.numColumns = 2;
		groupMapping.setLayout(gridLayout);

		// Must be created before createTableViewer, which passes this model to setInput.
		mappingDataModel = new AntMappingDataModel();

		// table viewer
		createTableViewer(groupMapping);

		// control buttons
		Composite groupMappingControl = new Composite(groupMapping, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
		groupMappingControl.setLayoutData(gd);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		groupMappingControl.setLayout(gridLayout);

		buttonAdd = new Button(groupMappingControl, SWT.PUSH);
		buttonAdd.setText("&Add");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.CENTER;
		gd.minimumWidth = 100;
		buttonAdd.setLayoutData(gd);
		buttonAdd.setFocus();
		buttonAdd.setEnabled(true);
		buttonAdd.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// dummy implementation because the interface SelectionListener is used
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				processAddButton();
			}

		});

		buttonModify = new Button(groupMappingControl, SWT.PUSH);
		buttonModify.setText("&Modify");
		buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonModify.setEnabled(false);
		buttonModify.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				processModifyButton();
			}
		});

		buttonDelete = new Button(groupMappingControl, SWT.PUSH);
		buttonDelete.setText("&Delete");
		buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonDelete.setEnabled(false);
		buttonDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				processDeleteButton();
			}
		});

		buttonUp = new Button(groupMappingControl, SWT.PUSH);
		buttonUp.setText("&Up");
		buttonUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonUp.setEnabled(false);
		buttonUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				processUpButton();
			}
		});

		buttonDown = new Button(groupMappingControl, SWT.PUSH);
		buttonDown.setText("Do&wn");
		buttonDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonDown.setEnabled(false);
		buttonDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				processDownButton();
			}
		});

		buttonClear = new Button(groupMappingControl, SWT.PUSH);
		buttonClear.setText("&Clear");
		buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonClear.setEnabled(true);
		buttonClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				processClearButton();
			}
		});

		buttonRefresh = new Button(groupMappingControl, SWT.PUSH);
		buttonRefresh.setText("&Refresh");
		buttonRefresh.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonRefresh.setEnabled(true);
		buttonRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				processRefreshButton();
			}
		});

	}

	/**
	 * Creates table viewer.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	private void createTableViewer(Composite composite) {
		GridData gridData;
		Composite tableViewerComposite = new Composite(composite, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableViewerComposite.setLayout(tableColumnLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableViewerComposite.setLayoutData(gridData);

		int[] columnAligments = { SWT.LEFT, SWT.LEFT, SWT.LEFT };
		// Weights 20:40:40 split the width after the 50/100/100 minimums are met. A 500-pixel
		// table gives roughly 100/200/200.
		ColumnWeightData[] columnWeightDatas = { new ColumnWeightData(20, 50, true),
				new ColumnWeightData(40, 100, true), new ColumnWeightData(40, 100, true) };
		String[] columnNamesTable = { "Number", "Workspace Name", "Target Name" };

		// SWT.SINGLE allows at most one selected row, which every getSelectionIndex call in this
		// class relies on.
		tableViewer = new TableViewer(tableViewerComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		table.setLayoutData(gridData);
		// create the columns
		for (int i = 0; i < columnAligments.length; i++) {
			TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setText(columnNamesTable[i]);
			column.getColumn().setAlignment(columnAligments[i]);
			tableColumnLayout.setColumnData(column.getColumn(), columnWeightDatas[i]);
		}

		tableViewer.setLabelProvider(new AntMappingLabelProvider(tableViewer));
		tableViewer.setContentProvider(new AntMappingContentProvider());
		tableViewer.setInput(this.mappingDataModel);

		// listener for tableViewer events
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Selection events also arrive when the selection is cleared. The guard skips that
				// case, so the buttons keep their previous state.
				if (table.getSelectionIndex() >= 0) {
					setButtonStatus(table.getItem(table.getSelectionIndex()));
				}
			}
		});
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection (Enter or double-click) refreshes the button states as well.
				if (table.getSelectionIndex() >= 0) {
					setButtonStatus(table.getItem(table.getSelectionIndex()));
				}
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// not used
			}
		});
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				processDoubleClick();
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// nothing to do
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// nothing to do
			}
		});
	}

	/**
	 * Enables/disables the complete group.
	 * 
	 * @param en
	 *            if set to true the group is enabled, disabled otherwise
	 */
	public void enableDisable(boolean en) {
		if (en) {
			// enable group
			groupMapping.setEnabled(true);
			table.setEnabled(true);
			buttonAdd.setEnabled(true);
			// Enabling resets the selection-dependent buttons to disabled, whatever row is
			// currently selected.
			buttonModify.setEnabled(false);
			buttonDelete.setEnabled(false);
			buttonClear.setEnabled(true);
			buttonUp.setEnabled(false);
			buttonDown.setEnabled(false);
			buttonRefresh.setEnabled(true);
		} else {
			// disable group
			groupMapping.setEnabled(false);
			table.setEnabled(false);
			buttonAdd.setEnabled(false);
			buttonModify.setEnabled(false);
			buttonDelete.setEnabled(false);
			buttonClear.setEnabled(false);
			buttonUp.setEnabled(false);
			buttonDown.setEnabled(false);
			buttonRefresh.setEnabled(false);
		}
	}

	/**
	 * Sets the button status according to the selected data in the table viewer.
	 * 
	 * @param tableItem
	 *            the selected table item
	 */
	private void setButtonStatus(TableItem tableItem) {
		buttonAdd.setEnabled(true);
		buttonModify.setEnabled(true);
		buttonClear.setEnabled(true);
		buttonDelete.setEnabled(true);
		buttonUp.setEnabled(false);
		buttonDown.setEnabled(false);

		int selection = table.getSelectionIndex();
		// Up is enabled only below the first row, and Down only above the last row. A single row
		// enables neither.
		if (selection > 0) {
			buttonUp.setEnabled(true);
		}

		if (selection < table.getItemCount() - 1) {
			buttonDown.setEnabled(true);
		}
		buttonRefresh.setEnabled(true);
	}

	/**
	 * Called if the user double-clicks a table entry.
	 */
	private void processDoubleClick() {
		int selection = table.getSelectionIndex();

		if (selection >= 0) {
			processModifyButton();
		}
	}

	/**
	 * Method processUpButton.
	 */
	private void processUpButton() {
		int selection = table.getSelectionIndex();
		// Row 0 has nothing above it, and -1 means no row is selected, so in both cases there is
		// nothing to swap.
		if (selection <= 0) {
			return;
		}
		AntMappingData mappingData = (AntMappingData) table.getItem(selection).getData();
		AntMappingData mappingDataSave = new AntMappingData(mappingData);
		AntMappingData mappingDataPrev = (AntMappingData) table.getItem(selection - 1).getData();

		// The rows swap contents through copyFrom rather than moving objects in the model. The
		// copy taken first is required, because mappingData is overwritten on this line; without
		// it both rows would end up holding the previous row's values.
		mappingData.copyFrom(mappingDataPrev);
		mappingDataPrev.copyFrom(mappingDataSave);

		setMappingChanged(true);
		dataItemSelection(selection - 1);
	}

	/**
	 * Method processDownButton.
	 */
	private void processDownButton() {
		int selection = table.getSelectionIndex();
		// Returns when nothing is selected or the last row is selected. With 3 items, index 2 is
		// last and 2 >= 3 - 1 returns.
		if (selection < 0 || selection >= table.getItemCount() - 1) {
			return;
		}
		AntMappingData mappingData = (AntMappingData) table.getItem(selection).getData();
		AntMappingData mappingDataSave = new AntMappingData(mappingData);
		AntMappingData mappingDataNext = (AntMappingData) table.getItem(selection + 1).getData();

		// Swaps contents the same way as processUpButton; the saved copy keeps the original values
		// of the selected row.
		mappingData.copyFrom(mappingDataNext);
		mappingDataNext.copyFrom(mappingDataSave);

		setMappingChanged(true);
		dataItemSelection(selection + 1);
	}

	/**
	 * Processes Add button event.
	 */
	private void processAddButton() {

		editTableEntry(null, "Add New Mapping");
		// Assumes the new entry is appended at the end of the model and selects the last row. This
		// also runs when the dialog is cancelled. On an empty model the index is -1 and nothing is
		// selected.
		dataItemSelection(getMappingDataModel().size() - 1);

	}

	/**
	 * Processes Modify button event.
	 */
	private void processModifyButton() {
		if (table.getSelectionCount() > 0) {
			editTableEntry(table.getItem(table.getSelectionIndex()), "Modify Mapping");
		}
	}

	/**
	 * Processes the Delete button event.
	 */
	private void processDeleteButton() {
		if (table.getSelectionCount() > 0) {
			int firstSelection = table.getSelectionIndex();
			TableItem tableItem = table.getItem(firstSelection);
			this.getMappingDataModel().removeMappingData((AntMappingData) tableItem.getData());
			setMappingChanged(true);
			// Selects the row above the deleted one. Deleting row 0 passes -1, which leaves the
			// table without a new selection.
			dataItemSelection(firstSelection - 1);
		}
	}

	/**
	 * Processes the Clear button event.
	 */
	private void processClearButton() {
		this.getMappingDataModel().removeAll();
		// Marks the mapping as changed even when the model was already empty.
		setMappingChanged(true);
	}

	/**
	 * Processes the Refresh button event.
	 */
	private void processRefreshButton() {
		// Assumes the page belongs to a NewAntWizard; any other wizard causes a ClassCastException
		// here.
		for (String project : ((NewAntWizard) getWizardPage().getWizard())
				.getReferencedProjectsFromDataModel(true)) {
			getMappingDataModel().addDefaultStringList(((NewAntWizard) getWizardPage().getWizard()).getNaturalLibraries(project));
		}
		// Marks the mapping as changed even when the refresh added nothing.
		setMappingChanged(true);
	}

	/**
	 * Returns indicator if the Mapping group is changed.
	 * 
	 * @return true if Mapping is changed, false otherwise
	 */
	public boolean isMappingChanged() {
		return this.mappingChanged;
	}

	/**
	 * Fires event if something is changed.
	 * 
	 * @param b
	 *            if set to true change event is fired
	 */
	private void setMappingChanged(boolean b) {
		// Only true triggers side effects. False clears mappingChanged but leaves dialogChanged
		// and fires no event.
		mappingChanged = b;
		if (b) {
			// setDialogChanged is called only from here and only with true, so once set,
			// dialogChanged stays true for the life of this group.
			setDialogChanged(b);
			if (listener != null) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Modify;
				changeEvent.widget = this;
				// Only the single listener stored by addModifyListener is notified, with an
				// SWT.Modify event whose widget is this group.
				listener.handleEvent(changeEvent);
			}
		}

	}

	/**
	 * Method dataItemSelection.
	 * 
	 * @param selectionIndex
	 *            the selection index
	 */
	private void dataItemSelection(int selectionIndex) {
		int index = selectionIndex;
		// Clamps the index to the last row: with 3 entries a request for 5 selects index 2.
		if (index > getMappingDataModel().size() - 1) {
			index = getMappingDataModel().size() - 1;
		}
		// A negative index (empty model, or the first row deleted) changes neither the selection
		// nor the button states.
		if (index >= 0) {
			TableItem tableItem = table.getItem(index);
			table.setSelection(tableItem);
			setButtonStatus(tableItem);
		}
	}

	/**
	 * Creates table viewer entries.
	 * 
	 * @param tableItem
	 *            the table item to be modified
	 * @param dialogTitle
	 *            the title for the edit dialog
	 * @return always true
	 */
	private Boolean editTableEntry(TableItem tableItem, String dialogTitle) {

		String[] values = new String[2];

		for (int count = 0; count < values.length; count++) {
			if (tableItem != null) {
				// Column 0 holds the number, so text columns 1 and 2 supply the workspace and
				// target names as values[0] and values[1].
				values[count] = tableItem.getText(count + 1);
			} else {
				values[count] = "";
			}
		}

		AntMappingDataDialog dlg = new AntMappingDataDialog(this, getShell(), dialogTitle, values);
		if (dlg.open() == Window.OK) {
			values = dlg.getResult();

			if (tableItem != null) {
				AntMappingData mappingData = (AntMappingData) tableItem.getData();
				mappingData.setSourceName(values[0]);
				mappingData.setDestinationName(values[1]);

			} else {
				getMappingDataModel().addMappingData(
						new AntMappingData(getMappingDataModel().getMaxNr() + 1, values[0], values[1]));
			}
			setMappingChanged(true);
		}
		// The result is always true; callers in this class ignore it.
		return true;
	}

	/**
	 * Method getWizardPage.
	 * 
	 * @return IWizardPage
	 */
	public IWizardPage getWizardPage() {
		return wizardPage;
	}

	/**
	 * Indicates if the mapping page must be updated.
	 * 
	 * @return true if dialog is changed
	 */
	public boolean isDialogChanged() {
		return this.dialogChanged;
	}

	/**
	 * Sets the dialog changed indicator.
	 * 
	 * @param ch
	 *            true if the dialog is changed
	 */
	private void setDialogChanged(boolean ch) {
		dialogChanged = ch;
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when mapping data changed.
	 * 
	 * @param aListener
	 *            the listener event to be passed
	 */
	public void addModifyListener(final Listener aListener) {
		checkWidget();
		if (aListener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// Replaces any earlier listener; only one is kept. checkWidget and the null check throw
		// before anything is stored.
		this.listener = aListener;
	}

	/**
	 * General set method.
	 * 
	 * @param mappingDataModel
	 *            the data model which has to be shown by the table
	 */
	public void setMappingDataModel(AntMappingDataModel mappingDataModel) {
		this.mappingDataModel = mappingDataModel;
		// The viewer keeps showing the old model until setInput is called with the new one.
		this.tableViewer.setInput(this.mappingDataModel);
	}

	/**
	 * General get method.
	 * 
	 * @return the data model to create the table viewer
	 */
	public AntMappingDataModel getMappingDataModel() {
		return mappingDataModel;
	}
}
