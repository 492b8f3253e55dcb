package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;

import org.eclipse.jface.viewers.IFilter;

/**
 * <p>Title: Filter class</p>
 *
 * <p>Description: Filter, which allows to display more than one tab</p>
 *
 * <p>Filter class.</p>
 *
 */

public class FilterPropertiesAdabasDDM implements IFilter
{
  /**
   * Constructor
   */
  public FilterPropertiesAdabasDDM()
  {
    super();
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
   */
  public boolean select(Object toTest)
  {
    // Only Adabas DDMs with at least one file coupling pass, so the coupled-files tab stays hidden
    // for DDMs without couplings and for any other selection.
    if (toTest instanceof AdabasDDM)
    {
      if (!((AdabasDDM) toTest).getFileCouplings().isEmpty())
      {
        return true;
      }
    }
    return false;
  }
}
