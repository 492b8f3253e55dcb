/*
 * Keeps the ordered list of mappings and observes each entry, so any add, remove or entry edit
 * reaches this model's observers as one change. Entries are numbered getMaxNr()+1 as they come in,
 * and a removal leaves a gap that is not closed. toString and fromString convert the list to and
 * from the mappings property text.
 */
package com.zallador.naturalone.natural.ant.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The mappings of the deploy wizard, written to the deploy file as source=destination;...
 */
public class AntMappingDataModel extends Observable implements Observer {

  private final List<AntMappingData> mappingDataList = new ArrayList<>();

  public void addMappingData(AntMappingData mappingData) {
    if (mappingData != null) {
      // Registers before adding, so later edits of the entry reach update and fire this model;
      // null is ignored.
      mappingData.addObserver(this);
      mappingDataList.add(mappingData);
      fireEvent();
    }
  }

  public void removeMappingData(AntMappingData mappingData) {
    if (mappingData != null) {
      mappingData.deleteObserver(this);
      mappingDataList.remove(mappingData);
      fireEvent();
    }
  }

  public void removeAll() {
    // Detaches every entry before clearing; otherwise a removed entry edited elsewhere would still
    // fire this model.
    for (AntMappingData mappingData : mappingDataList) {
      mappingData.deleteObserver(this);
    }
    mappingDataList.clear();
    fireEvent();
  }

  /**
   * Adds a mapping of each name to itself, for the names not mapped yet (ignoring case).
   */
  public void addDefaultStringList(String[] names) {
    for (String name : names) {
      boolean found = false;
      for (AntMappingData mappingData : mappingDataList) {
        // Case is ignored, and names added earlier in this same call count too, so ["LIB", "lib"]
        // adds only LIB=LIB.
        found |= mappingData.getSourceName().equalsIgnoreCase(name);
      }
      if (!found) {
        addMappingData(new AntMappingData(getMaxNr() + 1, name, name));
      }
    }
  }

  /**
   * @return the highest entry number, 0 for an empty model
   */
  public int getMaxNr() {
    int max = 0;
    for (AntMappingData mappingData : mappingDataList) {
      max = Math.max(max, mappingData.getNr());
    }
    return max;
  }

  public int size() {
    return mappingDataList.size();
  }

  public Object[] toArray() {
    return mappingDataList.toArray();
  }

  /**
   * @return source=destination; for each entry
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (AntMappingData mappingData : mappingDataList) {
      sb.append(mappingData).append(";");
    }
    return sb.toString();
  }

  /**
   * Appends the entries of a string written by toString.
   */
  public void fromString(String fromString) {
    if (fromString != null && !fromString.trim().isEmpty()) {
      // split drops the trailing empty piece, so "A=B;C=D;" yields two entries. They are numbered
      // after the current highest and appended to the entries already present.
      String[] splitted = fromString.split(";");
      for (int i = 0; i < splitted.length; i++) {
        addMappingData(new AntMappingData(getMaxNr() + 1, splitted[i]));
      }
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    fireEvent();
  }

  private void fireEvent() {
    setChanged();
    notifyObservers();
  }
}
