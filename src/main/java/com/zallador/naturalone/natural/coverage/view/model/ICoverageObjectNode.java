package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

/**
 * A tree node for one program or function, carrying its library, name and program type.
 */
public interface ICoverageObjectNode extends ICoverageRoot
{
  /**
   * Returns the library of the program this view node represents.
   *
   * @return a string which contains the library in which the program is located.
   */
  public String getProgramLibrary();

  /**
   * Returns the name of the program or function.
   *
   * @return a string which contains the program/function name
   */
  public String getProgram();

  /**
   * Returns the program type
   *
   * @return program type
   */
  public EProgramType getProgramType();

  /**
   * @return name of the executed source
   */
  public String getSoureName();

  /**
   * @return name of library
   */
  public String getLibraryName();

  /**
   * Statements nodes call this through setProgramTypeOfParent to copy their parent's type.
   */
  public void setProgramType(EProgramType programType);

}
