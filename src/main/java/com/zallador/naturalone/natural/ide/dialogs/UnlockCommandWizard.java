package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Provides a wizard to display the <b>UNLOCK</b> dialog.<br>
 * <br>
 * <i>This is the <code>Wizard</code> element of the <b>UNLOCK</b> dialog.</i>
 */

public class UnlockCommandWizard extends Wizard implements INewWizard {
	private UnlockCommandPage page;
	private ISelection selection;
	/**
	 * Finish stays disabled until the page calls setCanFinish(true).
	 */
	private boolean canFinish = false;
	private String objDBID;
	private String objFNR;
	private String objPassword;
	private String objCipher;
	private String objLibrary;
	private String objType;
	private String objName;
	private String objUserID;
	private String objDateTime;
	private String objDateTimeFlag;
	private String objDateYear;
	private String objDateMonth;
	private String objDateDay;
	private String objDateHours;
	private String objDateMinutes;
	private String objDateSeconds;
	/**
	 * This must be set through setUnlockCommandData before addPages runs, because addPages reads
	 * the environment name from it.
	 */
	private INdvConnection ndvConnection;
	private boolean userAllowed;
	private String parmSlock;
	private String varMachineClass;
	private String messageText;

	/**
	 * Constructs a <code>UnlockCommandWizard</code>.
	 */

	public UnlockCommandWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {

		page = new UnlockCommandPage(selection, this);
		addPage(page);

		// set the title of the dialog window including the environment name
		String title = "UNLOCK [" + ndvConnection.getEnvironment() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.UnlockCommandWizard_Title_UnlockObjects;
		setWindowTitle(title);
	}

	/**
	 * Enables or disables the <b>Finish</b> button.
	 * 
	 * @param canFinish
	 *            <code>true</code> for enabling and <code>false</code> for
	 *            disabling the <b>Finish</b> button
	 */

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	/**
	 * Returns whether user has sufficient information to programmatically
	 * finish the wizard.
	 * 
	 * @return <code>true</code> if sufficient information to programmatically
	 *         finish the wizard, <code>false</code> otherwise
	 */

	public boolean canFinish() {
		return canFinish;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		// a DBID wildcard requires an FNR wildcard
		if (page.getDBID().trim().equals("*") && !page.getFNR().trim().equals("*")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Each check reports the first problem, moves focus to that field and returns false so
			// the wizard stays open. Nothing is normalised or copied until every check passes.
			page.setErrorMessage(Messages.UnlockCommandWizard_Error_AsteriskNotation);
			page.setFNRFocus();
			return false;
		}

		// a specific library requires an explicit DBID and FNR
		if (!page.getLibrary().trim().equals("*")) { //$NON-NLS-1$

			if (page.getDBID().trim().equals("*")) { //$NON-NLS-1$
				page.setErrorMessage(Messages.UnlockCommandWizard_Error_ExistingDBID);
				page.setDBIDFocus();
				return false;
			}

			if (page.getFNR().trim().equals("*")) { //$NON-NLS-1$
				page.setErrorMessage(Messages.UnlockCommandWizard_Error_ExistingFNR);
				page.setFNRFocus();
				return false;
			}
		}

		// a specific object name requires an exact library name, except for DDMs
		if (!page.getName().trim().equals("*") && page.getLibrary().contains("*")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Only DDMs may be given with a library pattern together with a specific name. Every
			// other type needs an exact library.
			if (!page.getType().equals(ENaturalObjectType.DDM.getChar())) {
				page.setErrorMessage(Messages.UnlockCommandWizard_Error_ExactLibraryName);
				page.setLibraryFocus();
				return false;
			}
		}

		// library name
		String libraryText = page.getLibrary().trim();
		if (!libraryText.equals("*")) { //$NON-NLS-1$
			if (libraryText.contains("*")) { //$NON-NLS-1$
				libraryText = checkCharacter(libraryText, "*", 8); //$NON-NLS-1$
			}
		}
		// The value is written back so the page shows it normalised. The fields below are read
		// from the page, not from this local.
		page.setLibrary(libraryText);

		// data base id
		String dbidText = page.getDBID().trim();
		page.setDBID(dbidText);

		// file number
		String fnrText = page.getFNR().trim();
		page.setFNR(fnrText);

		// object name
		String nameText = page.getName().trim();
		if (!nameText.equals("*")) { //$NON-NLS-1$
			if (nameText.contains("*")) { //$NON-NLS-1$
				// The name is cut at the first '*' before the '>' check runs, so a '>' after that
				// asterisk is already gone.
				nameText = checkCharacter(nameText, "*", 8); //$NON-NLS-1$
			}
			if (nameText.contains(">")) { //$NON-NLS-1$
				nameText = checkCharacter(nameText, ">", 8); //$NON-NLS-1$
			}
		}
		page.setName(nameText);

		// user id
		String userIDText = page.getUserID().trim();
		if (!userIDText.equals("*")) { //$NON-NLS-1$
			if (userIDText.contains("*")) { //$NON-NLS-1$
				userIDText = checkCharacter(userIDText, "*", 8); //$NON-NLS-1$
			}
		}
		page.setUserID(userIDText);

		objLibrary = page.getLibrary();

		String dbid = page.getDBID();

		// The wildcard is sent as "0". setUnlockCommandData maps "0" back to "*", so both places
		// must change together.
		if (dbid.equals("*")) { //$NON-NLS-1$
			objDBID = "0"; //$NON-NLS-1$
		} else {
			objDBID = dbid;
		}

		String fnr = page.getFNR();

		if (fnr.equals("*")) { //$NON-NLS-1$
			objFNR = "0"; //$NON-NLS-1$
		} else {
			objFNR = fnr;
		}

		objPassword = page.getPassword();
		objCipher = page.getCipher();
		objName = page.getName();

		// DDMs are passed on as type "V". setUnlockCommandData maps "V" back to the DDM type
		// character.
		if (page.getType().equals(ENaturalObjectType.DDM.getChar())) {
			objType = "V"; //$NON-NLS-1$
		} else {
			objType = page.getType();
		}

		objUserID = page.getUserID();
		objDateTime = page.getDateTime();
		objDateTimeFlag = page.getDateTimeFlag();
		objDateYear = page.getDateYear();
		objDateMonth = page.getDateMonth();
		objDateDay = page.getDateDay();
		objDateHours = page.getDateHours();
		objDateMinutes = page.getDateMinutes();
		objDateSeconds = page.getDateSeconds();

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	/**
	 * Returns the <code>UnlockCommandPage</code>.
	 * 
	 * @return the <code>UnlockCommandPage</code>
	 * @see UnlockCommandPage
	 */

	public final UnlockCommandPage getPage() {
		return page;
	}

	/**
	 * Returns the <code>ISelection</code>.
	 * 
	 * @return the <code>ISelection</code>
	 * @see ISelection
	 */

	public final ISelection getSelection() {
		return selection;
	}

	/**
	 * Defines the UNLOCK selection parameters.
	 * 
	 * @param objDBID
	 *            data base ID number
	 * @param objFNR
	 *            file number
	 * @param objPassword
	 *            password
	 * @param objCipher
	 *            cipher code
	 * @param objLibrary
	 *            library
	 * @param objType
	 *            object type ( see ENaturalObjectType.java )
	 * @param objName
	 *            object name
	 * @param objUserID
	 *            user-ID
	 * @param objDateTime
	 *            date/time
	 * @param objDateTimeFlag
	 *            date/time flag
	 * @param objDateYear
	 *            date/time year flag
	 * @param objDateMonth
	 *            date/time month flag
	 * @param objDateDay
	 *            date/time day flag
	 * @param objDateHours
	 *            date/time hour flag
	 * @param objDateMinutes
	 *            date/time minute flag
	 * @param objDateSeconds
	 *            date/time second flag
	 * @param ndvConnection
	 *            connection
	 * @param userAllowed
	 *            if <code>true</code> then unlocking other user's locked
	 *            objects is allowed. if <code>false</code> then unlocking other
	 *            user's locked objects is denied.
	 * @param parmSlock
	 *            the value of the <code>NAT-SYSPARM SLOCK</code>
	 * @param varMachineClass
	 *            the appopriate identifier for the machine-class
	 * @param messageText
	 *            a message text that shows the end result of the operation and
	 *            informs of its success or failure
	 * @see ENaturalObjectType
	 */

	public void setUnlockCommandData(String objDBID, String objFNR,
			String objPassword, String objCipher, String objLibrary,
			String objType, String objName, String objUserID,
			String objDateTime, String objDateTimeFlag, String objDateYear,
			String objDateMonth, String objDateDay, String objDateHours,
			String objDateMinutes, String objDateSeconds,
			INdvConnection ndvConnection, boolean userAllowed,
			String parmSlock, String varMachineClass, String messageText) {

		// This is the reverse of the mapping in performFinish: a "0" DBID or FNR is shown as the
		// "*" wildcard. objDBID, objFNR and objType must not be null, since equals is called on
		// them.
		if (objDBID.equals("0")) { //$NON-NLS-1$
			this.objDBID = "*"; //$NON-NLS-1$
		} else {
			this.objDBID = objDBID;
		}

		if (objFNR.equals("0")) { //$NON-NLS-1$
			this.objFNR = "*"; //$NON-NLS-1$
		} else {
			this.objFNR = objFNR;
		}

		this.objPassword = objPassword;
		this.objCipher = objCipher;
		this.objLibrary = objLibrary;

		// Type "V" is shown as the DDM type character.
		if (objType.equals("V")) { //$NON-NLS-1$
			this.objType = ENaturalObjectType.DDM.getChar();
		} else {
			this.objType = objType;
		}

		this.objName = objName;
		this.objUserID = objUserID;
		this.objDateTime = objDateTime;
		this.objDateTimeFlag = objDateTimeFlag;
		this.objDateYear = objDateYear;
		this.objDateMonth = objDateMonth;
		this.objDateDay = objDateDay;
		this.objDateHours = objDateHours;
		this.objDateMinutes = objDateMinutes;
		this.objDateSeconds = objDateSeconds;
		this.ndvConnection = ndvConnection;
		this.userAllowed = userAllowed;
		this.parmSlock = parmSlock;
		this.varMachineClass = varMachineClass;
		this.messageText = messageText;
	}

	/**
	 * Returns the UNLOCK selection parameters.
	 * 
	 * @return an array of UNLOCK selection parameters:
	 * 
	 *         <pre>
	 *         Index	Description
	 *         ----------------------------------------------------------	
	 *         0		object name
	 *         1		object type ( see ENaturalObjectType.java )
	 *         2		library
	 *         3		user-ID
	 *         4		date/time
	 *         5		dbid
	 *         6		fnr
	 *         7		password
	 *         8		cipher code
	 *         9		date/time flag
	 *         10		date/time year flag
	 *         11		date/time month flag
	 *         12		date/time day flag
	 *         13		date/time hour flag
	 *         14		date/time minute flag
	 *         15		date/time second flag
	 * </pre>
	 * 
	 * @see ENaturalObjectType
	 */

	public String[] getUnlockCommandData() {

		// The slot positions are part of the contract documented above. Reorder them only together
		// with that table.
		final int ERROR_SIZE = 16;
		String[] errorData = new String[ERROR_SIZE];

		errorData[0] = objName;
		errorData[1] = objType;
		errorData[2] = objLibrary;
		errorData[3] = objUserID;
		errorData[4] = objDateTime;
		errorData[5] = objDBID;
		errorData[6] = objFNR;
		errorData[7] = objPassword;
		errorData[8] = objCipher;
		errorData[9] = objDateTimeFlag;
		errorData[10] = objDateYear;
		errorData[11] = objDateMonth;
		errorData[12] = objDateDay;
		errorData[13] = objDateHours;
		errorData[14] = objDateMinutes;
		errorData[15] = objDateSeconds;

		return errorData;
	}

	/**
	 * Returns the <b>library</b> value.
	 * 
	 * @return the <b>library</b> value
	 */

	public String getLibrary() {
		return objLibrary;
	}

	/**
	 * Returns the <b>dbid</b> value.
	 * 
	 * @return the <b>dbid</b> value
	 */

	public String getDBID() {
		return objDBID;
	}

	/**
	 * Returns the <b>fnr</b> value.
	 * 
	 * @return the <b>fnr</b> value
	 */

	public String getFNR() {
		return objFNR;
	}

	/**
	 * Returns the <b>password</b> value.
	 * 
	 * @return the <b>password</b> value
	 */

	public String getPassword() {
		return objPassword;
	}

	/**
	 * Returns the <b>cipher</b> value.
	 * 
	 * @return the <b>cipher</b> value
	 */

	public String getCipher() {
		return objCipher;
	}

	/**
	 * Returns <b>object</b> name value.
	 * 
	 * @return the <b>object</b> name value
	 */

	public String getName() {
		return objName;
	}

	/**
	 * Returns the <b>type</b> of object value.
	 * 
	 * @return the <b>type</b> of object value
	 */

	public String getType() {
		return objType;
	}

	/**
	 * Returns the <b>user-ID</b> value.
	 * 
	 * @return the <b>user-ID</b> value
	 */

	public String getUserID() {
		return objUserID;
	}

	/**
	 * Returns the <b>date-time</b> value.
	 * 
	 * @return the <b>date-time</b> value
	 */

	public String getDateTime() {
		return objDateTime;
	}

	/**
	 * Returns the <b>date-time</b> flag value.
	 * 
	 * @return the <b>date-time</b> flag value
	 */

	public String getDateTimeFlag() {
		return objDateTimeFlag;
	}

	/**
	 * Returns the <b>date-time year</b> flag value.
	 * 
	 * @return the <b>date-time year</b> flag value
	 */

	public String getDateYear() {
		return objDateYear;
	}

	/**
	 * Returns the <b>date-time month</b> flag value.
	 * 
	 * @return the <b>date-time month</b> flag value
	 */

	public String getDateMonth() {
		return objDateMonth;
	}

	/**
	 * Returns the <b>date-time day</b> flag value.
	 * 
	 * @return the <b>date-time day</b> flag value
	 */

	public String getDateDay() {
		return objDateDay;
	}

	/**
	 * Returns the <b>date-time hours</b> flag value.
	 * 
	 * @return the <b>date-time hours</b> flag value
	 */

	public String getDateHours() {
		return objDateHours;
	}

	/**
	 * Returns the <b>date-time minute</b> flag value.
	 * 
	 * @return the <b>date-time minute</b> flag value
	 */

	public String getDateMinutes() {
		return objDateMinutes;
	}

	/**
	 * Returns the <b>date-time second</b> flag value.
	 * 
	 * @return the <b>date-time second</b> flag value
	 */

	public String getDateSeconds() {
		return objDateSeconds;
	}

	/**
	 * Returns the current connection.
	 * 
	 * @return the current connection
	 */

	public INdvConnection getNdvConnection() {
		return ndvConnection;
	}

	/**
	 * Informs if unlocking other user's locked objects allowed.
	 * 
	 * @return <code>true</code> for allowed feature and <code>false</code> for
	 *         not allowed.
	 */

	public boolean getUserAllowed() {
		return userAllowed;
	}

	/**
	 * Returns the value of the <code>NAT-SYSPARM SLOCK</code>.
	 * 
	 * @return the value of the <code>NAT-SYSPARM SLOCK</code>
	 */

	public String getParmSlock() {
		return parmSlock;
	}

	/**
	 * Returns the appopriate identifier for the machine-class.
	 * 
	 * @return the appopriate identifier for the machine-class
	 */

	public String getMachineClass() {
		return varMachineClass;
	}

	/**
	 * Returns a message text that shows the end result of the UNLOCK operation
	 * and informs of its success or failure.
	 * 
	 * @return a message text that shows the end result of the UNLOCK operation
	 *         and informs of its success or failure
	 */

	public String getMessage() {
		return messageText;
	}

	/**
	 * Returns the text cut off after the first occurrence of the character.
	 * 
	 * @param text
	 *            text which contains the character
	 * @param character
	 *            character to check for
	 * @param len
	 *            length of the resulting text
	 * @return the cut text, or the unchanged text if it does not contain the
	 *         character
	 */
	private String checkCharacter(String text, String character, int len) {
		String newString;

		if (text.contains(character)) {
			char[] ch = new char[len];
			text.getChars(0, text.indexOf(character) + 1, ch, 0);

			newString = new String(ch, 0, text.indexOf(character) + 1);
			return newString;
		}
		return text;
	}
}
