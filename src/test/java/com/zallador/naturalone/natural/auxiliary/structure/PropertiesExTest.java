/*
 * Checks that PropertiesEx.store writes the comment line and then one escaped key=value line per
 * entry, with no timestamp line, and that java.util.Properties.load reads the bytes back into
 * equal entries.
 */
package com.zallador.naturalone.natural.auxiliary.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.naturalone.natural.auxiliary.structure.internal.PropertiesEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class PropertiesExTest {

	@Test
	void storesInKeyOrderWithoutDateAndLoadsBack() throws Exception {
		PropertiesEx properties = new PropertiesEx() {
			private static final long serialVersionUID = 1L;

			// Sorting the keys makes the expected output order fixed, which only holds if store
			// lists the entries through keys().
			@Override
			public synchronized Enumeration<Object> keys() {
				return Collections.enumeration(new TreeSet<Object>(super.keySet()));
			}
		};
		properties.put("/ZLIB/SRC", "ZLIB");
		properties.put("/A LIB:X", "A=B#\u00e4\u20ac");
		properties.put("/MLIB", " MLIB\t");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		properties.store(out, "Natural Workspace Structure");

		// The expected text uses the platform line separator, so the test holds on any platform.
		String nl = System.lineSeparator();
		assertEquals("#Natural Workspace Structure" + nl
			+ "/A\\ LIB\\:X=A\\=B\\#\\u00E4\\u20AC" + nl
			+ "/MLIB=\\ MLIB\\t" + nl
			+ "/ZLIB/SRC=ZLIB" + nl, out.toString(StandardCharsets.ISO_8859_1));

		Properties loaded = new Properties();
		loaded.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(properties, loaded);
	}
}
