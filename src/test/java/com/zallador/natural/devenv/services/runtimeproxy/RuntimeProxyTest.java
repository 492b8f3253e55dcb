/*
 * Runs the runtime proxy in this JVM against an NdvServerStub and drives it the way the workbench
 * would. startProxy writes a one-program library tree into a temporary folder and starts the
 * server on it. It then builds the proxy's argument list through SetupCommunication, runs
 * NdvMain.startRuntimeProxy on a daemon thread and opens the channels. A background answerer reads
 * the event channel, replies to the questions the proxy asks and queues everything else in a
 * blocking queue that nextEvent consumes. Each request blocks until its single answer object
 * arrives. The debug, console and stepLibs fields are read once by startProxy, so tests must set
 * them before calling it.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.natural.devenv.services.runtimeproxyclient.DebugChannels;
import com.zallador.natural.devenv.services.runtimeproxyclient.DebugPorts;
import com.zallador.natural.devenv.services.runtimeproxyclient.NextStatementFrame;
import com.zallador.natural.devenv.services.runtimeproxyclient.SetupCommunication;
import com.zallador.naturalone.natural.execdebug.core.launcher.internal.NatLaunchArguments;
import com.zallador.naturalone.natural.execdebug.core.launcher.internal.NatLaunchPreferences;
import com.zallador.natural.devenv.services.debug.variables.AbstractContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgSpyFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarDescFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarValueFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeLibIdFactory;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.ndvserver.NdvServerStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the runtime proxy as the launch does (its arguments from SetupCommunication) against the
 * stand-in server and drives a debug session through its request and event channels.
 */
class RuntimeProxyTest {

	/**
	 * JUnit creates a fresh folder for each test, and the server serves its library trees from it.
	 */
	@TempDir
	Path folder;

	private NdvServerStub server;
	private DebugChannels channels;
	private DebugPorts ports;
	/**
	 * Decides both the debug flag in the launch arguments and the mode passed to createPorts: -1
	 * when debugging, 0 when the program is only executed.
	 */
	private boolean debug = true;
	private boolean console;
	/**
	 * When this is non-null, startProxy sends it with request 17 before initialization.
	 */
	private IPalTypeLibId[] stepLibs;
	/**
	 * Shared by two threads: the answerer adds events, the data objects that follow some events,
	 * and the exception that ends its loop. The test thread takes them out through nextEvent or a
	 * direct poll.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	@AfterEach
	void stop() throws Exception {
		// The server is null when a test failed before startProxy created it. The proxy and
		// answerer threads are daemons and are not stopped here.
		if (server != null) {
			server.close();
		}
	}

	/** Starts the proxy for HELLO in library MYLIB and opens its channels. */
	private void startProxy(String program) throws Exception {
		Path library = Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB"));
		Files.createDirectories(folder.resolve("FNAT_10_1/SYSTEM"));
		Files.write(library.resolve("HELLO.NSP"),
				List.of("* greets", "DEFINE DATA LOCAL", "1 #A (A10)", "1 #N (N3)", "END-DEFINE", "WRITE 'Hello'", "WRITE 'World'", "WRITE #A", "END"));
		// Port 0 lets the system pick a free port, which is read back through getPort for the
		// launch arguments.
		server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();

		ports = new DebugPorts();
		// An empty string means success. The same ports object later feeds both constructArguments
		// and openChannels, so the proxy and the test agree on the ports.
		assertEquals("", SetupCommunication.createPorts(ports, console, debug ? -1 : 0));
		NatLaunchArguments arguments = new NatLaunchArguments();
		arguments.setLaunchPreferences(new NatLaunchPreferences());
		arguments.setDebug(debug);
		arguments.setRuntimeHost(InetAddress.getLoopbackAddress().getHostAddress());
		arguments.setRuntimePort(server.getPort());
		arguments.setUser("dev");
		arguments.setCmdLine("");
		arguments.setLibrary("MYLIB");
		arguments.setLibraryFuser("");
		arguments.setProgram(program);
		arguments.setParameter("");
		final String[] argv = SetupCommunication.constructArguments(null, arguments, ports);
		// The daemon flag keeps the proxy thread from holding the JVM open after the test ends.
		Thread proxy = new Thread(() -> NdvMain.startRuntimeProxy(argv, null, null, false));
		proxy.setDaemon(true);
		proxy.start();

		channels = new DebugChannels();
		assertEquals("", SetupCommunication.openChannels(channels, ports));
		// The answerer must be running before initializeRuntimeProxy, because the proxy's start-up
		// questions (the events the tests skip afterwards) need replies.
		Thread answerer = new Thread(this::answerEvents);
		answerer.setDaemon(true);
		answerer.start();
		if (stepLibs != null) {
			// The cast passes the array as one data item, so varargs does not spread it into
			// separate writes.
			request(17, (Object) stepLibs);
		}
		assertEquals("", SetupCommunication.initializeRuntimeProxy(channels, null, null, null, false, null, null,
				"remotehost"));
	}

	/** Answers the questions the proxy asks on the event channel, as the workbench does, and queues the rest. */
	private void answerEvents() {
		ObjectInputStream in = channels.getEventReader();
		ObjectOutputStream out = channels.getEventWriter();
		try {
			while (true) {
				// Every event is read as a NatDebugEvent. Some events are followed by one data
				// object that must be consumed here to keep the stream aligned.
				Object read = in.readObject();
				if (read instanceof NatDebugEvent) {
					NatDebugEvent event = (NatDebugEvent) read;
					switch (event.getEvent()) {
					// The object that follows is sent back unchanged as the answer.
					case 21: // Natural parameters, and 26: system variables: taken as they are
					case 26:
						out.writeObject(in.readObject());
						break;
					// The answer is an empty library search order.
					case 20: // library search order
						in.readObject();
						out.writeObject(new IPalTypeLibId[0]);
						break;
					case 27:
						in.readObject();
						out.writeObject(EStepLibFormat.UNKNOWN);
						break;
					// Events 2 and 16 are answered with event 8 and then also queued, so tests can
					// wait for them.
					case 2:
					case 16: // the program's I/O ended: the workbench closes its page
						out.writeObject(new NatDebugEvent(8));
						break;
					// The event and its following object are queued together. The continue skips
					// the common add below so the event is not queued twice.
					case 7:
					case 9:
					case 10:
						events.add(event);
						events.add(in.readObject());
						continue;
					default:
						break;
					}
					// Without the flush the reply could stay buffered while the proxy waits for
					// it.
					out.flush();
				}
				events.add(read);
			}
		}
		catch (Exception e) {
			// A failure, such as the channel closing, ends the loop and is queued. nextEvent then
			// fails at once on the non-event object instead of waiting for the timeout.
			events.add(e);
		}
	}

	/**
	 * Returns the id of the next queued event that is not in skipped, waiting at most 20 seconds
	 * per item. For example, with 21, 26, 20, 27, 1 queued, nextEvent(21, 26, 20, 27) returns 1. A
	 * timeout (null), a data object or an exception fails the assertion.
	 */
	private int nextEvent(int... skipped) throws InterruptedException {
		while (true) {
			Object event = events.poll(20, TimeUnit.SECONDS);
			assertTrue(event instanceof NatDebugEvent, "event expected, got " + event);
			int id = ((NatDebugEvent) event).getEvent();
			boolean skip = false;
			for (int s : skipped) {
				skip |= s == id;
			}
			if (!skip) {
				return id;
			}
		}
	}

	/**
	 * Writes the request id, then each data item, flushes, and blocks for exactly one answer. That
	 * answer can be a list, another value, or an exception object that is returned rather than
	 * thrown. Requests must not overlap because answers are matched only by their order.
	 */
	private Object request(int id, Object... data) throws Exception {
		ObjectOutputStream out = channels.getRequestWriter();
		out.writeObject(new NatDebugRequest(id));
		for (Object item : data) {
			out.writeObject(item);
		}
		out.flush();
		return channels.getRequestReader().readObject();
	}

	@SuppressWarnings("unchecked")
	private int line() throws Exception {
		// Request 4 answers with the stack frames. HELLO calls nothing, so exactly one frame is
		// expected.
		List<IPalTypeDbgStackFrame> frames = (List<IPalTypeDbgStackFrame>) request(4);
		assertEquals(1, frames.size());
		assertEquals("HELLO", frames.get(0).getObject());
		return frames.get(0).getLine();
	}

	@Test
	@SuppressWarnings("unchecked")
	void debugSessionStepsStopsAtBreakpointAndTerminates() throws Exception {
		startProxy("HELLO");
		assertEquals(1, nextEvent(21, 26, 20, 27));
		assertEquals(6, nextEvent(1));
		assertEquals(60, line());

		IPalTypeDbgSpy spy = PalTypeDbgSpyFactory.newInstance();
		spy.setId(1);
		spy.setFlags(1);
		spy.setLibrary("MYLIB");
		spy.setObject("HELLO");
		spy.setLine(80);
		spy.setActive(true);
		assertEquals(1, ((List<?>) request(7, spy)).size());

		// Every step or resume is answered by event 3 and then event 6 when the session stops
		// again. Here the stop is at 70.
		request(2); // step over
		assertEquals(3, nextEvent());
		assertEquals(6, nextEvent());
		assertEquals(70, line());

		// Resume runs from 70 to the breakpoint at 80 instead of to the end.
		request(0); // resume: runs to the breakpoint
		assertEquals(3, nextEvent());
		assertEquals(6, nextEvent());
		assertEquals(80, line());

		// set next statement: back to the step's line, which the next step leaves
		IPalTypeDbgStackFrame frame = ((List<IPalTypeDbgStackFrame>) request(4)).get(0);
		assertEquals(70, ((List<IPalTypeDbgStackFrame>) request(23, new NextStatementFrame(frame, 70))).get(0).getLine());
		request(2);
		assertEquals(3, nextEvent());
		assertEquals(6, nextEvent());
		assertEquals(80, line());

		request(3); // terminate
		// The answerer replies to event 2 with event 8 and also queues it, so it is seen here.
		assertEquals(2, nextEvent());
	}

	@Test
	void consoleListsTheStepLibsWithoutTheUnsetNsvSteplibAndTheDebugSessionStops() throws Exception {
		// console is passed to createPorts so that a console channel exists to read below.
		console = true;
		// the search order's first entry, the NSV steplib slot, has no library when none is set
		stepLibs = new IPalTypeLibId[] { PalTypeLibIdFactory.newInstance(), PalTypeLibIdFactory.newInstance(10, 2, "MYLIB", null, null) };
		startProxy("HELLO");
		assertEquals(1, nextEvent(21, 26, 20, 27));
		assertEquals(6, nextEvent(1));
		ObjectInputStream consoleReader = channels.getConsoleReader();
		// Skips console objects until the step library header appears.
		while (!"pass Steplibs:".equals(consoleReader.readObject())) {
		}
		consoleReader.readObject(); // each line is an event and its text
		// Only MYLIB is printed after the header; the first, empty search order entry is left out.
		assertEquals("\tMYLIB", consoleReader.readObject());
	}

	@Test
	@SuppressWarnings("unchecked")
	void localVariableIsListedAndChanged() throws Exception {
		startProxy("HELLO");
		assertEquals(1, nextEvent(21, 26, 20, 27));
		assertEquals(6, nextEvent(1));
		IPalTypeDbgStackFrame frame = ((List<IPalTypeDbgStackFrame>) request(4)).get(0);
		// Builds a variable container from the top frame's level, type, object and library; it is
		// used for both the listing and the value requests.
		IPalTypeDbgVarContainer local = AbstractContainer.createPalContainer(1, frame.getLevel(), frame.getNatType(),
				frame.getObject(), frame.getLibrary(), 0, 0);
		// Request 9 lists the symbols in their defined order, so #A comes first and #N
		// (symbols.get(1)) second.
		List<IPalTypeDbgSyt> symbols = (List<IPalTypeDbgSyt>) request(9, local);
		assertEquals("#A", symbols.get(0).getName());
		IPalTypeDbgVarDesc description = PalTypeDbgVarDescFactory.newInstance(symbols.get(0), null);
		// An A10 field starts as ten blanks.
		assertEquals("          ", ((List<IPalTypeDbgVarValue>) request(10, local, description)).get(0).getValue());

		request(15, local, description, PalTypeDbgVarValueFactory.newInstance("WORLD"));
		// Request 15 sets the value, which is then read back padded to the field's ten characters.
		assertEquals("WORLD     ", ((List<IPalTypeDbgVarValue>) request(10, local, description)).get(0).getValue());

		IPalTypeDbgVarDesc number = PalTypeDbgVarDescFactory.newInstance(symbols.get(1), null);
		// 1234 does not fit #N's three digits (N3). The answer is a PalResultException object
		// rather than a thrown one, and the value stays 0.
		assertTrue(request(15, local, number, PalTypeDbgVarValueFactory.newInstance("1234")) instanceof PalResultException);
		assertEquals("0", ((List<IPalTypeDbgVarValue>) request(10, local, number)).get(0).getValue());
	}

	/** Writes a Web I/O package: its length (with the four length bytes) and its data. */
	private static void writePackage(DataOutputStream out, ByteArrayOutputStream data) throws Exception {
		// The length counts its own four bytes. For example, one data byte is sent as length 5
		// followed by the byte.
		out.writeInt(data.size() + 4);
		data.writeTo(out);
		out.flush();
	}

	private static byte[] readPackage(DataInputStream in) throws Exception {
		// Reverses writePackage: a length of 5 leaves one data byte to read.
		byte[] data = new byte[in.readInt() - 4];
		in.readFully(data);
		return data;
	}

	@Test
	void executedProgramShowsItsScreenOnTheNaturalIOPort() throws Exception {
		debug = false;
		startProxy("HELLO");
		// Without debugging, event 15 follows the start-up questions and event 1.
		assertEquals(15, nextEvent(21, 26, 20, 27, 1)); // the workbench opens the Natural I/O page
		try (Socket io = new Socket(InetAddress.getLoopbackAddress(), ports.getScreenPort())) {
			DataOutputStream out = new DataOutputStream(io.getOutputStream());
			DataInputStream in = new DataInputStream(io.getInputStream());
			// the application server's init package (eye catcher, P_INIT, its Web I/O version), then its start package
			ByteArrayOutputStream init = new ByteArrayOutputStream();
			// The init bytes are written as they are, not through writePackage.
			new DataOutputStream(init).write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 18, 0, 6, 4, 2, 1, 1, 0, 5, 0, 3, 0, 5, 0, 0 });
			init.writeTo(out);
			DataInputStream initResponse = new DataInputStream(new ByteArrayInputStream(readPackage(in)));
			// Only the two shorts after the first 20 bytes of the answer are checked.
			initResponse.skipBytes(20);
			assertEquals(5, initResponse.readShort());
			assertEquals(0, initResponse.readShort()); // the version is accepted
			ByteArrayOutputStream start = new ByteArrayOutputStream();
			DataOutputStream fields = new DataOutputStream(start);
			fields.write(new byte[] { 0, 1, 0, 0, 0, 16 });
			for (int i = 0; i < 8; i++) {
				fields.write(new byte[] { 0, 1, 0, 0 }); // domain, user, password, address, application, new password, parameters, language
			}
			fields.write(new byte[] { 0, 5, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 1, 0, 0 });
			writePackage(out, start);
			// The first package after the start package is read and discarded; the second carries
			// the screen text.
			readPackage(in);
			assertTrue(new String(readPackage(in), StandardCharsets.UTF_8).contains("HELLO was not executed"));
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Any answer package will do: one byte is enough to release the screen.
			answer.write('x');
			writePackage(out, answer);
			assertEquals(16, nextEvent()); // the answered screen ends the program and its page
		}
	}

	@Test
	void missingProgramIsReportedAsError() throws Exception {
		startProxy("NOSUCH");
		// Event 7 is queued together with the object that follows it, which is taken by the poll
		// below.
		assertEquals(7, nextEvent(21, 26, 20, 27, 1));
		Object error = events.poll(20, TimeUnit.SECONDS);
		assertTrue(error instanceof Exception && ((Exception) error).getMessage().contains("NOSUCH"), String.valueOf(error));
	}
}
