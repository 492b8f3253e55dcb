/*
 * Builds a temporary workspace and checks how IWorkspaceAccess maps paths to libraries and
 * objects. The project PROJ has the .natural marker file and the library MYLIB, with a SRC folder,
 * under Natural-Libraries. The folder OTHER has no marker. Object paths are given relative to the
 * libraries, as /LIB/.../NAME.EXT. Folder paths are given absolute.
 */
package com.zallador.naturalone.natural.auxiliary.structure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;
import com.zallador.naturalone.natural.auxiliary.structure.external.WorkspaceAccessFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkspaceAccessTest {

	@Test
	void findsLibrariesAndObjectsOfAProject(@TempDir Path workspace) throws Exception {
		Path library = workspace.resolve("PROJ/Natural-Libraries/MYLIB");
		Files.createDirectories(library.resolve("SRC"));
		Files.createDirectories(workspace.resolve("OTHER"));
		Files.createFile(workspace.resolve("PROJ/.natural"));
		// The expected paths below are built by appending to this string, so backslashes are
		// turned into slashes on every platform.
		String ws = workspace.toString().replace('\\', '/');

		// A folder without the .natural file gives no access object.
		assertNull(WorkspaceAccessFactory.create(ws, "OTHER", null, null));
		IWorkspaceAccess access = WorkspaceAccessFactory.create(ws, "PROJ", null, null);

		// PGM1.NSP is never created, so name, library and type come from the path alone, with NSP
		// mapped to a program.
		IWorkspaceObject program = access.getWorkspaceObject("/MYLIB/SRC/PGM1.NSP");
		assertEquals("MYLIB", program.getLibraryName());
		assertEquals("PGM1", program.getObjectName());
		assertEquals(ENaturalObjectType.PROGRAM, program.getType());
		// The long name is empty for PGM1 but is the full name for CUSTOMER-FILE.NSD.
		assertEquals("", program.getLongName());
		assertEquals("CUSTOMER-FILE", access.getWorkspaceObject("/MYLIB/CUSTOMER-FILE.NSD").getLongName());
		// A lowercase library name finds no object, so the lookup is case-sensitive.
		assertNull(access.getWorkspaceObject("/mylib/PGM1.NSP"));

		assertEquals("MYLIB", access.getLibraryName(ws + "/PROJ/Natural-Libraries/MYLIB"));
		// getLibraryName answers only for the library folder itself, while findLibraryName also
		// resolves its SRC subfolder.
		assertEquals("", access.getLibraryName(ws + "/PROJ/Natural-Libraries/MYLIB/SRC"));
		assertEquals("MYLIB", access.findLibraryName(ws + "/PROJ/Natural-Libraries/MYLIB/SRC"));
		// getPaths returns paths relative to the workspace, with the library folder first and then
		// its SRC folder.
		assertArrayEquals(new String[] { "/PROJ/Natural-Libraries/MYLIB", "/PROJ/Natural-Libraries/MYLIB/SRC" },
			access.getPaths("MYLIB"));
	}
}
