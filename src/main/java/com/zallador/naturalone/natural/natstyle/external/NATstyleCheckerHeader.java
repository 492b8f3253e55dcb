/*
 * Base class for header-aware checkers built on NATstyleCheckerHeaderImpl. run returns null and
 * initParameterList does nothing until a subclass overrides them. Every other member forwards to
 * the superclass, exposing the input file, the raw source and its lines, typed property lookups,
 * the Natural object type, the parsed source header and the result helpers. As the source checkers
 * show, a subclass declares parameters through setParameterList and then, in run, reads them,
 * catching NATstyleException, and appends findings with setError or setFatal.
 */
package com.zallador.naturalone.natural.natstyle.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;

import java.io.File;

public abstract class NATstyleCheckerHeader extends NATstyleCheckerHeaderImpl {

  @Override
  public String run() {
    return null;
  }

  @Override
  public void initParameterList() {

  }

  @Override
  public void setParameterList(NATstyleParameterImpl[] aParameterList) {
    super.setParameterList(aParameterList);
  }

  @Override
  public boolean isNaturalTypeExcluded(String exclude) {
    return super.isNaturalTypeExcluded(exclude);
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

  @Override
  public ENaturalObjectType getNaturalObjectType() {
    return super.getNaturalObjectType();
  }

  @Override
  public INaturalSourceHeader getSourceHeader() {
    return super.getSourceHeader();
  }

  @Override
  public String[] getSourcelines() {
    return super.getSourcelines();
  }

  @Override
  public boolean hasHeader() {
    return super.hasHeader();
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
  public String getSource() {
    return super.getSource();
  }

}
