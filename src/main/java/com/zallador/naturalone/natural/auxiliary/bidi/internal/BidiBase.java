/*
 * Wraps ICU's Bidi engine to reorder one paragraph of text, with an optional custom classifier
 * that overrides how characters are classed. The classifier is the only state, and every later
 * reorder call applies it. The static isNeutral test is shared by the LTR and RTL classifiers, so
 * both treat the same characters as neutral.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UCharacterDirection;
import com.ibm.icu.text.Bidi;
import com.ibm.icu.text.BidiClassifier;

/**
 * Reorders text between logical and visual order with the Unicode bidirectional algorithm. A
 * classifier decides the direction of the neutral characters.
 */
public class BidiBase {

    /** paragraph direction left-to-right, as passed by the callers */
    public static final int DIRECTION_LTR = 1;
    /** paragraph direction right-to-left, as passed by the callers */
    public static final int DIRECTION_RTL = 2;

    /**
     * Null means ICU's own classification is used.
     */
    private BidiClassifier classifier;

    public void setClassifier(BidiClassifier classifier) {
        this.classifier = classifier;
    }

    public BidiClassifier getClassifier() {
        return classifier;
    }

    /**
     * Reorders the text from logical into visual order (or back, as the reordering of plain runs
     * is its own inverse).
     *
     * @param text the text
     * @param direction {@link #DIRECTION_LTR} or {@link #DIRECTION_RTL}
     * @return the reordered text, of the same length
     */
    public String reorder(String text, int direction) {
        // Null and empty input are returned as they are, before any Bidi object is built.
        if (text == null || text.length() == 0) {
            return text;
        }
        // A fresh Bidi object is made per call, so no paragraph state carries over between calls.
        Bidi bidi = new Bidi();
        if (classifier != null) {
            bidi.setCustomClassifier(classifier);
        }
        // Any direction other than DIRECTION_RTL, including 0 or an unknown value, is treated as
        // left-to-right.
        bidi.setPara(text, direction == DIRECTION_RTL ? Bidi.RTL : Bidi.LTR, null);
        // DO_MIRRORING swaps paired characters inside right-to-left runs, so a '(' in a reversed
        // run comes out as ')'.
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }

    /**
     * @param c a code point
     * @return true if the character has no strong direction of its own
     */
    static boolean isNeutral(int c) {
        // Only these six ICU classes count as neutral; a digit such as '5' (EUROPEAN_NUMBER) or an
        // Arabic letter does not.
        switch (UCharacter.getDirection(c)) {
        case UCharacterDirection.WHITE_SPACE_NEUTRAL:
        case UCharacterDirection.OTHER_NEUTRAL:
        case UCharacterDirection.SEGMENT_SEPARATOR:
        case UCharacterDirection.COMMON_NUMBER_SEPARATOR:
        case UCharacterDirection.EUROPEAN_NUMBER_SEPARATOR:
        case UCharacterDirection.EUROPEAN_NUMBER_TERMINATOR:
            return true;
        default:
            return false;
        }
    }
}
