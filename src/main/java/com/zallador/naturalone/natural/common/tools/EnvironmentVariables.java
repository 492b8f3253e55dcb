package com.zallador.naturalone.natural.common.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modifiable copy of the process environment variables.
 */
public class EnvironmentVariables
{
  /**
   * Both fields are static. The map is filled from System.getenv once, on first construction, and
   * every caller then shares that one modifiable copy.
   */
  private static EnvironmentVariables _instance = null;
  private static Map<String, String> variablesMap = null;
  
  private EnvironmentVariables()
  {
    if ( getVariablesMap() == null )
    {
      setVariablesMap( System.getenv() );
    }
  }
  
  /**
   * Returns the singleton instance of this class.
   * 
   * @return the singleton instance. 
   */
  public static EnvironmentVariables getInstance()
  {
    if ( _instance == null )
    {
      _instance = new EnvironmentVariables();
    }
    return _instance;
  }

  private Map<String, String> getVariablesMap()
  {
    return variablesMap;
  }
  
  private void setVariablesMap( Map<String, String> variablesMap )
  {
    EnvironmentVariables.variablesMap = new HashMap<String, String>();
    // Needed for changing a map returned by System.getenv,
    // else UnsupportedOperationException is thrown.
    EnvironmentVariables.variablesMap.putAll(variablesMap);
  }
  
  /**
   * Returns the value of a certain environment variable.
   * 
   * @param variableName Name of the variable.
   * @return the value.
   */
  public String get( String variableName )
  {
    return getVariablesMap().get( variableName );
  }
  
  /**
   * Sets the value of a certain environment variable.
   * 
   * @param variableName Name of the variable.
   * @param variableValue Value of the variable.
   */
  public void set( String variableName, String variableValue )
  {
    // Changes only this copy; the process environment itself is never altered here.
    getVariablesMap().put( variableName, variableValue );
  }
  
  /**
   * Returns the whole list of environment variables as an array of strings
   * having the format <code>"name=value"</code>.
   *  
   * @return the environmentVariables as an array of strings.
   */
  public String[] toArray()
  {
    List<String> list = new ArrayList<String>();
    
    // Entries come out in HashMap order, which is unsorted and not stable. A value stored as null
    // is written as "name=null".
    for ( Map.Entry<String, String> mapEntry : getVariablesMap().entrySet() )
    {
      list.add( mapEntry.getKey() + "=" + mapEntry.getValue() );
    }
    
    return list.toArray( new String[ list.size() ] );
  }
}
