/*
 * Static checks for two-character Adabas short names; AdabasHeader, for example, uses them to
 * validate its default sequence. Every check first compares the length with Field.SHORTNAME_LEN.
 * validateShortName then requires an ASCII letter first and a letter or digit second, and rejects
 * E followed by a digit. Every failure is reported by throwing DDMModelInvalidInputException,
 * never by returning false.
 */
package com.zallador.naturalone.natural.auxiliary.ddm;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Messages;

/**
 * Rules of Adabas short names: two characters, a letter followed by a letter or a digit. Lower-case
 * letters are allowed only where mixed-case short names are enabled; E0 to E9 are reserved.
 */
public final class AdabasUtil {

    /**
     * The private constructor prevents instances; only the static methods are used.
     */
    private AdabasUtil() {
    }

    /**
     * @param shortName a short name
     * @return true if the short name holds a lower-case letter
     * @throws DDMModelInvalidInputException if the short name does not have two characters
     */
    public static boolean isMixedCaseShortName(String shortName) throws DDMModelInvalidInputException {
        // A null name fails with a NullPointerException on the length call.
        checkLength(shortName);
        // Unlike isLetter, this uses Character.isLowerCase, which also counts non-ASCII lower-case
        // letters. 'aB' gives true; 'AB' and 'A1' give false.
        return Character.isLowerCase(shortName.charAt(0)) || Character.isLowerCase(shortName.charAt(1));
    }

    /**
     * @param shortName a short name
     * @param useMixedCaseShortNames true if lower-case letters are allowed
     * @return true if the short name is valid
     * @throws DDMModelInvalidInputException if it is not
     */
    public static boolean validateShortName(String shortName, boolean useMixedCaseShortNames)
            throws DDMModelInvalidInputException {
        checkLength(shortName);
        char first = shortName.charAt(0);
        char second = shortName.charAt(1);
        // 'A1' passes, '1A' fails on its first character, and 'ab' passes only when mixed case is
        // enabled.
        if (!isLetter(first, useMixedCaseShortNames)
                || !(isLetter(second, useMixedCaseShortNames) || (second >= '0' && second <= '9'))) {
            throw new DDMModelInvalidInputException(Messages.getString("AdabasUtil.InvalidShortName")); //$NON-NLS-1$
        }
        // Only an upper-case E is caught here, so with mixed case enabled 'e5' passes.
        if (first == 'E' && second >= '0' && second <= '9') {
            throw new DDMModelInvalidInputException(Messages.getString("AdabasUtil.ReservedShortName")); //$NON-NLS-1$
        }
        // The method only returns true, so callers can place it inside a boolean condition, as
        // AdabasHeader does.
        return true;
    }

    private static boolean isLetter(char c, boolean useMixedCaseShortNames) {
        // Only ASCII ranges are accepted, so accented letters fail.
        return (c >= 'A' && c <= 'Z') || (useMixedCaseShortNames && c >= 'a' && c <= 'z');
    }

    private static void checkLength(String shortName) throws DDMModelInvalidInputException {
        // A name of length 1 or 3 fails here, before any charAt call can run past the end.
        if (shortName.length() != Field.SHORTNAME_LEN) {
            throw new DDMModelInvalidInputException(Messages.getString("AdabasUtil.InvalidShortNameLength")); //$NON-NLS-1$
        }
    }
}
