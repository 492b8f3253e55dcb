/*
 * Gives access to the data item that a definition is based on.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;

public interface IDataDefinition
{
  public IDataItem getItem();
}
