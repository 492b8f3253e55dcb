/*
 * Base class for source checkers built on NATstyleCheckerSourceImpl, the class that the three
 * source checkers above extend directly. It declares the source lines, the input file, the
 * exclusion test, typed property getters and result helpers, each only forwarding to the
 * superclass. run returns null and initParameterList is empty until a subclass overrides them.
 */
package com.zallador.naturalone.natural.natstyle.external;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;

import java.io.File;

public abstract class NATstyleCheckerSource extends NATstyleCheckerSourceImpl {
  
  @Override
  public String run() {
    return null;
  }

  @Override
  public void initParameterList() {
    
  }

  @Override
  public String[] getSourcelines() {
    return super.getSourcelines();
  }

  @Override
  public boolean isNaturalTypeExcluded(String exclude) {
    return super.isNaturalTypeExcluded(exclude);
  }

  @Override
  public void setParameterList(NATstyleParameterImpl[] aParameterList) {
    super.setParameterList(aParameterList);
  }

  @Override
  public File getInputFile() {
    return super.getInputFile();
  }

  @Override
  public int getIntegerProperty(String nodeName) throws NATstyleException {
    return super.getIntegerProperty(nodeName);
  }

  @Override
  public long getLongProperty(String nodeName) throws NATstyleException {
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
  public StringBuffer setError(StringBuffer result, int ii,
      String aMessage) {
    return super.setError(result, ii, aMessage);
  }

  @Override
  public StringBuffer setError(StringBuffer result, String aMessage) {
    return super.setError(result, aMessage);
  }

  @Override
  public StringBuffer setFatal(StringBuffer result, String aMessage) {
    return super.setFatal(result, aMessage);
  }

}
