package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The data browser's utility (28) of the stand-in. A real Natural reads a database here; the
 * stand-in reads the records of a DDM from a data file beside the DDM: for the DDM EMPLOYEES the
 * file .EMPLOYEES.records (hidden, so it is no object of the library) in any system file or library
 * folder. It holds a JSON array with one object per record, from field name to value; a multiple
 * value field or periodic group field holds an array of values (an array of arrays for a multiple
 * value field in a periodic group). The record's ISN is its place in the array, from 1.
 *
 * Each request is a 20 byte header (control, process, contents type, service type, service name
 * of 8, result, error code of 4, separators 1 2 3) and its data, values separated by byte 2 and
 * records by byte 1. Services: GETVER (the services), TSTDDM and TSTDDM1 (whether the DDM has a
 * data file), RECNUM (how many records a selection reads) and GENREP (the values of the selected
 * fields of the selected records). A selection reads all records in their order (physical read),
 * by ISN, or sorted by a field, from a start to an end value, up to a record limit.
 */
final class DataBrowserUtility {

	private final Path root;
	/** The reply each service keeps for the client's listen request ('L'). */
	private final Map<String, byte[]> pending = new HashMap<String, byte[]>();
	/** Request data of GENREP that came in buffers with more to follow ('D'). */
	private final ByteArrayOutputStream requestData = new ByteArrayOutputStream();

	DataBrowserUtility(Path root) {
		this.root = root;
	}

	byte[] call(byte[] request) throws IOException {
		if (request.length < 20) {
			return error("????????", 9997, "The request has no header : Invalid request");
		}
		char contents = (char) request[2];
		String service = new String(request, 4, 8, StandardCharsets.ISO_8859_1).trim();
		byte[] data = Arrays.copyOfRange(request, 20, request.length);
		if (contents == 'L') {
			byte[] reply = pending.remove(service);
			return reply != null ? reply : error(service, 9997, "No request came before the listen request : Invalid request");
		}
		switch (service) {
		case "GETVER":
			return concat(header(service, (byte) 'I'), ("IMPLEMENTED=GETVER;IMPLEMENTED=TSTDDM;IMPLEMENTED=RECNUM;IMPLEMENTED=GENREP;"
					+ "SERVICE=GENREP;FEATURE=COUNTER&ISN;SERVICE=RECNUM;FEATURE=COUNTER&ISN").getBytes(StandardCharsets.ISO_8859_1));
		case "TSTDDM":
		case "TSTDDM1":
			List<String> values = values(data);
			Path file = dataFile(values.get(0));
			pending.put(service, file != null ? concat(header(service, (byte) ' '), (pad(service) + "0000DDM " + values.get(0).trim() + " is valid")
					.getBytes(StandardCharsets.UTF_8)) : notFound(service, values.get(0)));
			return header(service, (byte) ' ');
		case "RECNUM":
			values = values(data);
			String ddm = values.get(0).trim();
			List<Record> records = select(ddm, values.get(2), values.get(4), values.get(5), values.get(3), values.get(1));
			pending.put(service, records == null ? notFound(service, ddm) : concat(header(service, (byte) ' '),
					(pad(service) + "0000RECNUMBER: " + records.size()).getBytes(StandardCharsets.UTF_8)));
			return header(service, (byte) ' ');
		case "GENREP":
			requestData.write(data, 0, data.length > 0 && data[data.length - 1] == 3 ? data.length - 1 : data.length);
			if (contents == 'E') {
				pending.put(service, report(requestData.toString(StandardCharsets.UTF_8)));
				requestData.reset();
			}
			return header(service, (byte) ' ');
		default:
			return error(service, 9996, "The stand-in server has no service " + service + " : Service not available");
		}
	}

	/** A record of the data file and its ISN. */
	private static final class Record {
		final int isn;
		final JsonNode values;

		Record(int isn, JsonNode values) {
			this.isn = isn;
			this.values = values;
		}
	}

	/** @return the reply of GENREP: status byte 1, then each selected field's values for each record */
	private byte[] report(String data) throws IOException {
		String[] parts = data.split("\u0001");
		List<String> selection = Arrays.asList((parts.length > 1 ? parts[1] : "").split("\u0002", -1));
		if (selection.size() < 6) {
			return error("GENREP", 9997, "The selection is incomplete : Invalid request");
		}
		String ddm = selection.get(0).trim();
		List<Record> records = select(ddm, selection.get(1), selection.get(2), selection.get(3), selection.get(4), selection.get(5));
		if (records == null) {
			return notFound("GENREP", ddm);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header("GENREP", (byte) ' '));
		out.write(1);
		int counter = 0;
		for (Record record : records) {
			counter++;
			for (int p = 2; p < parts.length; p++) {
				String[] field = parts[p].split("\u0002", -1);
				if (field.length < 10) {
					continue;
				}
				String name = field[0].trim();
				if (name.equals(".COUNTER")) {
					value(out, String.valueOf(counter));
				} else if (name.equals(".ISN")) {
					value(out, String.valueOf(record.isn));
				} else {
					occurrences(out, record.values.path(name), field, 0);
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Writes the values of the occurrences a field asks for, dimension by dimension (from, at 1 to
	 * 3, to at 7 to 9); a dimension whose end is not above 0 ends the occurrences.
	 */
	private static void occurrences(ByteArrayOutputStream out, JsonNode value, String[] field, int dimension) throws IOException {
		int to = dimension < 3 ? number(field[7 + dimension]) : 0;
		if (to <= 0) {
			value(out, value.isMissingNode() || value.isNull() ? "" : value.isArray() ? text(value.path(0)) : value.asText());
			return;
		}
		for (int i = number(field[1 + dimension]); i <= to; i++) {
			occurrences(out, value.isArray() ? value.path(i - 1) : i == 1 ? value : MissingNode.getInstance(), field, dimension + 1);
		}
	}

	private static String text(JsonNode value) {
		return value.isMissingNode() || value.isNull() ? "" : value.isArray() ? text(value.path(0)) : value.asText();
	}

	private static void value(ByteArrayOutputStream out, String value) throws IOException {
		out.write(value.getBytes(StandardCharsets.UTF_8));
		out.write(2);
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the records a selection reads, or null when the DDM has no data file
	 */
	private List<Record> select(String ddm, String field, String start, String end, String format, String limit) throws IOException {
		Path file = dataFile(ddm);
		if (file == null) {
			return null;
		}
		JsonNode all = Store.MAPPER.readTree(file.toFile());
		List<Record> records = new ArrayList<Record>();
		for (int i = 0; i < all.size(); i++) {
			records.add(new Record(i + 1, all.get(i)));
		}
		field = field.trim();
		if (field.equals(">> Read by ISN <<")) {
			records.removeIf(r -> !within(String.valueOf(r.isn), start, end, "N"));
		} else if (!field.equals(">> Physical Read <<")) {
			String name = field;
			records.removeIf(r -> !within(text(r.values.path(name)), start, end, format));
			records.sort(Comparator.comparing((Record r) -> text(r.values.path(name)), (a, b) -> compare(a, b, format)));
		}
		int max = number(limit);
		return max > 0 && records.size() > max ? records.subList(0, max) : records;
	}

	private static boolean within(String value, String start, String end, String format) {
		return (start.isEmpty() || compare(value, start, format) >= 0) && (end.isEmpty() || compare(value, end, format) <= 0);
	}

	/** Compares numerically for the numeric formats (N, P, I, F) when both values are numbers. */
	private static int compare(String a, String b, String format) {
		if ("NPIF".contains(format.trim()) && !format.trim().isEmpty()) {
			try {
				return new BigDecimal(a.trim().replace(',', '.')).compareTo(new BigDecimal(b.trim().replace(',', '.')));
			} catch (NumberFormatException e) {
				// not both numbers: compared as text
			}
		}
		return a.compareTo(b);
	}

	/** @return the data file .NAME.records beside the DDM NAME in a system file or library folder, or null */
	private Path dataFile(String ddm) throws IOException {
		String name = "." + ddm.trim() + ".records";
		try (Stream<Path> files = Files.walk(root, 3)) {
			return files.filter(f -> f.getFileName().toString().equalsIgnoreCase(name) && Files.isRegularFile(f)).findFirst()
					.orElse(null);
		}
	}

	/** @return the values of request data 1 v 2 v 2 ... 1 */
	private static List<String> values(byte[] data) {
		String text = new String(data, StandardCharsets.UTF_8);
		int first = text.indexOf(1);
		int last = text.lastIndexOf(1);
		text = first >= 0 && last > first ? text.substring(first + 1, last) : text;
		List<String> values = new ArrayList<String>(Arrays.asList(text.split("\u0002", -1)));
		while (values.size() < 8) {
			values.add("");
		}
		return values;
	}

	private byte[] notFound(String service, String ddm) {
		return error(service, 82, "The stand-in has no data file ." + ddm.trim().toUpperCase(Locale.ROOT) + ".records beside a DDM"
				+ " : DDM " + ddm.trim().toUpperCase(Locale.ROOT) + " has no database file");
	}

	/** @return an error reply: the service, the error number and "details : text" as its result data */
	private static byte[] error(String service, int number, String message) {
		return concat(header(service, (byte) 'E'), (pad(service) + String.format("%04d", number) + message).getBytes(StandardCharsets.UTF_8));
	}

	private static String pad(String service) {
		return String.format("%-8.8s", service);
	}

	/** @return the header of a reply that ends the data (contents type E) with its result: blank, E (error) or I (information) */
	private static byte[] header(String service, byte result) {
		byte[] header = { 'S', 'S', 'E', 'S', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', result, 0, 0, 0, 0, 1, 2, 3 };
		System.arraycopy(pad(service).getBytes(StandardCharsets.ISO_8859_1), 0, header, 4, 8);
		return header;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
