/*
 * Runs one workfile transfer between the host session and a local file, in either direction.
 * ft_check reads each host buffer's header and records the mode, record type, buffer counter and
 * host protocol version, which ft_bld1 depends on. On the first buffer, ft_bld1 calls ft_bld3 and
 * ft_frmt3 to turn the host format string into per-field format, precision and blob-size arrays.
 * It then calls ft_open to choose and open the file and ft_bld3a to expand field names, and builds
 * the PCCConvert that reads or writes that file. Later buffers go through ft_down (ftDownBuffer,
 * then ftDecomp or ftDecompRepVar, then ExportRecord) or ft_up (ftUpBuffer, ImportRecord,
 * ft_comp3), and ft_end closes the files and writes the optional .ncf log. The methods share all
 * state through m_pd and m_xferinfo and answer the host with two-character codes through ft_rsp.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.convert.PCCConvert;
import com.zallador.natural.filetransfer.convert.PCCConvertBIN;
import com.zallador.natural.filetransfer.convert.PCCConvertNCD;
import com.zallador.natural.filetransfer.convert.PCCConvertVariable;
import com.zallador.natural.filetransfer.external.INaturalFileTransferFileLocation;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.misc.FileAccess;
import com.zallador.natural.filetransfer.misc.FileTransferFileLocation;
import com.zallador.natural.filetransfer.misc.FileTransferUtils;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class PCCFileTrans implements IPCCFileTrans {

	/**
	 * Character codes that ft_wncf writes into the Format line of the log: DELIMITER after each
	 * element, REPEAT before a repeat count, and COMMA between a numeric length and its precision.
	 */
	private static int DELIMITER = 44;
	private static int COMMA = 46;
	private static int REPEAT = 47;

	/**
	 * Data bytes per buffer when the session is in Unix mode: 4098 - 20 - 3 = 4075. ft_down and
	 * ft_up use this in place of the size derived from the screen.
	 */
	private static final int UNIXFTBUFFERSIZE = 4098;
	private static final int UNIXFTHEADERSIZE = 20;
	private static final int UNIXFTCOUNTERSIZE = 3;
	private static final int UNIXFTMAXDATASIZE = (UNIXFTBUFFERSIZE - UNIXFTHEADERSIZE - UNIXFTCOUNTERSIZE);

	/**
	 * Settings shared with the converter: ft_bld1 fills it and hands it to the PCCConvert
	 * constructor, and the format arrays built by ft_frmt3 live here for ftDecomp and ft_comp3.
	 */
	private XFERINFO m_xferinfo = new XFERINFO();

	/**
	 * Checked at the start of ft_down and ft_up; when set, they call ft_abort and return
	 * FTXFER_ERR. ftXferMessage also reads it to word the final status.
	 */
	boolean m_bCancelXfer;
	/**
	 * Set by ft_check when the host buffer carries a version byte; ft_bld1 then validates that
	 * version and replies with m_MyVersionOK instead of m_xferaok.
	 */
	boolean m_bVersioning;

	/**
	 * Two-character reply codes passed to ft_rsp: m_xferaok for success, m_xferabort for failures,
	 * m_xferattn from ft_abort, and m_xfereof when an upload has sent its last data.
	 */
	private String m_xferaok;
	private String m_xferabort;
	private String m_xferattn;
	private String m_xfereof;

	/**
	 * Replies to a versioned host. ft_bld1 replaces m_MyVersionError with "52" when the old
	 * protocol is in use and the host version is too high.
	 */
	private String m_MyVersionOK;
	private String m_MyVersionError;

	/**
	 * Compared as a character against the VERSION_* limits, so '0' through '9' and then letters
	 * order correctly. It starts at '0' and ft_bld1 copies the host version into it.
	 */
	private char m_ProtocolVersion;
	/**
	 * Host version byte read by ft_check; it stays a blank when the host sends none.
	 */
	private char m_HostProtocolVersion;
	/**
	 * File-name markers compared case-insensitively in ft_open: the api= names select API
	 * transfers, and m_ft_lit2 asks for a download file named by a timestamp.
	 */
	private String m_ft_apiasc;
	private String m_ft_apibin;
	private String m_ft_var;
	private String m_ft_lit2;
	/**
	 * Device names that ft_fname refuses, either as the whole name or as a prefix with a dot.
	 */
	private String m_ft_aux;
	private String m_ft_auxx;
	private String m_ft_con;
	private String m_ft_conx;
	/**
	 * File extensions that ft_type maps to conversion codes; m_ft_ncf is the suffix given to the
	 * log file and refused as a transfer extension.
	 */
	private String m_ft_dbf;
	private String m_ft_dif;
	private String m_ft_enc;
	private String m_ft_mpn;
	private String m_ft_ncf;
	private String m_ft_prn;
	private String m_ft_prnx;
	private String m_ft_wk1;
	private String m_ft_wk3;
	private String m_ft_wks;
	private String m_ft_wkl;
	private String m_ft_xls;
	private String m_ft_html;
	private String m_ft_xml;

	private CPccCo m_CPccCO;
	private SAGCO m_pco;

	/**
	 * Per-transfer state shared by all methods: buffers, counters, mode (1 download, 2 upload),
	 * conv, xfer and rsp, the last result, which decides the replies and the log status.
	 */
	DIRECT m_pd = new DIRECT();

	/**
	 * Conversion saved before each open attempt in ft_prmpt and restored when the attempt fails,
	 * so a retry starts from the same setting.
	 */
	private short m_iconvSave;

	/**
	 * Set by Initialise and copied into m_xferinfo by ft_bld1, so Initialise must run before
	 * ft_bld1 for the converter to receive it.
	 */
	private LPINTERFACECALLBACK m_pcInterfaceCallback = null;

	private IFTNAMECALLBACK ftNameCallbacK;

	INaturalFileTransferFileLocation fileLocation;

	private String m_szXferMessage;

	private IftDecompRepVarCallback decompRepVarCallback;

	private IICUGetCodePageNamesCallback codePageNamesCallback;

	/**
	 * Binds the transfer to the session block. xferparm and rw_buffer reference the session's own
	 * objects, so later reads see whatever the session stores there.
	 */
	public PCCFileTrans(CPccCo pPccCo, short workfile, boolean bAPIActive) {

		m_CPccCO = pPccCo;
		m_pco = pPccCo.GetCPtr2SAGCO();
		m_bCancelXfer = false;
		m_xferaok = "00";
		m_xferabort = "04";
		m_xferattn = "24";
		m_xfereof = "96";
		m_bVersioning = false;
		m_ProtocolVersion = '0';
		m_HostProtocolVersion = ' ';
		m_MyVersionOK = "44";
		m_MyVersionError = "54";
		m_ft_apiasc = "api=asc";
		m_ft_apibin = "api=bin";
		m_ft_var = "VARIABLE";
		m_ft_lit2 = "~~RANDOM";
		m_ft_aux = "aux";
		m_ft_auxx = "aux.";
		m_ft_con = "con";
		m_ft_conx = "con.";
		m_ft_dbf = "dbf";
		m_ft_dif = "dif";
		m_ft_enc = "enc";
		m_ft_mpn = "mpn";
		m_ft_ncf = ".ncf";
		m_ft_prn = "prn";
		m_ft_prnx = "prn.";
		m_ft_wk1 = "wk1";
		m_ft_wk3 = "wk3";
		m_ft_wks = "wks";
		m_ft_wkl = "wkl";
		m_ft_xls = "xls";
		m_ft_html = "html";
		m_ft_xml = "xml";

		m_pd.xferparm = m_pco.xfer;
		m_pd.pConvert = null;
		m_pd.fileno = workfile;
		// State 1 marks the setup buffer. ft_check moves it to 2 or 3 as counters advance, and
		// ft_bld1 only builds the converter while it is still 1.
		m_pd.state = 1;
		m_pd.rw_buffer = m_pco.rw_buf;
		m_pd.bUnixFTactive = false;
		m_pd.bRecordSplit = false;
		m_pcInterfaceCallback = null;
		m_iconvSave = 0;
	}

	/**
	 * Transfer setup is done.
	 * 
	 * @return
	 */
	short ft_bld1() {
		int siErrCode = 0;
		String pcRespCode = m_xferaok;
		short rc = 0;
		// Session settings are copied into m_xferinfo first because the converter built below
		// reads them from there, not from the session.
		m_xferinfo.bUseOldProtocol = m_CPccCO.m_sagco.xfer.UseOldProtocol;
		m_xferinfo.bIgnoreConv = (byte) m_CPccCO.m_sagco.xfer.bIgnoreConv;
		m_xferinfo.national = m_CPccCO.m_sagco.term.national;
		m_xferinfo.old_code = m_CPccCO.m_sagco.xfer.old_code;
		m_xferinfo.lfCharSet = m_CPccCO.m_sagco.lfCharSet;
		m_xferinfo.siCodepageNumber = m_CPccCO.m_sagco.term.siCodepageNumber;

		// Version check: with the old protocol the host version may be at most '2', otherwise at
		// most '4'. For example, host '3' with the old protocol is answered "52" and setup stops
		// with 0; without it, '3' becomes m_ProtocolVersion.
		if (m_bVersioning) {
			if (m_xferinfo.bUseOldProtocol == 1) {
				if (m_HostProtocolVersion > '2') {
					m_MyVersionError = "52";
					ft_rsp(m_MyVersionError.getBytes());
					return 0;
				} else
					m_ProtocolVersion = m_HostProtocolVersion;
			} else {
				if (m_HostProtocolVersion > '4') {
					ft_rsp(m_MyVersionError.getBytes());
					return 0;
				} else
					m_ProtocolVersion = m_HostProtocolVersion;
			}
		}

		m_xferinfo.m_ProtocolVersion = m_ProtocolVersion;
		m_xferinfo.dmOrientation = 0;
		m_xferinfo.dmDuplex = 1;

		// Do some formatting of data routines.
		siErrCode = ft_bld3();
		// ft_bld3 has to come first: ft_fname reads frmtlen to pick binary or tab-delimited
		// output, and ft_bld3a reads frmtlen and the delimiter that ft_bld3 sets. On failure
		// ft_bld3 has already replied and ended the transfer.
		if (siErrCode != 0)
			return -1;

		// Open the file for upload or download
		siErrCode = ft_open();
		// Any nonzero result from ft_open has already gone through ft_abort, so this only returns.
		if (siErrCode != 0)
			return -1;

		siErrCode = ft_bld3a();
		// Field-name errors leave the code in m_pd.ErrorNum; the transfer is answered with an
		// abort and closed with rsp 3, the "Fatal Error" status.
		if (siErrCode != 0) {
			m_pd.rsp = 3;
			ft_rsp(m_xferabort.getBytes());
			ft_end(true);
			return -1;
		}

		m_xferinfo.m_pcInterfaceCallback = m_pcInterfaceCallback;

		if (m_pd.xferparm.bAudit_xfer != 0) {
		}
		// Create an optional Data Move Log
		if (m_pd.xferparm.bNcf != 0 && !m_xferinfo.bDownloadToExcelAppl) {
			// The .ncf log is only reserved for downloads to a real file, not to a printer, not to
			// the Excel application, and not for conv 9 or 10. ft_cncf creates it now and ft_wncf
			// fills it in at the end.
			if ((!m_xferinfo.printer) && (m_pd.mode == 1) && (m_pd.conv != 9)
					&& (m_pd.conv != 10)) {
				if (ft_cncf() == -1)
					return -1;
			}
		}
		// The converter is built once, on the setup buffer; later buffers reuse m_pd.pConvert.
		if (m_pd.state == 1) {
			m_pd.start = FileTransferUtils.getCurrentTimeStamp();
			m_xferinfo.zmxfer = m_pco.zmxfer;
			m_xferinfo.zero = m_pco.xfer.zero;
			m_xferinfo.field_names = m_pd.field_names;
			m_xferinfo.delim = m_pd.delim;
			// Only conv 9 clears the binary flag handed to the converter.
			if (m_pd.conv == 9)
				m_xferinfo.m_bBinary = 0;
			else
				m_xferinfo.m_bBinary = 1;

			m_xferinfo.ncf_format = m_pd.ncf_format;
			m_xferinfo.fileno = m_pd.fileno;
			m_xferinfo.szEncoding = new String(m_CPccCO.m_sagco.term.szEncoding);
			m_xferinfo.state = m_pd.state;
			m_xferinfo.xfer = m_pd.xfer;
			m_xferinfo.szFilename = m_pd.filename;
			m_xferinfo.bUseOldTransTab = m_CPccCO.m_sagco.term.bUseOldTransTab != 0;
			m_xferinfo.iXls_DCfromPC = m_CPccCO.m_sagco.xfer.iXls_DCfromPC;
			m_xferinfo.iXLS_Format_0 = m_CPccCO.m_sagco.xfer.iXLS_Format_0;
			m_xferinfo.bXlsLabels = m_CPccCO.m_sagco.xfer.bXlsLabels;
			m_xferinfo.bNcdUnicodeOpt = m_CPccCO.m_sagco.xfer.NCD_UnicodeOptions;

			// xfer comes from setxfer during FTfileopen: values 1 and 2 go to the text converters,
			// 3 and 4 to the binary one, and any other value fails with 17048.
			switch (m_pd.xfer) {
			case 1:
			case 2:
				m_xferinfo.ncc = false;
				String sExt = FileTransferUtils.getFileExtension(m_pd.filename);
				// The extension only sets flags for the converter; the chosen converter class does
				// not depend on it.
				if (sExt.equalsIgnoreCase("NCC"))
					m_xferinfo.ncc = true;
				else if (sExt.equalsIgnoreCase("PRN"))
					m_xferinfo.prn = true;

				if (m_pco.xfer.blanks != 0)
					m_xferinfo.keep_blanks = true;

				if (m_pco.xfer.ncd_0c != 0)
					m_xferinfo.ncd_0c = true;

				m_xferinfo.bIgnoreFirstFF = m_CPccCO.m_sagco.xfer.ignoreFirstFF;
				// Report output (type 2) and variable records use the variable-length converter;
				// fixed-format records use the NCD converter.
				if ((m_xferinfo.type == 2) || (m_pd.variable != 0)) {
					m_pd.pConvert = new PCCConvertVariable(m_xferinfo);
				} else {
					m_pd.pConvert = new PCCConvertNCD(m_xferinfo);
				}
				// Error 19046 from a converter constructor is cleared on both objects and treated
				// as success; any other code is copied into m_pd.ErrorNum and aborts below.
				if (m_pd.pConvert.m_ErrorNum == 19046) {
					PCCConvert pConvert = m_pd.pConvert;
					m_pd.ErrorNum = 0;
					pConvert.m_ErrorNum = 0;
				} else {
					m_pd.ErrorNum = m_pd.pConvert.m_ErrorNum;
				}
				break;
			case 3:
			case 4:
				m_pd.pConvert = new PCCConvertBIN(m_xferinfo);
				m_pd.ErrorNum = m_pd.pConvert.m_ErrorNum;
				break;
			default:
				m_pd.ErrorNum = 17048;
				break;
			}

			// A download file opened by FTfileopen is closed before the abort so the handle is not
			// left open.
			if (m_pd.ErrorNum != 0) {
				if (m_xferinfo.dfileptr != null) {
					IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
					pcclib.PCCCloseFile(m_xferinfo.dfileptr);
					m_xferinfo.dfileptr = 0;
				}
				m_pd.rsp = 3;
				ft_rsp(m_xferabort.getBytes());
				ft_end(true);
				return -1;
			}
		}

		// pcRespCode still holds m_xferaok at this point, so a versioned host receives
		// m_MyVersionOK.
		if (m_bVersioning) {
			if (pcRespCode == m_xferaok)
				pcRespCode = m_MyVersionOK;
			else
				pcRespCode = m_MyVersionError;
		}

		byte tmp[] = pcRespCode.getBytes();
		ft_rsp(tmp);
		return rc;
	}

	/**
	 * Reads Host Buffer for Formatting Data. Now used for both Pc->Host and
	 * Host->Pc
	 * 
	 * @return
	 */
	short ft_bld3() {
		short siErrCode = 0;
		// The Unix layout puts library, user id and program three bytes earlier; each is read as a
		// fixed 8-byte field without trimming.
		boolean isUnixFT = (m_CPccCO.m_sagco.isUnixFT);
		int library_pos = (isUnixFT) ? 19 : 22;
		int userid_pos = (isUnixFT) ? 27 : 30;
		int program_pos = (isUnixFT) ? 35 : 38;

		byte[] tmp = new byte[8];
		System.arraycopy(m_pd.rw_buffer, library_pos, tmp, 0, 8);
		m_pd.library = new String(tmp);
		System.arraycopy(m_pd.rw_buffer, userid_pos, tmp, 0, 8);
		m_pd.userid = new String(tmp);
		System.arraycopy(m_pd.rw_buffer, program_pos, tmp, 0, 8);
		m_pd.program = new String(tmp);

		// strings in the buffer are not NULL terminated.
		tmp = new byte[64];
		// In Unix mode the code page comes from the session (empty if unset); otherwise it is the
		// 64 bytes at 119, kept untrimmed until ft_wncf.
		if (isUnixFT) {
			m_pd.szCodePage = (m_CPccCO.m_sagco.codePage != null) ? m_CPccCO.m_sagco.codePage : "";
		} else {
			System.arraycopy(m_pd.rw_buffer, 119, tmp, 0, 64);
			m_pd.szCodePage = new String(tmp);
		}

		// The repeat, delimiter and decimal characters chosen by the host; ftDecomp and ft_comp3
		// use them to split fields and expand or build repeat tokens.
		m_pd.repeat = m_pd.rw_buffer[111];
		m_pd.delim = m_pd.rw_buffer[112];
		m_xferinfo.decimal = m_pd.rw_buffer[113];

		// Counter of this setup buffer, read from the same four positions that ft_check compares
		// against later buffers.
		m_pd.buffer_cnt = FileTransferUtils.getIntegerFromHexBuffer(m_pd.rw_buffer, 5, 4);

		// Variable records have no format string; the log shows "VARIABLE", and ft_frmt3 is
		// skipped, so frmtlen and lenrcds are not rebuilt here.
		if (m_pd.variable != 0) {
			m_pd.ncf_format = m_ft_var;
		} else {
			// With a Unix transfer active, ncf_format is not read from the buffer and keeps its
			// previous value.
			if (!m_pd.bUnixFTactive) {
				// The length read at 306 counts its own three positions, so len - 3 bytes of
				// format follow from 309; len 10 gives 7 bytes at 309 to 315.
				int len = FileTransferUtils.getIntegerFromHexBuffer(m_pd.rw_buffer, 306, 3);
				byte[] tmp2 = new byte[len - 3];
				System.arraycopy(m_pd.rw_buffer, 309, tmp2, 0, len - 3);
				m_pd.ncf_format = new String(tmp2);
			}
			// At this point, we have Host File Image
			// ... and host data image in form of transfer buffer
			// Now reads thru host file image and strips out the important
			// stuff..

			short rc = ft_frmt3();
			// ft_frmt3 returns a message number, not -1, so that number is stored in ErrorNum
			// after the abort reply.
			if (rc != 0) {
				siErrCode = rc;
				m_pd.rsp = 3;
				ft_rsp(m_xferabort.getBytes());
				ft_end(true);
				m_pd.ErrorNum = rc;
				return -1;
			}
		}

		return siErrCode;
	}

	/**
	 * Parse the transfer buffer and setup the transfer fields.
	 * 
	 * @return
	 */
	short ft_frmt3() {
		// Two passes over ncf_format: the first counts fields, with repeats expanded, to size
		// format (two chars per field) and precision (one per field); the second fills them and
		// sums the record width into lenrcds.
		int i = 0, lenrcds = 0, len = 0, ind;
		short advance = 0;

		// This counter is initialised each time ft_frmt3 is called.
		m_xferinfo.iBLobsSizeIndex = 0;

		byte[] ncf_format = m_pd.ncf_format.getBytes();

		// Each descriptor is a letter plus a fixed number of length digits; ind skips those digits
		// and the loop's i++ counts the field. Letters without digits fall to default and advance
		// by one.
		for (ind = 0; ind < ncf_format.length; ind++) {
			switch (ncf_format[ind]) {
			case 65:
			case 66:
				ind += 2;
				break;
			case 70:
			case 73:
				ind++;
				break;
			case 'N':
			case 'P':
				// For Unicode, IEEE, package descriptors
				if (m_ProtocolVersion < VERSION_PRECISION)
					ind += 4;
				else
					ind += 5;
				break;
			// A repeat count n adds n - 1 fields, because the element itself is counted once more
			// by i++. The extra -1 corrects the i++ on the prefix. Example: R03A05 gives +3 - 2 +
			// 1 for R and +1 for A, 3 fields; R02R03A05 gives 2 + 2 + 1 = 5.
			case 'R':
				int repeat = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
				i += repeat;
				if ((ncf_format[ind + 3] == 'R') || (ncf_format[ind + 3] == 'S'))
					i--;
				else
					i -= 2;
				ind += 2;
				break;
			case 'S':
				// The 4-digit repeat prefix needs protocol VERSION_REPEAT4; older hosts get 17042.
				if (m_ProtocolVersion < VERSION_REPEAT4)
					return 17042;
				repeat = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 4);
				i += repeat;
				if ((ncf_format[ind + 5] == 'R') || (ncf_format[ind + 5] == 'S'))
					i--;
				else
					i -= 2;
				ind += 4;
				break;
			// Unicode fields carry an 8-digit length and need VERSION_UNICODE.
			case 85:
				if (m_ProtocolVersion < VERSION_UNICODE)
					return 17075;
				ind += 8;
				break;
			// X and Y carry 4 length digits, or 8 from VERSION_XY_LENGTH8 on, and are refused with
			// 17075 before VERSION_XY.
			case 'X':
			case 'Y':
				if (m_ProtocolVersion < VERSION_XY)
					return 17075;
				ind += 4;
				if (m_ProtocolVersion >= VERSION_XY_LENGTH8)
					ind += 4;
				break;
			default:
				break;
			}
			i++;
		}

		// Example: 3 fields give frmtlen 6, a 6-char format array and a 3-char precision array.
		m_xferinfo.frmtlen = (short) (i * 2);
		m_xferinfo.format = new char[m_xferinfo.frmtlen];
		m_xferinfo.precision = new char[i];

		int indprecision = 0, indformbuffer = 0;

		// Next, read thru host file image and strips out the important stuff
		// Modify format buffer with correct precision

		for (ind = 0; ind < ncf_format.length; ind += advance) {
			int repeat = 1;

			// Chained R and S prefixes are summed, so the single element after them is written
			// repeat times in the loop below.
			if ((ncf_format[ind] == 'R') || (ncf_format[ind] == 'S')) {
				// Consecutive R or S prefixes are stepped over. The counts read add up to the
				// repeat for the element that follows.
				repeat = 0;
				do {
					if (ncf_format[ind] == 'S') {
						repeat += FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 4);
						ind += 5;
					} else {
						repeat += FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
						ind += 3;
					}
				} while ((ncf_format[ind] == 'R') || (ncf_format[ind] == 'S'));
			}
			// Each copy writes the same type and length pair; advance is set inside the switch and
			// applied once, after all copies.
			for (int k = 0; k < repeat; k++) {
				switch (ncf_format[ind]) {
				case 65:
					len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
					advance = 3;
					m_xferinfo.format[indformbuffer++] = 'A';
					m_xferinfo.format[indformbuffer++] = (char) len;
					break;
				// Binary width is the text size of the encoded bytes: (len / 3) * 4, plus 1 + len
				// % 3 when len is not a multiple of 3. 10 bytes give 12 + 1 + 1 = 14, and 9 give
				// 12. conv becomes 2, plain binary, for a single field, or 1 when there are more.
				case 66:
					len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
					int len2 = (len / 3) * 4;
					if ((len % 3) != 0) {
						len = len2 + 1 + (len % 3);
					} else {
						len = len2;
					}
					advance = 3;
					m_xferinfo.format[indformbuffer++] = 'B';
					m_xferinfo.format[indformbuffer++] = (char) len;
					m_pd.conv = 2;
					if (m_xferinfo.frmtlen > 2)
						m_pd.conv = 1;
					break;
				case 68:
					len = 8;
					advance = 1;
					m_xferinfo.format[indformbuffer++] = 'A';
					m_xferinfo.format[indformbuffer++] = (char) len;
					break;
				case 70:
					len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 1);
					// Force an extra space in the column format
					advance = 2;
					m_xferinfo.format[indformbuffer++] = 'F';
					if (len == 4) {
						len = 12;
					} else {
						len = 21;
					}
					m_xferinfo.format[indformbuffer++] = (char) len;
					break;
				case 73:
					len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 1);
					m_xferinfo.format[indformbuffer++] = 'N';
					// Force an extra space in the column format for a one
					// byte integer
					if (len == 1)
						len = 3;
					if (len == 2)
						len = 5;
					if (len == 4)
						len = 10;
					if (len == 8)
						len = 19;
					m_xferinfo.format[indformbuffer++] = (char) len;
					advance = 2;
					break;
				case 76:
					len = 1;
					advance = 1;
					m_xferinfo.format[indformbuffer++] = 'L';
					m_xferinfo.format[indformbuffer++] = 1;
					break;
				// A precision other than zero turns the field into 'D' with width len + decimals +
				// 1 for the digits, decimal mark and fraction. Length 7 with 2 decimals gives
				// width 10.
				case 'N':
				case 'P':
					len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
					// Before VERSION_PRECISION the single decimal digit is packed with the length
					// as len * 8 + decimals: 7 and 2 give 58. ftDecomp and ft_comp3 unpack it with
					// / 8 and % 8.
					if (m_ProtocolVersion < VERSION_PRECISION) {
						if (ncf_format[ind + 4] != 48) {
							m_xferinfo.format[indformbuffer++] = 'D';
							len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
							len2 = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 4, 1);
							m_xferinfo.format[indformbuffer++] = (char) ((len * 8) + len2);
							len += len2 + 1;
						} else {
							m_xferinfo.format[indformbuffer++] = 'N';
							m_xferinfo.format[indformbuffer++] = (char) len;
						}
					} else {
						// From VERSION_PRECISION on, two decimal digits are read; they go into the
						// precision array and the format keeps the plain length.
						if ((ncf_format[ind + 4] != 48) || (ncf_format[ind + 5] != 48)) {
							m_xferinfo.format[indformbuffer++] = 'D';
							len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 2);
							len2 = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 4, 2);
							m_xferinfo.format[indformbuffer++] = (char) len;
							m_xferinfo.precision[indprecision++] = (char) len2;
							len += len2 + 1;
						} else {
							m_xferinfo.format[indformbuffer++] = 'N';
							m_xferinfo.format[indformbuffer++] = (char) len;
						}
					}
					if (m_ProtocolVersion < VERSION_PRECISION) {
						advance = 5;
					} else {
						advance = 6;
					}
					break;
				case 84:
					len = 15;
					advance = 1;
					m_xferinfo.format[indformbuffer++] = 'A';
					m_xferinfo.format[indformbuffer++] = (char) len;
					break;
				// Unicode length is doubled and sized like binary text: 5 gives 10, then 12 + 1 +
				// 1 = 14. A zero length fails with 17042.
				case 85:
					len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 8);
					if (len == 0)
						return 17042;
					len *= 2; // double since we're going to become U
					m_xferinfo.format[indformbuffer++] = 'U';
					len2 = (len / 3) * 4;
					if ((len % 3) != 0) {
						len = len2 + 1 + (len % 3);
					} else {
						len = len2;
					}
					// Set up element in the length array
					m_xferinfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++] = len;
					m_xferinfo.format[indformbuffer++] = 0;

					advance = 9;
					break;
				// X also decides conv like B, then shares the length reading with Y.
				case 88:
					m_pd.conv = 2;
					if (m_xferinfo.frmtlen > 2)
						m_pd.conv = 1;
					// Fall through
				case 89:
					if (m_ProtocolVersion < VERSION_XY_LENGTH8) {
						len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 4);
						advance = 5;
					} else {
						len = FileTransferUtils.getIntegerFromHexBuffer(ncf_format, ind + 1, 8);
						advance = 9;
					}
					if (len == 0)
						return 17042;
					// Y keeps the raw length; X is enlarged to its encoded size with the same
					// formula as B.
					if (ncf_format[ind] == 89) {
						m_xferinfo.format[indformbuffer++] = 'Y';
					} else {
						m_xferinfo.format[indformbuffer++] = 'X';

						// Make sure we allocate enough room for the
						// base64 encoded string
						// So, convert hex length to a 3 byte buffer
						// --Convert hex length to an int
						// --Divide by 3
						// --Multiply result by 4
						// --If original length is not a multiple of 3, then add
						// on the remainder
						len2 = (len / 3) * 4;
						if ((len % 3) != 0) {
							len = len2 + 1 + (len % 3);
						} else {
							len = len2;
						}
					}
					// Blob widths do not fit the format char, which is set to 0; ftDecomp and
					// ft_comp3 read iBLobsSize in the same field order after resetting
					// iBLobsSizeIndex.
					m_xferinfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++] = len;
					m_xferinfo.format[indformbuffer++] = 0;
					if (m_ProtocolVersion < VERSION_XY_LENGTH8) {
						advance = 5;
					} else {
						advance = 9;
					}
					break;
				default:
					return 17042;
				}
				// More blob fields than XFERINFO.MAXBLOBSSIZEINDEX stops the parse with 17077.
				if (m_xferinfo.iBLobsSizeIndex > XFERINFO.MAXBLOBSSIZEINDEX) {
					return 17077;
				}
			}
			// len is the width of the last copy written, so a repeated element adds width times
			// count; R03 of a 5-wide A adds 15.
			lenrcds += len * repeat;
		}
		m_xferinfo.lenrcds = lenrcds;
		return 0;
	}

	/**
	 * More transfer setup.
	 * 
	 * @return
	 */
	short ft_open() {
		short siErrCode = 0;
		short rc = 0;
		boolean bHaveFileName = false;
		String ptr = "";

		// Copied from the transfer parameters for the converter's character translation.
		if (m_pd.xferparm.bOem_trans != 0)
			m_xferinfo.trans2OEM = 1;
		else
			m_xferinfo.trans2OEM = 0;

		short siFileNo = m_pd.fileno;

		// Upload files are looked up in the workfile path table under the workfile number plus 64.
		if (m_pd.mode == 2)
			siFileNo += 64;

		m_xferinfo.siTabPCfile = m_pco.tabPCfile;

		// now extract the file name given to the work file if it exists, start
		// prompting with it
		PCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
		Integer inte = (int) siFileNo;
		// A missing or empty entry leaves bHaveFileName false, so the user is prompted below.
		ptr = pcclib.m_filepath.get(inte);

		if (ptr != null && (!ptr.isEmpty())) {
			if (ptr.equalsIgnoreCase(m_ft_apiasc) || ptr.equalsIgnoreCase(m_ft_apibin)) {
				if (m_pd.variable == 0) {
				}
			}

			// For downloads the random marker names the file after the current timestamp. In
			// upload mode no name is set and the prompt is used.
			if (ptr.equalsIgnoreCase(m_ft_lit2)) {
				String fext = "";
				if (m_pd.mode == 1) // random output file is named by a timestamp
				{
					// ptr equals the marker here and holds no dot, so the generated name gets
					// ".NCD".
					int i = ptr.lastIndexOf('.');
					if (i > 0) {
						fext = ptr.substring(i + 1);
					}
					m_pd.filename = FileTransferUtils.getCurrentTimeStamp1();
					if (fext == null || fext.isEmpty()) {
						m_pd.filename += ".NCD";
					} else {
						m_pd.filename += "." + fext;
					}
					bHaveFileName = true;
				}
			}

			else if (ft_fname(ptr, getFtNameCallBack()) != 0) {
				rc = 1;
			} else {
				// ft_fname has already turned a trailing "/b" or "/t" into conv, so the two
				// characters are cut before the path is used.
				if (ptr.length() > 2 && ptr.charAt(ptr.length() - 2) == '/'
						&& "bBtT".indexOf(ptr.charAt(ptr.length() - 1)) >= 0)
					ptr = ptr.substring(0, ptr.length() - 2);
				m_pd.filename = ptr;
				bHaveFileName = true;
			}
		}

		// API transfers open nothing here; without a name the user is asked, and an open failure
		// is reported as 1.
		if (rc != 1) {
			if (m_xferinfo.bAPIFileXfer)
				rc = 0;
			else if (!bHaveFileName) {
				rc = ft_prmpt();
			} else {
				rc = FTfileopen(false);
				if (rc != 0)
					rc = 1;
			}
		}

		// Every failure path ends the transfer with an attention reply through ft_abort.
		if (rc == 1) {
			ft_abort();

			siErrCode = 1;
			return siErrCode;
		}
		return siErrCode;
	}

	/**
	 * Abort the transfer.
	 * 
	 * @return
	 */
	short ft_abort() {
		// rsp 2 makes the log read "Terminated Successfully, By User Request"; ft_end(true) closes
		// any open files.
		ft_rsp(m_xferattn.getBytes());
		m_pd.act = 2;
		m_pd.rsp = 2;
		ft_end(true);
		return 0;
	}

	/**
	 * One name holder is created lazily and reused across calls.
	 */
	IFTNAMECALLBACK getFtNameCallBack() {
		if (ftNameCallbacK == null) {
			ftNameCallbacK = new IFTNAMECALLBACK() {
				private String fileName;

				@Override
				public void setFileName(String fileName) {
					this.fileName = fileName;
				}

				@Override
				public String getFileName() {
					return fileName;
				}
			};
		}
		return ftNameCallbacK;
	}

	/**
	 * Check filename for transfer.
	 * 
	 * @param szFilename      absolute filename
	 * @param iftnamecallback receives the checked file name
	 * @return
	 */
	short ft_fname(String szFilename, IFTNAMECALLBACK iftnamecallback) {
		// The type is saved so handleErr can restore it when a name is refused after a printer
		// prefix changed it.
		short savType;
		savType = m_xferinfo.type;
		char fArr[] = szFilename.toCharArray();
		int iLen = fArr.length;
		// A trailing "/b" selects binary (2), or tab-delimited (1) when the format has more than
		// one field; "/t" selects tab-delimited. Both suffixes are removed before the name checks.
		if (iLen > 2 && fArr[iLen - 2]== '/') {
			if ((fArr[iLen - 1]== 'b') || (fArr[iLen - 1]== 'B')) {
				m_pd.conv = 2;
				// If it is a binary transfer and the format buffer has more than one
				// element in it, then do not do a straight binary transfer. Instead,
				// make that a TAB delimited file.
				if (m_xferinfo.frmtlen > 2)
					m_pd.conv = 1;
				szFilename = szFilename.substring(0, iLen - 2);
			} else if ((fArr[iLen - 1]== 't') || (fArr[iLen - 1] == 'T')) {
				m_pd.conv = 1;
				szFilename = szFilename.substring(0, iLen - 2);
			}
		}
		String fExt = "";
		// Paths.get throws InvalidPathException for a name the platform rejects; it is not caught
		// here.
		Path p = Paths.get(szFilename);
		String fileName = p.getFileName().toString();
		int i = szFilename.lastIndexOf('.');
		if (i > 0) {
			fExt = (szFilename.substring(i + 1));
		}
		// Console and auxiliary device names are refused in either direction.
		if ((fileName.equalsIgnoreCase(m_ft_aux)) || (fileName.startsWith(m_ft_auxx)) || (fileName.equalsIgnoreCase(m_ft_con))
				|| (fileName.startsWith(m_ft_conx))) {
			handleErr(savType);
			return -1;
		}

		// "prn." and "lptN." prefixes are cut to the bare device name so they match the printer
		// checks below.
		if (fileName.startsWith(m_ft_prnx)) {
			fileName = fileName.substring(0, 3);
		}

		if (fileName.startsWith("lpt1.") || fileName.startsWith("lpt2.") || fileName.startsWith("lpt3.")) {
			fileName = fileName.substring(0, 4);
		}

		// A leading "*" on a printer name selects report output (type 2) and is removed.
		if ((fileName.equalsIgnoreCase("*prn")) || (fileName.equalsIgnoreCase("*lpt1")) || (fileName.equalsIgnoreCase("*lpt2"))
				|| (fileName.equalsIgnoreCase("*lpt3"))) {
			fileName = fileName.substring(1);
			m_xferinfo.type = 2;
		}
		// Printer names are accepted for downloads only; an upload to a printer is refused.
		if ((fileName.equalsIgnoreCase("prn")) || (fileName.equalsIgnoreCase("lpt1")) || (fileName.equalsIgnoreCase("lpt2"))
				|| (fileName.equalsIgnoreCase("lpt3"))) {
			m_xferinfo.printer = true;
			if (m_pd.mode == 2) {
				handleErr(savType);
				return -1;
			}
		}

		// The .NCF extension is reserved for the transfer log and cannot be transferred.
		if (fExt.equalsIgnoreCase("NCF")) {
			handleErr(savType);
			return -1;
		}
		iftnamecallback.setFileName(fileName);

		return 0;
	}

	/**
	 * Undoes what ft_fname may have set: type, conversion and printer flag.
	 */
	private void handleErr(short savType) {
		m_xferinfo.type = savType;
		m_pd.conv = 0;
		m_xferinfo.printer = false;
	}

	/**
	 * Popup dialog to user to get file.
	 * 
	 * @return
	 */
	short ft_prmpt() {

		// rc stays 1 when no IO provider exists or the user cancels; ft_open then aborts.
		short rc = 1;

		boolean OpenFlag;

		// Downloads open the dialog for saving, uploads for opening.
		if (m_pd.mode == 1)
			OpenFlag = false;
		else
			OpenFlag = true;

		INaturalFileTransferIO fileTransferIO = m_CPccCO.getFileTransferIO();

		if (fileTransferIO == null )
			return 1;

		while (true) {
			String szTitle;
			if (m_pd.mode == 1) {
				if (m_xferinfo.type == 2)
					;
				szTitle = "Download Data [" + m_pd.fileno + "]";

			} else {
				szTitle = "Upload Data [" + m_pd.fileno + "]";
			}

			INaturalFileTransferFileLocation location = getFileLocation();

			location.setGuiTile(szTitle);
			location.setDownload(!OpenFlag);

			// A result of 0 means the user gave no location.
			int res = fileTransferIO.obtaintFileLocation(location);

			if (res == 0) {
				rc = 1;
				break;
			} else {
				// check and store the filename which can contain a
				// filename or a filename with an " \b"
				// sort of like
				// c:\f\fname.ext
				// c:\f\fname.ext /t
				// c:\f\fname.ext /b

				m_pd.filename = location.getFilePath();
				// conv may be changed by FTfileopen through ft_type, so it is saved for the retry
				// path.
				m_iconvSave = m_pd.conv;

				// now attempt to open the file ...
				// calculate whether it is a text/binary transfer and open the
				// file and send int that info for translation time if reqd....

				rc = FTfileopen(true);

				// return error codes from FTfileopen() as well as 0
				if (rc == 0 || rc == 1)
					break;
				else {
					// A failed open restores conv and clears the printer and Excel flags, then the
					// dialog is shown again.
					m_pd.conv = m_iconvSave;
					m_xferinfo.printer = false;
					m_xferinfo.bDownloadToExcelAppl = false;
				}
			}
		}

		return rc;
	}

	/**
	 * The same location object is reused, so a retry keeps what the previous prompt stored in it.
	 */
	INaturalFileTransferFileLocation getFileLocation() {
		if (fileLocation == null) {
			fileLocation = new FileTransferFileLocation();
		}
		return fileLocation;
	}

	/**
	 * Returns 0 when the file is open or none is needed, and -1 when the type or the open is
	 * refused.
	 */
	short FTfileopen(boolean user) {
		short rc = 0;
		int dwErrCode = 0;
		ft_type();

		// Download to the Excel application is allowed only when the extension chose conv 11.
		if (m_pd.conv == 11) {
		} else if (m_xferinfo.bDownloadToExcelAppl)
			return -1;

		// Variable records can only be written as conv 1 text.
		if ((m_pd.variable != 0) && (m_pd.conv != 1)) {
			return -1;
		}

		// Printer and Excel targets need no file handle, so nothing is opened.
		if (!(!((m_xferinfo.printer) || m_xferinfo.bDownloadToExcelAppl)))
			return 0;

		// Downloads open for write with mode 3, except Excel files, whose handle is set to 0.
		if (m_pd.mode == 1) {
			if (m_pd.xfer == FT_DXLS) {
				m_xferinfo.dfileptr = 0;
			} else {
				IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
				m_xferinfo.dfileptr = pcclib.PCCOpenFile(m_pd.filename, IPCCLIB.PCCFILEWRITE, 3,
						dwErrCode);
				if (m_xferinfo.dfileptr == null) {
					rc = -1;
				}
			}
		} else {
			// Uploads open for read, except Excel and XML sources.
			if ((m_pd.xfer == FT_UXLS) || (m_pd.xfer == FT_UXML)) {
				m_xferinfo.ufileptr = 0;
			} else {
				IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
				m_xferinfo.ufileptr = pcclib.PCCOpenFile(m_pd.filename, IPCCLIB.PCCFILEREAD, 0,
						dwErrCode);
				if (m_xferinfo.ufileptr == null) {
					rc = -1;
				}
			}
		}
		return rc;
	}

	/**
	 * Builds two lists from the host field names: field_names_orig with the names as sent and
	 * m_pd.field_names with array fields expanded to one name per element, so the names line up
	 * with the format fields.
	 */
	short ft_bld3a() {

		short j = 0;
		short mlen = 0, sMaxLen4FieldNames = 0;
		char[] szScanStr = new char[20];
		boolean goCont1 = false;
		byte[] ptr6 = null, mptr1 = null, mptr2 = null, fldBuffer = new byte[0x1], lpMPtr1 = null, lpMPtr2 = null;
		short sMLen = 0;

		// Cleared first, so every early return leaves no field names.
		m_pd.field_names = null;
		if (m_pco.xfer.ignore_fieldnames != 0)
			return 0;

		// Names are only used for downloads with fixed records.
		if ((m_pd.variable != 0) || (m_pd.mode == 2))
			return 0;

		// The names follow the format string at 306 + len. In Unix mode fldBuffer stays one zero
		// byte and the limit stays 0, so nothing is parsed.
		if (!m_pd.bUnixFTactive) {
			int len = FileTransferUtils.getIntegerFromHexBuffer(m_pd.rw_buffer, 306, 3);
			fldBuffer = FileTransferUtils.getByteBufferSegment(m_pd.rw_buffer, 306 + len, 0);
			sMaxLen4FieldNames = (short) (m_pco.screensize - (306 + len));
		}

		// A blank first byte means the host sent no names.
		if ((fldBuffer[0] != 32) && (sMaxLen4FieldNames != 0)) {

			short numfields = (short) (m_xferinfo.frmtlen / 2);

			if (numfields > 999)
				return 0;

			// find position of the last delimiter
			int counter;
			// counter ends at the first byte not above a blank, marking the end of the names text.
			for (counter = 0; ((fldBuffer[counter]) > 32 && (j < sMaxLen4FieldNames)); counter++)
				;
			if (counter == numfields)
				return 0;

			// might not be a real problem if this occurs
			if (fldBuffer[counter - 1] != m_pd.delim) {
				// The names text must end with the delimiter; otherwise 17004 is returned.
				m_pd.ErrorNum = 17004;
				return -1;
			}

			int counter1 = 0, counter2 = 0, counter3 = 0, counter4 = 0, counter6 = 0;
			counter1 = counter;
			int i, len;
			// One pass per format field; counter2 is the start of the current name.
			for (i = 0; i < numfields; i++) {
				j = (short) (counter1 - counter2);
				if (j <= 1)
					return 0;
				counter3 = counter2;
				boolean isProblem = false;
				// counter3 finds the next delimiter within the remaining text; running out gives
				// 17023.
				while (fldBuffer[counter3] != m_pd.delim) {
					j--;
					if (j == 0) {
						isProblem = true;
						break;
					}
					counter3++;
				}

				if (isProblem) {
					m_pd.ErrorNum = 17023;
					return -1;
				}

				short sLen = 0;
				boolean bInBracket = false, bEndOfField = false;
				// Unlike the scan above, a delimiter inside brackets does not end the field, so
				// "AMT(1:3<d>1:2)" is taken whole.
				do {

					if (fldBuffer[counter2 + sLen] == '(')
						bInBracket = true;
					else if (fldBuffer[counter2 + sLen] == ')')
						bInBracket = false;
					else if ((bInBracket == false) && (fldBuffer[counter2 + sLen] == m_pd.delim))
						bEndOfField = true;
					sLen++;

				} while (!bEndOfField);

				// The raw text, including its bracket part, is appended to the list that becomes
				// field_names_orig.
				if (sMLen != 0) {
					lpMPtr2 = new byte[sMLen + sLen + 0X1];
					System.arraycopy(lpMPtr1, 0, lpMPtr2, 0, sMLen);
					System.arraycopy(fldBuffer, counter2, lpMPtr2, sMLen, sLen);
					lpMPtr1 = lpMPtr2;
					sMLen += sLen;
				} else {
					lpMPtr1 = new byte[sLen + 0X1];
					System.arraycopy(fldBuffer, counter2, lpMPtr1, 0, sLen);
					sMLen = sLen;
				}
				// Length of a plain name including its delimiter; array names replace it with the
				// expanded size.
				len = counter3 - counter2 + 1;
				counter4 = counter2;
				short k = (short) (len);
				// Looks for '(' inside this field only; counter4 becomes 0 when the name has none.
				while (fldBuffer[counter4] != '(') {
					k--;
					if (k == 0) {
						counter4 = 0;
						break;
					}
					counter4++;
				}
				// Parses up to three dimensions written as "(n:o<d>p:q<d>r:s)", where <d> is the
				// delimiter and a missing upper bound equals the lower one.
				if (counter4 != 0) {
					// work out column info
					short xlen = (short) (counter4 - counter2);
					int q = 0, p = 0, o = 0, n = 0, iDim3End = 0, iDim3Start = 0;
					short j1;
					byte[] tmpBuffer = FileTransferUtils.getByteBufferSegment(
							fldBuffer, counter4 + 0x001, szScanStr.length - 1);
					for (j1 = 0; ((tmpBuffer[j1] != ')') && (tmpBuffer[j1] != m_pd.delim) && (tmpBuffer[j1] != ':')); j1++)
						;
					// First lower bound: the digits up to ')', ':' or the delimiter.
					n = FileTransferUtils.getIntegerFromBuffer(tmpBuffer, 0, j1);
					o = n;

					while ((fldBuffer[counter4] != ')') && (fldBuffer[counter4] != m_pd.delim) && (fldBuffer[counter4] != ':'))
						counter4++;
					goCont1 = false;
					if (fldBuffer[counter4] == ')')
						goCont1 = true;
					if (!goCont1) {
						// A delimiter right after n starts the second dimension with no upper
						// bound for the first.
						if (fldBuffer[counter4] == m_pd.delim) {
							p = FileTransferUtils.getIntegerFromBuffer1(fldBuffer, counter4 + 0x001);
							q = p;
							while ((fldBuffer[counter4] != ')') && (fldBuffer[counter4] != ':'))
								counter4++;
							goCont1 = false;
							if (fldBuffer[counter4] == ')')
								goCont1 = true;
							if (!goCont1) {
								tmpBuffer = FileTransferUtils.getByteBufferSegment(fldBuffer, counter4 + 0x001,
										szScanStr.length - 1);

								q = FileTransferUtils.getIntegerFromBuffer(tmpBuffer, 0, szScanStr.length);
							}
						} else {
							// A ':' gives the first upper bound o, followed by an optional second
							// dimension.
							o = FileTransferUtils.getIntegerFromBuffer1(fldBuffer, counter4 + 0x001);
							while ((fldBuffer[counter4] != m_pd.delim) && (fldBuffer[counter4] != ')'))
								counter4++;
							goCont1 = false;
							if (fldBuffer[counter4] == ')')
								goCont1 = true;

							if (!goCont1) {
								p = FileTransferUtils.getIntegerFromBuffer1(fldBuffer, counter4 + 0x001);
								q = p;
								counter4++;
								while ((fldBuffer[counter4] != ')') && (fldBuffer[counter4] != ':')
										&& (fldBuffer[counter4] != m_pd.delim))
									counter4++;
								goCont1 = false;
								if (fldBuffer[counter4] == ')')
									goCont1 = true;
								else if (fldBuffer[counter4] == ':')
									q = FileTransferUtils.getIntegerFromBuffer1(fldBuffer, counter4 + 0x001);
							}
						}
					}
					// counter4 steps past the character that ended the second dimension; a
					// delimiter there starts a third dimension.
					if (!goCont1) {
						++counter4;
						++counter4;
						goCont1 = false;
						if (fldBuffer[counter4] == ')') {
							goCont1 = true;
						} else if (fldBuffer[counter4] == m_pd.delim) {
							iDim3Start = FileTransferUtils.getIntegerFromBuffer1(fldBuffer, counter4 + 0x001);
							iDim3End = iDim3Start;
							while ((fldBuffer[counter4] != ')') && (fldBuffer[counter4] != ':'))
								counter4++;
							if (fldBuffer[counter4] != ')')
								iDim3End = FileTransferUtils.getIntegerFromBuffer1(fldBuffer, counter4 + 0x001);
						}
					}
					// Bounds become counts: 1:3 gives o = 3.
					o = o - n + 1;
					if (q != 0) {
						q = q - p + 1;
						if (iDim3End != 0)
							iDim3End = iDim3End - iDim3Start + 1;
					}

					short xmlen;
					// Each generated name is the base plus "_%03d" once per dimension plus a
					// delimiter, so 5, 9 or 13 bytes are added per name. For "AMT(1:3)", 3 * (3 +
					// 5) + 1 = 25.
					if (q != 0) {
						if (iDim3End != 0) {
							xmlen = (short) ((xlen + 13) * (o * q * iDim3End) + 1);
						} else
							xmlen = (short) ((xlen + 9) * (o * q) + 1);
					} else
						xmlen = (short) ((xlen + 5) * o + 0x001);

					ptr6 = new byte[xmlen];
					counter6 = 0;
					// For "AMT(1:3)" this writes AMT_001, AMT_002 and AMT_003, each followed by
					// the delimiter.
					for (int x = n; x < o + n; x++) {
						if (q != 0) {
							for (int y = p; y < q + p; y++) {
								if (iDim3End != 0) {
									for (int iDim3Idx = iDim3Start; iDim3Idx < iDim3End + iDim3Start; iDim3Idx++) {
										System.arraycopy(fldBuffer, counter2, ptr6, counter6, xlen);
										String result = String.format("_%03d_%03d_%03d", x, y, iDim3Idx);

										System.arraycopy(result.getBytes(), 0, ptr6, counter6 + xlen, result.length());
										counter6 += xlen + result.length();
										ptr6[counter6++] = m_pd.delim;
										i++;
									}

								} else {
									System.arraycopy(fldBuffer, counter2, ptr6, counter6, xlen);
									String result = String.format("_%03d_%03d", x, y);
									System.arraycopy(result.getBytes(), 0, ptr6, counter6 + xlen, result.length());
									counter6 += xlen + result.length();
									ptr6[counter6++] = m_pd.delim;
									i++;
								}
							}
						} else {
							System.arraycopy(fldBuffer, counter2, ptr6, counter6, xlen);
							String result = String.format("_%03d", x);
							System.arraycopy(result.getBytes(), 0, ptr6, counter6 + xlen, result.length());
							counter6 += xlen + result.length();
							ptr6[counter6++] = m_pd.delim;
							i++;
						}
					}
					// i grows once per generated name and is corrected by one for the loop's own
					// i++, so an array consumes as many format fields as it has elements.
					i--;

					// The expanded length without the spare byte; counter3 then moves to the
					// closing ')' so the next name starts after it.
					len = xmlen - 1;
					j = (short) (counter1 - counter4);
					counter3 = counter4;
					while ((fldBuffer[counter3]) != ')') {
						j--;
						if (j == 0) {
							counter3 = 0;
							break;
						}
						counter3++;
					}
					counter3++;
				}
				// Alloc array to hold the fields
				if (mlen != 0) {
					// Appends this field's names, expanded or plain, to the growing list.
					mptr2 = new byte[mlen + len + 0x001];
					System.arraycopy(mptr1, 0, mptr2, 0, mlen);
					if (ptr6 != null) {
						System.arraycopy(ptr6, 0, mptr2, mlen, len);
					} else {
						System.arraycopy(fldBuffer, counter2, mptr2, mlen, len);
					}
					mptr1 = mptr2;
					mlen += len;
				} else {
					mptr1 = new byte[len + 0x001];
					if (ptr6 != null) {
						System.arraycopy(ptr6, counter2, mptr1, 0, len);
					} else {
						System.arraycopy(fldBuffer, counter2, mptr1, 0, len);
					}
					mlen = (short) len;
				}
				ptr6 = null;
				// The next name starts after the delimiter or closing bracket.
				counter2 = counter3 + 1;
			}
			if (mptr1 != null) {
				m_pd.field_names = new String(mptr1);
			}
			m_xferinfo.field_names_orig = new String(lpMPtr1);
		}
		return 0;
	}

	/**
	 * create .ncf file
	 * 
	 * @return
	 */
	short ft_cncf() {

		short siRet = 0;
		byte buffer[] = null;

		// The log takes the transfer file's name with its extension replaced by ".ncf".
		m_pd.ncf_filename = FileTransferUtils.getFileWithoutExtension(m_pd.filename);
		m_pd.ncf_filename += m_ft_ncf; // append extension

		IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
		// Failing to open or write the log aborts the whole transfer with rsp 3.
		Object hNcfFile = pcclib.PCCOpenFile(m_pd.ncf_filename, IPCCLIB.PCCFILEWRITE, 3, 0);

		if (hNcfFile == null) {
			m_pd.rsp = 3;
			ft_rsp(m_xferabort.getBytes());
			ft_end(true);
			siRet = -1;

		} else {
			// The log is reserved as 2048 blanks; ft_wncf reopens and writes it when the transfer
			// ends.
			buffer = new byte[2048];
			for (int ii = 0; ii < 2048; ii++) {
				buffer[ii] = 0x20;
			}
			int uiWriteRc = pcclib.PCCWriteFile((FileOutputStream) hNcfFile, buffer);
			pcclib.PCCCloseFile(hNcfFile);
			if (uiWriteRc == -1) {
				m_pd.rsp = 3;
				ft_rsp(m_xferabort.getBytes());
				ft_end(true);
				siRet = -1;

			} else {

				siRet = 0;

			}
		}

		return siRet;

	}

	/**
	 * Send response to host.
	 * 
	 * @param rsp response code
	 * @return
	 */
	short ft_rsp(byte[] rsp) {
		// In Unix transfer mode no reply is sent at all.
		if (m_pd.bUnixFTactive)
			return 0;
		m_CPccCO.co_ftResponse(rsp);
		// Without zmxfer the two reply characters are also passed on one by one, so rsp needs at
		// least two bytes.
		if (m_pco.zmxfer == 0) {
			m_CPccCO.put_zmxferRsp(rsp[0]);
			m_CPccCO.put_zmxferRsp(rsp[1]);

		}
		if (m_pco.trc_xfer != 0) {
			m_CPccCO.cu_rxfr(CPccCo.XFER_FTRSP);

		}
		if (m_pco.trc_buffer != 0) {

		}

		// Session modes 10, 8 and 13 acknowledge with key 81; other modes send CR, and only that
		// path can return -1.
		if ((m_pco.comode == 10) || (m_pco.comode == 8) || (m_pco.comode == 13)) {
			if (m_pco.zmxfer == 0) {
				m_CPccCO.put_keystroke(81);
				m_CPccCO.get_sl();
			}
		} else if (m_pco.zmxfer == 0) {

			short siRetCode = m_CPccCO.put_keystroke(ICPKEYS.CR);
			m_CPccCO.get_sl();

			if (siRetCode == -1)
				return -1;
		}
		return 0;
	}

	/**
	 * Check for new version of format parameters.
	 * 
	 * @return
	 */
	short ft_check() {
		int cnt;
		String str1 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, 1, 3);
		String str2 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, m_pco.screensize - 4, 3);

		String str3 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, 5, 4);
		String str4 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, m_pco.screensize - 8, 4);

		if ((str1.equalsIgnoreCase(str2)) || (str3.equalsIgnoreCase(str4))) {
			str1 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, 1, 3);
			str2 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, 1916, 3);

			str3 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, 5, 4);
			str4 = FileTransferUtils.getBufferSegment(m_pd.rw_buffer, 1912, 4);

			if ((!str1.equalsIgnoreCase(str2)) && (str3.equalsIgnoreCase(str4))) {
			}
		}

		// The buffer counter lives at positions 5 to 8, the same field ft_bld3 stores as
		// buffer_cnt.
		cnt = FileTransferUtils.getIntegerFromHexBuffer(m_pd.rw_buffer, 5, 4);

		if (m_pd.buffer_cnt != 0) {
			// A repeated counter means the host sent the same buffer again: it is acknowledged and
			// FTCHECK_OK_NIL tells the caller there is nothing new.
			if (cnt == m_pd.buffer_cnt) {
				ft_rsp(m_xferaok.getBytes());
				return FTCHECK_OK_NIL;
			}
			// The counter wraps at 32767: buffer_cnt 32767 with cnt 1 resets to 0 and then steps
			// to 1 below.
			if (cnt == 1) {
				if (m_pd.buffer_cnt >= 32767)
					m_pd.buffer_cnt = 0;
			}
			if (cnt == m_pd.buffer_cnt + 1)
				m_pd.buffer_cnt++;

			// The second buffer sets state 2 and any other counter sets 3; once 3, the state stays
			// there.
			if (m_pd.state != 3) {
				if (cnt == 2)
					m_pd.state = 2;
				else
					m_pd.state = 3;
			}
		}

		if (m_pd.state == 1) {

			// Version and record type are only taken from the setup buffer.
			if (m_pd.rw_buffer[ISAGCO.XVERSPOS] != ISAGCO.XNOVERS) {
				m_bVersioning = true;
				m_HostProtocolVersion = (char) m_pd.rw_buffer[ISAGCO.XVERSPOS];
			}
			/* Set Download Flags */
			if ((m_pd.rw_buffer[ISAGCO.XTYPEPOS]== 'W') || (m_pd.rw_buffer[ISAGCO.XTYPEPOS]== 'D') || (m_pd.rw_buffer[ISAGCO.XTYPEPOS]== 'V'))
				m_xferinfo.type = 1;
			else if (m_pd.rw_buffer[ISAGCO.XTYPEPOS]== 'R')
				m_xferinfo.type = 2;

			// R and V both mark variable-length records; R also marks report output.
			if ((m_pd.rw_buffer[ISAGCO.XTYPEPOS]== 'R') || (m_pd.rw_buffer[ISAGCO.XTYPEPOS]== 'V'))
				m_pd.variable = 1;

		}

		// 'O' opens the transfer, as a download unless byte 15 is 'I', which makes it an upload.
		// isUnixFTMode mirrors the choice for the session.
		if (m_pd.rw_buffer[ISAGCO.XMODEPOS]== 'O') {
			m_pd.mode = 1;
			m_pco.isUnixFTMode = 1;

			if (m_pd.rw_buffer[15]== 'I') {
				if (m_pd.variable != 0) {

				}
				m_pd.mode = 2;
				m_pco.isUnixFTMode = 2;

			}
		} else {

			// 'C' marks the last buffer, and 'S' means records may be split across buffers.
			if (m_pd.rw_buffer[ISAGCO.XMODEPOS]== 'C') {
				m_pd.last_buffer = 1;

			}
			if (m_pd.rw_buffer[ISAGCO.XMODEPOS]== 'S')
				m_pd.bRecordSplit = true;
		}
		if ((m_pd.rw_buffer[17]== '9') && (m_pd.rw_buffer[18]== '9'))
			;
		if (cnt > 1)
			if (m_pd.state == 1) {
			}
		return FTCHECK_OK;
	}

	/**
	 * Download data from host.
	 */

	short ft_down() {

		// reserve the buffer header and 10 bytes for counters

		int iBufLen = (m_pco.linesize * m_pco.bottomline) - (10 + 23);

		// Payload size is the screen minus 23 header bytes and 10 counter bytes: 80 * 24 gives
		// 1920 - 33 = 1887. Unix mode uses 4075.
		if (m_CPccCO.m_sagco.isUnixFT)
			iBufLen = UNIXFTMAXDATASIZE;

		// A cancel request aborts before the buffer is read.
		if (m_bCancelXfer) {
			ft_abort();
			return FTXFER_ERR;
		}

		// Records in this buffer are counted at 20 to 22; the data starts at 23.
		m_pd.numrcds = FileTransferUtils.getIntegerFromHexBuffer(m_pd.rw_buffer, 20, 3);

		int sz = m_pd.rw_buffer.length - 23;
		m_pd.rcd_buffer = new byte[sz];
		System.arraycopy(m_pd.rw_buffer, 23, m_pd.rcd_buffer, 0, sz);

		// After the last buffer, act 1 makes ftDownBuffer close the export and this method end the
		// transfer.
		if (m_pd.last_buffer != 0)
			m_pd.act = 1;
		m_pd.totrcds += m_pd.numrcds;

		// Display to user required info...
		// ... transfer buffer, & records downloaded
		ftXferMessage(0);

		ftDownBuffer(iBufLen);

		// Errors set by ftDownBuffer end the transfer first, then answer with an abort.
		if (m_pd.rsp != 0) {
			ft_end(true);
			ft_rsp(m_xferabort.getBytes());

			return FTXFER_ERR;
		} else {
			// Tell host that we got some records!
			ft_rsp(m_xferaok.getBytes());

			// The acknowledgement is sent before ft_end, so the host sees success for the last
			// buffer.
			if (m_pd.act == 1) {
				ft_end(false);
				return FTXFER_END;
			}
			return FTXFER_CONT;
		}

	}

	/**
	 * Builds a status line; act 3, set by ft_end, switches it to the final message with the record
	 * total.
	 */
	void ftXferMessage(int totalrecords) {

		String temp = "";
		String szlit;
		if (m_pd.act == 3) {
			if (m_bCancelXfer)
				m_szXferMessage = "Data transfer aborted, ";
			else
				m_szXferMessage = "Data transfer finished, ";
		} else {
			if (m_pd.mode == 2)
				m_szXferMessage = " Upload,";
			else if (m_xferinfo.type == 1)
				m_szXferMessage = " Download, ";
			else
				m_szXferMessage = " Download, ";
		}

		if (m_pd.act == 3) {

			if (m_pd.mode == 2)
				szlit = "%d Records uploaded";
			else
				szlit = "%d Records downloaded";

			temp = String.format(szlit, m_pd.totrcds);
		} else {
			if ((m_xferinfo.type == 1) || (m_xferinfo.type == 2)) {

				szlit = " Record ...%d ";
				temp = String.format(szlit, m_pd.totrcds);
			} else {

				if (totalrecords != 0) {
					szlit = " Record ...%d ";
					temp = String.format(szlit, totalrecords);
				}
			}
		}
		m_szXferMessage += temp;

		// The file name is added once any records have been counted or a buffer holds records.
		if ((m_pd.totrcds != 0) || (m_pd.cbufcnt != 0)) {
			if (m_pd.mode == 2)
				temp = " from ";
			else
				temp = " to ";
			m_szXferMessage += temp;
			m_szXferMessage += m_pd.filename;
		}
	}

	/**
	 * Raw bytes consumed from the current buffer across all its records; ftDownBuffer uses it to
	 * find the unread tail.
	 */
	private int offset_rcd_buffer = 0;

	/**
	 * translate/Split Downloaded buffer to records and to append corresponding
	 * record terminators
	 * 
	 * @param iBufLen
	 */
	void ftDownBuffer(int iBufLen) {
		// Splits one downloaded buffer into records, decodes each and hands it to the converter.
		// m_pd.rsp carries the result back to ft_down.
		short rc;
		boolean isVariableOrReport;
		int mlen; /* output record length */
		byte[] pRecord = new byte[1];

		// Report lines start at 256 bytes and variable records at 1024; ftDecompRepVar grows the
		// buffer when needed. Fixed records use the width summed by ft_frmt3.
		if ((m_xferinfo.type == 2) || (m_pd.variable != 0)) {
			isVariableOrReport = true;
			if (m_xferinfo.type == 2)
				mlen = 256;
			else
				mlen = 1024;
		} else {
			isVariableOrReport = false;
			mlen = m_xferinfo.lenrcds;
		}
		if (m_pd.numrcds != 0) {
			pRecord = new byte[mlen];
		}
		// With split records, cbuf collects the tail left from the previous buffer followed by
		// this buffer.
		if (m_pd.bRecordSplit) {
			if (m_pd.cbuf == null) {
				m_pd.cbuflen = iBufLen + 1;
				m_pd.cbuf = new byte[m_pd.cbuflen];
				for (int ind = 0; ind < m_pd.cbuflen; ind++)
					m_pd.cbuf[ind] = 0;
				m_pd.cbytes = 0;
				m_pd.cbufBytesLeft = 0;
			}
			// cbuf grows to hold leftover plus a full buffer plus one byte; the old content is
			// copied over first.
			if (m_pd.cbuflen < (m_pd.cbufBytesLeft + iBufLen + 1)) {
				byte[] tmp = new byte[m_pd.cbuflen];
				System.arraycopy(m_pd.cbuf, 0, tmp, 0, m_pd.cbuflen);
				m_pd.cbuf = new byte[m_pd.cbufBytesLeft + iBufLen + 1];
				System.arraycopy(tmp, 0, m_pd.cbuf, 0, m_pd.cbuflen);
				m_pd.cbuflen = m_pd.cbufBytesLeft + iBufLen + 1;
			}
			System.arraycopy(m_pd.rcd_buffer, 0, m_pd.cbuf, m_pd.cbufBytesLeft, iBufLen);
			// A blank after the data marks the end of what was received.
			m_pd.cbuf[m_pd.cbufBytesLeft + iBufLen] = 32;
			// A buffer without complete records only adds to the carried tail.
			if (m_pd.numrcds == 0) {
				m_pd.cbufBytesLeft = m_pd.cbufBytesLeft + iBufLen;
				return;
			}
			m_pd.rcd_buffer = m_pd.cbuf;
		}

		// Both read positions restart for each buffer.
		offset_rcd_buffer = 0;
		rawOffset = 0;
		for (short i = 0; i < m_pd.numrcds; i++) {
			// Records are pre-filled with blanks; ftDecomp relies on this to pad short alpha
			// fields by skipping.
			for (int ind = 0; ind < mlen; ind++) {
				pRecord[ind] = 32;
			}

			// The variable decoder may replace the record array and length, so both are read back
			// from the callback.
			if (isVariableOrReport) {
				gettDecompRepVarCallback().setBufferlen(mlen);
				gettDecompRepVarCallback().setXrcuffer(pRecord);
				rc = ftDecompRepVar(gettDecompRepVarCallback());
				mlen = gettDecompRepVarCallback().getBufferlen();
				pRecord = gettDecompRepVarCallback().getXrcuffer();
			} else {
				rc = ftDecomp(pRecord);
			}

			if (rc != 0) {
				m_pd.rsp = rc;
				return;
			}

			// Any decode or export error stops the buffer; remaining records are not processed.
			rc = m_pd.pConvert.ExportRecord(pRecord);
			if (rc != 0) {
				m_pd.rsp = rc;
				m_pd.ErrorNum = m_pd.pConvert.m_ErrorNum;
				return;
			}
		}// end_for

		// The export is only closed after the final buffer's records.
		if (m_pd.act == 1) {
			rc = m_pd.pConvert.CloseExport();
			if (rc != 0) {
				m_pd.rsp = rc;
				m_pd.ErrorNum = m_pd.pConvert.m_ErrorNum;
				return;
			}
		} else if (m_pd.bRecordSplit) {
			// Unread bytes = carried + new - consumed. In Unix mode the count is then cut to the
			// bytes before the UXFT marker, if one is found.
			m_pd.cbufBytesLeft = m_pd.cbufBytesLeft + iBufLen - offset_rcd_buffer;
			if (m_CPccCO.m_sagco.isUnixFT) {
				int BytesLeft = 0;
				for (int i_BytesLeft = 0; i_BytesLeft < m_pd.rcd_buffer.length; i_BytesLeft++) {
					// searching for UXFT
					if (((i_BytesLeft + 5) < m_pd.rcd_buffer.length) && (m_pd.rcd_buffer[i_BytesLeft]== 0x55)
							&& (m_pd.rcd_buffer[i_BytesLeft + 1]== 0x58) && (m_pd.rcd_buffer[i_BytesLeft + 2]== 0x46)
							&& (m_pd.rcd_buffer[i_BytesLeft + 3]== 0x54) && (m_pd.rcd_buffer[i_BytesLeft + 4] == (byte) 0xff)
							&& (m_pd.rcd_buffer[i_BytesLeft + 5] == (byte) 0xef)) {
						m_pd.cbufBytesLeft = BytesLeft;
						break;
					}
					BytesLeft = i_BytesLeft + 1;
				}
			}
			// ftDecomp replaces rcd_buffer with its unread tail, so that copy starts at 0;
			// ftDecompRepVar leaves the array in place, so the tail starts at offset_rcd_buffer.
			int offs = 0;
			if (isVariableOrReport)
				offs = offset_rcd_buffer;
			System.arraycopy(m_pd.rcd_buffer, offs, m_pd.cbuf, 0, m_pd.cbufBytesLeft);

		}
		m_pd.rsp = 0;

	}

	/**
	 * End transfer cleanup
	 * 
	 * @return
	 */
	short ft_end(boolean bFTError) {
		// act 3 marks the transfer as finished for ftXferMessage.
		m_pd.act = 3;
		if (m_pco.xfer.bAudit_xfer != 0) {
			if (m_pd.totrcds != 0) {
			}
		}

		// Conversions 9 and 10 skip all file closing, the log and the message.
		if ((m_pd.conv != 9) && (m_pd.conv != 10)) {
			if (!m_xferinfo.printer) {
				if (m_xferinfo.dfileptr != null) {
					IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
					pcclib.PCCCloseFile(m_xferinfo.dfileptr);
					m_xferinfo.dfileptr = 0;
				}
			}

			if (m_xferinfo.ufileptr != null) {
				IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
				pcclib.PCCCloseFile(m_xferinfo.ufileptr);
				m_xferinfo.ufileptr = 0;
			}

			// Downloads with records update the log; a printer target sets rsp 1, which makes
			// ft_wncf write nothing.
			if ((m_pd.mode == 1) && (m_pd.totrcds != 0)) {
				if ((m_pd.rsp == 0) && (m_xferinfo.printer))
					m_pd.rsp = 1;

				if (m_pd.xferparm.bNcf != 0) {
					if (!m_xferinfo.printer && !m_xferinfo.bDownloadToExcelAppl) {
						ft_wncf();
					}
				}
			}
			if (m_pd.rsp != 3) {
				if (m_pd.rsp == 4)
					;
			}
			// The final status line is rebuilt after cleanup.
			ftXferMessage(0);
		}
		return 0;
	}

	/**
	 * Upload data to host.
	 * 
	 * @return
	 */
	short ft_up() {

		// A cancel request aborts before any data is read.
		if (m_bCancelXfer) {
			ft_abort();
			return FTXFER_ERR;
		}

		// When the host marked its last buffer, the upload ends with a success reply.
		if (m_pd.last_buffer != 0) {
			m_pd.rsp = -1;
			ft_rsp(m_xferaok.getBytes());
			ft_end(false);
			m_pd.rsp = 0;
			return FTXFER_END;
		}

		// reserve the buffer header and 10 bytes for counters
		int iBufLen;
		// Same payload size as ft_down.
		if (m_CPccCO.m_sagco.isUnixFT) {
			iBufLen = UNIXFTMAXDATASIZE;
		} else {
			iBufLen = (m_pco.linesize * m_pco.bottomline) - (10 + 23);
		}
		// Fills cbuf with compressed records and sets m_pd.rsp: 0 for more data, -1 after the last
		// record, other values on error.
		int iSendLength = ftUpBuffer(iBufLen);

		// Check for system error
		short siRetCode;
		// rsp -1 means the last record has been read, so the data is sent and then the eof
		// response once nothing is carried over. Other nonzero values abort with 3; otherwise 4
		// is returned.
		if ((m_pd.rsp != 0) && (m_pd.rsp != -1)) {
			ft_rsp(m_xferabort.getBytes());
			ft_end(true);
			siRetCode = FTXFER_ERR;
		} else {
			ftXferMessage(0);

			// The record count sent is the number of complete records placed in cbuf.
			m_CPccCO.ft_upld(m_pd.cbuf, (short) iSendLength, m_pd.cbufcnt);

			// Check buffer to see if we have finished
			if ((m_pd.rsp == -1) && (m_pd.cbufBytesLeft == 0)) {
				ft_rsp(m_xfereof.getBytes());
				ft_end(false);
				siRetCode = FTXFER_END;
			} else {
				ft_rsp(m_xferaok.getBytes());
				siRetCode = FTXFER_CONT;
			}
		}

		return siRetCode;
	}

	/**
	 * Must run before ft_bld1 for the callback to reach the converter.
	 */
	void Initialise(LPINTERFACECALLBACK pcInterfaceCallback) {
		m_pcInterfaceCallback = pcInterfaceCallback;
	}

	/**
	 * Chooses conv from the file extension unless one was already set, then derives xfer from it.
	 */
	void ft_type() {
		String fExt = "";
		// A conv set earlier by a "/b" or "/t" suffix or by a binary format wins over the
		// extension.
		if (m_pd.conv != 0)
			setxfer();
		else {
			// Tab-delimited text is the default when the extension is not recognised.
			m_pd.conv = 1;
			if (m_xferinfo.bDownloadToExcelAppl)
				fExt = "XLS";
			else
				fExt = FileTransferUtils.getFileExtension(m_pd.filename);
			if (fExt != null) {
				if ((fExt.equalsIgnoreCase(m_ft_wk1)) || (fExt.equalsIgnoreCase(m_ft_wk3)) || (fExt.equalsIgnoreCase(m_ft_wks))
						|| (fExt.equalsIgnoreCase(m_ft_wkl))) {
					m_pd.conv = 8;
				} else if (fExt.equalsIgnoreCase(m_ft_dbf)) {
					m_pd.conv = 3;
				} else if (fExt.equalsIgnoreCase(m_ft_dif)) {
					m_pd.conv = 4;
				} else if (fExt.equalsIgnoreCase(m_ft_enc)) {
					m_pd.conv = 5;
				} else if (fExt.equalsIgnoreCase(m_ft_mpn)) {
					m_pd.conv = 6;
				} else if (fExt.equalsIgnoreCase(m_ft_prn)) {
					m_pd.conv = 7;
				} else if (fExt.equalsIgnoreCase(m_ft_xls)) {
					// xls gives 11, the only conv that FTfileopen accepts for a download to the
					// Excel application.
					m_pd.conv = 11;
				} else if (fExt.equalsIgnoreCase(m_ft_html)) {
					// html is only used when bIgnoreConv has bit value 2 set; xml is used unless
					// bit value 4 is set.
					if ((m_xferinfo.bIgnoreConv & 2) == 2)
						m_pd.conv = 12;
				} else if (fExt.equalsIgnoreCase(m_ft_xml)) {
					if ((m_xferinfo.bIgnoreConv & 4) != 4)
						m_pd.conv = 13;
				}
			}
			if (m_pd.mode == 2)
				m_pd.xfer++;

			setxfer();
		}
	}

	/**
	 * Maps conv to the download value, defaulting to FT_DNCD for unlisted codes.
	 */
	private void setxfer() {
		m_pd.xfer = FT_DNCD;
		if (m_pd.conv == 1)
			m_pd.xfer = FT_DNCD;
		else if (m_pd.conv == 2)
			m_pd.xfer = FT_DBIN;
		else if (m_pd.conv == 7)
			m_pd.xfer = FT_DPRN;
		else if (m_pd.conv == 5)
			m_pd.xfer = FT_DENC;
		else if (m_pd.conv == 8)
			m_pd.xfer = FT_DWXX;
		else if (m_pd.conv == 4)
			m_pd.xfer = FT_DDIF;
		else if (m_pd.conv == 6)
			m_pd.xfer = FT_DMPN;
		else if (m_pd.conv == 3)
			m_pd.xfer = FT_DDBF;
		else if (m_pd.conv == 11)
			m_pd.xfer = FT_DXLS;
		else if (m_pd.conv == 12)
			m_pd.xfer = FT_DHTM;
		else if (m_pd.conv == 13)
			m_pd.xfer = FT_DXML;
		else if (m_pd.conv == 14)
			m_pd.xfer = FT_DSTR;
		else if (m_pd.conv == 15)
			m_pd.xfer = FT_DBSTR;

		// Each upload value is one above its download value.
		if (m_pd.mode == 2)
			m_pd.xfer++;

	}

	/**
	 * Decompress Variable Records from Host! Recombines split downloaded records to
	 * one entire record In future must also do decompress on Variable records
	 * 
	 * @param varCallback
	 * @return
	 */
	short ftDecompRepVar(IftDecompRepVarCallback varCallback) {
		// Decodes one variable record starting at rawOffset into the callback buffer, behind a
		// 4-byte length slot. The record ends at a single delimiter, and the record is limited to
		// 32767 bytes, failing with 17074.
		int bytes, rcdOffset = 0;
		int rcdlen;
		int iMaxRecl = 32767, buflen;
		byte[] rawptr, ptr, save_ptr = varCallback.getXrcuffer();
		buflen = bytes = varCallback.getBufferlen();
		rawptr = m_pd.rcd_buffer;
		int len;

		// The first 4 bytes are kept free for the record length written at the end.
		rcdOffset += 4; // compensate for extra space that the record
						// descriptor occupies
		bytes -= 4;
		rcdlen = 0;
		while (true) {
			// A single delimiter ends the record; a doubled delimiter is one literal delimiter
			// byte.
			if (rawptr[rawOffset] == m_pd.delim) {
				if ((rawOffset + 1 >= rawptr.length) || (rawptr[rawOffset + 1] != m_pd.delim)) {
					rawOffset++;
					offset_rcd_buffer++;
					break;
				}
				rawOffset++;
				offset_rcd_buffer++;
			} else if (rawptr[rawOffset] == m_pd.repeat) {
				// A repeat char followed by 2 count digits and a byte expands to count copies:
				// with "05X" after it, five X are written and 4 raw bytes are consumed. A doubled
				// repeat char is one literal repeat byte.
				if ((rawOffset + 1 >= rawptr.length) || (rawptr[rawOffset + 1] != m_pd.repeat)) {
					len = FileTransferUtils.getIntegerFromHexBuffer(rawptr, rawOffset + 1, 2);
					iMaxRecl -= len;
					if (iMaxRecl < 0) {
						m_pd.ErrorNum = 17074;
						return -1;
					}
					// When the run does not fit, the buffer grows by 1024 bytes, keeping the bytes
					// already written.
					if (bytes < len) {
						ptr = new byte[buflen + 1024];
						System.arraycopy(save_ptr, 0, ptr, 0, buflen - bytes);
						varCallback.setXrcuffer(ptr);
						rcdOffset = buflen - bytes;
						save_ptr = varCallback.getXrcuffer();
						bytes += 1024;
						buflen += 1024;
						varCallback.setBufferlen(buflen);
					}

					for (int ind = 0; ind < len; ind++)
						varCallback.getXrcuffer()[rcdOffset + ind] = rawptr[(rawOffset + 3)];

					rcdOffset += len;
					bytes -= len;
					rcdlen += len;
					rawOffset += 4;
					offset_rcd_buffer += 4;
					continue;
				}
				rawOffset++;
				offset_rcd_buffer++;
			}
			// A full buffer grows by 1024 before the next byte is copied.
			if (bytes == 0) {
				ptr = new byte[buflen + 1024];
				System.arraycopy(save_ptr, 0, ptr, 0, buflen - bytes);
				varCallback.setXrcuffer(ptr);
				rcdOffset = buflen - bytes;
				save_ptr = varCallback.getXrcuffer();
				bytes = 1024;
				buflen += 1024;
				varCallback.setBufferlen(buflen);
			}
			varCallback.getXrcuffer()[rcdOffset++] = rawptr[(rawOffset++)];
			offset_rcd_buffer++;
			bytes--;
			rcdlen++;
			if (--iMaxRecl < 0) {
				m_pd.ErrorNum = 17074;
				return -1;

			}
		}

		save_ptr = varCallback.getXrcuffer();
		// The record length, without the 4-byte slot, is stored at the front and in lenrcds.
		FileTransferUtils.setIntegerInBuffer(save_ptr, 0, rcdlen); // record length
		m_xferinfo.lenrcds = rcdlen;
		m_pd.rcd_buffer = rawptr;
		return 0;
	}

	/**
	 * One callback object is created lazily and reused for every record.
	 */
	IftDecompRepVarCallback gettDecompRepVarCallback() {
		if (decompRepVarCallback == null) {
			decompRepVarCallback = new DecompRepVar();
		}
		return decompRepVarCallback;
	}

	/**
	 * Read position of ftDecompRepVar in rcd_buffer; ftDownBuffer resets it per buffer, while
	 * ftDecomp uses its own local offset.
	 */
	private int rawOffset = 0;

	/**
	 * Decompress fixed records from Host.
	 * 
	 * @param rcdptr
	 * @return
	 */
	short ftDecomp(byte[] rcdptr) {
		// Decodes one fixed record: each format pair is read from the raw data up to its delimiter
		// and written at its fixed width into rcdptr. The consumed bytes are removed from
		// m_pd.rcd_buffer, so the next call starts at 0.
		short neg = 0, decimal;
		int i, j, len, k, rcdOffset = 0, iFldlen, formOffset = 0, precisionOffset = 0;
		int rawOffset = 0, tempOfsset, iTmp;
		short declen;
		byte byRepeat; /* byte to repeat when decompressing */

		// This counter is reset each time ftDecomp is called.
		m_xferinfo.iBLobsSizeIndex = 0;
		byte rawptr[] = m_pd.rcd_buffer;
		// k counts fields; formOffset steps over type and length pairs.
		for (k = 0; k < (m_xferinfo.frmtlen / 2);) {
			switch (m_xferinfo.format[formOffset]) {
			case 'N':
				neg = 0;
				// A leading '-' is dropped here and later folded into the last digit.
				if (rawptr[rawOffset] == 45) {
					neg = 1;
					rawOffset++;
				}
				// Fall through
			case 'A':
			case 'U':
			case 'X':
			case 'Y':
			case 'B':
				// Blob widths come from iBLobsSize in field order; other widths come from the
				// length char.
				if ((m_xferinfo.format[formOffset] == 'X') || (m_xferinfo.format[formOffset] == 'Y')
						|| (m_xferinfo.format[formOffset] == 'U'))
					iFldlen = m_xferinfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++];
				else
					iFldlen = m_xferinfo.format[(formOffset + 1)];

				tempOfsset = rcdOffset;
				for (i = 0; i != iFldlen;) {

					// A single delimiter ends the field early; a doubled one is copied as data.
					if (rawptr[rawOffset] == m_pd.delim) {
						if (rawptr[rawOffset + 1] != m_pd.delim) {
							break;
						}
						rawOffset++;
					}
					// Blob repeat tokens use 4 count digits and take 6 bytes; others use 2 digits
					// and take 4.
					if (rawptr[rawOffset] == m_pd.repeat) {
						if (rawptr[rawOffset + 1] != m_pd.repeat) {
							if ((m_xferinfo.format[formOffset] == 'X') || (m_xferinfo.format[formOffset] == 'Y')
									|| (m_xferinfo.format[formOffset] == 'U')) {
								len = FileTransferUtils.getIntegerFromHexBuffer(rawptr, rawOffset + 1, 4);
								byRepeat = rawptr[(rawOffset + 5)];
								rawOffset += 6;
							} else {
								len = FileTransferUtils.getIntegerFromHexBuffer(rawptr, rawOffset + 1, 2);
								byRepeat = rawptr[(rawOffset + 3)];
								rawOffset += 4;
							}

							// A run past the field width is cut to fit and 17012 is recorded in
							// ErrorNum, but decoding continues and the method still returns 0.
							if (i + len > iFldlen) {
								len = iFldlen - i;
								m_pd.ErrorNum = 17012;
							}

							for (int ind = 0; ind < len; ind++)
								rcdptr[(rcdOffset + ind)] = byRepeat;
							rcdOffset += len;
							i += len;
							continue;
						}
						rawOffset++;
					}

					i++;
					rcdptr[(rcdOffset++)] = rawptr[(rawOffset++)];
				}

				// Skips the delimiter that ended the field.
				rawOffset++;
				// Short alpha values are padded by advancing over the blanks left by ftDownBuffer.
				if ((m_xferinfo.format[formOffset] == 'A') || (m_xferinfo.format[formOffset] == 'Y')) {
					// A - alphanumeric data or Y - extern files data
					i = rcdOffset - tempOfsset;
					if (i < iFldlen)
						rcdOffset += iFldlen - i;
				} else if ((m_xferinfo.format[formOffset] == 'B') || (m_xferinfo.format[formOffset] == 'X')
						|| (m_xferinfo.format[formOffset] == 'U')) {

				} else {
					// Negative numbers carry the sign in the last digit: '0' becomes
					// m_pco.xfer.zero, and other digits add 25, so '3' (51) becomes 76.
					if (neg != 0) {
						if (rcdptr[(rcdOffset - 1)] == 48) {
							rcdptr[(rcdOffset - 1)] = m_pco.xfer.zero;
						} else {
							rcdptr[(rcdOffset - 1)] += 25;
						}
						neg = 0;
					}

					// Short numbers are right-aligned with leading zeros: "42" in a 5-wide field
					// becomes "00042".
					i = rcdOffset - tempOfsset;
					if (i < iFldlen) {
						rcdOffset--;
						for (j = 0; j < i; j++) {
							rcdptr[(rcdOffset + iFldlen - i - j)] = rcdptr[(rcdOffset - j)];
						}
						for (j = 0; j < iFldlen - i; j++) {
							rcdptr[(tempOfsset + j)] = 48;
						}
						rcdOffset = tempOfsset + iFldlen;
					}
				}
				break;
			case 'D':
				neg = 0;
				if (rawptr[rawOffset] == 45) {
					neg = 1;
					rawOffset++;
				}
				// Before VERSION_PRECISION the packed char holds digits and decimals: 58 gives 7
				// digits and 2 decimals. Later versions take decimals from the precision array.
				if (m_ProtocolVersion < VERSION_PRECISION) {
					declen = (short) (m_xferinfo.format[(formOffset + 1)] % 8);
					iFldlen = (short) (m_xferinfo.format[(formOffset + 1)] / 8);
				} else {
					declen = (short) m_xferinfo.precision[precisionOffset++];
					iFldlen = m_xferinfo.format[(formOffset + 1)];
				}
				tempOfsset = rcdOffset;
				decimal = 0;
				// Copies up to a single delimiter, expanding repeat tokens and noting whether a
				// decimal mark was seen.
				while ((rawptr[rawOffset] != m_pd.delim) || (rawptr[(rawOffset + 1)] == m_pd.delim)) {
					if ((rawptr[rawOffset] == m_pd.repeat) && (rawptr[(rawOffset + 1)] != m_pd.repeat)) {
						len = FileTransferUtils.getIntegerFromHexBuffer(rawptr, rawOffset + 1, 2);
						iTmp = 0;
						for (int ind = 0; ind < len; ind++)
							rcdptr[(rcdOffset + (iTmp++))] = rawptr[(rawOffset + 3)];

						rcdOffset += len;
						rawOffset += 4;
						continue;
					}
					if (rawptr[rawOffset] == m_xferinfo.decimal)
						decimal = 1;

					rcdptr[(rcdOffset++)] = rawptr[(rawOffset++)];
				}
				rawOffset++;
				i = rcdOffset - tempOfsset;
				// Short values are rebuilt as digits, mark and decimals. With 3 digits, 2 decimals
				// and '.', "4.5" becomes "004.50" and "42" becomes "042.00".
				if (i < iFldlen + declen + 1) {
					short count = 0;
					if (decimal != 0) {
						rcdOffset--;
						count = 0;
						while ((rcdptr[rcdOffset] != m_xferinfo.decimal) && (rcdOffset != tempOfsset)) {
							rcdOffset--;
							count += 1;
						}
					}

					for (j = count + 1; j < declen + 1; j++)
						rcdptr[(tempOfsset + iFldlen + j)] = 48;

					for (j = count; j != 0; j--)
						rcdptr[(tempOfsset + iFldlen + j)] = rcdptr[(rcdOffset + j)];

					rcdptr[(tempOfsset + iFldlen)] = m_xferinfo.decimal;
					i = rcdOffset - tempOfsset;
					rcdOffset--;
					if ((m_xferinfo.decimal == rcdptr[tempOfsset]) && (iFldlen == 0)) {
						short m;
						for (m = 1; (m < declen) && (rcdptr[(tempOfsset + m)] == 48) && (rcdptr[(tempOfsset + m)] != 32)
								&& (rcdptr[(tempOfsset + m)] != 0); m++)

							;
						if ((m != declen) && (rcdptr[tempOfsset + m + 1] != 32) && (rcdptr[(tempOfsset + m + 1)] != 0))
							for (j = 0; j < i; j++)
								rcdptr[(tempOfsset + iFldlen - 1 - j)] = rcdptr[(rcdOffset - j)];

					} else {
						for (j = 0; j < i; j++) {
							rcdptr[(tempOfsset + iFldlen - 1 - j)] = rcdptr[(rcdOffset - j)];
						}
					}
					rcdOffset = tempOfsset;
					for (j = 0; j < iFldlen - i; j++) {
						rcdptr[(rcdOffset + j)] = 48;
					}
					rcdOffset += iFldlen + declen + 1;
				}
				// The sign is folded into the last written byte in the same way as for N fields.
				if (neg != 0) {
					tempOfsset = rcdOffset - 1;
					if (rcdptr[tempOfsset] == 48) {
						rcdptr[tempOfsset] = m_pco.xfer.zero;
					} else {
						rcdptr[tempOfsset] += 25;
					}
					neg = 0;
				}
				break;
			case 'F':
				neg = 0;
				if (rawptr[rawOffset] == 45) {
					neg = 1; /* negative data detected */
					rawOffset++;
				}
				// Float text gets a decimal mark after its first digit and an exponent marker:
				// "1234502" becomes "1.2345E+02" and "12345-02" becomes "1.2345E-02".
				iFldlen = m_xferinfo.format[(formOffset + 1)];
				tempOfsset = rcdOffset;
				for (int z = 0; rawptr[rawOffset] != m_pd.delim; z++) {
					if (rawptr[rawOffset] == m_pd.repeat) {
						len = FileTransferUtils.getIntegerFromHexBuffer(rawptr, rawOffset + 1, 2);
						if (z == 0) {
							rcdptr[(rcdOffset++)] = rawptr[(rawOffset + 3)];
							rcdptr[(rcdOffset++)] = m_xferinfo.decimal; // add dec.
							len--;
							z = 1;
						}
						for (int ind = 0; ind < len; ind++) {
							rcdptr[(rcdOffset + ind)] = rawptr[(rawOffset + 3)];
						}
						rcdOffset += len;
						rawOffset += 4;
						continue;
					}
					if (z == 0) {
						rcdptr[(rcdOffset++)] = rawptr[(rawOffset++)];

						rcdptr[(rcdOffset++)] = m_xferinfo.decimal; // add decimal
					} else {
						rcdptr[(rcdOffset++)] = rawptr[(rawOffset++)];
					}
				}
				rawOffset++;
				if (neg != 0) {
					if (rcdptr[tempOfsset + iFldlen - 5] == 48) {
						rcdptr[tempOfsset + iFldlen - 5] = m_pco.xfer.zero;
					} else {
						rcdptr[tempOfsset + iFldlen - 5] += 25;
					}
					neg = 0;
				}
				if (rcdptr[(rcdOffset - 3)] == 45) {
					rcdptr[rcdOffset] = rcdptr[(rcdOffset - 1)];
					rcdptr[(rcdOffset - 1)] = rcdptr[(rcdOffset - 2)];
					rcdptr[(rcdOffset - 2)] = rcdptr[(rcdOffset - 3)];
					rcdptr[(rcdOffset - 3)] = 69;
					rcdOffset++;
				} else {
					rcdptr[(rcdOffset + 1)] = rcdptr[(rcdOffset - 1)];
					rcdptr[rcdOffset] = rcdptr[(rcdOffset - 2)];
					rcdptr[(rcdOffset - 1)] = 43;
					rcdptr[(rcdOffset - 2)] = 69;
					rcdOffset += 2;
				}
				break;
			case 'L':
				// Logical fields keep 'X' (88) and turn anything else into a blank; the second
				// increment skips the delimiter.
				rcdptr[rcdOffset] = rawptr[(rawOffset++)];
				if (rcdptr[rcdOffset] != 88)
					rcdptr[rcdOffset] = 32;
				rcdOffset++;
				rawOffset++;
				break;
			default:
				m_pd.ErrorNum = 17002;
				return -1;
			}
			k++;
			formOffset += 2;
		}

		// The unread tail becomes the new rcd_buffer for the next record.
		offset_rcd_buffer += rawOffset;
		int newlen_rcd_buffer = m_pd.rcd_buffer.length - rawOffset;
		byte[] remainingrcdBuffer = new byte[newlen_rcd_buffer];

		System.arraycopy(m_pd.rcd_buffer, rawOffset, remainingrcdBuffer, 0, newlen_rcd_buffer);

		// In Unix mode, zero bytes in front of a repeat char at the start of the tail are dropped;
		// any other first byte leaves the tail unchanged.
		if (m_CPccCO.m_sagco.isUnixFT) {
			boolean ableToClean = false;
			int nullCounter = 0;
			for (int i_cleanup = 0; i_cleanup < remainingrcdBuffer.length; i_cleanup++) {
				if (remainingrcdBuffer[i_cleanup]== 0x00)
					continue;
				else if (remainingrcdBuffer[i_cleanup]== m_pd.repeat) {
					nullCounter = i_cleanup;
					ableToClean = true;
				} else
					ableToClean = false;
				break;
			}
			if (ableToClean && (nullCounter > 0)) {
				byte[] remainingrcdBuffer_cleaned = new byte[remainingrcdBuffer.length - nullCounter];
				System.arraycopy(remainingrcdBuffer, nullCounter, remainingrcdBuffer_cleaned, 0,
						remainingrcdBuffer.length - nullCounter);
				remainingrcdBuffer = remainingrcdBuffer_cleaned;
			}
		}

		m_pd.rcd_buffer = remainingrcdBuffer;

		return 0;
	}

	/**
	 * write NCF file.
	 * 
	 * @return
	 */
	short ft_wncf() {
		String ft_format;
		String ncf_buf, tmp, tmp1;
		short ncnt; /* count of ncf buffer counter */
		String pszMemory;
		String szStrbuffer;
		int cFormatInd = 0, iRepeat = 0, iAdvance = 0;
		byte cFormat[] = new byte[4000], ncf_bufCHARS[];
		byte szHostCP[] = new byte[20];
		boolean isUnixFT = m_CPccCO.m_sagco.isUnixFT;

		// rsp 1 marks a printer download, which has no log.
		if (m_pd.rsp == 1) {
			return 0;
		}

		szStrbuffer = "Status   : %-60s\r\n";
		ft_format = "Format   : %s\r\n";

		// The status line follows the final rsp: 3 fatal, 4 disk space, 0 success, 2 user request;
		// other values leave it blank.
		switch (m_pd.rsp) {
		case 3:
			String szStrbuffer1 = "Terminated Abnormally, Fatal Error";
			ncf_buf = String.format(szStrbuffer, szStrbuffer1);
			break;
		case 4:
			szStrbuffer1 = "Terminated Abnormally, Exceeded Disk Space";
			ncf_buf = String.format(szStrbuffer, szStrbuffer1);
			break;
		case 0:
			szStrbuffer1 = "Terminated Successfully";
			ncf_buf = String.format(szStrbuffer, szStrbuffer1);
			break;
		case 2:
			szStrbuffer1 = "Terminated Successfully, By User Request";
			ncf_buf = String.format(szStrbuffer, szStrbuffer1);
			break;
		default:
			ncf_buf = String.format(szStrbuffer, "");
			break;
		}

		if ((!m_xferinfo.printer) && (!m_xferinfo.bDownloadToExcelAppl)) {

			IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
			Object hNcfFile = pcclib.PCCOpenFile(m_pd.ncf_filename, IPCCLIB.PCCFILEWRITE, 3, 0);

			if (hNcfFile != null) {

				szStrbuffer = "File name: %s\r\n";
				pszMemory = String.format(szStrbuffer, m_pd.filename);
				ncnt = (short) pszMemory.length();
				tmp = String.format("%s", ncf_buf);
				pszMemory += tmp;
				ncnt += tmp.length();

				szStrbuffer = "Start    : %-19s\r\n";
				tmp = String.format(szStrbuffer, m_pd.start);
				pszMemory += tmp;
				ncnt += tmp.length();

				// Fills the end date string
				String timestamp = FileTransferUtils.getCurrentTimeStamp();

				szStrbuffer = "End      : %-19s\r\n";
				tmp = String.format(szStrbuffer, timestamp);
				pszMemory += tmp;
				ncnt += tmp.length();

				// The protocol char is shown as a number: '4' gives 4, and letters count on from
				// 'A' = 10, so 'B' gives 11.
				if (m_xferinfo.bUseOldProtocol == 0) {
					int iVersion;
					if (m_ProtocolVersion <= '9')
						iVersion = m_ProtocolVersion - 0x30;
					else
						iVersion = (m_ProtocolVersion - 0x41) + 10;

					szStrbuffer = "Protocol : %-3d\r\n";
					tmp = String.format(szStrbuffer, iVersion);
					pszMemory += tmp;
					ncnt += tmp.length();
				}
				szStrbuffer = "Records  : %-9d\r\n";
				tmp = String.format(szStrbuffer, m_pd.totrcds);
				pszMemory += tmp;
				ncnt += tmp.length();

				szStrbuffer = "UserID   : %-8s\r\n";
				tmp = String.format(szStrbuffer, m_pd.userid);
				pszMemory += tmp;
				ncnt += tmp.length();

				szStrbuffer = "Library  : %-8s\r\n";
				tmp = String.format(szStrbuffer, m_pd.library);
				pszMemory += tmp;
				ncnt += tmp.length();

				szStrbuffer = "Program  : %-8s\r\n";
				tmp = String.format(szStrbuffer, m_pd.program);
				pszMemory += tmp;
				ncnt += tmp.length();

				// Code page and translation lines appear only from VERSION_CODEPAGE on.
				if (m_ProtocolVersion >= VERSION_CODEPAGE) {
					String szWindowsCP = CPccCo.ICUGetCodePageNames(m_xferinfo.lfCharSet, m_xferinfo.siCodepageNumber,
							getICUGetCodePageNamesCallback());
					szStrbuffer = "Code Page: %-8s\r\n";
					int byNcd = m_pd.pConvert.m_bNcdUnicodeNcf;
					// When the converter set m_bNcdUnicodeNcf, the file's code page is reported as
					// UTF-16.
					if (byNcd != 0) {
						tmp = String.format(szStrbuffer, "UTF-16");
						pszMemory += tmp;
						ncnt += tmp.length();
					} else {
						String codePage = szWindowsCP;
						if (isUnixFT && m_pd.szCodePage != null) {
							codePage = m_pd.szCodePage;
							codePage = codePage.substring(0, Math.min(codePage.length(), 64));
						}
						tmp = String.format(szStrbuffer, codePage);
						pszMemory += tmp;
						ncnt += tmp.length();
					}

					String szTransTabCP;
					boolean bWarning = true;

					// The terminal's translation table is reported by number when ICU translation
					// is on and the number is positive.
					if (m_pco.term.bUseICU_Translation != 0) {
						if (m_pco.term.siCodepageNumber > 0) {

							szTransTabCP = String.format("%d", m_pco.term.siCodepageNumber);
						} else {

							szTransTabCP = "Unknown";

						}
					} else {

						szTransTabCP = "Not applicable";
						bWarning = false;

					}

					int iHostCodepage = 0;
					short j = 0;

					// Only digits are kept from the host code page name, then leading zeros are
					// removed: "IBM-01140" gives "1140".
					byte szCodePage[] = m_pd.szCodePage.trim().getBytes();
					for (short i = 0; i < szCodePage.length; i++) {
						if ((szCodePage[i] > 47) && (szCodePage[i] < 58)) {
							szHostCP[j] = szCodePage[i];
							j++;
						}
					}

					byte hostCPDigits[] = new byte[j];
					System.arraycopy(szHostCP, 0, hostCPDigits, 0, j);
					String str = new String(hostCPDigits).trim();
					str = FileTransferUtils.trimLeadingZeros(str);
					try {
						// Unix mode never parses the digits and reports the host name, cut to 64
						// chars, instead.
						iHostCodepage = isUnixFT ? 0 : Integer.parseInt(str);
					} catch (Exception e) {
						iHostCodepage = 0;
					}
					if (iHostCodepage <= 0) {
						if (isUnixFT && (m_pd.szCodePage != null)) {
							if (m_pd.szCodePage.length() > 64)
								str = m_pd.szCodePage.substring(0, 64);
							else
								str = m_pd.szCodePage;
							bWarning = false;
						} else
							str = "Unknown";
					}
					String szTranslate;
					if (!isUnixFT) {
						String szTranslateWarning = "";
						// The mismatch warning compares the host digits and the table number as
						// text.
						if ((bWarning) && (!szTransTabCP.equals(str))) {
							szTranslateWarning = " Translation code pages mismatch!";
						}
						szStrbuffer = "%s/%s%s";
						szTranslate = String.format(szStrbuffer, str, szTransTabCP, szTranslateWarning);
					} else {
						szTranslate = str;
					}
					szStrbuffer = "Translate: %s\r\n";

					// Fills code page in trans table
					tmp = String.format(szStrbuffer, szTranslate);
					pszMemory += tmp;
					ncnt += tmp.length();
				}

				szStrbuffer = "Buffers  : %-4d\r\n";
				tmp = String.format(szStrbuffer, m_pd.buffer_cnt);
				pszMemory += tmp;
				ncnt += tmp.length();

				szStrbuffer = "Globals  : %c%c%c\r\n";
				// The host's decimal, delimiter and repeat chars, in that order.
				tmp = String.format(szStrbuffer, m_xferinfo.decimal, m_xferinfo.delim, m_pd.repeat);
				pszMemory += tmp;
				ncnt += tmp.length();

				// Fixed formats are rewritten in readable form; variable or old-protocol transfers
				// show ncf_format as received.
				if ((m_pd.variable == 0) && (m_xferinfo.bUseOldProtocol == 0)) {

					byte[] ptr = m_pd.ncf_format.getBytes();
					cFormatInd = 0;
					for (int ind = 0; ind < ptr.length;) {
						iRepeat = 0;
						// One S prefix or a chain of R prefixes gives the repeat count for the
						// element that follows.
						if (ptr[ind] == 'S') {
							int xrepeat = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 4);
							iRepeat += xrepeat;
							ind += 5;
						} else if (ptr[ind] == 'R') {
							iRepeat = 0;
							do {
								int xrepeat = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 2);
								iRepeat += xrepeat;
								ind += 2 + 1;
							} while (ptr[ind] == 'R');
						}
						// The element letter is kept and its length is written in decimal digits
						// after it.
						cFormat[cFormatInd++] = ptr[ind];
						switch (ptr[ind]) {
						case 'A':
						case 'B':
							int iLen = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 2);
							String tmpStr = String.format("%d", iLen);
							for (byte in = 0; in < tmpStr.getBytes().length; in++)
								cFormat[cFormatInd++] = tmpStr.getBytes()[in];
							iAdvance = 3;
							break;
						case 'D':
						case 'L':
						case 'T':
							iAdvance = 1;
							break;
						case 'F':
						case 'I':
							iLen = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 1);
							tmpStr = String.format("%d", iLen);
							for (byte in = 0; in < tmpStr.getBytes().length; in++)
								cFormat[cFormatInd++] = tmpStr.getBytes()[in];
							iAdvance = 2;
							break;
						case 'N':
						case 'P':
							if (m_ProtocolVersion < VERSION_PRECISION) {
								iLen = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 2);
								int iLen2 = FileTransferUtils.getIntegerFromHexBuffer(ptr, (ind + 4), 1);
								tmpStr = String.format("%d%c%d", iLen, COMMA, iLen2);
								for (byte in = 0; in < tmpStr.getBytes().length; in++)
									cFormat[cFormatInd++] = tmpStr.getBytes()[in];
								iAdvance = 5;
							} else {
								iLen = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 2);
								int iLen2 = FileTransferUtils.getIntegerFromHexBuffer(ptr, (ind + 4), 2);
								tmpStr = String.format("%d%c%d", iLen, COMMA, iLen2);
								for (byte in = 0; in < tmpStr.getBytes().length; in++)
									cFormat[cFormatInd++] = tmpStr.getBytes()[in];
								iAdvance = 6;
							}
							break;
						case 'X':
						case 'Y':
						case 'U':
							// Extern binary blobs are shown as B and extern text blobs as A.
							if (ptr[ind] == 'X')
								cFormat[cFormatInd - 1] = 'B';
							if (ptr[ind] == 'Y')
								cFormat[cFormatInd - 1] = 'A';
							if (m_ProtocolVersion < VERSION_XY_LENGTH8) {
								iLen = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 4);
								tmpStr = String.format("%d", iLen);
								for (byte in = 0; in < tmpStr.getBytes().length; in++)
									cFormat[cFormatInd++] = tmpStr.getBytes()[in];
								iAdvance = 5;
							} else {
								iLen = FileTransferUtils.getIntegerFromHexBuffer(ptr, ind + 1, 8);
								tmpStr = String.format("%d", iLen);
								for (byte in = 0; in < tmpStr.getBytes().length; in++)
									cFormat[cFormatInd++] = tmpStr.getBytes()[in];
								iAdvance = 9;
							}
							break;
						default:
							break;
						}

						ind += iAdvance;

						// A count above one is written after REPEAT: "R03A05" gives A, "5",
						// REPEAT, "3", DELIMITER.
						if (iRepeat > 1) { // skip the first one
							cFormat[cFormatInd++] = (byte) REPEAT;
							String str = String.format("%d", iRepeat);
							for (byte in = 0; in < str.getBytes().length; in++)
								cFormat[cFormatInd++] = str.getBytes()[in];
						}
						cFormat[cFormatInd++] = (byte) DELIMITER;

					}
					cFormat[cFormatInd] = 0;
					byte tmp2[] = new byte[cFormatInd];
					System.arraycopy(cFormat, 0, tmp2, 0, cFormatInd);
					String curr = new String(tmp2);
					tmp1 = String.format("%s", curr);
					tmp = String.format("%s", ft_format);
					tmp1 = String.format(tmp, tmp1);
					pszMemory += tmp1;
					ncnt += tmp1.length();
				} else {
					tmp = String.format("%s", ft_format);
					tmp = String.format(tmp, m_pd.ncf_format);
					pszMemory += tmp;
					ncnt += tmp.length();
				}

				// Each field name goes on its own line, indented 11 columns and broken at column
				// 80.
				if (m_pd.field_names != null) {
					szStrbuffer = "Names    : \r\n";
					tmp1 = String.format("%s", szStrbuffer);
					pszMemory += tmp1;
					ncnt += tmp.length();

					short i, k = 11;
					i = (short) (m_xferinfo.frmtlen / 2);
					byte[] ptr = m_pd.field_names.getBytes();
					ncf_bufCHARS = new byte[81];
					Arrays.fill(ncf_bufCHARS, (byte) 0x20);
					int ptrCnt = 0;
					short j = 0;
					while (j < i) {
						if (ptr[ptrCnt] == m_pd.delim || (k > 79)) {
							byte[] tmp2 = new byte[k];
							for (int l = 0; l < k; l++)
								tmp2[l] = ncf_bufCHARS[l];

							String tmp3 = new String(tmp2);
							tmp1 = String.format("%s\r\n", tmp3);
							pszMemory += tmp1;
							ncnt += tmp1.length();
							// Output stops once the log passes 7840 chars.
							if (ncnt > 7840)
								break;
							j++;
							k = 11;
							Arrays.fill(ncf_bufCHARS, (byte) 0x20);
						} else {
							ncf_bufCHARS[k++] = ptr[ptrCnt];
						}
						ptrCnt++;
					}
				}
				pcclib.PCCWriteFile((FileOutputStream) hNcfFile, pszMemory.getBytes());
				pcclib.PCCCloseFile(hNcfFile);

			} else {
				return -1;
			}
		}
		return 0;

	}

	private IICUGetCodePageNamesCallback getICUGetCodePageNamesCallback() {

		if (codePageNamesCallback == null) {
			codePageNamesCallback = new ICUGetCodePageNames();
		}
		return codePageNamesCallback;
	}

	/**
	 * Translate and split records for uploading to Mainframe
	 * 
	 * @param iBufLen
	 * @return
	 */
	short ftUpBuffer(int iBufLen) {
		// Fills cbuf for one send: first the fragment carried from the last call, then freshly
		// imported and compressed records, until the next record would not fit. Returns the bytes
		// to send.
		int iNumfields;

		iNumfields = m_xferinfo.frmtlen / 2; // use format length to deduce the number of fields
		m_pd.cbufcnt = 0; // number of records in buffer set to zero
		// ubuf holds one record of the fixed width from ft_frmt3 and is allocated once.
		if (m_pd.ubuf == null) {
			m_pd.ubuflen = m_xferinfo.lenrcds;
			m_pd.ubuf = new byte[m_pd.ubuflen];
		}

		// cbuf has room for a full buffer, one record, a delimiter per field and 2048 spare bytes;
		// ft_comp3 grows it when needed.
		if (m_pd.cbuf == null) {
			m_pd.cbuflen = iBufLen + m_xferinfo.lenrcds + iNumfields + 2048;
			m_pd.cbuf = new byte[m_pd.cbuflen];
			for (int i = 0; i < m_pd.cbuflen; i++)
				m_pd.cbuf[i] = 0;
			m_pd.cbytes = 0;
			m_pd.cbufBytesLeft = 0;
		}

		// After an error, nothing more is read and the current byte count is returned.
		if ((m_pd.rsp != 0) && (m_pd.rsp != -1))
			return m_pd.cbytes;

		// fill transfer buffer record by record
		do {
			// The carried bytes sit at cbytes and are moved to the front. A fragment larger than a
			// buffer is sent one full buffer at a time.
			if (m_pd.cbufBytesLeft != 0) {
				System.arraycopy(m_pd.cbuf, m_pd.cbytes, m_pd.cbuf, 0, m_pd.cbufBytesLeft); // Move fragment to start
				if (m_pd.cbufBytesLeft > iBufLen) {
					m_pd.cbytes = (short) iBufLen;
					m_pd.cbufBytesLeft = m_pd.cbufBytesLeft - iBufLen;
					break;
				} else {
					m_pd.cbufcnt++;
					m_pd.cbytes = (short) m_pd.cbufBytesLeft;
					m_pd.cbufBytesLeft = 0;
				}
			}

			if (m_pd.rsp == -1) {
			} else {
				for (int i = 0; i < m_pd.ubuflen; i++)
					m_pd.ubuf[i] = 32;
				// ImportRecord returns 0 for a record, -2 for a record that is also the last, -1
				// at the end of the data, and 3 for an error.
				m_pd.rsp = m_pd.pConvert.ImportRecord(m_pd.ubuf);

				// -2 is compressed like 0, then turned into -1 so the loop stops and ft_up sends
				// the end reply once nothing is carried.
				if ((m_pd.rsp == 0) || (m_pd.rsp == -2)) {
					int iRecordLength;
					int iSaveRsp = 0;
					if (m_pd.rsp == -2) {
						iSaveRsp = -2;
						m_pd.rsp = 0;
					}
					iRecordLength = ft_comp3();

					if (m_pd.rsp == 0) {
						if (iSaveRsp == -2)
							m_pd.rsp = -1;

						// Without record splitting, a record longer than one buffer cannot be sent
						// and fails with 17034.
						if ((!m_pd.bRecordSplit) && (iRecordLength > iBufLen)) {
							m_pd.ErrorNum = 17034;
							m_pd.rsp = 3;
							break;
						}

						// Without splitting, the whole record waits at cbytes for the next call;
						// with splitting, the buffer is filled to iBufLen and the excess is
						// carried.
						if ((m_pd.cbytes + iRecordLength) > iBufLen) {
							if (!m_pd.bRecordSplit) {
								m_pd.cbufBytesLeft = iRecordLength;
								break;
							}
							m_pd.cbufBytesLeft = (m_pd.cbytes + iRecordLength) - iBufLen;
							m_pd.cbytes = (short) iBufLen;
							break;
						} else {
							m_pd.cbufcnt++;
							m_pd.cbytes += iRecordLength;
						}
					}
				} else if (m_pd.rsp == 3)
					m_pd.ErrorNum = m_pd.pConvert.m_ErrorNum;
			}
		} while (m_pd.rsp == 0);

		// Records are counted only when no error occurred.
		if ((m_pd.rsp == 0) || (m_pd.rsp == -1)) {
			m_pd.totrcds += m_pd.cbufcnt;
		}
		return m_pd.cbytes;
	}

	/**
	 * Translates data from Host Format to Compressed Format for Mainframe
	 * 
	 * @return
	 */
	int ft_comp3() {
		// Compresses the record in ubuf into the wire form that ftDecomp reads: each field is
		// trimmed, runs are replaced by repeat tokens, and a delimiter is added. The result is
		// written to cbuf at cbytes, and the byte count is returned.
		int pFormatOff = 0, precisionOff = 0, pbySourceOff, pbyTargetOff, pbyTargetSaveOff, i;
		byte byType, byWork, byPrecision = 0;
		int iNumFields = 0, iFieldLen, iDigitsBeforeDec = 0, iRemoved, iCount;
		int iMinSpace = 1024;
		int iTargetLen = 0;
		int iMinCount, iMaxCount;
		byte pbySource[] = m_pd.ubuf;
		pbySourceOff = 0;

		// The scratch target is as large as the free part of cbuf.
		byte[] pbyTarget = new byte[m_pd.cbuf.length - m_pd.cbytes];
		pbyTargetOff = 0;
		// This is the record (field) loop.
		// Here we'll decide what columns need to be compressed.

		// This counter is reset for each record and incremented for
		// each field.
		m_xferinfo.iBLobsSizeIndex = 0;

		iNumFields = m_xferinfo.frmtlen / 2; // use format length to deduce the
												// number of columns
		pbyTargetSaveOff = 0;
		pFormatOff = 0;
		precisionOff = 0; // precision array

		int k = 0;
		while ((m_pd.rsp == 0) && (k < iNumFields)) {
			byType = (byte) m_xferinfo.format[pFormatOff]; // field type
			iRemoved = 0; // zero number of characters removed

			// We have to look into Blobs to get their text-length data - remember
			// they're now byte-strings rather than images after base-64 encoding
			if ((byType == 'X') || (byType == 'Y') || (byType == 'U')) {
				// Blobs use their encoded widths, a minimum run of 7 and counts up to 65535.
				iFieldLen = m_xferinfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++];
				iMinCount = 7; // Min repetition count is 7
				iMaxCount = 65535; // 16 bit repetition count for blobs
			} else {
				// Other fields use the length char, a minimum run of 5 and counts up to 255.
				iDigitsBeforeDec = iFieldLen = m_xferinfo.format[pFormatOff + 1];
				iMinCount = 5; // min repetition count is 5
				iMaxCount = 255; // max repetition count is 255
			}

			switch (byType) {

			// Numeric with decimals
			case 'D':
				// Decimal fields widen to digits + decimals + 1 for the mark, using the same
				// packing as ftDecomp.
				if (m_ProtocolVersion < VERSION_PRECISION) {
					iDigitsBeforeDec = iFieldLen / 8;
					iFieldLen = iDigitsBeforeDec + iFieldLen % 8 + 1;
				} else {
					byPrecision = (byte) m_xferinfo.precision[precisionOff];
					iDigitsBeforeDec = iFieldLen;
					iFieldLen = iDigitsBeforeDec + byPrecision + 1;
					precisionOff++;
				}
				// Fall through
			case 'N':
				// A non-digit last byte carries the sign: '-' is written first, then the digit is
				// restored from zero or by subtracting 0x19 (25), the reverse of ftDecomp.
				if (!Character.isDigit(pbySource[pbySourceOff + iFieldLen - 1])) {
					pbyTarget[pbyTargetOff++] = '-';
					if (pbySource[pbySourceOff + iFieldLen - 1] == m_xferinfo.zero)
						pbySource[pbySourceOff + iFieldLen - 1] = 48;
					else
						pbySource[pbySourceOff + iFieldLen - 1] -= 0x19;
				}

				// Leading '+', '0' and blanks are dropped, keeping at least one digit before the
				// mark; source offset and width shrink together.
				while (iDigitsBeforeDec > 1) {
					if ((pbySource[pbySourceOff]) == '+') {
						pbySourceOff++;
						continue;
					} else if ((pbySource[pbySourceOff]) == '0' || (pbySource[pbySourceOff]) == ' ') {
						pbySourceOff++;
						iFieldLen--;
						iDigitsBeforeDec--;
					} else {
						break;
					}
				}

				// Trailing zeros after the decimal mark are dropped; iRemoved keeps track of them
				// so the next field starts at its fixed offset.
				while (iFieldLen > iDigitsBeforeDec + 1) {
					if (pbySource[pbySourceOff + iFieldLen - 1] == '0') {
						iFieldLen--;
						iRemoved++;
						continue;
					}
					break;
				}

				// A mark left without decimals is dropped too: "042.00" ends up as "42".
				if ((iDigitsBeforeDec != 0) && (pbySource[pbySourceOff + iFieldLen - 1] == m_xferinfo.decimal)) {
					iFieldLen--;
					iRemoved++;
				}
				// Fall through
			case 'A':
			case 'Y':
				// Trailing blanks and zero bytes are trimmed, keeping at least one byte.
				while ((iFieldLen > 1) && ((pbySource[pbySourceOff + iFieldLen - 1]) == ' '
						|| (pbySource[pbySourceOff + iFieldLen - 1]) == 0)) {
					iFieldLen--;
					iRemoved++;
				}
				break;

			// Floating Point Format Conversion
			case 'F':
				// Check if leading digit is zero or minus sign
				if (!Character.isDigit(pbySource[pbySourceOff + iFieldLen - 5])) {
					// The mantissa sign sits five bytes from the end of the float field.
					pbyTarget[pbyTargetOff++] = '-';
					if ((pbySource[pbySourceOff + iFieldLen - 5]) == m_xferinfo.zero)
						pbySource[pbySourceOff + iFieldLen - 5] = 48;
					else
						pbySource[pbySourceOff + iFieldLen - 5] -= 0x19;
				}

				// Drops the decimal mark after the first digit and then the exponent marker:
				// "1.2345E+02" becomes "1234502" and "1.2345E-02" becomes "12345-02".
				for (int i1 = 1; i1 < iFieldLen - 1; i1++)
					pbySource[pbySourceOff + i1] = pbySource[pbySourceOff + i1 + 1];

				iFieldLen--;
				iRemoved++;

				// Check if exponent is positive or negative
				if ((pbySource[pbySourceOff + iFieldLen - 3]) == '-') {
					pbySource[pbySourceOff + iFieldLen - 4] = '-';
					(pbySource)[pbySourceOff + iFieldLen - 3] = (pbySource)[pbySourceOff + iFieldLen - 2];
					(pbySource)[pbySourceOff + iFieldLen - 2] = (pbySource)[pbySourceOff + iFieldLen - 1];
					iFieldLen--;
					iRemoved++;
				} else {
					(pbySource)[pbySourceOff + iFieldLen - 4] = (pbySource)[pbySourceOff + iFieldLen - 2];
					(pbySource)[pbySourceOff + iFieldLen - 3] = (pbySource)[pbySourceOff + iFieldLen - 1];
					iFieldLen -= 2;
					iRemoved += 2;
				}

				break;

			// Logical
			case 'L':
				// Logical fields send 'X' or a blank; the width drops to 0 so the run loop is
				// skipped.
				pbyTarget[pbyTargetOff] = (pbySource)[pbySourceOff++];
				if (pbyTarget[pbyTargetOff] != 'X')
					pbyTarget[pbyTargetOff] = ' ';
				pbyTargetOff++;
				iFieldLen--;
				break;

			default:
				break;
			}

			// compress byte string by removing repeat characters
			while (iFieldLen != 0) {

				// Counts how often the current byte repeats, up to the field end or iMaxCount.
				byWork = pbySource[pbySourceOff];
				for (iCount = 1; iCount < iFieldLen && iCount < iMaxCount; iCount++) {
					if (pbySource[pbySourceOff + iCount] != pbySource[pbySourceOff])
						break;
				}

				// Short runs are copied as they are, but delimiter and repeat bytes always become
				// tokens so the decoder does not read them as field ends or run starts. Seven 'A'
				// give repeat char, "07", 'A'.
				if ((iCount < iMinCount) && (byWork != m_pd.delim) && (byWork != m_pd.repeat)) {
					for (i = iCount; i != 0; i--)
						pbyTarget[pbyTargetOff++] = pbySource[pbySourceOff];
				} else {
					if ((byType == 'X') || (byType == 'Y') || (byType == 'U')) { // blobs
						int itmp;
						if (byWork < 0)
							itmp = byWork + 256;
						else
							itmp = byWork;
						// Blob tokens use 4 hex count digits, others 2.
						String tmp = String.format("%c%04X%c", m_pd.repeat, iCount, itmp);

						for (int x = 0; x < tmp.getBytes().length; x++)
							pbyTarget[pbyTargetOff++] = tmp.getBytes()[x];

						// The final byte of the token is overwritten with the source byte itself,
						// so the token ends with the exact repeated value.
						pbyTarget[pbyTargetOff - 1] = byWork;
					} else {
						int itmp;
						if (byWork < 0)
							itmp = byWork + 256;
						else
							itmp = byWork;
						String tmp = String.format("%c%02X%c", m_pd.repeat, iCount, itmp);

						for (int x = 0; x < tmp.getBytes().length; x++)
							pbyTarget[pbyTargetOff++] = tmp.getBytes()[x];

						pbyTarget[pbyTargetOff - 1] = byWork;
					}
				}

				pbySourceOff += iCount;
				iFieldLen -= iCount;
				int iLen = pbyTargetOff - pbyTargetSaveOff;
				// Once less than 1024 bytes of cbuf would remain free, cbuf grows by 2048 and the
				// target array is widened to match.
				if (((m_pd.cbuflen - m_pd.cbytes) - iLen) >= iMinSpace)
					continue;

				m_pd.cbuflen = m_pd.cbuflen + 2048;
				System.arraycopy(pbyTarget, 0, m_pd.cbuf, m_pd.cbytes, iLen);
				byte[] tmp = new byte[m_pd.cbuf.length];
				System.arraycopy(m_pd.cbuf, 0, tmp, 0, m_pd.cbuf.length);
				m_pd.cbuf = new byte[m_pd.cbuflen];
				System.arraycopy(tmp, 0, m_pd.cbuf, 0, tmp.length);
				pbyTarget = Arrays.copyOf(pbyTarget, m_pd.cbuflen - m_pd.cbytes);
			}

			// Skips the bytes trimmed from the field's end, so the next field starts at its fixed
			// offset in ubuf.
			pbySourceOff += iRemoved;
			(pbyTarget)[pbyTargetOff++] = m_pd.delim;

			// append data string to output data string without overflowing
			iTargetLen = pbyTargetOff - pbyTargetSaveOff;
			// The whole target so far is copied to cbuf at cbytes after each field, so cbuf is up
			// to date even if a later field is not reached.
			System.arraycopy(pbyTarget, 0, m_pd.cbuf, m_pd.cbytes, pbyTargetOff);
			k++;

			// move to next string format
			pFormatOff += 2;

		}
		
		// The total compressed bytes for the record, delimiters included, used by ftUpBuffer to
		// decide what fits.
		return iTargetLen;
	}
}
