package com.zallador.naturalone.natural.profiler.handlers.profilesessionview;

import com.zallador.naturalone.natural.profiler.editor.ProfilerModelEditorInput;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * <code>OpenHandler</code> is a handler for opening profiler session descriptions. 
 */
public class OpenHandler extends SessionDescriptionHandler 
{
  /**
   * Public so the command can be referred to by its id.
   */
  public static final String COMMAND_ID = "com.zallador.naturalone.natural.profiler.ui.views.sessionview.open";
  
  /**
   * Executes the command to open the selected profiler session.
   * 
   * @param event  the current {@link ExecutionEvent}
   * @param sessionDescription  the {@link ISessionDescriptor}
   */
  @Override
  protected void execute(
    final ExecutionEvent event, 
    final ISessionDescriptor sessionDescription) 
    throws ExecutionException 
  {
    openProfilerModelInEditor(sessionDescription);
  }

  /**
   * Open the profiler model of the session in the profiler editor.
   * 
   * @throws ExecutionException 
   */
  public void openProfilerModelInEditor(ISessionDescriptor sessionDescription) throws ExecutionException
  {
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindow == null) 
    {
      // getActiveWorkbenchWindow returns null off the UI thread or when no window is active.
      throw new ExecutionException("Unable to determine active workbench window");
    }
        
    IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
    IEditorInput editorInput = new ProfilerModelEditorInput(sessionDescription);
    try 
    {
      // IDE.openEditor brings an editor that already has an equal input to the front instead of
      // opening a second one.
      IDE.openEditor(page, editorInput, "com.zallador.naturalone.natural.profiler");
    } 
    catch (PartInitException e) 
    {
      // Wrapped so the caller only deals with ExecutionException.
      throw new ExecutionException("Unable to open the profile session", e);
    }
  }
}
