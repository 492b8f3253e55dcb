/*
 * Supplies the localized texts shown by the NATdoc wizard and its command job as public static
 * String fields. When the class loads, NLS fills each field from the message bundle named below,
 * matching field names to keys, so callers such as NATdocCommandJob only read the fields and never
 * look up keys.
 */
package com.zallador.naturalone.natural.natdoc.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Message ressources. 
 * Uses Eclipse's <code>NLS</code> class for access.
 */

public final class Messages extends NLS
{
   /**
    * NLS resolves this base name to a properties bundle on the class path; changing it changes
    * where every field gets its text.
    */
   private static final String BUNDLE_NAME =
      "com.zallador.naturalone.natural.natdoc.wizard.messages"; //$NON-NLS-1$

   /**
    * NLS matches each field to a bundle key by its exact name, so renaming a field needs the same
    * change in the bundle.
    */
   public static String NATdocCommandJob_1;
   public static String NATdocCommandJob_2;
   public static String NATdocCommandJob_3;
   public static String NATdocWizard_2;
   public static String NATdocWizard_3;
   public static String NATdocWizard_4;
   public static String NATdocWizard_5;
   public static String NATdocWizard_7;
   public static String NATdocWizardPage1_1;
   public static String NATdocWizardPage1_10;
   public static String NATdocWizardPage1_11;
   public static String NATdocWizardPage1_12;
   public static String NATdocWizardPage1_14;
   public static String NATdocWizardPage1_15;
   public static String NATdocWizardPage1_18;
   public static String NATdocWizardPage1_19;
   public static String NATdocWizardPage1_2;
   public static String NATdocWizardPage1_20;
   public static String NATdocWizardPage1_3;
   public static String NATdocWizardPage1_4;
   public static String NATdocWizardPage1_5;
   public static String NATdocWizardPage1_6;
   public static String NATdocWizardPage1_7;
   public static String NATdocWizardPage1_8;
   public static String NATdocWizardPage1_9;
   public static String NATdocWizardPage2_0;
   public static String NATdocWizardPage2_1;
   public static String NATdocWizardPage2_10;
   public static String NATdocWizardPage2_11;
   public static String NATdocWizardPage2_16;
   public static String NATdocWizardPage2_2;
   public static String NATdocWizardPage2_3;
   public static String NATdocWizardPage2_4;
   public static String NATdocWizardPage2_5;
   public static String NATdocWizardPage2_6;
   public static String NATdocWizardPage2_7;
   public static String NATdocWizardPage2_8;
   public static String NATdocWizardPage2_9;


   /**
    * Runs once on first use of the class, so every field is filled before any caller can read it.
    */
   static 
   {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }


   /**
    * Prohibits the instantiation of a <code>Messages</code> object.
    */
   private Messages()
   {
   }

}
