package com.zallador.natural.filetransfer.convert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.natural.filetransfer.mainframe.IPCCFileTrans;
import com.zallador.natural.filetransfer.mainframe.IPCCLIB;
import com.zallador.natural.filetransfer.mainframe.XFERINFO;
import com.zallador.natural.filetransfer.misc.FileAccess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both sides of the file transfer: records from the host are written to the local file, and
 * records for the host are read from it.
 */
class PCCConvertTest {

    @TempDir
    Path dir;

    private XFERINFO download(Path file, int lenrcds) {
        XFERINFO info = new XFERINFO();
        info.lenrcds = lenrcds;
        info.dfileptr = FileAccess.getInstance().get(Thread.currentThread().getId())
                .PCCOpenFile(file.toString(), 1, 3, 0);
        return info;
    }

    @Test
    void writesBinaryRecordsThatFillTheBuffer() throws Exception {
        Path file = dir.resolve("data.bin");
        PCCConvertBIN convert = new PCCConvertBIN(download(file, 12));
        byte[] data = new byte[500 * 9];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 200);
        }
        for (int r = 0; r < 500; r++) {
            byte[] raw = new byte[10];
            System.arraycopy(data, r * 9, raw, 0, 9);
            byte[] rec = new byte[12];
            convert.FromBinary(raw, rec, 9);
            assertEquals(0, convert.ExportRecord(rec));
        }
        assertEquals(0, convert.CloseExport());
        assertArrayEquals(data, Files.readAllBytes(file));
    }

    @Test
    void readsNumericFieldsAfterTheFirstField() throws Exception {
        // N 5 after A 2: a right-aligned negative value gets zeros and its last digit marked
        Path file = dir.resolve("num.ncd");
        Files.writeString(file, "AB   -12\r\n");
        byte[] rec = new byte[7];
        assertEquals(0, upload(file, 'A', (char) 2, 'N', (char) 5).ImportRecord(rec));
        assertEquals("AB0001K", new String(rec));
        // with ncc, D 7.2 after A 2 is read without sign and decimal point and gets the point
        Files.writeString(file, "XY123456789\r\n");
        PCCConvertNCD convert = upload(file, 'A', (char) 2, 'D', (char) (7 * 8 + 2));
        convert.m_xferinfo.ncc = true;
        convert.m_xferinfo.decimal = '.';
        rec = new byte[12];
        assertEquals(0, convert.ImportRecord(rec));
        assertEquals("XY1234567.89", new String(rec));
    }

    @Test
    void translatesEachTextFieldOfAnUploadFromOem() throws Exception {
        Path file = dir.resolve("oem.ncd");
        // two A 2 fields in code page 437: an e acute (0x82) and a u umlaut (0x81)
        Files.write(file, new byte[] { 'A', (byte) 0x82, 'B', (byte) 0x81, 13, 10 });
        PCCConvertNCD convert = upload(file, 'A', (char) 2, 'A', (char) 2);
        convert.m_xferinfo.trans2OEM = 1;
        byte[] rec = new byte[4];
        assertEquals(0, convert.ImportRecord(rec));
        assertArrayEquals(new byte[] { 'A', (byte) 0xE9, 'B', (byte) 0xFC }, rec);
    }

    @Test
    void translatesEachTextFieldOfADownloadWithTheOldTable() throws Exception {
        Path file = dir.resolve("old.ncd");
        XFERINFO info = ncdDownload(file, 'A', (char) 2, 'A', (char) 2);
        info.bUseOldTransTab = true;
        PCCConvertNCD convert = new PCCConvertNCD(info);
        assertEquals(0, convert.ExportRecord(new byte[] { 'A', (byte) 0x82, 'B', (byte) 0x81 }));
        assertEquals(0, convert.CloseExport());
        assertArrayEquals(new byte[] { 'A', (byte) 0xE9, 'B', (byte) 0xFC, 13, 10 }, Files.readAllBytes(file));
    }

    @Test
    void fillsAShortUtf8LineWithBlanks() throws Exception {
        Path file = dir.resolve("short.ncd");
        // an e acute, two bytes in UTF-8, where the record holds A 2 and A 8; then a tab
        Files.write(file, "\uFEFF\u00E9\r\n\tX\r\n".getBytes("UTF-8"));
        PCCConvertNCD convert = upload(file, 'A', (char) 2, 'A', (char) 8);
        byte[] rec = new byte[10];
        assertEquals(0, convert.ImportRecord(rec));
        assertEquals("\u00E9         ", new String(rec, "ISO-8859-1"));
        assertEquals(0, convert.ImportRecord(rec));
        assertEquals("        X ", new String(rec, "ISO-8859-1"));
    }

    @Test
    void readsAUnicodeFieldAfterTheFirstField() throws Exception {
        // "abcd" after A 2 reaches the host as the text form of its UTF-16 (big endian) bytes
        Path file = dir.resolve("uni.ncd");
        Files.write(file, "\uFEFFXYabcd\r\n".getBytes("UTF-8"));
        XFERINFO info = new XFERINFO();
        info.iBLobsSize[0] = 11;
        PCCConvertNCD convert = upload(file, info, 'A', (char) 2, 'U', (char) 0);
        byte[] rec = new byte[13];
        assertEquals(0, convert.ImportRecord(rec));
        assertEquals("XY0640OW1Z06G", new String(rec));
        // the same field in a UTF-16 (little endian) file
        Files.write(file, "\uFEFFXYabcd\r\n".getBytes("UTF-16LE"));
        assertEquals(0, upload(file, info, 'A', (char) 2, 'U', (char) 0).ImportRecord(rec));
        assertEquals("XY0640OW1Z06G", new String(rec));
        // the same field in a file of the plain code page
        Files.writeString(file, "XYabcd\r\n");
        assertEquals(0, upload(file, info, 'A', (char) 2, 'U', (char) 0).ImportRecord(rec));
        assertEquals("XY0640OW1Z06G", new String(rec));
    }

    @Test
    void closesABinaryDownloadWithoutRecords() throws Exception {
        Path file = dir.resolve("empty.bin");
        assertEquals(0, new PCCConvertBIN(download(file, 12)).CloseExport());
        assertEquals(0, Files.size(file));
    }

    @Test
    void keepsNationalCharactersAtTheEndOfATextRecord() throws Exception {
        Path file = dir.resolve("data.txt");
        XFERINFO info = download(file, 0);
        info.ncc = true;
        PCCConvertVariable convert = new PCCConvertVariable(info);
        // length 5 (little endian), "CAF" and an acute E (0xC9, ISO 8859-1), then a blank
        assertEquals(0, convert.ExportRecord(new byte[] { 5, 0, 0, 0, 'C', 'A', 'F', (byte) 0xC9, ' ' }));
        assertEquals(0, convert.CloseExport());
        assertArrayEquals(new byte[] { 'C', 'A', 'F', (byte) 0xC9, 13, 10 }, Files.readAllBytes(file));
    }

    /** a download of NCD records of the given format to the file */
    private XFERINFO ncdDownload(Path file, char... format) {
        XFERINFO info = download(file, 0);
        info.xfer = IPCCFileTrans.FT_DNCD;
        info.format = format;
        info.frmtlen = (short) format.length;
        info.szFilename = file.toString();
        return info;
    }

    private PCCConvertNCD upload(Path file, char... format) {
        return upload(file, new XFERINFO(), format);
    }

    private PCCConvertNCD upload(Path file, XFERINFO info, char... format) {
        info.xfer = IPCCFileTrans.FT_UNCD;
        info.frmtlen = (short) format.length;
        info.format = format;
        info.szFilename = file.toString();
        info.m_szWindowsCP = "windows-1252";
        info.ufileptr = FileAccess.getInstance().get(Thread.currentThread().getId())
                .PCCOpenFile(file.toString(), IPCCLIB.PCCFILEREAD, 0, 0);
        return new PCCConvertNCD(info);
    }

    @Test
    void readsEachLineOfAnUploadOnce() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            lines.append(String.format("L%07d\r\n", i));
        }
        // both files begin with a byte order mark and run past one read of 2048 bytes
        for (String charset : new String[] { "UTF-8", "UTF-16LE" }) {
            Path file = dir.resolve("data.ncd");
            Files.write(file, ("\uFEFF" + lines).getBytes(charset));
            PCCConvertNCD convert = upload(file, 'A', (char) 8);
            byte[] rec = new byte[8];
            for (int i = 0; i < 300; i++) {
                assertEquals(0, convert.ImportRecord(rec));
                assertEquals(String.format("L%07d", i), new String(rec), charset);
            }
            assertEquals(-1, convert.ImportRecord(rec));
        }
        // records with a binary field are read by byte count
        Path file = dir.resolve("bin.ncd");
        Files.writeString(file, "R0xyz\r\nR1xyz\r\n");
        PCCConvertNCD convert = upload(file, 'A', (char) 2, 'B', (char) 4);
        byte[] rec = new byte[6];
        assertEquals(0, convert.ImportRecord(rec));
        assertEquals(0, convert.ImportRecord(rec));
        assertEquals("R1", new String(rec, 0, 2));
    }

    @Test
    void keepsTheMinusOfNegativeFloatAndDecimalFieldsInUnicodeDownloads() throws Exception {
        Path file = dir.resolve("data.ncd");
        XFERINFO info = ncdDownload(file, 'F', (char) 10, 'D', (char) (3 * 8 + 2));
        info.m_szWindowsCP = "windows-1252";
        info.bNcdUnicodeOpt = PCCConvert.C_UNICODE_UTF16_ALWAYS;
        PCCConvertNCD convert = new PCCConvertNCD(info);
        // the host marks a negative value by raising one digit by 25: '5' becomes 'N'
        assertEquals(0, convert.ExportRecord("1.234NE+02123.4N".getBytes("US-ASCII")));
        assertEquals(0, convert.CloseExport());
        byte[] text = Files.readAllBytes(file);
        // the file begins with the mark FF FE, so the text after it is little endian
        assertEquals("-1.2345E+02-123.45\r\n", new String(text, "UTF-16"));
    }
}
