package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;

import org.eclipse.jface.viewers.IFilter;

/**
 * <p>Title: Filter class</p>
 *
 * <p>Description: Filter, which allows to display more than one tab</p>
 *
 * <p>Filter class.</p>
 *
 */

public class FilterPropertiesVsamField implements IFilter
{

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
   */
  public boolean select(Object toTest) {
  	
    // Only VSAM fields that are not comment lines pass; comment lines and every other selected
    // object keep the VSAM field tab hidden.
    if (toTest instanceof VsamField)
    {
      if (!((VsamField) toTest).isComment())
      {
        return true;
      }
    }
    
    return false;
  }
}
