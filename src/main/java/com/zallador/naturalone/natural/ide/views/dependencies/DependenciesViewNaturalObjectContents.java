/*
 * Supplies the dependencies view tree for a Natural file open in an editor. The root gets one node
 * for the file's object, and each object node expands into its callers or callees as recorded by
 * the project's builder. Labels and icons are derived per node; unknown objects are looked up in
 * the builder's map of downloaded objects and get a server overlay when found there. The editor's
 * file is cached in fileOfPart and cleared whenever the part changes. The instance registers
 * itself as a builder listener on construction and refreshes the view on the display thread when a
 * build touches the open file.
 */
package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.main.internal.INaturalMapEditor;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.views.dependencies.external.AbstractDependenciesViewContents;
import com.zallador.naturalone.natural.ide.views.dependencies.external.DependenciesViewNaturalObjectNodeFactory;
import com.zallador.naturalone.natural.ide.views.dependencies.external.DependenciesViewNodeProviderHandler;
import com.zallador.naturalone.natural.ide.views.dependencies.external.DependenciesViewResourceHandler;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNaturalObjectNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewRootNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;

public class DependenciesViewNaturalObjectContents extends
		AbstractDependenciesViewContents implements INaturalBuilderListener {
	/**
	 * Label prefixes used in place of a library name when the object's library is unknown:
	 * resource types show EXTERNALOBJECT, all others UNKNOWNOBJECT.
	 */
	private static final String UNKNOWNOBJECT = "<Unknown>";
	private static final String EXTERNALOBJECT = "<External>";

	/**
	 * Shared zero-length array returned for every empty or failed expansion.
	 */
	public static final IDependenciesViewNode[] NOTHING = new IDependenciesViewNode[] {};
	// Non-empty marker returned when only the existence of children is asked for
	public static final IDependenciesViewNode[] SOMETHING = new IDependenciesViewNode[1];

	/**
	 * Overlay caches keyed only by object type: the first base image seen for a type is decorated
	 * and reused for every later node of that type, whatever image is passed then.
	 */
	private HashMap<ENaturalObjectType, Image> recursionOverlayImages = new HashMap<ENaturalObjectType, Image>();
	private HashMap<ENaturalObjectType, Image> serverOverlayImages = new HashMap<ENaturalObjectType, Image>();

	/**
	 * Decorations taken from the plugin's image registry; recursionImage is placed top left,
	 * serverImage bottom right.
	 */
	private ImageDescriptor recursionImage = NaturalIdePlugin.getDefault()
			.getImageRegistry().getDescriptor("RECURSION");
	private ImageDescriptor serverImage = NaturalIdePlugin.getDefault()
			.getImageRegistry().getDescriptor("SERVER");

	/**
	 * Lazily filled by getFileOfPart and reset by setPart, so a new editor is resolved again.
	 */
	private IFile fileOfPart = null;

	/**
	 * Builds the recursion-decorated icon once per type and returns the cached one on later calls.
	 */
	private Image addRecursionOverlayImage(ENaturalObjectType type, Image image) {
		Image overlayImage = recursionOverlayImages.get(type);
		if (overlayImage == null) {
			DecorationOverlayIcon overlay = new DecorationOverlayIcon(image,
					recursionImage, IDecoration.TOP_LEFT);
			recursionOverlayImages.put(type,
					overlayImage = overlay.createImage());
		}
		return overlayImage;
	}

	private Image addServerOverlayImage(ENaturalObjectType type, Image image) {
		Image overlayImage = serverOverlayImages.get(type);
		if (overlayImage == null) {
			DecorationOverlayIcon overlay = new DecorationOverlayIcon(image,
					serverImage, IDecoration.BOTTOM_RIGHT);
			serverOverlayImages.put(type, overlayImage = overlay.createImage());
		}
		return overlayImage;
	}

	public void setPart(IWorkbenchPart part) {
		super.setPart(part);
		// Must follow super.setPart so the next getFileOfPart call reads the new part.
		fileOfPart = null;
	}

	/**
	 * Builder for the project that contains the editor's file; null when there is no file or the
	 * project no longer exists, which makes getChildren return NOTHING.
	 */
	private INaturalBuilder getNaturalBuilder() {
		if (getFileOfPart() == null) {
			return null;
		}
		IProject project = getFileOfPart().getProject();
		if (project == null || project.exists() == false) {
			return null;
		}
		return NaturalBuilder.getNaturalBuilder(project);
	}

	private IFile getFileOfPart() {
		if (fileOfPart == null) {
			if (getPart() == null) {
				return null;
			}
			// Assumes the part is an editor; the adapter result may itself be null, in which case
			// the lookup is repeated on the next call.
			fileOfPart = ((IEditorPart) getPart()).getEditorInput()
					.getAdapter(IFile.class);
		}
		return fileOfPart;
	}

	/**
	 * Swaps an unresolved object for its downloaded copy held in the builder's private data,
	 * searched in the given library by long name for types that have one and by short name
	 * otherwise; the argument comes back unchanged when there is no builder, no library, no
	 * downloaded map or no match.
	 */
	private INaturalObject getFromDownloaded(INaturalObject naturalObject,
			INaturalLibrary naturalLibrary) throws NaturalLibraryException,
			NaturalObjectException {
		INaturalBuilder naturalBuilder = NaturalBuilder
				.getNaturalBuilder(naturalObject.getNaturalProject());
		if (naturalBuilder == null) {
			return naturalObject;
		}
		if (naturalLibrary == null) {
			return naturalObject;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, INaturalObject> downloaded = (HashMap<String, INaturalObject>) naturalBuilder
				.getPrivateData().get(
						NaturalBuilderObjectProviderX.DOWNLOADEDMAP_OBJECTS);
		if (downloaded != null) {
			INaturalObject currentNaturalObject = NaturalBuilderObjectProviderX
					.getDownloaded(naturalBuilder, downloaded, naturalLibrary,
							naturalObject.getType().hasLongName() ? ((INaturalSource) naturalObject)
									.getLongName() : naturalObject.getName(),
							naturalObject.getType());
			if (currentNaturalObject != null) {
				return currentNaturalObject;
			}
		}
		return naturalObject;
	}

	/**
	 * Same lookup as getFromDownloaded, reduced to whether a downloaded copy exists; used only to
	 * choose the server overlay.
	 */
	private boolean isDownloaded(INaturalObject naturalObject,
			INaturalLibrary naturalLibrary) throws NaturalLibraryException,
			NaturalObjectException {
		if (naturalLibrary == null) {
			return false;
		}
		INaturalBuilder naturalBuilder = NaturalBuilder
				.getNaturalBuilder(naturalObject.getNaturalProject());
		if (naturalBuilder == null) {
			return false;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, INaturalObject> downloaded = (HashMap<String, INaturalObject>) naturalBuilder
				.getPrivateData().get(
						NaturalBuilderObjectProviderX.DOWNLOADEDMAP_OBJECTS);
		if (downloaded != null) {
			if (NaturalBuilderObjectProviderX.getDownloaded(naturalBuilder,
					downloaded, naturalLibrary,
					naturalObject.getType().hasLongName() ? ((INaturalSource) naturalObject)
							.getLongName() : naturalObject.getName(),
					naturalObject.getType()) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Long name for types that have one, falling back to the short name when the long name is
	 * null.
	 */
	private String getSortName(INaturalObject naturalObject) {
		if (naturalObject.getType().hasLongName()) {
			String longName = ((INaturalSource) naturalObject).getLongName();
			if (longName != null) {
				return longName;
			}
		}
		return naturalObject.getName();
	}

	/**
	 * Bubble sort on a copy, ascending by String.compareTo of the long name (or the short name
	 * when there is no long name); the input array is left untouched. An empty array skips the
	 * loop. Sorting stops after the first pass without a swap.
	 */
	private INaturalObject[] sortChildren(INaturalObject[] children) {
		INaturalObject[] sortedChildren = new INaturalObject[children.length];
		System.arraycopy(children, 0, sortedChildren, 0, children.length);
		for (int outer = 0; outer < sortedChildren.length; outer++) {
			boolean swapped = false;
			// firstName always holds the name at index inner: after a swap the larger name has
			// moved to inner + 1 and stays current, otherwise it advances. Example B, A, C: B > A
			// swaps to A, B, C keeping B; B < C moves on to C; the second pass makes no swap and
			// ends the sort.
			String firstName = getSortName(sortedChildren[0]);
			for (int inner = 0; inner < sortedChildren.length - 1; inner++) {
				String secondName = getSortName(sortedChildren[inner + 1]);
				if (firstName.compareTo(secondName) > 0) {
					INaturalObject temp = sortedChildren[inner];
					sortedChildren[inner] = sortedChildren[inner + 1];
					sortedChildren[inner + 1] = temp;
					swapped = true;
				} else {
					firstName = secondName;
				}
			}
			if (swapped == false) {
				break;
			}
		}
		return sortedChildren;
	}

	/**
	 * Builds labels of the form library:name, e.g. LIB:PROG, adding the file extension in
	 * parentheses for sources when includeFileExtension is set, and the project name in braces
	 * when the object lives in another project than the open file. Any exception is logged and
	 * yields null.
	 */
	private String getText(IDependenciesViewNode node,
			boolean includeFileExtension) {
		try {
			if ((node instanceof IDependenciesViewNaturalObjectNode) == false) {
				return null;
			}
			INaturalObject naturalObject = ((IDependenciesViewNaturalObjectNode) node)
					.getNaturalObject();
			if (naturalObject == null) {
				return null;
			}
			// Unknown objects are shown as their downloaded copy when the builder holds one for
			// the node's parent library.
			if (naturalObject.isUnknown()) {
				naturalObject = getFromDownloaded(naturalObject,
						((IDependenciesViewNaturalObjectNode) node)
								.getParentNaturalLibrary());
			}
			String library;
			if (naturalObject.getNaturalLibrary().isUnknown()) {
				library = naturalObject.getType().isResType() ? EXTERNALOBJECT
						: UNKNOWNOBJECT;
			} else {
				library = naturalObject.getNaturalLibrary().getName();
				// Inactive system files get the database ID and file number appended, as LIB
				// (dbid,fnr).
				if (naturalObject.getNaturalLibrary().isInactiveSystemFile()) {
					library += " ("
							+ naturalObject.getNaturalLibrary()
									.getDatabaseID()
							+ ","
							+ naturalObject.getNaturalLibrary()
									.getFileNumber() + ")";
				}
			}
			String currentName = naturalObject.getFileName();
			// Sources prefer the long name over the short name; error messages show the file name
			// plus the language name; other objects show the plain file name.
			if (naturalObject instanceof INaturalSource) {
				currentName = naturalObject.getName();
				if (naturalObject.getType().hasLongName()) {
					String longName = ((INaturalSource) naturalObject)
							.getLongName();
					if (longName != null) {
						currentName = longName;
					}
				}
				if (includeFileExtension) {
					currentName += " (" + naturalObject.getFileExtension()
							+ ")";
				}
			} else if (naturalObject instanceof INaturalErrorMessage) {
				currentName = naturalObject.getFileName()
						+ " ("
						+ ((INaturalErrorMessage) naturalObject).getLanguage()
								.getName() + ")";
			} else {
				currentName = naturalObject.getFileName();
			}
			String label = library + ":" + currentName;
			String projectName = naturalObject.getNaturalProject().getName();
			if (getFileOfPart().getProject().getName().equals(projectName) == false) {
				label += " {" + projectName + "}";
			}
			return label;
		} catch (Exception e) {
			NaturalLog.logError(e);
		}
		return null;
	}

	/**
	 * Registers for builder notifications; destroy must be called to unregister, or the builder
	 * keeps this instance as a listener.
	 */
	public DependenciesViewNaturalObjectContents() {
		NaturalBuilder.addDependenciesFinishedListener(this);
	}

	public void destroy() {
		NaturalBuilder.removeDependenciesFinishedListener(this);
	}

	/**
	 * Accepts only editors whose input adapts to a file that yields a Natural source or error
	 * message of a non-resource type; any exception while creating the object counts as not
	 * accepted.
	 */
	public boolean isPart(IWorkbenchPart part) {
		if (super.isPart(part) == false) {
			return false;
		}
		IFile file = ((IEditorPart) part).getEditorInput().getAdapter(
				IFile.class);
		if (file == null) {
			return false;
		}
		try {
			INaturalObject naturalObject = NaturalObject.create(file);
			if (naturalObject == null
					|| ((naturalObject instanceof INaturalSource) == false && (naturalObject instanceof INaturalErrorMessage) == false)) {
				return false;
			}
			if (naturalObject.getType().isResType() == false) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Full expansion, never the SOMETHING shortcut.
	 */
	public IDependenciesViewNode[] getChildren(IDependenciesViewNode parentNode) {
		return getChildren(parentNode, false);
	}

	/**
	 * When hasChildren is true, a node with at least one caller or callee returns SOMETHING
	 * instead of building nodes; a node with none still goes through the loop and returns an empty
	 * array. Synchronized on this instance so concurrent expansions do not interleave; any
	 * exception is logged and yields NOTHING.
	 */
	public IDependenciesViewNode[] getChildren(
			IDependenciesViewNode parentNode, boolean hasChildren) {
		synchronized (this) {
			try {
				INaturalBuilder naturalBuilder = getNaturalBuilder();
				if (naturalBuilder == null) {
					return NOTHING;
				}
				// Unless a resource provider supplies nodes for a RESOURCE object, the root gets
				// exactly one child, the open file's object, whose own library becomes the parent
				// library for the next level.
				if (parentNode instanceof IDependenciesViewRootNode) {
					INaturalObject naturalObject = naturalBuilder
							.getNaturalObject(getFileOfPart());
					if (naturalObject == null) {
						return NOTHING;
					}
					if (naturalObject.getType() == ENaturalObjectType.RESOURCE) {
						IDependenciesViewNode[] nodes = DependenciesViewResourceHandler
								.callDependenciesViewResourceProvider(
										parentNode, naturalObject);
						if (nodes != null) {
							return nodes;
						}
					}
					return new IDependenciesViewNaturalObjectNode[] { DependenciesViewNaturalObjectNodeFactory
							.createNode(parentNode,
									naturalObject.getNaturalLibrary(),
									naturalObject) };
				}
				if ((parentNode instanceof IDependenciesViewNaturalObjectNode) == false) {
					return NOTHING;
				}
				INaturalObject naturalObject = ((IDependenciesViewNaturalObjectNode) parentNode)
						.getNaturalObject();
				NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
						.getBuilderObject(naturalObject);
				if (naturalBuilderObject == null) {
					return NOTHING;
				}
				INaturalObject[] children;
				// The view's callers state picks the direction: callers are sorted by name,
				// callees keep the order the builder returns.
				if (getDependenciesView().getCallersState()) {
					if (hasChildren && naturalBuilderObject.getCallers().length > 0) {
						return SOMETHING;
					}
					children = sortChildren(naturalBuilderObject.getCallers());
				} else {
					if (hasChildren && naturalBuilderObject.getCallees().length > 0) {
						return SOMETHING;
					}
					children = naturalBuilderObject.getCallees();
				}
				List<IDependenciesViewNode> childElements = new ArrayList<IDependenciesViewNode>();
				for (INaturalObject child : children) {
					IDependenciesViewNode node = null;
					// Children in an unknown library are offered to the registered node providers
					// first; the factory is the fallback.
					if (child.getNaturalLibrary().isUnknown()) {
						node = DependenciesViewNodeProviderHandler
								.callDependenciesViewNodeProvider(parentNode,
										child);
					}
					if (node == null) {
						// Children inherit the parent node's library rather than their own, so
						// downloaded lookups further down use the library chosen at the root.
						node = DependenciesViewNaturalObjectNodeFactory
								.createNode(
										parentNode,
										((IDependenciesViewNaturalObjectNode) parentNode)
												.getParentNaturalLibrary(),
										child);
					}
					childElements.add(node);
				}
				return childElements
						.toArray(new IDependenciesViewNode[childElements.size()]);
			} catch (Exception e) {
				NaturalLog.logError(e);
			}
			return NOTHING;
		}
	}

	/**
	 * Non-object nodes, including the root, report no children here.
	 */
	public boolean hasChildren(IDependenciesViewNode node) {
		if ((node instanceof IDependenciesViewNaturalObjectNode) == false) {
			return false;
		}
		return super.hasChildren(node);
	}

	/**
	 * Only the concrete DependenciesViewNaturalObjectNode class gets an icon; a missing type image
	 * falls back to the workbench's generic file icon, then the recursion and server overlays are
	 * layered in that order. Errors are logged and yield null.
	 */
	public Image getImage(IDependenciesViewNode node) {
		try {
			if ((node instanceof DependenciesViewNaturalObjectNode) == false) {
				return null;
			}
			INaturalObject naturalObject = ((DependenciesViewNaturalObjectNode) node)
					.getNaturalObject();
			if (naturalObject == null) {
				return null;
			}
			Image image = naturalObject.getTypeImage();
			if (image == null) {
				image = PlatformUI.getWorkbench().getSharedImages()
						.getImage(ISharedImages.IMG_OBJ_FILE);
			}
			if (node.hasRecursion()) {
				image = addRecursionOverlayImage(naturalObject.getType(), image);
			}
			if (naturalObject.isUnknown()
					&& isDownloaded(
							naturalObject,
							((IDependenciesViewNaturalObjectNode) node)
									.getParentNaturalLibrary())) {
				image = addServerOverlayImage(naturalObject.getType(), image);
			}
			return image;
		} catch (Exception e) {
			NaturalLog.logError(e);
		}
		return null;
	}

	public String getText(IDependenciesViewNode node) {
		return getText(node, false);
	}

	/**
	 * Copy text differs from the display text only by the file extension on sources.
	 */
	public String getCopyText(IDependenciesViewNode node) {
		return getText(node, true);
	}

	/**
	 * Builder callback: each check returns early unless the finished build affects the project of
	 * the open file and that file's source object. For text editors the current document text is
	 * passed so the builder can compare it; for map editors the source is null. Matching builds
	 * queue storeTree, refresh and restoreTree, in that order, through asyncExec, which runs them
	 * on the display thread after this callback returns.
	 */
	public void listen(INaturalBuilder naturalBuilder) {
		IFile file = getFileOfPart();
		if (file == null) {
			return;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file
				.getProject());
		if (naturalProject == null) {
			return;
		}
		if (naturalBuilder.isNaturalProjectAffected(naturalProject) == false) {
			return;
		}
		INaturalObject naturalObject = NaturalBuilder.getNaturalBuilder(
				naturalProject).getNaturalObject(file);
		if (naturalObject instanceof INaturalSource == false) {
			return;
		}
		IWorkbenchPart part = getPart();
		if (part instanceof AbstractDecoratedTextEditor == false
				&& part instanceof INaturalMapEditor == false) {
			return;
		}
		String source = null;
		if (part instanceof AbstractDecoratedTextEditor) {
			AbstractDecoratedTextEditor editor = (AbstractDecoratedTextEditor) part;
			IDocument document = editor.getDocumentProvider().getDocument(
					editor.getEditorInput());
			source = document.get();
		}
		if (naturalBuilder.isNaturalSourceAffected(
				(INaturalSource) naturalObject, source) == false) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				getDependenciesView().storeTree();
				getDependenciesView().refresh();
				getDependenciesView().restoreTree();
			}
		});
	}

}
