/*
 * Builds an Eclipse property page for one Natural source file. It shows header facts that cannot
 * be edited (type, library, long name, the DDM's DBID and FNR, and the time stamp) and lets the
 * user edit the object name, the programming mode and the server code page. setElement stores the
 * file first. createContents then builds the header group, whose getSourceType call creates
 * naturalSource. The encoding group comes next; it reads naturalSource and computes isModifiable.
 * The widget listeners set isDialogChanged and objectName, and performOk uses both to decide
 * whether to re-read the source, update its header, save it and then trigger a syntax check.
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class NaturalSourcePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    /**
     * Returned by getSourceType when no Natural source can be created for the file.
     */
    private static final String TYPE_UNKNOWN = "<Unknown>";
    // variables
    private String       lineSeparator     = System.getProperty("line.separator");
    /**
     * Set from the page element's IFile adapter in setElement; getSourceType reads it when the
     * contents are built.
     */
    private IFile        file              = null;
    /**
     * performDefaults passes this to initializeCodePage, which adds it to the encoding combo and
     * selects it.
     */
    private String       defaultCodePage   = " ";
    /**
     * The last name that passed validation in the name field's modify listener; an invalid edit
     * leaves the previous value here.
     */
    private String       objectName        = "";
    /**
     * Baseline for detecting a rename: performOk compares objectName against it, and performApply
     * moves it forward after a successful apply.
     */
    private String       initialObjectName = "";
    /**
     * Stays null when no name field is created, for example for a DDM whose stored name matches
     * its file name; performDefaults checks for this.
     */
    private Text         objectNameText    = null;
    /**
     * Holds the "Server encoding:" label beside the encoding combo.
     */
    private Label        otherButton       = null;
    /**
     * Created unconditionally in createEncodingGroup, so performOk reads its text without a null
     * check.
     */
    private Combo        encoding;
    /**
     * Trimmed code page from the source header; it is the initial selection of the encoding combo.
     */
    private String       sourceCodePage    = "";
    /**
     * Created by getSourceType; null when creation failed, in which case the header group adds no
     * rows.
     */
    private INaturalSource naturalSource;
    /**
     * Obtained when the name field is built and used only to look for other objects that already
     * have the typed name.
     */
    private INaturalBuilder naturalBuilder    = null;
    /**
     * Computed once in createEncodingGroup; it enables or disables the mode combo, the encoding
     * combo and the Defaults button.
     */
    private boolean         isModifiable;     // false if the source is open in a dirty editor

    /**
     * Method createControl.
     * 
     * @param parent Composite
     */
    public void createControl(Composite parent) {
        // super.createControl builds the page contents through createContents, so isModifiable has
        // been computed before the lines below use it. Apply stays disabled until a listener
        // enables it.
        super.createControl(parent);
        getApplyButton().setEnabled(false);

        // The Defaults button may be absent, so it is only touched when present.
        Button defaultsButton = getDefaultsButton();
        if (defaultsButton != null)
            defaultsButton.setEnabled(isModifiable);
    }

    /**
     * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        Composite localComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Each row is a label in the first column and a value in the second; separators span both
        // columns.
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        localComposite.setLayout(layout);
        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.BEGINNING;
        localComposite.setLayoutData(data);
        localComposite.setFont(parent.getFont());

        // The header group must run first: it creates naturalSource, which the encoding group
        // reads.
        createHeaderGroup(localComposite);
        createEncodingGroup(localComposite);
        return localComposite;
    }

    /**
     * Restores the default programming mode, code page and object name.
     */
    protected void performDefaults() {
        // Resets the mode to the project's parser default rather than the file's own header. pMode
        // exists here because it is created for every type that has a programming mode.
        if (naturalSource.getType().hasPrgMode()){
        	pMode.setText((naturalSource.getNaturalProject().getNaturalParserProperties().isStructuredMode()) ? STRUCTMODE : REPORTMODE);
        }
        initializeCodePage(defaultCodePage);
        // Setting the text fires the modify listener, which revalidates the default name and marks
        // the page as changed.
        if (objectNameText != null)
            objectNameText.setText(getDefaultObjectName());
        super.performDefaults();
    }

    /**
     * The combo shows these strings; performOk treats the mode as structured only when the combo
     * text equals STRUCTMODE.
     */
    private static final String REPORTMODE = "Reporting"; //$NON-NLS-1$
    private static final String STRUCTMODE = "Structured"; //$NON-NLS-1$

    private Combo pMode;
    /**
     * Set by every listener on the page; performOk exits early while it is false, and performApply
     * clears it.
     */
    private boolean isDialogChanged =false;

    /**
     * Performs special processing when this page's OK button has been pressed.
     * <p>
     * make changes: object name, programming mode and codepage Method performOK.
     * </p>
     * 
     * @return boolean
     */
    public boolean performOk() {
        // Pressing OK without edits does nothing, so an unchanged source is neither re-read nor
        // saved.
        if (!isDialogChanged) return true;
        if (naturalSource == null)
        	return true;
        boolean isSuccess = true;
        boolean savePending =false;
        boolean syntaxCheckPending = false;
        boolean structured;
        // pMode is null for types without a programming mode; structured then defaults to true and
        // is still written to the header of any non-DDM source that is saved for another reason.
        if(pMode != null) {
        	structured = pMode.getText().equals(STRUCTMODE);
        }
        else {
        	structured = true;
        }
        // A mode difference counts only for types that have a mode and are not DDMs. Example: the
        // header says reporting and the combo shows Structured, so true differs from false and
        // both a save and a syntax check are needed.
        if (naturalSource.getType().hasPrgMode() && naturalSource.getType() != ENaturalObjectType.DDM && naturalSource.getHeaderData().isStructured() != structured)
        {
        	savePending = true;
        	syntaxCheckPending = true;
        }
        // Exact string comparison against the header's code page; any difference marks both a save
        // and a re-check.
        String selectedCodepage = encoding.getText();
        if (selectedCodepage.compareTo(naturalSource.getHeaderData().getCodepage()) != 0){
        	savePending = true;
        	syntaxCheckPending=true;
        }
        // A rename on its own needs a save but no syntax check.
        if (!getObjectName().equals(getInitialObjectName())){
        	savePending = true;
        }
        if(savePending){
        	try {
        		// Re-reads the source before changing the header, so the save writes the current
        		// content with the new header fields.
        		naturalSource.read();
	            if ( naturalSource.getType() != ENaturalObjectType.DDM) // DDM has no structured mode attribute
	            	naturalSource.getHeaderData().setStructured(structured);
	            // Compares again, this time against the re-read header, so the code page is only
	            // set when it still differs.
	            if (selectedCodepage.compareTo(naturalSource.getHeaderData().getCodepage()) != 0)
	            	naturalSource.getHeaderData().setCodepage(selectedCodepage);
	            if (!getObjectName().equals(getInitialObjectName())) {
	            	// An empty name field falls back to the file name without its extension.
	            	naturalSource.setName((getObjectName().length() > 0) ? getObjectName() : naturalSource.getFileNameWithoutFileExtension());
	            }
	            // The save result becomes the page result; returning false keeps the dialog open.
	            isSuccess = naturalSource.save();
			} catch (Exception e) {
				// Any failure while reading or saving is reported as the page message and makes
				// performOk return false.
				setMessage(e.getMessage());
				isSuccess = false;
			}
        }
        // Runs only after a successful save. When the builder's syntax parsing is enabled, the
        // source is registered with the project builder through addToParseCallerIgnoreList;
        // otherwise it is parsed here directly.
        if (syntaxCheckPending && isSuccess) {
            if (NaturalBuilder.isParseSyntaxEnabled()) {
                NaturalBuilder.getNaturalBuilder(naturalSource.getNaturalProject())
                .addToParseCallerIgnoreList(naturalSource);
            } else
            	naturalSource.parseSyntax();
        }
        return isSuccess;
    }

    /**
     * Method performApply.
     */
    protected void performApply() {
        // super.performApply runs performOk. Afterwards the change flag and the Apply button are
        // reset, and the applied name becomes the new baseline so a later OK does not rename
        // again.
        super.performApply();
        isDialogChanged = false;
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
        setInitialObjectName(getObjectName());
    }

    /**
     * Method createHeaderGroup.
     * 
     * @param parent Composite
     */
    private void createHeaderGroup(Composite parent) {
        // Get source data. If it's unknown, note it.
        String type = getSourceType();
        // When the source could not be created, this group adds nothing and only the encoding
        // group appears.
        if (naturalSource != null) {
            // get source type
            createControlPair(parent, "Type:", type); //$NON-NLS-1$

            // Library
            createControlPair(parent, "Library:", naturalSource //$NON-NLS-1$
                    .getNaturalLibrary().getName());

            // Object name
            String fileNameWithoutFileExtension = naturalSource.getFileNameWithoutFileExtension();
            String name = naturalSource.getName();
            // Every non-DDM source gets a name field; a DDM gets one only when its stored name
            // differs from its file name, and that field is disabled below.
            if (naturalSource.getType() != ENaturalObjectType.DDM
                    || !fileNameWithoutFileExtension.equals(name))
                createObjectNameControlPair(parent, "Object name:", //$NON-NLS-1$
                        name);

            // DDM Header
            if (naturalSource.getType() == ENaturalObjectType.DDM) {
                try {
                    // The DDM source is split on the platform line separator and parsed into a
                    // model to read its header. Any failure leaves out the three DDM rows without
                    // any message.
                    String[] ddmSourceLines = naturalSource.getSource().split(lineSeparator);
                    DDM ddm = DDMSourceManager.sourceToModel(ddmSourceLines, false);
                    Header header = ddm.getHeader();
                    createControlPair(parent, "Long name:", header //$NON-NLS-1$
                            .getName());
                    createControlPair(parent, "DBID:", Integer //$NON-NLS-1$
                            .toString(header.getDbid()));
                    createControlPair(parent, "FNR:", Integer //$NON-NLS-1$
                            .toString(header.getFnr()));
                } catch (DDMModelInvalidInputException e) {
                } catch (NaturalObjectException e) {
                } catch (IOException e) {
                } catch (PalResultException e) {
                } catch (ConnectionException e) {
                }
            }
            // long name
            else if (naturalSource.getType().hasLongName()) {
                String longName = null;

                try {
                    // Parsing fills the parser result that carries the long name; any failure
                    // leaves longName null and the row is not added.
                    naturalSource.parse();
                    NaturalObjectParserResult result = naturalSource.getParserResult();
                    longName = result.getLongName().getName();
                } catch (NaturalObjectException e) {
                } catch (IOException e) {
                } catch (PalResultException e) {
                } catch (ConnectionException e) {
                }
                if (longName != null)
                    createControlPair(parent, naturalSource.getType().getDesc() + " name:", longName); //$NON-NLS-1$
            }
                        
            if(naturalSource.getNaturalProject().handleTimeStampCheck()){
            	//TimeStamp
            	PalTimeStamp timeStamp = null;
            	try {
            		timeStamp = naturalSource.getTimeStamp();
            	} catch (NaturalObjectException e) {
            	}
            	createControlPair(parent, "Time stamp:", (timeStamp == null) ? "<none>"  : timeStamp.getDisplayString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Method createControlPair.
     * 
     * @param composite Composite
     * @param labelText String
     * @param valueText String
     */
    private void createControlPair(Composite composite, String labelText, String valueText) {
        // label
        Label label = new Label(composite, SWT.LEFT);
        label.setText(labelText);
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        gd.horizontalSpan = 1;
        label.setLayoutData(gd);
        // value
        Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
        value.setText(valueText);
        value.setData("name", labelText); //$NON-NLS-1$
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        value.setLayoutData(gd);
        value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    /**
     * Method createObjectNameControlPair.
     * 
     * @param composite Composite
     * @param labelText String
     * @param valueText String
     */
    private void createObjectNameControlPair(Composite composite, String labelText, String valueText) {
        // builder
        naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalSource.getNaturalProject());

        // label
        Label label = new Label(composite, SWT.LEFT);
        label.setText(labelText);
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        gd.horizontalSpan = 1;
        label.setLayoutData(gd);
        // value editable
        objectNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        objectNameText.setText(valueText);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        // Caps the typed input at the maximum Natural object name length.
        objectNameText.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
        objectNameText.setLayoutData(gd);
        // Disabled for DDMs. For other types the field is editable only when the file's base name
        // fails checkName. The base name drops the extension and its dot: "PROG1.EXT" gives 9 - 3
        // - 1 = 5 characters, "PROG1"; if that is a valid name, the field is disabled.
        objectNameText.setEnabled(naturalSource.getType() == ENaturalObjectType.DDM ? false : !NaturalObject
                .checkName(naturalSource.getNaturalProject(),
                        naturalSource.getFile().getName().substring(0,
                                naturalSource.getFile().getName().length()
                                        - naturalSource.getFile().getFileExtension().length() - 1),
                        naturalSource.getType()));

        // modify listener
        objectNameText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent event) {
                // Every edit enables Apply, marks the page as changed and clears the previous
                // error before the new text is validated.
                getApplyButton().setEnabled(true);
                isDialogChanged = true;
                updateStatus(null);

                String name = objectNameText.getText();
                // An empty name is accepted only when the file name up to its first dot is itself
                // a valid name; otherwise an error is shown. In both cases objectName becomes
                // empty, so performOk would fall back to the file name.
                if (name.length() == 0) {
                	if (!NaturalObject.checkName(naturalSource
                			.getNaturalProject(), getFileName(), naturalSource
                			.getType())) {
                		updateStatus(Messages.NaturalSourcePropertyPage_1);
                	}
                    setObjectName(""); //$NON-NLS-1$
                    return;
                }

                // An invalid name sets an error, which also makes the page invalid and blocks OK,
                // and leaves objectName unchanged.
                if (!NaturalObject.checkName(naturalSource.getNaturalProject(), name,
                        naturalSource.getType())) {
                    updateStatus(Messages.NaturalSourcePropertyPage_2);
                    return;
                }

                // Another object file in the same library with this name and type counts as a
                // duplicate.
                if (naturalSource.getNaturalLibrary().getOtherObjectFiles(name,
                        naturalSource.getType()).length > 0) {
                    updateStatus(Messages.NaturalSourcePropertyPage_3);
                    return;
                }

                // Looks the name up across all source types; a match is a clash only when it
                // belongs to a different file, so the source's own current name passes.
                if (naturalBuilder != null) {
                    INaturalObject naturalObject = naturalBuilder.getNaturalObjectByName(
                            naturalSource.getNaturalLibrary(), name, ENaturalObjectType.ANYSOURCE);
                    if (naturalObject != null
                            && !naturalObject.getFile().equals(naturalSource.getFile())) {
                        updateStatus(Messages.NaturalSourcePropertyPage_3);
                        return;
                    }
                }

                setObjectName(name);
            }
        });

        objectNameText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                // Uppercases inserted text before it reaches the field, so the modify listener and
                // checkName always see uppercase.
                event.text = event.text.toUpperCase();
            }
        });

        // Starts both values equal to the shown name, so performOk sees no rename until the user
        // edits the field.
        setObjectName(valueText);
        setInitialObjectName(valueText);
    }

    /**
     * Add the separator between groups in the page.
     * 
     * @param parent Composite
     */
    private void addSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        // Spans both grid columns so the line runs across the label and value columns.
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }


    /**
     * Method createEncodingGroup.
     * 
     * @param parent Composite
     */
    private void createEncodingGroup(Composite parent) {

        // Computed before any widget here; a null source or file yields false.
        isModifiable = isModifiable(naturalSource);

        addSeparator(parent);

        GridData gd = new GridData();
        // The mode combo exists only for types with a programming mode; otherwise pMode stays
        // null.
        if (naturalSource != null && naturalSource.getType().hasPrgMode()){
	        Label label = new Label(parent, SWT.LEFT);
	        label.setText("Programming mode:"); //$NON-NLS-1$
	        gd.horizontalAlignment = GridData.FILL;
	        label.setLayoutData(gd);
	        pMode = new Combo(parent, SWT.READ_ONLY);
	        gd = new GridData();
	        pMode.setLayoutData(gd);
	        pMode.add(REPORTMODE);
	        pMode.add(STRUCTMODE);
	        // Disabled when the file is open in a dirty editor.
	        pMode.setEnabled(isModifiable && naturalSource.getType().hasPrgMode());
	        pMode.addSelectionListener(new SelectionListener(){
	            public void widgetDefaultSelected(SelectionEvent e) {
	            }
	            // A mode selection enables Apply and marks the page as changed; unlike the
	            // encoding listener, it does not call updateButtons.
	            public void widgetSelected(SelectionEvent e) {
	        		getApplyButton().setEnabled(true);
	                isDialogChanged = true;
	            }
	        });
	
		}
        
        otherButton = new Label(parent, SWT.LEFT);
        otherButton.setText("Server encoding: "); //$NON-NLS-1$
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        otherButton.setLayoutData(gd);
        // combo box for selecting code page
        encoding = new Combo(parent, SWT.READ_ONLY);
        gd = new GridData(1);
        encoding.setLayoutData(gd);
        String saveEncoding = encoding.getText();
        INaturalProjectParserProperties currentProperties;
        String[] listCodepages = null;
        // The code page list comes from the project's parser properties; without it the combo
        // holds only the header's code page added below.
        currentProperties = (naturalSource != null) ? naturalSource.getNaturalProject().getNaturalParserProperties() : null;
        if (currentProperties != null) {
			listCodepages = currentProperties.getCpList();
		}
        if (listCodepages != null) {
            // Replaces any existing items with the project's code page list.
            encoding.removeAll();
            for (int i = 0; i < listCodepages.length; i++) {
                encoding.add(listCodepages[i]);
            }
        }
        encoding.setText(saveEncoding);
        encoding.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent evt) {
                getApplyButton().setEnabled(true);
                getContainer().updateButtons();
                isDialogChanged = true;
            }

            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });
        if (naturalSource != null) {
			// The trimmed header code page becomes the initial combo selection.
			sourceCodePage = naturalSource.getHeaderData().getCodepage().trim();

			if(naturalSource.getType().hasPrgMode()) {
	            // Shows Reporting when the header is not structured, and Structured otherwise.
	            if (!naturalSource.getHeaderData().isStructured() && naturalSource.getType().hasPrgMode())
	            {
	            	pMode.setText(REPORTMODE);
	            }
	            else {
	            	pMode.setText(STRUCTMODE);
	            }	
			}
		}
        // Adds the header code page to the combo even if it is missing from the project list, then
        // selects it.
        initializeCodePage(sourceCodePage);
    }

    /**
     * Adds the code page as an item before selecting it, so a value outside the list can still be
     * shown; the combo is editable only when isModifiable is true.
     */
    private void initializeCodePage(String codePage) {
        encoding.add(codePage);
        encoding.setText(codePage);
        encoding.setEnabled(isModifiable);
    }

    /**
     * Creates the natural source for the current file and returns its type description.
     * 
     * @return String
     */
    private String getSourceType() {
        try {
            // Both exception paths and a null result end with naturalSource set to null and
            // TYPE_UNKNOWN returned.
            naturalSource = NaturalSource.create(file);
            if (naturalSource != null)
                return naturalSource.getType().getDesc();
        } catch (NaturalObjectException e) {
        } catch (NaturalLibraryException e) {
        }
        naturalSource = null;
        return TYPE_UNKNOWN;
    }

    /**
     * Method setObjectName.
     * 
     * @param objectName String
     */
    private void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Method getObjectName.
     * 
     * @return String
     */
    private String getObjectName() {
        return objectName;
    }

    /**
     * Method setInitialObjectName.
     * 
     * @param initialObjectName String
     */
    private void setInitialObjectName(String initialObjectName) {
        this.initialObjectName = initialObjectName;
    }

    /**
     * Method getInitialObjectName.
     * 
     * @return String
     */
    private String getInitialObjectName() {
        return initialObjectName;
    }

    /**
     * Method getDefaultObjectName.
     * 
     * @return String
     */
    private String getDefaultObjectName() {
        String fileName = naturalSource.getFileName();

        // Strips the type's extension: "PROG1.EXT" with type extension "EXT" gives "PROG1". That
        // base name is returned only if checkName accepts it; otherwise the initial name is kept.
        if (fileName.endsWith("." + naturalSource.getType().getExt())) { //$NON-NLS-1$
            fileName = fileName.substring(0, fileName.lastIndexOf("." //$NON-NLS-1$
                    + naturalSource.getType().getExt()));

            if (NaturalObject.checkName(naturalSource.getNaturalProject(), fileName, naturalSource
                    .getType()))
                return fileName;
        }
        return getInitialObjectName();
    }

    /**
     * Method getFileName.
     * 
     * @return String
     */
    private String getFileName() {
        String fileName = naturalSource.getFileName();

        // Cuts the name at its first dot only when that dot is not the first character: "A.B.C"
        // gives "A", while ".X" is left unchanged.
        if (fileName.indexOf(".") > 0) //$NON-NLS-1$
            fileName = fileName.substring(0, fileName.indexOf(".")); //$NON-NLS-1$

        return fileName;
    }

    private void updateStatus(String message) {
        // A null message clears the error and makes the page valid; any message makes it invalid,
        // which blocks OK.
        setErrorMessage(message);
        setValid(message == null);
    }

    /**
     * Method setElement.
     * 
     * @param element IAdaptable
     */
    public void setElement(IAdaptable element) {
        // The file is captured before the superclass stores the element, and getSourceType uses it
        // later when the contents are built.
        this.file = element.getAdapter(IFile.class);
        super.setElement(element);
    }

    /**
     * Verifies, if the given naturalObject can be modified.
     * <p>
     * A given naturalObject is not modifiable, if an editor for it is currently open i.e. the
     * editor is dirty.
     * <p>
     * It is assure, that currently set encoding is changeable by the same rules any other property
     * is changeable.
     * 
     * @param naturalObject Object for which is checked, if the
     *        programming mode and encoding can be modified.
     * 
     * @return boolean true, if the given naturalObject is currently not open in a dirty editor.
     */
    private boolean isModifiable(INaturalObject naturalObject) {
        // A missing object or file is treated as not modifiable.
        if (naturalObject == null)
            return false;
        IFile file = naturalObject.getFile();
        if (file == null)
            return false;

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
        // Checks only the dirty editors of the active workbench window's active page; if any of
        // them edits this file, the object is not modifiable.
        for (IEditorPart editor : workbenchPage.getDirtyEditors()) {
            IEditorInput editorInput = editor.getEditorInput();
            if (editorInput instanceof IFileEditorInput && file.equals(((IFileEditorInput) editor.getEditorInput()).getFile()))
                return false;
        }
        return true;
    }
}
