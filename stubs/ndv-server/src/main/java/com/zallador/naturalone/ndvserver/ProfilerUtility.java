/*
 * Keeps a queue of records for each monitor session in a static map that all Session threads
 * share. Function 1 creates a queue, traceExecution fills it with made-up events when a traced
 * session runs execute or command, and function 3 drains the queue in replies of up to about 4900
 * characters. traceStart and traceEnd count the traced sessions, so an empty queue answers 0237
 * once all of them have ended. Function 10 fills a queue from a resource file instead and marks it
 * ended at once.
 */
package com.zallador.naturalone.ndvserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The profiler's utility (99, program TPUPRFLR) of the stand-in. A real Natural writes the events
 * of the sessions it monitors into a buffer pool; the stand-in runs no Natural, so the events of a
 * program that a traced session executes are those of its source read once from top to bottom: a
 * program start, one Natural statement event for each statement line (named by its first word) and
 * a program termination, stamped with the stand-in's clock.
 *
 * A request is a header of 26 characters (program name of 8, interface version of 2, function of
 * 2, response code of 4, data length of 5 and 5 more) and its data; the reply has the same header
 * with the response code and the length of its data at offset 21. The stand-in speaks interface
 * version 5: a client asking for a higher version is told so (response code 1 with the version at
 * offset 182) and asks again. Functions: 1 opens the buffer pool of the session (the monitor
 * session, named by its session id), 2 sets the event filter, 3 reads the records (0232 while
 * there are none, 0237 once the traced session has ended and all records are read), 5 releases
 * the pool, 6 cancels, 7 sets the sampling interval and 10 opens a resource that a run recorded
 * before, such as the code coverage of a program (NAME.NCVF in a library folder), whose records
 * are then read like those of the buffer pool. A traced session is one that connected with the
 * "monitor session ID" of a monitor session.
 *
 * Each record is sent whole (a length of 3 and the start position 1, then the record): the traced
 * session id of 16, group, user, logon library, program library, copycode library and program of
 * 8 each, the program level of 3, a copycode name of 8, the CPU time and the time of day (HHMMSShh)
 * of 8 and the count of 7, the event type of 2, the line of 4, the statement id of 4, the rest of
 * the CPU time and of the time in microseconds of 4 each and the rest of the count of 3; a program
 * start or termination adds the program type and the database id and file number of 5 each.
 */
final class ProfilerUtility {

	private static final int VERSION = 5;

	/**
	 * The statement ids of the protocol for the first words of the statements the stand-in knows; a
	 * FOR loop is reported as LOOP (17).
	 */
	private static final Map<String, Integer> STATEMENTS = Map.ofEntries(Map.entry("ASSIGN", 1), Map.entry("COMPUTE", 1),
			Map.entry("ACCEPT", 2), Map.entry("REJECT", 3), Map.entry("ADD", 6), Map.entry("DIVIDE", 7), Map.entry("MULTIPLY", 8),
			Map.entry("SUBTRACT", 9), Map.entry("END", 13), Map.entry("CALL", 16), Map.entry("CALLNAT", 18), Map.entry("COMPRESS", 20),
			Map.entry("DECIDE", 21), Map.entry("DISPLAY", 24), Map.entry("ESCAPE", 26), Map.entry("EXAMINE", 27), Map.entry("FETCH", 28),
			Map.entry("FIND", 29), Map.entry("IF", 31), Map.entry("FOR", 17), Map.entry("IGNORE", 36), Map.entry("INPUT", 38),
			Map.entry("MOVE", 41), Map.entry("NEWPAGE", 42), Map.entry("PRINT", 45), Map.entry("READ", 46), Map.entry("REINPUT", 49),
			Map.entry("REPEAT", 51), Map.entry("RESET", 52), Map.entry("RUN", 54), Map.entry("SKIP", 57), Map.entry("SORT", 58),
			Map.entry("STACK", 59), Map.entry("STOP", 60), Map.entry("TERMINATE", 61), Map.entry("STORE", 62), Map.entry("UPDATE", 64),
			Map.entry("WRITE", 65), Map.entry("EXPAND", 93), Map.entry("PERFORM", 137));

	/** The monitor sessions by their session id. */
	private static final Map<String, Monitor> MONITORS = new ConcurrentHashMap<String, Monitor>();

	/** The records of one monitor session, and whether the sessions it traced have ended. */
	private static final class Monitor {
		final List<String> records = new ArrayList<String>();
		int traced;
		boolean ended;
	}

	private ProfilerUtility() {
	}

	/** @return the reply to a utility buffer of the session sessionId, with the folder of the system files root */
	static byte[] call(Path root, String sessionId, byte[] request) throws IOException {
		String buffer = new String(request, StandardCharsets.ISO_8859_1);
		if (buffer.length() < 26) {
			return reply("TPUPRFLR0000", "0002", "The request has no header.");
		}
		String head = buffer.substring(0, 12);
		int version = number(buffer.substring(8, 10));
		switch (number(buffer.substring(10, 12))) {
		case 1:
			if (version > VERSION) {
				StringBuilder data = new StringBuilder(" ".repeat(156)).append(String.format("%04d", VERSION));
				return reply(head, "0001", data.toString());
			}
			MONITORS.put(sessionId, new Monitor());
			return reply(head, "0000", " ".repeat(256));
		case 2:
		case 6:
		case 7:
			return reply(head, "0000", "");
		case 3:
			Monitor monitor = MONITORS.get(sessionId);
			if (monitor == null) {
				return reply(head, "0237", "");
			}
			synchronized (monitor) {
				if (monitor.records.isEmpty()) {
					return reply(head, monitor.ended ? "0237" : "0232", "");
				}
				StringBuilder records = new StringBuilder(monitor.records.remove(0));
				while (!monitor.records.isEmpty() && records.length() + monitor.records.get(0).length() < 4900) {
					records.append(monitor.records.remove(0));
				}
				return reply(head, "0000", records.toString());
			}
		case 5:
			MONITORS.remove(sessionId);
			return reply(head, "0000", "");
		case 10:
			String data = buffer.substring(26) + " ".repeat(262);
			String library = data.substring(4, 12).trim();
			String name = data.substring(12, 262).trim();
			Path file;
			try (Stream<Path> files = Files.walk(root, 3)) {
				file = files.filter(f -> f.getFileName().toString().equalsIgnoreCase(name) && f.getParent().getFileName().toString()
						.equalsIgnoreCase(library)).findFirst().orElse(null);
			}
			if (file == null) {
				return reply(head, "0082", "Resource " + name + " does not exist in library " + library + ".");
			}
			monitor = new Monitor();
			monitor.records.addAll(resourceBuffers(Files.readString(file, StandardCharsets.ISO_8859_1)));
			monitor.ended = true;
			MONITORS.put(sessionId, monitor);
			return reply(head, "0000", "");
		default:
			return reply(head, "0003", "The stand-in has no function " + buffer.substring(10, 12) + ".");
		}
	}

	/**
	 * @return the records of each buffer of a resource file: a header of 100, then per buffer its
	 *         length of 4, its type (E, C or V hold events) and a header of 45 before the records
	 */
	private static List<String> resourceBuffers(String resource) {
		List<String> buffers = new ArrayList<String>();
		int at = 100;
		while (at + 50 <= resource.length()) {
			int length = number(resource.substring(at, at + 4));
			String records = resource.substring(Math.min(at + 50, resource.length()), Math.min(at + 50 + length, resource.length()));
			if ("ECV".indexOf(resource.charAt(at + 4)) >= 0 && !records.isEmpty()) {
				buffers.add(records);
			}
			at += 50 + length;
		}
		return buffers;
	}

	/** A session that connected with the given monitor session id starts to be traced. */
	static void traceStart(String monitorSessionId) {
		Monitor monitor = monitorSessionId == null ? null : MONITORS.get(monitorSessionId);
		if (monitor != null) {
			synchronized (monitor) {
				monitor.traced++;
			}
		}
	}

	/** A traced session has ended: its monitor session has all its records. */
	static void traceEnd(String monitorSessionId) {
		Monitor monitor = monitorSessionId == null ? null : MONITORS.get(monitorSessionId);
		if (monitor != null) {
			synchronized (monitor) {
				monitor.ended = --monitor.traced <= 0;
			}
		}
	}

	/**
	 * Records the events of the program object of library (dbid, fnr), given its source lines, run
	 * by the session sessionId: its start, each statement the stand-in knows and its termination.
	 * The lines are numbered in steps of 10 after the source header that the IDE keeps in front.
	 */
	static void traceExecution(String monitorSessionId, String sessionId, String user, String library, String object, int dbid,
			int fnr, List<String> source) {
		Monitor monitor = monitorSessionId == null ? null : MONITORS.get(monitorSessionId);
		if (monitor == null) {
			return;
		}
		String prefix = String.format("%-16.16s%-8.8s%-8.8s%-8.8s%-8.8s%-8.8s%-8.8s001%-8.8s", sessionId, "", user, library, library, "",
				object, "");
		String program = String.format("P%05d%05d", dbid, fnr);
		List<String> events = new ArrayList<String>();
		events.add(event(prefix, "PS", 0, 0, program));
		int header = 0;
		if (!source.isEmpty() && source.get(0).startsWith("* >Natural Source Header")) {
			while (header < source.size() && !source.get(header++).startsWith("* <Natural Source Header")) {
				// up to the end of the header
			}
		}
		source = source.subList(header, source.size());
		boolean definitions = false;
		for (int i = 0; i < source.size(); i++) {
			String[] words = source.get(i).trim().toUpperCase(Locale.ROOT).split("[\\s(]+");
			// the data definitions from DEFINE DATA to END-DEFINE are not executed; an assignment
			// (#A := 1) is an ASSIGN
			definitions |= words[0].equals("DEFINE");
			Integer statement = words.length > 1 && words[1].startsWith(":=") ? STATEMENTS.get("ASSIGN") : STATEMENTS.get(words[0]);
			if (!definitions && statement != null) {
				events.add(event(prefix, "NS", (i + 1) * 10, statement, ""));
			}
			definitions &= !words[0].equals("END-DEFINE");
		}
		events.add(event(prefix, "PT", 0, 0, program));
		synchronized (monitor) {
			monitor.records.addAll(events);
		}
	}

	/** @return a whole record: its length, start position 1, the session and program prefix, the event and the data of its type */
	private static String event(String prefix, String type, int line, int statement, String data) {
		LocalTime now = LocalTime.now();
		int micros = now.getNano() / 1000;
		// The CPU time and the count are always written as zero, with the remainder of the count
		// as 1, so these records carry no measurements, unlike those of a real profiler.
		String record = prefix + String.format("%08d%02d%02d%02d%02d%07d%-2s%04d%04d%04d%04d%03d", 0, now.getHour(), now.getMinute(),
				now.getSecond(), micros / 10000, 0, type, line % 10000, statement, 0, micros % 10000, 1) + data;
		return String.format("%03d%03d", record.length(), 1) + record;
	}

	private static byte[] reply(String head, String code, String data) {
		String length = String.format("%05d", data.length());
		return (head + code + length + length + data).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
