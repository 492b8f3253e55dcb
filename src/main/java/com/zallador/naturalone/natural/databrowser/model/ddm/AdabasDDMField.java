package com.zallador.naturalone.natural.databrowser.model.ddm;

/**
 * Implementation of DDMField for Adabas
 */
public class AdabasDDMField extends DDMField {

    public static final String DB = "Short Name"; //$NON-NLS-1$
    public static final String S = "Suppression"; //$NON-NLS-1$
    public static final String Additional = "Additional"; //$NON-NLS-1$

    /**
     * These names are also the keys into data. Header and Editmask are set only from additional
     * lines, so they may be missing.
     */
    private static final String[] fields = { "Type", "Level", DB, "Name", "Format", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "Length", S, "Descriptor", "Remark", "Header", "Editmask" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * @param options
     *            all fields of a line
     * @param additionals
     *            additional values in the following lines
     */
    public AdabasDDMField(String[] options, String[] additionals) {
        // Exactly nine columns are required, in the order Type through Remark. This matches the
        // nine widths used by AdabasDDMParser.parseLine.
        if (options == null || options.length != 9) {
            throw new IllegalArgumentException(
                    Messages.AdabasDDMField_InvalidField);
        }
        this.data.put("Type", options[0]); //$NON-NLS-1$
        this.data.put("Level", options[1]); //$NON-NLS-1$
        this.data.put(DB, options[2]);
        this.data.put("Name", options[3]); //$NON-NLS-1$
        this.data.put("Format", options[4]); //$NON-NLS-1$
        this.data.put("Length", options[5]); //$NON-NLS-1$
        this.data.put(S, options[6]);
        this.data.put("Descriptor", options[7]); //$NON-NLS-1$
        this.data.put("Remark", options[8]); //$NON-NLS-1$

        // additionals must not be null. Unrecognized lines are ignored, and a later line
        // overwrites an earlier one for the same key. For example, "HD=Name" sets Header to
        // "Name", and "LE=20" replaces the Length column.
        for (String v : additionals) {
            if (v.startsWith("HD=")) { //$NON-NLS-1$
                this.data.put("Header", v.substring(3)); //$NON-NLS-1$
            } else if (v.startsWith("EM=")) { //$NON-NLS-1$
                this.data.put("Editmask", v.substring(3)); //$NON-NLS-1$
            } else if (v.startsWith("DY")) { //$NON-NLS-1$
                data.put("Length", "DYNAMIC"); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (v.startsWith("LE=")) { //$NON-NLS-1$
                data.put("Length", v.substring(3)); //$NON-NLS-1$
            }
        }
    }

    private String[] predictOccurrences = null;

    /**
     * Sets the predicted occurrences.
     *
     * @param occurrences
     *            the occurrences
     */
    public void setPredictOccurrences(String[] occurrences) {
        this.predictOccurrences = occurrences;
    }

    /**
     * Gets the predicted occurrences.
     *
     * @return the predict occurrences
     */
    public String[] getPredictOccurrences() {
        return predictOccurrences;
    }

    @Override
    public boolean canBeDescriptor() {
        boolean result = super.canBeDescriptor();
        if (result) {
            // A Descriptor of "P" excludes the field even when the base class allows it.
            result = !this.getAttribute("Descriptor").equals("P"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    }

    @Override
    public boolean canBeUsedForReport() {
        boolean result = true;
        if (this.getAttribute("Descriptor") != null) { //$NON-NLS-1$
            result = this.getAttribute("Descriptor").equals("P") ? false : true; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result && super.canBeUsedForReport();
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public String[] getFieldNames() {
        // A copy is returned so callers cannot change the shared array.
        return fields.clone();
    }

    @Override
    public boolean isGroup() {
        // Type "P" with an empty Descriptor counts as a group, and so does Type "G". Type "P" is
        // also reported as multiple.
        boolean result = this.getAttribute("Type").equals("P") //$NON-NLS-1$ //$NON-NLS-2$
                && this.getAttribute("Descriptor").equals(""); //$NON-NLS-1$ //$NON-NLS-2$
        result = result || this.getAttribute("Type").equals("G"); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    @Override
    public boolean isMultible() {
        return this.getAttribute("Type").equals("M") || //$NON-NLS-1$ //$NON-NLS-2$
                this.getAttribute("Type").equals("P"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the short name of this field.
     *
     * @return short name
     */
    public String getShortName() {
        return this.data.get(DB);
    }
}
