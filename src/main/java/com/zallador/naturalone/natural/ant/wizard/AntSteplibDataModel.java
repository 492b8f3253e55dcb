/*
 * Holds a fixed number of steplib rows plus the NSV library name. The rows are created once and
 * observed, then reused but never added or removed, and any row change reaches this model's
 * observers as a change of the model. addSteplib fills the first free row, and fromString blanks
 * all rows before refilling them, which keeps the used rows at the front.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntGlobals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The steplibs of a library (or of the project): a fixed number of rows, the used ones first,
 * and the *STEPLIB (NSV) library.
 */
public class AntSteplibDataModel extends Observable implements Observer {

  private final List<AntSteplibData> steplibDataList = new ArrayList<>();
  private String steplibNSV = "";

  /**
   * @param steplibCount
   *          the number of rows
   */
  public AntSteplibDataModel(int steplibCount) {
    for (int i = 1; i <= steplibCount; i++) {
      AntSteplibData data = new AntSteplibData(i);
      data.addObserver(this);
      steplibDataList.add(data);
    }
  }

  public int getSteplibCount() {
    return steplibDataList.size();
  }

  public String getSteplibNSV() {
    return steplibNSV;
  }

  public void setSteplibNSV(String steplibNSV) {
    // null becomes "", so toString can always start its StringBuilder from this value.
    this.steplibNSV = steplibNSV == null ? "" : steplibNSV;
  }

  /**
   * Puts the steplib into the first free row.
   * 
   * @return false if no row is free
   */
  public boolean addSteplib(String name, int dbid, int fnr) {
    for (AntSteplibData data : steplibDataList) {
      if (data.getName().isEmpty()) {
        // The temporary entry's number 0 is discarded, since copyFrom keeps the row's own number.
        data.copyFrom(new AntSteplibData(0, name, dbid, fnr));
        return true;
      }
    }
    return false;
  }

  public Object[] toArray() {
    return steplibDataList.toArray();
  }

  /**
   * @return the NSV followed by name,dbid,fnr of each used row, separated by ";"
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(steplibNSV);
    for (AntSteplibData data : steplibDataList) {
      if (!data.getName().isEmpty()) {
        sb.append(AntGlobals.STEPLIB_DATA_SEPARATOR).append(data);
      }
    }
    return sb.toString();
  }

  /**
   * Takes the NSV and steplibs of a string written by toString into the rows.
   */
  public void fromString(String fromString) {
    // The limit -1 keeps trailing empty parts. parts[0] is the NSV, and each further part holds
    // one row's name,dbid,fnr.
    String[] parts = fromString.split(AntGlobals.STEPLIB_DATA_SEPARATOR, -1);
    setSteplibNSV(parts[0]);
    for (AntSteplibData data : steplibDataList) {
      data.setToBlank();
    }
    for (int i = 1; i < parts.length; i++) {
      String[] fields = parts[i].split(",");
      // Parts without exactly three fields, or with an empty name, are skipped. Entries beyond the
      // row count find no free row and are left out.
      if (fields.length == 3 && !fields[0].isEmpty()) {
        try {
          addSteplib(fields[0], Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()));
        } catch (NumberFormatException e) {
          // an entry with an invalid database id or file number is left out
        }
      }
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    setChanged();
    notifyObservers();
  }
}
