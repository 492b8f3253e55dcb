/*
 * Filters for two libraries are added under two separately created PalTypeSystemFile records with
 * equal values, and a third equal record must find both. A record with other values finds nothing
 * and gets null.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.naturalone.natural.pal.PalTypeSystemFile;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Filter assignments of the server view: each listing of the server gives new system file records, so an
 * assignment is found again by the system file's kind, database id and file number.
 */
class NdvViewFilterAssignInfoTest {

	@Test
	void findsTheLibraryFiltersOfASystemFileListedAgain() {
		NdvViewFilterAssignInfo info = new NdvViewFilterAssignInfo("localhost:4011");
		info.addFilter(new PalTypeSystemFile(10, 2, 2), "MYLIB", "H");
		info.addFilter(new PalTypeSystemFile(10, 2, 2), "TESTLIB", "H");
		// The two equal records give one system file entry, not two.
		assertEquals(1, info.getSystemFiles().size());
		assertEquals(List.of("H"), info.getLibraryFilter(new PalTypeSystemFile(10, 2, 2), "MYLIB"));
		assertEquals(List.of("H"), info.getLibraryFilter(new PalTypeSystemFile(10, 2, 2), "TESTLIB"));
		assertNull(info.getLibraryFilter(new PalTypeSystemFile(10, 1, 1), "MYLIB"));
	}
}
