/*
 * Supplies the excludes navigation tree: a workspace input yields the single root project, a
 * project yields its folders inside the library root, and a folder yields its subfolders within
 * the library root plus files that NaturalObject.create accepts. hasChildren reuses the same
 * listing with an early-exit flag that stops after the first qualifying child. Closed containers,
 * containers outside a Natural project and CoreException all yield an empty array.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ExcludesNavigationContentProvider implements ITreeContentProvider {
	
	/**
	 * Null until setRootProject is called; the workspace level returns this value as its only
	 * child.
	 */
	private IProject rootProject = null;

	
	public void setRootProject(IProject rootProject) {
		this.rootProject = rootProject;
	}
	/**
	 * @param parentElement
	 *            parent element
	 */
	public Object[] getChildren(Object parentElement) {
		return getChildren(parentElement, false);
	}

	/**
	 * With hasChildren true, the method returns a one-element array as soon as one qualifying
	 * child is found, so checking for children does not scan the whole folder or create an object
	 * for every file.
	 */
	private Object[] getChildren(Object parentElement, boolean hasChildren) {
		if (parentElement instanceof IContainer) {
			IContainer container = (IContainer) parentElement;
			if (container.isAccessible()) {
				try {
					// get the Natural project of the container
					INaturalProject naturalProject = NaturalProject.getNaturalProject(container.getProject());
					// Containers whose project is not a Natural project show as empty.
					if (naturalProject == null) {
						return new Object[0];
					}
					// holds the child elements
					ArrayList<Object> children = new ArrayList<Object>();

					IResource[] members = container.members();

					if (container instanceof IFolder) {
						// add all member folders within the library root folder and all member files which are Natural objects
						for (int i = 0; i < members.length; i++) {
							if ((members[i] instanceof IFolder)) {
								IFolder folder = (IFolder) members[i];
								if (naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder)) {
									children.add(members[i]);
									if (hasChildren) {
										return children.toArray(new Object[children.size()]);
									}
								}
							} else if (members[i] instanceof IFile) {
								INaturalObject aNatFile = null;
								try {
									// A file counts as a Natural object only when creation returns
									// non-null; either creation exception marks it as not an
									// object.
									aNatFile = NaturalObject.create((IFile) members[i]);
								} catch (NaturalLibraryException e) {
									aNatFile = null;
								} catch (NaturalObjectException e) {
									aNatFile = null;
								}
								if (aNatFile != null) {
									// add the file since it is a Natural object
									children.add(members[i]);	
									if (hasChildren) {
										return children.toArray(new Object[children.size()]);
									}
								}
							}
						}
					} else if (container instanceof IProject) {
						// add member folders within the library root folder; if the library root folder itself
						// is a member, show its folders instead
						for (int i = 0; i < members.length; i++) {
							if (members[i] instanceof IFolder) {
								IFolder folder = (IFolder) members[i];
								// When the library root folder is a direct member of the project,
								// the tree skips it and lists its subfolders instead: earlier
								// children are discarded, the inner loop reuses i, and the break
								// ends the outer loop so that scan does not resume.
								if (naturalProject.getProjectStructure().isLibraryRootFolder(folder)) {
									children.clear();
									container = folder;
									members = container.members();
									for (i = 0; i < members.length; i++) {
										if (members[i] instanceof IFolder) {
											folder = (IFolder) members[i];
											if (naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder)) {
												children.add(members[i]);
												if (hasChildren) {
													return children.toArray(new Object[children.size()]);
												}
											}
										}
									}
									break;
								} else if (naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder)) {
									children.add(members[i]);
									if (hasChildren) {
										return children.toArray(new Object[children.size()]);
									}
								}
							}
						}
					}
					// An empty list falls through to the empty array at the end.
					if (children.size() != 0) {
						return children.toArray(new Object[children.size()]);
					}
				} catch (CoreException e) {

				}
			}
		} else if (parentElement instanceof IWorkspace) {
			// return the current root project
			return new Object[] {rootProject};
		}
		return new Object[0];
	}

	/**
	 * @param element
	 *            parent element
	 */
	public Object getParent(Object element) {
		// Resources report their workspace parent; any other element is returned as its own
		// parent.
		if (element instanceof IResource) {
			return ((IResource) element).getParent();
		} else {
			return element;
		}
	}

	/**
	 * @param element
	 *            parent element
	 */
	public boolean hasChildren(Object element) {
		// Files are always leaves, so they are never listed.
		return (element instanceof IFile) ? false
				: getChildren(element, true).length > 0;
	}

	/**
	 * @param inputElement
	 *            parent element
	 */
	public Object[] getElements(Object inputElement) {
		// The viewer input goes through the same path, so a workspace input gives the root project
		// as the only top element.
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	/**
	 * @param viewer
	 *            the viewer where the library folder exists
	 * @param oldInput
	 *            old input
	 * @param newInput
	 *            new input
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
