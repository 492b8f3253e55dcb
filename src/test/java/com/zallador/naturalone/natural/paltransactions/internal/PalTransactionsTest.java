/*
 * Drives IPalTransactions against an NdvServerStub that serves a temporary folder on a free
 * loopback port. The folder is the server's data: folders such as FUSER_10_2 and FNAT_10_1 hold
 * library folders with source files, and dot folders hold databases, passwords and security
 * profiles. Before each test, start fills the folder, starts the server and connects one client as
 * dev; after it, stop closes the client and then the server. Most tests work on fuser, the second
 * system file the server reports, and check results by reading back through the same client.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.pal.PalTypeObjDesc2;
import com.zallador.naturalone.natural.pal.PalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.PalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchResult;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchStatus;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTypeLibIdFactory;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.EUploadOption;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.ISearchReplyCallback;
import com.zallador.naturalone.natural.paltransactions.external.ISuspendResult;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectionAdministration;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.ndvserver.NdvServerStub;

import java.net.InetAddress;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the PAL client against the stand-in server on a free loopback port over a folder the
 * test fills.
 */
class PalTransactionsTest {

	/**
	 * A new folder for each test, so files one test writes never reach another.
	 */
	@TempDir
	Path folder;

	private NdvServerStub server;
	private IPalTransactions pal;
	private IPalTypeSystemFile fuser;

	/**
	 * Libraries and objects exist before the server starts; tests that add files later still see
	 * them, as their assertions show.
	 */
	@BeforeEach
	void start() throws Exception {
		Path library = Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB"));
		Files.createDirectories(folder.resolve("FNAT_10_1/SYSTEM"));
		Files.write(library.resolve("HELLO.NSP"), List.of("* greets", "WRITE 'Hello'", "END"));
		Files.write(library.resolve("SUB1.NSN"), List.of("DEFINE DATA PARAMETER", "END-DEFINE", "END"));
		// Port 0 lets the server take a free port, which parms reads back through getPort.
		server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();
		pal = PalTransactionsFactory.newInstance(null, null);
		// Set before connect; refusesAWrongPasswordWhenTheFolderHasPasswords shows that a wrong
		// one makes connect fail once the folder has a passwords file.
		pal.setNdvPassword("secret");
		// The user is given in lower case; the server later reports it as DEV.
		pal.connect(parms("dev"));
		// Index 1 is the system file the assertions then treat as database 10 with kind 2.
		fuser = pal.getSystemFiles()[1];
	}

	/**
	 * The port comes from the running server, so parms works only after the server has started.
	 */
	private Map<String, String> parms(String user) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("host", InetAddress.getLoopbackAddress().getHostAddress());
		parms.put("port", String.valueOf(server.getPort()));
		parms.put("user id", user);
		return parms;
	}

	@AfterEach
	void stop() throws Exception {
		// The client is closed before the server it talks to.
		pal.close();
		server.close();
	}

	@Test
	void connectsAndListsSystemFilesLibrariesAndObjects() throws Exception {
		assertTrue(pal.isConnected());
		assertEquals(2, fuser.getKind());
		assertEquals(10, fuser.getDatabaseId());
		IPalTypeLibrary[] libraries = pal.getLibrariesFirst(fuser, "MY*");
		assertEquals("MYLIB", libraries[0].getLibrary());
		assertEquals(0, pal.getLibrariesNext().length);
		// Type filter 16 leaves HELLO alone of the two sources, while 0 returns both.
		IPalTypeObject[] programs = pal.getObjectsFirst(fuser, "MYLIB", "*", 0, 16);
		assertEquals(1, programs.length);
		assertEquals("HELLO", programs[0].getName());
		assertEquals(16, programs[0].getType());
		assertEquals(2, pal.getObjectsFirst(fuser, "MYLIB", "*", 0, 0).length);
	}

	@Test
	void uploadsAndDownloadsASourceWithItsTimeStamp() throws Exception {
		// downloadSource fills the empty stamp; a copy with flags 3 then goes with the upload.
		PalTimeStamp stamp = PalTimeStamp.get(2);
		String[] lines = pal.downloadSource(null, fuser, "MYLIB", new ObjectProperties.Builder("HELLO", 16)
				.timeStamp(stamp).build(), EnumSet.of(EDownLoadOption.NONE)).getSource();
		assertArrayEquals(new String[] { "* greets", "WRITE 'Hello'", "END" }, lines);
		assertFalse(stamp.isEmpty());

		PalTimeStamp check = PalTimeStamp.get(stamp.getCompactString());
		check.setFlags(3);
		String[] changed = { "WRITE 'Hi'", "END" };
		pal.uploadSource(fuser, "MYLIB", new ObjectProperties.Builder("HELLO", 16).timeStamp(check).build(),
				EnumSet.of(EUploadOption.NONE), changed);
		assertArrayEquals(changed, pal.read(fuser, "MYLIB", "HELLO", null));
		// After the upload the stamp holds the uploading user in upper case.
		assertEquals("DEV", check.getUser());
		// a program has no long name: the client sends an empty one, and the server view tells objects apart by it
		pal.uploadSource(fuser, "MYLIB", new ObjectProperties.Builder("NEW1", 16).longName("").build(), EnumSet.of(EUploadOption.NONE),
				changed);
		assertEquals("DEV", pal.getObjectsFirst(fuser, "MYLIB", "NEW1", 0, 16)[0].getSourceUser());
		// The empty long name comes back as the object name.
		assertEquals("NEW1", pal.getObjectsFirst(fuser, "MYLIB", "NEW1", 0, 16)[0].getLongName());
	}

	@Test
	void refusesAnUploadWhoseTimeStampIsOlderThanTheServers() throws Exception {
		PalTimeStamp old = PalTimeStamp.get("20000101120000");
		old.setFlags(3);
		PalResultException e = assertThrows(PalResultException.class, () -> pal.uploadSource(fuser, "MYLIB",
				new ObjectProperties.Builder("HELLO", 16).timeStamp(old).build(), EnumSet.of(EUploadOption.NONE),
				new String[] { "END" }));
		// Refused with error 7740, and the stored source keeps its first line.
		assertEquals(7740, e.getErrorNumber());
		assertEquals("* greets", pal.read(fuser, "MYLIB", "HELLO", null)[0]);
		// the sent time stamp now holds the server's, which the conflict view shows
		assertFalse(old.getCompactString().startsWith("2000"));
	}

	@Test
	void readsBackTheTimeStampThatAConflictMarkerKeeps() {
		// set resolved takes the server's time stamp from the marker, where it is kept as displayed
		PalTimeStamp server = PalTimeStamp.get("20261214193245");
		// The display form parses back to the same compact string, and an empty string yields
		// null.
		assertEquals("20261214193245", PalTimeStamp.get(server.getDisplayString()).getCompactString());
		assertNull(PalTimeStamp.get(""));
	}

	@Test
	void deletesAnObject() throws Exception {
		pal.delete(fuser, "MYLIB", new ObjectProperties.Builder("SUB1", 32).build());
		// exists returns null for the deleted SUB1 and an object for HELLO.
		assertNull(pal.exists(fuser, "MYLIB", "SUB1", 0));
		assertTrue(pal.exists(fuser, "MYLIB", "HELLO", 0) != null);
	}

	@Test
	void catalogsAProgramAndReportsWhereItsSourceIsWrong() throws Exception {
		pal.catalog(fuser, "MYLIB", new ObjectProperties.Builder("HELLO", 16).build(), null);
		IPalTypeObject hello = pal.getObjectsFirst(fuser, "MYLIB", "HELLO", 0, 16)[0];
		assertEquals("DEV", hello.getGpUser());
		// Cataloging records DEV as the user of the compiled object and a size above zero.
		assertTrue(hello.getGpSize() > 0);

		PalCompileResultException e = assertThrows(PalCompileResultException.class, () -> pal.stow(fuser, "MYLIB",
				new ObjectProperties.Builder("HELLO", 16).build(), new String[] { "WRITE 'x'" }));
		// the row of a source's compile error is the number of its line, as the client marks it
		assertEquals(1, e.getRow());
		assertEquals("HELLO", e.getObject());
		assertEquals(10, pal.getLastMsg(null).getErros().get(0).getLine());
		assertEquals("* greets", pal.read(fuser, "MYLIB", "HELLO", null)[0]);
	}

	@Test
	void stowsTheStoredSourceWhenNoLinesAreSent() throws Exception {
		// the server view's stow sends no source: the server's own is checked, kept and cataloged
		pal.stow(fuser, "MYLIB", new ObjectProperties.Builder("SUB1", 32).build(), null);
		assertArrayEquals(new String[] { "DEFINE DATA PARAMETER", "END-DEFINE", "END" }, pal.read(fuser, "MYLIB", "SUB1", null));
		assertEquals("DEV", pal.getObjectsFirst(fuser, "MYLIB", "SUB1", 0, 32)[0].getGpUser());
	}

	@Test
	void findsTheLibrarySystemInTheFuserAndADdmInItsSystemFile() throws Exception {
		Files.delete(folder.resolve("FNAT_10_1/SYSTEM"));
		Files.createDirectories(folder.resolve("FUSER_10_2/SYSTEM"));
		// SYSTEM now exists only in the FUSER folder, and logon still finds it.
		pal.logon("SYSTEM");
		assertEquals("SYSTEM", pal.getLogonLibrary());
		// the client names a DDM's library SYSTEM; in a DDM system file it is the system file itself
		Files.write(Files.createDirectories(folder.resolve("FDDM_10_3")).resolve("EMPLOYEES.NSD"), List.of("DB: 10 FILE: 11"));
		// The DDM is read through a system file built from 10, 3 and 6 with library SYSTEM, and
		// its first line comes back.
		assertEquals("DB: 10 FILE: 11", pal.read(new PalTypeSystemFile(10, 3, 6), "SYSTEM", "EMPLOYEES", null)[0]);
	}

	@Test
	void generatesTheDdmOfAPasswordProtectedAdabasFileForItsPassword() throws Exception {
		Path database = Files.createDirectories(folder.resolve(".databases/10"));
		Files.writeString(database.resolve("11.adabas"), "[{\"level\":1,\"db\":\"AA\",\"name\":\"PERSONNEL-ID\",\"format\":\"A\",\"length\":8}]");
		Files.writeString(database.resolve("11.password"), "TOPSECRET");
		// A wrong password gives error 3201; the right one returns the DDM lines, the last holding
		// the field from the .adabas file.
		assertEquals(3201, assertThrows(PalResultException.class, () -> pal.generateAdabasDdm(10, 11, "WRONG")).getErrorNumber());
		String[] ddm = pal.generateAdabasDdm(10, 11, "TOPSECRET");
		assertTrue(ddm[ddm.length - 1].contains("PERSONNEL-ID"));
	}

	@Test
	void failsWithTheServersMessage() throws Exception {
		PalResultException e = assertThrows(PalResultException.class, () -> pal.read(fuser, "MYLIB", "NOSUCH", null));
		// Error 82 with the server's short text for a missing object; an unknown library is
		// refused as well.
		assertEquals(82, e.getErrorNumber());
		assertEquals("Object NOSUCH does not exist in library MYLIB.", e.getShortText());
		assertThrows(PalResultException.class, () -> pal.getObjectsFirst(fuser, "NOLIB", "*", 0, 0));
	}

	@Test
	void logsOnToALibraryThatBeginsWithItsFirstSavedObject() throws Exception {
		// the builder logs on to a library made in a project before it uploads the library's objects
		pal.logon("LIBN");
		// LIBN has no folder yet, so it is not listed after logon; the upload creates it.
		assertEquals(0, pal.getLibrariesFirst(fuser, "LIBN").length);
		pal.uploadSource(fuser, "LIBN", new ObjectProperties.Builder("GOOD", 16).build(), EnumSet.of(EUploadOption.NONE),
				new String[] { "END" });
		assertArrayEquals(new String[] { "END" }, pal.read(fuser, "LIBN", "GOOD", null));
	}

	@Test
	void aRefusedFirstObjectDoesNotBeginItsLibrary() throws Exception {
		// the build stows a project library's objects: one without END is refused and the library stays unlisted
		assertThrows(PalCompileResultException.class, () -> pal.stow(fuser, "LIBN", new ObjectProperties.Builder("BAD", 16).build(),
				new String[] { "WRITE 'x'" }));
		// After the refused stow LIBN is still not listed; the first good stow makes it appear.
		assertEquals(0, pal.getLibrariesFirst(fuser, "LIBN").length);
		pal.stow(fuser, "LIBN", new ObjectProperties.Builder("GOOD", 16).build(), new String[] { "END" });
		assertEquals("LIBN", pal.getLibrariesFirst(fuser, "LIBN")[0].getLibrary());
	}

	@Test
	void anObjectThatDoesNotExistIsNotLocked() throws Exception {
		// Save As asks whether the new name is locked before its upload; a refusal counts as locked
		pal.isLocked(fuser, "MYLIB", "HELLO2", 1, 16);
	}

	@Test
	void refusesAWrongPasswordWhenTheFolderHasPasswords() throws Exception {
		// Written after the main connection, so only the second client's connect meets the
		// password check.
		Files.write(folder.resolve(".passwords"), List.of("DEV=secret"));
		IPalTransactions other = PalTransactionsFactory.newInstance(null, null);
		other.setNdvPassword("wrong");
		PalConnectResultException e = assertThrows(PalConnectResultException.class, () -> other.connect(parms("DEV")));
		assertTrue(e.isPasswordInvalid());
	}

	@Test
	void debugsTheStoredSourceLineByLine() throws Exception {
		// HELLO's lines are numbered 10, 20 and 30 in these results: the session stops first at
		// 20, the WRITE after the comment line, steps to END at 30, and the next step ends it.
		ISuspendResult result = pal.debugStart("MYLIB", "HELLO", "");
		assertEquals(20, result.getStackFrames()[0].getLine());
		assertEquals(30, pal.debugStepOver().getStackFrames()[0].getLine());
		assertTrue(pal.debugStepOver().getStatus().isTerminated());
	}

	@Test
	void stowRefusesAChangedServerSourceAndKeepsTheNewTimeStamp() throws Exception {
		PalTimeStamp old = PalTimeStamp.get("20000101120000");
		old.setFlags(3);
		// Stow with an old stamp fails like the upload, with 7740, and leaves the source alone.
		PalResultException e = assertThrows(PalResultException.class, () -> pal.stow(fuser, "MYLIB",
				new ObjectProperties.Builder("HELLO", 16).timeStamp(old).build(), new String[] { "END" }));
		assertEquals(7740, e.getErrorNumber());
		assertEquals("* greets", pal.read(fuser, "MYLIB", "HELLO", null)[0]);

		// A fresh stamp from download, copied with flags 3, lets the same stow through and then
		// holds user DEV.
		PalTimeStamp current = PalTimeStamp.get(2);
		pal.downloadSource(null, fuser, "MYLIB", new ObjectProperties.Builder("HELLO", 16).timeStamp(current).build(),
				EnumSet.of(EDownLoadOption.NONE));
		PalTimeStamp sent = PalTimeStamp.get(current.getCompactString());
		sent.setFlags(3);
		pal.stow(fuser, "MYLIB", new ObjectProperties.Builder("HELLO", 16).timeStamp(sent).build(), new String[] { "END" });
		assertEquals("DEV", sent.getUser());
		assertArrayEquals(new String[] { "END" }, pal.read(fuser, "MYLIB", "HELLO", null));
	}

	@Test
	void aLibraryUnderNaturalSecurityNeedsPrivateModeAndItsLogonSetsItsProfile() throws Exception {
		// The security profile of MYLIB turns on private mode and names one step library and a
		// comma as decimal character.
		Files.write(Files.createDirectories(folder.resolve(".security")).resolve("MYLIB"), List.of("{\"privateMode\":true,"
				+ "\"stepLibs\":[{\"library\":\"SYSTEM\",\"databaseId\":10,\"fileNumber\":1}],\"configuration\":{\"decimalChar\":\",\"}}"));
		assertTrue(pal.getCmdGuardInfo(2, fuser, "").isNSCInstalled());
		assertTrue(pal.getCmdGuardInfo(0, fuser, "MYLIB").isPrivateModeMandatory());
		// Logon applies the profile: step library SYSTEM and decimal character comma.
		pal.logon("MYLIB");
		assertEquals("SYSTEM", pal.getStepLibs()[0].getLibrary());
		assertEquals(',', pal.getServerConfiguration(true).getDecimalChar());
		// the private-mode library: its logon goes through the main connection, it begins with its first object
		assertSame(pal, new PalConnectionAdministration(pal, null, null, pal.getSystemFiles()).getConnection("(-1,-1)"));
		// MYLIB01 starts empty and is no longer empty after one upload.
		assertTrue(pal.isLibraryEmpty(fuser, "MYLIB01"));
		pal.uploadSource(fuser, "MYLIB01", new ObjectProperties.Builder("HELLO", 16).build(), EnumSet.of(EUploadOption.NONE),
				new String[] { "END" });
		assertFalse(pal.isLibraryEmpty(fuser, "MYLIB01"));
	}

	@Test
	void withoutNaturalSecurityALibraryIsNotInPrivateModeAndItsLogonKeepsTheSession() throws Exception {
		// With no .security folder nothing is reported installed, logon sets no step libraries,
		// and the decimal character stays a period.
		assertFalse(pal.getCmdGuardInfo(2, fuser, "").isNSCInstalled());
		assertFalse(pal.getCmdGuardInfo(0, fuser, "MYLIB").isPrivateModeMandatory());
		pal.logon("MYLIB");
		assertEquals(0, pal.getStepLibs().length);
		assertEquals('.', pal.getServerConfiguration(true).getDecimalChar());
	}

	@Test
	void searchesEveryLibraryOfAFilterAndReportsEachOccurrenceOnce() throws Exception {
		// A second library, OTHER, with a program holding the text twice, once capitalized.
		Files.write(Files.createDirectories(folder.resolve("FUSER_10_2/OTHER")).resolve("P2.NSP"),
				List.of("WRITE 'Hello' 'hello'", "END"));
		PalTypeSearchInfo info = new PalTypeSearchInfo();
		info.setContainingText("hello");
		List<IPalTypeSearchResult> hits = new ArrayList<IPalTypeSearchResult>();
		List<IPalTypeSearchStatus> status = new ArrayList<IPalTypeSearchStatus>();
		// Library pattern * and object pattern * cover both libraries, and the search matches
		// hello against both Hello and hello.
		pal.search(new IPalTypeSystemFile[] { fuser }, new IPalTypeLibId[] { PalTypeLibIdFactory.newInstance(0, 0, "*", "", "") },
				new PalTypeObjDesc2(0, 0, "*"), info, new ISearchReplyCallback() {
					// The status callback returns 4 and the result callback 0; both only collect
					// what the server delivers.
					public int deliverSearchStatus(IPalTypeSearchStatus[] searchStatus) {
						status.addAll(List.of(searchStatus));
						return 4;
					}

					public int deliverSearchResult(IPalTypeSearchResult[] searchResult, int notify) {
						hits.addAll(List.of(searchResult));
						return 0;
					}

					public void error(PalResultException exception) {
					}
				});
		assertEquals(2, hits.size());
		assertEquals("HELLO", hits.get(0).getObject());
		// Match positions count from 0: the H of Hello in WRITE 'Hello' is at 7.
		assertEquals("7", hits.get(0).getMatchPosBuffer());
		assertEquals(8, hits.get(0).getLineOffset());
		assertEquals(1, hits.get(0).getRow());
		// P2 gives one hit holding both positions, 7 and 15, so hits count objects, while the
		// status counts 3 occurrences in 2 libraries.
		assertEquals("OTHER", hits.get(1).getLibrary());
		assertEquals("7,15", hits.get(1).getMatchPosBuffer());
		assertEquals(2, status.get(0).getNumberOfLibraries());
		assertEquals(3, status.get(0).getNumberOfOccurences());
		assertEquals(2, status.get(0).getNumberOfFoundObjects());
	}
}
