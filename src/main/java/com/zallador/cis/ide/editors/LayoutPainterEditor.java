/*
 * Hosts the Layout Painter client inside an Eclipse editor, either through the SWT client when the
 * access URL starts with "cis" or through a browser that executes adapter commands. Edit actions
 * such as undo, redo, save and preview are forwarded to the client as adapter method strings.
 * Client state is then read back from the CSC property store: undo, redo and paste availability,
 * and the serialized tag attributes. That state becomes the property-sheet selection and the
 * enablement of the edit menu. On first focus, a retry job reloads the client until a selection
 * appears, or closes the editor when its retries run out. Resource change events are sorted into
 * internal ones (caused by the editor's own save) and external ones using an immutable timestamp
 * record, and an external change prompts a reload dialog on the UI thread.
 */
package com.zallador.cis.ide.editors;

import com.zallador.cis.gui.swt.corecontrols.CIBrowserEclipsePlugin;
import com.zallador.cis.gui.swt.corecontrols.ICILayoutPainterEditor;
import com.zallador.cis.gui.swt.util.CSC;
import com.zallador.cis.ide.Activator;
import com.zallador.cis.ide.actions.PublishAction;
import com.zallador.cis.ide.editors.properties.AttributesSelection;
import com.zallador.cis.ide.export.ProjectTool;
import com.zallador.cis.ide.utils.AdapterCalls;
import com.zallador.cis.ide.utils.ExecutionHelper;
import com.zallador.cis.util.CTimeStamp;

import java.io.File;
import java.util.Date;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class LayoutPainterEditor extends AbstractEditor implements ICILayoutPainterEditor,
    ITabbedPropertySheetPageContributor, IGotoMarker
{
  /**
   * Sent as the SESSIONID parameter of every URL produced by buildAccessURL.
   */
  private static final String LAYOUTPAINTER_SESSIONID = "SWT_LAYOUTPAINTERECLIPSE";

  /**
   * isDirty consults this flag only for non-cis URLs, and notifyPropertyChanged sets it.
   */
  private boolean isDirty = true;
  /**
   * Installed as the site's selection provider in doInit when the site has none; its NO_SELECTION
   * state drives the retry job in setFocus.
   */
  LayoutSelectionProvider ciPageSelectionProvider = new LayoutSelectionProvider();

  private TabbedPropertySheetPage m_tabbedPropertiesSheet;

  /**
   * Rebuilt from the CSC "cistagAttributes" property by refreshControlAttributes; it is null when
   * the client reports no attributes.
   */
  private AttributesSelection m_attrSelection = null;

  /**
   * notifyPropertyChanged clears this in non-live mode so that the next counted modelRefreshed
   * skips setFocus; modelRefreshed then sets it back to true.
   */
  private boolean doSetFocus = true;
  /**
   * Only the first setFocus call of an instance may start the retry job.
   */
  private boolean firstFocus = true;

  /**
   * Set once the timeout dialog is shown and never cleared, so each instance handles a session
   * timeout at most once.
   */
  private boolean isProcessingSessionTimeout = false;

  private EditorPart parentEditor = null; // parent editor of any lp editor

  /**
   * Immutable snapshot of four timestamps in milliseconds; each update replaces the whole record
   * through the volatile field, so a reader never sees a half-updated set.
   */
  record ExternalReloadState(long lastExternalChangeTs, // any modification by the user or any program
      long lastInternalSaveTs, // save via LP
      long lastHandledExternalTs, // external change already tested
      long suppressUntilTs // time till when external changes should be suppressed (Loopdetection)
  ) {
  }

  private volatile ExternalReloadState externalReloadState = new ExternalReloadState(0, 0, 0, 0);

  /**
   * Set by doSave so that the next resource change event is treated as the result of this editor's
   * own save.
   */
  private boolean isInternalChange = false;
  private boolean isDisposeCalled = false;
  /**
   * Set before the reload dialog is queued, so further events and focus checks do not queue a
   * second dialog.
   */
  private boolean isReloadDialogOpen = false;

  /**
   * Number of model refreshes still allowed to call setFocus, counted down in modelRefreshed.
   */
  private int m_setFocusOnModelRefresh = 0;

  /**
   * parentEditor lets sessionTimeout and the reload dialog also accept the parent editor as the
   * active one.
   */
  public LayoutPainterEditor(EditorPart parentEditor)
  {
    super();

    // set parentEditor, is kind of backlink to editor which opened Layout Painter the first time
    if (parentEditor != null)
      this.parentEditor = parentEditor;
  }

  /*
   * Number of following model refreshes that still call setFocus(). 0 -> no setFocus
   */
  public void setFocusOnModelRefresh(int refreshCount)
  {
    m_setFocusOnModelRefresh = refreshCount;
  }

  @Override
  public void createPartControl(Composite parent)
  {
    // Registers a help context for the editor's control with the workbench help system.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "99004");

    super.createPartControl(parent);

    // Acts only for cis URLs, where it registers this editor with the SWT browser and requests a
    // preview and page tag selection.
    loadPreview();

    // Remove the Painter subsession
    m_swtBrowser.setRemoveSubsession(true);
  }

  private static boolean activationOK = true;
  /**
   * Static, so the value is shared by all instances: once any editor obtains a selection or skips
   * the job, later editors never start the retry job.
   */
  private static boolean doRetry = true;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    // A null default instance means the plugin is not started yet, so opening is refused.
    if (Activator.getDefault() == null)
    {
      throw new PartInitException("Cannot open Layout Painter Editor. Plugin not yet loaded.");
    }

    doInit(site, input);

    // Opens the Properties view so that the tabbed sheet returned by getAdapter is visible.
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
        "org.eclipse.ui.views.PropertySheet");
  }

  private void doInit(IEditorSite site, IEditorInput input) throws PartInitException
  {
    // The cast selects the superclass overload for ICISEditorInput.
    if (input instanceof ICISEditorInput)
      super.init(site, (ICISEditorInput) input);
    else
      super.init(site, input);

    if (activationOK == false)
    {
      String webappfolder = m_ciConfig.getWebappFolder();
      int onei = webappfolder.indexOf(".naturalone");
      if (onei > 0)
      {
        String logdir = webappfolder.substring(0, onei) + ".naturalone/log";
        Date d = new Date();
        CTimeStamp ts = new CTimeStamp(d);
        String sts = ts.toString().substring(0, 8);
        File logfile = new File(logdir + "/serverLog_" + sts + ".log");
        long logfilelastmodified = -1;
        if (logfile.exists())
          logfilelastmodified = logfile.lastModified();
        if (Activator.getActivationTime() > logfilelastmodified)
          throw new PartInitException("Cannot open Layout Painter Editor. Tomcat Server not started yet.");

        activationOK = true;
      }
    }

    // An existing selection provider on the site is kept rather than replaced.
    if (site.getSelectionProvider() == null)
    {
      site.setSelectionProvider(ciPageSelectionProvider);
    }
  }

  @Override
  public void setFocus()
  {
    // The retry job starts only when there is still no selection, retries remain enabled and this
    // is the first focus.
    if (ciPageSelectionProvider.getSelection() == LayoutSelectionProvider.NO_SELECTION && doRetry == true && firstFocus == true)
    {
      // The editor that is active right now is captured so the job can close it if every retry
      // fails.
      final IEditorPart theEditorPart = getEditorSite().getPart().getSite().getPage().getActiveEditor();
      Job job = new Job("LayoutPainter Job")
      {
        // Per-job counter decremented on every run. Starting at 10, the tenth run drops it to 0
        // and closes the editor unless a selection appeared in the meantime.
        int openretries = 10;

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
          openretries--;

          // A selection arrived meanwhile, so retries stop for all instances.
          if (ciPageSelectionProvider.getSelection() != LayoutSelectionProvider.NO_SELECTION)
          {
            doRetry = false;
            return Status.OK_STATUS;
          }

          if (openretries <= 0)
          {
            // Closing an editor is UI work, so it is posted to the display thread.
            Display.getDefault().asyncExec(new Runnable()
            {
              @Override
              public void run()
              {
                IWorkbenchPage page = ExecutionHelper.getWorkbenchPage();
                if (page != null)
                  page.closeEditor(theEditorPart, false);
              }
            });
            // Marking the check done makes later first-focus jobs start after 1 s instead of 8 s.
            ProjectTool.setWebappCheckDone();
            return Status.OK_STATUS;
          }

          // The webapp check is still pending: wait another 8 s without reloading.
          if (!ProjectTool.isWebappCheckDone())
          {
            schedule(8000);
          }
          else
          {
            // Reload and preview run on the UI thread. The schedule call inside the Runnable
            // resolves to the enclosing Job, re-running it after 1 s while no selection exists.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
            {
              @Override
              public void run()
              {
                loadInBrowser();
                loadPreview();

                if (ciPageSelectionProvider.getSelection() == LayoutSelectionProvider.NO_SELECTION)
                {
                  // Check again later
                  schedule(1000);
                }
                else
                  doRetry = false;
              }
            });
          }

          return Status.OK_STATUS;
        }
      };

      // The initial delay is 8 s while the webapp check is pending and 1 s otherwise.
      if (!ProjectTool.isWebappCheckDone())
        job.schedule(8000);
      else
        job.schedule(1000);
    }
    else
    {
      // A later focus, or one that already has a selection, disables retries for every instance.
      doRetry = false;
    }

    firstFocus = false;

    // An external change that arrived while another editor was active is offered for reload when
    // this editor regains focus.
    if (checkConditionsForExternalReload())
    {
      tryShowReloadFromExternalDialog();
    }
  }

  /**
   * performs a Preview
   *
   * @param mode the preview method sent to the client
   */
  public void doPreview(String mode)
  {
    sendAdapterCall(mode);
  }

  /**
   * sends the method call to the client. Which client is called depends on whether the editor URL
   * uses the "cis" scheme.
   *
   * @param methodString
   */
  public void sendAdapterCall(String methodString)
  {
    // Non-cis URLs let the browser execute the command built by AdapterCalls; cis URLs send the
    // method name straight to the SWT client.
    if (m_url.startsWith("cis") == false) // $NON-NLS-1$
    {
      m_browser.execute(AdapterCalls.getCommandFor(methodString));
    }
    else
      m_swtBrowser.sendAdapterMethod(methodString);
  }

  /**
   * Sends the undo command to the client.
   */
  public void doUndo()
  {
    sendAdapterCall("undo");

    /*
     * GUI resource for Eclipse plugin could have changed without any user feedback in the client
     * (JavaScript). In this case we have to set the Eclipse plugin dirty.
     */
    if (m_url.startsWith("cis"))
    {
      m_swtBrowser.setEclipsePluginDirty();
    }

    // When the client reports neither undo nor redo as possible, the editor is treated as back at
    // its saved state.
    if (!canUndo() && !canRedo())
      clearDirty();
    super.firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  /**
   * Sends the redo command to the client.
   */
  public void doRedo()
  {
    sendAdapterCall("redo");

    /*
     * GUI resource for Eclipse plugin could have changed without any user feedback in the client
     * (JavaScript). In this case we have to set the Eclipse plugin dirty.
     */
    if (m_url.startsWith("cis"))
    {
      m_swtBrowser.setEclipsePluginDirty();
    }
    if (!canUndo() && !canRedo())
      clearDirty();
    super.firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  /**
   * Save the current layout and generate a CSML.
   */
  @Override
  public void doSave(IProgressMonitor monitor)
  {
    // The save time is recorded before the save is sent, so checkConditionsForExternalReload
    // rejects any change stamped earlier than the save.
    ExternalReloadState s = externalReloadState;
    externalReloadState = new ExternalReloadState(
        s.lastExternalChangeTs,
        System.currentTimeMillis(), // set internal save time
        s.lastHandledExternalTs,
        s.suppressUntilTs);

    // The next resource change event is taken as this save's own write:
    // handleResourceContentChanged ignores it and opens a 1 s suppression window.
    isInternalChange = true;

    sendAdapterCall("generateAndSave");

    IEditorInput input = getEditorInput();

    // activate publish
    IPath p = new Path(input.getToolTipText());
    PublishAction.firePublishAction(p);

    if (m_url.startsWith("cis"))
    {
      // set Eclipse Plugin not dirty because save is done
      m_swtBrowser.clearDirty();
    }
    // notify the dirty state of this editor
    super.firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  public boolean isSaveAsAllowed()
  {
    return true;
  }

  @Override
  public void doSaveAs()
  {
    sendAdapterCall("saveLayoutAs");

    if (m_url.startsWith("cis"))
    {
      m_swtBrowser.clearDirty();
    }

    super.firePropertyChange(IEditorPart.PROP_DIRTY);

  }

  public boolean isDirty()
  {
    // Non-cis URLs use the local flag. For cis URLs, the dirty state comes from the SWT browser
    // only while a CSC exists; otherwise the editor reports clean.
    if (m_url.startsWith("cis") == false)
    {
      return isDirty;
    }

    CSC csc = m_swtBrowser.getCsc();

    if (csc != null)
    {
      return m_swtBrowser.isDirty();
    }

    return false;
  }

  public void setNextPopupComposite(Composite composite)
  {
    // Only the Eclipse-plugin variant of the SWT browser receives a popup container.
    if (m_swtBrowser != null && m_swtBrowser.getIsEclipsePlugin() == true)
    {
      CIBrowserEclipsePlugin ebrowser = m_swtBrowser.getBrowserEclipsePlugin();
      if (ebrowser != null)
        ebrowser.setNextPopupContainer(composite);
    }
  }

  public void clearDirty()
  {
    m_swtBrowser.clearDirty();
    super.firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  public void inputChanged()
  {
    // PROP_DIRTY is fired every time; PROP_INPUT is fired only in refresh mode.
    super.firePropertyChange(PROP_DIRTY);

    // force an input changed event so this editor's title will be updated
    if (m_refreshMode)
    {
      super.firePropertyChange(PROP_INPUT);
    }

    refreshEditMenuState();
  }

  /**
   * property changed was called, should now also the dirty flag be set?
   */
  public void notifyPropertyChanged()
  {
    // Non-cis URLs only set the local flag. For cis URLs, edited attributes are pushed into the
    // CSC when a selection exists: live mode refreshes the model, otherwise undo is marked
    // available and the next focus from a model refresh is suppressed.
    if (m_url.startsWith("cis") == false)
    {
      isDirty = true;
    }
    else
    {
      CSC csc = m_swtBrowser.getCsc();

      if (csc != null)
      {
        if (m_attrSelection != null)
        {
          String modifiedAttributes = m_attrSelection.getSerializedModifiedAttributes();

          csc.setPropertyValue("cistagAttributes", modifiedAttributes);
          if (m_refreshMode)
          {
            csc.refreshModel(true);
          }
          // if not in live mode only update the undo state
          else
          {
            doSetFocus = false;
            csc.setPropertyValue("canUndo", "true");
          }
        }
        m_swtBrowser.setEclipsePluginDirty();
      }
    }
  }

  public AttributesSelection getAttributesFromServer()
  {
    CSC csc = m_swtBrowser.getCsc();
    if (csc != null)
    {
      String serverControlattributes = csc.getPropertyValue("cistagAttributes");
      // An empty or missing property yields null rather than an empty selection.
      if (serverControlattributes != null && serverControlattributes.length() > 0)
      {
        AttributesSelection newAttributes = new AttributesSelection(this, m_file);
        newAttributes.initSerializedAttributes(serverControlattributes);
        return newAttributes;
      }
    }
    return null;
  }

  public void refreshAttributes()
  {
    setSelection();
  }

  public void modelRefreshed()
  {
    // Example: after setFocusOnModelRefresh(2), the next two calls may each call setFocus and the
    // third does nothing. doSetFocus is restored to true only inside this branch.
    if (m_setFocusOnModelRefresh > 0)
    {
      m_setFocusOnModelRefresh--;
      if (doSetFocus)
        setFocus();
      doSetFocus = true;
    }
  }

  public AttributesSelection getAttributeSelection()
  {
    return m_attrSelection;
  }

  /**
   * A missing property counts as false, and parseBoolean accepts only "true" in any letter case.
   */
  public boolean canUndo()
  {
    CSC csc = m_swtBrowser.getCsc();
    if (csc != null)
    {
      String canUndo = csc.getPropertyValue("canUndo");
      if (canUndo != null)
        return Boolean.parseBoolean(canUndo);
    }

    return false;
  }

  public boolean canRedo()
  {
    CSC csc = m_swtBrowser.getCsc();
    if (csc != null)
    {
      String canRedo = csc.getPropertyValue("canRedo");
      if (canRedo != null)
        return Boolean.parseBoolean(canRedo);
    }

    return false;
  }

  public boolean canPaste()
  {
    CSC csc = m_swtBrowser.getCsc();
    if (csc != null)
    {
      String canPaste = csc.getPropertyValue("canPaste");
      if (canPaste != null)
        return Boolean.parseBoolean(canPaste);
    }

    return false;
  }

  @Override
  public void dispose()
  {
    // Set first so that sessionTimeout, resource events and the reload checks stop reacting during
    // and after disposal.
    isDisposeCalled = true;

    try
    {
      // An SWTException from sending the close notice is swallowed so that listener cleanup and
      // super.dispose still run.
      if (m_swtBrowser != null)
        m_swtBrowser.sendAdapterMethod("onEditorClosed", true);
    }
    catch (SWTException e)
    {
      // Ignore
    }

    if (ciPageSelectionProvider != null)
    {
      ciPageSelectionProvider.clearPostSelectionChangedListeners();
      ciPageSelectionProvider.clearSelectionChangedListeners();
    }

    super.dispose();
  }

  public String getContributorId()
  {
    return "com.zallador.cis.ide.editors.LayoutPainterEditor";
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(Class adapter)
  {
    // The page is created lazily once per editor and returned on every later request.
    if (adapter == IPropertySheetPage.class || adapter == TabbedPropertySheetPage.class)
    {
      if (m_tabbedPropertiesSheet == null)
      {
        m_tabbedPropertiesSheet = new TabbedPropertySheetPage(this);
      }
      return m_tabbedPropertiesSheet;
    }

    return super.getAdapter(adapter);
  }

  @Override
  protected String buildAccessURL(String layout)
  {
    // Example: with project "p" and layout "a", the result gains "&project=p&layout=a", then
    // "&refreshpreview=" plus the refresh mode, the unload behaviour and the session id. The
    // project and layout parameters are appended only when both values are non-null.
    String result = "cis://" + webServerConnection + "/" + webApplication + m_editorPage; // $NON-NLS-1$

    if (m_cisproject != null && layout != null)
    {
      result += "&project=" + m_cisproject + "&layout=" + layout;
    }

    result += "&refreshpreview=" + m_refreshMode;
    result += "&ONUNLOADBEHAVIOUR=NOTHING"; // no window/subwindow closing in
    // Browser client
    result += "&SESSIONID=" + LAYOUTPAINTER_SESSIONID;

    return result;
  }

  @Override
  protected void initEditorPage()
  {
    m_editorPage = m_ciConfig.getSwtEditor();
  }

  private void setSelection()
  {
    refreshControlAttributes();

    // With no attributes the provider gets NO_SELECTION; otherwise the property sheet receives a
    // StructuredSelection wrapping the attributes.
    ISelection theSelection = LayoutSelectionProvider.NO_SELECTION;

    if (m_attrSelection != null)
      theSelection = new StructuredSelection(m_attrSelection);

    ciPageSelectionProvider.setSelection(theSelection);
    ciPageSelectionProvider.fireSelectionChanged();
    refreshEditMenuState();
  }

  private void loadPreview()
  {
    if (m_url.startsWith("cis"))
    {
      m_swtBrowser.setCILayoutPainterEditor(this);
      // switch off logging
      m_swtBrowser.switchSystemLoggingOff();
      doPreview("previewWithNewClasses");
      sendAdapterCall("selectPageTag");
    }
  }

  /*
   * Update Edit-Menu
   */
  private void refreshEditMenuState()
  {
    // Looks for a LayoutPainterActionBarContributor on this site first, then falls back to the
    // contributor of the page's active editor; the method returns quietly if any link in that
    // chain is null.
    IEditorSite editorSite = getEditorSite();
    if (editorSite == null)
      return;

    Object object = editorSite.getActionBarContributor();
    LayoutPainterActionBarContributor contributor = null;
    if (object instanceof LayoutPainterActionBarContributor)
      contributor = (LayoutPainterActionBarContributor) object;

    if (contributor == null)
    {
      IWorkbenchPage page = editorSite.getPage();
      if (page == null)
        return;
      IEditorPart editorPart = page.getActiveEditor();
      if (editorPart == null)
        return;
      editorSite = editorPart.getEditorSite();
      if (editorSite == null)
        return;
      object = editorSite.getActionBarContributor();
      if (object instanceof LayoutPainterActionBarContributor)
        contributor = (LayoutPainterActionBarContributor) object;
    }

    if (contributor != null)
    {
      // Cut and copy need a non-empty tag name, and paste needs a selection plus the client's
      // canPaste. activateUndoRedo takes redo first and undo second.
      boolean cutcopy = m_attrSelection != null && m_attrSelection.getTagName() != null && m_attrSelection.getTagName().length() > 0;
      contributor.activateCutCopyPaste(cutcopy, cutcopy, m_attrSelection != null && canPaste());
      contributor.activateUndoRedo(canRedo(), canUndo());
    }
  }

  /**
   * Refresh the ctl attributes. The values are fetched from the client implementation which is the
   * leading information.
   */
  private void refreshControlAttributes()
  {
    CSC csc = m_swtBrowser.getCsc();
    if (csc != null)
    {
      String controlattributes = csc.getPropertyValue("cistagAttributes");
      if (controlattributes != null && controlattributes.length() > 0)
      {
        // The pending error-marker property name is handed to the new selection once and then
        // cleared.
        m_attrSelection = new AttributesSelection(this, m_file);
        m_attrSelection.setErrorMarkerPropertyName(m_errorMarkerPropertyName);
        m_attrSelection.initSerializedAttributes(controlattributes);
        m_errorMarkerPropertyName = null;
      }
      else
        m_attrSelection = null;
    }
  }

  public void sessionTimeout()
  {
    // Skips the timeout when it is already being handled or the editor is being disposed.
    if (isProcessingSessionTimeout || isDisposeCalled)
      return;

    IWorkbenchPage page = getSite().getPage();

    IEditorPart activeEditor = getSite().getPage().getActiveEditor();
    if (activeEditor == null)
      return;
    // The timeout is handled only when this editor or its parent is active, so the dialog comes
    // from the visible editor.
    if (activeEditor != this && (parentEditor == null || activeEditor != parentEditor))
      return;

    isProcessingSessionTimeout = true;

    String text = """
        Your session has expired. All Layout Painter tab(s) will be closed.
        Please reopen Layout Painter to start a new editing session.""";
    MessageDialog.openInformation(getSite().getShell(), "Session Timeout", text);

    // After closing the active editor, every other open editor of the parent's class (or of this
    // class when there is no parent) is closed without saving.
    page.closeEditor(activeEditor, false);

    String className = null;
    if (parentEditor != null)
    {
      className = parentEditor.getClass().getName();
    }
    else
    {
      className = this.getClass().getName();
    }

    IEditorReference[] editorReferences = page.getEditorReferences();
    // getEditor(false) does not restore editors that were never instantiated, so those return null
    // and are left open.
    for (IEditorReference ref : editorReferences)
    {
      IEditorPart otherEditor = ref.getEditor(false);
      if (otherEditor != null && otherEditor != activeEditor)
      {
        if (className.equals(otherEditor.getClass().getName()))
        {
          page.closeEditor(otherEditor, false);
        }
      }
    }
  }

  @Override
  public void handleResourceContentChanged(IResourceChangeEvent event)
  {
    // The event time is read before the early returns, and it becomes the external-change time
    // further down.
    long nowTs = System.currentTimeMillis();
    ExternalReloadState s = externalReloadState;
    if (isReloadDialogOpen || isDisposeCalled)
      return;
    // Events inside the suppression window that follows the editor's own save are ignored.
    if (nowTs < externalReloadState.suppressUntilTs)
    {
      return;
    }

    // This is the first event after doSave: the flag is consumed and events are suppressed for
    // 1000 ms. Example: an event at 5000 sets the window to 6000, so an event at 5500 is ignored
    // and one at 6200 counts as external.
    if (isInternalChange)
    {
      // -> ignore us
      isInternalChange = false;
      externalReloadState = new ExternalReloadState(s.lastExternalChangeTs, s.lastInternalSaveTs, s.lastHandledExternalTs, System.currentTimeMillis() + 1000);
      return;
    }

    // probably external change
    externalReloadState = new ExternalReloadState(
        nowTs, // time external changed
        s.lastInternalSaveTs,
        s.lastHandledExternalTs,
        s.suppressUntilTs);

    if (checkConditionsForExternalReload())
    {
      tryShowReloadFromExternalDialog();
    }
  }

  /**
   * Example: a save at 1000 and a change at 3000 pass the checks; after the dialog stamps 3100 as
   * handled, 3000 < 3100 rejects the same change on later checks.
   */
  private boolean checkConditionsForExternalReload()
  {
    ExternalReloadState s = externalReloadState;
    if (isDisposeCalled || isReloadDialogOpen)
      return false;
    if (s.lastExternalChangeTs == 0)
      return false;
    if (s.lastExternalChangeTs < s.lastInternalSaveTs)
      return false;
    if (s.lastExternalChangeTs < s.lastHandledExternalTs)
      return false;
    return true;
  }

  private void tryShowReloadFromExternalDialog()
  {
    // The flag is set before queuing, so events arriving until the dialog runs do not queue
    // another one.
    isReloadDialogOpen = true;
    PlatformUI.getWorkbench().getDisplay().asyncExec(() ->
    {
      try
      {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (activeEditor == null)
          return;
        // Another editor is active, so the flag is released and the dialog can come back when this
        // editor is focused again.
        if (activeEditor != this && (parentEditor == null || activeEditor != parentEditor))
        {
          isReloadDialogOpen = false;
          return;
        }

        boolean confirm = MessageDialog.openConfirm(
            PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow()
                .getShell(),
            "Reload Layout Painter",
            "The file has been modified externally. Reload Layout Painter?");

        // Dialog closed -> innere Sperre lösen
        isReloadDialogOpen = false;

        ExternalReloadState s = externalReloadState;
        // The change is stamped as handled whatever the answer, so the same change never prompts
        // twice.
        externalReloadState = new ExternalReloadState(s.lastExternalChangeTs, s.lastInternalSaveTs, System.currentTimeMillis(), s.suppressUntilTs);

        // Before a reload, the dirty state is cleared so the discarded edits do not leave the
        // editor marked dirty. Declining marks the Eclipse plugin dirty instead.
        if (confirm)
        {
          if (isDirty())
            clearDirty();
          loadInBrowser();
          loadPreview();
        }
        else
        {
          // no reload, but mark the Eclipse plugin dirty
          m_swtBrowser.setEclipsePluginDirty();
        }
      }
      catch (NullPointerException e)
      {
        // getActiveWorkbenchWindow can return null; the resulting exception only releases the
        // dialog flag.
        isReloadDialogOpen = false;
      }
    });
  }
}
