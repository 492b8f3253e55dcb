/*
 * Supplies a JFace TreeViewer with a three-level tree. The input NaturalDebugNaturalStack yields
 * stack entries, entries yield their parsed data items, and a command's data item yields its split
 * fields. The provider also keeps view state across a refresh. saveState records the expanded
 * elements, the selection, the scroll position and the current stack. After the new input is set,
 * restoreState reapplies that state and can paint the entries that are new since the saved stack.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class NaturalDebugNaturalStackContentProvider implements ITreeContentProvider {
	/**
	 * Shared empty result for every element that has no children.
	 */
	private static Object[] NO_CHILDREN_AVAILABLE = new Object[0];
	private TreeViewer treeViewer = null;
	private NaturalDebugNaturalStack naturalStack = null;
	/**
	 * Set by saveState to the stack shown before the refresh. It is the baseline for highlighting
	 * new entries.
	 */
	private NaturalDebugNaturalStack previousNaturalStack = null;
	private Object[] expandedElements;
	private Object[] selectedElements;
	private int position;

	public void dispose() {
	}

	/**
	 * A NaturalDebugNaturalStack input replaces the current stack and shows the header and grid
	 * lines only when the stack has entries. Any other input only records the viewer.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		treeViewer = (TreeViewer) viewer;
		if (newInput instanceof NaturalDebugNaturalStack) {
			naturalStack = (NaturalDebugNaturalStack)newInput;
			Tree stackTree = treeViewer.getTree();
			if (naturalStack.getStackEntries().length > 0) {
				stackTree.setHeaderVisible(true);
				stackTree.setLinesVisible(true);
			} else {
				stackTree.setHeaderVisible(false);
				stackTree.setLinesVisible(false);
			}
		}
	}

	/**
	 * The top-level elements are the children of the input stack.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof NaturalDebugNaturalStack) {
			return ((NaturalDebugNaturalStack) parentElement).getStackEntries();
		} else if (parentElement instanceof NaturalDebugNaturalStackEntry) {
			return ((NaturalDebugNaturalStackEntry)parentElement).getDataEntries();
		} else if (parentElement instanceof NaturalDebugNaturalStackEntryCommandDataItem) {
			return ((NaturalDebugNaturalStackEntryCommandDataItem)parentElement).getDataEntries();
		}
		return NO_CHILDREN_AVAILABLE;
	}
	
	/**
	 * Only entry items report a parent, and stack entries return null. Items created by a command
	 * data item report that item as their parent.
	 */
	public Object getParent(Object element) {
		if (element instanceof NaturalDebugNaturalStackEntryItem) {
			return ((NaturalDebugNaturalStackEntryItem)element).getParent();
		}
		return null;
	}

	/**
	 * This goes through getChildren, which triggers the entry's lazy parsing on first use; later
	 * calls reuse the cached result.
	 */
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	/**
	 * Entries that have no tree item yet are skipped. The rest get a yellow background, created on
	 * the same device as their current colour.
	 */
	private void highlightNewEntries(NaturalDebugNaturalStack previousNaturalStack) {
		NaturalDebugNaturalStackEntry[] newEntries = naturalStack.getNewStackEntries(previousNaturalStack);
		for (NaturalDebugNaturalStackEntry newEntry: newEntries) {
			Widget line = treeViewer.testFindItem(newEntry);
			if (line instanceof TreeItem) {
				TreeItem treeItem = (TreeItem)line;
				Color backgroundColor = treeItem.getBackground();
				treeItem.setBackground(new Color(backgroundColor.getDevice(),0xFF,0xFF,0x00));
			}
		}
	}
	
	/**
	 * Must follow a saveState call. Until then the saved arrays are null and are not applied, and
	 * the scroll position is 0.
	 */
	public void restoreState(boolean handleModHighlight) {
		if (treeViewer != null) {
			if (expandedElements != null) {
				treeViewer.setExpandedElements(expandedElements);
			}
			if (selectedElements != null) {
				treeViewer.setSelection(new StructuredSelection(selectedElements));
			}
			ScrollBar bar = treeViewer.getTree().getVerticalBar();
			bar.setSelection(position);
			if (handleModHighlight) {
				highlightNewEntries(previousNaturalStack);
			}
		}
	}
	
	public void saveState() {
		if (treeViewer != null) {
			// Only expanded elements that are currently visible are recorded, so a collapsed
			// parent's expanded children are not restored.
			expandedElements = treeViewer.getVisibleExpandedElements();
			selectedElements = ((IStructuredSelection)treeViewer.getSelection()).toArray();
			ScrollBar bar = treeViewer.getTree().getVerticalBar();
			position = (bar!=null)?bar.getSelection():0;
			// Keeping the current stack here means the next restoreState highlights what the
			// incoming stack adds.
			previousNaturalStack = naturalStack;
		}
	}
	
	/**
	 * Also returns true when no stack has been set yet.
	 */
	public boolean hasNaturalThreadChanged(INaturalThread naturalThread) {
		return !isCurrentNaturalThread(naturalThread);
	}

	public boolean isCurrentNaturalThread(INaturalThread naturalThread) {
		if (naturalStack == null) {
			return false;
		}
		return naturalStack.belongsToNaturalThread(naturalThread);
	}
}
