package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * Declares a toggle-button data field bound to one settable IDataItem, with a GUI-field flag.
 */
public abstract interface IToggleButton extends IDataField 
{
    public IDataItem getItem ();
    public void setItem (IDataItem item);
    public boolean isGUIField ();
}
