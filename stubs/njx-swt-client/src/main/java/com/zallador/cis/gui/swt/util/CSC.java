package com.zallador.cis.gui.swt.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/*
 * Stand-in: the property store of the NJX SWT client session, which this project
 * does not have. It keeps the properties exchanged with the Layout Painter (cistagAttributes,
 * canUndo, canRedo, canPaste) and hands a model refresh to the client stand-in.
 */
/**
 * Properties of the client session shared between the Layout Painter client and its editor.
 */
public class CSC
{
  private final Map<String, String> m_properties = new HashMap<>();
  private final Consumer<CSC> m_modelRefresher;

  /**
   * @param modelRefresher
   *          applies the properties to the model of the client
   */
  public CSC(Consumer<CSC> modelRefresher)
  {
    m_modelRefresher = modelRefresher;
  }

  /**
   * @return the value of the property, null if not set
   */
  public String getPropertyValue(String name)
  {
    return m_properties.get(name);
  }

  public void setPropertyValue(String name, String value)
  {
    m_properties.put(name, value);
  }

  /**
   * Applies the changed properties to the model of the client.
   *
   * @param immediately
   *          true to refresh now
   */
  public void refreshModel(boolean immediately)
  {
    m_modelRefresher.accept(this);
  }
}
