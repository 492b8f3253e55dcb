/*
 * Converts between a property line of a deploy script and a key and value. XML special characters
 * are escaped on write and unescaped on read.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One property line of the property block of a deploy script: {@code <property name="key" value="value"/>}.
 */
public class AntProperty {

  /**
   * The whole line must match, and the name and value must be double-quoted with no quote inside,
   * which is why quotes are escaped on write.
   */
  private static final Pattern PROPERTY = Pattern.compile("\\s*<property\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"\\s*/>\\s*");

  private String key;
  private String value;

  /**
   * Parses a property line; a line of another form gives a null key and value.
   * 
   * @param line
   *          the script line
   */
  public AntProperty(String line) {
    Matcher matcher = PROPERTY.matcher(line == null ? "" : line);
    if (matcher.matches()) {
      // A line that doesn't match, or a null line, leaves the key and value null.
      key = unescape(matcher.group(1));
      value = unescape(matcher.group(2));
    }
  }

  public AntProperty(String key, String value) {
    this.key = key;
    this.value = value;
  }

  /**
   * @return the line that makes the environment variables available as env.*
   */
  public static String getEnvironmentProperty() {
    return "  <property environment=\"env\"/>";
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "  <property name=\"" + escape(key) + "\" value=\"" + escape(value) + "\"/>";
  }

  private static String escape(String s) {
    // The ampersand is replaced first, so the entities added next aren't escaped twice; null gives
    // an empty attribute. Example: a&"b becomes a&amp;&quot;b.
    return (s == null ? "" : s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static String unescape(String s) {
    // &amp; is undone last, so a literal &lt; that was written as &amp;lt; reads back as &lt;.
    return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }
}
