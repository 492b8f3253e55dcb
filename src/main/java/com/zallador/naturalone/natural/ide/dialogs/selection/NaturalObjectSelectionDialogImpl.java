/*
 * Lets the user pick a Natural object (a source, an error message or a resource) from a selection
 * tree, or, in save-as mode, type a new name and type so that such an object is created. Every
 * constructor ends up in the nine-argument one, which copies the type restrictions and picks the
 * title and whether new names are allowed; the library-based constructors store the library
 * afterwards. createDialogArea builds a NaturalSelectionGroup rooted at the project container or a
 * library folder, then a type combo, a name field and a status label, whose listeners keep one
 * another and the OK button in step. okPressed either keeps the selected object or creates one in
 * the selected library, and getResult hands back the group's selection as a one-element array.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalSelectionContentProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class NaturalObjectSelectionDialogImpl extends SelectionDialog {

	/**
	 * Selection modes; only SAVEASDIALOG turns on new names, so any other value behaves like an
	 * open dialog.
	 */
	public static final int OPENDIALOG = 0;
	public static final int SAVEASDIALOG = 1;

	/**
	 * Built in createDialogArea and null before that, so getResult and okPressed need the dialog
	 * area to exist first.
	 */
	private NaturalSelectionGroup group;

	private INaturalObject initialNaturalObject;

	private INaturalProject initialNaturalProject;

	private Text newFileName = null;

	private Combo objectTypeSelection;

	private Label statusMessage;

	private boolean allowNewObjectName = false;

	/**
	 * Private copy of the caller's array; its order is the order of the first combo entries.
	 */
	private ENaturalObjectType[] srcSelectionRestriction;

	/**
	 * Keys are file extensions, looked up with the lower-cased extension of a selected resource;
	 * values are the descriptions shown in the combo, and okPressed maps them back to extensions.
	 */
	private Hashtable<String, String> resSelectionRestriction;

	private NaturalSelectionContentProvider natSelectionContentProvider;

	private int selectionType;

	/**
	 * Assigned only by the library constructors after delegation, and read in createDialogArea to
	 * choose the tree root.
	 */
	private INaturalLibrary initialNaturalLibrary = null;

	private String wildcardSelection = null;

	/**
	 * Constructor summary without content provider and wildcard selection.
	 * 
	 * @param myInitialNaturalProject
	 * 
	 * @param myInitialNaturalObject
	 * @param message
	 *            the Title of the Dialog
	 * @param mySrcSelectionRestriction
	 *            the Object Types which will be shown for the selection
	 * @param myResSelectionRestriction
	 *            the Resource Object Types which will be shown for the selection
	 */
	public NaturalObjectSelectionDialogImpl(int mySelectionType, Shell parentShell,
			INaturalProject myInitialNaturalProject, INaturalObject myInitialNaturalObject, String message,
			ENaturalObjectType[] mySrcSelectionRestriction, Hashtable<String, String> myResSelectionRestriction) {
		// Open or save-as mode without content provider or wildcard.
		this(mySelectionType, parentShell, myInitialNaturalProject, myInitialNaturalObject, message,
				mySrcSelectionRestriction, myResSelectionRestriction, null, null);

	}

	/**
	 * Constructor summary this constructor takes the initialNaturalLibrary.
	 * The initialNaturalObject can be null.
	 * 
	 * @param myInitialNaturalLibrary
	 * 
	 * @param myInitialNaturalObject
	 * @param message
	 *            the Title of the Dialog
	 * @param mySrcSelectionRestriction
	 *            the Object Types which will be shown for the selection
	 * @param myResSelectionRestriction
	 *            the Resource Object Types which will be shown for the selection
	 */
	public NaturalObjectSelectionDialogImpl(int mySelectionType, Shell parentShell,
			INaturalLibrary myInitialNaturalLibrary, INaturalObject myInitialNaturalObject, String message,
			ENaturalObjectType[] mySrcSelectionRestriction, Hashtable<String, String> myResSelectionRestriction) {
		// The project is taken from the library before anything else, so a null library fails here
		// with a NullPointerException.
		this(mySelectionType, parentShell, myInitialNaturalLibrary.getNaturalProject(), myInitialNaturalObject, message,
				mySrcSelectionRestriction, myResSelectionRestriction, null, null);
		// Field initializers run inside the delegated constructor, so assigning here, after
		// this(...), is what keeps the library.
		this.initialNaturalLibrary = myInitialNaturalLibrary;

	}

	/**
	 * Constructor summary default constructor for the NaturalObjectSelection
	 * Dialog. Opens the dialog in open mode.
	 * 
	 * @param myInitialNaturalObject
	 * @param message
	 *            the Title of the Dialog
	 * @param mySrcSelectionRestriction
	 *            the Object Types which will be shown for the selection
	 * @param myResSelectionRestriction
	 *            the Resource Object Types which will be shown for the selection
	 */
	public NaturalObjectSelectionDialogImpl(Shell parentShell, INaturalProject myInitialNaturalProject,
			INaturalObject myInitialNaturalObject, String message, ENaturalObjectType[] mySrcSelectionRestriction,
			Hashtable<String, String> myResSelectionRestriction) {
		this(OPENDIALOG, parentShell, myInitialNaturalProject, myInitialNaturalObject, message,
				mySrcSelectionRestriction, myResSelectionRestriction, null, null);

	}

	/**
	 * Constructor summary
	 * 
	 * @param myInitialNaturalObject
	 * @param title
	 * @param mySrcSelectionRestriction
	 * @param myResSelectionRestriction
	 * @param myNatSelectionContentProvider
	 * @param myWildcardSelection
	 */
	public NaturalObjectSelectionDialogImpl(int mySelectionType, Shell parentShell,
			INaturalProject myInitialNaturalProject, INaturalObject myInitialNaturalObject, String title,
			ENaturalObjectType[] mySrcSelectionRestriction, Hashtable<String, String> myResSelectionRestriction,
			NaturalSelectionContentProvider myNatSelectionContentProvider, String myWildcardSelection) {
		super(parentShell);
		// Placeholder title; the block further down always replaces it with the caller's title or
		// a mode-dependent one.
		this.setTitle(Messages.NaturalObjectSelectionDialog_0);
		this.initialNaturalProject = myInitialNaturalProject;
		this.initialNaturalObject = myInitialNaturalObject;
		this.selectionType = mySelectionType;

		this.natSelectionContentProvider = myNatSelectionContentProvider;

		this.wildcardSelection = myWildcardSelection;

		// Only save-as mode lets the user type a name and choose a type.
		if (this.selectionType == SAVEASDIALOG) {
			this.allowNewObjectName = true;
		} else {
			this.allowNewObjectName = false;
		}

		if (mySrcSelectionRestriction != null) {
			// Shallow copy, so later changes to the caller's array do not change the combo or the
			// tree filter.
			this.srcSelectionRestriction = mySrcSelectionRestriction.clone();
		} else {
			this.srcSelectionRestriction = null;
		}

		if (myResSelectionRestriction != null) {
			// Copied into a new Hashtable for the same reason; null means no resource types are
			// offered.
			this.resSelectionRestriction = new Hashtable<String, String>(myResSelectionRestriction);
		} else {
			this.resSelectionRestriction = null;
		}

		// A non-null caller title wins; otherwise save-as and open get different default titles.
		if (title != null) {
			setTitle(title);
		} else {
			if (this.selectionType == SAVEASDIALOG) {
				this.setTitle(Messages.NaturalObjectSelectionDialog_1);
			} else {
				this.setTitle(Messages.NaturalObjectSelectionDialog_2);
			}
		}
		// Adds resizing to whatever shell style the base dialog uses.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Constructor summary constructor to open a dialog. Useful if the initial
	 * selection is an Library.
	 * 
	 * @param myInitialNaturalLibrary
	 * 
	 * @param myInitialNaturalObject
	 * @param message
	 *            the Title of the Dialog
	 * @param mySrcSelectionRestriction
	 *            the Object Types which will be shown for the selection
	 * @param myResSelectionRestriction
	 *            the Resource Object Types which will be shown for the selection
	 */
	public NaturalObjectSelectionDialogImpl(Shell parentShell, INaturalLibrary myInitialNaturalLibrary,
			INaturalObject myInitialNaturalObject, String message, ENaturalObjectType[] mySrcSelectionRestriction,
			Hashtable<String, String> myResSelectionRestriction) {
		this(parentShell, myInitialNaturalLibrary.getNaturalProject(), myInitialNaturalObject, message,
				mySrcSelectionRestriction, myResSelectionRestriction);
		this.initialNaturalLibrary = myInitialNaturalLibrary;
	}

	/**
	 * Constructor summary constructor to open a dialog. Useful if the initial
	 * selection is an Library. This constructor allow to set an wildcardSelection
	 * 
	 * @param myInitialNaturalLibrary
	 * 
	 * @param myInitialNaturalObject
	 * @param message
	 *            the Title of the Dialog
	 * @param mySrcSelectionRestriction
	 *            the Object Types which will be shown for the selection
	 * @param myResSelectionRestriction
	 *            the Resource Object Types which will be shown for the selection
	 * @param myWildcardSelection
	 */
	public NaturalObjectSelectionDialogImpl(Shell parentShell, INaturalLibrary myInitialNaturalLibrary,
			INaturalObject myInitialNaturalObject, String message, ENaturalObjectType[] mySrcSelectionRestriction,
			Hashtable<String, String> myResSelectionRestriction, String myWildcardSelection) {
		this(OPENDIALOG, parentShell, myInitialNaturalLibrary.getNaturalProject(), myInitialNaturalObject, message,
				mySrcSelectionRestriction, myResSelectionRestriction, null, myWildcardSelection);
		this.initialNaturalLibrary = myInitialNaturalLibrary;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.SelectionDialog#createDialogArea(org.eclipse.swt
	 * .widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Handed to the group: a selection event copies the chosen object into the type combo and
		// name field and validates, and a double-click acts like OK.
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.Selection) {
					String errorMsg = null;
					if (group.getSelectedNaturalObject() != null) {

						// Resources show the description mapped to their lower-cased extension,
						// e.g. extension "TXT" looks up key "txt". The combo text is set before
						// the name because changing it runs objectTypeSelectionEventListener,
						// which empties the name field.
						if (group.getSelectedNaturalObject().getType().equals(ENaturalObjectType.RESOURCE)) {
							objectTypeSelection.setText(resSelectionRestriction.get(group.getSelectedNaturalObject()
									.getFileExtension().toLowerCase()));
							newFileName.setText(group.getSelectedNaturalObject().getName());
						} else {
							objectTypeSelection.setText(group.getSelectedNaturalObject().getType().getDesc());
							newFileName.setText(group.getSelectedNaturalObject().getName());
							// DDMs show their long name in place of the short name set just above.
							if (group.getSelectedNaturalObject().getType().equals(ENaturalObjectType.DDM)) {
								newFileName.setText(((INaturalSource) group.getSelectedNaturalObject())
										.getLongName());
							}
						}

					} else {
						// With nothing selected the name field is emptied and an error is shown.
						newFileName.setText(""); //$NON-NLS-1$
						errorMsg = Messages.NaturalObjectSelectionDialog_4;
					}

					if (statusMessage != null) {
						if (errorMsg != null && !errorMsg.equals("")) //$NON-NLS-1$
						{
							statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
							statusMessage.setText(errorMsg);
							statusMessage.setToolTipText(errorMsg);
							// getOkButton is null until the button bar is built, which happens
							// after createDialogArea, so events fired while the area is built only
							// update the label.
							if (getOkButton() != null) {
								getOkButton().setEnabled(false);
							}
						} else {
							statusMessage.setText(""); //$NON-NLS-1$
							statusMessage.setToolTipText(""); //$NON-NLS-1$
							if (getOkButton() != null) {
								getOkButton().setEnabled(true);
							}
						}
					}
				} else {
					// Double-click only confirms when the OK button is currently enabled.
					if (event.type == SWT.MouseDoubleClick) {
						if (getOkButton() != null && getOkButton().isEnabled()) {
							okPressed();
						}
					}
				}
			}
		};

		// The tree root defaults to the project container; a given library narrows it.
		IContainer root = null;
		if (this.initialNaturalProject != null) {
			root = this.initialNaturalProject.getContainer();
		}

		if (this.initialNaturalLibrary != null) {
			// Save-as roots the tree at the library's folder.
			if (this.selectionType == SAVEASDIALOG) {
				root = this.initialNaturalLibrary.getFolder();
			} else {
				// In open mode every restriction case below takes the first folder the library
				// returns, or keeps the project container when none is returned.
				IFolder[] folders = this.initialNaturalLibrary.getFolders(null);
				if ((this.resSelectionRestriction != null) && (!this.resSelectionRestriction.isEmpty())) {
					if ((this.srcSelectionRestriction == null) || (this.srcSelectionRestriction.length == 0)) {
						root = (folders != null) && (folders.length > 0) ? folders[0] : root;
					} else {
						root = (folders != null) && (folders.length > 0) ? folders[0] : root;
					}
				} else {
					if ((this.srcSelectionRestriction == null) || (this.srcSelectionRestriction.length == 0)) {
						root = (folders != null) && (folders.length > 0) ? folders[0] : root;
					} else {
						root = (folders != null) && (folders.length > 0) ? folders[0] : root;
					}
				}
			}
		}
		// The content provider gets the wildcard only when both are given; the group receives the
		// wildcard either way.
		if ((this.natSelectionContentProvider != null) && (this.wildcardSelection != null)) {
			this.natSelectionContentProvider.setWildcardSelection(this.wildcardSelection);
		}
		// The group is created before the combo, name field and label, so the listener must not be
		// fired by the group at this point.
		this.group = new NaturalSelectionGroup(this.selectionType, area, listener, root, 0, // style
				this.allowNewObjectName, null, this.srcSelectionRestriction, this.resSelectionRestriction,
				this.natSelectionContentProvider, this.wildcardSelection);

		Composite saveArea = new Composite(area, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		saveArea.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;

		saveArea.setLayoutData(data);
		// Two columns: the combo and the name field share the first row, and the status label
		// wraps to the second row.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		this.objectTypeSelection = new Combo(saveArea, SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);

		this.objectTypeSelection.setLayoutData(data);
		// The combo and name field are editable only in save-as mode; in open mode they just
		// mirror the selection.
		this.objectTypeSelection.setEnabled(this.allowNewObjectName);

		// One combo entry per source type plus one per resource mapping, e.g. 2 source types and 3
		// resource entries give 5 items.
		int size = 0;
		if (this.srcSelectionRestriction != null) {
			size = size + this.srcSelectionRestriction.length;
		}

		if (this.resSelectionRestriction != null) {
			size = size + this.resSelectionRestriction.size();
		}

		String[] objectTypesForSelection = new String[size];

		// ii is declared outside the loop so resource descriptions continue after the source ones,
		// e.g. at index 2 when there are 2 source types, or at 0 when there are none.
		int ii = 0;
		if (this.srcSelectionRestriction != null) {
			for (ii = 0; ii < this.srcSelectionRestriction.length; ii++) {
				objectTypesForSelection[ii] = this.srcSelectionRestriction[ii].getDesc();
			}
		}

		if ((this.resSelectionRestriction != null) && (!this.resSelectionRestriction.isEmpty())) {
			// Hashtable enumeration order is not insertion order, so resource entries may appear
			// in any order.
			Enumeration<String> emumeration = this.resSelectionRestriction.elements();

			while (emumeration.hasMoreElements()) {
				objectTypesForSelection[ii++] = emumeration.nextElement();
			}
		}
		this.objectTypeSelection.setItems(objectTypesForSelection);
		// A single allowed type is preselected; this fires the modify listener before newFileName
		// exists, which objectTypeSelectionEventListener guards against.
		if (objectTypesForSelection.length == 1) {
			this.objectTypeSelection.setText(objectTypesForSelection[0]);
		}

		// Both typing and selection route to the same handler, which resets the name field and its
		// length limit.
		this.objectTypeSelection.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				objectTypeSelectionEventListener();

			}

		});
		this.objectTypeSelection.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				objectTypeSelectionEventListener();
			}

			public void widgetSelected(SelectionEvent e) {
				objectTypeSelectionEventListener();
			}

		});
		this.newFileName = new Text(saveArea, SWT.SINGLE | SWT.BORDER);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		this.newFileName.setLayoutData(data);
		this.newFileName.setEditable(this.allowNewObjectName);

		// Every name change re-runs validation and so toggles the OK button.
		this.newFileName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				fileNameModifyListener();
			}

		});

		// Natural object names are upper case, resource names keep their case
		this.newFileName.addVerifyListener(new VerifyListener() {
			// This also runs for programmatic setText calls, so names copied from the selection
			// are upper-cased unless the combo already shows the resource type.
			public void verifyText(VerifyEvent e) {
				if (ENaturalObjectType.getTypeByTypeName(objectTypeSelection.getText()) != ENaturalObjectType.RESOURCE) {
					e.text = e.text.toUpperCase();
				}
			}
		});

		statusMessage = new Label(saveArea, SWT.NONE);
		statusMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statusMessage.setFont(parent.getFont());

		// Applied last because the selection listener writes into the combo, name field and status
		// label, which must exist by now.
		if (this.initialNaturalObject != null) {
			this.group.setSelectedNaturalObject(this.initialNaturalObject);
		}

		return this.dialogArea;
	}

	/**
	 * The empty-name check runs second, so when both type and name are empty the name message is
	 * the one shown.
	 */
	protected void fileNameModifyListener() {
		String errorMsg = null;
		if (objectTypeSelection.getText().length() == 0) {
			errorMsg = Messages.NaturalObjectSelectionDialog_8;
		}
		if (newFileName.getText().length() == 0) {
			errorMsg = Messages.NaturalObjectSelectionDialog_9;
		}

		if (statusMessage != null) {
			if (errorMsg != null && !errorMsg.equals("")) //$NON-NLS-1$
			{
				statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
				statusMessage.setText(errorMsg);
				statusMessage.setToolTipText(errorMsg);
				if (getOkButton() != null) {
					getOkButton().setEnabled(false);
				}
			} else {
				statusMessage.setText(""); //$NON-NLS-1$
				statusMessage.setToolTipText(""); //$NON-NLS-1$
				if (getOkButton() != null) {
					getOkButton().setEnabled(true);
				}
			}
		}

	}

	/**
	 * Skipped while the name field does not exist yet, as during the preselection of a single
	 * type. Source types get a limit of MAX_LONGNAME_LENGTH or MAX_NAME_LENGTH depending on
	 * hasLongName; resources get Combo.LIMIT.
	 */
	protected void objectTypeSelectionEventListener() {
		if ((newFileName != null) && (objectTypeSelection.getText() != null)) {
			if (newFileName.isVisible()) {
				newFileName.setText(""); //$NON-NLS-1$
			}
			if (ENaturalObjectType.getTypeByTypeName(objectTypeSelection.getText()) != ENaturalObjectType.RESOURCE) {
				if (ENaturalObjectType.getTypeByTypeName(objectTypeSelection.getText()).hasLongName()) {
					newFileName.setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
				} else {
					newFileName.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
				}
			} else {
				newFileName.setTextLimit(Combo.LIMIT);
			}
		}
	}

	/**
	 * One-element array holding the group's current selection, which may be null; after okPressed
	 * creates an object it is that object, except for DDMs.
	 */
	public Object[] getResult() {
		ArrayList<Object> arrayList = new ArrayList<Object>();
		arrayList.add(this.group.getSelectedNaturalObject());
		return arrayList.toArray();
	}

	/**
	 * Sets the natSelectionContentProvider.
	 * 
	 * @param myNatSelectionContentProvider
	 *            The natSelectionContentProvider to set.
	 */
	public void setNatSelectionContentProvider(NaturalSelectionContentProvider myNatSelectionContentProvider) {
		// Only read in createDialogArea, so it must be set before the dialog is opened to take
		// effect.
		this.natSelectionContentProvider = myNatSelectionContentProvider;
	}

	protected void okPressed() {
		// Default message shown when no other error is found but the dialog still cannot close.
		String errorMsg = Messages.NaturalObjectSelectionDialog_14;
		INaturalLibrary naturalLibrary = group.getSelectedNaturalLibrary();
		INaturalObject naturalObject = group.getSelectedNaturalObject();

		if (newFileName != null) {
			String newFileNameText = newFileName.getText();

			// A new object is built only when nothing is selected or the typed name differs from
			// the selected one, e.g. selection "PROG1" with "PROG1" typed keeps the selection
			// unchanged.
			if (naturalObject == null || !naturalObject.getName().equals(newFileNameText)) {
				// Without a selected library nothing can be created, so naturalLibrary stays null
				// and the dialog stays open with this error.
				if (naturalLibrary != null) {

					naturalObject = null;
					try {
						ENaturalObjectType type = ENaturalObjectType.getTypeByTypeName(objectTypeSelection.getText());

						if (type != ENaturalObjectType.RESOURCE) {
							// Source types are created as NaturalSource, the other non-resource
							// types as NaturalErrorMessage, both in the selected library's project
							// and name.
							if (type.isSrcType()) {
								naturalObject = NaturalSource.create(naturalLibrary.getNaturalProject(),
										naturalLibrary.getName(), newFileNameText, type);
							} else {

								naturalObject = NaturalErrorMessage.create(naturalLibrary.getNaturalProject(),
										naturalLibrary.getName(), newFileNameText);

							}
						} else {
							// prepare extensions
							String fileName = newFileNameText;
							String fileType = objectTypeSelection.getText();
							String fileExtension = null;

							// create resource files with extensions
							if (resSelectionRestriction != null && resSelectionRestriction.containsValue(fileType)) {
								Iterator<Map.Entry<String, String>> iterator = resSelectionRestriction.entrySet()
										.iterator();
								while (iterator.hasNext()) {
									Map.Entry<String, String> entry = iterator.next();
									if (entry.getValue().equals(fileType)) {
										fileExtension = entry.getKey();
										naturalObject = NaturalResource.create(naturalLibrary.getNaturalProject(),
												naturalLibrary.getName(), fileName + "." + fileExtension); //$NON-NLS-1$
										break;
									}
								}
							}

							if (fileExtension == null) {
								errorMsg = Messages.NaturalObjectSelectionDialog_15;
							}
						}
						// Non-DDM results become the group's selection, so getResult returns the
						// newly built object.
						if (!type.isDDMType()) {
							group.setSelectedNaturalObject(naturalObject);
						}
					} catch (NaturalLibraryException e) {
						// Only library error number 2 replaces the message; any library error
						// clears the library so the dialog stays open.
						if (e.getErrorNumber() == 2) {
							errorMsg = e.getMessage();
						}
						naturalLibrary = null;
					} catch (NaturalObjectException e) {
						errorMsg = e.getMessage();
						naturalObject = null;
						naturalLibrary = null;
					}
				} else {
					errorMsg = Messages.NaturalObjectSelectionDialog_16;
				}
			}
		}

		// The dialog closes only while a library is known; otherwise the message is shown and OK
		// stays disabled until a later edit or selection enables it.
		if (naturalLibrary != null) {
			super.okPressed();
		} else {
			statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
			statusMessage.setText(errorMsg);
			statusMessage.setToolTipText(errorMsg);
			if (getOkButton() != null) {
				getOkButton().setEnabled(false);
			}
		}
	}
}
