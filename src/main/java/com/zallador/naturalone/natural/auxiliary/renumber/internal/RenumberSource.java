/*
 * Strips the fixed-width line-number prefix from Natural source lines and can rewrite references
 * such as "(0100)" into labels. removeLineNumbers maps each four-digit prefix to its line index
 * and collects the indexes referenced outside comments. It then gives each one either the label
 * already on that statement or a new one built from the IInsertLabels format. Finally it rewrites
 * the references through replaceReferences and places the new labels. isCommentedReference decides
 * for every reference whether it is left alone.
 */
package com.zallador.naturalone.natural.auxiliary.renumber.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Removes the line numbers of a Natural source. References to line numbers, such as
 * "ESCAPE BOTTOM (0100)", can be replaced by labels on the referenced statements.
 */
public final class RenumberSource {

	/**
	 * Exactly four digits in parentheses; group 1 is looked up as a line-number string, so "(100)"
	 * or "(01000)" are not references.
	 */
	private static final Pattern LINE_REFERENCE = Pattern.compile("\\((\\d{4})\\)"); //$NON-NLS-1$
	/**
	 * Matches a line whose first word ends in a period, such as "  R1. READ ...", or that is only
	 * such a label; group 2 is the label with its period, which references are rewritten to.
	 */
	private static final Pattern STATEMENT_LABEL = Pattern.compile("^(\\s*)([A-Za-z#][\\w#-]*\\.)(\\s.*|)$"); //$NON-NLS-1$

	private RenumberSource() {
	}

	/**
	 * True when the line has a reference to a line number, such as "(0100)", at the given
	 * position.
	 */
	public static boolean isLineReference(final int position, final String line) {
		if (position < 0 || position >= line.length()) {
			return false;
		}
		final Matcher matcher = LINE_REFERENCE.matcher(line);
		// find(position) searches from the position onward; requiring start() == position means a
		// reference found later in the line does not count.
		return matcher.find(position) && matcher.start() == position;
	}

	/**
	 * True when the given position of the line lies in a comment, or in a text constant unless
	 * references in constants are renumbered as well.
	 */
	public static boolean isCommentedReference(final int position, final String line, final boolean renConst) {
		final String text = line.trim();
		if (text.startsWith("*") || text.startsWith("/*")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		char quote = 0;
		for (int i = 0; i < position && i < line.length(); i++) {
			final char c = line.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			}
			else if (c == '\'' || c == '"') {
				quote = c;
			}
			else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '*') {
				return true;
			}
		}
		return quote != 0 && !renConst;
	}

	/**
	 * Removes the line number in front of each line and, when labels are wanted, replaces the
	 * references to line numbers of this source by labels.
	 * 
	 * @param source the lines, each starting with its line number
	 * @param replaceReferences false to leave references as they are
	 * @param renConst true to replace references in text constants as well
	 * @param numberLength the characters in front of each line, the line number with its blank
	 * @param firstLabelCount the number of the first label
	 * @param insertLabels whether and how labels are inserted
	 * @return the lines without line numbers
	 */
	public static String[] removeLineNumbers(final List<StringBuffer> source, final boolean replaceReferences,
			final boolean renConst, final int numberLength, final int firstLabelCount, final IInsertLabels insertLabels) {
		final List<String> lines = new ArrayList<String>();
		final Map<String, Integer> lineOfNumber = new HashMap<String, Integer>();
		for (final StringBuffer line : source) {
			// A line is referenceable only when its first four characters are digits. Every line
			// still loses numberLength characters, so with 5, "0100 WRITE" becomes "WRITE". A
			// repeated number maps to its last line.
			final String number = line.substring(0, Math.min(4, line.length()));
			if (number.matches("\\d{4}")) { //$NON-NLS-1$
				lineOfNumber.put(number, lines.size());
			}
			lines.add(line.substring(Math.min(numberLength, line.length())));
		}
		// Without labels only the prefixes are removed and references keep their digits.
		if (!replaceReferences || insertLabels == null || !insertLabels.isInsertLabels()) {
			return lines.toArray(new String[0]);
		}

		// the referenced lines in source order, with the label each one gets
		final TreeMap<Integer, String> labels = new TreeMap<Integer, String>();
		for (final String line : lines) {
			final Matcher matcher = LINE_REFERENCE.matcher(line);
			while (matcher.find()) {
				final Integer target = lineOfNumber.get(matcher.group(1));
				if (target != null && !isCommentedReference(matcher.start(), line, renConst)) {
					// Each target is recorded once with no label yet, however often it is
					// referenced; references to numbers that no line carries are left as they are.
					labels.put(target, null);
				}
			}
		}
		// Labels are numbered in source order of their targets, and only newly made labels use up
		// a count. Example: firstLabelCount 1, format "LABEL{count}", targets at index 3 and 7,
		// where index 3 reads "R1. READ ...": index 3 keeps "R1." and index 7 gets "LABEL1.".
		int count = firstLabelCount;
		for (final Map.Entry<Integer, String> entry : labels.entrySet()) {
			final Matcher existing = STATEMENT_LABEL.matcher(lines.get(entry.getKey()));
			if (existing.matches()) {
				entry.setValue(existing.group(2));
			}
			else {
				// The period makes the new label read like a statement label, and a reference then
				// becomes "(LABEL1.)".
				entry.setValue(insertLabels.getLabelFormat().replace("{count}", String.valueOf(count++)) + "."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++) {
			String line = replaceReferences(lines.get(i), lineOfNumber, labels, renConst);
			final String label = labels.get(i);
			// A line that already starts with a label got that label as its value, so it is not
			// labelled a second time.
			if (label != null && !STATEMENT_LABEL.matcher(line).matches()) {
				int textStart = 0;
				while (textStart < line.length() && Character.isWhitespace(line.charAt(textStart))) {
					textStart++;
				}
				final String indent = line.substring(0, textStart);
				// With a new line, the label gets the statement's indentation on a line of its
				// own, so the result has more lines than the input. Otherwise "  WRITE X" becomes
				// "  LABEL1. WRITE X".
				if (insertLabels.isCreateNewLine()) {
					result.add(indent + label);
				}
				else {
					line = indent + label + " " + line.trim(); //$NON-NLS-1$
				}
			}
			result.add(line);
		}
		return result.toArray(new String[0]);
	}

	/**
	 * Rebuilds the line, copying the text between references and swapping each qualifying one for
	 * "(label)". A reference whose target has no label, or that lies in a comment or an excluded
	 * constant, keeps its digits. Positions are checked against the same unchanged line, so they
	 * stay aligned.
	 */
	private static String replaceReferences(final String line, final Map<String, Integer> lineOfNumber,
			final Map<Integer, String> labels, final boolean renConst) {
		final StringBuilder result = new StringBuilder();
		final Matcher matcher = LINE_REFERENCE.matcher(line);
		int end = 0;
		while (matcher.find()) {
			final Integer target = lineOfNumber.get(matcher.group(1));
			if (target != null && labels.get(target) != null && !isCommentedReference(matcher.start(), line, renConst)) {
				result.append(line, end, matcher.start()).append('(').append(labels.get(target)).append(')');
				end = matcher.end();
			}
		}
		// Appends the tail after the last replaced reference; when nothing was replaced the whole
		// line comes back unchanged.
		return result.append(line.substring(end)).toString();
	}
}
