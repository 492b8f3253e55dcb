/*
 * Converts between a 3270 byte stream and the screen buffers of m_sagco. Inbound, get_buf calls
 * read_buf until a record ending in IAC EOR is complete. process_cmd then reads its command, and
 * write applies the orders and data to rw_buf, at_buf and the extended buffers. Outbound,
 * put_character fills unprotected fields and marks them modified, put_keystroke picks an AID,
 * ReadField gathers the modified fields into m_poutbound, and CloseInBound frames and sends them.
 * read_buf, process_cmd and updateBufferPointer share m_buf_idx, m_buf_len, m_iRecordEnd and
 * m_pending.
 */
package com.zallador.natural.filetransfer.mainframe;

import java.util.Arrays;

/**
 * This module contains the 3270 data stream handling shared by the TN3270 and VT transports: it
 * reads records from the transport into the parse buffer, applies the write commands and orders
 * to the screen buffers of SAGCO, and builds the inbound (read modified) answer for a key.
 */
public class CPccCo3270 extends CPccCoTelnet implements ITN3270 {

	protected byte[] m_pParse_buf = new byte[IN_BOUND_BUFFER_SIZE]; // received, not yet processed data
	protected int m_buf_len; // number of valid bytes in m_pParse_buf
	protected int m_buf_idx; // first byte of m_pParse_buf not processed yet
	protected int LAST_BUFFER_POSITION; // highest screen address
	protected boolean m_bSNAbind;
	protected ETN3270E m_eTN3270e_submode = ETN3270E.E_NONE;
	protected CTN3270EHeader m_cTN3270EHeaderReceived = new CTN3270EHeader();
	protected byte[] m_byExtField_buf = new byte[MAXSCREENSIZE]; // extended attributes of the fields (SFE)
	protected byte[] m_byExtAttrib_buf = new byte[MAXSCREENSIZE]; // character attributes (SA)
	protected byte[] m_poutbound; // inbound answer built by ReadField, sent by CloseInBound

	private int m_iRecordEnd; // index of the IAC EOR that ends the current record
	private byte[] m_pending = new byte[0]; // start of a record whose end has not arrived yet
	private byte m_byCharAttr; // character attribute set by SA orders

	/* 12 bit buffer address code of the 3270 data stream */
	private static final byte[] ADDRESS_CODE = new byte[64];
	static {
		// Each hex pair becomes one entry. encodeAddress looks up six address bits at a time here,
		// and put_keystroke takes PF key AIDs from this table.
		String code = "40C1C2C3C4C5C6C7C8C94A4B4C4D4E4F50D1D2D3D4D5D6D7D8D95A5B5C5D5E5F"
				+ "6061E2E3E4E5E6E7E8E96A6B6C6D6E6FF0F1F2F3F4F5F6F7F8F97A7B7C7D7E7F";
		for (int i = 0; i < 64; i++) {
			ADDRESS_CODE[i] = (byte) Integer.parseInt(code.substring(i * 2, i * 2 + 2), 16);
		}
	}

	CPccCo3270(SAGSESS pSess) {
		super(pSess);
		m_iCurrInboundBufLen = m_pParse_buf.length;
	}

	/**
	 * Makes room for at least IN_BOUND_BUFFER_SIZE new bytes after iUsed bytes of the parse buffer.
	 */
	void CheckInboundBufferSize(int iUsed) {
		if (m_pParse_buf.length < iUsed + IN_BOUND_BUFFER_SIZE) {
			m_pParse_buf = Arrays.copyOf(m_pParse_buf, iUsed + IN_BOUND_BUFFER_SIZE);
		}
		m_iCurrInboundBufLen = m_pParse_buf.length;
	}

	@Override
	short GetRawScreen() {
		return get_buf();
	}

	/**
	 * Reads until one complete record has been processed.
	 * @return 0 on success, -1 if no data could be read
	 */
	short get_buf() {
		int rc;
		do {
			// A result of 1 means a record is still incomplete, so reading goes on. Both 0 and -1
			// end the loop, and only 0 counts as success in HandleReadBufRC, which a subclass may
			// override.
			rc = read_buf();
		} while (rc == 1);
		return (short) (HandleReadBufRC(rc) ? 0 : -1);
	}

	/**
	 * Processes the next complete record: one left from the last block, else one completed by the
	 * next block of the transport. The bytes of an incomplete record wait in m_pending.
	 * @return 0 record processed, 1 record not complete yet, -1 no data
	 */
	int read_buf() {
		// A record may already wait behind the one processed last; it is handled without reading
		// the transport.
		if (m_buf_idx < m_buf_len) {
			m_iRecordEnd = findRecordEnd(m_pParse_buf, m_buf_idx, m_buf_len);
			if (m_iRecordEnd >= 0) {
				process_cmd(m_pParse_buf, m_buf_idx);
				return 0;
			}
			// There is no record end yet. The tail is saved because new data lands at index 0, as
			// the copies below assume, and would overwrite it.
			m_pending = Arrays.copyOfRange(m_pParse_buf, m_buf_idx, m_buf_len);
		}
		m_buf_idx = 0;
		m_buf_len = 0;
		int lw = GetScreenData();
		if (lw < 0) {
			return -1;
		}
		if (m_pending.length > 0) {
			// New bytes move right by the pending length and the pending bytes go in front, with
			// System.arraycopy handling the overlap. E.g. 10 pending and 50 new bytes give 60
			// bytes from index 0.
			CheckInboundBufferSize(m_pending.length + lw);
			System.arraycopy(m_pParse_buf, 0, m_pParse_buf, m_pending.length, lw);
			System.arraycopy(m_pending, 0, m_pParse_buf, 0, m_pending.length);
			lw += m_pending.length;
			m_pending = new byte[0];
		}
		m_buf_len = lw;
		m_iRecordEnd = findRecordEnd(m_pParse_buf, 0, m_buf_len);
		// Without a record end, a telnet stream waits for more data. With isUnixFT set, the whole
		// block counts as one record ending at m_buf_len.
		if (m_iRecordEnd < 0) {
			if (!m_sagco.isUnixFT) {
				return 1;
			}
			m_iRecordEnd = m_buf_len;
		}
		if (m_buf_len > 0) {
			process_cmd(m_pParse_buf, 0);
		}
		return 0;
	}

	private static int findRecordEnd(byte[] buf, int from, int to) {
		// i + 1 < to keeps the look-ahead inside the data, so an IAC as the last byte waits for
		// the next block.
		for (int i = from; i + 1 < to; i++) {
			if (buf[i] == TN_IAC) {
				if (buf[i + 1] == TN_EOR) {
					return i;
				}
				i++; // doubled IAC is data
			}
		}
		return -1;
	}

	boolean HandleReadBufRC(int rc) {
		return rc == 0;
	}

	/**
	 * Sets the index of the next record: the processed record and its IAC EOR are skipped.
	 */
	void updateBufferPointer(byte[] lpParseBuf, int iEnd, boolean bWithEOR) {
		// E.g. an IAC at index 40 moves m_buf_idx to 42. The clamp matters when the record end is
		// m_buf_len itself, as on the isUnixFT path.
		m_buf_idx = Math.min(bWithEOR ? iEnd + 2 : iEnd, m_buf_len);
	}

	/**
	 * Processes the 3270 command of the record that starts at iCounter.
	 */
	protected short process_cmd(byte[] lpParseBuf, int iCounter) {
		int end = m_iRecordEnd;
		// In TN3270E mode the header is read only from records of at least five bytes, and
		// ReadHeader's result is added to skip it. A record of another data type is skipped
		// without touching the screen or buffer_changed.
		if (m_bTN3270E && end - iCounter >= 5) {
			int[] header = new int[5];
			for (int i = 0; i < 5; i++) {
				header[i] = lpParseBuf[iCounter + i] & 0xff;
			}
			iCounter += m_cTN3270EHeaderReceived.ReadHeader(header);
			if (m_cTN3270EHeaderReceived.GetDataType() != TN3270E_DT_TN3270_DATA) {
				updateBufferPointer(lpParseBuf, end, true);
				return 0;
			}
		}
		if (iCounter < end) {
			byte cmd = lpParseBuf[iCounter];
			switch (cmd) {
			case ERASE_WRITE:
			case ERASE_WRITE_EBCDIC:
				set_size(m_sagco.primary_screen_row, m_sagco.primary_screen_col);
				perform_erase(false);
				write(lpParseBuf, iCounter + 1, end);
				break;
			case ERASE_WRITE_ALT:
			case ERASE_WRITE_ALT_EBCDIC:
				set_size(m_sagco.secondary_screen_row, m_sagco.secondary_screen_col);
				perform_erase(true);
				write(lpParseBuf, iCounter + 1, end);
				break;
			case WRITE:
			case WRITE_EBCDIC:
				write(lpParseBuf, iCounter + 1, end);
				break;
			case ERASE_ALL_UNPROT:
			case ERASE_ALL_UNPROT_EBCDIC:
				// Clears unprotected data and modified bits over the whole screen and unlocks the
				// keyboard. The cursor goes to the position after the first unprotected field
				// attribute found from address 1 onwards, with wrap.
				eraseUnprotected(0, m_sagco.screensize);
				m_sagco.fs_cpos = (short) nextUnprotected(0);
				m_sagco.lock_kb = 0;
				break;
			case READ_BUFFER:
			case READ_BUFFER_EBCDIC:
			case READ_MODIFIED:
			case READ_MODIFIED_EBCDIC:
			case READ_MODIFIED_ALL:
			case READ_MODIFIED_ALL_EBCDIC:
				ReadField(NO_AID_GENERATED);
				break;
			default:
				// structured fields and unknown commands only unlock the keyboard
				m_sagco.lock_kb = 0;
				break;
			}
		}
		m_sagco.buffer_changed = true;
		updateBufferPointer(lpParseBuf, end, true);
		return 0;
	}

	/**
	 * Applies the WCC and the orders and data of a write command to the screen buffers.
	 */
	private void write(byte[] buf, int from, int end) {
		if (from >= end) {
			return;
		}
		byte wcc = buf[from++];
		// Math.max keeps the modulos below from dividing by zero. Addresses wrap at size, e.g. on
		// 1920 positions the byte after 1919 lands at 0.
		int size = Math.max(1, m_sagco.screensize);
		if ((wcc & RESET_MDT) != 0) {
			for (int i = 0; i < size; i++) {
				if (isAttribute(i)) {
					m_sagco.at_buf[i] &= m_sagco.commattr.mdtoff;
				}
			}
		}
		int addr = m_sagco.fs_cpos % size;
		int cursor = -1;
		while (from < end) {
			byte b = buf[from++];
			switch (b) {
			case SF:
				if (from < end) {
					setAttribute(addr, buf[from++]);
					addr = (addr + 1) % size;
				}
				break;
			case SFE:
			case MF: {
				int pairs = from < end ? buf[from++] & 0xff : 0;
				// The SFE case starts from a zero attribute and extended byte. The MF case starts
				// from the field's current values, so it keeps what its pairs do not name. A pair
				// of type FIELD_ATTR_3270 also sets the base attribute, and the loop stops at the
				// record end if the count claims more pairs than remain.
				byte attr = b == MF && isAttribute(addr) ? m_sagco.at_buf[addr] : 0;
				byte ext = b == MF ? m_byExtField_buf[addr] : 0;
				for (int i = 0; i < pairs && from + 1 < end; i++, from += 2) {
					ext = extendedAttribute(buf[from], buf[from + 1], ext);
					if (buf[from] == FIELD_ATTR_3270) {
						attr = buf[from + 1];
					}
				}
				setAttribute(addr, attr);
				m_byExtField_buf[addr] = ext;
				addr = (addr + 1) % size;
				break;
			}
			case SA:
				if (from + 1 < end) {
					m_byCharAttr = buf[from] == ALL_CHAR_ATTR ? 0 : extendedAttribute(buf[from], buf[from + 1], m_byCharAttr);
					from += 2;
				}
				break;
			case SBA:
				if (from + 1 < end) {
					addr = decodeAddress(buf[from], buf[from + 1]) % size;
					from += 2;
				}
				break;
			case IC:
				cursor = addr;
				break;
			case PT:
				addr = nextUnprotected(addr);
				break;
			case RA:
				if (from + 2 < end) {
					int to = decodeAddress(buf[from], buf[from + 1]) % size;
					// The RA case fills from addr up to, but not including, the target with one
					// character, taking the byte after GE when GE comes first. The do-while writes
					// at least once, so a target equal to addr fills all positions.
					byte c = buf[from + 2] == GE && from + 3 < end ? buf[++from + 2] : buf[from + 2];
					from += 3;
					do {
						putData(addr, c);
						addr = (addr + 1) % size;
					} while (addr != to);
				}
				break;
			case EUA:
				if (from + 1 < end) {
					int to = decodeAddress(buf[from], buf[from + 1]) % size;
					from += 2;
					// When the target is at or before addr, the range wraps; e.g. from 1900 to 20
					// on 1920 positions erases 1900 to 1919 and then 0 to 19.
					eraseUnprotected(addr, to > addr ? to : size);
					if (to <= addr) {
						eraseUnprotected(0, to);
					}
					addr = to;
				}
				break;
			case GE:
				if (from < end) {
					m_sagco.bGraphicEscape[addr] = true;
					putData(addr, buf[from++]);
					addr = (addr + 1) % size;
				}
				break;
			default:
				if (b == TN_IAC && from < end && buf[from] == TN_IAC) {
					from++; // doubled IAC stands for one 0xFF
				}
				putData(addr, b);
				addr = (addr + 1) % size;
				break;
			}
		}
		m_sagco.fs_cpos = (short) (cursor >= 0 ? cursor : m_sagco.fs_cpos);
		if ((wcc & RESET_KBD) != 0) {
			m_sagco.lock_kb = 0;
		}
	}

	private byte extendedAttribute(byte type, byte value, byte ext) {
		switch (type) {
		case FIELD_HIGHLIGHT:
			// Color goes in the low nibble and highlight in the high one, each stored as (value &
			// 0x0F) + 1, so 0 stays for color 0 and HIGHLIGHT_DEFAULT. E.g. color 0xF2 gives 3,
			// and highlight 0xF1 gives 0x20.
			return (byte) ((ext & 0x0F) | (value == HIGHLIGHT_DEFAULT ? 0 : (value & 0x0F) + 1 << 4));
		case FOREGROUND_COLOR:
			return (byte) ((ext & 0xF0) | (value == 0 ? 0 : (value & 0x0F) + 1));
		default:
			return ext;
		}
	}

	private void setAttribute(int addr, byte attr) {
		// Keeps the low six bits of the host byte and adds commattr.attr, the marker that
		// isAttribute looks for. The extended byte is cleared, so a new field starts without color
		// or highlight.
		m_sagco.at_buf[addr] = (byte) (m_sagco.commattr.attr | (attr & 0x3F));
		m_sagco.rw_buf[addr] = m_sagco.at_buf[addr];
		m_byExtField_buf[addr] = 0;
	}

	private void putData(int addr, byte c) {
		int ch = c & 0xff;
		m_sagco.rw_buf[addr] = translate() ? m_sagco.ibm2asc[ch] : c;
		if (isAttribute(addr)) {
			m_sagco.at_buf[addr] = 0;
		}
		m_byExtAttrib_buf[addr] = m_byCharAttr;
	}

	/**
	 * Host data is translated when the translation tables have been built.
	 */
	private boolean translate() {
		return m_sagco.term.bUseICU_Translation != 0 && m_sagco.ibm2asc != null && m_sagco.asc2ibm != null;
	}

	private boolean isAttribute(int addr) {
		byte attr = m_sagco.commattr.attr;
		// A zero marker would match every position, so it means no attribute at all.
		return attr != 0 && (m_sagco.at_buf[addr] & attr) == attr;
	}

	/**
	 * @return the address of the field attribute that governs addr, -1 for an unformatted screen
	 */
	private int fieldStart(int addr) {
		int size = m_sagco.screensize;
		// Scans backwards with wrap from addr itself, for at most size steps; e.g. on 1920
		// positions starting from 5, it checks 5 to 0, then 1919 down to 6.
		for (int i = 0; i < size; i++) {
			int p = (addr - i + size) % size;
			if (isAttribute(p)) {
				return p;
			}
		}
		return -1;
	}

	private boolean isProtected(int addr) {
		int start = fieldStart(addr);
		return start >= 0 && (start == addr || (m_sagco.at_buf[start] & m_sagco.commattr.prot) != 0);
	}

	private int nextUnprotected(int addr) {
		int size = m_sagco.screensize;
		// Starts one past addr, so an attribute at addr is skipped. It returns the position after
		// the attribute, with wrap; e.g. an attribute at 1919 of 1920 gives 0. It also returns 0
		// when no field is unprotected.
		for (int i = 1; i <= size; i++) {
			int p = (addr + i) % size;
			if (isAttribute(p) && (m_sagco.at_buf[p] & m_sagco.commattr.prot) == 0) {
				return (p + 1) % size;
			}
		}
		return 0;
	}

	private void eraseUnprotected(int from, int to) {
		for (int i = from; i < to; i++) {
			if (isAttribute(i)) {
				m_sagco.at_buf[i] &= m_sagco.commattr.mdtoff;
			} else if (!isProtected(i)) {
				m_sagco.rw_buf[i] = 0;
			}
		}
	}

	static int decodeAddress(byte b1, byte b2) {
		if ((b1 & 0xC0) == 0) {
			// If the top two bits of the first byte are both zero, the 14-bit binary form is used,
			// e.g. 0x00 0x50 gives 80. Otherwise six bits come from each byte, so low bits 1 and
			// 16 give 80 too.
			return ((b1 & 0x3F) << 8) | (b2 & 0xff); // 14 bit address
		}
		return ((b1 & 0x3F) << 6) | (b2 & 0x3F);
	}

	static void encodeAddress(int addr, byte[] buf, int offset) {
		// Writes only the 12-bit form: e.g. 80 splits into 80 >> 6 = 1 and 80 & 63 = 16, and each
		// is looked up in ADDRESS_CODE.
		buf[offset] = ADDRESS_CODE[(addr >> 6) & 0x3F];
		buf[offset + 1] = ADDRESS_CODE[addr & 0x3F];
	}

	/**
	 * Clears the screen buffers. The refresh buffer is kept when it is the parse buffer itself,
	 * as the VT transport sets it.
	 */
	void perform_erase(boolean bAlternate) {
		int size = Math.min(m_sagco.screensize, MAXSCREENSIZE);
		// Compares references: when rw_buf is the parse buffer, zeroing it would wipe the record
		// still being processed.
		if (m_sagco.rw_buf != m_pParse_buf) {
			Arrays.fill(m_sagco.rw_buf, 0, Math.min(size, m_sagco.rw_buf.length), (byte) 0);
		}
		Arrays.fill(m_sagco.at_buf, 0, size, (byte) 0);
		Arrays.fill(m_sagco.ea_buf, 0, size, (byte) 0);
		Arrays.fill(m_sagco.bGraphicEscape, 0, size, false);
		Arrays.fill(m_byExtField_buf, (byte) 0);
		Arrays.fill(m_byExtAttrib_buf, (byte) 0);
		m_byCharAttr = 0;
		m_sagco.fs_cpos = 0;
	}

	/**
	 * @return the color of the field at sOffset: its extended color, else the base color of its
	 *         attribute
	 */
	byte get_color(int sOffset, int iDefault) {
		int start = fieldStart(sOffset);
		if (start < 0) {
			return (byte) (iDefault != 0 ? iDefault : GREEN);
		}
		if ((m_byExtField_buf[start] & 0x0F) != 0) {
			return (byte) (m_byExtField_buf[start] & 0x0F);
		}
		boolean prot = (m_sagco.at_buf[start] & m_sagco.commattr.prot) != 0;
		boolean high = (m_sagco.at_buf[start] & m_sagco.commattr.nodisp) == m_sagco.commattr.high;
		return (byte) (prot ? (high ? WHITE : BLUE) : (high ? RED : GREEN));
	}

	@Override
	short put_character(byte bChar, short pos) {
		// Attribute positions count as protected and are refused. On an unformatted screen the
		// character is stored, but no field gets a modified bit, so ReadField does not send it.
		if (pos < 0 || pos >= m_sagco.screensize || isProtected(pos)) {
			return -1;
		}
		m_sagco.rw_buf[pos] = bChar;
		int start = fieldStart(pos);
		if (start >= 0) {
			m_sagco.at_buf[start] |= m_sagco.commattr.mdton;
		}
		return 0;
	}

	@Override
	short put_keystroke(int key) {
		byte aid;
		switch (key) {
		case ICPKEYS.CR: aid = 0x7D; break;
		case ICPKEYS.CLEAR: aid = 0x6D; break;
		case ICPKEYS.PA1: aid = 0x6C; break;
		case ICPKEYS.PA2: aid = 0x6E; break;
		case ICPKEYS.PA3: aid = 0x6B; break;
		default:
			if (key < ICPKEYS.PF1 || key > ICPKEYS.PF24) {
				return -1;
			}
			// PF1 takes table index 49, and the keys after it up to PF12 follow in order. From
			// PF13 on, 12 is subtracted instead of 48 added, which reaches the low end of the
			// table.
			aid = ADDRESS_CODE[key - ICPKEYS.PF1 + 1 + (key >= ICPKEYS.PF13 ? -12 : 48)]; // PF1 F1 .. PF12 7C, PF13 C1 .. PF24 4C
			break;
		}
		m_sagco.typekey = 1;
		ReadField(aid);
		return 0;
	}

	/**
	 * Builds the inbound answer: AID, cursor address and, for every modified field, SBA, its
	 * address and its data. CLEAR and the PA keys send the AID only.
	 */
	protected void ReadField(short theAID) {
		byte aid = (byte) theAID;
		byte[] out = new byte[3 + m_sagco.screensize * 2];
		int len = 0;
		out[len++] = aid;
		// These are the AIDs that put_keystroke assigns to CLEAR and PA1 to PA3; they send neither
		// the cursor nor any fields.
		if (aid == 0x6D || aid == 0x6C || aid == 0x6E || aid == 0x6B) {
			m_poutbound = Arrays.copyOf(out, len);
			CloseInBound();
			return;
		}
		encodeAddress(m_sagco.fs_cpos, out, len);
		len += 2;
		int size = m_sagco.screensize;
		for (int p = 0; p < size; p++) {
			if (!isAttribute(p) || (m_sagco.at_buf[p] & m_sagco.commattr.mdton) == 0) {
				continue;
			}
			out[len++] = SBA;
			encodeAddress((p + 1) % size, out, len);
			len += 2;
			// Data runs to the next attribute or the screen end without wrapping. Bytes of 0, as
			// left by an erase, are omitted.
			for (int i = p + 1; i < size && !isAttribute(i); i++) {
				byte c = m_sagco.rw_buf[i];
				if (c != 0) {
					out[len++] = translate() ? m_sagco.asc2ibm[c & 0xff] : c;
				}
			}
		}
		m_poutbound = Arrays.copyOf(out, len);
		CloseInBound();
	}

	/**
	 * Sends the inbound answer built by ReadField and locks the keyboard until the host answers.
	 * On a telnet transport IAC bytes are doubled and the record ends with IAC EOR.
	 */
	void CloseInBound() {
		if (m_poutbound == null) {
			return;
		}
		byte[] data = m_poutbound;
		m_poutbound = null;
		if (!m_sagco.isUnixFT) {
			// Sized for the header, every byte doubled, and IAC EOR. E.g. 10 data bytes with one
			// 0xFF give 11 bytes plus IAC EOR, 13 in all, or 18 with the header.
			byte[] framed = new byte[(m_bTN3270E ? 5 : 0) + data.length * 2 + 2];
			int len = m_bTN3270E ? 5 : 0; // TN3270E header: 3270 data, no response
			for (byte b : data) {
				framed[len++] = b;
				if (b == TN_IAC) {
					framed[len++] = TN_IAC;
				}
			}
			framed[len++] = TN_IAC;
			framed[len++] = TN_EOR;
			data = Arrays.copyOf(framed, len);
		}
		// The lock is lifted by a write whose WCC has RESET_KBD, by an ERASE_ALL_UNPROT command,
		// or by an unknown command.
		m_sagco.lock_kb = 1;
		send_data(data, data.length, (short) 0);
	}
}
