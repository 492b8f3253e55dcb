/*
 * Extends the generic field option with an Adabas short name, stored under its own key, and
 * refines the match grade against Adabas DDM fields. The grade is combined with the base class
 * grade by taking the larger, worse value.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.model.ddm.AdabasDDMField;

public class AdabasFieldOption extends FieldOption {
    private static final long serialVersionUID = 1L;
    public static final String suppressionKey = "Suppression";
    public static final String shortnameKey = "Short Name";

    public AdabasFieldOption(String name, String shortname) {
        super(name);
        // Runs the assertion only when the JVM has assertions enabled; otherwise a null short name
        // is stored as is.
        assert shortname != null : Messages.AdabasFieldOption_ADABASFieldMustHaveShortName;
        setValue(shortnameKey, shortname);
    }

    @Override
    public int equalityLevel(Object o, StatusList fieldStatus) {
        // Called first so its error and warning messages are added to fieldStatus whatever the
        // Adabas checks find.
        int superresult = super.equalityLevel(o, fieldStatus);
        /*
         * Level 0 All requirements satisfied
         * 
         * Level 1 PE MU equal
         * 
         * Level 2 Everything else
         */
        int result = 3;

        // Any object that is not an AdabasDDMField leaves result at 3, so the method returns 3
        // whatever the base grade was.
        if (o instanceof AdabasDDMField) {
            AdabasDDMField field = (AdabasDDMField) o;
            String[] lvl2 = {shortnameKey};
            boolean matcheslvl2 = true;

            for (String s : lvl2) {
                if (!field.getAttribute(s).equals(getValue(s)))
                    matcheslvl2 = false;
            }

            // Suppression is compared only after the short name matches, so the result is 3, 2 or
            // 1. Example: short name and suppression both match and the base returns 1, giving
            // max(1, 1) = 1. If suppression differs, the result is max(2, 1) = 2.
            if (matcheslvl2) {
                result--;
                boolean matcheslvl1 = true;
                String[] lvl1 = {suppressionKey};
                for (String s : lvl1) {
                    if (!field.getAttribute(s).equals(getValue(s)))
                        matcheslvl1 = false;
                }

                if (matcheslvl1)
                    result--;
            }
        }

        return Math.max(result, superresult);
    }

}
