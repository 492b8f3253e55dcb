package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The databases of the stand-in, for the new DDM wizard: the database list (utility 16), the SQL
 * table list (utility 17), the XML doctype list (utility 29) and the DDM generated from an Adabas
 * file, an SQL table or an XML doctype (generateDdm). A real Natural reads the catalogs of its databases here; the stand-in
 * reads a folder per database, FOLDER/.databases/DBID, that holds a file per Adabas file
 * (FNR.adabas), SQL table or view (OWNER.NAME.table, OWNER.NAME.view) and XML doctype
 * (COLLECTION.SCHEMA.DOCTYPE.doctype; its ino:id is its place in the sorted list, from 1). Each file
 * is a JSON array of the fields, one object a field: level, db (the short name, Adabas and SQL),
 * name, format and length (none for a group), and optionally type (M, P), suppression and
 * descriptor, e.g. {"level":1,"db":"AA","name":"PERSONNEL-ID","format":"A","length":8,"descriptor":"D"}.
 * An Adabas file with a file FNR.password beside it gives its DDM only for that password.
 *
 * The utility buffers have fixed columns. SQL tables (open systems): the database id at 20 (5),
 * the owner and name patterns at 25 and 57, the return code at 153 (4; 100 after the last page),
 * the count of the page at 157 (3), then per table the owner (32), name (32) and type (1) from
 * 160. XML doctypes: data id XU (Unicode, two bytes a character) or XD at 2, the database id at
 * 20 (5), the pattern at 25, the count of the page at 35 (5), then per doctype four items
 * (indicator digit, length of 4, value: ino:id, schema, collection, doctype) from 40, and the
 * return code at 4940 (4; 1 while more follow).
 */
final class DatabaseUtility {

	private static final int SQL_LENGTH = 4970;
	private static final int SQL_TABLE = 65;
	private static final int XML_LENGTH = 4946;
	private static final int XML_END = 4940;

	private DatabaseUtility() {
	}

	/** @return the reply to a buffer of the utility, or null when the utility is not one of these */
	static byte[] call(Path root, int utility, byte[] request) throws IOException {
		String buffer = new String(request, StandardCharsets.ISO_8859_1);
		if (utility == 16 && buffer.length() > 50) {
			return database(root, buffer).getBytes(StandardCharsets.ISO_8859_1);
		}
		if (utility == 17 && buffer.length() > 79) {
			return sqlTables(root, buffer).getBytes(StandardCharsets.ISO_8859_1);
		}
		if (utility == 29 && buffer.length() > 40) {
			return doctypes(root, buffer).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	/** @return the files of a database folder with the given extension, sorted by name */
	private static List<Path> files(Path root, int dbid, String extension) throws IOException {
		List<Path> files = new ArrayList<Path>();
		Path database = root.resolve(".databases").resolve(Integer.toString(dbid));
		if (Files.isDirectory(database)) {
			try (DirectoryStream<Path> entries = Files.newDirectoryStream(database, "*." + extension)) {
				entries.forEach(files::add);
			}
		}
		files.sort(null);
		return files;
	}

	/** @return the name of a file without its extension */
	private static String baseName(Path file) {
		String name = file.getFileName().toString();
		return name.substring(0, name.lastIndexOf('.'));
	}

	private static int number(String text) {
		String digits = text.trim();
		return digits.matches("\\d+") ? Integer.parseInt(digits) : 0;
	}

	private static StringBuilder blanks(String buffer, int length) {
		StringBuilder reply = new StringBuilder(buffer);
		reply.setLength(Math.min(reply.length(), length));
		while (reply.length() < length) {
			reply.append(' ');
		}
		return reply;
	}

	private static String fixed(String value, int length) {
		return String.format("%-" + length + "." + length + "s", value);
	}

	/**
	 * Function 1 gives the database whose id is at 30, function 7 the first database or, when the
	 * request carries the previous one back (its id at 55), the next: its id at 55 (10), its type
	 * at 92 (A Adabas, 2 SQL, T XML, from the files it holds) and Y at 53 for the last one.
	 */
	private static String database(Path root, String buffer) throws IOException {
		List<Integer> dbids = new ArrayList<Integer>();
		for (Path folder : Store.children(root.resolve(".databases"), true)) {
			if (folder.getFileName().toString().matches("\\d+")) {
				dbids.add(Integer.parseInt(folder.getFileName().toString()));
			}
		}
		dbids.sort(null);
		StringBuilder reply = blanks(buffer, 131);
		int dbid = buffer.charAt(20) == '1' ? number(buffer.substring(30, 40)) : 0;
		if (buffer.charAt(20) != '1') {
			int previous = number(reply.substring(55, 65));
			dbids.removeIf(id -> id <= previous && reply.substring(55, 65).trim().length() > 0);
			dbid = dbids.isEmpty() ? 0 : dbids.get(0);
			reply.setCharAt(53, dbids.size() <= 1 ? 'Y' : 'N');
		}
		char type = !files(root, dbid, "adabas").isEmpty() ? 'A' : !files(root, dbid, "table").isEmpty()
				|| !files(root, dbid, "view").isEmpty() ? '2' : !files(root, dbid, "doctype").isEmpty() ? 'T' : ' ';
		reply.replace(55, 65, String.format("%-10d", dbid)).setCharAt(92, type);
		return reply.toString();
	}

	/** A request SR carries the previous page back: the tables after its last one follow. */
	private static String sqlTables(Path root, String buffer) throws IOException {
		String owner = buffer.substring(25, 57).trim();
		String name = buffer.substring(57, 79).trim();
		List<String[]> tables = new ArrayList<String[]>();
		for (String type : new String[] { "table", "view" }) {
			for (Path file : files(root, number(buffer.substring(20, 25)), type)) {
				String[] parts = baseName(file).split("\\.", 2);
				if (parts.length == 2 && Store.matches(parts[0], owner) && Store.matches(parts[1], name)) {
					tables.add(new String[] { parts[0], parts[1], type.equals("table") ? "T" : "V" });
				}
			}
		}
		tables.sort((a, b) -> (fixed(a[0], 32) + fixed(a[1], 32)).compareTo(fixed(b[0], 32) + fixed(b[1], 32)));
		int first = 0;
		int sent = number(blanks(buffer, SQL_LENGTH).substring(157, 160));
		if (buffer.startsWith("SR", 2) && sent > 0) {
			String last = buffer.substring(160 + (sent - 1) * SQL_TABLE, 160 + sent * SQL_TABLE - 1);
			while (first < tables.size() && (fixed(tables.get(first)[0], 32) + fixed(tables.get(first)[1], 32)).compareTo(last) <= 0) {
				first++;
			}
		}
		int count = Math.min(tables.size() - first, (SQL_LENGTH - 160) / SQL_TABLE);
		StringBuilder reply = blanks(buffer, 160);
		reply.replace(153, 160, String.format("%04d%03d", first + count < tables.size() ? 0 : 100, count));
		for (String[] table : tables.subList(first, first + count)) {
			reply.append(fixed(table[0], 32)).append(fixed(table[1], 32)).append(table[2]);
		}
		return blanks(reply.toString(), SQL_LENGTH).toString();
	}

	/** A request with return code 1 carries the previous page back: the doctypes after its last ino:id follow. */
	private static String doctypes(Path root, String buffer) throws IOException {
		boolean unicode = buffer.startsWith("XU", 2);
		String pattern = buffer.substring(25, Math.min(34, buffer.length())).trim();
		List<Path> files = files(root, number(buffer.substring(20, 25)), "doctype");
		int first = 0;
		String request = blanks(buffer, XML_LENGTH).toString();
		if (number(request.substring(XML_END, XML_END + 4)) == 1) {
			// the ino:id of the last doctype of the previous page
			int offset = 40;
			for (int i = 0, items = number(request.substring(35, 40)) * 4; i < items; i++) {
				int length = number(request.substring(offset + 1, offset + 5)) * (unicode ? 2 : 1);
				if (i % 4 == 0) {
					first = number(value(request.substring(offset + 5, offset + 5 + length), unicode));
				}
				offset += 5 + length;
			}
		}
		StringBuilder entries = new StringBuilder();
		int count = 0;
		int next = first;
		for (; next < files.size(); next++) {
			String[] parts = baseName(files.get(next)).split("\\.", 3);
			if (parts.length < 3 || !Store.matches(parts[2], pattern)) {
				continue;
			}
			StringBuilder entry = new StringBuilder();
			String[] values = { Integer.toString(next + 1), parts[1], parts[0], parts[2] };
			for (int item = 0; item < values.length; item++) {
				entry.append(item + 1).append(String.format("%04d", values[item].length())).append(encode(values[item], unicode));
			}
			if (40 + entries.length() + entry.length() > XML_END) {
				break;
			}
			entries.append(entry);
			count++;
		}
		StringBuilder reply = blanks(buffer, 40);
		reply.replace(35, 40, String.format("%05d", count)).append(entries);
		reply = blanks(reply.toString(), XML_END);
		return reply.append(next < files.size() ? "0001" : "0000").append("  ").toString();
	}

	private static String encode(String value, boolean unicode) {
		return unicode ? new String(value.getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1) : value;
	}

	private static String value(String text, boolean unicode) {
		return unicode ? new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE) : text;
	}

	/** @return the DDM source of the Adabas file, SQL table or XML doctype a generateDdm request names */
	static List<String> generateDdm(Path root, JsonNode r) throws IOException, Session.Failure {
		int dbid = r.path("databaseId").asInt();
		int fnr = r.path("fileNumber").asInt();
		String source = r.path("source").asText();
		String table = r.path("table").asText();
		Path file = null;
		for (Path candidate : files(root, dbid, source.equals("ADABAS") ? "adabas" : source.equals("XML") ? "doctype" : "*")) {
			String name = baseName(candidate);
			boolean found = source.equals("ADABAS") ? name.equals(Integer.toString(fnr))
					: source.equals("XML") ? name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase(table)
					: name.equalsIgnoreCase(table) && candidate.toString().matches(".*\\.(table|view)");
			file = found ? candidate : file;
		}
		if (file == null) {
			throw new Session.Failure(3017, "There is no " + source + " " + (source.equals("ADABAS") ? "file " + fnr : table)
					+ " in database " + dbid + ".");
		}
		Path password = file.resolveSibling(fnr + ".password");
		if (source.equals("ADABAS") && Files.exists(password)
				&& !Files.readString(password).trim().equals(r.path("password").asText())) {
			throw new Session.Failure(3201, "Invalid adabas password for file " + fnr + " in database " + dbid + ".");
		}
		String[] parts = baseName(file).split("\\.");
		List<String> lines = new ArrayList<String>();
		lines.add(String.format("DB: %d FILE: %d - %s%s", dbid, fnr, String.join("-", parts).toUpperCase(Locale.ROOT),
				source.equals("ADABAS") ? "  DEFAULT SEQUENCE: " : ""));
		lines.add("TYPE: " + source);
		boolean xml = source.equals("XML");
		if (xml) {
			lines.add("COLLECTION: " + parts[0]);
			lines.add("DOCTYPE: " + parts[2]);
			lines.add("SCHEMA: " + parts[1]);
			lines.add("T L  Name                             F Leng       D Remark");
			lines.add("- -- -------------------------------- - ---------- - ------------------------");
		} else {
			lines.add("T L DB Name                              F Leng  S D Remark");
			lines.add("- - -- --------------------------------  - ----  - - --------------------");
		}
		for (JsonNode field : Store.MAPPER.readTree(file.toFile())) {
			boolean group = !field.hasNonNull("format");
			char type = field.path("type").asText(group ? "G" : " ").charAt(0);
			String format = field.path("format").asText(" ");
			String length = field.path("length").asText("");
			lines.add(xml ? String.format("%c %2d %-32s %s %-10s %s", type, field.path("level").asInt(), field.path("name").asText(),
					format, length, field.path("descriptor").asText(" "))
					: String.format("%c %d %-2s %-32s  %s %4s  %s %s", type, field.path("level").asInt(), field.path("db").asText(),
							field.path("name").asText(), format, length, field.path("suppression").asText(" "),
							field.path("descriptor").asText(" ")));
		}
		return lines;
	}
}
