package com.zallador.naturalone.natural.mapeditor.gef.part;

/**
 * Interface for describing the location of any object or its part on screen 
 * (controls or draggable graphical items) or as it can be thought of being on 
 * imaginary drawing grid (data objects)
 *
 */
public interface ILocatablePart {
    /**
     * Position and size are in grid rows and columns. getViewerRect converts them to pixels
     * through the layout policy.
     */
    int getRow();
    
    int getCol();
    
    int getWidth();
    
    int getHeight();
}
