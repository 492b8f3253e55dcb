/*
 * Provides the wizard page that chooses which of the selected server-view items to move and where
 * to move them. The constructor captures the selection. createControl builds a check list of those
 * items, all checked initially, and a tree that holds one root per server connection from the
 * shared NdvConnectionModel. Selecting a node in the tree validates it against the source items.
 * The page then stores the node in target, or stores null and shows an error. updateStatus
 * recomputes the checked items and whether the page is complete. The wizard reads the outcome
 * through getObjectsToMove and getTarget. getObjectsToMove stays null until a check change or a
 * tree selection has run updateStatus.
 */
package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewContentProvider;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewGroupNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewLibraryNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileNode;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class NdvViewMovePage extends WizardPage {

	/**
	 * Shared singleton model. It is used both as the tree input and as the source of the
	 * connections that become root nodes.
	 */
	private NdvConnectionModel connectionModel = NdvConnectionModel.getInstance();
	private IWorkbench workbench;
	/**
	 * The full original selection. Destination validation walks this array, not only the items
	 * still checked.
	 */
	private Object[] objectsToMove;
	/**
	 * Filled only by updateStatus from the check list. It is what the wizard finally moves.
	 */
	private Object[] checkedObjectsToMove;
	/**
	 * Destination chosen in the tree. It is reset to null whenever the current selection fails
	 * validation.
	 */
	private Object target = null;
	private CheckboxTableViewer sourceList;
	private TreeViewer destinationViewer;
	
	private static final String MOVE_NATURAL_OBJECT = Messages.NdvViewMovePage_0;
	private static final String CHOOSE_DESTINATION_FOR_SELECTED_OBJECTS = Messages.NdvViewMovePage_1;
	private static final String SOURCES_TO_MOVE = Messages.NdvViewMovePage_SourceToMove;
	private static final String SELECT_DESTINATION = Messages.NdvViewMovePage_SelectDestination;
	private static final String NO_VALID_MOVE_DESTINATION_SELECTED = Messages.NdvViewMovePage_NoValidMoveDestinationSelected;
	private static final String MOVE_AND_SOURCE_DESTINATION_MUST_DIFFER = Messages.NdvViewMovePage_MoveAndSourceDestinationMustDiffer;
	private static final String FORMATTER_ENV_SYSFILE_OBJ_TYPE = Messages.NdvViewMovePage_FormatterEnvSysfileObjType;
	private static final String FORMATTER_ENV_SYSFILE_LIB_OBJ_TYPE = Messages.NdvViewMovePage_FormatterEnvSysfileLibObjType;
	private static final String FORMATTER_ENV_SYSFILE_LIB_ERR_MSG = Messages.NdvViewMovePage_FormatterEnvSysfileLibErrorMsg;
	private static final String FORMATTER_ENV_SYSFILE_LIB_TYPE = Messages.NdvViewMovePage_FormatterEnvSysfileLibType;
	private static final String FORMATTER_ENV_SYSFILE_LIB = Messages.NdvViewMovePage_FormatterEnvSysfileLib;
	private static final String FORMATTER_ENV_SYSFILE = Messages.NdvViewMovePage_FormatterEnvSysfile;
	
	/**
	 * The selection must not be empty. createControl and the system-file validation both read
	 * objectsToMove[0] unconditionally.
	 */
	protected NdvViewMovePage(String pageName, IWorkbench workbench, IStructuredSelection selection) {
		super(pageName);
		this.workbench = workbench;
		objectsToMove = selection.toArray();

		setTitle(MOVE_NATURAL_OBJECT);
		setDescription(CHOOSE_DESTINATION_FOR_SELECTED_OBJECTS);
		
	    ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
	    ImageDescriptor d = imageRregistry.getDescriptor("NATURAL");
		setImageDescriptor(d);
	}

	/**
	 * Returns the checked subset captured by the last updateStatus call, not the original
	 * selection.
	 */
	public Object[] getObjectsToMove() {
		return checkedObjectsToMove;
	}
	
	public Object getTarget() {
		return target;
	}
	
	public void createControl(Composite parent) {
        // Top level composite
        Composite composite = new Composite(parent, SWT.NONE);
        // Registers the composite as this page's control before its children are built, so the
        // wizard can size and show the page.
        setControl(composite);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());

        Label sourceLabel = new Label(composite, SWT.LEFT);
		sourceLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		sourceLabel.setText(SOURCES_TO_MOVE);
        
//        The sourceList is implemented as a table in order to get a scrollbar automatically
		sourceList = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Height hints of 50 for the list and 180 for the tree give the destination tree most of
		// the vertical space, while both still grow with the page.
		gridData.heightHint = 50;
		sourceList.getTable().setLayoutData(gridData);
		sourceList.setLabelProvider(createLabelProvider());
		sourceList.setContentProvider(new ArrayContentProvider());
		sourceList.setInput(objectsToMove);
		// Any check toggle re-evaluates completeness, so unchecking every item disables Finish
		// even when a valid target is selected.
		sourceList.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateStatus();
			}
		});
		// Checks every source item programmatically. This does not call updateStatus, so
		// checkedObjectsToMove stays null until the user toggles an item or picks a destination.
		initializeSourceList();

        Label destinationLabel = new Label(composite, SWT.LEFT);
		destinationLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		destinationLabel.setText(SELECT_DESTINATION);

		destinationViewer = new TreeViewer(new Tree(composite, SWT.SINGLE | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL));
		// With hash lookup, the viewer maps elements by equals and hashCode. This matters later
		// because setExpandedElements receives freshly built node instances and expands only tree
		// items equal to them.
		destinationViewer.setUseHashlookup(true);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.heightHint = 180;
		destinationViewer.getTree().setLayoutData(gridData);
		
		initSorter();
		
		NdvViewContentProvider contentProvider = new NdvViewContentProvider();
		contentProvider.setLibraryIsLeafNode(true);
		destinationViewer.setContentProvider(contentProvider);

		destinationViewer.setLabelProvider(new DecoratingLabelProvider(
				new WorkbenchLabelProvider(), workbench.getDecoratorManager()
						.getLabelDecorator()));

		destinationViewer.setInput(connectionModel);
		destinationViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// Validates the selected destination. Anything that is not a library, group, system
			// file or object is rejected, and root nodes are rejected explicitly. For a
			// system-file node, the first source item's system file must differ from it, and a
			// kind-6 source may go only to a kind-6 destination. For a library node, every source
			// item is checked. Group and object destinations are accepted without further checks.
			// Example: items from library L on system file F dropped on library L of F fail with
			// the "must differ" message, while library M of F is accepted.
			public void selectionChanged(SelectionChangedEvent event) {
				// error check
				String errorMessage = null;
				Object selectedObject = 
				((IStructuredSelection) event.getSelection()).getFirstElement();
	        	// The target is set optimistically, and each rejecting branch below sets it back
	        	// to null.
	        	target = ((IStructuredSelection) event.getSelection()).getFirstElement();
	        			        			        	
	        	if(!(selectedObject instanceof INdvLibrary) &&
	        	   !(selectedObject instanceof INdvGroup) &&
	        	   !(selectedObject instanceof INdvSystemFile) &&
	        	   !(selectedObject instanceof INdvObject))
	        	{
	        		errorMessage = NO_VALID_MOVE_DESTINATION_SELECTED;
	            	target = null;
	        	}
	        	else if (selectedObject instanceof NdvViewRootNode)
	        	{
	        		errorMessage = NO_VALID_MOVE_DESTINATION_SELECTED;
	            	target = null;
	        	}
	        	else if (selectedObject instanceof NdvViewSystemFileNode)
	        	{
	        		NdvViewSystemFileNode node = (NdvViewSystemFileNode) selectedObject;
	        		// Only the first source item decides the system-file comparison. It is assumed
	        		// to be an AbstractNdvBase.
	        		IPalTypeSystemFile sourceSystemFile = ((AbstractNdvBase)objectsToMove[0]).getSystemFile();
	        		
	        		if(sourceSystemFile.equals(node.getSystemFile()))
	        		{
	        			errorMessage = MOVE_AND_SOURCE_DESTINATION_MUST_DIFFER;
	        			target = null;
	        		}
	        		else if ((sourceSystemFile.getKind() == 6) &&
	        				 (node.getSystemFile().getKind() != 6))
	        		{
	        			errorMessage = NO_VALID_MOVE_DESTINATION_SELECTED;
		            	target = null;
	        		}
	        	}
	        	else if (selectedObject instanceof NdvViewLibraryNode)
	        	{
	        		NdvViewLibraryNode node = (NdvViewLibraryNode) selectedObject;
	        		
	        		// Library nodes are checked against each source item, and the first failing
	        		// item stops the loop through break. The library name is taken from library,
	        		// group or object nodes. It stays null for any other item type, which disables
	        		// the same-library test for that item.
	        		for (Object object : objectsToMove)
	        		{
		        		IPalTypeSystemFile sourceSystemFile = ((AbstractNdvBase)object).getSystemFile();
		        		String library = null;

		        		if (object instanceof NdvViewLibraryNode)
		        		{
		        			library = ((NdvViewLibraryNode)object).getLibrary();
		        		}
		        		else if (object instanceof NdvViewGroupNode)
		        		{
		        			library = ((NdvViewGroupNode)object).getLibrary();
		        		}
		        		else if (object instanceof NdvViewObjectNode)
		        		{
		        			library = ((NdvViewObjectNode)object).getLibrary();
		        		}
		        		
		        		// An item with no library is refused as soon as the destination server's
		        		// getNdvType() returns 1.
		        		if ((library == null) &&
		        			(node.getNaturalServer().getPalProperties().getNdvType() == 1))
		        		{
		        			errorMessage = NO_VALID_MOVE_DESTINATION_SELECTED;
		        			target = null;
		        			break;
		        		}
		        		
		        		if(sourceSystemFile.equals(node.getSystemFile()) &&
		        				library != null &&
		        				library.equals(node.getLibrary()))
		        		{
		        			errorMessage = MOVE_AND_SOURCE_DESTINATION_MUST_DIFFER;
		        			target = null;
		        			break;
		        		}
	        		}
	        		
	        	}	        	

	          	// Passing null clears any message left by an earlier invalid selection.
	          	// updateStatus then re-enables Finish when target and checked items allow it.
	          	setErrorMessage(errorMessage);
	    		updateStatus();
			}
		});
		
		// One root node per connection is added to the content provider, each with its own server
		// instance created by NaturalServerFactory.
		INdvConnection[] ndvConnections = connectionModel.getNdvConnectionArray();
    	
		for(INdvConnection connection : ndvConnections)
		{
			INaturalServer naturalServer = NaturalServerFactory.newInstance(connection);
			INdvRoot ndvViewRootNode = new NdvViewRootNode(connection.getEnvironment(), naturalServer);
			contentProvider.add(ndvViewRootNode, true);
		}
        	
		// Pre-expands the tree toward the first source item. It adds that item's server root and,
		// unless the item's system file is of kind 6, the matching system-file node, so the user
		// starts near the item's original location.
		if (objectsToMove[0] instanceof AbstractNdvBase)
		{
			ArrayList<Object> expandList = new ArrayList<>();
			AbstractNdvBase node = (AbstractNdvBase)objectsToMove[0]; 
			
			NdvViewRootNode root = new NdvViewRootNode(node.getNaturalServer().getNdvConnection().getEnvironment(), node.getNaturalServer());
			expandList.add(root);
			IPalTypeSystemFile palSystemFile = node.getSystemFile(); 
			if (palSystemFile.getKind() != 6)
			{
				NdvViewSystemFileNode systemFile = new NdvViewSystemFileNode(
						root, 
						NdvViewId.getSysFileString(palSystemFile),
			        	palSystemFile, node.getNaturalServer());
				expandList.add(systemFile);
			}
			destinationViewer.setExpandedElements(expandList.toArray());
		}	
    	
		// The page starts incomplete, so Finish stays disabled until updateStatus finds both a
		// target and at least one checked item.
		setPageComplete(false);
	}
	
	private void initSorter() {
		// Only pairs of root nodes are ordered, by their toString text. For example, roots
		// printing "A" and "B" compare negative, so "A" comes first. Every other pair compares as
		// 0, so those elements keep the order the content provider returns.
		destinationViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				int result = 0;
				
				if ((e1 instanceof INdvRoot) && (e2 instanceof INdvRoot))
				{
					INdvRoot ndvRoot1 = (INdvRoot) e1;
					INdvRoot ndvRoot2 = (INdvRoot) e2;
					result = ndvRoot1.toString().compareTo(ndvRoot2.toString());
				}
				
				return result;
			}
		});
	}
	
	/**
	 * Completion requires a non-null target and a non-empty checked list. Example: if the target
	 * is valid and one of three items is checked, the page is complete. If the target is valid and
	 * zero items are checked, it is incomplete.
	 */
	private void updateStatus() {
		
		checkedObjectsToMove = sourceList.getCheckedElements();
		
		if (target != null && !(checkedObjectsToMove == null || 
				checkedObjectsToMove.length == 0)) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}
    
	/**
	 * Source items are shown as text only, without images. Their text is the formatted path from
	 * objectToPath.
	 */
	private ILabelProvider createLabelProvider() {
		return new LabelProvider() {
	        public Image getImage(Object element) {
                return null;
	        }

	        public String getText(Object element) {
	        	return objectToPath(element);
	        }
	    };
	}

	private void initializeSourceList()
	{
		for (Object object : objectsToMove)
		{
			sourceList.setChecked(object, true);
		}
	}
	
    /**
     * Builds a display path from the item's environment, system file and library or name, choosing
     * the message pattern by node type. Object nodes are tested first. An object whose parent is a
     * DDM system file uses the 4-argument object pattern even when its type is 32768. Any other
     * type-32768 object shows its long name without a type extension. All remaining objects use
     * the 5-argument pattern. Group paths take 4 arguments, library paths take 3 and DDM
     * system-file paths take 2. Any other element type yields null.
     */
    private String objectToPath(Object element) {
		String path = null;
    	if (element instanceof NdvViewObjectNode)
		{
    		NdvViewObjectNode node = (NdvViewObjectNode) element;
    		
    		if (node.getParent((Object)node) instanceof INdvSystemFileDdm)
    		{
    			path = String.format(
    					FORMATTER_ENV_SYSFILE_OBJ_TYPE,
						node.getNaturalServer().getNdvConnection().getEnvironment(),
						node.getSystemFile().toString(), 
						node.getObjectName(), 
						ObjectType.getInstanceIdExtension().get(node.getType()));
    			
    		}
    		else if (node.getType() == 32768)
    		{
    			path = String.format(
    					FORMATTER_ENV_SYSFILE_LIB_ERR_MSG, 
						node.getNaturalServer().getNdvConnection().getEnvironment(),
						node.getSystemFile().toString(),
						node.getLibrary(),
						node.getObjectLongName());    		
    		}
    		else
    		{
        		path = String.format(
        			FORMATTER_ENV_SYSFILE_LIB_OBJ_TYPE,
					node.getNaturalServer().getNdvConnection().getEnvironment(),
					node.getSystemFile().toString(),
					node.getLibrary(),
					node.getObjectName(),
					ObjectType.getInstanceIdExtension().get(node.getType()));
    		}
		}
		else if (element instanceof NdvViewGroupNode)
		{
    		NdvViewGroupNode node = (NdvViewGroupNode) element;
    		path = String.format(
    				FORMATTER_ENV_SYSFILE_LIB_TYPE, 
					node.getNaturalServer().getNdvConnection().getEnvironment(),
					node.getSystemFile().toString(),
					node.getLibrary(),
					ObjectType.getInstanceIdExtension().get(node.getType()));
		}
		else if (element instanceof NdvViewLibraryNode)
		{
    		NdvViewLibraryNode node = (NdvViewLibraryNode) element;
    		path = String.format(
    				FORMATTER_ENV_SYSFILE_LIB, 
					node.getNaturalServer().getNdvConnection().getEnvironment(),
					node.getSystemFile().toString(),
					node.getLibrary());
		}
		else if (element instanceof INdvSystemFileDdm)
		{
    		INdvSystemFileDdm node = (INdvSystemFileDdm) element;
    		path = String.format(
    				FORMATTER_ENV_SYSFILE,
					node.getNaturalServer().getNdvConnection().getEnvironment(),
					node.getSystemFile().toString());
		}
		return path;
    }
}
