package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalSelectionContentProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.DrillDownComposite;

/**
 * A group of Elements, used to select those of the Natural Development Server.
 */

public class NaturalSelectionGroup extends Composite {
	/**
	 * Selection type. Here it only picks the default header text when no message is given. Values
	 * other than SAVEASDIALOG get the select-only text.
	 */
	public final static int OPENDIALOG = 0;
	public final static int SAVEASDIALOG = 1;

	// The listener to notify of events
	private Listener listener; 

	// Resource that results are restricted to
	private IContainer inputContainer;

	// Defines the depth of the tree, starting from the project
	private int limitTreeDepth = 0;
	
	// The current container selection
	private IContainer selectedContainer;

	//The current nlo selection
	private INaturalObject selectedNaturalObject;
	
	//The current natural library selection
	private INaturalLibrary selectedNaturalLibrary; 
	
	//The current library sub folder
	private IFolder selectedLibraryFolder;
	
	//The current project selection
	private INaturalProject selectedNaturalProject = null;
	
	//The naturalobject type restrictions, the user is allowed to choose
	private ENaturalObjectType[] srcSelectionRestriction;
	
	//The sub folder restrictions, the user is allowed to choose
	private Hashtable<String, String> resSelectionRestriction;
	
	private TreeViewer treeViewer;

	private static final String DEFAULT_MSG_NEW_ALLOWED  = Messages.NaturalSelectionGroup_0;
	private static final String DEFAULT_MSG_SELECT_ONLY  = Messages.NaturalSelectionGroup_1;

	private static final int SIZING_SELECTION_PANE_WIDTH = 320;
	private static final int SIZING_SELECTION_PANE_HEIGHT = 300;

	private NaturalSelectionContentProvider natSelectionContentProvider;
	private int selectionType;
	private String wildcardSelection;
	
	
	
	/**
	 * Creates a new instance of the widget.
	 */
	public NaturalSelectionGroup(int mySelectionType, Composite parent, Listener myListener,
			IContainer myInputContainer, int myLimitTreeDepth, boolean newAllowNewObjectName, String message,
			ENaturalObjectType[] selectionRestriction, 	
			Hashtable<String, String> myResSelectionRestriction) {
		this(mySelectionType, parent, myListener, myInputContainer, myLimitTreeDepth, newAllowNewObjectName, 
				message, selectionRestriction, myResSelectionRestriction, SIZING_SELECTION_PANE_HEIGHT, null, null);
	}

	/**
	 * Creates a new instance of the widget.
	 */
	public NaturalSelectionGroup(int mySelectionType, Composite parent, Listener myListener,
			IContainer myInputContainer, int myLimitTreeDepth, boolean newAllowNewObjectName, String message,
			ENaturalObjectType[] selectionRestriction, 	
			Hashtable<String, String> myResSelectionRestriction,
			NaturalSelectionContentProvider myNatSelectionContentProvider, String myWildcardSelection) {
		this(mySelectionType, parent, myListener, myInputContainer, myLimitTreeDepth, newAllowNewObjectName, 
				message, selectionRestriction, myResSelectionRestriction, SIZING_SELECTION_PANE_HEIGHT, 
				myNatSelectionContentProvider, myWildcardSelection);
	}

	/**
	 * Creates a new instance of the widget.
	 */
	public NaturalSelectionGroup(int mySelectionType, Composite parent, Listener myListener,
			IContainer myInputContainer, int myLimitTreeDepth, boolean newAllowNewObjectName, String message,
			ENaturalObjectType[] selectionRestriction, 	
			Hashtable<String, String> myResSelectionRestriction,
			NaturalSelectionContentProvider myNatSelectionContentProvider) {
		this(mySelectionType, parent, myListener, myInputContainer, myLimitTreeDepth, newAllowNewObjectName, 
				message, selectionRestriction, myResSelectionRestriction,
				SIZING_SELECTION_PANE_HEIGHT, myNatSelectionContentProvider, null);
	}
	/**
	 * Creates a new instance of the widget.
	 */
	public NaturalSelectionGroup(Composite parent, Listener myListener,
			IContainer myInputContainer, int myLimitTreeDepth, boolean newAllowNewObjectName, String message,
			ENaturalObjectType[] selectionRestriction, 	
			Hashtable<String, String> myResSelectionRestriction) {
		this(NaturalSelectionGroup.OPENDIALOG, parent, myListener, myInputContainer, 
				myLimitTreeDepth, newAllowNewObjectName, message, 
				selectionRestriction, myResSelectionRestriction, SIZING_SELECTION_PANE_HEIGHT, null, null);
	}

	/**
	 * Creates a new instance of the widget.
	 * @param parent
	 * The parent widget of the group.
	 * @param myListener
	 * The listener to be notified of events.
	 * @param myInputContainer
	 * Resources that results are restricted to.
	 *@param myLimitTreeDepth
	 * Defines the depth of the tree, starting from the project.
	 *@param myAllowNewObjectName
	 *  Can the user enter a name
	 *@param message
	 * The text message shown in group
	 *@param mySrcSelectionRestriction
	 * Results type of the NlOs to be restricted to.
	 *@param myResSelectionRestriction
	 * Results type of the sub folders to be restricted to.
	 *@param heightHint the length of the list viewer
	 */
	public NaturalSelectionGroup(int mySelectionType, Composite parent, Listener myListener,
			IContainer myInputContainer, int myLimitTreeDepth, boolean myAllowNewObjectName, String message,
			ENaturalObjectType[] mySrcSelectionRestriction, 
			Hashtable<String, String> myResSelectionRestriction,
			int heightHint, NaturalSelectionContentProvider myNatSelectionContentProvider,
			String myWildcardSelection) {
		// Every field must be assigned before createContents, because createTreeViewer reads the
		// input container, restrictions, depth, wildcard and supplied provider.
		super(parent, SWT.NONE);
		this.listener = myListener;
		this.inputContainer = myInputContainer;
		this.limitTreeDepth = myLimitTreeDepth;
		this.srcSelectionRestriction = mySrcSelectionRestriction;
		this.resSelectionRestriction = myResSelectionRestriction;
		this.selectionType = mySelectionType;
		this.natSelectionContentProvider = myNatSelectionContentProvider;
		this.wildcardSelection = myWildcardSelection;
		if (message != null) {
			createContents(message, heightHint);
		} else {
			if (selectionType == SAVEASDIALOG) {
				createContents(DEFAULT_MSG_NEW_ALLOWED, heightHint);
			} else {
				createContents(DEFAULT_MSG_SELECT_ONLY, heightHint);
			} 
		}
	}


	/**
	 * Handle the selection
	 */
	public void natLibrarySelectionChanged(Object container) {
		// A root node stands for its container's project, so selecting it behaves exactly like
		// selecting that project.
		if (container instanceof NaturalSelectionRootNode) {
			container = ((NaturalSelectionRootNode)container).getContainer().getProject();
		}
		// A project clears the object, library and folder selections. Any other element, including
		// null from an emptied selection, changes no field and sends no event.
		if (container instanceof IProject) {
			selectedNaturalObject = null;
			selectedNaturalLibrary = null;
			selectedLibraryFolder = null;
			selectedNaturalProject = NaturalProject.getNaturalProject((IProject)container);
			if (listener != null) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Selection;
				changeEvent.widget = this;
				listener.handleEvent(changeEvent);
			}
		} else 
			if (container instanceof IFolder) {
				selectedNaturalObject = null;
				selectedNaturalLibrary = null;
				selectedLibraryFolder = null;
				IFolder Folder = (IFolder) container;
				try {
					// Folders that are not libraries make create throw. The exception is ignored,
					// so the library stays null.
					selectedNaturalLibrary = NaturalLibrary.create(Folder);
				} catch (NaturalLibraryException e) {
					;
				}
				if (selectedNaturalLibrary != null) {
					selectedNaturalProject = selectedNaturalLibrary.getNaturalProject();
					selectedLibraryFolder = Folder;
				} else if (limitTreeDepth == 4) {
					selectedLibraryFolder = Folder;
				}
				// The listener runs after the fields are updated, and the event carries no data,
				// so handlers read the new state through the getters.
				if (listener != null) {
					Event changeEvent = new Event();
					changeEvent.type = SWT.Selection;
					changeEvent.widget = this;
					listener.handleEvent(changeEvent);
				}
			} else 
				if (container instanceof IFile) {
					// Only the object is reset here. The project, library and folder keep their
					// previous values, and they also keep them when creation fails.
					selectedNaturalObject = null;
					IFile iFile = (IFile) container;
					try {
						selectedNaturalObject = NaturalObject.create(iFile);
					} catch (NaturalObjectException e) {
						;
					} catch (NaturalLibraryException e) {
						;
					}
					if (selectedNaturalObject != null) {
						selectedNaturalProject = selectedNaturalObject.getNaturalProject();
						selectedNaturalLibrary = selectedNaturalObject.getNaturalLibrary();
					}
					if (listener != null) {
						Event changeEvent = new Event();
						changeEvent.type = SWT.Selection;
						changeEvent.widget = this;
						listener.handleEvent(changeEvent);
					}
				}
	}

	/**
	 * 
	 * Creates contents
	 *
	 * @param message message to show in the title
	 */
	public void createContents(String message) {
		createContents(message, SIZING_SELECTION_PANE_HEIGHT);
	}

	/**
	 * Creates the contents of the resource selection group control,
	 * excluding the buttons.
	 * @param message message to show in the title
	 */
	public void createContents(String message, int heightHint) {
		// This adds a new label and tree to the composite, so a second call leaves two of each.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(this, SWT.WRAP);
		label.setText(message);
		label.setFont(this.getFont());

		createTreeViewer(heightHint);

		// This runs after the children exist, so the dialog font reaches the label and the tree.
		Dialog.applyDialogFont(this);
	}

	/**
	 * Create the selection tree 
	 */
	protected void createTreeViewer(int heightHint) {
		// Create the tree viewer without a model
		DrillDownComposite drillDown = new DrillDownComposite(this, SWT.BORDER);
		GridData spec = new GridData(SWT.FILL, SWT.FILL, true, true);
		spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
		spec.heightHint = heightHint;
		drillDown.setLayoutData(spec);

		// The drill-down buttons act on this tree only once it is registered as the child tree.
		treeViewer = new TreeViewer(drillDown, SWT.NONE);
		drillDown.setChildTree(treeViewer);

		NaturalSelectionContentProvider cp;
		// A caller-supplied provider is configured in place: its wildcard, restrictions and depth
		// are overwritten with this group's values.
		if (natSelectionContentProvider == null) {
			cp = new NaturalSelectionContentProvider(inputContainer);
		} else {
			cp = natSelectionContentProvider;
		}
		cp.setWildcardSelection(this.wildcardSelection);
		cp.setSrcSelectionRestriction(srcSelectionRestriction);
		cp.setResSelectionRestriction(resSelectionRestriction);
		// The provider gets the depth only here, so later setLimitTreeDepth calls do not reach it.
		cp.setLimitTreeDepth(limitTreeDepth);
		treeViewer.setContentProvider(cp);

		NaturalSelectionLabelProvider lp = new NaturalSelectionLabelProvider();
		treeViewer.setLabelProvider(lp);
		// Sorts siblings by their label text.
		treeViewer.setSorter(new ViewerSorter());
		// Programmatic setSelection calls also pass through this listener, so the setters below
		// end up refreshing the fields through natLibrarySelectionChanged.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// update the selection and notify the listener
				natLibrarySelectionChanged(selection.getFirstElement());
			}
		});

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object item = ((IStructuredSelection) selection).getFirstElement();
					if (item == null) {
						return;
					}
					// Expandable nodes toggle one level. Leaves go to the listener as
					// MouseDoubleClick with the element (resource or root node) in data.
					if (treeViewer.isExpandable(item)) {
						if (treeViewer.getExpandedState(item)) {
							treeViewer.collapseToLevel(item, 1);
						} else {
							treeViewer.expandToLevel(item, 1);
						}
					} else {
						/*
						 * Handle doubleClick on a leaf element by passing it to the listener.
						 */
						if (listener != null) {
							Event e = new Event();
							e.type = SWT.MouseDoubleClick;
							e.widget = NaturalSelectionGroup.this;
							e.data = item;
							listener.handleEvent(e);
						}
					}
				}
			}
		});

		// Without an input container the whole workspace is shown.
		if (inputContainer == null) {
			treeViewer.setInput(ResourcesPlugin.getWorkspace());
		} else {
			treeViewer.setInput(inputContainer);
		}
	}

	/**
	 * Returns the full path of the current container
	 * @return Returns the full path of the current container
	 *  or <code>null</code> if none is selected.
	 */
	public IPath getContainerFullPath() {
		// Only setSelectedContainer sets this field. Tree clicks never do, so this path does not
		// follow the user's selection.
		if (selectedContainer == null) {
			return null;
		}
		return selectedContainer.getFullPath();
	}

	/**
	 * Sets the focus on the selection tree.
	 */
	public void setInitialFocus() {
		treeViewer.getTree().setFocus();
	}

	/**
	 * Sets the currently selected container resource.
	 */
	public void setSelectedContainer(IContainer container) {
		// The container must not be null, because its parent is read unconditionally.
		selectedContainer = container;

		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
		// Ancestors are collected root-first. The project is skipped unless it is the direct
		// parent. For /P/A/B/C the expanded list is [A, B]; for /P/A it is [P].
		IContainer parent = container.getParent();
		while (parent != null) {
			itemsToExpand.add(0, parent);
			parent = parent.getParent();
			if (parent instanceof IProject) {
				parent = null;
			}
		}
		// This replaces the whole expanded set, collapsing anything not listed.
		treeViewer.setExpandedElements(itemsToExpand.toArray());
		treeViewer.setSelection(new StructuredSelection(container), true);
	}

	/**
	 * Returns the selected NaturalObject.
	 * @return  The selected nlo or null.
	 */
	public INaturalObject getSelectedNaturalObject() {
		// The returned selection is discarded. The value comes from the field that the selection
		// listener keeps current.
		treeViewer.getSelection();
		return selectedNaturalObject;
	}

	/**
	 * Returns the selected library.
	 * @return  The selected library or null.
	 */
	public INaturalLibrary getSelectedNaturalLibrary() {
		treeViewer.getSelection();
		return selectedNaturalLibrary;
	}

	/**
	 * Returns the selected library folder.
	 * @return  The selected library folder or null.
	 */
	public IFolder getSelectedLibraryFolder() {
		treeViewer.getSelection();
		return selectedLibraryFolder;
	}
	
	/**
	 * Sets the limit of the TreeDepth
	 * @param myLimitTreeDepth The limit tree depth. 
	 */
	public void setLimitTreeDepth(int myLimitTreeDepth) {
		// This affects only the folder rule in natLibrarySelectionChanged, not the content
		// provider.
		this.limitTreeDepth = myLimitTreeDepth;
	}

	/**
	 * Sets the currently selected library resource.
	 */
	public void setSelectedNaturalLibrary(INaturalLibrary naturalLibrary) {
		selectedNaturalLibrary = naturalLibrary;

		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
		// With a null library or folder, only the field changes and the tree is left as it is.
		if (naturalLibrary != null && naturalLibrary.getFolder() != null) {
			IContainer parent = selectedNaturalLibrary.getFolder().getParent();
			while (parent != null) {
				itemsToExpand.add(0, parent);
				parent = parent.getParent();
				if (parent instanceof IProject) {
					parent = null;
				}
			}
			treeViewer.setExpandedElements(itemsToExpand.toArray());
			treeViewer.setSelection(new StructuredSelection(naturalLibrary.getFolder()), true);
		}
	}

	/**
	 * Sets the currently selected library folder resource.
	 */
	public void setSelectedLibraryFolder(IFolder libraryFolder) {
		selectedLibraryFolder = libraryFolder;

		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
		if (libraryFolder != null) {
			IContainer parent = selectedLibraryFolder.getParent();
			while (parent != null) {
				itemsToExpand.add(0, parent);
				parent = parent.getParent();
				if (parent instanceof IProject) {
					parent = null;
				}
			}
			treeViewer.setExpandedElements(itemsToExpand.toArray());
			treeViewer.setSelection(new StructuredSelection(libraryFolder), true);
		}
	}

	/**
	 * Sets the currently selected natural object resource.
	 */
	public void setSelectedNaturalObject(INaturalObject naturalObject) {
		selectedNaturalObject = naturalObject;

		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
		if (naturalObject != null && naturalObject.getFile() != null) {
			IContainer parent = naturalObject.getFile().getParent();
			while (parent != null) {
				itemsToExpand.add(0, parent);
				parent = parent.getParent();
				if (parent instanceof IProject) {
					parent = null;
				}
			}
			treeViewer.setExpandedElements(itemsToExpand.toArray());
			treeViewer.setSelection(new StructuredSelection(naturalObject.getFile()), true);
		}
	}
	
 	/**
	 * Returns the selected INaturalProject 
	 * @return  The currently selected Natural Project.
	 */
	public INaturalProject getSelectedNaturalProject() {
		// The project is derived lazily from the library and cached in the field.
		if (selectedNaturalProject == null && selectedNaturalLibrary != null) {
			selectedNaturalProject = selectedNaturalLibrary.getNaturalProject();
		}
		return selectedNaturalProject;
	}
	
	public void setSelectedNaturalProject(INaturalProject naturalProject) {
		selectedNaturalProject = naturalProject;
		
		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
		if (naturalProject != null && naturalProject.getProject() != null) {
			// A project's parent is the workspace root, so the only element expanded is the root.
			IContainer parent = naturalProject.getProject().getParent();
			while (parent != null) {
				itemsToExpand.add(0, parent);
				parent = parent.getParent();
				if (parent instanceof IProject) {
					parent = null;
				}
			}
			treeViewer.setExpandedElements(itemsToExpand.toArray());
			treeViewer.setSelection(new StructuredSelection(naturalProject.getProject()), true);
		}
	}
	
}
