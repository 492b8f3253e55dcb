package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;

/**
 * Interface to handle colors defined by {@link ColorDefinition} and associated with fields or layout objects.
 */
public interface IColorDefinition extends IHierarchyObject
{
    /** @return Color. */
    ColorDefinition.Color getCd();

    /** Set color. */
    void setCd(ColorDefinition.Color c);
}
