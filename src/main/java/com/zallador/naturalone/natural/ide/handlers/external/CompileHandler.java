/*
 * Runs the check, stow or catalog command chosen by the command id. From a view, the selected
 * INdvObject items are passed to one IdeCommandJob, whose CommandContextCompile refreshes the
 * server view when it finishes. From an editor, only stow runs, through the editor itself. A list
 * of refresh listeners receives update objects and finished notices. The open-editor path finds
 * the temporary-project editor holding each object by comparing name, library, host, port and
 * system file, where the system file values are parsed from the project name into shared fields.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.external.INaturalEditor;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextCompile;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;

public class CompileHandler extends AbstractNaturalHandler {

  private static final String CHECK_ID = "com.zallador.naturalone.natural.ide.Check"; //$NON-NLS-1$
  private static final String STOW_ID = "com.zallador.naturalone.natural.ide.Stow"; //$NON-NLS-1$
  private static final String CAT_ID = "com.zallador.naturalone.natural.ide.Cat"; //$NON-NLS-1$
  /**
   * Codes returned by getCommandType; an unknown id gives 0.
   */
  public static final int COMMAND_CHECK = 1;
  public static final int COMMAND_STOW = 2;
  public static final int COMMAND_CAT = 3;
  /**
   * compileContextStarted records that a server job was scheduled, and catstowFromEditor that a
   * stow or catalog ran in an editor; together they decide whether execute must send
   * updateFinished itself.
   */
  private boolean compileContextStarted = false;
  private boolean catstowFromEditor = false;
  private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();

  /**
   * Filled by extractSystemFileInfo and read right afterwards by isMatching; each match overwrites
   * them.
   */
  private int type;
  private int dbId;
  private int fnr;

  public Object execute(ExecutionEvent event) throws ExecutionException {
    ISelection selection = HandlerUtil.getCurrentSelection(event);
    // Code 0 matches no editor action and gives an empty job message.
    int commandId = getCommandType(event.getCommand().getId());
    IWorkbenchPart workbenchPart = HandlerUtil.getActivePart(event);
    // Only view parts and editor parts are handled; other parts do nothing.
    if (workbenchPart instanceof ViewPart) { // called from a view
      if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
        // The flags are reset for each run so that state from an earlier invocation cannot trigger
        // updateFinished.
        compileContextStarted = false;
        catstowFromEditor = false;
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        Object[] selectedObjects = structuredSelection.toArray();
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        INdvViewRefreshListener ndvView = null;
        if (part instanceof INdvViewRefreshListener) {
          ndvView = (INdvViewRefreshListener) part;
        }
        // The view is registered only for the length of this call and is removed again after the
        // command has been handed off.
        addRefreshListener((NdvView) ndvView);
        performCommandOnServer(selectedObjects, commandId, event);
        // If an editor stow or catalog ran but no server job exists, nothing else would notify the
        // view, so the finished notice is sent here.
        if (catstowFromEditor && !compileContextStarted) {
          updateFinished();
        }
        removeRefreshListener((NdvView) ndvView);
      }
    } else if (workbenchPart instanceof EditorPart) { // called from an editor
      // In an editor only stow is performed; check and catalog do nothing on this path.
      IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
      if (editorPart instanceof INaturalEditor) {
        INaturalEditor naturalEditor = (INaturalEditor) editorPart;
        if (commandId == COMMAND_STOW) {
          naturalEditor.stow();
        }
      }
    }
    return null;
  }

  private void performCommandOnServer(Object[] selectedObjects, int commandId, ExecutionEvent event) {
    // Entries that are not INdvObject are dropped; for example, a selection of three nodes holding
    // two server objects gives a job with two objects.
    ArrayList<Object> serverObjects = new ArrayList<Object>();
    for (Object current : selectedObjects) {
      if (current instanceof INdvObject) {
        serverObjects.add(current);
      }
    }
    // With no server objects, no job is scheduled and compileContextStarted stays false.
    if (serverObjects.size() > 0) {
      compileContextStarted = true;
      IWorkbenchPart part = HandlerUtil.getActivePart(event);
      INdvViewRefreshListener ndvView = null;
      if (part instanceof INdvViewRefreshListener) {
        ndvView = (INdvViewRefreshListener) part;
      }
      // The context carries the shell and command code, and it gets the view as a listener so the
      // job can refresh it.
      ICommandContext context = new CommandContextCompile(HandlerUtil.getActiveShell(event), commandId);
      ((CommandContextCompile) context).addRefreshListener((NdvView) ndvView);
      Job compileJob = new IdeCommandJob(serverObjects.toArray(), getMessage(event.getCommand()
                                                                                 .getId()), context);
      compileJob.setUser(true);
      compileJob.schedule();
    }
  }

  /**
   * For each object open in a temporary-project editor, the action is delegated to that editor.
   * Stow and catalog also queue an update object for the listeners; check queues none.
   */
  private void performCommandOnOpenEditors(Object[] selectedObjects, int commandId, ExecutionEvent event) {
    for (Object current : selectedObjects) {
      if (current instanceof INdvObject) {
        INaturalEditor naturalEditor = objectInEditor(((INdvObject) current), event);
        if (naturalEditor != null) {
          switch (commandId) {
            case COMMAND_CHECK:
              naturalEditor.check();
              break;
            case COMMAND_STOW:
              catstowFromEditor = true;
              naturalEditor.stow();
              break;
            case COMMAND_CAT:
              catstowFromEditor = true;
              naturalEditor.catalog();
              break;
          }
          // The flag is not cleared inside the loop, so after one stow or catalog, each later
          // matched object is queued as well.
          if (catstowFromEditor) {
            addUpdateObject(((INdvObject) current).getSystemFile(), ((INdvObject) current).getLibrary(), ((INdvObject) current).getType(), ((INdvObject) current).getNaturalServer());
          }
        }
      }
    }
  }

  /**
   * getEditor(false) does not restore editors, so editors that are not yet restored return null
   * and are skipped. Only source editors whose object belongs to a temporary project count, and
   * the first match wins.
   */
  private INaturalEditor objectInEditor(INdvObject ndvObject, ExecutionEvent event) {
    IWorkbenchPage page = HandlerUtil.getActiveSite(event).getPage();
    IEditorReference[] editorReference = page.getEditorReferences();
    for (IEditorReference current : editorReference) {
      IEditorPart editorPart = current.getEditor(false);
      if (editorPart instanceof INaturalSourceEditor) {
        INaturalObject naturalObject = (INaturalObject) ((INaturalEditor) editorPart).getAdapter(INaturalObject.class);
        if (naturalObject != null && naturalObject.getNaturalProject().isTemporary() && isMatching(ndvObject, naturalObject)) {
          return (INaturalEditor) editorPart;
        }
      }
    }
    return null;
  }

  /**
   * A match needs equal object name, library, host and port, and a system file whose kind,
   * database id and file number equal the values parsed from the project name.
   */
  private boolean isMatching(INdvObject ndvObject, INaturalObject naturalObject) {
    String ndvObjectName = ndvObject.getObjectName();
    String ndvLibraryName = ndvObject.getLibrary();
    String ndvHost = ndvObject.getNaturalServer().getNdvConnection().getHost();
    int ndvPort = ndvObject.getNaturalServer().getNdvConnection().getPort();
    IPalTypeSystemFile systemFile = ndvObject.getSystemFile();
    String natObjectName = naturalObject.getName();
    String natLibraryName = naturalObject.getNaturalLibrary().getName();
    String natHost = naturalObject.getNaturalProject().getConnection().getNdvConnection().getHost();
    int natPort = naturalObject.getNaturalProject().getConnection().getNdvConnection().getPort();
    // This call must come before the comparison because it sets type, dbId and fnr.
    extractSystemFileInfo(naturalObject.getNaturalProject().getName());
    if (ndvObjectName.equals(natObjectName) && ndvLibraryName.equals(natLibraryName)) {
      if (ndvHost.equals(natHost) && ndvPort == natPort) {
        if (systemFile.getKind() == type && systemFile.getDatabaseId() == dbId && systemFile.getFileNumber() == fnr) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Parses the text after the last '-'. For "LIB-FUSER(10,20)" the fragment is "FUSER(10,20)",
   * which gives type 2, then dbId 10 from "10,20)" and fnr 20 from "20)". Without '-', type is 0
   * and dbId and fnr keep their earlier values.
   */
  private void extractSystemFileInfo(String tempProjectName) {
    type = 0; // used if the type cannot be extracted from the project name
    String fragment;
    int index;
    index = tempProjectName.lastIndexOf("-"); //$NON-NLS-1$
    if (index != -1) {
      fragment = tempProjectName.substring(index + 1);
      if (fragment.startsWith("FUSER")) { //$NON-NLS-1$
        type = 2;
      } else if (fragment.startsWith("FNAT")) { //$NON-NLS-1$
        type = 2;
      } else if (fragment.startsWith("INACTIVE")) { //$NON-NLS-1$
        type = 3;
      }
      // dbId and fnr are assigned only when a '(' follows; the text is expected as
      // "(number,number)".
      index = fragment.indexOf("("); //$NON-NLS-1$
      if (index != -1) {
        fragment = fragment.substring(index + 1);
        index = fragment.indexOf(","); //$NON-NLS-1$
        dbId = Integer.valueOf(fragment.substring(0, index));
        fragment = fragment.substring(index + 1);
        index = fragment.indexOf(")"); //$NON-NLS-1$
        fnr = Integer.valueOf(fragment.substring(0, index));
      }
    }

  }

  private int getCommandType(String commandId) {
    if (commandId.equals(CHECK_ID)) {
      return COMMAND_CHECK;
    } else if (commandId.equals(CAT_ID)) {
      return COMMAND_CAT;
    } else if (commandId.equals(STOW_ID)) {
      return COMMAND_STOW;
    } else {
      return 0;
    }
  }

  private String getMessage(String commandId) {
    if (commandId.equals(CHECK_ID)) {
      return IdeMessages.NdvViewCommandAction_ExecutingCheck;
    } else if (commandId.equals(CAT_ID)) {
      return IdeMessages.NdvViewCommandAction_ExecutingCatalog;
    } else if (commandId.equals(STOW_ID)) {
      return IdeMessages.NdvViewCommandAction_ExecutingStow;
    } else {
      return ""; //$NON-NLS-1$
    }
  }

  /**
   * The list accepts duplicates; remove drops only the first equal entry.
   */
  public void addRefreshListener(INdvViewRefreshListener listener) {
    listeners.add(listener);
  }

  public void removeRefreshListener(INdvViewRefreshListener listener) {
    listeners.remove(listener);
  }

  /**
   * Sends updateFinished(true, true) to each registered listener.
   */
  public void updateFinished() {
    for (Iterator<INdvViewRefreshListener> iterator = listeners.iterator(); iterator.hasNext();) {
      INdvViewRefreshListener listener = iterator.next();
      listener.updateFinished(true, true);
    }
  }

  /**
   * Forwards the changed object's system file, library, type and server to each listener so it can
   * refresh that entry.
   */
  public void addUpdateObject(IPalTypeSystemFile systemFile, String library, int type, INaturalServer palTransactions) {
    for (Iterator<INdvViewRefreshListener> iterator = listeners.iterator(); iterator.hasNext();) {
      INdvViewRefreshListener listener = iterator.next();
      listener.addUpdateObject(systemFile, library, type, palTransactions);
    }
  }
}
