package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * Declares a radio-button data field bound to one settable IDataItem, with a GUI-field flag.
 */
public abstract interface IRadioButton extends IDataField 
{
    public IDataItem getItem ();
    public void setItem (IDataItem item);
    public boolean isGUIField ();
}
