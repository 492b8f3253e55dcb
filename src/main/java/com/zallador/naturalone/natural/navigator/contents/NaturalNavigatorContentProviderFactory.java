/*
 * Builds the navigator tree by merging the children of an ordered list of pluggable content
 * providers, created lazily from configurations, and keeps the tree current as things change.
 * Workspace deltas, builder notifications and filter changes become two lists: nodes to refresh
 * (children reloaded) and nodes to update (relabeled only). Both lists are applied on the display
 * thread. Extra handling for virtual grouping nodes runs only in library view or grouped display.
 * Root folder names come from the configurations and are held in a static list shared by every
 * instance. inputChanged must have stored a CommonViewer before any delta or notification arrives,
 * since every update path reads it.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigator;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorParent;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.contents.external.INaturalNavigatorContentProvider;
import com.zallador.naturalone.natural.navigator.filters.INaturalFilterResourceChangedListener;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilterManager;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigatorViewer;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.navigator.CommonViewer;

public class NaturalNavigatorContentProviderFactory extends WorkbenchContentProvider implements INaturalBuilderListener,
		INaturalFilterResourceChangedListener {
	/**
	 * Static, so shared across instances. add does not check for duplicates, so a name configured
	 * twice appears twice, and dispose empties the list for all instances.
	 */
	private static List<String> rootFolderNames = new ArrayList<String>();

	private static void addRootFolderName(String rootFolderName) {
		rootFolderNames.add(rootFolderName);
	}

	/**
	 * Set only by inputChanged; until then getCommonViewer returns null and any update path would
	 * throw NullPointerException.
	 */
	private CommonViewer commonViewer = null;
	private INaturalNavigatorContentProvider[] contentProviders = null;

	protected CommonViewer getCommonViewer() {
		return commonViewer;
	}

	/**
	 * Built on the first call only. If building throws, the error is logged, null is returned, and
	 * the next call tries again.
	 */
	protected INaturalNavigatorContentProvider[] getContentProviders() {
		try {
			if (contentProviders == null) {
				contentProviders = getContentProviderClasses(NaturalNavigatorContentProviderConfiguration
						.getConfigurations());
			}
		} catch (Exception e) {
			NaturalLog.logError(e);
		}
		return contentProviders;
	}

	/**
	 * Natural provider first, default provider last, the rest in between. Example: A (no order), B
	 * ("TOP"), C ("BOTTOM"), natural N, default D. A goes to index 0 giving [A]; B goes to 0
	 * giving [B, A] and topPos becomes 1; C is appended giving [B, A, C]; the result is [N, B, A,
	 * C, D]. Entries with no order are inserted at topPos, just after the TOP entries, so each one
	 * lands ahead of earlier unordered entries.
	 */
	private INaturalNavigatorContentProvider[] getContentProviderClasses(
			NaturalNavigatorContentProviderConfiguration[] configurations) {
		int topPos = 0;
		INaturalNavigatorContentProvider naturalContentProviderClass = null;
		INaturalNavigatorContentProvider defaultContentProviderClass = null;
		List<INaturalNavigatorContentProvider> contentProviderClasses = new ArrayList<INaturalNavigatorContentProvider>();
		for (NaturalNavigatorContentProviderConfiguration configuration : configurations) {
			INaturalNavigatorContentProvider contentProviderClass = configuration.getContentProviderClass();
			// A configuration with no class is skipped, and its root folder name is not
			// registered. Every provider must extend AbstractNaturalNavigatorContentProviderImpl,
			// or the casts below throw ClassCastException.
			if (contentProviderClass != null) {
				((AbstractNaturalNavigatorContentProviderImpl) contentProviderClass)
						.setRootFolderName(configuration.getRootFolderName());
				addRootFolderName(configuration.getRootFolderName());
				((AbstractNaturalNavigatorContentProviderImpl) contentProviderClass).setContentProviderFactory(this);
				// Only the last natural provider and the last default provider seen are kept. Any
				// earlier provider of the same kind is dropped, though its root folder name stays
				// registered.
				if (contentProviderClass instanceof NaturalNavigatorNaturalContentProvider) {
					naturalContentProviderClass = contentProviderClass;
				} else if (contentProviderClass instanceof NaturalNavigatorDefaultContentProvider) {
					defaultContentProviderClass = contentProviderClass;
				} else {
					String insertionOrder = configuration.getInsertionOrder();
					if (insertionOrder == null) {
						contentProviderClasses.add(topPos, contentProviderClass);
					} else if (insertionOrder.equalsIgnoreCase("TOP")) {
						contentProviderClasses.add(0, contentProviderClass);
						topPos++;
					} else {
						contentProviderClasses.add(contentProviderClass);
					}
				}
			}
		}
		if (naturalContentProviderClass != null) {
			contentProviderClasses.add(0, naturalContentProviderClass);
		}
		if (defaultContentProviderClass != null) {
			contentProviderClasses.add(defaultContentProviderClass);
		}
		return contentProviderClasses.toArray(new INaturalNavigatorContentProvider[0]);
	}

	/**
	 * refresh reloads each object's children, and update then relabels the other objects without
	 * restructuring. The work runs directly on the display thread, or is queued with asyncExec
	 * from any other thread. The control is checked again inside the runnable because it may be
	 * disposed before the runnable runs.
	 */
	private void updateViewerContents(final Object[] refreshObjects, final Object[] updateObjects) {
		final CommonViewer viewer = getCommonViewer();
		Control control = viewer.getControl();
		if (control == null || control.isDisposed()) {
			return;
		}
		if (control.getDisplay().getThread() == Thread.currentThread()) {
			for (Object resource : refreshObjects) {
				viewer.refresh(resource);
			}
			viewer.update(updateObjects, null);
		} else {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					CommonViewer commViewer = getCommonViewer();
					Control ctr = commViewer.getControl();
					if (ctr == null || ctr.isDisposed()) {
						return;
					}
					for (Object resource : refreshObjects) {
						commViewer.refresh(resource);
					}
					commViewer.update(updateObjects, null);
				}
			});
		}
	}

	/**
	 * The standard workbench handling always runs first. The virtual-node pass adds refreshes for
	 * grouping nodes, which the workspace delta itself does not describe.
	 */
	protected void processDelta(IResourceDelta delta) {
		super.processDelta(delta);

		if (NaturalNavigator.isLibraryView() || NaturalNavigator.showGrouped()) {
			handleRefreshVirtualNodes(delta);
		}
	}

	/**
	 * Collects the delta into five kinds, then turns adds and removals into refresh or update
	 * targets before plain changes. The viewer is left alone when no target results.
	 */
	private void handleRefreshVirtualNodes(IResourceDelta delta) {
		ArrayList<IResource> changedResources = new ArrayList<IResource>();
		ArrayList<IResource> addedResources = new ArrayList<IResource>();
		ArrayList<IResource> removedResources = new ArrayList<IResource>();
		ArrayList<IResource> replacedResources = new ArrayList<IResource>();
		ArrayList<IResource> renamedResources = new ArrayList<IResource>();

		processDelta(delta, changedResources, addedResources, removedResources, replacedResources, renamedResources);

		ArrayList<Object> refreshObjects = new ArrayList<Object>();
		ArrayList<Object> updateObjects = new ArrayList<Object>();

		handleAddRemove(addedResources, refreshObjects, updateObjects, false);
		handleAddRemove(removedResources, refreshObjects, updateObjects, true);
		handleChanges(changedResources, refreshObjects, updateObjects);
		handleChanges(replacedResources, refreshObjects, updateObjects);
		handleChanges(renamedResources, refreshObjects, updateObjects);

		if (refreshObjects.size() == 0 && updateObjects.size() == 0) {
			return;
		}

		updateViewerContents(refreshObjects.toArray(), updateObjects.toArray());
	}

	/**
	 * For a project, its workspace parent is refreshed so the project row itself is redrawn. For
	 * every resource, its virtual ancestors are relabeled. A resource with no navigator
	 * counterpart ends the loop, so later entries in the list are not handled.
	 */
	private void handleChanges(ArrayList<IResource> resources, ArrayList<Object> refreshObjects,
			ArrayList<Object> updateObjects) {
		for (IResource resource : resources) {
			INaturalNavigatorResource naturalNavigatorResource = NaturalNavigator
					.getNaturalNavigatorResourceFromIResource(resource);

			if (naturalNavigatorResource == null) {
				break;
			}

			if (naturalNavigatorResource instanceof INaturalNavigatorProject) {
				IResource parent = naturalNavigatorResource.getResource().getParent();

				if (!refreshObjects.contains(parent)) {
					refreshObjects.add(parent);
				}
			}

			handleParentUpdate(naturalNavigatorResource, updateObjects);
		}
	}

	/**
	 * Walks from the resource's parent up to the root and adds each virtual ancestor once.
	 * Contains-checks keep the update list free of duplicates.
	 */
	private void handleParentUpdate(INaturalNavigatorResource naturalNavigatorResource,
			ArrayList<Object> updateObjects) {
		INaturalNavigatorResource parent = naturalNavigatorResource.getParent();

		while (parent != null) {
			if (parent.isVirtual()) {
				if (!updateObjects.contains(parent)) {
					updateObjects.add(parent);
				}
			}
			parent = parent.getParent();
		}
	}

	/**
	 * A removed project refreshes its parent, the workspace root. For each resource, the nearest
	 * ancestor the viewer shows is then found. That node is refreshed when a virtual node lay in
	 * between or when it is a project; otherwise it is only relabeled. Its virtual ancestors are
	 * relabeled in either case.
	 */
	private void handleAddRemove(ArrayList<IResource> resources, ArrayList<Object> refreshObjects,
			ArrayList<Object> updateObjects, boolean isRemove) {
		for (IResource resource : resources) {
			if (resource instanceof IProject && isRemove) {
				if (!refreshObjects.contains(resource.getParent())) {
					refreshObjects.add(resource.getParent());
				}
			}

			RefreshInfo refreshInfo = getRefreshParent(resource);
			if (refreshInfo == null || refreshInfo.getRefreshNode() == null) {
				continue;
			}

			if (refreshInfo.hasVirtualChild()
					|| refreshInfo.getRefreshNode() instanceof INaturalNavigatorProject) {
				if (!refreshObjects.contains(refreshInfo.getRefreshNode())) {
					refreshObjects.add(refreshInfo.getRefreshNode());
				}
			} else {
				if (!updateObjects.contains(refreshInfo.getRefreshNode())) {
					updateObjects.add(refreshInfo.getRefreshNode());
				}
			}
			handleParentUpdate(refreshInfo.getRefreshNode(), updateObjects);
		}
	}

	/**
	 * Result of getRefreshParent: the node to refresh, and whether any skipped ancestor on the way
	 * up was virtual.
	 */
	private class RefreshInfo {
		private INaturalNavigatorResource refreshNode;
		private boolean hasVirtualChild;

		public RefreshInfo(INaturalNavigatorResource refreshNode, boolean hasVirtualChild) {
			this.refreshNode = refreshNode;
			this.hasVirtualChild = hasVirtualChild;
		}

		public INaturalNavigatorResource getRefreshNode() {
			return refreshNode;
		}

		public boolean hasVirtualChild() {
			return hasVirtualChild;
		}

	}

	/**
	 * Returns null when the resource has no navigator counterpart. The viewer must be a
	 * NaturalNavigatorViewer, or the cast throws.
	 */
	private RefreshInfo getRefreshParent(IResource resource) {
		INaturalNavigatorResource naturalNavigatorResource = NaturalNavigator
				.getNaturalNavigatorResourceFromIResource(resource);
		if (naturalNavigatorResource == null) {
			return null;
		}

		NaturalNavigatorViewer naturalNavigatorViewer = (NaturalNavigatorViewer) getCommonViewer();

		INaturalNavigatorResource parent = naturalNavigatorResource.getParent();
		INaturalNavigatorResource refreshNode;
		boolean virtualNodeFound = false;

		// A resource without a parent refreshes itself, and the virtual flag stays false.
		if (parent != null) {
			refreshNode = parent;
		} else {
			refreshNode = naturalNavigatorResource;
		}

		// The climb passes ancestors that the viewer does not contain or that have no children.
		// Example: a file under virtual group G under folder F, where G is not shown: G is skipped
		// and marks the flag, F is shown and has children, so the result is (F, true). The last
		// non-null ancestor is kept when the root is reached.
		while ((parent != null)
				&& (!naturalNavigatorViewer.containsResource(parent) || !hasChildren(parent))) {

			if (parent.isVirtual()) {
				virtualNodeFound = true;
			}
			parent = parent.getParent();
			if (parent != null) {
				refreshNode = parent;
			}
		}

		return new RefreshInfo(refreshNode, virtualNodeFound);
	}

	/**
	 * Recursive sorting of one delta level. It stops quietly once the viewer control is gone,
	 * which also stops the whole descent.
	 */
	private void processDelta(IResourceDelta delta, ArrayList<IResource> changedResources,
			ArrayList<IResource> addedResources, ArrayList<IResource> removedResources,
			ArrayList<IResource> replacedResources, ArrayList<IResource> renamedResources) {
		Control ctrl = getCommonViewer().getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}

		IResource resource = delta.getResource();

		IResourceDelta[] affectedChildren = delta.getAffectedChildren(IResourceDelta.CHANGED);
		int changeFlags = delta.getFlags();
		// Description, sync and type changes count as changes. Open/close counts only for
		// projects.
		if ((changeFlags & IResourceDelta.DESCRIPTION) != 0 || (changeFlags & IResourceDelta.SYNC) != 0
				|| (changeFlags & IResourceDelta.TYPE) != 0) {
			changedResources.add(resource);
		}
		if ((changeFlags & IResourceDelta.OPEN) != 0) {
			if (resource instanceof IProject) {
				changedResources.add(resource);
			}
		}
		if ((changeFlags & IResourceDelta.REPLACED) != 0) {
			replacedResources.add(resource);
		}

		// Changed children are handled first, depth first, before this level's added and removed
		// children.
		for (int i = 0; i < affectedChildren.length; i++) {
			processDelta(affectedChildren[i], changedResources, addedResources, removedResources,
					replacedResources, renamedResources);
		}

		IResourceDelta[] addedChildren = delta.getAffectedChildren(IResourceDelta.ADDED);
		IResourceDelta[] removedChildren = delta.getAffectedChildren(IResourceDelta.REMOVED);
		if (addedChildren.length == 0 && removedChildren.length == 0) {
			return;
		}
		// Moves within this level are paired so that a rename is redrawn in place instead of as an
		// add plus a remove.
		ArrayList<IResourceDelta> movedFromResources = new ArrayList<IResourceDelta>();
		if (addedChildren.length > 0) {
			for (IResourceDelta addedChild : addedChildren) {
				if ((addedChild.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
					movedFromResources.add(addedChild);
				} else {
					addedResources.add(addedChild.getResource());
				}
			}
		}
		ArrayList<IResource> movedToResources = new ArrayList<IResource>();
		if (removedChildren.length > 0) {
			for (IResourceDelta removedChild : removedChildren) {
				if ((removedChild.getFlags() & IResourceDelta.MOVED_TO) != 0) {
					movedToResources.add(removedChild.getResource());
				} else {
					removedResources.add(removedChild.getResource());
				}
			}
		}

		// Each moved-in child is matched with the moved-out child whose full path equals its
		// moved-from path. Example: renaming /p/a.txt to /p/b.txt yields added b (moved from
		// /p/a.txt) and removed a. The paths match, and when both have the same navigator parent,
		// b is recorded as renamed and a is dropped from the removals.
		for (IResourceDelta movedFromResource : movedFromResources) {
			IResource renamedMovedToResource = null;

			for (IResource movedToResource : movedToResources) {
				if (!movedFromResource.getMovedFromPath().equals(movedToResource.getFullPath())) {
					continue;
				}

				INaturalNavigatorResource naturalNavigatorFromResource = NaturalNavigator
						.getNaturalNavigatorResourceFromIResource(movedFromResource.getResource());
				INaturalNavigatorResource naturalNavigatorToResource = NaturalNavigator
						.getNaturalNavigatorResourceFromIResource(movedToResource);
				// Projects, and resources with no navigator counterpart, always count as renamed
				// once the paths match.
				if (naturalNavigatorFromResource instanceof INaturalNavigatorProject
						|| naturalNavigatorFromResource == null || naturalNavigatorToResource == null) {
					renamedMovedToResource = movedToResource;
					break;
				} else {
					if (naturalNavigatorFromResource.getParent().equals(naturalNavigatorToResource.getParent())) {
						renamedMovedToResource = movedToResource;
						break;
					}
				}
			}

			if (renamedMovedToResource != null) {
				renamedResources.add(movedFromResource.getResource());
				movedToResources.remove(renamedMovedToResource);
			} else {
				addedResources.add(movedFromResource.getResource());
			}
		}
		// Moved-out children left unmatched are treated as plain removals.
		if (movedToResources.size() > 0) {
			removedResources.addAll(movedToResources);
		}
	}

	/**
	 * Returns the names of all registered root folders.
	 */
	public static String[] getRootFolderNames() {
		// Returns a fresh array, so callers cannot change the shared list through it.
		return rootFolderNames.toArray(new String[0]);
	}

	/**
	 * Returns true if the given name is a registered root folder name.
	 */
	public static boolean isRootFolderName(String rootFolderName) {
		return rootFolderNames.contains(rootFolderName);
	}

	/**
	 * Returns the root folder name of the given resource, or an empty string
	 * if its second path segment is not a registered root folder.
	 */
	public static String getRootFolderName(IResource resource) {
		// Segment 0 is the project, so segment 1 is the first folder inside it. Example:
		// /proj/src/x.txt gives "src" if "src" is registered, and "" otherwise.
		IPath path = resource.getFullPath();
		if (path.segmentCount() < 2) {
			return "";
		}
		if (!isRootFolderName(path.segment(1))) {
			return "";
		}
		return path.segment(1);
	}

	/**
	 * Constructor for NaturalNavigatorContentProviderFactory.
	 */
	public NaturalNavigatorContentProviderFactory() {
		// Registers for builder and filter notifications; dispose removes all three registrations.
		super();
		NaturalBuilder.addDependenciesFinishedListener(this);
		NaturalBuilder.addBuilderFinishedListener(this);
		NaturalFilterManager.addNaturalFilterResourceChangedListener(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IContentProvider#
	 *      dispose()
	 */
	public void dispose() {
		// Listeners are removed first so that no notification arrives during teardown. Clearing
		// the static names affects every other instance as well.
		NaturalBuilder.removeDependenciesFinishedListener(this);
		NaturalBuilder.removeBuilderFinishedListener(this);
		NaturalFilterManager.removeNaturalFilterResourceChangedListener(this);
		super.dispose();
		for (INaturalNavigatorContentProvider contentProvider : getContentProviders()) {
			contentProvider.dispose();
		}
		rootFolderNames.clear();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IContentProvider#
	 *      inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any other viewer type is ignored entirely: super is not called and the stored viewer is
		// left unchanged.
		if (!(viewer instanceof CommonViewer)) {
			return;
		}
		super.inputChanged(viewer, oldInput, newInput);
		commonViewer = (CommonViewer) viewer;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see INaturalBuilderListener
	 *      #listen(INaturalBuilder)
	 */
	public void listen(final INaturalBuilder naturalBuilder) {
		// Does nothing unless update flags are shown. After an initial build, the project's parent
		// is refreshed and the navigator state for that project is restored. In other cases, the
		// project itself is refreshed while the builder is uninitialized or active.
		if (NaturalNavigator.showWithUpdateFlags()) {
			if (naturalBuilder.isInitialBuild()) {
				updateViewerContents(new IResource[] { naturalBuilder.getNaturalProject().getProject().getParent() },
						new IResource[0]);

				// State can be restored only through a navigator that implements
				// INaturalNavigator.
				if (!(getCommonViewer().getCommonNavigator() instanceof INaturalNavigator)) {
					return;
				}
				// Restoring runs later on the display thread, after the refresh has been done or
				// queued.
				getCommonViewer().getTree().getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							((INaturalNavigator) getCommonViewer().getCommonNavigator())
									.restoreState(NaturalNavigatorNaturalProject.create(naturalBuilder.getNaturalProject()
											.getProject()));
						} catch (NaturalNavigatorResourceException e) {
							NaturalLog.logError(e);
						}
					}
				});
			} else if (!naturalBuilder.isInitialized() || naturalBuilder.isActive()) {
				updateViewerContents(new IResource[] { naturalBuilder.getNaturalProject().getProject() },
						new IResource[0]);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see INaturalFilterResourceChangedListener#listen(String)
	 */
	public void listen(String filterPath) {
		// A filter path with no resource refreshes the whole workspace. An existing container
		// refreshes only itself. Anything else changes nothing.
		IResource resource = NaturalFilterManager.getResourceFromFilterPath(filterPath);
		if (resource == null) {
			updateViewerContents(new IResource[] { ResourcesPlugin.getWorkspace().getRoot() }, new IResource[0]);
		} else {
			if (resource instanceof IContainer && ((IContainer) resource).exists()) {
				updateViewerContents(new IResource[] { resource }, new IResource[0]);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * org.eclipse.ui.model.WorkbenchContentProvider#getElements(java.lang.Object
	 * )
	 */
	public Object[] getElements(Object inputElement) {
		// The top-level elements are simply the input's children.
		return getChildren(inputElement);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * org.eclipse.ui.model.WorkbenchContentProvider#getChildren(java.lang.Object
	 * )
	 */
	public Object[] getChildren(final Object parentElement) {
		// The workspace root becomes a parent wrapper holding null, which providers read as the
		// top level. Any other element type has no children.
		if (parentElement instanceof IWorkspaceRoot || parentElement instanceof INaturalNavigatorResource) {
			return getChildren(new NaturalNavigatorParent(parentElement instanceof IWorkspaceRoot ? null
					: (INaturalNavigatorResource) parentElement));
		} else {
			return NOTHING;
		}
	}

    public Object[] getSortedAndFilteredChildren(
            INaturalNavigatorResource naturalNavigatorResource) {
        // Each of the viewer's filters is applied in array order, and each one receives the
        // previous filter's result. The viewer comes from the global navigator, not from the field
        // set by inputChanged.
        Object[] result = getChildren(naturalNavigatorResource);
        
        NaturalNavigatorViewer naturalNavigatorViewer = (NaturalNavigatorViewer)
                ((NaturalNavigator) (NaturalNavigator.getNaturalNavigator()))
                    .getCommonViewer();
        List<ViewerFilter> viewerFilers = Arrays.asList(naturalNavigatorViewer.getFilters());

        if (viewerFilers != null) {
            for (Iterator<ViewerFilter> iter = viewerFilers.iterator(); iter.hasNext();) {
                ViewerFilter f = iter.next();
                result = f.filter(naturalNavigatorViewer, naturalNavigatorResource,
                        result);
            }
        }
        return result;
    }
    
	/**
	 * Return an array of children of the given parent.
	 *
	 * @param naturalNavigatorParent
	 *            the parent for the returned object
	 * @return an array of children of the given parent
	 */
	public INaturalNavigatorResource[] getChildren(final INaturalNavigatorParent naturalNavigatorParent) {
		// Children are concatenated in provider order, and a provider returning null or an empty
		// array adds nothing. If any provider throws, the error is logged and the children
		// gathered so far are still returned.
		List<INaturalNavigatorResource> naturalNavigatorResources = new ArrayList<INaturalNavigatorResource>();
		try {
			for (INaturalNavigatorContentProvider contentProvider : getContentProviders()) {
				INaturalNavigatorResource[] currentChildren = contentProvider.getChildren(naturalNavigatorParent);
				if (currentChildren == null || currentChildren.length == 0) {
					continue;
				}
				naturalNavigatorResources.addAll(Arrays.asList(currentChildren));
			}
		} catch (Exception e) {
			NaturalLog.logError(e);
		}
		return naturalNavigatorResources.toArray(new INaturalNavigatorResource[0]);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * org.eclipse.ui.model.WorkbenchContentProvider#hasChildren(java.lang.Object
	 * )
	 */
	public boolean hasChildren(Object parentElement) {
		// Only navigator resources are asked further; every other element reports no children.
		if (!(parentElement instanceof INaturalNavigatorResource)) {
			return false;
		}
		return hasChildren(new NaturalNavigatorParent(parentElement instanceof IWorkspaceRoot ? null
				: (INaturalNavigatorResource) parentElement));
	}

	/**
	 * Return true if at least one content provider has children of the given parent.
	 *
	 * @param naturalNavigatorParent
	 *            the parent of the returned object
	 * @return return true if at least one content provider has children of the given parent
	 */
	public boolean hasChildren(final INaturalNavigatorParent naturalNavigatorParent) {
		// Stops at the first provider that reports children. Any exception is logged and treated
		// as no children.
		try {
			for (INaturalNavigatorContentProvider contentProvider : getContentProviders()) {
				if (contentProvider.hasChildren(naturalNavigatorParent)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			NaturalLog.logError(e);
			return false;
		}
	}

	protected Object getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * The workspace root has no parent. For a navigator resource, the first provider returning a
	 * non-null parent decides, and the workspace root is the fallback. Any other element gets the
	 * empty NOTHING array.
	 */
	public Object getParent(Object element) {
		if (element instanceof IWorkspaceRoot) {
			return null;
		}
		if (!(element instanceof INaturalNavigatorResource)) {
			return NOTHING;
		}
		for (INaturalNavigatorContentProvider contentProvider : getContentProviders()) {
			INaturalNavigatorResource parent = contentProvider.getParent((INaturalNavigatorResource) element);
			if (parent != null) {
				return parent;
			}
		}
		return getWorkspaceRoot();
	}

	/**
	 * The constant to return from <code>getChildren()</code> when the element
	 * has no children. The value of this field is an empty array.
	 */
	public static final Object[] NOTHING = new Object[0];

	/**
	 * The constant to return from <code>getChildren()</code> when the element
	 * may have children. The value of this field is an array with one
	 * <code>null</code> element.
	 */
	public static final Object[] SOMETHING = new Object[1];
}
