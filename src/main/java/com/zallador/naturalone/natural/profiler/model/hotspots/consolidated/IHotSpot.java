package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import java.util.Collection;

/**
 * Hot spots section
 * 
 *
 */
public interface IHotSpot extends IHotSpotBase
{
    /**
     * @return the children; is a read only list.
     */
    Collection<? extends IHotSpot> getChildren();

    /**
     * @return true if the current hot spot has children, false otherwise.
     */
    boolean hasChildren();

    /**
     * Label of the current element.
     * 
     * @return a plain text.
     */
    String getLabel();

    /**
     * The elapsed time.
     * 
     * @return time.
     */
    long getTime();

    /**
     * The CPU time.
     * 
     * @return cpu time.
     */
    long getCpuTime();

    /**
     * The number of hits.
     * 
     * @return hit count.
     */
    long getHitCount();

    /**
     * The number of statements.
     * 
     * @return statements number.
     */
    long getStatementCount();

    /**
     * The number of program starts.
     * 
     * @return number of program starts.
     */
    long getProgramStarts();

    /**
     * @return the hot spots model.
     */
    IHotSpotModel getHotSpotModel();

    /**
     * @return true if the current entry is consist of statement events, false
     *         otherwise.
     */
    boolean hasStatementEvents();

    /**
     * @return the parent entry.
     */
    IHotSpot getParent();

    /**
     * Store an object in the internal map. The map is used to store objects on
     * import and then to populate the tree entry or its children with it.
     * 
     * @param key
     *            The key
     * @param value
     *            The value to store
     * @return The old value or null, if none was previously given.
     */
    Object setTag(String key, Object value);

    /**
     * Return an object from the internal map. The map is used to store objects
     * on import and then populate the tree entry or its children with it.
     * 
     * @param key
     *            The key
     * @return The value or null, if none was given previously
     */
    Object getTag(String key);

    /**
     * Remove an object from the internal map.
     * 
     * @param key
     *            The key
     * @return The old value given before or null, if none was given previously
     */
    Object removeTag(String key);

    /**
     * Called when current element is a child to clean up some listeners.
     */
    void dispose();
}
