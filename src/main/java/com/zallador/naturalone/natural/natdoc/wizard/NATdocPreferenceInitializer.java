package com.zallador.naturalone.natural.natdoc.wizard;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * NATdoc preference initializer that set some default values for 
 * HTML file creation.
 */
public class NATdocPreferenceInitializer extends AbstractPreferenceInitializer 
{
   /**
    * Set default preferences.
    */
   public void initializeDefaultPreferences()
   {
      // Requires the activator to have started, because getDefault is null before that.
      IPreferenceStore store = NATdocPluginActivator.getDefault().getPreferenceStore();
      // setDefault never overrides a value the user has already set.
      store.setDefault(NATdocPluginActivator.USE_CUSTOM_TEMPLATE,
            NATdocPluginActivator.D_USE_CUSTOM_TEMPLATE);
      store.setDefault(NATdocPluginActivator.USE_STANDARD_TEMPLATE,
            NATdocPluginActivator.D_USE_STANDARD_TEMPLATE);
   }

}
