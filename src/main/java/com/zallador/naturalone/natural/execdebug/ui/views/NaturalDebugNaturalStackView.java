/*
 * Debug view that shows the Natural stack in a two-column tree and rebuilds it whenever the thread
 * listener hears of a suspension or termination. Each rebuild runs later on the UI thread: the
 * content provider saves its state, the viewer gets a fresh stack model, and the state is
 * restored, with new entries highlighted only when the same thread stopped again. The other
 * life-cycle callbacks and the view's actions, menu and toolbar are left empty.
 */
package com.zallador.naturalone.natural.execdebug.ui.views;

import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener;
import com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal.INaturalDebugNaturalStackView;
import com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal.NaturalDebugNaturalStack;
import com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal.NaturalDebugNaturalStackContentProvider;
import com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal.NaturalDebugNaturalStackEntry;
import com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal.NaturalDebugNaturalStackEntryItem;

import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The Natural stack view (id com.zallador.naturalone.natural.execdebug.ui.views.NaturalStack): the
 * entries of the Natural stack of the suspended program, with their fields. New entries are
 * highlighted after a step.
 */
public class NaturalDebugNaturalStackView extends AbstractDebugView
		implements INaturalDebugNaturalStackView, INaturalThreadListener {

	/**
	 * Created with the viewer; the listener callbacks use it, so they assume createViewer has
	 * already run.
	 */
	private NaturalDebugNaturalStackContentProvider contentProvider;

	/**
	 * Column 0 shows the node's own label and icon; the other columns show String.valueOf of the
	 * element, so their content depends on each element's toString.
	 */
	private static final class StackLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex != 0) {
				return null;
			}
			if (element instanceof NaturalDebugNaturalStackEntry) {
				return ((NaturalDebugNaturalStackEntry) element).getImage();
			}
			return element instanceof NaturalDebugNaturalStackEntryItem
					? ((NaturalDebugNaturalStackEntryItem) element).getImage() : null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof NaturalDebugNaturalStackEntry) {
					return ((NaturalDebugNaturalStackEntry) element).getLabel();
				}
				if (element instanceof NaturalDebugNaturalStackEntryItem) {
					return ((NaturalDebugNaturalStackEntryItem) element).getLabel();
				}
			}
			// Fallback for column 1 and for unknown elements; a null element shows as "null".
			return String.valueOf(element);
		}
	}

	@Override
	protected Viewer createViewer(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Widths of 150 and 400 pixels for the two columns.
		new TreeColumn(viewer.getTree(), SWT.LEFT).setWidth(150);
		new TreeColumn(viewer.getTree(), SWT.LEFT).setWidth(400);
		contentProvider = new NaturalDebugNaturalStackContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new StackLabelProvider());
		// Initial input; refreshStack later replaces it with a new instance instead of refreshing
		// this one.
		viewer.setInput(new NaturalDebugNaturalStack());
		return viewer;
	}

	private void refreshStack(final boolean highlight) {
		Display display = getSite().getShell().getDisplay();
		// Deferred with asyncExec onto the UI thread; the disposed check covers a view that was
		// closed before the runnable runs.
		display.asyncExec(new Runnable() {
			public void run() {
				Viewer viewer = getViewer();
				if (viewer == null || viewer.getControl().isDisposed()) {
					return;
				}
				// Order matters: the state is saved against the old input and restored after
				// setInput has rebuilt the tree.
				contentProvider.saveState();
				viewer.setInput(new NaturalDebugNaturalStack());
				contentProvider.restoreState(highlight);
			}
		});
	}

	public void created(IDebugTarget debugTarget, INaturalThread naturalThread) {
	}

	public void stackFramesRequested(IDebugTarget debugTarget, INaturalThread naturalThread) {
	}

	public void terminateEventGenerated(IDebugTarget debugTarget, INaturalThread naturalThread) {
	}

	public void terminated(IDebugTarget debugTarget, INaturalThread naturalThread) {
		// No highlighting after termination; the view is only rebuilt.
		refreshStack(false);
	}

	public void suspended(IDebugTarget debugTarget, INaturalThread naturalThread) {
		// Highlights only when the same thread stopped again, as after a step; a switch to another
		// thread just shows the new stack.
		refreshStack(!contentProvider.hasNaturalThreadChanged(naturalThread));
	}

	public void resumed(IDebugTarget debugTarget, INaturalThread naturalThread) {
	}

	@Override
	protected void createActions() {
	}

	@Override
	protected String getHelpContextId() {
		// No help context is attached to the view.
		return null;
	}

	@Override
	protected void fillContextMenu(IMenuManager menu) {
	}

	@Override
	protected void configureToolBar(IToolBarManager tbm) {
	}
}
