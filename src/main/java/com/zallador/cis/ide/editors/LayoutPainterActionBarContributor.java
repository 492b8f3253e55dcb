/*
 * Owns five edit actions that forward to the active Layout Painter. On each page switch it
 * installs them as the global undo, redo, cut, copy and paste handlers, or installs the text
 * editor's own actions on the source page. The painter enables and disables the actions through
 * activateCutCopyPaste and activateUndoRedo, and after every action it is told its input changed.
 */
package com.zallador.cis.ide.editors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Edit actions (undo, redo, cut, copy, paste) of the layout editor: on the Layout Painter page
 * they are sent to the Layout Painter, on the source page the text editor's actions are used.
 */
public class LayoutPainterActionBarContributor extends MultiPageEditorActionBarContributor
{
  /**
   * Set by setActivePage; null while another page is active, which makes the actions do nothing.
   */
  private LayoutPainterEditor m_painter;
  /**
   * The lambdas read m_painter when they run, not when the field is initialized, so they follow
   * page switches.
   */
  private final IAction m_undo = createAction(ActionFactory.UNDO, () -> m_painter.doUndo());
  private final IAction m_redo = createAction(ActionFactory.REDO, () -> m_painter.doRedo());
  private final IAction m_cut = createAction(ActionFactory.CUT, () -> m_painter.sendAdapterCall("cut")); //$NON-NLS-1$
  private final IAction m_copy = createAction(ActionFactory.COPY, () -> m_painter.sendAdapterCall("copy")); //$NON-NLS-1$
  private final IAction m_paste = createAction(ActionFactory.PASTE, () -> m_painter.sendAdapterCall("paste")); //$NON-NLS-1$

  private IAction createAction(ActionFactory factory, Runnable runnable)
  {
    IAction action = new Action()
    {
      @Override
      public void run()
      {
        if (m_painter != null)
        {
          runnable.run();
          m_painter.inputChanged();
        }
      }
    };
    // The ActionFactory id is the global handler id used in setActivePage and the key for the text
    // editor's action of the same kind.
    action.setId(factory.getId());
    // Disabled until the painter reports what is possible.
    action.setEnabled(false);
    return action;
  }

  @Override
  public void setActivePage(IEditorPart part)
  {
    IActionBars bars = getActionBars();
    // There are no action bars before the contributor is initialized, so there is nothing to
    // update.
    if (bars == null)
      return;
    m_painter = part instanceof LayoutPainterEditor ? (LayoutPainterEditor) part : null;
    ITextEditor textEditor = part instanceof ITextEditor ? (ITextEditor) part : null;
    for (IAction action : new IAction[] { m_undo, m_redo, m_cut, m_copy, m_paste })
    {
      // On the painter page our action, on a text editor page its action with the same id,
      // otherwise null, which removes the handler.
      IAction handler = m_painter != null ? action : textEditor != null ? textEditor.getAction(action.getId()) : null;
      bars.setGlobalActionHandler(action.getId(), handler);
    }
    // Pushes the changed handlers to the menus and toolbars.
    bars.updateActionBars();
  }

  /**
   * Enables cut, copy and paste for the tag selected in the Layout Painter.
   */
  public void activateCutCopyPaste(boolean cut, boolean copy, boolean paste)
  {
    m_cut.setEnabled(cut);
    m_copy.setEnabled(copy);
    m_paste.setEnabled(paste);
  }

  /**
   * Note the order of the parameters: redo comes before undo.
   */
  public void activateUndoRedo(boolean redo, boolean undo)
  {
    m_redo.setEnabled(redo);
    m_undo.setEnabled(undo);
  }
}
