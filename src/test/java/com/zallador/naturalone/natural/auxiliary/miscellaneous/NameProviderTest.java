/*
 * Checks NameProvider on a library "LIB" whose DDM names, DDM long names, object names and object
 * file names are filled in through its setters, covering generation of unique DDM short names,
 * lookup of file names, and the static file name checks.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NameProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NameProviderTest {

	/**
	 * Arguments alternate between a DDM name and its long name, so they must come in pairs; the
	 * anonymous subclass fills the lists in its instance initializer, and every such library also
	 * holds object PGM1 stored as PGM1.NSP.
	 */
	private static NameProvider library(String... ddmNamesAndLongNames) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> longNames = new ArrayList<String>();
		for (int i = 0; i < ddmNamesAndLongNames.length; i += 2) {
			names.add(ddmNamesAndLongNames[i]);
			longNames.add(ddmNamesAndLongNames[i + 1]);
		}
		return new NameProvider("LIB") {
			{
				setDdmNames(names);
				setDdmLongNames(longNames);
				setObjectNames(new ArrayList<String>(Arrays.asList("PGM1")));
				setObjectFileNames(new ArrayList<String>(Arrays.asList("PGM1.NSP")));
			}
		};
	}

	@Test
	void ddmShortNamesAreUniqueInTheLibrary() {
		NameProvider provider = library("CUSTOMER", "CUSTOMER-FILE");
		// "customers" comes back uppercased as CUSTOME1, seven letters and a counter; the next
		// request, differing only in case, gets CUSTOME2 because CUSTOME1 is now taken.
		assertEquals("CUSTOME1", provider.generateDdmShortName("customers"));
		assertEquals("CUSTOME2", provider.generateDdmShortName("Customers"));
		// Removing the name frees it, so the next request gets CUSTOME1 again.
		provider.removeDDMLongName("CUSTOME1");
		assertEquals("CUSTOME1", provider.generateDdmShortName("Customers"));
		// A name beginning with a digit gets a leading "D", and the text after the blank is
		// dropped.
		assertEquals("D1-ORDER", provider.generateDdmShortName("1-order items"));
	}

	@Test
	void fileNamesComeFromTheLibrary() {
		NameProvider provider = library("CUST", "CUSTOMER-FILE");
		assertEquals("CUSTOMER-FILE", provider.getFilename("CUST", NameProvider.MAX_LONGNAME_LENGTH));
		assertEquals("PGM1.NSP", provider.getFilename("PGM1", NameProvider.MAX_NAME_LENGTH));
		// A name the library does not know is returned cut to eight characters.
		assertEquals("NEWPROGR", provider.getFilename("NEWPROGRAM", NameProvider.MAX_NAME_LENGTH));
	}

	@Test
	void fileNameChecks() {
		assertTrue(NameProvider.isFilenameWithInvalidCharacters("A:B"));
		assertTrue(NameProvider.isFilenameWithInvalidCharacters("A\tB"));
		assertFalse(NameProvider.isFilenameWithInvalidCharacters("A-B_C.NSP"));
		// Reserved device names are rejected regardless of case and extension, while a longer name
		// that merely begins with one, such as CONTROL.NSP, passes.
		assertTrue(NameProvider.isInvalidFilename("con.NSP"));
		assertTrue(NameProvider.isInvalidFilename("LPT1"));
		assertFalse(NameProvider.isInvalidFilename("CONTROL.NSP"));
	}
}
