/*
 * Answers utility 20 buffers from the rule files under FOLDER/.rules. call() pads the request to
 * the list length and dispatches on its first two characters. The reply is the same buffer with
 * counts, names or source lines and a return code written at fixed offsets, and the client asks
 * for the next page by sending the count back.
 */
package com.zallador.naturalone.ndvserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The Predict rules of the stand-in (utility 20), for the map editor's free and automatic rules:
 * the list of free rule names (function SF), the names of the automatic rules of a DDM field (SA)
 * and the source of a rule (GR). A real Natural reads them from Predict; the stand-in reads a file
 * per rule that holds its source: FOLDER/.rules/OWNER/NAME for a free rule,
 * FOLDER/.rules/.automatic/DDM/FIELD/NAME for an automatic rule of a DDM field.
 * The list takes the rules whose name and owner match the patterns of the request (* for any
 * characters; a blank pattern matches all); keywords are not kept.
 *
 * SF: the name pattern at 20 (32), the owner at 53 (32); the reply gives the count of names sent
 * so far at 287 (6), up to 100 names of 32 from 299 and the return code at 3499 (0 while more
 * follow, 3 on the last page). GR: the rule name at 20 (32); the reply gives the count of lines
 * sent so far at 67 (5), up to 50 lines of 76 (a line number of 4 and the text) from 73 and the
 * return code at 3873 (0, 3 on the last page, 9 for a rule that does not exist). SA: the DDM at 20
 * (32), the field at 52 (32); the reply gives the count of names sent so far at 90 (6), up to 100
 * names of 32 from 96 and the return code at 3296 (0 while more follow, 3 on the last page). A
 * request that carries a page back gets the next one.
 */
final class PredictUtility {

	private static final int LIST_LENGTH = 3504;
	private static final int LIST_END = 3499;
	private static final int SOURCE_END = 3873;
	private static final int SOURCE_LINES = 50;
	private static final int AUTOMATIC_END = 3296;
	private static final int AUTOMATIC_LENGTH = 3301;

	private PredictUtility() {
	}

	/** @return the reply to a buffer of utility 20, or null when it is no SF, SA or GR request */
	static byte[] call(Path root, byte[] request) throws IOException {
		String buffer = pad(new String(request, StandardCharsets.ISO_8859_1), LIST_LENGTH);
		if (buffer.startsWith("SF")) {
			return list(root, buffer).getBytes(StandardCharsets.ISO_8859_1);
		}
		if (buffer.startsWith("SA")) {
			return automatic(root, buffer).getBytes(StandardCharsets.ISO_8859_1);
		}
		if (buffer.startsWith("GR")) {
			return source(root, buffer).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private static String pad(String text, int length) {
		return String.format("%-" + length + "." + length + "s", text);
	}

	private static int number(String text) {
		String digits = text.trim();
		return digits.matches("\\d+") ? Integer.parseInt(digits) : 0;
	}

	/** @return the rule files of all owners, sorted by name */
	private static List<Path> rules(Path root) throws IOException {
		List<Path> rules = new ArrayList<Path>();
		for (Path owner : Store.children(root.resolve(".rules"), true)) {
			rules.addAll(Store.children(owner, false));
		}
		rules.sort((a, b) -> a.getFileName().compareTo(b.getFileName()));
		return rules;
	}

	private static String list(Path root, String buffer) throws IOException {
		String name = buffer.substring(20, 52).trim();
		String owner = buffer.substring(53, 85).trim();
		List<String> names = new ArrayList<String>();
		for (Path rule : rules(root)) {
			if (Store.matches(rule.getFileName().toString(), name) && Store.matches(rule.getParent().getFileName().toString(), owner)) {
				names.add(rule.getFileName().toString());
			}
		}
		int sent = number(buffer.substring(287, 293));
		int count = Math.min(names.size() - sent, (LIST_END - 299) / 32);
		StringBuilder reply = new StringBuilder(buffer.substring(0, 287)).append(String.format("%06d", sent + count)).append("      ");
		names.subList(sent, sent + count).forEach(rule -> reply.append(pad(rule, 32)));
		return pad(reply.toString(), LIST_END) + pad(sent + count < names.size() ? "0000" : "0003", LIST_LENGTH - LIST_END);
	}

	/** @return the automatic rule files of the DDM fields in folders DDM/FIELD under FOLDER/.rules/.automatic */
	private static List<Path> automaticRules(Path root, String ddm, String field) throws IOException {
		List<Path> rules = new ArrayList<Path>();
		for (Path file : Store.children(root.resolve(".rules").resolve(".automatic"), true)) {
			for (Path fieldFolder : Store.children(file, true)) {
				if (ddm == null || file.getFileName().toString().equalsIgnoreCase(ddm)
						&& fieldFolder.getFileName().toString().equalsIgnoreCase(field)) {
					rules.addAll(Store.children(fieldFolder, false));
				}
			}
		}
		return rules;
	}

	private static String automatic(Path root, String buffer) throws IOException {
		List<Path> rules = automaticRules(root, buffer.substring(20, 52).trim(), buffer.substring(52, 84).trim());
		int sent = number(buffer.substring(90, 96));
		int count = Math.min(rules.size() - sent, (AUTOMATIC_END - 96) / 32);
		StringBuilder reply = new StringBuilder(buffer.substring(0, 90)).append(String.format("%06d", sent + count));
		rules.subList(sent, sent + count).forEach(rule -> reply.append(pad(rule.getFileName().toString(), 32)));
		return pad(reply.toString(), AUTOMATIC_END) + pad(sent + count < rules.size() ? "0000" : "0003", AUTOMATIC_LENGTH - AUTOMATIC_END);
	}

	private static String source(Path root, String buffer) throws IOException {
		String name = buffer.substring(20, 52).trim();
		List<String> lines = null;
		List<Path> rules = rules(root);
		rules.addAll(automaticRules(root, null, null));
		for (Path rule : rules) {
			lines = rule.getFileName().toString().equalsIgnoreCase(name) ? Files.readAllLines(rule, StandardCharsets.UTF_8) : lines;
		}
		int sent = lines == null ? 0 : Math.min(number(buffer.substring(67, 72)), lines.size());
		int count = lines == null ? 0 : Math.min(lines.size() - sent, SOURCE_LINES);
		StringBuilder reply = new StringBuilder(buffer.substring(0, 67)).append(String.format("%05d ", sent + count));
		for (int i = sent; i < sent + count; i++) {
			reply.append(String.format("%04d%-72.72s", (i + 1) * 10, lines.get(i)));
		}
		return pad(reply.toString(), SOURCE_END) + (lines == null ? "0009" : sent + count < lines.size() ? "0000" : "0003");
	}
}
