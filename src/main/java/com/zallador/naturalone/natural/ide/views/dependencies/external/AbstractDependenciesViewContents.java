/*
 * Provides a base for the contents object behind a dependencies tree. It keeps a link back to the
 * view and to the workbench part that is currently attached. It answers parent and has-children
 * questions from the nodes themselves and from the subclass's getChildren, and leaves children,
 * image and label to subclasses. Copy text defaults to the display label.
 */
package com.zallador.naturalone.natural.ide.views.dependencies.external;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.EditorPart;

/**
 * Natural Dependencies View contents implementation.
 *
 */
public abstract class AbstractDependenciesViewContents implements
		IDependenciesViewContents {

	private IDependenciesView dependenciesView = null;
	/**
	 * Attached by setPart and cleared by unsetPart only when the same instance is passed, so
	 * deactivating some other part leaves this one attached.
	 */
	private IWorkbenchPart part = null;

	protected IWorkbenchPart getPart() {
		return this.part;
	}

	@Override
	public void setDependenciesView(IDependenciesView dependenciesView) {
		this.dependenciesView = dependenciesView;
	}

	@Override
	public IDependenciesView getDependenciesView() {
		return this.dependenciesView;
	}

	@Override
	public boolean isPart(IWorkbenchPart part) {
		// Any non-null part is accepted if it adapts to EditorPart; a null part throws here.
		if (!(part.getAdapter(EditorPart.class) == null)) {
			return true;
		}

		return false;
	}

	@Override
	public void setPart(IWorkbenchPart part) {
		this.part = part;
	}

	@Override
	public void unsetPart(IWorkbenchPart part) {
		// Compared by identity, not equals.
		if (part == this.part) {
			this.part = null;
		}
	}

	@Override
	public void destroy() {
		// Do nothing
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Do nothing
	}

	@Override
	public IDependenciesViewNode getParent(
			IDependenciesViewNode dependenciesViewNode) {
		if (dependenciesViewNode == null) {
			return null;
		}
		return dependenciesViewNode.getParent();
	}

	@Override
	public abstract IDependenciesViewNode[] getChildren(
			IDependenciesViewNode dependenciesViewNode);
	
	/**
	 * The quick flag is ignored here, so hasChildren costs a full child computation unless a
	 * subclass overrides this overload to answer cheaply.
	 */
	public IDependenciesViewNode[] getChildren(
			IDependenciesViewNode dependenciesViewNode, boolean quick) {
		return getChildren(dependenciesViewNode);
	}

	@Override
	public boolean hasChildren(IDependenciesViewNode dependenciesViewNode) {
		// A node whose object already appears higher up reports no children, so the viewer shows
		// no expand arrow and never expands a cycle endlessly; the node must not be null.
		if (dependenciesViewNode.hasRecursion()) {
			return false;
		}
		
		// Only the emptiness of the array matters here; its contents are discarded.
		return (getChildren(dependenciesViewNode, true).length > 0);
	}

	@Override
	public abstract Image getImage(IDependenciesViewNode dependenciesViewNode);

	@Override
	public abstract String getText(IDependenciesViewNode dependenciesViewNode);
	
	@Override
	public String getCopyText(IDependenciesViewNode dependenciesViewNode) {
		return getText(dependenciesViewNode);
	}

}
