/*
 * Yes/No questions that the Ant wizards ask before overwriting a deploy file or rebuilding the
 * library list.
 */
package com.zallador.naturalone.natural.ant.tools;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirmation dialogs of the Ant wizards.
 */
public class AntDialogs {

  private AntDialogs() {
  }

  /**
   * @return true if the user agrees to overwrite the file
   */
  public static boolean confirmOverwriteDialog(Shell shell, String projectName, String fileName) {
    // openQuestion returns true only for Yes; closing the dialog counts as No.
    return MessageDialog.openQuestion(shell, "Confirm Overwrite",
        "The file " + fileName + " already exists in project " + projectName + ". Do you want to overwrite it?");
  }

  /**
   * @return true if the user agrees to refresh the library list
   */
  public static boolean confirmRefreshLibraryListDialog(Shell shell) {
    return MessageDialog.openQuestion(shell, "Refresh Library List",
        "The library list is taken again from the project: steplibs of libraries that no longer exist are removed and new libraries get their default steplibs. Continue?");
  }
}
