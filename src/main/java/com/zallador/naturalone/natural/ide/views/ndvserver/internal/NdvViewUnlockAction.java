/*
 * Releases locks on Natural objects of an NDV server, starting from the node selected in the
 * server view. validate is reached through selectionChanged and enables the action for a root,
 * system file or library node, or for a group or object of an accepted type, when the Unlock
 * command is allowed. run reads the server, system file coordinates, library, type and name from
 * the first selected node. For an object node it checks the lock state and unlocks that one
 * object; for other nodes it reopens an UnlockCommandWizard until a query finds locked objects,
 * then either unlocks a single match or loads the list and opens the unlock command view. The
 * fields naturalServer and unlockAllowed are written by both validate and run, and getUnlock
 * builds its Unlock from whatever server was stored last.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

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
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.unlock.UnlockCommandView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class NdvViewUnlockAction extends NdvViewAction
{
	// Constructor
	public NdvViewUnlockAction(INdvView ndvView, String label)
	{
		super(ndvView, label);
		// Starts enabled; selectionChanged recomputes the state through validate for each new
		// selection.
		setEnabled(true);
	}
	
	// --------------------------------------------------------------------------------------------------------------
	// ACTION
	//
	// --------------------------------------------------------------------------------------------------------------
	
	// Class
	public static class LockedObject
	{
		// Public Vars
		public String  lockedName;
		public String  lockedLibrary;
		public String  lockedUserID;
		public String  lockedDBID;
		public String  lockedFNR;
		/**
		 * A type "V" read from the server is replaced by the DDM type character before it is
		 * stored here.
		 */
		public String  lockedType;
		public String  lockedDate;
		public boolean lockedFlag;
		
		// Constructor
		private LockedObject(String lockedName, String lockedLibrary, String lockedUserID, String lockedDBID, String lockedFNR, String lockedType, String lockedDate, boolean lockedFlag)
		{
			// Private, so instances are built only inside this action; run fills them from indexes
			// 0 to 6 of a getLockedObject row, in field order, and always passes true for
			// lockedFlag.
			this.lockedName    = lockedName;
			this.lockedLibrary = lockedLibrary;
			this.lockedUserID  = lockedUserID;
			this.lockedDBID    = lockedDBID;
			this.lockedFNR     = lockedFNR;
			this.lockedType    = lockedType;
			this.lockedDate    = lockedDate;
			this.lockedFlag    = lockedFlag;
		}
	}

	// Private Vars
	private INaturalServer naturalServer                    = null;
	/**
	 * Created by getUnlock during run and used for every server query of that run.
	 */
	private IUnlock        unlock                           = null;
	/**
	 * Result of getUnlockNSC: -972 refuses unlocking, 5 allows it but clears unlockSecurityFlag,
	 * and any other value allows it with the flag set.
	 */
	private int            unlockSecurityResp               = 0;
	private boolean        unlockAllowed                    = false;
	/**
	 * When false, an object that checkIfObjectIsLocked reports as "O" is not unlocked, and the
	 * not-unlocked status message depends on unlockSlock and the machine class.
	 */
	private boolean        unlockSecurityFlag               = true;
	/**
	 * Set when the machine class is "PC" and fdicExistsOnServer returns false; it selects which
	 * refusal message is shown.
	 */
	private boolean        unlockFdicMissing                = false;
	
	/**
	 * run replaces this with the UID of the server connection. It is the default user in the
	 * wizard and the reference for the direct-unlock test.
	 */
	private String         unlockUserID                     = "*";
	/**
	 * Loop condition of the wizard cycle in run; it stays false until a query succeeds and returns
	 * at least one locked object.
	 */
	private boolean        lockedObjectsFound               = false;
	private String         unlockSlock;
	private String         unlockMachineClass;
	/**
	 * One LockedObject per row of the last successful query that was not unlocked directly; it is
	 * rebuilt on each such query.
	 */
	private LockedObject[] allLockedObject                  = null;
	
	// Call when the required action is performed
	public void run()
	{

		// The site supplies the window for the wizard, the page for the unlock view and the status
		// line for results.
		IWorkbenchPartSite     site                               = getNdvView().getViewSite();
		IWorkbenchWindow       window                             = site.getWorkbenchWindow();
		WizardDialog           dialog                             = null;
		UnlockCommandWizard    unlockCommandWizard                = null;
		
		INdvConnection         ndvConnection                      = NdvConnectionFactory.newInstance(null);
		// These defaults stay "*" unless the selected node supplies a narrower value; a root node
		// supplies none of them.
		String                 dbid                               = "*";
		String                 fnr                                = "*";
		String                 psw                                = "";
		String                 cipher                             = "";
		String                 library                            = "*";
		String                 type                               = "*";
		String                 name                               = "*";
		String                 userID                             = " ";
		String                 date                               = "*";
		String                 dateFlag                           = "0";
		String                 dateYear                           = "";
		String                 dateMonth                          = "";
		String                 dateDay                            = "";
		String                 dateHours                          = "";
		String                 dateMinutes                        = "";
		String                 dateSeconds                        = "";
		String                 unlockMessage                      = " ";
		
		// Set only for an object node; it selects the single-object branch instead of the wizard
		// loop.
		boolean                directUnlock                       = false;
		
		int                    respUnlock                         = 0;
		
		String                 MESSAGE_OBJECT                     = IdeMessages.NdvViewUnlockAction_Object;
		String                 MESSAGE_SUCCESSFUL_UNLOCKED        = IdeMessages.NdvViewUnlockAction_SuccessfullyUnlocked;
		String                 MESSAGE_BLANK                      = " ";
		String                 MESSAGE_NO_LOCKED_OBJECTS_FOUND    = IdeMessages.NdvViewUnlockAction_NoLockedObjectsFound;
		String                 MESSAGE_UNLOCK_NOT_ALLOWED_BY_SECURITY  = IdeMessages.NdvViewUnlockAction_NotAllowed;
		String                 MESSAGE_NOT_LOCKED                 = IdeMessages.NdvViewUnlockAction_NotLocked;
		String                 MESSAGE_CANNOT_UNLOCKED_BY_SECURITY = IdeMessages.NdvViewUnlockAction_CannotUnlock;
		String                 MESSAGE_NOT_LOCKED_OR_CANNOT_UNLOCKED_BY_SECURITY = IdeMessages.NdvViewUnlockAction_NotLockedOrCannotUnlock;
		String                 MESSAGE_UNLOCK_NOT_ALLOWED_FDIC_MISSING = IdeMessages.NdvViewUnlockAction_FdicMissing;
		
		// Filled by the wizard. Indexes 0 to 8 are name, type, library, user ID, date, DBID, FNR,
		// password and cipher, in the order readUnlockData takes them; indexes 9 to 15 hold the
		// date flag and the date parts.
		String[]               dataUnlockCommand                  = new String[16];
		String[]               dataLockedObject                   = new String[7];	
		
		// Get selection and first element
		IStructuredSelection selection = getStructuredSelection();
		// Only the first element decides the scope of the unlock.
		Object obj = selection.getFirstElement();
		if (obj instanceof INdvRoot)
		{
			INdvRoot rootNode = (INdvRoot)obj;
			naturalServer = rootNode.getNaturalServer();
		}
		else if (obj instanceof INdvSystemFile)
		{
			INdvSystemFile systemfileNode = (INdvSystemFile)obj;
			naturalServer = systemfileNode.getNaturalServer();
			dbid    = Integer.toString(systemfileNode.getSystemFile().getDatabaseId());
			fnr     = Integer.toString(systemfileNode.getSystemFile().getFileNumber());
			psw     = systemfileNode.getSystemFile().getPassword();
			cipher  = systemfileNode.getSystemFile().getCipher();
			// System file kind 6 restricts the query to the DDM object type; other kinds keep "*".
			if (systemfileNode.getSystemFile().getKind() == 6)
			{
				type = ENaturalObjectType.DDM.getChar();				
			}
		}
		else if (obj instanceof INdvLibrary)
		{
			INdvLibrary libraryNode = (INdvLibrary)obj;
			naturalServer = libraryNode.getNaturalServer();
			dbid    = Integer.toString(libraryNode.getSystemFile().getDatabaseId());
			fnr     = Integer.toString(libraryNode.getSystemFile().getFileNumber());
			psw     = libraryNode.getSystemFile().getPassword();
			cipher  = libraryNode.getSystemFile().getCipher();
			library = libraryNode.getLibrary();
		}
		else if (obj instanceof INdvGroup)
		{
			INdvGroup groupNode = (INdvGroup)obj;
			naturalServer = groupNode.getNaturalServer();
			dbid    = Integer.toString(groupNode.getSystemFile().getDatabaseId());
			fnr     = Integer.toString(groupNode.getSystemFile().getFileNumber());
			psw     = groupNode.getSystemFile().getPassword();
			cipher  = groupNode.getSystemFile().getCipher();
			library = groupNode.getLibrary();
			// The group's PAL type is converted to the object-type character that the unlock calls
			// expect.
			type    = NaturalObjectTypes.getTypeByPalType(groupNode.getType()).getChar();
		}
		else if (obj instanceof INdvObject)
		{
			// An object node names exactly one object, so run checks and unlocks it without
			// opening the wizard.
			directUnlock = true;
			INdvObject objectNode = (INdvObject)obj;
            naturalServer = objectNode.getNaturalServer();
			dbid    = Integer.toString(objectNode.getSystemFile().getDatabaseId());
			fnr     = Integer.toString(objectNode.getSystemFile().getFileNumber());
			psw     = objectNode.getSystemFile().getPassword();
			cipher  = objectNode.getSystemFile().getCipher();
			library = objectNode.getLibrary();
			type    = NaturalObjectTypes.getTypeByPalType(objectNode.getType()).getChar();
			name    = objectNode.getObjectName();
		}
		ndvConnection = naturalServer.getNdvConnection();
		unlockAllowed   = false;
		unlockFdicMissing = false;
		if (naturalServer != null)
		{
			unlockAllowed   = true;
			unlock = getUnlock();			
			unlockSecurityResp = unlock.getUnlockNSC();
			if (unlockSecurityResp == -972)
			{
				unlockAllowed = false;
			}
			else
			{
				unlockAllowed = true;
				// The flag is set again on every run because the field keeps its value from the
				// previous run.
				unlockSecurityFlag = true;
				if (unlockSecurityResp == 5)
				{
					unlockSecurityFlag = false;
				}
			}
			unlockUserID     = naturalServer.getNdvConnection().getUid();
			unlockSlock      = unlock.getSlockParm();
			unlockMachineClass = unlock.getMachineClass();
			// This runs after the security check and can override it: a PC server without FDIC
			// refuses unlocking even when getUnlockNSC allowed it.
			if (unlockMachineClass.equals("PC") && !unlock.fdicExistsOnServer())
			{
				unlockAllowed = false;
				unlockFdicMissing = true;
			}
		}
		if (unlockAllowed)
		{
			// Fill Empty Library with * if needed
			if      (library.equals("")) library = "*";
			if (!directUnlock)
			{
				lockedObjectsFound = false;
				// The first wizard opens with the connection's own user as the user filter.
				userID             = unlockUserID;
				// Each pass opens a fresh wizard prefilled with the previous pass's values and
				// unlockMessage, so a failed or empty query is reported in the next dialog.
				while (!lockedObjectsFound)
				{	
					unlockCommandWizard = new UnlockCommandWizard();
					unlockCommandWizard.init(window.getWorkbench(), null);
					dialog = new WizardDialog(window.getShell(), unlockCommandWizard);
					// Set some viriables so that the wizard can eventually run UL
					unlockCommandWizard.setUnlockCommandData(dbid, fnr, psw, cipher, library, type, name, userID, date, dateFlag, dateYear, dateMonth, dateDay, dateHours, dateMinutes, dateSeconds, ndvConnection, unlockSecurityFlag, unlockSlock, unlockMachineClass, unlockMessage);
					// Open the modal dialog so that Eclipse finishes the wizard before we take over again
					int rc = dialog.open();		
					// Close dialog if Cancel was pressed
					if (rc == Dialog.CANCEL) return;
					// Get new data (or some old data filled in by the Unlock Wizard Dialog
					dataUnlockCommand = unlockCommandWizard.getUnlockCommandData();
					// Prepare new data
					directUnlock = false;	
					// directUnlock is recomputed on each pass. It is true only when the name
					// contains no "*" and the user ID equals the connection user, so "MYPROG" for
					// the user's own ID qualifies but "MY*" or another user does not.
					if (!dataUnlockCommand[0].contains("*") 
					&& dataUnlockCommand[3].equals(unlockUserID)) directUnlock = true;
					// Call ReadUnlockData to get a list of locked objects
					respUnlock = unlock.readUnlockData
					(
							dataUnlockCommand[0],
							dataUnlockCommand[1],
							dataUnlockCommand[2],
							dataUnlockCommand[3],
							dataUnlockCommand[4],
							dataUnlockCommand[5],
							dataUnlockCommand[6],
							dataUnlockCommand[7],
							dataUnlockCommand[8]
					);
					// Prepare new data
					library    = dataUnlockCommand[2];
					dbid       = dataUnlockCommand[5];
					fnr        = dataUnlockCommand[6];
					psw        = dataUnlockCommand[7];
					cipher     = dataUnlockCommand[8];
					name       = dataUnlockCommand[0];
					type       = dataUnlockCommand[1];
					userID     = dataUnlockCommand[3];
					date       = dataUnlockCommand[4];
					dateFlag   = dataUnlockCommand[9];
					dateYear   = dataUnlockCommand[10];
					dateMonth  = dataUnlockCommand[11];
					dateDay    = dataUnlockCommand[12];
					dateHours  = dataUnlockCommand[13];
					dateMinutes= dataUnlockCommand[14];
					dateSeconds= dataUnlockCommand[15];
					// No Error?
					unlockMessage = MESSAGE_BLANK;
					if (respUnlock != 0)
					{
						// A negative Natural error is shown with a "NAT" prefix and its sign
						// removed, so -82 becomes "NAT0082"; a positive one is shown as four
						// zero-padded digits only.
						int resp = unlock.getNatError();
						if (resp != 0)
						{
							String errorText = IdeMessages.NdvViewUnlockAction_ErrorInReadData + MESSAGE_BLANK;
							if (resp < 0)
							{
								resp *= -1;
								errorText = errorText + "NAT" + addL0(Integer.toString(resp), 4) + MESSAGE_BLANK + unlock.getNatShortErrorText();
							}
							else
							{
								errorText = errorText + addL0(Integer.toString(resp), 4) + MESSAGE_BLANK + unlock.getNatShortErrorText();
							}
							unlockMessage = errorText;
						}
						else
						{
						    // Without a Natural error, the message quotes the raw return code of
						    // readUnlockData.
						    unlockMessage = IdeMessages.NdvViewUnlockAction_Error + MESSAGE_BLANK + respUnlock + MESSAGE_BLANK + IdeMessages.NdvViewUnlockAction_InUnlockOccurred;						
						}
						lockedObjectsFound = false;
						continue; // Try again						
					}
					// Set before the count check so that any non-empty result ends the loop after
					// this pass.
					lockedObjectsFound = true;
					// Check if there are locked objects
					int numLockedObjects = unlock.getNumberLockedObjects();
					// If no objects found, continue try again
					if (numLockedObjects == 0)
					{
						lockedObjectsFound = false;
						unlockMessage = MESSAGE_NO_LOCKED_OBJECTS_FOUND;
						continue;
					}
					// A single match for a direct request is unlocked at once. The status line
					// reports only success, and a nonzero result ends the action without a
					// message.
					if (directUnlock && numLockedObjects==1)					
					{
						respUnlock = unlock.unlockNatObj(name, type, library, dbid, fnr);
						if (respUnlock == 0)
						{
					        getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + MESSAGE_BLANK + name + MESSAGE_BLANK + MESSAGE_SUCCESSFUL_UNLOCKED);						
						}
						return;						
					}
					// Reset all Objects to First
					allLockedObject = new LockedObject[numLockedObjects]; 
					// Read Objects to Array Dimension
					for (int i=0;i<numLockedObjects;i++)
					{
						dataLockedObject = unlock.getLockedObject(i);
						// This is the reverse of the DDM-to-"V" mapping applied before
						// checkIfObjectIsLocked.
						if (dataLockedObject[5].equals("V")) dataLockedObject[5] = ENaturalObjectType.DDM.getChar();
						// Assign new LockedObject and fill Array with Objects
						allLockedObject[i] = new LockedObject(dataLockedObject[0],dataLockedObject[1],dataLockedObject[2],dataLockedObject[3],dataLockedObject[4],dataLockedObject[5],dataLockedObject[6],true);
					}											
					// Shows the unlock command view by its ID; lockedObjectsFound is already true,
					// so the loop ends after this pass.
					UnlockCommandView unlockView = null;
					try
					{
						if (unlockView == null)
							unlockView = (UnlockCommandView) site.getPage()
									.showView("com.zallador.naturalone.natural.ide.views.unlock.unlockcommandview");
						unlockView.setFocus();						
					}
					catch (PartInitException e)
					{
						// If the view fails to open, the stack trace is only printed and the
						// action ends without a status message.
						e.printStackTrace();
					}
				}
			}
			else
			{
				// On the direct path the DDM character is sent as "V", and a wildcard library is
				// sent as empty.
				if (type.equals(ENaturalObjectType.DDM.getChar()))
				{
					type = "V";
					if (library.equals("*")) library = "";
				}
				// Check if locked
				if (unlockMachineClass.equals("MAINFRAME"))
				{
					// Translate Version to getProduct Version to remove Leading 0's getProductVersion("NAT")
					String productVersion = unlock.getProductVersion("NAT");
					// Check if Error
					if (productVersion.indexOf("Error ")==0)
					{
						// An error reply gives no version, so the check keeps the connection user.
						userID = unlockUserID;
					}
					else
					{
						// Each three-character group of the product version loses its leading
						// zeros, and a group with non-digits becomes "0". For example,
						// "004002005000" gives "4"+"2"+"5"+"0" = "4250", which reaches 4250 and
						// switches the check to all users with "*".
						String natVersion = removeL0(productVersion.substring(0,3)) + removeL0(productVersion.substring(3,6)) +removeL0(productVersion.substring(6,9)) + removeL0(productVersion.substring(9,12));
						if (Integer.parseInt(natVersion) >= 4250)
						{
							userID = "*";
						}
						else
						{
							userID = unlockUserID;
						}				    	
					}
				}
				else
				{
					// Servers other than mainframes always check all users.
					userID = "*";
				}
				// The reply is a single letter. Only "Y", or "O" while the security flag is set,
				// leads to unlockNatObj; any other reply counts as not unlockable.
				String respUnlockString = unlock.checkIfObjectIsLocked(name, type, library, userID, date, dbid, fnr, psw, cipher);
				directUnlock = false;
				if (respUnlockString.equals("Y") || respUnlockString.equals("O") || respUnlockString.equals("N"))
				{
					if (respUnlockString.equals("Y"))
					{
						directUnlock = true;
					}
					else
					{
						if (unlockSecurityFlag && respUnlockString.equals("O"))
						{
						    directUnlock = true;
						}
					}
				}
				if (!directUnlock)
				{
					if (unlockSecurityFlag)
					{
					    getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + MESSAGE_BLANK + name + MESSAGE_BLANK + MESSAGE_NOT_LOCKED);
					}
					else
					{
						// With the security flag cleared, "N" gets the combined message on SPOD or
						// non-mainframe servers and the plain not-locked message otherwise; any
						// other reply reports that security prevents the unlock.
						if (respUnlockString.equals("N"))
						{
							if (unlockSlock.equals("SPOD") || !unlockMachineClass.equals("MAINFRAME"))
							{
						        getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + MESSAGE_BLANK + name + MESSAGE_BLANK + MESSAGE_NOT_LOCKED_OR_CANNOT_UNLOCKED_BY_SECURITY);			    				
							}
							else
							{			    			
							    getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + MESSAGE_BLANK + name + MESSAGE_BLANK + MESSAGE_NOT_LOCKED);			    						    			
							}
						}
						else
						{
							getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + MESSAGE_BLANK + name + MESSAGE_BLANK + MESSAGE_CANNOT_UNLOCKED_BY_SECURITY);			    			
						}
					}
				}
				else
				{
					respUnlock = unlock.unlockNatObj(name, type, library, dbid, fnr);
					if (respUnlock == 0)
					{
						getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_OBJECT + MESSAGE_BLANK + name + MESSAGE_BLANK + MESSAGE_SUCCESSFUL_UNLOCKED);			    	
					}
				}			
			}
		}
		else
		{    			
			// unlockFdicMissing separates the refusal from the PC check from the refusal by
			// getUnlockNSC.
			if (unlockFdicMissing)
			{
		        getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_UNLOCK_NOT_ALLOWED_FDIC_MISSING);
			}
			else
			{
			    getNdvView().getViewSite().getActionBars().getStatusLineManager().setMessage(MESSAGE_UNLOCK_NOT_ALLOWED_BY_SECURITY);
			}
		}	
	}

	// Call to enable/disable action as selection changes
	public void selectionChanged(IStructuredSelection selection)
	{
		// Any node selected? no -> disable action
		boolean enabled = validate(selection);
		setEnabled(enabled);
	}
	
	// --------------------------------------------------------------------------------------------------------------
	// VALIDATE ACTION
	//
	// --------------------------------------------------------------------------------------------------------------
	
	/** Validates the action according to selection:
	 * enabled for a server, system file or library node and for group or object nodes of a
	 * supported object type, if all nodes belong to the same environment, no inactive root
	 * is selected and the Unlock command is allowed for the selection.
	 */	
	@Override
	boolean validate(final IStructuredSelection selection)
	{
		// These utility checks cover all selected nodes, while the type check below looks only at
		// the first element.
		boolean anyNodeSelected     = !selection.isEmpty();
		boolean inActRootSelection  = NdvViewSelectionUtil.inactRootSelected(selection);
		boolean noGps               = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(selection, NdvViewId.NATURALGP);
		boolean sameEnv             = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(selection);
		boolean nodeFound           = false;
		boolean typeOK              = false;
        // validate writes the shared fields unlockAllowed and naturalServer as a side effect.
        unlockAllowed = false;
		// Enable action if one valid selection
		if (anyNodeSelected && !inActRootSelection)
		{
			Object obj = selection.getFirstElement();
			if (obj instanceof INdvRoot)
			{
				INdvRoot rootNode = (INdvRoot)obj;
				naturalServer = rootNode.getNaturalServer();
				nodeFound     = true;
			}
			else if (obj instanceof INdvSystemFile)
			{
				INdvSystemFile systemfileNode = (INdvSystemFile)obj;
				naturalServer = systemfileNode.getNaturalServer();
				nodeFound     = true;
			}
			else if (obj instanceof INdvLibrary)
			{
				INdvLibrary libraryNode = (INdvLibrary)obj;
				naturalServer = libraryNode.getNaturalServer();
				nodeFound     = true;
			}
			else if (obj instanceof INdvGroup)
			{
				INdvGroup groupNode = (INdvGroup)obj;
				naturalServer = groupNode.getNaturalServer();
				// Groups and objects count only when their type passes checkValidType; a null type
				// disables the action.
				ENaturalObjectType type    = NaturalObjectTypes.getTypeByPalType(groupNode.getType());
				typeOK = checkValidType(type);
				if (typeOK)
				{
				    nodeFound = true;
				}
			}
			else if (obj instanceof INdvObject)
			{
				INdvObject objectNode = (INdvObject)obj;
				naturalServer = objectNode.getNaturalServer();
				ENaturalObjectType type    = NaturalObjectTypes.getTypeByPalType(objectNode.getType());
				typeOK = checkValidType(type);
				if (typeOK)
				{
				    nodeFound = true;
				}
			}
			// Unlock command must be allowed for the selection
			if (nodeFound)
			{
				// Permission for the Unlock command is requested only after a usable node was
				// found, so any other selection leaves unlockAllowed false.
				unlockAllowed = NdvViewSelectionUtil.commandAllowedForSelection("Unlock", selection);
			}
		}		
		// Any selected node of kind NdvViewId.NATURALGP also disables the action.
		return sameEnv && anyNodeSelected && !inActRootSelection && noGps && unlockAllowed;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	// HELPER METHODES
	//
	// --------------------------------------------------------------------------------------------------------------
	private IUnlock getUnlock()
	{
		// Create New Unlock Class
		return new Unlock(naturalServer);
	}

	// Helper function: trim and pad with trailing blanks up to Length
	static String fillTrailingBlanks(String dStr, int sLength)
	{
		// Trims first and then appends blanks, so (" AB", 4) gives "AB  "; longer input is not
		// cut.
		String tempStr = dStr.trim();
		while(tempStr.length() < sLength)
		{
			tempStr = tempStr + " ";
		}
		return tempStr;
	}

	// Helper function: Add leading 0 up to Length
	private String addL0(String dStr, int len)
	{
		// Trims and then prefixes zeros, so ("82", 4) gives "0082"; input already at or over len
		// is returned trimmed.
		String tempStr = dStr.trim();
		while(tempStr.length() < len)
		{
			tempStr = "0" + tempStr;
		}
		return tempStr;
	} 

	// Helper function: Remove leading 0's; non-numeric input yields "0"
	private String removeL0(String dStr)
	{
		String tempStr = dStr.trim();		
		// Any non-digit makes the result "0", so " 0A1" gives "0"; an empty string is returned as
		// empty.
		for (int i = 0;i<tempStr.length();i++)
		{
			if (!(Character.isDigit(tempStr.charAt(i))))
			{
				return "0";
			}
		}
		
		// At least one character is kept, so "007" gives "7" and "000" gives "0".
		while(tempStr.length() > 1 && tempStr.substring(0, 1).equals("0"))
		{
			tempStr = tempStr.substring(1, tempStr.length());
		}
		return tempStr;
	}

	private boolean checkValidType(ENaturalObjectType objType)
	{
		// A null type is rejected before getChar is called on it.
		if (objType == null) return false;
		String objects =
			ENaturalObjectType.PROGRAM.getChar()    +
			ENaturalObjectType.SUBPROGRAM.getChar() +
			ENaturalObjectType.SUBROUTINE.getChar() +
			ENaturalObjectType.FUNCTION.getChar()   +
			ENaturalObjectType.COPYCODE.getChar()   +
			ENaturalObjectType.HELPROUTINE.getChar()+
			ENaturalObjectType.ADAPTER.getChar()    +
			ENaturalObjectType.TEXT.getChar()       +
			ENaturalObjectType.CLASS.getChar()      +
			ENaturalObjectType.DIALOG.getChar()     +
			ENaturalObjectType.MAP.getChar()        +
			ENaturalObjectType.GDA.getChar()        +
			ENaturalObjectType.LDA.getChar()        +
			ENaturalObjectType.PDA.getChar()        +
			ENaturalObjectType.DDM.getChar();		
		// The accepted characters are joined into one string and matched with contains, so the
		// test is a substring search over the listed types' characters.
		return objects.contains(objType.getChar());
	}
}
