package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Warning dialog listing local against server steplib entries row by row. The caller proceeds only
 * when the user picks Proceed.
 */
public class NaturalBuilderSteplibMismatchDialog extends MessageDialog
{
  /**
   * Information about the local STEPLIB definitions compared to
   * the libraries in the server Natural Security profile of the user.
   */
  private String      stepLibInfo;
  /**
   * Kept so close() can dispose the font created for it.
   */
  private Label label;


  public NaturalBuilderSteplibMismatchDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
                                                String dialogMessage, String stepLibTable,
                                                int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
  {
    super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
          dialogImageType, dialogButtonLabels, defaultIndex);
    stepLibInfo = stepLibTable;
  }

  /**
   * Returns a value indicating whether to continue.
   *
   * @return true if the user wishes to update the local libraries (and continue),
   * false otherwise
   */
  public static boolean show(final INaturalLibrary naturalLibrary,
                             final IPalTypeLibId[] clientLibraries,
                             final IPalTypeLibId[] serverLibraries)
  {
    final IWorkbench workbench = PlatformUI.getWorkbench();
    Display display = workbench.getDisplay();

    // One-element array because the anonymous Runnable can only capture effectively final locals.
    // The result comes back through it.
    final int[]            result = new int[1];
    // syncExec blocks the calling thread until the dialog has closed, so result[0] is set before
    // it is read.
    display.syncExec(new Runnable()
    {
      public void run()
      {
        String[] buttonLabels = new String[] {
            IDialogConstants.PROCEED_LABEL,
            IDialogConstants.ABORT_LABEL
        };
        Shell parentShell = workbench.getActiveWorkbenchWindow().getShell();
        NaturalBuilderSteplibMismatchDialog  dialog =
          new NaturalBuilderSteplibMismatchDialog(parentShell, "Update Steplib Definitions", null,
                                                     getMessage(naturalLibrary),
                                                     getLibrarySearchOrderComparisonTable(clientLibraries,
                                                                                          serverLibraries),
                                                     MessageDialog.WARNING, buttonLabels, 0);
        result[0] = dialog.open();
      }
    });
    // Proceed is button index 0. Abort (index 1) or any other return code, such as closing the
    // window, yields false.
    return (result[0] == 0); // Allow?
  }

  protected Control createCustomArea(Composite parent)
  {
    // stepLibInfo must not be null. An empty table, which happens only when both lists are empty,
    // shows no custom area.
    if(stepLibInfo.isEmpty())
    {
      return null;
    }
    Display display = PlatformUI.getWorkbench().getDisplay();
    label = new Label(parent, SWT.BORDER);
    label.setText(stepLibInfo);
    label.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
    // Use small font for label
    Font textFont =
      JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
    // This font is owned by the dialog and released in close(). It uses the face name of the first
    // FontData of the text font, at 8 points.
    Font smallFont =
      new Font(display, textFont.getFontData()[0].getName(), 8, SWT.NORMAL);
    label.setFont(smallFont);
    // Tune the layout
    Layout layout = parent.getLayout();
    // Margin and fill are applied only when the parent uses a GridLayout. Otherwise the label
    // keeps its default layout.
    if(layout instanceof GridLayout)
    {
      GridLayout gridLayout = (GridLayout) layout;
      gridLayout.marginHeight = 10;
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      label.setLayoutData(gridData);
    }
    return label;
  }

  public boolean close()
  {
    // Dispose the small font of the mismatch table.
    if (label != null)
    {
      Font smallFont = label.getFont();
      if (smallFont != null)
      {
        // Redraw is turned off and the font detached first, so the label never paints with a
        // disposed font.
        label.setRedraw(false);
        label.setFont(null);
        smallFont.dispose();
      }
    }
    return super.close();
  }

  private static String getMessage(INaturalLibrary naturalLibrary)
  {
    StringBuilder message = new StringBuilder();
    message.append(
      "The local steplib definitions for library " + naturalLibrary.getName() +
      " in the library properties do not match the steplib definitions in Natural Security on the server!\n");
    message.append("\n");
    message.append("In order to proceed, the local steplib definitions must first be updated to match those on the server.\n");
    message.append("\n");
    message.append("Do you want to update the local steplib definitions now and continue?");
    return message.toString();
  }

  /**
   * Creates and returns a string containing a horizontal comparison table of
   * the local (client side) STEPLIB definitions vs.
   * the server side STEPLIB definitions.
   *
   * @param clientLibraries the list of library search order entries as known on
   * the client side.
   * @param serverLibraries the list of library search order entries as reported
   * in the Natural Security profile on the server side.
   * @return a comparison table of the two potentially equal sized lists of
   * library search order entries
   *
   */
  private static String getLibrarySearchOrderComparisonTable(
                                             IPalTypeLibId[] clientLibraries,
                                             IPalTypeLibId[] serverLibraries)
  {
    StringBuilder message = new StringBuilder();
    // Row count is the longer list's length, and missing entries on the shorter side show as
    // "(None)". Example: 3 local and 2 server entries give 3 rows, and "Steplib 2:" shows server
    // "(None)" with a mismatch marker.
    int tableSize = Math.max(clientLibraries.length, serverLibraries.length);
    String rowLabel;
    for (int i = 0; i < tableSize; ++i)
    {
      // The header is emitted with the first row only, so two empty lists return "".
      if (i == 0)
      {
        // First line: top table columns header
        message.append("             Local      Server\n");
        message.append("             --------   --------\n");
        rowLabel = "*STEPLIB:";
      }
      else
      {
        // Row 0 is labelled *STEPLIB and later rows are numbered from 1, so row index i is
        // labelled "Steplib i:".
        rowLabel = String.format("Steplib %d:", i);
      }

      String clientLibrary = (clientLibraries.length > i) ?
                             clientLibraries[i].getLibrary() : "";
      String serverLibrary = (serverLibraries.length > i) ?
                             serverLibraries[i].getLibrary() : "";
      // Comparison ignores case. Two equal names, or two empty names, produce no marker.
      String mismatchMarker =
          clientLibrary.equalsIgnoreCase(serverLibrary) ?
                                         "" : "<-- mismatch!";
      // Columns are 12 and 8 characters wide. %-8s pads but never truncates, so longer library
      // names shift later columns to the right.
      message.append(String.format("%-12s %-8s   %-8s   %s\n",
                                   rowLabel,
                                   clientLibrary.isEmpty() ? "(None)" : clientLibrary,
                                   serverLibrary.isEmpty() ? "(None)" : serverLibrary,
                                   mismatchMarker));
    }
    return message.toString();
  }
}
