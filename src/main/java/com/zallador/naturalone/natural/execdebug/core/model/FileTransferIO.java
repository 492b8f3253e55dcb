/*
 * Lets the user choose a local file for a file transfer through a modal SWT file dialog run on the
 * UI thread. The chosen path is written back into the given file location, and the return value
 * tells the caller whether a file was picked.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.natural.filetransfer.external.INaturalFileTransferFileLocation;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class FileTransferIO
  implements INaturalFileTransferIO
{

  /**
   * Written on the UI thread inside the runnable and read afterwards on the calling thread.
   */
  private String _filePath = null;

  /**
   * @see INaturalFileTransferIO#obtaintFileLocation(INaturalFileTransferFileLocation)
   */
  public int obtaintFileLocation(final INaturalFileTransferFileLocation fileLocation)
  {

    final Shell sh = DebugCorePlugin.getShellOfActiveWindow();
    IWorkbench workBench = PlatformUI.getWorkbench();
    Display display = workBench.getDisplay();

    // syncExec blocks the calling thread until the dialog has closed, so _filePath is already set
    // when the return value is computed.
    display.syncExec(new Runnable()
    {
      public void run()
      {
        FileDialog fd = null;
        String title = fileLocation.getGuiTile();
        // Titles starting with "Download" get a save dialog that allows overwriting an existing
        // file; every other title uses the style value passed below.
        if (title.startsWith("Download"))
        {
          fd = new FileDialog(sh, SWT.SAVE);
          fd.setOverwrite(true);
        }
        else
        {
          fd = new FileDialog(sh, 8);
        }
        fd.setText(title);
        fd.setFilterExtensions(null);
        _filePath = fd.open();
        fileLocation.setFilePath(_filePath);
      }
    });

    // Returns 1 when a path was chosen and 0 when the dialog was cancelled, since open then
    // returns null.
    return _filePath == null ? 0 : 1;
  }
}
