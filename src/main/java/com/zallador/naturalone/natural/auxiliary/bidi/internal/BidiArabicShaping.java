/*
 * Wraps one ICU ArabicShaping, set up once from letter options, length handling and text
 * direction. Subclasses pick the letter options, shape applies them, and the static checks tell
 * which form a string holds.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

/**
 * Converts Arabic text between its unshaped form (base letters, U+0600..U+06FF) and its shaped
 * form (presentation forms, U+FB50..U+FDFF and U+FE70..U+FEFF). The text direction says in
 * which order the text is stored.
 */
public abstract class BidiArabicShaping {

    private final ArabicShaping shaping;

    protected BidiArabicShaping(ETextDirection textDirection, int letterOptions, boolean fixedLength) {
        // VISUAL_LTR selects visual order, and every other direction is treated as logical. Fixed
        // length fills the place a ligature frees with a space near it; otherwise the text may
        // grow or shrink.
        int options = letterOptions
                | (fixedLength ? ArabicShaping.LENGTH_FIXED_SPACES_NEAR : ArabicShaping.LENGTH_GROW_SHRINK)
                | (textDirection == ETextDirection.VISUAL_LTR ? ArabicShaping.TEXT_DIRECTION_VISUAL_LTR
                        : ArabicShaping.TEXT_DIRECTION_LOGICAL);
        shaping = new ArabicShaping(options);
    }

    /**
     * @param text the text
     * @return the converted text, or the text as it is if it cannot be converted
     */
    public String shape(String text) {
        // null and empty text are returned without calling ICU.
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            return shaping.shape(text);
        }
        catch (ArabicShapingException e) {
            // On failure the input comes back unchanged, so a caller cannot tell a failed shaping
            // from text that needed none.
            return text;
        }
    }

    /**
     * @param text the text
     * @return true if the text holds Arabic presentation forms
     */
    public static boolean isShaped(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // One char in either presentation-form range is enough; null text gives false.
                if ((c >= '\uFB50' && c <= '\uFDFF') || (c >= '\uFE70' && c <= '\uFEFF')) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param text the text
     * @return true if the text holds Arabic base letters
     */
    public static boolean isUnshaped(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '\u0600' && c <= '\u06FF') {
                    return true;
                }
            }
        }
        return false;
    }
}
