package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.util.List;

/**
 * Contracts for layouts.
 *
 */
public interface IHotSpotLayout {
    /**
     * @return The session provider.
     */
    ISessionProvider getSessionProvider();  
    
    /**
     * @return The list of columns for the tree viewer.
     * 
     * Should never return null.
     */
    List<IHotSpotColumn> getColumns();

    /**
     * Adds a column to the layout.
     * @param hotSpotColumn The column to be added
     */
    void addColumn(IHotSpotColumn hotSpotColumn);
    
    /**
     * @return The column to be sorted.
     */
    IHotSpotColumn getSortColumn();
    
    /**
     * Updates the model based on the event.
     * @param event The event to be handled.
     */
    void addEvent(IDataCollectingEvent event);

    /**
     * @return The name of the layout.
     */
    String getName();

  
}
