/*
 * Takes the NdvViewFileDescription held on the clipboard in NdvViewTransfer format and the current
 * structured selection, wraps the selection in a CommandContextPaste for a copy drop, and lets an
 * IdeCommandJob work through the clipboard entries against it in the background. isEnabled first
 * asks NdvViewSelectionUtil whether Paste is allowed on the single selected node. It then accepts
 * the clipboard only if a supported transfer type is present and, for groups and system files, the
 * description type suits that node's kind.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewTransfer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextPaste;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewFileDescription;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Pastes clipboard contents from the NDV server view onto the selected node as a background job.
 */
public class PasteHandler
  extends AbstractNaturalHandler
{
  public Object execute(ExecutionEvent anEvent_)
    throws ExecutionException
  {
    Job downLoadJob;
    // The clipboard contents are read before the selection is checked; nothing is scheduled if
    // either is missing.
    NdvViewFileDescription fileDescription = (NdvViewFileDescription)NdvViewSelectionUtil.getClipBoard(null).getContents(NdvViewTransfer.getInstance());

    ISelection selection = HandlerUtil.getCurrentSelection(anEvent_);

    if ((!(selection.isEmpty())) && (selection instanceof IStructuredSelection))
    {
      IStructuredSelection structuredSel = (IStructuredSelection)selection;
      // Every selected element, not only the first, is handed to the paste context as a target.
      Object[] selectedObjects = structuredSel.toArray();

      if (fileDescription != null)
      {
        // These clipboard entries are the objects the job processes.
        Object[] objectArray = fileDescription.toObjectArray();

        CommandContextPaste context = null;
        IWorkbenchPart part = HandlerUtil.getActivePart(anEvent_);
        INdvViewRefreshListener ndvView = null;
        if (part instanceof INdvViewRefreshListener)
        {
          ndvView = (INdvViewRefreshListener)part;
        }
        // DND.DROP_COPY marks the operation as a copy rather than a move.
        context = new CommandContextPaste(HandlerUtil.getActiveShell(anEvent_), selectedObjects, DND.DROP_COPY);


        context.addRefreshListener((NdvView)ndvView);

        downLoadJob = new IdeCommandJob(objectArray, IdeMessages.NdvViewPasteAction_CopyingObject, context);

        // A user job, so its progress is shown to the user.
        downLoadJob.setUser(true);
        downLoadJob.schedule();
      }
    }
    // schedule only queues the job, so this returns before the paste has finished.
    return null;
  }

  /**
   * Only a single selected INdvBase node qualifies; object nodes are never paste targets. A
   * selection that is not structured keeps the default true.
   */
  protected boolean isEnabled(ISelection selection_)
  {
    boolean enabled = true;
    IStructuredSelection structuredSel = null;

    if (selection_ instanceof IStructuredSelection)
    {
      structuredSel = (IStructuredSelection)selection_;

      if (structuredSel.size() != 1)
      {
        return false;
      }
      // The flags come from the first matching type in the chain below, so a node implementing
      // several of these interfaces gets only one flag. INdvSystemFileDdm is tested before
      // INdvSystemFile, so a node that is both counts as a DDM node.
      boolean objectNodeSelected = false;
      boolean sysFileSelection = false;
      boolean sysFileDdmSelection = false;
      boolean metaNodeSelected = false;

      Object obj = structuredSel.getFirstElement();
      if (!(obj instanceof INdvBase))
      {
        return false;
      }
      if (obj instanceof INdvObject)
      {
        objectNodeSelected = true;
      }
      else if (obj instanceof INdvGroup)
      {
        metaNodeSelected = true;
      }
      else if (obj instanceof INdvSystemFileDdm)
      {
        sysFileDdmSelection = true;
      }
      else if (obj instanceof INdvSystemFile)
      {
        sysFileSelection = true;
      }

      if (!(objectNodeSelected))
      {
        String command = "Paste";

        // The server-side command check must allow Paste before the clipboard is examined. Without
        // a clipboard its result is returned as it stands.
        enabled = NdvViewSelectionUtil.checkCommand((INdvBase)obj, command, 0, "");

        Clipboard clipboard = NdvViewSelectionUtil.getClipBoard(null);

        if ((!(enabled)) || (clipboard == null))
        {
          return enabled;
        }

        // From here on, a supported transfer type on the clipboard is required.
        enabled = false;

        TransferData[] types = clipboard.getAvailableTypes();
        // Only transfer types that NdvViewTransfer supports are examined; if none is on the
        // clipboard, enabled stays false.
        for (int i = 0; i < types.length; ++i)
        {
          NdvViewTransfer transfer = NdvViewTransfer.getInstance();

          if (!(transfer.isSupportedType(types[i])))
            continue;
          NdvViewFileDescription fileDescription;
          // For a group node, the description type must equal the group's type. For example, a
          // group of type 4 and a description of type 4 enable paste, while a description of type
          // 5 moves on to the next transfer type.
          if (metaNodeSelected)
          {
            INdvGroup node = (INdvGroup)obj;
            fileDescription = (NdvViewFileDescription)clipboard.getContents(NdvViewTransfer.getInstance());

            // A group accepts only content whose type equals the group's type.
            if (node.getType() != fileDescription.getType())
              continue;
            enabled = true;
            break;
          }if (sysFileDdmSelection)
          {
            fileDescription = (NdvViewFileDescription)clipboard.getContents(NdvViewTransfer.getInstance());

            if (8 != fileDescription.getType())
              continue;
            enabled = true;
            break;
          }if (!(sysFileSelection))
          {
            enabled = true;
            break;
          }

          // A system-file node needs a description of type 131072. There is no break after the
          // match, but later iterations never set enabled back to false.
          fileDescription = (NdvViewFileDescription)clipboard.getContents(NdvViewTransfer.getInstance());

          if (131072 != fileDescription.getType())
            continue;
          enabled = true;
        }
      }
      else
      {
        enabled = false;
      }
    }

    return enabled;
  }
}
