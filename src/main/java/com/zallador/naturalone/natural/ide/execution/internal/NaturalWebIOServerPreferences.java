/*
 * Builds a Web I/O interface server identification as soon as it is constructed. It sets server
 * type, host, port and application name from the local Tomcat server when the
 * runtime.default.configuration preference is on, and from the Natural preference keys otherwise.
 * These are the same sources NaturalLaunch uses when it fills launch configurations.
 */
package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.naturalone.natural.common.execution.internal.ENaturalIOServerType;
import com.zallador.naturalone.natural.common.execution.internal.NaturalWebIOServerIdentification;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Implements configuration of connection with Web I/O interface server. 
 * It uses preference settings for implementation. 
 */
public class NaturalWebIOServerPreferences extends NaturalWebIOServerIdentification {
  /**
   * Constructor.
   */
  public NaturalWebIOServerPreferences()  {
    // Starts with null values and port 0, which setIdentification overwrites right after.
    super(null, 0, null, null, null);
    setIdentification();
  }

  /**
   * Set Web I/O interface server identification.
   */
  private void setIdentification() {
    if (NaturalLaunch.useLocalTomcatServer()) {
      setIdentificationWithLocalTomcatServer();
    } else {
      readIdentificationFromPreferences();
    }
  }

  /**
   * Read Web I/O interface server identification from Natural
   * preferences page.
   */
  private void readIdentificationFromPreferences() {
    IPreferenceStore idePreferenceStore = NaturalPreferenceContext.getPreferenceStore();

    // The stored number is the same one NaturalLaunch maps to a server type: 0 for NJX, 1 for NWO.
    setServerType(ENaturalIOServerType.getType(idePreferenceStore.getInt("runtime.application.server.type")));
    setHostName(idePreferenceStore.getString("natural.io.appserver.host").trim());
    String port = idePreferenceStore.getString("natural.io.appserver.port").trim();
    try {
      setPortNumber(Integer.parseInt(port));
    } catch (NumberFormatException e) {
      // If the port is not numeric, setPortNumber is skipped, so the port keeps what the
      // superclass constructor set.
      NaturalLog.logError(e);
    }
    setApplicationName(idePreferenceStore.getString("runtime.applicationname").trim());
  }
  
   /**
    * Set Web I/O interface server identification with local Tomcat server.
    */
  private void setIdentificationWithLocalTomcatServer() {
    setServerType(ENaturalIOServerType.getType(0));
    // A null project makes the helper use the ResourcesPlugin workspace.
    setHostName(NaturalLaunch.getLocalTomcatHostName(null));
    String port = NaturalLaunch.getLocalTomcatConnectorPort(null);
    try {
      setPortNumber(Integer.parseInt(port));
    } catch (NumberFormatException e) {
      NaturalLog.logError(e);
    }
    setApplicationName(NaturalLaunch.getLocalTomcatAppName());
  }
  
}
