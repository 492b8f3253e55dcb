/*
 * Sets up the shared shaper to turn base letters into contextual presentation forms, and offers a
 * one-call helper that shapes a string with fixed length.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.text.ArabicShaping;

/**
 * Shapes Arabic base letters into the presentation forms they take at their place in a word.
 */
public class BidiArabicReshaping extends BidiArabicShaping {

    /**
     * @param textDirection the order in which the text is stored
     * @param fixedLength true to keep the text length: the place a lam-alef ligature frees becomes
     *            a blank beside it
     */
    public BidiArabicReshaping(ETextDirection textDirection, boolean fixedLength) {
        super(textDirection, ArabicShaping.LETTERS_SHAPE, fixedLength);
    }

    /**
     * @param text the text
     * @param textDirection the order in which the text is stored
     * @return the shaped text
     */
    public static String getShapedString(String text, ETextDirection textDirection) {
        // Builds a new shaper on every call; fixed length means the result has as many chars as
        // the input.
        return new BidiArabicReshaping(textDirection, true).shape(text);
    }
}
