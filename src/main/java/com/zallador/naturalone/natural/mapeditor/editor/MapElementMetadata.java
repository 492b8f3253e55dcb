/*
 * Records which of three map element interfaces an object implements, as that interface's simple
 * name, so the element kind travels as serializable data. For a collection, only its first element
 * is examined.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Serializable description of a map element's type. It basically just contains the simple name of the element's
 * interface (IField, IRule or IMapData).
 * 
 */
public class MapElementMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null when the examined object is none of IField, IRule or IMapData; an empty
     * collection is tested itself and so also leaves this null.
     */
    String elementType;

    public MapElementMetadata(final Object mapElement) {
        Class<?> klass = null;

        Object element = mapElement;

        // Only the first element found by the iterator decides the type; later elements are never
        // checked.
        if (element instanceof Collection) {
            final Iterator iter = ((Collection) element).iterator();
            if (iter.hasNext()) {
                element = iter.next();
            }
        }

        // Checks run in order, so an object implementing several of these interfaces is recorded
        // as the first match: IField, then IRule, then IMapData.
        if (element instanceof IField) {
            klass = IField.class;
        } else if (element instanceof IRule) {
            klass = IRule.class;
        } else if (element instanceof IMapData) {
            klass = IMapData.class;
        }

        if (klass != null) {
            elementType = String.valueOf(klass.getSimpleName());
        }
    }

    public String getElementType() {
        return elementType;
    }

}
