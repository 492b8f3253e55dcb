/*
 * Holds the texts for the Tomcat server dialogs. The static block has NLS fill each public static
 * String field with the bundle entry whose key equals the field's name.
 */
package com.zallador.naturalone.natural.tomcat;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle. NLS resolves it to messages.properties files in this
   * package, including locale variants.
   */
  private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.tomcat.messages"; //$NON-NLS-1$
  public static String TomcatServer_NADReinstallHeader;
  public static String TomcatServer_NADReinstallText;
  public static String TomcatServer_NADUpdateHeader;
  public static String TomcatServer_NADUpdateNewText;
  public static String TomcatServer_NADUpdateOldText;
  public static String TomcatServer_TomcatUpdateFailHeader;
  public static String TomcatServer_TomcatUpdateFailText;
  public static String TomcatServer_TomcatUpdateHeader;
  public static String TomcatServer_TomcatUpdateText;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }
}
