/*
 * Runs an Eclipse preference page where the user picks either the built-in check configuration or
 * an XML configuration file, switches checks on or off in a tree, edits each check's severity and
 * parameters in a table, and sets general message options. readXML parses the chosen configuration
 * into a NATstyleConfigurationReader, which feeds the tree through ConfigTypeContentProvider.
 * Selecting one checker in the tree rebuilds the table through updateTable, and the table's
 * editors write changes straight into the NATstyleCheckerImpl objects. Every edit sets
 * isDialogChanged and enables Apply. Apply and OK call saveNatStyleModifications, which writes the
 * tree as XML to the chosen file and stores the general options in the plugin preference store.
 */
package com.zallador.naturalone.natural.natstyle.ui;

import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.natstyle.ENATstyleCheckType;
import com.zallador.naturalone.natural.natstyle.ENATstyleSeverity;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;
import com.zallador.naturalone.natural.natstyle.NATstyleConstants;
import com.zallador.naturalone.natural.natstyle.NATstyleResourceManager;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * The page's state lives in two places: the widgets, and the checker objects held by the current
 * reader. Only saveNatStyleModifications copies either of them into the preference store or a
 * file.
 */
public class NATstylePeferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
	/**
	 * Replaced on every readXML call, even when parsing fails. It then keeps the failed reader
	 * while the tree still shows the last good one.
	 */
	NATstyleConfigurationReader	reader							= null;
	
	/**
	 * Written after each line of the XML produced by saveTreeAsXml.
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
	
    /**
     * Used as the text limit of the limit field. Its verify listener accepts 1 to 4 digits per
     * insertion, so the total length is capped by this limit, not by the pattern.
     */
    private static final int DEF_LIMIT_WARNINGS_TO_MAX_SIZE = 5;
    /**
     * Set by every edit handler and cleared only in performApply. It decides whether
     * handleEnableWidgets asks before discarding edits and whether setVisible re-enables Apply.
     */
    private boolean				isDialogChanged					= false;
	/**
	 * The last tree item selected on its own. updateTable shows its parameters, and comparing
	 * against it avoids rebuilding the table when the same item is clicked again.
	 */
	private TreeItem			oldTreeItem;
    
    /**
     * Group titled General Settings. It holds the message options and the choice between the
     * built-in configuration and a file.
     */
    private Group variableNameReplacements;
    private Button limitMessageNumbers;
    private Text limitMessageNumbersTo;
    private Text defaultFile;
    private Label defaultFileLabel;
    private Button addCheckNameToMessage;
    private Button importDefault;
    private Button defaultConfig;
    private Group configuration;
    
    protected ContainerCheckedTreeViewer	viewer;
	private Table							table;
	/**
	 * Holds every TableEditor made by updateTable. clearTable disposes them, and the combo and
	 * button listeners search this list to map a widget back to its table row.
	 */
	private ArrayList<TableEditor>			tableEditors						= new ArrayList<TableEditor>();
	/**
	 * One reusable in-cell text editor for STRING, INT and LONG values. Its control is disposed
	 * and replaced on each click on such a row.
	 */
	private TableEditor						textEditor;
	/**
	 * Taken from the last successful parse. saveTreeAsXml writes it back as the packages block.
	 */
	private String[]			    packageJars;
    
    /**
     * Here defaultConfig and viewer are still null, so readXML uses the built-in path and does not
     * touch the viewer. createContents later hands the reader parsed here to the tree's content
     * provider.
     */
    public NATstylePeferencePage() {
    	
    	// Must run before createContents, which passes this.reader to ConfigTypeContentProvider;
    	// without it that reader would be null.
    	readXML();

        NATstylePluginActivator natStylePluginActivator = NATstylePluginActivator.getDefault();
        setPreferenceStore(natStylePluginActivator.getPreferenceStore());
        
    }
    
    /**
     * Nothing to initialise: the preference store is already set in the constructor.
     */
    @Override
    public void init(IWorkbench workbench) {}
    
    /**
     * If the page becomes visible again while it holds unsaved edits, it switches back to file
     * mode, re-enables Apply and clears any error message. getApplyButton is null until
     * createControl has added the buttons.
     */
    public void setVisible(boolean visible){
        if(visible && isDialogChanged && getApplyButton()!=null){
            defaultConfig.setSelection(false);
            defaultFile.setEnabled(true);
            getApplyButton().setEnabled(true);
            this.setValid(true);
            this.updateStatus(null);
        }
        super.setVisible(visible);
    }
    
    /** 
     * Shows the given error message; the page is valid only if there is none
     */
    private void updateStatus(final String message) {
        this.setErrorMessage(message);
        this.setValid(message == null);
    }

    /**
     * Saves first, then clears the change flag and disables Apply, so only a later edit enables
     * Apply again.
     */
    @Override
    protected void performApply() {
    	super.performApply();
    	this.saveNatStyleModifications();
    	this.isDialogChanged = false;
        this.getApplyButton().setEnabled(false);
    }
    
    /**
     * Serialises the current tree as the configuration XML. It writes a header and a root element,
     * a packages block when package jars are known, and then one checks element per top-level
     * check-type item, holding each child checker's own toXML output. Example: with one jar and
     * one check type that has two checkers, the output is the header, the root, a packages block
     * with one package element, then one checks element whose type attribute is the type's code
     * and which holds two checker fragments.
     */
    private String saveTreeAsXml()
	{
		TreeItem[] children;
		Object data;
		Object checkerData;
		TreeItem[] checkerItems;
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$
		xml.append(LINE_SEPARATOR);
		xml.append("<naturalStyleCheck version='1.0'>"); //$NON-NLS-1$
		xml.append(LINE_SEPARATOR);
		// The packages block is left out entirely when there are no jars.
		if (this.packageJars != null && this.packageJars.length > 0)
		{
			xml.append("  <packages>"); //$NON-NLS-1$
			xml.append(LINE_SEPARATOR);
			for (int i = 0; i < this.packageJars.length; ++i)
			{
				xml.append("    <package url=\""); //$NON-NLS-1$
				xml.append(this.packageJars[i]);
				xml.append("\"/>"); //$NON-NLS-1$
				xml.append(LINE_SEPARATOR);
			}
			xml.append("  </packages>"); //$NON-NLS-1$
			xml.append(LINE_SEPARATOR);
		}
		// Walks the tree widget items, not the model. resetParentTreeNodes expands every node
		// once, so checker items exist here even under collapsed nodes.
		children = viewer.getTree().getItems();

		for (TreeItem item : children)
		{
			data = item.getData();
			// Top-level items whose data is not a check type are skipped, as are child items that
			// are not checkers.
			if (data instanceof ENATstyleCheckType)
			{
				xml.append("  <checks type=\""); //$NON-NLS-1$
				xml.append(((ENATstyleCheckType) data).getCode());
				xml.append("\">"); //$NON-NLS-1$
				xml.append(LINE_SEPARATOR);
				checkerItems = item.getItems();
				for (TreeItem checkerItem : checkerItems)
				{

					checkerData = checkerItem.getData();
					if (checkerData instanceof NATstyleCheckerImpl)
					{
						NATstyleCheckerImpl naTstyleCheckerSource = (NATstyleCheckerImpl) checkerData;
						// The enabled state comes from the tree checkbox at save time, not from
						// the checker's isEnabled, so toggling a box is enough to change the saved
						// file.
						xml.append(naTstyleCheckerSource.toXML(checkerItem.getChecked()));
					}
				}
				xml.append("  </checks>"); //$NON-NLS-1$
				xml.append(LINE_SEPARATOR);
			}
		}
		xml.append("</naturalStyleCheck>"); //$NON-NLS-1$
		xml.append(LINE_SEPARATOR);

		return xml.toString();
	}

    @Override
    protected Control createContents(Composite parent){
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90134");
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        
        Composite compositeTop = new Composite(parent, SWT.NONE);
        compositeTop.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        compositeTop.setLayoutData(gridData);
        
        variableNameReplacements = new Group(compositeTop, SWT.NONE);
        variableNameReplacements.setText("General Settings");
        gridLayout = new GridLayout();
        variableNameReplacements.setLayout(gridLayout);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        variableNameReplacements.setLayoutData(gd);
        
        GridLayout gridLayoutIntern = new GridLayout();
        gridLayoutIntern.numColumns = 2;
        gridLayoutIntern.marginWidth = 0;
        gridLayoutIntern.marginHeight = 0;
        Composite defLimit = new Composite(variableNameReplacements, SWT.NONE);
        defLimit.setLayout(gridLayoutIntern);
        
        limitMessageNumbers = new Button(defLimit, SWT.CHECK);
        limitMessageNumbers.setText("Limit number of messages to");
        limitMessageNumbers.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
                isDialogChanged = true;
                getApplyButton().setEnabled(true);
            }
        });
        limitMessageNumbersTo = new Text(defLimit, SWT.BORDER | SWT.SINGLE);
        // Example of the two limits together: typing 1,2,3,4,5 one key at a time passes the verify
        // pattern each time and stops at five characters. Pasting "12345" in one go is rejected,
        // because the insertion is longer than four digits.
        limitMessageNumbersTo.setTextLimit(DEF_LIMIT_WARNINGS_TO_MAX_SIZE);
        limitMessageNumbersTo.setText(Integer.toString(NATstyleConstants.D_LIMIT_WARNINGS_TO));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = 40;
        limitMessageNumbersTo.setLayoutData(gridData);
        limitMessageNumbersTo.addVerifyListener(new VerifyListener(){

			@Override
			public void verifyText(VerifyEvent e) {
 
                // An insertion that is not 1 to 4 digits is replaced by nothing. Deletions insert
                // empty text, so they still go through.
                if(e.text != null && !e.text.matches("[0-9]{1,4}")){
                    e.text = "";
                }
			}
        });
        limitMessageNumbersTo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// setText during performInit fires this listener before the Apply button exists.
				// The null check keeps that initial load from counting as a change.
				if (getApplyButton() != null) {
					isDialogChanged = true;
					getApplyButton().setEnabled(true);
				}
			}
        });
        addCheckNameToMessage = new Button(variableNameReplacements, SWT.CHECK);
        addCheckNameToMessage.setText("Add rule name to message");
        addCheckNameToMessage.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
                isDialogChanged = true;
                getApplyButton().setEnabled(true);
            }
        });
       
        // Its selection listener is added further down, after the file label, field and Browse
        // button it enables or disables have been created.
        defaultConfig = new Button(variableNameReplacements, SWT.CHECK);
        defaultConfig.setText("Use default configuration");

        gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        Composite defconf = new Composite(variableNameReplacements, SWT.NONE);
        defconf.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_BOTH);
        defconf.setLayoutData(gridData);
        
        defaultFileLabel = new Label(defconf, SWT.NONE);
        defaultFileLabel.setText("Configuration file name");
        
        defaultFile = new Text(defconf, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData(GridData.FILL_BOTH);
        defaultFile.setLayoutData(gridData);
        
        importDefault = new Button(defconf, SWT.PUSH);
        importDefault.setText("Browse...");
        importDefault.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
            	// The change flag is set even if the file dialog is cancelled.
            	NATstylePeferencePage.this.handleImportDefault();
            	NATstylePeferencePage.this.isDialogChanged = true;
            	NATstylePeferencePage.this.getApplyButton().setEnabled(true);
            }
        });
        
        defaultConfig.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
           	// handleEnableWidgets may put the checkbox back if the user declines to discard edits.
           	// The page is still marked changed afterwards.
           	NATstylePeferencePage.this.handleEnableWidgets(NATstylePeferencePage.this.defaultConfig.getSelection());
            NATstylePeferencePage.this.isDialogChanged = true;
            NATstylePeferencePage.this.getApplyButton().setEnabled(true);
            }
        });
       
        // A second listener on the same checkbox. It only enables or disables the count field; the
        // first listener only marks the change.
        limitMessageNumbers.addSelectionListener(new SelectionAdapter(){

            @Override
            public void widgetDefaultSelected(SelectionEvent e){
                limitMessageNumbersTo.setEnabled(limitMessageNumbers.getSelection());
            }
            
            @Override
            public void widgetSelected(SelectionEvent e){
                limitMessageNumbersTo.setEnabled(limitMessageNumbers.getSelection());
            }
        });
       this.configuration = new Group(compositeTop, SWT.NONE);
       this.configuration.setText("Configuration"); //$NON-NLS-1$
       gridLayout = new GridLayout();
      gridLayout.numColumns = 2;
      gridLayout.verticalSpacing = 9;
       this.configuration.setLayout(gridLayout);
      gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      gd.verticalAlignment = 1;
      gd.horizontalAlignment = 4;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      gd.heightHint = 400;
      this.configuration.setLayoutData(gd);
 
      // Create a tree viewer of the configuration
      this.viewer = new ContainerCheckedTreeViewer(this.configuration);
      GridData gd2 = new GridData(GridData.FILL_VERTICAL);
      gd2.heightHint = 100;
       this.viewer.getTree().setLayoutData(gd2);

      // Insert customized check state provider
       this.viewer.setCheckStateProvider(createTreeCheckStateProvider());
	 // Insert customized content provider
       this.viewer.setContentProvider(new ConfigTypeContentProvider(this.reader));
      // Insert customized label provider
       this.viewer.setLabelProvider(createTreeLabelProvider());
      // Insert input for the tree viewer
       this.viewer.setInput(""); //$NON-NLS-1$
       // Expanding everything makes the viewer create every checker item, which saveTreeAsXml and
       // the check events rely on. Collapsing afterwards restores a compact view.
       resetParentTreeNodes();

      // The four columns are Property, Value, Type and Description. All in-cell editors sit in
      // column 1, Value.
      this.table = new Table(this.configuration, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
       this.table.setLinesVisible(true);
       this.table.setHeaderVisible(true);
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
       this.table.setLayoutData(data);

      String[] titles = { "Property", "Value", "Type", "Description" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      int[] sizes = new int[] { 80, 100, 70, 160 };
      for (int i = 0; i < titles.length; i++) {

         TableColumn column = new TableColumn(this.table, SWT.NONE);
         column.setText(titles[i]);
         column.setWidth(sizes[i]);
      }
      this.textEditor = new TableEditor(this.table);
      this.textEditor.horizontalAlignment = SWT.LEFT;
      this.textEditor.grabHorizontal = true;
      this.textEditor.minimumWidth = 50;

	  // if a checker will be enabled/disable then enable the used defined settings
	   this.viewer.getTree().addListener(SWT.Selection, new Listener() {

         @Override
         public void handleEvent(Event aEvent) {
            if (aEvent.detail == SWT.CHECK) {
                 defaultConfig.setSelection(false);
                 defaultFile.setEnabled(true);
         		 importDefault.setEnabled(true);
         		defaultFileLabel.setEnabled(true);
                 isDialogChanged = true;
            	 getApplyButton().setEnabled(true);
            }
         }
      });
       this.oldTreeItem = null;
	   // if tree selection changed
       this.viewer.getTree().addSelectionListener(new SelectionListener() {
         @Override
         public void widgetSelected(SelectionEvent e1) {
            TreeItem[] sel = NATstylePeferencePage.this.viewer.getTree().getSelection();
            // Multi-selection, or reselecting the same item, leaves the table as it is.
            if (sel.length == 1 && !sel[0].equals(NATstylePeferencePage.this.oldTreeItem)) {
                NATstylePeferencePage.this.oldTreeItem = sel[0];
               // update table if we have an other selection
               updateTable();
            }
         }
         @Override
         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });
      table.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(final SelectionEvent e) {
            // Only rows that carry "type" data are parameter rows. The severity row has no "type",
            // and its combo is handled by its own listener.
            if (e.item != null) {
				Object typeData = e.item.getData("type"); //$NON-NLS-1$
				if (typeData instanceof ENATstyleParameterType) {
					TableItem item = (TableItem) e.item;
					ENATstyleParameterType eParameterListType = ((ENATstyleParameterType) item.getData("type")); //$NON-NLS-1$
					// BOOLEAN and ENUM rows use combos, and the array or regex rows use buttons,
					// all created in updateTable. Only these three types get the inline text
					// field.
					if (eParameterListType == ENATstyleParameterType.STRING || eParameterListType == ENATstyleParameterType.INT || eParameterListType == ENATstyleParameterType.LONG) {
						// show text editor
						Control old = NATstylePeferencePage.this.textEditor.getEditor();
						// Only one inline text field may exist at a time, so the previous one is
						// disposed before the next is created.
						if (old != null)
							old.dispose();

						final Text newEditor = new Text(NATstylePeferencePage.this.table, SWT.NONE);
						newEditor.setText(item.getText(1));
						newEditor.addModifyListener(new ModifyListener() {
							public void modifyText(final ModifyEvent e) {
								Text text = (Text) NATstylePeferencePage.this.textEditor.getEditor();
								// Column 1 is updated before validation. An invalid value
								// therefore stays visible in the cell, while the checker keeps its
								// previous value and the page shows the checker's message for that
								// parameter as an error.
								NATstylePeferencePage.this.textEditor.getItem().setText(1, text.getText());

								TableItem item = NATstylePeferencePage.this.textEditor.getItem();
								NATstyleCheckerImpl naTstyleCheckerSource = (NATstyleCheckerImpl) item.getData();
								if (naTstyleCheckerSource.testParameter((String) item.getData("name"), text.getText())) {
									setMessage(null);
									naTstyleCheckerSource.setParameter((String) item.getData("name"), text.getText());
									item.setText(1, text.getText());
									NATstylePeferencePage.this.isDialogChanged = true;
									NATstylePeferencePage.this.defaultConfig.setSelection(false);
									NATstylePeferencePage.this.defaultFile.setEnabled(true);
									NATstylePeferencePage.this.getApplyButton().setEnabled(true);
								}else{
									setMessage(naTstyleCheckerSource.getMessage((String) item.getData("name")), IMessageProvider.ERROR);						
								}
							}
						});
						if(eParameterListType == ENATstyleParameterType.INT){

							// INT values are digits only, at most five characters, so the largest
							// value that can be entered is 99999.
							newEditor.setTextLimit(5);
							newEditor.addVerifyListener(new VerifyListener(){

								@Override
								public void verifyText(VerifyEvent e) {
						 
					                if(e.text != null && !e.text.matches("[0-9]{1,5}")){
					                    e.text = "";
					                }
								}
					        });
						}
						if(eParameterListType == ENATstyleParameterType.LONG){

							// LONG values are digits only, limited to 19 characters, which is the
							// digit count of Long.MAX_VALUE.
							newEditor.setTextLimit(19);
							newEditor.addVerifyListener(new VerifyListener(){

								@Override
								public void verifyText(VerifyEvent e) {
						 
					                if(e.text != null && !e.text.matches("[0-9]{1,19}")){
					                    e.text = "";
					                }
								}
					        });
						}
						// Selecting all the text means the first keystroke replaces the old value.
						newEditor.selectAll();
						newEditor.setFocus();
	
						// Binds the new field to column 1 of the clicked row.
						NATstylePeferencePage.this.textEditor.setEditor(newEditor, item, 1);
					}
				}
			}
         }
      });
      performInit();
      return compositeTop;
    }
    
    
   
    @Override
    public void createControl(Composite parent) {
    	// super.createControl calls createContents, which ends in performInit, and only then
    	// creates the buttons. Disabling Apply afterwards starts the page with no pending change.
    	super.createControl(parent);
    	
   	    getApplyButton().setEnabled(false);
    }
    
    /**
     * A true selection means the built-in configuration, false means a file. If there are unsaved
     * edits, the user is asked first; declining restores the checkbox and returns without touching
     * anything else. Switching to a file reloads only when a path is given; with an empty field
     * the current tree stays. Both paths end by setting the file widgets' enabled state and
     * refreshing the table and tree.
     */
    protected void handleEnableWidgets(boolean selection) {
		boolean answer = true;
		if (selection) {
			if (this.isDialogChanged) {
				answer = MessageDialog.openQuestion(getShell(),
						"Configuration changed", "The configuration has been changed.\nIf you continue all changes will be lost.\n\nReload default configuration?");
				if (!answer){
					this.defaultConfig.setSelection(false);
					return;
				}
			}
			
	        // Clearing the field means a later save stores an empty config path while the built-in
	        // option is on.
	        this.defaultFile.setText(""); //$NON-NLS-1$
	        setMessage(null);
	        // defaultConfig is selected at this point, so readXML loads the built-in
	        // configuration.
	        readXML();
		}else{
			if (this.getDefaultFilePath().length() > 0) {
				if (this.isDialogChanged) {
					answer = MessageDialog
							.openQuestion(
									getShell(),
									"Configuration changed",
									"The configuration has been changed.\nIf you continue all changes will be lost.\n\nLoad configuration?");
					if (!answer){
						this.defaultConfig.setSelection(true);
						return;
					}
				}
				setMessage(null);
				readXML();
				// Rows still point at checkers from the previous reader, so they are dropped.
				clearTable();
			}
		}

        this.defaultFile.setEnabled(!selection);
		this.importDefault.setEnabled(!selection);
		this.defaultFileLabel.setEnabled(!selection);
		// Refresh the parameter table
		updateTable();
	    // Run after each reload so the new tree's items all exist again.
	    resetParentTreeNodes();
	}
    
	private void resetParentTreeNodes() {
		viewer.expandAll();
		viewer.collapseAll();
	}

	/**
	 * Removes everything updateTable and the inline editor created. The editor list is copied to
	 * an array first, then each editor's control and the editor itself are disposed before the
	 * list is emptied.
	 */
	private void clearTable() {
		// delete old text editor if exits
		Control oldEditor = this.textEditor.getEditor();
		if (oldEditor != null) {
			oldEditor.dispose();
		}
		this.table.removeAll();

		TableEditor[] items = tableEditors.toArray(new TableEditor[0]);
		for (int i = 0; i < items.length; i++) {
			items[i].getEditor().dispose();
			items[i].dispose();
		}
		tableEditors.clear();
	}

    /**
     * Lets the user pick where a new configuration is saved. The dialog starts in the platform
     * user location with a suggested name, and only a confirmed choice is written to the file
     * field.
     */
    private void handleExportDefault(){
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        
        FileDialog fileDialog = new FileDialog(workbenchWindow.getShell(), SWT.SAVE | SWT.APPLICATION_MODAL);
        fileDialog.setText("Export NATstyle Configuration");
        Location location = Platform.getUserLocation();
        fileDialog.setFilterPath(location.getURL().getPath());
        fileDialog.setFileName("NATstyle.xml");
        String[] filterNames = new String[] { "XML-Files" };
        String[] filterExt = new String[] { "*.xml" };
        fileDialog.setFilterNames(filterNames);
        fileDialog.setFilterExtensions(filterExt);
        String fileName = fileDialog.open();
        if (fileName != null)
            defaultFile.setText(fileName);
    }

    /**
     * Lets the user pick a configuration file. The dialog starts at the current path, or at the
     * user location when the field is empty. On confirm it fills the field, reparses and refreshes
     * the table; on cancel nothing changes.
     */
    private void handleImportDefault() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        
        FileDialog fileDialog = new FileDialog(workbenchWindow.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
        fileDialog.setText("Import NATstyle Configuration");
        String defaultFilePath = this.getDefaultFilePath();
        if (defaultFilePath.isEmpty()) {
            Location location = Platform.getUserLocation();
            fileDialog.setFilterPath(location.getURL().getPath());
            fileDialog.setFileName("NATstyle.xml");
        } else {
            // Only the field gets .xml appended; the dialog below still starts from the path as
            // typed.
            if (!defaultFilePath.toLowerCase().endsWith(".xml")) {
            	this.defaultFile.setText(defaultFilePath + ".xml");
            }

            File newFile = new File(defaultFilePath);
            if (newFile != null) {
                // Passes the file's absolute path as the filter path and its bare name as the file
                // name.
                fileDialog.setFilterPath(newFile.getAbsolutePath().toString());
                fileDialog.setFileName(newFile.getName());
            }
        }
        String[] filterNames = new String[] { "XML-Files" };
        String[] filterExt = new String[] { "*.xml" };
        fileDialog.setFilterNames(filterNames);
        fileDialog.setFilterExtensions(filterExt);
        String fileName = fileDialog.open();
        if (fileName != null){
        	this.defaultFile.setText(fileName);
        	readXML();
			updateTable();
        }
    }
    
    /**
     * Same sequence as performInit, but every value comes from the preference store's defaults.
     */
    private void performInitDefaults() {
    	limitMessageNumbers.setSelection(getDefaultLimitWarnings());
    	limitMessageNumbersTo.setText(Integer.toString(getDefaultLimitWarningsTo()));
    	limitMessageNumbersTo.setEnabled(limitMessageNumbers.getSelection());
    	addCheckNameToMessage.setSelection(getDefaultCheckNameToMessage());
    	defaultConfig.setSelection(getDefaultBuildInConfigFile());
    	defaultFile.setText(getDefaultConfigFile());
	    handleEnableWidgets(getDefaultBuildInConfigFile());
    }

    /**
     * The checkbox and the path field must be set before handleEnableWidgets, because readXML
     * reads both to decide which file to parse.
     */
    private void performInit() {
	   limitMessageNumbers.setSelection(getLimitWarnings());
	   limitMessageNumbersTo.setText(Integer.toString(getLimitWarningsTo()));
	   limitMessageNumbersTo.setEnabled(limitMessageNumbers.getSelection());
	   addCheckNameToMessage.setSelection(getCheckNameToMessage());
	   defaultConfig.setSelection(getBuildInConfigFile());
	   defaultFile.setText(getConfigFile());
	   handleEnableWidgets(getBuildInConfigFile());
	}
    
    /**
     * Picks the file to parse. It is the built-in relative path unless the checkbox exists, is
     * off, and the path field is not empty. A path that File can read is passed as a File.
     * Otherwise the same path, with backslashes turned into forward slashes, is passed as a string
     * together with eclipse.home.location. On a parse error the error is shown and the viewer and
     * packageJars are left as they were.
     */
    private void readXML() {
		String packagePath = System.getProperty("eclipse.home.location");
		String configurationFile = "NATstyle\\checks.xml";
		// defaultConfig is null during the constructor call, so that first parse always uses the
		// built-in path.
		if(defaultConfig != null && !defaultConfig.getSelection()) {
			String defaultFilePath = this.getDefaultFilePath();
			if(!defaultFilePath.isEmpty()) {
				configurationFile = defaultFilePath;
			}
		}
		File configFile = new File(configurationFile);
		if (configFile.canRead()){
			reader = new NATstyleConfigurationReader(configFile, packagePath, "com.zallador.naturalone.natural.natstyle");
		}else{
			reader = new NATstyleConfigurationReader(configurationFile.replace('\\', '/'), packagePath, "com.zallador.naturalone.natural.natstyle"); //$NON-NLS-1$
		}
		if(!reader.parse()){
			setMessage(reader.getErrorMessage(), IMessageProvider.ERROR);		
			return;
		}
		if(viewer != null)
			this.viewer.setContentProvider(new ConfigTypeContentProvider(reader));
		packageJars = reader.getPackageJars();
    }
	
	/**
	 * Rebuilds the table for the checker in oldTreeItem; other item types leave it empty. Row 0 is
	 * the severity, edited by a combo that lists every severity except _NONE. Then there is one
	 * row per parameter, holding the checker and the parameter's type and name as data. BOOLEAN
	 * and ENUM parameters get a combo, NATTYPE, REGEX and STRINGARRAY get a "..." button, and the
	 * remaining types are edited by the inline text field on click.
	 */
	private void updateTable() {
		Object data;
		int paraSize;
		TableItem check;
		if (this.oldTreeItem != null) {
			clearTable();
			// interested in checker
			data = this.oldTreeItem.getData();
			if (data instanceof NATstyleCheckerImpl) {
				NATstyleCheckerImpl naTstyleCheckerSource = (NATstyleCheckerImpl) data;
				check = new TableItem(this.table, SWT.NONE);
				String[] tableRows = new String[] { "severity", naTstyleCheckerSource.getSeverityDescription(), "enum", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"Severity of error marker" }; //$NON-NLS-1$
				check.setText(tableRows);
				check.setData(naTstyleCheckerSource);
				CCombo combo = new CCombo(this.table, SWT.READ_ONLY);
				combo.setBackground(this.table.getBackground());
				for (ENATstyleSeverity uSeverity : ENATstyleSeverity.values()) {
					if (!uSeverity.equals(ENATstyleSeverity._NONE)) {
						combo.add(uSeverity.getDescription());
					}
				}
				TableEditor editor = new TableEditor(this.table);
				combo.addModifyListener(createComboModifyListener("default")); //$NON-NLS-1$
				String[] comboItems = combo.getItems();
				for (int i = 0; i < comboItems.length; i++) {
					// If no description matches, the combo starts with nothing selected.
					if (comboItems[i].equals(naTstyleCheckerSource.getSeverityDescription())) {
						combo.select(i);
						break;
					}
				}
				editor.grabHorizontal = true;
				editor.setEditor(combo, check, 1);
				// The editor joins tableEditors only after the initial select. Any modify event
				// from that select therefore matches no editor and changes nothing.
				tableEditors.add(editor);
				paraSize = naTstyleCheckerSource.getParameterSize();
				for (int i = 0; i < paraSize; i++) {
					check = new TableItem(this.table, SWT.NONE);
					// getParameter supplies the texts for all four columns of the row. Its entry
					// at index 1 is the current value that the combo matches against.
					tableRows = naTstyleCheckerSource.getParameter(i);
					check.setText(tableRows);
					check.setData(naTstyleCheckerSource);
					check.setData("type", naTstyleCheckerSource.getParameterEntry(i).getType()); //$NON-NLS-1$
					check.setData("name", naTstyleCheckerSource.getParameterEntry(i).getName()); //$NON-NLS-1$
					// create an table entry for each parameter
					ENATstyleParameterType paramEntryType = naTstyleCheckerSource.getParameterEntry(i).getType();
					switch (paramEntryType) {
					// boolean and enum values are shown with combo box
					case BOOLEAN:
					case ENUM:
						editor = new TableEditor(this.table);
						combo = new CCombo(this.table, SWT.READ_ONLY);
						combo.setBackground(this.table.getBackground());
						String[] values = naTstyleCheckerSource.getParameterEntry(i).getEnumValues();
						for (int j = 0; j < values.length; j++) {
							combo.add(values[j]);
						}
						String[] items = combo.getItems();
						for (int ik = 0; ik < items.length; ik++) {
							if (items[ik].equals(tableRows[1])) {
								combo.select(ik);
								break;
							}
						}
						editor.grabHorizontal = true;
						combo.addModifyListener(createComboModifyListener("checkSource"));
						editor.setEditor(combo, check, 1);
						tableEditors.add(editor);
						break;
					// ArrayLists and regular expressions are shown with a
					// button which opens a new dialog for values
					case NATTYPE:
					case REGEX:
					case STRINGARRAY:
						editor = new TableEditor(this.table);
						Button button = new Button(this.table, SWT.PUSH);
						button.setText("...");
						button.addSelectionListener(createButtonSelectionAdapter(paramEntryType));
						// The button is placed in the value cell without replacing the value text
						// shown there.
						setEditorVisuals(check, editor, button);
						break;

					// rest are simple text entries
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the table row of the clicked button by searching tableEditors. It then opens the
	 * dialog that matches the parameter type and reads the result after the dialog closes. A
	 * non-null result is stored in the checker and in column 1, and the page is switched into
	 * changed, file mode.
	 */
	private SelectionAdapter createButtonSelectionAdapter(final ENATstyleParameterType myType) {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// browse button was pressed
				if (e.getSource() instanceof Button) {
					// which button
					Button button = (Button) e.getSource();
					Iterator<TableEditor> iterator = NATstylePeferencePage.this.tableEditors.iterator();
					while (iterator.hasNext()) {
						TableEditor tableEditor = iterator.next();
						if (tableEditor.getEditor().equals(button)) {
							//we have the button now
							TableItem item = tableEditor.getItem();
							
							IWorkbench workbench = PlatformUI.getWorkbench();
							IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
							
							//We have to distinguish between the different types
							Dialog dialog = null;
							String stringValue = null;
							
							NATstyleCheckerImpl naTstyleCheckerSource = (NATstyleCheckerImpl) item.getData();
							if (myType == ENATstyleParameterType.STRINGARRAY) {
								// A blank or whitespace-only value is passed to the dialog as
								// null.
								if(item.getText(1).trim().length() > 0){
									stringValue = item.getText(1).trim();
								}
								
								dialog = new NATStyleStringArrayDialog(workbenchWindow.getShell(), stringValue, naTstyleCheckerSource.getParameterTester((String) item.getData("name")));
							}else if(myType == ENATstyleParameterType.REGEX){
									dialog = new NATStyleRegularExpressionDialog(workbenchWindow.getShell(), item.getText(1));
							}else if(myType == ENATstyleParameterType.NATTYPE){
								String[] excludeItems = null;
								// The exclusion list is used only when the button's data is a
								// String array.
								if(button.getData() instanceof String[]){
									excludeItems = (String[])button.getData();
								}
 								dialog = new NATStyleObjectTypeSelectionDialog(workbenchWindow.getShell(), item.getText(1), excludeItems);
							}
							dialog.open();
							// The value is read once the dialog is closed; null means it was cancelled.
							if (myType == ENATstyleParameterType.STRINGARRAY) {
								stringValue = ((NATStyleStringArrayDialog)dialog).getRegEx();
							} else if (myType == ENATstyleParameterType.REGEX) {
								stringValue = ((NATStyleRegularExpressionDialog)dialog).getRegEx();
							} else if (myType == ENATstyleParameterType.NATTYPE) {
								stringValue = ((NATStyleObjectTypeSelectionDialog)dialog).getNatObjectTypes();
							}
							
							if(stringValue!= null){
								naTstyleCheckerSource = (NATstyleCheckerImpl) item.getData();
								naTstyleCheckerSource.setParameter((String) item.getData("name"), stringValue);
								item.setText(1, stringValue);
								NATstylePeferencePage.this.isDialogChanged = true;
								NATstylePeferencePage.this.defaultConfig.setSelection(false);
								NATstylePeferencePage.this.defaultFile.setEnabled(true);
								NATstylePeferencePage.this.getApplyButton().setEnabled(true);
							}		
						}
					}
				}
			}
		};
	}

	/**
	 * Returns a combo listener that writes the combo's text into the checker of its row. With
	 * "default" it sets the severity, and with "checkSource" it sets the named parameter. Any edit
	 * also moves the page into changed, file mode.
	 */
	private ModifyListener createComboModifyListener(final String myString) {
		return new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (e.getSource() instanceof CCombo) {
					// which combo
					CCombo combo = (CCombo) e.getSource();
					Iterator<TableEditor> iterator = NATstylePeferencePage.this.tableEditors.iterator();
					while (iterator.hasNext()) {
						TableEditor tableEditor = iterator.next();
						if (tableEditor.getEditor().equals(combo)) {
							TableItem item = tableEditor.getItem();
							NATstyleCheckerImpl naTstyleChecker = (NATstyleCheckerImpl) item.getData();
							// The tag is compared by identity. It matches only because both
							// callers pass the same string literals, which Java interns. A tag
							// built at runtime would match neither branch.
							if (myString == "default") {
								naTstyleChecker.setSeverityByDescription(combo.getText());
							} else if (myString == "checkSource") {
								naTstyleChecker.setParameter((String) item.getData("name"), combo.getText());
							}
							NATstylePeferencePage.this.isDialogChanged = true;
							NATstylePeferencePage.this.defaultConfig.setSelection(false);
							NATstylePeferencePage.this.defaultFile.setEnabled(true);
							NATstylePeferencePage.this.getApplyButton().setEnabled(true);
						}
					}
				}
			}
		};
	}

	/**
	 * Places the button at the bottom right of the value cell, at least 20 pixels wide and one
	 * pixel shorter than a row. It then registers the editor so the button listener can find it.
	 */
	private void setEditorVisuals(TableItem check, TableEditor editor,
			Button button) {
		editor.horizontalAlignment = SWT.RIGHT;
		editor.verticalAlignment = SWT.BOTTOM;
		editor.grabHorizontal = false;
		editor.grabVertical = false;
		editor.minimumWidth = 20;
		editor.minimumHeight = this.table.getItemHeight()-1;
		editor.setEditor(button, check, 1);
		tableEditors.add(editor);
	}
    
	/*
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		setMessage(null);
		performInitDefaults();
		readXML();
		clearTable();
		super.performDefaults();
	}

	/*
	 * @see PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Always reports success, even if the user declines to save the configuration file.
		this.saveNatStyleModifications();
		return true;
	}

    /**
     * In file mode with no path, the user is asked whether to save. Declining returns before any
     * preference is stored; accepting opens the export dialog. A path that does not end in .xml
     * gets it appended, for example mine becomes mine.xml, and the tree is written there as UTF-8.
     * If the export dialog is cancelled the path stays empty, so no file is written, but the
     * options and the empty path are still stored.
     */
    private void saveNatStyleModifications() {
        String defaultFilePath = this.getDefaultFilePath();
        if(!defaultConfig.getSelection()){
            if (defaultFilePath.isEmpty()){
            	boolean answer = MessageDialog.openQuestion(getShell(),
            			"Configuration changed", "The configuration has been changed and\nno name for the configuration file is specified.\n\nDo you want to save a new configuration?");
            	if (!answer)
            		return;
            	
                handleExportDefault();
                defaultFilePath = this.getDefaultFilePath();
            }
            if(!defaultFilePath.isEmpty()) {
                if (!defaultFilePath.toLowerCase().endsWith(".xml")) {
                	this.defaultFile.setText(defaultFilePath + ".xml");
                	defaultFilePath = this.getDefaultFilePath();
                }
				File newFile = new File(defaultFilePath);
				// For an existing file the field shows its absolute path, but the write and the
				// stored preference use the path as typed.
				if (newFile.isFile())
					this.defaultFile.setText(newFile.getAbsolutePath());
				NATstyleResourceManager.writeStringIntoTextFileUTF8(defaultFilePath, saveTreeAsXml());
            }
        }
        
        saveLimitWarnings(limitMessageNumbers.getSelection());
        // An empty limit field stores the default limit.
        saveLimitWarningsTo(limitMessageNumbersTo.getText().isEmpty() ? getDefaultLimitWarningsTo() : Integer.parseInt(limitMessageNumbersTo.getText()));
        saveCheckNameToMessage(addCheckNameToMessage.getSelection());
        saveBuildInConfigFile(defaultConfig.getSelection());
        saveDefaultConfigFile(defaultFilePath);
    }
    
    
    /**
     * Static readers return the current stored values. The instance getDefault methods read the
     * store's defaults and fall back to fixed values when the store is null.
     */
    public static boolean getLimitWarnings(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        return store.getBoolean("NATstyle_LIMIT_WARNINGS");
    }
    
    public boolean getDefaultLimitWarnings(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        if(store != null){
            return store.getDefaultBoolean("NATstyle_LIMIT_WARNINGS");
        }
        // Fallback when there is no store: limiting is on.
        return true;
    }
    
    public void saveLimitWarnings(boolean limitWarnings){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        store.setValue("NATstyle_LIMIT_WARNINGS", limitWarnings);
    }
    
    public static int getLimitWarningsTo(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        return store.getInt("NATstyle_LIMIT_WARNINGS_TO");
    }
    
    public int getDefaultLimitWarningsTo(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        if(store != null){
            return store.getDefaultInt("NATstyle_LIMIT_WARNINGS_TO");
        }
        // Fallback when there is no store: the constant also used as the field's initial text.
        return NATstyleConstants.D_LIMIT_WARNINGS_TO;
    }
    
    public void saveLimitWarningsTo(int limitWarningsTo){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        store.setValue("NATstyle_LIMIT_WARNINGS_TO", limitWarningsTo);
    }

    
    public static boolean getCheckNameToMessage() {
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        return store.getBoolean("NATstyle_CHECK_NAME_TO_MESSAGE");
    }
    
    public boolean getDefaultCheckNameToMessage(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        if(store != null) { 
            return store.getDefaultBoolean("NATstyle_CHECK_NAME_TO_MESSAGE");
        }
        // Fallback when there is no store: rule names are not added.
        return false;
    }
    
    public void saveCheckNameToMessage(boolean checkNameToMessage){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        store.setValue("NATstyle_CHECK_NAME_TO_MESSAGE", checkNameToMessage);
    }
    
    public static boolean getBuildInConfigFile(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        return store.getBoolean("NATstyle_USE_DEFAULT_CONFIG");
    }
    
    public boolean getDefaultBuildInConfigFile(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        if(store != null){
            return store.getDefaultBoolean("NATstyle_USE_DEFAULT_CONFIG");
        }
        // Fallback when there is no store: the built-in configuration is used.
        return true;
    }
    
    public void saveBuildInConfigFile(boolean buildInConfigFile){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        store.setValue("NATstyle_USE_DEFAULT_CONFIG", buildInConfigFile);
    }
    
    public static String getConfigFile(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        return store.getString("NATstyle_CONFIG_FILE");
    }
    
    public String getDefaultConfigFile(){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        if(store != null){
            return store.getDefaultString("NATstyle_CONFIG_FILE");
        }
        // Fallback when there is no store: no configuration file.
        return "";
    }
    
    public void saveDefaultConfigFile(String defaultConfigFile){
        IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();
        store.setValue("NATstyle_CONFIG_FILE", defaultConfigFile);
    }

	/**
	 * Checker nodes are labelled with their name and check-type nodes with their description.
	 * Anything else falls back to the default label text.
	 */
	protected LabelProvider createTreeLabelProvider() {
		return new LabelProvider() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org
			 * .eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object
			 * ) Get the text value to show in the Viewer for the specified
			 * node item
			 */
			@Override
			public String getText(Object element) {

				if (element instanceof NATstyleCheckerImpl) {
					NATstyleCheckerImpl naTstyleCheckerSource = (NATstyleCheckerImpl) element;
					return naTstyleCheckerSource.getName();
				}
				if (element instanceof ENATstyleCheckType) {
					ENATstyleCheckType uCheckType = (ENATstyleCheckType) element;
					return uCheckType.getDescription();
				}

				return super.getText(element);
			}
		};
	}

	/**
	 * Only checker nodes report a checked state, taken from isEnabled. Every other node reports
	 * unchecked, and no node is ever shown grayed by this provider.
	 */
	protected ICheckStateProvider createTreeCheckStateProvider() {
		return new ICheckStateProvider() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.ICheckStateProvider#isGrayed(java.
			 * lang.Object ) Return false for all nodes
			 */
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.ICheckStateProvider#isChecked(Java.
			 * lang.Object ) Selection state to display for the considered
			 * element
			 */
			@Override
			public boolean isChecked(Object element) {
				if (element instanceof NATstyleCheckerImpl) {
					NATstyleCheckerImpl naTstyleCheckerSource = (NATstyleCheckerImpl) element;
					return naTstyleCheckerSource.isEnabled();
				}
				return false;
			}
		};
	}

	/**
	 * Returns the path field's text after CxValidations.getValidatedFilePath. Callers call isEmpty
	 * or length on the result directly.
	 */
	private String getDefaultFilePath() {
		return CxValidations.getValidatedFilePath(this.defaultFile.getText());
	}
}
