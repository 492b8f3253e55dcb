/*
 * Provides the property page for a folder or project container in a Natural project. It reports
 * the container's role and, for a folder inside the library root, lets the user edit the library
 * name mapped to it. setElement resolves the container and its Natural project, and
 * createHeaderGroup reads both to decide which rows to build. Each edit re-creates the candidate
 * library. performOk then writes the folder-to-library mapping into the project structure,
 * notifies the builder and flushes. performApply runs the same commit and refreshes the type text,
 * because the mapping can change it.
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class LibraryFolderPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	private static final String TYPE_UNKNOWN = "<Unknown>";
	private static final String TYPE_LIBRARYFOLDER = "Library folder";
	private static final String TYPE_LIBRARYROOTFOLDER = "Library root folder";
	/**
	 * Filled by getFolderType with TYPE_PROJECT or TYPE_ROOT, giving for example "Folder within
	 * library root folder".
	 */
	private static final String TYPE_FOLDERWITHIN = "Folder within %s";
	private static final String TYPE_PROJECT = "Natural project";
	private static final String TYPE_ROOT = "library root folder";
	
	private IContainer container = null;
	private Text folderType = null;
	private Text libraryText = null;
	/**
	 * Library for the name currently typed. It is null while the text is empty or cannot be turned
	 * into a library, and performOk then stores null for the folder.
	 */
	private INaturalLibrary naturalLibrary = null;
	private INaturalProject naturalProject = null;
	/**
	 * Library resolved from the name shown when the page opened. performOk hands it to the builder
	 * when the edited name yields no library.
	 */
	private INaturalLibrary initNaturalLibrary = null;
	/**
	 * Set by every edit of the library text and cleared once performOk has committed, so OK
	 * without edits changes nothing.
	 */
	private boolean isDialogChanged=false;

	private IContainer getResource() {
		return container;
	}
	
	private void setResource(IContainer resource) {
		this.container=resource;
	}
	
	private INaturalLibrary getNaturalLibrary() {
		return naturalLibrary;
	}
	
	private void setNaturalLibrary(INaturalLibrary naturalLibrary) {
		this.naturalLibrary=naturalLibrary;
	}
	
	private INaturalLibrary getInitNaturalLibrary() {
		return initNaturalLibrary;
	}
	
	private INaturalProject getNaturalProject() {
		return naturalProject;
	}
	
	private void setNaturalProject(INaturalProject naturalProject) {
		this.naturalProject = naturalProject;
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Apply stays disabled until the modify listener sees an edit, and performApply disables
		// it again after committing.
		getDefaultsButton().setVisible(false);
		getApplyButton().setEnabled(false);
	}
			
	protected Control createContents(Composite parent) {
		Composite myComposite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		myComposite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		myComposite.setLayoutData(data);
		myComposite.setFont(parent.getFont());
		createHeaderGroup(myComposite);		
		return myComposite;
	}
		
	private void createHeaderGroup(Composite parent) {
		
		Font font = parent.getFont();
		Label label;
		GridData gd;


		label = new Label(parent,SWT.LEFT);
		label.setText("Type:");
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		label.setFont(font);

		folderType = new Text(parent,SWT.LEFT|SWT.READ_ONLY);
		folderType.setText(getFolderType());
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		folderType.setLayoutData(gd);
		folderType.setBackground(folderType.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		folderType.setFont(font);
		
		// Unknown containers and the root folder get only the read-only type row. libraryText
		// stays null and no edit can set isDialogChanged.
		if (getFolderType().equals(TYPE_UNKNOWN) || getFolderType().equals(TYPE_LIBRARYROOTFOLDER)) return;
		
	    label = new Label(parent,SWT.LEFT);
		label.setText("Library:");
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		label.setFont(font);
			
		libraryText = new Text(parent,SWT.SINGLE|SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		libraryText.setLayoutData(gd);
		// The initial text is set before the listeners are attached, so showing the stored name
		// neither enables Apply nor marks the dialog changed.
		libraryText.setText(getLibraryName());
		libraryText.setTextLimit(8);
		
		libraryText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					getApplyButton().setEnabled(true);
					isDialogChanged = true;
					// Clearing the library and the error first means a rejected name leaves
					// naturalLibrary null rather than the previous valid library.
					setNaturalLibrary(null);
					updateStatus(null);
					try {
						setNaturalLibrary(NaturalLibrary.create(getNaturalProject(), libraryText.getText()));
					} catch (NaturalLibraryException ex) {
						// An empty field also fails to create a library but shows no error and
						// keeps the page valid, so OK maps the folder to null.
						if (libraryText.getText().length() > 0) {
							libraryText.setFocus();
							updateStatus("Library name is invalid!");
						}
					}
				}
			}		
		);
		
		libraryText.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Inserted text is upper-cased, so typing "lib" stores "LIB"; together with
					// the 8-character limit this bounds what NaturalLibrary.create receives.
					e.text = e.text.toUpperCase();
				}
			}			
		);
		if (getLibraryName().length() > 0) {
			// Resolves the stored name once so initNaturalLibrary holds the library in effect
			// before editing; on failure both fields remain null.
			try {
				setNaturalLibrary(NaturalLibrary.create(getNaturalProject(), getLibraryName()));
				initNaturalLibrary = getNaturalLibrary();
			} catch (NaturalLibraryException ex) {
				//do nothing
			}
		}
	}
	
	private void updateStatus(String message) {
		setErrorMessage(message);
		setValid(message == null);
	}
	
	public boolean performOk() {
		// Only folders are committed, since the mapping and the builder callback both take an
		// IFolder.
		if (isDialogChanged && getResource() instanceof IFolder) {
			INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(getNaturalProject());
			// When the new name yields no library, the builder is told about the old library
			// before the mapping is overwritten; otherwise it is told about the new one after the
			// mapping is set. A null builder skips both calls.
			if (builder != null && getNaturalLibrary() == null) {
				builder.naturalLibraryChanged((IFolder)getResource(), getInitNaturalLibrary(), false);
			}
			getNaturalProject().getProjectStructure().set((IFolder)getResource(), getNaturalLibrary());
			if (builder != null && getNaturalLibrary() != null) {
				builder.naturalLibraryChanged((IFolder)getResource(), getNaturalLibrary(), false);
			}
			getNaturalProject().getProjectStructure().flush();
			isDialogChanged = false;
		}
		return true;
	}
	
	protected void performApply() {
		super.performApply();
		getApplyButton().setEnabled(false);
		// super.performApply runs performOk; the type is then re-read, because mapping a name can
		// turn a "Folder within ..." into a "Library folder" or back.
		getContainer().updateButtons();
		folderType.setText(getFolderType());
	}

	/**
	 * Checks run in order. No project gives Unknown, a "Natural-Libraries" folder directly under
	 * the project is the root, and non-folders or folders outside the library root are Unknown. A
	 * folder with a found library name is a library folder; any other folder is "within" the
	 * project or the root, depending on whether the configured root folder string is empty.
	 */
	private String getFolderType() {
		INaturalProject naturalProject = getNaturalProject();
		if (naturalProject == null) return TYPE_UNKNOWN;
		if (getResource().getName().equals("Natural-Libraries") && 
			getResource().getParent() instanceof IProject) return TYPE_LIBRARYROOTFOLDER;
		if (!(getResource() instanceof IFolder)) return TYPE_UNKNOWN;
		if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder)getResource())) return TYPE_UNKNOWN;
		if (naturalProject.getProjectStructure().findLibraryName((IFolder)getResource()).length() > 0) return TYPE_LIBRARYFOLDER;
		return String.format(TYPE_FOLDERWITHIN,(naturalProject.getProjectStructure().getRootFolder().length() == 0)? TYPE_PROJECT:TYPE_ROOT);
	}

	private String getLibraryName() {
		INaturalProject naturalProject = getNaturalProject();
		if (naturalProject == null) return "";
		if (!(getResource() instanceof IFolder)) return "";
		// The folder's full path must start with the library root folder name, otherwise the name
		// field starts empty.
		if (!getResource().getFullPath().toString().startsWith(naturalProject.getProjectStructure().getLibraryRootFolderName())) return "";
		return naturalProject.getProjectStructure().getLibraryName((IFolder)getResource());
	}
	
	public void setElement(IAdaptable element) {
		setResource(element.getAdapter(IContainer.class));
		// The project is looked up from the adapted container before super.setElement, and
		// createHeaderGroup later relies on both being set.
		setNaturalProject(NaturalProject.getNaturalProject(getResource().getProject()));
		super.setElement(element);
	}

}
