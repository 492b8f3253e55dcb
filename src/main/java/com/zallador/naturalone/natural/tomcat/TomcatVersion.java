/*
 * Parses a dotted version into integers and orders versions numerically, part by part, keeping the
 * trimmed text for display. A null or empty version has no parts.
 */
package com.zallador.naturalone.natural.tomcat;

/**
 * A Tomcat version number such as 9.0.85.0, compared part by part.
 */
public class TomcatVersion implements Comparable<TomcatVersion> {

  private final int[] parts;
  private final String text;

  /**
   * @param version
   *          dotted version number; parts that are not numbers count as 0
   */
  public TomcatVersion(String version) {
    text = version == null ? "" : version.trim(); //$NON-NLS-1$
    String[] split = text.isEmpty() ? new String[0] : text.split("\\."); //$NON-NLS-1$
    parts = new int[split.length];
    for (int i = 0; i < split.length; i++) {
      try {
        // Everything from the first non-digit on is dropped: "0-M1" gives 0, and "M1" becomes
        // empty, fails to parse and also gives 0.
        parts[i] = Integer.parseInt(split[i].replaceAll("\\D.*", "")); //$NON-NLS-1$ //$NON-NLS-2$
      } catch (NumberFormatException e) {
        parts[i] = 0;
      }
    }
  }

  /**
   * @return -1, 0 or 1
   */
  @Override
  public int compareTo(TomcatVersion other) {
    // Missing parts count as 0, so "9.0" equals "9.0.0", and "9.0.85" sorts after "9.0.9" because
    // 85 is greater than 9.
    for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
      int a = i < parts.length ? parts[i] : 0;
      int b = i < other.parts.length ? other.parts[i] : 0;
      if (a != b) {
        return a < b ? -1 : 1;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    return text;
  }
}
