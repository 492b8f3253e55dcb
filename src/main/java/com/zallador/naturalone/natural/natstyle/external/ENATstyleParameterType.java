/*
 * Lists the value kinds a checker parameter can declare, each with a short display name; the
 * checkers above use NATTYPE for exclusion lists, REGEX and BOOLEAN.
 */
package com.zallador.naturalone.natural.natstyle.external;

public enum ENATstyleParameterType {

  _NONE ("<none>"),
  STRING ("String"),  
  STRINGARRAY ("String[]"),
  INT ("int"),
  LONG ("long"),
  ENUM    ("enum"),
  BOOLEAN ("boolean"),
  REGEX ("regex"),
  NATTYPE("NATtype"), // list of Natural object types
  ;
  
  private String description = "<none>";
  private ENATstyleParameterType (String aDescription) {
    this.description = aDescription;
  }
  public String getDescription () {
    return this.description;
  }
}
