package com.zallador.naturalone.natural.profiler.handlers.profilesessionview;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.IServerAccess;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * <code>StopProfilingCommandHandler</code> is the handler responsible for stopping an active session.
 */
public class StopProfilingCommandHandler extends SessionDescriptionHandler 
{
  /**
   * Cancels the monitor session of the selected profiler session. If cancelling fails,
   * the connection to the server is closed.
   * 
   * @param event  the current {@link ExecutionEvent}
   * @param currentSessionDescription  the {@link ISessionDescriptor}
   */
  @Override
  protected void execute(ExecutionEvent event, ISessionDescriptor currentSessionDescription) throws ExecutionException 
  {
    // Nothing is done if the monitor session has no connection.
    IServerAccess naturalServer = currentSessionDescription.getMonitorSession().getConnection();
    if(naturalServer != null)
    {
        final IMonitorSession monitorSession = currentSessionDescription.getMonitorSession();
        // Cleared only after cancel returns, so the finally block sees true only when cancel
        // threw.
        boolean exception = true;
        try
        {
            monitorSession.cancel(false);
            exception = false;
        }
        finally
        {
            if(exception && monitorSession.getConnection() != null)
            {
                try
                {
                    monitorSession.getConnection().getConnection().close();
                }
                catch(IOException | PalResultException e)
                {
                    // Logged rather than thrown so a close failure does not replace the exception
                    // from cancel.
                    NaturalLog.logError(e);
                }
            }
        }
    }
  }
}
