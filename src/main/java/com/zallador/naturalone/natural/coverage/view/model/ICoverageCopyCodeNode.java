package com.zallador.naturalone.natural.coverage.view.model;

/**
 * A node that may stand for a copy code object. The three getters return null when it does not.
 */
public interface ICoverageCopyCodeNode extends ICoverageObjectNode
{  
  /**
   * Return the parent Id if this node represents a copy code object
   * else null
   *
   * @return a string which contains the parent Id
   */
  public String getCopyCodeParentId();
  
  /**
   * Returns the copy code name if the node represents a copy code object
   *
   * @return a string which contains the copy code name if any, else null
   */
  public String getCopyCodeName();
  
  /**
   * Returns the copy code library if the node represents a copy code object
   *
   * @return a string which contains the copy code library if any, else null
   */
  public String getCopyCodeLibrary();
  
}
