/*
 * Handles the unlock command for a node selected in the server view. It first derives the system
 * file, library, type and name to search for from the selected node, then asks a server-backed
 * IUnlock helper whether unlocking is permitted. It then either unlocks one object directly, or
 * runs a wizard loop whose results go into LockedObject records shown in the unlock command view.
 * Outcomes and refusals are reported on the view's status line. The naturalServer, unlock and
 * allLockedObject fields are set during execute and read by later steps of the same call.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.IUnlock;
import com.zallador.naturalone.natural.common.server.internal.Unlock;
import com.zallador.naturalone.natural.ide.dialogs.UnlockCommandWizard;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;
import com.zallador.naturalone.natural.ide.views.unlock.UnlockCommandView;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The command UNLOCK allows a user to remove the lock on a Natural object.
 */
public class UnlockHandler extends AbstractNaturalHandler {
	/**
	 * Server of the selected node; it must be set before getUnlock builds the IUnlock helper from
	 * it.
	 */
	private INaturalServer naturalServer = null;

	/**
	 * Locked objects from the last successful wizard search, handed to the unlock command view
	 * together with the unlock helper.
	 */
	LockedObject[] allLockedObject = null;

	/**
	 * Helper created once per execute from naturalServer; it holds the security response and the
	 * search results that later calls read back.
	 */
	IUnlock unlock = null;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchSite site = HandlerUtil.getActiveSite(event);
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		IViewPart viewPart = null;
		if (part instanceof IViewPart) {
			viewPart = (IViewPart) part;
		}
		IViewSite viewSite = viewPart.getViewSite();
		IWorkbenchWindow window = site.getWorkbenchWindow();
		WizardDialog dialog = null;
		UnlockCommandWizard unlockCommandWizard = null;
		// Placeholder connection, replaced by the selected server's connection once a node kind is
		// recognized.
		INdvConnection ndvConnection = NdvConnectionFactory.newInstance(null);
		int unlockSecurityResp = 0;
		boolean unlockAllowed = false;
		// True when the security response allows unlocking in general; false only for response 5,
		// which changes how refusals are worded in the direct path.
		boolean unlockSecurityFlag = true;
		boolean unlockFdicMissing = false;
		String unlockUserID = "*";
		boolean lockedObjectsFound = false;
		String unlockSlock = "", unlockMachineClass = "";

		// The "*" defaults stay in place for any criterion that the selected node does not supply,
		// and they are passed to the wizard as the initial values.
		String dbid = "*", fnr = "*", psw = "", cipher = "", library = "*", type = "*", name = "*", userID = " ", date = "*", dateFlag = "0";

		String dateYear = "", dateMonth = "", dateDay = "";
		String dateHours = "", dateMinutes = "", dateSeconds = "";

		String unlockMessage = " ";

		boolean directUnlock = false;

		int respUnlock = 0;
		String MESSAGE_OBJECT;
		String MESSAGE_SUCCESSFUL_UNLOCKED;
		String MESSAGE_BLANK = " ";
		String MESSAGE_NO_LOCKED_OBJECTS_FOUND;
		String MESSAGE_UNLOCK_NOT_ALLOWED_BY_SECURITY;
		String MESSAGE_NOT_LOCKED;
		String MESSAGE_CANNOT_UNLOCKED_BY_SECURITY;
		String MESSAGE_NOT_LOCKED_OR_CANNOT_UNLOCKED_BY_SECURITY;
		String MESSAGE_UNLOCK_NOT_ALLOWED_FDIC_MISSING;
		MESSAGE_OBJECT = IdeMessages.NdvViewUnlockAction_Object;
		MESSAGE_SUCCESSFUL_UNLOCKED = IdeMessages.NdvViewUnlockAction_SuccessfullyUnlocked;
		MESSAGE_NO_LOCKED_OBJECTS_FOUND = IdeMessages.NdvViewUnlockAction_NoLockedObjectsFound;
		MESSAGE_UNLOCK_NOT_ALLOWED_BY_SECURITY = IdeMessages.NdvViewUnlockAction_NotAllowed;
		MESSAGE_NOT_LOCKED = IdeMessages.NdvViewUnlockAction_NotLocked;
		MESSAGE_CANNOT_UNLOCKED_BY_SECURITY = IdeMessages.NdvViewUnlockAction_CannotUnlock;
		MESSAGE_NOT_LOCKED_OR_CANNOT_UNLOCKED_BY_SECURITY = IdeMessages.NdvViewUnlockAction_NotLockedOrCannotUnlock;
		MESSAGE_UNLOCK_NOT_ALLOWED_FDIC_MISSING = IdeMessages.NdvViewUnlockAction_FdicMissing;
		// Sixteen wizard values. Indexes 0 to 8 are name, type, library, user ID, date, DBID, FNR,
		// password and cipher, in the order readUnlockData takes them. Index 9 is the date flag,
		// and 10 to 15 are year, month, day, hours, minutes and seconds.
		String[] dataUnlockCommand = new String[16];

		// Seven fields per locked object as returned by getLockedObject, copied in order into
		// LockedObject; index 5 is the object type.
		String[] dataLockedObject = new String[7];

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection.isEmpty()) {
			return null;
		}
		IStructuredSelection structuredSelection = null;
		Object obj = null;

		if (selection instanceof IStructuredSelection) {
			structuredSelection = (IStructuredSelection) selection;
			obj = structuredSelection.getFirstElement();
			// Each node kind fills in more criteria. A root sets only the server, a system file
			// adds DBID, FNR, password and cipher, and a library adds the library name. A group
			// adds the type, and an object adds the name and switches to direct unlock.
			if (obj instanceof INdvRoot) {
				INdvRoot rootNode = (INdvRoot) obj;
				this.naturalServer = rootNode.getNaturalServer();
			} else if (obj instanceof INdvSystemFile) {
				// system file node
				INdvSystemFile systemFileNode = (INdvSystemFile) obj;
				this.naturalServer = systemFileNode.getNaturalServer();
				dbid = Integer.toString(systemFileNode.getSystemFile().getDatabaseId());
				fnr = Integer.toString(systemFileNode.getSystemFile().getFileNumber());
				psw = systemFileNode.getSystemFile().getPassword();
				cipher = systemFileNode.getSystemFile().getCipher();
				if (systemFileNode.getSystemFile().getKind() == 6) { // ddm
					type = ENaturalObjectType.DDM.getChar();
				}
			} else if (obj instanceof INdvLibrary) {
				// library server instance node
				INdvLibrary libraryNode = (INdvLibrary) obj;
				this.naturalServer = libraryNode.getNaturalServer();
				dbid = Integer.toString(libraryNode.getSystemFile().getDatabaseId());
				fnr = Integer.toString(libraryNode.getSystemFile().getFileNumber());
				psw = libraryNode.getSystemFile().getPassword();
				cipher = libraryNode.getSystemFile().getCipher();
				library = libraryNode.getLibrary();
			} else if (obj instanceof INdvGroup) { // object group
				INdvGroup groupNode = (INdvGroup) obj;
				this.naturalServer = groupNode.getNaturalServer();
				boolean isLinkedDDM = groupNode.isLinkedDdm();
				IPalTypeSystemFile systemFile;
				try {
					// Asks the server for the system file that holds the group's library; on an
					// IOException or PalResultException it falls back to the system file known to
					// the node.
					systemFile = this.naturalServer.getPalTypeSystemFile(groupNode.getLibrary(), -1, -1, isLinkedDDM);
				} catch (IOException e) {
					systemFile = groupNode.getSystemFile();
				} catch (PalResultException e) {
					systemFile = groupNode.getSystemFile();
				}
				dbid = Integer.toString(systemFile.getDatabaseId());
				fnr = Integer.toString(systemFile.getFileNumber());
				psw = systemFile.getPassword();
				cipher = systemFile.getCipher();
				// Linked DDM groups get a blank library, which becomes "*" before the wizard
				// opens.
				library = (!isLinkedDDM) ? groupNode.getLibrary() : "";
				type = NaturalObjectTypes.getTypeByPalType(groupNode.getType()).getChar();
			} else if (obj instanceof INdvObject) { // object node
				INdvObject objectNode = (INdvObject) obj;
				this.naturalServer = objectNode.getNaturalServer();
				boolean isDDM = objectNode.isDdm();
				boolean isLinkedDDM = objectNode.isLinkedDdm();
				IPalTypeSystemFile systemFile;
				try {
					// DDMs and linked DDMs both resolve their system file as a DDM file, and the
					// same fallback to the node's own system file applies.
					systemFile = this.naturalServer.getPalTypeSystemFile(objectNode.getLibrary(), -1, -1, isDDM || isLinkedDDM);
				} catch (IOException e) {
					systemFile = objectNode.getSystemFile();
				} catch (PalResultException e) {
					systemFile = objectNode.getSystemFile();
				}
				dbid = Integer.toString(systemFile.getDatabaseId());
				fnr = Integer.toString(systemFile.getFileNumber());
				psw = systemFile.getPassword();
				cipher = systemFile.getCipher();
				// The library is blank only when the object is both a DDM and a linked DDM.
				library = (isDDM && isLinkedDDM) ? "" : objectNode.getLibrary();
				type = NaturalObjectTypes.getTypeByPalType(objectNode.getType()).getChar();
				name = objectNode.getObjectName();
				// A single object node skips the wizard and goes straight to the lock check in the
				// direct branch.
				directUnlock = true;
			}

			ndvConnection = this.naturalServer.getNdvConnection();
			unlockAllowed = false;
			unlockFdicMissing = false;

			if (this.naturalServer != null) {
				unlockAllowed = true;
				this.unlock = getUnlock();
				// The security response is mapped as follows: -972 refuses, 5 allows with the
				// security flag false, and 0 or any other value allows with the flag true.
				unlockSecurityResp = this.unlock.getUnlockNSC();
				if (unlockSecurityResp == -972) { // unlock not allowed
					unlockAllowed = false;
				} else if (unlockSecurityResp == 0) { // unlock allowed unrestricted
					unlockAllowed = true;
					unlockSecurityFlag = true;
				} else if (unlockSecurityResp == 5) { // unlock allowed self
					unlockAllowed = true;
					unlockSecurityFlag = false;
				} else {
					unlockAllowed = true;
					unlockSecurityFlag = true;
				}
				unlockUserID = this.naturalServer.getNdvConnection().getUid();
				unlockSlock = this.unlock.getSlockParm();
				unlockMachineClass = this.unlock.getMachineClass();
				// On a PC-class server unlocking also requires the FDIC to exist on the server;
				// otherwise the command is refused with its own status message.
				if (unlockMachineClass.equals("PC") && !this.unlock.fdicExistsOnServer()) {
					unlockAllowed = false;
					unlockFdicMissing = true;
				}
			}

			if (unlockAllowed) {
				if (library.equals("")) {
					library = "*";
				}
				if (!directUnlock) {
					lockedObjectsFound = false;
					userID = unlockUserID;
					// The wizard is reopened with the last entries and a message until a search
					// succeeds and returns at least one locked object; cancelling the dialog ends
					// the command.
					while (!lockedObjectsFound) {
						unlockCommandWizard = new UnlockCommandWizard();
						// A fresh wizard and dialog are built on every pass, seeded with the
						// values from the previous pass.
						unlockCommandWizard.init(window.getWorkbench(), null);
						dialog = new WizardDialog(window.getShell(), unlockCommandWizard);
						unlockCommandWizard.setUnlockCommandData(dbid, fnr, psw, cipher, library, type, name, userID, date, dateFlag, dateYear, dateMonth, dateDay,
								dateHours, dateMinutes, dateSeconds, ndvConnection, unlockSecurityFlag, unlockSlock, unlockMachineClass, unlockMessage);
						int rc = dialog.open();
						if (rc == Window.CANCEL) {
							return (null);
						} else // read data from wizard page and initialize data
						{
							dataUnlockCommand = unlockCommandWizard.getUnlockCommandData();
						}
						directUnlock = false;
						// A concrete name with no "*" combined with the current user's own ID
						// allows unlocking without the list view, but only if exactly one object
						// matches.
						if ((!dataUnlockCommand[0].contains("*")) && dataUnlockCommand[3].equals(unlockUserID)) {
							directUnlock = true;
						}

						// The search uses the first nine values; all sixteen are then copied back
						// so that a reopened wizard shows what the user entered.
						respUnlock = this.unlock.readUnlockData(dataUnlockCommand[0], dataUnlockCommand[1], dataUnlockCommand[2], dataUnlockCommand[3],
								dataUnlockCommand[4], dataUnlockCommand[5], dataUnlockCommand[6], dataUnlockCommand[7], dataUnlockCommand[8]);
						library = dataUnlockCommand[2];
						dbid = dataUnlockCommand[5];
						fnr = dataUnlockCommand[6];
						psw = dataUnlockCommand[7];
						cipher = dataUnlockCommand[8];
						name = dataUnlockCommand[0];
						type = dataUnlockCommand[1];
						userID = dataUnlockCommand[3];
						date = dataUnlockCommand[4];
						dateFlag = dataUnlockCommand[9];
						dateYear = dataUnlockCommand[10];
						dateMonth = dataUnlockCommand[11];
						dateDay = dataUnlockCommand[12];
						dateHours = dataUnlockCommand[13];
						dateMinutes = dataUnlockCommand[14];
						dateSeconds = dataUnlockCommand[15];

						unlockMessage = " ";
						if (respUnlock != 0) {
							int resp = this.unlock.getNatError();
							if (resp != 0) {
								String errorText = IdeMessages.NdvViewUnlockAction_ErrorInReadData + " ";

								// A negative error is shown with a NAT prefix and four digits, so
								// -82 becomes "NAT0082" plus the short text; a positive one is
								// shown as "0082" without the prefix.
								if (resp < 0) {
									resp *= -1;
									errorText += "NAT" + addL0(Integer.toString(resp), 4) + " " + this.unlock.getNatShortErrorText();
								} else {
									errorText += addL0(Integer.toString(resp), 4) + " " + this.unlock.getNatShortErrorText();
								}
								unlockMessage = errorText;
							} else {
								// A nonzero response with no Natural error number reports the raw
								// response code instead.
								unlockMessage = IdeMessages.NdvViewUnlockAction_Error + " " + respUnlock + " " + IdeMessages.NdvViewUnlockAction_InUnlockOccurred;
							}
							lockedObjectsFound = false;
							continue;
						}

						lockedObjectsFound = true;

						int numLockedObjects = this.unlock.getNumberLockedObjects();
						if (numLockedObjects == 0) {
							lockedObjectsFound = false;
							unlockMessage = MESSAGE_NO_LOCKED_OBJECTS_FOUND;
							continue;
						}

						// On a zero response from unlockNatObj the status line confirms the
						// unlock; on any other response no message is set before returning.
						if (directUnlock && (numLockedObjects == 1)) {
							respUnlock = this.unlock.unlockNatObj(name, type, library, dbid, fnr);
							if (respUnlock == 0) {
								viewSite.getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + " " + name + " " + MESSAGE_SUCCESSFUL_UNLOCKED);
							}
							return (null);
						}
						this.allLockedObject = new LockedObject[numLockedObjects];
						for (int i = 0; i < numLockedObjects; i++) {
							dataLockedObject = this.unlock.getLockedObject(i);
							// The server's type "V" is shown as the DDM type character; the direct
							// branch maps the DDM character back to "V".
							if (dataLockedObject[5].equals("V")) {
								dataLockedObject[5] = ENaturalObjectType.DDM.getChar();
							}
							this.allLockedObject[i] = new LockedObject(dataLockedObject[0], dataLockedObject[1], dataLockedObject[2], dataLockedObject[3], dataLockedObject[4],
									dataLockedObject[5], dataLockedObject[6], true);
						}

					}
					UnlockCommandView unlockView = null;
					try {
						if (unlockView == null) {
							// showView opens the view by its ID, or brings it forward if it is
							// already open. The view is then filled with the found objects and the
							// same unlock helper.
							unlockView = (UnlockCommandView) site.getPage().showView("com.zallador.naturalone.natural.ide.views.unlock.unlockcommandview");
						}
						unlockView.fillUnlockView(this.allLockedObject, this.unlock);
						unlockView.setFocus();
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				} else {
					// In the direct branch a DDM is sent as type "V", and a wildcard library
					// becomes blank for DDMs.
					if (type.equals(ENaturalObjectType.DDM.getChar())) {
						type = "V";
						if (library.equals("*")) {
							library = "";
						}
					}

					if (unlockMachineClass.equals("MAINFRAME")) {
						// On a mainframe the user ID criterion depends on the Natural version. A
						// version string starting with "Error " falls back to the current user.
						String productVersion = this.unlock.getProductVersion("NAT");
						if (productVersion.indexOf("Error ") == 0) {
							userID = unlockUserID;
						} else {
							// The version string is read as four three-digit groups with leading
							// zeros stripped and then joined, so it needs at least twelve
							// characters. For example, "004002005000" gives "4"+"2"+"5"+"0" =
							// "4250", which passes the 4250 test and searches for any user.
							String natVersion = removeL0(productVersion.substring(0, 3)) + removeL0(productVersion.substring(3, 6))
									+ removeL0(productVersion.substring(6, 9)) + removeL0(productVersion.substring(9, 12));
							if (Integer.parseInt(natVersion) >= 4250) {
								userID = "*";
							} else {
								userID = unlockUserID;
							}
						}
					} else {
						// Servers of any other machine class always search with user "*".
						userID = "*";
					}
					String respUnlockString = this.unlock.checkIfObjectIsLocked(name, type, library, userID, date, dbid, fnr, psw, cipher);
					directUnlock = false;
					// "Y" always allows the unlock, and "O" allows it only when the security flag
					// is true; "N" and any other answer do not.
					if (respUnlockString.equals("Y") || respUnlockString.equals("O") || respUnlockString.equals("N")) {
						if (respUnlockString.equals("Y")) {
							directUnlock = true;
						} else if ((unlockSecurityFlag) && (respUnlockString.equals("O"))) {
							directUnlock = true;
						}
					}
					if (!directUnlock) {
						// With the flag true, the message is always "not locked". With the flag
						// false, "N" on a non-mainframe or an SPOD mainframe gives the combined
						// message, "N" otherwise gives "not locked", and any other answer gives
						// "cannot unlock".
						if (unlockSecurityFlag) {
							viewSite.getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + " " + name + " " + MESSAGE_NOT_LOCKED);
						} else {
							if (respUnlockString.equals("N")) {
								if (unlockSlock.equals("SPOD") || (!unlockMachineClass.equals("MAINFRAME"))) {
									viewSite.getActionBars().getStatusLineManager()
											.setMessage(MESSAGE_OBJECT + " " + name + " " + MESSAGE_NOT_LOCKED_OR_CANNOT_UNLOCKED_BY_SECURITY);
								} else {
									viewSite.getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + " " + name + " " + MESSAGE_NOT_LOCKED);
								}
							} else {
								viewSite.getActionBars().getStatusLineManager()
										.setMessage(MESSAGE_OBJECT + " " + name + " " + MESSAGE_CANNOT_UNLOCKED_BY_SECURITY);
							}
						}
					} else {
						respUnlock = this.unlock.unlockNatObj(name, type, library, dbid, fnr);
						if (respUnlock == 0) {
							viewSite.getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + " " + name + " " + MESSAGE_SUCCESSFUL_UNLOCKED);
						}
					}
				}
			} else if (unlockFdicMissing) {
				viewSite.getActionBars().getStatusLineManager().setMessage(MESSAGE_UNLOCK_NOT_ALLOWED_FDIC_MISSING);
			} else {
				viewSite.getActionBars().getStatusLineManager().setMessage(MESSAGE_UNLOCK_NOT_ALLOWED_BY_SECURITY);
			}
		}
		return (null);
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		// Enabled only for a non-empty structured selection that the shared selection utility
		// accepts for "Unlock"; any other selection kind disables the command.
		IStructuredSelection structuredSelection = null;
		boolean commandAllowedForSelection = false;
		if (selection instanceof IStructuredSelection) {
			structuredSelection = (IStructuredSelection) selection;
			if (structuredSelection.size() == 0) {
				return false;
			}
			commandAllowedForSelection = NdvViewSelectionUtil.commandAllowedForSelection("Unlock", structuredSelection);
		}
		return commandAllowedForSelection;
	}

	private IUnlock getUnlock() {
		// Builds a new helper bound to the current naturalServer on each call, so naturalServer
		// must be assigned first.
		return new Unlock(this.naturalServer);
	}

	/**
	 * Record of one locked object for the unlock command view. Its constructor is private, so only
	 * this handler creates instances, and every instance built here has lockedFlag true.
	 */
	public static class LockedObject {
		public String lockedName;
		public String lockedLibrary;
		public String lockedUserID;
		public String lockedDBID;
		public String lockedFNR;
		public String lockedType;
		public String lockedDate;
		public boolean lockedFlag;

		/**
		 * The argument order follows getLockedObject's fields: name, library, user ID, DBID, FNR,
		 * type, date.
		 */
		private LockedObject(String lockedName, String lockedLibrary, String lockedUserID, String lockedDBID, String lockedFNR, String lockedType, String lockedDate,
				boolean lockedFlag) {
			this.lockedName = lockedName;
			this.lockedLibrary = lockedLibrary;
			this.lockedUserID = lockedUserID;
			this.lockedDBID = lockedDBID;
			this.lockedFNR = lockedFNR;
			this.lockedType = lockedType;
			this.lockedDate = lockedDate;
			this.lockedFlag = lockedFlag;
		}
	}

	/**
	 * adds leading '0's to a character string
	 */
	private static String addL0(String dStr, int len) {
		// Trims the input, then prepends zeros until it reaches len characters. For example,
		// ("82", 4) gives "0082", while longer input such as ("12345", 4) is returned unchanged.
		String tempStr = dStr.trim();
		while (tempStr.length() < len) {
			tempStr = "0" + tempStr;
		}
		return tempStr;
	}

	/**
	 * removes leading '0's from a numeric string
	 */
	private static String removeL0(String dStr) {
		String tempStr = dStr.trim();
		// After trimming, any character that is not a digit makes the whole result "0".
		for (int i = 0; i < tempStr.length(); i++) {
			if (!Character.isDigit(tempStr.charAt(i))) {
				return ("0");
			}
		}
		// At least one character is kept, so "000" becomes "0" and "004" becomes "4".
		while ((tempStr.length() > 1) && (tempStr.substring(0, 1).equals("0"))) {
			tempStr = tempStr.substring(1, tempStr.length());
		}
		return tempStr;
	}
}
