/*
 * Renders the dependencies tree as indented plain text and can place the selection on the system
 * clipboard. Both public entry points walk the SWT tree items from the top level, descend only
 * into expanded items, and write one line per printed item, using the contents' copy text. With no
 * selection every visited item is printed; otherwise only selected items and their descendants are
 * printed. One clipboard is created lazily and shared until disposeClipboard.
 */
package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesViewContentsFactory;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Natural Dependencies View selection utility.
 */
public class DependenciesViewSelectionUtil {

	/**
	 * Created for the display of the first getClipboard call and reused for later calls whatever
	 * display they pass.
	 */
	private static Clipboard clipboard;
	/**
	 * Prefix repeated once per tree level.
	 */
	private static final String INDENT_SPACING = "  ";
	
	private DependenciesViewSelectionUtil() {
	}

	/**
	 * Store a copy of the current selection in the Dependencies View
	 * to the clipboard.
	 * 
	 * @param dependenciesView
	 *            a Dependencies View
	 */
	public static void addSelectionToClipboard(DependenciesView dependenciesView) {
		// The view must have a page, a site and a tree viewer before anything is read; otherwise
		// nothing is copied.
		if ((dependenciesView == null) || (dependenciesView.getDependenciesPage() == null)
				|| (dependenciesView.getViewSite() == null)) {
			return;
		}

		TreeViewer dependenciesTreeViewer = dependenciesView
				.getDependenciesPage().getTreeView();

		if ((dependenciesTreeViewer == null)
				|| (dependenciesView.getViewSite().getShell().getDisplay() == null)) {
			return;
		}
		
		ISelection selection = dependenciesTreeViewer.getSelection();
		
		if (selection.isEmpty()) {
			return;
		}

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		
		IStructuredSelection selectionIS = (IStructuredSelection)selection;
		
		if ((selectionIS == null) || (selectionIS.size() < 1)) {
			return;
		}
		
		// Selected elements are later matched by identity against each TreeItem's data.
		String itemsString = convertSelectedItemsToString(dependenciesTreeViewer.getTree(), selectionIS.toArray(), dependenciesView.getContents());
		
		// An empty result leaves the clipboard untouched.
		if (itemsString.length() > 0) {
			getClipboard(dependenciesView.getViewSite().getShell().getDisplay())
					.setContents(new Object[] { itemsString },
									new Transfer[] { TextTransfer.getInstance() });
		}
	}
	
	/**
	 * Returns null when the view is not ready, an empty string when the tree is disposed, and
	 * otherwise every visible item, because the selection passed on is null.
	 */
	public static String convertViewToString(DependenciesView dependenciesView) {
		if ((dependenciesView == null) || (dependenciesView.getDependenciesPage() == null)
				|| (dependenciesView.getViewSite() == null)) {
			return null;
		}

		TreeViewer dependenciesTreeViewer = dependenciesView
				.getDependenciesPage().getTreeView();

		if ((dependenciesTreeViewer == null)
				|| (dependenciesView.getViewSite().getShell().getDisplay() == null)) {
			return null;
		}
		
		String itemsString = convertSelectedItemsToString(dependenciesTreeViewer.getTree(), null, dependenciesView.getContents());
		
		return itemsString;
	}
	
	private static String convertSelectedItemsToString(Tree dependenciesTree, Object[] selectedItems, DependenciesViewContentsFactory contents) {
		if ((dependenciesTree == null) || dependenciesTree.isDisposed()) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		// Top-level items start at indent level zero.
		for (TreeItem treeItem : dependenciesTree.getItems()) {
			sb.append(convertItemToString(treeItem, 0, selectedItems, contents));
		}
		
		return sb.toString();
	}
	
	private static String convertItemToString(TreeItem treeItem, int indentLevel, Object[] selectedItems, DependenciesViewContentsFactory contents) {
		if (treeItem == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		// An item prints if it or any ancestor is selected, so selecting a node copies its whole
		// expanded subtree.
		if ((selectedItems == null) || isItemSelected(treeItem, selectedItems)) {
			sb.append(createItemString(treeItem, indentLevel, contents));
		}
		
		// Children of collapsed items are skipped even when they exist; all children share one
		// deeper indent level.
		if (treeItem.getExpanded()) {
			indentLevel++;
			for (TreeItem childTreeItem : treeItem.getItems()) {
				if ((childTreeItem.getText() != null) && (childTreeItem.getText().length() > 0)) { // Skip items with null or empty text.
					sb.append(convertItemToString(childTreeItem, indentLevel, selectedItems, contents));
				}
			}
		}

		return sb.toString();
	}
	
	private static String createItemString(TreeItem treeItem, int indentLevel, DependenciesViewContentsFactory contents) {
		// Items without node data produce no line, but their expanded children are still visited.
		if ((treeItem == null) || !(treeItem.getData() instanceof IDependenciesViewNode)) {
			return "";
		}
		
		String copyText = contents.getCopyText((IDependenciesViewNode)treeItem.getData());
		
		// Falls back to the visible label when the contents give no copy text.
		if ((copyText == null) || (copyText.length() == 0)) {
			copyText = treeItem.getText();
		}

		// An expanded item with children gets "-", a collapsed one "+", and a leaf a space; at
		// level 2, "Foo" expanded becomes four spaces then "-Foo" and the platform line separator.
		String expandedText = " ";
		if (treeItem.getItemCount() > 0) {
			expandedText = treeItem.getExpanded() ? "-" : "+";
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < indentLevel; i++) {
			sb.append(INDENT_SPACING);
		}
		
		sb.append(String.format("%s%s%s", expandedText, copyText, System.getProperty("line.separator")));
		
		return sb.toString();
	}

	private static boolean isItemSelected(TreeItem item, Object[] selectedItems) {
		if ((item == null) || (selectedItems == null) || (selectedItems.length == 0)) {
			return false;
		}

		for (Object object : selectedItems) {
			// Identity comparison, matching the element objects the viewer stored as item data.
			if (object == item.getData()) {
				return true;
			}
		}
		
		// Falls through to ancestors one level at a time until a top-level item is reached.
		if (item.getParentItem() == null) {
			return false;
		}
		
		return isItemSelected(item.getParentItem(), selectedItems);
	}
		
	public static Clipboard getClipboard(Display display) {
		if (clipboard == null) {
			clipboard = new Clipboard(display);
		}
		
		return clipboard;
	}

	public static void disposeClipboard() {
		if (clipboard != null) {
			// The field is reset only after an actual dispose, so the next getClipboard creates a
			// fresh instance.
			if (!clipboard.isDisposed()) {
				clipboard.dispose();
				clipboard = null;
			}
		}
	}
}
