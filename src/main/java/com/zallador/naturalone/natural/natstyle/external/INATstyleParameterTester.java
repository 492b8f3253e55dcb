package com.zallador.naturalone.natural.natstyle.external;

/**
 * Interface to check if the provided value is in a valid range for a parameter.
 *
 */
public interface INATstyleParameterTester {

  /**
   * True when aValue lies in the allowed range; otherwise getCheckRangeErrorMessage supplies the
   * text to report.
   */
  boolean checkRangeOfValue(String aValue);
  String getCheckRangeErrorMessage();
  
}
