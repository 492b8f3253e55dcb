/*
 * Public parameter type whose four constructors cover each combination of an optional value list
 * and an optional range tester. Each one calls the single five-argument superclass constructor and
 * passes null for whatever it leaves out.
 */
package com.zallador.naturalone.natural.natstyle.external;

import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;

public class NATstyleParameter extends NATstyleParameterImpl {

  public NATstyleParameter(String aName, ENATstyleParameterType aValueType, String aComment) {
    super (aName, aValueType, null, aComment, null);
  }

  /**
   * aValues supplies the allowed values, which INATstyleParameter.getEnumValues describes for
   * enumeration parameters.
   */
  public NATstyleParameter(String aName, ENATstyleParameterType aValueType, String[] aValues, String aComment) {
    super(aName, aValueType,  aValues,  aComment, null);
  }

  public NATstyleParameter(String aName, ENATstyleParameterType aValueType, String aComment, NATstyleParameterTesterImpl aTester) {
    super (aName, aValueType, null, aComment, aTester);
  }

  public NATstyleParameter(String aName, ENATstyleParameterType aValueType, String[] aValues, String aComment, NATstyleParameterTesterImpl aTester) {
    super(aName, aValueType,  aValues,  aComment, aTester);
  }

}
