/*
 * Finds, parses, strips and writes the header block, keeping all values in one
 * NaturalSourceHeaderDefaultData seeded from the defaults provider. A header counts only when a
 * start-tag comment line is later followed by an end-tag comment line. Parsing fills the data and
 * records the block's size, position and line count through setRead. addHeader always writes a
 * fresh block built from the data at the top and drops any existing block, so parse or readHeader
 * first to keep the values the source held.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader;

import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderDefaultsProvider;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderDefaultData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the header kept in the first lines of a Natural source file:
 * 
 * <pre>
 * * &gt;Natural Source Header 000000
 * * :Mode S
 * * :CP ISO_8859-1:1987
 * * :LineIncrement 10
 * * &lt;Natural Source Header
 * </pre>
 * 
 * The number behind the opening tag holds flags; 1 marks a read-only source. Further keys are
 * NatName, SubstitutionChar, UserID, Date (yyyyMMdd) and Time (HHmmss), written only when set. A
 * header in "/*" comments is read as well.
 */
public class NaturalSourceHeader implements INaturalSourceHeader {

	private static final String HEADER_START = ">Natural Source Header"; //$NON-NLS-1$
	private static final String HEADER_END = "<Natural Source Header"; //$NON-NLS-1$
	private static final String PREFIX = "* "; //$NON-NLS-1$
	private static final String MODE = "Mode"; //$NON-NLS-1$
	private static final String CP = "CP"; //$NON-NLS-1$
	private static final String LINE_INCREMENT = "LineIncrement"; //$NON-NLS-1$
	private static final String NAT_NAME = "NatName"; //$NON-NLS-1$
	private static final String SUBSTITUTION_CHAR = "SubstitutionChar"; //$NON-NLS-1$
	private static final String USER_ID = "UserID"; //$NON-NLS-1$
	private static final String DATE = "Date"; //$NON-NLS-1$
	private static final String TIME = "Time"; //$NON-NLS-1$

	/**
	 * The one data object behind every call on this header; parseHeader overwrites only the keys
	 * it finds, so values from the provider or an earlier parse survive.
	 */
	private final NaturalSourceHeaderDefaultData headerData;

	public NaturalSourceHeader(final INaturalSourceHeaderDefaultsProvider defaultsProvider) {
		headerData = new NaturalSourceHeaderDefaultData(defaultsProvider);
	}

	public INaturalSourceHeaderData getHeaderData() {
		return headerData;
	}

	/**
	 * Returns the trimmed comment body, for example ":Mode S" for "  * :Mode S", or null for a
	 * line that is no comment.
	 */
	private static String getCommentText(final String line) {
		final String text = line.trim();
		if (text.startsWith("/*")) { //$NON-NLS-1$
			return text.substring(2).trim();
		}
		return text.startsWith("*") ? text.substring(1).trim() : null; //$NON-NLS-1$
	}

	/**
	 * Falls back to the start line recorded by the last parse, so after extractHeader it still
	 * reports where the header stood.
	 */
	public int getStartLine(final String[] sourceLines) {
		final int start = findStartLine(sourceLines);
		return start >= 0 ? start : headerData.getStartLine();
	}

	private static int findStartLine(final String[] sourceLines) {
		for (int i = 0; i < sourceLines.length; i++) {
			final String text = getCommentText(sourceLines[i]);
			if (text != null && text.startsWith(HEADER_START)) {
				// Only the first start tag is considered; if no end tag follows it, the source
				// counts as having no header even when a later start tag would have one.
				return getEndLine(sourceLines, i) >= 0 ? i : -1;
			}
		}
		return -1;
	}

	private static int getEndLine(final String[] sourceLines, final int startLine) {
		for (int i = startLine + 1; i < sourceLines.length; i++) {
			final String text = getCommentText(sourceLines[i]);
			if (text != null && text.startsWith(HEADER_END)) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasHeader(final String[] sourceLines) {
		return findStartLine(sourceLines) >= 0;
	}

	/**
	 * Values the header does not name keep their setting; the header size counts one separator
	 * character a line.
	 */
	public void parseHeader(final String[] sourceLines) {
		final int start = findStartLine(sourceLines);
		if (start < 0) {
			return;
		}
		final int end = getEndLine(sourceLines, start);
		// The text after the start tag, for example "000001".
		final String flags = getCommentText(sourceLines[start]).substring(HEADER_START.length()).trim();
		// These start empty, so a header without these keys clears values an earlier read left,
		// unlike the other keys.
		String userID = ""; //$NON-NLS-1$
		String date = ""; //$NON-NLS-1$
		String time = ""; //$NON-NLS-1$
		// Counts the tag lines with one separator each; for example, tag lines of 30 and 25
		// characters give 57 before the body lines are added.
		int headerSize = sourceLines[start].length() + 1 + sourceLines[end].length() + 1;
		for (int i = start + 1; i < end; i++) {
			headerSize += sourceLines[i].length() + 1;
			final String text = getCommentText(sourceLines[i]);
			// Lines inside the block that are not ":" comments add to the size but are otherwise
			// ignored.
			if (text == null || !text.startsWith(":")) { //$NON-NLS-1$
				continue;
			}
			// The key ends at the first blank: ":CP ISO_8859-1:1987" gives key "CP" and value
			// "ISO_8859-1:1987"; a key with no blank gets an empty value.
			final int blank = text.indexOf(' ');
			final String key = blank < 0 ? text.substring(1) : text.substring(1, blank);
			final String value = blank < 0 ? "" : text.substring(blank + 1).trim(); //$NON-NLS-1$
			if (key.equals(MODE)) {
				// Any Mode other than R in either letter case, an empty one included, means
				// structured.
				headerData.setStructured(!value.equalsIgnoreCase("R")); //$NON-NLS-1$
			}
			else if (key.equals(CP)) {
				headerData.setCodepage(value);
			}
			else if (key.equals(LINE_INCREMENT) && value.matches("\\d+")) { //$NON-NLS-1$
				headerData.setLineIncrement(Integer.parseInt(value));
			}
			else if (key.equals(NAT_NAME)) {
				headerData.setName(value);
			}
			else if (key.equals(SUBSTITUTION_CHAR) && value.length() == 1) {
				headerData.setSubstitutionChar(value.charAt(0));
			}
			else if (key.equals(USER_ID)) {
				userID = value;
			}
			else if (key.equals(DATE)) {
				date = value;
			}
			else if (key.equals(TIME)) {
				time = value;
			}
		}
		// The lowest bit of the decimal flags marks read-only: "000001" and "000003" are
		// read-only, "000002" is not, and non-digit flags give false.
		final boolean readOnly = flags.matches("\\d+") && (Integer.parseInt(flags) & 1) != 0; //$NON-NLS-1$
		// The line count includes both tags; a header on indexes 0 to 4 gives 5.
		headerData.setRead(userID, date, time, readOnly, headerSize, start, end - start + 1);
	}

	public String[] extractHeader(final String[] sourceLines, final boolean renConst) {
		final int start = findStartLine(sourceLines);
		if (start < 0) {
			// Without a header the caller gets the very array it passed in, not a copy.
			return sourceLines;
		}
		parseHeader(sourceLines);
		final List<String> lines = new ArrayList<String>(Arrays.asList(sourceLines));
		// Removes the start tag through the end tag inclusive; the other lines keep their order.
		lines.subList(start, getEndLine(sourceLines, start) + 1).clear();
		return lines.toArray(new String[0]);
	}

	public String[] addHeader(final String[] sourceLines) {
		// The header goes first and any existing block is removed wherever it stood, so a header
		// found below leading lines moves to the top.
		final List<String> lines = new ArrayList<String>(Arrays.asList(getHeaderLines(headerData)));
		final int start = findStartLine(sourceLines);
		final List<String> source = new ArrayList<String>(Arrays.asList(sourceLines));
		if (start >= 0) {
			source.subList(start, getEndLine(sourceLines, start) + 1).clear();
		}
		lines.addAll(source);
		return lines.toArray(new String[0]);
	}

	public String[] addHeader(final String[] sourceLines, final boolean renConst) {
		return addHeader(sourceLines);
	}

	/**
	 * The header lines for the given data.
	 */
	public String[] getHeaderLines(final INaturalSourceHeaderData data) {
		final List<String> lines = new ArrayList<String>();
		// The flags are written as six digits, only 1 or 0, so other bits read from a header are
		// not written back; for example "* >Natural Source Header 000001".
		lines.add(PREFIX + HEADER_START + " " + String.format("%06d", data.isReadOnly() ? 1 : 0)); //$NON-NLS-1$ //$NON-NLS-2$
		lines.add(PREFIX + ":" + MODE + " " + (data.isStructured() ? "S" : "R")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		lines.add(PREFIX + ":" + CP + " " + data.getCodepage()); //$NON-NLS-1$ //$NON-NLS-2$
		lines.add(PREFIX + ":" + LINE_INCREMENT + " " + data.getLineIncrement()); //$NON-NLS-1$ //$NON-NLS-2$
		addKey(lines, NAT_NAME, data.getName());
		// The key is written only when the character differs from the class default, so a provider
		// default other than that is written into every header.
		if (data.getSubstitutionChar() != NaturalSourceHeaderDefaultData.getDefaultSubstitutionChar()) {
			addKey(lines, SUBSTITUTION_CHAR, String.valueOf(data.getSubstitutionChar()));
		}
		addKey(lines, USER_ID, data.getUserID());
		addKey(lines, DATE, data.getDate());
		addKey(lines, TIME, data.getTime());
		lines.add(PREFIX + HEADER_END);
		return lines.toArray(new String[0]);
	}

	/**
	 * Null or empty values are left out, so a header without name, user, date or time has only the
	 * four fixed keys.
	 */
	private static void addKey(final List<String> lines, final String key, final String value) {
		if (value != null && !value.isEmpty()) {
			lines.add(PREFIX + ":" + key + " " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A file that cannot be read, or has no header, leaves the header data as it is (a file without
	 * header keeps it initial, so the builder's first parse adds one).
	 */
	public void readHeader(final String path) {
		try {
			// ISO-8859-1 maps every byte to a character, so the lines can be read whatever the
			// file's encoding; a missing or unreadable file throws IOException, which the catch
			// ignores.
			parseHeader(Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1).toArray(new String[0]));
		} catch (IOException e) {
			// no header to read
		}
	}
}
