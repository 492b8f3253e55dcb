/*
 * Statements-node contract: emptiness checks for executed and not-executed statements, and copying
 * the program type from the parent.
 */
package com.zallador.naturalone.natural.coverage.view.model;

public interface ICoverageStatementsNode extends ICoverageCopyCodeNode {


  public boolean isEmptyExecutedStatementList();

  public boolean isEmptyNotExecutedStatementList();
  
  public void setProgramTypeOfParent();
}
