package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.naturalone.natural.common.execution.internal.INaturalWebIOServerIdentification;

public class NaturalWebIOServerPreferencesFactory {

  /**
   * Creates a Web I/O interface server identification from the preferences.
   * @return server identification
   */
  public static INaturalWebIOServerIdentification create() {

    // Each call builds a new instance, so it reflects the preferences at the time of the call.
    NaturalWebIOServerPreferences naturalWebIOServerPreferences =
      new NaturalWebIOServerPreferences();
    return naturalWebIOServerPreferences;

  }

}
