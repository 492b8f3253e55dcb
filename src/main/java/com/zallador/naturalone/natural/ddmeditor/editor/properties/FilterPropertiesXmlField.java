package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;

import org.eclipse.jface.viewers.IFilter;

/**
 * <p>Title: Filter class</p>
 *
 * <p>Description: Filter, which allows to display more than one tab</p>
 *
 * <p>Filter class.</p>
 *
 */

public class FilterPropertiesXmlField implements IFilter
{

  /*
   * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
   */
  public boolean select(Object toTest)
  {
    // Only XML fields that are not comment lines pass; comment lines and every other selected
    // object keep the XML field tab hidden.
    if (toTest instanceof XmlField)
    {
      if (!((XmlField) toTest).isComment())
      {
        return true;
      }
    }
    
    return false;
  }
}
