/*
 * Holds one numbered pair of source name and destination name and tells its observers whenever a
 * name changes, so a model watching it can refresh. It converts to and from the text form
 * source=destination used in the deploy properties.
 */
package com.zallador.naturalone.natural.ant.wizard;

import java.util.Observable;

/**
 * A mapping of a workspace (source) name to a target name on the server.
 */
public class AntMappingData extends Observable {

  /**
   * Row number shown in the table; copyFrom and the setters never change it.
   */
  private int nr;
  private String sourceName;
  private String destinationName;

  public AntMappingData(int nr, String sourceName, String destinationName) {
    this.nr = nr;
    this.sourceName = sourceName;
    this.destinationName = destinationName;
  }

  /**
   * @param nr
   *          the number of the entry
   * @param fromString
   *          source=destination as written by toString
   */
  public AntMappingData(int nr, String fromString) {
    // Splits at the first '=' only, so "A=B=C" gives source A and destination "B=C". Text without
    // '=' gives the destination "", so "LIB" gives LIB and "".
    this(nr, fromString.split("=", 2)[0], fromString.contains("=") ? fromString.split("=", 2)[1] : "");
  }

  public AntMappingData(AntMappingData other) {
    this(other.nr, other.sourceName, other.destinationName);
  }

  /**
   * Takes the names of the other entry; the number stays.
   */
  public void copyFrom(AntMappingData other) {
    sourceName = other.sourceName;
    destinationName = other.destinationName;
    changed();
  }

  public int getNr() {
    return nr;
  }

  public String getSourceName() {
    return sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
    changed();
  }

  public String getDestinationName() {
    return destinationName;
  }

  public void setDestinationName(String destinationName) {
    this.destinationName = destinationName;
    changed();
  }

  private void changed() {
    setChanged();
    notifyObservers();
  }

  /**
   * @return source=destination
   */
  @Override
  public String toString() {
    return sourceName + "=" + destinationName;
  }
}
