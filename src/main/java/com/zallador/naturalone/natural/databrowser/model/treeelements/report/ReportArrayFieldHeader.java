package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

/**
 * Extends the normal field header to represents array, because it has multiple occurrence markers.
 */
public class ReportArrayFieldHeader extends ReportFieldHeader {
    ReportArrayField field;
    String[]         occurrencemarkers;
    int              pos = 0;

    /**
     * Constructor for the array header.
     *
     * @param field the field to create the header.
     */
    public ReportArrayFieldHeader(ReportArrayField field) {
        // The name is built from the field by updateName instead.
        super(""); //$NON-NLS-1$
        this.field = field;
        updateName();
        // The array must be sized before createSubRowMarkers fills it using pos.
        occurrencemarkers = new String[getNumberOfFields()];
        createSubRowMarkers(1, ""); //$NON-NLS-1$
    }

    /**
     * Getter for field.
     *
     * @return the field.
     */
    public ReportArrayField getField() {
        return field;
    }

    /**
     * The amount of fields.
     *
     * @return the amount of fields.
     */
    public int getNumberOfFields() {
        // The product of the range lengths. For example, [1:2] and [1:3] give 2 * 3 = 6 fields.
        int numberFields = 1;

        for (int i = 0; i < field.getDimensions(); i++) {
            numberFields *= field.getRange(i)[1] - field.getRange(i)[0] + 1;
        }
        return numberFields;
    }

    /**
     * Updating the name when changes.
     */
    private void updateName() {
        // For example, field ARR with ranges 1:2 and 1:3 gives "ARR[1:2, 1:3]".
        name = field.getName() + "["; //$NON-NLS-1$
        for (int i = 0; i < field.getDimensions(); i++) {
            int[] range = field.getCurrentRange(i);
            if (i == 0) {
                name += range[0] + ":" + range[1];  //$NON-NLS-1$
            } else {
                name += ", " + range[0] + ":" + range[1]; //$NON-NLS-1$
            }
        }
        name += "]"; //$NON-NLS-1$
    }

    /**
     * Create the markers for the sub-rows.
     *
     * @param dim dimension to start, normally (always) this will be 1.
     * @param part part of each occurrence , try to put in a small string possible, normally start with "".
     */
    private void createSubRowMarkers(int dim, String part) {
        // dim counts from 1. The last dimension varies fastest, so [1:2],[1:3] gives "1,1", "1,2",
        // "1,3", "2,1" and so on.
        int[] range = field.getCurrentRange(dim - 1);
        if (dim == field.getDimensions()) {
            for (int i = range[0]; i <= range[1]; i++) {
                // pos is a field, so the markers are filled only once, from the constructor.
                occurrencemarkers[pos++] = part + i;
            }
        } else {
            for (int i = range[0]; i <= range[1]; i++) {
                if (dim == 1) {
                    part = ""; //$NON-NLS-1$
                }
                createSubRowMarkers(dim + 1, part + i + ","); //$NON-NLS-1$
            }
        }
    }

    /**
     * Array of occurrence markers for sub-rows.
     *
     * @return the array of occurrence markers.
     */
    public String[] getOccurrenceMarkers() {
        // Each call copies the array, including each call made from
        // ArrayElementReportField.getText.
        return occurrencemarkers.clone();
    }
}
