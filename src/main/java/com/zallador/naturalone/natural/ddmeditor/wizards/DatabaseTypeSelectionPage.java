/*
 * A wizard page that picks the database a new DDM is built for: a table lists the DBIDs and types
 * known to the project, and a settings row holds the type, DBID and file number. Picking a row or
 * typing a DBID fills the other fields. A DBID found in the list locks the type combo. The chosen
 * type decides which page comes next and whether Finish is allowed. The list is loaded once, on
 * the first display, into the wizard's shared model, and that model then counts as already
 * initialised.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class DatabaseTypeSelectionPage extends WizardPage {

	/**
	 * Column indexes of the table: column 0 holds the DBID and column 1 the type name.
	 */
	private static final int DBITEM = 0;
	private static final int DBMSITEM = 1;

	private Table dbTable;
	private Text dbidText;
	private Text fnrText;
	private Combo dbmsCombo;
	private NewDDMModel ddmModel = null;
	private ArrayList<NaturalDatabase> databases = null;
	/**
	 * Set to -1 when the DBID field is emptied. An out-of-range number typed in is still stored
	 * here before the error is shown.
	 */
	private int dbid = 0;
	private int fnr = 1;
	/**
	 * Drives getNextPage and the Finish rule in updateStatus. It only changes in dbmsComboChanged.
	 */
	private DDMType dbType = DDMType.TYPE_UNKNOWN;
	private Label fnrTextLabel;
	private NaturalProjectConnection connection;

	protected DatabaseTypeSelectionPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("DatabaseTypeSelectionPage.SelectDatabase"));
		setDescription(Messages.getString("DatabaseTypeSelectionPage.SelectDatbase"));
	}
	
	@Override
	public void performHelp() {
		// The same help id is attached to the page in createControl. Only the first related topic
		// of that context is opened, and nothing happens if it has none.
		String helpId = "com.zallador.naturalone.natural.doc.core.90019";
		IContext helpContext = HelpSystem.getContext(helpId);
        IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
	}

	public void createControl(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp (parent, "com.zallador.naturalone.natural.doc.core.90019");
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData (SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		Group firstContainer =new Group(container, SWT.NONE);
		firstContainer.setText(Messages.getString("DatabaseTypeSelectionPage.DefinedDatabases"));
		gd = new GridData (SWT.FILL, SWT.FILL, true, true);
		firstContainer.setLayoutData(gd);
		layout = new GridLayout();
		layout.verticalSpacing = 9;
		firstContainer.setLayout(layout);

		// Single selection, because SWT.MULTI is not set, so dbTableChanged only ever reads the
		// first selected row.
		dbTable = new Table(firstContainer, SWT.FULL_SELECTION | SWT.BORDER);
		dbTable.setLinesVisible(true);
		dbTable.setHeaderVisible(true);
		gd = new GridData (SWT.FILL, SWT.FILL, true, true);
		dbTable.setLayoutData(gd);
		String[] dbTableColumnNames = { Messages.getString("DatabaseTypeSelectionPage.DbidColumn"),
		                                Messages.getString("DatabaseTypeSelectionPage.DatabaseTypeColumn") };
		int[] dbTableColumnWidths = { 50, 140 };
		for (int i=0; i<dbTableColumnNames.length; i++) {
			TableColumn dbTableColumn = new TableColumn(dbTable, SWT.NONE);
			dbTableColumn.setText(dbTableColumnNames[i]);
			dbTableColumn.setWidth(dbTableColumnWidths[i]);
		}
		// Clicking and double-clicking a row do the same thing. Both copy the row into the fields
		// and then clear the error and refresh the buttons.
		dbTable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				dbTableChanged();
            	updateStatus(null);
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				dbTableChanged();
            	updateStatus(null);
			}
		});
		
		// Must run before any table event can fire, since dbTableChanged writes to the text fields
		// and the combo created there.
		databaseChangeGroup(container);

		setControl(container);
	}
	
	private void dbTableChanged() {
		TableItem[] selected = dbTable.getSelection();
		if (selected.length > 0) {
			// Setting the text fires dbidChanged through the modify listener, which looks the DBID
			// up and sets the combo. The next lines then overwrite the combo with the row's own
			// type and lock it.
			dbidText.setText(selected[0].getText(DBITEM).trim());
			// Each row selection resets the file number to 1.
			fnrText.setText(Integer.toString(1));
			dbmsCombo.setText(selected[0].getText(DBMSITEM).trim());
			dbmsCombo.setEnabled(false);
			dbmsComboChanged();
		}
	}

	private void databaseChangeGroup(Composite container) {
		Group firstContainer =new Group(container, SWT.NONE);
		firstContainer.setText(Messages.getString("DatabaseTypeSelectionPage.DDMSettings"));
		GridData gd = new GridData (SWT.FILL, SWT.FILL, true, false);
		firstContainer.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		firstContainer.setLayout(layout);

		Composite outputDataStructureSelection = new Composite(firstContainer, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		outputDataStructureSelection.setLayoutData(gd);
		layout = new GridLayout();
		// Six columns hold three label/control pairs on one line: type, DBID and FNR.
		layout.numColumns = 6;
		layout.verticalSpacing = 9;
		outputDataStructureSelection.setLayout(layout);

		Label lable;

		lable = new Label(outputDataStructureSelection, SWT.NONE);
		lable.setText(Messages.getString("DatabaseTypeSelectionPage.Type"));
		// Read-only, so the text can only be one of the items set in initContents or a value set
		// in code.
		dbmsCombo = new Combo(outputDataStructureSelection, SWT.READ_ONLY);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 140;
		dbmsCombo.setLayoutData(gd);
		dbmsCombo.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        dbmsComboChanged();
                        updateStatus(null);
                    }

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        dbmsComboChanged();
                        updateStatus(null);
                    }
                });

		lable = new Label(outputDataStructureSelection, SWT.NONE);
		lable.setText(Messages.getString("DatabaseTypeSelectionPage.Dbid"));
		dbidText = new Text(outputDataStructureSelection, SWT.RIGHT | SWT.BORDER);
		dbidText.setTextLimit(Integer.toString(Header.MAX_DBID).length());
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 50;
		dbidText.setLayoutData(gd);
		// The later limit of 5 replaces the one derived from Header.MAX_DBID just above.
		dbidText.setTextLimit(5);
        dbidText.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                dbidChanged();
            }
        });
        dbidText.addVerifyListener(new VerifyListener() {
            
            @Override
            public void verifyText(VerifyEvent e) {
                // Any inserted text that is not 1 to 5 digits is dropped whole. A pasted "12a"
                // inserts nothing, and a deletion (empty text) passes through unchanged.
                if (!e.text.matches("[0-9]{1,5}")) { //$NON-NLS-1$
                    e.text = ""; //$NON-NLS-1$
                }
            }
        });

		fnrTextLabel = new Label(outputDataStructureSelection, SWT.NONE);
		fnrTextLabel.setText(Messages.getString("DatabaseTypeSelectionPage.Fnr"));
		fnrText = new Text(outputDataStructureSelection, SWT.RIGHT | SWT.BORDER);
		fnrText.setTextLimit(Integer.toString(Header.MAX_FNR).length());
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 50;
		fnrText.setLayoutData(gd);
		fnrText.setTextLimit(5);
        fnrText.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                fnrChanged();
            }
        });
        fnrText.addVerifyListener(new VerifyListener() {
            
            @Override
            public void verifyText(VerifyEvent e) {
                if (!e.text.matches("[0-9]{1,5}")) { //$NON-NLS-1$
                    e.text = ""; //$NON-NLS-1$
                }
            }
        });

	}

	private void dbmsComboChanged() {
		// An empty combo leaves dbType as it was.
		if (dbmsCombo.getText().length() > 0) {
			// The type comes from parsing the combo text through the model's shared
			// NaturalDatabase instance.
			dbType = ddmModel.getDbmsInfo().getDatabaseTypeFromString(dbmsCombo.getText());
			switch (dbType) {
			case TYPE_SQL:
			case TYPE_XML:
				// SQL and XML DDMs always use file number 1. The field is forced to "1" and
				// locked, and it is only rewritten when it differs.
				if (!fnrText.getText().equals("1")) { //$NON-NLS-1$
					fnrText.setText("1"); //$NON-NLS-1$
				}
				fnrText.setEnabled(false);
				break;
			default:
				fnrText.setEnabled(true);
			}
		}
	}

	private void dbidChanged() {
		if (dbidText.getText().length() > 0) {
			if (dbidText.getText().matches("[0-9]{1,5}")) { //$NON-NLS-1$
				try {
					dbid = Integer.parseInt(dbidText.getText());
					// Out of range: the combo is unlocked so the type can be picked by hand. The
					// method returns before the lookup, so the type stays as it was.
					if (dbid < Header.MIN_DBID || dbid > Header.MAX_DBID) {
					    dbmsCombo.setEnabled(true);
	                    updateStatus(Messages.getString("DatabaseTypeSelectionPage.DbidNotInRange") + "0 - 65535.");//$NON-NLS-1$//$NON-NLS-2$
	                    dbidText.setFocus();
	                    return;
					}
					// The model's shared NaturalDatabase is reused as the search key, so its DBID
					// is overwritten with the typed value.
					NaturalDatabase db = ddmModel.getDbmsInfo();
					db.setDbid(dbid);
					// Binary search needs databases sorted by ascending DBID. The comparator looks
					// only at the DBID, so any entry with the same DBID counts as a match.
					int foundIndex = Collections.binarySearch(databases, db, new NaturalDatabaseComparator());
					if(foundIndex >= 0) {
						// For example, if DBID 10 is listed as SQL, the combo shows SQL and is
						// locked. An unknown DBID such as 99 falls back to ADABAS with the combo
						// editable.
						DDMType dbType = databases.get(foundIndex).getType();
						dbmsCombo.setText(dbType.toString());
						dbmsCombo.setEnabled(false);
					}
					else {
						dbmsCombo.setText(DDMType.TYPE_ADABAS.toString());
						dbmsCombo.setEnabled(true);
					}
					dbmsComboChanged();
				}
				catch (NumberFormatException ex)
				{
					//NOP
				}
            	// Reached after a successful lookup and also after a swallowed parse failure,
            	// which clears any earlier error.
            	updateStatus(null);
			}
			else
			{
				dbmsCombo.setEnabled(true);
				updateStatus(
				        Messages.getString("DatabaseTypeSelectionPage.DbidNotNumberInRange")//$NON-NLS-1$
				        + "0 - 65535.");  //$NON-NLS-1$
				dbidText.setFocus();
			}
		}
		else
		{
			dbmsCombo.setEnabled(true);
			// -1 marks "no DBID" for getDbid callers.
			dbid = -1;
			updateStatus(
			        Messages.getString("DatabaseTypeSelectionPage.DbidIsNotNumberInRange") //$NON-NLS-1$
			        + "0 - 65535.");  //$NON-NLS-1$
			dbidText.setFocus();
		}
	}

	private void fnrChanged() {
		if (fnrText.getText().length() > 0) {
			if (fnrText.getText().matches("[0-9]{1,5}")) { //$NON-NLS-1$
				try {
					fnr = Integer.parseInt(fnrText.getText());
					// The checked range is MIN_FNR to MAX_FNR. The parsed value is stored in fnr
					// even when it fails the check.
					if (fnr < Header.MIN_FNR || fnr > Header.MAX_FNR) {
	                    updateStatus(Messages.getString("DatabaseTypeSelectionPage.FnrIsNotInRange") //$NON-NLS-1$
	                                 + "1 - 65535.");  //$NON-NLS-1$
	                    fnrText.setFocus();
	                    return;
					}
				}
				catch (NumberFormatException ex)
				{
					//NOP
				}
				updateStatus(null);
			}
			else
			{
				updateStatus("FNR is not number in range 1 - 65535.");  //$NON-NLS-1$
				fnrText.setFocus();
			}
		}
		else
		{
			fnr = -1;
			updateStatus(Messages.getString("DatabaseTypeSelectionPage.FnrIsNotNumberInRange") //$NON-NLS-1$
			        + "1 - 65535.");  //$NON-NLS-1$
			fnrText.setFocus();
		}
	}
	
	public IWizardPage getNextPage() {
		// Only SQL and XML have follow-up pages. A null here means the wizard offers no Next
		// button, so other types end at this page.
		switch (dbType) {
		case TYPE_SQL:
			return ((NewDDMWizard)getWizard()).getSqlTableRetrievalPage();
		case TYPE_XML:
			return ((NewDDMWizard)getWizard()).getXmlDoctypeSelectionPage();
		default:
			return null;
		}
	}
	
	@Override
    public IWizardPage getPreviousPage() {
	    ((NewDDMWizard)getWizard()).setCanFinish(false);
        return super.getPreviousPage();
    }

	public int getDbid() {
		return dbid;
	}

	public int getFnr() {
		return fnr;
	}

	public DDMType getDbType() {
		return dbType;
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page counts as complete exactly when there is no error.
		setPageComplete(message == null);
		switch (dbType) {
		case TYPE_SQL:
			((NewDDMWizard)getWizard()).setCanFinish(dbmsCombo.getEnabled());
			break;
		case TYPE_XML:
		    ((NewDDMWizard)getWizard()).setCanFinish(false);
			break;
		default:
			((NewDDMWizard)getWizard()).setCanFinish(message == null);
		}
		// Refreshes Next/Finish so the new completion and finish flags take effect at once.
		getWizard().getContainer().updateButtons();
	}

    /**
     * Must run before any use of ddmModel. The wizard's model becomes this page's model, and only
     * its presence tells initContents that setup is done.
     */
    private void initServerAccess() {
        ddmModel = ((NewDDMWizard) getWizard()).getModel();
        DDMRemoteAccess access = ddmModel.getServerAccess();

        access.setProject(((NewDDMWizard) getWizard()).getNaturalProject());
        // The server is asked for the database list only while the model's list is empty, so
        // returning to the page reuses the cached list.
        if (ddmModel.getDatabases().size() == 0) {
            ddmModel.setDatabases(access.getDatabaseList());
        }

        // The cast requires the model to hold an ArrayList, as the model's default field does.
        databases = (ArrayList<NaturalDatabase>) ddmModel.getDatabases();
        setConnection(access.getConnection());
    }

	private void initContents() {
		// A null model means this is the first time the page is shown. Later showings only refresh
		// the status and buttons and keep what the user entered.
		if (ddmModel == null) {
            initServerAccess();
            TableItem item = null;
            for (NaturalDatabase db : ddmModel.getDatabases()) {
                item = new TableItem(dbTable, SWT.NONE);
                item.setText(new String[] { Integer.toString(db.getDbid()), db.getType().toString() });
            }
            // With no databases reported, one placeholder row is added from a default
            // NaturalDatabase typed ADABAS, so the table is never empty.
            if (dbTable.getItemCount() == 0) {
                item = new TableItem(dbTable, SWT.NONE);
                NaturalDatabase db = new NaturalDatabase();
                db.setType(DDMType.TYPE_ADABAS);
                item.setText(new String[] { Integer.toString(db.getDbid()), db.getType().toString() });
            }
            // The combo offers seven fixed types, whatever the server reported.
            dbmsCombo.setItems(new String[] { DDMType.TYPE_ADABAS.toString(), DDMType.TYPE_COMMAND.toString(), DDMType.TYPE_DL1.toString(),
                    DDMType.TYPE_PROCESS.toString(), DDMType.TYPE_SQL.toString(), DDMType.TYPE_VSAM.toString(),
                    DDMType.TYPE_XML.toString() });
            fnrText.setText(Integer.toString(1));
            if (dbTable.getItemCount() > 0) {
                item = dbTable.getItem(0);
                // Setting the DBID text runs dbidChanged, which looks the DBID up and sets the
                // combo. The line after then forces the combo to row 0's type.
                dbidText.setText(item.getText(0));
                dbmsCombo.setText(item.getText(1));
            }
            else {
                dbidText.setText(Integer.toString(0));
                dbmsCombo.setText(DDMType.TYPE_ADABAS.toString());
            }
            // Selecting programmatically fires no selection event, so dbmsComboChanged is called
            // directly to apply the FNR rule for the starting type.
            dbTable.setSelection(0);
            dbmsComboChanged();
        }
		else {
		    updateStatus(null);
		}
    }

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The contents are filled in before the superclass makes the page visible, so it is
			// never shown empty.
			initContents();
		}
		super.setVisible(visible);
		if (visible) {
		    // Runs after any updateStatus made during init, so on display Finish is enabled only
		    // for ADABAS and disabled for every other type, until the next edit.
		    dbTable.setFocus();
		    ((NewDDMWizard) getWizard()).setCanFinish(getDbType() == DDMType.TYPE_ADABAS);
		}
	}

    NaturalProjectConnection getConnection() {
        return connection;
    }

    /**
     * Set from the server access in initServerAccess.
     */
    void setConnection(NaturalProjectConnection connection) {
        this.connection = connection;
    }
}
