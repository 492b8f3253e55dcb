/*
 * Offers string operations that return fresh String objects, and finds which line separator a text
 * uses. The x methods first do the standard String operation and then wrap each result in new
 * String, which always allocates a separate String object. Their index rules, regex rules and
 * exceptions are those of String.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

/**
 * String helpers. The x methods return strings that are copies of their part of the original, so
 * a small part kept for long (a name in a cache) does not hold on to a large source text.
 */
public final class NaturalStringHelper {

    private NaturalStringHelper() {
    }

    /**
     * Like String.substring(beginIndex), with the same index rules.
     */
    public static String xsubstring(String string, int beginIndex) {
        return new String(string.substring(beginIndex));
    }

    /**
     * Like String.substring(beginIndex, endIndex), with the same index rules.
     */
    public static String xsubstring(String string, int beginIndex, int endIndex) {
        return new String(string.substring(beginIndex, endIndex));
    }

    /**
     * Like String.split(regex): the separator is a regular expression and trailing empty parts
     * are dropped.
     */
    public static String[] xsplit(String string, String regex) {
        String[] parts = string.split(regex);
        for (int i = 0; i < parts.length; i++) {
            // Each part is replaced in place by a new String, so the returned array holds none of
            // the String objects that split produced.
            parts[i] = new String(parts[i]);
        }
        return parts;
    }

    /**
     * @return the line separator the text uses first ("\r\n", "\n" or "\r"), or the platform's
     *         line separator when the text has no line break
     */
    public static String getLineSeparator(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                return "\n"; //$NON-NLS-1$
            }
            if (c == '\r') {
                // A \r counts as \r\n only when the very next character is \n. For "a\r\nb" the
                // loop meets \r at index 1, sees \n at index 2 and returns \r\n. A \r as the last
                // character gives \r.
                return i + 1 < text.length() && text.charAt(i + 1) == '\n' ? "\r\n" : "\r"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // Also reached for an empty text.
        return System.lineSeparator();
    }
}
