/*
 * Extracts a user name from a claim with an optional regular expression, and falls back to the
 * unchanged claim whenever nothing usable comes out.
 */
package com.zallador.natural.oidc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Transforms the content of the user claim with the regular expression configured for the
 * sign-in, e.g. "([^@]+)@.*" turns "jdoe@example.com" into "jdoe".
 */
public class UserClaimRegex {

    private UserClaimRegex() {
    }

    /**
     * @param claimContent the content of the user claim
     * @param regex the expression; the first group (or the whole match without group) is the
     *            user name
     * @return the part found, the claim unchanged if the expression is empty, invalid or not
     *         found
     */
    public static String transform(String claimContent, String regex) {
        // A null claim comes back as null; a blank expression skips matching.
        if (claimContent == null || regex == null || regex.isBlank()) {
            return claimContent;
        }
        try {
            // find searches anywhere in the claim rather than requiring a whole-string match, so
            // "d" applied to "jdoe" returns "d".
            Matcher matcher = Pattern.compile(regex).matcher(claimContent);
            if (matcher.find()) {
                // Group 1 is null when an optional group did not take part: "(x)?y" on "y" returns
                // the whole match "y".
                return matcher.groupCount() > 0 && matcher.group(1) != null ? matcher.group(1) : matcher.group();
            }
        } catch (PatternSyntaxException e) {
            // an invalid expression leaves the claim as it is
        }
        return claimContent;
    }
}
