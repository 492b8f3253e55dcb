/*
 * Observable row of the master deployment table; every setter and copyFrom notifies observers, so
 * views can refresh. A row round-trips through toString and the string constructor as
 * comma-separated text.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import java.util.Observable;

/**
 * An application of the master deployment: project, application type, deploy file and whether
 * the master script deploys it.
 */
public class AntApplicationSelectData extends Observable {

  private int nr;
  private String projectName;
  private String applicationType;
  private String deployFileName;
  private boolean selected;

  public AntApplicationSelectData(int nr, String projectName, String applicationType, String deployFileName,
      boolean selected) {
    this.nr = nr;
    this.projectName = projectName;
    this.applicationType = applicationType;
    this.deployFileName = deployFileName;
    this.selected = selected;
  }

  /**
   * @param fromString
   *          project,type,file,selected as written by toString
   */
  public AntApplicationSelectData(int nr, String fromString) {
    // The delegating call sets the number and empty defaults before parsing overrides them.
    this(nr, "", "", "", false);
    // The limit -1 keeps trailing empty fields; values cannot contain commas. "P1,T" gives file ""
    // and selected false.
    String[] fields = fromString.split(",", -1);
    projectName = fields[0];
    applicationType = fields.length > 1 ? fields[1] : "";
    deployFileName = fields.length > 2 ? fields[2] : "";
    // Only "true", in any case, selects the entry.
    selected = fields.length > 3 && Boolean.parseBoolean(fields[3]);
  }

  public AntApplicationSelectData(AntApplicationSelectData other) {
    // The copy is a new Observable, so no observers come along.
    this(other.nr, other.projectName, other.applicationType, other.deployFileName, other.selected);
  }

  /**
   * Takes the values of the other entry; the number stays.
   */
  public void copyFrom(AntApplicationSelectData other) {
    projectName = other.projectName;
    applicationType = other.applicationType;
    deployFileName = other.deployFileName;
    // The number is left as it is, so the entry keeps its place.
    selected = other.selected;
    changed();
  }

  public int getNr() {
    return nr;
  }

  public void setNr(int nr) {
    this.nr = nr;
    changed();
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
    changed();
  }

  public String getApplicationType() {
    return applicationType;
  }

  public void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
    changed();
  }

  public String getDeployFileName() {
    return deployFileName;
  }

  public void setDeployFileName(String deployFileName) {
    this.deployFileName = deployFileName;
    changed();
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    changed();
  }

  private void changed() {
    // Without setChanged, notifyObservers would notify nobody.
    setChanged();
    notifyObservers();
  }

  /**
   * @return project,type,file,selected; "" without project
   */
  @Override
  public String toString() {
    // An entry without a project writes "", and "" parses back to an entry with an empty project.
    return projectName.isEmpty() ? "" : projectName + "," + applicationType + "," + deployFileName + "," + selected;
  }
}
