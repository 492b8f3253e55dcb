/*
 * Finds the declaration of the identifier at the cursor in a Natural source editor and selects it,
 * opening another Natural object when the declaration lives there. isEnabled clears the state left
 * by the last call, resolves the active page, part and editor, and stores the selection. For
 * sources that are not copycode it also computes the declaration there, and execute later reuses
 * it. For copycode, openDeclaration first walks the callers up to a program-like container and
 * reparses that container to find the definition, falling back to the copycode's own text.
 * retrieveExternalNaturalObject then resolves or downloads the target object, which is opened on
 * the display thread, so isEnabled must run before execute.
 */
package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider;
import com.zallador.naturalone.natural.common.builder.external.NaturalBuilderStatics;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.parser.internal.EParser;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.ide.handlers.external.OpenNaturalObjectHandler;
import com.zallador.naturalone.natural.ide.main.internal.INaturalDDMEditor;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayer;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayerDefinition;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.sourceeditor.editor.INaturalDeclaration;
import com.zallador.naturalone.natural.sourceeditor.editor.NaturalDeclaration;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturaDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * <pre>
 * Open Handler.
 * Opens selected Natural objects
 * and positions to the definition of the under cursor variable.
 * </pre>
 *
 */
public class OpenHandler extends OpenNaturalObjectHandler
{
	/** the part */
	private IWorkbenchPart 	 part;
	/** the page */
	private IWorkbenchPage 	 page;
	/** the editor in which the handler was invoked */
	private NaturalSourceEditor 	 currentEditor;
	/** the editor opened */
	private NaturalSourceEditor 	 externalEditor;
    /** the current or an external Natural Object */
    private INaturalObject 	 naturalObject;
    /** a Natural Declaration */
	private INaturalDeclaration declaration;
	/** the type of the current Natural object */
	private ENaturalObjectType type;
	/** the selection in the copy code */
	private ISelection selectionCopyCode;
	/** the container of the copy code */
	private INaturalObject copyCodeContainer;
	/**
	 * is this a valid copy code container
	 * @param current is a particular Natural Object
	 * @return true if a valid copy code container else false
	 */
	private boolean validContainer(INaturalObject current)
    {
    	// Only these types are accepted as the container of a copycode; any other caller, such as
    	// a copycode that includes this one, is searched further up through its own callers.
    	return current.getType() == ENaturalObjectType.DIALOG || current.getType() == ENaturalObjectType.FUNCTION ||
    			current.getType() == ENaturalObjectType.HELPROUTINE  || current.getType() == ENaturalObjectType.MAP ||
    			current.getType() == ENaturalObjectType.PROGRAM || current.getType() == ENaturalObjectType.SUBPROGRAM ||
    			current.getType() == ENaturalObjectType.SUBROUTINE;
    }
	
	/**
	 * parse the copy code container
	 * @param iNaturalObject the copy code container
	 */
	private void parseCopyCodeContainer(INaturalObject iNaturalObject)
	{
	    // Declared outside the try so that uninstall after the try can reach the parser.
	    IParser parser = null;
		try 
		{
			INaturalSource naturalSource = (INaturalSource)iNaturalObject;
	        Parser.Builder parserBuilder = Parser.getBuilder(naturalSource, EnumSet.of(EParser.CONSOLE, EParser.TOKENS, EParser.MESSAGES));
	        parser = parserBuilder.build();
	        // The installed object provider lets the parser resolve references of the container;
	        // it is removed again by uninstall at the end.
	        parser.install(NaturalBuilder.createObjectProviderX(naturalSource));
			// The offset is taken from the selection stored by isEnabled, so it is a position in
			// the copycode text, not in the container.
			int sourceOffsetOfCopyCode = ((ITextSelection)selectionCopyCode).getOffset();			
			// The tokens come from the copycode editor itself, after its running parse has
			// finished.
			ArrayList<ITokenForEditor> tokenListOfCopyCode = getTokenListCopyCode(currentEditor);
			
			// Looks up the identifier at the offset in the copycode tokens; the returned layer
			// tells whether it is a data or an internal subroutine reference, and null means no
			// identifier was found, which leaves declaration null.
			INaturalASTLayer naturalASTLayer = parser.getNaturalParser().getIdentifierInfo(sourceOffsetOfCopyCode, tokenListOfCopyCode);
			
            if (naturalASTLayer != null)
            { 
    	    	INaturalASTRootNode naturalASTRootNode = null;
    	    	
                // 1 = data definition, 2 = internal subroutine definition
                switch (naturalASTLayer.getIdentifierferenceType()) 
                {
    		        // No break here: a data reference only adds the stop-at-end-of-data-definition
    		        // option and then falls through to the shared parse below.
    		        case INaturalASTLayer.IDENTIFIER_REFERENCE_DATA:
    		        	parser.getNaturalParser().setTerminateAtEndDataDefinition(true);
    		        case INaturalASTLayer.IDENTIFIER_REFERENCE_SUBROUTINE:
    		        {    			        	
    		        	// The subroutine name is the image of the token at the layer's index, and
    		        	// parsing stops at that subroutine's definition.
    		        	if (naturalASTLayer.getIdentifierferenceType() == INaturalASTLayer.IDENTIFIER_REFERENCE_SUBROUTINE)
    		        	{
    		                ITokenForEditor subroutineToken = naturalASTLayer.getTokenListOfCopycode().get(naturalASTLayer.getIndexTokenList());
    		                parser.getNaturalParser().setTerminateAtInternalSubroutineDefinition(subroutineToken.getImage());
    		        	}
    		        	// The container is parsed from its file content, with optimization
    		        	// switched off, and the resulting AST root feeds the second switch.
    		        	String containerSource = naturalSource.readFromFile();
    		        	parser.getNaturalParser().setEParserOptimize(INaturalParserInternal.EParserOptimize.OFF);
    			        parser.parse(containerSource, null);    		                            
        		    	naturalASTRootNode = (INaturalASTRootNode)parser.getNaturalASTRoot();
        		    	break;
    		        }
                }            
                // The definition is taken from the AST of the container; any other reference type
                // leaves declaration unchanged.
                switch (naturalASTLayer.getIdentifierferenceType()) 
                {
			        case INaturalASTLayer.IDENTIFIER_REFERENCE_DATA:
			        {
			        	INaturalASTLayerDefinition naturalASTLayerDefinition = naturalASTLayer.naturalASTGetDataDefinition(naturalASTRootNode);
			        	
		    		    if (naturalASTLayerDefinition != null)
		    		    {
		    			    // A missing definition leaves declaration null, and openDeclaration
		    			    // then falls back to the copycode's own text.
		    			    declaration = new NaturalDeclaration(naturalASTLayerDefinition.getObjectType(),
		    			    									 naturalASTLayerDefinition.getSourceName(),
		    					                                 naturalASTLayerDefinition.getSelectedOffset(),
		    					                                 naturalASTLayerDefinition.getSelectedLength(),
		    					                                 naturalASTLayerDefinition.getDefinedOffset(),
		    					                                 naturalASTLayerDefinition.getDefinedLength());  
		    		    }	
                        break;
		               }
			        case INaturalASTLayer.IDENTIFIER_REFERENCE_SUBROUTINE:
			        {
	    				INaturalASTLayerDefinition naturalASTLayerDefinition = naturalASTLayer.naturalASTGetInternalSubroutineDefinition(naturalASTRootNode);
	    				
	    			    if (naturalASTLayerDefinition != null)
	    			    {
	    				    declaration = new NaturalDeclaration(naturalASTLayerDefinition.getObjectType(),
	    				    						             naturalASTLayerDefinition.getSourceName(),
	    			                                             naturalASTLayerDefinition.getSelectedOffset(),
	    			                                             naturalASTLayerDefinition.getSelectedLength(),
	    			                                             naturalASTLayerDefinition.getDefinedOffset(),
	    			                                             naturalASTLayerDefinition.getDefinedLength());
	    			    }
                    break;
                   }
                }
            }				  
	    }
		catch (ConnectionException | NaturalObjectException | IOException e) 
		{
			// Connection, object and I/O errors are only printed, so declaration stays null and
			// the fallback in openDeclaration applies.
			e.printStackTrace();
		}
        parser.uninstall();
	}
	
	/**
	 * setup the copy code declaration
	 */
	private void setupCopyCodeDeclaration()
	{
		try 
		{
			// The builder object of the current copycode supplies the objects that include it,
			// which are searched for a container.
			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(getNaturalObject());
		    getCopycodeContainer(naturalBuilderObject.getCallers());
		    if (copyCodeContainer != null)
		    {
			    parseCopyCodeContainer(copyCodeContainer);
		    }
		} 
		catch (NaturalObjectException e) 
		{
			e.printStackTrace();
		}			
	}

    /**
     * get the copycode container
     * @param callers containers calling this copycode
     */
	private void getCopycodeContainer(INaturalObject[] callers)
	{
		// An empty caller array leaves copyCodeContainer unchanged, so a copycode with no callers
		// has no container.
		if (callers.length > 0)
		{
            // Arrays.asList wraps the callers array, so sorting the list also reorders that array.
            List<INaturalObject> naturalObjects = Arrays.asList(callers);
            // Sorting by the objects' own compareTo fixes the search order, so the same container
            // is picked on each call when several callers qualify.
            Collections.sort(naturalObjects, new Comparator<INaturalObject>()
            {
				@Override
				public int compare(INaturalObject o1, INaturalObject o2) {
					return o1.compareTo(o2);
				}
            	
            });
            // Depth first: the first valid container in sorted order wins, and a non-container
            // caller is searched through its own callers before moving on to the next sibling.
            for (INaturalObject current : naturalObjects)
	    	{
		        if (validContainer(current))
		        {
		    	   copyCodeContainer = current;
		    	   break;
		        }
		        else
		        {
		            try 
		            {
		            	NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(current);
		            	getCopycodeContainer(naturalBuilderObject.getCallers());
		            	// A container found in the recursive call ends the search at this level as
		            	// well.
		            	if (copyCodeContainer != null)
		            	{
		            		break;
		            	}
		            } 
		            catch (NaturalObjectException e) 
		            {
	  				    // A caller whose builder object cannot be obtained is skipped and the
	  				    // search continues with the next one.
	  				    e.printStackTrace();
		            }
		        }
	    	}
		}
	}
	
	/**
	 * open declaration (external or local)
	 */
	private void openDeclaration()
	{
	    // For copycode, isEnabled computed no declaration, so it is built here from the container
	    // or, failing that, from the copycode's own text.
	    if (getNaturalObjectType() == ENaturalObjectType.COPYCODE)
	    {
	    	setupCopyCodeDeclaration();
	    	
	    	if (declaration == null)
	    	{
	    		int selectionOffet = ((ITextSelection)selectionCopyCode).getOffset();
	    	    declaration = getNaturalDeclaration(selectionOffet);
	    	    // Cleared so that retrieveExternalNaturalObject does not substitute the
	    	    // container's name for a declaration found in the copycode itself.
	    	    copyCodeContainer = null;
	    	}
	    }
		// Captured as finals so that the runnable below can use them.
		final IRegion declaredRegion = declaration != null ? declaration.getDeclaredRegion() : null;
		final IRegion selectedRegion = declaration != null ? declaration.getSelectedRegion() : null;
		
	    if (declaration != null)
	    {
			retrieveExternalNaturalObject();
			
		    // When no external name applies, naturalObject still holds the object cached by
		    // getNaturalObject, so the editor's own file is opened and the declared region
		    // selected.
		    if (naturalObject != null)
		    {
			    final IFile file = naturalObject.getFile();
			    
				// syncExec runs the editor work on the display thread and waits until it
				// completes.
				part.getSite().getShell().getDisplay().syncExec(        		        	
			        		new Runnable()
			        		{
			        			@Override
			        			public void run() 
			        			{
								    try 
								    {
								    	// IDE.openEditor activates an editor already open on the
								    	// file or opens a new one.
								    	IEditorPart editorPart = IDE.openEditor(part.getSite().getPage(), file, true);
					    	            if (editorPart instanceof NaturalSourceEditor)
								    	{
								    		externalEditor = (NaturalSourceEditor)editorPart;
								    		if (declaredRegion != null)
								    		{																					    		     							    							    			 
								                externalEditor.setSelection(false, declaredRegion.getOffset(), declaredRegion.getLength());
								    		}
								    		else
								    		{
								    		    // Without a declared region, it waits for the
								    		    // reconciler so the parsing unit has a result, then
								    		    // places the caret with length 0 at the object's
								    		    // open position.
								    		    externalEditor.waitUntilReconcilerHasFinished(INaturalSourceEditor.NO_RECONCILER_WAIT_TIMEOUT);
								    	        IRegion objectOpenSelection = getObjectOpenSelection(externalEditor);
								    	    	
								    	    	if (objectOpenSelection != null)
								    	    	{
								                    externalEditor.setSelection(false, objectOpenSelection.getOffset(), 0);
								    	    	}
								    		}								    		
								    	}	
					    	            // A DDM editor is positioned by the declaration's field
					    	            // name instead of by a region.
					    	            if (editorPart instanceof INaturalDDMEditor)
					    	            {
					    	        	    INaturalDDMEditor ddmEditor = (INaturalDDMEditor)editorPart;					    	       
					    	        	    String ddmFieldName = declaration.getDdmFieldName();
					    	        	    ddmEditor.positionToDDMField(ddmFieldName);					    	        	    
					    	            }			    	                    
								    } 
								    catch (CoreException e) 
								    {
								        NaturalLog.logError(e);
								    }
			        			}    		
			        		});		        		
               
		    }      	    
	    }
	    else
	    {
	        if (declaredRegion != null)
	        {
		        currentEditor.setSelection(false, selectedRegion.getOffset(), selectedRegion.getLength());
		        currentEditor.setNavigationHistory();
		        currentEditor.setSelection(false, declaredRegion.getOffset(), declaredRegion.getLength());
		        currentEditor.setNavigationHistory();		        
	        }
	    }
	}
		
	/**
	 * retrieve the Natural Object
	 */
	protected void retrieveExternalNaturalObject()
    {
	    // Relies on declaration being non-null, which openDeclaration checks before calling.
	    ENaturalObjectType objectType = declaration.getObjectType();
        String externalObject = declaration.getExternalObject();
        
        if (getNaturalObjectType() == ENaturalObjectType.COPYCODE)
        {
        	// In a copycode, a declaration without an external name is resolved to the container's
        	// name, so the container where the definition was found is opened.
        	if ((copyCodeContainer != null) && (externalObject == null))
        	{
             externalObject = copyCodeContainer.getName();
        	}
        }
        
    	if (externalObject != null)
    	{	
    	    IDocumentProvider documentProvider = currentEditor.getDocumentProvider();			 
            
            if (documentProvider instanceof INaturaDocumentProvider)
            { 
                INaturaDocumentProvider naturalDocumentProvider = (INaturaDocumentProvider)documentProvider;
            
                if (naturalDocumentProvider != null)
                {
                	// The current editor's object is loaded first only to obtain its project and
                	// library for the lookup.
                	naturalObject = naturalDocumentProvider.getNaturalObject(currentEditor.getEditorInput());
                }
            }
           
            if (naturalObject == null)
            {
            	// Returning here leaves naturalObject null, so openDeclaration opens nothing.
            	return;
            }
  
        	INaturalProject naturalProject = naturalObject.getNaturalProject();
            INaturalLibrary naturalLibrary = naturalObject.getNaturalLibrary();
            
            INaturalBuilderObjectProvider objectProvider = NaturalBuilderStatics.createObjectProvider(naturalObject.getNaturalLibrary());
            
            // Object types with long names are looked up by long name, others by their short name.
            if (objectType.hasLongName())
            {	
            	naturalObject = objectProvider.getNaturalObjectByLongName(externalObject, objectType);
            }
            else
            {
            	naturalObject = objectProvider.getNaturalObject(externalObject, objectType);
            }

            // An object missing from the library is downloaded from the server, and
            // resetConnection in the finally block runs even if the download throws.
            if (naturalObject == null)
            {
    		    try
    		    {
    		        naturalObject = downloadNaturalObject(naturalProject, naturalLibrary, externalObject, objectType, false);
    	        }	    
    		    finally
    		    {
    			    resetConnection();
    		    }
            }
    	 }
    }
	
	/**
	 * get the Natural Declaration
	 * @param offset offset of the word
	 * @return the natural declaration
	 */
	private INaturalDeclaration getNaturalDeclaration(int offset)
	{
	    // The parsing unit is an adapter of the editor's viewer configuration and gets the full
	    // document text with the offset; it returns null when nothing is declared there.
	    INaturalParsingUnit unit = (INaturalParsingUnit)currentEditor.getNaturalSourceViewerConfiguration().getAdapter(INaturalParsingUnit.class);	    
	    
        String source = currentEditor.getDocumentProvider().getDocument(currentEditor.getEditorInput()).get();
        
        INaturalDeclaration naturalDeclaration = unit.getDeclaration(source, offset);
	    
		return naturalDeclaration;
	}
	
	/**
	 * get the object open selection (used in case of no open region)
	 * @param editor the editor
	 * @return the selection region for the opened object
	 */
	private IRegion getObjectOpenSelection(NaturalSourceEditor editor)
	{
	    // Used only after the reconciler has finished, so the unit reflects the opened source.
	    INaturalParsingUnit unit = (INaturalParsingUnit)editor.getNaturalSourceViewerConfiguration().getAdapter(INaturalParsingUnit.class);	    	    
		return unit.getObjectOpenSelection();
	}
	
	/**
	 * get the Token List
	 * @param editor the editor
	 * @return the token list
	 */
	private ArrayList<ITokenForEditor> getTokenListCopyCode(NaturalSourceEditor editor)
	{
	   	// Polls every 10 ms until the editor's parse has ended, so the token list is complete; an
	   	// interruption is logged and the wait continues.
	   	while (editor.isParsing())
    	{
			try 
			{
				Thread.sleep(10);
			} 
			catch (InterruptedException e) 
			{
				NaturalLog.logError(e);
			}    		
    	}
		INaturalParsingUnit unit = (INaturalParsingUnit)editor.getNaturalSourceViewerConfiguration().getAdapter(INaturalParsingUnit.class);
		
		// The cast to NaturalParsingUnit is needed to reach the IParser adapter that holds the
		// token provider.
		IParser parser = (IParser)((NaturalParsingUnit)unit).getAdapter(IParser.class);
		return parser.getTokenProvider().getTokens();
	}

	/**
	 * get the Natural object type 
	 * @return the Natural object type
	 */
	private ENaturalObjectType getNaturalObjectType()
	{
	    // The type is cached until isEnabled resets it; it becomes ANY when no Natural object can
	    // be resolved for the editor.
	    if(type == null)
	    {
	        type = ENaturalObjectType.ANY;

	        if(getNaturalObject() != null)
	        {
	        	type = getNaturalObject().getType();
	        }
	    }

	    return type;
	}
	
	/**
	 * get the Natural Object
	 * @return the Natural Object
	 */
    private INaturalObject getNaturalObject()
    {
        // Cached until isEnabled resets it; it stays null when the document provider is not an
        // INaturaDocumentProvider.
        if(naturalObject == null)
        {
        	IDocumentProvider documentProvider = currentEditor.getDocumentProvider();

            if (documentProvider instanceof INaturaDocumentProvider)
            {
                INaturaDocumentProvider naturalDocumentProvider = (INaturaDocumentProvider)documentProvider;

                if(naturalDocumentProvider != null)
                {
                	IFile fileOfPart = currentEditor.getEditorInput().getAdapter(IFile.class);
                	
                	// The object is resolved through the builder of the project that owns the
                	// editor's file.
                	INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(fileOfPart.getProject());
            	
                	naturalObject = builder.getNaturalObject(fileOfPart);
                }
            }
        }

        return naturalObject;
    }
    
    @Override
	protected boolean isEnabled(ISelection selection) 
    {	
        boolean isEnabled = true;
        
        // All per-invocation state is cleared so that nothing from an earlier selection or editor
        // is reused by execute.
        copyCodeContainer = null;
        naturalObject = null;
        type = null;
        declaration = null;
        
        // Stored for copycode handling in execute, which reads its offset.
        selectionCopyCode = selection;
        
        IWorkbenchWindow workbenchWindow =  PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        
        if (workbenchWindow == null)
        {
        	return false;
        }
        
        page = workbenchWindow.getActivePage();
        
        if (page == null)
        {
        	return false;
        }
        
        part = page.getActivePart();
        
        if (!(part instanceof IAdaptable))
        {
        	return false;
        }
        
        currentEditor = ((IAdaptable)part).getAdapter(NaturalSourceEditor.class);

        if (currentEditor == null)
        {
        	return false;
        }
        
    	// A selection that is not a text selection keeps the handler enabled.
    	if (selection instanceof ITextSelection)
    	{ 
    		// Copycode is enabled without a declaration, which is resolved later in execute; other
    		// sources are enabled only when a declaration is found at the offset.
    		if (getNaturalObjectType() != ENaturalObjectType.COPYCODE)
    		{
    		    declaration = getNaturalDeclaration(((ITextSelection)selection).getOffset());
    		    isEnabled = (declaration != null);
    		}
    	}
    	return isEnabled;
	}
    
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		// Depends on the fields set by isEnabled for the same selection.
		openDeclaration();
		return null;
	}
}
