/*
 * Maps each Natural language to a display name and a one-character code, and finds a language by
 * name, code or number. Lookups by name and code scan the constants in declaration order and fall
 * back to _NONE. Lookup by number indexes the ordinal directly, so the order of the constants
 * fixes each language's number.
 */
package com.zallador.naturalone.natural.auxiliary.languages.internal;

/**
 * This enumeration has entries for the Natural local languages.
 */
public enum ENaturalLanguage {

    /**
     * _NONE and _MAX share code '0', so findLanguage('0') returns _NONE as the first match and
     * never returns _MAX.
     */
    _NONE("<none>", '0'),
    ENGLISH("English", '1'),
    GERMAN("German", '2'),
    FRENCH("French", '3'),
    SPANISH("Spanish", '4'),
    ITALIAN("Italian", '5'),
    DUTCH("Dutch", '6'),
    TURKISH("Turkish", '7'),
    DANISH("Danish", '8'),
    NORWEGIAN("Norwegian", '9'),
    ALBANIAN("Albanian", 'A'),
    PORTUGUESE("Portuguese", 'B'),
    CHINESE_LATIN("Chinese Latin", 'C'),
    CZECH("Czech", 'D'),
    SLOVAK("Slovak", 'E'),
    FINNISH("Finnish", 'F'),
    HUNGARIAN("Hungarian", 'G'),
    ICELANDIC("Icelandic", 'H'),
    KOREAN("Korean", 'I'),
    POLISH("Polish", 'J'),
    ROMANIAN("Romanian", 'K'),
    SWEDISH("Swedish", 'L'),
    CROATIAN("Croatian", 'M'),
    CATALAN("Catalan", 'N'),
    BASQUE("Basque", 'O'),
    AFRIKAANS("Afrikaans", 'P'),
    BULGARIAN("Bulgarian", 'Q'),
    GREEK("Greek", 'R'),
    JAPANESE_KATAKANA("Japanese Katakana", 'S'),
    RUSSIAN("Russian", 'T'),
    SERBIAN("Serbian", 'U'),
    ARABIC("Arabic", 'V'),
    FARSI("Farsi", 'W'),
    HEBREW("Hebrew", 'X'),
    URDU("Urdu", 'Y'),
    RESERVED_35("Reserved #35", 'Z'),
    RESERVED_36("Reserved #36", 'a'),
    RESERVED_37("Reserved #37", 'b'),
    RESERVED_38("Reserved #38", 'c'),
    RESERVED_39("Reserved #39", 'd'),
    RESERVED_40("Reserved #40", 'e'),
    USER_41("User #41", 'f'),
    USER_42("User #42", 'g'),
    USER_43("User #43", 'h'),
    USER_44("User #44", 'i'),
    USER_45("User #45", 'j'),
    USER_46("User #46", 'k'),
    USER_47("User #47", 'l'),
    USER_48("User #48", 'm'),
    USER_49("User #49", 'n'),
    USER_50("User #50", 'o'),
    HINDI("Hindi", 'p'),
    MALAYAN("Malayan", 'q'),
    THAI("Thai", 'r'),
    RESERVED_54("Reserved #54", 's'),
    RESERVED_55("Reserved #55", 't'),
    RESERVED_56("Reserved #56", 'u'),
    CHINESE_PR("Chinese (PR)", 'v'),
    CHINESE_REPUBLIC("Chinese Republic", 'w'),
    JAPANESE_KANJI("Japanese / Kanji", 'x'),
    KOREAN_HUNGUL("Korean / Hungul", 'y'),
    /**
     * With ordinal 61, this entry is still returned by findLanguage(61).
     */
    _MAX("<max>", '0');

    private String name;
    private char code;

    ENaturalLanguage(final String name, final char code) {
        this.name = name;
        this.code = code;
    }

    /**
     * The match is exact and case-sensitive, and a null name matches nothing, so it yields _NONE.
     */
    public static ENaturalLanguage findLanguage(String name) {
        for (ENaturalLanguage language : values()) {
            if (language.getName().equals(name)) {
                return language;
            }
        }
        return _NONE;
    }

    public static ENaturalLanguage findLanguage(char code) {
        for (ENaturalLanguage language : values()) {
            if (language.getCode() == code) {
                return language;
            }
        }
        return _NONE;
    }

    /**
     * An out-of-range number such as -1 or 62 throws an index exception, which is caught and
     * turned into _NONE.
     */
    public static ENaturalLanguage findLanguage(int number) {
        try {
            return values()[number];
        } catch (Exception e) {
            return _NONE;
        }
    }

    public String getName() {
        return name;
    }

    public char getCode() {
        return code;
    }

    /**
     * Inserting a constant shifts the number of every later language.
     */
    public int getNumber() {
        return ordinal();
    }

    @Override
    public String toString() {
        // For example, GERMAN prints as "German (2)".
        return name + " (" + code + ")";
    }
}
