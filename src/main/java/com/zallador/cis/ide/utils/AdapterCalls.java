/*
 * Builds a JavaScript statement that passes a method string to window.CASA_invokeAdapterMethod,
 * but only when the page defines that function.
 */
package com.zallador.cis.ide.utils;

/**
 * Script commands that call the Layout Painter adapter of the page shown in the browser.
 */
public class AdapterCalls
{
  private AdapterCalls()
  {
  }

  /**
   * @return the script calling the adapter method
   */
  public static String getCommandFor(String methodString)
  {
    // Backslashes are doubled before quotes are escaped, so a' becomes a\' and a lone \ stays a
    // literal backslash inside the single-quoted string.
    String method = methodString.replace("\\", "\\\\").replace("'", "\\'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    return "if (window.CASA_invokeAdapterMethod) window.CASA_invokeAdapterMethod('" + method + "');"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
