/*
 * A CommonViewer that works on the navigator's own resource model rather than raw workspace
 * resources. Resources passed to refresh, update, add, remove and parent lookup are swapped for
 * their navigator counterparts before the superclass is called. A custom comparer makes a resource
 * and its counterpart compare and hash as the same element. On add and remove the parent is taken
 * from the first navigator child, not the caller, and a root-folder parent is replaced by its own
 * parent when root folders are hidden or sit on a project. Adding a file ending in ".natural"
 * refreshes the whole tree.
 */
package com.zallador.naturalone.natural.navigator.main;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorRootFolder;
import com.zallador.naturalone.natural.navigator.handlers.EToggleButton;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorFile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonViewer;

public class NaturalNavigatorViewer extends CommonViewer
{

	public NaturalNavigatorViewer(String aViewerId, Composite aParent, int aStyle)
	{
		super(aViewerId, aParent, aStyle);

		// Hashing a resource through its navigator counterpart gives a resource and that
		// counterpart the same hash code, matching equals below.
		setComparer(new IElementComparer()
		{

			public int hashCode(Object element)
			{
				if (element instanceof IResource)
				{
					INaturalNavigatorResource naturalNavigatorResource = NaturalNavigator
								.getNaturalNavigatorResourceFromIResource((IResource) element);
					if (naturalNavigatorResource != null)
					{
						return naturalNavigatorResource.hashCode();
					}
				}
				return element.hashCode();
			}

			public boolean equals(Object elementA, Object elementB)
			{
				Object objectA = elementA;
				Object objectB = elementB;
				if (objectA == objectB)
				{
					return true;
				}

				// Only projects, folders and files are mapped; if A has no counterpart it becomes
				// null and the result is false, even when B is equal.
				if (objectA instanceof IProject || objectA instanceof IFolder || objectA instanceof IFile)
				{
					objectA = NaturalNavigator.getNaturalNavigatorResourceFromIResource((IResource) objectA);
				}
				if (objectB instanceof IProject || objectB instanceof IFolder || objectB instanceof IFile)
				{
					objectB = NaturalNavigator.getNaturalNavigatorResourceFromIResource((IResource) objectB);
				}

				return (objectA == null) ? false : objectA.equals(objectB);
			}
		});
	}

	/**
	 * Overridden to convert IResource objects to INaturalNavigatorResource objects.
	 */
	@Override
	protected Object getParentElement(Object element)
	{
		Object nnvElement = element;
		if (element instanceof IProject || element instanceof IFolder || element instanceof IFile)
		{
			// Unlike checkResource there is no fallback, so a resource without a counterpart
			// reaches the superclass as null.
			nnvElement = NaturalNavigator.getNaturalNavigatorResourceFromIResource((IResource) element);
		}

		return super.getParentElement(nnvElement);
	}

	// ------------------------------------------------------------------------
	//
	//
	// from here on: no of overridden methods:
	//
	// - convert IResource objects to INaturalNavigatorResource objects
	// before actually calling the super-implementation.
	//
	// - determine parent of resource, upon add/remove..
	//
	// ------------------------------------------------------------------------

	@Override
	public void refresh(Object element, boolean updateLabels)
	{
		// Through checkResource, a resource without a navigator counterpart is passed on
		// unchanged.
		super.refresh(checkResource(element), updateLabels);
	}

	@Override
	public void refresh(Object element)
	{
		super.refresh(checkResource(element));
	}

	@Override
	public void update(Object element, String[] properties)
	{
		super.update(checkResource(element), properties);
	}

	@Override
	public void update(Object[] elements, String[] properties)
	{
		// Unlike the single-element update, raw resources are not mapped but dropped, along with
		// anything else that is not a navigator resource.
		super.update(checkNaturalNavigatorResources(elements), properties);
	}

	@Override
	public void add(Object parentElement, Object... childElements)
	{
		Object[] nnvChildElements = checkResources(childElements);
		// Any parent found from the children replaces the caller's parentElement; the caller's
		// value is used only when no child is a navigator resource.
		INaturalNavigatorResource naturalNavigatorParent = getNaturalNavigatorParent(nnvChildElements);
		if (naturalNavigatorParent instanceof INaturalNavigatorRootFolder
					&& (NaturalNavigator.hideRootFolders() || naturalNavigatorParent.getResource() instanceof IProject))
		{
			naturalNavigatorParent = naturalNavigatorParent.getParent();
		}
		Object nnvParentElement = (naturalNavigatorParent != null) ? naturalNavigatorParent : parentElement;
		
		super.add(nnvParentElement, nnvChildElements);
		
		/*
		 * refresh the whole viewer when a file ending with .natural is added
		 */
		if (nnvChildElements.length > 0 && nnvChildElements[0] instanceof NaturalNavigatorFile)
		{
			NaturalNavigatorFile file = (NaturalNavigatorFile) nnvChildElements[0];
			if (file.getFileName().endsWith(".natural"))
			{
				refresh();
			}
		}
	}

	@Override
	public void add(Object parentElementOrTreePath, Object childElement)
	{
		Object nnvChildElement = checkResource(childElement);
		// The child's own navigator parent takes precedence over the given parent or tree path.
		INaturalNavigatorResource naturalNavigatorParent = 
			(nnvChildElement instanceof INaturalNavigatorResource) 
				? ((INaturalNavigatorResource) nnvChildElement).getParent() 
				: null;
		if (naturalNavigatorParent instanceof INaturalNavigatorRootFolder
					&& (NaturalNavigator.hideRootFolders() || naturalNavigatorParent.getResource() instanceof IProject))
		{
			naturalNavigatorParent = naturalNavigatorParent.getParent();
		}
		Object nnvParentElementOrTreePath = (naturalNavigatorParent != null) ? naturalNavigatorParent
					: parentElementOrTreePath;

		super.add(nnvParentElementOrTreePath, nnvChildElement);
	}

	@Override
	public void remove(Object... elements)
	{
		super.remove(checkResources(elements));
	}

	@Override
	public void remove(Object parent, Object... elements)
	{
		Object[] nnvElements = checkResources(elements);
		INaturalNavigatorResource naturalNavigatorParent = getNaturalNavigatorParent(nnvElements);
		if (naturalNavigatorParent instanceof INaturalNavigatorRootFolder
					&& (NaturalNavigator.hideRootFolders() || naturalNavigatorParent.getResource() instanceof IProject))
		{
			naturalNavigatorParent = naturalNavigatorParent.getParent();
		}
		Object nnvParent = (naturalNavigatorParent != null) ? naturalNavigatorParent : parent;

		super.remove(nnvParent, nnvElements);
	}

	@Override
	public void remove(Object elementsOrTreePaths)
	{
		super.remove(checkResource(elementsOrTreePaths));
	}

	
	/**
	 * @return true if the given resource is part of the NaturalNavigator model.
	 */
	public boolean containsResource(INaturalNavigatorResource resource)
	{
		// True only while the element has a widget item in the tree.
		return findItem(resource) != null;
	}

	/*
	 * ------- helpers --------
	 */

	private Object[] checkResources(Object[] resources)
	{
		// The result keeps the input's length and order, so mapped and unmapped elements stay
		// aligned.
		ArrayList<Object> naturalNavigatorElements = new ArrayList<Object>();
		for (Object resource : resources)
		{
			naturalNavigatorElements.add(checkResource(resource));
		}
		return naturalNavigatorElements.toArray();
	}

	private Object[] checkNaturalNavigatorResources(Object[] resources)
	{
		List<Object> naturalNavigatorElements = new ArrayList<Object>();
		for (Object resource : resources)
		{
			if (resource instanceof INaturalNavigatorResource)
			{
				naturalNavigatorElements.add(resource);
			}
		}
		return naturalNavigatorElements.toArray();
	}

	private Object checkResource(Object resource)
	{
		Object nnvResource = resource;
		if (resource instanceof IResource)
		{
			INaturalNavigatorResource naturalNavigatorResource = NaturalNavigator
						.getNaturalNavigatorResourceFromIResource((IResource) resource);
			if (naturalNavigatorResource != null)
			{
				nnvResource = naturalNavigatorResource;
			}
		}
		return nnvResource;
	}

	/**
	 * Takes the parent of the first navigator resource among the children, assuming all share it;
	 * returns null when none is a navigator resource.
	 */
	private INaturalNavigatorResource getNaturalNavigatorParent(Object[] childElements)
	{
		INaturalNavigatorResource parent = null;
		for (Object childElement : childElements)
		{
			if (childElement instanceof INaturalNavigatorResource)
			{
				parent = ((INaturalNavigatorResource) childElement).getParent();
				break;
			}
		}
		return parent;
	}

	@Override
	public void setFilters(ViewerFilter... filters)
	{
		// Toggle buttons are updated before the new filters are applied to the tree.
		EToggleButton.updateToggleButtonsWithFilter();
		super.setFilters(filters);
	}

	public Object[] getFilteredAndSortedChildren(Object parent)
	{
		// Exposes the protected getSortedChildren, which returns the children after the viewer's
		// filters and sorter are applied.
		return getSortedChildren(parent);
	}
}
