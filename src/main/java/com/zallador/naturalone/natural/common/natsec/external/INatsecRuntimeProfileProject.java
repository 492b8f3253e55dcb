/*
 * Declares the project-level Natsec runtime profile, a set of per-library profiles that can be
 * listed, looked up, inserted or removed by library name, or replaced as a whole, plus creating
 * and updating the project's Natsec properties in an XML document.
 */
package com.zallador.naturalone.natural.common.natsec.external;

import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileLibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface INatsecRuntimeProfileProject {

  public void updateNatsecPropertiesInXmlDoc();

  public void createNatsecRuntimePropertiesInXmlDoc(Document doc, Node parent);

  public INatsecRuntimeProfileLibrary[] getLibraryProfiles();

  public INatsecRuntimeProfileLibrary getLibraryProfile(final String sNaturalLibraryName);

  public INatsecRuntimeProfileLibrary insertNewLibraryProfile(final String sNaturalLibraryName);

  public void removeLibraryProfile(final String sNaturalLibraryName);

  public void setLibraryProfiles(INatsecRuntimeProfileLibrary[] libraryProfiles);

  public void setLibraryProfile(NatsecRuntimeProfileLibrary libraryProfile);
}
