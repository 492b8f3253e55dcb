package com.zallador.naturalone.natural.navigator.main;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Saves and restores the expansion, selection and vertical scroll position of the navigator tree,
 * either in memory or in an IMemento.
 */
public class NaturalNavigatorState {

	// XML elements to persist position
	private static final String TAG_VERTICAL_POSITION = "verticalposition"; //$NON-NLS-1$
	private static final String TAG_NODES = "nodes"; //$NON-NLS-1$
	private static final String TAG_NODE = "node"; //$NON-NLS-1$
	private static final String TAG_PATH = "path"; //$NON-NLS-1$
	private static final String TAG_FLAGS = "flags"; //$NON-NLS-1$

	// Flags to set nodes expanded and selected
	private static final byte FLAGS_EXPANDED = 1;
	/**
	 * Flags are bits: expanded is 1 and selected is 2, so a node that is both is stored as 3.
	 */
	private static final int FLAGS_SELECTED = 1 << 1;

	private CommonViewer commonViewer = null;
	private List<SaveStateNodeAttributes> states = new ArrayList<SaveStateNodeAttributes>();
	private int scrollPosition = 0;
	
	/**
	 * State of a tree node as it is saved: resource path and flags.
	 */
	private class SaveStateNodeAttributes {
		// Path from workspace path to the resource, e.g. /Project/Folder/File
		private String path;
		
		// Flags are used to record node states 
		private int flags;
		
		public String getPath() {
			return this.path;
		}
		
		public void setPath(String path) {
			this.path = path;
		}
		
		public int getFlags() {
			return this.flags;
		}
		
		public void setFlags(int flags) {
			this.flags = flags;
		}
	}
	
	/**
	 * State of a tree node as it is restored: tree object and flags.
	 */
	private class RestoreStateNodeAttributes {
		// Object created after restore
		private Object object;
		
		// Flags are used to record node states
		private int flags;
		
		public Object getObject() {
			return this.object;
		}
		
		public void setObject(Object object) {
			this.object = object;
		}
		
		public int getFlags() {
			return this.flags;
		}
		
		public void setFlags(int flags) {
			this.flags = flags;
		}
		
		public boolean isExpanded() {
			return ((getFlags() & FLAGS_EXPANDED) == FLAGS_EXPANDED);
		}
		
		public boolean isSelected() {
			return ((getFlags() & FLAGS_SELECTED) == FLAGS_SELECTED);
		}
	}

	/**
	 * Orders saved node states by path, ignoring case.
	 */
	private class SaveStateNodeAttributesComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			String path1 = ""; //$NON-NLS-1$
			String path2 = ""; //$NON-NLS-1$
			if (o1 instanceof SaveStateNodeAttributes) {
				path1 = ((SaveStateNodeAttributes)o1).getPath();
			}
			if (o2 instanceof SaveStateNodeAttributes) {
				path2 = ((SaveStateNodeAttributes)o2).getPath();
			}
			return path1.compareToIgnoreCase(path2);
		}
		
	}
	
	/**
	 * @return the commonViewer
	 */
	private CommonViewer getCommonViewer() {
		return commonViewer;
	}

	/**
	 * @return the states
	 */
	public List<SaveStateNodeAttributes> getStates() {
		return states;
	}

	/**
	 * @param states the states to set
	 */
	public void setStates(List<SaveStateNodeAttributes> states) {
		this.states = states;
	}

	/**
	 * @return the scrollPosition
	 */
	public int getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * @param scrollPosition the scrollPosition to set
	 */
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	/**
	 * Finds the resource for the given workspace path. If it does not exist,
	 * folder handles are created below the nearest existing parent.
	 */
	private IResource getResourceFromPath(IPath path) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot container = workspace.getRoot();
		IResource resource = null;
		if (container != null) {
			resource = container.findMember(path);
			if (resource == null) {
				int segments = path.segmentCount();
				IResource parent = null;
				IFolder folder = null;
				IProject project = null;
				int j = 1;
				// j counts the trailing segments removed. For /P/A/B where only /P exists, the
				// loop stops at j=2. If no ancestor down to the first segment exists, parent stays
				// null, the next loop does nothing and null is returned.
				for (; j < segments; j++) {
					parent = container.findMember(path.removeLastSegments(j));
					if (parent != null) {
						break;
					}
				}
				// Handles from getFolder need not exist in the workspace, and nothing is created
				// on disk. If the nearest existing ancestor is neither a folder nor a project,
				// folder stays null and null is returned.
				for (int i=j; i>0; i--) {
					if (parent instanceof IFolder) {
						folder = (IFolder)parent;
						folder = folder.getFolder(path.removeFirstSegments(segments-i));
						parent = folder;
					} else if (parent instanceof IProject) {
						project = (IProject)parent;
						folder = project.getFolder(path.removeFirstSegments(segments-i));
						parent = folder;
					}
				}
				resource = folder;
			}
		}
		return resource;
	}

	/**
	 * @param resource a navigator resource or workspace resource
	 * @return the full path of the resource, or null for other objects
	 */
	private String getPathFromResource(Object resource) {
		IPath path = null;
		if (resource instanceof INaturalNavigatorResource) {
			path = ((INaturalNavigatorResource)resource).getResource().getFullPath();
		} else if (resource instanceof IResource) {
			path = ((IResource)resource).getFullPath();
		} else {
			return null;
		}
		return path.toString();
	}
	
	public NaturalNavigatorState(CommonViewer commonViewer) {
		this.commonViewer = commonViewer;
	}

	/**
	 * Keeps the current node states and scroll position in memory.
	 */
	public void saveState() {
		// Replaces the states kept by an earlier save.
		List<SaveStateNodeAttributes> states = getNodes();
		setStates(states);
		saveStateScrollPosition();
	}

	/**
	 * Restores the node states and scroll position kept in memory.
	 */
	public void restoreState() {
		restoreStateNodes();
		restoreStateScrollPosition(null);
	}
	
	// ********** *****************************
	// ********** Persist navigator state
	// ***************************************
	
	/**
	 * @param memento the memento to save the node states and scroll position to
	 */
	public void saveState(IMemento memento) {
		List<SaveStateNodeAttributes> states = getNodes();
		saveStateNodes(memento, states);
		saveStateScrollPosition(memento);
	}

	/**
	 * @return the states of the expanded and selected nodes, sorted by path
	 */
	private List<SaveStateNodeAttributes> getNodes() {
		// Keyed by tree element, so an element that is both expanded and selected yields a single
		// entry carrying both flags.
		Map<Object, SaveStateNodeAttributes> nodes = new HashMap<Object, SaveStateNodeAttributes>();
		CommonViewer viewer = getCommonViewer();
		// Only expanded nodes that are currently visible are recorded. Expanded nodes under a
		// collapsed parent are dropped.
		Object[] expandedElements = viewer.getVisibleExpandedElements();
		Object[] selectedElements = ((IStructuredSelection)viewer.getSelection()).toArray();
		for (Object element : expandedElements) {
			SaveStateNodeAttributes attributes = new SaveStateNodeAttributes();
			String s = getPathFromResource(element);
			if (s != null) {
				int flags = FLAGS_EXPANDED;
				attributes.setPath(s);
				attributes.setFlags(flags);
				nodes.put(element, attributes);
			}

		}
		for (Object element : selectedElements) {
			SaveStateNodeAttributes attributes = new SaveStateNodeAttributes();
			String s = getPathFromResource(element);
			if (s != null) {
				int flags = FLAGS_SELECTED;
				attributes = nodes.get(element);
				if (attributes == null) {
					attributes = new SaveStateNodeAttributes();
					attributes.setPath(s);
					attributes.setFlags(flags);
				} else {
					flags = attributes.getFlags();
					flags |= FLAGS_SELECTED;
					attributes.setFlags(flags);
				}
				nodes.put(element, attributes);
			}
		}
		List<SaveStateNodeAttributes> states = new ArrayList<SaveStateNodeAttributes>();
		states.addAll(nodes.values());
		// Sorting ignores case. A path is a prefix of its descendants' paths, so each parent sorts
		// before its children.
		Collections.sort(states, new SaveStateNodeAttributesComparator());
		return states;
	}
	
	/**
	 * @param memento
	 * @param states
	 */
	private void saveStateNodes(IMemento memento, List<SaveStateNodeAttributes> states) {
		// With no states, no nodes child is written, and restoreNodes treats a missing child as no
		// nodes.
		if (states.size() > 0) {
			IMemento expandedMem = memento.createChild(TAG_NODES);
			saveNodes(expandedMem, states);
		}
	}
	
	private void saveStateScrollPosition() {
		int position = getPosition();
		setScrollPosition(position);
	}
	
	/**
	 * @param memento
	 */
	private void saveStateScrollPosition(IMemento memento) {
		int position = getPosition();
		saveNode(memento, TAG_VERTICAL_POSITION, String.valueOf(position));
	}

	/**
	 * @return the position of the vertical scroll bar, or 0 if there is none
	 */
	private int getPosition() {
		CommonViewer viewer = getCommonViewer();
        ScrollBar bar = viewer.getTree().getVerticalBar();
        // Without a vertical bar the position is 0.
        return (bar != null) ? bar.getSelection() : 0;
	}

	/**
	 * @param memento
	 * @param states
	 */
	private void saveNodes(IMemento memento, List<SaveStateNodeAttributes> states) {
		for (Iterator<SaveStateNodeAttributes> iterator = states.iterator(); iterator.hasNext(); ) {
			SaveStateNodeAttributes current = iterator.next();
			IMemento childMemento = memento.createChild(TAG_NODE);
			String s = current.getPath();
			saveNode(childMemento, TAG_PATH, s);
			int flags = current.getFlags();
			saveNode(childMemento, TAG_FLAGS, flags);
		}
	}
	
	/**
	 * @param memento
	 * @param nodeKey
	 * @param nodeValue
	 */
	private void saveNode(IMemento memento, String nodeKey, String nodeValue) {
		memento.putString(nodeKey, nodeValue);
	}

	/**
	 * @param memento
	 * @param nodeKey
	 * @param nodeValue
	 */
	private void saveNode(IMemento memento, String nodeKey, int nodeValue) {
		memento.putInteger(nodeKey, nodeValue);
	}

	// ********** *****************************
	// ********** Restore navigator state
	// ***************************************
	
	/**
	 * @param memento
	 */
	public void restoreState(IMemento memento) {
		restoreState(memento, null, false);
	}

	/**
	 * @param memento
	 * @param commonProjectsOnly
	 */
	public void restoreState(IMemento memento, boolean commonProjectsOnly) {
		restoreState(memento, null, commonProjectsOnly);
	}

	/**
	 * @param memento
	 * @param naturalNavigatorNaturalProject
	 */
	public void restoreState(IMemento memento, INaturalNavigatorNaturalProject naturalNavigatorNaturalProject) {
		restoreState(memento, naturalNavigatorNaturalProject, false);
	}

	/**
	 * @param memento
	 * @param naturalNavigatorNaturalProject
	 * @param commonProjectsOnly
	 */
	private void restoreState(IMemento memento, INaturalNavigatorNaturalProject naturalNavigatorNaturalProject, boolean commonProjectsOnly) {
		if (memento == null) {
			return;
		}
		// Redraw is off while many nodes expand and is turned on again after the scroll position
		// is set.
		setRedraw(false);
		restoreStateNodes(memento, naturalNavigatorNaturalProject, commonProjectsOnly);
		// Scroll after nodes, because the scroll range depends on which nodes are expanded and SWT
		// clamps a selection outside the current range.
		restoreStateScrollPosition(memento);
		setRedraw(true);
		memento = null;
	}

	/**
	 * @param doit
	 */
	public void setRedraw(boolean doit) {
		CommonViewer viewer = getCommonViewer();
		viewer.getTree().setRedraw(doit);
	}

	private void restoreStateNodes() {
		CommonViewer viewer = getCommonViewer();
		List<RestoreStateNodeAttributes> nodes = restoreNodes();
		List<Object> expandedElements = new ArrayList<Object>();
		List<Object> selectedElements = new ArrayList<Object>();
		for (RestoreStateNodeAttributes attributes : nodes) {
			Object obj = attributes.getObject();
			if (attributes.isExpanded()) {
				expandedElements.add(obj);
			}
			if (attributes.isSelected()) {
				selectedElements.add(obj);
			}
		}
		// Replaces the whole expansion and selection with the saved ones.
		viewer.setExpandedElements(expandedElements.toArray());
		viewer.setSelection(new StructuredSelection(selectedElements));
	}
	
	/**
	 * Adds the nodes saved in the memento to the expanded and selected elements,
	 * skipping those excluded by the project filters.
	 */
	private void restoreStateNodes(IMemento memento, INaturalNavigatorNaturalProject naturalNavigatorNaturalProject, boolean commonProjectsOnly) {
		CommonViewer viewer = getCommonViewer();
		ArrayList<RestoreStateNodeAttributes> nodes = restoreNodes(memento, TAG_NODES);
		ArrayList<Object> expandedElements = new ArrayList<Object>();
		ArrayList<Object> selectedElements = new ArrayList<Object>();
		// Restored nodes are added to the current expansion and selection rather than replacing
		// them, unlike the in-memory restore.
		expandedElements.addAll(Arrays.asList(viewer.getExpandedElements()));
		selectedElements.addAll(Arrays.asList(((IStructuredSelection) viewer.getSelection()).toArray()));
		for (RestoreStateNodeAttributes attributes : nodes) {
			// Only navigator resources are filtered, so plain workspace resources are always
			// restored. commonProjectsOnly skips nodes in Natural projects, and a given project
			// skips nodes of every other project.
			if (attributes.getObject() instanceof INaturalNavigatorResource) {
				if ((commonProjectsOnly && NaturalProject.isNaturalProject((((INaturalNavigatorResource) attributes.getObject()).getProject())))
				|| (naturalNavigatorNaturalProject != null && !naturalNavigatorNaturalProject.getProject().equals(((INaturalNavigatorResource) attributes.getObject()).getProject()))) {
					continue;
				}
			}
			Object obj = attributes.getObject();
			if (attributes.isExpanded()) {
				expandedElements.add(obj);
			}
			if (attributes.isSelected()) {
				selectedElements.add(obj);
			}
		}
		viewer.setExpandedElements(expandedElements.toArray());
		viewer.setSelection(new StructuredSelection(selectedElements));
	}
	
	/**
	 * @param memento the memento to read the position from, or null to use the position kept in memory
	 */
	private void restoreStateScrollPosition(IMemento memento) {
		CommonViewer viewer = getCommonViewer();
        ScrollBar bar = viewer.getTree().getVerticalBar();
        if (bar != null) {
			try {
				int position = 0;
				if (memento != null) {
					String s = restoreNode(memento, TAG_VERTICAL_POSITION);
					// A missing position gives null, which Integer.valueOf rejects with
					// NumberFormatException, and the bar is then left as it is.
					position = Integer.valueOf(s);
				} else {
					position = getScrollPosition();
				}
				bar.setSelection(position);
			} catch (NumberFormatException nfe) {
			}
		}
	}
	
	/**
	 * Resolves the states kept in memory to tree objects. The parents of Natural
	 * objects up to the project are added as expanded nodes.
	 */
	private List<RestoreStateNodeAttributes> restoreNodes() {
		List<RestoreStateNodeAttributes> elements = new ArrayList<RestoreStateNodeAttributes>();
		List<SaveStateNodeAttributes> expandedNodes = new ArrayList<SaveStateNodeAttributes>();
		List<SaveStateNodeAttributes> states = getStates();
		Map<String, Object> resources = new HashMap<String, Object>();
		for (SaveStateNodeAttributes node : states) {
			String s = node.getPath();
			IPath path = new Path(s);
			IResource resource = getResourceFromPath(path);
			INaturalNavigatorResource navigatorResource = NaturalNavigator.getNaturalNavigatorResourceFromIResource(resource);
			Object obj = (navigatorResource != null) ? (Object)navigatorResource: (Object)resource; 
			resources.put(s, obj);
			// Parents of Natural objects, up to but not including the project, are added as
			// expanded. The resources map keeps each parent from being added twice.
			if (navigatorResource instanceof INaturalNavigatorNaturalObject) {
				INaturalNavigatorResource parent = navigatorResource.getParent();
				while (!(parent instanceof INaturalNavigatorNaturalProject)) {
					s = getPathFromResource(parent);
					obj = resources.get(s);
					if (obj == null) {
						resources.put(s, parent);
						SaveStateNodeAttributes state = new SaveStateNodeAttributes();
						state.setPath(s);
						state.setFlags(FLAGS_EXPANDED);
						expandedNodes.add(state);
					}
					parent = parent.getParent();
				}
			}
		}
		// This appends to the list held in memory, so the added parents stay part of the stored
		// states for later restores.
		states.addAll(expandedNodes);
		Collections.sort(states, new SaveStateNodeAttributesComparator());
		for (SaveStateNodeAttributes state : states) {
			String s = state.getPath();
			int flags = state.getFlags();
			Object obj = resources.get(s);
			// Paths that no longer resolve to a resource map to null and are skipped.
			if (obj != null) {
				RestoreStateNodeAttributes attributes = new RestoreStateNodeAttributes();
				attributes.setObject(obj);
				attributes.setFlags(flags);
				elements.add(attributes);
			}
		}
		return elements;
	}
	
	/**
	 * @param memento
	 * @param tag
	 * @return the tree objects and flags of the nodes saved below the given tag
	 */
	private ArrayList<RestoreStateNodeAttributes> restoreNodes(IMemento memento, String tag) {
		ArrayList<RestoreStateNodeAttributes> elements = new ArrayList<RestoreStateNodeAttributes>();
		IMemento nodesMem = memento.getChild(tag);
		IMemento[] childMem = (nodesMem != null) ? nodesMem.getChildren(TAG_NODE): new IMemento[0];
		for (IMemento current : childMem) {
			String s = restoreNode(current, TAG_PATH);
			int flags = restoreNodeInt(current, TAG_FLAGS);
			IPath path = new Path(s);
			IResource resource = getResourceFromPath(path);
			INaturalNavigatorResource navigatorResource = NaturalNavigator.getNaturalNavigatorResourceFromIResource(resource);
			Object treeNode = (navigatorResource != null) ? (Object)navigatorResource: (Object)resource;  
			// Nodes whose path resolves to no resource are skipped.
			if (treeNode != null) {
				RestoreStateNodeAttributes attributes = new RestoreStateNodeAttributes();
				attributes.setObject(treeNode);
				attributes.setFlags(flags);
				elements.add(attributes);
			}
		}
		return elements;
	}
	
	/**
	 * @param memento
	 * @param nodeKey
	 */
	private String restoreNode(IMemento memento, String nodeKey) {
		return memento.getString(nodeKey);
	}

	/**
	 * @param memento
	 * @param nodeKey
	 */
	private Integer restoreNodeInt(IMemento memento, String nodeKey) {
		return memento.getInteger(nodeKey);
	}

}
