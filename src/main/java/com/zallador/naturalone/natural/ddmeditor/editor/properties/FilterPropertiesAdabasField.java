package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;

import org.eclipse.jface.viewers.IFilter;

/**
 * <p>
 * Title: Filter class
 * </p>
 * 
 * <p>
 * Description: Filter, which allows to display more than one tab
 * </p>
 * 
 * <p>
 * Filter class.
 * </p>
 * 
 */

public class FilterPropertiesAdabasField implements IFilter
{
  /**
   * Constructor.
   * 
   */
  public FilterPropertiesAdabasField()
  {
    super();
  }

  /*
   * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
   */

  public boolean select(Object toTest)
  {
    if (toTest instanceof AdabasField)
    {
      // Comment lines never pass; a real Adabas field passes only when it has sub or super
      // descriptors, so fields without them show no such tab.
      if (!((AdabasField) toTest).isComment()
          && !((AdabasField) toTest).getSubSuperDescriptors().isEmpty())
      {
        return true;
      }
    }
    return false;
  }
}
