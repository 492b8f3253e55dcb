/*
 * Supplies a list viewer with its entries: a String array input is handed back unchanged as the
 * elements, and any other input yields no entries.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.listing;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the DDM listing: the input is the DDM source as an array of lines, and each
 * line is one entry of the list.
 */
public class DDMListingContentProvider implements IStructuredContentProvider {

    public Object[] getElements(final Object inputElement) {
        if (inputElement instanceof String[]) {
            return (String[]) inputElement;
        }
        // Null input, or input of any other type, gives an empty list rather than an error.
        return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    }
}
