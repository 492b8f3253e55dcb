/*
 * Holds a numbered project name for the reference table and notifies its observers on each name
 * change; toString yields the bare project name.
 */
package com.zallador.naturalone.natural.ant.wizard;

import java.util.Observable;

/**
 * A project referenced by the deployment.
 */
public class AntReferenceData extends Observable {

  private int nr;
  private String projectName;

  public AntReferenceData(int nr, String projectName) {
    this.nr = nr;
    this.projectName = projectName;
  }

  public AntReferenceData(AntReferenceData other) {
    this(other.nr, other.projectName);
  }

  /**
   * Takes the project of the other entry; the number stays.
   */
  public void copyFrom(AntReferenceData other) {
    // Goes through the setter, so copying also notifies observers; the number is kept.
    setProjectName(other.projectName);
  }

  public int getNr() {
    return nr;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
    setChanged();
    notifyObservers();
  }

  @Override
  public String toString() {
    return projectName;
  }
}
