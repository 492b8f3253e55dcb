/*
 * Copies the selected items of the active details view to the system clipboard as
 * semicolon-separated text. The enablement check reads the selection from the active workbench
 * part and caches the items in detailsViewItems. execute writes those cached items, so it depends
 * on an enablement check having run first. The shell and clipboard are created lazily on first use
 * and then reused.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.details.IDetailsViewItem;
import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The Class for copy details view items.
 * 
 */
public class CopyDetailsViewItemHandler extends AbstractNaturalHandler {

  private IDetailsViewItem[] detailsViewItems = null;
  private Clipboard clipboard = null;
  private Shell shell = null;

  /**
   * Checks if is enabled.
   * 
   * @param structuredSelection the structured selection
   * @return true, if is enabled
   */
  private boolean isEnabled(IStructuredSelection structuredSelection) {
    // Each element is cast to IDetailsViewItem, so the selection is expected to hold only such
    // items. The array is cached for execute.
    List<IDetailsViewItem> nodes = new ArrayList<IDetailsViewItem>();
    for (Object object : structuredSelection.toList()) {
      nodes.add((IDetailsViewItem) object);
    }
    detailsViewItems = nodes.toArray(new IDetailsViewItem[] {});
    if (detailsViewItems.length == 0) {
      return false;
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.zallador.naturalone.natural.ide.handlers.external.AbstractNaturalHandler #isEnabled(org.eclipse.jface.viewers.ISelection)
   */
  protected boolean isEnabled(ISelection selection) {
    // The passed selection is ignored; the one from the active details view is used instead, and
    // any missing window, page or part disables the command.
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return false;
    }
    IWorkbenchPage page = workbenchWindow.getActivePage();
    if (page == null) {
      return false;
    }
    IWorkbenchPart part = page.getActivePart();
    if (part == null) {
      return false;
    }
    if (!(part instanceof INaturalDetailsView)) {
      return false;
    }
    selection = ((INaturalDetailsView) part).getSelection();
    if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
      return isEnabled((IStructuredSelection) selection);
    } else {
      return false;
    }
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The title line is taken only from the first item. For two items the text is three lines: the
    // title, then the first item's contents, then the second item's.
    StringBuffer itemsText = new StringBuffer(""); //$NON-NLS-1$
    for (IDetailsViewItem node : detailsViewItems) {
      if (itemsText.length() == 0) {
        itemsText.append(node.getTitleLine(";") + System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$
      }
      itemsText.append(node.getContents(";") + System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    getClipboard().setContents(new Object[] { itemsText.toString() },
                               new TextTransfer[] { TextTransfer.getInstance() });
    return null;
  }

  /**
   * Gets the shell.
   * 
   * @return the shell
   */
  protected Shell getShell() {
    // Cached after the first lookup, so later calls reuse the shell of the window that was active
    // at that time.
    if (shell == null) {
      shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }
    return shell;
  }

  /**
   * Gets the clipboard.
   * 
   * @return the clipboard
   */
  protected Clipboard getClipboard() {
    // Created once on the shell's display and reused for every copy.
    if (clipboard == null) {
      clipboard = new Clipboard(getShell().getDisplay());
    }
    return clipboard;
  }
}
