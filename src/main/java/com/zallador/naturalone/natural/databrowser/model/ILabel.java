package com.zallador.naturalone.natural.databrowser.model;

import org.eclipse.swt.graphics.Image;

/**
 * Represents a label with a Image and a Text.
 */
public interface ILabel {
    /**
     * Returns the text shown for this element's label.
     */
    String getText();

    Image getImage();
}
