/*
 * Loads localized strings for the details view: the static block fills each public String field
 * from the messages bundle by matching field names to keys, and the private constructor stops
 * instantiation.
 */
package com.zallador.naturalone.natural.ide.views.details;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

  private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.views.details.messages"; //$NON-NLS-1$

  public static String NaturalDetailsView_PinDetails;

  public static String NaturalDetailsView_ShowDetails;

  public static String NaturalDetailsView_DefaultTitle;

  static {
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages () {
  }
}
