/*
 * Provides the first page of a Natural "save as" wizard, where the user picks the library, folder,
 * object type, object name (or DDM name) and file name under which an object is saved.
 * createControl builds the widgets and then calls initialize, which prefills them from a single
 * selected workspace folder or file and records those starting values. Every edit runs
 * dialogChanged, which checks the inputs in a fixed order, shows the first problem and marks the
 * page complete only when all checks pass. The page caches the resolved library and the object
 * being saved: getNaturalLibrary and getNaturalObject create them lazily, and updateNaturalObject
 * copies the current field values into the object. The getters read the widgets, so they may only
 * be called after createControl.
 */
package com.zallador.naturalone.natural.ide.wizards.firstpage;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.LibraryFolderSelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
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
 * The first element of the offered type array decides the layout: a DDM name row instead of an
 * object name row, whether the file name is editable, and, when it is the only type and is ERROR,
 * an extra error-language row.
 */
public class NaturalSaveAsWizardFirstPage 
    extends
    WizardPage
{
    private Text                   projectText;
    private Text                   libraryText;
    private Text                   folderText;
    private Text                   ddmText;
    private Text                   objectText;
    private Text                   fileText;
    
    /**
     * Read-only, so its text is one of the type descriptions set in initialize; getTypeByTypeName
     * maps that text back to a type, and an unmapped text is treated as a resource by
     * getNaturalObject.
     */
    private Combo                  objectTypeText;
    /**
     * Created only when the sole offered type is ERROR; null in every other layout, which
     * errorLanguageChanged and initialize check for.
     */
    private Combo                  errorLanguage;
    /**
     * Language names in enum order; filled in initialize and tested by errorLanguageChanged before
     * it derives an object name.
     */
    private String[]               errorLanguagesForSelection;
    
    private ISelection             selection;
    /**
     * Cached library; null means getNaturalLibrary resolves it again from the project and the
     * typed library name, and clearing it also drops the cached object.
     */
    private INaturalProject        naturalProject;
    /**
     * Cached object being saved; set to null whenever the library or type changes so the next
     * getNaturalObject call builds a fresh one.
     */
    private INaturalObject         naturalObject;
    private INaturalLibrary        naturalLibrary;
    /**
     * Folder last chosen by selection, browsing or library lookup; handleBrowseFolder opens its
     * dialog on it.
     */
    private IFolder                libraryFolder;

    /**
     * The first element is read unguarded in createControl, dialogChanged and getName, so the page
     * expects at least one type.
     */
    private ENaturalObjectType[]   naturalObjectTypes;
    
    
    /**
     * Mirrors the file name field (validated, no extension) and is updated by that field's modify
     * listener; getFullFileName appends the extension.
     */
    private String                 fileNamePrefix = "";

    private String helpID = null;

    /**
     * While false, edits of the DDM name are copied into the file name field; it starts true and
     * only initialize clears it, when the selected DDM's long name equals its name.
     */
    private boolean                objectNameModified = true;
    /**
     * While false, edits of the object name are copied into the file name field; initialize clears
     * it when the selected object's name equals its file name, and a keyboard edit of the file
     * field sets it again.
     */
    private boolean                fileNameModified = true;
    
    /**
     * The init fields hold the values initialize put into the fields for a selected file; null
     * means no constraint in haveInitValues, and initFolderName is written last so it marks the
     * set as complete.
     */
    String initLibraryName;
    String initFolderName;
    ENaturalObjectType initType;
    String initDdmName;
    String initObjectName;
    String initFileName;
    
    /**
     * Delegates with a default help context ID.
     */
    public NaturalSaveAsWizardFirstPage(
        ISelection selection,
        String title,
        String description,
        ENaturalObjectType[] selNaturalObjectType) 
    {
        this(selection, title, description, selNaturalObjectType, "com.zallador.naturalone.natural.doc.core.90014");
    }
    
    public NaturalSaveAsWizardFirstPage(
            ISelection selection,
            String title,
            String description,
            ENaturalObjectType[] selNaturalObjectType,
            String helpID) 
    {
        super("wizardPage");
        setTitle(title);
        setDescription(description);
        this.selection = selection;
        if (selNaturalObjectType != null)
        {
            // Copies the array so later changes to the caller's array do not alter the offered
            // types; a null argument becomes an empty array.
            naturalObjectTypes = selNaturalObjectType.clone();
        }
        else
        {
            naturalObjectTypes = new ENaturalObjectType[0];
        }
        this.helpID = helpID;
    }
    
    @Override
    public void performHelp() 
    {
        // Shows the first related topic of the page's help context; when the context lists no
        // related topics nothing is displayed.
        IContext helpContext = HelpSystem.getContext(helpID);
        IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
    }    
    
    public void createControl(Composite parent) {
        if (helpID != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpID);
        }
        
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Each row has three cells (label, field, button or filler); rows without a button add an
        // empty label so the next row starts in the first column.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        Label label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalNewWizardFirstPage_1);

        projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
        projectText.setData("name", Messages.NaturalNewWizardFirstPage_1);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        projectText.setLayoutData(gd);
        // The project is set only from the selection or a browse result, never typed.
        projectText.setEditable(false);
        label = new Label(container, SWT.NULL);
        label.setText("");

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalNewWizardFirstPage_3);

        libraryText = new Text(container, SWT.BORDER | SWT.SINGLE);
        libraryText.setData("name", Messages.NaturalNewWizardFirstPage_3);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        libraryText.setLayoutData(gd);
        libraryText.setEditable(true);
        // Library names are limited to 8 characters as typed.
        libraryText.setTextLimit(8);
        libraryText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                try {
                    // Only re-resolve when the cached library is missing or no longer matches the
                    // typed name or the current project, so unrelated edits keep the cached
                    // library and folder.
                    if (getNaturalLibrary() == null ||
                            !getNaturalLibrary().getName().equals( getLibraryName()) ||
                            !getNaturalLibrary().getNaturalProject().getName().equals( getNaturalProject().getName()) ) {
                        // Clearing the cache makes getNaturalLibrary create the library from the
                        // typed name; if that fails it returns null and the folder is cleared.
                        setNaturalLibrary(null);
                        INaturalLibrary newNaturalLibrary = getNaturalLibrary();
                        
                        if (newNaturalLibrary == null) {
                            libraryFolder = null;
                            folderText.setText("");
                        } else {
                            libraryFolder = newNaturalLibrary.getAppropriateFolder(null, ENaturalObjectType.getTypeByTypeName(objectTypeText.getText()));
                            // The folder field shows the folder's full path with as many leading
                            // characters removed as the library root folder name has, i.e. the
                            // path below that root; dialogChanged later requires it to start with
                            // "/".
                            folderText.setText(libraryFolder.getFullPath().toString().substring(getNaturalProject().getProjectStructure().getLibraryRootFolderName().length()));
                        }
                    }
                    dialogChanged();
                } catch (Exception e1) {
                    // Exceptions are logged so a failing lookup during typing does not break the
                    // text widget.
                    NaturalLog.logError(e1);
                }
            }
        });
        
        libraryText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // Upper-cases typed or pasted text before it is inserted, so library names are
                // always stored in upper case.
                e.text = e.text.toUpperCase();
            }
        });

        
        Button button = new Button(container, SWT.PUSH);
        button.setText(Messages.NaturalNewWizardFirstPage_4);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseLibrary();
            }
        });
        
        
        label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalNewWizardFirstPage_6);

        folderText = new Text(container, SWT.BORDER | SWT.SINGLE);
        folderText.setData("name", Messages.NaturalNewWizardFirstPage_6);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        folderText.setLayoutData(gd);
        // Not editable; it changes only through the library listener, folder browsing, type
        // changes and initialize, and each change re-runs validation through this listener.
        folderText.setEditable(false);
        folderText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                try {
                    dialogChanged();
                } catch (Exception e1) {
                    NaturalLog.logError(e1);
                }
            }
        });

        
        button = new Button(container, SWT.PUSH);
        button.setText(Messages.NaturalNewWizardFirstPage_9);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseFolder();
            }
        });
        
        label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalNewWizardFirstPage_5);

        objectTypeText = new Combo(container, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        objectTypeText.setLayoutData(gd);
        
        objectTypeText.addSelectionListener(new SelectionListener() {
            // Both selection events run the same steps in this order: move the folder to the new
            // type's group folder and drop the cached object, adjust text limits, then validate
            // with a fresh object of the new type.
            public void widgetDefaultSelected(SelectionEvent e) {
                handleObjectTypeChange();
                fileTypeChanged();
                dialogChanged();            
            }

            public void widgetSelected(SelectionEvent e) {
                handleObjectTypeChange();
                fileTypeChanged();
                dialogChanged();            
            }
        });
        
        label = new Label(container, SWT.NULL);
        label.setText("");

        // DDM layout: the DDM name row replaces the object name row, so objectText stays null here
        // and ddmText stays null in the other layout.
        if (naturalObjectTypes[0] == ENaturalObjectType.DDM) {
            label = new Label(container, SWT.NULL);
            label.setText(Messages.NaturalNewWizardFirstPage_32);

            ddmText = new Text(container, SWT.BORDER | SWT.SINGLE);
            ddmText.setData("name", Messages.NaturalNewWizardFirstPage_32);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            ddmText.setLayoutData(gd);
            ddmText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    try {
                        String ddmName = getDdmName();
                        // The file name follows the DDM name only while objectNameModified is
                        // false and no source object with that name exists in the library; setting
                        // fileText fires its listener, which updates the file name prefix.
                        if (!objectNameModified &&
                            !isObjectNameInLibrary(ddmName) )
                        {
                            fileText.setText(ddmName);
                        }
                        dialogChanged();
                    } catch (Exception e1) {
                        NaturalLog.logError(e1);
                    }
                }
            });
            
            ddmText.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    // Upper-cases only when the selected type is known; for an unmapped (resource)
                    // type the typed case is kept.
                    if (ENaturalObjectType.getTypeByTypeName(objectTypeText.getText()) != null ) {
                        e.text = e.text.toUpperCase();
                    }
                }
            });

            label = new Label(container, SWT.NULL);
            label.setText("");
            
        } else {
            label = new Label(container, SWT.NULL);
            label.setText(Messages.NaturalNewWizardFirstPage_7);
    
            objectText = new Text(container, SWT.BORDER | SWT.SINGLE);
            objectText.setData("name", Messages.NaturalNewWizardFirstPage_7);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            objectText.setLayoutData(gd);
            objectText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    try {
                        // Only an edit made while the field has focus counts as the user's own;
                        // text set by code, e.g. from initialize, leaves the flag as it is.
                        if (objectText.isFocusControl()) {
                            objectNameModified = true;
                        }
                        String objectName = getObjectName();
                        if (!fileNameModified &&
                            (initFolderName != null && haveInitValues(getLibraryName(), getFolderName(), getNaturalObjectTypeChar(), getDdmName(), objectName, objectName) || !isFileNameInFolder(objectName)) ) {
                            fileText.setText(objectName);
                        }
                        // Validation runs here only when the object name counts as modified;
                        // otherwise the file field's listener or a later event triggers it.
                        if (objectNameModified) {
                            dialogChanged();
                        }
                    } catch (Exception e1) {
                        NaturalLog.logError(e1);
                        e1.printStackTrace();
                    }
                }
            });
            
            objectText.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e ) {
                    if (ENaturalObjectType.getTypeByTypeName(objectTypeText.getText()) != null ) {
                        e.text = e.text.toUpperCase();
                    }
                }
            });

            label = new Label(container, SWT.NULL);
            label.setText("");
        }

        
        label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalNewWizardFirstPage_26);

        fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
        fileText.setData("name", Messages.NaturalNewWizardFirstPage_26);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        fileText.setLayoutData(gd);
        // Editable only when the first offered type has a source header; for other types the file
        // name is set by code.
        fileText.setEditable( naturalObjectTypes[0].hasSrcHeader() );
        fileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                try {
                    if (fileText.isFocusControl()) {
                        fileNameModified = true;
                    }
                    // Keeps the prefix in step with the field on every change, including changes
                    // made by code.
                    setFileNamePrefix(getFileName());
                    if (fileNameModified) {
                        dialogChanged();
                    }
                } catch (Exception e1) {
                    NaturalLog.logError(e1);
                    e1.printStackTrace();
                }
            }
        });

        label = new Label(container, SWT.NULL);
        label.setText("");
        
        if (naturalObjectTypes.length == 1) {
            // With a single offered type the type combo is shown but locked.
            objectTypeText.setEnabled(false); // only 1 object type for selection
            
            if (naturalObjectTypes[0] == ENaturalObjectType.ERROR) {
                // For error messages the object and file names are derived from the chosen
                // language, so both fields are locked.
                objectText.setEnabled(false);
                fileText.setEnabled(false);

                label = new Label(container, SWT.NULL);
                label.setText(Messages.NaturalNewWizardFirstPage_0);

                errorLanguage = new Combo(container, SWT.READ_ONLY);
                gd = new GridData(GridData.FILL_HORIZONTAL);
                gd.grabExcessHorizontalSpace = true;
                errorLanguage.setVisibleItemCount(10);
                errorLanguage.setLayoutData(gd);
                errorLanguage.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                        errorLanguageChanged();
                    }

                    public void widgetSelected(SelectionEvent e) {
                        errorLanguageChanged();
                    }
                });
                
                label = new Label(container, SWT.NULL);
                label.setText("");
                

            }
        }
        
        
        // initialize must fill the type combo first because fileTypeChanged and dialogChanged read
        // its text; the closing setErrorMessage(null) hides the first validation message while
        // keeping the completeness dialogChanged set.
        initialize();
        fileTypeChanged();
        
        dialogChanged();
        setControl(container);
        setErrorMessage(null);
    }

    private void errorLanguageChanged() {
        if (errorLanguagesForSelection != null && errorLanguage != null) {
            ENaturalLanguage language = ENaturalLanguage.findLanguage(errorLanguage.getText());
            if (language != ENaturalLanguage._NONE) {
                // Builds a two-digit, zero-padded language number: ordinal 7 gives "007", whose
                // last two characters make "N07APMSL"; ordinal 12 gives "0012" and "N12APMSL".
                String number = "00" + language.ordinal();  
                // Setting the object text fires its modify listener, which may copy the name into
                // the file field and validate.
                objectText.setText("N" + number.substring(number.length() - 2) + "APMSL");
            }
        }
    }

    /**
     * Sets the input limit of the name field for the selected type: the long-name limit on the DDM
     * field for DDM, the short-name limit on the object field for other known types, and
     * Combo.LIMIT (effectively unlimited) for an unmapped type.
     */
    private void fileTypeChanged() {
        if (objectTypeText.getText() != null) {
            ENaturalObjectType objectType = ENaturalObjectType.getTypeByTypeName(objectTypeText.getText());
            if (objectType != null) {
                if (objectType == ENaturalObjectType.DDM) {
                    ddmText.setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
                } else {
                    objectText.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
                }
            } else {
                objectText.setTextLimit(Combo.LIMIT);
            }
        }
    }
    
    private void handleObjectTypeChange() {
        // The cached object has the old type, so it is dropped before validation builds a new one.
        naturalObject = null;        
        IPath path = new Path(getFolderName());
        // Only a folder of the form ".../<library>/<group>" is rewritten; for example "/MYLIB/G1",
        // with library MYLIB and G1 matching a group name ignoring case, becomes "/MYLIB/" plus
        // the new type's group name, and any other folder is left unchanged.
        if (path.segmentCount() >= 2 && path.segment(path.segmentCount() - 2).equals(getLibraryName())) {
            for (String groupName : ENaturalObjectType.getGroupNames()) {
                if (path.segment(path.segmentCount() - 1).equalsIgnoreCase(groupName)) {
                    path = path.removeLastSegments(1).append(ENaturalObjectType.getTypeByTypeName(objectTypeText.getText()).getGroupName());
                    folderText.setText(path.toString());
                    // Returns after the first matching group name, since the last segment has been
                    // replaced.
                    return;
                }
            }

        }

        
    }

    private void initialize() {
        
        String[] objectTypesForSelection = new String[naturalObjectTypes.length];
        for (int ii = 0; ii < naturalObjectTypes.length; ii++) {
            objectTypesForSelection[ii] = naturalObjectTypes[ii].getDesc();
        }
        objectTypeText.setItems(objectTypesForSelection);
        // The first offered type is preselected; a selected file later overrides it with its own
        // type.
        objectTypeText.setText( objectTypesForSelection[0]);
        
        if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            // Multi-element selections are ignored and leave the fields empty apart from the type
            // combo.
            if (ssel.size() > 1)
                return;
            Object obj = ssel.getFirstElement();

            if (obj instanceof IResource) {
                // The project comes from the selected resource; a non-Natural project leaves
                // naturalProject null and blanks the project field.
                naturalProject = NaturalProject.getNaturalProject(((IResource) obj).getProject());
                naturalObject = null;
                naturalLibrary = null;
                
                if (naturalProject != null) {
                    projectText.setText(naturalProject.getName());
                    if (obj instanceof IFolder || (obj instanceof IFile && ((IFile) obj).getParent() instanceof IFolder)) {
                        IFolder folder;
                        if (obj instanceof IFolder) {
                            folder = (IFolder)obj;
                            
                            IFolder subFolder = null;
                            // For a selected library folder, a source or error type moves the
                            // target into the library's SRC or ERR subfolder, but only when that
                            // subfolder exists; otherwise the selected folder is kept.
                            if (this.naturalObjectTypes[0].isSrcType()) {
                                if (!NaturalLibrary.isSRCFolder(folder)) {
                                    subFolder = folder.getProject().getParent().getFolder( folder.getFullPath().append(NaturalLibrary.getSrcFolderName()));
                                }
                            } else if ((this.naturalObjectTypes[0].isErrType())) {
                                if (!NaturalLibrary.isERRFolder(folder)) {
                                    subFolder = folder.getProject().getParent().getFolder( folder.getFullPath().append(NaturalLibrary.getErrFolderName()));
                                }
                            }
                            if (subFolder != null && subFolder.exists()) { 
                                folder = subFolder;
                            }

                            
                        } else {
                            // For a selected file, the target is the folder that contains it.
                            folder = ((IFolder) ((IFile) obj).getParent());
                        }
                        
                        try {  
                            if (obj instanceof IFolder) {
                                // A selected folder gives only its library and folder, no object.
                                setNaturalLibrary(NaturalLibrary.create(folder));
                                // These setText calls fire the library and folder listeners, which
                                // validate with the values filled so far.
                                libraryText.setText(getNaturalLibrary().getName());
                                libraryFolder = folder;
                                folderText.setText(folder.getFullPath().toString().substring(getNaturalProject().getProjectStructure().getLibraryRootFolderName().length()));
                            } else {
                            INaturalObject testNaturalObject = NaturalObject.create((IFile) obj);
                                
                            setNaturalLibrary(testNaturalObject.getNaturalLibrary());
                            
                            

                            // A file name that differs from the object name keeps the file name
                            // from following later object name edits.
                            if (!testNaturalObject.getName().equals( testNaturalObject.getFileNameWithoutFileExtension())) {
                                fileNameModified = true;
                            } 

                            libraryText.setText(getNaturalLibrary().getName());
                            // Each initial value is captured right after its field is set, through
                            // the getters, so it holds the same validated form that haveInitValues
                            // later compares against.
                            setInitLibraryName( getLibraryName() );
                            
                            objectTypeText.setText( testNaturalObject.getType().getDesc());
                            setInitType( getNaturalObjectTypeChar());
                            
                            fileText.setText(testNaturalObject.getFileNameWithoutFileExtension());
                            setInitFileName( getFileNamePrefix() );

                            if (objectText != null) {
                                objectText.setText(testNaturalObject.getName());
                                objectText.selectAll();
                            }
                            // getName returns the file name in the DDM layout and the object name
                            // otherwise, so initObjectName follows the same rule as dialogChanged.
                            setInitObjectName( getName() );
                            
                            if (getName().equals(getFileNamePrefix())) {
                                // When the object and file names match, the file name follows
                                // later object name edits.
                                fileNameModified = false;
                            }
                            
                            if (testNaturalObject instanceof INaturalSource && ddmText != null) {
                                ddmText.setText( ((INaturalSource) testNaturalObject).getLongName());
                                ddmText.selectAll();
                                
                                String ddmName = getDdmName();
                                setInitDdmName( ddmName );
                                // When the DDM long name equals the name, later DDM name edits are
                                // copied into the file name.
                                if (ddmName.equals(getName())) {
                                    objectNameModified = false;
                                }
                            }
                            
                            libraryFolder = folder;
                            folderText.setText(folder.getFullPath().toString().substring(getNaturalProject().getProjectStructure().getLibraryRootFolderName().length()));
                            // Written last: dialogChanged and the object-name listener use a
                            // non-null initFolderName as the sign that all initial values have
                            // been recorded.
                            setInitFolderName( getFolderName() );
                            }
                            
                        } catch (NaturalObjectException e) {
                        } catch (NaturalLibraryException e) {
                        }
                        
                    }
                } else {
                    projectText.setText("");
                }
            }
        }
        
        if (errorLanguage != null) {
            // Sized one less than _MAX's ordinal; the loop fills it with the name of each language
            // other than _NONE and _MAX, in declaration order.
            errorLanguagesForSelection = new String[ENaturalLanguage._MAX.ordinal() - 1];
            int i = 0;
            for (ENaturalLanguage languages:ENaturalLanguage.values()) {
                if (languages != ENaturalLanguage._NONE && languages != ENaturalLanguage._MAX) {
                    errorLanguagesForSelection[i++] = languages.getName();
                }
            }
            errorLanguage.setItems(errorLanguagesForSelection);
        }
    }

    private void handleBrowseLibrary() {

        // Opens the library picker on the current library; only a single library result is used.
        NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(
                NaturalLibrarySelectionDialog.OPENDIALOG, getShell(), null, getNaturalLibrary(),
                Messages.NaturalNewWizardFirstPage_11);

        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if (result != null && result.length == 1 && result[0] instanceof INaturalLibrary) {
                INaturalLibrary tempNaturalLibrary = (INaturalLibrary) result[0];
                
                projectText.setText(tempNaturalLibrary.getNaturalProject().getName());
                naturalProject = tempNaturalLibrary.getNaturalProject();                    
                // The library field is set before the cache is assigned: its listener may first
                // rebuild the library from the typed name, and the next line then stores the
                // chosen library object.
                libraryText.setText(tempNaturalLibrary.getName());
                naturalLibrary = tempNaturalLibrary;
                dialogChanged();
            }
        }
    }

    private void handleBrowseFolder() {

        // Starts the folder picker at the current folder, or at the library's SRC folder when no
        // folder is known yet but a library is.
        final LibraryFolderSelectionDialog dialog = new LibraryFolderSelectionDialog(
                LibraryFolderSelectionDialog.OPENDIALOG, getShell(), getNaturalProject(), libraryFolder == null && getNaturalLibrary() != null ? getNaturalLibrary().getSrcFolder() : libraryFolder,
                Messages.NaturalNewWizardFirstPage_8);

        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if (result != null && result.length == 1 && result[0] instanceof IFolder) {

                try {
                    // The chosen folder must belong to a library; if not, the exception is printed
                    // and all fields stay unchanged.
                    INaturalLibrary tempNaturalLibrary = NaturalLibrary.create((IFolder)result[0]);
                    
                    projectText.setText(tempNaturalLibrary.getNaturalProject().getName());
                    libraryText.setText(tempNaturalLibrary.getName());
                    libraryFolder = (IFolder)result[0];
                    // The folder text is set after the library text so that a folder reset by the
                    // library listener is overwritten with the chosen folder.
                    folderText.setText(libraryFolder.getFullPath().toString().substring(getNaturalProject().getProjectStructure().getLibraryRootFolderName().length()));
                    naturalLibrary = tempNaturalLibrary;
                    naturalProject = getNaturalLibrary().getNaturalProject();
                    
                    dialogChanged();
                } catch (NaturalLibraryException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the checks in a fixed order; the first failing one sets the error message, marks the
     * page incomplete and returns, so only one problem is shown at a time.
     */
    private void dialogChanged() {
        
        // Values unchanged from the selected file are accepted at once; the original would
        // otherwise fail the duplicate checks below, since its own object and file already exist.
        if (initFolderName != null && haveInitValues()) {
            updateNaturalObject();
            updateStatus(null);
            return;
        }

        if (getNaturalProject() == null) {
            updateStatus(Messages.NaturalNewWizardFirstPage_20);
            return;
        }

        if (getLibraryName().length() == 0) {
            updateStatus(Messages.NaturalSaveAsWizardFirstPage_0);
            return;
        }

        try {
            // The library is re-resolved on every validation from the project and typed name,
            // replacing the cache.
            naturalLibrary = NaturalLibrary.create(getNaturalProject(), getLibraryName());
        } catch (NaturalLibraryException e1) {
            updateStatus(Messages.NaturalNewWizardFirstPage_23);
            return;
        }

        if (getFolderName().length() == 0 || !getFolderName().startsWith("/")) {
            updateStatus(Messages.NaturalNewWizardFirstPage_38);
            return;
        }
        
        // Maps the folder text to a workspace folder; null means the path cannot be resolved in
        // this project.
        IFolder folder = getNaturalProject().getProjectStructure().makeFolder(getFolderName());
        if (folder == null) {
            updateStatus(Messages.NaturalNewWizardFirstPage_38);
            return;
        }

        try {
            // Only the exception matters: a folder that is not inside a library is rejected, and
            // the created library is discarded.
            NaturalLibrary.create(folder);
        } catch (Exception e1) {
            updateStatus(Messages.NaturalNewWizardFirstPage_39);
            return;
        }

        // Inside a library subfolder, source types must target the SRC folder and error types the
        // ERR folder; the rule uses the first offered type, not the combo selection, and other
        // types may use any subfolder.
        if (NaturalLibrary.isSubFolder(folder)) {
            if (this.naturalObjectTypes[0].isSrcType()) {
                if (!NaturalLibrary.isSRCFolder(folder)) {
                    updateStatus(String.format(Messages.NaturalNewWizardFirstPage_40, getFolderName()));
                    return;
                }
            } else if ((this.naturalObjectTypes[0].isErrType())) {
                if (!NaturalLibrary.isERRFolder(folder)) {
                    updateStatus(String.format(Messages.NaturalNewWizardFirstPage_41, getFolderName()));
                    return;
                }                
            }
        }
        
        if (getNaturalObjectTypeChar().isDDMType()) {
            
            String ddmName = getDdmName();
            
            if (ddmName.length() == 0) {
                updateStatus(Messages.NaturalNewWizardFirstPage_34);
                return;
            }
            
            // The DDM name must pass the project's long-name check and must not already be used by
            // a DDM in the library.
            if ( !NaturalObject.checkLongName(getNaturalProject(), ddmName, ENaturalObjectType.DDM))  {
                updateStatus(Messages.NaturalNewWizardFirstPage_24);
                return;
            }

            if (isDDMNameInLibrary(ddmName) ) {
                updateStatus(Messages.NaturalNewWizardFirstPage_33);
                return;
            }
        }

        if ( getName().length() == 0) {
            updateStatus(Messages.NaturalSaveAsWizardFirstPage_1);
            return;
        }

        // Error and resource types are checked for an existing object file of their own type; all
        // other types for any source object with the same name.
        if ( getNaturalObjectTypeChar().isErrType()) {
            if ( getNaturalLibrary().getObjectFile(getName(), ENaturalObjectType.ERROR) != null) {
                updateStatus(Messages.NaturalSaveAsWizardFirstPage_2);
                return;
            }
        } else if ( getNaturalObjectTypeChar().isResType()) {
            if ( getNaturalLibrary().getObjectFile(getName(), ENaturalObjectType.RESOURCE) != null) {
                updateStatus(Messages.NaturalSaveAsWizardFirstPage_2);
                return;
            }
        } else if ( isObjectNameInLibrary(getName()) ) {
            updateStatus(Messages.NaturalSaveAsWizardFirstPage_4);
            return;
        }
        
        
        if (getFileNamePrefix().length() == 0) {
            updateStatus(Messages.NaturalNewWizardFirstPage_29);
            return;
        }

        // The prefix must be a bare name, because the folder and the extension are added
        // separately: "\", "/" and "." are all rejected.
        if (getFileNamePrefix().indexOf("\\") >= 0 || getFileNamePrefix().indexOf("/") >= 0 || getFileNamePrefix().indexOf(".") >= 0) {
            updateStatus(Messages.NaturalNewWizardFirstPage_30);
            return;
        }
        
        // Checks the real file system, so a file that exists on disk in the target folder blocks
        // the name even if no object is known for it.
        if (isFileNameInFolder(getFileNamePrefix())) {
            updateStatus(Messages.NaturalNewWizardFirstPage_28);
            return;
        }

        if (!Tools.getInstance().isValidFileName(getFullFileName())) {
            updateStatus(Messages.NaturalNewWizardFirstPage_31);
            return;
        }

        // Building the object is the last check; getNaturalObject may set its own message on
        // failure, which this generic one replaces.
        naturalObject = updateNaturalObject();
        if ( naturalObject == null) {
            updateStatus(Messages.NaturalSaveAsWizardFirstPage_9);
            if (objectText != null) {
                objectText.setFocus();
            }
            return;
        }
        
        updateStatus(null);
    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        // The page is complete exactly when no message is shown.
        setPageComplete(message == null);
    }

    private boolean isObjectNameInLibrary(String objectName) {
        // Looks up the name across all source types in the current library through the project's
        // builder.
        return getNaturalBuilder().getNaturalObjectByName(getNaturalLibrary(), objectName, ENaturalObjectType.ANYSOURCE) != null;
    }
    
    private boolean isDDMNameInLibrary(String ddmName) {
        return getNaturalBuilder().getNaturalObjectByLongName(getNaturalLibrary(), ddmName, ENaturalObjectType.DDM) != null;
    }
  
    private boolean isFileNameInFolder(String inFileName) {
        // The extension comes from the selected type, so "PROG" becomes "PROG." plus that type's
        // extension.
        String fileName = inFileName + "."+ getNaturalObjectTypeChar().getExt();
       
        IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder( new Path(getContainerName()));
        
        // A folder that does not exist yet cannot contain the file, so the name counts as free.
        if (!folder.exists()) {
            return false;
        }
        
        IFile file = folder.getFile(fileName);

        if (file == null) {
            return false;
        }
        return Tools.getInstance().fileExists(file.getLocation().toOSString());
    }

    private INaturalBuilder getNaturalBuilder() {
        return NaturalBuilder.getNaturalBuilder( getNaturalProject());
    }
    
    public void setNaturalLibrary(INaturalLibrary pNaturalLibrary) {
        this.naturalLibrary = pNaturalLibrary;
    }
    
    private void setNaturalProject(INaturalProject pNaturalProject) {
        this.naturalProject = pNaturalProject;
    }
    
    private void setFileNamePrefix(String pFileNamePrefix) {
        fileNamePrefix = pFileNamePrefix;
    }
    
    private String getFileNamePrefix() {
        return fileNamePrefix;
    }
    
    public String getLibraryName() {
        return CxValidations.getValidatedLibraryName(libraryText.getText(), naturalProject);
    }

    public String getFolderName() {
        return CxValidations.getValidatedFilePath(folderText.getText());
    }

    public String getFullFileName() {
        // Falls back to the object name when the prefix is empty; for example prefix "ABC" with an
        // unmapped type gives "ABC.txt".
        return CxValidations.getValidatedFilePath(getFileNamePrefix().length() > 0 ? getFileNamePrefix() : getName()) + "." + getFileExtension();
    }
    
    public String getDdmName() {
        // Returns an empty string in the non-DDM layout, so callers can test its length without a
        // null check.
        if (ddmText == null) {
            return "";
        }
        
        return CxValidations.getValidatedDdmName(ddmText.getText(), naturalProject);
    }
    
    public String getName() {
        // In the DDM layout the file name field supplies the object's name, since no object name
        // field exists.
        return naturalObjectTypes[0] == ENaturalObjectType.DDM ? getFileName() : getObjectName();
    }
    
    public String getFileName() {
        return CxValidations.getValidatedFilePath(fileText.getText());
    }
   
    public ENaturalObjectType getNaturalObjectTypeChar() {
        return ENaturalObjectType.getTypeByTypeName(objectTypeText.getText());
    }
    
    public String getNaturalObjectType() {
        return objectTypeText.getText();
    }

    public String getProjectName() {
        return projectText.getText();
    }
    
    public String getFileExtension() {
        // An unmapped (resource) type gets the extension "txt".
        if (ENaturalObjectType.getTypeByTypeName(objectTypeText.getText()) == null) {
            return "txt";
        }
        return ENaturalObjectType.getTypeByTypeName(objectTypeText.getText()).getExt();
    }

    public String getContainerName() {
        // Uses the platform file separator; with no folder the path defaults to the library's SRC
        // folder under the library root.
        String fileSeparator = System.getProperty("file.separator");
        String rootFolder = getNaturalProject().getProjectStructure().getLibraryRootFolderName();
        
        if (getFolderName().length() == 0) {
            return rootFolder + fileSeparator + getLibraryName() + fileSeparator + NaturalLibrary.getSrcFolderName() + fileSeparator;
        } else {
            return rootFolder + getFolderName() + fileSeparator;
        }
    }
    
    public INaturalProject getNaturalProject() {
        return naturalProject;
    }
    
    public INaturalLibrary getNaturalLibrary() {
        try {
            // The cached object is dropped together with a rebuilt library because it may belong
            // to the previous library; a failed lookup returns null and leaves the cache empty.
            if ( naturalLibrary == null) {
                naturalLibrary = NaturalLibrary.create(getNaturalProject(), getLibraryName());
                naturalObject = null;
            }
            return naturalLibrary;
        } catch (NaturalLibraryException e) {
            return null;
        }
    }

    public IFolder getLibraryFolder() {
        return libraryFolder;
    }

    public INaturalObject getNaturalObject() {
        if (naturalObject == null) {
            // An unmapped type builds a resource from the full file name; a known type builds an
            // object from the name and type; each failure shows its own message with the exception
            // text, moves focus to the field at fault and returns null.
            if (getNaturalObjectTypeChar() == null) {
                try {
                    naturalObject = NaturalResource.create(getNaturalProject(), getLibraryName(), getFullFileName());
                } catch (NaturalObjectException e) {
                    updateStatus(Messages.NaturalSaveAsWizardFirstPage_5 + e.getMessage().toString());
                    if (objectText != null) {
                        objectText.setFocus();
                    }
                    return null;
                } catch (NaturalLibraryException e) {
                    updateStatus(Messages.NaturalSaveAsWizardFirstPage_6 + e.getMessage().toString());
                    libraryText.setFocus();
                    return null;
                }
            } else {
                try {
                    naturalObject = NaturalObject.create(getNaturalProject(), getLibraryName(), getName(), getNaturalObjectTypeChar());
                } catch (NaturalObjectException e) {
                    updateStatus(Messages.NaturalSaveAsWizardFirstPage_7 + e.getMessage().toString());
                    if (objectText != null) {
                        objectText.setFocus();
                    }
                    return null;
                } catch (NaturalLibraryException e) {
                    updateStatus(Messages.NaturalSaveAsWizardFirstPage_8 + e.getMessage().toString());
                    libraryText.setFocus();
                    return null;
                }
            }
        }
        return naturalObject;
    }

    
    public INaturalObject updateNaturalObject() {
        // Reuses the cached object when present and overwrites its library, names, file name and
        // file location with the current field values, so repeated validation keeps one object in
        // step with the page.
        naturalObject = getNaturalObject();
        if (naturalObject != null) {
            try {
                naturalObject.setNaturalLibrary(getNaturalLibrary());
                if (naturalObject.getType().isDDMType()) {
                    ((INaturalSource) naturalObject).setLongName(getDdmName());
                }

                naturalObject.setName(getName());
                naturalObject.setFileName(getFullFileName());

                // When the object name differs from the file's base name, the source header
                // carries the object name, as the file name alone cannot give it.
                if (naturalObject instanceof INaturalSource && !naturalObject.getName().equals(naturalObject.getFileNameWithoutFileExtension())) {
                    ((INaturalSource) naturalObject).getHeaderData().setName(naturalObject.getName());
                }

                
                // With a folder, the file is placed at that folder path plus the full file name,
                // e.g. "/LIB/SRC" and "ABC.txt" give "/LIB/SRC/ABC.txt" in the project container;
                // without one, the library's SRC, ERR or RES folder is chosen by the kind of
                // object.
                if (getFolderName().length() > 0) {
                    ((NaturalObject) naturalObject).setFileInternal( getNaturalProject().getContainer().getFile(new Path(getFolderName() + "/" + getFullFileName())));
                } else {
                    IFolder folder = null;
                    if (naturalObject instanceof INaturalSource) {
                        folder = getNaturalLibrary().getSrcFolder();
                    } else if (naturalObject instanceof INaturalErrorMessage) {
                        folder = getNaturalLibrary().getErrFolder();
                    } else {
                        folder = getNaturalLibrary().getResFolder();
                    }
                    ((NaturalObject) naturalObject).setFileInternal( folder.getFile( getFullFileName()));
                    
                }
                  
            } catch (NaturalObjectException e) {
                // A failure while updating yields null, which dialogChanged reports as an invalid
                // object.
                return null;
            }
        }

        return naturalObject;
    }

    @Override
    public void setVisible(boolean visible) { 
        super.setVisible(visible);
        // On showing the page without an error, reports a missing project or puts focus on the
        // first field the user is expected to fill: library, error language, DDM name or object
        // name, in that order.
        if (visible && getErrorMessage() == null) {
            if (getNaturalProject() == null) {
                updateStatus(Messages.NaturalNewWizardFirstPage_20);
            } else if (getLibraryName().length() == 0) {
                libraryText.setFocus();
            } else if (naturalObjectTypes[0] == ENaturalObjectType.ERROR) {
                errorLanguage.setFocus();
            } else if (naturalObjectTypes[0] == ENaturalObjectType.DDM) {
                ddmText.setFocus();
            } else {
                objectText.setFocus();
            }
        }
    }

    /**
     * Unlike getName, this checks the combo selection rather than the first offered type.
     */
    public String getLongName() {
        // For a DDM the long name is the DDM name field.
        if (getNaturalObjectTypeChar() == ENaturalObjectType.DDM) {
            return getDdmName();
        } else {
            return null;    
        }
    }

    /**
     * Get the validated object name.
     * @return the validated object name.
     */
    private String getObjectName()
    {
        // Requires the object name row, which createControl builds only when the first offered
        // type is not DDM.
        return CxValidations.getValidatedObjectName(objectText.getText(), naturalProject);
    }
    
    
    /**
     * Setters for the initial values recorded by initialize; haveInitValues compares them with the
     * current fields.
     */
    private void setInitLibraryName(String libraryName) {
        initLibraryName = libraryName;
    }
    private void setInitFolderName(String folderName) {
        initFolderName = folderName;
    }
    private void setInitType(ENaturalObjectType type) {
        initType = type;
    }
    private void setInitDdmName(String ddmName) {
        initDdmName = ddmName;
    }
    private void setInitObjectName(String objectName) {
        initObjectName = objectName;
    }
    private void setInitFileName(String fileName) {
        initFileName = fileName;
    }

    /**
     * Returns true when every recorded initial value equals the current validated field value; an
     * unrecorded (null) value always matches, so with nothing recorded the result is true.
     */
    private boolean haveInitValues() {
        if (initLibraryName != null && !initLibraryName.equals(getLibraryName())) {return false;}
        if (initFolderName != null && !initFolderName.equals(getFolderName())) {return false;}
        if (initType != null && initType != getNaturalObjectTypeChar()) {return false;}
        if (initDdmName != null && !initDdmName.equals(getDdmName())) {return false;}
        if (initObjectName != null && !initObjectName.equals(getName())) {return false;}
        if (initFileName != null && !initFileName.equals(getFileNamePrefix())) {return false;}
        return true;
    }
    
    /**
     * Same comparison with the values passed in, letting the object-name listener test a candidate
     * file name before the file field has been updated.
     */
    private boolean haveInitValues(String libraryName, String folderName, ENaturalObjectType type, String ddmName, String objectName, String fileName) {
        if (initLibraryName != null && !initLibraryName.equals(libraryName)) {return false;}
        if (initFolderName != null && !initFolderName.equals(folderName)) {return false;}
        if (initType != null && initType != type) {return false;}
        if (initDdmName != null && !initDdmName.equals(ddmName)) {return false;}
        if (initObjectName != null && !initObjectName.equals(objectName)) {return false;}
        if (initFileName != null && !initFileName.equals(fileName)) {return false;}
        return true;
    }
    
}
