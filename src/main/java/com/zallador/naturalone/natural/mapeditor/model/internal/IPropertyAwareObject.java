/*
 * Declares the base contract of model elements. It covers three add and remove pairs for plain,
 * pre and post property-change listeners, a string-keyed tag store, the link to an IMapModel, a
 * long serial, cloning and conversion to source text.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import java.beans.PropertyChangeListener;

public abstract interface IPropertyAwareObject
  {
    public void addPropertyChangeListener(PropertyChangeListener propFilterListener);
    public void removePropertyChangeListener(PropertyChangeListener propFilterListener);
    public void addPrePropertyChangeListener(PropertyChangeListener propFilterListener);
    public void removePrePropertyChangeListener(PropertyChangeListener propFilterListener);
    public void addPostPropertyChangeListener(PropertyChangeListener propFilterListener);
    public void removePostPropertyChangeListener(PropertyChangeListener propFilterListener);
    
    /**
     * Narrows clone to a public method returning IPropertyAwareObject. Implementing classes must
     * therefore make Object's protected clone public, and callers need no cast.
     */
    public IPropertyAwareObject clone();
    
    public Object getTag(String tagName);
    public Object getTag(String tagName, Object defaultValue);
    public Object setTag(String tagName, Object tagValue);
    public Object removeTag(String tagName);
    /**
     * The flag selects whether the removal also reaches further than this object.
     */
    public void removeAllTags(boolean recursiveRemove);
    public void setModel (IMapModel mapModel);
    public IMapModel getModel ();
    public long getSerial ();
    public String toSource();
}
