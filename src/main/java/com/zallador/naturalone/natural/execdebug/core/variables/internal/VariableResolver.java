package com.zallador.naturalone.natural.execdebug.core.variables.internal;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainer;
import com.zallador.natural.devenv.services.debug.variables.AbstractVariableResolver;
import com.zallador.natural.devenv.services.debug.variables.IParseExpressionResult;
import com.zallador.natural.devenv.services.debug.variables.VariableDescriptor;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.execdebug.core.model.NatWatchExpressionResult;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugValue;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.ide.editor.internal.EditorTools;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinition;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionGroup;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionView;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataSection;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDefineDataStatement;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayer;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayerOperandPosition;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVariableLookupResult;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVariableReferenceLookupResult;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTLayerFactory;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.external.NaturalParsedSourceFactory;
import com.zallador.naturalone.natural.parser.internal.IArrayInfo;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

public class VariableResolver extends AbstractVariableResolver{
	
	/** The one and only instance for this Class. */
	private static VariableResolver INSTANCE = null;
	
	 /**
	  * The single instance is created lazily on the first call and reused afterwards.
	  */
	 public static VariableResolver getInstance()
	    {
	        if (INSTANCE == null)
	        {
	            INSTANCE = new VariableResolver();
	        }
	        return INSTANCE;
	    }
	 
	    /**
	     * Looks up a variable used as an array index and returns its integer value. Only formats
	     * 1, 2 and 3 with precision 0 and a non-expandable value are accepted. lastError is set to
	     * -1 when the variable is not found and to -2 when its type is not accepted. 0 is returned
	     * both for the value zero and for every failure, so lastError is what tells them apart.
	     */
	    protected int getIndexValue(IPalTypeDbgStackFrame dbgStackFrame, String variable) throws Exception {
	        NatDebugVariable natVariable = null;
	        NatDebugValue natValue = null;

	        lastError = 0;
	        natVariable =
	            (NatDebugVariable) lookupVariable(variable, NatDebugThread.LOOKUP_VAR_FLAGS_NONE, dbgStackFrame);
	        
	        if (natVariable != null) {
	            natValue = (NatDebugValue) natVariable.getValue();
	            IPalTypeDbgSyt syt = natVariable.getSyt();

	            if (syt.getFormat() != 3
	                && syt.getFormat() != 1
	                && syt.getFormat() != 2) {
	                lastError = -2;
	            }
	            else if (syt.getPrecision() != 0) {
	                lastError = -2;
	            }
	            else if (natValue.isExpandable()) {
	                lastError = -2;
	            }

	            // The looked-up variable's observer is released as soon as the checks are done,
	            // whether or not it qualified.
	            natVariable.deleteObserver(true);
	        }
	        else {
	            lastError = -1;
	        }

	        if (lastError == 0 ) {
	        	try {
	                String valueString = natValue.getValueString();
	            	// Only trailing whitespace is removed, so "12   " yields 12. Leading blanks or
	            	// any non-numeric text throw, and the catch below turns that into 0.
	            	return Integer.valueOf(valueString.stripTrailing()).intValue();
	        	}
	        	catch (Exception r)
	        	{
	        		return 0;
	        	}
	            	
	        }
	        return 0;
	    }

	    /**
	     * The following adapters cast the untyped objects from the base class to NatDebugVariable
	     * or NatDebugValue. Passing any other type throws ClassCastException.
	     */
	    protected IPalTypeDbgSyt getSytfromObject(Object variable)
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	return natVariable.getSyt();
	    }
	    protected IPalTypeDbgVarDesc getVarDescfromObject(Object variable)
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	return natVariable.getVardesc();
	    }
	    
	    protected IPalTypeDbgVarContainer getVarContainerfromObject(Object variable)
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	return natVariable.getContainer().getPalContainer();
	    }
	    
	    protected void clearVariable(Object variable,boolean action) throws Exception
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	natVariable.deleteObserver(action);
	    }
	    
	    protected boolean isMaterialized(Object natValue)
	    {
	    	NatDebugValue debugValue = (NatDebugValue) natValue;
	    	return debugValue.isMaterialized();
	    }
	    
	    protected String getNamefromObject(Object variable) throws Exception
	    {
	        NatDebugVariable natVariable = (NatDebugVariable) variable;
	        return natVariable.getName();
	    }
	    
	    protected void setIndices(Object natValue, IPalIndices indices)
	    {
	    	NatDebugValue debugValue = (NatDebugValue) natValue;
	    	debugValue.getVardesc().setIndices(indices);
	    }
	    
	    protected boolean hasVariableIndices(Object variable)
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	return natVariable.hasVariableIndices();
	    	
	    }
	    
	    protected IPalIndices getIndices(Object variable)
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	return natVariable.getVardesc().getIndices();
	    	
	    }

	    protected Object getVarValuefromObject(Object variable) throws Exception
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	return natVariable.getValue();
	    }

	    protected boolean isValueOf(Object variable,Object exprVariable,boolean checkVariable,boolean checkValueChunk) throws Exception
	    {
	    	NatDebugVariable natVariable = (NatDebugVariable) variable;
	    	NatDebugValue debugValue = (NatDebugValue)natVariable.getValue();
	    	
	    	return debugValue.isValueOf((NatDebugVariable)exprVariable,checkVariable,checkValueChunk);
	    }
	    
	    protected Object createExprResult(String expression,Object debugValue, String[] errors, Exception exception) 
	    {
	    	NatWatchExpressionResult result = new NatWatchExpressionResult(expression,
		    		(IValue)debugValue,
		    		errors,
		    		exception);
	    	
	    	return result;
	    	
	    }
	    
	   protected void outputStatus(Object inDebugTarget,String msg)
	   {
		   NatDebugTarget debugTarget = (NatDebugTarget) inDebugTarget;
		   debugTarget.outputStatusline(msg);
	   }

	    
	    /**
	     * Get an expression for watching the variable under the cursor.
	     * @param workbenchWindow The {@link IWorkbenchWindow} for this plugin.
	     * @return the variable for watching.
	     */
	   public final String getWatchVariable(IWorkbenchWindow workbenchWindow) {
		    // A null selection makes the overload read the editor's current selection. Flags 0
		    // rejects nothing.
		    return getWatchVariable(workbenchWindow,
	                null, // textSelection
	                0); // optionFlags
	    }

	    /**
	     * Get the {@link VariableDescriptor} for the currently selected variable under the cursor.
	     * 
	     * @param workbenchWindow
	     * @return The corresponding {@link VariableDescriptor} or {@code null} if no variable under cursor.
	     */
	   public final VariableDescriptor getVariableDescriptor(IWorkbenchWindow workbenchWindow) {
		      return getVariableDescriptor(workbenchWindow,
	                  null, // textSelection
	                  0); // optionFlags
	    }
	    
	    /**
	     * Get an expression for watching the variable under the cursor.
	     * @param workbenchWindow The {@link IWorkbenchWindow} for this plugin.
	     * @param selection The current text selection. Derived from the selection provider if {@code null}.
	     *        If the selection spans several characters, its last character is used.
	     * @param flags Bit 1 rejects array elements, bit 2 rejects groups, bit 4 rejects ranges.
	     * @return the variable for watching.
	     */

	   public final String getWatchVariable(IWorkbenchWindow workbenchWindow,
	            TextSelection selection,
	            int flags) {
		    String variableName = null;
		    VariableDescriptor vd = getVariableDescriptor(workbenchWindow, selection, flags);
		    if (vd == null) {
		    	return null;
		    }
		    variableName = vd.getFullName();
		    return variableName;
	   }

	    /**
	     * Resolves the variable at the cursor in the active Natural source editor. Null is
	     * returned when there is no such editor, no text selection, the editor is still parsing,
	     * no parsing unit is available, no symbol is at the offset, or the flags reject what was
	     * found.
	     */
	    public final VariableDescriptor getVariableDescriptor(
	              IWorkbenchWindow workbenchWindow,
	              TextSelection selection,
	              int flags) {
	    	
	    	
	    	VariableDescriptor variableDescriptor = null;
	    	
             TextSelection textSelection = selection;

	        // Get the source editor.
	        NaturalSourceEditor naturalSourceEditor = getNaturalSourceEditor(workbenchWindow);
	        if (naturalSourceEditor == null) {
	            return null;
	        }
	        // Get the text selection if caller didn't provide any.
	        if (textSelection == null) {
	            ISelection sel = naturalSourceEditor.getSelectionProvider().getSelection();
	            if (sel instanceof TextSelection)
	                textSelection = (TextSelection) sel;
	            if (textSelection == null) {
	                return null;
	            }
	        }
	        // Determine the offset of the last selected character.
	        int textOffset;
	        // With a selection, the last selected character is used. For example, offset 10 with
	        // length 4 gives offset 13.
	        if (textSelection.getLength() > 0) {
	            textOffset = textSelection.getOffset() + textSelection.getLength() - 1;
	        }
	        else {
	            textOffset = textSelection.getOffset();
	        }
	        // Use a semi-private API call to get the parsing unit.
	        if (naturalSourceEditor.isParsing()) {
	            return null;
	        }
	        INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) naturalSourceEditor.getAdapter(INaturalParsingUnit.class);
	        if (naturalParsingUnit == null) {
	            return null;
	        }
	        INaturalASTLayer astLayer =
	          NaturalASTLayerFactory.create();
	        INaturalASTVariableLookupResult lookupResult =
	          astLayer.getNaturalASTVariableLookupResult(
	            (INaturalASTRootNode) naturalParsingUnit.getNaturalASTRoot(), textOffset);
	        if (lookupResult.getSymbolNode() != null) {
	            if (lookupResult.getSymbolNode().isGroup()) {
	                // Groups are rejected with bit 2 before the reference and definition branches,
	                // so this applies to both.
	                if ((flags & 2) == 2) {
	                    return null; // Groups are not permitted.
	                }
	            }
	            if (lookupResult.getVariableLookupResultType()
	              == INaturalASTVariableLookupResult.EVariableLookupResultType.REFERENCE) {
	                INaturalASTLayerOperandPosition operandPosition =
	                  ((INaturalASTVariableReferenceLookupResult) lookupResult)
	                    .getOperandPosition();
	                // Bit 1 rejects indexed elements only when the cursor is not on the qualifier
	                // token. On the qualifier, the group itself is meant.
	                if ((flags & 1) == 1 &&
	                        !operandPosition.isPositionedOnQualifierToken()	&&
	                        operandPosition.hasVariableIndex()) {
	                    return null; // Elements are not permitted.
	                }

	                if(operandPosition.getOperandNode() == null )
	                	return null;
	                
	                INaturalASTReferenceNode referenceNode =
	                        operandPosition.getOperandNode().getReference();
	                if (referenceNode != null) {

	                    // fullName is the operand's source text as written, including qualifier
	                    // and indices. It is also the expression evaluated in the debugger below.
	                    String fullName = operandPosition.toSource();
	                    String varName = referenceNode.getSymbol();
	                    boolean onQualifierGroup = operandPosition.isPositionedOnQualifierToken();
	                    
	                    String group = null;
	                    // The group is set only when the reference carries a qualifier. Otherwise
	                    // it stays null.
	                    if (operandPosition.getOperandNode().getQualifierReference() != null) {
	                        INaturalASTReferenceNode qualifierReferenceNode = operandPosition.getOperandNode().getQualifierReference();
	                        group = qualifierReferenceNode.getSymbol();
	                    }

	                    variableDescriptor = new VariableDescriptor(fullName, varName, group);
	                    variableDescriptor.setPositionedOnQualifierToken(onQualifierGroup);
	                    
	                    // Is the reference an array?
	                    IArrayInfo arrayInfo = referenceNode.getArrayInfo();
	                    // When arrayInfo is null, no branch below returns, and the descriptor is
	                    // returned at the end of the method. When referenceNode is null, the
	                    // result is null.
	                    if (arrayInfo != null) {
	                        boolean isArray = arrayInfo.isArray();
	                        variableDescriptor.setIsArray(isArray);
	                        if (isArray) {
	                            variableDescriptor.setArrayIndexString(arrayInfo.getDimensionsString());
	                            int arrayDimension = arrayInfo.getDimensionDefinition().getDimension();
	                            variableDescriptor.setArrayDimension(arrayDimension);
	                            // isSimpleConstantReference stays true only while every dimension
	                            // so far has a simple constant lower bound equal to its upper
	                            // bound. Once it turns false it stays false. For example, #A(2,3)
	                            // yields [2,3], while #A(#I) or #A(1:5) does not qualify.
	                            boolean isSimpleConstantReference = true;
	                            ArrayList<Integer> arrayIndexList = new ArrayList<Integer>();	                            
	                            ArrayList<String> arrayIndexExpressionList = new ArrayList<String>();
	                            for (int i = 0; i < arrayDimension; i++) {
	                                IDimensionReference dimensionReference =
	                                        arrayInfo.getDimensionReference().getDimensionList().get(i);
	                                INaturalASTOperandNode operandNode = dimensionReference.getLowerBoundOperandNode();
	                                if (operandNode != null) {
	                                    isSimpleConstantReference = isSimpleConstantReference 
	                                            && operandNode.getReference() instanceof INaturalASTSimpleConstantReferenceNode
	                                            && dimensionReference.getLowerBound() == dimensionReference.getUpperBound();
	                                }
	                                else {
	                                    isSimpleConstantReference = false;
	                                }
	                                // Indices are collected only while the flag still holds, so
	                                // after the first non-constant dimension arrayIndexList is
	                                // incomplete. That is why it is stored only when every
	                                // dimension qualified.
	                                if (isSimpleConstantReference) {
	                                    arrayIndexList.add(dimensionReference.getLowerBound());
	                                }
	                                // The expression list always gets one entry per dimension,
	                                // constant or not, so its size equals arrayDimension.
	                                arrayIndexExpressionList.add(dimensionReference.getLowerBoundString());
	                            }
	                            variableDescriptor.setArrayIndexExpressionList(arrayIndexExpressionList);
	                            variableDescriptor.setSimpleConstantReference(isSimpleConstantReference);
	                            if (isSimpleConstantReference) {
	                                variableDescriptor.setArrayIndexList(arrayIndexList);
	                            }
	                            else {
	                                // The indices are not constant, so they are evaluated in the
	                                // active debug session instead. The descriptor is marked as
	                                // resolved only if every dimension evaluates to a single
	                                // index.
	                                boolean resolveError = false;
	                                NatDebugThread naturalThread = null;
	                                IStackFrame activeStackFrame = null;
	                                IPalTypeDbgStackFrame palTypeDbgStackFrame = null;
	                                try {
	                                    // Get current thread.
	                                    naturalThread = NatDebugThread.getActiveThread();
	                                    boolean isMainframe = false;
	                                    if (naturalThread != null) {
	                                        activeStackFrame = naturalThread.getActiveStackFrame();
	                                        // containerPool is refreshed from the active thread
	                                        // before parseExpressionAndLookup runs, so this
	                                        // assignment must stay ahead of that call.
	                                        containerPool = naturalThread.getVariableContainers();
	                                        if (activeStackFrame != null) {
	                                            palTypeDbgStackFrame = ((NatDebugStackFrame) activeStackFrame).getPalStackFrame();
	                                        }
	                                        IPalProperties palProperties = naturalThread.getPalProperties();
	                                        // isMainframe is true only when properties are present
	                                        // and getNdvType() returns 1. Without a thread it
	                                        // stays false.
	                                        isMainframe = palProperties != null && palProperties.getNdvType() == 1;
	                                    }
	                                    if (activeStackFrame != null) {
	                                        // Try to resolve the array indices from the variable watch expression
	                                        ArrayList<Integer> arrayResolvedIndexList = new ArrayList<Integer>();
	                                        String fullLabelAndName = variableDescriptor.getFullName();
	                                        IParseExpressionResult parseExpressionResult = null;
	                                        NatDebugVariable natDebugVariable = null;
	                                        IPalTypeDbgVarDesc palTypeDbgVarDesc = null;
	                                        IPalIndices palIndices = null;
	                                        parseExpressionResult = parseExpressionAndLookup(fullLabelAndName, palTypeDbgStackFrame, isMainframe);
	                                        if (parseExpressionResult != null) {
	                                            natDebugVariable = (NatDebugVariable)parseExpressionResult.getVariable();
	                                        }
	                                        if (natDebugVariable != null) {
	                                            palTypeDbgVarDesc = natDebugVariable.getVardesc();
	                                        }
	                                        if (palTypeDbgVarDesc != null) {
	                                            palIndices = palTypeDbgVarDesc.getIndices();
	                                        }
	                                        if (palIndices != null) {
	                                            for (int i = 0; i < arrayDimension; i++) {
	                                                // A dimension counts as resolved only when its lower
	                                                // and upper bounds are equal. For example, lower 3
	                                                // and upper 3 adds 3, while 1 and 5 sets
	                                                // resolveError.
	                                                if (palIndices.getLower()[i] == palIndices.getUpper()[i]) {
	                                                    arrayResolvedIndexList.add(palIndices.getLower()[i]);
	                                                }
	                                                else {
	                                                    // One unresolved dimension is enough to discard the
	                                                    // whole list. The descriptor then keeps
	                                                    // isSimpleConstantReference false and no index list.
	                                                    resolveError = true;
	                                                }
	                                            }
	                                        }
	                                        else {
	                                            resolveError = true;
	                                        }
	                                        if (!resolveError) {
	                                            variableDescriptor.setArrayIndexList(arrayResolvedIndexList);
	                                            variableDescriptor.setSimpleConstantReference(true);
	                                            variableDescriptor.setSimpleConstantReferenceResolvedFromExpression(true);
	                                        }
	                                    }
	                                } catch (DebugException e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                        }
	                        // Is it a range?
	                        try {
	                            // Ranges are rejected only when bit 4 is set in flags. If the
	                            // range check throws, the descriptor is returned as if no range
	                            // were present.
	                            if (!arrayInfo.isRange()
	                              || (flags & 4) != 4) {
	                                return variableDescriptor;
	                            }
	                            return null; // Ranges are not permitted.
	                        } catch (Exception e) { 
	                            /* We can safely ignore all problems when range checking. */
	                        	return variableDescriptor;
	                         }
	                    }
	                }
	            } else if (lookupResult.getSymbolNode() instanceof INaturalASTSymbolFieldNode) {
	              // The cursor is on a data definition rather than a reference. The watch name is
	              // built from the definition itself.
	              INaturalASTSymbolFieldNode fieldNode =
	                ((INaturalASTSymbolFieldNode) lookupResult.getSymbolNode());
	              StringBuffer result = new StringBuffer();
	              // Fields below level 1 are qualified with their level-1 parent. For example, #F
	              // on level 2 under #GRP becomes "#GRP.#F".
	              if (fieldNode.getLevelNumber() > 1) {
	                INaturalASTSymbolBaseNode groupNode = fieldNode.getParentOnLevel1();
	                if (groupNode != null) {
	                  result.append(groupNode.getSymbol());
	                  result.append(".");
	                }
	              }
	              result.append(fieldNode.getSymbol());

	              if (fieldNode.isArray()) {
	                  // The generated indices always describe the full declared bounds, so an
	                  // array field counts as a range. Bit 4 therefore rejects it.
	                  if ((flags & 4) == 4) {
	                	  return null;
	                  }
	                  result.append(generateArrayIndices(fieldNode));
	              }
	              variableDescriptor = new VariableDescriptor(result.toString());
	              
	            } else if (lookupResult.getSymbolNode() instanceof INaturalASTSymbolGroupNode) {
	              INaturalASTSymbolGroupNode groupNode =
	                ((INaturalASTSymbolGroupNode) lookupResult.getSymbolNode());

	              StringBuffer result = new StringBuffer();
	              result.append(groupNode.getSymbol());

	              // Unlike the field branch above, bit 4 is not checked here, so an array group is
	              // returned with its full bounds.
	              if (groupNode.isArray()) {
	                  result.append(generateArrayIndices(groupNode));
	              }
	              variableDescriptor = new VariableDescriptor(result.toString());
	            } else {
	              // For any other symbol node kind, the bare symbol name is used without qualifier
	              // or indices.
	              variableDescriptor = new VariableDescriptor(lookupResult.getSymbolNode().getSymbol());
	              
	            }
	          }
	        
	        return variableDescriptor;
	      }
		/**
		 * Get the {@link NaturalSourceEditor} if currently active.
		 * 
		 * @param workbenchWindow
		 * @return the {@link NaturalSourceEditor} or {@code null}.
		 */
		  private static final NaturalSourceEditor getNaturalSourceEditor(
		          IWorkbenchWindow workbenchWindow)
		        {
		          NaturalSourceEditor naturalSourceEditor = null;
		          // Only an active part that is an ITextEditor with a source editor id is
		          // returned. The cast assumes such parts are always NaturalSourceEditor.
		          if ((workbenchWindow != null) && (workbenchWindow.getActivePage() != null)) {
		            IWorkbenchPart activePart = workbenchWindow.getActivePage().getActivePart();
		            if ((activePart instanceof ITextEditor)
		                    && (EditorTools.isSourceEditorId(activePart.getSite().getId()))) {
		              naturalSourceEditor = (NaturalSourceEditor) activePart;
		            }
		          }
		          return naturalSourceEditor;
		        }
		/**
		 * Generate the array indices in text form e.g. "(1:5,1:V)" as known from Natural DEFINE DATA. 
		 * @param symbolBaseNode The {@link INaturalASTSymbolBaseNode}.
		 * @return the string representation of array indices.
		 */
		  private static String generateArrayIndices(INaturalASTSymbolBaseNode symbolBaseNode) {
		      // Produces the declared bounds of each dimension. A V dimension becomes "1:V", and a
		      // dynamic X bound becomes "*". For example, a 1:10 dimension plus an X dimension
		      // with dynamic upper bound gives "(1:10,1:*)". Non-array nodes and nodes without a
		      // dimension definition yield an empty string.
		      if (!symbolBaseNode.isArray()) {
		          return "";
		      }
		      IArrayDimensionDefinition arrayDimensionDefinition = null;
		      if (symbolBaseNode instanceof INaturalASTSymbolFieldNode) {
		          INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) symbolBaseNode;
		          arrayDimensionDefinition = fieldNode.getArrayDimensionDefinition();
		      }
		      else if (symbolBaseNode instanceof INaturalASTSymbolGroupNode) {
		          INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) symbolBaseNode;
		          arrayDimensionDefinition = groupNode.getArrayDimensionDefinition();
		      }
		      if (arrayDimensionDefinition == null) {
		          return "";
		      }
		      StringBuffer result = new StringBuffer();
		      result.append("("); //$NON-NLS-1$
		      int dim = arrayDimensionDefinition.getDimension();
		      int currentDim = 0;
		      for (IDimension dimensionDefinition : arrayDimensionDefinition.getDimensionList()) {
		          if (dimensionDefinition.isVDimension()) {
		              result.append("1:V"); //$NON-NLS-1$
		          }
		          else {
		              if (dimensionDefinition.isXDimension() && dimensionDefinition.isLowerBoundDynamic()) {
		                  result.append("*"); //$NON-NLS-1$
		              }
		              else {
		                  result.append(dimensionDefinition.getLowerBound());
		              }
		              result.append(":"); //$NON-NLS-1$
		              if (dimensionDefinition.isXDimension() && dimensionDefinition.isUpperBoundDynamic()) {
		                  result.append("*"); //$NON-NLS-1$
		              }
		              else {
		                  result.append(dimensionDefinition.getUpperBound());
		              }
		          }
		          // Commas are placed between dimensions, counted against getDimension(), so no
		          // trailing comma is written.
		          if (++currentDim < dim) {
		              result.append(","); //$NON-NLS-1$
		          }
		      }
		      result.append(")"); //$NON-NLS-1$
		      return result.toString();
		  }
		  
		  /**
		   * Lookup the variable name in the parser model.
		   * 
		   * @do lookup a data definition according to the group and variable name.
		   * 
		   * @param file
		   *            is the file to lookup.
		   * @param group
		   *            is the group of the variable to lookup.
		   * @param variable
		   *            is the variable to lookup.
		   * 
		   * @return null if the variable was not found.
		   */
		  public static INaturalDataDefinition parserVariableLookup(
		      IFile file, String group, String variable) {

		    // The first match wins, in data section order and then definition order. Names and
		    // groups are compared ignoring case.
		    INaturalParsedSource parsedSource = null;

		    // first try the active internal editor
		    // this parsedSource is most up-to-date, even if not saved already
		    parsedSource = getActiveParsedSource(file);

		    // second try to run the parser
		    // the parsedSource may not be up-to-date if there are unsaved changes
		    if (parsedSource == null) {
		      parsedSource = getParsedSource(file);
		    }

		    if (parsedSource == null) {
		      return null;
		    }

		    INaturalDefineDataStatement defineDataStatement =
		      parsedSource.getDefineDataStatement();

		    // iterate over the define data sections
		    for (INaturalDataSection dataSection : defineDataStatement.getDataSections()) {
		      // search all the data definitions
		      for (INaturalDataDefinition dataDefinition : dataSection.getDataDefinitions()) {

		        // Groups and views at top level are searched recursively. A plain top-level
		        // definition matches by name alone, and the group argument is ignored for it.
		        if ((dataDefinition instanceof INaturalDataDefinitionGroup) ||
		          (dataDefinition instanceof INaturalDataDefinitionView)
		        ) {
		          // group (or view) definition. name is found?
		          INaturalDataDefinition result =
		            parserLookupHandleGroup(
		              dataDefinition, dataDefinition, group, variable);
		          if (result != null) {
		            return result; // variable found
		          }
		        } else {
		          // No group (or view). name is found?
		          if (dataDefinition.getSymbol().equalsIgnoreCase(variable)) {
		            return dataDefinition; // variable found
		          }
		        }
		      }
		    }
		    return null; // variable NOT found!
		  }

		  /**
		   * {@code parserLookupHandleGroup} is called by {@code parserVariableLookup}
		   * when a Group or View Definition is found. {@code parserLookupHandleGroup}
		   * call itself if deeper group definitions are processed.
		   * 
		   * @param dataDefinitionGroup
		   *            the nested Group AST that might contain the {@code variable}.
		   *            Nested may mean here that we are still be the top level
		   *            iteration.
		   * @param levelOneGroup
		   *            the level 1 group or view that contains {@code dataDefinitionGroup}.
		   * @param group
		   *            the group that should be the parent Group of the nested Group
		   *            {@code dataDefinitionGroup}.
		   * @param variable
		   *            the variable that should be a descendant of {@code group}.
		   * 
		   * @return null if the variable was not found.
		   */
		  private static INaturalDataDefinition parserLookupHandleGroup(
		      INaturalDataDefinition dataDefinitionGroup, INaturalDataDefinition levelOneGroup,
		      String group,
		      String variable) {

		    // Level 1 group definition. name and group is found?
		    if (dataDefinitionGroup.getSymbol().equalsIgnoreCase(variable)) {
		      // Variable name is found
		      if (group == null || group.length() <= 0) {
		        // no specific group is wanted
		        return dataDefinitionGroup;
		      }
		      // Level 1 group = group ? variable found!
		      if (group.equalsIgnoreCase(levelOneGroup.getSymbol())) {
		        return dataDefinitionGroup;
		      }
		    }

		    // Extract all sub infos
		    List<INaturalDataDefinition> includedDataDefinitions = null;
		    if (dataDefinitionGroup instanceof INaturalDataDefinitionGroup) {
		      includedDataDefinitions =
		        ((INaturalDataDefinitionGroup) dataDefinitionGroup).getDataDefinitions();
		    } else if (dataDefinitionGroup instanceof INaturalDataDefinitionView) {
		      includedDataDefinitions =
		        ((INaturalDataDefinitionView) dataDefinitionGroup).getDataDefinitions();
		    } else {
		      // neither group nor view
		      return null;
		    }

		    // search all sub data definitions
		    for (INaturalDataDefinition dataDefinition : includedDataDefinitions) {

		      // Only nested groups are descended into. Any other nested definition, views
		      // included, is matched by its own name only.
		      if (dataDefinition instanceof INaturalDataDefinitionGroup) {
		        // group definition. name and group is found?
		        INaturalDataDefinition result =
		          parserLookupHandleGroup(
		            dataDefinition, levelOneGroup, group, variable);
		        if (result != null) {
		          return result; // variable found
		        }
		      } else {
		        // No group. name is found?
		        if (dataDefinition.getSymbol().equalsIgnoreCase(variable)) {
		          // Variable name is found
		          if (group == null || group.length() <= 0) {
		            // no specific group is wanted
		            return dataDefinition;
		          }
		          // Level 1 group = group ? variable found!
		          if (group.equalsIgnoreCase(levelOneGroup.getSymbol())) {
		            return dataDefinition;
		          }
		        }
		      }
		    }
		    return null; // variable NOT found!
		  }

		  /**
		   * Get the parsed source for an individual program file.
		   * 
		   * @do return the parsedSource of the individualProgram if available.
		   * 
		   * @param individualProgram
		   *            is the file to get the parsedSource for.
		   * 
		   * @return null if error.
		   */
		  private static INaturalParsedSource getParsedSource(IFile individualProgram) {

		    // Only objects the project builder knows as INaturalSource are parsed. Any exception
		    // during parsing yields null.
		    INaturalBuilder naturalBuilder =
		      NaturalBuilder.getNaturalBuilder(individualProgram.getProject());

		    if (naturalBuilder == null) {
		      return null;
		    }

		    INaturalObject naturalObject = naturalBuilder.getNaturalObject(individualProgram);

		    if (!(naturalObject instanceof INaturalSource)) {

		      return null; // only sources are parsed
		    }

		    INaturalParsedSource parsedSource;
		    try {
		      // parse the source
		      parsedSource =
		        NaturalParsedSourceFactory.parseSource(((INaturalSource) naturalObject).getSource());
		    } catch (Exception e) {
		      parsedSource = null;
		    }

		    return parsedSource;
		  }

		  /**
		   * Get the parsed source for an individual program file from the active internal
		   * editor.
		   * 
		   * @do return the parsedSource of the individualProgram.<br>
		   *     The function searchs all open editors if one of them contains the
		   *     individualProgram.
		   * 
		   * @param individualProgram
		   *            is the file to get the parsedSource for.
		   * 
		   * @return null if error.
		   */
		  private static INaturalParsedSource getActiveParsedSource(IFile individualProgram) {

		    IWorkbench workbench = PlatformUI.getWorkbench();
		    if (null == workbench) {
		      return null;
		    }

		    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		    if (null == workbenchWindow) {
		      return null;
		    }

		    IWorkbenchPage activePage = workbenchWindow.getActivePage();
		    if (null == activePage) {
		      return null;
		    }

		    // Determine the source editor that holds the file.
		    NaturalSourceEditor naturalSourceEditor = null;

		    // search all open editors
		    IEditorReference[] openEditors =
		      activePage.getEditorReferences();

		    // getEditor(true) restores editors that are not yet materialized, so every open editor
		    // is instantiated by this loop.
		    for (IEditorReference editorReference : openEditors) {
		      IWorkbenchPart editor = editorReference.getEditor(true);
		      if ((editor instanceof ITextEditor)
		              && (EditorTools.isSourceEditorId(editor.getSite().getId()))) {
		        // editor is an source editor
		        naturalSourceEditor = (NaturalSourceEditor) editor;
		      }
		      // is the open editor responsible
		      if (naturalSourceEditor != null) {
		        IResource editorResource =
		          naturalSourceEditor.getEditorInput().getAdapter(IResource.class);
		        if (editorResource == null) {
		          naturalSourceEditor = null;
		        } else if (editorResource.equals(individualProgram)) {
		          // this editor is the one
		          break;
		        } else {
		          // not responsible editor
		          naturalSourceEditor = null;
		        }
		      }
		    }

		    if (naturalSourceEditor == null) {
		      // no responsible editor found
		      return null;
		    }

		    // checked if editor is still parsing source
		    if (naturalSourceEditor.isParsing()) {
		      return null;
		    }

		    INaturalParsingUnit naturalParsingUnit =
		      (INaturalParsingUnit) naturalSourceEditor.getAdapter(INaturalParsingUnit.class);

		    if (naturalParsingUnit == null) {
		      return null;
		    }

		    // The parsed source is obtained through a chain of adapters: parsing unit, then
		    // parser, then internal parser. A missing link at any step yields null.
		    IParser parser =
		      (IParser) ((NaturalParsingUnit) naturalParsingUnit).getAdapter(IParser.class);

		    if (parser == null) {
		      return null;
		    }

		    INaturalParserInternal naturalParser =
		      (INaturalParserInternal) ((Parser) parser).getAdapter(INaturalParserInternal.class);

		    if (naturalParser == null) {
		      return null;
		    }

		    // Now extract the parsed source from the
		    // (Natural specific) parser.
		    return naturalParser.createParsedSource(
		      parser.getMessageProvider().getMessageList());
		  }
		  
		    /**
		     * Creates the lookup key.
		     * 
		     * @param palStackFrame
		     *            The stack frame.
		     * @param variableType
		     *            The container type of the variable.
		     * 
		     * @return the container lookup key.
		     */
		  synchronized protected AbstractContainer createLookupKey(IPalTypeDbgStackFrame palStackFrame,
		        int variableType)
		      {
			  AbstractContainer abstVariableContainer = new Container(palStackFrame, variableType);
			  Container variableContainer = ((Container)abstVariableContainer);
			  variableContainer.setTarget((IDebugTarget)debugTarget);
			   return variableContainer;
		      }


	}
