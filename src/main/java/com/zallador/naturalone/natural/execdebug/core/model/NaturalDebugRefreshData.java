/*
 * Holds the mutable state that a debugger refresh cycle shares across listeners: the variables
 * view and its tree viewer, the launch view's viewer, the listeners attached to both, a refresh
 * job and counters of variables requested. The initialize methods remember the viewers and attach
 * the listeners. processVariablesRefresh either defers while viewer updates are in flight, or
 * resets the counters and refreshes the viewer. allVariablesRequested compares the counters to
 * decide when the variables view has been filled. close cancels the job, detaches the stored
 * listeners and clears every reference, so it undoes the initialize calls that came before it.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.launch.LaunchView;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;

/**
* Holder for debug model refresh data
*/
public class NaturalDebugRefreshData {

	private boolean doRefresh = false;
	
	/**
	 * Variables seen in the current refresh; incCurrentNumVariables raises it and each refresh
	 * start resets it to 0. getCurrentNumVariables and getNumVariablesCurrent both return it.
	 */
	private int numVariablesCurrent = 0;
	/**
	 * Expected total for the variables view; 0 means not yet known, which keeps
	 * allVariablesRequested false for that view.
	 */
	private int numVariables = 0;
	private AbstractDebugView view = null;
	private TreeModelViewer viewer = null;
	private Job refreshJob = null;
	/**
	 * Set to true just before processVariablesRefresh calls refresh on the viewer, marking that
	 * refresh as started here.
	 */
	private boolean suppressNextRefresh = false;
	private ITreeViewerListener viewerTreeViewerListener = null;
	private IViewerUpdateListener viewerUpdateListener = null;
	/**
	 * Slack added to the current count in allVariablesRequested. It starts at 1 and
	 * processVariablesRefresh sets it to 0, so before the first refresh one variable fewer than
	 * the total already counts as complete.
	 */
	private int numVariableSuspend = 1;
	
	private Object debugElementToBeRefreshed = null;
	/**
	 * When processVariablesRefresh finds viewerUpdatesStarted true, it sets this flag instead of
	 * refreshing, leaving the pending refresh to whoever clears the update state.
	 */
	private boolean isWaitForViewerUpdatesCompletion = false;
	private boolean viewerUpdatesStarted = false;

	private LaunchView debugView = null;
	private TreeModelViewer debugViewer = null;
	private ISelectionChangedListener debugViewerSelectionChangedListener = null;
	/**
	 * Cleared by close together with the launch view references.
	 */
	private IStackFrame lastStackFrame = null;
	private boolean doSleep = false;
	private boolean isWorking = false;
	
	public boolean isDoRefresh() {
		return doRefresh;
	}
	public void setDoRefresh(boolean doRefresh) {
		this.doRefresh = doRefresh;
	}

	public int getNumVariablesCurrent() {
		return numVariablesCurrent;
	}
	public void setNumVariablesCurrent(int numVariablesCurrent) {
		this.numVariablesCurrent = numVariablesCurrent;
	}

	public int getNumVariables() {
		return numVariables;
	}
	public void setNumVariables(int numVariables) {
		this.numVariables = numVariables;
	}

	public AbstractDebugView getView() {
		return view;
	}
	public void setView(AbstractDebugView view) {
		this.view = view;
	}

	public TreeModelViewer getViewer() {
		return viewer;
	}
	public void setViewer(TreeModelViewer viewer) {
		this.viewer = viewer;
	}

	public Job getRefreshJob() {
		return refreshJob;
	}
	public void setRefreshJob(Job refreshJob) {
		this.refreshJob = refreshJob;
	}

	public boolean isSuppressNextRefresh() {
		return suppressNextRefresh;
	}
	public void setSuppressNextRefresh(boolean suppressNextRefresh) {
		this.suppressNextRefresh = suppressNextRefresh;
	}

	public ITreeViewerListener getViewerTreeViewerListener() {
		return viewerTreeViewerListener;
	}
	public void setViewerTreeViewerListener(
			ITreeViewerListener viewerTreeViewerListener) {
		this.viewerTreeViewerListener = viewerTreeViewerListener;
	}

	public IViewerUpdateListener getViewerUpdateListener() {
		return viewerUpdateListener;
	}
	public void setViewerUpdateListener(IViewerUpdateListener viewerUpdateListener) {
		this.viewerUpdateListener = viewerUpdateListener;
	}

	public int getNumVariableSuspend() {
		return numVariableSuspend;
	}
	public void setNumVariableSuspend(int numVariableSuspend) {
		this.numVariableSuspend = numVariableSuspend;
	}

	public Object getDebugElementToBeRefreshed() {
		return debugElementToBeRefreshed;
	}
	public void setDebugElementToBeRefreshed(Object debugElementToBeRefreshed) {
		this.debugElementToBeRefreshed = debugElementToBeRefreshed;
	}

	public boolean isWaitForViewerUpdatesCompletion() {
		return isWaitForViewerUpdatesCompletion;
	}
	public void setWaitForViewerUpdatesCompletion(boolean isWaitForViewerUpdatesCompletion) {
		this.isWaitForViewerUpdatesCompletion = isWaitForViewerUpdatesCompletion;
	}

	public boolean isViewerUpdatesStarted() {
		return viewerUpdatesStarted;
	}
	public void setViewerUpdatesStarted(boolean viewerUpdatesStarted) {
		this.viewerUpdatesStarted = viewerUpdatesStarted;
	}

	public LaunchView getDebugView() {
		return debugView;
	}
	public void setDebugView(LaunchView debugView) {
		this.debugView = debugView;
	}

	public TreeModelViewer getDebugViewer() {
		return debugViewer;
	}
	public void setDebugViewer(TreeModelViewer debugViewer) {
		this.debugViewer = debugViewer;
	}

	public ISelectionChangedListener getDebugViewerSelectionChangedListener() {
		return debugViewerSelectionChangedListener;
	}
	public void setDebugViewerSelectionChangedListener(
			ISelectionChangedListener debugViewerSelectionChangedListener) {
		this.debugViewerSelectionChangedListener = debugViewerSelectionChangedListener;
	}

	public IStackFrame getLastStackFrame() {
		return lastStackFrame;
	}
	public void setLastStackFrame(IStackFrame lastStackFrame) {
		this.lastStackFrame = lastStackFrame;
	}

	public boolean isDoSleep() {
		return doSleep;
	}
	public void setDoSleep(boolean doSleep) {
		this.doSleep = doSleep;
	}
	
	public boolean isWorking() {
		return isWorking;
	}
	public void setWorking(boolean isWorking) {
		this.isWorking = isWorking;
	}
	
	public int getCurrentNumVariables() {
		return numVariablesCurrent;
	}
	
	public void resetCurrentNumVariables() {
		numVariablesCurrent = 0;
	}
	
	public void incCurrentNumVariables() {
		this.numVariablesCurrent++;
	}

	public void resetNumVariables() {
		setNumVariables(0);
	}
	
	/**
	 * Only the variables view, matched by its id, is gated; every other id counts as complete.
	 * Example: numVariables 5, current 4, suspend 1 gives 5 <= 5, so true; with suspend 0 it stays
	 * false until the fifth variable is counted. A null viewId throws NullPointerException.
	 */
	public boolean allVariablesRequested(String viewId) {
		if (viewId.equals("org.eclipse.debug.ui.VariableView")) {
			return (getNumVariables() > 0 && getNumVariables() <= (getCurrentNumVariables() + getNumVariableSuspend()));
		}
		else {
			return true;
		}
	}
	
	private void initVariablesRefresh() {
		resetNumVariables();
		resetCurrentNumVariables();
		setDoRefresh(false);
	}
	
	public void processVariablesRefresh() {
		// While updates run, no refresh is issued; doRefresh is cleared and the wait flag records
		// that a refresh is still owed.
		if (isViewerUpdatesStarted()) {
			setDoRefresh(false);
			setWaitForViewerUpdatesCompletion(true);
		}
		else {
			// Counters are zeroed before the refresh so that variables requested by it are counted
			// from scratch.
			initVariablesRefresh();
			// Dropping the slack makes later completion checks require the full count.
			setNumVariableSuspend(0);
			if (getViewer() != null) {
				setWorking(true);
				setSuppressNextRefresh(true);
				// A pending element narrows the refresh to that element. It is cleared afterward,
				// so the next call falls back to a full refresh.
				if (getDebugElementToBeRefreshed() == null) {
					getViewer().refresh();
				}
				else {
					getViewer().refresh(getDebugElementToBeRefreshed());
					setDebugElementToBeRefreshed(null);
				}
			}
		}
	}	
	
	/**
	 * Marks the job as a system job and schedules it; does nothing when no job has been set.
	 */
	public void startRefreshJob() {
		if (getRefreshJob() != null) {
			getRefreshJob().setSystem(true);
			getRefreshJob().schedule();
		}
	}
	
	/**
	 * The view must be non-null and its viewer a TreeModelViewer, or the cast throws. Only the
	 * listeners stored last are removed by close, so close should run before a second call.
	 */
	public void initializeVariablesListeners(AbstractDebugView view,
			ITreeViewerListener viewerTreeViewerListener,IViewerUpdateListener viewerUpdateListener) {
		
		setView(view);
		setViewer((TreeModelViewer) getView().getViewer());
		setViewerTreeViewerListener(viewerTreeViewerListener);
		setViewerUpdateListener(viewerUpdateListener);
		
		getViewer().addTreeListener(getViewerTreeViewerListener());
		getViewer().addViewerUpdateListener(getViewerUpdateListener());
		
	}
	
	/**
	 * Same pattern for the launch view: its viewer must be a TreeModelViewer, and the stored
	 * selection listener is the one close removes.
	 */
	public void initializeDebugListeners(LaunchView debugView, ISelectionChangedListener debugViewerSelectionChangedListener) {
		
		setDebugView(debugView);
		setDebugViewer((TreeModelViewer) getDebugView().getViewer());
		setDebugViewerSelectionChangedListener(debugViewerSelectionChangedListener);
		
		getDebugViewer().addSelectionChangedListener(getDebugViewerSelectionChangedListener());
		
	}
	
	/**
	 * Cancelling and dropping the job means startRefreshJob does nothing until a new job is set.
	 */
	private void closeRefreshJob() {
		if (getRefreshJob() != null) {
			getRefreshJob().cancel();
			setRefreshJob(null);
		}		
	}
	
	/**
	 * Listeners are removed only while the viewer is still known; the view and viewer references
	 * are cleared either way.
	 */
	private void closeVariablesListeners() {
		if (getViewer() != null) {
			if  (getViewerTreeViewerListener() != null) {
				getViewer().removeTreeListener(getViewerTreeViewerListener());
				setViewerTreeViewerListener(null);
			}
			if  (getViewerUpdateListener() != null) {
				getViewer().removeViewerUpdateListener(getViewerUpdateListener());
				setViewerUpdateListener(null);
			}
		}
		setViewer(null);
		setView(null);
	}
	
	private void closeDebugListeners() {
		if (getDebugViewer() != null) {
			if  (getDebugViewerSelectionChangedListener() != null) {
				getDebugViewer().removeSelectionChangedListener(getDebugViewerSelectionChangedListener());
				setDebugViewerSelectionChangedListener(null);
			}
		}
		setDebugViewer(null);
		setDebugView(null);
		setLastStackFrame(null);
	}
	
	/**
	 * Runs in the order job, variables view listeners, then launch view listener and last stack
	 * frame. A second call finds everything null and does nothing.
	 */
	public void close() {
		closeRefreshJob();
		
		closeVariablesListeners();
		
		closeDebugListeners();
		
	}
}
