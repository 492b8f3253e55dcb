/*
 * Range-checking base for parameter values. checkRangeOfValue rejects every value until a subclass
 * overrides it, and the error message always comes from the superclass because its getter is
 * final.
 */
package com.zallador.naturalone.natural.natstyle.external;

import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;

public abstract class NATstyleParameterTester extends NATstyleParameterTesterImpl {

  public NATstyleParameterTester() {
    super();
  }

  @Override
  public boolean checkRangeOfValue(String aValue) {
    return false;
  }

  @Override
  public final String getCheckRangeErrorMessage() {
    return super.getCheckRangeErrorMessage();
  }

}
