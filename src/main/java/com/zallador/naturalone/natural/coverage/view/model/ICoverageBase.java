package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;

import java.util.List;

public interface ICoverageBase {
  /**
   * Property names passed to firePropertyChange. PROP_STATEMENT fires each time a new statement
   * event is recorded.
   */
  public final static String PROP_COVERAGE = "PROP_COVERAGE"; //$NON-NLS-1$
  public final static String PROP_STATEMENT = "PROP_STATEMENT"; //$NON-NLS-1$

  /**
   * This method is called whenever an child gets added
   * it's up to the implementing class to decide if and where to add a child (new node in tree)
   */
  public ICoverageRoot addChildren(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes);
}
