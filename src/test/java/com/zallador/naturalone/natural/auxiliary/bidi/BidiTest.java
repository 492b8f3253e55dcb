/*
 * Exercises the bidi helpers at three levels: BidiSegmentParser cutting a source line into
 * positioned tokens, reordering of those tokens or of plain text between logical and visual order,
 * and conversion of Arabic letters to and from their shaped forms. The reordering tests also check
 * that each visual result turns back into its input when it is reordered again with the same
 * settings, so each transform serves as its own inverse.
 */
package com.zallador.naturalone.natural.auxiliary.bidi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicReshaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicShaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicUnshaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiBase;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiClassifierLTR;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiClassifierRTL;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentToken;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Splitting of source lines into bidi segments, reordering and Arabic shaping.
 */
class BidiTest {

    /**
     * HEBREW is a right-to-left run of three letters; HEBREW_REVERSED holds the same letters in
     * the order they take once reordering reverses the run.
     */
    private static final String HEBREW = "\u05D0\u05D1\u05D2"; // alef bet gimel
    private static final String HEBREW_REVERSED = "\u05D2\u05D1\u05D0";

    /**
     * Runs the parser on one line and renders each token as "offset:text", so an assertion shows
     * both where a token begins and how far it reaches.
     */
    private static List<String> starts(BidiSegmentParser parser, String line) {
        parser.lineToTokens(line);
        List<String> tokens = new ArrayList<String>();
        for (BidiSegmentToken token : parser.getTokenList()) {
            tokens.add(token.getStart() + ":" + token.getText());
        }
        return tokens;
    }

    @Test
    void sourceLineIsSplitIntoLiteralsCommentsWordsAndBlanks() {
        BidiSegmentParser parser = new BidiSegmentParser();
        // Offsets are string indices: the quoted literal starts at 6 and, being seven characters
        // long with its inner blank, ends before the blank at 13; the comment token begins at 14
        // and takes the rest of the line, inner blank included.
        assertEquals(List.of("0:WRITE", "5: ", "6:'" + HEBREW + " x'", "13: ", "14:/* " + HEBREW),
                starts(parser, "WRITE '" + HEBREW + " x' /* " + HEBREW));

        // The mode stays set on this parser for the next call; in it ":=" is a single token and
        // the unterminated literal still becomes one token running to the end of the line.
        parser.setParserMode(BidiSegmentParser.PARSER_MODE_TEXT);
        assertEquals(List.of("0:#A", "2: ", "3::=", "5: ", "6:'" + HEBREW),
                starts(parser, "#A := '" + HEBREW));
    }

    @Test
    void segmentsAreReorderedInPlaceWithTheClassifierDirectionForNeutrals() {
        BidiBase rtl = new BidiBase();
        rtl.setClassifier(new BidiClassifierRTL(null));
        BidiBase ltr = new BidiBase();
        ltr.setClassifier(new BidiClassifierLTR(null));
        BidiSegmentParser parser = new BidiSegmentParser();
        String line = "WRITE 'ab-" + HEBREW + "'";
        // With the RTL classifier the neutral '-' between "ab" and the Hebrew run is taken with
        // the Hebrew run and so ends up at its far end: "ab-" + HEBREW becomes "ab" +
        // HEBREW_REVERSED + "-", while WRITE keeps its place.
        String visual = parser.reorderedTokensToLine(rtl, line, BidiBase.DIRECTION_LTR);
        assertEquals("WRITE 'ab" + HEBREW_REVERSED + "-'", visual);
        // Reordering the visual line once more restores the logical line.
        assertEquals(line, parser.reorderedTokensToLine(rtl, visual, BidiBase.DIRECTION_LTR));
        // The LTR classifier keeps the '-' with the Latin text, so only the Hebrew letters are
        // reversed.
        assertEquals("WRITE 'ab-" + HEBREW_REVERSED + "'", parser.reorderedTokensToLine(ltr, line, BidiBase.DIRECTION_LTR));
    }

    @Test
    void textIsReorderedToVisualOrderAndBack() {
        String logical = "abc " + HEBREW + " def";
        // LOGICAL leaves the text as it is.
        assertEquals(logical, BidiSegmentParser.reorderText(logical, ETextDirection.LOGICAL));
        String visualLtr = BidiSegmentParser.reorderText(logical, ETextDirection.VISUAL_LTR);
        assertEquals("abc " + HEBREW_REVERSED + " def", visualLtr);
        assertEquals(logical, BidiSegmentParser.reorderText(visualLtr, ETextDirection.VISUAL_LTR));
        String visualRtl = BidiSegmentParser.reorderText(logical, ETextDirection.VISUAL_RTL);
        // VISUAL_RTL instead reverses each Latin word while leaving the Hebrew run and the order
        // of the words as they are.
        assertEquals("cba " + HEBREW + " fed", visualRtl);
        assertEquals(logical, BidiSegmentParser.reorderText(visualRtl, ETextDirection.VISUAL_RTL));
    }

    @Test
    void arabicTextIsShapedAndUnshaped() {
        String unshaped = "\u0633\u0645\u0643 x"; // sin mim kaf
        assertTrue(BidiArabicShaping.isUnshaped(unshaped));
        assertFalse(BidiArabicShaping.isShaped(unshaped));
        String shaped = BidiArabicReshaping.getShapedString(unshaped, ETextDirection.LOGICAL);
        // initial sin, medial mim, final kaf
        assertEquals("\uFEB3\uFEE4\uFEDA x", shaped);
        assertTrue(BidiArabicShaping.isShaped(shaped));
        // Unshaping gives back the base letters, with the space and 'x' passed through unchanged;
        // the static call and the instance's shape method must agree.
        assertEquals(unshaped, BidiArabicUnshaping.getUnshapedString(shaped, ETextDirection.LOGICAL));
        assertEquals(unshaped, new BidiArabicUnshaping(ETextDirection.LOGICAL).shape(shaped));
    }
}
