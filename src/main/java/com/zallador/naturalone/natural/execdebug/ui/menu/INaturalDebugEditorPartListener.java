package com.zallador.naturalone.natural.execdebug.ui.menu;

import org.eclipse.ui.IEditorPart;

/**
 * NaturalDebugMenuHandler
 */
public interface INaturalDebugEditorPartListener
{
  /**
   * 
   * @param partRef - the parRef for the editor part
   */
  public void editorPartOpened(IEditorPart partRef);
  
  /**
   * 
   * @param partRef - the parRef for the editor part
   */
  public void editorPartClosed(IEditorPart partRef);

}
