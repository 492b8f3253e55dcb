/*
 * Builds the wizard page where the user enters the filter for the unlock command: library, DBID,
 * FNR, object name and type, the locking user, and an optional lock date and time. createControl
 * fills every control from the owning UnlockCommandWizard and wires shared listeners. Only after
 * that does it set doListen, so that edits start triggering the handlers. Text and combo edits go
 * to dialogChanged, which fills empty fields with "*", range-checks DBID and FNR, and drives the
 * wizard's finish state through updateStatus. Check box and calendar selections go to
 * dialogDateTimeChanged, which only switches which date and time controls are enabled. The public
 * getters turn control contents back into the strings the wizard reads, and the setters let the
 * wizard write values in.
 */
package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.tools.CxValidations;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class contains the controls for the unlock command.
 *
 */
public class UnlockCommandPage extends WizardPage {

	//
	// Controls of the unlock command:
	//
	private Composite compMain;

	/**
	 * All controls are created in createControl, so every getter, setter and handler below assumes
	 * that method has already run. objPassword and objCipher stay null unless the MAINFRAME/PRE
	 * test in createControl passed.
	 */
	private Text objLibrary;
	private Text objDBID;
	private Text objFNR;
	private Text objPassword;
	private Text objCipher;
	private Text objName;
	private Combo objType;
	private Text objUserID;
	private Button objDateButton;
	private Button objTimeButton;
	private DateTime objDateCalendar;
	private Button objDateCalendarButton;
	private DateTime objTimeCalendar;

	//
	// Additional control:
	//
	private UnlockCommandWizard unlockCommandWizard;

	//
	// Additional processing data:
	//
	private boolean doListen;

	/**
	 * Rebuilt on every press of the extended calendar button, so it holds only the most recently
	 * opened calendar dialog.
	 */
	private UnlockCommandPageCalendar unlockCommandPageCalendar;

	//
	// Constants:
	//
	private static final String CLASS_MAINFRAME = "MAINFRAME";
	/**
	 * Compared with the wizard's machine class and SLOCK parameter. Only their combination
	 * MAINFRAME plus PRE adds the password and cipher rows and lets getPassword and getCipher read
	 * them.
	 */
	private static final String SLOCK_PRE = "PRE";

	//
	// Text constants:
	//
	private static final String MESSAGE_SPECIFY_PARAMETERS = Messages.UnlockCommandPage_Message_SpecifyTheParameters;
	private static final String GROUP_NATURAL_OBJECTS = Messages.UnlockCommandPage_Group_NaturalObjects;
	private static final String DESCRIPTION_LIBRARY = Messages.UnlockCommandPage_Description_Library;
	private static final String TOOLTIP_LIBRARY = Messages.UnlockCommandPage_Tooltip_Library;
	private static final String DESCRIPTION_DBID = "DB&ID:"; //$NON-NLS-1$
	private static final String TOOLTIP_DBID = Messages.UnlockCommandPage_Tooltip_DBID;
	private static final String DESCRIPTION_FNR = "FN&R:"; //$NON-NLS-1$
	private static final String TOOLTIP_FNR = Messages.UnlockCommandPage_Tooltip_FNR;
	private static final String DESCRIPTION_PASSWORD = Messages.UnlockCommandPage_Description_Password;
	private static final String TOOLTIP_PASSWORD = Messages.UnlockCommandPage_Tooltip_Password;
	private static final String DESCRIPTION_CIPHER = Messages.UnlockCommandPage_Description_Cipher;
	private static final String TOOLTIP_CIPHER = Messages.UnlockCommandPage_Tooltip_Cipher;
	private static final String DESCRIPTION_OBJECT_NAME = Messages.UnlockCommandPage_Description_ObjectName;
	private static final String TOOLTIP_OBJECT_NAME = Messages.UnlockCommandPage_Tooltip_ObjectName;
	private static final String DESCRIPTION_OBJECT_TYPE = Messages.UnlockCommandPage_Description_ObjectType;
	private static final String TOOLTIP_OBJECT_TYPE = Messages.UnlockCommandPage_Tooltip_ObjectType;
	private static final String GROUP_ADDITIONALS = Messages.UnlockCommandPage_Group_Additionals;
	private static final String DESCRIPTION_LOCKED_BY = Messages.UnlockCommandPage_Description_LockedBy;
	private static final String TOOLTIP_LOCKED_BY = Messages.UnlockCommandPage_Tooltip_Lockedby;
	private static final String DESCRIPTION_LOCKED_ON = Messages.UnlockCommandPage_Description_LockedOn;
	private static final String DESCRIPTION_DATE = Messages.UnlockCommandPage_Description_Date;
	private static final String TOOLTIP_DATE = Messages.UnlockCommandPage_Tooltip_Date;
	private static final String DESCRIPTION_CALENDAR = Messages.UnlockCommandPage_Description_Calendar;
	private static final String TOOLTIP_CALENDAR = Messages.UnlockCommandPage_Tooltip_Calendar;
	private static final String DESCRIPTION_TIME = Messages.UnlockCommandPage_Description_Time;
	private static final String TOOLTIP_TIME = Messages.UnlockCommandPage_Tooltip_Time;

	/**
	 * Error texts passed to updateStatus by dialogChanged; the range messages cover values that
	 * parse but fall outside the limits, and the valid messages cover text that does not parse as
	 * an integer.
	 */
	private static final String ERROR_DBID_RANGE = Messages.UnlockCommandPage_Error_DBID_Range;
	private static final String ERROR_DBID_VALID = Messages.UnlockCommandPage_Error_DBID_Valid;
	private static final String ERROR_FNR_RANGE = Messages.UnlockCommandPage_Error_FNR_Range;
	private static final String ERROR_FNR_VALID = Messages.UnlockCommandPage_Error_FNR_Valid;

	/**
	 * Class constructor
	 *
	 * Creates the dialog box for the unlock command.
	 *
	 * @param selection
	 *            Current Object
	 * @param unlockCommandWizard
	 *            Wizard that owns this page
	 */
	public UnlockCommandPage(ISelection selection, UnlockCommandWizard unlockCommandWizard) {
		// Registers the page under a fixed page name; the owning wizard is kept separately because
		// createControl and the getters read its current parameters.
		super("dialogUnlockPage");

		this.unlockCommandWizard = unlockCommandWizard;

		String title = Messages.UnlockCommandPage_Title_ObtainLockedObjects;
		setTitle(title);
		setDescription(MESSAGE_SPECIFY_PARAMETERS);

		// The banner image is looked up by key in the common plugin's image registry and shown in
		// the page header.
		ImageRegistry imageRegistry = NaturalCommonPlugin.getDefault().getImageRegistry();
		ImageDescriptor d = imageRegistry.getDescriptor("NATURALBANNER");
		setImageDescriptor(d);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		//
		// Object types
		//
		String[] ListObjectTypes = { "*", //$NON-NLS-1$
				ENaturalObjectType.PROGRAM.getDesc(), //
				ENaturalObjectType.SUBPROGRAM.getDesc(), //
				ENaturalObjectType.SUBROUTINE.getDesc(), //
				ENaturalObjectType.FUNCTION.getDesc(), //
				ENaturalObjectType.COPYCODE.getDesc(), //
				ENaturalObjectType.HELPROUTINE.getDesc(), //
				ENaturalObjectType.ADAPTER.getDesc(), //
				ENaturalObjectType.TEXT.getDesc(), //
				ENaturalObjectType.CLASS.getDesc(), //
				ENaturalObjectType.DIALOG.getDesc(), //
				ENaturalObjectType.MAP.getDesc(), //
				ENaturalObjectType.GDA.getDesc(), //
				ENaturalObjectType.LDA.getDesc(), //
				ENaturalObjectType.PDA.getDesc(), //
				ENaturalObjectType.DDM.getDesc() };

		// Every setText below fires the modify listener. Without this flag, the first
		// objLibrary.setText would run dialogChanged while objDBID and the later fields are still
		// null.
		doListen = false; // Prevent listeners from running while it is initiated

		//
		// Define common listeners for text fields and combo boxes:
		//
		ModifyListener myModifyListener = new ModifyListener() {
			// Shared by all text fields and the type combo, so any edit re-validates the whole
			// page rather than only the field that changed.
			public void modifyText(ModifyEvent e) {
				if (doListen) {
					dialogChanged();
				}
			}
		};

		SelectionListener mySelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Shared by both check boxes and both DateTime widgets; it only recomputes enabled
			// states and never validates or changes the finish state.
			public void widgetSelected(SelectionEvent e) {
				if (doListen) {
					dialogDateTimeChanged();
				}
			}
		};

		SelectionListener myCalendarSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// The extended calendar dialog is parented on this page's shell rather than on the
			// parent argument.
			public void widgetSelected(SelectionEvent e) {
				if (doListen) {
					dialogCalendarChanged(parent);
				}
			}
		};

		//
		// Main composite:
		//
		compMain = new Composite(parent, SWT.NULL);
		// The page control is set at once so that getShell and getWizard().getContainer() work for
		// the code further down.
		setControl(compMain);

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 9;
		compMain.setLayout(gridLayout);

		// ---------------------------------------------------------------------------------------------------------------------
		// Group: Natural Object
		// ---------------------------------------------------------------------------------------------------------------------

		//
		// Create Natural object group:
		//
		Group groupObjects = new Group(compMain, SWT.NONE);
		groupObjects.setText(GROUP_NATURAL_OBJECTS);

		GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, true);
		groupObjects.setLayoutData(gd);

		//
		// Layout:
		//
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 9;
		gridLayout.marginWidth = 9;
		gridLayout.numColumns = 2;
		groupObjects.setLayout(gridLayout);

		//
		// Library:
		//
		Label objLibraryLabel = new Label(groupObjects, SWT.NONE);
		objLibraryLabel.setText(DESCRIPTION_LIBRARY);
		gd = new GridData();
		objLibraryLabel.setLayoutData(gd);

		objLibrary = new Text(groupObjects, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false); // Horizontal filling desired
		objLibrary.setLayoutData(gd);
		objLibrary.setText(unlockCommandWizard.getLibrary());
		objLibrary.setTextLimit(8);
		objLibrary.setToolTipText(TOOLTIP_LIBRARY);
		objLibrary.addModifyListener(myModifyListener);
		objLibrary.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Upper-cases typed or pasted text before SWT inserts it, so the library field
				// never holds lower-case letters.
				e.text = e.text.toUpperCase();
			}
		});

		//
		// Database-ID:
		//
		Label objDBIDLabel = new Label(groupObjects, SWT.NONE);
		objDBIDLabel.setText(DESCRIPTION_DBID);
		gd = new GridData();
		objDBIDLabel.setLayoutData(gd);

		objDBID = new Text(groupObjects, SWT.BORDER | SWT.SINGLE);
		// The DBID and FNR fields are narrow left-aligned boxes. Their text limits of 5 and 4
		// characters match the largest values dialogChanged accepts, 65535 and 5000.
		gd = new GridData(SWT.LEFT);
		gd.widthHint = 60;
		objDBID.setLayoutData(gd);
		objDBID.setText(unlockCommandWizard.getDBID());
		objDBID.setTextLimit(5);
		objDBID.setToolTipText(TOOLTIP_DBID);
		objDBID.addModifyListener(myModifyListener);

		//
		// File-Number:
		//
		Label objFNRLabel = new Label(groupObjects, SWT.NONE);
		objFNRLabel.setText(DESCRIPTION_FNR);
		gd = new GridData();
		objFNRLabel.setLayoutData(gd);

		objFNR = new Text(groupObjects, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.LEFT);
		gd.widthHint = 60;
		objFNR.setLayoutData(gd);
		objFNR.setText(unlockCommandWizard.getFNR());
		objFNR.setTextLimit(4);
		objFNR.setToolTipText(TOOLTIP_FNR);
		objFNR.addModifyListener(myModifyListener);

		//
		// Password (only for MAINFRAME SLOCK = PRE):
		//
		if (unlockCommandWizard.getMachineClass().equals(CLASS_MAINFRAME)
				&& unlockCommandWizard.getParmSlock().equals(SLOCK_PRE)) {
			Label objPasswordLabel = new Label(groupObjects, SWT.NONE);
			objPasswordLabel.setText(DESCRIPTION_PASSWORD);
			gd = new GridData();
			objPasswordLabel.setLayoutData(gd);

			// SWT.PASSWORD masks the input. This field gets no modify listener, so edits to it
			// never trigger validation.
			objPassword = new Text(groupObjects, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
			gd = new GridData(SWT.LEFT);
			gd.widthHint = 60;
			objPassword.setLayoutData(gd);
			objPassword.setText(unlockCommandWizard.getPassword());
			objPassword.setTextLimit(8);
			objPassword.setToolTipText(TOOLTIP_PASSWORD);

			//
			// Cipher key (only for MAINFRAME SLOCK = PRE):
			//
			Label objCipherLabel = new Label(groupObjects, SWT.NONE);
			objCipherLabel.setText(DESCRIPTION_CIPHER);
			gd = new GridData();
			objCipherLabel.setLayoutData(gd);

			objCipher = new Text(groupObjects, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(SWT.LEFT);
			gd.widthHint = 60;
			objCipher.setLayoutData(gd);
			objCipher.setText(unlockCommandWizard.getCipher());
			objCipher.setTextLimit(8);
			objCipher.setToolTipText(TOOLTIP_CIPHER);
		}

		//
		// Object name:
		//
		Label objNameLabel = new Label(groupObjects, SWT.NONE);
		objNameLabel.setText(DESCRIPTION_OBJECT_NAME);
		gd = new GridData();
		objNameLabel.setLayoutData(gd);

		objName = new Text(groupObjects, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		objName.setLayoutData(gd);
		objName.setText(unlockCommandWizard.getName());
		objName.setTextLimit(8);
		objName.setToolTipText(TOOLTIP_OBJECT_NAME);
		objName.addModifyListener(myModifyListener);

		//
		// Object type:
		//
		Label objTypeLabel = new Label(groupObjects, SWT.NONE);
		objTypeLabel.setText(DESCRIPTION_OBJECT_TYPE);
		gd = new GridData();
		objTypeLabel.setLayoutData(gd);

		// Read-only, so the user can only pick one of the descriptions in ListObjectTypes. getType
		// maps the chosen description back to a type character.
		objType = new Combo(groupObjects, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(SWT.LEFT);
		objType.setLayoutData(gd);
		objType.setItems(ListObjectTypes);
		// The wizard keeps the type as a code, so anything but "*" is converted to its
		// description. On a read-only combo, setText only selects an entry that matches one of the
		// items.
		objType.setText(unlockCommandWizard.getType().equals("*") ? "*" : ENaturalObjectType.getType(
				unlockCommandWizard.getType()).getDesc());
		objType.setToolTipText(TOOLTIP_OBJECT_TYPE);
		objType.addModifyListener(myModifyListener);

		// ---------------------------------------------------------------------------------------------------------------------
		// Group: Additional data (User ID and Date/Time)
		// ---------------------------------------------------------------------------------------------------------------------

		//
		// Create additionals group:
		//
		Group groupAdditionals = new Group(compMain, SWT.NONE);
		groupAdditionals.setText(GROUP_ADDITIONALS);

		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, true);
		groupAdditionals.setLayoutData(gd);

		//
		// Layout:
		//
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 9;
		gridLayout.marginWidth = 9;
		// Four columns. The first date row fills them with label, check box, calendar and button;
		// the user ID row uses its label plus a span of 3.
		gridLayout.numColumns = 4;
		groupAdditionals.setLayout(gridLayout);

		//
		// User ID (enabled only if the wizard allows it):
		//
		Label objUserIDLabel = new Label(groupAdditionals, SWT.NONE);
		objUserIDLabel.setText(DESCRIPTION_LOCKED_BY);
		gd = new GridData();
		objUserIDLabel.setLayoutData(gd);

		objUserID = new Text(groupAdditionals, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		gd.horizontalSpan = 3;
		// Whether the user ID can be edited is decided once by the wizard. Even when disabled, the
		// field still takes part in the "*" filling done by dialogChanged.
		objUserID.setEnabled(unlockCommandWizard.getUserAllowed());
		objUserID.setLayoutData(gd);
		objUserID.setText(unlockCommandWizard.getUserID());
		objUserID.setTextLimit(8);
		objUserID.setToolTipText(TOOLTIP_LOCKED_BY);
		objUserID.addModifyListener(myModifyListener);

		//
		// Date:
		//
		// Date - Label:
		//
		Label objDateLabel = new Label(groupAdditionals, SWT.NONE);
		objDateLabel.setText(DESCRIPTION_LOCKED_ON);
		gd = new GridData();
		objDateLabel.setLayoutData(gd);

		// Date - check box:
		//
		objDateButton = new Button(groupAdditionals, SWT.CHECK);
		gd = new GridData();
		objDateButton.setLayoutData(gd);
		objDateButton.setText(DESCRIPTION_DATE);
		objDateButton.setToolTipText(TOOLTIP_DATE);
		// Flag "0" means no date filter. Any other value checks the date box, and "2" additionally
		// checks the time box further down.
		if (unlockCommandWizard.getDateTimeFlag().equals("0")) {
			objDateButton.setSelection(false);
		} else {
			objDateButton.setSelection(true);
		}
		objDateButton.addSelectionListener(mySelectionListener);

		// Date - calendar:
		//
		objDateCalendar = new DateTime(groupAdditionals, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 90;
		objDateCalendar.setLayoutData(gd);
		if (objDateButton.getSelection()) {
			objDateCalendar.setEnabled(true);
			objDateCalendar.setYear(Integer.parseInt(unlockCommandWizard.getDateYear()));
			// SWT DateTime months run from 0 to 11 while the wizard stores 1 to 12, so a stored
			// month of 3 becomes 2 here; getDateMonth adds the 1 back.
			objDateCalendar.setMonth(Integer.parseInt(unlockCommandWizard.getDateMonth()) - 1);
			objDateCalendar.setDay(Integer.parseInt(unlockCommandWizard.getDateDay()));
		} else {
			objDateCalendar.setEnabled(false);
		}
		objDateCalendar.addSelectionListener(mySelectionListener);

		// Date - extended calendar:
		//
		objDateCalendarButton = new Button(groupAdditionals, SWT.PUSH);
		gd = new GridData();
		objDateCalendarButton.setLayoutData(gd);
		if (objDateButton.getSelection()) {
			objDateCalendarButton.setEnabled(true);
		} else {
			objDateCalendarButton.setEnabled(false);
		}
		objDateCalendarButton.setText(DESCRIPTION_CALENDAR);
		objDateCalendarButton.setToolTipText(TOOLTIP_CALENDAR);
		if (unlockCommandWizard.getDateTimeFlag().equals("0")) {
			objDateCalendarButton.setSelection(false);
		} else {
			objDateCalendarButton.setSelection(true);
		}
		objDateCalendarButton.addSelectionListener(myCalendarSelectionListener);

		//
		// Time:
		//
		// Time - Label (invisible placeholder):
		//

		Label objTimePlaceholderLabel = new Label(groupAdditionals, SWT.NONE);
		// Gets the same text as the date label but is hidden. It only fills the first grid column,
		// so the time check box lines up under the date check box.
		objTimePlaceholderLabel.setText(DESCRIPTION_LOCKED_ON);
		gd = new GridData();
		objTimePlaceholderLabel.setLayoutData(gd);
		objTimePlaceholderLabel.setVisible(false);

		// Time - check box:
		//
		objTimeButton = new Button(groupAdditionals, SWT.CHECK | SWT.RIGHT);
		gd = new GridData();
		objTimeButton.setLayoutData(gd);
		objTimeButton.setText(DESCRIPTION_TIME);
		objTimeButton.setToolTipText(TOOLTIP_TIME);
		// Starts unchecked and is checked only when the date box is on and the flag is "2". A flag
		// of "2" with the date unchecked cannot occur, because that case already came from flag
		// "0".
		objTimeButton.setSelection(false);
		if (objDateButton.getSelection()) {
			objTimeButton.setEnabled(true);
			if (unlockCommandWizard.getDateTimeFlag().equals("2")) {
				objTimeButton.setSelection(true);
			}
		} else {
			objTimeButton.setEnabled(false);
		}
		objTimeButton.addSelectionListener(mySelectionListener);

		// Time - calendar:
		//
		objTimeCalendar = new DateTime(groupAdditionals, SWT.TIME | SWT.MEDIUM | SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 90;
		objTimeCalendar.setLayoutData(gd);
		if (objTimeButton.getSelection()) {
			objTimeCalendar.setEnabled(true);
			// Reached only for flag "2". The wizard's hour, minute and second strings must parse
			// as integers, or parseInt throws here.
			objTimeCalendar.setHours(Integer.parseInt(unlockCommandWizard.getDateHours()));
			objTimeCalendar.setMinutes(Integer.parseInt(unlockCommandWizard.getDateMinutes()));
			objTimeCalendar.setSeconds(Integer.parseInt(unlockCommandWizard.getDateSeconds()));
		} else {
			objTimeCalendar.setEnabled(false);
		}
		objTimeCalendar.addSelectionListener(mySelectionListener);

		//
		// Check parameter-message:
		//
		if (!unlockCommandWizard.getMessage().equals(" ")) {
			setErrorMessage(unlockCommandWizard.getMessage());
			//
			// Enable finish button:
			//
			((UnlockCommandWizard) getWizard()).setCanFinish(true);
			getWizard().getContainer().updateButtons();
		} else {
			dialogChanged();
		}

		//
		// Finalize:
		//
		setControl(compMain);
		// Attaches the context help ID to the page control so the platform help key opens the
		// matching topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90001");
		// Set last, so only user edits and later setter calls made after the page is fully built
		// reach the handlers.
		doListen = true;
	}

	/**
	 * Will be called on modification in a text field or combo box.
	 */
	private void dialogChanged() {

		//
		// Validate 'library':
		//
		String libraryText = objLibrary.getText().trim();

		// An emptied field is replaced with the wildcard. That setText fires the modify listener,
		// which re-enters this method when doListen is true, so validation of the later fields
		// happens in that nested call.
		if (libraryText.equals("")) {
			objLibrary.setText("*");
			return; // Will call modify again!
		}

		//
		// Validate 'DBID':
		//
		String dbidText = objDBID.getText().trim();

		if (dbidText.equals("")) {
			objDBID.setText("*");
			return; // Will call modify again!
		}

		// "*" skips the numeric check. Otherwise "0", "-1" or "70000" give the range error, while
		// "12a" throws and gives the validity error. The field with the error gets focus and
		// validation stops there.
		if (!dbidText.equals("*")) {
			try {
				int dbid = Integer.valueOf(dbidText);
				if (dbid < 1 || dbid > 65535) {
					updateStatus(ERROR_DBID_RANGE);
					objDBID.setFocus();
					return;
				}
			} catch (NumberFormatException e) {
				updateStatus(ERROR_DBID_VALID);
				objDBID.setFocus();
				return;
			}
		}

		//
		// Validate 'FNR':
		//
		String fnrText = objFNR.getText().trim();

		if (fnrText.equals("")) {
			objFNR.setText("*");
			return; // Will call modify again!
		}

		// Same pattern as DBID with the limits 1 to 5000. For example, "5000" passes and "5001"
		// gives the range error.
		if (!fnrText.equals("*")) {
			try {
				int fnr = Integer.valueOf(fnrText);
				if (fnr < 1 || fnr > 5000) {
					updateStatus(ERROR_FNR_RANGE);
					objFNR.setFocus();
					return;
				}
			} catch (NumberFormatException e) {
				updateStatus(ERROR_FNR_VALID);
				objFNR.setFocus();
				return;
			}
		}

		//
		// Validate 'object name':
		//
		if (objName.getText().trim().equals("")) {
			objName.setText("*");
			return; // Will call modify again!
		}

		//
		// Validate 'user-ID':
		//
		if (objUserID.getText().trim().equals("")) {
			objUserID.setText("*");
			return; // Will call modify again!
		}

		//
		// Clear error and enable finish button:
		//
		updateStatus(null);
		((UnlockCommandWizard) getWizard()).setCanFinish(true);
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Will be called on selection of the date/time check boxes or calendars.
	 */
	private void dialogDateTimeChanged() {
		// Time controls depend on the date box. The time check box is usable only when the date is
		// on, and the time calendar only when both boxes are checked. The time box keeps its
		// checked state while disabled.
		if (objDateButton.getSelection()) {
			objDateCalendar.setEnabled(true);
			objDateCalendarButton.setEnabled(true);
			objTimeButton.setEnabled(true);
			if (objTimeButton.getSelection()) {
				objTimeCalendar.setEnabled(true);
			} else {
				objTimeCalendar.setEnabled(false);
			}
		} else {
			objDateCalendar.setEnabled(false);
			objDateCalendarButton.setEnabled(false);
			objTimeButton.setEnabled(false);
			objTimeCalendar.setEnabled(false);
		}
	}

	/**
	 * Will be called if extended calendar button is pressed.
	 *
	 * @param parent
	 */
	private void dialogCalendarChanged(Composite parent) {

		//
		// Initialize calendar:
		//
		unlockCommandPageCalendar = new UnlockCommandPageCalendar(getShell(), objDateCalendar.getYear(), objDateCalendar
				.getMonth(), objDateCalendar.getDay());

		//
		// Open calendar:
		//
		if (unlockCommandPageCalendar.open() == Dialog.OK) {
			// The calendar dialog was opened with the DateTime's raw 0-based month, and its
			// results are written back unchanged only when the user confirms with OK. On cancel
			// the date is left as it was.
			objDateCalendar.setYear(unlockCommandPageCalendar.getParmYear());
			objDateCalendar.setMonth(unlockCommandPageCalendar.getParmMonth());
			objDateCalendar.setDay(unlockCommandPageCalendar.getParmDay());
		}
	}

	/**
	 * Show an error message and disable finish button if necessary.
	 *
	 * @param message
	 *            Message to show
	 */
	private void updateStatus(String message) {
		// Passing null clears the error line but leaves the finish state alone. A non-null message
		// also disables finishing and makes the container refresh its buttons.
		setErrorMessage(message);
		if (message != null) {
			((UnlockCommandWizard) getWizard()).setCanFinish(false);
			getWizard().getContainer().updateButtons();
		}
	}

	/******************************************************************************************************************/
	/*** Start of public getters: ***/
	/******************************************************************************************************************/

	/**
	 * @return Library name
	 */
	public String getLibrary() {
		// Reads the raw, untrimmed field text and leaves any normalization to CxValidations.
		return CxValidations.getValidatedLibraryName(objLibrary.getText());
	}

	/**
	 * @return DBID
	 */
	public String getDBID() {
		return CxValidations.getValidatedDatabaseId(objDBID.getText());
	}

	/**
	 * @return FNR
	 */
	public String getFNR() {
		return CxValidations.getValidatedFileNumber(objFNR.getText());
	}

	/**
	 * @return Password (only for MAINFRAME and SLOCK=PRE)
	 */
	public String getPassword() {
		// Repeats the test from createControl, so the password field is read only in the case
		// where it was created; otherwise an empty string is returned.
		if (unlockCommandWizard.getMachineClass().equals(CLASS_MAINFRAME)
				&& unlockCommandWizard.getParmSlock().equals(SLOCK_PRE)) {
			return objPassword.getText();
		} else {
			return "";
		}
	}

	/**
	 * @return Cipher key (only for MAINFRAME and SLOCK=PRE)
	 */
	public String getCipher() {
		if (unlockCommandWizard.getMachineClass().equals(CLASS_MAINFRAME)
				&& unlockCommandWizard.getParmSlock().equals(SLOCK_PRE)) {
			return objCipher.getText();
		} else {
			return "";
		}
	}

	/**
	 * @return Natural object name
	 */
	public String getName() {
		return CxValidations.getValidatedObjectName(objName.getText());
	}

	/**
	 * @return Natural object type
	 */
	public String getType() {
		// Inverse of the conversion in createControl: "*" passes through, and a description is
		// mapped to its type character.
		return objType.getText().equals("*") ? "*" : ENaturalObjectType.getTypeByTypeName(objType.getText()).getChar();
	}

	/**
	 * @return User-ID
	 */
	public String getUserID() {
		return CxValidations.getValidatedUserId(objUserID.getText());
	}

	/**
	 * @return DateTime as String
	 */
	public String getDateTime() {
		// Packs the filter into one string. With the date unchecked it is "*". With a four-digit
		// year, month 3 and day 7 it is year+"03"+"07" followed by seven zeros, 15 characters.
		// With the time 9:05:30 it becomes year+"0307"+"090530"+"0", also 15 characters.
		if (!objDateButton.getSelection()) {
			return "*"; //$NON-NLS-1$
		} else {
			if (!objTimeButton.getSelection()) {
				return getDateYear() + getDateMonth() + getDateDay() + "0000000"; //$NON-NLS-1$
			} else {
				return getDateYear() + getDateMonth() + getDateDay() + getDateHours() + getDateMinutes()
						+ getDateSeconds() + "0"; //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return DateTimeFlag
	 */
	public String getDateTimeFlag() {
		// Same three cases as getDateTime, coded as "0" for no date, "1" for date only and "2" for
		// date and time; createControl reads the wizard's copy of this flag to set up the check
		// boxes.
		if (!objDateButton.getSelection()) {
			return "0"; //$NON-NLS-1$
		} else {
			if (!objTimeButton.getSelection()) {
				return "1"; //$NON-NLS-1$
			} else {
				return "2"; //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return Year
	 */
	public String getDateYear() {
		// The year is not zero-padded, unlike the other parts, so only four-digit years keep
		// getDateTime at a fixed length.
		return Integer.toString(objDateCalendar.getYear());
	}

	/**
	 * @return Month
	 */
	public String getDateMonth() {
		// Adds 1 to SWT's 0-based month before padding, so January (0) becomes "01" and December
		// (11) becomes "12".
		return addL0(Integer.toString(objDateCalendar.getMonth() + 1), 2);
	}

	/**
	 * @return Day
	 */
	public String getDateDay() {
		return addL0(Integer.toString(objDateCalendar.getDay()), 2);
	}

	/**
	 * @return Hours
	 */
	public String getDateHours() {
		return addL0(Integer.toString(objTimeCalendar.getHours()), 2);
	}

	/**
	 * @return Minutes
	 */
	public String getDateMinutes() {
		return addL0(Integer.toString(objTimeCalendar.getMinutes()), 2);
	}

	/**
	 * @return Seconds
	 */
	public String getDateSeconds() {
		return addL0(Integer.toString(objTimeCalendar.getSeconds()), 2);
	}

	/******************************************************************************************************************/
	/*** End of public getters ***/
	/******************************************************************************************************************/

	/**
	 * Set library to the controls
	 *
	 * @param library
	 *            Library name
	 */
	public void setLibrary(String library) {
		// When doListen is already true, this setText fires the modify listener and re-validates
		// the page, just as the other text setters below do.
		objLibrary.setText(library);
	}

	/**
	 * Set library control to focus
	 */
	public void setLibraryFocus() {
		objLibrary.setFocus();
	}

	/**
	 * Set database ID to the controls
	 *
	 * @param dbid
	 *            Database ID
	 */
	public void setDBID(String dbid) {
		objDBID.setText(dbid);
	}

	/**
	 * Set DBID control to focus
	 */
	public void setDBIDFocus() {
		objDBID.setFocus();
	}

	/**
	 * Set FNR to the controls
	 *
	 * @param fnr
	 *            File number
	 */
	public void setFNR(String fnr) {
		objFNR.setText(fnr);
	}

	/**
	 * Set FNR control to focus
	 */
	public void setFNRFocus() {
		objFNR.setFocus();
	}

	/**
	 * Set object name to the controls
	 *
	 * @param name
	 *            Natural object name
	 */
	public void setName(String name) {
		objName.setText(name);
	}

	/**
	 * Set object user-ID to the controls
	 *
	 * @param userid
	 *            Natural object user-ID
	 */
	public void setUserID(String userid) {
		objUserID.setText(userid);
	}

	/**
	 * Set object type to the controls
	 *
	 * @param type
	 *            Natural object type
	 */
	public void setType(String type) {
		// The type combo is read-only, so the value must equal one of its items, "*" or a type
		// description, not a type character.
		objType.setText(type);
	}

	/**
	 * Add leading zero to a numeric string.
	 *
	 * @param dStr
	 *            String to fill
	 * @param len
	 *            Required length of the result
	 * @return a string filled up as long as 'len' is reached
	 */
	private String addL0(String dStr, int len) {
		// Pads on the left with zeros up to len, so ("7", 2) gives "07" and ("12", 2) stays "12".
		// Longer input is returned as it is, without cutting.
		String tempStr = dStr.trim();
		while (tempStr.length() < len) {
			tempStr = "0" + tempStr; //$NON-NLS-1$
		}
		return tempStr;
	}
}
