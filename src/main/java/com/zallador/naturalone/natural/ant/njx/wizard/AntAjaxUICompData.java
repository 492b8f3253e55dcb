/*
 * Holds one row of the UI component table: a number, a name and a selected flag. Every change
 * notifies the observers, so a table bound to the row refreshes. A row is written with toString
 * and read back through the string constructor.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import java.util.Observable;

/**
 * A user interface component of an NJX project and whether the deployment includes it.
 */
public class AntAjaxUICompData extends Observable {

  /**
   * Row number shown in the first column; copyFrom keeps it.
   */
  private final int nr;
  private String uicompName;
  private boolean uicompSelected;

  public AntAjaxUICompData(int nr, String uicompName, boolean uicompSelected) {
    this.nr = nr;
    this.uicompName = uicompName;
    this.uicompSelected = uicompSelected;
  }

  /**
   * @param fromString
   *          name,selected as written by toString
   */
  public AntAjaxUICompData(int nr, String fromString) {
    // Without a comma the entry counts as selected: layouts gives name layouts and true, while
    // layouts,false gives false.
    this(nr, fromString.split(",", -1)[0], !fromString.contains(",") || Boolean.parseBoolean(fromString.split(",", -1)[1]));
  }

  public AntAjaxUICompData(AntAjaxUICompData other) {
    this(other.nr, other.uicompName, other.uicompSelected);
  }

  /**
   * Takes the values of the other entry; the number stays.
   */
  public void copyFrom(AntAjaxUICompData other) {
    uicompName = other.uicompName;
    uicompSelected = other.uicompSelected;
    // Observers are notified once for both fields, not once per field.
    changed();
  }

  public int getNr() {
    return nr;
  }

  public String getUicompName() {
    return uicompName;
  }

  public void setUicompName(String uicompName) {
    this.uicompName = uicompName;
    changed();
  }

  public boolean isUicompSelected() {
    return uicompSelected;
  }

  public void setUicompSelected(boolean uicompSelected) {
    this.uicompSelected = uicompSelected;
    changed();
  }

  private void changed() {
    setChanged();
    notifyObservers();
  }

  /**
   * @return name,selected; "" without name
   */
  @Override
  public String toString() {
    // A row without a name writes an empty string.
    return uicompName.isEmpty() ? "" : uicompName + "," + uicompSelected;
  }
}
