/*
 * Checks the three fields of the steplib edit dialog and returns the first error message, or null
 * when all pass.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntDataDialog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.swt.widgets.Shell;

/**
 * Edits a steplib: library name, database id and file number (decimal numbers).
 */
public class AntSteplibDataDialog extends AntDataDialog {

  public AntSteplibDataDialog(Shell shell, INaturalProject naturalProject, String title, String[] initValues) {
    super(shell, title, new String[] { "Library name:", "DBID:", "FNR:" }, new boolean[3], initValues);
  }

  @Override
  protected String validate(String[] current) {
    if (current[0].isEmpty()) {
      return "Library name must not be empty.";
    }
    // One to eight characters without ';', ',' or '!'; a ',' would break the name,dbid,fnr text of
    // a row.
    if (!current[0].matches("[^;,!]{1,8}")) {
      return "Library name must have at most 8 characters and no ';', ',' or '!'.";
    }
    // One to five decimal digits, so the largest value, 99999, always fits an int when parsed.
    if (!current[1].matches("\\d{1,5}") || !current[2].matches("\\d{1,5}")) {
      return "DBID and FNR must be numbers.";
    }
    return null;
  }
}
