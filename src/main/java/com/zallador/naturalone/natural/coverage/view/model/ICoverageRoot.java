package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common contract of every view tree node. The top container is built with a null parent, so
 * getParent may return null there.
 */
public interface ICoverageRoot extends ICoverageBase {

  public Collection<? extends ICoverageRoot> getChildren();

  public ICoverageRoot addChild(ICoverageRoot child);

  public ICoverageRoot lookupChild(ICoverageRoot child);

  public String getCopyCodeId();

  public boolean hasChildren();

  public String getLabel();

  public long getExecutedStatementsCount();

  /**
   * For a statements node, this is the parent's total minus the totals of its non-statement
   * siblings.
   */
  public long getNumberOfStatements();
  
  /**
   * Line numbers come back in ascending order and may contain duplicates.
   */
  public ArrayList<Integer> getStatementLineNumbers(boolean isExecuted);

  public ICoverageViewModel getCoverageViewModel();

  public boolean hasStatementEvents();

  public ICoverageRoot getParent();

  public ICoverageEvent getEvent();

  public void setParent(ICoverageRoot parent);

  public Object getTag(String key);

  public Object setTag(String key, Object value);

  public Object removeTag(String key);

  public void dispose();

  /**
   * This method will create a new child object for the given event
   */
  public ICoverageRoot createChild(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes);

  /**
   * This method will try to add a copy code node
   * if already exists no new object is created
   */
  public ICoverageRoot addCopyCodeNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes);

  /**
   * This method will try to add a statement event
   * if already exists nothing is added
   */
  public ICoverageRoot addStatementNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes);

  /**
   * The method should be implemented according to the comparable interface
   */
  public int compareTo(ICoverageRoot node);
}
