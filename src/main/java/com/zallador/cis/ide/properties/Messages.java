/*
 * Returns texts of the properties package's messages bundle by key; the private constructor keeps
 * the class a static-only holder.
 */
package com.zallador.cis.ide.properties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.zallador.cis.ide.properties.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // An unknown key yields the key between exclamation marks rather than failing.
      return '!' + key + '!';
    }
  }
}
