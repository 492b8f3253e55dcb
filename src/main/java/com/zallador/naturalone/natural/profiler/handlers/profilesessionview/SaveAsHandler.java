package com.zallador.naturalone.natural.profiler.handlers.profilesessionview;

import com.zallador.naturalone.natural.profiler.editor.SaveAsTask;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * <code>SaveAsHandler</code> is a handler for saving profiler session descriptions. 
 */
public class SaveAsHandler extends SessionDescriptionHandler 
{
  /**
   * Executes the command to perform saving of the profiler session.
   * 
   * @param event  the current {@link ExecutionEvent}
   * @param sessionDescription  the {@link ISessionDescriptor}
   */
  @Override
  protected void execute(
    final ExecutionEvent event, 
    final ISessionDescriptor sessionDescription) 
  {
    // The suggested name is "name timestamp", matching the label in the delete confirmation.
    SaveAsTask task = new SaveAsTask(sessionDescription.getProfilerModel(), sessionDescription.getName() + " " + sessionDescription.getTimeStamp());
    task.execute();
  }
}
