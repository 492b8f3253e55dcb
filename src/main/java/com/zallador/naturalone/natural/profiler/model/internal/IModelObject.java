package com.zallador.naturalone.natural.profiler.model.internal;

import java.beans.PropertyChangeListener;

/**
 * Interface for model object.
 * 
 */
public interface IModelObject {
    /**
     * Adds a property change listener.
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a property change listener.
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * @param key
     * @return tag
     */
    public Object getTag(String key);

    /**
     * @param key
     * @param defaultValue
     * @return tag
     */
    public Object getTag(String key, Object defaultValue);

    /**
     * Sets a tag.
     * @param key
     * @param value
     * @return old value
     */
    public Object setTag(String key, Object value);

    /**
     * Removes a tag.
     * @param key
     * @return old value
     */
    public Object removeTag(String key);
}
