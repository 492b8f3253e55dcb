/*
 * Collects, for an XML toolkit wizard, a Natural project, library, object type, object name and an
 * XML start element. A library or object picked in a dialog or typed by name resolves the
 * `naturalObject` field, and `browseStartElement` then asks the DTD, XSD or NDA engine for
 * candidate start elements to fill the start-element combo. Field edits lead to `dialogChanged`,
 * which checks the fields in a fixed order and sets page completeness. `initialize` pre-fills the
 * fields from the workbench selection once all widgets exist, and `setVisible` restores a start
 * element saved on the wizard's input resource.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalObjectSelectionDialog;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineDTD;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineNDA;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineXSD;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The first page of the wizard.
 */
public class NaturalXmlToolkitWizardPage1 extends WizardPage {
	/**
	 * Read-only combo filled by `browseStartElement`; its text is what `getStartElement` returns
	 * and the last field `dialogChanged` checks.
	 */
	private Combo inputStartElement;

	private Text projectText;

	/**
	 * Set by `initialize`, either browse dialog or `setNaturalProject`; `projectText` shows its
	 * name only when the page sets it.
	 */
	private INaturalProject naturalProject;

	private INaturalLibrary naturalLibrary;

	private ISelection selection;

	private Text libraryText;

	private Combo fileTypeText;

	private Text objectText;

	private Button buttonObjectBrowse;
	
	/**
	 * Resolved from `objectText` in its modify listener, picked in `handleBrowseObject` or created
	 * from a selected file in `initialize`; null when nothing resolves.
	 */
	private INaturalObject naturalObject;
	
	/**
	 * The data-area types offered after "*" in the type combo, and the filter
	 * `getNaturalObjectTypeChars` returns for "*".
	 */
	private ENaturalObjectType[] naturalObjectTypes =  { ENaturalObjectType.LDA, ENaturalObjectType.PDA, ENaturalObjectType.GDA };
	
	/**
	 * Maps a lower-case file extension to the display name shown in the type combo; code looks it
	 * up both by extension (`get`) and by display name (`contains` plus an entry scan).
	 */
	private Hashtable<String, String> naturalResTypes = new Hashtable<String,String>();

	/**
	 * First entry of the type combo, meaning no type filter.
	 */
	private static final String ALLTYPES = "*"; //$NON-NLS-1$

	public NaturalXmlToolkitWizardPage1(ISelection selection) {
		super("wizardPage"); //$NON-NLS-1$
		setTitle(Messages.NaturalXmlToolkitWizardPage1_1);
		setDescription(Messages.NaturalXmlToolkitWizardPage1_2);
		// Must be filled before `createControl`, which sizes the combo item array from this
		// table's size.
		naturalResTypes.put("dtd", NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION); //$NON-NLS-1$
		naturalResTypes.put("xsd", NaturalXmlToolkitWizard.XMLSCHEMAFILE); //$NON-NLS-1$
		this.selection = selection;
	}
	
	private void addSeparator(Composite parent) {
		// Horizontal separator line stretched across the row.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
	
	/**
	 * The user wants help.
	 */
	@Override
	public void performHelp() {
		// Opens the first related topic of the page's help context; if the context lists no
		// related topics, nothing is shown.
		IContext helpContext = HelpSystem
				.getContext("com.zallador.naturalone.natural.doc.core.90106"); //$NON-NLS-1$
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if (relatedTopics.length > 0) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(
					relatedTopics[0].getHref());
		}
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite area) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(area, 
				"com.zallador.naturalone.natural.doc.core.90106"); //$NON-NLS-1$
		
		// Three columns per row: a label, a field, and a button or an empty spacer label.
		Composite container = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		layout.horizontalSpacing = 9;
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		
		//
		// Project - Selection
		//
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage1_9);

		projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		projectText.setLayoutData(gd);
		// Read-only; only the page's own code fills it.
		projectText.setEditable(false);
		
		// Space
		label = new Label(container, SWT.NULL);
		// Empty label fills the third column so the next label starts a new row.
		label.setText(""); //$NON-NLS-1$
		
		//
		// Library - Selection
		//
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage1_12);

		libraryText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		libraryText.setLayoutData(gd);
		libraryText.setEditable(false);
		
		// Since the field is read-only, this fires when code sets the library name, revalidating
		// the page.
		libraryText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Button button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalXmlToolkitWizardPage1_14);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowseLibrary();
			}
		});

		//
		// File type - Selection
		//
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage1_20);
		fileTypeText = new Combo(container, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileTypeText.setLayoutData(gd);
		// One slot for "*", one per data-area type and one per resource type, e.g. 1 + 3 + 2 = 6
		// items.
		String objectTypesForSelection[] = new String[naturalObjectTypes.length + naturalResTypes.size() + 1];
		int ij = 0;
		objectTypesForSelection[ij++] = ALLTYPES;
		for (int ii = 0; ii < naturalObjectTypes.length; ii++) {
			objectTypesForSelection[ij++] = naturalObjectTypes[ii].getDesc();
		}
		// Enumerates the table's values, the display names, in the table's own order.
		Enumeration<String> allNaturalResKeys = naturalResTypes.elements();
		while (allNaturalResKeys.hasMoreElements()){
			objectTypesForSelection[ij++] = allNaturalResKeys.nextElement();
		}
		fileTypeText.setItems(objectTypesForSelection);
		// Starts on "*", so no type is chosen until the user or `initialize` picks one.
		fileTypeText.setText(objectTypesForSelection[0]);
		fileTypeText.addSelectionListener(new SelectionListener()
		{
			// Both plain and default selection reset the object name and start elements.
			public void widgetDefaultSelected(SelectionEvent e) {
				fileTypeChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				fileTypeChanged();
			}
		});

		// Space
		label = new Label(container, SWT.NULL);
		label.setText(""); //$NON-NLS-1$

		//
		// Object-Name - Inputfield
		//
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage1_21);

		objectText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		objectText.setLayoutData(gd);
		// Each keystroke re-resolves the name in the current library, falling back to the project
		// builder's lookup, then reloads start elements; with no library the old `naturalObject`
		// stays. A library error shows a dialog and clears `naturalObject`, and validation runs in
		// every case.
		objectText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
				    if (naturalLibrary != null) {
				        naturalObject = naturalLibrary.getNaturalObject(getObjectName(), getNaturalObjectTypeChar());
				        if (naturalObject == null) {
				            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalLibrary.getNaturalProject().getProject());
							naturalObject = naturalBuilder.getNaturalObjectByName(naturalLibrary, getObjectName(), getNaturalObjectTypeChar());
				        }
				        browseStartElement();
				    }
				} catch (NaturalLibraryException e1) {
					MessageDialog.openError(getShell(), "Error", e1.getMessage()); //$NON-NLS-1$
					naturalObject = null;
				}
				dialogChanged();
			}
		});
		// For area types, inserted text is upper-cased before it reaches the field, e.g. typing
		// "abc" yields "ABC".
		objectText.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e) {
				if (ENaturalObjectType.getTypeByTypeName(fileTypeText.getText()).isAreaType())
				{
					e.text = e.text.toUpperCase();
				}
			}
		});
		buttonObjectBrowse = new Button(container, SWT.PUSH);
		buttonObjectBrowse.setText(Messages.NaturalXmlToolkitWizardPage1_22);
		buttonObjectBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowseObject();
			}
		});

		//
		// XML input structure - Inputfield
		//
		addSeparator(container);
		startElementGroup(container);
		

		setControl(container);
		// Runs last because it writes into the widgets created above and their listeners fire.
		initialize();
	}

	/**
	 * Reads a list of all available libraries.
	 */
	private void handleBrowseLibrary() {
		// Only an OK with exactly one `INaturalLibrary` result is adopted, taking its project too.
		NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(
				NaturalLibrarySelectionDialog.OPENDIALOG, this.getShell(), naturalProject,
				naturalLibrary, Messages.NaturalXmlToolkitWizardPage1_23);
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1) {
				if (result[0] instanceof INaturalLibrary) {
					naturalLibrary = (INaturalLibrary) result[0];
					naturalProject = naturalLibrary.getNaturalProject();
					projectText.setText(naturalProject.getName());
					libraryText.setText(naturalLibrary.getName());
					// Start element has to be reassigned
					objectText.setText(""); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Sets the name length limit for the chosen type: long-name types get `MAX_LONGNAME_LENGTH`,
	 * other non-resource types `MAX_NAME_LENGTH`, resources the combo limit. It then clears the
	 * name and start-element list so they cannot belong to the old type.
	 */
	private void fileTypeChanged() {
		// SELECTED TYPE CHANGED -> RESET OBJECT NAME!
		if (fileTypeText.getText() != null) {
			if (ENaturalObjectType.getTypeByTypeName(fileTypeText.getText()) != ENaturalObjectType.RESOURCE) {
				// RESOURCE TYPES WILL BE CHECKED BY BROWSE!
				if (ENaturalObjectType.getTypeByTypeName(fileTypeText.getText()).hasLongName()) {
					objectText.setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
				} else {
					objectText.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
				}
			} else {
				objectText.setTextLimit(Combo.LIMIT);
			}
			objectText.setText(""); //$NON-NLS-1$
			inputStartElement.removeAll();
		}
	}
	
	/**
	 * Exact, case-sensitive match of a display name against the three data-area type descriptions.
	 */
	private boolean NaturalObjectTypesContainsValue(String longName) {
		for (int ii = 0; ii < naturalObjectTypes.length; ii++) {
			if (naturalObjectTypes[ii].getDesc().equals(longName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fills the start-element combo from the current input resource: DTD or XSD engine for
	 * resource types, chosen by file extension ignoring case, NDA engine for data areas. On
	 * success it returns early and auto-selects the only element if there is just one. Every other
	 * path, including engine errors, ends at the clearing step below.
	 */
	private void browseStartElement() {
		if (naturalResTypes.containsValue(fileTypeText.getText())) {
			IResource inputResource = getInputFileResource();
			if (inputResource != null) {
				IPath xsdPath = inputResource.getLocation();
				String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$
				
		    	if (inputResource.getFileExtension().equalsIgnoreCase("dtd")) { //$NON-NLS-1$
		    		try {
		    			NaturalXmlToolkitEngineDTD toolkitTools = new NaturalXmlToolkitEngineDTD();
						// The engine takes the folder with a trailing separator and the file name
						// apart, e.g. location `/ws/LIB/order.dtd` gives "/ws/LIB/" plus
						// "order.dtd".
						toolkitTools.setStartFile(xsdPath.removeLastSegments(1).toOSString() + fileSeparator, xsdPath.lastSegment());
						ArrayList<String> startElements = toolkitTools.getStartElements();
						inputStartElement.removeAll();
						for (int i = 0; i < startElements.size(); i++) {
							inputStartElement.add(startElements.get(i).toString());
						}
						if (startElements.size() == 1) {
							inputStartElement.select(0);
						}
						return;
					} catch (NaturalXmlToolkitException e) {
						MessageDialog.openError(getShell(), "Error", e.getMessage()); //$NON-NLS-1$
					}
		    	} else {
		    		if (inputResource.getFileExtension().equalsIgnoreCase("xsd")) { //$NON-NLS-1$
		    			try {
		    				NaturalXmlToolkitEngineXSD toolkitTools = new NaturalXmlToolkitEngineXSD();
		    				toolkitTools.setStartFile(xsdPath.removeLastSegments(1).toOSString() + fileSeparator, xsdPath.lastSegment());
		    				ArrayList<String> startElements = toolkitTools.getStartElements();
		    				inputStartElement.removeAll();
		    				for (int i = 0; i < startElements.size(); i++) {
		    					inputStartElement.add(startElements.get(i).toString());
		    				}
		    				if (startElements.size() == 1) {
		    					inputStartElement.select(0);
		    				}
		    				return;
		    			} catch (NaturalXmlToolkitException e) {
		    				MessageDialog.openError(getShell(), "Error", e.getMessage()); //$NON-NLS-1$
		    			}
		    		}
				}
			}
		} else {
			// Data areas also need a resolved `naturalObject`, because its parser options are read
			// through the `INaturalSource` cast.
			if (NaturalObjectTypesContainsValue(fileTypeText.getText())) {
				IResource inputResource = getInputFileResource();
				if (inputResource != null && naturalObject != null) {
					NaturalXmlToolkitEngineNDA toolkitTools = new NaturalXmlToolkitEngineNDA();
					// Parser properties come from the Natural project owning the resource; parser
					// options come from the object.
					toolkitTools.setNaturalParserProperties(NaturalProject.getNaturalProject(inputResource.getProject()).getNaturalParserProperties());
					toolkitTools.setNaturalParserOptions(((INaturalSource) naturalObject).getNaturalParserOptions(false));
					IPath xsdPath = inputResource.getLocation();
					String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

					try {
						toolkitTools.setStartFile(xsdPath.removeLastSegments(1).toOSString() + fileSeparator, xsdPath.lastSegment());
						ArrayList<String> startElements = toolkitTools.getStartElements();
						inputStartElement.removeAll();
						for (int i = 0; i < startElements.size(); i++) {
							inputStartElement.add(startElements.get(i).toString());
						}
						if (startElements.size() == 1) {
							inputStartElement.select(0);
						}
						return;
					} catch (NaturalXmlToolkitException e) {
						MessageDialog.openError(getShell(), "Error", e.getMessage()); //$NON-NLS-1$
					}
				}
			}
		}
		// Reached when there is no resource, no object, an unknown extension or an engine error;
		// the list is emptied and validation rerun, leaving the page incomplete.
		inputStartElement.removeAll();
		dialogChanged();
	}
	
	private void handleBrowseObject() {
		if (naturalLibrary != null) {
			// Lists only objects matching the current type filter: data-area types from
			// `getNaturalObjectTypeChars` and resource extensions from `getnaturalResTypes`.
			NaturalObjectSelectionDialog dialog = new NaturalObjectSelectionDialog(this.getShell(), naturalLibrary, naturalObject, Messages.NaturalXmlToolkitWizardPage1_24, getNaturalObjectTypeChars(), getnaturalResTypes());
			if (dialog.open() == Window.OK) {
				Object[] result = dialog.getResult();
				if (result != null && result.length == 1) {
					if (result[0] instanceof NaturalObject) {
						naturalObject = (NaturalObject) result[0];
						naturalProject = naturalObject.getNaturalProject();
						naturalLibrary = naturalObject.getNaturalLibrary();
						projectText.setText(naturalProject.getName());
						libraryText.setText(naturalLibrary.getName());
						// A resource with a known extension sets the type combo to that
						// extension's display name and takes the file name. An unknown extension
						// falls back to "*" with an empty name, e.g. "a.txt" clears the name
						// field.
						if (naturalObject.getType() == ENaturalObjectType.RESOURCE) {
							String fileName = naturalObject.getName();
							String fileExt = naturalObject.getFileExtension();
							if (naturalResTypes.get(fileExt.toLowerCase()) != null) {
								fileTypeText.setText(naturalResTypes.get(naturalObject.getFileExtension().toLowerCase()));
								objectText.setText(fileName);
							} else {
								fileTypeText.setText(ALLTYPES);
								objectText.setText(""); //$NON-NLS-1$
							}
						} else {
							fileTypeText.setText(naturalObject.getType().getDesc());
							objectText.setText(naturalObject.getName());
						}
					}
				}
			}
		}
		// Runs even when the dialog is cancelled or no library is set, keeping the status current.
		dialogChanged();
	}

	/**
	 * Provides the input elements.
	 */

	private void startElementGroup(Composite container) {
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage1_13);
		inputStartElement = new Combo(container, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		inputStartElement.setLayoutData(data);
		// Typing and selecting both revalidate, so the page completes as soon as a start element
		// is chosen.
		inputStartElement.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		inputStartElement.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e) {
				dialogChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}
		});
	}

	/**
	 * Tests if the current workbench selection is a suitable container to use.
	 */
	private void initialize() {
		// Only a single-element structured selection is used. Its element is adapted to
		// `IResource`, and its project must be a Natural project. A file pre-fills library, type
		// and name when it is an LDA, PDA or GDA or has a dtd or xsd extension; other files set
		// only the library. A folder sets the library, and any exception is ignored, leaving the
		// fields as far as they got.
		if (selection instanceof IStructuredSelection) {
			if (!selection.isEmpty()) {
				IStructuredSelection ssel = (IStructuredSelection) selection;
				if (ssel.size() > 1)
					return;
				Object obj = ssel.getFirstElement();
				if (Adapter.isAdapterAvailable(obj, IResource.class))
				{
					obj = (IResource) Adapter.getAdapter(obj, IResource.class);
				}
				if (obj instanceof IResource) {
					IResource iResource = (IResource) obj;
					IProject iProject = iResource.getProject();
					naturalProject = NaturalProject.getNaturalProject(iProject);
					if (naturalProject != null) {
						projectText.setText(naturalProject.getName());
						libraryText.setText(""); //$NON-NLS-1$
						if (obj instanceof IFile) 
						{
							// Cleared before creating, so a failed create leaves no stale object
							// behind.
							naturalObject = null;
							objectText.setText(""); //$NON-NLS-1$
							try {
								naturalObject = NaturalObject.create((IFile)obj);
								naturalLibrary = naturalObject.getNaturalLibrary();
								libraryText.setText(naturalLibrary.getName());
								if (naturalObject.getType() == ENaturalObjectType.LDA || naturalObject.getType() == ENaturalObjectType.PDA || naturalObject.getType() == ENaturalObjectType.GDA) {
									libraryText.setText(naturalObject.getNaturalLibrary().getName());
									fileTypeText.setText(naturalObject.getType().getDesc());
									objectText.setText(naturalObject.getName());
								} else if (naturalObject.getFileExtension().equalsIgnoreCase("dtd") || naturalObject.getFileExtension().equalsIgnoreCase("xsd")) { //$NON-NLS-1$  //$NON-NLS-2$
									libraryText.setText(naturalObject.getNaturalLibrary().getName());
									if (naturalObject.getFileExtension().equalsIgnoreCase("dtd")) { //$NON-NLS-1$
										fileTypeText.setText(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION);
									}
									if (naturalObject.getFileExtension().equalsIgnoreCase("xsd")) { //$NON-NLS-1$
										fileTypeText.setText(NaturalXmlToolkitWizard.XMLSCHEMAFILE);
									}
									objectText.setText(naturalObject.getName());
								}
							} catch (NaturalObjectException e) {
								;
							} catch (NaturalLibraryException e) {
								;
							}
						} else if (obj instanceof IFolder) 
						{
							try {
								naturalLibrary = NaturalLibrary.create((IFolder)obj);
								if (naturalLibrary != null) {
									libraryText.setText(naturalLibrary.getName());
								}
							} catch (NaturalLibraryException e) {
								;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Ensures that all text fields are set.
	 */

	private void dialogChanged() {
		// Checks run in order: project, type, library, object name, start element. The first
		// failure shows its message and leaves the page incomplete; the object browse button is
		// enabled only once a project is set. Starting with "" instead of null keeps the page
		// incomplete while the checks run.
		updateStatus(""); //$NON-NLS-1$
		// Check Project
		if (projectText.getText().length() == 0) {
			updateStatus(Messages.NaturalXmlToolkitWizardPage1_16);
			buttonObjectBrowse.setEnabled(false);
			return;
		}
		buttonObjectBrowse.setEnabled(true);
		// Check DataType
		if (fileTypeText.getText().length() == 0) {
			updateStatus(Messages.NaturalXmlToolkitWizardPage1_15);
			return;
		}
		// Check Library
		if (libraryText.getText().trim().length() == 0) {
			updateStatus(Messages.NaturalXmlToolkitWizardPage1_16);
			return;
		}
		// Check Object
		if (objectText.getText().trim().length() == 0) {
			updateStatus(Messages.NaturalXmlToolkitWizardPage1_17);
			return;
		}
		// Check StartElement
		if (inputStartElement.getText().trim().length() == 0) {
			updateStatus(Messages.NaturalXmlToolkitWizardPage1_18);
			return;
		}
		// All tests ok
		updateStatus(null);
	}

	private void updateStatus(String message) {
		// A null message clears the error and completes the page; any non-null message, even "",
		// marks it incomplete.
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public void setNaturalProject(NaturalProject naturalProject) {
		// Only the field changes; the project text is not updated here.
		this.naturalProject = naturalProject;
	}

	public INaturalLibrary getNaturalLibrary() {
		return naturalLibrary;
	}
	public INaturalProject getNaturalProject() {
		return naturalProject;
	}
	
	public String getNaturalObjectName() {
		return objectText.getText();
	}
	
	public ENaturalObjectType getNaturalObjectTypeChar() {
		// Converts the current type combo text into a type constant.
		return ENaturalObjectType.getTypeByTypeName(fileTypeText.getText());
	}
	
	public String getNaturalObjectType() {
		return fileTypeText.getText();
	}
	
	public String getFileData() {
		// Builds a resource file name from the name field and the extension for the chosen display
		// name, e.g. "ORDER" with the XSD entry gives "ORDER.xsd".
		return objectText.getText() + "." + getNaturalResType(fileTypeText.getText()); //$NON-NLS-1$
	}
	
	public String getStartElement() {
		return inputStartElement.getText();
	}
	
	public String getFileDataExtension() {
		// Any other type, data areas and "*" included, gives "".
		if (fileTypeText.getText().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE)) {
			return "xsd"; //$NON-NLS-1$
		}
		if (fileTypeText.getText().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION)) {
			return "dtd"; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * For area types, creates the object from project, library, name and type and returns its
	 * file. If that fails or the project or library is missing, it returns the library folder,
	 * else the project. For other types it scans the library's resource files for a
	 * case-insensitive match with `getFileData`; null when nothing is found.
	 */
	public IResource getInputFileResource() {
		if (getNaturalObjectTypeChar().isAreaType()) {
			INaturalObject inputObject = null;
			try {
				if (getNaturalLibrary() != null && getNaturalProject() != null) {
				inputObject = NaturalObject.create(getNaturalProject(), getNaturalLibrary(), getNaturalObjectName(), getNaturalObjectTypeChar());
				return inputObject.getFile();
				} 
			} catch (NaturalObjectException e) {;} 
				catch (NaturalLibraryException e) {;} 
			  if (getNaturalLibrary() != null) {
				  return getNaturalLibrary().getFolder();
			  }
			  if (getNaturalProject() != null) {
				  return getNaturalProject().getProject();
			  }
			
		} else {
			if (getNaturalLibrary() != null) {
				IFile[] files = getNaturalLibrary().getObjectFiles(ENaturalObjectType.RESOURCE);
				String searchFile = getFileData();
				for (int i = 0; i < files.length; i++) {
					if (searchFile.equalsIgnoreCase(files[i].getName())) {
						return files[i];
					}
				}
			}
		} 
		return null;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// On showing, restores a start element stored as a persistent property on the wizard's
		// input resource. Read errors are ignored. `dialogChanged` still sets completeness, but
		// the error text is then cleared so the page opens without an error shown.
		if (visible) {
			IResource inputResource = ((NaturalXmlToolkitWizard)getWizard()).getInputFileResource();
			QualifiedName dataKey;
			try {
				String startElement = null;
				dataKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_STARTELEMENT"); //$NON-NLS-1$ //$NON-NLS-2$
				if (inputResource != null) {
					startElement = inputResource.getPersistentProperty(dataKey);
				}
				if ( startElement != null) {
					inputStartElement.setText(startElement);
				}
			} catch (CoreException e1) {
				;
			}		
			dialogChanged();
			setErrorMessage(null);
		}
		super.setVisible(visible);
	}
	
	public String getObjectName() {
		// The raw name field passes through `CxValidations` before any library lookup.
		return CxValidations.getValidatedObjectName(objectText.getText());
	}
	
	public ENaturalObjectType[] getNaturalObjectTypeChars() {
		// "*" returns a copy of the data-area types so callers cannot change the field. A single
		// non-resource type returns just that type, and resource types return an empty filter.
		if (fileTypeText.getText().equalsIgnoreCase(ALLTYPES)) {
			return naturalObjectTypes.clone();
		} 
		if (ENaturalObjectType.getTypeByTypeName(fileTypeText.getText()) != ENaturalObjectType.RESOURCE) {
			return new ENaturalObjectType[] {ENaturalObjectType.getTypeByTypeName(fileTypeText.getText()) };
		}
		return new ENaturalObjectType[] {};
	}
	
	public String getNaturalResType(String typeName){
		// Reverse lookup from display name to extension, e.g. the XSD display name gives "xsd";
		// null for names that are not resource types.
		if (naturalResTypes.contains(typeName)){
			Set<Entry<String, String>> allNaturalResTypes = naturalResTypes.entrySet();
			Iterator<Entry<String, String>> iterator = allNaturalResTypes.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String,String> next = iterator.next();
				if (next.getValue().equals(typeName)) {
					return next.getKey();
				}
			}
		}
		return null;
	}
	
	public Hashtable<String, String> getnaturalResTypes() {
		// "*" returns a copy of all resource types, and a resource display name returns only its
		// matching entries. Any other type returns null.
		if (fileTypeText.getText().equalsIgnoreCase(ALLTYPES)) {
			return new Hashtable<String,String>(naturalResTypes);
		}
		if (naturalResTypes.contains(fileTypeText.getText())) {
			Hashtable<String, String> selectesResTypes = new Hashtable<String,String>();
			Set<Entry<String, String>> allNaturalResTypes = naturalResTypes.entrySet();
			Iterator<Entry<String, String>> iterator = allNaturalResTypes.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String,String> next = iterator.next();
				if (next.getValue().equals(fileTypeText.getText())) {
					selectesResTypes.put(next.getKey(), next.getValue());
				}
			}
			return selectesResTypes;
		}
		return null;
	}
}
