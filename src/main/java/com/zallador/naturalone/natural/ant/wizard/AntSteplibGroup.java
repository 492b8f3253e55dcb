/*
 * An SWT composite for an Ant wizard page that edits an ordered list of steplib entries (name,
 * DBID, FNR) and a *STEPLIB value. It works in one of two modes: per library when the secured
 * checkbox is on, or for the project through the map entry under the empty key. The models live in
 * a map held by the NewAntWizard, and the group swaps which model the table viewer shows when the
 * combo or checkbox changes. The buttons and double click edit the model's AntSteplibData objects
 * in place, keeping filled entries together at the top. Edits set change flags and notify the one
 * registered listener, and initialize() loads the first view.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntDialogs;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Ant steplib group
 * 
 */
public class AntSteplibGroup extends Composite {

	/** wizard page */
	private IWizardPage wizardPage = null;

	/** the Steplib view has changed */
	private boolean steplibChanged = false;

	/** the Steplib view NSV has changed */
	private boolean steplibNSVChanged = false;

	/** the currently selected dialog has changed */
	private boolean dialogChanged;

	/** listener for any change */
	private Listener listener;

	/** group for the Steplibs */
	private Group groupSteplib;

	/**
	 * Holds the *STEPLIB value of the current model; each edit is written straight into that model
	 * by steplibNSVChanged().
	 */
	private Text textSteplibNSV;

	/**
	 * Enabled only in secured mode, together with comboLibrary.
	 */
	private Label labelLibrary;

	/**
	 * Read-only list of the project's library names; its text is the key used to fetch a model
	 * from the wizard's map.
	 */
	private Combo comboLibrary;

	/**
	 * Rebuilds the library list; disabled until toggleSecurity switches to secured mode.
	 */
	private Button buttonRefreshLibraryList;

	/** table of all steplibs */
	private Table table;

	/** secured (NSC) server environment */
	private Button buttonSecurity;

	/** model data */
	private AntSteplibDataModel steplibDataModel;

	/** actual number of max steplib entries */
	private int maxSteplibs = 8;

	/**
	 * Called from setSteplibDataModel with the loaded model's getSteplibCount(), so the field
	 * follows the current model after the initial 8.
	 */
	public void setMaxSteplibs(int maxSteplibs) {
		this.maxSteplibs = maxSteplibs;
	}

	/** add button */
	private Button buttonAdd;

	/** modify button */
	private Button buttonModify;

	/** delete button */
	private Button buttonDelete;

	/** clear button */
	private Button buttonClear;

	/** up button */
	private Button buttonUp;

	/** down button */
	private Button buttonDown;

	/** table viewer containing the Steplib data */
	private TableViewer tableViewer;

	/**
	 * Create the composite.
	 * 
	 * @param wizardPage
	 *            the wizard page
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public AntSteplibGroup(IWizardPage wizardPage, Composite parent, int style) {
		// The page is stored before the controls are built because every handler created in
		// createContents reaches the wizard through it.
		super(parent, style);
		this.wizardPage = wizardPage;
		createContents();
	}

	/**
	 * @return the naturalProject
	 */
	private INaturalProject getNaturalProject() {
		// The page must belong to a NewAntWizard, or the cast fails.
		return ((NewAntWizard) getWizardPage().getWizard()).getNaturalProject();
	}

	public IWizardPage getWizardPage() {
		return wizardPage;
	}

	/**
	 * Create contents of the group.
	 */
	private void createContents() {

		// Two columns: the checkbox and the steplib group each span both, so they stack
		// vertically.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginTop = 0;
		layout.marginBottom = 100;
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 25;
		layout.numColumns = 2;

		setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(gd);

		// secured server environment
		buttonSecurity = new Button(this, SWT.CHECK);
		buttonSecurity.setText("Secured environment");
		buttonSecurity.setToolTipText("Select when the project is in a secured (NSC) server environment");
        buttonSecurity.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		buttonSecurity.setLayoutData(gd);

		// Passing true makes a switch into project mode copy the current *STEPLIB value into the
		// project entry.
		buttonSecurity.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				toggleSecurity(true);
			}
		});

		groupSteplib = new Group(this, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		groupSteplib.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.numColumns = 2;
		groupSteplib.setLayout(gridLayout);

		// library selection
		Composite compositeLibrary = new Composite(groupSteplib, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 20;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		compositeLibrary.setLayout(gridLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		compositeLibrary.setLayoutData(gd);

		labelLibrary = new Label(compositeLibrary, SWT.NONE);
		labelLibrary.setText("Library:");

		comboLibrary = new Combo(compositeLibrary, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.LEFT;
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 200;
		comboLibrary.setLayoutData(gd);
		comboLibrary.setTextLimit(8);
		// Runs on every text change, so a library picked from the list loads that library's model
		// and *STEPLIB value.
		comboLibrary.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				processComboSelection();
			}
		});

		comboLibrary.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Whitespace-only text inserted at position 0 is dropped, and all inserted text is
				// upper-cased: " " at the start becomes nothing, and "lib" becomes "LIB".
				if (e.start == 0 && e.text.trim().length() == 0) {
					e.text = "";
				}
				e.text = e.text.toUpperCase();
			}
		});

		buttonRefreshLibraryList = new Button(compositeLibrary, SWT.PUSH);
		buttonRefreshLibraryList.setText("Refresh Library List");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.CENTER;
		gd.minimumWidth = 120;
		buttonRefreshLibraryList.setLayoutData(gd);
		buttonRefreshLibraryList.setEnabled(false);

		buttonRefreshLibraryList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    processRefreshLibraryListButton();
			}
		});

		// create the library steplib list
		steplibDataModel = new AntSteplibDataModel(maxSteplibs);
		// The *STEPLIB row is created first and spans both columns; the table then takes the left
		// column and the button column the right one.
		createControlsSteplibNSV(groupSteplib);
		createTableViewer(groupSteplib);

		// steplib control
		Composite groupSteplibControl = new Composite(groupSteplib, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
		groupSteplibControl.setLayoutData(gd);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		groupSteplibControl.setLayout(gridLayout);

		// add
		buttonAdd = new Button(groupSteplibControl, SWT.PUSH);
		// Add and Clear start enabled because they need no selection; Modify, Delete, Up and Down
		// wait for setButtonStatus.
		buttonAdd.setText("&Add");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.CENTER;
		gd.minimumWidth = 100;
		buttonAdd.setLayoutData(gd);
		buttonAdd.setFocus();
		buttonAdd.setEnabled(true);

		buttonAdd.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e) {
				processAddButton();
			}
		});

		// modify
		buttonModify = new Button(groupSteplibControl, SWT.PUSH);
		buttonModify.setText("&Modify");
		buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonModify.setEnabled(false);

		buttonModify.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processModifyButton();
			}
		});

		// delete
		buttonDelete = new Button(groupSteplibControl, SWT.PUSH);
		buttonDelete.setText("&Delete");
		buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonDelete.setEnabled(false);

		buttonDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processDeleteButton();
			}
		});

		// up
		buttonUp = new Button(groupSteplibControl, SWT.PUSH);
		buttonUp.setText("&Up");
		buttonUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonUp.setEnabled(false);

		buttonUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processUpButton();
			}
		});

		// down
		buttonDown = new Button(groupSteplibControl, SWT.PUSH);
		buttonDown.setText("Do&wn");
		buttonDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonDown.setEnabled(false);

		buttonDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processDownButton();
			}
		});

		// clear
		buttonClear = new Button(groupSteplibControl, SWT.PUSH);
		buttonClear.setText("&Clear");
		buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonClear.setEnabled(true);
		buttonClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processClearButton();
			}
		});

	}

	/**
	 * create the viewer table
	 * 
	 * @param composite
	 *            the composite
	 */
	private void createTableViewer(Composite composite) {

		Composite tableViewerComposite = new Composite(composite, SWT.NONE);

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableViewerComposite.setLayout(tableColumnLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableViewerComposite.setLayoutData(gridData);

		// The four arrays are parallel and indexed by column: Number, Name, DBID, FNR, with
		// weights 15/55/15/15 summing to 100 and minimum widths of 60, 100, 55 and 55 pixels.
		int[] columnAligments = new int[] { SWT.LEFT, SWT.LEFT, SWT.CENTER, SWT.CENTER };

		ColumnWeightData columnWeightDatas[] = { new ColumnWeightData(15, 60, true),
				new ColumnWeightData(55, 100, true), new ColumnWeightData(15, 55, true),
				new ColumnWeightData(15, 55, true) };

		String[] columnNamesTable = new String[] { "Number", "Name", "DBID", "FNR" };

		tableViewer = new TableViewer(tableViewerComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);

		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		table.setLayoutData(gridData);

		// The loop length comes from the alignment array, so all four arrays must keep the same
		// length.
		for (int i = 0; i < columnAligments.length; i++) {
			TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setText(columnNamesTable[i]);
			column.getColumn().setAlignment(columnAligments[i]);
			tableColumnLayout.setColumnData(column.getColumn(), columnWeightDatas[i]);
		}

		tableViewer.setLabelProvider(new AntSteplibLabelProvider(tableViewer));
		tableViewer.setContentProvider(new AntSteplibContentProvider());
		// The viewer shows the AntSteplibDataModel through the steplib content and label
		// providers; setSteplibDataModel later swaps this input.
		tableViewer.setInput(steplibDataModel);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				int index = table.getSelectionIndex();
				// A selection change to nothing gives -1 and leaves the buttons as they were.
				if (index == -1) {
					return;
				}
				setButtonStatus(table.getItem(index));
			}
		});

		table.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection (Enter or double click) refreshes the buttons for the selected
				// row.
				setButtonStatus(table.getItem(table.getSelectionIndex()));
			}

			public void widgetSelected(SelectionEvent e) {
				// nothing to do for single click
			}
		});

		table.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// Double click opens the add or modify dialog, depending on whether the row is
				// empty.
				processDoubleClick();
			}

			public void mouseDown(MouseEvent e) {
				// nothing to do
			}

			public void mouseUp(MouseEvent e) {
				// nothing to do
			}
		});

	}

	/**
	 * process combo selection
	 */
	protected void processComboSelection() {

		// The trimmed combo text must be a key of the wizard's map; that model is shown and its
		// *STEPLIB value copied into the text field.
		String comboText = comboLibrary.getText().trim();
		HashMap<String, AntSteplibDataModel> steplibModelMap = ((NewAntWizard) getWizardPage().getWizard())
				.getLibrarySteplibDataModels();
		setSteplibDataModel(steplibModelMap.get(comboText), steplibModelMap.get(comboText).getSteplibCount());
		setSteplibNSV(steplibModelMap.get(comboText).getSteplibNSV());

	}

	/**
	 * create the steplib nsv group and controls
	 * 
	 * @param parent
	 *            the parent
	 */
	private void createControlsSteplibNSV(Group parent) {

		Composite steplibNSVGroup = new Composite(parent, SWT.NONE);

		steplibNSVGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		steplibNSVGroup.setLayout(layout);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		steplibNSVGroup.setLayoutData(gd);

		// STEPLIB NSV
		Label label = new Label(steplibNSVGroup, SWT.NONE);
		// Label for the *STEPLIB value edited in the text field beside it.
		label.setText("*STEPLIB:");

		textSteplibNSV = new Text(steplibNSVGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.LEFT;
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 90;
		textSteplibNSV.setLayoutData(gd);
		// Eight characters at most, matching the library combo's limit.
		textSteplibNSV.setTextLimit(8);
		textSteplibNSV.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				steplibNSVChanged();
			}
		});

		// Same rule as the combo: a leading whitespace-only insert is dropped and everything is
		// upper-cased.
		textSteplibNSV.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.start == 0 && e.text.trim().length() == 0) {
					e.text = "";
				}
				e.text = e.text.toUpperCase();
			}
		});

		// Replaces the layout data set above, so this row spans both columns of the steplib group.
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		steplibNSVGroup.setLayoutData(gd);

	}

	/**
	 * the STEPLIB NSV has changed
	 */
	protected void steplibNSVChanged() {

		// Stores the trimmed text in the current model and raises the flags, but sends no event to
		// the modify listener.
		steplibDataModel.setSteplibNSV(textSteplibNSV.getText().trim());
		setSteplibNSVChanged(true);

	}

	/**
	 * set enable/disable for the control buttons
	 * 
	 * @param tableItem
	 *            the selected item
	 */
	private void setButtonStatus(TableItem tableItem) {

		// Rows with an empty name are free slots, so only Add and Clear make sense for them.
		AntSteplibData steplibData = (AntSteplibData) tableItem.getData();
		if (steplibData.getName().equalsIgnoreCase("")) {

			buttonAdd.setEnabled(true);
			buttonModify.setEnabled(false);
			buttonClear.setEnabled(true);

			buttonDelete.setEnabled(false);
			buttonDown.setEnabled(false);
			buttonUp.setEnabled(false);

		} else {

			buttonAdd.setEnabled(true);
			buttonModify.setEnabled(true);
			buttonClear.setEnabled(true);

			buttonDelete.setEnabled(true);
			int selection = table.getSelectionIndex();
			// Up needs a row above; the Down value set here is overwritten by the check below.
			if (selection > 0) {
				buttonDown.setEnabled(false);
				buttonUp.setEnabled(true);
			} else {
				buttonUp.setEnabled(false);
				buttonDown.setEnabled(true);
			}
			// Down is enabled only when a next row exists and holds an entry. With A, B and a
			// blank row, selecting B (index 1) enables Up but not Down, and selecting A enables
			// Down but not Up.
			if (selection >= table.getItemCount() - 1) {
				buttonDown.setEnabled(false);
			} else {
				// is the next line empty?
				AntSteplibData steplibDataNext = (AntSteplibData) table.getItem(selection + 1).getData();
				if (!steplibDataNext.getName().equals("")) {
					buttonDown.setEnabled(true);
				} else {
					buttonDown.setEnabled(false);
				}
			}

		}

	}

	/**
	 * toggle between library steplibs (secured environment) and project steplibs
	 */
	private void toggleSecurity(boolean toggled) {

		// In secured mode the combo is refilled from the wizard's project libraries and the first
		// one is loaded; otherwise the model under the empty key is loaded. Models are loaded only
		// when the map has entries.
		HashMap<String, AntSteplibDataModel> steplibModelMap = ((NewAntWizard) getWizardPage().getWizard())
				.getLibrarySteplibDataModels();

		if (buttonSecurity.getSelection()) {

			// The group title tells which set of steplibs the table is editing.
			groupSteplib.setText("Library Steplibs");
			labelLibrary.setEnabled(true);
			comboLibrary.setEnabled(true);
			comboLibrary.removeAll();
			buttonRefreshLibraryList.setEnabled(true);

			// Without project libraries the combo stays empty and the current model is kept.
			INaturalLibrary[] naturalLibraries = ((NewAntWizard) getWizardPage().getWizard()).getProjectLibraries();
			if (naturalLibraries != null && naturalLibraries.length > 0) {
				for (INaturalLibrary library : naturalLibraries) {
					comboLibrary.add(library.getName());
				}
				comboLibrary.setText(naturalLibraries[0].getName());
				if (steplibModelMap != null && steplibModelMap.size() > 0) {
					setSteplibDataModel(steplibModelMap.get(naturalLibraries[0].getName()), steplibModelMap
							.get(naturalLibraries[0].getName()).getSteplibCount());
					setSteplibNSV(steplibModelMap.get(naturalLibraries[0].getName()).getSteplibNSV());
				}
			}

		} else {

			groupSteplib.setText("Project Steplibs");
			labelLibrary.setEnabled(false);
			comboLibrary.setEnabled(false);
			// The combo is emptied and disabled, since project steplibs are not tied to a library.
			comboLibrary.removeAll();
			comboLibrary.setText("");
			buttonRefreshLibraryList.setEnabled(false);
			if (steplibModelMap != null && steplibModelMap.size() > 0) {
				// When the user switches, the *STEPLIB value of the model being left is copied into the
				// entry under the empty key. This carries the value shown in library mode over to
				// project mode; a loaded model keeps its own.
				if (toggled) steplibModelMap.get("").setSteplibNSV(getSteplibDataModel().getSteplibNSV());
				setSteplibDataModel(steplibModelMap.get(""), steplibModelMap.get("")
						.getSteplibCount());
				setSteplibNSV(steplibModelMap.get("").getSteplibNSV());
			}

		}

	}

	/**
	 * Uses the checkbox's current state with toggled false, so a model under the empty key keeps
	 * its own *STEPLIB value. Call it after the wizard has its libraries and model map.
	 */
	public void initialize() {
		toggleSecurity(false);
	}

	/**
	 * process double click
	 */
	private void processDoubleClick() {

		// On an empty row, Add is used; it edits the first empty row, which is not always the
		// clicked one.
		int selection = table.getSelectionIndex();
		AntSteplibData steplibData = (AntSteplibData) table.getItem(selection).getData();
		if (steplibData.getName().equals("")) {
			processAddButton();
		} else {
			processModifyButton();
		}

	}

	/**
	 * process up button
	 */
	private void processUpButton() {

		// Only the contents of the two rows are swapped; the objects keep their places. A copy of
		// the selected row is taken first because copyFrom overwrites it. The selection then
		// follows the entry to its new row.
		if (table.getSelectionCount() > 0 && table.getSelectionIndex() > 0) {

			int selection = table.getSelectionIndex();

			AntSteplibData steplibData = (AntSteplibData) table.getItem(selection).getData();
			AntSteplibData steplibDataSave = new AntSteplibData(steplibData);

			AntSteplibData steplibDataPrev = (AntSteplibData) table.getItem(selection - 1).getData();

			// An empty row above is never swapped, so blank slots stay below the entries.
			if (!steplibDataPrev.getName().equals("")) {

				steplibData.copyFrom(steplibDataPrev);
				steplibDataPrev.copyFrom(steplibDataSave);

				setSteplibChanged(true);
				dataItemSelection(selection - 1);

			}

		}

	}

	/**
	 * process down button
	 */
	private void processDownButton() {

		// getItem(selection + 1) needs a next row; setButtonStatus disables Down on the last row
		// and above a blank row.
		if (table.getSelectionCount() > 0) {

			int selection = table.getSelectionIndex();

			AntSteplibData steplibData = (AntSteplibData) table.getItem(selection).getData();
			if (!steplibData.getName().equals("")) {
				AntSteplibData steplibDataSave = new AntSteplibData(steplibData);
				// The copy saved on the line above holds the moving entry while copyFrom
				// overwrites the selected row with its neighbour.
				AntSteplibData steplibDataNext = (AntSteplibData) table.getItem(selection + 1).getData();
				steplibData.copyFrom(steplibDataNext);
				steplibDataNext.copyFrom(steplibDataSave);
				setSteplibChanged(true);
				dataItemSelection(selection + 1);

			}

		}

	}

	/**
	 * process add button
	 */
	private void processAddButton() {

		// Edits the first empty row. If the dialog is cancelled the row stays empty and
		// dataItemSelection selects the row above. When no row is empty, nothing happens.
		for (int i = 0; i < table.getItemCount(); i++) {
			TableItem tableItem = table.getItem(i);
			AntSteplibData steplibData = (AntSteplibData) tableItem.getData();
			if (steplibData.getName().equalsIgnoreCase("")) {
				editTableEntry(tableItem, "Add New Steplib");
				dataItemSelection(i);
				break;
			}
		}

	}

	/**
	 * process modify button
	 */
	private void processModifyButton() {

		// Opens the dialog on the selected row and, on OK, overwrites it in place.
		if (table.getSelectionCount() > 0) {
			editTableEntry(table.getItem(table.getSelectionIndex()), "Modify Steplib");
		}

	}

	/**
	 * process the delete button
	 */
	private void processDeleteButton() {

		// Blanks the selected row, then shifts each following entry up one row until the first
		// blank row. Example: with A, B, C and a blank row, deleting A sets row 0 to B and row 1
		// to C, blanks row 2, stops at row 3, and selects B.
		if (table.getSelectionCount() > 0) {

			int firstSelection = table.getSelectionIndex();

			TableItem tableItem = table.getItem(firstSelection);
			AntSteplibData steplibData = (AntSteplibData) tableItem.getData();
			steplibData.setToBlank();

			for (int n = firstSelection + 1; n < table.getItemCount(); n++) {

				TableItem tableItemNext = table.getItem(n);
				AntSteplibData steplibDataNext = (AntSteplibData) tableItemNext.getData();
				// The first blank row ends the block of entries, so the shift stops there.
				if (steplibDataNext.getName().equalsIgnoreCase("")) {
					break;
				}

				steplibData.copyFrom(steplibDataNext);
				steplibDataNext.setToBlank();
				tableItem = tableItemNext;
				steplibData = steplibDataNext;

			}

			setSteplibChanged(true);
			dataItemSelection(firstSelection);

		}

	}

	/**
	 * process clear button
	 */
	private void processClearButton() {

		// Blanks rows from the top down to the first blank one, which ends the block of entries,
		// and then selects row 0.
		TableItem tableItem = null;

		if (table.getItemCount() > 0) {

			for (int i = 0; i < table.getItemCount(); i++) {
				tableItem = table.getItem(i);

				AntSteplibData steplibData = (AntSteplibData) tableItem.getData();
				if (steplibData.getName().equalsIgnoreCase("")) {
					break;
				} else {
					steplibData.setToBlank();
				}

			}

			// Clear marks a change whenever the table has rows, even if every row was already
			// blank.
			setSteplibChanged(true);

		}

		// Needs at least one table row, since dataItemSelection reads row 0.
		dataItemSelection(0);

	}

	private void processRefreshLibraryListButton() 
	{
		
		// Nothing changes unless the user confirms the refresh.
		if (!AntDialogs.confirmRefreshLibraryListDialog(getShell()))
		{
			return;
		}

	    ((NewAntWizard) getWizardPage().getWizard()).processPurgeLibraries();
	    ((NewAntWizard) getWizardPage().getWizard()).processAdditionalLibraries();
	    // After the wizard purges and then re-adds its libraries, the combo and model are rebuilt,
	    // copying the current *STEPLIB value as a user toggle does.
	    toggleSecurity(true);

	}

	/**
	 * Delegates to the wizard, then rebuilds the view with toggled true.
	 */
	private void processAdditionalLibraries() 
	{

    	((NewAntWizard) getWizardPage().getWizard()).processAdditionalLibraries();
    	toggleSecurity(true);
	    
	}

	/**
	 * Delegates the purge to the wizard, then rebuilds the combo and model through
	 * toggleSecurity(true).
	 */
	private void processPurgeLibraries() 
	{

    	((NewAntWizard) getWizardPage().getWizard()).processPurgeLibraries();
	    toggleSecurity(true);

	}

	/**
	 * Delegates the reset to the wizard, then rebuilds the combo and model through
	 * toggleSecurity(true).
	 */
	private void processResetLibraries() 
	{

    	((NewAntWizard) getWizardPage().getWizard()).processResetLibraries();
	    toggleSecurity(true);

	}

	/**
	 * is Steplib changed
	 * 
	 * @return true if steplib is changed
	 */
	public boolean isSteplibChanged() {
		return steplibChanged;
	}

	/**
	 * set Steplib changed (used for update with listener)
	 * 
	 * @param changed
	 *            the changed boolean
	 */
	private void setSteplibChanged(boolean changed) {

		// Setting true also marks the dialog as changed and sends one SWT.Modify event, with this
		// group as its widget, to the registered listener. Setting false clears only this flag.
		steplibChanged = changed;
		if (changed) {

			// mark the dialog as changed
			setDialogChanged(changed);

			// added listener => post event to listener (update)
			if (listener != null) {

				Event changeEvent = new Event();
				changeEvent.type = SWT.Modify;
				changeEvent.widget = this;
				listener.handleEvent(changeEvent);

			}

		}

	}

	/**
	 * is Steplib NSV changed
	 * 
	 * @return true if steplib NSV is changed
	 */
	public boolean isSteplibNSVChanged() {
		return steplibNSVChanged;
	}

	/**
	 * set Steplib NSV changed
	 * 
	 * @param changed
	 *            the changed boolean
	 */
	private void setSteplibNSVChanged(boolean changed) {

		// Unlike setSteplibChanged, no event reaches the listener, so *STEPLIB edits show up only
		// through isSteplibNSVChanged or isDialogChanged.
		steplibNSVChanged = changed;
		if (changed) {

			setDialogChanged(changed);

		}

	}

	/**
	 * select item
	 * 
	 * @param index
	 *            the item index
	 */
	private void dataItemSelection(int index) {

		// The index must be within the table. If it points at a blank row below an entry, the row
		// above is selected instead, so the last remaining entry stays selected.
		TableItem tableItem = table.getItem(index);
		AntSteplibData steplibData = (AntSteplibData) tableItem.getData();
		if (steplibData.getName().equalsIgnoreCase("") && index > 0) {
			tableItem = table.getItem(index - 1);
		}

		table.setSelection(tableItem);
		setButtonStatus(tableItem);

	}

	/**
	 * edit the current table entry
	 * 
	 * @param item
	 *            the item
	 * @param title
	 *            the title
	 * @return true
	 */
	private Boolean editTableEntry(TableItem item, String title) {

		// Columns 1 to 3 (Name, DBID, FNR) seed the dialog; column 0, Number, is skipped.
		String[] values = new String[3];
		for (int i = 0; i < values.length; i++) {
			values[i] = item.getText(i + 1);
		}

		AntSteplibDataDialog dialog = new AntSteplibDataDialog(getShell(), getNaturalProject(), title, values);
		// On cancel the data and the change flags are left as they were.
		if (dialog.open() == Dialog.OK) {

			values = dialog.getResult();
			AntSteplibData steplibData = (AntSteplibData) item.getData();

			steplibData.setName(values[0]);
			// Integer.valueOf needs the dialog to return DBID and FNR as decimal digits.
			steplibData.setDbid(Integer.valueOf(values[1]));
			steplibData.setFnr(Integer.valueOf(values[2]));

			setSteplibChanged(true);

		}

		// The result is true whether the dialog was confirmed or cancelled.
		return true;

	}

	/**
	 * is any dialog changed
	 * 
	 * @return true if any dialog changed
	 */
	public boolean isDialogChanged() {
		return dialogChanged;
	}

	/**
	 * set any dialog changed
	 * 
	 * @param changed
	 *            changed true or false
	 */
	private void setDialogChanged(boolean changed) {
		dialogChanged = changed;
	}

	/**
	 * add modify listener
	 * 
	 * @param aListener
	 *            the listener
	 */
	public void addModifyListener(Listener aListener) {

		// Only one listener is kept, and each call replaces the last; a null argument raises an
		// SWT null-argument error.
		checkWidget();
		if (aListener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		listener = aListener;

	}

	/**
	 * The *STEPLIB text is not touched here, so callers follow with setSteplibNSV.
	 */
	private void setSteplibDataModel(AntSteplibDataModel steplibDataModel, int modelMaxSteplibs) 
	{
		this.steplibDataModel = steplibDataModel;
		tableViewer.setInput(this.steplibDataModel);
		setMaxSteplibs(modelMaxSteplibs);

	}

	public AntSteplibDataModel getSteplibDataModel() 
	{
	
		return steplibDataModel;

	}

	/**
	 * A null value is ignored. Otherwise the text is set and the flags raised, so loading another
	 * model marks the dialog as changed.
	 */
	public void setSteplibNSV(String steplibNSV)
	{
		
		if (steplibNSV != null)
		{
			textSteplibNSV.setText(steplibNSV);
			steplibNSVChanged();
		}

	}

	/**
	 * True means the table edits per-library steplibs rather than project steplibs.
	 */
	public boolean isSecurityServer() {
		return buttonSecurity.getSelection();
	}

    public void setSecurityServer(boolean isSecurity)
    {
        // setSelection fires no selection event, so the view switches only on the next
        // initialize() call or user click.
        buttonSecurity.setSelection(isSecurity);
    }
}
