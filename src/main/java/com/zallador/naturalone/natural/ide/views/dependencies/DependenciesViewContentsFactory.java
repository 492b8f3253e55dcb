/*
 * Merges every contributed Dependencies view contents provider into one JFace tree content
 * provider and label provider. The contributions are read from the extension registry on first use
 * and cached. Each tree or label query is then passed to them in list order. Children from all
 * providers are joined, while parent, image, text and copy text come from the first provider that
 * returns non-null. A single static instance is shared, so the view handed to the first
 * getInstance call is the view every provider receives.
 */
package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.ide.views.dependencies.external.AbstractDependenciesViewContents;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewContents;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The DependenciesViewContentsFactory class is the implementation class of the
 * DependenciesViewContents extension point.
 */
 public class DependenciesViewContentsFactory extends AbstractDependenciesViewContents implements IDependenciesViewContents, ITreeContentProvider, ILabelProvider
{
	/**
	 * Set once by getInstance and never cleared, so any view passed to a later getInstance call is
	 * ignored.
	 */
	private static DependenciesViewContentsFactory instance = null;
	private IDependenciesView dependenciesView = null;
	/**
	 * Null until the first delegating call, then fixed; contributions registered after that call
	 * are not picked up.
	 */
	private IDependenciesViewContents[] dependenciesViewContents = null;

 	private IDependenciesViewContents[] getDependenciesViewContents()
	{
		if (dependenciesViewContents == null)
			dependenciesViewContents = initializeDependenciesViewContents();
		return dependenciesViewContents;
	}

	private IDependenciesViewContents[] initializeDependenciesViewContents()
	{
		DependenciesViewContentsConfiguration[] configurations = DependenciesViewContentsConfiguration.getConfigurations();
		List<IDependenciesViewContents> contentsClasses = new ArrayList<IDependenciesViewContents>();
		// The two passes set precedence for the first-non-null lookups. For example, if the
		// Natural IDE plug-in contributes A, and other plug-ins contribute B with no order and
		// then C with order TOP, pass one gives [A], B makes it [A, B], and C makes it [C, A, B].
		contentsClasses = getContentsClasses(configurations, contentsClasses, true);
		contentsClasses = getContentsClasses(configurations, contentsClasses, false);
		return contentsClasses.toArray(new IDependenciesViewContents[0]);
	}

	/*
	 * The first pass collects the contributions of the Natural IDE plug-in, the
	 * second pass those of all other plug-ins.
	 */
	private List<IDependenciesViewContents> getContentsClasses(DependenciesViewContentsConfiguration[] configurations, List<IDependenciesViewContents> contentsClasses, boolean caller)
	{
		IDependenciesViewContents contentsClass;
		for (DependenciesViewContentsConfiguration configuration : configurations)
		{
			contentsClass = null;
			if (caller)
			{	
				// Contributor names are compared ignoring case, and the same test in the else
				// branch is negated, so each configuration is taken in exactly one of the two
				// passes.
				if (!configuration.getContributorName().equalsIgnoreCase("com.zallador.naturalone.natural.ide")) //$NON-NLS-1$
					continue;

				contentsClass = configuration.getContentsClass();
				// A contents class that could not be created comes back as null, with the error
				// already logged, and is simply left out.
				if (contentsClass == null)
					continue;

				contentsClasses.add(contentsClass);
			} else
			{
				if (configuration.getContributorName().equalsIgnoreCase("com.zallador.naturalone.natural.ide")) //$NON-NLS-1$
					continue;

				contentsClass = configuration.getContentsClass();
				if (contentsClass == null)
					continue;

				String insertionOrder = configuration.getInsertionOrder();
				// TOP puts the contribution ahead of everything collected so far, including the
				// Natural IDE plug-in's own entries. A later TOP entry therefore goes ahead of an
				// earlier one.
				if (insertionOrder != null && insertionOrder.equalsIgnoreCase("TOP")) //$NON-NLS-1$
					contentsClasses.add(0, contentsClass);
				else
					contentsClasses.add(contentsClass);
			}
			// Reached only for a kept, non-null contribution, which gets the view the factory was
			// built with.
			contentsClass.setDependenciesView(dependenciesView);
		}
		return contentsClasses;
	}

	private DependenciesViewContentsFactory(IDependenciesView dependenciesView)
	{
		this.dependenciesView = dependenciesView;
	}

	/**
	 * Lazy creation with no synchronization, so the first caller must run before any concurrent
	 * use.
	 */
	public static DependenciesViewContentsFactory getInstance(IDependenciesView dependenciesView)
	{
		if (instance == null)
			instance = new DependenciesViewContentsFactory(dependenciesView);
		return instance;
	}

	public void setDependenciesView(IDependenciesView dependenciesView)
	{
		// Not needed, since the factory is created with an instance of the dependencies view
	}

	public void destroy()
	{
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
			dependenciesViewContents.destroy();
	}

	/**
	 * True as soon as any contribution claims the part; the rest are not asked.
	 */
	public boolean isPart(IWorkbenchPart part)
	{
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
			if (dependenciesViewContents.isPart(part))
				return true;
		return false;
	}

	public void setPart(IWorkbenchPart part)
	{
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
			dependenciesViewContents.setPart(part);
	}

	public void unsetPart(IWorkbenchPart part)
	{
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
			dependenciesViewContents.unsetPart(part);
	}

	public Object[] getChildren(Object parentElement)
	{
		if (!(parentElement instanceof IDependenciesViewNode))
			return new Object[0];

		return getChildren((IDependenciesViewNode) parentElement);
	}

	/**
	 * Children of all contributions are appended in list order, and a null array from a
	 * contribution adds nothing. Every child must be an IDependenciesViewNode, because toArray
	 * into that array type rejects any other object with an ArrayStoreException.
	 */
	public IDependenciesViewNode[] getChildren(IDependenciesViewNode node)
	{
		List<Object> children = new ArrayList<Object>();

		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
		{
			Object[] currentChildren = dependenciesViewContents.getChildren(node);
			if (currentChildren != null)
				for (Object child : currentChildren)
					children.add(child);
		}
		return children.toArray(new IDependenciesViewNode[children.size()]);
	}

	public Object getParent(Object element)
	{
		if (!(element instanceof IDependenciesViewNode))
			return null;

		return getParent((IDependenciesViewNode) element);
	}

	/**
	 * The first contribution that knows a parent wins, so list order decides between contributions
	 * that disagree.
	 */
	public IDependenciesViewNode getParent(IDependenciesViewNode node)
	{
		IDependenciesViewNode parent;
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
		{
			parent = dependenciesViewContents.getParent(node);
			if (parent != null)
				return parent;
		}
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if (!(element instanceof IDependenciesViewNode))
			return false;

		return hasChildren((IDependenciesViewNode) element);
	}

	public boolean hasChildren(IDependenciesViewNode node)
	{
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
			if (dependenciesViewContents.hasChildren(node))
				return true;
		return false;
	}

	/**
	 * The viewer's input, such as the root node the page sets, is expanded through getChildren.
	 * Top-level rows are therefore the root's children, and input that is not a node shows
	 * nothing.
	 */
	public Object[] getElements(Object inputElement)
	{
		return getChildren(inputElement);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
			dependenciesViewContents.inputChanged(viewer, oldInput, newInput);
	}

	public void dispose()
	{
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}

	/**
	 * Returning false means property changes alone never make the viewer refresh a label.
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public Image getImage(Object element)
	{
		if (!(element instanceof IDependenciesViewNode))
			return null;

		return getImage((IDependenciesViewNode) element);
	}

	/**
	 * The first non-null image in list order is used, so a provider placed with TOP can override
	 * the images of providers after it.
	 */
	public Image getImage(IDependenciesViewNode node)
	{
		Image image;
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
		{
			image = dependenciesViewContents.getImage(node);
			if (image != null)
				return image;
		}
		return null;
	}

	public String getText(Object element)
	{
		if (!(element instanceof IDependenciesViewNode))
			return null;

		return getText((IDependenciesViewNode) element);
	}

	public String getText(IDependenciesViewNode node)
	{
		String text;
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
		{
			text = dependenciesViewContents.getText(node);
			if (text != null)
				return text;
		}
		return null;
	}

	/**
	 * Resolved like getText but through each contribution's getCopyText, so the clipboard text can
	 * differ from the label shown in the tree.
	 */
	public String getCopyText(IDependenciesViewNode node)
	{
		String text;
		for (IDependenciesViewContents dependenciesViewContents : getDependenciesViewContents())
		{
			text = dependenciesViewContents.getCopyText(node);
			if (text != null)
				return text;
		}
		return null;
	}
}
