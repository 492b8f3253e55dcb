/*
 * Re-indents Natural source line by line while keeping a stack of open blocks. Each line is
 * trimmed and classified by its first statement word through EStructTokenList. It is then written
 * at the level in force and scanned for closers further on, which change the level of the lines
 * that follow. The level always equals the sum of the levels of the blocks on the stack. The
 * settings inc, sourceLineLength and comments are read on each doStruct call.
 */
package com.zallador.naturalone.natural.auxiliary.tools.struct;

import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Indents a Natural source by its blocks: each statement inside IF, DECIDE, FOR, READ, DEFINE
 * DATA, a subroutine and the other blocks of {@link EStructTokenList} moves one indentation step
 * to the right. Dividing statements (ELSE, the VALUE and NONE clauses of DECIDE) stand one step
 * to the left of their block; data definitions move by their level number. In reporting mode
 * only DO/DOEND and DEFINE DATA open blocks, since loops and IF are not closed by statements
 * there. The line count and line separators of the source stay.
 */
public class NaturalStruct {

	/**
	 * Number of spaces per indentation level.
	 */
	private int inc = 2;
	/**
	 * Indentation is cut short so that an indented line does not exceed this length.
	 */
	private int sourceLineLength = 72;
	/** 'Y' indents comment lines, 'N' leaves them as they are, 'L' moves them to the left margin. */
	private char comments = 'Y';

	/** An open block: its opener and the line it starts at. */
	private static final class Block {
		private final EStructTokenList opener;
		/**
		 * Zero-based line index; error messages print it one higher.
		 */
		private final int line;

		private Block(final EStructTokenList opener, final int line) {
			this.opener = opener;
			this.line = line;
		}
	}

	public void setInc(final int inc) {
		this.inc = inc;
	}

	public void setSourceLineLength(final int sourceLineLength) {
		this.sourceLineLength = sourceLineLength;
	}

	public void setComments(final char comments) {
		this.comments = comments;
	}

	/**
	 * Structures the given source.
	 * 
	 * @param scope 'G' for the whole source, the only scope the callers use
	 * @param programmingMode structured or reporting mode
	 * @param source the Natural source
	 * @return the indented source
	 * @throws NaturalStructException when a block is closed by the wrong statement or left open
	 */
	public String doStruct(final char scope, final EProgrammingMode programmingMode, final String source)
			throws NaturalStructException {
		final boolean structured = programmingMode != EProgrammingMode.REPORTING_MODE;
		// A single CRLF anywhere makes every line of the result end with CRLF.
		final String separator = source.contains("\r\n") ? "\r\n" : "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		// The limit -1 keeps trailing empty strings, so a source that ends in a line break still
		// ends in one.
		final String[] lines = source.split("\r?\n", -1); //$NON-NLS-1$
		final Deque<Block> blocks = new ArrayDeque<Block>();
		final StringBuilder result = new StringBuilder();
		int level = 0;

		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			if (lineIndex > 0) {
				result.append(separator);
			}
			final String text = lines[lineIndex].trim();
			// Blank lines come back empty and lose any spaces they held; the separator has already
			// been written.
			if (text.isEmpty()) {
				continue;
			}
			if (text.startsWith("*") || text.startsWith("/*")) { //$NON-NLS-1$ //$NON-NLS-2$
				result.append(comments == 'N' ? lines[lineIndex] : comments == 'L' ? text : indent(level, text));
				continue;
			}

			final String[] words = getWords(text);
			// A leading label such as R1. is skipped: R1. READ EMPLOYEES gives the words R1, READ,
			// EMPLOYEES, and matching starts at READ.
			int start = words.length > 1 && text.matches("[A-Za-z#][\\w#-]*\\.\\s.*") ? 1 : 0; //$NON-NLS-1$
			final EStructTokenList first = words.length > start ? EStructTokenList.findByWords(words, start) : null;
			int lineLevel = level;

			// A closer stands at the level that remains after its block is removed. start moves
			// past the closer so the scan below does not close a second block with it.
			if (first != null && first.isCloser() && closes(blocks, first, structured, lineIndex)) {
				level = popBlocks(blocks, first);
				lineLevel = level;
				start++;
			}
			else if (first != null && first.isDivider() && !blocks.isEmpty() && divides(blocks.peek().opener, first)) {
				// A divider counts only inside the block it belongs to. With an IF opened at level
				// 1, its body sits at level 2 and its ELSE at level 1.
				lineLevel = level - 1;
			}
			else if (first != null && first.isOpener() && opensBlock(first, structured)
					&& !(first == EStructTokenList.READ_WORK && Arrays.asList(words).contains("ONCE"))) { //$NON-NLS-1$
				// A READ WORK line containing ONCE never reaches this branch, so it expects no
				// END-WORK. The opener line itself keeps the outer level; only the lines after it
				// move.
				blocks.push(new Block(first, lineIndex));
				level += first.getLevels();
				// Skipping the opener's words keeps the scan below from reading them again.
				start += first.getToken().split(" ").length; //$NON-NLS-1$
			}
			else if (isInDataDefinition(blocks) && words.length > 0 && words[0].matches("\\d+")) { //$NON-NLS-1$
				// Inside DEFINE DATA, a line that starts with a level number moves by that number
				// less one: 1 #GROUP stays, 2 #FIELD moves one level and 3 #SUB moves two.
				lineLevel += Math.max(0, Integer.parseInt(words[0]) - 1);
			}
			result.append(indent(lineLevel, text));

			// Closers further on in the line, as in "IF #A = 1 IGNORE END-IF".
			for (int i = start; i < words.length; i++) {
				// Only closers, and in reporting mode DO, are taken from later positions in a
				// line. They affect only the lines that follow, since this line is already
				// written. In structured mode, a closer that does not close the innermost block
				// throws here too.
				final EStructTokenList token = EStructTokenList.findByWords(words, i);
				if (token != null && token.isCloser() && closes(blocks, token, structured, lineIndex)) {
					level = popBlocks(blocks, token);
				}
				else if (!structured && token == EStructTokenList.DO) {
					blocks.push(new Block(token, lineIndex));
					level += token.getLevels();
				}
			}
		}
		if (!blocks.isEmpty()) {
			final Block open = blocks.peek();
			throw new NaturalStructException(open.opener.getToken() + " in line " + (open.line + 1) //$NON-NLS-1$
					+ " is not closed by " + open.opener.getCloser()); //$NON-NLS-1$
		}
		return result.toString();
	}

	private String indent(final int level, final String text) {
		// For example, level 3 with inc 2 gives 6 spaces, but a 70-character statement with line
		// length 72 gets only 2. A statement at or over the length gets none, and negative levels
		// count as 0.
		final int room = Math.max(0, sourceLineLength - text.length());
		final int width = Math.min(Math.max(0, level) * inc, room);
		final StringBuilder line = new StringBuilder();
		for (int i = 0; i < width; i++) {
			line.append(' ');
		}
		return line.append(text).toString();
	}

	/**
	 * The words of a line in upper case, without strings and a trailing comment.
	 */
	private static String[] getWords(final String text) {
		final StringBuilder code = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// Inside a string every character is dropped up to the matching quote; an unclosed
			// quote drops the rest of the line.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			}
			else if (c == '\'' || c == '"') {
				quote = c;
				// The opening quote becomes a blank so the words around a string stay apart, and
				// words inside strings such as 'END-IF' never count as statements.
				code.append(' ');
			}
			else if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
				break;
			}
			else {
				// All other characters become blanks, so #A:=1 yields #A and 1, and R1. yields R1.
				code.append(Character.isLetterOrDigit(c) || c == '-' || c == '#' || c == '_' ? Character.toUpperCase(c) : ' ');
			}
		}
		final List<String> words = new ArrayList<String>();
		for (final String word : code.toString().trim().split("\\s+")) { //$NON-NLS-1$
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words.toArray(new String[0]);
	}

	private static boolean opensBlock(final EStructTokenList opener, final boolean structured) {
		return structured || opener == EStructTokenList.DO || opener == EStructTokenList.DEFINE_DATA;
	}

	private static boolean divides(final EStructTokenList opener, final EStructTokenList divider) {
		if (divider == EStructTokenList.ELSE) {
			return opener == EStructTokenList.IF;
		}
		return opener == EStructTokenList.DECIDE;
	}

	private static boolean isInDataDefinition(final Deque<Block> blocks) {
		return !blocks.isEmpty() && blocks.peek().opener == EStructTokenList.DEFINE_DATA;
	}

	/**
	 * True when the closer ends the innermost block (END-ALL: any loop). In reporting mode a
	 * closer of a block that was not opened is ignored; in structured mode it is an error.
	 */
	private static boolean closes(final Deque<Block> blocks, final EStructTokenList closer, final boolean structured,
			final int lineIndex) throws NaturalStructException {
		if (closer == EStructTokenList.END_ALL) {
			// END-ALL closes whenever any block is open and is ignored otherwise.
			return !blocks.isEmpty();
		}
		// A closer matches by text: END-FOR closes only when FOR, whose closer is END-FOR, is the
		// innermost block.
		if (!blocks.isEmpty() && closer.getToken().equals(blocks.peek().opener.getCloser())) {
			return true;
		}
		if (!structured) {
			return false;
		}
		final String open = blocks.isEmpty() ? "no block" : blocks.peek().opener.getToken() + " in line " //$NON-NLS-1$ //$NON-NLS-2$
				+ (blocks.peek().line + 1);
		throw new NaturalStructException(closer.getToken() + " in line " + (lineIndex + 1) + " does not close " + open); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Removes the closed blocks and returns the level that remains. END-ALL closes the blocks of
	 * the innermost subroutine or function, or all of them.
	 */
	private static int popBlocks(final Deque<Block> blocks, final EStructTokenList closer) {
		if (closer == EStructTokenList.END_ALL) {
			// The innermost DEFINE SUBROUTINE or DEFINE FUNCTION stays open; when one is on top,
			// END-ALL removes nothing.
			while (!blocks.isEmpty() && blocks.peek().opener != EStructTokenList.DEFINE_SUBROUTINE
					&& blocks.peek().opener != EStructTokenList.DEFINE_FUNCTION) {
				blocks.pop();
			}
		}
		else {
			blocks.pop();
		}
		// The level is recomputed as the sum over the remaining blocks; for example, DECIDE and IF
		// left open give 2 + 1 = 3.
		int level = 0;
		for (final Block block : blocks) {
			level += block.opener.getLevels();
		}
		return level;
	}
}
