/*
 * Declares a push-button field bound to an IDataItem and an IFunctionKey. It has a settable
 * IDataField label array and redeclares toSource.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public abstract interface IPushButton extends IField 
{
    public IFunctionKey getKey ();
    public IDataItem getItem ();
    public void setItem (IDataItem item);
    public IDataField getLabelArray ();
    public void setLabelArray (IDataField labelArray);
    public boolean isGUIField ();
    public String toSource ();
}
