package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.DataItemList;

/**
 * Declares a selection-box data field whose choices are held in a DataItemList, with a GUI-field
 * flag.
 */
public abstract interface ISelectionBox extends IDataField 
{ 
    public DataItemList getItems ();
    public boolean isGUIField ();
}
