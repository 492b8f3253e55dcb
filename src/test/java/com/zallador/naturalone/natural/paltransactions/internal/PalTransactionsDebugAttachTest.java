/*
 * Walks through the debug attach sequence against an NdvServerStub on a free loopback port, whose
 * libraries are folders under a temporary folder. An attach client connects the DAS way, signs in,
 * registers an ADD record for project, library and object under client id CL1, and polls
 * dasWaitForAttach, which passes any record to a callback. A user session first only starts
 * debugging the object and then logs on and executes it; only the execution makes the wait deliver
 * the record. A third client then binds to the attach session and starts debugging, which stops at
 * the first line of the program.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zallador.naturalone.natural.pal.EDasRecordKind;
import com.zallador.naturalone.natural.pal.PalTypeDbgaRecord;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.ndvserver.NdvServerStub;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The debug attach chain against the stand-in server: an attach client registers a record, another
 * session executes its program, the client's wait delivers the record and a debugger bound to it starts.
 * A program that a session debugs is debugged there: the wait delivers nothing.
 */
class PalTransactionsDebugAttachTest {

	@TempDir
	Path folder;

	@Test
	void waitDeliversTheRecordOfAProgramThatAnotherSessionExecutesNotOfOneItDebugs() throws Exception {
		// The server serves MYLIB from under FUSER_10_2 and the SYSTEM library from under
		// FNAT_10_1.
		Path library = Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB"));
		Files.createDirectories(folder.resolve("FNAT_10_1/SYSTEM"));
		Files.write(library.resolve("HELLO.NSP"), List.of("* greets", "WRITE 'Hello'", "END"));
		// Port 0 lets the system choose a free port, which getPort reports for the connection
		// parameters.
		NdvServerStub server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("host", InetAddress.getLoopbackAddress().getHostAddress());
		parms.put("port", String.valueOf(server.getPort()));
		IPalTransactions attach = PalTransactionsFactory.newInstance(null, null);
		// The DAS connections get no user id, unlike the user session further down.
		attach.dasConnect(parms, 3);
		attach.dasSignIn();
		// The project, library and object given here are the three values the wait later hands
		// back.
		attach.dasRegisterDebugAttachRecord(new PalTypeDbgaRecord(EDasRecordKind.ADD, "CL1", "proj", "MYLIB", "HELLO"));
		List<IPalTypeDbgaRecord> attached = new ArrayList<IPalTypeDbgaRecord>();
		// Nothing has run yet, so the wait returns without calling back.
		attach.dasWaitForAttach("CL1", attached::add);
		assertEquals(0, attached.size());

		IPalTransactions user = PalTransactionsFactory.newInstance(null, null);
		user.setNdvPassword("secret");
		// The user session copies host and port and adds a user id. Its password is set before
		// connect.
		Map<String, String> userParms = new HashMap<String, String>(parms);
		userParms.put("user id", "dev");
		user.connect(userParms);
		// Debugging the object in this session does not count as an attach, so the following wait
		// still delivers nothing.
		user.debugStart("MYLIB", "HELLO", "");
		attach.dasWaitForAttach("CL1", attached::add);
		assertEquals(0, attached.size());
		user.logon("MYLIB");
		// Executing the object after a logon to its library is what makes the attach record
		// available.
		user.execute("HELLO");
		attach.dasWaitForAttach("CL1", attached::add);
		assertEquals("proj MYLIB HELLO", attached.get(0).getProject() + " " + attached.get(0).getLibrary() + " " + attached.get(0).getObject());

		IPalTransactions debugger = PalTransactionsFactory.newInstance(null, null);
		debugger.dasConnect(parms, 3);
		// The bind comes before dasSignIn and uses the same library, object and client id as the
		// registered record.
		debugger.dasBindToAttachSession("MYLIB", "HELLO", "CL1");
		debugger.dasSignIn();
		// the attach session has a session id, as a logon's, which its debug thread's label shows
		assertNotNull(debugger.getPalProperties().getNdvSessionId());
		assertEquals(20, debugger.dasDebugStart().getStackFrames()[0].getLine());
		// The sessions are closed before the server they talk to.
		debugger.close();
		user.close();
		attach.close();
		server.close();
	}
}
