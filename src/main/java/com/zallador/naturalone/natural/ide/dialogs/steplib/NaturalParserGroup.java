/*
 * Builds an SWT panel with an Options tab and a Parameters tab for Natural parser settings, and
 * moves those settings to and from a PropertiesParserDataModel. setParserGroupDataModel fills the
 * widgets and getParserGroupDataModel reads them back; when nscLibraryProperties is true several
 * widgets are never created, and both methods skip the null ones. Typing in a numeric field reruns
 * the range checks for all four numeric fields; a failing check records its message, moves focus
 * to its field and reports to the one registered listener. Changes reach that listener as
 * SWT.Modify events and errors as SWT.KeyDown events, both carrying this group as the widget.
 */
package com.zallador.naturalone.natural.ide.dialogs.steplib;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.ide.preferences.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class NaturalParserGroup extends Composite {

	/**
	 * Index of the Options tab, which createContents adds to the folder first; compare it with
	 * getSelectedTab.
	 */
	public static int TAB_OPTIONS = 0;

	/**
	 * Index of the Parameters tab, which createContents adds second.
	 */
	public static int TAB_PARAMETERS = 1;

	/**
	 * Stays null when nscLibraryProperties is true, as do buttonKCHECK, buttonPCHECK,
	 * buttonECHECK, buttonTQMARK, comboParserMode and comboMaxYear; every access to these fields
	 * checks for null first.
	 */
	private Button buttonDBSHORT;

	private Button buttonFS;

	private Button buttonKCHECK;

	private Button buttonPCHECK;

	private Button buttonECHECK;

	private Button buttonSM;

	private Combo comboParserMode;

	/**
	 * Filled in enum order alongside parserModeDescriptions, so the combo's selection index finds
	 * the constant name at the same position; both arrays stay null when nscLibraryProperties is
	 * true.
	 */
	private String[] parserModeNames = null;
	private String[] parserModeDescriptions = null;

	private Label labelMAXPREC;

	private Text textMAXPREC;

	private Text textLS;

	private Text textPS;

	private Text textSF;

	/**
	 * The only receiver of change and error events; addModifyListener replaces it rather than
	 * adding another.
	 */
	private Listener listener;

	/**
	 * Set true by every updateStatus call and by any MAXYEAR change; only the public setter can
	 * set it back to false.
	 */
	private boolean dialogChanged;

	/**
	 * Message of the last failing range check, or null once updateStatus(null) has run.
	 */
	private String errorMessage;

	private Label labelParserMode;

	/**
	 * Must be set before createContents runs, because it decides which widgets are built.
	 */
	private boolean nscLibraryProperties = false;

	private TabFolder tabFolder;

	private Combo comboMaxYear;

	private Button buttonTQMARK;

	/**
	 * Builds the full set of widgets, since nscLibraryProperties stays false.
	 */
	public NaturalParserGroup(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	/**
	 * The flag is assigned before createContents so that, when it is true, the widgets guarded by
	 * it are skipped.
	 */
	public NaturalParserGroup(Composite parent, int style,
			boolean nscLibrary) {
		super(parent, style);
		nscLibraryProperties = nscLibrary;
		createContents();
	}

	/**
	 * Copies the model into the widgets that exist. Each setText on a numeric field also fires
	 * that field's modify listener, and the explicit dialogChanged calls run its check again; a
	 * failing check moves focus to its field. The closing updateStatus(null) leaves
	 * isDialogChanged true and getErrorMessage null after loading.
	 */
	public void setParserGroupDataModel(PropertiesParserDataModel dataModel) {

		if(buttonDBSHORT != null) {
			buttonDBSHORT.setSelection(dataModel.dbShortOn);
		}
		buttonFS.setSelection(dataModel.fs);
		if(buttonKCHECK != null) {
			buttonKCHECK.setSelection(dataModel.kCheck);
		}
		if(buttonPCHECK != null) {
			buttonPCHECK.setSelection(dataModel.pCheck);
		}
		if(buttonECHECK != null) {
			buttonECHECK.setSelection(dataModel.eCheck);
		}
		if(buttonTQMARK != null) {
			buttonTQMARK.setSelection(dataModel.tqMark);
		}
		buttonSM.setSelection(dataModel.sm);
		// Selects by the mode's display description; indexOf returns -1 for an unlisted
		// description, and SWT ignores an out-of-range select, so the current choice stays.
		if(dataModel.parserMode != null && dataModel.parserMode.getParserModeDescription() != null && comboParserMode != null) {
			int selectIdx = comboParserMode.indexOf(dataModel.parserMode.getParserModeDescription());
			comboParserMode.select(selectIdx);
		}
		textMAXPREC.setText(Integer.toString(dataModel.maxPrec));
		dialogChangedMAXPREC();
		textLS.setText(Integer.toString(dataModel.ls));
		dialogChangedLS();
		textPS.setText(Integer.toString(dataModel.ps));
		dialogChangedPS();
		textSF.setText(Integer.toString(dataModel.sf));
		dialogChangedSF();
		// Shows the year as decimal text, the same form the combo items were built from.
		if(dataModel.maxYear != null && comboMaxYear != null) {
			comboMaxYear.setText(Integer.toString(dataModel.maxYear.getYear()));
		}
		updateStatus(null);
	}

	/**
	 * Builds a fresh model from the widget state; a field whose widget is absent, or whose numeric
	 * text is empty, keeps the value the new model starts with.
	 */
	public PropertiesParserDataModel getParserGroupDataModel() {
		PropertiesParserDataModel dataModel = new PropertiesParserDataModel();

		if(buttonDBSHORT != null) {
			dataModel.dbShortOn = buttonDBSHORT.getSelection();
		}
		dataModel.fs = buttonFS.getSelection();
		if(buttonKCHECK != null) {
			dataModel.kCheck = buttonKCHECK.getSelection();
		}
		if(buttonPCHECK != null) {
			dataModel.pCheck = buttonPCHECK.getSelection();
		}
		if(buttonECHECK != null) {
			dataModel.eCheck = buttonECHECK.getSelection();
		}
		if(buttonTQMARK != null) {
			dataModel.tqMark = buttonTQMARK.getSelection();
		}
		dataModel.sm = buttonSM.getSelection();
		if(comboParserMode != null) {
			// Translates the shown description back to the enum through the parallel name array;
			// for example, selection index 2 yields the name of the third constant, which valueOf
			// turns back into that constant.
			String parserModeName = parserModeNames[comboParserMode.getSelectionIndex()];
			dataModel.parserMode = EParserMode.valueOf(parserModeName);
		}
		// The verify listeners admit only digits, so non-empty text parses here; an out-of-range
		// value is returned as typed, since the range checks only report it.
		String val = textMAXPREC.getText().trim();
		if(!val.isEmpty()) {
			dataModel.maxPrec = Integer.parseInt(val);
		}
		val = textLS.getText().trim();
		if(!val.isEmpty()) {
			dataModel.ls = Integer.parseInt(val);
		}
		val = textPS.getText().trim();
		if(!val.isEmpty()) {
			dataModel.ps = Integer.parseInt(val);
		}
		val = textSF.getText().trim();
		if(!val.isEmpty()) {
			dataModel.sf = Integer.parseInt(val);
		}
		if(comboMaxYear != null && !comboMaxYear.getText().isEmpty()) {
			// The combo text is one of the listed years. It starts with no selection; while its
			// text is empty the model keeps its default.
			dataModel.maxYear = ENaturalMaxYear.fromYear(Integer.parseInt(comboMaxYear.getText()));
		}
		return dataModel;
	}

	/**
	 * Lays out the two tab pages. Each page is a two-column grid: check boxes span both columns so
	 * each takes its own row, while each label sits to the left of its input.
	 */
	private void createContents() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginTop = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tabFolder = new TabFolder(this, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gridData);

		Composite compositeParserOptions = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 9;
		compositeParserOptions.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeParserOptions.setLayoutData(gridData);

		// The widgets in this block exist only when nscLibraryProperties is false.
		if(!nscLibraryProperties) {
			buttonDBSHORT = new Button(compositeParserOptions, SWT.CHECK);
			buttonDBSHORT.setText("&Interpretation of database field short name (DBSHORT)");
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			buttonDBSHORT.setLayoutData(gridData);
			buttonDBSHORT.setEnabled(!nscLibraryProperties);
			buttonDBSHORT.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					labelDbshortSelected();

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					labelDbshortSelected();

				}
			});
		}

		buttonFS = new Button(compositeParserOptions, SWT.CHECK);
		buttonFS.setText("&Length/format specification (FS)");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonFS.setLayoutData(gridData);
		buttonFS.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				labelFsSelected();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				labelFsSelected();

			}
		});

		if(!nscLibraryProperties) {
			buttonKCHECK = new Button(compositeParserOptions, SWT.CHECK);
			buttonKCHECK.setText(Messages.NaturalPreferencePageParser_14);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			buttonKCHECK.setLayoutData(gridData);
			buttonKCHECK.setEnabled(!nscLibraryProperties);
			buttonKCHECK.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					labelKcheckSelected();

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					labelKcheckSelected();

				}
			});

			buttonPCHECK = new Button(compositeParserOptions, SWT.CHECK);
			buttonPCHECK.setText(Messages.NaturalPreferencePageParser_15);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			buttonPCHECK.setLayoutData(gridData);
			buttonPCHECK.setEnabled(!nscLibraryProperties);
			buttonPCHECK.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					labelPcheckSelected();

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					labelPcheckSelected();

				}
			});

			buttonECHECK = new Button(compositeParserOptions, SWT.CHECK);
			buttonECHECK.setText(Messages.NaturalPreferencePageParser_78);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			buttonECHECK.setLayoutData(gridData);
			buttonECHECK.setEnabled(!nscLibraryProperties);
			buttonECHECK.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					labelEcheckSelected();

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					labelEcheckSelected();

				}
			});

			buttonTQMARK = new Button(compositeParserOptions, SWT.CHECK);
			buttonTQMARK.setText(Messages.NaturalPreferencePageParser_TQMARK);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			buttonTQMARK.setLayoutData(gridData);
			buttonTQMARK.setEnabled(!nscLibraryProperties);
			buttonTQMARK.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					labelTqmarkSelected();

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					labelTqmarkSelected();

				}
			});
		}

		buttonSM = new Button(compositeParserOptions, SWT.CHECK);
		buttonSM.setText("&Structured mode (SM)");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonSM.setLayoutData(gridData);
		buttonSM.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				labelSmSelected();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				labelSmSelected();

			}
		});

		labelMAXPREC = new Label(compositeParserOptions, SWT.NONE);
		labelMAXPREC.setText("&Maximum Number of Digits after Decimal Point (MAXPREC):");
		gridData = new GridData(SWT.BEGINNING);
		labelMAXPREC.setLayoutData(gridData);

		textMAXPREC = new Text(compositeParserOptions, SWT.BORDER);
		gridData = new GridData(SWT.BEGINNING);
		gridData.widthHint = 20;
		textMAXPREC.setLayoutData(gridData);
		// Together with the verify listener below, keeps the field to at most two characters.
		textMAXPREC.setTextLimit(2);
		textMAXPREC.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// Each inserted chunk must be one or two digits, otherwise the insertion is
				// dropped by emptying it. Deletions carry empty text and are emptied again, so
				// they still pass; pasting "123" is dropped whole.
				if(!e.text.matches("[0-9]{1,2}")) {
					e.text = "";
				}

			}
		});
		textMAXPREC.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Clears the old message first, so only a failure found by the following checks
				// remains; the other fields are checked again, with this field's own check last.
				updateStatus(null);
				dialogChangedLS();
				dialogChangedPS();
				dialogChangedSF();
				dialogChangedMAXPREC();

			}
		});


		if(!nscLibraryProperties) {
			labelParserMode = new Label(compositeParserOptions, SWT.NONE);
			labelParserMode.setText("P&arser mode:");
			gridData = new GridData(SWT.BEGINNING);
			labelParserMode.setLayoutData(gridData);
			labelParserMode.setEnabled(!nscLibraryProperties);

			comboParserMode = new Combo(compositeParserOptions, SWT.READ_ONLY);
			gridData = new GridData(SWT.BEGINNING);
			comboParserMode.setLayoutData(gridData);
			comboParserMode.setEnabled(!nscLibraryProperties);

			// Builds the item list from the enum itself, so each constant gets one combo item in
			// declaration order.
			EParserMode[] modes = EParserMode.values();
			parserModeNames = new String[modes.length];
			parserModeDescriptions = new String[modes.length];
			for(int i=0;i<modes.length;i++) {
				parserModeNames[i] = modes[i].name();
				parserModeDescriptions[i] = modes[i].getParserModeDescription();
			}
			comboParserMode.setItems(parserModeDescriptions);
			// Starts the combo showing the first constant's description.
			comboParserMode.setText(parserModeDescriptions[0]);

			comboParserMode.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					labelParserModeChanged();

				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					labelParserModeChanged();

				}
			});
		}

		TabItem tabItemParserOptions = new TabItem(tabFolder, SWT.NONE);
		tabItemParserOptions.setText("&Options");
		tabItemParserOptions.setControl(compositeParserOptions);


		Composite compositeParserParameters = new Composite(tabFolder, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 9;
		compositeParserParameters.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeParserParameters.setLayoutData(gridData);

		Label labelLS = new Label(compositeParserParameters, SWT.NONE);
		labelLS.setText("&Line size (LS):");

		textLS = new Text(compositeParserParameters, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textLS.setLayoutData(gridData);
		// Three digits cover the upper bound of 250 that dialogChangedLS enforces.
		textLS.setTextLimit(3);
		textLS.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				if(!e.text.matches("[0-9]{1,3}")) {
					e.text = "";
				}

			}
		});
		textLS.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				// All four checks run with this field's own check last, so if several fail, its
				// message and its focus win. For example, LS=20 with SF=40 reports the line size.
				dialogChangedMAXPREC();
				dialogChangedPS();
				dialogChangedSF();
				dialogChangedLS();
			}
		});

		Label labelPS = new Label(compositeParserParameters, SWT.NONE);
		labelPS.setText("Pa&ge size (PS):");

		textPS = new Text(compositeParserParameters, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textPS.setLayoutData(gridData);
		textPS.setTextLimit(3);
		textPS.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				if(!e.text.matches("[0-9]{1,3}")) {
					e.text = "";
				}

			}
		});
		textPS.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				dialogChangedMAXPREC();
				dialogChangedSF();
				dialogChangedLS();
				dialogChangedPS();
			}
		});

		Label labelSF = new Label(compositeParserParameters, SWT.NONE);
		labelSF.setText("&Spacing factor (SF):");

		textSF = new Text(compositeParserParameters, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textSF.setLayoutData(gridData);
		textSF.setTextLimit(2);
		textSF.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				if(!e.text.matches("[0-9]{1,2}")) {
					e.text = "";
				}

			}
		});
		textSF.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				dialogChangedMAXPREC();
				dialogChangedLS();
				dialogChangedPS();
				dialogChangedSF();
			}
		});
		if(!nscLibraryProperties) {
			Label labelMaxYear = new Label(compositeParserParameters, SWT.NONE);
			labelMaxYear.setText("&Maximum year (MAXYEAR):");
			labelMaxYear.setEnabled(!nscLibraryProperties);
			comboMaxYear = new Combo(compositeParserParameters, SWT.READ_ONLY);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			comboMaxYear.setLayoutData(gridData);
			comboMaxYear.setEnabled(!nscLibraryProperties);
			// Items are the years of the enum constants in declaration order, as decimal text;
			// getParserGroupDataModel maps the chosen text back through fromYear.
			ENaturalMaxYear[] listMaxYear = ENaturalMaxYear.values();
			String[] listMaxYearStrings = new String[listMaxYear.length];
			for(int i=0;i<listMaxYear.length;i++) {
				listMaxYearStrings[i] = Integer.toString(listMaxYear[i].getYear());
			}
			comboMaxYear.setItems(listMaxYearStrings);
			// Unlike the numeric fields, a MAXYEAR change only marks the group changed and leaves
			// any error message as it is.
			comboMaxYear.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setDialogChanged(true);
				}
			});
		}

		TabItem tabItemParserParameters = new TabItem(tabFolder, SWT.NONE);
		tabItemParserParameters.setText("&Parameters");
		tabItemParserParameters.setControl(compositeParserParameters);

	}

	/**
	 * Returns the folder's selected index, which lines up with TAB_OPTIONS or TAB_PARAMETERS, or
	 * -1 when there is no folder.
	 */
	public int getSelectedTab() {
		if(tabFolder != null) {
			return tabFolder.getSelectionIndex();
		}
		return -1;
	}

	/**
	 * Reports the change before storing the message, so when the SWT.Modify event reaches the
	 * listener, getErrorMessage still returns the previous message; the SWT.KeyDown event for a
	 * non-null message comes after.
	 */
	private void updateStatus(String message) {
		setDialogChanged(true);
		setErrorMessage(message);
	}

	/**
	 * A null message only clears the stored text and sends no event.
	 */
	private void setErrorMessage(String message) {
		this.errorMessage = message;
		if(message != null) {
			setDialogError();
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Accepts an empty field or a value of 0 or 35 through 250; otherwise it records an error and
	 * moves focus here. A passing value changes no state.
	 */
	private void dialogChangedLS() {
		String tStr = textLS.getText();
		if(tStr.length() > 0) {
			if(tStr.matches("[0-9]{1,3}")) {
				try {
					int lineSize = Integer.parseInt(tStr);
					// Since & binds tighter than |, this reads (lineSize != 0 and lineSize < 35)
					// or lineSize > 250: 20 fails, 0 and 80 pass, 300 fails.
					if (lineSize != 0 & lineSize < 35 | lineSize > 250) {
						updateStatus("Line Size is not in range 0, 35 - 250");
						textLS.setFocus();
						return;
					}
				} catch(NumberFormatException e) {
					updateStatus("Line Size is not number in range 0, 35 - 250");
					textLS.setFocus();
					return;
				}
			} else {
				updateStatus("Line Size is not number in range 0, 35 - 250");
				textLS.setFocus();
				return;
			}

		}
	}

	/**
	 * Leaves an empty field alone and passes any value the condition below does not flag.
	 */
	private void dialogChangedMAXPREC() {
		String tStr = textMAXPREC.getText();
		if(tStr.length() > 0) {
			if(tStr.matches("[0-9]{1,2}")) {
				try {
					int maxPrec = Integer.parseInt(tStr);
					// Grouped as (maxPrec != 0 and maxPrec < 7) or maxPrec > 29: 0 passes, 5
					// fails, 7 and 29 pass, 30 fails.
					if (maxPrec != 0 & maxPrec < 7 | maxPrec > 29) {
						updateStatus("MAXPREC is not number in range 7 - 29");
						textMAXPREC.setFocus();
						return;
					}
				} catch(NumberFormatException e) {
					updateStatus("MAXPREC is not number in range 7 - 29");
					textMAXPREC.setFocus();
					return;
				}
			} else {
				updateStatus("MAXPREC is not number in range 7 - 29");
				textMAXPREC.setFocus();
				return;
			}
		}

	}

	/**
	 * Empty text passes; otherwise the value must lie in 0 through 250, so 250 passes and 251
	 * fails.
	 */
	private void dialogChangedPS() {
		String tStr = textPS.getText();
		if(tStr.length() > 0) {
			if(tStr.matches("[0-9]{1,3}")) {
				try {
					int pageSize = Integer.parseInt(tStr);
					if (pageSize < 0 | pageSize > 250) {
						updateStatus("Page Size is not in range 0 - 250");
						textPS.setFocus();
						return;
					}
				} catch(NumberFormatException e) {
					updateStatus("Page Size is not number in range 0 - 250");
					textPS.setFocus();
					return;
				}
			} else {
				updateStatus("Page Size is not number in range 0 - 250");
				textPS.setFocus();
				return;
			}
		}

	}

	/**
	 * A present spacing factor must be 1 through 30: 0 fails, 30 passes, 31 fails.
	 */
	private void dialogChangedSF() {
		String tStr = textSF.getText();
		if(tStr.length() > 0) {
			if(tStr.matches("[0-9]{1,2}")) {
				try {
					int spacingFactor = Integer.parseInt(tStr);
					if (spacingFactor < 1 | spacingFactor > 30) {
						updateStatus("Value is not in range 1 - 30");
						textSF.setFocus();
						return;
					}
				} catch(NumberFormatException e) {
					updateStatus("Value is not number in range 1 - 30");
					textSF.setFocus();
					return;
				}
			} else {
				updateStatus("Value is not number in range 1 - 30");
				textSF.setFocus();
				return;
			}
		}

	}

	/**
	 * Must be called on the widget's thread while it is not disposed, since checkWidget throws
	 * otherwise; a null listener raises an SWT error. It keeps just one listener, replacing any
	 * earlier one.
	 */
	public void addModifyListener(Listener aListener) {
		checkWidget();
		if(aListener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		this.listener = aListener;
	}

	/**
	 * Signals an error with an SWT.KeyDown event so the listener can tell it apart from the
	 * SWT.Modify change event; does nothing when no listener is set.
	 */
	public void setDialogError() {
		if(listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.KeyDown;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}

	/**
	 * Stores the flag and sends SWT.Modify even when the flag is set to false.
	 */
	public void setDialogChanged(boolean dialogChanged) {
		this.dialogChanged = dialogChanged;
		if(listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.Modify;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}

	/**
	 * Each option toggle clears the error message and reports a change without rerunning the
	 * numeric checks.
	 */
	private void labelDbshortSelected() {
		updateStatus(null);
	}

	private void labelFsSelected() {
		updateStatus(null);
	}

	private void labelKcheckSelected() {
		updateStatus(null);
	}

	private void labelPcheckSelected() {
		updateStatus(null);
	}

	private void labelEcheckSelected() {
		updateStatus(null);
	}

	private void labelTqmarkSelected() {
		updateStatus(null);
	}

	private void labelSmSelected() {
		updateStatus(null);
	}

	private void labelParserModeChanged() {
		updateStatus(null);
	}

	/**
	 * True after any reported change, including the one setParserGroupDataModel reports.
	 */
	public boolean isDialogChanged() {
		return dialogChanged;
	}

	/**
	 * Returns the folder built by createContents, which is set by both constructors.
	 */
	public TabFolder getTabFolder() {
		return tabFolder;
	}

}
