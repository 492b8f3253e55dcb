/*
 * Supplies connection and line-label preferences to the transaction layer by reading the IDE
 * preference store on every call. Nothing is cached, so a changed setting takes effect on the next
 * read.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.paltransactions.external.IPalPreferences;

public class NdvViewPalPreferences implements IPalPreferences {

  public int getTimeOut() {
    // Read as an int; for an unset key the store returns its default value, which is 0 when no
    // default is registered.
    return NaturalPreferenceContext.getPreferenceStore().getInt(
            "ndv.server.timeout1"); //$NON-NLS-1$
  }

  public boolean createLabelsInNewLine() {
    return NaturalPreferenceContext.getPreferenceStore().getBoolean(
        "line.number.labels.create.in.new.line"); //$NON-NLS-1$
  }

  public String getLabelFormat() {
    return NaturalPreferenceContext.getPreferenceStore().getString(
        "line.number.labels.label.name.format"); //$NON-NLS-1$
  }

  public boolean replaceLineNoRefsWithLabels() {
    return NaturalPreferenceContext.getPreferenceStore().getBoolean(
        "line.number.labels.replace"); //$NON-NLS-1$
  }

  public boolean checkTimeStamp() {
  return NaturalPreferenceContext.getPreferenceStore().getBoolean(
        "builder.check.timestamp"); //$NON-NLS-1$
  }

  public String getTrustStore() {
    return NaturalPreferenceContext.getPreferenceStore().getString("natural.ssl.truststore"); //$NON-NLS-1$
  }

  @Override
  public boolean isAuthenticationRequired() {
    return NaturalPreferenceContext.getPreferenceStore().getBoolean(
            "natural.ssl.truststore.mandatory"); //$NON-NLS-1$
  }

  public String getTrustStorePwd() {
    // This password comes from the secure storage singleton, not from the preference store like
    // the other values.
    return NaturalSecureStorage.getInstance().getTrustStorePassword();
  }
}
