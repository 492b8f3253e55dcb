/*
 * Shows a server's system files in a table. setElement adapts the element to INdvRoot and then to
 * INdvUtilities and checks the connection in stages; createContents builds the table from the
 * ISysProf data obtained there. Any stage that fails clears origConnected, so createContents still
 * builds an empty table and shows the stored message instead of reading server data. Each column
 * gets a TableColumnSorter, which sorts numeric-looking text by number and other text
 * alphabetically.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.ISysProf;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page listing the Natural system files (SYSPROF) of a server
 */
public class SysProfPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	private ISysProf sysProfProperties;
	private INdvRoot origRootNode;
	private IPalProperties palProperties;
	/**
	 * True only when the PAL properties could be read, getSysProf returned an object and its error
	 * number is zero; createContents reads sysProfProperties only while this is true.
	 */
	private boolean origConnected;
	private String errorMessage;
	/**
	 * Starts as ERROR but becomes WARNING when the root node reports a connection warning;
	 * errorMessage stays null when nothing went wrong, and setMessage then shows no message.
	 */
	private int errorMessageType = IMessageProvider.ERROR;
	private int debugLevel;
	private Composite panel;
	/**
	 * Static, so it is shared by all instances of the page and rewritten on every createContents
	 * call.
	 */
	private static boolean mainframe;
	private Systemfile[] allSystemfile = null;
	private Table table;
	/**
	 * Name, width and alignment arrays are parallel: index i in each describes the same column,
	 * and it must match the index handled by getColumnText and the sorters.
	 */
	private String[] columnName;
	private int[] columnWidth;
	private int[] columnAlignment;
	private String[] columnNameOS;
	private int[] columnWidthOS;
	private int[] columnAlignmentOS;
	private static final String TEXT_ALL_SYSTEM_FILES = Messages.SysProfPropertyPage_Text_AllSystemFiles;
	private static final String COLUMN_FILE_NAME = Messages.SysProfPropertyPage_Column_FileName;
	private static final String COLUMN_DBID = "DBID"; //$NON-NLS-1$
	private static final String COLUMN_FNR = "FNR"; //$NON-NLS-1$
	private static final String COLUMN_LOGICAL_FILE = Messages.SysProfPropertyPage_Column_LogicalFile;
	private static final String COLUMN_DATABASE_TYPE = Messages.SysProfPropertyPage_Column_DatabaseType;
	private static final String COLUMN_DATABASE_TYPE_PATH = Messages.SysProfPropertyPage_Column_DataBaseType_Path;

	
	
	public IAdaptable getElement() {
		return super.getElement();
	}

	public void setElement(IAdaptable element) {
		origRootNode = element.getAdapter(INdvRoot.class);
		boolean isSuccess = true;
		origConnected = false;
	
		// Only a ConnectionException sets isSuccess to false, so the finally block checks for a
		// warning only when getPalProperties returned normally.
		try {
			this.palProperties = this.origRootNode.getPalProperties();
		} catch (ConnectionException e) {
			this.errorMessage = e.getMessage() + " " + e.getCause().getMessage(); //$NON-NLS-1$
			this.errorMessageType = IMessageProvider.ERROR;
			isSuccess = false;
		} finally {
			if (isSuccess) {
				// A warning does not block the page: origConnected is still set to true and the
				// warning is only shown as a message.
				ConnectionException connectionException = ((NdvViewRootNode) this.origRootNode)
						.getConnectionWarningException();
				if (connectionException != null) {
					this.errorMessage = connectionException.getMessage()
							+ " " + connectionException.getCause().getMessage(); //$NON-NLS-1$
					this.errorMessageType = IMessageProvider.WARNING;
				}
				this.origConnected = true;
			}
		}
		
		if (origConnected) {
			INdvUtilities natTarget = element
					.getAdapter(INdvUtilities.class);
			this.sysProfProperties = natTarget.getSysProf();
			
			if(sysProfProperties == null){
				this.origConnected=false;
			}else{
				// A non-zero error number shows an error dialog and clears origConnected. A
				// negative number is shown as positive, so -3 appears as 3 in the dialog text.
				if (sysProfProperties.getNatError() != 0) {
					IStatus status =null;
					int errorNum = sysProfProperties.getNatError();
					if (errorNum < 0){
						errorNum = errorNum * (-1);
					}
					status = FeedBack.getErrorStatus(sysProfProperties.getNatShortErrorText(),
							new Exception());
					String shortText =Messages.SysProfPropertyPage_ErrorText_NaturalRuntimeError + " " + errorNum + " " +Messages.SysProfPropertyPage_ErrorText_OnServer; //$NON-NLS-1$ //$NON-NLS-2$
					FeedBack.displayError(Messages.SysProfPropertyPage_ErrorTitle_Error_ReadServerData,
							shortText, status);					
					this.origConnected=false;
				}					
			}
		}
		// Removes the Defaults and Apply buttons, because the page only displays server data and
		// does not override any apply handling.
		noDefaultAndApplyButton();
		super.setElement(element);
	}

	public String getDescription() {
		return super.getDescription();
	}

	protected Control createContents(Composite parent) {
		String sysprofData[];
		int numSystemFiles = 0;
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.getControl(),
				"com.zallador.naturalone.natural.doc.core.90005"); //$NON-NLS-1$

		// The machine class picks which column set is used; without a connection the mainframe
		// columns are used.
		if (this.origConnected){
			if (sysProfProperties.getMachineClass().equals("MAINFRAME")) { //$NON-NLS-1$
				mainframe = true;
			}else{
				mainframe = false;	
			}
		}else{
			// if there is no connection it is assumed this would be mainframe
			mainframe = true;
		}
		
		panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		GridData gridDataPanel = new GridData();
		panel.setLayoutData(gridDataPanel);

		Label allProdLabel = new Label(panel, SWT.NONE);
		allProdLabel.setText(TEXT_ALL_SYSTEM_FILES);
		allProdLabel.setVisible(true);

		TableViewer tableViewer = new TableViewer(panel, SWT.SINGLE
				| SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gridDataGroup2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataGroup2.widthHint = 550;
		gridDataGroup2.heightHint = 300;
		table.setLayoutData(gridDataGroup2);
		table.setLayout(new GridLayout());

		columnName = new String[] { COLUMN_FILE_NAME, COLUMN_DBID, COLUMN_FNR, COLUMN_LOGICAL_FILE,
				COLUMN_DATABASE_TYPE };
		columnWidth = new int[] { 150, 60, 60, 80, 120 };
		columnAlignment = new int[] { SWT.LEFT, SWT.CENTER, SWT.CENTER, 
				SWT.CENTER, SWT.LEFT };

		
		// The non-mainframe set differs only in its last column, which is headed as database type
		// and path and is widened from 120 to 320.
		columnNameOS = new String[] { COLUMN_FILE_NAME, COLUMN_DBID, COLUMN_FNR, COLUMN_LOGICAL_FILE,
				COLUMN_DATABASE_TYPE_PATH };		
		columnWidthOS = new int[] { 150, 60, 60, 80, 320 };
		columnAlignmentOS = new int[] { SWT.LEFT, SWT.CENTER, SWT.CENTER, 
				SWT.CENTER, SWT.LEFT };
		
		int i;
		if (mainframe) {
			for (i = 0; i < columnName.length; i++) {

				TableColumn tableColumn = new TableColumn(table,
						columnAlignment[i]);
				tableColumn.setText(columnName[i]);
				tableColumn.setWidth(columnWidth[i]);
				tableColumn.setMoveable(true);
				TableColumnSorter cSorter = new TableColumnSorter(
						tableViewer, tableColumn, i);
				// Starting with NONE leaves the table unsorted, with no sort arrow and no viewer
				// comparator, until a header is clicked.
				cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			}
		} else {
			for (i = 0; i < columnNameOS.length; i++) {

				TableColumn tableColumn = new TableColumn(table,
						columnAlignmentOS[i]);
				tableColumn.setText(columnNameOS[i]);
				tableColumn.setWidth(columnWidthOS[i]);
				tableColumn.setMoveable(true);
				TableColumnSorter cSorter = new TableColumnSorter(
						tableViewer, tableColumn, i);
				cSorter.setSorter(cSorter, TableColumnSorter.NONE);
			}
		}

		tableViewer.setLabelProvider(new SYSPROFTableLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());

		if (this.origConnected) {
			this.debugLevel = this.sysProfProperties.getDebugLevel();
			numSystemFiles = this.sysProfProperties.getNumberSystemFiles();
			
			// A debug level above 8000 prints trace lines to standard output.
			if (this.debugLevel > 8000){
				System.out.println(">>> Start Test SYSPROF (in SysProfPropertyPage.java) <<<)"); //$NON-NLS-1$
				System.out.println("Number of system files found: " + numSystemFiles); //$NON-NLS-1$
			}
			// A count of zero or less shows an error dialog, but the page is still built with an
			// empty table.
			if(numSystemFiles <= 0) {
				IStatus status =null;
				status = FeedBack.getErrorStatus(Messages.SysProfPropertyPage_ErrorText_NoSystemFileFound,
						new Exception());
				String shortText =Messages.SysProfPropertyPage_ErrorText_ErrorInSYSPROF + numSystemFiles;
				FeedBack.displayError(Messages.SysProfPropertyPage_ErrorTitle_Error_ReadServerData,
							shortText, status);					
			}
			
			if (numSystemFiles > 0) {
				allSystemfile = new Systemfile[numSystemFiles];
				for (i = 0; i < numSystemFiles; i++) {
					sysprofData = this.sysProfProperties.getSYSPROFDesc(i);
					// Only descriptors of exactly six strings are turned into rows.
					if (sysprofData.length == 6) {
						if (this.debugLevel > 8000){
							System.out.println(sysprofData[0] + " " + sysprofData[1]  //$NON-NLS-1$
								+ " " + sysprofData[2] + " " + sysprofData[3]  //$NON-NLS-1$   //$NON-NLS-2$
					    		+ " " + sysprofData[4] + " " + sysprofData[5]); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// The descriptor order is logical number, DBID, FNR, database name or
						// path, file name, database number; the table shows the file name first.
						allSystemfile[i] = new Systemfile(sysprofData[0],
						    		sysprofData[1], sysprofData[2],
						    		sysprofData[3], sysprofData[4],
						    		sysprofData[5]);					    
					}
				}
				tableViewer.setInput(allSystemfile);
			}
		}
		// Runs whether or not the server data was read, so connection errors and warnings from
		// setElement appear on the page.
		setMessage(this.errorMessage, this.errorMessageType);
		return panel;
	}

	private static class SYSPROFTableLabelProvider extends LabelProvider
			implements ITableLabelProvider {
		public Image getColumnImage(Object element, int index) {
			Systemfile systemfile;
			if (element instanceof Systemfile) {
				systemfile = (Systemfile) element;
				if (index == 0) {
					// An empty logical file number marks the file as inactive and selects the
					// inactive image; only the first column shows an image.
					if (systemfile.fileLogicalNumber.equals("")) { //$NON-NLS-1$
						return NaturalCommonPlugin.getDefault()
								.getImageRegistry().get("INACTIVESYSTEMFILE"); //$NON-NLS-1$
					} else {
						return NaturalCommonPlugin.getDefault()
								.getImageRegistry().get("ACTIVESYSTEMFILES"); //$NON-NLS-1$
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		public String getColumnText(Object element, int index) {
			Systemfile systemfile;
			if (element instanceof Systemfile) {
				systemfile = (Systemfile) element;
				switch (index) {
				case 0:
					return systemfile.fileFileName;
				case 1:
					return systemfile.fileDBID;
				case 2:
					return systemfile.fileFNR;
				case 3:
					return systemfile.fileLogicalNumber;
				// Index 4, the last column, shows the database name or path. The database number
				// is kept in Systemfile but has no column.
				default:
					return systemfile.fileDatabaseNamePath;
				}
			} else {
				return ""; //$NON-NLS-1$
			}
		}
	}

	private static class Systemfile {
		private String fileLogicalNumber;
		private String fileDBID;
		private String fileFNR;
		private String fileDatabaseNamePath;
		private String fileFileName;
		private String fileDatabaseNumber;

		private Systemfile(String fileLogicalNumber, String fileDBID,
				String fileFNR, String fileDatabaseNamePath,
				String fileFileName, String fileDatabaseNumber) {
			this.fileLogicalNumber = fileLogicalNumber;
			this.fileDBID = fileDBID;
			this.fileFNR = fileFNR;
			this.fileDatabaseNamePath = fileDatabaseNamePath;
			this.fileFileName = fileFileName;
			this.fileDatabaseNumber = fileDatabaseNumber;
		}
	}

	/**
	 * Direction is multiplied with the result of doCompare, which compares the second value with
	 * the first. ACS is therefore -1, so that its product with this reversed comparison sorts in
	 * ascending order. For example, "9" against "10" gives -1 from doCompare, and multiplied by -1
	 * this gives 1, so "9" comes first.
	 */
	private static class TableColumnSorter extends ViewerComparator {
		private static final int ACS = -1; // ASCENDING
		private static final int DESC = 1; // DESCENDING
		private static final int NONE = 0;
		private int direction = NONE;
		private TableColumn column;
		private TableViewer viewer;
		private int columnIndex;

		private TableColumnSorter(final TableViewer viewer,
				final TableColumn column, int columnIndex) {
			this.column = column;
			this.viewer = viewer;
			this.columnIndex = columnIndex;

			// A header click sorts ascending when another sorter or none is installed; on the
			// sorter already installed, ascending becomes descending and descending goes back to
			// unsorted.
			this.column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					if (TableColumnSorter.this.viewer.getComparator() != null) {
						if (TableColumnSorter.this.viewer.getComparator() == TableColumnSorter.this) {
							int tdirection = TableColumnSorter.this.direction;

							if (tdirection == ACS) {
								setSorter(TableColumnSorter.this, DESC);
							} else if (tdirection == DESC) {
								setSorter(TableColumnSorter.this, NONE);
							}
						} else {
							setSorter(TableColumnSorter.this, ACS);
						}
					} else {
						setSorter(TableColumnSorter.this, ACS);
					}
				}
			});

		}

		/**
		 * NONE removes the sort column, the arrow and the viewer comparator but leaves the
		 * direction field as it was. The next click then finds no comparator and starts again with
		 * ascending.
		 */
		private void setSorter(TableColumnSorter sorter, int direction) {
			if (direction == NONE) {
				column.getParent().setSortColumn(null);
				column.getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else {
				column.getParent().setSortColumn(column);
				sorter.direction = direction;

				if (direction == ACS) {
					column.getParent().setSortDirection(SWT.UP);
				} else {
					column.getParent().setSortDirection(SWT.DOWN);
				}

				// When this sorter is already installed, refresh sorts the rows again in the new
				// direction; otherwise installing the comparator sorts them.
				if (viewer.getComparator() == sorter) {
					viewer.refresh();
				} else {
					viewer.setComparator(sorter);
				}
			}
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			return direction * doCompare(viewer, e1, e2);
		}

		protected int doCompare(Viewer v, Object e1, Object e2) {
			// The texts to compare come from the label provider for this sorter's column, so the
			// sort follows the text that is shown.
			ITableLabelProvider lp = ((ITableLabelProvider) viewer
					.getLabelProvider());
			String str1 = lp.getColumnText(e1, columnIndex);
			String str2 = lp.getColumnText(e2, columnIndex);
			
			// When either text is empty, plain string order is used. With ACS, an empty logical
			// file number therefore sorts before "5": "5".compareTo("") is positive, and
			// multiplied by -1 it becomes negative.
			if (str1.equals("") || str2.equals("")){  //$NON-NLS-1$ //$NON-NLS-2$
				return str2.compareTo(str1);
			}else{
				// using the built in logic to compare DBIDs with 1 to a max of
				// 9999 doesn't work
				if(str1.matches(" *[0-9]+") && str2.matches(" *[0-9]+")){ //example " 23" //$NON-NLS-1$ //$NON-NLS-2$
					return new BigInteger(str2.trim()).compareTo(new BigInteger(str1.trim()));
				}else{
					return str2.compareTo(str1);
				}
			}
		}
	}
}
