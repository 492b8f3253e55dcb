/*
 * Builds debugger hover text for Natural variables in a Natural source editor. The hover framework
 * calls getHoverRegion first, which stores the Natural line number of the hovered position in
 * lineReference and the result of the resolver's parse of the token at the offset in parseResult.
 * getHoverInfo then reads those fields, along with the label, variable name and indices the
 * resolver kept from that parse, and looks the variable up in the active thread's active stack
 * frame. It returns "name = value" for plain values, or the variable's name format for expandable
 * ones. When the direct lookup is not possible or finds nothing, it falls back to
 * getVariableDefinition, which shows the declared definition plus any localized index error text.
 * The two calls must run in that order on the same instance, because the state passes between them
 * only through these fields and the resolver.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainerPool;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugValue;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Implements Natural variable hover support for Natural source editors.
 */
public class TextHoverAdapter implements ITextHover, ITextHoverExtension
{
    /**
     * Natural line number of the last hovered position, set by getHoverRegion through
     * convertToNaturalLine and passed to every lookupVariable call made for the hover.
     */
    private int lineReference                     = 0;
    /**
     * Value returned by resolver.parseVariable for the last hovered offset: -1 means no hover
     * region, 0 allows a direct lookup, -3 skips index resolution, and -3 and -6 pick their own
     * branches in getVariableDefinition.
     */
    private int parseResult                       = 0;
    private ITextEditor textEditor                = null;
    protected ResourceBundle resourceBundle       = null;
    protected static final String EMPTY_STRING    = "";

    /**
     * Localized message fragments; each PART1/PART2 pair wraps a value inserted between them, and
     * all stay empty strings when the bundle is missing so the concatenations never produce
     * "null".
     */
    private String INVALID_INDEX_FOR_DIM_PART1;
    private String INVALID_INDEX_FOR_DIM_PART2;
    private String INVALID_NUM_OF_DIMENSIONS;
    private String VAR_IDX_RESOLVE_ERR_PART1;
    private String VAR_IDX_RESOLVE_ERR_PART2;
    private String INVALID_INDICES_PART1;
    private String INVALID_INDICES_PART2;

    /**
     * Resolver from VariableResolver.getInstance(); it keeps the label, variable, index text and
     * last error from parseVariable and resolveIndices, which later methods read back instead of
     * receiving them as parameters.
     */
    private VariableResolver resolver             = VariableResolver.getInstance ();

    /**
     * Constructs an instance.
     * 
     * @param textEditor The text editor.
     */
    public TextHoverAdapter (ITextEditor textEditor)
    {
        // Used only by convertToNaturalLine; with a null editor, line numbers pass through
        // unconverted.
        this.textEditor = textEditor;
    
        resourceBundle = Platform.getResourceBundle (Platform.getBundle ("com.zallador.naturalone.natural.execdebug.ui"));
        if (resourceBundle != null)
        {
            INVALID_INDEX_FOR_DIM_PART1 = resourceBundle.getString ("LookupVarInvIndexForDimPart1");
            INVALID_INDEX_FOR_DIM_PART2 = resourceBundle.getString ("LookupVarInvIndexForDimPart2");
            INVALID_NUM_OF_DIMENSIONS   = resourceBundle.getString ("LookupVarInvDim");
            VAR_IDX_RESOLVE_ERR_PART1   = resourceBundle.getString ("LookupVarIndexResolveErrPart1");
            VAR_IDX_RESOLVE_ERR_PART2   = resourceBundle.getString ("LookupVarIndexResolveErrPart2");
            INVALID_INDICES_PART1       = resourceBundle.getString ("LookupVarInvIndicesPart1");
            INVALID_INDICES_PART2       = resourceBundle.getString ("LookupVarInvIndicesPart2");
        }
        else
        {
            INVALID_INDEX_FOR_DIM_PART1 = EMPTY_STRING;
            INVALID_INDEX_FOR_DIM_PART2 = EMPTY_STRING;
            INVALID_NUM_OF_DIMENSIONS   = EMPTY_STRING;
            VAR_IDX_RESOLVE_ERR_PART1   = EMPTY_STRING;
            VAR_IDX_RESOLVE_ERR_PART2   = EMPTY_STRING;
            INVALID_INDICES_PART1       = EMPTY_STRING;
            INVALID_INDICES_PART2       = EMPTY_STRING;
        }
    }

    /**
     * Looks up the parsed variable in the active frame with LOOKUP_VAR_FLAGS_IGNORE_INDICES and
     * returns its name format, with an index error message appended for arrays and structures when
     * one applies, or "name = value" for scalars. It returns null when there is no active frame or
     * no variable, and any lookup failure is rethrown as a DebugException.
     */
    private String getVariableDefinition (NatDebugThread naturalThread) throws DebugException
    {
        // Separator placed between the name format and any error message, falling back to "\n"
        // when the property is absent.
        String newline = System.getProperty ("line.separator");

        NatDebugVariable variable                      = null;
        IStackFrame activeStackFrame                   = naturalThread.getActiveStackFrame ();

        if (activeStackFrame == null) return null;

        if (newline == null)
        {
            newline = "\n";
        }

        IPalTypeDbgStackFrame frame  = ((NatDebugStackFrame) activeStackFrame).getPalStackFrame ();
        try
        {
            // lookup variable and put into NatDebugVariable.
            variable = (NatDebugVariable) resolver.lookupVariable (frame , resolver.getLabel (),
                                                                  resolver.getVariable (), null,
                                                                  lineReference, NatDebugThread.LOOKUP_VAR_FLAGS_IGNORE_INDICES);
        }
        catch (Exception e)
        {
            // Report any lookup failure as a debug exception.
            throw new DebugException (null);      
        }

        if(variable!=null)
        {
            // Declared indices of the variable; more than zero dimensions marks it as an array.
            IPalIndices indicesSyt         = variable.getSyt().getIndices();

            boolean p2IsAnArray            = false;
            if(indicesSyt!= null)
            {
                p2IsAnArray = (indicesSyt.getNumberDimensions() > 0);
            }
            // Use the declared indices if none were given.
            if(p2IsAnArray && resolver.getIndices() == null)
            {
                // With no indices taken from the hovered text, the array's declared indices are
                // used for display.
                variable.getVardesc().setIndices(indicesSyt);
            }

            NatDebugValue natValue = (NatDebugValue)variable.getValue();
            // Expandable values that are not arrays count as complex and take the definition
            // branch below, just like arrays.
            boolean isComplex = !p2IsAnArray && natValue.isExpandable();

            // Arrays and structures show their definition, scalars their value.
            if (indicesSyt.getNumberDimensions () > 0 || isComplex)
            {
                variable.deleteObserver(true);
                // For parse result -6 only the name format with the declared indices is shown,
                // with no error text.
                if (parseResult == -6)
                {
                    variable.getVardesc().setIndices(indicesSyt);
                    return variable.getNameFormat();                       
                }
                else if(parseResult == -3)
                {                        
                    variable.getVardesc().setIndices(indicesSyt);                        
                    return variable.getNameFormat()+ newline 
                        + INVALID_INDICES_PART1 + resolver.getIndicesPart() + INVALID_INDICES_PART2;              
                }
                else
                {
                    // Otherwise the indices resolved in getHoverInfo, if any, replace the declared
                    // ones before the name format is built.
                    IPalIndices indices = resolver.getIndices();  
                    if (indices != null)
                    {
                        variable.getVardesc().setIndices(indices);
                    }

                    // A resolver error of -5 reports the text from getVariableIndex between the
                    // VAR_IDX_RESOLVE_ERR fragments.
                    if (resolver.getLastError() == -5)
                    {
                        return variable.getNameFormat()+ newline 
                        + VAR_IDX_RESOLVE_ERR_PART1 + resolver.getVariableIndex() + VAR_IDX_RESOLVE_ERR_PART2;
                    }
                    else if (indices!=null)
                    {
                        // The per-dimension range check runs only when the resolved indices have
                        // as many dimensions as the declaration; any other count gives
                        // INVALID_NUM_OF_DIMENSIONS.
                        if(indicesSyt.getNumberDimensions() == indices.getNumberDimensions())
                        {
                            // Zero means no dimension was reported; any other result is inserted
                            // between the INVALID_INDEX_FOR_DIM fragments.
                            int invindex = resolver.getDimInvalidIndex(indicesSyt, indices);
                            if(invindex != 0)
                            {
                                return variable.getNameFormat()+ newline 
                                + INVALID_INDEX_FOR_DIM_PART1 + invindex + INVALID_INDEX_FOR_DIM_PART2;                          
                            }
                            else
                            {
                                return variable.getNameFormat();
                            }
                        }
                        else
                        {
                            return variable.getNameFormat()+ newline 
                            + INVALID_NUM_OF_DIMENSIONS;              
                        }
                    }
                    else
                    {
                        return variable.getNameFormat();
                    }
                }
            }
            // Scalar path: the value string is read before deleteObserver(true) is called, as in
            // getHoverInfo.
            String valueString = natValue.getValueString();
            variable.deleteObserver(true);
            return variable.getNameFormat() + " = " + valueString;
        }
        return null;
    }

    private int convertToNaturalLine (int line)
    {
        int lineNumber = line;
        try
        {
            if (textEditor == null)
            {
                return lineNumber;
            }
            IResource resource = textEditor.getEditorInput ().getAdapter (IResource.class);
            if (!(resource instanceof IFile)) return lineNumber;
            try
            {
                INaturalObject naturalObject = NaturalObject.create ((IFile) resource);
                if (!(naturalObject instanceof INaturalSource)) return lineNumber;
                int sourceHeaderOffset = ((INaturalSource) naturalObject).getHeaderData ().getNumberOfLines ();

                if (sourceHeaderOffset < lineNumber)
                {
                    lineNumber = lineNumber - sourceHeaderOffset + 1;
                }

                return lineNumber * ((INaturalSource) naturalObject).getHeaderData ().getLineIncrement ();
            }
            catch (NaturalObjectException e)
            {
                return lineNumber;
            }
            catch (NaturalLibraryException e)
            {
                return lineNumber;
            }
        }
        catch (NumberFormatException n)
        {
        }
        return lineNumber;
    }

    /**
     * Records the converted line and the parse result for getHoverInfo, and returns a zero-length
     * region at the offset unless the parse result is -1.
     */
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
        try
        {
            IDocument natDocument = textViewer.getDocument();
            lineReference = convertToNaturalLine(natDocument.computeNumberOfLines(natDocument.get(0, offset)));
            // The whole document text is parsed around the offset, so the resolver's label,
            // variable and index state now refer to this position.
            parseResult = resolver.parseVariable(natDocument.get(), offset, 0);
            return parseResult == -1 ? null : new Region(offset, 0);
        }
        catch (BadLocationException e)
        {
        }
        return null;
    }

    /**
     * Resolves the parsed variable in the active Natural thread and returns its hover text. It
     * returns null when no thread or frame is active, and also when any exception occurs, which is
     * printed.
     */
    public String getHoverInfo(ITextViewer textViewer, IRegion region)
    {
        NatDebugThread naturalThread                   = null;
        NatDebugVariable variable                      = null;
        IPalIndices indices                            = null;
        // Label and variable name are read from the resolver up front and passed explicitly to
        // lookupVariable.
        String label                                   = resolver.getLabel ();
        String variableName                            = resolver.getVariable ();
        IStackFrame activeStackFrame                   = null;
        try
        {
            naturalThread = NatDebugThread.getActiveThread ();
            if (naturalThread != null)
            {
                activeStackFrame = naturalThread.getActiveStackFrame ();
            }
            if (activeStackFrame == null)
            {
                return null;
            }

            AbstractContainerPool pool = naturalThread.getVariableContainers ();

            IPalTypeDbgStackFrame frame  = ((NatDebugStackFrame) activeStackFrame).getPalStackFrame ();

            // The resolver gets the active thread's container pool and debug target before
            // resolving indices or looking up variables.
            resolver.setContainerPool (pool);
            resolver.setDebugTarget (naturalThread.getDebugTarget ());

            // Index resolution is skipped for parse result -3, leaving indices null.
            if (parseResult != -3)
            {
                indices = resolver.resolveIndices (frame);
            }
            // Only parse result 0 with no resolver error attempts a direct lookup with the
            // resolved indices; every other case goes straight to getVariableDefinition.
            if (parseResult == 0)
            {
                if (resolver.getLastError () == 0)
                {
                    variable = (NatDebugVariable) resolver.lookupVariable (frame , label, variableName, indices,
                            lineReference, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);

                    if(variable!=null)
                    {
                        IValue val = variable.getValue();

                        // Plain values and virtual arrays show their value
                        if ( !(((NatDebugValue) val).isExpandable() &&
                                (((NatDebugValue) val).getVardesc().getIndices() == null ||
                                 !((NatDebugValue) val).getVardesc().getIndices().isVirtualArray()) ))
                        {
                            boolean isArrayElement = false;
                            IPalIndices indices1 = ((NatDebugValue) val).getVardesc().getIndices();
                            if (indices1 != null)
                            {
                                isArrayElement = indices1.isArrayElement();
                            }

                            String valueString = ((NatDebugValue) val).getValueString();
                            // The resolver's inaccessible-value text is replaced by the hover's
                            // own wording.
                            if (valueString.equals("<< Value not accessible >>"))
                            {
                                valueString = "-- value not accessible --";
                            }

                            variable.deleteObserver(true);

                            // Reset the indices of a whole virtual array
                           if(((NatDebugValue) val).getVardesc().getIndices() != null && !isArrayElement &&
                           ((NatDebugValue) val).getVardesc().getIndices().isVirtualArray())
                           {
                               ((NatDebugValue) val).getVardesc().setIndices(null);
                           }
                            return variable.getNameFormat() + " = " + valueString;
                        }
                        variable.deleteObserver(true);

                        return variable.getNameFormat();
                    }

                    // If the lookup with resolved indices found nothing but indices were given,
                    // the declared definition and any index error are shown instead; without
                    // indices the hover returns null.
                    if (indices != null) return getVariableDefinition(naturalThread);
                }
                else // parse for variable definition
                {
                    return getVariableDefinition(naturalThread);
                }
            }
            else // parse for variable definition
            {
                return getVariableDefinition(naturalThread);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hover text is shown in a DefaultInformationControl with an empty status field.
     */
    public IInformationControlCreator getHoverControlCreator ()
    {
        return new IInformationControlCreator()
        {
            public IInformationControl createInformationControl(Shell parent)
            {
                return new DefaultInformationControl(parent, EMPTY_STRING, null);
            }
        };
    }
}
