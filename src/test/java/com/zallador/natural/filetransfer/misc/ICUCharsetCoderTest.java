/*
 * Checks ICUCharsetCoder's two services. convert translates between a code page and Unicode; the
 * boolean gives the direction and CONVADD selects the UTF-16BE or UTF-8 form.
 * ICUTranstabFromCodepage builds a 256-byte table from one code page to another, using a
 * substitution byte for characters that have no mapping. Failures give an empty array or null
 * rather than an exception.
 */
package com.zallador.natural.filetransfer.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ICUCharsetCoderTest {

    @Test
    void convertsBetweenCodePageAndUnicode() {
        // From code page to UTF-16BE, each byte becomes two: 'A' becomes 0, 'A' and 0xC4 becomes
        // 0, 0xC4.
        byte[] unicode = ICUCharsetCoder.convert(new byte[] { 'A', (byte) 0xC4 }, "windows-1252", true, CONVADD.TARGET__UTF16BE);
        assertArrayEquals(new byte[] { 0, 'A', 0, (byte) 0xC4 }, unicode);
        assertArrayEquals(new byte[] { 'A', (byte) 0xC4 }, ICUCharsetCoder.convert(unicode, "windows-1252", false, CONVADD.SOURCE_UTF16BE));
        // code page names come padded from the session record
        assertArrayEquals(new byte[] { 0, (byte) 0xE4 }, ICUCharsetCoder.convert(new byte[] { (byte) 0xC3, (byte) 0xA4 }, "utf-8   ", true, CONVADD.NONE));
        // The three UTF-8 bytes of the euro sign become the single windows-1252 byte 0x80.
        assertArrayEquals(new byte[] { (byte) 0x80 }, ICUCharsetCoder.convert(new byte[] { (byte) 0xE2, (byte) 0x82, (byte) 0xAC }, "windows-1252", false, CONVADD.UTF8_TO_CODEPAGE));
    }

    @Test
    void failsWithEmptyResultOnBadInputOrUnknownCodePage() {
        // A truncated UTF-8 sequence, an unknown code page and an odd-length UTF-16BE input each
        // give an empty array.
        assertEquals(0, ICUCharsetCoder.convert(new byte[] { (byte) 0xC3 }, "utf-8", true, CONVADD.NONE).length);
        assertEquals(0, ICUCharsetCoder.convert(new byte[] { 'A' }, "no-such-codepage", true, CONVADD.NONE).length);
        assertEquals(0, ICUCharsetCoder.convert(new byte[] { 0, 'A', 0 }, "windows-1252", false, CONVADD.SOURCE_UTF16BE).length);
    }

    @Test
    void buildsTranslationTablesWithSubstitution() {
        // Each table is indexed by the source byte; 111 fills every entry that cannot be mapped.
        byte[] asc2ibm = ICUCharsetCoder.ICUTranstabFromCodepage("windows-1252", "cp037", 111);
        assertEquals(256, asc2ibm.length);
        assertEquals((byte) 0xC1, asc2ibm['A']);
        assertEquals((byte) 0x40, asc2ibm[' ']);
        assertEquals(111, asc2ibm[0x80]); // the euro sign is not in code page 037
        byte[] ibm2asc = ICUCharsetCoder.ICUTranstabFromCodepage("ibm-273", "windows-1252", 63);
        assertEquals((byte) 0xC4, ibm2asc[0x4A]); // A umlaut in the German EBCDIC code page
        // An unknown code page yields null instead of a table.
        assertNull(ICUCharsetCoder.ICUTranstabFromCodepage("windows-1252", "no-such-codepage", 63));
    }
}
