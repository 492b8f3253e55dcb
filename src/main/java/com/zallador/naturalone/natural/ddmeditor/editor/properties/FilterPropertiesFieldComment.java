package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;

import org.eclipse.jface.viewers.IFilter;

/**
 * <p>Title: Filter class</p>
 *
 * <p>Description: Filter, which allows to filter the comments Tab</p>
 *
 * <p>Filter class.</p>
 *
 */

public class FilterPropertiesFieldComment implements IFilter
{
  /**
   * Everything passes except a Field marked as comment, including objects that are not fields at
   * all, so the comments tab is hidden only for comment lines.
   */
  public boolean select(Object toTest)
  {
    if (toTest instanceof Field)
    {
      if (((Field) toTest).isComment())
      {
        return false;
      }
    }
    return true;
  }
}
