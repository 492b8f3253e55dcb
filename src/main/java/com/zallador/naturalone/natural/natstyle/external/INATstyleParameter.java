package com.zallador.naturalone.natural.natstyle.external;

/**
 * Read-only view of a check parameter. getEnumValues is meant for ENUM parameters.
 */
public interface INATstyleParameter {

  /**
   * Returns the type of this object in {@link ENATstyleParameterType}.
   * @return The parameter type as {@link ENATstyleParameterType}
   */
  public ENATstyleParameterType getType ();

  /**
   * @return the name
   */
  public String getName ();
  
  /**
   * @return an array of values (in case of type = Enumeration)
   */
  public String[] getEnumValues ();
  
}
