/*
 * Puts a conflict, error or warning overlay on Natural projects, folders and files, chosen from
 * markers of five types found anywhere beneath the resource. The constructor registers the
 * decorator with NaturalBuilder, and dispose removes it again. When a build finishes, listen sends
 * one label-changed event for the affected resources to every registered label listener. For
 * folders, decorate first checks the library's main folder for any marker at all. For virtual
 * navigator containers it collects markers from the container's leaf files rather than from the
 * folder. A conflict marker wins over an error, and an error wins over a warning.
 */
package com.zallador.naturalone.natural.ide.workspace;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Natural Builder Label Decorator
 */
public class NaturalBuilderDecorator extends LabelProvider implements ILightweightLabelDecorator, INaturalBuilderListener {

	/**
	 * Label listeners that receive the event built in listen; addListener keeps duplicates out of
	 * this list.
	 */
	private final List<ILabelProviderListener> listenerList = new ArrayList<ILabelProviderListener>();
	/**
	 * Overlay images looked up once from the plugin image registry in the constructor;
	 * getImageDescriptor returns one of these or null.
	 */
	private ImageDescriptor warningDescriptor = null;
	private ImageDescriptor errorDescriptor = null;
	private ImageDescriptor conflictDescriptor = null;

	/**
	 * Registering here makes the builder call listen after builds; dispose undoes the
	 * registration.
	 */
	public NaturalBuilderDecorator() {
		super();
		ImageRegistry registry = NaturalCommonPlugin.getDefault().getImageRegistry();
		warningDescriptor = registry.getDescriptor("WARNINGDECORATOR"); //$NON-NLS-1$
		errorDescriptor = registry.getDescriptor("ERRORDECORATOR"); //$NON-NLS-1$
		conflictDescriptor = registry.getDescriptor("CONFLICTDECORATOR"); //$NON-NLS-1$
		NaturalBuilder.addBuilderFinishedListener(this);
	}

	@Override
	public void dispose() {
		NaturalBuilder.removeBuilderFinishedListener(this);
	}

	/**
	 * Resolves the element to a resource and collects its markers by resource kind. Only a
	 * non-empty marker list that maps to an image leads to an overlay. Every early return leaves
	 * the label undecorated.
	 */
	public void decorate(Object element, IDecoration decoration) {
		List<IMarker> elementMarkers = new ArrayList<IMarker>();
		IResource resource = null;

		// Elements that are neither resources nor adaptable to one leave resource null and end the
		// method below.
		if (element instanceof IResource)
			resource = (IResource) element;
		else if (element instanceof IAdaptable)
			resource = ((IAdaptable) element).getAdapter(IResource.class);

		if (resource == null)
			return;
		
		
		// The builder check only runs for Natural projects. While their builder is missing or not
		// initialized, nothing is decorated.
		INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
		
		if (naturalProject != null) {
			INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
			if (naturalBuilder == null || !naturalBuilder.isInitialized())
				return;
		}

		// The project branch collects full-depth markers. Any exception is swallowed, so the
		// project simply gets no overlay.
		if (resource instanceof IProject) {
			try {
				if (NaturalProject.getNaturalProject((IProject) resource) == null) {
					return;
				}
				addElementMarkers(elementMarkers, resource);
			} catch (Exception e3) {
			}
		} else if (resource instanceof IFolder) {
			try {
				// Treats the folder as a library. If that fails, or the marker lookup throws, the
				// catch below takes over.
				INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) resource);

				// A cheap pre-check on the library's main folder. If it has no markers of any of
				// the five types, the folder is not scanned at all.
				if (libraryHasMarkers(naturalProject, naturalLibrary)) {
					
					INaturalNavigatorResource[] naturalNavigatorFiles = null;

					// For a virtual navigator container, the files under it are flattened into an
					// array. Each marker search then runs over those files' resources instead of
					// the folder.
					if (isContainerVirtual(element)) {
						naturalNavigatorFiles = getNaturalNavigatorFiles((INaturalNavigatorContainer) element,
								new ArrayList<INaturalNavigatorFile>()).toArray(new INaturalNavigatorFile[] {});
					}

					// The order of these five additions has no effect on the chosen image, since
					// getImageDescriptor checks the whole list by precedence.
					elementMarkers.addAll(Arrays.asList(findMarkersForElement(
							"com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker", //$NON-NLS-1$
							resource,
							naturalNavigatorFiles)));
					elementMarkers.addAll(Arrays.asList(findMarkersForElement(
							"com.zallador.naturalone.natural.sourceeditor.marker", //$NON-NLS-1$
							resource,
							naturalNavigatorFiles)));
					elementMarkers.addAll((Arrays.asList(findMarkersForElement(
							"com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", //$NON-NLS-1$
							resource, 
							naturalNavigatorFiles))));
					elementMarkers.addAll(Arrays.asList(findMarkersForElement(
							"com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", //$NON-NLS-1$
							resource,
							naturalNavigatorFiles)));
					elementMarkers.addAll(Arrays.asList(findMarkersForElement(
							"com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", //$NON-NLS-1$
							resource, 
							naturalNavigatorFiles)));
				}
			} catch (Exception e3) {
				// Fallback for folders that are not libraries. Outside a Natural project there is
				// no decoration, and inside one only the library root folder gets its full-depth
				// markers.
				if (naturalProject == null) {
					return;
				}
				if (naturalProject.getProjectStructure().isLibraryRootFolder((IFolder) resource)) {
					try {
						addElementMarkers(elementMarkers, resource);
					} catch (CoreException e4) {
						NaturalLog.logError(e4);
					}
				}
			}
		} else if (resource instanceof IFile) {
			try {
				// Files are decorated only when their project is a Natural project. Exceptions are
				// swallowed and leave the file undecorated.
				if (NaturalProject.getNaturalProject(((IFile) resource).getProject()) == null) {
					return;
				}
					addElementMarkers(elementMarkers, resource);
			} catch (Exception e2) {
			}
		} else
			return;
		
		if (elementMarkers.size() == 0) 
			return;
		
			// Can be null, for example when every marker is info-level or has no severity
			// attribute.
			ImageDescriptor imageDescriptor = getImageDescriptor(elementMarkers);
			if (imageDescriptor != null) {
				decoration.addOverlay(imageDescriptor);
			}
	}

	/**
	 * Scans the markers once by precedence. Example: [warning, error] sets the warning image
	 * first, then returns the error image on the second marker. [warning, conflict] returns the
	 * conflict image. [info] returns null.
	 */
	private ImageDescriptor getImageDescriptor(List<IMarker> elementMarkers) {
		Integer severity;
		ImageDescriptor imageDescriptor = null;
		Iterator<IMarker> iterator = elementMarkers.iterator();
		while (iterator.hasNext()) {
			IMarker marker = iterator.next();
			try {
				// An exact type match is required, so marker subtypes of the conflict type are not
				// treated as conflicts.
				if (marker.getType().equals("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker")) { //$NON-NLS-1$
					return conflictDescriptor;
				}

				// Markers without a severity attribute cannot affect the result and are skipped.
				Object value = marker.getAttribute(IMarker.SEVERITY);
				if (value == null) {
					continue;
				}

				severity = (Integer) value;
				if (severity.intValue() == IMarker.SEVERITY_ERROR) {
					return errorDescriptor;
				} else if ( (imageDescriptor == null) && (severity.intValue() == IMarker.SEVERITY_WARNING)) {
					imageDescriptor = warningDescriptor;
				}
			}
			catch (CoreException ex) {
				// nothing to do, getting only errors
			}
		}
		return imageDescriptor;
	}

	/**
	 * Collects the five marker types with subtypes excluded and at infinite depth, so markers on
	 * any descendant count. CoreException goes to the caller.
	 */
	private void addElementMarkers(List<IMarker> elementMarkers, IResource resource) throws CoreException {
		elementMarkers.addAll(Arrays.asList(resource.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker", false, //$NON-NLS-1$
				IResource.DEPTH_INFINITE)));
		elementMarkers.addAll(Arrays.asList(resource.findMarkers("com.zallador.naturalone.natural.sourceeditor.marker", false, //$NON-NLS-1$
				IResource.DEPTH_INFINITE)));
		elementMarkers
				.addAll((Arrays.asList(resource.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false, //$NON-NLS-1$
						IResource.DEPTH_INFINITE))));
		elementMarkers.addAll(Arrays.asList(resource.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", false, //$NON-NLS-1$
				IResource.DEPTH_INFINITE)));
		elementMarkers.addAll(Arrays.asList(resource.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", false, //$NON-NLS-1$
				IResource.DEPTH_INFINITE)));
	}

	/**
	 * Searches the given file resources when a file array is supplied, otherwise the resource
	 * itself. A CoreException gives an empty array, so that type adds nothing.
	 */
	private IMarker[] findMarkersForElement(String type, IResource resource, INaturalNavigatorResource[] naturalNavigatorFiles) {
		try {
			if (naturalNavigatorFiles != null) {
				return  findVirtualMarkers(naturalNavigatorFiles, type);
			}	
			return resource.findMarkers(type, false, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
		}
		return new IMarker[] {};
	}

	/**
	 * True only for navigator containers that report themselves as virtual.
	 */
	private boolean isContainerVirtual(Object element) {
		if (element instanceof INaturalNavigatorContainer) {
			INaturalNavigatorContainer container = (INaturalNavigatorContainer) element;
			if (container.isVirtual()) {
				return true;
			}
		}	
		return false;
	}

	/**
	 * Looks up the library by name in the project to reach its main folder. It returns true at the
	 * first of the five types with any marker there. Exceptions go to decorate's catch, which then
	 * uses the library-root fallback.
	 */
	private boolean libraryHasMarkers(INaturalProject project, INaturalLibrary library) throws CoreException, NaturalLibraryException {

		INaturalLibrary libraryMainFolder = NaturalLibrary.create(project, library.getName());
		IFolder folder = libraryMainFolder.getFolder();

		if (folder.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker", false, IResource.DEPTH_INFINITE).length > 0) { //$NON-NLS-1$
			return true;
		}
		if (folder.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", false, IResource.DEPTH_INFINITE).length > 0) { //$NON-NLS-1$
			return true;
		}
		if (folder.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", false, IResource.DEPTH_INFINITE).length > 0) { //$NON-NLS-1$
			return true;
		}
		if (folder.findMarkers("com.zallador.naturalone.natural.sourceeditor.marker", false, IResource.DEPTH_INFINITE).length > 0) { //$NON-NLS-1$
			return true;
		}
		if (folder.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", false, IResource.DEPTH_INFINITE).length > 0) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Walks the container tree depth first. Files are added to the shared list, and every other
	 * child is cast to a container and walked recursively with the same list, which is what gets
	 * returned. An exception ends the walk of that container only, and files already added are
	 * kept.
	 */
	private List<INaturalNavigatorFile> getNaturalNavigatorFiles(INaturalNavigatorContainer naturalNavigatorContainer, List<INaturalNavigatorFile> naturalNavigatorFiles) {
		List<INaturalNavigatorFile>naturalNavigatorFilesRet = naturalNavigatorFiles;
		try {
			for (INaturalNavigatorResource naturalNavigatorResource : naturalNavigatorContainer.getChildren(true)) {
				if (naturalNavigatorResource instanceof INaturalNavigatorFile) {
					naturalNavigatorFiles.add((INaturalNavigatorFile) naturalNavigatorResource);
				} else {
					naturalNavigatorFilesRet = getNaturalNavigatorFiles((INaturalNavigatorContainer)naturalNavigatorResource, naturalNavigatorFiles);
				}
			}
		} catch (Exception ex) {
		}
		return naturalNavigatorFilesRet;
	}

	/**
	 * Merges the markers of one type from each file's resource. A CoreException from any file
	 * abandons the whole merge, and findMarkersForElement then returns an empty array.
	 */
	private IMarker[] findVirtualMarkers(INaturalNavigatorResource[] naturalNavigatorFiles, String markerID) throws CoreException {
		List<IMarker> allChildMarkers = new ArrayList<IMarker>();
		for (INaturalNavigatorResource naturalNavigatorFile : naturalNavigatorFiles) {
			Collections.addAll(allChildMarkers,
							naturalNavigatorFile.getResource().findMarkers(markerID, false, IResource.DEPTH_INFINITE));
		}
		return allChildMarkers.toArray(new IMarker[] {});
	}



	/**
	 * Uses equals through contains, so adding the same listener twice keeps a single entry.
	 */
	public void addListener(ILabelProviderListener listener) {
		if (!listenerList.contains(listener))
			listenerList.add(listener);
	}

	public void removeListener(ILabelProviderListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * No element property change ever requires relabelling by this decorator.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * Called after a build. It fetches the affected resources, passing true, and does nothing when
	 * there are none. Otherwise it sends one event listing all of them, so viewers can refresh
	 * exactly those labels.
	 */
	public void listen(INaturalBuilder naturalBuilder) {
		IResource[] resources = naturalBuilder.getNaturalBuilderManager().getProcessedFilesManager()
				.getAffectedResources(true);
		if (resources.length == 0)
			return;

		LabelProviderChangedEvent changedEvent = new LabelProviderChangedEvent(this, resources);

		// inform listeners that something has been changed
		for (ILabelProviderListener labelProviderListener : listenerList) {
			labelProviderListener.labelProviderChanged(changedEvent);
		}
	}
}
