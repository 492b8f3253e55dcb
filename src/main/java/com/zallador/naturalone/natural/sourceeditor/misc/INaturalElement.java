package com.zallador.naturalone.natural.sourceeditor.misc;

/**
 * Marker interface for Natural elements.
 * 
 */
public interface INaturalElement
{
}
