package com.zallador.naturalone.ndvserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The unlock utility (12) of the stand-in: it lists the objects that sessions hold locked (the
 * locks of the {@link Store}) and releases them. A request is the buffer of the client: an 8
 * character program name, a 20 character header (version, function, option, count) and the data
 * in fixed columns; the reply is a 20 character header and data in the columns the client reads.
 * Functions: CS asks whether unlocking is allowed (always, for any user), GN/GX lists the locks
 * that match a name, type, library, user, lock time (locked at or before it), database id and
 * file number, 50 to a reply (a C request with the continuation of the last reply gives the
 * next 50), UD releases one lock. System file passwords are not checked.
 */
final class UnlockUtility {

	/** When each lock of the store was taken (by its key). */
	static final Map<String, LocalDateTime> LOCKED_AT = new ConcurrentHashMap<String, LocalDateTime>();

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final int PAGE = 50;

	/** The entries not yet sent of a listing longer than one page, by continuation number. */
	private static final Map<String, List<String[]>> PENDING = new ConcurrentHashMap<String, List<String[]>>();
	private static final AtomicInteger CONTINUATIONS = new AtomicInteger();

	private static final String[][] TYPES = { { "NSD", "V" }, { "NSG", "G" }, { "NSL", "L" }, { "NSA", "A" },
			{ "NSC", "C" }, { "NS4", "4" }, { "NSM", "M" }, { "NS8", "8" }, { "NS3", "3" }, { "NSS", "S" },
			{ "NSN", "N" }, { "NS7", "7" }, { "NSH", "H" }, { "NSP", "P" }, { "NST", "T" }, { "NS5", "5" } };

	private UnlockUtility() {
	}

	/** @return the reply (base64) to a request of the unlock utility (base64) */
	static String call(Store store, String request) {
		String buffer = new String(Base64.getDecoder().decode(request), StandardCharsets.ISO_8859_1);
		String function = field(buffer, 10, 12);
		String data = buffer.length() > 28 ? buffer.substring(28) : "";
		StringBuilder reply = new StringBuilder(" ".repeat(3800));
		put(reply, 0, field(buffer, 8, 10) + function);
		synchronized (store) {
			if (function.equals("CS")) {
				put(reply, 21, "00000");
			} else if (function.equals("UD")) {
				put(reply, 21, unlock(store, data) ? "00000" : "00082");
				put(reply, 26, "The object is not locked.");
			} else if (function.equals("GN") || function.equals("GX")) {
				list(store, data, reply);
			} else {
				put(reply, 13, "0003");
				put(reply, 32, "Function " + function + " of utility 12 is not available on the stand-in server.");
			}
		}
		return Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void list(Store store, String data, StringBuilder reply) {
		List<String[]> entries;
		if (data.startsWith("C")) {
			entries = PENDING.remove(field(data, 6, 15).trim());
			entries = entries == null ? new ArrayList<String[]>() : entries;
		} else {
			entries = new ArrayList<String[]>();
			String date = field(data, 2071, 2085).trim();
			for (Map.Entry<String, String> lock : store.locks.entrySet()) {
				String[] entry = entry(lock.getKey(), lock.getValue().split("@")[0]);
				if (entry != null && matches(entry, field(data, 21, 54).trim(), field(data, 2821, 2822).trim(),
						field(data, 2871, 2879).trim(), field(data, 3271, 3276), field(data, 3521, 3526))
						&& Store.matches(entry[6], field(data, 1671, 1679).trim())
						&& (!date.matches("\\d{14}") || entry[7].compareTo(date) <= 0)) {
					entries.add(entry);
				}
			}
		}
		put(reply, 13, "0000");
		if (entries.size() > PAGE) {
			String continuation = String.format("%09d", CONTINUATIONS.incrementAndGet());
			PENDING.put(continuation, new ArrayList<String[]>(entries.subList(PAGE, entries.size())));
			put(reply, 26, continuation);
		}
		for (int i = 0; i < Math.min(PAGE, entries.size()); i++) {
			String[] entry = entries.get(i);
			put(reply, 41 + i * 33, entry[3]);
			put(reply, 1691 + i * 8, entry[6]);
			put(reply, 2091 + i * 15, entry[7] + "0");
			put(reply, 2841 + i, entry[4]);
			put(reply, 2891 + i * 8, entry[2]);
			put(reply, 3291 + i * 5, String.format("%05d", Integer.parseInt(entry[0])));
			put(reply, 3541 + i * 5, String.format("%05d", Integer.parseInt(entry[1])));
		}
	}

	/** Releases the lock of the object that an UD request names. */
	private static boolean unlock(Store store, String data) {
		for (Map.Entry<String, String> lock : store.locks.entrySet()) {
			String[] entry = entry(lock.getKey(), lock.getValue());
			if (entry != null && matches(entry, field(data, 6, 39).trim(), field(data, 1656, 1657).trim(),
					field(data, 1706, 1714).trim(), field(data, 2106, 2111), field(data, 2356, 2361))) {
				store.locks.remove(lock.getKey());
				LOCKED_AT.remove(lock.getKey());
				return true;
			}
		}
		return false;
	}

	/**
	 * @return database id, file number, library (blank for a DDM of the system file), name, type
	 *         character, the system file folder, user and lock time of a lock key (the path of the
	 *         object file), or null when it names no object of a system file
	 */
	static String[] entry(String key, String user) {
		String[] parts = key.replace('\\', '/').split("/");
		int file = parts.length - 1;
		int system = parts.length > 1 && parts[file - 1].matches("[A-Z]+_\\d+_\\d+") ? file - 1 : file - 2;
		int dot = parts[file].lastIndexOf('.');
		String type = null;
		for (String[] t : TYPES) {
			type = dot > 0 && t[0].equals(parts[file].substring(dot + 1)) ? t[1] : type;
		}
		if (system < 0 || type == null || !parts[system].matches("[A-Z]+_\\d+_\\d+")) {
			return null;
		}
		String[] systemFile = parts[system].split("_");
		LocalDateTime at = LOCKED_AT.getOrDefault(key, LocalDateTime.now());
		return new String[] { systemFile[1], systemFile[2], system == file - 1 ? "" : parts[file - 1],
				parts[file].substring(0, dot), type, parts[system], user.toUpperCase(Locale.ROOT), at.format(TIME) };
	}

	/** Whether an entry matches a name, type, library (patterns; blank or * for all), database id and file number (0 for all). */
	private static boolean matches(String[] entry, String name, String type, String library, String databaseId, String fileNumber) {
		return Store.matches(entry[3], name) && (type.isEmpty() || type.equals("*") || type.equals(entry[4]))
				&& Store.matches(entry[2], library) && sameNumber(entry[0], databaseId)
				&& sameNumber(entry[1], fileNumber);
	}

	private static boolean sameNumber(String number, String requested) {
		return !requested.trim().matches("\\d+") || Integer.parseInt(requested.trim()) == 0
				|| Integer.parseInt(requested.trim()) == Integer.parseInt(number);
	}

	private static String field(String buffer, int from, int to) {
		return buffer.length() >= to ? buffer.substring(from, to) : buffer.length() > from ? buffer.substring(from) : "";
	}

	private static void put(StringBuilder reply, int at, String value) {
		reply.replace(at, at + value.length(), value);
	}
}
