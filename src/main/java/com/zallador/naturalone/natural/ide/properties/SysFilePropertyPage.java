package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.ISysFile;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.math.BigInteger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Display-only property page listing a server's sysfile data in tabs. A mainframe gets work files
 * and print files; other servers get work files, reports and logical devices. Every column header
 * sorts its table on click.
 */
public class SysFilePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    private ISysFile sysFileProperties;
    private INdvRoot origRootNode;
    private IPalProperties palProperties;
    private boolean origConnected;

    private String errorMessage;
    private int errorMessageType = IMessageProvider.ERROR;
    private int debugLevel;
    /**
     * Static, so the flag is shared by every instance of this page. It is recomputed at the start
     * of each createContents, and the rest of that call relies on it.
     */
    private static boolean mainframe;

    private Workfile allWorkfiles[] = null;
    private Workfile allPrintfiles[] = null;
    private Report allReports[] = null;
    private Device allDevices[] = null;

    private Composite panel;

    private TableViewer tableViewer1;
    private TableViewer tableViewer2;
    private TableViewer tableViewer3;
    private Table[] table;
    
    private String[] columnNameWorkMF;
    private int[] columnWidthWorkMF;
    private int[] columnAlignmentWorkMF;
    private String[] columnNamePrintMF;
    private int[] columnWidthPrintMF;
    private int[] columnAlignmentPrintMF;
    
    private String[] columnNameWorkOS;
    private int[] columnWidthWorkOS;
    private int[] columnAlignmentWorkOS;
    private String[] columnNameReportOS;
    private int[] columnWidthReportOS;
    private int[] columnAlignmentReportOS;
    private String[] columnNameDeviceOS;
    private int[] columnWidthDeviceOS;
    private int[] columnAlignmentDeviceOS;
    
    private static final String TAB_WORK_FILES = Messages.SysFilePropertyPage_Tab_WorkFiles;
    private static final String TAB_PRINT_FILES = Messages.SysFilePropertyPage_Tab_PrintFiles;
    private static final String TAB_REPORTS = Messages.SysFilePropertyPage_Tab_Reports;
    private static final String TAB_LOGICAL_DEVICES = Messages.SysFilePropertyPage_Tab_LogicalDevices;
    private static final String COLUMN_WORK_FILE_NUMBER = Messages.SysFilePropertyPage_Column_WorkFileNumber;
    private static final String COLUMN_WORK_FILE_NAME = Messages.SysFilePropertyPage_Column_WorkFileName;
    private static final String COLUMN_TYPE = Messages.SysFilePropertyPage_Column_Type;
    private static final String COLUMN_RECORD_FORMAT = Messages.SysFilePropertyPage_Column_RecordsFormat;
    private static final String COLUMN_LOGICAL_RECORD_LENGTH = Messages.SysFilePropertyPage_Column_LogicalRecordLength;
    private static final String COLUMN_BLOCKSIZE = Messages.SysFilePropertyPage_Column_Blocksize;
    private static final String COLUMN_STATUS = Messages.SysFilePropertyPage_Column_Status;
    private static final String COLUMN_DYNAMIC_PARAMETER_SPECIFICATION = Messages.SysFilePropertyPage_Column_DynamicParameterSpecification;
    private static final String COLUMN_PRINT_FILE_NUMBER = Messages.SysFilePropertyPage_Column_PrintFileNumber;
    private static final String COLUMN_PRINT_FILE_NAME = Messages.SysFilePropertyPage_Column_PrintFileName;
    private static final String COLUMN_REPORT_NUMBER = Messages.SysFilePropertyPage_Column_ReportNumber;
    private static final String COLUMN_LOGICAL_DEVICE = Messages.SysFilePropertyPage_Column_LogicalDevice;
    private static final String COLUMN_PRINTER_PROFILE = Messages.SysFilePropertyPage_Column_PrinterProfile;
    private static final String COLUMN_PHYSICAL_DEVICE = Messages.SysFilePropertyPage_Column_PhysicalDevice;
	private static final String COLUMN_METHOD = Messages.SysFilePropertyPage_Column_Method;
	private static final String COLUMN_TARGET = Messages.SysFilePropertyPage_Column_Target;
	private static final String COLUMN_ROWS = Messages.SysFilePropertyPage_Column_Rows;
	private static final String COLUMN_COLUMNS = Messages.SysFilePropertyPage_Column_Columns;
	private static final String COLUMN_MAXIMUM_PAGES = Messages.SysFilePropertyPage_Column_MaximumPages;
    private static final String TEXT_REPORT_PARAMETERS = Messages.SysFilePropertyPage_Text_ReportParameters;
   
    public IAdaptable getElement() {
        return super.getElement();
    }

    public void setElement(IAdaptable element) {
    	
    	// The element must adapt to INdvRoot. The same object is cast to NdvViewRootNode below, so
    	// the adapter has to return that type.
    	origRootNode = element.getAdapter(INdvRoot.class);
    	boolean isSuccess = true;

    	// initialize not connected
    	origConnected = false; 
    	try {
            palProperties = origRootNode.getPalProperties();
        }
        catch (ConnectionException e) {
            errorMessage = e.getMessage() + " " + e.getCause().getMessage();
            errorMessageType = IMessageProvider.ERROR;
            isSuccess = false;
        }
    	finally {
            // The finally block also runs after the catch; isSuccess is what keeps a failed
            // connection offline. A stored connection warning keeps the page online but shows as a
            // WARNING message.
            if (isSuccess) { // getPalProperties ok
                ConnectionException connectionException = 
                	((NdvViewRootNode) origRootNode) .getConnectionWarningException();
                if (connectionException != null) {
                    errorMessage = connectionException.getMessage() 
                    	+ " " + connectionException.getCause().getMessage();
                    errorMessageType = IMessageProvider.WARNING;
                }
                // we are online
                origConnected = true; 
            }    		
    	}
      	// Being online is withdrawn again when the sysfile cannot be read or the server reports a
      	// Natural error. The page then uses the mainframe layout with empty tables.
      	if (origConnected) {    		
   			// get Sysfile properties from valid connection
   			INdvUtilities natTarget = element.getAdapter(INdvUtilities.class);
			sysFileProperties = natTarget.getSysFile();	
			if (sysFileProperties == null) {
				// cannot access sysfile 
				origConnected = false;
			}   
			else if (sysFileProperties.getNatError() != 0) {
				// some error occurred on the server
                IStatus status = null;
                int errorNum;
                // get abs value
                if ((errorNum = sysFileProperties .getNatError()) < 0) {
                	errorNum *= -1;
                }
                status = FeedBack.getErrorStatus(sysFileProperties.getNatShortErrorText(), new Exception());
 
                String shortText = Messages.SysFilePropertyPage_ErrorText_NaturalRuntimeError + " " + errorNum + " "
                		+ Messages.SysFilePropertyPage_ErrorText_OnServer;
                // This dialog appears while the element is being set, before the page content
                // exists. errorMessage is not set in this branch, so the page itself shows no
                // message for it.
                FeedBack.displayError(Messages.SysFilePropertyPage_ErrorTitle_Error_ReadServerData,
                	shortText, status);
                origConnected = false;
			}
        }
        // The page only displays data, so Default and Apply are removed. This has to happen before
        // the controls are created.
        noDefaultAndApplyButton();


        super.setElement(element);
    }

    public String getDescription() {

        return super.getDescription();
    }

    protected Control createContents(Composite parent) {
    	
    	// initialize numbers of files   
    	int numWorkfiles = 0; // Tab Work Files
    	int numPrintfiles = 0; // Tab Print Files
    	int numReports = 0; // Tab Reports
    	int numDevices = 0; // Tab Logical Devices
    	
    	String[] sysfileData = null;
      	String[] strTabItem = {TAB_WORK_FILES, TAB_PRINT_FILES, TAB_REPORTS, TAB_LOGICAL_DEVICES};

            
        // Associate a window with a context-sensitive help context
        PlatformUI.getWorkbench().getHelpSystem()
        	.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90006");
  
        // Check, if server is a mainframe or not
    	if (origConnected) { // we are connected and can ask server platform
        	// Only the exact machine class "MAINFRAME" selects the two-tab layout; any other value
        	// gives the three-tab layout.
        	if (sysFileProperties.getMachineClass().equals("MAINFRAME")) {
        		mainframe = true;
        	}
        	else {
        		mainframe = false;
        	}
    	}
    	else { // not connected: default to the mainframe layout
    		// Without a connection nothing is read from the server. The two mainframe tabs stay
    		// empty and only the stored message is shown.
    		mainframe = true;
    	}

        panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 9;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);

        // create tab folder
        // for a mainframe the tabulator-Order is:
        // 1. Work Files, 2. Print Files
        // for a nonmainframe the tabulator-Order is:
        // 1. Work Files, 2. Reports, 3. Logical Devices          
        
        TabFolder tabFolder = new TabFolder(panel, SWT.TOP); 
    	GridData gridDataFolder = new GridData(SWT.FILL, SWT.FILL, true, true);
    	gridDataFolder.heightHint = 300; // Height of tab folder        
    	gridDataFolder.widthHint = 550; // Width of tab folder        
        tabFolder.setLayoutData(gridDataFolder);
        tabFolder.setLayout(new GridLayout());
 	   
    	// Sized for the non-mainframe case. On a mainframe index 2 stays null, as do compTable[2],
    	// table[2] and tableViewer3.
    	TabItem[] tabItem = new TabItem[3];
    	if (mainframe) {
        	tabItem[0] = new TabItem(tabFolder, SWT.BORDER);
        	tabItem[0].setText(strTabItem[0]); // Tab Work Files 
        	tabItem[1] = new TabItem(tabFolder, SWT.BORDER);
        	tabItem[1].setText(strTabItem[1]); // Tab Print Files
    	}
    	else {
        	tabItem[0] = new TabItem(tabFolder, SWT.BORDER);
        	tabItem[0].setText(strTabItem[0]); // Tab Work Files
        	tabItem[1] = new TabItem(tabFolder, SWT.BORDER);
        	tabItem[1].setText(strTabItem[2]); // Tab Reports
        	tabItem[2] = new TabItem(tabFolder, SWT.BORDER);
        	tabItem[2].setText(strTabItem[3]); // Tab Logical Devices
    	}
    	   
    	// one composite per tab item, each holding a table viewer
    	Composite[] compTable = new Composite[3];
    	// Composite for Tab Work Files
    	compTable[0] = new Composite(tabFolder, SWT.NONE);
    	GridData gridDataGroup1 = new GridData();
    	compTable[0].setLayoutData(gridDataGroup1);
    	GridLayout gridLayoutGroup1 = new GridLayout();
    	gridLayoutGroup1.marginWidth = 10;
    	gridLayoutGroup1.marginHeight = 10;
    	compTable[0].setLayout(gridLayoutGroup1);
    	
    	// Composite for Tab Print Files (mainframe) or Reports (non-mainframe)
    	compTable[1] = new Composite(tabFolder, SWT.NONE);
    	GridData gridDataGroup2 = new GridData();
    	compTable[1].setLayoutData(gridDataGroup2);
    	GridLayout gridLayoutGroup2 = new GridLayout();
    	gridLayoutGroup2.marginWidth = 10;
    	gridLayoutGroup2.marginHeight = 10;
    	// On non-mainframe the second tab holds the reports table across both columns. Below it
    	// sit the parameters label and value side by side.
    	if (!mainframe) { // 2 columns for the report parameters label and value
    		gridLayoutGroup2.numColumns = 2;
			gridLayoutGroup2.horizontalSpacing = 10;
			gridLayoutGroup2.verticalSpacing = 20;    		
    	}
    	compTable[1].setLayout(gridLayoutGroup2);
    	
    	if (!mainframe) { // add tab Logical Devices
    		// Composite for Tab Logical Devices
    		compTable[2] = new Composite(tabFolder, SWT.NONE);
    		GridData gridDataGroup3 = new GridData();
    		compTable[2].setLayoutData(gridDataGroup3);
    		GridLayout gridLayoutGroup3 = new GridLayout();
    		gridLayoutGroup3.marginWidth = 10;
    		gridLayoutGroup3.marginHeight = 10;
    		compTable[2].setLayout(gridLayoutGroup3);
    	} 
    	
        // set composite table to tabitem
    	if (mainframe) {
	       	tabItem[0].setControl(compTable[0]);
	       	tabItem[1].setControl(compTable[1]);
    	}
    	else {
	       	tabItem[0].setControl(compTable[0]);
	       	tabItem[1].setControl(compTable[1]);
	       	tabItem[2].setControl(compTable[2]);		
    	}
        
    	
        // generate new table array
    	//      [0] for Tab Work Files
    	//      [1] for Tab Print Files on Mainframe
    	//                    Reports if non-Mainframe
    	//      [2] for Tab Logical Devices on non-mainframe
        table = new Table[3]; 
     
    	// Tab Work Files       
	    tableViewer1 = new TableViewer(compTable[0], SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);        
        table[0] = tableViewer1.getTable();
        table[0].setHeaderVisible(true);
        table[0].setLinesVisible(true);
        GridData gridDataTable1 = new GridData(SWT.FILL, SWT.FILL, true, true); // fill grid
        table[0].setLayoutData(gridDataTable1);
        table[0].setLayout(new GridLayout());
        
    	// Tab Print Files (on Mainframe) | Reports (on non-Mainframe)
	    tableViewer2 = new TableViewer(compTable[1], SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);        
        table[1] = tableViewer2.getTable();
        table[1].setHeaderVisible(true);
        table[1].setLinesVisible(true);
        GridData gridDataTable2 = new GridData(SWT.FILL, SWT.FILL, true, true); // fill grid
        if (!mainframe) {
        	gridDataTable2.horizontalSpan = 2; // table spans both columns, parameters follow below
        }
        table[1].setLayoutData(gridDataTable2);
        table[1].setLayout(new GridLayout());
       	
    	// more Tables on non-Mainframe Tab Logical Devices
    	if (!mainframe) {	           
			tableViewer3 = new TableViewer(compTable[2], SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);        
		    table[2] = tableViewer3.getTable();
		    table[2].setHeaderVisible(true);
		    table[2].setLinesVisible(true);
	        GridData gridDataTable3 = new GridData(SWT.FILL, SWT.FILL, true, true); // fill grid
	        table[2].setLayoutData(gridDataTable3);
	        table[2].setLayout(new GridLayout());
    	}
    	
      	// Define table headlines
    	//   a) TableColumn tableColumn = new TableColumn(table[n], alignment[i]) generates the column
    	//   b) tableColumn.setText(name[i]) adds the heading
    	//   c) new TableColumnSorter(viewer, tableColumn, i) makes the column header a sort button,
    	//      cSorter.setSorter(cSorter, NONE) starts without sorting
    	
        columnNameWorkMF = new String[] {COLUMN_WORK_FILE_NUMBER, COLUMN_WORK_FILE_NAME, COLUMN_TYPE, 
  	        COLUMN_RECORD_FORMAT, COLUMN_LOGICAL_RECORD_LENGTH, COLUMN_BLOCKSIZE, COLUMN_STATUS, 
    	    COLUMN_DYNAMIC_PARAMETER_SPECIFICATION };
	    // Width and alignment arrays pair by position with the name array above and must keep its
	    // length. The loops index all three with the same position.
	    columnWidthWorkMF = new int[] {100, 90, 60, 60, 60, 60, 80, 250};
	    columnAlignmentWorkMF = new int[] { SWT.LEFT, SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.CENTER, 
	    	  SWT.CENTER, SWT.CENTER, SWT.LEFT };
        columnNamePrintMF = new String[] {COLUMN_PRINT_FILE_NUMBER, COLUMN_PRINT_FILE_NAME, COLUMN_TYPE, 
	        COLUMN_RECORD_FORMAT, COLUMN_LOGICAL_RECORD_LENGTH, COLUMN_BLOCKSIZE, COLUMN_STATUS, 
	    	COLUMN_DYNAMIC_PARAMETER_SPECIFICATION };
	    columnWidthPrintMF = new int[] {100, 90, 60, 60, 60, 60, 80, 250};
	    columnAlignmentPrintMF = new int[] { SWT.CENTER, SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.CENTER, 
	    	  SWT.CENTER, SWT.CENTER, SWT.LEFT };
        columnNameWorkOS = new String[] {COLUMN_WORK_FILE_NUMBER, COLUMN_WORK_FILE_NAME,  
  	       	COLUMN_TYPE };
	    columnWidthWorkOS = new int[] {100, 130, 100};
	    columnAlignmentWorkOS = new int[] { SWT.CENTER, SWT.LEFT, SWT.LEFT };
        columnNameReportOS = new String[] {COLUMN_REPORT_NUMBER, COLUMN_LOGICAL_DEVICE, 
        	COLUMN_PRINTER_PROFILE, COLUMN_PHYSICAL_DEVICE };
	    columnWidthReportOS = new int[] {100, 100, 100, 160};
	    columnAlignmentReportOS = new int[] { SWT.CENTER, SWT.LEFT, SWT.LEFT, SWT.LEFT };  		    
        columnNameDeviceOS = new String[] {COLUMN_LOGICAL_DEVICE, COLUMN_METHOD, 
        	COLUMN_TARGET, COLUMN_ROWS, COLUMN_COLUMNS, COLUMN_MAXIMUM_PAGES, COLUMN_PHYSICAL_DEVICE };
	    columnWidthDeviceOS = new int[] {100, 60, 60, 55, 55, 90, 150};
	    columnAlignmentDeviceOS = new int[] { SWT.CENTER, SWT.CENTER, SWT.CENTER, 
	    	  SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.LEFT };

        // Each loop index is also the column index passed to the sorter and the label provider, so
        // column order here must match the case numbers in the providers.
        if (mainframe) {  
	        for (int j = 0; j < columnNameWorkMF.length; j++) {
	    	    TableColumn tableColumn = new TableColumn(table[0], columnAlignmentWorkMF[j]);
	    	    tableColumn.setText(columnNameWorkMF[j]);
	    	    tableColumn.setWidth(columnWidthWorkMF[j]);
	    	    tableColumn.setMoveable(true);
	    	    TableColumnSorter cSorter = new TableColumnSorter(tableViewer1, tableColumn, j);
	    	    // Every column starts unsorted, which also clears the table's sort indicator and
	    	    // comparator.
	    	    cSorter.setSorter(cSorter, TableColumnSorter.NONE);
	        }
	        for (int j = 0; j < columnNamePrintMF.length; j++) {
	    	    TableColumn tableColumn = new TableColumn(table[1], columnAlignmentPrintMF[j]);
	    	    tableColumn.setText(columnNamePrintMF[j]);
	    	    tableColumn.setWidth(columnWidthPrintMF[j]);
	    	    tableColumn.setMoveable(true);
	    	    TableColumnSorter cSorter = new TableColumnSorter(tableViewer2, tableColumn, j);
	    	    cSorter.setSorter(cSorter, TableColumnSorter.NONE);
	        }           
        }
        else { // generate columns not on mainframe
		    // Non-mainframe work files show only the first three columns, which
		    // WorkFileLabelProvider maps to number, name and type.
		    for (int i = 0; i < columnNameWorkOS.length; i++) {
		        TableColumn tableColumn = new TableColumn(table[0], columnAlignmentWorkOS[i]);
		    	tableColumn.setText(columnNameWorkOS[i]);
		        tableColumn.setWidth(columnWidthWorkOS[i]);
		        tableColumn.setMoveable(true);
		        TableColumnSorter cSorter = new TableColumnSorter(tableViewer1, tableColumn, i);
	    	    cSorter.setSorter(cSorter, TableColumnSorter.NONE);
		    }
	        for (int i = 0; i < columnNameReportOS.length; i++) {
			    TableColumn tableColumn = new TableColumn(table[1], columnAlignmentReportOS[i]);
			    tableColumn.setText(columnNameReportOS[i]);
			    tableColumn.setWidth(columnWidthReportOS[i]);
			    tableColumn.setMoveable(true);
			    TableColumnSorter cSorter = new TableColumnSorter(tableViewer2, tableColumn, i);
	    	    cSorter.setSorter(cSorter, TableColumnSorter.NONE);
		    }
	        for (int i = 0; i < columnNameDeviceOS.length; i++) {
			    TableColumn tableColumn = new TableColumn(table[2], columnAlignmentDeviceOS[i]);
			    tableColumn.setText(columnNameDeviceOS[i]);
			    tableColumn.setWidth(columnWidthDeviceOS[i]);
			    tableColumn.setMoveable(true);
			    TableColumnSorter cSorter = new TableColumnSorter(tableViewer3, tableColumn, i);
	    	    cSorter.setSorter(cSorter, TableColumnSorter.NONE);
		    }
        }

        // set label and content providers for the table viewers
        //   mainframe:     (a) tableViewer1 work files, (b) tableViewer2 print files
        //   non-mainframe: (a) tableViewer1 work files, (b) tableViewer2 reports, (c) tableViewer3 logical devices

        if (mainframe) {
	        tableViewer1.setLabelProvider(new WorkFileLabelProvider());
	        tableViewer1.setContentProvider(new ArrayContentProvider());
	        tableViewer2.setLabelProvider(new WorkFileLabelProvider());
	        tableViewer2.setContentProvider(new ArrayContentProvider());
        }
        else {  // __NON-MAINFRAMEs__
	        tableViewer1.setLabelProvider(new WorkFileLabelProvider());
	        tableViewer1.setContentProvider(new ArrayContentProvider());
	        tableViewer2.setLabelProvider(new ReportLabelProvider());
	        tableViewer2.setContentProvider(new ArrayContentProvider());
	        tableViewer3.setLabelProvider(new DeviceLabelProvider());
	        tableViewer3.setContentProvider(new ArrayContentProvider());
        }

        if (origConnected) {
        	       // we are connected and can evaluate server information 
        	       // from sysfile extraction routines
    	   debugLevel =  sysFileProperties.getDebugLevel();
           numWorkfiles = sysFileProperties.getNumberWorkFiles();
    	   // A debug level above 8000 traces the server data to standard output.
    	   if (debugLevel > 8000) {
    		   System.out.println(">>> Start Test SYSFILE (in SysFilePropertyPage.java) <<<)");
    		   System.out.println("Number of work files found: " + numWorkfiles);
    	   }

        // With zero work files the viewer gets no input and the table stays empty.
        if (numWorkfiles > 0) {            
            allWorkfiles = new Workfile[numWorkfiles];

            for (int i = 0; i < numWorkfiles; i++) {
            	sysfileData = sysFileProperties.getWorkFileData(i);
                // Only rows with exactly ten fields are filled. Any other length leaves that slot
                // null in the array handed to the viewer.
                if (sysfileData.length == 10) { // complete sysfile-data only
                	if (debugLevel > 8000) {
                		System.out.println(sysfileData[0] + " " + sysfileData[1] + " " + sysfileData[2] + " " + 
                				   sysfileData[3] + " " + sysfileData[4] + " " + sysfileData[5] + " " + sysfileData[6] + " " + 
                				   sysfileData[7] + " " + sysfileData[8] + " " + sysfileData[9]);
                	}                	
                		// Field order follows the Workfile constructor, so sysfileData[1] is the
                		// type and [2] the name. Fields [7] and [8] are stored but have no column.
                		allWorkfiles[i] = (new Workfile(sysfileData[0],sysfileData[1],sysfileData[2],sysfileData[3],
                				         sysfileData[4],sysfileData[5],sysfileData[6],sysfileData[7],sysfileData[8],sysfileData[9]));
                }
            }            
            if (debugLevel > 8000) {
            	System.out.println("Number Workfiles " + numWorkfiles);                
            }
            
            tableViewer1.setInput(allWorkfiles);            
        }
            
      	// add Tab Print Files or Reports                 
    	if (mainframe) {                
    	     // take the Printfiles 
    	     numPrintfiles = sysFileProperties.getNumberPrintFiles();
    		 if (debugLevel > 8000) {
    			 System.out.println(">>> Start Test SYSFILE (in SysFilePropertyPage.java) <<<)");
    			 System.out.println("Number of print files found: " + numPrintfiles);
    		 }            
        
             if (numPrintfiles > 0) {                
               allPrintfiles = new Workfile[numPrintfiles];
                
               for (int i = 0; i < numPrintfiles; i++) {                
            	   sysfileData = sysFileProperties.getPrintFileData(i);
                   if (sysfileData.length == 10) { // complete sysfile-data only
                	   if (debugLevel > 8000) {
                		   System.out.println(sysfileData[0] + " " + sysfileData[1] + " " + sysfileData[2] + " " + 
                				   			  sysfileData[3] + " " + sysfileData[4] + " " + sysfileData[5] + " " + sysfileData[6] + " " + 
                				   			  sysfileData[7] + " " + sysfileData[8] + " " + sysfileData[9]);
                	   }                	
                	   // Print files reuse Workfile and WorkFileLabelProvider, so the same
                	   // ten-field layout and column mapping apply.
                	   allPrintfiles[i] = (new Workfile(sysfileData[0],sysfileData[1],sysfileData[2],sysfileData[3],
                				   			 sysfileData[4],sysfileData[5],sysfileData[6],sysfileData[7],sysfileData[8],sysfileData[9]));
                }
            }
            
            if (debugLevel > 8000) {
            	System.out.println("Number Printfiles " + numPrintfiles);                
            }

            tableViewer2.setInput(allPrintfiles);
        }
    }
    	else { // create tab 2. Reports (on non-mainframe), if available
        	
     	    // take the Reports   
        	numReports = sysFileProperties.getNumberReports();
    	    if (debugLevel > 8000) {
    	    	System.out.println(">>> Start Test SYSFILE (in SysFilePropertyPage.java) <<<)");
    	   		System.out.println("Number of reports found: " + numReports);
    	    }     	
        
        	if (numReports > 0) {         
                allReports = new Report[numReports];
                for (int i = 0; i < numReports; i++) {        
                	sysfileData = sysFileProperties.getReportData(i);
                	if (sysfileData.length == 3) { // the report's position number is
                		                           // added as fourth item
                		if (debugLevel > 8000) {
                	        System.out.println(sysfileData[0] + " " + sysfileData[1] + " " + sysfileData[2]);  
                		}
                		// The report number is the zero-based loop index, not a server value: the
                		// third report shows "2". A row with another field count leaves its slot
                		// null but still uses up its index.
                		allReports[i] = new Report(Integer.toString(i), sysfileData[0], sysfileData[1], sysfileData[2]);
                	}
                }              
                if (debugLevel > 8000) {
                	System.out.println("Number Reportfiles " + numReports);                
                }

                tableViewer2.setInput(allReports);
            }   

        	// add Report Parameters label and the parameters text
        	Label reportLabel = new Label(compTable[1],SWT.NONE);
    		// These two labels fill the row beneath the reports table. They are added even when no
    		// reports exist.
    		reportLabel.setText(TEXT_REPORT_PARAMETERS);
            reportLabel.setVisible(true);
     		Label reportParameter = new Label(compTable[1],SWT.NONE);
 	        reportParameter.setText(sysFileProperties.getReportParameter());
    		GridData gridDataReport = new GridData(GridData.FILL_HORIZONTAL);
            reportParameter.setLayoutData(gridDataReport);
    		
    	   // take the Logical Devices
      	   numDevices = sysFileProperties.getNumberDevices();
    	   if (debugLevel > 8000) {
    		   System.out.println(">>> Start Test SYSFILE (in SysFilePropertyPage.java) <<<)");   
        	   System.out.println("Number of devices found: " + numDevices);
    	   }
           
           if (numDevices > 0) {         
               allDevices = new Device[numDevices];
               for (int i = 0; i < numDevices; i++) {        
                   sysfileData = sysFileProperties.getDeviceData(i);
                   if (sysfileData.length == 7) {
                       if (debugLevel > 8000) {
                    	   System.out.println(sysfileData[0] + " " + sysfileData[1] + " " + sysfileData[2] + " " + sysfileData[3] + " " + 
                             	   			  sysfileData[4]+ " " + sysfileData[5]+ " " + sysfileData[6]);                	
                	   }
                	   // Constructor order puts the physical device at [1] and the driver at [3].
                	   // DeviceLabelProvider reorders them into the column order logical, method,
                	   // target, rows, columns, pages, physical.
                	   allDevices[i] = new Device(sysfileData[0],sysfileData[1],sysfileData[2],sysfileData[3],
                			   					  sysfileData[4],sysfileData[5],sysfileData[6]);                	   
                   }
               }               
               if (debugLevel > 8000) {
                   System.out.println("Number Devices" + numDevices);                
               }
               tableViewer3.setInput(allDevices); 
           }                             
        }
    	}  // end of connected op-sys transactions

        // errorMessage stays null when nothing went wrong, which clears the message area. A
        // connection warning shows with WARNING type.
        setMessage(errorMessage, errorMessageType);

        return panel;
    }
    
    /*
     *  Work file label provider class
     */
 	private static class WorkFileLabelProvider extends LabelProvider implements
 		ITableLabelProvider {
 		
 		public Image getColumnImage(Object element, int columnIndex) {
 			return null;
 		}
 		
 		public String getColumnText(Object element, int index) {
 			if (element instanceof Workfile) {
 				Workfile workfile = (Workfile) element;
 				
 				switch (index) {
 				case 0: // Work/Print File Number
					return workfile.workfileNumber;
				case 1: // Work/Print File Name
					return workfile.workfileName;
				case 2: // Type
					return workfile.workfileType;
				case 3: // Record Format
					return workfile.workfileRecordFormat;
				case 4: // Record Length
					return workfile.workfileRecordLength;
				case 5: // Blocksize
					return workfile.workfileBlockSize;
				case 6: // Status
					return workfile.workfileStatus;
				// Index 7 and any higher index land here. A non-mainframe work table never asks
				// for it, since it has three columns.
				default: // Parameter Assignment
					return workfile.workfileParameters;
 				}
 			}
 			// Null slots and other element types render as empty text, which the sorter then
 			// compares as strings.
 			return ""; //$NON-NLS-1$
 		}
 	}
 		
    /*
     *  Workfile for <strong>Tab Work Files Information in Table A</strong>
     *  workfile class
     */
    private static class Workfile {

        /** The workfile number */
        private String workfileNumber;

        /** The workfile type */
        private String workfileType;
        /** The workfile name */
        private String workfileName;

        /** The workfile record format */
        private String workfileRecordFormat;

        /** The workfile record length */
        private String workfileRecordLength;

        /** The workfile blocksize */
        private String workfileBlockSize;

        /** The workfile status */        
        private String workfileStatus;
        
        /** The workfile open option */        
        private String workfileOpenOption;

        /** The workfile close option */        
        private String workfileCloseOption;

        /** The workfile parameters */
        private String workfileParameters;

        /**
         * Instantiates a new workfile.
         * 
         * @param workfileNumber
         *        the workfileNumber
         * @param workfileType
         *        the workfile type
         * @param workfileName
         *        the workfile name
         * @param workfileRecordFormat
         *        the workfile record format
         * @param workfileRecordLength
         *        the workfile record length
         * @param workfileBlockSize
         *        the workfile blocksize
         * @param workfileStatus
         *        the workfile status
         * @param workfileOpenOption
         *        the workfile open option
         * @param workfileCloseOption
         *        the workfile close option
         * @param workfileParameters
         *        the workfile parameters
         */
        private Workfile(String workfileNumber, String workfileType, String workfileName, 
        	String workfileRecordFormat, String workfileRecordLength, String workfileBlockSize, 
        	String workfileStatus, String workfileOpenOption, String workfileCloseOption, 
        	String workfileParameters) {
            this.workfileNumber = workfileNumber;
            this.workfileType = workfileType;
            this.workfileName = workfileName;
            this.workfileRecordFormat = workfileRecordFormat;
            this.workfileRecordLength = workfileRecordLength;
            this.workfileBlockSize = workfileBlockSize;
            this.workfileStatus = workfileStatus;
            this.workfileOpenOption = workfileOpenOption;
            this.workfileCloseOption = workfileCloseOption;
            this.workfileParameters = workfileParameters;
        }
    }
 	
    /*
	 * Report label provider class
    */
	private static class ReportLabelProvider extends LabelProvider implements
		ITableLabelProvider {
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
		public String getColumnText(Object element, int index) {
			if (element instanceof Report) {
				Report report = (Report) element;
				
				switch (index) {
				case 0: // Report Number
					return report.reportNumber;
				case 1: // Logical Device
					return report.reportDevice;
				case 2: // Printer Profile
					return report.reportProfile;
				// Index 3 and above map to the physical device.
				default: // Physical Device
					return report.reportPhysicalDevice;
				}
			}
			return ""; //$NON-NLS-1$
		}
	}
	
    /*
     * Report for <strong>Tab Reports Information in Table B</strong>
     * report class
     */
    private static class Report {

        /** The name report number */
       private String reportNumber;

        /** The name device value */
        private String reportDevice;

        /** The name profile value */
        private String reportProfile;

        /** The name physical device value */        
        private String reportPhysicalDevice;
        
        /**
         * Instantiates a new report.
         * 
         * @param reportNumber
         *        the name report number
         * @param reportDevice
         *        the name device value
         * @param reportProfile
         *        the name profile value
         * @param reportPhysicalDevice
         *        the name physical device value
         */
        private Report(String reportNumber, String reportDevice, String reportProfile, String reportPhysicalDevice) {
            this.reportNumber = reportNumber;
            this.reportDevice = reportDevice;
            this.reportProfile = reportProfile;
            this.reportPhysicalDevice = reportPhysicalDevice;
        }
    }
    
	/*
	 * Device label provider class 
	*/
	private static class DeviceLabelProvider extends LabelProvider implements
		ITableLabelProvider {
		
		public Image getColumnImage(Object element, int columnIndex) {
		     return null;
		}
		
		public String getColumnText(Object element, int index) {
			if (element instanceof Device) {
				Device device = (Device) element;
				
				switch (index) {
				case 0: // Logical Device
					return device.deviceLogicalName;
				case 1: // Method
					return device.deviceDriver;
				case 2: // Target
					return device.deviceTarget;
				case 3: // Rows relevant for reports
					return device.deviceRows;
				case 4: // Columns relevant for reports
					return device.deviceColumns;
				case 5: // Maximumpages relevant for reports
					return device.deviceMaximumPages;
				default: // Physical Device
					return device.devicePhysicalName;
				}
			}
			return ""; //$NON-NLS-1$
		}
	}
	
    /**
     * Device for <strong>Tab Logical Devices Information in Table C (non-mainframe)</strong>
     * device class
     */	
	private static class Device {	
		
	/** The name logicaldevice value */
	    private String deviceLogicalName;
	
	    /** The name physicaldevice value */
	    private String devicePhysicalName;
	    
	    /** The name device target value */
	    private String deviceTarget;
	
	    /** The name device driver value */
	    private String deviceDriver;
	
        /** The name rows value for reports */
        private String deviceRows;
	
        /** The name columns value for reports */
        private String deviceColumns;

	    /** The name maximum pages value for reports */
       private String deviceMaximumPages;
	    
	    /**
	     * Instantiates a new logical device.
	     * 
	     * @param deviceLogicalName
	     *        the name of logical device
	     * @param devicePhysicalName
	     *        the name of physical device
	     * @param deviceTarget
	     *        the target name
	     * @param deviceDriver
	     *        the device driver name
	     * @param deviceRows
	     *        the max rows count
	     * @param deviceColumns
	     *        the max columns count
	     * @param deviceMaximumPages
	     *        the max pages count
	     */
	    private Device(String deviceLogicalName, String devicePhysicalName, String deviceTarget, String deviceDriver, 
	    	           String deviceRows, String deviceColumns, String deviceMaximumPages) {
	        this.deviceLogicalName = deviceLogicalName;
	        this.devicePhysicalName = devicePhysicalName;
	        this.deviceTarget = deviceTarget;
	        this.deviceDriver = deviceDriver;
	        this.deviceRows = deviceRows;
	        this.deviceColumns = deviceColumns;
	        this.deviceMaximumPages = deviceMaximumPages;
	    }
	}
	    
	/**
	 * The Class TableColumnSorter is intended to sort a table with mouse buttons.
	*/
	private static class TableColumnSorter extends ViewerComparator {
	    
	        /** The ACS Constant. */
	        private static final int ACS = -1;
	
	        /** The DESC Constant. */
	        private static final int DESC = 1;
	
	        /** The NONE Constant. */
	        private static final int NONE = 0;
	
	        /** The direction. */
	        private int direction = NONE;
	
	        /** The column. */
	        private TableColumn column;
	
	        /** The viewer. */
	        private TableViewer viewer;
	
	        private int columnIndex;
	        /**
	         * Instantiates a new table column sorter.
	         * 
	         * @param viewer
	         *        the viewer
	         * @param column
	         *        the column
	         * @param columnIndex
	         *        the index of the column
	         */
	        private TableColumnSorter(TableViewer viewer, TableColumn column, int columnIndex) {
	            // Every column gets its own sorter and listener on a shared viewer. The viewer's
	            // current comparator tells which column is active.
	            this.column = column;
	            this.viewer = viewer;
	            this.columnIndex = columnIndex;
	
	         /*
	          * It adds knowledge to the column on how to react to events
	          */
	            this.column.addSelectionListener(new SelectionAdapter() {
	                public void widgetSelected(SelectionEvent e) {
	                    // Is the sorter employed by viewer?
	                    if (TableColumnSorter.this.viewer.getComparator() != null) {
	                        //Changes the direction if this TableViewer uses this sorter
	                        if (TableColumnSorter.this.viewer.getComparator() == TableColumnSorter.this) {
	                            int tdirection = TableColumnSorter.this.direction;
	                            // While this sorter is active, clicks cycle ascending, then
	                            // descending, then unsorted. NONE needs no case, because reaching
	                            // NONE removes the comparator and the next click takes the outer
	                            // else path.
	                            switch (tdirection) {
	                            
	                            case ACS:
	                                setSorter(TableColumnSorter.this, DESC);
	                                break;
	                            case DESC:
	                                setSorter(TableColumnSorter.this, NONE);
	                                break;
	                            }
	                            
	                        // The column has been changed - set up direction 
	                        } else {
	                            // Another column's sorter is active, so this column starts again
	                            // at ascending.
	                            setSorter(TableColumnSorter.this, ACS);
	                        }
	                        
	                    // This TableViewer does not use this sorter
	                    } else {
	                    	setSorter(TableColumnSorter.this, ACS);                   	
	                    }
	                }
	            });
	        }
	
	        /**
	         * Sorts the viewer for the given direction.
	         * 
	         * @param sorter
	         *        the sorter
	         * @param direction
	         *        the direction
	         */
	        private void setSorter(TableColumnSorter sorter, int direction) {
	        	
	        	// Set up the direction        	
	            if (direction == NONE) {
	                // Turning sorting off removes the comparator but leaves direction at its last
	                // value. The next click resets it to ACS anyway.
	                column.getParent().setSortColumn(null);
	                column.getParent().setSortDirection(SWT.NONE);
	                viewer.setComparator(null);      		                
	            }
	            else {
	                column.getParent().setSortColumn(column);
	                sorter.direction = direction;
	                // Up or down control column header depending on sort direction
	                if (direction == ACS) {
	                	column.getParent().setSortDirection(SWT.UP); 
	                }
	                else {
	                	column.getParent().setSortDirection(SWT.DOWN); 
	                }
	                // setComparator is skipped when this sorter is already installed, so refresh
	                // is what re-sorts with the changed direction.
	                if (viewer.getComparator() == sorter) {
	                    viewer.refresh();
	                } else {
	                    viewer.setComparator(sorter);
	                }
	            }
	        }
			
	        @Override
			public int compare(Viewer viewer, Object e1, Object e2) {
	        	// direction is -1 for ascending, 1 for descending and 0 for unsorted. doCompare
	        	// already returns the reversed order, so multiplying by -1 gives ascending.
	        	// Example: for "2" and "10", doCompare gives 1 and ascending turns it into -1, so
	        	// "2" sorts first.
	        	return direction * doCompare(viewer, e1, e2);
	        }
	        
	        protected int doCompare(Viewer v, Object e1, Object e2) {
	            // This reads cells through the viewer given to the constructor, not the v
	            // argument, at the column index fixed at construction. That index must match the
	            // case numbers of the viewer's label provider.
	            ITableLabelProvider lp = ((ITableLabelProvider) viewer.getLabelProvider());
	            String str1 = lp.getColumnText(e1, columnIndex);
	            String str2 = lp.getColumnText(e2, columnIndex);
	            // Numbers are compared only when both texts are digits with optional leading
	            // blanks. "12 " with a trailing blank, "-5" or "" make that pair compare as text
	            // instead. Digit runs of any length, such as an eleven-digit value, compare by value.
	            if (str1.equals("") || str2.equals("") || !str1.matches(" *[0-9]+") || !str2.matches(" *[0-9]+")) {
	            	// String comparison needed
	                return str2.compareTo(str1);
	            }	            
	            // Number comparison needed, ignoring leading blanks
	            return new BigInteger(str2.trim()).compareTo(new BigInteger(str1.trim()));
	        }
		}
}
