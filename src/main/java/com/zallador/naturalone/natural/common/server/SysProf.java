/*
 * Builds an in-memory table of system files from utility calls made through a UtilityProtocol, and
 * exposes that table by index. readSYSPROFData must run first. It clears six parallel lists, reads
 * the machine class and fills the lists with the numbered files. On non-mainframe machines it then
 * appends file system entries using one of two request formats, falling back to the older format
 * when the newer one reports itself unavailable. Last, it merges each numbered "File System" entry
 * with its matching appended entry. getNumberSystemFiles and getSYSPROFDesc report nothing until a
 * read has succeeded.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.server.external.ISysProf;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.util.ArrayList;

/**
 * Implementation of ISysProf
 */
public class SysProf implements ISysProf {

	/**
	 * The six lists are parallel: every add or remove touches all six at the same index, which
	 * getProfDesc relies on to return one file's six values together.
	 */
	private ArrayList<String> sysfLFID = new ArrayList<String>();
	private ArrayList<String> sysfDBID = new ArrayList<String>();
	private ArrayList<String> sysfFNR = new ArrayList<String>();
	private ArrayList<String> sysfDBName = new ArrayList<String>();
	private ArrayList<String> sysfFileName = new ArrayList<String>();
	private ArrayList<String> sysfDBType = new ArrayList<String>();

	/**
	 * Set to true only when readSYSPROFData ends with return code 0; until then the public getters
	 * return -1 or an array of nulls.
	 */
	private boolean readSYSPROFDataExecuted;
	private int debugLevel = 0;
	// CMSYSF
	private int cmsysf_Func;
	private int cmsysf_Entries;
	private int cmsysf_Entry;
	private String cmsysf_DBID;
	private String cmsysf_FNR;
	private String cmsysf_Path;
	private String cmsysf_Alias;
	/**
	 * Entry count taken before merging and used as the moving loop bound for the merge and search
	 * loops. It drops by one with each merge, so the loops stay within the shrunk lists.
	 */
	private int numberFiles;
	private String machineClass;
	private String thisClass = "SysProf: ";
	/**
	 * Replaced on each readSYSPROFData call, so getNatError and getNatShortErrorText report on the
	 * most recent read and need one to have happened.
	 */
	private UtilityProtocol upi;

	/**
	 * Constructor with Debug Level as parameter
	 * 
	 * @param pdebugLevel Debug Level
	 */
	public SysProf(final int pdebugLevel) {
		debugLevel = pdebugLevel;
		clearArrayLists();
		readSYSPROFDataExecuted = false;
	}

	/**
	 * Constructor
	 */
	public SysProf() {
		debugLevel = 0;
		clearArrayLists();
		readSYSPROFDataExecuted = false;
	}

	public int readSYSPROFData(final IPalTransactions palTransactions) {

		// Cleared on every call, so a repeated read starts fresh instead of appending duplicates.
		clearArrayLists();
		int returncode;

		upi = new UtilityProtocol(palTransactions);
		upi.setDebugLevel(debugLevel);

		if (debugLevel > 9000) {
			System.out.println(thisClass + "Start of readSYSPROFData");
		}

		Natr0003 natr0003 = new Natr0003();
		machineClass = natr0003.getSysvar("*MACHINE-CLASS", upi).trim();

		// The numbered files are read only when the machine-class lookup reports error 0. Any
		// nonzero error number becomes the return code and skips every later step.
		if ((returncode = natr0003.getErrorNr()) == 0) {
			returncode = readData();
		}
		if (returncode == 0 && !machineClass.equals("MAINFRAME")) {
			// File system files are only supported on none mainframe machines.
			returncode = readCMSYSFData(); // Try new CMSYSF
			// -10082 is the value readCMSYSFData itself returns when the reply marks the newer
			// interface as unavailable. Only that case falls back; every other error is returned
			// unchanged.
			if (returncode == -10082) {
				// new CMSYSF failed, try old CMSYSF
				if (debugLevel > 9000) {
					System.out.println("readCMSYSFData failed, RC = " + returncode + ", use old logic.");
				}
				returncode = readCMSYSFDataOld();
			}
		}
		if (returncode == 0) {
			readSYSPROFDataExecuted = true;
		}
		// Taken after all reads, so the count covers both the numbered entries and the appended
		// file system entries that the merge step searches.
		numberFiles = sysfDBID.size();
		if (returncode == 0 && !machineClass.equals("MAINFRAME")) {
			// File system files are only supported on none mainframe machines.
			checkFilesInFileSystem();
		}
		if (debugLevel > 9000) {
			System.out.println(thisClass + "End of readSYSPROFData, RC = " + returncode);
		}
		return returncode;
	}

	public int getNumberSystemFiles() {
		if (!readSYSPROFDataExecuted) {
			return -1;
		} else {
			return sysfDBID.size();
		}
	}

	/**
	 * Gives an array of six nulls, not an exception, when no read has succeeded or the index is at
	 * or past the list size.
	 */
	public String[] getSYSPROFDesc(final int pProfIndex) {
		String[] sysfiles = new String[6];
		if (!readSYSPROFDataExecuted || pProfIndex >= sysfLFID.size()) {
			// Return empty string array
		} else {
			sysfiles = getProfDesc(pProfIndex);
		}
		return sysfiles;
	}

	public String getMachineClass() {
		return machineClass;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public int getNatError() {
		return upi.getnatError();
	}

	public String getNatShortErrorText() {
		return upi.getnatShortErrorText();
	}

	// ******** PRIVATE METHODS ********//

	// read the list of local files => all system files

	private int readData() {
		// Requests numbered files one at a time, sending the 5-digit number to ask for. The
		// reply's 59-character data area at offset 20 holds the number found, then DBID at 5-10,
		// FNR at 10-15, database name at 15-35, file name at 35-51 and type at 51.
		if (debugLevel > 9000) {
			System.out.println(thisClass + "Start of readData (returns list of system files on server)");
		}
		boolean ready = false;
		boolean sysFilesDone = false;
		int returncode;

		int lFileNr = 0;
		int oldLFileNr = 0;
		int cnt = -1;

		short utilityId = 10;

		String cmpalutl_data = "00000";

		do {
			upi.initUtilityBuffer();
			upi.fillUtilityBufferHeader("00", "D1", "", "0");
			upi.fillUtilityBufferData(cmpalutl_data);

			returncode = upi.utilityCall(utilityId);
			if (returncode == 0) {
				cmpalutl_data = upi.getUtilityBufferStr().substring(20, 79);
				lFileNr = Integer.parseInt(cmpalutl_data.substring(0, 5));
				// Keeps an entry only if its number is below 252 or equals the number requested,
				// so a reply for a different number of 252 or more is dropped.
				if (lFileNr < 252 || oldLFileNr == lFileNr) {
					cnt = cnt + 1;
					sysfLFID.add(removeL0(cmpalutl_data.substring(0, 5)));
					sysfDBID.add(removeL0(cmpalutl_data.substring(5, 10)));
					sysfFNR.add(removeL0(cmpalutl_data.substring(10, 15)));
					sysfDBName.add(cmpalutl_data.substring(15, 35).trim());
					sysfFileName.add(cmpalutl_data.substring(35, 51).trim());
					sysfDBType.add(cmpalutl_data.substring(51, 52));

					if (upi.printResultsIsSet()) {
						System.out.println("LF:" + sysfLFID.get(cnt) + " DB:" + sysfDBID.get(cnt) + " FN:" + sysfFNR.get(cnt) + " Na:" + sysfFileName.get(cnt) + " Ty:" + sysfDBType.get(cnt) + " DN:"
								+ sysfDBName.get(cnt));
					}
				}
				// Order of requests: 0, 255, 254, 253, 252, then 1 upwards
				switch (oldLFileNr) {
				// The switch keys on the number requested, not the one returned. Requests go 0,
				// 255, 254, 253, 252, then 1. In the ascending phase the next request is the
				// returned number plus 1, so a reply of 7 to a request of 5 makes the next request
				// 8.
				case 0:
					lFileNr = 255;
					break;
				case 252:
					lFileNr = 1;
					sysFilesDone = true;
					break;
				case 253:
					lFileNr = 252;
					break;
				case 254:
					lFileNr = 253;
					break;
				case 255:
					lFileNr = 254;
					break;
				default:
					lFileNr = lFileNr + 1;
				}
				oldLFileNr = lFileNr;
				// Stops once the ascending phase has begun and the next number would exceed 251,
				// for example after a reply numbered 251. Otherwise the number is zero-padded to
				// five digits, so 12 becomes "00012".
				if (lFileNr > 251 && sysFilesDone) {
					ready = true;
				} else {
					cmpalutl_data = String.valueOf(lFileNr);
					while (cmpalutl_data.length() < 5) {
						cmpalutl_data = "0" + cmpalutl_data;
					}
				}
			} else {
				if (debugLevel > 0) {
					System.out.println("Error " + returncode + " from Utility Call.");
				}
				// A failed call returns its code at once and leaves the entries already added in
				// the lists.
				return returncode;
			}
		} while (!ready);
		if (debugLevel > 9000) {
			System.out.println(thisClass + "End of readData, found " + (cnt + 1) + " system files");
		}
		return returncode;
	}

	private int readCMSYSFData() {
		if (debugLevel > 9000) {
			System.out.println(thisClass + "Start of readCMSYSFData (returns list of Files in File System)");
		}

		cmsysf_Entries = 0;

		int numberReturned;
		int returncode;

		// Repeats the request while a reply brings at least 10 entries and characters 8-10 of the
		// buffer are not "EF"; a reply with fewer than 10 entries ends the loop.
		do {
			upi.initandfillUtilityBuffer("TPUPROFE");

			short utilityId = 99;

			returncode = upi.utilityCall(utilityId);

			if (returncode == 0) {
				// This marker becomes -10082, the code readSYSPROFData checks before falling back
				// to the older request.
				if (upi.getUtilityBufferStr().substring(2, 4).equals("XE")) {
					// New CMSYSF interface not available
					returncode = -10082;
					return returncode;
				}
				// The 4-digit entry count sits at offset 20. Fixed 493-character entries follow
				// from offset 24, each holding DBID at 0-5, FNR at 5-10, path at 10-263 and alias
				// at 263-493.
				numberReturned = convertToInt(upi.getUtilityBufferStr().substring(20, 24));
				for (int i = 0; i < numberReturned; i++) {
					// Entry i starts at i*493+24, so entry 2 spans 1010 to 1503. An entry that
					// would run past the end of the buffer is skipped, not cut short.
					int sInd = (i) * 493 + 24;
					if (sInd + 493 <= upi.getUtilityBufferStr().length()) {
						String cmpalutl_data = upi.getUtilityBufferStr().substring(sInd, sInd + 493);
						cmsysf_DBID = cmpalutl_data.substring(0, 5);
						cmsysf_FNR = cmpalutl_data.substring(5, 10);
						cmsysf_Path = cmpalutl_data.substring(10, 263);
						cmsysf_Alias = cmpalutl_data.substring(263, 493);

						if (debugLevel > 9000) {
							System.out.println(cmsysf_DBID + " " + cmsysf_FNR + " " + cmsysf_Path + " " + cmsysf_Alias);
						}
						// Entries whose path is ADABAS are left out. Added entries get an empty
						// LFID, and checkFilesInFileSystem uses that to tell them apart from
						// numbered entries.
						if (!cmsysf_Path.trim().equals("ADABAS")) {
							// Add entries to lists
							sysfLFID.add("");
							sysfDBID.add(removeL0(cmsysf_DBID));
							sysfFNR.add(removeL0(cmsysf_FNR));
							sysfDBName.add(cmsysf_Path.trim());
							sysfFileName.add(cmsysf_Alias.trim());
							sysfDBType.add("");
							cmsysf_Entries++;
						}
					}
				}
			} else {
				if (debugLevel > 9000) {
					System.out.println("Error " + returncode + " from Utility Call.");
				}
				return returncode;
			}
		} while (numberReturned >= 10 && !upi.getUtilityBufferStr().substring(8, 10).equals("EF"));

		if (debugLevel > 9000) {
			System.out.println(thisClass + "End of readCMSYSFData, found " + cmsysf_Entries + " files in file system");
		}

		// Returns 0 even when no entry was added.
		return 0;
	}

	private int readCMSYSFDataOld() {
		if (debugLevel > 9000) {
			System.out.println(thisClass + "Start of readCMSYSFDataOld (returns list of Files in File System)");
		}

		// Read all files in the file system
		cmsysf_Func = 2;
		cmsysf_DBID = "0";
		cmsysf_FNR = "0";
		cmsysf_Entries = 0;
		cmsysf_Entry = 0;
		cmsysf_Path = " ";

		int returncode;

		// Each call overwrites the cmsysf_ fields from the reply. The loop therefore runs to the
		// total the server reports, incrementing the echoed entry index for the next call. As a
		// do-while it makes one call even when the total is 0.
		do {
			returncode = callCMSYSF();
			if (returncode != 0) {
				return returncode;
			}
			if (!cmsysf_Path.trim().equals("ADABAS")) {
				sysfLFID.add("");
				sysfDBID.add(removeL0(cmsysf_DBID));
				sysfFNR.add(removeL0(cmsysf_FNR));
				sysfDBName.add(cmsysf_Path.trim());
				// The older reply carries no alias, so the file name stays empty.
				sysfFileName.add("");
				sysfDBType.add("");
			}
			cmsysf_Entry++;
		} while (cmsysf_Entry < cmsysf_Entries);

		if (debugLevel > 9000) {
			System.out.println(thisClass + "End of readCMSYSFDataOld, found " + cmsysf_Entries + " files in file system");
		}
		return 0;
	}

	private int callCMSYSF() {

		// Call CMSYSF
		String cmpalutl_data = "00000000000000000000000000000000000000000000000000000000000" + addL0(String.valueOf(cmsysf_Func), 10) + addL0(cmsysf_DBID, 10) + addL0(cmsysf_FNR, 10)
				+ addL0(String.valueOf(cmsysf_Entries), 10) + addL0(String.valueOf(cmsysf_Entry), 10);

		// The request is 59 zeros followed by function, DBID, FNR, entry count and entry index,
		// each zero-padded to 10 digits. The reply area at 79-382 holds the same five fields in
		// 10-character slots, followed by a 253-character path.
		int returncode;
		upi.initUtilityBuffer();
		upi.fillUtilityBufferHeader("00", "D2", "", "0");
		upi.fillUtilityBufferData(cmpalutl_data);

		short utilityId = 10;
		returncode = upi.utilityCall(utilityId);

		if (returncode == 0) {
			// A buffer of 382 characters or fewer is rejected with code 1, which readSYSPROFData
			// then returns.
			if (upi.getUtilityBufferStr().length() > 382) {
				cmpalutl_data = upi.getUtilityBufferStr().substring(79, 382);
				cmsysf_Func = convertToInt(cmpalutl_data.substring(0, 10));
				cmsysf_DBID = cmpalutl_data.substring(10, 20);
				cmsysf_FNR = cmpalutl_data.substring(20, 30);
				cmsysf_Entries = convertToInt(cmpalutl_data.substring(30, 40));
				cmsysf_Entry = convertToInt(cmpalutl_data.substring(40, 50));
				cmsysf_Path = cmpalutl_data.substring(50, 303);
				return 0;
			} else {
				if (debugLevel > 9000) {
					System.out.println("Length of returned utility buffer (" + upi.getUtilityBufferStr().length() + ") to short.");
				}
				return 1;
			}
		} else {
			if (debugLevel > 9000) {
				System.out.println("Error " + returncode + " from Utility Call.");
			}
			return returncode;
		}
	}

	private void checkFilesInFileSystem() {
		for (int i = 0; i < numberFiles; i++) {
			// The first entry with an empty LFID, which is the first appended file system entry,
			// ends the scan, so only numbered entries are checked as merge targets.
			if (sysfLFID.get(i).equals("")) {
				break;
			}
			if (sysfDBName.get(i).equals("File System")) {
				// A matching later entry lends its path to the numbered entry. A non-empty alias X
				// also turns file name Y into "X (Y)". The matching entry is then removed from all
				// six lists.
				int ind1 = searchInFilesInFileSystem(i);
				if (ind1 > 0) {
					sysfDBName.set(i, sysfDBName.get(ind1));
					if (!sysfFileName.get(ind1).equals("")) {
						sysfFileName.set(i, sysfFileName.get(ind1) + " (" + sysfFileName.get(i) + ")");
					}
					sysfDBName.remove(ind1);
					sysfLFID.remove(ind1);
					sysfDBID.remove(ind1);
					sysfFNR.remove(ind1);
					sysfFileName.remove(ind1);
					sysfDBType.remove(ind1);
					numberFiles--;
				}
			}
		}
	}

	private int searchInFilesInFileSystem(final int pI) {
		String dbid = sysfDBID.get(pI);
		String fnr = sysfFNR.get(pI);
		// Looks only at entries after pI with the same DBID and FNR. Both values passed through
		// removeL0, so "00012" and "12" match.
		for (int i = pI + 1; i < numberFiles; i++) {
			if (sysfDBID.get(i).equals(dbid) && sysfFNR.get(i).equals(fnr)) {
				return i;
			}
		}
		return -1;
	}

	private String[] getProfDesc(final int pProfIndex) {
		String[] rs = new String[6];

		if (pProfIndex > sysfLFID.size() - 1) {
			if (debugLevel > 9000) {
				System.out.println("getProfDesc: index " + pProfIndex + " out of range, must be LE " + sysfLFID.size());
			}
		} else {
			rs[0] = sysfLFID.get(pProfIndex);
			rs[1] = sysfDBID.get(pProfIndex);
			rs[2] = sysfFNR.get(pProfIndex);
			rs[3] = sysfDBName.get(pProfIndex);
			rs[4] = sysfFileName.get(pProfIndex);
			rs[5] = sysfDBType.get(pProfIndex);
		}
		return rs;

	}

	private int convertToInt(final String dStr) {
		int value;
		try {
			// Blank or non-numeric text yields 0, so a garbled count field ends the read loops
			// after the current reply instead of throwing.
			value = Integer.parseInt(dStr.trim());
		} catch (NumberFormatException e) {
			if (debugLevel > 9000) {
				System.out.println("NumberFormatException:" + e);
			}
			value = 0;
		}
		return value;
	}

	private String addL0(final String dStr, final int len) {
		String tempStr;
		// we add leading zero's
		tempStr = dStr.trim();
		// Pads on the left only: addL0("7", 10) gives "0000000007", while text already len
		// characters or longer comes back trimmed but not shortened.
		while (tempStr.length() < len) {
			tempStr = "0" + tempStr;
		}
		return tempStr;
	}

	private String removeL0(final String dStr) {
		String tempStr = dStr.trim();
		// Any non-digit after trimming yields "0", so " 12" passes but "1 2" does not. After that,
		// leading zeros are dropped but one digit is always kept: "00012" gives "12" and "00000"
		// gives "0".
		for (int i = 0; i < tempStr.length(); i++) {
			if (!Character.isDigit(tempStr.charAt(i))) {
				return "0";
			}
		}

		while (tempStr.length() > 1 && tempStr.substring(0, 1).equals("0")) {
			tempStr = tempStr.substring(1, tempStr.length());
		}
		return tempStr;
	}

	private void clearArrayLists() {
		sysfLFID.clear();
		sysfDBID.clear();
		sysfFNR.clear();
		sysfDBName.clear();
		sysfFileName.clear();
		sysfDBType.clear();
	}

}
