/*
 * A background Job that runs a command over the server tree nodes in objs. One connection is
 * opened from the first INdvBase found. The object counts of all INdvBase nodes are summed to size
 * the progress monitor, and the shared ICommandContext gets the server and monitor before each
 * node's runCommand is called with it. Afterwards, LASTMSG errors may be printed to the console
 * and the connection is closed. Failures are logged rather than returned, and run always reports
 * OK.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.LastMsgProcessor;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A command job.
 */
public abstract class ServerViewCommandJob extends Job {

  /**
   * The constructor replaces this default. Entries that are not INdvBase are skipped by connect,
   * getNumber and applyCommand alike.
   */
  private Object[] objs = new Object[] {};

  private ICommandContext context;

  protected ICommandContext getContext() {
    return context;
  }

  /**
   * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  public IStatus run(IProgressMonitor monitor) {
    // runCommand logs its own failures, so the job status is OK even when the command failed.
    runCommand(monitor);
    return Status.OK_STATUS;
  }

  /**
   * @param objs
   * @param title
   */
  public ServerViewCommandJob(Object[] objs, String title, ICommandContext context) {

    super(title);
    this.objs = objs;
    this.context = context;
  }

  /**
   * Occurs inside job thread.
   * 
   * @param monitor
   */
  public void runCommand(final IProgressMonitor monitor) {
  try {
    // connect runs outside the inner try, so if connecting throws, the finally block that reads
    // LASTMSG and closes the server is never reached.
    INaturalServer naturalServer = connect();
    try {
        context.consoleOut("Get Number of Objects...", true);

        int number = getNumber(naturalServer);

        context.consoleOut("...done (" + number + " objects available)",
            true);
        // The total work equals the sum of getNumberOfObjects over all INdvBase nodes.
        monitor.beginTask(IdeMessages.CommandJob_InProgress,
            number);
        // The server and monitor must be on the context before applyCommand, because each node's
        // runCommand receives only the context.
        context.setNaturalServer(naturalServer);
        context.setMonitor(monitor);
        applyCommand(context);

      } finally {
        try {
          // This runs in the finally block, so LASTMSG retrieval and close also happen when
          // getNumber or applyCommand throws. The preference natural.exec.lastmsg controls whether
          // LASTMSG is fetched.
          boolean isRetrieveLastmsg = NaturalPreferenceContext.getPreferenceStore().getBoolean(
              "natural.exec.lastmsg");
          if (isRetrieveLastmsg) {
            performLastMsg(naturalServer);
          }
          naturalServer.close();
        } catch (PalResultException e) {
          NaturalLog.logError(e);
        } catch (java.io.IOException e) {
          NaturalLog.logError(e);
        }
      }
      } catch (java.io.IOException e) {
              NaturalLog.logError(e);
          } catch (PalResultException e) {
            NaturalLog.logError(e.getShortText(), e);
          } catch (ConnectionException e) {
            NaturalLog.logError(e);
          }
          // Runs after both success and every caught failure, so the monitor is always closed out.
          monitor.done();
       
  }

  /**
   * Perform Last Msg request and print its errors to the console.
   */
  private void performLastMsg(INaturalServer connection){
    // The shared processor instance is cleared of any project before the query. The cast relies on
    // getInstance returning a LastMsgProcessor.
    ILastMsgCallBack lastMsgCallBack = LastMsgProcessor.getInstance();
    ((LastMsgProcessor)lastMsgCallBack).setNaturalProject(null);    
    ILastMsg lastMsg = connection.getLastMsg(lastMsgCallBack);
    context.consoleOut("Retrieve LASTMSG...",true);
    for (ILastMsgRecord lastMsgRec : lastMsg.getErros()) {
        context.consoleOutMessage(lastMsgRec.toString(), true);
    }
    context.consoleOut("...done",true);
  }

  private INaturalServer connect() throws ConnectionException {
    INaturalServer naturalServer = null;
    // Only the first INdvBase in objs supplies the connection; the loop stops there. If objs has
    // no INdvBase, null is returned.
    for (Object current : objs) {
      if (current instanceof INdvBase) {
        INdvBase baseNode = (INdvBase) current;
        naturalServer = NaturalServerFactory.newInstance(baseNode
            .getNaturalServer().getNdvConnection());
        naturalServer.connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
        // Without a project, the server's default shaping context is used; otherwise the context
        // supplies one.
        if (context.getProject()==null) {
          naturalServer.setArabicShapingContext();
        } else {
         naturalServer.setArabicShapingContext(context.getArabicShapingContext());
        }
        break;
      }
    }
    return naturalServer;
  }

  private void applyCommand(ICommandContext context)
      throws PalResultException, IOException, ConnectionException {

    try {
      // start and dispose bracket the whole loop, with dispose in finally. Any exception from
      // start or from a node is logged here and does not reach runCommand.
      context.start();
      boolean isCancelled = false;
      for (Object current : objs) {
        if (current instanceof INdvBase) {
          INdvBase baseNode = (INdvBase) current;
          // A node returns true when the command was cancelled, which skips all remaining nodes.
          isCancelled = baseNode.runCommand(context);
          if (isCancelled) {
        	  break;
          }
        }
      }
     } catch (Exception e) {
      NaturalLog.logError(e);
     } finally {
      context.dispose();
      
    }

  }

  private int getNumber(INaturalServer naturalServer)
      throws IOException, PalResultException {
    int number = 0;
    for (Object current : objs) {
      if (current instanceof INdvBase) {
        INdvBase baseNode = (INdvBase) current;
        // For example, two INdvBase nodes reporting 3 and 5 objects give a total of 8.
        number += baseNode.getNumberOfObjects(naturalServer);
      }
    }
    return number;
  }

}
