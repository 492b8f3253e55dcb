/*
 * Turns Arabic presentation forms back into base letters by giving the shaping base class ICU's
 * LETTERS_UNSHAPE option. The static helper builds a new instance on every call and runs its shape
 * method.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.text.ArabicShaping;

/**
 * Turns Arabic presentation forms back into base letters, keeping the text length; its {@link #shape(String)} unshapes.
 */
public class BidiArabicUnshaping extends BidiArabicShaping {

    /**
     * @param textDirection the order in which the text is stored
     */
    public BidiArabicUnshaping(ETextDirection textDirection) {
        super(textDirection, ArabicShaping.LETTERS_UNSHAPE, true);
    }

    /**
     * @param text the text
     * @param textDirection the order in which the text is stored
     * @return the unshaped text
     */
    public static String getUnshapedString(String text, ETextDirection textDirection) {
        // A new instance is made per call, so no state is shared between calls.
        return new BidiArabicUnshaping(textDirection).shape(text);
    }
}
