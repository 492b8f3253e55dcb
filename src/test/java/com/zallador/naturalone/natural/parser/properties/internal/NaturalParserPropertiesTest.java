/*
 * Checks the parser settings: a change event fires only when a value really changes, stored values
 * are read back into their enums, and object and library names are checked against the allowed
 * characters.
 */
package com.zallador.naturalone.natural.parser.properties.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.parser.properties.external.NaturalParserIdentifierPropertiesFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The parser settings: change events, stored values read back, and the name checks.
 */
class NaturalParserPropertiesTest {

	@Test
	void settersTellListenersOfChangedValuesOnly() {
		final NaturalParserProperties properties = new NaturalParserProperties();
		final List<String> changed = new ArrayList<String>();
		properties.addPropertyChangeListener(event -> changed.add(event.getPropertyName()));
		// Setting the same decimal character twice fires only one change, so only "dc" and
		// "maxyear" are recorded.
		properties.setDc(',');
		properties.setDc(',');
		properties.setMaxyear(ENaturalMaxYear.MAXYEAR_2099);
		assertEquals(List.of("dc", "maxyear"), changed);
	}

	@Test
	void storedSettingsAreReadBack() {
		assertEquals(ENaturalMaxYear.MAXYEAR_2099, ENaturalMaxYear.fromYear(2099));
		// A year that has no MAXYEAR constant throws instead of falling back to a default.
		assertThrows(IllegalArgumentException.class, () -> ENaturalMaxYear.fromYear(1999));
		// Leading blanks and lower case are accepted, and an unknown string falls back to
		// INTERNATIONAL.
		assertEquals(ENaturalDateFormat.USA, ENaturalDateFormat.getDateFormatByString(" usa"));
		assertEquals(ENaturalDateFormat.INTERNATIONAL, ENaturalDateFormat.getDateFormatByString("unknown"));
	}

	@Test
	void namesAreCheckedAgainstTheProjectCharacters() {
		final NaturalParserIdentifierCheckFactory check = NaturalParserIdentifierCheckFactory.check();
		// PROGRAM12, which is nine characters long, is rejected as an object name.
		assertTrue(check.objectName("#PGM-1", null));
		assertFalse(check.objectName("PROGRAM12", null));
		// # is not allowed in a library name by default, but is accepted once it is set as an
		// extra library name character.
		assertFalse(check.libraryName("LIB#", null));
		final INaturalParserIdentifierProperties properties = NaturalParserIdentifierPropertiesFactory.create();
		properties.setLibNameChar("#");
		assertTrue(check.libraryName("LIB#", properties));
	}
}
