/*
 * Keeps a debug view's variables refreshed by linking Eclipse viewer events to a background job
 * through one shared NaturalDebugRefreshData object. Construction registers tree and viewer-update
 * listeners on the view named by viewId and a selection listener on the Debug view, posting both
 * asynchronously to the UI thread, and then starts a job. The listeners only set flags in the
 * shared data. The job polls those flags and, when a refresh is due and every variable has been
 * requested, runs processVariablesRefresh on the UI thread. Listener flag writes, the job's
 * refresh call and the public methods all lock on the shared data object.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;
import org.eclipse.debug.internal.ui.views.launch.LaunchView;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NaturalDebugRefresh
{
  /**
   * Ids of the platform Variables and Expressions views, usable as the viewId argument.
   */
  public final static String ID_VARIABLE_VIEW = "org.eclipse.debug.ui.VariableView";
  public final static String ID_EXPRESSION_VIEW = "org.eclipse.debug.ui.ExpressionView";

  /**
   * Consulted only by the refresh job, which stops looping once this target reports its session
   * terminated.
   */
  private NatDebugTarget debugTarget = null;

  /**
   * Id of the view whose tree expansions and viewer updates drive refreshes; also passed to
   * allVariablesRequested by the job.
   */
  private String viewId;

  /**
   * State shared by the UI listeners and the refresh job, and the monitor that every synchronized
   * block in this class locks.
   */
  private NaturalDebugRefreshData refreshData;

  public NaturalDebugRefresh(NatDebugTarget debugTarget, String viewId)
  {
    refreshData = new NaturalDebugRefreshData();
    this.debugTarget = debugTarget;
    this.viewId = viewId;
    // init must run after refreshData and viewId are assigned, because the listeners and the job
    // it creates read both.
    init();
  }

  private void init()
  {
    // Both listener setups are posted with asyncExec, so they may not be registered yet when the
    // job starts below.
    initViewerListeners();
    initDebugViewerListeners();
    startRefreshThread();
  }

  private void initDebugViewerListeners()
  {
    // Nothing is registered when there is no active window or the Debug view is not open.
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
      public void run()
      {
        IWorkbenchWindow workbenchWindow =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        if (workbenchWindow != null)
        {
          IViewPart debugViewPart =
            workbenchWindow.getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
          if (debugViewPart != null)
          {
            refreshData.initializeDebugListeners((LaunchView) debugViewPart.getAdapter(IDebugView.class),
                                                 new ISelectionChangedListener() {

                                                   public void selectionChanged(SelectionChangedEvent event)
                                                   {
                                                     ISelection sel = event.getSelection();
                                                     if (sel instanceof TreeSelection)
                                                     {
                                                       var treeSel = (TreeSelection) sel;
                                                       // Only a selection of exactly one Natural stack
                                                       // frame counts; multi-selections and other elements
                                                       // are ignored.
                                                       if (treeSel.size() == 1
                                                           && treeSel.getFirstElement() instanceof NatDebugStackFrame)
                                                       {
                                                         NatDebugStackFrame stackFrame =
                                                           (NatDebugStackFrame) treeSel.getFirstElement();
                                                         synchronized (refreshData)
                                                         {
                                                           // Refresh state is reset only when the frame differs
                                                           // from the last one. Example: selecting frame A and
                                                           // then B stores B and resets; selecting B again
                                                           // changes nothing.
                                                           if (refreshData.getLastStackFrame() != null)
                                                           {
                                                             if (!refreshData.getLastStackFrame().equals(stackFrame))
                                                             {
                                                               // Reset: store the frame, request a refresh, set the
                                                               // suspend count to 1, clear any single element
                                                               // target, enable the 100 ms sleep, and mark the job
                                                               // idle so it picks the request up.
                                                               refreshData.setLastStackFrame(stackFrame);
                                                               refreshData.setDoRefresh(true);
                                                               refreshData.setNumVariableSuspend(1);
                                                               refreshData.setDebugElementToBeRefreshed(null);
                                                               refreshData.setDoSleep(true);
                                                               refreshData.setWorking(false);
                                                             }
                                                           }
                                                           else
                                                           {
                                                             // First selection after start: with no previous
                                                             // frame, the same reset runs unconditionally.
                                                             refreshData.setLastStackFrame(stackFrame);
                                                             refreshData.setDoRefresh(true);
                                                             refreshData.setNumVariableSuspend(1);
                                                             refreshData.setDebugElementToBeRefreshed(null);
                                                             refreshData.setDoSleep(true);
                                                             refreshData.setWorking(false);
                                                           }
                                                         }
                                                       }
                                                     }

                                                   }
                                                 });
          }
        }
      }
    });
  }

  private void initViewerListeners()
  {
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
      public void run()
      {
        IWorkbenchWindow workbenchWindow =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        if (workbenchWindow != null)
        {
          // Listeners go on the view named by viewId; nothing is registered when no window is
          // active or that view is not open.
          IViewPart viewPart =
            workbenchWindow.getActivePage().findView(viewId);
          if (viewPart != null)
          {
            refreshData.initializeVariablesListeners((AbstractDebugView) viewPart.getAdapter(IDebugView.class),
                                                     new ITreeViewerListener() {

                                                       public void treeCollapsed(TreeExpansionEvent event)
                                                       {
                                                         // do nothing on collapsing trees
                                                         return;
                                                       }

                                                       public void treeExpanded(TreeExpansionEvent event)
                                                       {
                                                         // While the viewer is already updating, the refresh
                                                         // is deferred until viewerUpdatesComplete; otherwise
                                                         // it is requested at once with the job's 100 ms
                                                         // sleep enabled.
                                                         if (refreshData.isViewerUpdatesStarted())
                                                         {
                                                           synchronized (refreshData)
                                                           {
                                                             refreshData.setWaitForViewerUpdatesCompletion(true);
                                                           }
                                                         }
                                                         else
                                                         {
                                                           synchronized (refreshData)
                                                           {
                                                             refreshData.setDoRefresh(true);
                                                             refreshData.setDoSleep(true);
                                                             refreshData.setWorking(false);
                                                           }
                                                         }
                                                       }
                                                     },
                                                     new IViewerUpdateListener() {

                                                       public void viewerUpdatesComplete()
                                                       {

                                                         synchronized (refreshData)
                                                         {
                                                           refreshData.setViewerUpdatesStarted(false);

                                                           // A suppressed refresh is consumed here: the flag is
                                                           // cleared together with any pending wait and element
                                                           // target, and the job is marked idle.
                                                           if (refreshData.isSuppressNextRefresh())
                                                           {
                                                             refreshData.setSuppressNextRefresh(false);
                                                             refreshData.setWaitForViewerUpdatesCompletion(false);
                                                             refreshData.setDebugElementToBeRefreshed(null);
                                                             refreshData.setWorking(false);
                                                           }
                                                           else if (refreshData.isWaitForViewerUpdatesCompletion())
                                                           {

                                                             // Releases a refresh that was deferred while the
                                                             // viewer was busy, now that its updates have
                                                             // finished.
                                                             refreshData.setDoRefresh(true);
                                                             refreshData.setWaitForViewerUpdatesCompletion(false);
                                                           }
                                                         }
                                                       }

                                                       public void viewerUpdatesBegin()
                                                       {
                                                         synchronized (refreshData)
                                                         {
                                                           // Trace: after treeExpanded sets doRefresh, this
                                                           // turns it into a wait and turns the sleep off.
                                                           // viewerUpdatesComplete then sets doRefresh again,
                                                           // and the job refreshes without pausing, since
                                                           // doSleep stays false.
                                                           refreshData.setViewerUpdatesStarted(true);
                                                           refreshData.setDoSleep(false);
                                                           if (refreshData.isDoRefresh())
                                                           {
                                                             refreshData.setDoRefresh(false);
                                                             refreshData.setWaitForViewerUpdatesCompletion(true);
                                                           }
                                                         }
                                                       }

                                                       public void updateStarted(IViewerUpdate update)
                                                       {
                                                         // nothing to do here
                                                       }

                                                       public void updateComplete(IViewerUpdate update)
                                                       {
                                                         // nothing to do here
                                                       }
                                                     });
          }
        }
      }
    });
  }

  private void startRefreshThread()
  {
    // The job loops until the session is terminated and acts only when the data is not working, a
    // refresh is requested, and allVariablesRequested reports true for viewId.
    refreshData.setRefreshJob(new Job("DebugVariables") {

      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        while (true)
        {
          if (debugTarget.isSessionTerminated()) { break; }

          if (!refreshData.isWorking())
          {
            // wait until all variables were requested
            if (refreshData.isDoRefresh()
                && refreshData.allVariablesRequested(viewId))
            {
              // The 100 ms pause happens only when doSleep is set; selection changes and tree
              // expansion set it, and viewerUpdatesBegin clears it.
              if (refreshData.isDoSleep())
                try
                {
                  Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                }

              // syncExec makes the job wait until the refresh has run on the UI thread, and the
              // lock keeps listener writes out during it.
              PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

                public void run()
                {
                  synchronized (refreshData)
                  {
                    refreshData.processVariablesRefresh();
                  }
                }
              });

            }
          }
        }
        // Reached only after the session has terminated; the job finishes with an OK status.
        done(Status.OK_STATUS);
        return Status.OK_STATUS;
      }
    });
    // Starts the job stored just above, so setRefreshJob must come first.
    refreshData.startRefreshJob();
  }

  public void close()
  {
    // Locks the same object as the listeners and the job, so closing never interleaves with a
    // running refresh.
    synchronized (refreshData)
    {
      refreshData.close();
    }
  }

  public void setNumVariables(int numVariables)
  {
    // Stores the expected number of variables in the shared data under its lock.
    synchronized (refreshData)
    {
      refreshData.setNumVariables(numVariables);
    }

  }

  public void resetCurrentNumVariables()
  {
    // Resets the running variable count under the shared lock, so the job never sees a
    // half-updated count.
    synchronized (refreshData)
    {
      refreshData.resetCurrentNumVariables();
    }

  }

  public void incCurrentNumVariables()
  {
    // Counts one more requested variable, under the same lock as the refresh job.
    synchronized (refreshData)
    {
      refreshData.incCurrentNumVariables();
    }

  }

  public void disable()
  {
    // Clears any pending refresh request; the job then skips refreshing until a selection change,
    // tree expansion or completed deferred update sets it again.
    synchronized (refreshData)
    {
      refreshData.setDoRefresh(false);
    }
  }

}
