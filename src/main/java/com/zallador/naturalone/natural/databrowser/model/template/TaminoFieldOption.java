/*
 * Compares this option's settings against a Tamino DDM field and returns an integer match level,
 * refining the inherited level with the array range and flags attributes. Any other kind of object
 * adds an error to the status list instead.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.model.ddm.TaminoDDMField;

@SuppressWarnings("boxing")
public class TaminoFieldOption extends FieldOption {
    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = -8100232923590405139L;

    /**
     * Local key for the array range.
     */
    public static final String arrayrangeKey = "Array Range"; //$NON-NLS-1$

    /**
     * Local key for the flags.
     */
    public static final String flagsKey      = "Flags"; //$NON-NLS-1$

    /**
     * Create a TaminoFieldOption.
     *
     * @param name the name to set
     */
    public TaminoFieldOption(String name) {
        super(name);
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.template.FieldOption#equalityLevel(java.lang.Object,
     *      com.zallador.naturalone.natural.databrowser.StatusList)
     */
    @Override
    public int equalityLevel(Object obj, StatusList fieldStatus) {
        if (obj instanceof TaminoDDMField) {
            int superresult = super.equalityLevel(obj, fieldStatus);
            int result = 3;

            TaminoDDMField field = (TaminoDDMField) obj;
            result = 2;
            boolean matcheslvl1 = true;
            String[] lvl1 = {arrayrangeKey, flagsKey};
            for (String s : lvl1) {
                // Each key must have a value on both sides; a value missing on either side counts
                // as a mismatch, the same as unequal values.
                if (field.getAttribute(s) != null && getValue(s) != null) {
                    if (!field.getAttribute(s).equals(getValue(s))) {
                        matcheslvl1 = false;
                    }
                } else {
                    matcheslvl1 = false;
                }
            }
            // Only when both keys match does the level drop from 2 to 1.
            if (matcheslvl1) {
                result--;
            }
            // The higher level wins, so an own level of 1 with an inherited level of 2 returns 2.
            return Math.max(result, superresult);
        }
        // Non-Tamino input adds an error to the caller's status list before returning 3.
        fieldStatus.addMessage(new Status(Status.ERROR, Messages.TaminoFieldOption_ExpectedTaminoField));
        return 3;
    }
}
