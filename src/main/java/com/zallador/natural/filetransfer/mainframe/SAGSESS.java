/*
 * Decodes a fixed binary session record into Java fields, reading the byte array strictly in order
 * from index 0. fill reads the header fields itself, then hands a running offset through four
 * helper methods, each filling one nested record and returning the offset just past its last byte.
 * The helpers must run in this order, because every field's position depends on how many bytes
 * came before it. Multi-byte numbers are decoded by FileTransferUtils, and fixed-length text or
 * byte blocks are copied raw with no charset decoding.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileTransferUtils;

public class SAGSESS {

	public static final int SIZE = 2604;
	
	short size;
	short id;
	/**
	 * The three 33-byte arrays name, color and tekeys keep the exact bytes from the buffer,
	 * including any padding or terminator bytes; nothing here trims or decodes them.
	 */
	byte[] name = new byte[33];
	byte comode;
	byte[] color = new byte[33];
	byte filler;
	byte[] tekeys = new byte[33];
	byte ucFromCP;

	/**
	 * The four nested records are created by field initializers, which run before the constructor
	 * body, so the fill helpers can write straight into them without null checks.
	 */
	LOGFONT lfs = new LOGFONT();
	TERMPARM term = new TERMPARM();
	XFERPARM xfer = new XFERPARM();
	PHYSPARM phys = new PHYSPARM();

	/**
	 * All parsing happens here. There is no offset argument, so the record must start at index 0
	 * of buffer. If buffer is shorter than the bytes read, an ArrayIndexOutOfBoundsException
	 * escapes the constructor and no object is produced.
	 */
	public SAGSESS(byte[] buffer) {
		fill(buffer);
	}

	private void fill(byte[] buffer) {
		int curr = 0;
		// One two-byte scratch array is reused for both shorts; each read overwrites both slots
		// before the conversion call.
		byte[] tmp = new byte[2];

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.size = FileTransferUtils.fromByteArrayShort(tmp);

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.id = FileTransferUtils.fromByteArrayShort(tmp);

		// The fixed header takes 106 bytes: size at 0-1, id at 2-3, name at 4-36, comode at 37,
		// color at 38-70, filler at 71, tekeys at 72-104 and ucFromCP at 105.
		for (int i = 0; i < 33; i++)
			this.name[i] = buffer[curr++];
		this.comode = buffer[curr++];
		
		for (int i = 0; i < 33; i++)
			this.color[i] = buffer[curr++];
		this.filler = buffer[curr++];
		
		for (int i = 0; i < 33; i++)
			this.tekeys[i] = buffer[curr++];
		this.ucFromCP = buffer[curr++];
		
		// Each helper starts at the offset the previous one returned. Swapping any two calls would
		// shift every later field. For example, the font record starts at 106 and, being 60 bytes
		// long, hands 166 to the terminal parser.
		curr = filllLOGFONT(buffer, curr);
		curr = filllTERMPARM(buffer, curr);
		curr = filllXFERPARM(buffer, curr);
		curr = filllPHYSPARM(buffer, curr);
	}

	/**
	 * Reads the physical-connection record field by field from curr and returns the offset just
	 * past it. A new scratch array is allocated before each multi-byte number, sized 2 for shorts
	 * and 4 for ints.
	 */
	private int filllPHYSPARM(byte[] buffer, int curr) {
		byte[] tmp ;
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.commport = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.databits = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.baudrate = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.stopbits = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.breakms = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.parity = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		// The 4-byte value is narrowed to a short, which keeps only its low 16 bits. A decoded
		// 70000 becomes 4464, because 70000 - 65536 = 4464. The full four bytes are still
		// consumed, so the offset stays aligned.
		this.phys.remoteecho = (short) FileTransferUtils.fromByteArrayInt(tmp);
		
		this.phys.cts_check = buffer[curr++];
		this.phys.dsr_check = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.eos_delay = FileTransferUtils.fromByteArrayShort(tmp);
		
		this.phys.PrintLUparm = buffer[curr++];
		this.phys.model = buffer[curr++];
		
		// tcp_addr is copied as 256 raw bytes; any terminator inside the block is not searched
		// for.
		for (int i = 0; i < 256; i++)
			this.phys.tcp_addr[i] = buffer[curr++];
		
		for (int i = 0; i < 32; i++)
			this.phys.rfc_type[i] = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.port = FileTransferUtils.fromByteArrayShort(tmp);
		
		this.phys.bSSH_DisablePasswordAuth = buffer[curr++];
		this.phys.bSSH_DisableKeyboardAuth = buffer[curr++];
		this.phys.bSSH_DisableKeyFileAuth = buffer[curr++];
		// This byte is read even though it is only stored, so every later field keeps its offset.
		this.phys.XXX_notUsed1 = buffer[curr++];
		
		for (int i = 0; i < 256; i++)
			this.phys.dll_name[i] = buffer[curr++];
		
		for (int i = 0; i < 32; i++)
			this.phys.fn_entry[i] = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.XXX_whllversion = FileTransferUtils.fromByteArrayShort(tmp);
		
		this.phys.set_cursor = buffer[curr++];
		this.phys.send_key = buffer[curr++];
		this.phys.rx_oem = buffer[curr++];
		this.phys.tx_oem = buffer[curr++];
		
		this.phys.psid = buffer[curr++];
		this.phys.hostnotify = buffer[curr++];
		this.phys.vt_unlock = buffer[curr++];
		this.phys.vt_lf_mode = buffer[curr++];
		
		this.phys.vx_wrap = buffer[curr++];
		this.phys.vt_lock = buffer[curr++];
		this.phys.vt_mode = buffer[curr++];
		this.phys.vt_timeout = buffer[curr++];
		
		this.phys.icelandic = buffer[curr++];
		this.phys.eab_support = buffer[curr++];
		this.phys.bSSLNegotiateTelnet = buffer[curr++];
		this.phys.bSSLCheckCommonName = buffer[curr++];
		
		this.phys.bs2switch = buffer[curr++];
		this.phys.byEOL_handling = buffer[curr++];
		
		for (int i = 0; i < 9; i++)
			this.phys.szLocalName[i] =  buffer[curr++];
		
		for (int i = 0; i < 9; i++)
			this.phys.szBS2App[i] =  buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.wLocalPort = FileTransferUtils.fromByteArrayShort(tmp);
		
		for (int i = 0; i < 33; i++)
			this.phys.szKeyTable[i] =  buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.siSSHUidPasswdOptions = FileTransferUtils.fromByteArrayShort(tmp);
		
		this.phys.bSSLUseClientCert = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.sSSLClientCertPassword = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.transport = FileTransferUtils.fromByteArrayShort(tmp);

		for (int i = 0; i < 48; i++)
			this.phys.szSSH_PrivKeyFile[i] =  buffer[curr++];

		for (int i = 0; i < 48; i++)
			this.phys.szSSH_PublicKeyFile[i] =  buffer[curr++];

		// XXX_UserName occupies a 464-byte block. The three following 128-byte blocks are likewise
		// copied whole, whatever their contents.
		for (int i = 0; i < 464; i++)
			this.phys.XXX_UserName[i] =  buffer[curr++];

		for (int i = 0; i < 128; i++)
			this.phys.UnixFtAdapterName[i] =  buffer[curr++];

		for (int i = 0; i < 128; i++)
			this.phys.FutureUse[i] =  buffer[curr++];

		for (int i = 0; i < 128; i++)
			this.phys.ServiceName[i] =  buffer[curr++];

		this.phys.XXX_LU_Option = buffer[curr++];
		this.phys.bUseSSH = buffer[curr++];

		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.XXX_LU_SelMode = FileTransferUtils.fromByteArrayShort(tmp);

		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.XXX_LU_Type = FileTransferUtils.fromByteArrayShort(tmp);

		for (int i = 0; i < 9; i++)
			this.phys.LU_Name[i] =  buffer[curr++];
		
		this.phys.bTN3270E = buffer[curr++];

		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.LUtype = FileTransferUtils.fromByteArrayShort(tmp);

		this.phys.shortname = buffer[curr++];
		this.phys.bConnectionType = buffer[curr++];

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		// As with remoteecho, CoInitTimeout and CoDataThreadWaitTime each consume four bytes but
		// keep only the low 16 bits after the short cast.
		this.phys.CoInitTimeout = (short) FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.phys.CoDataThreadWaitTime = (short) FileTransferUtils.fromByteArrayInt(tmp);

		for (int i = 0; i < 17; i++)
			this.phys.szBS2PkeyScheme[i] =  buffer[curr++];
	
		this.phys.bStartPrinter = buffer[curr++];
		this.phys.bUseSSL_TLS = buffer[curr++];
		this.phys.bPrinterCommunication = buffer[curr++];
		this.phys.bDisableSSL = buffer[curr++];
		this.phys.bSSLNotCheckServerCertAuth = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.wUnixFTPort = FileTransferUtils.fromByteArrayShort(tmp);

		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.wScreenNumRows = FileTransferUtils.fromByteArrayShort(tmp);

		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.phys.wScreenNumCols = FileTransferUtils.fromByteArrayShort(tmp);

		this.phys.bUseSSL_V3 = buffer[curr++];
		this.phys.bNotUseTLS_V1_0 = buffer[curr++];
		this.phys.bNotUseTLS_V1_1 = buffer[curr++];
		this.phys.bNotUseTLS_V1_2 = buffer[curr++];

		// The returned offset is the position just after the last TLS flag byte.
		return curr;
	}

	/**
	 * Reads the transfer record. It is 38 bytes long: three ints (12), a short (2), four single
	 * bytes (4), a short (2), six single bytes (6), a short (2), an int (4), two single bytes (2)
	 * and two shorts (4).
	 */
	private int filllXFERPARM(byte[] buffer, int curr) {

		byte[] tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.xfer.bOem_trans = FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.xfer.bAudit_xfer = FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.xfer.bNcf = FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.xfer.wUplpsize = FileTransferUtils.fromByteArrayShort(tmp);

		// These four single bytes are stored raw and are not converted.
		this.xfer.zero = buffer[curr++];
		this.xfer.ignore_fieldnames = buffer[curr++];
		this.xfer.XXwait_before = buffer[curr++];
		this.xfer.NCD_UnicodeOptions = buffer[curr++];
		
		// The two-byte scratch array allocated just above is reused here; both slots are
		// overwritten before the call.
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.xfer.XXwait_after = FileTransferUtils.fromByteArrayShort(tmp);
		this.xfer.ncd_0c = buffer[curr++];
		this.xfer.old_code = buffer[curr++];
		this.xfer.bXlsLabels = buffer[curr++];
		this.xfer.blanks = buffer[curr++];
		this.xfer.add_ff = buffer[curr++];
		this.xfer.UseOldProtocol = buffer[curr++];
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.xfer.wNatfile = FileTransferUtils.fromByteArrayShort(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.xfer.bIgnoreConv = FileTransferUtils.fromByteArrayInt(tmp);
		
		this.xfer.sagcanada = buffer[curr++];
		this.xfer.ignoreFirstFF = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.xfer.iXls_DCfromPC = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.xfer.iXLS_Format_0 = FileTransferUtils.fromByteArrayShort(tmp);

		return curr;
	}

	/**
	 * Reads the terminal record. Its length is not fixed in this class, because szOnProc and
	 * szOffProc each take INC1W.PROCONOFFSIZE bytes.
	 */
	private int filllTERMPARM(byte[] buffer, int curr) {
		for (int i = 0; i < 24; i++)
			this.term.szEncoding[i] = buffer[curr++];
		for (int i = 0; i < 6; i++)
			this.term.modedll[i] = buffer[curr++];
		this.term.cotype = buffer[curr++];
		
		byte[] tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bNumlock = FileTransferUtils.fromByteArrayInt(tmp);
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bInstoggle = FileTransferUtils.fromByteArrayInt(tmp);
		
		this.term.focus = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.keyswin = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bLogonProc = FileTransferUtils.fromByteArrayInt(tmp);
		
		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bLogoffProc = FileTransferUtils.fromByteArrayInt(tmp);

		// Both procedure-name blocks have the same length, taken from INC1W.PROCONOFFSIZE.
		// Changing that constant moves every field after them, including the whole transfer and
		// physical records.
		for (int i = 0; i < INC1W.PROCONOFFSIZE; i++)
			this.term.szOnProc[i] = buffer[curr++];
		for (int i = 0; i < INC1W.PROCONOFFSIZE; i++)
			this.term.szOffProc[i] = buffer[curr++];
		
		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bAccept_te_drag = FileTransferUtils.fromByteArrayInt(tmp);
		
		// szDropinXX is a 260-byte raw block.
		for (int i = 0; i < 260; i++)
			this.term.szDropinXX[i] = buffer[curr++];
		
		this.term.r_ctrl = buffer[curr++];
		this.term.use_numkey = buffer[curr++];
		this.term.national = buffer[curr++];
		this.term.type_ahead = buffer[curr++];
		this.term.autoskip = buffer[curr++];
		this.term.recall = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.korean = FileTransferUtils.fromByteArrayShort(tmp);
		
		this.term.keyb_test = buffer[curr++];
		this.term.keepinsmode = buffer[curr++];
		this.term.trace = buffer[curr++];
		
		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.traceData = FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.traceDataLevel = FileTransferUtils.fromByteArrayInt(tmp);
		
		this.term.nonconvers = buffer[curr++];
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.wResponse = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bDispScreen = FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bDispStatusline = FileTransferUtils.fromByteArrayInt(tmp);
		
		tmp = new byte[2];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.sync_time = FileTransferUtils.fromByteArrayShort(tmp);

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.wait4xclock = FileTransferUtils.fromByteArrayShort(tmp);

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.autosize = FileTransferUtils.fromByteArrayShort(tmp);
		
		// transend and tranrecv are each 33 raw bytes, separated by the dbgtrace byte and the
		// two-byte TraceLevel.
		for (int i = 0; i < 33; i++)
			this.term.transend[i] = buffer[curr++];
		
		this.term.dbgtrace = buffer[curr++];
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.TraceLevel = FileTransferUtils.fromByteArrayShort(tmp);
		
		for (int i = 0; i < 33; i++)
			this.term.tranrecv[i] = buffer[curr++];
		
		this.term.fieldmode = buffer[curr++];

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.BlinkRate = FileTransferUtils.fromByteArrayShort(tmp);

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.BlinkText = FileTransferUtils.fromByteArrayShort(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bIgnoreEABs = FileTransferUtils.fromByteArrayInt(tmp);

		tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.term.bUseOldTransTab = FileTransferUtils.fromByteArrayInt(tmp);
		
		this.term.cInsertFiller = buffer[curr++];
		this.term.ucLine132 = buffer[curr++];
		this.term.NoAutoskipWrap = buffer[curr++];
		this.term.bAccentAigu = buffer[curr++];
		this.term.bAcceptEmptyScreen = buffer[curr++];
		this.term.bUseICU_Translation = buffer[curr++];
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.siCodepageBase = FileTransferUtils.fromByteArrayShort(tmp);

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.siCodepageNumber = FileTransferUtils.fromByteArrayShort(tmp);
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.vtColumns = FileTransferUtils.fromByteArrayShort(tmp);
		
		// vtRows takes a single byte, unlike vtColumns just above, which takes two.
		this.term.vtRows = buffer[curr++];
		
		this.term.blockmodepaste = buffer[curr++];
		this.term.crosshairattr = buffer[curr++];
		this.term.enablepfkeymouse = buffer[curr++];
		this.term.NonBlinkingCursor = buffer[curr++];
		this.term.future61 = buffer[curr++];
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		this.term.keypads = FileTransferUtils.fromByteArrayShort(tmp);
		
		// Four bytes after keypads are skipped without being stored. This moves curr past them, so
		// the transfer record starts at the right position.
		curr += 4;
		return curr;
	}

	/**
	 * Reads the font record: five 4-byte ints (20 bytes), eight single bytes and a 32-byte face
	 * name, 60 bytes in all.
	 */
	private int filllLOGFONT(byte[] buffer, int curr) {
		byte[] tmp = new byte[4];
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		// lfHeight keeps the full int. The next four 4-byte values are cast to short, keeping only
		// their low 16 bits.
		this.lfs.lfHeight = FileTransferUtils.fromByteArrayInt(tmp);
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.lfs.lfWidth = (short) FileTransferUtils.fromByteArrayInt(tmp);
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.lfs.lfEscapement = (short) FileTransferUtils.fromByteArrayInt(tmp);

		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.lfs.lfOrientation = (short) FileTransferUtils.fromByteArrayInt(tmp);
		
		tmp[0] = buffer[curr++];
		tmp[1] = buffer[curr++];
		tmp[2] = buffer[curr++];
		tmp[3] = buffer[curr++];
		this.lfs.lfWeight = (short) FileTransferUtils.fromByteArrayInt(tmp);
		
		this.lfs.lfItalic = buffer[curr++];
		this.lfs.lfUnderline = buffer[curr++];
		this.lfs.lfStrikeOut = buffer[curr++];
		this.lfs.lfCharSet = buffer[curr++];
		this.lfs.lfOutPrecision = buffer[curr++];
		this.lfs.lfClipPrecision = buffer[curr++];
		this.lfs.lfQuality = buffer[curr++];
		this.lfs.lfPitchAndFamily = buffer[curr++];
		
		// The face name is copied as 32 raw bytes with no decoding or trimming.
		for (int i = 0; i < 32; i++)
			this.lfs.lfFaceName[i] = buffer[curr++];
		
		return curr;
	}

	
}
