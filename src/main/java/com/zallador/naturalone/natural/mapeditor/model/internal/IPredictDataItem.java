/*
 * Declares a data item that also carries a DDM name, which can be read and set as a plain string.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public abstract interface IPredictDataItem extends IDataItem
{
    public String getDdmName ();
    
    public void setDdmName (String ddmName);
}
