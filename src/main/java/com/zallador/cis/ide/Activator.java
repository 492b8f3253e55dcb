/*
 * Keeps the running plug-in instance and its last start time in static fields so other classes can
 * reach the plug-in without holding a reference.
 */
package com.zallador.cis.ide;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Ajax developer (CIS IDE) plug-in.
 */
public class Activator extends AbstractUIPlugin
{
  public static final String PLUGIN_ID = "com.zallador.cis.ide"; //$NON-NLS-1$

  private static Activator plugin;
  private static long activationTime;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // Set only after super.start returns, so getDefault stays null if the base start throws.
    plugin = this;
    activationTime = System.currentTimeMillis();
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Cleared before super.stop, so getDefault is null during shutdown; activationTime keeps the
    // last start time.
    plugin = null;
    super.stop(context);
  }

  /**
   * @return the shared instance, null while the plug-in is not active
   */
  public static Activator getDefault()
  {
    return plugin;
  }

  /**
   * @return the time the plug-in was started, in milliseconds since the epoch
   */
  public static long getActivationTime()
  {
    return activationTime;
  }
}
