/*
 * Callback through which NaturalDebugMenuHandler reports source text editors opening, closing, or
 * already open when the listener is registered.
 */
package com.zallador.naturalone.natural.execdebug.ui.menu;

import org.eclipse.ui.texteditor.ITextEditor;

public interface INaturalDebugEditorSelectionListener
{
  /**
   * 
   * @param textEditor - Editor
   */
  public void addEditorPart(ITextEditor textEditor);
  
  /**
   * 
   * @param textEditor - Editor
   */
  public void removeEditorPart(ITextEditor textEditor);

}
