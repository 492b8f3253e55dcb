/*
 * Splits a line into segments so that each one can be passed to BidiBase.reorder separately, and
 * offers static whole-text reordering for the stored visual orders. lineToTokens fills the
 * tokenList field and reorderedTokensToLine then reads it, so the list always holds the last line
 * parsed and one instance handles one line at a time. The parser mode set beforehand decides how
 * the line is split and whether quotes and comment starts are held in place.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.text.Bidi;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a Natural source line into segments that are reordered on their own, so that right-to-left
 * text inside a string literal or a comment does not move the code around it. Also converts text
 * between logical and visual order.
 */
public class BidiSegmentParser {

    /** Source mode: string literals, comments, words and delimiters are segments of their own. */
    public static final int PARSER_MODE_SOURCE = 1;
    /** Text mode: the line is split at blanks only. */
    public static final int PARSER_MODE_TEXT = 2;

    /**
     * Starts in source mode; tokenEnd applies the source rules to any value other than
     * PARSER_MODE_TEXT.
     */
    private int parserMode = PARSER_MODE_SOURCE;
    /**
     * Reused across calls: lineToTokens clears and refills it.
     */
    private final List<BidiSegmentToken> tokenList = new ArrayList<BidiSegmentToken>();

    public int getParserMode() {
        return parserMode;
    }

    public void setParserMode(int parserMode) {
        this.parserMode = parserMode;
    }

    /**
     * @return the segments of the line last passed to {@link #lineToTokens(String)}
     */
    public List<BidiSegmentToken> getTokenList() {
        // Returns the live list, so a caller holding it sees it change on the next parse.
        return tokenList;
    }

    /**
     * Splits the line into segments, which {@link #getTokenList()} returns afterwards.
     *
     * @param line the source line
     */
    public void lineToTokens(String line) {
        // The list is cleared first, so a null line leaves it empty.
        tokenList.clear();
        if (line == null) {
            return;
        }
        int length = line.length();
        int start = 0;
        // Each segment starts where the previous one ended, so the segments cover the whole line
        // with no gaps. tokenEnd always advances at least one character, so the loop ends.
        while (start < length) {
            int end = tokenEnd(line, start);
            // For the line WRITE "AB" the segments are WRITE at 0, the blank at 5 and "AB" at 6.
            tokenList.add(new BidiSegmentToken(start, line.substring(start, end)));
            start = end;
        }
    }

    /**
     * Returns the exclusive end of the segment that begins at start. A character that matches no
     * branch, such as '=' or '(', forms a one-character segment.
     */
    private int tokenEnd(String line, int start) {
        int length = line.length();
        char c = line.charAt(start);
        int end = start + 1;
        // A run of whitespace is one segment in both modes.
        if (Character.isWhitespace(c)) {
            while (end < length && Character.isWhitespace(line.charAt(end))) {
                end++;
            }
        }
        else if (parserMode == PARSER_MODE_TEXT) {
            while (end < length && !Character.isWhitespace(line.charAt(end))) {
                end++;
            }
        }
        else if (c == '\'' || c == '"') {
            // A string literal runs to its closing quote, or to the end of the line.
            int close = line.indexOf(c, end);
            // The search starts after the opening quote. A doubled quote such as 'it''s' ends one
            // literal at the first quote of the pair, so 'it' and 's' become two segments.
            end = close < 0 ? length : close + 1;
        }
        else if ((c == '/' && line.startsWith("/*", start)) || (c == '*' && start == 0)) { //$NON-NLS-1$
            // A comment runs to the end of the line.
            end = length;
        }
        else if (isWordCharacter(c)) {
            // Besides letters and digits, the characters - _ # @ $ join a word, so a Natural name
            // like #A-B stays one segment.
            while (end < length && isWordCharacter(line.charAt(end))) {
                end++;
            }
        }
        return end;
    }

    /**
     * Character.isLetterOrDigit accepts letters of any script, so Hebrew or Arabic words also form
     * word segments.
     */
    private static boolean isWordCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '#' || c == '@' || c == '$';
    }

    /**
     * Reorders each segment of the line on its own with the given bidi engine; the segments keep
     * their places. In source mode the quotes of a string literal and the start of a comment keep
     * their places too, so that reordering the result again gives the line back.
     *
     * @param bidi the bidi engine with its classifier
     * @param line the line
     * @param direction {@link BidiBase#DIRECTION_LTR} or {@link BidiBase#DIRECTION_RTL}
     * @return the reordered line
     */
    public String reorderedTokensToLine(BidiBase bidi, String line, int direction) {
        // Null in gives null out; an empty line produces no segments and an empty string.
        if (line == null) {
            return null;
        }
        // Parses into the shared tokenList and replaces any earlier result.
        lineToTokens(line);
        // The capacity is the input length, because each reordered segment keeps its length.
        StringBuilder result = new StringBuilder(line.length());
        for (BidiSegmentToken token : tokenList) {
            String text = token.getText();
            int start = 0;
            int end = text.length();
            // Every segment has at least one character, so charAt(0) always exists.
            char c = text.charAt(0);
            if (parserMode == PARSER_MODE_SOURCE) {
                // For a literal, only the text between the quotes is reordered.
                if (c == '\'' || c == '"') {
                    start = 1;
                    // The closing quote is held back only if it is present and is not the opening
                    // quote itself. For an unterminated 'ab, end stays at the length and ab is
                    // reordered. A lone quote leaves an empty middle, which reorder returns
                    // unchanged.
                    end = end > 1 && text.charAt(end - 1) == c ? end - 1 : end;
                }
                else if (text.startsWith("/*")) { //$NON-NLS-1$
                    start = 2;
                }
                else if (c == '*' && token.getStart() == 0) {
                    // A star in column 0 marks a comment line; the star stays in place.
                    start = 1;
                }
            }
            // Prefix, reordered middle and suffix are joined in that order, so every segment keeps
            // its place and length. For "AB", start 1 and end 3 keep both quotes and only AB is
            // reordered.
            result.append(text, 0, start).append(bidi.reorder(text.substring(start, end), direction))
                    .append(text, end, text.length());
        }
        return result.toString();
    }

    /**
     * Converts text between logical order and the given visual order. Visual right-to-left text is
     * stored from the right end of the display to the left. Each conversion is its own inverse.
     *
     * @param text the text
     * @param textDirection the visual order; LOGICAL leaves the text as it is
     * @return the reordered text
     */
    public static String reorderText(String text, ETextDirection textDirection) {
        // Null, empty text, a null direction and LOGICAL all return the input unchanged.
        if (text == null || text.length() == 0 || textDirection == null
                || textDirection == ETextDirection.LOGICAL) {
            return text;
        }
        // A fresh engine with ICU's own classification; the custom classifiers set on BidiBase
        // play no part here.
        Bidi bidi = new Bidi();
        if (textDirection == ETextDirection.VISUAL_RTL) {
            // The paragraph level is RTL. OUTPUT_REVERSE then writes the visual result backwards,
            // so it is stored starting from the right end of the display.
            bidi.setPara(text, Bidi.RTL, null);
            return bidi.writeReordered(Bidi.DO_MIRRORING | Bidi.OUTPUT_REVERSE);
        }
        // The only remaining case, VISUAL_LTR, uses an LTR paragraph and plain visual output.
        bidi.setPara(text, Bidi.LTR, null);
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }

    /**
     * Reorders each line of a text on its own, keeping the line breaks.
     */
    public static String reorderMultiLineText(String text, ETextDirection textDirection) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // The lookbehind split keeps each \n at the end of its piece, so "a\r\nb" gives "a\r\n"
        // and "b" and no line break is lost.
        for (String line : text.split("(?<=\\n)")) {
            // Strips one trailing \n or \r\n so that only the content is reordered; the substring
            // after the content appends the line break back unchanged.
            String content = line.replaceAll("\\r?\\n$", "");
            result.append(reorderText(content, textDirection)).append(line.substring(content.length()));
        }
        return result.toString();
    }
}
