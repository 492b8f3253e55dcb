package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.server.external.ISysFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.util.ArrayList;

/**
 * The SysFile class reads the work file, print file, device and report definitions of a Natural server.
 * <br>
 * The data is supplied by the readSYSFILEData method:
 * <br><br>
 * <ul>
 *  <li>work files (WORK)
 *  <li>print files (PRINT, only mainframe)
 *  <li>devices (DEVICE, only OS)
 *  <li>report destinations and report parameters (only OS)
 * </ul>
 *
 */
public class SysFile implements ISysFile {
	
	private ArrayList<String> workFiles = new ArrayList<String>();
	private ArrayList<String> workFilePara = new ArrayList<String>();
	private ArrayList<String> printFiles = new ArrayList<String>();
	private ArrayList<String> printFilePara = new ArrayList<String>();
	private ArrayList<String> logicalDev = new ArrayList<String>();
	private ArrayList<String> physicalDev = new ArrayList<String>();
	private ArrayList<String> driver = new ArrayList<String>();
	private ArrayList<String> target = new ArrayList<String>();
	private ArrayList<String> row = new ArrayList<String>();
	private ArrayList<String> column = new ArrayList<String>();
	private ArrayList<String> maxPage = new ArrayList<String>();
	private ArrayList<String> reportDevNr = new ArrayList<String>();
	private ArrayList<String> reportProf = new ArrayList<String>();
	
	private String machineClass;
	private String reportParameter;
	
	private String thisClass = "SysFile: ";					// class name for messages
	private int debugLevel = 0;							// level of debug messages, > 9000 = trace
	private int wrkMaxEntry;							// number of work files reported by an OS server
	private int serverVersion;							// server version
	private boolean readSYSFILEDataExecuted;		// method called successfully
	private boolean mainframeServer;					// mainframe or OS
	private UtilityProtocol upi;						// protocol object
	
	/**
	 * Constructs a SysFile object.
	 * Debug level is set to 0 (no debug messages).
	 */	
	public SysFile() {
		super();
		this.debugLevel = 0;							// normal debugging
		clearArrayLists();
		this.readSYSFILEDataExecuted = false;
	}
	
	/**
	 * Constructs a SysFile object.
	 * @param pdebugLevel Level of debugging messages (used for development purposes)
	 */
	public SysFile(int pdebugLevel) {
		super();
		this.debugLevel = pdebugLevel;
		clearArrayLists();
		this.readSYSFILEDataExecuted = false;
	}
	
	/**
	 * Reads data about work files, print files, devices and report parameters from the Natural server.
	 * To be called as the first method.
	 * @param palTransactions Interface to the server
	 * @return Return code 0=ok, error list from methods called
	 */
	@Override
	public int readSYSFILEData(IPalTransactions palTransactions) {
		
		int returncode;
		
		// Clear first so a repeated call does not append to the results of an earlier one. Each
		// call also gets its own protocol object.
		clearArrayLists();
		this.upi = new UtilityProtocol(palTransactions);				// create local U-protocol instance
		upi.setDebugLevel(debugLevel);					// set debug level for u-protocol
		if (this.debugLevel > 9000)  {
			System.out.println(thisClass + "Start of readSYSFILEData");
		}
		Natr0003 natr0003 = new Natr0003();				// object for getSysvar method call
		
		machineClass = natr0003.getSysvar("*MACHINE-CLASS",upi).trim();
		returncode = natr0003.getErrorNr();
		if (returncode == 0) {
			// Only the exact value MAINFRAME selects the mainframe layout. Every other machine
			// class, including an empty one, is read as OS.
			if (machineClass.equals("MAINFRAME"))  {
				mainframeServer = true;
				returncode = readMFData();				// read mainframe data
			} else {
				mainframeServer = false;
				returncode = readOSData();				// read OS data
			}
			// The flag is set only when every utility call succeeded. A failing call returns early
			// with the lists partly filled.
			if (returncode == 0) {
				readSYSFILEDataExecuted = true;
			}
		}
		if (this.debugLevel > 9000)  {
			System.out.println(thisClass + "End of readSYSFILEData, RC = " + returncode);
		}
		return returncode;
	}

	/**
	 * Get number of entries/array elements for work files:<br>
	 * readSYSFILEData must be called first (to read work file data).<br>
	 * @return Number of work files or -1 if readSYSFILEData was not called successfully
	 * @see #getWorkFileData(int)
	 */
	@Override
	public int getNumberWorkFiles() {

		if (readSYSFILEDataExecuted == false) {
			return -1;
		} else 	if (mainframeServer) {
			return workFiles.size();
		} else {
			// workFiles always holds 32 entries on an OS server, so this count can be smaller than
			// the indexes getWorkFileData accepts.
			return wrkMaxEntry;
		}
	}

	/**
	 * Get number of entries/array elements for print files:<br>  
	 * readSYSFILEData must be called first (to read print file data).<br>  
	 * @return Number of print files or -1 if readSYSFILEData was not called successfully
	 * @see #getPrintFileData(int)
	 */
	@Override
	public int getNumberPrintFiles() 	{
		
		if (readSYSFILEDataExecuted == false) {
			return -1;
		} else {
			// Print files are only read from mainframe servers, so this is 0 on OS.
			return printFiles.size();
		}
	}

	/**
	 * Get number of entries/array elements for devices:<br>   
	 * readSYSFILEData must be called first (to read device data).<br>   
	 * @return Number of devices or -1 if readSYSFILEData was not called successfully
	 * @see #getDeviceData(int)
	 */
	@Override
	public int getNumberDevices()	{
		
		if (readSYSFILEDataExecuted == false) {
			return -1;
		} else {
			// This is 0 on a mainframe server. On OS it is 37 or 36, depending on the device
			// layout the server reports.
			return logicalDev.size();
		}
	}

	/**
	 * Get number of entries/array elements for reports:<br>			
	 * readSYSFILEData must be called first (to read report data).<br>	
	 * Mainframe: Always 0 because report data is not available on the mainframe.
	 * @return Number of reports or -1 if readSYSFILEData was not called successfully
	 * @see #getReportData(int)
	 */
	@Override
	public int getNumberReports() 	{
		
		if (readSYSFILEDataExecuted == false) {
			return -1;
		} else {
			// On an OS server this is always 32. On a mainframe it is 0, as only readOSData fills
			// the report lists.
			return reportDevNr.size();
		}
	}

	/**
	 * Get data of a work file on the server.<br>
	 * <br>
	 * Meaning of the positions in the returned string array (mainframe):<br>
	 * [0] work file number, [1] class, [2] destination, [3] RECFM, [4] LRECL, [5] BLKSIZE,
	 * [6] data area, [7] open, [8] close, [9] command line (only if the server version is greater than 0)<br>
	 * <br>
	 * Meaning of the positions in the returned string array (OS):<br>
	 * [0] work file number (1-n), [1] work file type, [2] parameters<br>
	 * <br>
	 * All elements are null if readSYSFILEData was not called or the index is out of range.
	 * @return Work file data
	 * @param pWFIndex Array element number 0-n
	 * @see #getNumberWorkFiles()
	 */
	@Override
	public String[] getWorkFileData(int pWFIndex) {
		
		String[] retData = new String[10];
		String tmpStr;
		char wft;

		// Only the upper bound is checked, so the index must not be negative.
		if (readSYSFILEDataExecuted == false || pWFIndex >= workFiles.size()) {
			if (debugLevel > 9000) {
				if (readSYSFILEDataExecuted == false) {
					System.out.println("getWorkFileData: readSYSFILEData was not called");
				} else {
					System.out.println("getWorkFileData: work file index " + pWFIndex + " out of range, must be LE " + workFiles.size());
				}
			}
		} else 	if (mainframeServer) {
			tmpStr = workFiles.get(pWFIndex);
			retData[0] = removeL0(tmpStr.substring(0,2));	// number work file Work1-Work99 (01-99)
			retData[1] = tmpStr.substring(2,10).trim();		// class (file type)
			retData[2] = tmpStr.substring(10,18).trim();	// dest (path)
			retData[3] = tmpStr.substring(18,22).trim();	// RECFM
			retData[4] = removeL0(tmpStr.substring(22,26));	// LRECL
			retData[5] = removeL0(tmpStr.substring(26,30));	// BLKSIZE
			retData[6] = tmpStr.substring(30,61).trim();	// DATA AREA 
			retData[7] = tmpStr.substring(61,69).trim();	// OPEN
			retData[8] = tmpStr.substring(69,77).trim();	// CLOSE
			
			tmpStr = workFilePara.get(pWFIndex);
			// The command line is built only for server versions above 0, as read in readMFData;
			// otherwise element 9 stays null.
			if (serverVersion > 0) {
				retData[9] = "Work=((" + removeL0(retData[0]) + "),AM=" + removeL0(tmpStr.substring(0,5));
				retData[9] = retData[9] + ",DEST='" + retData[2].trim() + "',OPEN=" + retData[7].trim() + ",CLOSE=" + retData[8].trim();
				if (!retData[3].equals(""))				{retData[9] = retData[9] + ",RECFM=" + retData[3];}
				// A zero value, e.g. 0000 reduced to 0 by removeL0, is left out of the command
				// line.
				if (!retData[5].equals("    ")			&& !retData[5].equals("0")) {retData[9] = retData[9] + ",BLKSIZE=" + removeL0(retData[5]);}
				if (!retData[4].equals("    ")			&& !retData[4].equals("0")) {retData[9] = retData[9] + ",LRECL=" + removeL0(retData[4]);}
				// TRUNC, PAD, PADCHRO and PADCHRI come from the 25-byte parameter entry at 5-12,
				// 13-20, 21-22 and 23-24. Characters 0-4 hold AM.
				retData[9] = retData[9] + ",TRUNC=" + tmpStr.substring(5,13).trim();
				retData[9] = retData[9] + ",PAD=" + tmpStr.substring(13,21).trim();
				retData[9] = retData[9] + ",PADCHRO=" + tmpStr.substring(21,23).trim();
				retData[9] = retData[9] + ",PADCHRI=" + tmpStr.substring(23,25).trim() + ")";
			}
		} else {
			retData[0] = String.valueOf(pWFIndex + 1);		// number work file (1-n)
			// OS entries hold a one-letter type; an unknown letter is returned as it stands.
			wft = workFiles.get(pWFIndex).trim().charAt(0);
			switch (wft) {
				case 'C':	retData[1] = "ASCII, trailing blanks removed"; break;
				case 'D':	retData[1] = "Default"; break;
				case 'E':	retData[1] = "Entire Connection"; break;
				case 'N':	retData[1] = "Transfer, to/from PC with Entire Connection"; break;
				case 'P':	retData[1] = "Portable"; break;
				case 'S':	retData[1] = "Binary"; break;
				case 'T':	retData[1] = "Text"; break;
				case 'U':	retData[1] = "Unformatted"; break;
				default:	retData[1] = workFiles.get(pWFIndex).trim(); break;
			}
			retData[2] = workFilePara.get(pWFIndex).trim();		// Class/Para (Path)
		}
		return retData;
	}
	
	/**
	 * Get data of a print file on the server (print files are only read from mainframe servers).<br>
	 * <br>
	 * Meaning of the positions in the returned string array:<br>
	 * [0] print file number, [1] class, [2] destination, [3] RECFM, [4] LRECL, [5] BLKSIZE,
	 * [6] data FCB, [7] open, [8] close, [9] command line (only if the server version is greater than 0)<br>
	 * <br>
	 * All elements are null if readSYSFILEData was not called or the index is out of range.
	 * @param pPFIndex Array element number 0-n
	 * @return Print file data array
	 * @see #getNumberPrintFiles()
	 */
	@Override
	public String[] getPrintFileData(int pPFIndex)	{

		String[] retData = new String[10];
		String tmpStr;
		
	 	if (readSYSFILEDataExecuted == false || pPFIndex >= printFiles.size()) {
	 		if (debugLevel > 9000) {
		 		if (readSYSFILEDataExecuted == false) {
		 			System.out.println("getPrintFileData: readSYSFILEData was not called");
		 		} else {
		 			System.out.println("getPrintFileData: print file index " + pPFIndex + " out of range, must be LE " + printFiles.size());
		 		}
		 	}
	 	} else {
	 		tmpStr = printFiles.get(pPFIndex);
		 	retData[0] = removeL0(tmpStr.substring(0,2));		// print file number (HC gives 0)
		 	retData[1] = tmpStr.substring(2,10).trim();			// class
		 	retData[2] = tmpStr.substring(10,18).trim();		// dest, joblib
		 	retData[3] = tmpStr.substring(18,22).trim();		// RECFM
		 	retData[4] = removeL0(tmpStr.substring(22,26));		// LRECL
		 	retData[5] = removeL0(tmpStr.substring(26,30));		// BLKSIZE
		 	retData[6] = tmpStr.substring(30,61).trim();		// DATA FCB
		 	retData[7] = tmpStr.substring(61,69).trim();		// open
		 	retData[8] = tmpStr.substring(69,77).trim(); 		// close
		 	
		 	tmpStr = printFilePara.get(pPFIndex);
			if (serverVersion > 0) {
				retData[9] = "Print=((" + removeL0(retData[0]) + "),AM=" + removeL0(tmpStr.substring(0,5)) + ",DEST='" + retData[2] + "',OPEN=" + retData[7] + ",CLOSE=" + retData[8];
				if (!retData[3].equals("")) {retData[9] = retData[9] + ",RECFM=" + retData[3];}
				if (!retData[5].equals("    ") && !retData[5].equals("0")) {retData[9] = retData[9] + ",BLKSIZE=" + removeL0(retData[5]);}
				if (!retData[4].equals("    ") && !retData[4].equals("0")) {retData[9] = retData[9] + ",LRECL=" + removeL0(retData[4]);}
				retData[9] = retData[9] + ",TRUNC=" + tmpStr.substring(5,13).trim();
				retData[9] = retData[9] + ",PAD=" + tmpStr.substring(13,21).trim();
				retData[9] = retData[9] + ",PADCHRO=" + tmpStr.substring(21,23).trim();
				retData[9] = retData[9] + ",PADCHRI=" + tmpStr.substring(23,25).trim() + ")";
			}
	 	}
		return retData;
	}
	
	/**
	 * Get data about a device (devices are only read from OS servers).
	 * <br>
	 * Meaning of the positions in the returned string array:<br>
	 * <br>
		<table BORDER=1 CELLSPACING=5 >				
			<tr>
				<td align="left" valign="top"><b>Index</b></td>	<td align="left" valign="top"><b>function/meaning</b></td>
			</tr>
			<tr>
				<td align="left" valign="top">[0]</td>		<td align="left" valign="top">logical device</td>
			</tr>
			<tr>
				<td align="left" valign="top">[1]</td>		<td align="left" valign="top">physical device</td>
			</tr>
			<tr>
				<td align="left" valign="top">[2]</td>		<td align="left" valign="top">target (Printer or File)</td>
			</tr>
			<tr>
				<td align="left" valign="top">[3]</td>		<td align="left" valign="top">device driver</td>
			</tr>
			<tr>
				<td align="left" valign="top">[4]</td>		<td align="left" valign="top">row</td>
			</tr>
			<tr>
				<td align="left" valign="top">[5]</td>		<td align="left" valign="top">column</td>
			</tr>
			<tr>
				<td align="left" valign="top">[6]</td>		<td align="left" valign="top">maximum page</td>
			</tr>
		</table>
	 * <br>
	 * @return Data of a device
	 * @param pDevIndex Array element number 0-n
	 * @see #getNumberDevices()
	 */
	@Override
	public String[] getDeviceData(int pDevIndex)	{
		
		String[] retData = new String[7];

		if (readSYSFILEDataExecuted == false || pDevIndex >= logicalDev.size()) {
			if (debugLevel > 9000) {
		 		if (readSYSFILEDataExecuted == false) {
		 			System.out.println("getDeviceData: readSYSFILEData was not called");
		 		} else {
		 			System.out.println("getDeviceData: work file index " + pDevIndex + " out of range, must be LE " + logicalDev.size());
		 		}
		 	}
		} else {
			retData[0] = logicalDev.get(pDevIndex).trim();		// logical device
			retData[1] = physicalDev.get(pDevIndex).trim();		// phys dev
			retData[2] = target.get(pDevIndex).trim();			// target
			retData[3] = driver.get(pDevIndex).trim();			// device driver 
			retData[4] = removeL0(row.get(pDevIndex).trim());	// row
			retData[5] = removeL0(column.get(pDevIndex).trim());// column
			retData[6] = removeL0(maxPage.get(pDevIndex).trim());// maxpage
		}
		return retData;
	}
	
	/**
	 * Get array of report data (OS server only!)<br>					
	 * <br>
	 * Meaning of the positions in the returned string array:<br>
	 * <br>
		<table BORDER=1 CELLSPACING=5 >				
			<tr>
				<td align="left" valign="top"><b>Index</b></td>	<td align="left" valign="top"><b>function/meaning</b></td>
			</tr>
			<tr>
				<td align="left" valign="top">[0]</td>		<td align="left" valign="top">logical device</td>
			</tr>
			<tr>
				<td align="left" valign="top">[1]</td>		<td align="left" valign="top">report profile</td>
			</tr>
			<tr>
				<td align="left" valign="top">[2]</td>		<td align="left" valign="top">physical device</td>
			</tr>
		</table>
	 * <br>
	 * @param pRepIndex Array element number 0-n
	 * @return Data of a report
	 * @see #getNumberReports()
	 */
	@Override
	public String[] getReportData(int pRepIndex)	{
		
		String[] retData = new String[3];
		int i;

		if (readSYSFILEDataExecuted == false || pRepIndex >= reportDevNr.size()) {
			if (debugLevel > 9000) {
				if (readSYSFILEDataExecuted == false) {
					System.out.println("getDeviceData: readSYSFILEData was not called");
				} else {
					System.out.println("getDeviceData: work file index " + pRepIndex + " out of range, must be LE " + reportDevNr.size());
				}
		 	}
		} else { 
			// The device number is a 0-based position in the device lists, not a logical device
			// name, and it must be below getNumberDevices(). A non-numeric number becomes 0 and so
			// points to the first device.
			i = convertToInt(reportDevNr.get(pRepIndex).trim());
			retData[0] = logicalDev.get(i).trim();			// logical device
			retData[1] = reportProf.get(pRepIndex).trim();	// report profile
			retData[2] = physicalDev.get(i).trim();			// physical device
		}
		return retData;
	}

	/**
	 * Get report parameter string for OS servers.<br>
	 * <br>
	 * Report parameters are not read from mainframe servers.
	 * @return Parameter data, or an empty string if readSYSFILEData was not called successfully
	 * <br>
	 * The string contains the parameters MainPrinter, PageEject, DTFORM, INTENS and ZeroPrint,
	 * each given as name=value and terminated by ";".
	 * <br>
	 * @see #readSYSFILEData(IPalTransactions)
	 */
	@Override
	public String getReportParameter()	{
		
		if (readSYSFILEDataExecuted == true) {
			// readOSData sets this field; readMFData does not touch it.
			return reportParameter;
		} else	{
			if (debugLevel > 9000) {
				System.out.println("getReportParameter: readSYSFILEData was not called");
			}
			return "";
		}
	}
	
	/**
	 * get machine class.<br>
	 * @return value of the system variable *MACHINE-CLASS, e.g. MAINFRAME
	 */
	@Override
	public String getMachineClass()	{
		return machineClass;
	}
	
	/**
	 * get debug level used.<br>
	 * @return debug level
	 * <br>
	 */
	@Override
	public int getDebugLevel()	{
    	return debugLevel;
    }
	
	/**
	 * get Natural error number.<br>
	 * If an error occurred while executing a method, this returns the Natural error number.<br>
	 * @return Natural error number
	 * <br>
	 */
	@Override
	public int getNatError() {
		// upi is created by readSYSFILEData, so this method and getNatShortErrorText need that
		// method to have been called first.
		return upi.getnatError();
	}
	
	/**
	 * get short Natural error text.<br>
	 * If an error occurred while executing a method, this returns the short text of the Natural error.
	 * @return short text of Natural error message
	 * <br>
	 */
	@Override
	public String getNatShortErrorText() {
		return upi.getnatShortErrorText();
	}
	
	private int readMFData () {
		
		boolean ready = false;
		short utilityId;
		String dataEntry1;
		String dataEntry2;
		String cmpalutl_data;
		
		int returncode;
		int ind1;
		int cnt;
		int max;
		
		
		if (this.debugLevel > 9000) {
			System.out.println(thisClass + "Start of readMFData (returns list of work/print files on server)");
		}
		//
	    // get work file data
	    //
	    //-----------------------u19(work-file-template-read)--------------
	    
	    utilityId = 19;
	    upi.initUtilityBuffer();
	    upi.fillUtilityBufferHeader("00","D1","","0");
	    upi.fillUtilityBufferData("W00000000");
	    returncode = upi.utilityCall(utilityId);			// parameter: utilityID
	    if (returncode != 0) {
			if (this.debugLevel > 0) {
				System.out.println("Error " + returncode + " from Utility Call.");
			}
			return returncode;
		}

		// Skip the 20-character reply header; all offsets below count from here.
		cmpalutl_data = upi.getUtilityBufferStr().substring(20);
	    serverVersion =  convertToInt(cmpalutl_data.substring(7,9));
	    cnt = 0;
	    // The loop stops once cnt exceeds max, so max = 31 reads 32 slots (0-31).
	    max = 31;	    	
	    do {
	    	// Each work file slot is 77 bytes after a 9-byte prefix; the prefix also holds the
	    	// server version at positions 7-8. For example, slot 3 starts at 3*77+9 = 240.
	    	ind1 = cnt * 77 + 9;        					// skip the 9 leading bytes
	    	dataEntry1 = cmpalutl_data.substring(ind1, ind1 + 77);
	    	// The 25-byte parameter slots follow the last of the 32 main slots, so they start at
	    	// 32*77+9 = 2473. Slot i of both blocks belongs to the same work file, so both lists
	    	// are filled together.
	    	ind1 = cnt * 25 + 2473;
	    	dataEntry2 = cmpalutl_data.substring(ind1, ind1 + 25);
	    	// Slots with a blank class are skipped, so a list index is not the work file number.
	    	// The number is kept in the first two characters of the entry.
	    	if (!dataEntry1.substring(2, 10).equals("        ")) {
	    		this.workFiles.add(dataEntry1);
	    		this.workFilePara.add(dataEntry2);
	    	}
	    	cnt = cnt + 1;
	    	if (cnt > max) {
	    		ready = true;
	    	}
	    } while (ready == false);
	    
	    //
	    // get print file data
	    //
	    //-----------------------u19(print-file-template-read)------------
	    
	    ready = false;
	    utilityId = 19;
	    upi.initUtilityBuffer();
	    upi.fillUtilityBufferHeader("00","D1","","0");
	    upi.fillUtilityBufferData("P00000000");
	    returncode = upi.utilityCall(utilityId);			// parameter: utilityID
	    if (returncode != 0) {
			if (this.debugLevel > 0) {
				System.out.println("Error " + returncode + " from Utility Call.");
			}
			return returncode;
		}

		cmpalutl_data = upi.getUtilityBufferStr().substring(20);
	    cnt = 0;
	    // max = 30 reads slots 0-30. It is raised to 31 below when slot 0 holds print file 00.
	    max = 30;
	    do {
	    	ind1 = cnt * 77 + 9;										// skip the 9 leading bytes
    		dataEntry1 = cmpalutl_data.substring(ind1, ind1 + 77);
    		ind1 = cnt * 25 + 2473;
	    	dataEntry2 = cmpalutl_data.substring(ind1, ind1 + 25);
	    	if (!dataEntry1.substring(2, 10).equals("        ")) {
	    		// Only slot 0 with number 00 and a non-blank class becomes HC. removeL0 turns HC
	    		// into "0" in getPrintFileData.
	    		if (cnt == 0 && dataEntry1.substring(0, 2).equals("00")) {
	    			dataEntry1 = "HC" + dataEntry1.substring(2);	// print file 00 is marked as HC
	    			max = 31;
	    		}
	    		this.printFiles.add(dataEntry1);
	    		this.printFilePara.add(dataEntry2);
	    	}
	    	cnt = cnt + 1;
	    	if (cnt > max) {
	    		ready = true;
	    	}
	    } while (ready == false);
		
		if (this.debugLevel > 9000) {
			System.out.println(thisClass + "End of readMFData, RC = " + returncode);
		}
		
		return returncode;
	}
	
	private int readOSData() {
		
		short utilityId;
		String cmpalutl_data;

		int returncode;
		int ind1;
		int cnt;
		
		if (this.debugLevel > 9000) {
			System.out.println(thisClass + "Start of readOSData (returns list of work/print files on server)");
		}
	//
	//-----------------------u19(work-file-template-read)--------------
	//
	
	// get work files 1-16
		
    utilityId = 19;
    upi.initUtilityBuffer();
    upi.fillUtilityBufferHeader("00","","","0");
    upi.fillUtilityBufferData("W");
    returncode = upi.utilityCall(utilityId);			// parameter: utilityID
    if (returncode != 0) {
		if (this.debugLevel > 0) {
			System.out.println("Error " + returncode + " from Utility Call.");
		}
		return returncode;
	}

	// OS replies have a 29-character header. The first 3 data characters hold the work file count
	// kept for getNumberWorkFiles. The 16 slots that follow are 254 bytes each: a 1-character type
	// and 253 characters of parameters. For example, slot 2 starts at 2*254+3 = 511.
	cmpalutl_data = upi.getUtilityBufferStr().substring(29);

    this.wrkMaxEntry = convertToInt(cmpalutl_data.substring(0,3));
    for (cnt=0; cnt<16; cnt++) {
    	ind1 = cnt * 254 + 3;
    	this.workFiles.add(cmpalutl_data.substring(ind1,ind1+1));
    	this.workFilePara.add(cmpalutl_data.substring(ind1+1, ind1+254));
    }

    // get work files 17-32
	
		
    utilityId = 19;
    upi.initUtilityBuffer();
    upi.fillUtilityBufferHeader("00","","","0");
    upi.fillUtilityBufferData("X");
    returncode = upi.utilityCall(utilityId);			// parameter: utilityID
    if (returncode != 0) {
		if (this.debugLevel > 0) {
			System.out.println("Error " + returncode + " from Utility Call.");
		}
		return returncode;
	}

	cmpalutl_data = upi.getUtilityBufferStr().substring(29);

    // Same layout as the W reply, but its count field is not read. The slots are appended, so list
    // positions 16-31 hold work files 17-32.
    for (cnt=0; cnt<16; cnt++) {
    	ind1 = cnt * 254 + 3;
    	this.workFiles.add(cmpalutl_data.substring(ind1,ind1+1));
    	this.workFilePara.add(cmpalutl_data.substring(ind1+1, ind1+254));
    }

    //
    // get device data
    //
    //-----------------------u19(print-file-template-read)------------
    
    utilityId = 19;
    upi.initUtilityBuffer();
    upi.fillUtilityBufferHeader("00","P1","","0");
    upi.fillUtilityBufferData("P");
    returncode = upi.utilityCall(utilityId);				// parameter: utilityID
    if (returncode != 0) {
		if (this.debugLevel > 0) {
			System.out.println("Error " + returncode + " from Utility Call.");
		}
		return returncode;
	}

	// Characters 2-3 of the reply header decide the device layout. R1 means three pages (P1, P2,
	// P3) of 312-byte records, giving 15+15+7 = 37 devices. Otherwise one reply holds 36 records
	// of 136 bytes, with an 80-character physical device instead of 256.
	if ((upi.getUtilityBufferStr().substring(2,4)).equals("R1")) {		// if mode is supported	
		
		cmpalutl_data = upi.getUtilityBufferStr().substring(29);	// set substring behind header
		
		for (cnt=0; cnt<15; cnt++) {								// save data
			// Record layout: 8 logical device, 256 physical device, 10 target flag, 8 driver, then
			// 10 each for row, column and maximum page; 8+256+10+8+30 = 312.
			ind1 = cnt * 312;
			this.logicalDev.add(cmpalutl_data.substring(ind1,ind1+8));
			this.physicalDev.add(cmpalutl_data.substring(ind1+8,ind1+264));
			// Only a flag value of 1 means Printer. Any other value gives File, including a
			// non-numeric one that convertToInt turns into 0.
			if (convertToInt(cmpalutl_data.substring(ind1+264,ind1+274)) == 1) {
				this.target.add("Printer");
			} else {
				this.target.add("File");
			}
			this.driver.add(cmpalutl_data.substring(ind1+274,ind1+282));
			this.row.add(removeL0(cmpalutl_data.substring(ind1+282,ind1+292)));
			this.column.add(removeL0(cmpalutl_data.substring(ind1+292,ind1+302)));
			this.maxPage.add(removeL0(cmpalutl_data.substring(ind1+302,ind1+312)));
		}

	    utilityId = 19;
	    
	    upi.initUtilityBuffer();
	    upi.fillUtilityBufferHeader("00","P2","","0");
	    upi.fillUtilityBufferData("P");
	    returncode = upi.utilityCall(utilityId);			// parameter: utilityID
        if (returncode != 0) {
			if (this.debugLevel > 0) {
				System.out.println("Error " + returncode + " from Utility Call.");
			}
			return returncode;
		}

		cmpalutl_data = upi.getUtilityBufferStr().substring(29);	// set substring behind header
		
		for (cnt=0; cnt<15; cnt++) {								//	save data
			ind1 = cnt * 312;
			this.logicalDev.add(cmpalutl_data.substring(ind1,ind1+8));
			this.physicalDev.add(cmpalutl_data.substring(ind1+8,ind1+264));
			if (convertToInt(cmpalutl_data.substring(ind1+264,ind1+274)) == 1) {
				this.target.add("Printer");
			} else {
				this.target.add("File");
			}
			this.driver.add(cmpalutl_data.substring(ind1+274,ind1+282));
			this.row.add(removeL0(cmpalutl_data.substring(ind1+282,ind1+292)));
			this.column.add(removeL0(cmpalutl_data.substring(ind1+292,ind1+302)));
			this.maxPage.add(removeL0(cmpalutl_data.substring(ind1+302,ind1+312)));
		}

		utilityId = 19;

	    upi.initUtilityBuffer();
	    upi.fillUtilityBufferHeader("00","P3","","0");
	    upi.fillUtilityBufferData("P");
	    returncode = upi.utilityCall(utilityId);			// parameter: utilityID
        if (returncode != 0) {
			if (this.debugLevel > 0) {
				System.out.println("Error " + returncode + " from Utility Call.");
			}
			return returncode;
		}

		cmpalutl_data = upi.getUtilityBufferStr().substring(29);	// set substring behind header
		
		for (cnt=0; cnt<7; cnt++) {								//	save data
			ind1 = cnt * 312;
			this.logicalDev.add(cmpalutl_data.substring(ind1,ind1+8));
			this.physicalDev.add(cmpalutl_data.substring(ind1+8,ind1+264));
			if (convertToInt(cmpalutl_data.substring(ind1+264,ind1+274)) == 1) {
				this.target.add("Printer");
			} else {
				this.target.add("File");
			}
			this.driver.add(cmpalutl_data.substring(ind1+274,ind1+282));
			this.row.add(removeL0(cmpalutl_data.substring(ind1+282,ind1+292)));
			this.column.add(removeL0(cmpalutl_data.substring(ind1+292,ind1+302)));
			this.maxPage.add(removeL0(cmpalutl_data.substring(ind1+302,ind1+312)));
		}
	} else {																// if mode is not supported
		utilityId = 19;
		upi.initUtilityBuffer();
		upi.fillUtilityBufferHeader("00","","","0");
		upi.fillUtilityBufferData("P");
		returncode = upi.utilityCall(utilityId);		// parameter: utilityID
		if (returncode != 0) {
			if (this.debugLevel > 0) {
				System.out.println("Error " + returncode + " from Utility Call.");
			}
			return returncode;
		}

		cmpalutl_data = upi.getUtilityBufferStr().substring(29);	// set substring behind header
		
		for (cnt=0; cnt<36; cnt++) {								//	save data
			ind1 = cnt * 136;
			this.logicalDev.add(cmpalutl_data.substring(ind1,ind1+8));
			this.physicalDev.add(cmpalutl_data.substring(ind1+8,ind1+88));
			if (convertToInt(cmpalutl_data.substring(ind1+88,ind1+98)) == 1) {
				this.target.add("Printer");
			} else {
				this.target.add("File");
			}
			this.driver.add(cmpalutl_data.substring(ind1+98,ind1+106));
			this.row.add(removeL0(cmpalutl_data.substring(ind1+106,ind1+116)));
			this.column.add(removeL0(cmpalutl_data.substring(ind1+116,ind1+126)));
			this.maxPage.add(removeL0(cmpalutl_data.substring(ind1+126,ind1+136)));
		}
	}
	
	// get report data

	utilityId = 19;
	upi.initUtilityBuffer();
	upi.fillUtilityBufferHeader("00","","","0");
	upi.fillUtilityBufferData("S");
	returncode = upi.utilityCall(utilityId);
	
	if (returncode != 0) {
		if (this.debugLevel > 0) {
			System.out.println("Error " + returncode + " from Utility Call.");
		}
		return returncode;
	}
	
	cmpalutl_data = upi.getUtilityBufferStr().substring(29);	// set substring behind header
	
	// There are 32 report entries of 13 bytes each: a 5-digit device number and an 8-character
	// profile. They end at 32*13 = 416, where the report parameters begin.
	for (cnt=0; cnt<32; cnt++) {		//	save data
		ind1 = cnt * 13;
		this.reportDevNr.add(removeL0(cmpalutl_data.substring(ind1,ind1+5)));
		this.reportProf.add(cmpalutl_data.substring(ind1+5,ind1+13));
	}
	
	// get report parameters
	
	this.reportParameter = "MainPrinter=" + removeL0(cmpalutl_data.substring(421,422)) + ";PageEject=";				

	if (cmpalutl_data.substring(417,418).equals("T")) {
		this.reportParameter = this.reportParameter + "yes;";
	} else {
		this.reportParameter = this.reportParameter + "no;";
	}
	this.reportParameter = this.reportParameter + "DTFORM=" + cmpalutl_data.substring(416,417);
	this.reportParameter = this.reportParameter + ";INTENS=" + removeL0(cmpalutl_data.substring(418,421));
	this.reportParameter = this.reportParameter + ";ZeroPrint=";
	
	if (cmpalutl_data.substring(424,425).equals("T")) {
		this.reportParameter = this.reportParameter + "yes;";
	} else {
		this.reportParameter = this.reportParameter + "no;";
	}
	
	if (this.debugLevel > 9000)  {
		System.out.println(thisClass + "End of readOSData, RC = " + returncode);
	}
	
	return returncode;
	
	}
	
	/**
	 * Parses a trimmed decimal. Anything unparsable, including an empty string, gives 0, and this
	 * is logged only when debugLevel > 0.
	 */
	private int convertToInt(String dStr) {
		
		int value;
		
		try
		{
			value = Integer.parseInt(dStr.trim());
		}
		catch (NumberFormatException e)
		{
			if (this.debugLevel > 0) {
				System.out.println("NumberFormatException:" + e);
			}
			value = 0;
		}
		return value;
	}
	
	/**
	 * Trims, then returns "0" if any character is not a digit; otherwise strips leading zeros but
	 * keeps one digit. For example, "0042" gives "42", "0000" gives "0", "12A" gives "0", and an
	 * all-blank field gives an empty string.
	 */
	private String removeL0(String dStr) {
		
		String tempStr;
		
		tempStr = dStr.trim();			// remove blanks
		
		for (int i = 0; i < tempStr.length(); i = i + 1)
		{
			if (!Character.isDigit(tempStr.charAt(i))) 	// non-numeric values give 0
			{
			    return "0";
			}
		}
		while (tempStr.length() > 1 && tempStr.substring(0,1).equals("0"))	// delete leading 0s
		{
			tempStr = tempStr.substring(1,tempStr.length());
		}
		return tempStr;
	}
	
	/**
	 * The lists are parallel within each group (work, print, device, report) and must be cleared
	 * together.
	 */
	private void clearArrayLists() {
		// empty array elements previously used
		this.workFiles.clear();
		this.workFilePara.clear();
		this.printFiles.clear();
		this.printFilePara.clear();
		this.logicalDev.clear();
		this.physicalDev.clear();
		this.driver.clear();
		this.target.clear();
		this.row.clear();
		this.column.clear();
		this.maxPage.clear();
		this.reportDevNr.clear();
		this.reportProf.clear();
	}


}
