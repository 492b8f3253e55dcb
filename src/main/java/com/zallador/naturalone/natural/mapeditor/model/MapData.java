/*
 * Map model node wrapping a single data item. setData makes the item a child of this node, and
 * getChildren returns it. The tree operations inherited from HierarchyObject, such as error status
 * recomputation and the modified flag, therefore reach the item. A package-level reference counter
 * and reference list are kept here.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import java.util.ArrayList;
import java.util.List;

/**
 * MapData class.  Encapsulates a single data item of the map.
 */
public class MapData extends HierarchyObject implements IMapData
{
  private static final long serialVersionUID = 1L;
  
  public static final int MAPDATA_LEVEL = 1;

  private IDataItem data           = null;
  /**
   * Never drops below zero, because decrementReferenceCount ignores calls at zero.
   */
  private int       referenceCount = 0;
  private List<Object> references  = new ArrayList<Object>();

  MapData()
  {
  }
  
  public IDataItem getData()
  {
    return data;
  }

  /**
   * The pre event fires before the new item is reparented to this node. The field is assigned
   * after that, so the main and post events see the final state.
   */
  public void setData(IDataItem data)
  {
    IDataItem old = this.data;
    if(data != old)
    {
      firePrePropertyChange("DATAITEM", old, data);
      try
      {
        data.setParent(this);
      }
      catch(MapModelInvalidInputException e)
      {
        assert false;
      }

      this.data = data;
      firePropertyChange("DATAITEM", old, data);
      firePostPropertyChange("DATAITEM", old, data);
    }
  }

  /**
   * Returns an empty string when no item is set, otherwise the item's toString text.
   */
  public String toSource()
  {
    StringBuffer dataItem = new StringBuffer();
    if(getData() == null)
    {
      return "";
    }

    dataItem.append(getData().toString());

    return dataItem.toString();
  }

  public String toString()
  {
    if(getData() != null)
    {
      return getData().toString();
    }

    return "";
  }

  int getReferenceCount()
  {
    return referenceCount;
  }

  void incrementReferenceCount()
  {
    ++referenceCount;
  }

  void decrementReferenceCount()
  {
    if(referenceCount > 0)
    {
      --referenceCount;
    }
  }

  /**
   * Names compare case-insensitively, so "ABC" and "abc" match. The format is compared by
   * reference, and length, precision and array definition must match too.
   */
  public boolean isEqual(IMapData compareData)
  {
    IDataItem item        = getData();
    IDataItem compareItem = compareData.getData();

    if( compareItem.getName().equalsIgnoreCase(item.getName())
     && compareItem.getFormat()    == item.getFormat()
     && compareItem.getLength()    == item.getLength()
     && compareItem.getPrecision() == item.getPrecision()
     && compareItem.getArrayDef().isEqual(item.getArrayDef()))
    {
      return true;
    }

    return false;
  }

  /**
   * Returns null when neither this node nor any ancestor is a Map.
   */
  public IField createMapField() throws MapModelInvalidOperationException
  {
    Map map = find(Map.class);
    return map != null ? map.createDataField(this) : null;
  }

  public boolean hasChildren()
  {
    return super.hasChildren() || getData() != null;
  }

  /**
   * The item is appended to the new list that the parent class returns, so the caller gets a list
   * with at most that one child.
   */
  public List<IHierarchyObject> getChildren()
  {
    List<IHierarchyObject> children = super.getChildren();
    if(getData() != null)
    {
      children.add(getData());
    }

    return children;
  }

  List<Object> getReferences()
  {
    return references;
  }
}
