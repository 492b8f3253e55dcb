/*
 * Provides an Eclipse editor for Natural DDM sources: it loads the input file into a DDM model,
 * shows it as an editable table or as a read-only text listing, and writes the model back as
 * source on save. `init` calls `setInput`, which builds `currDDM` and its wrapping `currModel`,
 * sets up the library, parser, undo history and a temporary project. Only afterwards does
 * `createPartControl` pick the table or the listing. Edits reach the editor as "MODIFIED" property
 * events from the DDM, which set the dirty flag. A workspace resource listener closes the editor
 * when its file is deleted and reloads it when the file is moved. The listing text and the active
 * cell editor are held in static fields shared by every open instance.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMModel;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.INaturalDDMParser;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalTemporaryProject;
import com.zallador.naturalone.natural.ddmeditor.editor.listing.DDMListing;
import com.zallador.naturalone.natural.ddmeditor.editor.listing.DDMListingContentProvider;
import com.zallador.naturalone.natural.ddmeditor.editor.table.DDMTableFactory;
import com.zallador.naturalone.natural.ddmeditor.parser.NaturalDDMParser;
import com.zallador.naturalone.natural.ddmeditor.wizards.DDMRemoteAccess;
import com.zallador.naturalone.natural.ide.main.internal.INaturalDDMEditor;
import com.zallador.naturalone.natural.ide.wizards.internal.SaveAsObjectWizard;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.UndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Editor for Natural DDMs.
 */
public class DDMEditor extends EditorPart 
						   implements INaturalDDMEditor, 
									  PropertyChangeListener,
									  ISelectionListener,
									  ITabbedPropertySheetPageContributor {

	public final static String STR_DDM_EDITOR 			= Messages.DDMEditor_DDMEditor; //$NON-NLS-1$
	public final static String STR_DDM_INVALID_INPUT 	= Messages.DDMEditor_InvalidInput; //$NON-NLS-1$
	public final static String STR_DDM_LOAD_ERROR 		= Messages.DDMEditor_NotLoaded; //$NON-NLS-1$
	public final static String STR_DDM_SAVE_ERROR		= Messages.DDMEditor_NotSaved; //$NON-NLS-1$
	public final static String STR_DDM_REASON 			= Messages.DDMEditor_Reason; //$NON-NLS-1$
	/**
	 * System property key, not a separator. openDDMListing looks it up to rejoin the lines it
	 * reads.
	 */
	public final static String STR_LINE_SEPARATOR		= "line.separator"; //$NON-NLS-1$
	/**
	 * setInput cuts the file name at its first dot to get the DDM name; "EMPL.NSD" becomes "EMPL".
	 */
	public final static char   DOT_CHAR				    = '.'; //$NON-NLS-1$

	/**
	 * Used both to activate the editor's command context and as the id under which the table's
	 * popup menu is registered.
	 */
	public static final String DDM_EDITOR_CONTEXT_MENU_ID = "com.zallador.naturalone.natural.ddmeditor.ddmEditorContext"; //$NON-NLS-1$

	/**
	 * Wraps currDDM; setInput replaces the two together, and doSave reloads them, so the table and
	 * outline must be given the new objects afterwards.
	 */
	private DDMModel						  currModel;
	private DDM			 					  currDDM;
	private TableViewer						  tableViewer;
	/**
	 * Static, so the listing lines are shared by all editor instances and hold whatever
	 * openDDMListing read last; createListView shows a copy of them.
	 */
	static String[]				 	  		  ddmSource;
	private DDMListing						  ddmListing;
	private DDMEditorContentOutlinePage		  outlinePage;
	private IEditorSite 					  editorSiteID;

	private boolean 						  isDirtyFlag 				= false;
	private boolean                           licenseOK                 = true;
	/**
	 * Cleared when setInput fails to load, which turns saving, part creation, focus, adapters and
	 * selection handling into no-ops.
	 */
	private boolean                           loadOK                   	= true;
	/**
	 * Cleared only on the NAT4852 load failure, so createPartControl shows the read-only listing
	 * instead of the table.
	 */
	private boolean                           editingIsAllowed			= true;
	
	private INaturalProject 				  naturalProject;
	/**
	 * Created lazily by getNaturalObject from the input file; set to null on a move so it is
	 * recreated for the new path.
	 */
	private INaturalObject   				  naturalObject 			= null;
	private INaturalLibrary				   	  naturalLibrary 			= null;
	/**
	 * Replaced only through setTemporaryProject, which releases the previous one first.
	 */
	private NaturalTemporaryProject 		  temporaryProject 			= null;
	/**
	 * A single instance, so hook and unhook add and remove the same listener across reloads.
	 */
	private ResourceTracker 				  resourceListener 			= new ResourceTracker();
	private UndoContext 					  undoContext;
	private IOperationHistory 				  operationHistory;

	private static CellEditor				  activeCellEditor 			= null;
	/**
	 * The file of the last file input passed to setInput; doSave builds a fresh input from it to
	 * reload the saved model.
	 */
	private IFile							  file;
	/**
	 * Set only when the listing view is created; dispose removes it from the font registry.
	 */
	private IPropertyChangeListener 		  preferenceChangeListener;
	
    /**
     * Internal class for resolving changes in underlying file
     */    
    class ResourceTracker implements IResourceChangeListener, IResourceDeltaVisitor {
        /*
         * @see IResourceChangeListener#resourceChanged
         */
        public void resourceChanged(IResourceChangeEvent event) {
            IResourceDelta delta = event.getDelta();
            try {
                if (delta != null) {
                	// A delta can be absent for some event types; accept walks the tree and calls
                	// visit for each node.
                	delta.accept(this);
                }
            } catch (CoreException e) {
                assert false;
            }
        }
        
        /*
         * @see IResourceDeltaVisitor#visit
         */
        public boolean visit(IResourceDelta delta) {        	
            // Returning true for unrelated resources keeps the walk going down toward the editor's
            // file. The cast holds because the listener is only hooked for file inputs.
            if (delta == null ||!delta.getResource().equals(((IFileEditorInput) getEditorInput()).getFile())) {
            	return true;
            }
            
            if (delta.getKind() == IResourceDelta.REMOVED || delta.getKind() == IResourceDelta.MOVED_TO) {
            	// UI work is posted with asyncExec because resource events need not arrive on the
            	// display thread.
            	Display display= getSite().getShell().getDisplay();
            	
            	// A REMOVED delta without the MOVED_TO flag is a plain deletion; the editor closes
            	// without saving.
            	if((IResourceDelta.MOVED_TO & delta.getFlags()) == 0) {
	                // if the file was deleted
	            	display.asyncExec(new Runnable() {
	            		public void run() {
	            			closeEditor(false);
	            		}
	            	});
            	} else {
            		// The handle for the new location is resolved here so the posted runnable only
            		// needs the final file.
            		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
            		display.asyncExec(new Runnable() {
                		public void run() {
                			IEditorInput oldInput = getEditorInput();
                			if (oldInput instanceof IFileEditorInput)
                			{
                    			IFileEditorInput newInput = new FileEditorInput(file);
                    			// The cached object belongs to the old path and is created again
                    			// from the new input.
                    			setNaturalObject(null);
                                setInput(newInput);
                                // The table and the outline are pointed at the reloaded model,
                                // so later edits reach the model that is saved.
                                if (getTableViewer() != null) {
                                    getTableViewer().setInput(currDDM);
                                }
                                if (getOutlinePage() != null) {
                                    getOutlinePage().setModel(currModel);
                                }
                			}
                		}
                	}); 
            	}
            }  else if (delta.getKind() == IResourceDelta.CHANGED) {
            	// if file was changed
            }
            // False stops the walk below the editor's own file, whose change has been handled.
            return false;
        }
	}
	
	/**
	 * Method closeEditor.
	 * 
	 * @param save
	 */
	protected void closeEditor(boolean save) {
		getSite().getPage().closeEditor(this, save);		
	}

	@Override
	public void dispose() {		
		// Passing null releases the current temporary project.
		setTemporaryProject(null);
		unhookPropertyChangeListener(currDDM);
		unhookResourceChangeListener();
		getSite().getPage().removeSelectionListener(this);

        if (getOperationHistory() != null) {
        	// Flushes undo and redo entries and the undo context itself, so no operation still
        	// refers to this editor's model.
        	getOperationHistory().dispose(getUndoContext(), true, true, true);
        }
        
		if (currModel != null && currModel.getRoot() != null) {
			// Detaches the parser that setupNaturalParser attached to the model root.
			currModel.getRoot().setNaturalParser(null);
		}

		if (preferenceChangeListener != null) {
			JFaceResources.getFontRegistry().removeListener(preferenceChangeListener);
		}
		
		super.dispose();
	}

	/** 
	 *  Implementation for saving a natural DDM. 
	 *  Will be called when the user saves the natural DDM in the Natural editor 
	 *  or presses Ctrl + S.
	 *  Removes the marks for dirty and modified in the Editor.
	 *    
	 */
	public void doSave(IProgressMonitor monitor) {
		// Nothing is written when the load failed, since currDDM may not reflect the file.
		if (!this.loadOK) {
			return;
		}
		try {
			// The source is generated from the in-memory model, so what is saved is exactly what
			// the table shows.
			String source = DDMSourceManager.modelToSource(currDDM);
			
			// Only Natural source objects are written. The temporary project receives the same
			// text after the object itself is saved.
			if (getNaturalObject() instanceof INaturalSource) {
				
				((INaturalSource) getNaturalObject()).setSource(source);
				((INaturalSource) getNaturalObject()).save();
                if (getTemporaryProject() != null) {
                	getTemporaryProject().save(source);
                }
			}

			// Reloading creates new currDDM and currModel objects from the saved file, which is
			// why the table and outline are pointed at them next.
			setInput(new FileEditorInput(file));
			getTableViewer().setInput(currDDM);
			getOutlinePage().setModel(currModel);
			// Clears the model flag so isDirty reports false together with the editor flag.
			currModel.getRoot().setModified(false);
			setDirtyFlag(false);
			
		} catch (Exception e) {
			NaturalLog.logError(e);			
		}
	}

	/**
	 * Implementation for the method Save As of the editor for ddms.
	 * Will be called when the user wants to save the ddms under another name.
	 */
	public void doSaveAs() {
		if (!this.loadOK) {
			return;
		}
		try {
			String source = DDMSourceManager.modelToSource(currDDM);
			// The wizard gets the current object and the generated source, so unsaved edits are
			// carried into the copy.
			SaveAsObjectWizard wizard = new SaveAsObjectWizard(getNaturalObject(), source);			
			WizardDialog dialog = new WizardDialog(getSite().getShell(), wizard);
			
			if (dialog.open() == SaveAsObjectWizard.OK) {
				INaturalObject naturalObject = wizard.getResult();
				// A null result from a confirmed dialog leaves the editor on its old input.
				if (naturalObject != null) {
					setNaturalObject(naturalObject);
					// The header name is taken from the non-empty long name, otherwise from the
					// object name. The source is then regenerated so it carries the new name.
					if (((INaturalSource) naturalObject).getLongName() != null
							&& ((INaturalSource) naturalObject).getLongName().length() > 0) {
						currDDM.getHeader().setName(((INaturalSource) naturalObject).getLongName());
					}
					else {
						currDDM.getHeader().setName(naturalObject.getName());
					}
					source = DDMSourceManager.modelToSource(currDDM);
					
					((INaturalSource) naturalObject).setSource(source);
					naturalObject.save(true);
                    
					// Undo and redo entries for the old DDM are dropped, while the undo context
					// itself is kept for the new input.
					getOperationHistory().dispose(getUndoContext(), true, true, false);
					// setNaturalObject was called first, so the reload in setInput reads the newly
					// saved object rather than recreating the old one.
					setInput(new FileEditorInput(naturalObject.getFile()));
					// the new input's temporary project uploads the new DDM; the old one's would overwrite the old DDM
	                if (getTemporaryProject() != null) {
	                	getTemporaryProject().save(source);
	                }
					getTableViewer().setInput(currDDM);
					getOutlinePage().setModel(currModel);
				}
			}
		} catch (Exception e) {
			NaturalLog.logError(e);			
		}
	}

	/**
	 * Initialize the editor.
	 * 
	 * @param site IEditorSite
	 * @param input IEditorInput
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// setInput loads the model here, before createPartControl runs, so the part creation can
		// rely on currDDM.
		setPartName(input.getName());
		super.setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {

		// The editor is dirty when either the explicit flag or the model root is marked modified.
		// The temporary project can then veto this: it stays dirty only when isSaveAllowed is
		// true.
		boolean isDirty = this.isDirtyFlag || (this.currModel != null && this.currModel.getRoot().isModified());
		if (isDirty && getTemporaryProject() != null) {
			isDirty = getTemporaryProject().isSaveAllowed();
		}
		return isDirty;
	}

	public boolean isSaveAsAllowed() {
		
		return true;
	}

	/**
	 * Create the editor's table viewer, or a read-only listing if the DDM cannot be edited.
	 * 
	 * @param parent Composite
	 */
	public void createPartControl(Composite parent) {
		// no editor creation, if library could not be loaded
		if (!this.loadOK) {
			return;
		}
		if (getEditorInput() instanceof IFileEditorInput) {
			try {
				IFile file = ((IFileEditorInput) getEditorInput()).getFile();
				// Read-only files, a DDM flagged as not editable, and objects that are not Natural
				// sources all get the text listing.
				if (file.isReadOnly() || !editingIsAllowed || !(getNaturalObject() instanceof INaturalSource)) {            	            		
					createListView(parent);
				} else {
					createTable(parent);
				}
			}
			catch (NaturalObjectException e) {
				createListView(parent);
			}
			catch (NaturalLibraryException e) {
				createListView(parent);
			}
			catch (NullPointerException e) {
				assert false;
			}
		} else if (getEditorInput() instanceof IStorageEditorInput) {
			// Non-file storage inputs can only be shown as a listing.
			createListView(parent);
		}	
	}

	/**
	 * Set the Focus on the DDM table.
	 * 
	 */
	public void setFocus() {
		if (!licenseOK) {
			return;
		}
		// no editor creation, if storage could not be loaded
		if (!this.loadOK) {
			return;
		}
		// In listing mode there is no table and nothing receives focus.
		if (getTableViewer() != null && !getTableViewer().getTable().isDisposed()) {
			getTableViewer().getTable().setFocus();
		}
	}
    
	/**
	 * Loads the DDM model from the input, or a text listing of the DDM source
	 * if the input cannot be edited.
	 * 
	 * @param input
	 * 		The Input of the Editor.
	 */
	@Override
	protected void setInput(IEditorInput input) {

		// The base class stores the input first, so getEditorInput already returns the new input
		// for the code below.
		super.setInput(input);
		
		if (!this.licenseOK) {
			return;
		}
		
    	// The new temporary project is only stored at the end of the try block; when loading
    	// throws, the field keeps its previous value.
    	NaturalTemporaryProject temporaryProject = null;
		// The listener is removed before reloading and added again at the end, so it is registered
		// once however often the input changes.
		unhookResourceChangeListener();
		
        try {
        	if (input instanceof IFileEditorInput) {
                
    			file = ((IFileEditorInput) input).getFile();
    			// The file charset is used only when a read-only file is read as a listing.
    			String encoding = file.getCharset();
    			if (file.exists()) {
        			// A temporary project is created for every existing file, including read-only
        			// ones shown as listings.
        			temporaryProject = NaturalTemporaryProject.create(NaturalSource.create(file));
            		if (file.isReadOnly()) {
    					openDDMListing(input, encoding);
    				} else {

    					setPartName(file.getName());

    					if (getNaturalObject() instanceof INaturalSource) {

    						INaturalSource naturalSource = (INaturalSource) getNaturalObject();
							String[] sourceLines = naturalSource.getSourceLines();
							// The header size is passed as a row offset so parsed rows line up
							// with the file's line positions.
							int rowOffset = naturalSource.getHeaderData().getHeaderSize();
							String name = file.getName().substring(0, file.getName().indexOf(DOT_CHAR));
							
							// Detaches the old DDM before replacing it, so its later MODIFIED
							// events can no longer mark this editor dirty.
							unhookPropertyChangeListener(currDDM);
    						currDDM  = (DDM)DDMSourceManager.sourceToModel(sourceLines, rowOffset, name, 
    							new DDMRemoteAccess(getNaturalObject().getNaturalProject()), naturalSource.getNaturalLibrary().getName(), true);
    						currModel   = new DDMModel(currDDM);
    						hookPropertyChangeListener(currDDM);
        						
    						// The library, the project and then the parser are set in this order.
    						// setupNaturalParser reads the library and needs currModel to exist.
    						setNaturalLibrary(getNaturalObject().getNaturalLibrary());
    						setNaturalProject(getNaturalLibrary().getNaturalProject());
    						setupNaturalParser();

    						INaturalProjectParserProperties parserProperties = getNaturalLibrary().getNaturalParserProperties();
    						// Forwards the library's parser-property value to the freshly parsed
    						// DDM.
    						setDc(parserProperties.getDc());	
    						
                    		// A freshly loaded model starts clean, even if parsing touched its
                    		// properties.
                    		currModel.getRoot().setModified(false);
                    		this.setDirtyFlag(false);
        			    	
                    		// The history and the undo context are created once per editor and
                    		// reused across reloads and Save As.
                    		if (getOperationHistory() == null) {
        						setOperationHistory(OperationHistoryFactory.getOperationHistory());
        					}
        			        		
        					if (getUndoContext() == null) {
        						setUndoContext(new UndoContext());
        					}
    					}
    				}
    			}

           	} else if (input instanceof IStorageEditorInput) {
    			// Storage inputs have no charset here, so the platform default is used.
    			openDDMListing(input, null);
            }

        	setTemporaryProject(temporaryProject);
           
        } catch (NaturalObjectException e) {
    		// When the object or library cannot be resolved, the input is shown as a listing
    		// rather than failing.
    		openDDMListing(input, null);
    		
        } catch (NaturalLibraryException e) {
    		openDDMListing(input, null);

    	} catch (Exception e) {
    		String message = e.getMessage();
    		// %n inserts the platform line separator. The text reads "<load error>." followed by a
    		// blank line and "<reason>: <message>.", falling back to the exception's toString when
    		// it has no message.
    		String error = String.format(
    					"%s.%n%n%s: %s.", STR_DDM_LOAD_ERROR, STR_DDM_REASON, //$NON-NLS-1$
    					(message != null ? message : e.toString()));
			MessageDialog.openError(getSite().getShell(), STR_DDM_EDITOR, error); 
				// Marks the load as failed, which disables the editor, unless the check below
				// matches.
				this.loadOK = false;
				NaturalLog.logError(e);
				// On NAT4852 the DDM is opened read-only as a text listing
				if (error.contains("NAT4852")) //$NON-NLS-1$
				{
					// The load counts as usable again, but only for the read-only listing.
					this.editingIsAllowed = false;
					this.loadOK = true;
					openDDMListing(input, null);
				}
            }

        hookResourceChangeListener();
	}

    /**
     * Hook the ResourceChangeListener
     */
    private void hookResourceChangeListener() {
        // Storage inputs have no workspace file, so no listener is added for them. The part name
        // is refreshed to the current file name.
        if (getEditorInput() instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) getEditorInput()).getFile();
            file.getWorkspace().addResourceChangeListener(resourceListener);            
        	setPartName(file.getName());
        }
    }
    
    /**
     * Unhook the ResourceChangeListener
     */
    private void unhookResourceChangeListener() {   
        if (getEditorInput() instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) getEditorInput()).getFile();   
            file.getWorkspace().removeResourceChangeListener(resourceListener);
        }
    }
    
	/**
	 * This method is called to create a table viewer
	 */
	protected void createTable(Composite parent) {
        // The factory builds the table bound to this editor and the current DDM.
        setTableViewer(new DDMTableFactory().getInstance(parent, this, currDDM).getTableViewer());
		// The table becomes the site's selection provider, and the editor listens to page
		// selection so selectionChanged can mirror Field selections from other views.
		getSite().setSelectionProvider(getTableViewer());
		getSite().getPage().addSelectionListener(this);		

	    IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext(DDM_EDITOR_CONTEXT_MENU_ID);
        createContextMenu();
        // The content provider must be set before setInput, or the viewer cannot read the DDM.
        getTableViewer().setContentProvider(new DDMEditorContentProvider());
		getTableViewer().setInput(currDDM);
		// if DDM has children select first
		if (currDDM.hasChildren()) {
			getTableViewer().getTable().select(0);
		}
		
        // Add help context
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getTableViewer().getTable(), "com.zallador.naturalone.natural.doc.core.90015"); //$NON-NLS-1$
	}
	
	private void createListView(Composite parent) {
        // Create query list viewer
        final ListViewer listViewer = new ListViewer(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        // The workbench text font is used so the listing columns line up.
        listViewer.getControl().setFont(JFaceResources.getTextFont());
        
		setDdmListing(new DDMListing(listViewer));
		listViewer.setContentProvider(new DDMListingContentProvider());
        // Shows a copy of the static listing lines that setInput read earlier.
        listViewer.setInput(getDdmSource());
        
		// Keeps the listing font in step when the user changes the text font preference.
		preferenceChangeListener = new IPropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event) 
			{
				String key = event.getProperty();
				if(key.equals(JFaceResources.TEXT_FONT)) 
				{
					listViewer.getControl().setFont(JFaceResources.getTextFont());
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(preferenceChangeListener);
	}
	
	// getter/setter
	/**
	 * Sets the DirtyFlag of the Editor to the defined state.
	 * 
	 * @param isDirty
	 */
	public void setDirtyFlag(boolean isDirty) {
		// The dirty property is fired only on an actual change, so repeated MODIFIED events do not
		// flood listeners.
		if (this.isDirtyFlag != isDirty) {
			this.isDirtyFlag = isDirty;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Set the EditorSite to the defined site.
	 * 
	 * @param site IEditorSite
	 */
	public void setEditorSiteID(IEditorSite site) {
		this.editorSiteID = site;
	}

	/**
	 * Get the defined Editorsite.
	 * 
	 * @return IEditorSite
	 */
	public IEditorSite getEditorSiteID() {
		return this.editorSiteID;
	}

	/**
	 * Get the ddms from the parsed file.
	 * 
	 * @return DDM
	 */
	public DDM getDDM() {
		return currDDM;
	}
	
	/*
	 * Returns the tableViewer of this editor.
	 */
	public TableViewer getTableViewer()
	{
		return tableViewer;
	}
	
	/*
	 * Sets the tableViewer of this editor.
	 */
	private void setTableViewer(TableViewer tableViewer)
	{
		this.tableViewer = tableViewer;
	}

	public static CellEditor getActiveCellEditor()
	{
		return activeCellEditor;
	}

	public static void setActiveCellEditor(CellEditor activeCellEditor)
	{
		DDMEditor.activeCellEditor = activeCellEditor;
	}

	private DDMEditorContentOutlinePage getOutlinePage() {
		return this.outlinePage;
	}
	
	private void setOutlinePage(DDMEditorContentOutlinePage outlinePage) {
		this.outlinePage = outlinePage;
	}

	public static String[] getDdmSource() {
		// Copies the array so callers cannot change the lines shared between editor instances.
		return (DDMEditor.ddmSource != null) ? DDMEditor.ddmSource.clone() : null;
	}
	
	private void setDdmSource(String[] newSource) {
		// Stores a copy so later changes to the caller's array do not leak into the shared
		// listing.
		DDMEditor.ddmSource = (newSource != null) ? newSource.clone() : null;
	}
	
	private DDMListing getDdmListing() {
		return this.ddmListing;
	}
	
	private void setDdmListing(DDMListing ddmListing) {
		this.ddmListing = ddmListing;
	}

	private void setNaturalProject(INaturalProject naturalProject) {
		this.naturalProject = naturalProject;
	}	
    
	public INaturalProject getNaturalProject() {
		return this.naturalProject;
	}
		
	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	public Object getAdapter(Class adapter) {
		// Returns no adapters at all while the license or the load is not valid.
		if (!this.licenseOK) {
			return null;
		}
		// no editor creation, if DDM could not be loaded
		if (!this.loadOK) {
			return null;
		}
		if (IContentOutlinePage.class.equals(adapter)) {
			// editorSiteID starts null, so the first request creates the outline page. It is
			// rebuilt only when the editor site differs from the one recorded.
			if (getEditorSiteID() != getEditorSite()) {
				setOutlinePage(new DDMEditorContentOutlinePage(this));
				setEditorSiteID(getEditorSite());
				getOutlinePage().setModel(currModel);
			}

			return getOutlinePage();
		}

		if (IPropertySheetPage.class.equals(adapter)) {
			// A new tabbed page is created per request; its tabs are looked up through
			// getContributorId.
			return new TabbedPropertySheetPage(this);
		}
		
		if (INaturalObject.class.equals(adapter)) {
			// Returns the cached field without creating it, so this can be null before the object
			// is first needed.
			return this.naturalObject;
		}
		
		// Marker navigation needs a loaded model; without one the request falls through to the
		// base class.
		if (adapter == IGotoMarker.class && currModel != null) {
			return new DDMEditorMarkerNavigation(getTableViewer(), currModel);
		}
		
		return super.getAdapter(adapter);
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// no editor creation, if DDM could not be loaded
		if (!this.loadOK) {
			return;
		}
		// ignore selection in editor
		if (part instanceof DDMEditor) {
			return;
		}
			
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Only Field selections are mirrored. The listener is registered only in createTable,
			// so tableViewer is set when this runs.
			if (ssel.getFirstElement() instanceof Field) {
				tableViewer.setSelection(ssel, true);
			}
		}
		return;
	}

	public String getContributorId() {
		return getSite().getId();
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		// Only MODIFIED events from model objects mark the editor dirty; other property changes
		// are ignored.
		if (property.equals("MODIFIED")) { //$NON-NLS-1$
			if (evt.getSource() instanceof PropertyAwareObject) {
				setDirtyFlag(true);
			}
		}
	}

	private void hookPropertyChangeListener(PropertyAwareObject ddm) {
		if (ddm != null) {
			ddm.addPropertyChangeListener(this);
		}
	}

	private void unhookPropertyChangeListener(PropertyAwareObject ddm) {
		if (ddm != null) {
			ddm.removePropertyChangeListener(this);
		}
	}

	/**
	 * @throws NaturalObjectException 
	 * 
	 */
    private INaturalObject getNaturalObject() throws NaturalObjectException, NaturalLibraryException {
		// Created on first use from the current file input; the cast requires a file editor input,
		// and creation errors propagate to the caller.
		if (this.naturalObject == null) {
			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			this.naturalObject = NaturalObject.create(file);
		}
		return this.naturalObject;
	}
    
	private void setNaturalObject(INaturalObject naturalObject) {
		this.naturalObject = naturalObject;
	}

	/**
	 * @return Returns the naturalLibrary.
	 */
	public INaturalLibrary getNaturalLibrary() {
		return naturalLibrary;
	}
	
	/**
	 * @param naturalLibrary The naturalLibrary to set.
	 */
	public void setNaturalLibrary(INaturalLibrary naturalLibrary) {
		this.naturalLibrary = naturalLibrary;
	}
	
	private NaturalTemporaryProject getTemporaryProject() {  
		return this.temporaryProject;
	}

	private void setTemporaryProject(NaturalTemporaryProject temporaryProject) {  
		// The previous project is released before it is replaced, so each temporary project is
		// released exactly once when it is swapped out or on dispose.
		if(this.temporaryProject  != null) {
			
			this.temporaryProject.release();
		}
        this.temporaryProject  = temporaryProject;    
     }    

	public IOperationHistory getOperationHistory() {
		return operationHistory;
	}
		
	private void setOperationHistory(IOperationHistory operationHistory) {
		this.operationHistory = operationHistory;
	}
	
	public UndoContext getUndoContext() {
		return undoContext;
	}
		
	private void setUndoContext(UndoContext undoContext) {
		this.undoContext = undoContext;
	}
	
	/**
	 * Sets a Natural DDM parser for the library on the DDM model.
	 */
    public void setupNaturalParser() {
		INaturalLibrary naturalLibrary = this.getNaturalLibrary();
        // Without a library, no parser is attached and the model root keeps whatever parser it
        // had.
        if (naturalLibrary != null) {
			INaturalDDMParser naturalParser = new NaturalDDMParser(naturalLibrary);
			currModel.getRoot().setNaturalParser(naturalParser);
		}
	}

	private void setDc(char dc) {
		this.getDDM().setDc(dc);
	}

	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// With remove-all-when-shown, the menu is emptied and rebuilt by fillContextMenu every
		// time it opens.
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				fillContextMenu(m);
			}
		});

		Control control = getTableViewer().getControl();
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
		// Registering under the context id lets other plug-ins contribute entries to this menu.
		getSite().registerContextMenu(DDM_EDITOR_CONTEXT_MENU_ID, menuMgr, getTableViewer());
	}

	private void fillContextMenu(IMenuManager menuMgr) {
		DDMEditorContributor.fillContextMenu(menuMgr);
	}
	
	/**
	 * Reads the source of the input storage as a read-only text listing.
	 */
	private void openDDMListing(IEditorInput input, String charset) {

		InputStream inStream = null;
		BufferedReader inBuffer = null;
		try {
			// File inputs are storage inputs too, so both the read-only file path and storage
			// inputs can be read here.
			IStorage storage = ((IStorageEditorInput) input).getStorage();
			inStream =  storage.getContents();
			inBuffer = new BufferedReader(charset != null ? new InputStreamReader(inStream, charset) : new InputStreamReader(inStream));
			StringBuffer ddmSourceBuffer = new StringBuffer();
			String line;
			while ((line = inBuffer.readLine()) != null) {
				// Lines are rejoined with the system separator and then split again by
				// getSourceLinesFromSource into the listing lines.
				ddmSourceBuffer.append((line + System.getProperty(STR_LINE_SEPARATOR)));
			}

			setDdmSource(NaturalObject.getSourceLinesFromSource(ddmSourceBuffer.toString()));
			setPartName(storage.getName());
			// A listing cannot be edited, so the editor is never dirty after loading one.
			setDirtyFlag(false);

		} catch (IOException e) {
			// do nothing

		} catch (CoreException e) {
			// do nothing

		} finally {
		    try {
				// The stream and the reader are closed separately, and one close failure is logged
				// without hiding the original result.
				if (inStream != null) {
					inStream.close();
				}
				if (inBuffer != null) {
					inBuffer.close();
				}
			} catch (IOException e) {
				NaturalLog.logError(e);
			}
		}
	}

	public boolean isInvalidSource() {
		// Always reports the source as valid.
		return false;
	}

	public void stow() {
		// The temporary project receives the source generated from the current model; a full save
		// follows only when it reports success.
		if(getTemporaryProject().stow(DDMSourceManager.modelToSource(currDDM))) {
			doSave(new NullProgressMonitor());
		}
	}

	public void catalog() {
		
	}
 	
	public void check() {
		
	}

	public String getIntermediateDDMSource() {
        // Returns the current, possibly unsaved, model as source text without writing anything.
        return DDMSourceManager.modelToSource(currDDM);
	}
	
	public ETextDirection getTextDirection() {
		ETextDirection textDirection;
		// A project-specific text direction is used once a project is known; before that the
		// global preference applies.
		if (naturalProject != null) {
			textDirection = naturalProject.getProperties().getGeneralProperties().getTextDirection();
		} else {
			textDirection = NaturalPreferenceContext.getTextDirection();
		}
		return textDirection;
	}
	
	/**
	 * Positioning cursor/selection to a given datafield in the DDM-editor
	 * @param fieldname (name of the datafield)
	 */
	public void positionToDDMField (String fieldname) {
		// Does nothing in listing mode or before a model is loaded, since navigation needs both
		// the table and the model.
		if (currModel != null && tableViewer != null) {
			DDMEditorFieldNavigation ddmEditorFieldNavigation = new DDMEditorFieldNavigation(tableViewer, currModel); 
			ddmEditorFieldNavigation.positionToDDMField(fieldname);
		}
	}
}
