package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import org.eclipse.swt.graphics.Image;

/**
 * To single field value.
 */
public class SingleReportField extends ReportField {
    /**
     * Constructor.
     *
     * @param value the value of this field.
     */
    public SingleReportField(String value) {
        super(value);
    }

    /**
     * No image for a single field
     */
    @Override
    public Image getImage() {
        // no image, for a single field.
        return null;
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.ILabel#getText()
     */
    @Override
    public String getText() {
        // Returned as stored. Report has already applied bidi reordering for format "A".
        return value;
    }
}
