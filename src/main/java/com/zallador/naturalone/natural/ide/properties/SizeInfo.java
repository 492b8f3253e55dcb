/*
 * Holds count and size totals as plain fields that start at zero and are set and read one by one
 * through matching getters and setters, with no checks on the values given. The overall count and
 * overall size are stored as given and are never derived from the separate parts, so whoever fills
 * the object must keep them consistent.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;

/**
 * Memory size and count information for library properties
 */
public class SizeInfo implements ISizeInfo {

  /**
   * Counts are kept as int values; each is returned exactly as last set, and a negative value is
   * accepted unchanged.
   */
  private int iObjCount = 0;
  private int iGpCount = 0;
  private int iErrCount = 0;
  private int iResCount = 0;
  private int iOverallCount = 0;

  /**
   * Sizes are kept as long values, so large totals fit where the int counts above would overflow.
   */
  private long lSrcSize = 0;
  private long lCatSize = 0;
  private long lErrSize = 0;
  private long lResSize = 0;
  private long lOverallSize = 0;
  /**
   * The number of libraries the totals cover, set independently of the other counts.
   */
  private int libraryCount = 0;

  public int getLibraryCount() {
    return libraryCount;
  }

  public void setLibraryCount(int libraryCount) {
    this.libraryCount = libraryCount;
  }

  public int getObjectCount() {
    return iObjCount;
  }

  public void setObjectCount(int objCount) {
    this.iObjCount = objCount;
  }

  public int getGpCount() {
    return iGpCount;
  }

  public void setGpCount(int gpCount) {
    this.iGpCount = gpCount;
  }

  public int getErrorMessageCount() {
    return iErrCount;
  }

  public void setErrorMessageCount(int errCount) {
    this.iErrCount = errCount;
  }

  public int getResourceCount() {
    return iResCount;
  }

  public void setResourceCount(int resCount) {
    this.iResCount = resCount;
  }

  public long getSourceSize() {
    return lSrcSize;
  }

  public void setSourceSize(long srcSize) {
    this.lSrcSize = srcSize;
  }

  public long getCatalogSize() {
    return lCatSize;
  }

  public void setCatalogSize(long catSize) {
    this.lCatSize = catSize;
  }

  public long getErrorMessageSize() {
    return lErrSize;
  }

  public void setErrorMessageSize(long errSize) {
    this.lErrSize = errSize;
  }

  public long getResourceSize() {
    return lResSize;
  }

  public void setResourceSize(long resSize) {
    this.lResSize = resSize;
  }

  public int getOverallCount() {
    return iOverallCount;
  }

  public void setOverallCount(int overallCount) {
    this.iOverallCount = overallCount;
  }

  public long getOverallSize() {
    return lOverallSize;
  }

  public void setOverallSize(long overallSize) {
    this.lOverallSize = overallSize;
  }

}
