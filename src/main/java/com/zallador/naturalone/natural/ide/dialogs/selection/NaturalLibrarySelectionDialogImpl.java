/*
 * Shows a dialog for picking a Natural library from a NaturalSelectionGroup rooted at the initial
 * project's container. In save-as mode it also adds a read-only project field and an editable
 * library-name field that is upper-cased and capped at 8 characters. One listener, handed to the
 * group, reacts to selection changes by refilling these fields and enabling or disabling OK, and
 * to double-clicks by pressing OK. okPressed may create a new library from the typed name, and
 * getResult reports whatever library the group holds at that point. The group only exists after
 * createDialogArea, so getResult and okPressed rely on the dialog area having been built.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 *
 * NaturalLibrarySelectionDialogImpl specifies a dialog that allows the user to
 * select a Natural library.
 *
 * <br>
 * The following constructors are available for creating a
 * NaturalLibrarySelectionDialogImpl:
 * <ul>
 * <li>NaturalLibrarySelectionDialogImpl(Shell, INaturalProject, INaturalLibrary, String)</li>
 * <li>NaturalLibrarySelectionDialogImpl(int, Shell, INaturalProject, INaturalLibrary,
 * String)</li>
 * </ul>
 *
 * @see NaturalSelectionGroup
 *
 *
 */
public class NaturalLibrarySelectionDialogImpl extends SelectionDialog {

	/**
	 * Define the dialog type to be a open dialog.
	 */
	public final static int
	OPENDIALOG = 0;
	/**
	 * Define the dialog type to be a saveAs dialog.
	 */
	public final static int
	SAVEASDIALOG = 1;

	/**
	 * Created in createDialogArea and null before then; the listener, getResult and okPressed all
	 * read the current selection from it.
	 */
	private NaturalSelectionGroup group;

	/**
	 * Both initial values are applied only when the dialog area is built: the project supplies the
	 * group's root container, and the library becomes the group's first selection.
	 */
	private INaturalProject initialNaturalProject;
	private INaturalLibrary initialNaturalLibrary;
	/**
	 * Passed to the group; true only for SAVEASDIALOG.
	 */
	private boolean allowNewContainerName = false;

	 //Status message labels

	private Label statusMessage;
    //Text field which show the new library name - save as

	private Text newFolderName = null;
    //Text field which show the actual project name -save as

	private Text currentProjectName = null;
	/**
	 * Within this class, only equality with SAVEASDIALOG is checked, so any other value gives
	 * open-dialog behaviour here; the raw value is still passed on to the group.
	 */
	private int selectionType;

	/**
	 * Constructor.
	 * The dialog is a open dialog.
	 * @param parentShell The parent shell.
	 * @param myInitialNaturalProject Initial selected natural project
	 * @param myInitialNaturalLibrary Initial selected natural library
	 * @param message Message to display
	 */
	public NaturalLibrarySelectionDialogImpl(Shell parentShell, INaturalProject myInitialNaturalProject,
			INaturalLibrary myInitialNaturalLibrary, String message) {
		// The fourth argument becomes the dialog title in the delegated constructor.
		this(OPENDIALOG, parentShell, myInitialNaturalProject, myInitialNaturalLibrary, message);
	}

	/**
	 * Constructor.
	 * @param mySelectionType Selection type
	 * @param parentShell The parent shell.
	 * @param myInitialNaturalProject Initial selected natural project
	 * @param myInitialNaturalLibrary Initial selected natural library
	 * @param title The dialog title.
	 */
	public NaturalLibrarySelectionDialogImpl(int mySelectionType, Shell parentShell, INaturalProject myInitialNaturalProject,
									INaturalLibrary myInitialNaturalLibrary, String title) {

		super(parentShell);

		setTitle(Messages.NaturalLibrarySelectionDialog_0);

        initialNaturalProject = myInitialNaturalProject;
		initialNaturalLibrary = myInitialNaturalLibrary;
		selectionType = mySelectionType;
		if (selectionType == SAVEASDIALOG) allowNewContainerName = true;
		else allowNewContainerName = false;
        // A caller-supplied title takes precedence; with null, the title depends on the mode, for
        // example SAVEASDIALOG selects NaturalLibrarySelectionDialog_1.
        if (title!=null) {
        	setTitle(title);
        }
        else {
        	if (selectionType==SAVEASDIALOG) setTitle(Messages.NaturalLibrarySelectionDialog_1);
	        else setTitle(Messages.NaturalLibrarySelectionDialog_2);
        }
//		 Ensure resize
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}



	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent) {
		// create a composite with standard margins and spacing

		Composite dialogArea = (Composite)super.createDialogArea(parent);

		// Shared with the group: a Selection event revalidates the fields and the OK button, and a
		// MouseDoubleClick acts as OK.
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.Selection) {
					String errorMsg = null;
					// Only in save-as mode are the fields prefilled. Setting the name text fires
					// its modify listener, which then rechecks the name; in open mode, any
					// selected library leaves errorMsg null, so OK is enabled.
					if(group.getSelectedNaturalLibrary() != null){

						if (newFolderName != null) { // there's a field for naming the library - "Save as" dialog
							newFolderName.setText(group.getSelectedNaturalLibrary().getName());
							if (group.getSelectedNaturalProject().getProject() != null) {
								currentProjectName.setText(group.getSelectedNaturalProject().getName());
							}
							else {
								currentProjectName.setText("");
							}
						}
					}
					else{
						// With no library selected, the name is cleared and its length is then 0,
						// so this branch always sets the error and disables OK in both modes.
						if (currentProjectName != null) {
							if (group.getSelectedNaturalProject().getProject() != null) {
								currentProjectName.setText(group.getSelectedNaturalProject().getName());
							}
							else {
								currentProjectName.setText("");
							}
						}
						if (newFolderName != null) {
							newFolderName.setText("");
						}
						if ((newFolderName == null) || (newFolderName.getText().length() == 0)) {
							errorMsg = Messages.NaturalLibrarySelectionDialog_6;
						}
					}
					// statusMessage is created only after the group, so any event raised before
					// that point skips the status update.
					if (statusMessage != null) {
						if (errorMsg != null && !errorMsg.equals("")) { //$NON-NLS-1$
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
				else{
					// A double-click only confirms while OK is enabled, so it follows the same
					// validation as the button.
					if (e.type == SWT.MouseDoubleClick) {
						if ((getOkButton()!=null) && (getOkButton().isEnabled())) {
							okPressed();
						}
					}
				}
			}
		};

		IContainer root = null;
		// Without an initial project, the group receives a null root.
		if (initialNaturalProject != null) root = initialNaturalProject.getContainer();
		group = new NaturalSelectionGroup(selectionType, dialogArea, listener, root, 2, allowNewContainerName, getMessage(), null, null);


		// GridLayout fills cells row by row across its 2 columns, so the two labels form the first
		// row and the two text fields the second, putting each label above its field.
		if (selectionType == SAVEASDIALOG) { // add a Composite for "Save as" dialog
			Composite saveArea = new Composite(dialogArea, SWT.NONE);
			GridLayout l = new GridLayout();
			l.makeColumnsEqualWidth = true;
			saveArea.setLayout(l);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.grabExcessHorizontalSpace = true;
			saveArea.setLayoutData(gridData);

			l.numColumns = 2; // label & text box
			l.verticalSpacing = 9;

			Label label = new Label(saveArea, SWT.NONE);
			label.setFont(parent.getFont());
			label.setText(Messages.NaturalLibrarySelectionDialog_10);

			label = new Label(saveArea, SWT.NONE);
			label.setFont(parent.getFont());
			label.setText(Messages.NaturalLibrarySelectionDialog_11);

			currentProjectName = new Text(saveArea, SWT.BORDER | SWT.SINGLE);
			gridData = new GridData( GridData.FILL_HORIZONTAL);
			gridData.grabExcessHorizontalSpace = true;
			// Shows the selected project's name; the user cannot edit it.
			currentProjectName.setEditable(false);
			currentProjectName.setLayoutData(gridData);


			newFolderName = new Text(saveArea, SWT.BORDER | SWT.SINGLE);
			gridData = new GridData( GridData.FILL_HORIZONTAL);
			gridData.grabExcessHorizontalSpace = true;
			newFolderName.setLayoutData(gridData);
			// Limits typed input to 8 characters.
			newFolderName.setTextLimit(8);
			newFolderName.addModifyListener(
					new ModifyListener ()
					{
						public void modifyText(ModifyEvent e)
						{
							// Each edit, including setText from the listener, revalidates the
							// name.
							folderNameModifyListener();
						}
					}
			);
			newFolderName.addVerifyListener(new VerifyListener ()
			{
				public void verifyText(VerifyEvent e)
				{
					// Upper-cases inserted text before it is applied, so typing "lib" stores
					// "LIB".
					e.text = e.text.toUpperCase();
				}
			});
		}
		// Added after the save area, so the status line sits below every other control.
		statusMessage =  new Label(dialogArea, SWT.NONE);
		statusMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statusMessage.setFont(parent.getFont());
		// Applied after the status label and save-as fields exist, so any listener call this
		// causes finds them in place.
		if(initialNaturalLibrary!=null){
			group.setSelectedNaturalLibrary(initialNaturalLibrary);
		}
		return dialogArea;
	}


	/**
	 * An empty name shows message 13 and disables OK. Any non-empty name clears the status and
	 * enables OK, even when no library is selected, because okPressed then creates a library from
	 * that name.
	 */
	private void folderNameModifyListener() {
		String errorMsg = null;
		if (newFolderName.getText().length() == 0) {
			if (group.getSelectedNaturalProject().getProject() != null) {
				currentProjectName.setText(group.getSelectedNaturalProject().getName());
			}
			else {
				currentProjectName.setText("");
			}
			errorMsg = Messages.NaturalLibrarySelectionDialog_13;
		}
		if (statusMessage != null) {
			if (errorMsg != null && !errorMsg.equals("")) { //$NON-NLS-1$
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
	 * {@inheritDoc}
	 */
	public Object[]	getResult() {
		// Always returns a single-element array holding the group's current library, which may be
		// null.
		ArrayList<Object> arrayList = new ArrayList<Object>();
		arrayList.add(group.getSelectedNaturalLibrary());
		return arrayList.toArray();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void okPressed() {


		// Default message, shown when no library results.
		String errorMsg = Messages.NaturalLibrarySelectionDialog_17;
		INaturalLibrary naturalLibrary = group.getSelectedNaturalLibrary();
		if (newFolderName != null) { // there's a field for naming the library - "Save as" dialog


			// Example: if "LIB1" is selected and "LIB1" is typed, the existing library is kept; if
			// "LIB2" is typed instead, a library "LIB2" is created in the selected project.
			if (naturalLibrary == null || !naturalLibrary.getName().equals(newFolderName.getText())) {
				if (group.getSelectedNaturalProject() != null) {
					// Cleared first, so a failed creation leaves no library and the dialog stays
					// open.
					naturalLibrary = null;

					try {
						naturalLibrary = NaturalLibrary.create(group.getSelectedNaturalProject(),newFolderName.getText());
						// On success, updating the group's selection makes getResult return the
						// new library.
						group.setSelectedNaturalLibrary(naturalLibrary);
					} catch (NaturalLibraryException e) {
						// error number 2: show the exception's own message
						if (e.getErrorNumber() == 2) {
							errorMsg = e.getMessage();
						}
						naturalLibrary = null;
					}
				}
				else {
					// With no project to create it in, this message replaces the default one.
					errorMsg = Messages.NaturalLibrarySelectionDialog_18;
				}
			}
		}
		// The dialog closes only when it has a library; otherwise OK stays disabled until a
		// selection change or a name edit enables it again.
		if (naturalLibrary != null) {
			super.okPressed();
		}
		else {
			statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
			statusMessage.setText(errorMsg);
			statusMessage.setToolTipText(errorMsg);
			if (getOkButton() != null) {
				getOkButton().setEnabled(false);
			}
		}
	}
}
