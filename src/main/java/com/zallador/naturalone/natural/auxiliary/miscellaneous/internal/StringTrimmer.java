/*
 * Removes whitespace at the start or the end of a string, through static helpers or through an
 * instance that stores one string and calls them. Whitespace is what Character.isWhitespace
 * accepts, which differs from the String.trim rule of removing every character up to the space.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.internal;

/**
 * Trims whitespace from one end of a string only, which String.trim does not offer.
 */
public class StringTrimmer {

    private final String string;

    /**
     * @param string the string that trimLeading and trimTrailing trim
     */
    public StringTrimmer(String string) {
        this.string = string;
    }

    /**
     * @return the string without its leading whitespace
     */
    public String trimLeading() {
        return trimLeadingWhitespace(string);
    }

    /**
     * @return the string without its trailing whitespace
     */
    public String trimTrailing() {
        return trimTrailingWhitespace(string);
    }

    /**
     * @return true if the string is empty or holds whitespace only
     */
    public static boolean isWhitespace(String string) {
        for (int i = 0; i < string.length(); i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        // An empty string holds no non-whitespace character, so it gives true.
        return true;
    }

    /**
     * @return the string without its leading whitespace; trailing whitespace stays
     */
    public static String trimLeadingWhitespace(String string) {
        int begin = 0;
        // For "  ab " begin stops at 2 and the result is "ab "; an all-whitespace string gives "".
        while (begin < string.length() && Character.isWhitespace(string.charAt(begin))) {
            begin++;
        }
        return string.substring(begin);
    }

    /**
     * @return the string without its trailing whitespace; leading whitespace stays
     */
    public static String trimTrailingWhitespace(String string) {
        int end = string.length();
        // Steps back while the character before end is whitespace; for " ab  " end stops at 3,
        // giving " ab".
        while (end > 0 && Character.isWhitespace(string.charAt(end - 1))) {
            end--;
        }
        return string.substring(0, end);
    }
}
