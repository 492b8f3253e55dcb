package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNode;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;

/**
 * This class represents a Dependencies page to be shown within a Dependencies
 * view, e.g. a content provider and a label provider.
 */
public class DependenciesPage extends Page
{
	private Composite pageComposite = null;
	private TreeViewer treeView = null;
	private Composite parentComposite = null;
	private DependenciesViewContentsFactory contents = null;
	private DependenciesViewRootNode rootNode = null;
	/**
	 * Boxed Boolean: passing null to setSorted makes initializeRoot throw when the flag is
	 * unboxed.
	 */
	private Boolean sorted = false;

	private DependenciesViewContentsFactory getContents()
	{
		return contents;
	}

	/**
	 * The comparator is reapplied on every update, so a changed sorted flag takes effect at the
	 * next update. A null comparator keeps the order the contributions deliver.
	 */
	private void initializeRoot(IDependenciesViewNode rootNode)
	{
		getTreeView().setInput(rootNode);
		if (sorted)
		{
			ViewerComparator comparator = new ViewerComparator();
			getTreeView().setComparator(comparator);
		}
		else
		{
			getTreeView().setComparator(null);
		}
		// Opens the top-level items so their direct children are visible.
		getTreeView().expandToLevel(2);
	}

	/**
	 * Created once and reused, so every update rebuilds the tree from the same root object.
	 */
	private DependenciesViewRootNode getRootNode()
	{
		if (rootNode == null)
		{
			rootNode = new DependenciesViewRootNode();
		}
		return rootNode;
	}

	/**
	 * The constructor
	 */
	public DependenciesPage(DependenciesViewContentsFactory contents)
	{
		this.contents = contents;
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * The method createControl creates the control for the page. It is not
	 * allowed to call getControl() from within this function, since at this
	 * point the control is not yet created.
	 * 
	 * @see org.eclipse.ui.part.IPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parentComposite)
	{
		createControl(parentComposite, null);
	}

	public void createControl(Composite parentComposite, IWorkbenchPart part)
	{
		try
		{
			/*
			 * The getTreeView method creates a TreeViewer that needs a Composite
			 * created in the createControl method. Since getControl() cannot be
			 * called in createControl, we provide getTreeView() and check for
			 * the getControl() in there.
			 */
			this.parentComposite = parentComposite;

			// Without a part, only the parent is stored. The tree is built later by the first
			// getTreeView call, for example from update or setFocus.
			if (part == null)
			{
				return;
			}

			/*
			 * The site could be already defined for the page, when the page is
			 * created.
			 */
			getSite().setSelectionProvider(getTreeView());
			// The first update here sets the input and the comparator, and expands the tree.
			update();
		}
		catch (Exception e)
		{
			// Exceptions are logged and not rethrown, so the page can be left without a control.
			NaturalLog.logError(e);
		}
	}

	@Override
	/**
	 * The method getControl returns the page composite or null, if the tree
	 * view has not been created yet.
	 * @see org.eclipse.ui.part.IPage#getControl()
	 */
	public Control getControl()
	{
		// Null until getTreeView has run with a stored parent composite.
		return pageComposite;
	}

	/**
	 * The method getTreeView is the lazy way of creating a TreeViewer for the
	 * Dependencies view.
	 * 
	 * @return The treeViewer
	 */
	public TreeViewer getTreeView()
	{
		// Returns null while no parent has been stored. createControl must run first, or callers
		// such as setFocus and update dereference null.
		if (treeView == null && parentComposite != null)
		{
			pageComposite = new Composite(parentComposite, SWT.NONE);
			pageComposite.setLayout(new FillLayout());
			treeView = new TreeViewer(pageComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
			// The same factory serves as both content provider and label provider.
			treeView.setContentProvider(getContents());
			treeView.setLabelProvider(getContents());
		}
		return treeView;
	}

	@Override
	public void setFocus()
	{
		getTreeView().getTree().setFocus();
	}

	/**
	 * Update the dependencies in the Dependencies view
	 */
	public void update()
	{
		initializeRoot(getRootNode());
	}

	/**
	 * Set whether the dependencies is to be sorted
	 * 
	 * @param value
	 *            The sorted flag
	 */
	public void setSorted(Boolean value)
	{
		sorted = value;
	}

	public Boolean getSorted()
	{
		return sorted;
	}
}
