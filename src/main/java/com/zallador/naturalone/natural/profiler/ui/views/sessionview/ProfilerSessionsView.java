/*
 * Workbench view that lists the profiler session history in a tree, colours and labels each
 * session by its status, and refreshes when sessions are removed or change status.
 * createPartControl builds the viewer, publishes it as the site's selection provider, adds a
 * context menu open to contributions, registers with ProfilerSessionHistory, and activates a
 * view-specific key-binding context. Double-clicking runs the session "open" command through the
 * handler service. dispose unregisters from the history; the history is a singleton that outlives
 * this view, so without that step it would keep refreshing a disposed viewer.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

public class ProfilerSessionsView extends ViewPart {

	public static final String ID = "com.zallador.naturalone.natural.profiler.ui.views.profilersessions";
	private static final String SESSIONS_VIEW_CONTEXT = "com.zallador.naturalone.natural.profiler.ui.views.sessionsview.context";

	private TreeViewer viewer;
	/**
	 * These colours are looked up when the class is loaded, so the class must first be loaded on
	 * the UI thread; elsewhere Display.getCurrent() returns null.
	 */
	private static final Color BLACK = Display.getCurrent().getSystemColor(
			SWT.COLOR_BLACK);
	private static final Color RED = Display.getCurrent().getSystemColor(
            SWT.COLOR_RED);

	private static class MyLabelProvider extends LabelProvider implements
			IColorProvider {

		@Override
		public String getText(Object element) {
			// The label is the descriptor's own name, such as "PGM [LIB]"; status prefix and time
			// stamp come later from the decorating label provider.
			return ((AbstractSessionDescriptor) element).getName();
		}

		public Color getForeground(Object element) {
            ISessionDescriptor descriptor = (ISessionDescriptor) element;
            // Cancelled and failed sessions are drawn in red; active and normally terminated
            // sessions are both black.
            if (descriptor.isCancelled() || descriptor.isError()) {
                return RED;
            }
            if (descriptor.isActive()) {
                return BLACK;
            }
            return BLACK;
		}

		@Override
		public Color getBackground(Object element) {
			return null;
		}
	}

	private final IProfilerSessionHistoryListener historyListener = new IProfilerSessionHistoryListener() {

		// Additions need no refresh here; adding a session is handled by the default history
		// listeners that open the view and the editor.
		public void sessionAdded(ISessionDescriptor descriptor) {
		}

		public void sessionRemoved(ISessionDescriptor descriptor) {
			threadSaveRefresh();
		}
		
		public void sessionStopped(ISessionDescriptor descriptor) {
		}

        public void sessionStatusChanged(ISessionDescriptor descriptor) {
            if (NaturalProfilerPlugin.DEBUG_SESSION_STATUS)
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- Session Status::  refresh viewer");
            threadSaveRefresh();
        }
	};

	private IDoubleClickListener doubleClickListener = new ExecuteCommandOnDoubleClickListener(
			this, "com.zallador.naturalone.natural.profiler.ui.views.sessionview.open");

	protected void threadSaveRefresh() {
		// History events can arrive on any thread; syncExec runs the refresh on the UI thread and
		// blocks the caller until it finishes.
		viewer.getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				viewer.refresh();
			}
		});
	}

	public void createPartControl(Composite parent) {
		createViewer(parent);
		getSite().setSelectionProvider(viewer);
		createContextMenu();
		initializeListeners();
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext(SESSIONS_VIEW_CONTEXT);
	}

	protected void createViewer(Composite parent) {
		viewer = new TreeViewer(parent, SWT.FULL_SELECTION);
		// Wrapping the label provider with the workbench decorator lets registered lightweight
		// decorators add the status prefix and time stamp.
		ILabelDecorator decorator = PlatformUI.getWorkbench()
				.getDecoratorManager().getLabelDecorator();
		viewer.setLabelProvider(new DecoratingLabelProvider(
				new MyLabelProvider(), decorator));
		viewer.setContentProvider(new ContentProvider());
		getSite().setSelectionProvider(viewer);
		
		viewer.setComparator(createComparator());

		// Setting an input is what makes the viewer ask its content provider for the top-level
		// elements.
		viewer.setInput("");
	}

	private void initializeListeners() {
		ProfilerSessionHistory.getInstance().addListener(historyListener);
		viewer.addDoubleClickListener(doubleClickListener);
	}

	protected ViewerComparator createComparator() {
		return new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				AbstractSessionDescriptor session1 = (AbstractSessionDescriptor) e1;
				AbstractSessionDescriptor session2 = (AbstractSessionDescriptor) e2;
				// Sorting delegates to the descriptors' compareTo, so finished sessions come first
				// in order of starting time, followed by active sessions in order of starting
				// time.
				return session1.compareTo(session2);
			}
		};
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied and rebuilt each time it opens, and registering it with the site
		// lets contributed actions fill the "additions" group.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager mgr) {
		mgr.add(new GroupMarker("additions"));
	}

	@Override
	public void dispose() {
		// Listeners are removed before the superclass disposes the part, while the viewer still
		// exists.
		removeListeners();
		super.dispose();
	}
	
	private void removeListeners(){
		ProfilerSessionHistory.getInstance().removeListener(historyListener);
		viewer.removeDoubleClickListener(doubleClickListener);
	}

}
