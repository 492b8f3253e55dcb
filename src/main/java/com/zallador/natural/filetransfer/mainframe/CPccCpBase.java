package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileAccess;
import com.zallador.natural.filetransfer.misc.FileTransferUtils;

public class CPccCpBase {

	/*
	 * cp_pcblk writes a block of bytes to the parse code
	 */
	short cp_pcblk(CPCB cpcb, byte[] code, int len, boolean bFromRuntime) {
		int codeOffset = 0;

		int length = len;

		// A block that does not fit writes nothing and returns 12060; pclen is raised only when
		// the whole block fits.
		if (cpcb.var.pclen + length > 272) {
			return 12060;
		}

		int currLength = cpcb.var.pclen;
		cpcb.var.pclen += length;

		/*
		 * copy the bytes behind the current end of the parse code
		 */
		int num = 0;
		while (length > 0) {
			cpcb.var.pcode[currLength + num++] = code[codeOffset++];
			length--;
		}

		return 0;
	}

	/*
	 * cp_pcbyt writes a byte to the parse code
	 */
	short cp_pcbyt(CPCB cpcb, int theByte) {

		/*
		 * if the length plus one byte is greater than the max length
		 */
		if (cpcb.var.pclen + 1 > 272) {
			return 12060;
		}

		// theByte is cut to its low 8 bits, so the end marker 255 is stored as (byte) -1.
		cpcb.var.pcode[cpcb.var.pclen] = (byte) theByte;

		cpcb.var.pclen++;
		return 0;
	}

	/*
	 * cp_pcint writes a short to the parse buffer, cpcb.var.pcode is an array
	 * of bytes, so we can't just put an int in there.
	 */
	short cp_pcint(CPCB cpcb, short ks) {

		/*
		 * if the current location plus the length of a short is greater than
		 * the maximum length
		 */
		if (cpcb.var.pclen + 2 > 272)
			return 12060;

		FileTransferUtils.setShortInBuffer(cpcb.var.pcode, cpcb.var.pclen, ks);
		cpcb.var.pclen += 2;

		return 0;
	}

	/*
	 * cp_table looks the current token up in the given word table and sets
	 * the token type, entry and attribute from the entry found
	 */
	short cp_table(CPCB cpcb, int table) {

		// At most 79 token bytes are used. The word is compared in lower case and cut at its first
		// zero.
		byte[] tokbuf = new byte[80];
		// copy the token without trailing blanks and zeros, in lower case
		String text = new String(cpcb.var.tokbuf);
		text = text.trim();
		int length = text.length();
		if (length > tokbuf.length - 1) {
			length = tokbuf.length - 1;
		}
		System.arraycopy(cpcb.var.tokbuf, 0, tokbuf, 0, length);
		String tmpString = new String(tokbuf);
		tmpString = tmpString.toLowerCase();
		tokbuf = tmpString.getBytes();

		for (int k = 0; k < tokbuf.length; k++) {

			if (tokbuf[k] == 0) {
				byte[] shortened = new byte[k];
				System.arraycopy(tokbuf, 0, shortened, 0, k);
				tokbuf = shortened;

				break;
			}
		}

		if (tokbuf.length == 0) {
			return -1;
		}

		IPCCLIB pcclib = FileAccess.getInstance().get(
				Thread.currentThread().getId());

		byte[] dataTable = pcclib.tm_WordEntry(table);

		/*
		 * now it's time to extract the actual data
		 */
		int search = 4;

		String strFound = "";
		String strToken = "";

		// Each entry is 4 header bytes (table id, entry, one more byte, attribute), then the word
		// and one end byte. The next word therefore starts word length + 5 bytes further on.
		while (search < dataTable.length) {
			if (tokbuf[0] != dataTable[search]) {
				search += (FileTransferUtils.skipStringinBuffer(dataTable,
						search) + 5);
				continue;
			}

			strFound = FileTransferUtils.getStringFromBuffer(dataTable, search);
			strToken = new String(tokbuf).trim();
			if (strFound.equals(strToken)) {
				// The same word may appear under another table id; only the requested table
				// matches.
				if (dataTable[search - 4] == table) {
					break;
				} else {
					search += strFound.length() + 5;
				}

			} else {
				search += strFound.length() + 5;
			}
		}

		if (search >= dataTable.length) {
			// When nothing is found, toktyp, ent and att are left unchanged.
			return -1;
		}
		search -= 4;

		// table entry was found
		cpcb.var.toktyp = (short) dataTable[search++];
		cpcb.var.ent = (short) dataTable[search];
		cpcb.var.att = (short) dataTable[search + 2];

		return 0;
	}

}
