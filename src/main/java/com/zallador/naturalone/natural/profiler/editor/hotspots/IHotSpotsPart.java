package com.zallador.naturalone.natural.profiler.editor.hotspots;

/**
 * Commonly used interface by the hot spot part UI classes.
 *
 */

public interface IHotSpotsPart {

    /**
     * Sets the current layout.
     * 
     * @param layout The layout to use.
     */

    void setCurrentLayout(IHotSpotLayout layout);


    /**
     * @return The current layout of the part. 
     */
    IHotSpotLayout getCurrentLayout();
}
