/*
 * Edits one steplib entry, held as a four-element string array of library name, private-mode name,
 * DBID and FNR, in a status dialog. The name fields are uppercased as the user types, and the
 * number fields accept only digits. Each field's modify listener clears the status, checks that
 * field, and then rechecks all fields in a fixed order, stopping at the first error. Library-name
 * edits also decide whether the private-mode name field and the Generate button are enabled, using
 * the data model and the project's FUSER settings. okPressed runs the checks again and may
 * regenerate the private name. It then builds a new array, which getResult returns.
 */
package com.zallador.naturalone.natural.ide.dialogs.steplib;

import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalLibrarySystemFile;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Natural IDE Dialog for editing a steplib entry.
 * 
 */
public class NaturalSteplibDataDialog
    extends StatusDialog
{
    /**
     * Used for name validation, for looking up an existing library, and for reading the FUSER DBID
     * and FNR.
     */
    private INaturalProject naturalProject = null;

    /**
     * Holds the caller's array until okPressed replaces it with a newly built one. The init
     * methods ignore it unless it has exactly MAX_VALUES entries.
     */
    private String[] values;
    
    /**
     *  the index of the library name in the array of values
     */
    public static final int LIBRARY_NAME       = 0;
    /**
     *  the index of the private mode name in the array of values
     */
    public static final int PRIVATE_MODE_NAME  = 1;
    /**
     *  the index of the dbid in the array of values
     */
    public static final int DBID            = 2;
    /**
     *  the index of the fnr in the array of values
     */
    public static final int FNR                = 3;
    /**
     *  maximum number of values that can be set or get
     */
    public static final int MAX_VALUES         = 4;

    private Text steplibLibName;
    private Text steplibPrivateName;
    private Text steplibDbid;
    private Text steplibFnr;
    
    /**
     * Set once in the constructor. It decides whether the private-name label, field and button
     * start enabled, and whether later library-name edits may enable them.
     */
    private boolean privateMode = false;
    /**
     * Set by every modification of the private-name field, including setText calls made by this
     * class. initValues resets it after loading, so only later changes make okPressed regenerate
     * the name.
     */
    private boolean steplibPrivateNameChanged = false;
    
    /**
     * Null when the four-argument constructor is not used. Both generate methods then do nothing.
     */
    private PropertiesSteplibDataModel automaticNames = null;

    private Button addPrivateName;
    
    /**
     * Constructor
     * @param shell 
     * @param  naturalProject 
     * @param title 
     * @param initValues Array of Values [LIBRARY_NAME, PRIVATE_MODE_NAME, DBID, FNR]
     * @param privateMode private-mode should be enabled
     * @param steplibDataModel 
     */
    protected NaturalSteplibDataDialog(Shell shell, INaturalProject naturalProject, String title, String[] initValues, boolean privateMode, PropertiesSteplibDataModel steplibDataModel)
    {
        super(shell);
        setTitle(title);
        // Only the reference is kept, so the fields are loaded from the caller's own array.
        // okPressed assigns a new array instead of writing into this one.
        this.values = initValues;
        this.naturalProject = naturalProject;
        this.privateMode = privateMode;
        this.automaticNames = steplibDataModel;
    }
    
   /**
     * Constructor
     * @param shell 
     * @param  iNaturalProject 
     * @param title 
     * @param initValues Array of Values [LIBRARY_NAME, PRIVATE_MODE_NAME, DBID, FNR]
     */
    protected NaturalSteplibDataDialog(Shell shell, INaturalProject iNaturalProject, String title, String[] initValues)
    {
        // Passes privateMode false and no data model, so the private-name controls stay disabled
        // and name generation never runs.
        this(shell, iNaturalProject, title, initValues, false, null);
    }
    
    /**
     * 
     * @return Natural project
     */
    private INaturalProject getNaturalProject()
    {
        return naturalProject;
    }
    
    /**
     * 
     * @return values of the dialog's controls
     */
    public String[] getResult()
    {
        // Before OK this is the initial array. After a successful OK it is the array built in
        // okPressed, with empty numbers stored as "-1". A cancel leaves the initial array.
        return getValues();
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent)
    {

        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        // Three columns: label, text field, and a third cell holding either the Generate button or
        // an empty filler label, which keeps the rows aligned.
        layout.numColumns = 3;
        composite.setLayout(layout);
        Label label;
        GridData gridData;
        
        label = new Label(composite, SWT.RIGHT);
        label.setText("Library &name:");
        
        steplibLibName = new Text(composite, SWT.BORDER);        
        gridData = new GridData();
        gridData.widthHint = 250;
        steplibLibName.setLayoutData(gridData);
        steplibLibName.setTextLimit(8);
        // Uppercases the text before it is inserted, so typing or pasting "mylib" yields "MYLIB".
        // Together with the limit of 8, this bounds what the validation sees.
        steplibLibName.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                e.text = e.text.toUpperCase();
            }
        });
        // Added before the validating listener further down. It refreshes which private-name
        // controls are enabled and what they show for the new library name.
        steplibLibName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                enableButtonPrivateNameGeneration(getSteplibLibName());
            }
        });
        
        label = new Label(composite,SWT.NONE);
        label.setText("");
        
        label = new Label(composite, SWT.RIGHT);
        label.setText("&Private-mode name:");
        label.setEnabled(privateMode);
        
        steplibPrivateName = new Text(composite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 250;
        steplibPrivateName.setLayoutData(gridData);
        steplibPrivateName.setEnabled(privateMode);
        steplibPrivateName.setTextLimit(8);
        steplibPrivateName.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                e.text = e.text.toUpperCase();
            }
        });
        steplibPrivateName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Programmatic setText calls also land here, which is why initValues clears the
                // flag after loading.
                steplibPrivateNameChanged = true;        
            }
        });
        
        addPrivateName = new Button(composite, SWT.PUSH);
        addPrivateName.setText("&Gene&rate");
        addPrivateName.setEnabled(privateMode);
        addPrivateName.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // do nothing
            }
            // Fills the private name from the data model, then locks both the button and the
            // field. A later library-name edit runs enableButtonPrivateNameGeneration, which can
            // enable them again.
            public void widgetSelected(SelectionEvent e)
            {
                autoGeneratePrivateLibrary();
                addPrivateName.setEnabled(false);
                steplibPrivateName.setEnabled(false);
            }
        });
        

        label = new Label(composite, SWT.RIGHT);
        label.setText("&DBID:");
        
        steplibDbid = new Text(composite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 250;
        steplibDbid.setLayoutData(gridData);
        // Runs before the DBID modify listener is added below, so loading the initial DBID
        // triggers no validation and no status change.
        initValueDBID();
        steplibDbid.setTextLimit(5);
        steplibDbid.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
               // Drops any inserted chunk that is not zero to five digits. For example, pasting
               // "12a" inserts nothing, while "70000" passes here and is rejected later by the
               // range check.
               if (!e.text.matches("[0-9]{0,5}"))
               {
                    e.text = "";
               }
            }
        });
        
        
        label = new Label(composite,SWT.NONE);
        label.setText("");
        
        label = new Label(composite, SWT.RIGHT);
        label.setText("&FNR:");
        
        steplibFnr = new Text(composite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 250;
        steplibFnr.setLayoutData(gridData);
        // Like the DBID, the FNR is loaded before its modify listener exists.
        initValueFNR();
        steplibFnr.setTextLimit(5);
        steplibFnr.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
               // Same digit-only filter as the DBID field.
               if (!e.text.matches("[0-9]{0,5}"))
               {
                    e.text = "";
               }
            }
        });
        
        
        label = new Label(composite,SWT.NONE);
        label.setText("");
        
        // The four validating listeners share one pattern. Each clears the status, checks its own
        // field, keeps the focus there on error, and otherwise runs the full check.
        steplibLibName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateStatus((String) null);
                handleLibraryChanged();
                if (!getStatus().isOK())
                {
                    steplibLibName.setFocus();
                    return;
                }
                handleInputChanged();
            }
        });
        
        steplibPrivateName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateStatus((String) null);
                handlePrivateChanged();
                if (!getStatus().isOK())
                {
                    steplibPrivateName.setFocus();
                    return;
                }
                handleInputChanged();
            }
        });
        
        steplibDbid.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateStatus((String) null);
                handleDbidChanged();
                if (!getStatus().isOK())
                {
                    steplibDbid.setFocus();
                    return;
                }
                handleInputChanged();
            }
        });
        
        steplibFnr.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateStatus((String) null);
                handleFnrChanged();
                if (!getStatus().isOK())
                {
                    steplibFnr.setFocus();
                    return;
                }
                handleInputChanged();
            }
        });
        
        // Runs after every listener is attached. Setting the library name therefore refreshes the
        // private-name controls and validates all fields, giving the dialog its first status.
        initValues();
        
        steplibLibName.setFocus();
        
        return composite;
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */    
    protected void okPressed()
    {
        // The checks run in order and stop at the first error, leaving the dialog open with that
        // message. The FNR result is checked only by the final status test.
        handleLibraryChanged();
        if (!getStatus().isOK())
        {
        	return;
        }
        // May replace the private name through the data model. It must run before the name is read
        // into the array.
        handleFinalPrivateChanged();
        if (!getStatus().isOK())
        {
            return;
        }
        handleDbidChanged();
        if (!getStatus().isOK())
        {
        	return;
        }
        handleFnrChanged();
        
        values = new String[MAX_VALUES];
        values[LIBRARY_NAME] = getSteplibLibName();
        values[PRIVATE_MODE_NAME] = getSteplibPrivateName();
        // An empty DBID is stored as "-1", the reverse of initValueDBID, which shows "-1" as an
        // empty field.
        if (steplibDbid.getText().trim().equals(""))
        {
            values[DBID] = "-1";
        }
        else
        {
            values[DBID] = steplibDbid.getText();
        }
        
        if (steplibFnr.getText().trim().equals(""))
        {
            values[FNR] = "-1";
        }
        else
        {
            values[FNR] = steplibFnr.getText();
        }
        
        // Catches an FNR error from handleFnrChanged. Only an OK status lets the base class close
        // the dialog.
        if (getStatus().isOK())
        {
            super.okPressed();
        }
    }
    
    /**
     * Only ever sets an error, never OK. Callers therefore clear the status first, which every
     * modify listener and modifyPrivateName do. The emptiness test comes first so that an empty
     * name gets its own message.
     */
    private void handleLibraryChanged()
    {
        String steplibLibNameText = getSteplibLibName();
        if (steplibLibNameText.length() == 0)
        {
            updateStatus("Library name must not be empty.");
            return;
        }
        if ((!NaturalLibrary.checkName(getNaturalProject(), steplibLibNameText)))
        {
            updateStatus("Library name is invalid.");
            return;
        }
    }

    /**
     * An empty private-mode name is accepted without checking. A non-empty one must pass the same
     * library-name check as the library field.
     */
    private void handlePrivateChanged()
    {
        String steplibPrivateNameText = getSteplibPrivateName();
        if (steplibPrivateNameText.length() == 0)
        {
        }
        else
        {
	        if ((!NaturalLibrary.checkName(getNaturalProject(), steplibPrivateNameText)))
	        {
	            updateStatus("Private-mode name is invalid.");
	            return;
	        }
        }
        
    }
    
    /**
     * Regenerates only when the name is non-empty and has been modified since initValues ran.
     */
    private void handleFinalPrivateChanged()
    {
        if (getSteplibPrivateName().length() != 0)
        {
            if (steplibPrivateNameChanged)
            {
                generatePrivateLibrary();
            }
        }
    }
    
    /**
     * Any text that does not parse, including an empty field, raises NumberFormatException and is
     * accepted here. okPressed later stores an empty field as "-1". The range rule itself is
     * decided by checkDatabaseID.
     */
    private void handleDbidChanged()
    {
        try
        {
            int dbid = Integer.valueOf(steplibDbid.getText()).intValue();
            if (!NaturalLibrarySystemFile.checkDatabaseID(dbid))
            {
                updateStatus("DBID must be in the range of 1 - 65535, but not 255 or empty.");
                return;
            }
         }
        catch(NumberFormatException nfexp)
        {
            //handle it later
        }
    }
    
    /**
     * Same handling as the DBID. A field that does not parse passes, and the range is decided by
     * checkFileNumber.
     */
    private void handleFnrChanged()
    {
        try
        {
            int fnr = Integer.valueOf(steplibFnr.getText()).intValue();
            if (!NaturalLibrarySystemFile.checkFileNumber(fnr))
            {
                updateStatus("FNR must be in the range of 1 - 65535 or empty.");
                return;
            }
         }
        catch(NumberFormatException nfexp)
        {
            //handle it later
        }
    }
    
    /**
     * Uses the same order as okPressed, but the plain private-name check replaces the regenerating
     * one. Only when all four checks pass is the status reset to OK.
     */
    private void handleInputChanged()
    {
        handleLibraryChanged();
        if (!getStatus().isOK())
        {
        	return;
        }
        handlePrivateChanged();
        if (!getStatus().isOK())
        {
            return;
        }
        handleDbidChanged();
        if (!getStatus().isOK())
        {
        	return;
        }
        handleFnrChanged();
        if (!getStatus().isOK())
        {
            return;
        }
            
        updateStatus((String) null);
    }
    
    /**
     * Update the status line to show the given message.
     * 
     * @param message
     *            message to be shown in the status line
     */
    private void updateStatus(String message)
    {
        // Null maps to an OK status with blank texts, and anything else to an ERROR carrying the
        // message. StatusDialog shows the message to the user.
        if(message == null)
        {
            updateStatus(new Status(IStatus.OK, " ", " "));
        }
        else
        {
            updateStatus(new Status(IStatus.ERROR, " ", message));
        }
    }
    
    /**
     * Null leaves the field alone. A name that is equal ignoring case is also skipped, which
     * avoids a modify event that would set the changed flag and revalidate. Otherwise the text is
     * set and all fields are rechecked.
     */
    private void modifyPrivateName(String newName)
    {
        if(newName == null)
        {
            return;
        }
        if(getSteplibPrivateName().equalsIgnoreCase(newName))
        {
            return;
        }
        
        steplibPrivateName.setText(newName);
        updateStatus((String) null);
        handlePrivateChanged();
        handleInputChanged();
    }
    
    /**
     * Uses the validated library name and trims the result. setText fires the private-name
     * listeners, so the changed flag is set and validation runs.
     */
    private void autoGeneratePrivateLibrary()
    {
        if(automaticNames != null)
        {
            // auto generate
            String newPrivateName = automaticNames.autoGenerateSinglePrivateLibrary(getSteplibLibName());
            steplibPrivateName.setText(newPrivateName.trim());        
        }
    }
    
    private void generatePrivateLibrary()
    {
        if(automaticNames != null)
        {
            // auto generate
            String newPrivateName = automaticNames.generateSinglePrivateLibrary(getSteplibLibName().trim(), getSteplibPrivateName().trim());
            // Writes the result back only when it differs ignoring case, so an equal name fires no
            // modify event.
            if (!newPrivateName.trim().equalsIgnoreCase(steplibPrivateName.getText().trim()))
            {
                steplibPrivateName.setText(newPrivateName.trim());
            }            
        }
    }
    
    /**
     * 
     * enables the private-mode name field and the button if the library exists in the project
     * and has no private-mode name yet
     * 
     * @param libName
     *            name of the library
     */
    private void enableButtonPrivateNameGeneration(String libName)
    {
        // Both controls start disabled. Only the branch for an existing library without a private
        // name turns them back on.
        steplibPrivateName.setEnabled(false);
        addPrivateName.setEnabled(false);
            
        if(libName == null || libName.trim().length() == 0)
        {
            modifyPrivateName("");
            return;
        }
        
        // With privateMode false, the checks below that need the data model are never reached.
        // This covers the two-argument constructor, which passes a null model.
        if (privateMode == false)
        {
            modifyPrivateName("");
            return;
        }
            
        
        // The library must exist in the project according to the data model, and the entered DBID
        // and FNR must match the project's FUSER.
        if (automaticNames.isLibraryExistentInProject(libName) && isDbidFnrEqualToFuser())
        {
            INaturalLibrary existingNaturalLibrary = naturalProject.getNaturalLibrary(libName);
            if (existingNaturalLibrary != null)
            {
                String existingPrivateLibrary = existingNaturalLibrary.getPrivateName();
                // Without a stored private name, the field is cleared and the controls are enabled
                // for typing or generating. An existing name is shown with both controls left
                // disabled.
                if(existingPrivateLibrary == null || (existingPrivateLibrary != null && existingPrivateLibrary.trim().length() == 0) )
                {
                    modifyPrivateName("");
                    if (privateMode == true)
                    {
                        steplibPrivateName.setEnabled(true);
                        addPrivateName.setEnabled(true);
                    }
                 }
                else
                {
                    modifyPrivateName(existingPrivateLibrary.trim());
                }                
            }    
        }
        else
        {
            modifyPrivateName("");
        }        
    }
    
    
    
    /**
     * Empty fields count as -1. For example, with both fields empty the result is true. With DBID
     * "10", FNR "32" and a FUSER of 10/32, it is true. With DBID empty and FNR "32", it is false
     * unless the FUSER is 0/0.
     */
    private boolean isDbidFnrEqualToFuser()
    {
        int fnr = -1;
        int dbid = -1;
        
        if ( steplibDbid.getText().trim().length() > 0)
        {
            dbid = Integer.valueOf(steplibDbid.getText()).intValue();
        }
        
        if ( steplibFnr.getText().trim().length() > 0)
        {
            fnr = Integer.valueOf(steplibFnr.getText()).intValue();
        }
        
        if ( fnr == -1 && dbid == -1)
        {
            return true;
        }
        
        // A FUSER with both values zero accepts any DBID and FNR entered.
        if (naturalProject.getEnvironmentProperties().getFuser().getFnr() == 0 && naturalProject.getEnvironmentProperties().getFuser().getDbid() == 0)
        {
            return true;
        }
        
        if (naturalProject.getEnvironmentProperties().getFuser().getFnr() == fnr && naturalProject.getEnvironmentProperties().getFuser().getDbid() == dbid)
        {
            return true;
        }
        
        return false;
    }
        
        
    
    /**
     * 
     * @return values of the dialog
     */
    public String[] getValues()
    {
        return values;
    }
    
    /**
     * Inits text field with values
     * 
     */
    public void initValues()
    {
        // The library name is set first, which can already change the private name through
        // enableButtonPrivateNameGeneration. The stored private name is then set, and the flag is
        // reset last.
        if (values != null && values.length == MAX_VALUES)
        {
            steplibLibName.setText(values[LIBRARY_NAME].trim());
            steplibPrivateName.setText(values[PRIVATE_MODE_NAME].trim());
            steplibPrivateNameChanged = false;
        }
    }
    
    /**
     * Inits text field with values
     * 
     */
    public void initValueDBID()
    {
        if (values != null && values.length == MAX_VALUES)
        {
            // The stored marker "-1" is shown as an empty field, matching what okPressed writes
            // back for an empty DBID.
            if (values[DBID].trim().equals("-1"))
            {
                steplibDbid.setText("");
            }
            else
            {
                steplibDbid.setText(values[DBID]);
            }
        }
    }
    
    /**
     * Inits text field with values
     * 
     */
    public void initValueFNR()
    {
        if (values != null && values.length == MAX_VALUES)
        {            
            // Same mapping for the FNR: "-1" appears as an empty field.
            if (values[FNR].trim().equals("-1"))
            {
                steplibFnr.setText("");
            }
            else
            {
                steplibFnr.setText(values[FNR]);
            }
        }
    }
    /**
     * 
     * @return name of the Library
     */
    private String getSteplibLibName()
    {
        // Every check and the result use the name as returned by CxValidations for this project,
        // not the raw field text.
        return CxValidations.getValidatedLibraryName(steplibLibName.getText(), naturalProject);
    }

    /**
     *          
     * @return name of the private mode library
     */
    private String getSteplibPrivateName()
    {
        return CxValidations.getValidatedLibraryName(steplibPrivateName.getText(), naturalProject);

    }
    
}
