package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.ISysFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.math.BigInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property section showing the work files, print files, reports and logical
 * devices delivered by the SYSFILE information of the selected Natural root node.
 */
public class SysfilePropertyTab extends AbstractPropertySection 
{
	private INdvRoot ndvViewRootNode;
	private IPalProperties palProperties;
	private ISysFile sysFileProperties;
	private int debugLevel;
	private boolean origConnected;
	private boolean mainframe;
	
	private TableColumn tableColumn; //the table column created last
	
	private CTabFolder tabFolder;
	private CTabItem []tabItem;
	
	private Composite composite;
	
	/** the number of work files in SYSFLE*/
	private int numWorkfiles;
	/** the number of print files in SYSFLE, in case of MAINFRAME machine class */
	private int numPrintfiles;
	/** the number of reports in SYSFLE, in case of not MAINFRAME machine class */
	private int numReports;
	/** the number of devices in SYSFLE, in case of not MAINFRAME machine class */
	private int numDevices;
	
	private Workfile [] allWorkfiles = null;
	private Workfile [] allPrintfiles = null;
	private Report	 [] allReports   = null;
	private Device	 [] allDevices   = null;
	
	/** table viewer for Workfile informations*/
	private TableViewer tableViewer1;
	/** table viewer for print files (MAINFRAME case) or reports (not MAINFRAME case) informations*/
	private TableViewer tableViewer2;
	/** table viewer for devices informations*/
	private TableViewer tableViewer3;
	
	private Table []table;  /// three tables: one for work files, one for files that can be a print file (MAINFRAME case) 
							/// or a report (not MAINFRAME case) and the last one for devices
	
	/** name of columns in case of MAINFRAME machine class for work files*/
	private String []columnNameWorkMF;
	/** width of columns in case of MAINFRAME machine class for work files*/
	private int []columnWidthWorkMF;
	/** alignment of columns in case of MAINFRAME machine class for work files*/
	private int []columnAlignmentWorkMF;
	
	/** name of columns in case of MAINFRAME machine class for print files*/
	private String []columnNamePrintMF;
	/** width of columns in case of MAINFRAME machine class for print files*/
	private int []columnWidthPrintMF;
	/** alignment of columns in case of MAINFRAME machine class for print files*/
	private int []columnAlignmentPrintMF;
	
	/** name of columns in case of not MAINFRAME machine class for work files*/
	private String []columnNameWorkOS;
	/** width of columns in case of not MAINFRAME machine class for work files*/
	private int []columnWidthWorkOS;
	/** alignment of columns in case of not MAINFRAME machine class for work files*/
	private int []columnAlignmentWorkOS;
	
	/** name of columns in case of not MAINFRAME machine class for reports*/
	private String []columnNameReportOS;
	/** width of columns in case of not MAINFRAME machine class for reports*/
	private int []columnWidthReportOS;
	/** alignment of columns in case of not MAINFRAME machine class for reports*/
	private int []columnAlignmentReportOS;
	
	/** name of columns in case of not MAINFRAME machine class for devices*/
	private String []columnNameDeviceOS;
	/** width of columns in case of not MAINFRAME machine class for devices*/
	private int []columnWidthDeviceOS;
	/** alignment of columns in case of not MAINFRAME machine class for devices*/
	private int []columnAlignmentDeviceOS;
	
	@Override
	public void aboutToBeHidden() {
		super.aboutToBeHidden();
	}

	@Override
	public void aboutToBeShown() {
		
		super.aboutToBeShown();
	}
	
	/**
	 * Creates the composite of this property tab page.
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		composite = getWidgetFactory().createFlatFormComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		// This is a single-column wrap layout, and the tab folder created in setInput is its only
		// child.
		layout.numColumns = 1;
		layout.topMargin = 10;
		composite.setLayout(layout);
	}
	
	/**
	 * Refresh the contents of this property tab page. This is called when 
	 * the section needs to be refreshed. Each time there is
	 * a new selection, the currently visible page is refreshed. Also, all
	 * other sections are refreshed after an input change notification from a
	 * section. 
	 */
	@Override
	public void refresh() 
	{
		// Input is only set when the count is positive. With zero entries the newly created viewer
		// has no input and shows an empty table.
		if (numWorkfiles>0)
			tableViewer1.setInput(allWorkfiles);
			
		if (mainframe)
		{
			if (numPrintfiles>0)
				tableViewer2.setInput(allPrintfiles);
		}
		else
		{
			if (numReports>0)
				tableViewer2.setInput(allReports);
			if (numDevices>0)
				tableViewer3.setInput(allDevices);
		}
		
		super.refresh();
	}

	/**
	 * get input: the informations of files, printfiles and devices
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) 
	{
		super.setInput(part, selection);

		// Retrieve the first element from the selection.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof INdvRoot);

		ndvViewRootNode = (INdvRoot)input;
		boolean isSuccess = true;
		// The root counts as connected unless getPalProperties throws a ConnectionException that
		// is not a warning. A warning is ignored and the node stays connected.
		this.origConnected = false;
		try 
		{
			this.palProperties = ndvViewRootNode.getPalProperties();
					
		} catch (ConnectionException e) 
		{
			if (!e.isWarning())
			{
				e.printStackTrace();
				isSuccess =  false;
			}
		} 
		finally 
		{
			if (isSuccess) 
			{
				origConnected = true;
			}
		}
		
		//retrieve informations from sysfle file
		if (origConnected) 
		{	
			// Only nodes implementing INdvUtilities supply SYSFILE data. With no SYSFILE data the
			// tab is treated as unconnected.
			sysFileProperties = null;
			if (ndvViewRootNode instanceof INdvUtilities)
				sysFileProperties = ((INdvUtilities)ndvViewRootNode).getSysFile();
			
			if (sysFileProperties==null)
				origConnected = false;
		}
		
		// Only the machine class "MAINFRAME" selects the two-tab layout with print files. Any
		// other class shows work files, reports and logical devices. When unconnected, the two-tab
		// mainframe layout is used and no data is read.
		if (origConnected)
		{
			if (sysFileProperties.getMachineClass().equals("MAINFRAME"))
				mainframe = true;
			else
				mainframe = false;
		}		
		else
			mainframe = true;
		
		String []strTabItem = {"Work Files","Print Files","Reports","Logical Devices"};
		  
		   if(tabFolder == null)
		   {
			   tabFolder = getWidgetFactory().createTabFolder(composite, SWT.BORDER | SWT.TOP);
		   }
		   
		   //layout of tabFolder (TableWrap) 
		   TableWrapData layoutTabFolder = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL);
		   // The tab folder width is capped at 300 within the wrap layout.
		   layoutTabFolder.maxWidth = 300;
		   tabFolder.setLayoutData(layoutTabFolder);
		   
		   //each table has its tab: one for work files on MAINFRAME and OS system and another 
		   //for print files (MAINFRAME case) or for reports (OS systems)
		   if(tabItem == null)
		   {
			   tabItem = new CTabItem[3];
		   }
		   else if(mainframe)
		   {
			   //the third tab (for devices) is not shown on MAINFRAME
			   if(tabItem[2] != null)
			   {	
				   tabItem[2].dispose();
			   }
		   }
	
		   if (tabItem[0] == null)
		   {
			   tabItem[0] = new CTabItem(tabFolder,SWT.BORDER);
		   }
		   
		   //if mainframe -> first tab (work files)
		   if(mainframe)
		   {
			   tabItem[0].setText(strTabItem[0]);
		   }
		   else  //on OS-system first tab is about work files
		   {
			   tabItem[0].setText(strTabItem[0]);
		   }
		   
		   //if mainframe -> second tab (for print files)
		   if(mainframe)
		   {
			   if(tabItem[1]==null)
			   {
				   tabItem[1] = new CTabItem(tabFolder,SWT.BORDER);
			   }
			   tabItem[1].setText(strTabItem[1]);
		   }
		   else  //on OS-system second tab is about reports
		   {
			   if(tabItem[1]==null)
			   {
				   tabItem[1] = new CTabItem(tabFolder,SWT.BORDER);
			   }
			   tabItem[1].setText(strTabItem[2]);
		   
				// isDisposed() is checked because an earlier mainframe selection may have disposed
				// this item while its reference stayed in the array.
				if (tabItem[2]==null || tabItem[2].isDisposed())
				{
				   tabItem[2] = new CTabItem(tabFolder,SWT.BORDER);
				}
				//on OS-system third tab is about devices
				tabItem[2].setText(strTabItem[3]);
		   }

		   if (table==null)
			   table = new Table[3];
		   for (Table oldTable : table)
			   if (oldTable != null && !oldTable.isDisposed())
				   oldTable.dispose();
		   
		   //the first tab is about work files
		   tableViewer1 = new TableViewer(tabFolder, SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		   table[0] = tableViewer1.getTable();
			
		   table[0].setHeaderVisible(true);
		   table[0].setLinesVisible(true);
		   
		   //the second tab is about print files (in mainframe case) 
		   //and reports (not mainframe case)
		   tableViewer2 = new TableViewer(tabFolder, SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		   
		   
		   table[1] = tableViewer2.getTable();
		  
		   table[1].setHeaderVisible(true);
		   table[1].setLinesVisible(true);
		   
		   if (!mainframe)
		   {
			   //the third tab is about devices (not mainframe case)
				 tableViewer3 = new TableViewer(tabFolder, SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
				 table[2] = tableViewer3.getTable();
				
				 table[2].setHeaderVisible(true);
				 table[2].setLinesVisible(true);
		   }
		   
		   // A tab item shows only the table assigned through setControl. table[2] is only created
		   // on the OS path.
		   if(mainframe)
		   {
			   tabItem[0].setControl(table[0]);
			   tabItem[1].setControl(table[1]);
		   }else
		   {
			   tabItem[0].setControl(table[0]);
			   tabItem[1].setControl(table[1]);
			   tabItem[2].setControl(table[2]);
		   }
		   
		   
		   // Within each group, the name, width and alignment arrays must have the same length.
		   // The column loops index all three with the same i, and i is also the column index the
		   // sorter passes to the label provider.
		   columnNameWorkMF = new String[] {"Work File Number","Work File Name","Type"};
		   columnWidthWorkMF = new int[] {100,130,80};
		   columnAlignmentWorkMF = new int[] {SWT.CENTER,SWT.LEFT,SWT.CENTER};
		   
		   columnNamePrintMF = new String[] {"Print File Number","Print File Name","Type"};
		   columnWidthPrintMF = new int[] {100,130,80};
		   columnAlignmentPrintMF = new int[] {SWT.CENTER,SWT.LEFT,SWT.CENTER};
			
		   columnNameWorkOS = new String[] {"Work File Number","Work File Name","Type"};
		   columnWidthWorkOS = new int[] {100,130,80};
		   columnAlignmentWorkOS = new int[] {SWT.CENTER,SWT.LEFT,SWT.LEFT};
		   
		   columnNameReportOS = new String[] {"Report Number","Logical Device"};
		   columnWidthReportOS = new int[] {100,100};
		   columnAlignmentReportOS = new int[] {SWT.CENTER,SWT.LEFT};
		   
		   columnNameDeviceOS = new String[] {"Logical Device","Physical Device"};
		   columnWidthDeviceOS = new int[] {100,200};
		   columnAlignmentDeviceOS = new int[] {SWT.CENTER,SWT.LEFT};
				
		   int i;
		   //create all tree columns, set name, width and alignment to each of them. Moreover 
		   //add for each column sorter for set the correct value to be sorted
		   if (mainframe)
		   {
			   for (i=0; i<columnNameWorkMF.length; i++)
			   {
				   tableColumn = new TableColumn( table[0],columnAlignmentWorkMF[i]);
				   tableColumn.setText(columnNameWorkMF[i]);
				   tableColumn.setWidth(columnWidthWorkMF[i]);
				   tableColumn.setMoveable(true);
					  
				   TableColumnSorter cSorter = new TableColumnSorter(tableViewer1, tableColumn, i);
				   // Installing NONE right after creation clears any sort column and comparator on
				   // this viewer, so each newly built table starts unsorted, in input order.
				   cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			   }
				  
			   for (i=0; i<columnNamePrintMF.length; i++)
			   {
				   tableColumn = new TableColumn( table[1],columnAlignmentPrintMF[i]);
				   tableColumn.setText(columnNamePrintMF[i]);	
				   tableColumn.setWidth(columnWidthPrintMF[i]);
				   tableColumn.setMoveable(true);
						  
				   TableColumnSorter cSorter = new TableColumnSorter(tableViewer2, tableColumn, i);
				   cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			   }
		   }
		   else
		   {
			   for (i=0; i<columnNameWorkOS.length; i++)
			   {
				   tableColumn = new TableColumn( table[0],columnAlignmentWorkOS[i]);
				   tableColumn.setText(columnNameWorkOS[i]);
				   tableColumn.setWidth(columnWidthWorkOS[i]);
				   tableColumn.setMoveable(true);
					  
				   TableColumnSorter cSorter = new TableColumnSorter(tableViewer1, tableColumn, i);
				   cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			   }
				  
			   for (i=0; i<columnNameReportOS.length; i++)
			   {
				   tableColumn = new TableColumn( table[1],columnAlignmentReportOS[i]);
				   tableColumn.setText(columnNameReportOS[i]);	
				   tableColumn.setWidth(columnWidthReportOS[i]);
				   tableColumn.setMoveable(true);
						  
				   TableColumnSorter cSorter = new TableColumnSorter(tableViewer2, tableColumn, i);
				   cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			   }
					
			   for (i=0; i<columnNameDeviceOS.length; i++)
			   {
				   tableColumn = new TableColumn( table[2],columnAlignmentDeviceOS[i]);
				   tableColumn.setText(columnNameDeviceOS[i]);
				   tableColumn.setWidth(columnWidthDeviceOS[i]);
				   tableColumn.setMoveable(true);
						  
				   TableColumnSorter cSorter = new TableColumnSorter(tableViewer3, tableColumn, i);
				   cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			   }
		   }
				
		   // Print files reuse WorkFileLabelProvider because they are stored as Workfile rows with
		   // the same three columns.
		   if (mainframe)
		   {
			   tableViewer1.setLabelProvider(new WorkFileLabelProvider());
			   tableViewer1.setContentProvider(new ArrayContentProvider());
			   
			   tableViewer2.setLabelProvider(new WorkFileLabelProvider());
			   tableViewer2.setContentProvider(new ArrayContentProvider());
		   }
		   else
		   {
			   tableViewer1.setLabelProvider(new WorkFileLabelProvider());
			   tableViewer1.setContentProvider(new ArrayContentProvider());
			   
			   tableViewer2.setLabelProvider(new ReportLabelProvider());
			   tableViewer2.setContentProvider(new ArrayContentProvider());
			   
			   tableViewer3.setLabelProvider(new DeviceLabelProvider());
			   tableViewer3.setContentProvider(new ArrayContentProvider());
		   }			 
		
		   String []sysfileData = null;
		   numWorkfiles = numPrintfiles = numReports = numDevices = 0;
		   
		   if (origConnected)
		   {
			   debugLevel = sysFileProperties.getDebugLevel();
			   
			   numWorkfiles = sysFileProperties.getNumberWorkFiles();
			   // A debug level above 8000 turns on console tracing of the SYSFILE contents.
			   if (debugLevel>8000)
			   {
				   System.out.println (">>> Start Test SYSFILE (in SysfilePropertyTab.java) <<<)");
				   System.out.println ("Number of work files found: "+numWorkfiles);
			   }
			   
		   if (numWorkfiles>0)
		   	{
			   allWorkfiles = new Workfile[numWorkfiles];
			   for (i=0; i<numWorkfiles; i++)
			   {
				   sysfileData = sysFileProperties.getWorkFileData(i);
				   // Work file and print file records are expected to hold 10 fields. Only fields
				   // 0, 1 and 2 are used, as number, type and name. A record of any other length
				   // leaves its array slot null.
				   if (sysfileData.length==10)
				   {
					   if(debugLevel > 8000)
				   		{
					 		System.out.println(sysfileData[0]+" "+sysfileData[1]+" "+sysfileData[2]
           				  		+" "+sysfileData[3]+" "+sysfileData[4]+" "+sysfileData[5] 
           				   		+" "+sysfileData[6]+" "+sysfileData[7]+" "+sysfileData[8]
           				   		+" "+sysfileData[9]);
				   		}
					   
					   allWorkfiles[i] = new Workfile(sysfileData[0],sysfileData[1],sysfileData[2]);
				   }
			   }
			   if (debugLevel>8000)
			   {
				   System.out.println  ("Number Workfiles "+ numWorkfiles);
			   }				
		   	}

		   if (mainframe)
		   {
			   numPrintfiles = sysFileProperties.getNumberPrintFiles();
			   if (debugLevel>8000)
			   {
				 System.out.println  ("Number of print files found: "+numPrintfiles);
			   }
			   if (numPrintfiles>0)
			   {
				   allPrintfiles = new Workfile[numPrintfiles];
				   for (i=0; i<numPrintfiles; i++)
				   {
					   sysfileData = sysFileProperties.getPrintFileData(i);
					   if (sysfileData.length==10)
					   {
						   if(debugLevel > 8000)
				           {
				         	System.out.println(sysfileData[0]+" "+sysfileData[1]+" "+sysfileData[2]
           				              +" "+sysfileData[3]+" "+sysfileData[4]+" "+sysfileData[5] 
           				              +" "+sysfileData[6]+" "+sysfileData[7]+" "+sysfileData[8]
           				               +" "+sysfileData[9]);
				           }
					   		allPrintfiles[i] = new Workfile(sysfileData[0],sysfileData[1],sysfileData[2]);
					   }
				   }
			   }
		   	}
		   else
		   {
			   numReports = sysFileProperties.getNumberReports();	
			   if (debugLevel>8000)
			   {
				   System.out.println  ("Number of reports found: "+numReports);
			   }
			   if(numReports>0)
			   {
				   allReports = new Report[numReports];
				   for (i=0; i<numReports; i++)
				   {
					   sysfileData = sysFileProperties.getReportData(i);
					   if (sysfileData.length==3)
					   {
						   if(debugLevel > 8000)
				           { 
				   		   		System.out.println(sysfileData[0]+" "+sysfileData[1]);
				           }
					   		// The report number shown is the zero-based record index, not a value
					   		// from the record. Field 0 holds the logical device, and a record must
					   		// have 3 fields to be used.
					   		allReports[i] = new Report(Integer.toString(i),sysfileData[0]);
					   }
				   }   
			   }			
			   numDevices = sysFileProperties.getNumberDevices();
			   if (debugLevel>8000)
			   {
				    System.out.println  ("Number of devices found: "+numDevices);
			   }
			   if (numDevices>0)
			   {
				   allDevices = new Device[numDevices];
				   for (i=0; i<numDevices; i++)
				   {
					   sysfileData = sysFileProperties.getDeviceData(i);
					   {
						   // Device records must have 7 fields. Fields 0 and 1 become the logical
						   // and physical device names.
						   if (sysfileData.length==7)
						   {
							   if(debugLevel > 8000)
					           {
					         		System.out.println(sysfileData[0]+" "+sysfileData[1]+" "+sysfileData[2]
           				              +" "+sysfileData[3]+" "+sysfileData[4]+" "+sysfileData[5] 
           				               +" "+sysfileData[6]);
					            }
							   
							   allDevices[i] = new Device(sysfileData[0],sysfileData[1]);
						   }
					   }
				   }
			   }
		   }
	  }		
	}

		/**
		 * Each label provider maps a column index to a field of the row object. Any other element
		 * type yields an empty string, which doCompare then compares as text.
		 */
		private static class WorkFileLabelProvider extends LabelProvider implements ITableLabelProvider {
			
			/**
			 * Gets the image for the specified column index.
			 */
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
				
			}
	
			/**
			 * Gets the text for the specified column index.
			 */
			@Override
			public String getColumnText(Object element, int index) {
				if (element instanceof Workfile) {
					Workfile currentColumn = (Workfile) element;
					switch (index) {
					case 0:
						return currentColumn.workfileNumber;
					case 1:
						return currentColumn.workfileName;
					// Every index from 2 upward returns the type, which matches the third column.
					default:
						return currentColumn.workfileType;
					}
				}
				return "";
			}
	
		}
		
		// this class collects all informations shown on each row about a Work file
		// for work data that can be divided into: work file number, 
		//                                         type of opening of that work file
		//                                         file name
		//
		// for print data that can be divided into: print file number, type of 
		//											opening of that work file and  
		//											file name

		private static class Workfile 
		{
			private String workfileNumber;
			private String workfileType;
			private String workfileName;
			
			/**
			 * The argument order is number, type, name, while the table columns show number, name,
			 * type.
			 */
			private Workfile(String workfileNumber, String workfileType, String workfileName) 
			{
				this.workfileNumber = workfileNumber;
				this.workfileType = workfileType;
				this.workfileName = workfileName;
			}
		}
		
		private static class ReportLabelProvider extends LabelProvider
		implements ITableLabelProvider {
	
	/**
		* Gets the image for the specified column index.
	 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
			
		}
	
	/**
	 * Gets the text for the specified column index.
	 */
		@Override
		public String getColumnText(Object element, int index) {
			if (element instanceof Report) {
				Report currentColumn = (Report) element;
				// Index 0 gives the number, and every other index gives the device.
				if (index==0)
					return currentColumn.reportNumber;
				else
					return currentColumn.reportDevice;
			}
				return "";
			}
	
		}
	
		// this class collects all informations shown on each row about reports (only for
		// not MAINFRAME system)
		//
		// for report data that can be divided into: report number, 
		//                                           device 
		
		private static class Report 
		{
			private String reportNumber;
			private String reportDevice;
		
			private Report(String reportNumber, String reportDevice) 
			{
				this.reportNumber = reportNumber;
				this.reportDevice = reportDevice;
			}
		}
		
		private static class DeviceLabelProvider extends LabelProvider
		implements ITableLabelProvider {
	
	/**
	 * Gets the image for the specified column index.
	 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
	
		}
	
	/**
	 * Gets the text for the specified column index.
	 */
		@Override
		public String getColumnText(Object element, int index) {
			if (element instanceof Device) {
				Device currentColumn = (Device) element;
				if (index==0)
					return currentColumn.deviceLogicalName;
				else
					return currentColumn.devicePhysicalName;
			}
				return "";
			}
	
		}
	
		// this class collects all informations shown on each row about devices (only for
		// not MAINFRAME system)
		//
		// for device data that can be divided into: logical name of device,
		//                                           physical name of device
		
		private static class Device 
		{
			private String deviceLogicalName;
			private String devicePhysicalName;
		
			private Device(String deviceLogicalName, String devicePhysicalName) {
				this.deviceLogicalName = deviceLogicalName;
				this.devicePhysicalName = devicePhysicalName;
			}
		}

		// a class that allows us to click on a column to sort different columns
		private static class TableColumnSorter extends ViewerComparator 
		{
	 		/*
	 		 * Sorting order: ACS, DESC or NONE (default value)
	 		 */
	 		private static final int ACS = -1;		//ascending order
			private static final int DESC = 1;		//descending order
			private static final int NONE = 0;		//none order

			private int direction = NONE; //default none order
			
			private TableColumn column;
			private TableViewer viewer;
			
			private int columnIndex; 
				/**
				 * Creates a sorter for the given column and registers it on the column header.
				 * 
				 * @param viewer table viewer 
				 * @param column column n-th
				 * @param columnIndex index of column
				 */
				private TableColumnSorter(TableViewer viewer, TableColumn column, int columnIndex) 
				{
					this.column = column;
					this.viewer = viewer;
					this.columnIndex = columnIndex;
					
					this.column.addSelectionListener(new SelectionAdapter() 
					{
						/*
						 * Behaviour of ascending and descending order: change the sorting, depending
						 * on current state of direction.
						 */
						public void widgetSelected(SelectionEvent e) 
						{
							// Clicking cycles this column through ascending, descending and
							// unsorted. A click while no comparator or another column's sorter is
							// installed always starts at ascending.
							if (TableColumnSorter.this.viewer.getComparator() != null) 
							{
								// if sorter is already used
								if (TableColumnSorter.this.viewer.getComparator() == TableColumnSorter.this) 
								{
									// direction is only written when a non-NONE order is set, so
									// after returning to unsorted it still holds DESC. The
									// getComparator() checks, not this field, decide the next
									// state.
									int tdirection = TableColumnSorter.this.direction;
									
									if (tdirection == ACS) // change from ascending order to descending order
									{
										TableColumnSorter.this.setSorter(TableColumnSorter.this, DESC);
									} 
									else if(tdirection == DESC) // change from descending order to original order
									{
										TableColumnSorter.this.setSorter(TableColumnSorter.this, NONE);
									}

								} 
								else // change the default order to ascending order
								{
									TableColumnSorter.this.setSorter(TableColumnSorter.this, ACS);
								}
							} else // change the default order to ascending order
							{
								TableColumnSorter.this.setSorter(TableColumnSorter.this, ACS);
							}
						}
					});
				}

				/**
				 * Set the direction for sorting order.
				 * 
				 * @param sorter the sorter to activate
				 * @param direction direction = {ACS, DESC, NONE}
				 */
				private void setSorter(TableColumnSorter sorter, int direction) 
				{
					if (direction == NONE) 
					{
						// Unsorted means clearing the header indicator and removing the
						// comparator, so rows fall back to the order of the input array.
						column.getParent().setSortColumn(null);
						column.getParent().setSortDirection(SWT.NONE);
						viewer.setComparator(null);
					} 
					else 
					{
						// The sort column and sort direction on the Table only drive the header
						// indicator. The actual row order comes from the viewer comparator.
						column.getParent().setSortColumn(column);
						sorter.direction = direction;
						if (direction == ACS)
						{
							column.getParent().setSortDirection(SWT.UP);
						}
						else
						{
							column.getParent().setSortDirection(SWT.DOWN);
						}
						 	
						// The same comparator instance is already installed, so the viewer is
						// refreshed explicitly to reorder the rows with the new direction.
						if (viewer.getComparator() == sorter) 
						{
							viewer.refresh();
						} 
						else 
						{
							viewer.setComparator(sorter);
						}
					}
				}

				/**
				 * Returns direction * result of doCompare().
				 *
				 * @param viewer
				 * @param e1
				 * @param e2
				 * @return the comparison result adjusted to the current sorting direction
				 */
				public int compare(Viewer viewer, Object e1, Object e2) 
				{
					// direction is not NONE while this sorter is installed, because setSorter
					// removes the comparator for NONE. A zero factor would make every pair of rows
					// compare equal.
					return direction * doCompare(viewer, e1, e2);
				}

				/**
				 * Compares the column texts of both elements in reverse order, numerically
				 * if both texts are numbers.
				 *
				 * @param v table viewer
				 * @param e1 previous element
				 * @param e2 next element
				 * @return 0 if they are the same, positive if e1 is less than e2 or negative otherwise
				 */
				protected int doCompare(Viewer v, Object e1, Object e2) 
				{
					// This uses the viewer given to the constructor rather than v, and its label
					// provider must implement ITableLabelProvider, as all three providers set in
					// setInput do. Sorting compares the displayed column text, so the order
					// matches what is shown.
					ITableLabelProvider lp = ((ITableLabelProvider) viewer.getLabelProvider());
					
					String str1 = lp.getColumnText(e1, columnIndex);
					String str2 = lp.getColumnText(e2, columnIndex);
					
					// if both are not empty and both are formed only by numbers, obviously these strings
					// are numbers
					if (!str1.equals("") && !str2.equals("") && str1.matches(" *[0-9]+") && str2.matches(" *[0-9]+"))
						return new BigInteger(str2.trim()).compareTo(new BigInteger(str1.trim()));
					
					// The arguments are swapped on purpose, so the result is the reverse of
					// natural order. compare() multiplies it by direction, so ACS (-1) gives
					// ascending order and DESC (1) gives descending order. The text fallback is
					// lexicographic, so "10" sorts before "9" unless both sides are purely
					// numeric.
					return str2.compareTo(str1);
				}

		}
}
