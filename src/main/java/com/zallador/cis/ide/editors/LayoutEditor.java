/*
 * Hosts two pages over the same editor input, the Layout Painter and a text editor on the XML
 * source, and keeps them consistent when switching. Leaving a modified source page saves it, and
 * arriving at the painter from the source reloads the painter. Saving and the property sheet are
 * delegated to whichever page is active.
 */
package com.zallador.cis.ide.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Editor of a layout file of a user interface component: the Layout Painter and the XML source.
 */
public class LayoutEditor extends MultiPageEditorPart
{
  public static final String ID = "com.zallador.cis.ide.editors.LayoutEditor"; //$NON-NLS-1$

  private LayoutPainterEditor m_painter;
  private TextEditor m_source;

  @Override
  protected void createPages()
  {
    try
    {
      m_painter = new LayoutPainterEditor(this);
      // addPage returns the page index, so the painter is page 0 and the source page 1.
      setPageText(addPage(m_painter, getEditorInput()), "Layout Painter"); //$NON-NLS-1$
      m_source = new TextEditor();
      setPageText(addPage(m_source, getEditorInput()), "Source"); //$NON-NLS-1$
      setPartName(getEditorInput().getName());
    }
    catch (PartInitException e)
    {
      // createPages cannot throw a checked exception, so a page that fails to initialize aborts
      // editor creation with an unchecked one.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  @Override
  protected void pageChange(int newPageIndex)
  {
    // Read before super.pageChange, so left is the page being left.
    IEditorPart left = getActiveEditor();
    // Saved before the switch so the painter, which loads the file, sees the edited text.
    if (left == m_source && m_source.isDirty())
      m_source.doSave(null);
    super.pageChange(newPageIndex);
    if (getActiveEditor() == m_painter && left == m_source)
    {
      m_painter.loadInBrowser();
      m_painter.refreshAttributes();
    }
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
    // Only the active page is saved; the other page's unsaved changes are not written by this
    // call.
    getActiveEditor().doSave(monitor);
  }

  @Override
  public void doSaveAs()
  {
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }

  @Override
  public <T> T getAdapter(Class<T> adapter)
  {
    // The property sheet shows the painter's tag attributes only while the painter page is active;
    // otherwise the default adapter applies.
    if (adapter == IPropertySheetPage.class && m_painter != null && getActiveEditor() == m_painter)
      return adapter.cast(m_painter.getAdapter(adapter));
    return super.getAdapter(adapter);
  }
}
