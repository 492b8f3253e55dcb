package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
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
 * The natural folder selection dialog implementation
 */
public class FolderSelectionDialogImpl extends SelectionDialog {

	/**
	 * A static definition of an open dialog
	 */
	public static final int OPENDIALOG = 0;

	/**
	 * A static definition of an save as dialog
	 */
	public static final int SAVEASDIALOG = 1;

	// The selection group
	private NaturalSelectionGroup group;
	private INaturalProject initialNaturalProject;
	private IFolder initialLibraryFolder;
	// Is a selection of a new library allowed?
	private boolean allowNewContainerName = false;
	// The message for the status prompt
	private Label statusMessage;
	// The name of the folder we create
	private Text newFolderName = null;
	// The name of the current natural project
	private Text currentProjectName = null;
	// The selection type
	private int selectionType;

	/**
	 * Create an instance
	 * 
	 * @param parentShell
	 *            the shell to parent the receiver to
	 * @param myInitialNaturalProject
	 *            the natural project selected
	 * @param myInitialLibraryFolder
	 *            the library folder selected
	 * @param message
	 *            the title of this dialog, or <code>null</code>
	 */
	public FolderSelectionDialogImpl(Shell parentShell, INaturalProject myInitialNaturalProject,
	        IFolder myInitialLibraryFolder, String message) {
		// Defaults to an open dialog, which has no new folder field.
		this(OPENDIALOG, parentShell, myInitialNaturalProject, myInitialLibraryFolder, message);
	}

	/**
	 * Create an instance
	 * 
	 * @param mySelectionType
	 *            the type of the selection OPENDIALOG or SAVEASDIALOG
	 * @param parentShell
	 *            the shell to parent the receiver to
	 * @param myInitialNaturalProject
	 *            the natural project selected
	 * @param myInitialLibraryFolder
	 *            the library folder selected
	 * @param title
	 *            the title of this dialog, or <code>null</code>
	 */
	public FolderSelectionDialogImpl(int mySelectionType, Shell parentShell,
	        INaturalProject myInitialNaturalProject, IFolder myInitialLibraryFolder, String title) {

		super(parentShell);
		setTitle(Messages.NaturalLibrarySelectionDialog_0);

		this.initialNaturalProject = myInitialNaturalProject;
		this.initialLibraryFolder = myInitialLibraryFolder;

		this.selectionType = mySelectionType;

		// Only SAVEASDIALOG allows a new container name. Any other value behaves as an open
		// dialog.
		if(this.selectionType == SAVEASDIALOG) {
			allowNewContainerName = true;
		} else {
			allowNewContainerName = false;
		}

		if(title != null) {
			setTitle(title);
		} else {
			if (this.selectionType == SAVEASDIALOG) {
				setTitle(Messages.NaturalLibrarySelectionDialog_1);
			} else {
				setTitle(Messages.NaturalLibrarySelectionDialog_2);
			}
		}
		setShellStyle(getShellStyle() | SWT.RESIZE);

	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);

		Listener listener = new Listener() {
			// Selection events refresh the save-as fields and the status line. Other events are
			// only checked for a double click, which confirms the dialog when OK is enabled.
			public void handleEvent(Event event) {
				if (event.type == SWT.Selection) {

					String errorMsg = null;

					if (group.getSelectedLibraryFolder() != null) {

						// newFolderName and currentProjectName are created together, and only for
						// SAVEASDIALOG, so one null check covers both fields.
						if (newFolderName != null) {
							newFolderName.setText(group.getSelectedNaturalLibrary().getName());

							if (group.getSelectedNaturalProject().getProject() != null) {
								currentProjectName.setText(group.getSelectedNaturalProject().getName());
							} else {
								currentProjectName.setText(""); //$NON-NLS-1$
							}
						}

					} else if (group.getSelectedNaturalLibrary() != null) {
						// When an library is chosen in the tree.

						if (newFolderName != null) {

							newFolderName.setText(group.getSelectedNaturalLibrary().getName());

							if (group.getSelectedNaturalProject().getProject() != null) {
								currentProjectName.setText(group.getSelectedNaturalProject().getName());
							} else {
								currentProjectName.setText(""); //$NON-NLS-1$
							}
						}

					} else if (group.getSelectedNaturalProject() != null) {
						// When an natural project is chosen in the tree.

						if (newFolderName != null) {

							newFolderName.setText(""); //$NON-NLS-1$

							if (group.getSelectedNaturalProject().getProject() != null) {
								currentProjectName.setText(group.getSelectedNaturalProject().getName());
							} else {
								currentProjectName.setText(""); //$NON-NLS-1$
							}

						}

					} else {

						// When the user hasn't selected any container.

						if (currentProjectName != null) {

							if (group.getSelectedNaturalProject() != null
							        && group.getSelectedNaturalProject().getProject() != null) {
								currentProjectName.setText(group.getSelectedNaturalProject().getName());
							} else {
								currentProjectName.setText(""); //$NON-NLS-1$
							}

						}

						if (newFolderName != null) {
							newFolderName.setText(""); //$NON-NLS-1$
						}

						// This is always true here, because the field is either null or was just
						// cleared. With no selection, OK therefore ends up disabled.
						if (newFolderName == null || newFolderName.getText().length() == 0) {
							errorMsg = Messages.NaturalLibrarySelectionDialog_7;
						}

					}

					if (statusMessage != null) {
						// A null or empty message counts as no error, and OK is enabled again.
						if (errorMsg == null || errorMsg.equals("")) { //$NON-NLS-1$

							statusMessage.setText(""); //$NON-NLS-1$
							statusMessage.setToolTipText(""); //$NON-NLS-1$

							if (getOkButton() != null) {
								getOkButton().setEnabled(true);
							}

						} else {

							// The error colour is set here but never reset. On success the emptied
							// text hides it.
							statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
							statusMessage.setText(errorMsg);
							statusMessage.setToolTipText(errorMsg);

							if (getOkButton() != null) {
								getOkButton().setEnabled(false);
							}

						}
					}

				} else {
					// On a double click when the OK is enabled, close the dialog.
					if (event.type == SWT.MouseDoubleClick && getOkButton() != null && getOkButton().isEnabled()) {
						okPressed();
					}

				}

			}

		};

		// Stays null when no initial project is given, and is passed to the group as is.
		IContainer root = null;

		// Create the group and fill it in
		if (initialNaturalProject != null) {
			root = initialNaturalProject.getContainer();
		}

		group = new NaturalSelectionGroup(this.selectionType, area, listener, root, 4, allowNewContainerName,
		        getMessage(), null, null);

		// Additional field for creating a new folder.
		if (this.selectionType == SAVEASDIALOG) {

			Composite saveArea = new Composite(area, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.makeColumnsEqualWidth = true;
			saveArea.setLayout(layout);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.grabExcessHorizontalSpace = true;
			saveArea.setLayoutData(data);

			// Two equal columns filled row by row. The two labels form the top row, with the
			// project name under the first and the new folder name under the second.
			layout.numColumns = 2;
			layout.verticalSpacing = 9;
			Label label = new Label(saveArea, SWT.NONE);
			label.setFont(parent.getFont());
			label.setText(Messages.NaturalLibrarySelectionDialog_10);
			label = new Label(saveArea, SWT.NONE);
			label.setFont(parent.getFont());
			label.setText(Messages.NaturalLibrarySelectionDialog_11);

			currentProjectName = new Text(saveArea, SWT.SINGLE | SWT.BORDER);

			data = new GridData(GridData.FILL_HORIZONTAL);
			data.grabExcessHorizontalSpace = true;
			// The project name is shown only and follows the tree selection.
			currentProjectName.setEditable(false);
			currentProjectName.setLayoutData(data);

			newFolderName = new Text(saveArea, SWT.SINGLE | SWT.BORDER);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.grabExcessHorizontalSpace = true;
			newFolderName.setLayoutData(data);
			// New folder names are limited to 8 characters.
			newFolderName.setTextLimit(8);
			newFolderName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					folderNameModifyListener();
				}
			});

			newFolderName.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Entered text is upper-cased before it is inserted, so typing lib1 gives
					// LIB1.
					e.text = e.text.toUpperCase();
				}
			});

		}

		// The status label is created before the initial folder is preselected. A status update
		// from that selection then has a label to write to.
		statusMessage = new Label(area, SWT.NONE);
		statusMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statusMessage.setFont(parent.getFont());

		if (this.initialLibraryFolder != null) {
			group.setSelectedLibraryFolder(this.initialLibraryFolder);
		}

		return dialogArea;
	}

	/**
	 * Call when the new folder field is modified
	 */
	private void folderNameModifyListener() {

		String errorMsg = null;

		// An empty name shows an error and disables OK. Any non-empty name clears the status and
		// enables OK.
		if (newFolderName.getText().length() == 0) {

			if (group.getSelectedNaturalProject() != null
			        && group.getSelectedNaturalProject().getProject() != null) {
				currentProjectName.setText(group.getSelectedNaturalProject().getName());
			} else {
				currentProjectName.setText(""); //$NON-NLS-1$
			}

			errorMsg = Messages.NaturalLibrarySelectionDialog_13;
		}

		if (statusMessage != null) {
			if (errorMsg == null || errorMsg.equals("")) { //$NON-NLS-1$

				statusMessage.setText(""); //$NON-NLS-1$
				statusMessage.setToolTipText(""); //$NON-NLS-1$

				if (getOkButton() != null) {
					getOkButton().setEnabled(true);
				}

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

	/**
	 * Returns an array holding the library folder selected in the tree
	 * @return The library folder selected in the tree
	 */
	public Object[] getResult() {
		// Always a single-element array. The element is null when no library folder is selected.
		ArrayList<Object> arrayList = new ArrayList<Object>();
		arrayList.add(group.getSelectedLibraryFolder());

		return arrayList.toArray();
	}

	/**
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void okPressed() {

		// When the new folder field differs from the selected folder's name, a subfolder with that
		// name is made. The comparison is case-sensitive. For example, selected LIB1 and typed NEW
		// gives LIB1/NEW.
		IFolder libraryFolder = group.getSelectedLibraryFolder();
		// Create a new natural folder, if such has been given
		if (newFolderName != null && libraryFolder != null && !libraryFolder.getName().equals(newFolderName.getText())
		        && group.getSelectedNaturalProject() != null) {
			libraryFolder = group.getSelectedNaturalProject().getProjectStructure().makeFolder(
			        libraryFolder.getName() + "/" + newFolderName.getText()); //$NON-NLS-1$
			// The new folder is selected before closing, so getResult returns it rather than its
			// parent.
			group.setSelectedLibraryFolder(libraryFolder);
		}
		super.okPressed();
	}

}
