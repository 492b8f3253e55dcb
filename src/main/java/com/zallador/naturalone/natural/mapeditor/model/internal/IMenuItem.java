/*
 * Declares one menu entry that ties an IDataItem, an IFunctionKey and an IDataField label array
 * together in the hierarchy. Of these, only the item and the label array are settable.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public abstract interface IMenuItem extends IHierarchyObject 
{
    public IDataItem getItem ();

    public IFunctionKey getKey ();

    public IDataField getLabelArray ();
    
    public boolean isGUIField ();
    
    public void setItem (IDataItem item);
    
    public void setLabelArray (IDataField labelArray);
}
