/*
 * Holds one numbered steplib row and notifies observers on each change. Name, dbid and fnr change
 * in place while the number stays fixed. An empty name marks the row free, and toString yields
 * name,dbid,fnr, for example "MYLIB,10,5".
 */
package com.zallador.naturalone.natural.ant.wizard;

import java.util.Observable;

/**
 * A steplib: library name with database id and file number; an entry with an empty name is a
 * free row.
 */
public class AntSteplibData extends Observable {

  private final int nr;
  /**
   * Starts empty, so a row built with only a number is free.
   */
  private String name = "";
  private int dbid;
  private int fnr;

  public AntSteplibData(int nr) {
    this.nr = nr;
  }

  public AntSteplibData(int nr, String name, int dbid, int fnr) {
    this.nr = nr;
    this.name = name;
    this.dbid = dbid;
    this.fnr = fnr;
  }

  public AntSteplibData(AntSteplibData other) {
    this(other.nr, other.name, other.dbid, other.fnr);
  }

  /**
   * Takes the steplib of the other entry; the number stays.
   */
  public void copyFrom(AntSteplibData other) {
    name = other.name;
    dbid = other.dbid;
    fnr = other.fnr;
    changed();
  }

  /**
   * Makes this a free row.
   */
  public void setToBlank() {
    // Resets all three fields in one change, so observers are notified once instead of three
    // times.
    name = "";
    dbid = 0;
    fnr = 0;
    changed();
  }

  public int getNr() {
    return nr;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    changed();
  }

  public int getDbid() {
    return dbid;
  }

  public void setDbid(int dbid) {
    this.dbid = dbid;
    changed();
  }

  public int getFnr() {
    return fnr;
  }

  public void setFnr(int fnr) {
    this.fnr = fnr;
    changed();
  }

  private void changed() {
    setChanged();
    notifyObservers();
  }

  /**
   * @return name,dbid,fnr
   */
  @Override
  public String toString() {
    return name + "," + dbid + "," + fnr;
  }
}
