/*
 * Tests how NaturalFilter matches navigator nodes and how NaturalFilterStorage writes filters and
 * reads them back. The nodes are hand-built: object and folder return anonymous implementations
 * with a fixed name, no parent and no adapters, so match can only look at the name, the type and
 * the path. filter builds a filter whose Natural-objects scope is on, and each test then changes
 * its type, scopes, case sensitivity, pattern or object types. The storage test writes a filter
 * list and a per-resource assignment map to a file and reads both back through a second storage.
 */
package com.zallador.naturalone.natural.navigator.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterLibraryFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterScope;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterType;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalFilterTest {

	/**
	 * Only the name, type, file name and path carry values; the long name, parent and adapter are
	 * null. getFileName joins the name and the type's extension, for example ORDERS plus the
	 * program extension.
	 */
	private static INaturalFilterNaturalObject object(String name, ENaturalObjectType type) {
		return new INaturalFilterNaturalObject() {
			public String getObjectName() { return name; }
			public String getLongName() { return null; }
			public ENaturalObjectType getObjectType() { return type; }
			public String getFileName() { return name + "." + type.getExt(); }
			public INaturalFilterResource getFilterParent() { return null; }
			public String getFilterPath() { return "L/P/" + getFileName(); }
			public <T> T getAdapter(Class<T> adapter) { return null; }
		};
	}

	/**
	 * A plain folder node. With only the Natural-objects scope on, the filter treats it as outside
	 * its scope.
	 */
	private static INaturalFilterFolder folder(String name) {
		return new INaturalFilterFolder() {
			public String getFolderName() { return name; }
			public INaturalFilterResource getFilterParent() { return null; }
			public String getFilterPath() { return "F/P/" + name; }
			public <T> T getAdapter(Class<T> adapter) { return null; }
		};
	}

	/**
	 * Only the NATURAL_OBJECTS scope is switched on here. Every other scope keeps the value a new
	 * NaturalFilter starts with.
	 */
	private static NaturalFilter filter(EFilterType type, String pattern) {
		NaturalFilter filter = new NaturalFilter();
		filter.setType(type);
		filter.setScope(EFilterScope.NATURAL_OBJECTS, true);
		filter.setPattern(pattern);
		return filter;
	}

	@Test
	void includeOnlyKeepsTheObjectsWhoseNameMatches() {
		// While case sensitivity is off, the pattern "cust*" matches "CUSTPGM", but it does not
		// match "ORDERS", so INCLUDE_ONLY rejects that object.
		NaturalFilter filter = filter(EFilterType.INCLUDE_ONLY, "cust*");

		assertTrue(filter.match(object("CUSTPGM", ENaturalObjectType.PROGRAM)));
		assertFalse(filter.match(object("ORDERS", ENaturalObjectType.PROGRAM)));
		// outside the scopes of the filter
		assertTrue(filter.match(folder("ORDERS")));
		// With case sensitivity on, the lower-case pattern no longer matches the upper-case name,
		// so the same object is now rejected.
		filter.setCaseSensitive(true);
		assertFalse(filter.match(object("CUSTPGM", ENaturalObjectType.PROGRAM)));
	}

	@Test
	void theFoldersScopeMatchesALibraryFolderByItsFolderName() {
		// A library folder carries both a library name, LIB1, and a folder name, SRCFOLDER. The
		// test shows which of the two the folders scope compares.
		INaturalFilterLibraryFolder libraryFolder = new INaturalFilterLibraryFolder() {
			public String getLibraryName() { return "LIB1"; }
			public String getFolderName() { return "SRCFOLDER"; }
			public INaturalFilterResource getFilterParent() { return null; }
			public String getFilterPath() { return "F/P/SRCFOLDER"; }
			public <T> T getAdapter(Class<T> adapter) { return null; }
		};
		NaturalFilter filter = filter(EFilterType.INCLUDE_ONLY, "src*");
		// The Natural-objects scope is switched off and the folders scope on, so only folder nodes
		// are judged by the pattern.
		filter.setScope(EFilterScope.NATURAL_OBJECTS, false);
		filter.setScope(EFilterScope.FOLDERS, true);

		assertTrue(filter.match(libraryFolder));
		// "lib*" would match the library name LIB1 but does not match SRCFOLDER. The match fails,
		// so the library name is not used.
		filter.setPattern("lib*");
		assertFalse(filter.match(libraryFolder));
	}

	@Test
	void theObjectTypesDecideBeforeThePattern() {
		// EXCLUDE_ALL with "*" drops every object by its name alone.
		NaturalFilter exclude = filter(EFilterType.EXCLUDE_ALL, "*");
		// Unchecking LDA among the object types decides the match before the pattern is tried. The
		// PROGRAM object, whose type is still checked, is excluded, while the LDA object passes
		// although "*" matches its name.
		exclude.getObjectTypes().setChecked(ENaturalObjectType.LDA, false);

		assertFalse(exclude.match(object("ORDERS", ENaturalObjectType.PROGRAM)));
		assertTrue(exclude.match(object("ORDERS", ENaturalObjectType.LDA)));
	}

	@Test
	void storageKeepsTheAssignedFiltersTheSameAsTheDefinedOnes(@TempDir Path dir) {
		// The file lies in a state folder that the test never creates, so flush has to create it.
		File file = dir.resolve("state/naturalFilters.ser").toFile();
		NaturalFilter filter = filter(EFilterType.INCLUDE_ONLY, "A?C");
		filter.setName("Programs A?C");
		NaturalFilterStorage storage = new NaturalFilterStorage(file);
		// The same filter instance is put both in the defined list and in the assignment for the
		// library path.
		List<INaturalFilter> filters = new ArrayList<INaturalFilter>(List.of(filter));
		Map<String, List<INaturalFilter>> assigned = new HashMap<String, List<INaturalFilter>>();
		assigned.put("F/P/Natural-Libraries/LIB1", new ArrayList<INaturalFilter>(List.of(filter)));
		storage.setFilterList(filters);
		storage.setResourceFilterMap(assigned);
		storage.flush();

		NaturalFilterStorage read = new NaturalFilterStorage(file);
		INaturalFilter readFilter = read.getFilterList().get(0);
		assertEquals("Programs A?C", readFilter.getName());
		// After reading, the assigned filter is the very object found in the defined list, not an
		// equal copy, so a change to a defined filter also shows in its assignments.
		assertSame(readFilter, read.getResourceFilterMap().get("F/P/Natural-Libraries/LIB1").get(0));
		// "?" matches exactly one character: ABC matches A?C, while ABXC has two characters
		// between A and C and does not match.
		assertTrue(readFilter.match(object("ABC", ENaturalObjectType.PROGRAM)));
		assertFalse(readFilter.match(object("ABXC", ENaturalObjectType.PROGRAM)));
	}
}
