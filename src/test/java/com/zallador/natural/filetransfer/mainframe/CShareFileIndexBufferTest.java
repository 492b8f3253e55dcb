/*
 * Checks that CShareFileIndexBuffer decodes the SAGCDH data offset and next header from
 * little-endian bytes as full unsigned values.
 */
package com.zallador.natural.filetransfer.mainframe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CShareFileIndexBufferTest {

    @Test
    void readsHeaderOffsetsBeyondSixteenBits() {
        byte[] header = new byte[SAGCDH.SIZE];
        header[8] = 1; // data offset 0x10000, little endian
        // 0x9020 has its top bit set within 16 bits, so a signed short read would turn it
        // negative.
        header[10] = 0x20; // next header 0x9020
        header[11] = (byte) 0x90;
        SAGCDH sagcdh = new CShareFileIndexBuffer(header).getSAGCDH();
        assertEquals(0x10000, sagcdh.data_ofs);
        assertEquals(0x9020, sagcdh.next_header);
    }
}
