package com.zallador.naturalone.natural.databrowser.model;

import org.eclipse.swt.graphics.Image;

/**
 * Every Class which return a table should return implement this interface.
 */
public interface ILabel2 {
    /**
     * row selects the table row whose image is returned.
     */
    Image getImage(int row);

    String getText(int row);
}
