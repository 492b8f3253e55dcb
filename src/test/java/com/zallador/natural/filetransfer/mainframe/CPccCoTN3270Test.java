/*
 * Drives a 3270 session through an INaturalFileTransferBridge built in setUp. get() hands the
 * session the queued incoming blocks, and set() records each block it sends. co_comm reads and
 * applies one record to rw_buf (characters) and at_buf (field attributes). put_character and
 * put_keystroke then edit the screen and send the answer. setUp loads the code page 037
 * translation tables before each test.
 */
package com.zallador.natural.filetransfer.mainframe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CPccCoTN3270Test {

    /**
     * poll returns null once the deque is empty, which co_comm reports as -1.
     */
    private final Deque<byte[]> received = new ArrayDeque<>();
    private final List<byte[]> sent = new ArrayList<>();
    private CPccCoTN3270 session;

    @BeforeEach
    void setUp() {
        // The session record is backed by a zeroed byte array of SAGSESS.SIZE bytes.
        session = new CPccCoTN3270(new SAGSESS(new byte[SAGSESS.SIZE]));
        session.init(new INaturalFileTransferBridge() {
            public byte[] get() {
                return received.poll();
            }

            public void set(byte[] bytes) {
                sent.add(bytes);
            }
        });
        // host code page 037, Windows character set 0 (windows-1252)
        session.m_sagco.term.bUseICU_Translation = 1;
        session.m_sagco.term.siCodepageNumber = 37;
        // This must run after the two settings above, since the tables are built from them.
        session.LoadTranslateTables();
    }

    /**
     * Truncating the ints lets values such as 0xFF be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    void appliesAScreenAndAnswersWithTheModifiedField() {
        // erase/write, WCC (restore keyboard, reset MDT), SBA 0, SF unprotected, "NtC3", SBA 80,
        // SF protected, "P", IAC EOR
        received.add(bytes(0xF5, 0xC3, 0x11, 0x40, 0x40, 0x1D, 0x40, 0xD5, 0xA3, 0xC3, 0xF3,
                0x11, 0x41, 0x50, 0x1D, 0x60, 0xD7, 0xFF, 0xEF));
        assertEquals(0, session.co_comm());
        // The field text starts at position 1 because the field attribute occupies position 0.
        // Likewise, 'P' sits at 81, after the protected field's attribute at 80.
        assertEquals("NtC3", new String(session.m_sagco.rw_buf, 1, 4));
        assertEquals((byte) 0xC0, session.m_sagco.at_buf[0]);
        assertEquals('P', session.m_sagco.rw_buf[81]);
        assertEquals(0, session.m_sagco.lock_kb);

        // Writing into a protected field is refused with -1.
        assertEquals(-1, session.put_character((byte) 'Z', (short) 81)); // protected field
        assertEquals(0, session.put_character((byte) 'X', (short) 5));
        // Keystroke 13 sends Enter with the modified field, and the keyboard is locked afterwards.
        assertEquals(0, session.put_keystroke(13));
        // Enter, cursor at 0, SBA to position 1, "NtC3X" in EBCDIC, IAC EOR
        assertArrayEquals(bytes(0x7D, 0x40, 0x40, 0x11, 0x40, 0xC1, 0xD5, 0xA3, 0xC3, 0xF3, 0xE7, 0xFF, 0xEF), sent.get(0));
        assertEquals(1, session.m_sagco.lock_kb);
    }

    @Test
    void repeatsCharactersAndKeepsARecordUntilItIsComplete() {
        // write with repeat to address 5 of 'A', then the end of the record in a second block
        received.add(bytes(0xF1, 0x02, 0x11, 0x40, 0x40, 0x3C, 0x40, 0xC5, 0xC1));
        // The record ends only with IAC EOR in the second block, so co_comm reads both blocks
        // before applying it.
        received.add(bytes(0xFF, 0xEF));
        assertEquals(0, session.co_comm());
        // Repeat to address 5 fills positions 0 to 4, and position 5 stays 0.
        assertEquals("AAAAA", new String(session.m_sagco.rw_buf, 0, 5));
        assertEquals(0, session.m_sagco.rw_buf[5]);
    }

    @Test
    void reportsMissingData() {
        assertEquals(-1, session.co_comm());
    }

    @Test
    void encodesAndDecodesBufferAddresses() {
        byte[] address = new byte[2];
        // 1919 is the last position of a 24 by 80 screen (24 * 80 - 1).
        CPccCo3270.encodeAddress(1919, address, 0);
        assertEquals(1919, CPccCo3270.decodeAddress(address[0], address[1]));
        // In 14-bit form the two bytes are taken as they are: 0x12 and 0x34 give 0x1234, which is
        // 4660.
        assertEquals(0x1234 & 0x3FFF, CPccCo3270.decodeAddress((byte) 0x12, (byte) 0x34)); // 14 bit
        // An unknown keystroke code is rejected with a negative result.
        assertTrue(session.put_keystroke(99) < 0);
    }
}
