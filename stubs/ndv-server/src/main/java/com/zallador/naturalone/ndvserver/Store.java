package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The folder the stand-in serves. A system file is a folder KIND_dbid_fnr under it, a library a
 * folder in that, an object a file NAME.EXT in the library (a DDM of a FDDM system file lies in the
 * system file folder itself). What a file cannot hold (the user who saved a source, whether and
 * when it was cataloged, its long name and programming mode) is kept per library in .objects.json.
 */
final class Store {

	static final ObjectMapper MAPPER = new ObjectMapper();

	Path root() {
		return root;
	}

	/** Object types of the server by file extension; any other extension is a resource (65536). */
	private static final String[][] TYPES = { { "NSG", "1" }, { "NSL", "2" }, { "NSA", "4" }, { "NSD", "8" },
			{ "NSP", "16" }, { "NSN", "32" }, { "NSM", "64" }, { "NSC", "128" }, { "NSS", "256" }, { "NSH", "512" },
			{ "NS4", "1024" }, { "NS3", "2048" }, { "NST", "4096" }, { "NS5", "8192" }, { "ERR", "32768" },
			{ "NS7", "524288" }, { "NS8", "2097152" } };

	static final int RESOURCE = 65536;

	private final Path root;
	/** Locked objects (system file/library/name) and the user who locked them. */
	final Map<String, String> locks = new HashMap<String, String>();

	Store(Path root) throws IOException {
		this.root = Files.createDirectories(root);
	}

	static int typeOf(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toUpperCase(Locale.ROOT);
		for (String[] type : TYPES) {
			if (type[0].equals(ext)) {
				return Integer.parseInt(type[1]);
			}
		}
		return RESOURCE;
	}

	static String extensionOf(int type) {
		for (String[] t : TYPES) {
			if (Integer.parseInt(t[1]) == type) {
				return t[0];
			}
		}
		return null;
	}

	static int kindOf(String folderName) {
		String prefix = folderName.substring(0, folderName.indexOf('_'));
		switch (prefix) {
		case "FNAT":
			return 1;
		case "FUSER":
			return 2;
		case "FSEC":
			return 4;
		case "FDIC":
			return 5;
		case "FDDM":
			return 6;
		default:
			return 3; // an inactive system file
		}
	}

	/** @return the system files: one node per folder KIND_dbid_fnr */
	synchronized List<ObjectNode> systemFiles() throws IOException {
		List<ObjectNode> files = new ArrayList<ObjectNode>();
		try (DirectoryStream<Path> folders = Files.newDirectoryStream(root)) {
			for (Path folder : folders) {
				String[] parts = folder.getFileName().toString().split("_");
				if (Files.isDirectory(folder) && parts.length == 3 && parts[1].matches("\\d+") && parts[2].matches("\\d+")) {
					files.add(MAPPER.createObjectNode().put("kind", kindOf(parts[0] + "_")).put("databaseId", Integer.parseInt(parts[1]))
							.put("fileNumber", Integer.parseInt(parts[2])).put("alias", parts[0]).put("location", folder.toString()));
				}
			}
		}
		files.sort((a, b) -> a.get("kind").asInt() - b.get("kind").asInt());
		return files;
	}

	/** @return the folder of a system file, or null when there is none with this id and number */
	synchronized Path systemFile(int databaseId, int fileNumber) throws IOException {
		for (ObjectNode file : systemFiles()) {
			if (file.get("databaseId").asInt() == databaseId && file.get("fileNumber").asInt() == fileNumber) {
				return Path.of(file.get("location").asText());
			}
		}
		return null;
	}

	static List<Path> children(Path folder, boolean directories) throws IOException {
		List<Path> children = new ArrayList<Path>();
		if (folder != null && Files.isDirectory(folder)) {
			try (DirectoryStream<Path> entries = Files.newDirectoryStream(folder)) {
				for (Path entry : entries) {
					if (Files.isDirectory(entry) == directories && !entry.getFileName().toString().startsWith(".")) {
						children.add(entry);
					}
				}
			}
		}
		children.sort(null);
		return children;
	}

	/** @return the file of an object of a library (by name without extension, or by the full file name for resources) */
	static Path objectFile(Path library, String name, int type) throws IOException {
		for (Path file : children(library, false)) {
			String fileName = file.getFileName().toString();
			int dot = fileName.lastIndexOf('.');
			String base = dot < 0 ? fileName : fileName.substring(0, dot);
			if ((base.equalsIgnoreCase(name) || fileName.equalsIgnoreCase(name))
					&& (type <= 0 || type == 131072 || typeOf(fileName) == type)) {
				return file;
			}
		}
		return null;
	}

	/** @return the metadata of the objects of a library (name to node) */
	static ObjectNode meta(Path library) throws IOException {
		Path file = library.resolve(".objects.json");
		return Files.exists(file) ? (ObjectNode) MAPPER.readTree(file.toFile()) : MAPPER.createObjectNode();
	}

	static void saveMeta(Path library, ObjectNode meta) throws IOException {
		MAPPER.writeValue(library.resolve(".objects.json").toFile(), meta);
	}

	/** @return the metadata of one object, added to the library's metadata when it has none yet */
	static ObjectNode entry(ObjectNode meta, String fileName) {
		return meta.has(fileName) ? (ObjectNode) meta.get(fileName) : meta.putObject(fileName);
	}

	static ObjectNode metaOf(Path library, String fileName) throws IOException {
		ObjectNode all = meta(library);
		return all.has(fileName) ? (ObjectNode) all.get(fileName) : MAPPER.createObjectNode();
	}

	static ObjectNode date(FileTime time) {
		LocalDateTime t = LocalDateTime.ofInstant(time.toInstant(), ZoneId.systemDefault());
		return MAPPER.createObjectNode().put("day", t.getDayOfMonth()).put("month", t.getMonthValue()).put("year", t.getYear())
				.put("hour", t.getHour()).put("minute", t.getMinute());
	}

	static ObjectNode date(long millis) {
		return date(FileTime.fromMillis(millis));
	}

	/** @return the time stamp of a source: when and by whom it was saved */
	static ObjectNode timeStamp(Path file) throws IOException {
		LocalDateTime t = LocalDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneId.systemDefault());
		return MAPPER.createObjectNode().put("year", t.getYear()).put("month", t.getMonthValue()).put("day", t.getDayOfMonth())
				.put("hour", t.getHour()).put("minute", t.getMinute()).put("second", t.getSecond())
				.put("user", metaOf(file.getParent(), file.getFileName().toString()).path("user").asText(""));
	}

	/** @return the directory entry of an object as the client's IPalTypeObject reads it (a resource has kind 16) */
	static ObjectNode object(Path file, int databaseId, int fileNumber) throws IOException {
		String fileName = file.getFileName().toString();
		int type = typeOf(fileName);
		int dot = fileName.lastIndexOf('.');
		String name = type == RESOURCE || dot < 0 ? fileName : fileName.substring(0, dot);
		ObjectNode meta = metaOf(file.getParent(), fileName);
		// an object without a long name (a program's upload sends an empty one) is listed under its name
		String longName = meta.path("longName").asText("");
		ObjectNode object = MAPPER.createObjectNode().put("name", name).put("longName", longName.isEmpty() ? name : longName)
				.put("type", type).put("kind", type == RESOURCE ? 16 : meta.has("gpDate") ? 3 : 1).put("databaseId", databaseId).put("fileNumber", fileNumber)
				.put("codePage", meta.path("codePage").asText("")).put("sourceSize", (int) Files.size(file))
				.put("sourceUser", meta.path("user").asText("")).put("structured", meta.path("structured").asBoolean(true))
				.put("linkedDdm", false);
		object.set("sourceDate", date(Files.getLastModifiedTime(file)));
		object.set("accessDate", date(Files.readAttributes(file, BasicFileAttributes.class).lastAccessTime()));
		if (meta.has("gpDate")) {
			object.put("gpUser", meta.get("gpUser").asText()).put("gpSize", meta.get("gpSize").asInt());
			object.set("gpDate", date(meta.get("gpDate").asLong()));
		} else {
			object.put("gpUser", "").put("gpSize", 0);
		}
		return object;
	}

	/** @return true when the name matches the filter (* for any characters, ? for one; case ignored) */
	static boolean matches(String name, String filter) {
		if (filter == null || filter.isEmpty()) {
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : filter.toUpperCase(Locale.ROOT).toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return name.toUpperCase(Locale.ROOT).matches(regex.toString());
	}
}
