/*
 * Turns one source string into tokens in a single left-to-right pass. tokenize looks at the
 * current character and hands off to a reader; each reader advances the shared pos and ends with
 * add, which cuts the image from start to pos and stamps it with line and column. Only the '\n'
 * branch advances line and lineStart. Unterminated constants are reported into the caller's
 * messages list, and since state is never reset, each source needs a new instance.
 */
package com.zallador.naturalone.natural.parser.tokenizer.internal;

import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.internal.EMsg;
import com.zallador.naturalone.natural.parser.internal.ISourceDescription;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalCommentToken;
import com.zallador.naturalone.natural.parser.internal.NaturalToken;
import com.zallador.naturalone.natural.parser.internal.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a Natural source into tokens: words (keywords and names), system variables, numbers,
 * string, hexadecimal, date and time constants, comments and special characters. Blanks and line
 * ends separate tokens and are not kept.
 */
public class NaturalTokenizer {

	private final String source;
	private final ISourceDescription sourceDescription;
	private final char decimalCharacter;
	private final List<NatMessages> messages;
	private final List<NaturalToken> tokens = new ArrayList<NaturalToken>();
	/**
	 * Offset of the next character to read; line counts the '\n' seen so far from zero, and
	 * lineStart is the offset after the last one, used for columns.
	 */
	private int pos;
	private int line;
	private int lineStart;

	/**
	 * @param source the source text
	 * @param sourceDescription where the source comes from
	 * @param decimalCharacter the decimal character of numbers (DC)
	 * @param messages receives the messages about what cannot be read
	 */
	public NaturalTokenizer(final String source, final ISourceDescription sourceDescription,
			final char decimalCharacter, final List<NatMessages> messages) {
		this.source = source;
		this.sourceDescription = sourceDescription;
		this.decimalCharacter = decimalCharacter;
		this.messages = messages;
	}

	/** @return the tokens of the source in order */
	public List<NaturalToken> tokenize() {
		final int length = source.length();
		while (pos < length) {
			final char c = source.charAt(pos);
			// Only '\n' ends a line; a '\r' falls to the whitespace branch, so CRLF and LF sources
			// get the same line numbers.
			if (c == '\n') {
				pos++;
				line++;
				lineStart = pos;
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '*' && isLineStart() && isCommentStar(pos + 1)) {
				comment();
			} else if (c == '/' && at(pos + 1) == '*') {
				comment();
			} else if (c == '\'' || c == '"') {
				string(pos, EAF.STRING_SINGLE_QUOTED, EAF.STRING_DOUBLE_QUOTED, EToken.T_STRING);
			} else if (isPrefixedConstant()) {
				prefixedConstant();
			} else if (Character.isDigit(c)) {
				number();
			} else if (c == '*' && Character.isLetter(at(pos + 1))) {
				final int start = pos;
				pos++;
				while (isWordChar(at(pos))) {
					pos++;
				}
				final String image = source.substring(start, pos);
				final EToken id = EToken.systemVariable(image);
				add(id != null ? id : EToken.T_SYSTEM_VARIABLE, EToken.S_IDENTIFIER, start, EAF.SYSTEM_VARIABLE);
			} else if (isWordStart(c) && (c != '+' || isWordChar(at(pos + 1)))) {
				word();
			} else {
				special();
			}
		}
		return tokens;
	}

	private char at(final int index) {
		// Returns '\0' past the end, which is neither letter, digit nor word character, so
		// look-aheads need no bounds test and every scanning loop stops there.
		return index < source.length() ? source.charAt(index) : '\0';
	}

	private boolean isLineStart() {
		for (int i = lineStart; i < pos; i++) {
			if (!Character.isWhitespace(source.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** A star that starts a line is a comment when a blank, a star or the line end follows. */
	private boolean isCommentStar(final int index) {
		final char next = at(index);
		return next == '\0' || next == '*' || next == ' ' || next == '\t' || next == '\r' || next == '\n';
	}

	private static boolean isWordStart(final char c) {
		return Character.isLetter(c) || c == '#' || c == '+' || c == '&' || c == '@' || c == '$' || c == '_';
	}

	private static boolean isWordChar(final char c) {
		return Character.isLetterOrDigit(c) || c == '#' || c == '-' || c == '_' || c == '@' || c == '$' || c == '&';
	}

	private void comment() {
		final int start = pos;
		while (pos < source.length() && source.charAt(pos) != '\n') {
			pos++;
		}
		int end = pos;
		// the line end is no part of the comment, its trailing blanks are ("* :CP " of the source header)
		while (end > start && source.charAt(end - 1) == '\r') {
			end--;
		}
		tokens.add(new NaturalCommentToken(source.substring(start, end), start, line, start - lineStart,
				sourceDescription));
	}

	private boolean isPrefixedConstant() {
		final char c = Character.toUpperCase(source.charAt(pos));
		final char next = at(pos + 1);
		if ((c == 'H' || c == 'D' || c == 'T' || c == 'E' || c == 'U') && (next == '\'' || next == '"')) {
			return true;
		}
		return c == 'U' && Character.toUpperCase(next) == 'H' && at(pos + 2) == '\'';
	}

	private void prefixedConstant() {
		final int start = pos;
		final char c = Character.toUpperCase(source.charAt(pos));
		// UH is handled before the switch, because the one-letter U case would take the 'H' for
		// the quote.
		if (c == 'U' && Character.toUpperCase(at(pos + 1)) == 'H') {
			pos += 2;
			string(start, EAF.STRING_UNICODE_HEXADECIMAL, EAF.STRING_UNICODE_HEXADECIMAL, EToken.T_UNICODE_STRING);
			return;
		}
		pos++;
		switch (c) {
		case 'H':
			string(start, EAF.STRING_HEXADECIMAL, EAF.STRING_HEXADECIMAL, EToken.T_HEX_STRING);
			break;
		case 'D':
			string(start, EAF.DATE, EAF.DATE, EToken.T_DATE);
			break;
		case 'T':
			string(start, EAF.TIME, EAF.TIME, EToken.T_TIME);
			break;
		case 'E':
			string(start, EAF.EXTENDED_DATE_TIME, EAF.EXTENDED_DATE_TIME, EToken.T_EXTENDED_DATE_TIME);
			break;
		default:
			string(start, EAF.STRING_UNICODE_SINGLE_QUOTED, EAF.STRING_UNICODE_DOUBLE_QUOTED, EToken.T_UNICODE_STRING);
			break;
		}
	}

	/**
	 * Reads a quoted constant starting at pos; start is where its prefix begins. A doubled quote
	 * stands for one quote. A constant that the line end cuts is reported.
	 */
	private void string(final int start, final EAF singleQuoted, final EAF doubleQuoted, final EToken id) {
		final char quote = source.charAt(pos);
		pos++;
		boolean closed = false;
		while (pos < source.length() && source.charAt(pos) != '\n') {
			if (source.charAt(pos) == quote) {
				// A doubled quote is skipped as a pair: in 'it''s' the scan jumps over '' and
				// closes at the last quote; the image keeps both quotes.
				if (at(pos + 1) == quote) {
					pos += 2;
					continue;
				}
				pos++;
				closed = true;
				break;
			}
			pos++;
		}
		// The token is added even when unclosed; the opening quote picks the single- or
		// double-quoted attribute, and every quoted constant also gets EAF.STRING.
		final NaturalToken token = add(id, EToken.S_CONSTANT, start, quote == '\'' ? singleQuoted : doubleQuoted);
		token.setAttribute(EAF.STRING);
		if (!closed) {
			// The reported range runs from the prefix to where the scan stopped: an unclosed 'abc
			// at the line end gives length 4.
			messages.add(new NatMessages(EMsg.NAT_E_0003_Unterminated_string, sourceDescription,
					new Position(start, pos - start, line, start - lineStart), new String[0]));
		}
	}

	private void number() {
		final int start = pos;
		while (Character.isDigit(at(pos))) {
			pos++;
		}
		// The fraction is joined only when a digit follows: with DC ',' both "1,5" and "3.14" are
		// one token, while "5." gives 5 and then a special '.'.
		if ((at(pos) == decimalCharacter || at(pos) == '.') && Character.isDigit(at(pos + 1))) {
			pos++;
			while (Character.isDigit(at(pos))) {
				pos++;
			}
		}
		// An exponent needs a digit after E or after its sign: for "2E-3" pos += 2 skips E and the
		// sign, then the loop reads 3. A bare "2E" is no exponent.
		if (Character.toUpperCase(at(pos)) == 'E' && (Character.isDigit(at(pos + 1))
				|| ((at(pos + 1) == '+' || at(pos + 1) == '-') && Character.isDigit(at(pos + 2))))) {
			pos += 2;
			while (Character.isDigit(at(pos))) {
				pos++;
			}
		}
		// Letters after the digits are absorbed with any following word characters, so "5X" is one
		// number token with the same id as a plain number.
		if (Character.isLetter(at(pos))) {
			// a repetition or positioning such as 5X or 10T, or a name that starts with a digit
			while (isWordChar(at(pos))) {
				pos++;
			}
			add(EToken.T_NUMBER, EToken.S_CONSTANT, start, EAF.NUMBER);
			return;
		}
		add(EToken.T_NUMBER, EToken.S_CONSTANT, start, EAF.NUMBER);
	}

	private void word() {
		final int start = pos;
		pos++;
		// C*name is the counter of a multiple-value field or periodic group: one name
		if ((source.charAt(start) == 'C' || source.charAt(start) == 'c') && at(pos) == '*' && isWordStart(at(pos + 1))) {
			pos++;
		}
		while (isWordChar(at(pos))) {
			pos++;
		}
		// a trailing hyphen belongs to the expression, not to the name
		while (pos - start > 1 && source.charAt(pos - 1) == '-') {
			pos--;
		}
		final String image = source.substring(start, pos);
		if (image.equalsIgnoreCase("TRUE") || image.equalsIgnoreCase("FALSE")) { //$NON-NLS-1$ //$NON-NLS-2$
			add(EToken.T_LOGICAL, EToken.S_CONSTANT, start, EAF.KEYWORD);
			return;
		}
		final EToken keyword = EToken.keyword(image);
		if (keyword != null) {
			add(keyword, EToken.S_KEYWORD, start, EAF.KEYWORD);
		} else {
			add(EToken.R_IDENTIFIER_REF, EToken.S_IDENTIFIER, start, EAF.IDENTIFIER);
		}
	}

	private void special() {
		final int start = pos;
		final char c = source.charAt(pos);
		final char next = at(pos + 1);
		pos++;
		// Only <=, <>, >=, :=, ** and ^= are read as two-character tokens; "< =" gives two tokens.
		if ((c == '<' && (next == '=' || next == '>')) || (c == '>' && next == '=') || (c == ':' && next == '=')
				|| (c == '*' && next == '*') || (c == '^' && next == '=')) {
			pos++;
		}
		add(EToken.T_SPECIAL, EToken.S_SPECIAL, start, null);
	}

	private NaturalToken add(final EToken id, final EToken tokenSetId, final int start, final EAF attribute) {
		// The image is cut from start to the current pos, so readers call this after advancing;
		// the column is start - lineStart, so offset 12 on a line starting at 10 gives column 2.
		final NaturalToken token = new NaturalToken(id, tokenSetId, source.substring(start, pos), start, line,
				start - lineStart, sourceDescription);
		if (attribute != null) {
			token.setAttribute(attribute);
		}
		tokens.add(token);
		return token;
	}
}
