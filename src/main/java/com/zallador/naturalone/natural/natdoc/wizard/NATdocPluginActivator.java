package com.zallador.naturalone.natural.natdoc.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Controls the plug-in life cycle.
 */
public class NATdocPluginActivator extends AbstractUIPlugin
{
   /** 
    * The shared instance. */
   private static NATdocPluginActivator plugin;

   /** 
    * External console. */
   public static final String CONSOLE = "NATdoc_CONSOLE";
   
   /**
    * Declaration of a virtual package for the created HTML documentation.
    */
   public static final String  IN_PACKAGE = "com.zallador.naturalone.natural.natdoc";
   
   /**
    * Triggers if the NATdoc standard templates should be used.
    */
   public static final String USE_STANDARD_TEMPLATE = "NATdoc_USE_STANDARD_TEMPLATE";
   
   /**
    * Default value for {@link #USE_STANDARD_TEMPLATE}.
    */
   public static final boolean D_USE_STANDARD_TEMPLATE = true;

   /**
    * Name of the property that stores the template directory 
    * for custom NATdoc templates.
    */
   public static final String USE_CUSTOM_TEMPLATE = "NATdoc_USE_CUSTOM_TEMPLATE";
   
   /**
    * Default value for {@link #USE_CUSTOM_TEMPLATE}.
    */
   public static final String D_USE_CUSTOM_TEMPLATE = "";


   /**
    * Starts the plug-in and sets the shared instance.
    */
   @Override
   public void start(BundleContext context) throws Exception
   {
      super.start(context);
      // Set after super.start, so getDefault returns null until start completes.
      plugin = this;
   }


   /**
    * Kills the shared instance of a <code>NATdocPluginActivator</code> object.
    */
   @Override
   public void stop(BundleContext context) throws Exception
   {
      super.stop(context);
      // Cleared after super.stop, so getDefault returns null from then on.
      plugin = null;
   }


   /**
    * Returns the shared instance of a <code>NATdocPluginActivator</code> object.
    * 
    * @return 
    *        the shared instance
    */
   public static NATdocPluginActivator getDefault()
   {
      // Null before start and after stop.
      return plugin;
   }


   /**
    * Returns the <code>ImageDescriptor</code> for a given path.
    * 
    * @param path
    *        the image path 
    * @return 
    *        an image descriptor
    */
   public static ImageDescriptor getImageDescriptor(String path)
   {
      // Images are looked up in the bundle whose identifier is the literal "NATdocWizard".
      return imageDescriptorFromPlugin("NATdocWizard", path);
   }

}
