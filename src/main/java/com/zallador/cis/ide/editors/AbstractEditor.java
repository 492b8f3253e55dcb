/*
 * Sets up an editor for a layout file and shows the layout through a web page. init derives the
 * project configuration, the component name, the web application name and the server host from the
 * file, then lets the subclass pick its editor page. createPartControl asks the subclass for the
 * page URL and creates either the SWT client or a plain browser. From init until dispose the
 * editor listens to workspace changes and calls handleResourceContentChanged only when its own
 * file's content changes.
 */
package com.zallador.cis.ide.editors;

import com.zallador.cis.gui.swt.corecontrols.CIBrowserEclipsePlugin;
import com.zallador.cis.ide.utils.CISConfig;
import com.zallador.cis.ide.utils.TomcatAccessUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Base of the editors of user interface component layouts: the layout is shown by the client of
 * the NJX web application, either the SWT client (URL scheme cis) or a browser.
 */
public abstract class AbstractEditor extends EditorPart implements IResourceChangeListener
{
  /** marker attribute naming the layout property in error */
  public static final String MARKER_PROPERTY_NAME = "propertyName"; //$NON-NLS-1$

  /**
   * Exactly one of m_swtBrowser and m_browser is created in createPartControl; the other stays
   * null.
   */
  protected CIBrowserEclipsePlugin m_swtBrowser;
  protected Browser m_browser;
  /**
   * Stays empty until createPartControl builds the URL.
   */
  protected String m_url = ""; //$NON-NLS-1$
  /** live mode: the preview is refreshed on each change */
  protected boolean m_refreshMode = true;
  protected IFile m_file;
  /** name of the user interface component of the layout */
  protected String m_cisproject;
  protected CISConfig m_ciConfig;
  protected String m_editorPage;
  protected String m_errorMarkerPropertyName;
  /**
   * Kept as is when the server connection cannot be read in init.
   */
  protected String webServerConnection = "localhost"; //$NON-NLS-1$
  protected String webApplication;

  /**
   * @return the URL of the editor page for the layout
   */
  protected abstract String buildAccessURL(String layout);

  /**
   * Sets the editor page (m_editorPage) of the web application.
   */
  protected abstract void initEditorPage();

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    if (!(input instanceof IFileEditorInput))
      throw new PartInitException("The editor needs a layout file of a user interface component."); //$NON-NLS-1$
    setSite(site);
    setInput(input);
    m_file = ((IFileEditorInput) input).getFile();
    setPartName(m_file.getName());
    m_ciConfig = new CISConfig(m_file.getProject());
    // The component is the folder two levels above the file, e.g. ui for ui/xml/main.xml.
    m_cisproject = m_file.getParent().getParent() != null ? m_file.getParent().getParent().getName() : null;
    // The last segment of the configured web application path names the application, e.g.
    // webapps/demo gives demo.
    webApplication = m_ciConfig.getWebappPath().lastSegment();
    try
    {
      // Only reflection and linkage errors are caught here; any other exception propagates out of
      // init.
      webServerConnection = TomcatAccessUtil.getServerConnection();
    }
    catch (ReflectiveOperationException | LinkageError e)
    {
      // the local host is kept
    }
    // Called only after the file, configuration and host are set, so the subclass can build its
    // page from them.
    initEditorPage();
    // Registered last so only a fully initialized editor receives events; only POST_CHANGE events
    // arrive, and dispose removes the listener.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
  }

  /**
   * ICISEditorInput extends IFileEditorInput, so the cast routes it through the overriding init
   * above.
   */
  public void init(IEditorSite site, ICISEditorInput input) throws PartInitException
  {
    init(site, (IEditorInput) input);
  }

  @Override
  public void createPartControl(Composite parent)
  {
    m_url = buildAccessURL(m_file.getName());
    // A URL starting with cis opens in the SWT client, any other in the SWT Browser widget.
    if (m_url.startsWith("cis")) //$NON-NLS-1$
      m_swtBrowser = new CIBrowserEclipsePlugin(parent, SWT.NONE);
    else
      m_browser = new Browser(parent, SWT.NONE);
    loadInBrowser();
  }

  /**
   * Loads the editor page for the layout.
   */
  public void loadInBrowser()
  {
    // Before createPartControl both are null and nothing is loaded.
    if (m_swtBrowser != null)
      m_swtBrowser.load(m_url, m_file);
    else if (m_browser != null)
      m_browser.setUrl(m_url);
  }

  /**
   * Shows the layout property that a problem marker names.
   */
  public void gotoMarker(IMarker marker)
  {
    // The property name is stored for every client, but only the SWT client is asked to select the
    // tag.
    m_errorMarkerPropertyName = marker.getAttribute(MARKER_PROPERTY_NAME, null);
    if (m_swtBrowser != null)
      m_swtBrowser.sendAdapterMethod("selectPageTag"); //$NON-NLS-1$
  }

  @Override
  public void resourceChanged(IResourceChangeEvent event)
  {
    // The file is looked up by its full path from the root delta; null means the event has no
    // delta or did not touch this file.
    IResourceDelta delta = event.getDelta() == null ? null : event.getDelta().findMember(m_file.getFullPath());
    // Only content changes count; marker, move or sync changes of the file are ignored.
    if (delta != null && (delta.getFlags() & IResourceDelta.CONTENT) != 0)
      handleResourceContentChanged(event);
  }

  /**
   * Called when the content of the layout file changed.
   */
  public void handleResourceContentChanged(IResourceChangeEvent event)
  {
  }

  @Override
  public void dispose()
  {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    super.dispose();
  }
}
