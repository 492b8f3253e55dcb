package com.zallador.naturalone.ndvserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The profiler's utility (99, program TPUPRFLR) of the stand-in. A real Natural writes the events
 * of the sessions it monitors into a buffer pool; the stand-in runs no Natural, so the events of a
 * program that a traced session executes are those of its source read once from top to bottom: a
 * program start, one Natural statement event for each statement line (named by its first word) and
 * a program termination, stamped with the stand-in's clock.
 *
 * A request is a header of 26 characters (program name of 8, interface version of 2, function of
 * 2, response code of 4, data length of 5 and 5 more) and its data; the reply has the same header
 * with the response code. The stand-in speaks interface version 3 (records not compressed):
 * a client asking for a higher version is told so (response code 1 with the version at offset
 * 182) and asks again. Functions: 1 opens the buffer pool of the session (the monitor session,
 * named by its session id), 2 sets the event filter, 3 reads the records (0232 while there are
 * none, 0237 once the traced session has ended and all records are read), 5 releases the pool,
 * 6 cancels and 7 sets the sampling interval. A traced session is one that connected with the
 * "monitor session ID" of a monitor session.
 */
final class ProfilerUtility {

	private static final int VERSION = 3;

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

	/** @return the reply to a utility buffer of the session sessionId */
	static byte[] call(String sessionId, byte[] request) {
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
				return reply(head, "0237", "0000");
			}
			synchronized (monitor) {
				if (monitor.records.isEmpty()) {
					return reply(head, monitor.ended ? "0237" : "0232", "0000");
				}
				StringBuilder records = new StringBuilder();
				while (!monitor.records.isEmpty() && records.length() + monitor.records.get(0).length() < 4900) {
					records.append(monitor.records.remove(0));
				}
				return reply(head, "0000", String.format("%04d", records.length()) + records);
			}
		case 5:
			MONITORS.remove(sessionId);
			return reply(head, "0000", "");
		default:
			return reply(head, "0003", "The stand-in has no function " + buffer.substring(10, 12) + ".");
		}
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

	/** Records the events of the program object of library (dbid, fnr), given its source lines. */
	static void traceExecution(String monitorSessionId, String user, String library, String object, int dbid, int fnr,
			List<String> source) {
		Monitor monitor = monitorSessionId == null ? null : MONITORS.get(monitorSessionId);
		if (monitor == null) {
			return;
		}
		List<String> events = new ArrayList<String>();
		String program = String.format("P%-8.8s%-8.8s%010d%010d  ", library, object, dbid, fnr);
		events.add(event("PS", user, library, object, 0, "S" + program));
		boolean definitions = false;
		for (int i = 0; i < source.size(); i++) {
			String line = source.get(i).trim();
			String statement = line.split("[\\s(]", 2)[0].toUpperCase(Locale.ROOT);
			// the lines of the data definitions between DEFINE DATA and END-DEFINE are no statements
			if (!line.isEmpty() && !line.startsWith("*") && !line.startsWith("/*") && (!definitions || statement.equals("END-DEFINE"))) {
				events.add(event("NS", user, library, object, (i + 1) * 10, " " + String.format("%-30.30s", statement)));
			}
			definitions = statement.equals("DEFINE") || definitions && !statement.equals("END-DEFINE");
		}
		events.add(event("PT", user, library, object, 0, "T" + program));
		synchronized (monitor) {
			monitor.records.addAll(events);
		}
	}

	/** @return a record: its length, type, the data of every event and the data of its type */
	private static String event(String type, String user, String library, String object, int line, String data) {
		LocalTime now = LocalTime.now();
		String time = String.format("%02d%02d%02d%06d   ", now.getHour(), now.getMinute(), now.getSecond(), now.getNano() / 1000);
		String record = String.format("%-2s%s%-8.8s%-8.8s%-8.8s%-8.8s%04d%03d%010d%05d%s", type, time, user, "", library, object,
				line % 10000, 1, 0, 0, data);
		return String.format("%04d", record.length() + 4) + record;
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
