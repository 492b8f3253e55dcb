/*
 * Deletes the profiler session picked by the base handler once the user agrees in a yes/no dialog.
 * A DeleteSessionConfirm is built with the session's name and time stamp and given the
 * stop-and-delete or the plain delete text. It is run on the UI thread, and its stored answer is
 * read afterwards. On yes, an active session is cancelled first. The session is then removed from
 * the session history, and any profiler editor showing it is closed without saving.
 */
package com.zallador.naturalone.natural.profiler.handlers.profilesessionview;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.editor.ProfilerModelEditorInput;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.preferences.Messages;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ProfilerSessionHistory;

import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DeleteSessionHandler extends SessionDescriptionHandler {
	/**
	 * Set on each execute call and read again when the editor is looked up and closed, so it
	 * always refers to the page that was active for the latest deletion.
	 */
	private IWorkbenchPage page;

	/**
	 * Asks for confirmation and deletes the selected session.
	 */
	@Override
	protected void execute(final ExecutionEvent event,
			ISessionDescriptor sessionDescription) throws ExecutionException {

		// With no active window, page or adaptable part, the handler returns silently and no
		// dialog is shown.
		IWorkbenchWindow wb;
		wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (wb == null)
			return;

		page = wb.getActivePage();
		if (page == null)
			return;

		// get the current part
		IWorkbenchPart part = page.getActivePart();
		if (!(part instanceof IAdaptable))
			return;

		Shell shell = part.getSite().getShell();

    Display display = PlatformUI.getWorkbench().getDisplay();
    // The dialog formats its text with this combined string as both format arguments, for example
    // "S1 12:00" filling both slots.
    DeleteSessionConfirm confirm = new DeleteSessionConfirm(shell, sessionDescription.getName() + " " + sessionDescription.getTimeStamp());

    if (sessionDescription.isActive())
    {
    	confirm.setInformationText(Messages.TraceSessionViewDelete_Header, 
    			Messages.TraceSessionViewStopDelete_AreYouSure);
    } else {
    	confirm.setInformationText(Messages.TraceSessionViewDelete_Header, 
				Messages.TraceSessionViewDelete_AreYouSure);
    }
    // syncExec blocks until the dialog has run on the UI thread, so retVal reads the final answer;
    // closing the dialog without a button gives CANCEL_ID, which matches neither yes test and
    // leaves the session untouched.
    display.syncExec(confirm);
    int ret = confirm.retVal();
		if (ret == IDialogConstants.YES_TO_ALL_ID || ret == IDialogConstants.YES_ID)
		{
			if (sessionDescription.isActive())
			{
				// Stopping comes before removal so the history never drops a session whose monitor
				// is still running; an exception from cancel propagates and skips the removal.
				stopSession(sessionDescription);
			}
	        ProfilerSessionHistory.getInstance().removeSession(sessionDescription);
	        
            if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
	        {
	            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- cancel Monitorsession:: close Profiler Editor");
	        }
            
	        // The lookup builds a fresh editor input for the descriptor and depends on its
	        // equality to find the open editor; passing false closes it without a save prompt.
	        IEditorPart editor = this.page.findEditor(new ProfilerModelEditorInput(sessionDescription));
            this.page.closeEditor(editor, false);
            
            if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- cancel Monitorsession:: Profiler Editor closed");
            }
		} 
	}
	
	/**
	 * stop the session and close the connection to the server
	 * 
	 * @param sessionDescription
	 */
  private void stopSession(ISessionDescriptor sessionDescription) 
  {
    final IMonitorSession monitorSession = sessionDescription.getMonitorSession();
    // Stays true if cancel throws, so the finally block closes the underlying server connection
    // while the exception still leaves the method.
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
            catch(IOException  | PalResultException e)
            {
                // Close failures are only logged, so the exception from cancel is the one the
                // caller sees.
                NaturalLog.logError(e);
            }
        }
    }
  }
}
