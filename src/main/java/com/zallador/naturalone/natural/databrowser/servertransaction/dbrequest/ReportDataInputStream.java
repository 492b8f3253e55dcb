/*
 * Byte-array input stream for report data that also carries a unicode flag. Either constructor
 * sets the flag, and all reading is inherited unchanged from ByteArrayInputStream.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import java.io.ByteArrayInputStream;

public class ReportDataInputStream extends ByteArrayInputStream
{
	boolean unicodeEnabled;

	public ReportDataInputStream(final byte[] buf, final boolean unicodeEnabled) {
		super(buf);
		setUnicodeEnabled(unicodeEnabled);
	}

	public ReportDataInputStream(final byte[] buf, final int offset, final int length, final boolean unicodeEnabled) {
		super(buf, offset, length);
		setUnicodeEnabled(unicodeEnabled);
	}

	public boolean isUnicodeEnabled() {
		return unicodeEnabled;
	}

	public void setUnicodeEnabled(final boolean unicodeEnabled) {
		this.unicodeEnabled = unicodeEnabled;
	}

}
