package com.zallador.naturalone.natural.ide.views.dependencies.external;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Dependencies View contents framework,
 * contains affectation of UI elements for a dependencies tree.
 *
 */
public interface IDependenciesViewContents {

	/**
	 * Set the Natural Dependencies View.
	 *
	 * @param dependenciesView
	 *            a Natural Dependencies View
	 */
	void setDependenciesView(IDependenciesView dependenciesView);

	/**
	 * Return the Natural Dependencies View.
	 *
	 * @return the Natural Dependencies View
	 */
	IDependenciesView getDependenciesView();
	
	/**
	 * Test whether a Natural Workbench part corresponds to the type handled by a Dependencies View.
	 *
	 * @param part
	 *            a Natural Workbench part
	 * @return true if part applies to current Dependencies View; false otherwise
	 */
	boolean isPart(IWorkbenchPart part);

	/**
	 * Attach a Natural Workbench activated part to the contents.
	 *
	 * @param part
	 *            a Natural Workbench activated part
	 */
	void setPart(IWorkbenchPart part);

	/**
	 * Detach part from the contents on deactivation.
	 *
	 * @param part
	 *            a Natural Workbench deactivated part
	 */
	void unsetPart(IWorkbenchPart part);

	/**
	 * Dispose the Natural Dependencies View.
	 */
	void destroy();

	/**
	 * Called when the input change has been applied.
	 *
	 * @param viewer
	 *            view
	 * @param oldInput
	 *            old input element; may be <code>null</code>
	 * @param newInput
	 *            new input element; may be <code>null</code>
	 */
	void inputChanged(Viewer viewer, Object oldInput, Object newInput);

	/**
	 * Returns the parent for the given element, or <code>null</code> indicating
	 * that the parent can't be computed. In this case the tree-structured
	 * viewer can't expand a given node correctly if requested.
	 * 
	 * @param dependenciesViewNode
	 *            the element
	 * @return the parent element, or <code>null</code> if it has none or if the
	 *         parent cannot be computed
	 */
	IDependenciesViewNode getParent(IDependenciesViewNode dependenciesViewNode);

	/**
	 * Return the children of the Dependencies View node.
	 * 
	 * @param dependenciesViewNode
	 *            a Dependencies View node
	 *
	 * @return the children
	 */
	IDependenciesViewNode[] getChildren(
			IDependenciesViewNode dependenciesViewNode);

	/**
	 * Determine whether the Dependencies View node has children.
	 * 
	 * @param dependenciesViewNode
	 *            a Dependencies View node
	 *
	 * @return true or false
	 */
	boolean hasChildren(IDependenciesViewNode dependenciesViewNode);

	/**
	 * Return the image of the Dependencies View node.
	 * 
	 * @param dependenciesViewNode
	 *            a Dependencies View node
	 *
	 * @return the image
	 */
	Image getImage(IDependenciesViewNode dependenciesViewNode);

	/**
	 * Return the (UI) text of the Dependencies View node.
	 * 
	 * @param dependenciesViewNode
	 *            a Dependencies View node
	 *
	 * @return the (UI) text
	 */
	String getText(IDependenciesViewNode dependenciesViewNode);

	/**
	 * Return the text-to-copy of the Dependencies View node.
	 * 
	 * @param dependenciesViewNode
	 *            a Dependencies View node
	 *
	 * @return the text-to-copy
	 */
	String getCopyText(IDependenciesViewNode dependenciesViewNode);

}
