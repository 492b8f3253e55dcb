/*
 * Base class in the external package for checkers built on NATstyleCheckerErrorImpl. Each member
 * only forwards to the superclass member of the same name, so behaviour is inherited unchanged.
 * The property getters pass on NATstyleException when a value cannot be obtained. setError and
 * setFatal take the result buffer and return a buffer that callers assign back to their result, as
 * the checkers in this document do.
 */
package com.zallador.naturalone.natural.natstyle.external;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerErrorImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;

import java.io.File;

public abstract class NATstyleCheckerError extends NATstyleCheckerErrorImpl {

  public NATstyleCheckerError() {
    super();
  }

  @Override
  public String[] getSourcelines() {
    return super.getSourcelines();
  }

  @Override
  public String getInputFileExtension() {
    return super.getInputFileExtension();
  }

  @Override
  public String getInputFileName() {
    return super.getInputFileName();
  }

  @Override
  public File getInputFile() {
    return super.getInputFile();
  }

  /**
   * Takes the external NATstyleParameter type, a subclass of NATstyleParameterImpl, so subclasses
   * can build their list without naming the implementation class.
   */
  public void setParameterList(NATstyleParameter[] aParameterList) {
    super.setParameterList(aParameterList);
  }

  @Override
  public int getIntegerProperty(String nodeName)
      throws NATstyleException {
    return super.getIntegerProperty(nodeName);
  }

  @Override
  public long getLongProperty(String nodeName)
      throws NATstyleException {
    return super.getLongProperty(nodeName);
  }

  @Override
  public char getCharProperty(String nodeName, boolean tanslateToUpper)
      throws NATstyleException {
    return super.getCharProperty(nodeName, tanslateToUpper);
  }

  @Override
  public boolean getBooleanProperty(String nodeName)
      throws NATstyleException {
    return super.getBooleanProperty(nodeName);
  }

  @Override
  public char getCharProperty(String nodeName) throws NATstyleException {
    return super.getCharProperty(nodeName);
  }

  @Override
  public String getStringProperty(String nodeName)
      throws NATstyleException {
    return super.getStringProperty(nodeName);
  }

  @Override
  public String[] getStringArrayProperty(String nodeName)
      throws NATstyleException {
    return super.getStringArrayProperty(nodeName);
  }

  @Override
  public StringBuffer setError(StringBuffer result, String aMessage) {
    return super.setError(result, aMessage);
  }

  @Override
  public StringBuffer setError(StringBuffer result, int ii,
      String aMessage) {
    return super.setError(result, ii, aMessage);
  }

  @Override
  public StringBuffer setFatal(StringBuffer result, String aMessage) {
    return super.setFatal(result, aMessage);
  }

}
