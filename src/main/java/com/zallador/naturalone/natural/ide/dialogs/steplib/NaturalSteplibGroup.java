/*
 * Lets the user edit an ordered table of steplib entries, plus the *STEPLIB name and its
 * private-mode name, inside one SWT composite. The JFace TableViewer shows a
 * PropertiesSteplibDataModel, and each table item carries a PropertiesSteplibData that the Add,
 * Modify, Delete, Up, Down and Clear handlers change in place. Every edit ends in
 * setSteplibChanged or setSteplibNSVChanged, which set dialogChanged and send an SWT.Modify event
 * to the one registered listener. Add, delete and clear treat the first row with a blank name as
 * the end of the list. updateStepLibs and setSteplibDataModel also open a server connection to
 * read steplib and system-file data.
 */
package com.zallador.naturalone.natural.ide.dialogs.steplib;

import com.zallador.naturalone.natural.auxiliary.project.external.NaturalProjectSystemFile;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.WaitCursor;
import com.zallador.naturalone.natural.ide.dialogs.steplib.internal.NaturalSteplibContentProvider;
import com.zallador.naturalone.natural.ide.dialogs.steplib.internal.NaturalSteplibLabelProvider;
import com.zallador.naturalone.natural.ide.properties.project.PropertiesSteplibData;
import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The NaturalSteplibGroup allows the user add, modify, delete steplibs.
 */
public class NaturalSteplibGroup extends Composite
{
    /**
     * Supplies the connection, connection properties and environment properties; when null, the
     * update button stays hidden and updateStepLibs returns at once.
     */
    private INaturalProject                naturalProject        = null;
    /**
     * The library whose steplibs are read from the server; retrieveLibraryFuserFromServer writes
     * new DBID and FNR values into this object before logon.
     */
    private INaturalLibrary                naturalLibrary        = null;
    // private controls
    private boolean                        steplibChanged        = false;
    /**
     * Set by setSteplibNSVChanged whenever the *STEPLIB text is modified, whether by typing or
     * through setSteplibNSV.
     */
    private boolean                        steplibNSVChanged     = false;
    /**
     * Only ever set to true here, by either change setter, so it records that some change happened
     * since construction.
     */
    private boolean                        dialogChanged;
    /**
     * Holds a single listener; each addModifyListener call replaces the previous one.
     */
    private Listener                       listener;

    // private widgets
    private Text                           textSteplibNSV;
    /**
     * Read-only display; steplibNSVChanged fills it with the private name the model derives for
     * the *STEPLIB entry.
     */
    private Text                           textPrivateSteplibNSV;
    /**
     * Assigned from tableViewer only after the viewer's selection listener is registered; the
     * listeners read it only when events arrive, by which time it is set.
     */
    private Table                          table;
    /**
     * Created in createContents and replaced by setSteplibDataModel; it is both the viewer input
     * and the source of private-mode state.
     */
    private PropertiesSteplibDataModel     propertiesSteplibDataModel;

    // public setter
    public void setMaxSteplibs(int maxSteplibs)
    {
        // Only stores the value; the model built in createContents has already been sized, so a
        // later call affects only the check in processUpButton.
        this.maxSteplibs = maxSteplibs;
    }

    /**
     * createContents runs from the constructor and reads this value for the model, so the
     * constructed model always gets this default unless createContents is called again.
     */
    private int           maxSteplibs = 8;
    private Button        buttonAdd;
    private Button        buttonModify;
    private Button        buttonDelete;
    private Button        buttonClear;
    private Button        buttonUp;
    private Button        buttonDown;
    private TableViewer   tableViewer;
    private Button        privateMode = null;
    private Button        updateStepLibs = null;
    private Button        generatePrivateNames = null;
    /**
     * Starts false, so the Generate button stays disabled until
     * setGeneratePrivateNamesPossible(true) is called.
     */
    private boolean		  generatePrivateNamesPossible = false;

	/**
     * Create the Composite.
     *
     * @param parent     the group parent.
     * @param naturalProject  the Natural project.
     * @param naturalLibrary  the Natural library.
     * @param style      BORDER, RIGHT_TO_LEFT, LEFT_TO_RIGHT.
     */
    public NaturalSteplibGroup(final Composite parent, final INaturalProject naturalProject, final INaturalLibrary naturalLibrary, final int style)
    {
        super(parent, style);

        // Both fields must be assigned before createContents, which reads them for the model and
        // for the update button's visibility.
        this.naturalProject = naturalProject;
        this.naturalLibrary = naturalLibrary;

        createContents();
    }

	// private getter/setter
    private INaturalProject getNaturalProject()
    {
        return naturalProject;
    }
    private INaturalLibrary getNaturalLibrary()
    {
        return naturalLibrary;
    }

    /**
     * Create contents.
     */
    public void createContents()
    {
        // Zero margins and spacing so the inner group lines up with the parent's edges.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

        // Two columns: the table sits in the first and the button column in the second; the
        // *STEPLIB row and the bottom row span both.
        Group groupSteplib = new Group(this, SWT.NONE);
        groupSteplib.setText("Steplibs");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        groupSteplib.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        groupSteplib.setLayout(gridLayout);

        // The model must exist before the viewer is created, because setInput below hands it to
        // the content provider.
        propertiesSteplibDataModel = new PropertiesSteplibDataModel(getNaturalProject(), null, maxSteplibs);

        // Created first so the *STEPLIB fields occupy the top row of the two-column grid.
        createControlsSteplibNSV(groupSteplib);

        tableViewer = new TableViewer(groupSteplib, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        tableViewer.setLabelProvider(new NaturalSteplibLabelProvider(tableViewer));
        tableViewer.setContentProvider(new NaturalSteplibContentProvider());
        tableViewer.setInput(propertiesSteplibDataModel);
        // Refreshes the button states on every selection change; an index of -1 (no selection) is
        // ignored.
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                if (table.getSelectionIndex() != -1)
                {
                    setButtonStatus(table.getItem(table.getSelectionIndex()));
                }
            }
        });

        table = tableViewer.getTable();

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        table.setLayoutData(gd);

        // Default selection (for example Enter) also refreshes the buttons; plain selection is
        // already handled by the viewer listener above.
        table.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                if (table.getSelectionIndex() != -1)
                {
                    setButtonStatus(table.getItem(table.getSelectionIndex()));
                }
            }

            public void widgetSelected(SelectionEvent event)
            {
                // do nothing
            }
        });

        // A double click adds or modifies depending on whether the clicked row is blank.
        table.addMouseListener(new MouseListener()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                processDoubleClick();
            }

            public void mouseDown(MouseEvent e)
            {
                // do nothing
            }

            public void mouseUp(MouseEvent e)
            {
                // do nothing
            }
        });

        Composite groupSteplibControl = new Composite(groupSteplib, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
        groupSteplibControl.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        groupSteplibControl.setLayout(gridLayout);

        // Add is enabled from the start because processAddButton looks for the first blank row
        // itself and does nothing if there is none.
        buttonAdd = new Button(groupSteplibControl, SWT.PUSH);
        buttonAdd.setText("A&dd");
        buttonAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonAdd.setFocus();
        buttonAdd.setEnabled(true);
        buttonAdd.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // do nothing
            }

            public void widgetSelected(SelectionEvent event)
            {
                processAddButton();
            }
        });

        buttonModify = new Button(groupSteplibControl, SWT.PUSH);
        buttonModify.setText("&Modify");
        buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Modify, Delete, Up and Down stay disabled until setButtonStatus sees a selected, filled
        // row.
        buttonModify.setEnabled(false);
        buttonModify.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processModifyButton();
            }
        });

        buttonDelete = new Button(groupSteplibControl, SWT.PUSH);
        buttonDelete.setText("D&elete");
        buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDelete.setEnabled(false);
        buttonDelete.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processDeleteButton();
            }
        });

        buttonUp = new Button(groupSteplibControl, SWT.PUSH);
        buttonUp.setText("&Up");
        buttonUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonUp.setEnabled(false);
        buttonUp.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processUpButton();
            }
        });

        buttonDown = new Button(groupSteplibControl, SWT.PUSH);
        buttonDown.setText("Do&wn");
        buttonDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDown.setEnabled(false);
        buttonDown.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processDownButton();
            }
        });

        buttonClear = new Button(groupSteplibControl, SWT.PUSH);
        buttonClear.setText("&Clear");
        buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonClear.setEnabled(true);
        buttonClear.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                processClearButton();
            }
        });

        // Three-column row holding the update button, the private-mode check box and the generate
        // button.
        final Composite composite = new Composite(groupSteplib, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = new GridLayout();
        layout.numColumns = 3;
        composite.setLayout(layout);
        gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 3;
        composite.setLayoutData(gd);
        
        // update stepLibs button
        updateStepLibs = new Button(composite, SWT.PUSH);
        updateStepLibs.setText("U&pdate Steplib Definitions");
        updateStepLibs.setToolTipText("Updates the local steplib definitions for the current library with the steplib definitions from Natural Security on the server");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.LEFT;
        updateStepLibs.setLayoutData(gd);
        updateStepLibs.setSelection(false);
        // Shown only when a project exists, its connection properties report a security server,
        // and a library was given.
        updateStepLibs.setVisible(getNaturalProject() != null && getNaturalProject().getConnectionProperties().isSecurityServer() && getNaturalLibrary() != null);
        updateStepLibs.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(final SelectionEvent e)
            {
            }

            public void widgetSelected(final SelectionEvent e)
            {
                updateStepLibs();
            }
        });

        privateMode = new Button(composite, SWT.CHECK);
        privateMode.setText("&Private mode");
        // Never made visible here, yet its selection is still set by setPrivateMode and
        // setSteplibDataModel and read by editTableEntry and enableGeneratePrivateNames.
        privateMode.setVisible(false);
        privateMode.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(final SelectionEvent e)
            {
            }

            public void widgetSelected(final SelectionEvent e)
            {
                privateModeChanged();
            }
        });
        
        generatePrivateNames = new Button(composite, SWT.PUSH);
        generatePrivateNames.setText("Generate Pri&vate-mode Names");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.RIGHT;
        generatePrivateNames.setLayoutData(gd);
		// During construction generatePrivateNamesPossible is still false, so this leaves the
		// button disabled.
		enableGeneratePrivateNames();
        generatePrivateNames.setSelection(false);
        generatePrivateNames.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(final SelectionEvent e)
            {
            }

            public void widgetSelected(final SelectionEvent e)
            {
                // Marks the change and notifies the listener first, then lets the model fill in
                // the private-mode names.
                setSteplibChanged(true);
                propertiesSteplibDataModel.autoGeneratePrivateLibraryNames();
            }
        });
    }

    // ==============================================================================
    private void createControlsSteplibNSV(final Group parent)
    {
        // Four columns: label, *STEPLIB text, label, private-name text.
        Composite steplibNSVGroup = new Composite(parent, SWT.NONE);
        steplibNSVGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        layout.numColumns = 4;
        steplibNSVGroup.setLayout(layout);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        steplibNSVGroup.setLayoutData(gd);

        Label label = new Label(steplibNSVGroup, SWT.NONE);
        label.setText("*&STEPLIB:");
        textSteplibNSV = new Text(steplibNSVGroup, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.LEFT;
        gd.grabExcessHorizontalSpace = true;
        gd.minimumWidth = 90;
        textSteplibNSV.setLayoutData(gd);
        // Limits input to eight characters.
        textSteplibNSV.setTextLimit(8);
        textSteplibNSV.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Every modification, including setText from setSteplibNSV, pushes the trimmed
                // text into the model, refreshes the private name and flags the change.
                steplibNSVChanged();
            }
        });
        textSteplibNSV.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Drops an insertion at position 0 that is only whitespace, so the name cannot
                // begin with a blank. Typing " " into the empty field inserts nothing, but pasting
                // " abc" at the start is kept and becomes " ABC"; it is trimmed only when copied
                // into the model.
                if (e.start == 0 && e.text.trim().length() == 0)
                {
                    e.text = "";
                }
                // Forces upper case for every inserted text.
                e.text = e.text.toUpperCase();
            }
        });

        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        steplibNSVGroup.setLayoutData(gd);
        label = new Label(steplibNSVGroup, SWT.NONE);
        label.setText("Private-mode name:");
        textPrivateSteplibNSV = new Text(steplibNSVGroup, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.LEFT;
        gd.grabExcessHorizontalSpace = true;
        gd.minimumWidth = 90;
        textPrivateSteplibNSV.setLayoutData(gd);
        // Display only; its content is set by steplibNSVChanged.
        textPrivateSteplibNSV.setEnabled(false);
    }

    /**
     * Replaces the local *STEPLIB and table entries with the definitions read from the server
     * after the user confirms. On success the rows are overwritten, the change is flagged and the
     * connection is closed; on failure an error box is shown.
     */
    protected void updateStepLibs()
    {
        // Same preconditions as the button's visibility rule, so a programmatic call without
        // project or library does nothing.
        if (getNaturalProject() == null || getNaturalLibrary() == null)
        {
            return;
        }
        if (!FeedBack.displayQuestion("Update Steplib Definitions", "Do you want to update the local steplib definitions with the steplib definitions from Natural Security on the server?"))
        {
            return;
        }

        try
        {
            // The outer finally hides the cursor again on every exit path, including the early
            // return below.
            WaitCursor.show(true);

            INaturalProjectConnection connection = naturalProject.getConnection();
            // If connecting fails, the method returns before the inner try, so no disconnect is
            // attempted.
            if (!connection.isConnected())
            {
                connection.connect();
                if (!connection.isConnected())
                {
                    return;
                }
            }
            try
            {
	            // logon to local/global library to retrieve steplib definitions from server
	            ((NaturalProjectConnection)connection).setIgnoreConfiguration(true);
	            // Runs before logon so that the library object passed to logon already carries the
	            // server's DBID and FNR.
	            retrieveLibraryFuserFromServer(connection);
	            connection.logon(naturalLibrary);

	            // retrieve steplib definitions from server
	            IPalTypeLibId[] serverLibraries = connection.getStepLibs();

	            // The first server entry is used as *STEPLIB; an empty result clears the field.
	            // setSteplibNSV also flags the *STEPLIB change.
	            String steplib = serverLibraries.length > 0 ? serverLibraries[0].getLibrary() : "";
				setSteplibNSV(steplib);

	            // fnat/fuser are taken from the Natural system file settings of the connection
	            NaturalProjectSystemFile fnat = new NaturalProjectSystemFile(connection.getSystemFile(1).getDatabaseId(), connection.getSystemFile(1).getFileNumber());
	            NaturalProjectSystemFile fuser = new NaturalProjectSystemFile(connection.getSystemFile(2).getDatabaseId(), connection.getSystemFile(2).getFileNumber());

	            // set steplib definitions in Natural IDE properties model for display 
	            for (int index = 0; index < table.getItemCount(); index++)
	            {
	            	// Each row's data object is the model entry, so the setters below change the
	            	// model directly.
	            	PropertiesSteplibData steplibData = (PropertiesSteplibData)table.getItem(index).getData();
	            	if (steplibData != null)
	            	{
	            		INaturalLibrary libraryFromSteplib = null;
	            		// Row n takes server entry n+1. For example, with 3 server entries
	            		// (*STEPLIB plus two), rows 0 and 1 take entries 1 and 2, and from row 2
	            		// on the test 2 < 2 fails, so those rows are blanked.
	            		if (index < serverLibraries.length-1)
	            		{
	            			// the first server library is the *STEPLIB, which is skipped here
		            		libraryFromSteplib = getNaturalProject().getEnvironmentProperties().makeNaturalSteplib(serverLibraries[index+1].getLibrary(), serverLibraries[index+1].getDatabaseId(), serverLibraries[index+1].getFileNumber(), fnat, fuser);
	            		}
	            		// With no matching server entry, the row is cleared to an empty name and
	            		// zero DBID/FNR.
	            		steplibData.setName(libraryFromSteplib == null ? "" : libraryFromSteplib.getName());
	            		steplibData.setPrivateName(libraryFromSteplib == null ? "" : libraryFromSteplib.getPrivateName());
	            		steplibData.setDbid(libraryFromSteplib == null ? 0 : libraryFromSteplib.getDatabaseID());
	            		steplibData.setFnr(libraryFromSteplib == null ? 0 : libraryFromSteplib.getFileNumber());
	            	}
	            	
	            }
	            // Flagged once after all rows are written, so the listener is notified a single
	            // time.
	            setSteplibChanged(true);
            }
            catch (Exception exception)
            {
                // Uses the exception's message, or the exception itself when the message is null.
                FeedBack.displayError("Update Steplib Definitions", "Cannot update the local steplib definitions!\n\nerror: " + (exception.getMessage() == null ? exception : exception.getMessage()));
            }
            finally
            {
                // Runs after success or failure once the connection was established.
                connection.disconnect();
            }
        }
        finally
        {
            // Paired with the show(true) above.
            WaitCursor.show(false);
        }
    }
    
    /**
     * Asks the server for the library's DBID and FNR and stores them in naturalLibrary, mapping 0
     * to -1. For example, DBID 0 and FNR 12 become -1 and 12. IOException and PalResultException
     * are swallowed, leaving the library's values unchanged.
     */
    public void retrieveLibraryFuserFromServer(INaturalProjectConnection connection) throws NaturalLibraryException
    {
        try
        {
            IPalTypeLibId palTypeLibId = connection.getLibraryFuserInfo(naturalLibrary.getName());
            int dbidFromLibrary = palTypeLibId.getDatabaseId() == 0 ? -1 : palTypeLibId.getDatabaseId();
            int fnrFromLibrary = palTypeLibId.getFileNumber() == 0 ? -1 : palTypeLibId.getFileNumber();
            naturalLibrary.setDatabaseID(dbidFromLibrary);
            naturalLibrary.setFileNumber(fnrFromLibrary);
        }
        catch (IOException ioException)
        {
            // ignored, the library keeps its current fuser settings
        }
        catch (PalResultException e)
        {
            // ignored, the library keeps its current fuser settings
		}
    }
    
    /**
     * Copies the check box state into the model, re-evaluates the generate button and shows or
     * hides private names; it does not flag a change or notify the listener.
     */
    protected void privateModeChanged()
    {
        propertiesSteplibDataModel.setPrivateMode(privateMode.getSelection());
        enableGeneratePrivateNames();
        if (propertiesSteplibDataModel.isPrivateMode())
        {
            propertiesSteplibDataModel.showPrivateLibraryNames();
        }
        else
        {
            propertiesSteplibDataModel.hidePrivateLibraryNames();
        }
    }

    /**
     * Trims the text before storing it, then displays the private name the model derives from it.
     */
    protected void steplibNSVChanged()
    {
        propertiesSteplibDataModel.setSteplibNSV(textSteplibNSV.getText().trim());
        textPrivateSteplibNSV.setText(propertiesSteplibDataModel.getSteplibNSVPrivateName());
        setSteplibNSVChanged(true);
    }

    /**
     * A blank row enables only Add and Clear. A filled row also enables Modify and Delete, enables
     * Up unless it is row 0, and enables Down only if the next row exists and is filled. For
     * example, with three filled rows out of eight, selecting row 2 enables Up; row 3 is blank, so
     * Down is off.
     */
    private void setButtonStatus(TableItem tableItem)
    {
        PropertiesSteplibData steplibData = (PropertiesSteplibData) tableItem.getData();

        if (steplibData.getName().equalsIgnoreCase(""))
        {
            buttonAdd.setEnabled(true);
            buttonModify.setEnabled(false);
            buttonClear.setEnabled(true);
            buttonDelete.setEnabled(false);
            buttonDown.setEnabled(false);
            buttonUp.setEnabled(false);
        }
        else
        {
            buttonAdd.setEnabled(true);
            buttonModify.setEnabled(true);
            buttonClear.setEnabled(true);
            buttonDelete.setEnabled(true);

            int selection = table.getSelectionIndex();

            // Provisional Up/Down state; the block below decides Down from the row beneath.
            if (selection > 0)
            {
                buttonDown.setEnabled(false);
                buttonUp.setEnabled(true);
            }
            else
            {
                buttonUp.setEnabled(false);
                buttonDown.setEnabled(true);
            }

            // The last row has no row beneath, so Down is off.
            if (selection >= table.getItemCount() - 1)
            {
                buttonDown.setEnabled(false);
            }
            else
            {
                PropertiesSteplibData steplibDataNext = (PropertiesSteplibData) table.getItem(selection + 1).getData();
                if (!steplibDataNext.getName().equals(""))
                {
                    // there is an Steplib under, so enable down button
                    buttonDown.setEnabled(true);
                }
                else
                {
                    // there is no Steplib under, so disable down button
                    buttonDown.setEnabled(false);
                }
            }
        }
        // Generate depends on private mode and on the model's content, so it is re-evaluated with
        // every selection.
        enableGeneratePrivateNames();
    }

    // ==============================================================================
    private void setButtonsEnabled(boolean enabled)
    {
        buttonAdd.setEnabled(enabled);
        buttonModify.setEnabled(enabled);
        buttonClear.setEnabled(enabled);
        buttonDelete.setEnabled(enabled);
        buttonDown.setEnabled(enabled);
        buttonUp.setEnabled(enabled);
        if (enabled)
        {
            enableGeneratePrivateNames();
        }
    }

    // ==============================================================================
    private void processDoubleClick()
    {
        // Nothing happens without a selected row.
        int selection = table.getSelectionIndex();
        if (selection == -1)
        {
            return;
        }
        PropertiesSteplibData steplibData = (PropertiesSteplibData) table.getItem(selection).getData();

        // processAddButton edits the first blank row, which is not necessarily the row that was
        // double-clicked.
        if (steplibData.getName().equals(""))
        {
            processAddButton();
        }
        else
        {
            processModifyButton();
        }
        enableGeneratePrivateNames();
    }

    /**
     * Processes the up button.
     */
    private void processUpButton()
    {
        // With a SWT.SINGLE table the selection count is at most one, so the first test holds
        // whenever maxSteplibs exceeds one; the second test excludes row 0.
        if (table.getSelectionCount() < maxSteplibs && table.getSelectionIndex() > 0)
        {
            int selection = table.getSelectionIndex();
            PropertiesSteplibData steplibData = (PropertiesSteplibData) table.getItem(selection).getData();
            // The swap relies on this copy, because copyFrom overwrites steplibData before the
            // previous row receives its old values.
            PropertiesSteplibData steplibDataSave = new PropertiesSteplibData(steplibData);

            // Row selection - 1 exists here because the check above admits only rows below
            // row 0.
            PropertiesSteplibData steplibDataPrev = (PropertiesSteplibData) table.getItem(selection - 1).getData();

            // Only swaps with a filled row above, so a blank row never moves down into the list.
            if (!steplibDataPrev.getName().equals(""))
            {
                steplibData.copyFrom(steplibDataPrev);
                steplibDataPrev.copyFrom(steplibDataSave);
                setSteplibChanged(true);
                // The selection follows the moved entry, which also refreshes the buttons.
                dataItemSelection(selection - 1);
            }
        }
    }

    /**
     * Processes the down button.
     */
    private void processDownButton()
    {
        // Reads row selection+1, which relies on Down being enabled only when setButtonStatus
        // found a filled row beneath.
        if (table.getSelectionCount() > 0)
        {
            int selection = table.getSelectionIndex();

            PropertiesSteplibData steplibData = (PropertiesSteplibData) table.getItem(selection).getData();

            if (!steplibData.getName().equals(""))
            {
                PropertiesSteplibData steplibDataSave = new PropertiesSteplibData(steplibData);

                PropertiesSteplibData steplibDataNext = (PropertiesSteplibData) table.getItem(selection + 1).getData();

                steplibData.copyFrom(steplibDataNext);
                steplibDataNext.copyFrom(steplibDataSave);
                setSteplibChanged(true);
                // The selection follows the entry to its new row.
                dataItemSelection(selection + 1);
            }
        }
    }

    /**
     * Processes the add button.
     */
    private void processAddButton()
    {
        // Scans from the top for the first blank row, opens the add dialog on it and stops. With
        // no blank row, no dialog opens.
        PropertiesSteplibData steplibData;
        TableItem tableItem;
        for (int i = 0; i < table.getItemCount(); i++)
        {
            tableItem = table.getItem(i);
            steplibData = (PropertiesSteplibData) tableItem.getData();
            if (steplibData.getName().equalsIgnoreCase(""))
            {
                editTableEntry(tableItem, "Add New Steplib");
                // If the dialog was cancelled the row is still blank, and dataItemSelection
                // selects the row above instead.
                dataItemSelection(i);
                break;
            }
        }
        enableGeneratePrivateNames();
    }

    /**
     * Processes the Modify button.
     */
    private void processModifyButton()
    {
        // drop out if nothing is select.
        if (table.getSelectionCount() > 0)
        {
            // modify selected item
            editTableEntry(table.getItem(table.getSelectionIndex()), "Modify Steplib");
        }
        enableGeneratePrivateNames();
    }

    /**
     * The method processDeleteButton is called if the delete button is pressed. It removes the selected item and moves the following items up. The last moved item is set to blank.
     */
    private void processDeleteButton()
    {
        // Blanks the selected row, then shifts each following filled row up by one until a blank
        // row or the table end. For example, rows A, B, C, blank: deleting B gives A, C, blank,
        // blank.
        if (table.getSelectionCount() > 0)
        {
            int firstSelection = table.getSelectionIndex();

            TableItem tableItem = table.getItem(firstSelection);
            PropertiesSteplibData steplibData = (PropertiesSteplibData) tableItem.getData();
            steplibData.setToBlank();

            // move the following items up until an empty item is reached
            for (int n = firstSelection + 1; n < table.getItemCount(); n++)
            {
                TableItem tableItemNext = table.getItem(n);
                PropertiesSteplibData steplibDataNext = (PropertiesSteplibData) tableItemNext.getData();

                if (steplibDataNext.getName().equalsIgnoreCase(""))
                {
                    break;
                }

                // Copies the next entry into the current slot and blanks the next slot, so the gap
                // travels down one row per pass.
                steplibData.copyFrom(steplibDataNext);
                steplibDataNext.setToBlank();
                tableItem = tableItemNext;
                steplibData = steplibDataNext;
            }

            setSteplibChanged(true);
            // If the deleted entry was the last one, its row is now blank and the row above is
            // selected.
            dataItemSelection(firstSelection);
        }
        enableGeneratePrivateNames();
    }

    /**
     * Processes the Clear button.
     */
    private void processClearButton()
    {
        TableItem tableItem = null;

        if (table.getItemCount() > 0)
        {
            // Blanks rows from the top and stops at the first blank row, which already marks the
            // end of the list.
            for (int i = 0; i < table.getItemCount(); i++)
            {
                tableItem = table.getItem(i);
                PropertiesSteplibData steplibData = (PropertiesSteplibData) tableItem.getData();
                if (steplibData.getName().equalsIgnoreCase(""))
                {
                    break;
                }
                steplibData.setToBlank();
            }
            // Flagged whenever the table has rows, even if row 0 was already blank and nothing was
            // cleared.
            setSteplibChanged(true);
        }
        // Row 0 is blank after clearing and has no row above, so row 0 itself is selected.
        dataItemSelection(0);
        enableGeneratePrivateNames();
    }

    /**
     * Indicates whether the steplibs have changed.
     *
     * @return boolean
     */
    public boolean isSteplibChanged()
    {
        return steplibChanged;
    }

    /**
     * Only a true value sets dialogChanged, re-applies the model's show/hide of private names and
     * notifies the listener; false just clears the flag.
     */
    private void setSteplibChanged(boolean changed)
    {
        steplibChanged = changed;
        if (changed)
        {
            setDialogChanged(changed);
            if (propertiesSteplibDataModel.isPrivateMode())
            {
                propertiesSteplibDataModel.showPrivateLibraryNames();
            }
            else
            {
                propertiesSteplibDataModel.hidePrivateLibraryNames();
            }

            // inform the others that a change has occurred
            if (listener != null)
            {
                // The event carries this group as its widget, so one listener can tell it apart
                // from other sources.
                Event changeEvent = new Event();
                changeEvent.type = SWT.Modify;
                changeEvent.widget = this;
                listener.handleEvent(changeEvent);
            }
        }
    }

    /**
     * Indicates whether private-mode names can be generated.
     *
     * @return boolean
     */
    public boolean isGeneratePrivateNamesPossible()
    {
        return generatePrivateNamesPossible;
    }

    /**
     * Re-evaluates the generate button at once so the new flag takes effect.
     */
    public void setGeneratePrivateNamesPossible(boolean generatePrivateNamesPossible)
    {
        this.generatePrivateNamesPossible = generatePrivateNamesPossible;
        enableGeneratePrivateNames();
    }

    /**
     * Indicates whether the steplib-nsv has changed.
     *
     * @return boolean
     */
    public boolean isSteplibNSVChanged()
    {
        return steplibNSVChanged;
    }

    /**
     * Same notification as setSteplibChanged, without touching the private-name display.
     */
    private void setSteplibNSVChanged(boolean changed)
    {
        steplibNSVChanged = changed;
        if (changed)
        {
            setDialogChanged(changed);
            // inform the others that a change has occurred
            if (listener != null)
            {
                Event changeEvent = new Event();
                changeEvent.type = SWT.Modify;
                changeEvent.widget = this;
                listener.handleEvent(changeEvent);
            }
        }
    }

    /**
     * The method dataItemSelection is called after add, delete and modify and selects the appropriate tableitem.
     *
     * @param index :   Index of the table selection
     */
    private void dataItemSelection(int index)
    {
        // A blank target row is replaced by the row above it, so after cancel or delete a filled
        // row stays selected when one exists; at index 0 the blank row itself is selected.
        TableItem tableItem = table.getItem(index);
        PropertiesSteplibData steplibData = (PropertiesSteplibData) tableItem.getData();
        if (steplibData.getName().equalsIgnoreCase(""))
        {
            if (index > 0)
            {
                tableItem = table.getItem(--index);
            }
        }

        table.setSelection(tableItem);
        // Selecting programmatically fires no selection event here, so the buttons are refreshed
        // explicitly.
        setButtonStatus(tableItem);
   }

    /**
     * The method editTableEntry opens a dialog to edit a new table entry.
     *
     * @param item :  TableItem
     * @param title :  Title of the Modify Steplib Dialog
     *
     * @return true or false
     */
    private Boolean editTableEntry(TableItem item, String title)
    {
        // Reads the table's text columns 1 to MAX_VALUES into the dialog's initial values; column
        // 0 is not read.
        String[] values = new String[NaturalSteplibDataDialog.MAX_VALUES];

        for (int i = 0; i < values.length; i++)
        {
            values[i] = item.getText(i + 1);
        }

        // The dialog's private-mode flag is true only when generation is possible and the
        // private-mode box is checked.
        NaturalSteplibDataDialog dialog = new NaturalSteplibDataDialog(this.getShell(), getNaturalProject(), title, values, isGeneratePrivateNamesPossible() && privateMode.getSelection(), propertiesSteplibDataModel);

        // Only OK writes values back; on cancel the row is unchanged and no change is flagged.
        if (dialog.open() == Dialog.OK)
        {
            values = dialog.getResult();
            PropertiesSteplibData steplibData = (PropertiesSteplibData) item.getData();

            steplibData.setName(values[NaturalSteplibDataDialog.LIBRARY_NAME]);
            steplibData.setPrivateName(values[NaturalSteplibDataDialog.PRIVATE_MODE_NAME]);
            // DBID and FNR come back from the dialog as strings and are parsed to integers here.
            steplibData.setDbid(Integer.valueOf(values[NaturalSteplibDataDialog.DBID]));
            steplibData.setFnr(Integer.valueOf(values[NaturalSteplibDataDialog.FNR]));

            setSteplibChanged(true);
        }
        // Returns true whether the dialog was confirmed or cancelled; the callers ignore the
        // result.
        return true;
    }

    /**
     * Indicates whether the dialog has changed.
     *
     * @return true if the dialog has changed
     */
    public boolean isDialogChanged()
    {
        return dialogChanged;
    }

    private void setDialogChanged(boolean changed)
    {
        dialogChanged = changed;
    }

    /**
     * Sets the listener which will be notified when the group is modified.
     *
     * @param listener_ the listener which should be notified
     *
     * @exception IllegalArgumentException
     *            <ul>
     *            <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *            </ul>
     * @exception SWTException
     *            <ul>
     *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
     *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
     *            </ul>
     */
    public void addModifyListener(Listener listener_)
    {
        // checkWidget raises if the widget is disposed or called from another thread, and a null
        // argument raises ERROR_NULL_ARGUMENT; otherwise the previous listener is replaced.
        checkWidget();
        if (listener_ == null)
        {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        this.listener = listener_;
    }

    /**
     * Set the SteplibDataModel to the steplib dialog.
     *
     * @param pSteplibDataModel  the SteplibDataModel.
     * @param modelMaxSteplibs   the maximum number of steplibs.
     */
    public void setSteplibDataModel(final PropertiesSteplibDataModel pSteplibDataModel, int modelMaxSteplibs)
    {
        // Installs a new model. If it has a system FNAT entry, the server's system files are read
        // first and the first file of kind 1 supplies that entry's DBID and FNR. IO and PAL errors
        // are only printed, and the connection is closed in finally.
        propertiesSteplibDataModel = pSteplibDataModel;
        PropertiesSteplibData steplibDataSystemFnat = null;
        if ((steplibDataSystemFnat = propertiesSteplibDataModel.getSteplibSystemFnat()) != null)
        {
            NaturalProjectConnection naturalProjectConnection = naturalProject.getConnection();
            naturalProjectConnection.connect();
            try
            {
                IPalTypeSystemFile[] systemFile = naturalProjectConnection.getSystemFiles();
                for (int i = 0; i < systemFile.length; i++)
                {
                    if (systemFile[i].getKind() == 1)
                    {
                        steplibDataSystemFnat.setDbidFnat(systemFile[i].getDatabaseId());
                        steplibDataSystemFnat.setFnrFnat(systemFile[i].getFileNumber());
                        propertiesSteplibDataModel.setSteplibSystemFnat(steplibDataSystemFnat);
                        break;
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (PalResultException e)
            {
                e.printStackTrace();
            }
            finally
            {
                naturalProjectConnection.disconnect();
            }
        }

        // Rebinding the viewer shows the new model's rows; the check box is synced from the model
        // without calling privateModeChanged.
        tableViewer.setInput(propertiesSteplibDataModel);
		setMaxSteplibs(modelMaxSteplibs);
		privateMode.setSelection(propertiesSteplibDataModel.isPrivateMode());
    }

    /**
     * Get the conventional SteplibDataModel to the steplib group.
     *
     * @return the conventional SteplibDataModel
     */
    public PropertiesSteplibDataModel getSteplibDataModel()
    {
        return propertiesSteplibDataModel;
    }

    /**
     * Set private mode to steplib group
     *
     * @param mode
     */
    public void setPrivateMode(boolean mode)
    {
        // privateModeChanged then reads the check box back into the model and shows or hides
        // private names to match.
        privateMode.setSelection(mode);
        propertiesSteplibDataModel.setPrivateMode(mode);
        privateModeChanged();
    }

    /**
     * Set the steplibNSV
     *
     * @param steplibNSV
     */
    public void setSteplibNSV(String steplibNSV)
    {
		// A null value is ignored. Otherwise the text is set and steplibNSVChanged runs, storing
		// the value, updating the private name and flagging the change.
		if (steplibNSV != null)
		{
	        textSteplibNSV.setText(steplibNSV);
	        steplibNSVChanged();
		}
	}

	/**
	 * Enables or disables the steplib buttons and the group.
	 * @param enabled
	 */
    public void setEnabled(boolean enabled)
    {
        // Buttons are switched first; super.setEnabled then enables or disables the whole
        // composite.
        setButtonsEnabled(enabled);
        super.setEnabled(enabled);
	}

	/**
	 * Generate is enabled only when generation is possible, private mode is checked and the model
	 * reports at least one steplib existing in the project. The null checks cover calls made while
	 * createContents is still building the widgets.
	 */
	private void enableGeneratePrivateNames()
    {
        if (isGeneratePrivateNamesPossible())
        {
            if (privateMode != null && generatePrivateNames != null)
            {
                if (privateMode.getSelection() && propertiesSteplibDataModel.isAtLeastOneSteplibExistentInProject())
                {
                	generatePrivateNames.setEnabled(true);
                }
                else
                {
                	generatePrivateNames.setEnabled(false);
                }
            }
        }
        else
        {
            generatePrivateNames.setEnabled(false);
        }
    }
}
