/*
 * Keeps an ordered list of application entries and is both observer and observable: it watches
 * every entry it holds, so a change to any entry, like an add, remove or clear, sets modified and
 * notifies the model's own observers. toString and fromString convert the list to and from
 * ';'-separated entry strings. addDefaultList adds entries that are not already present and
 * numbers them after the current highest number.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AntApplicationSelectDataModel extends Observable implements Observer {

  private List<AntApplicationSelectData> applicationSelectDataList =
    new ArrayList<AntApplicationSelectData>();

  /**
   * Set to true on every change and never reset here; callers clear it with setModified(false).
   */
  private boolean modified;

  /**
   * Checks if modified.
   * 
   * @return boolean
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * Sets modified.
   * 
   * @param modified
   *          boolean
   */
  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * Method addApplicationSelectData.
   * 
   * @param applicationSelectData
   *          AntApplicationSelectData
   */
  public void addApplicationSelectData(AntApplicationSelectData applicationSelectData) {
    if (applicationSelectData != null) {
      // Registers before adding so later changes inside the entry reach this model's observers;
      // removal unregisters so a dropped entry no longer fires.
      applicationSelectData.addObserver(this);
      applicationSelectDataList.add(applicationSelectData);
      setModified(true);
      fireEvent();
    }
  }

  /**
   * Method removeApplicationSelectData.
   * 
   * @param applicationSelectData
   *          AntApplicationSelectData
   */
  public void removeApplicationSelectData(AntApplicationSelectData applicationSelectData) {
    if (applicationSelectData != null) {
      applicationSelectData.deleteObserver(this);
      applicationSelectDataList.remove(applicationSelectData);
      setModified(true);
      fireEvent();
    }
  }

  /**
   * Method removeAll.
   */
  public void removeAll() {
    // Detaches every entry before clearing so none keeps notifying the model.
    for (AntApplicationSelectData applicationSelectData : applicationSelectDataList) {
      applicationSelectData.deleteObserver(this);
    }
    applicationSelectDataList.clear();
    setModified(true);
    fireEvent();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("");
    for (AntApplicationSelectData applicationSelectData : applicationSelectDataList) {
      String s = applicationSelectData.toString();
      // Entries with an empty string are skipped, and each kept one is followed by ';', e.g.
      // "a;b;".
      if (!s.equals("")) {
        sb.append(s).append(";");
      }
    }
    return sb.toString();
  }

  public void fromString(String fromString) {
    if (fromString != null) {
      if (!fromString.trim().equals("")) {
        // split drops trailing empty strings, so "a;b;" gives two entries numbered 1 and 2; parsed
        // entries are appended to any existing ones and numbering starts at 1 regardless.
        String[] splitted = fromString.split(";");
        for (int i = 0; i < splitted.length; i++) {
          addApplicationSelectData(new AntApplicationSelectData(i + 1, splitted[i]));
        }
      }
    }
  }

  /**
   * Adds a default list.
   * 
   * @param list
   *          a default list of application data to add to model, if not already existing
   */
  public void addDefaultList(AntApplicationSelectData[] list) {
    for (AntApplicationSelectData applicationSelectData : list) {
      if (!containsApplicationSelectData(applicationSelectData)) {
        // Numbers follow the current maximum: with numbers 1 and 3 present, the next new entry
        // gets 4 and the one after it 5.
        applicationSelectData.setNr(getMaxNr() + 1);
        addApplicationSelectData(applicationSelectData);
      }
    }
  }

  private boolean containsApplicationSelectData(AntApplicationSelectData applicationSelectData) {
    boolean rc = false;
    for (AntApplicationSelectData test : applicationSelectDataList) {
      // Duplicate means the same project name and type ignoring case, and the same deploy file
      // name with case respected.
      if (applicationSelectData.getProjectName().equalsIgnoreCase(test.getProjectName())) {
        if (applicationSelectData.getApplicationType().equalsIgnoreCase(
          test.getApplicationType())) {
          if (applicationSelectData.getDeployFileName().equals(test.getDeployFileName())) {
            rc = true;
            break;
          }
        }
      }
    }
    return rc;
  }

  /**
   * Gets max nr.
   * 
   * @return int
   */
  public int getMaxNr() {
    // Starts at 0, so an empty model gives 0 and the first numbered entry gets 1.
    int max = 0;
    for (AntApplicationSelectData applicationSelectData : applicationSelectDataList) {
      if (applicationSelectData.getNr() > max) {
        max = applicationSelectData.getNr();
      }
    }
    return max;
  }

  /**
   * Method toArray.
   * 
   * @return Object[]
   */
  public Object[] toArray() {
    return applicationSelectDataList.toArray();
  }

  /**
   * Gets size.
   * 
   * @return int
   */
  public int size() {
    return applicationSelectDataList.size();
  }

  /**
   * Gets application select data.
   * 
   * @param i
   *          int
   * @return AntApplicationSelectData
   */
  public AntApplicationSelectData get(int i) {
    // An index past the end returns null; a negative index still reaches ArrayList.get and throws.
    return (i < applicationSelectDataList.size() ? applicationSelectDataList.get(i) : null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  @Override
  public void update(Observable o, Object arg) {
    // Re-broadcasts any entry change to this model's observers, dropping the argument.
    fireEvent();
  }

  private void fireEvent() {
    setModified(true);
    // Needed because notifyObservers does nothing unless the changed flag is set.
    setChanged();
    notifyObservers();
  }
}
