/*
 * Wraps one parser built from a Parser.Builder and offers editor services over its results: parse
 * runs, problem reporting, range indication, occurrence marking and go-to-declaration. Each parse
 * clears the problem list and runs the parser. It then turns the parser's messages and task tags
 * into NaturalProblem entries and passes them, with the read-only positions, to the installed
 * problem requester. While a parse runs, AST lookups go to the parser stored by keepLastParser.
 * The visitors write their findings into the openSelection and rangeIndication fields, which are
 * reset before each walk and read afterwards.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.common.parser.internal.IMessageProvider;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.ITaskTagInfo;
import com.zallador.naturalone.natural.common.parser.internal.ITaskTagsProvider;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.parser.ast.internal.EMarkOccurrencesType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalBlockNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayer;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayerDefinition;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.IOccurrenceLocation;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTLayerFactory;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EMsgType;
import com.zallador.naturalone.natural.parser.internal.ICommentToken;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.sourceeditor.editor.INaturalDeclaration;
import com.zallador.naturalone.natural.sourceeditor.editor.NaturalDeclaration;
import com.zallador.naturalone.natural.sourceeditor.problem.NaturalProblem;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequester;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

/**
 * Represents all parse related information and services.
 */
public class NaturalParsingUnit implements INaturalParsingUnit, IAdaptable {

	/**
	 * True when the latest parser run returned false; set in doTheParsing and read through
	 * isParseFailed.
	 */
	private boolean									parseFailed;
	private IParser									parser;
	/**
	 * Result slot for OpenSelectionVisitor; getObjectOpenSelection sets it to null before each
	 * walk.
	 */
	private IRegion									openSelection;
	/**
	 * Written by RangeIndicatorVisitor and by the user exit step in getSourceReference; the
	 * returned ISourceReference reads this field and rangeIndicationNode at call time, so a later
	 * getSourceReference call changes what an earlier reference returns.
	 */
	private IRegion									rangeIndication;
	/**
	 * Parser stored by keepLastParser; it answers AST queries while isParsing is true and is
	 * cleared by uninstall.
	 */
	private IParser									lastParser;
	private INode									userExitNode;
	private INode									rangeIndicationNode;

	private INaturalProblemRequester				problemRequester;
	/**
	 * Problems collected during one parse; beginParse clears it and endParse fills it, and each
	 * entry gets its list index as id.
	 */
	private List<INaturalProblem>					naturalProblems;
	/**
	 * Read-only regions taken from the token provider at the end of each parse and passed to the
	 * requester after it.
	 */
	private ArrayList<Position>						readOnlyPositions;
	/**
	 * True only around the parser.parse call, so that getNaturalASTRoot switches to lastParser
	 * meanwhile.
	 */
	private boolean									isParsing;
	private Parser.Builder							parserBuilder;
	private INaturalSource							naturalSource;
	/**
	 * Created from the source in install, given to the parser in installParser and reset in
	 * uninstall.
	 */
	private INaturalBuilderObjectProviderX			builderObjectProviderX;

	/**
	 * Builds the parser at once; with a null builder the parser stays null, and parse,
	 * getDeclaration and endParse then return early.
	 */
	public NaturalParsingUnit(Parser.Builder parserBuilder) {
		this.parserBuilder = parserBuilder;
		naturalProblems = new ArrayList<INaturalProblem>();
		createParser();
	}

	public void createParser() {
		if (parserBuilder != null) {
			this.parser = parserBuilder.build();
		}
	}

	/**
	 * Gives the parser the object provider created by install; if install has not run yet, the
	 * provider passed is null.
	 */
	public void installParser() {
		IParser parser = this.parser;
		if (parser != null) {
			parser.install(getBuilderObjectProviderX());
		}
	}

	public void uninstallParser() {
		IParser parser = this.parser;
		if (parser != null) {
			parser.uninstall();
		}
	}

	/**
	 * IParser requests get the stored last parser or else the current one. INaturalObject requests
	 * ask the last parser's own adapter for INaturalSource. INaturalBuilderObjectProviderX
	 * requests go to the current parser only when the last parser is IAdaptable. Any other class,
	 * or a null current parser, gives null.
	 */
	public Object getAdapter(Class adapter) {
		if (IParser.class.equals(adapter)) {
			return getLastParser();
		} else if (INaturalObject.class.equals(adapter)) {
			return((IAdaptable)getLastParser()).getAdapter(INaturalSource.class);
		} else if (INaturalBuilderObjectProviderX.class.equals(adapter))  {
		    if (getLastParser() instanceof IAdaptable) {
		        IParser parser = this.parser;
		        if (parser != null) {
		            return ((IAdaptable)parser).getAdapter(INaturalBuilderObjectProviderX.class);
		        }
		    }
		}
		return null;
	}
	
	/**
	 * Returns the region of the first statement the visitor reaches, or null when the AST is
	 * missing or has no statements.
	 */
	public IRegion getObjectOpenSelection() {
		openSelection = null;
		INaturalASTNode node = getNaturalASTRoot();
		
		if (node != null) {
			// The visitor returns false from each statement visit, so it does not go down into
			// statement children.
			node.accept(new OpenSelectionVisitor());
		}
		return openSelection;
	}

	/**
	 * Finds the innermost language construct around offset. A user exit fragment at offset then
	 * replaces it when the fragment lies inside that construct.
	 */
	public ISourceReference getSourceReference(final int offset) {
		IParser parser = this.parser;
		
		// Resets the shared fields so that a missing AST or no match gives a reference with a null
		// node and a null region.
		rangeIndication = null;
		rangeIndicationNode = null;
		userExitNode = null;
		
		// language AST
					
		INaturalASTNode node = getNaturalASTRoot();
		if (node != null) {
			// The visitor keeps the matching node with the greatest start offset, which is the
			// innermost of nested constructs.
			node.accept( new RangeIndicatorVisitor(offset) );
		}
		// user exit
		userExitNode = parser != null ? parser.getTokenProvider().getUserExitNode(offset) : null;
		if (userExitNode != null) {
			ISourceFragmentNode fragmentNode = (ISourceFragmentNode) userExitNode;
			// choose the projection which completely includes the previous one
			if (rangeIndicationNode != null) {
				// Example: construct region 100..160 and fragment 120..140; the fragment lies
				// inside, so it becomes the indicated range. A fragment 90..140 would not, and the
				// construct stays.
				if (   rangeIndication.getOffset() <= fragmentNode.getPartition().getOffset()
					&& rangeIndication.getOffset() + rangeIndication.getLength() >= fragmentNode.getPartition().getOffset() + fragmentNode.getPartition().getLength()) 
				{
					rangeIndicationNode = userExitNode;
					rangeIndication = new Region(fragmentNode.getPartition().getOffset(),fragmentNode.getPartition().getLength());
				}
			}
			// set initial projection
			else {
				// No language construct matched, so the user exit fragment alone sets the range.
				rangeIndicationNode = userExitNode;
				rangeIndication = new Region(fragmentNode.getPartition().getOffset(),fragmentNode.getPartition().getLength());
			}
		}
		
		return new ISourceReference() {
			public INode getASTNode() {
				return rangeIndicationNode;
			}
			public IRegion getRangeIndicator() {
				return rangeIndication;
			}
		};
	}
	

	/**
	 * Gets the array of source references.
	 * 
	 * @param offset
	 * @param markOccurrencesType set with EMarkOccurrencesType values, EMarkOccurrencesType.VARIABLES or EMarkOccurrencesType.CALLED_OBJECTS
	 * @return array of source references or null
	 */	
	public IOccurrenceLocation[] getOccurrenceLocations(int offset, Set<EMarkOccurrencesType> markOccurrencesType) {

		// Stays null when neither type is requested, so callers get null or an empty array when
		// nothing is found.
		IOccurrenceLocation[] occurrenceLocations = null;
		// The cast assumes the root is an INaturalASTRootNode; a null root is passed on as null.
		INaturalASTRootNode naturalASTRootNode = (INaturalASTRootNode)getNaturalASTRoot();
		INaturalASTLayer naturalASTLayer = NaturalASTLayerFactory.create();

		// Set variable nodes array
		if (markOccurrencesType.contains(EMarkOccurrencesType.VARIABLES)) {
			occurrenceLocations = naturalASTLayer.getOccurrenceLocations(EMarkOccurrencesType.VARIABLES, offset, naturalASTRootNode);
		}
		
		// Check if objects should be marked
		if ((occurrenceLocations == null || occurrenceLocations.length == 0) 
				&& markOccurrencesType.contains(EMarkOccurrencesType.CALLED_OBJECTS)) {
			occurrenceLocations = naturalASTLayer.getOccurrenceLocations(EMarkOccurrencesType.CALLED_OBJECTS, offset, naturalASTRootNode);
		}

		return occurrenceLocations;
	}
	
	/**
	 * A null source leaves any earlier builder object provider in place.
	 */
	public void install(INaturalSource naturalSource, INaturalProblemRequester naturalProblemRequester) {
		this.problemRequester = naturalProblemRequester;
		this.naturalSource = naturalSource;
		if (naturalSource != null) {
			setBuilderObjectProviderX(NaturalBuilder.createObjectProviderX(naturalSource));
		}
	}
	
	public boolean isParseFailed() {
		return parseFailed;
	}
	
	public boolean parse(String source, IIncremental incremental) {
		return doTheParsing(source, incremental);
	}
	
	/**
	 * With no parser it returns false and leaves the problem list and flags untouched.
	 */
	private boolean doTheParsing(String source, IIncremental incremental) {
		IParser parser = this.parser;
		if (parser == null) {
			return false;
		}

		beginParse();		
		
		// Hands the internal parser of the stored (or current) parser to the incremental helper
		// before the new run.
		if (incremental != null && getLastParser() != null) {
			incremental.setLastNaturalParser(getLastParser().getNaturalParser());
		}
		
		// The finally block clears isParsing even if parse throws; endParse and reporting are then
		// skipped, and the list stays empty from beginParse.
		try {
			isParsing = true;
			setParseFailed(!parser.parse(source, incremental));		
		}
		finally {
			isParsing = false;
		}
		
		endParse();
		// Without a requester nothing is reported; endParse also skips message and task conversion
		// then.
		if (problemRequester != null) {
			reportProblems(naturalProblems.toArray(new INaturalProblem[0]));
			// report Read Only Positions
			if (readOnlyPositions != null) {
				problemRequester.reportReadOnlyPositions(readOnlyPositions);
			}
		}
		return !isParseFailed();
	}

	/**
	 * Resets the provider before uninstalling the parser. Afterwards parser and lastParser are
	 * null, so parse returns false and AST queries return null until createParser runs again.
	 */
	public void uninstall() {
        INaturalBuilderObjectProviderX builderObjectProvider = getBuilderObjectProviderX();
        if (builderObjectProvider != null) {
            builderObjectProvider.reset();
        }
	    uninstallParser();
		this.parser = null;
		this.lastParser = null;
	}

	/**
	 * Gets declaration data for cursor token. If the cursor is placed on ddm field
	 * the result is the placement of the field in DDM not in external source/selection list.
	 * 
	 * @param source
	 * @param offset
	 *  
	 * @return NaturalDeclaration instance
	 */
	public INaturalDeclaration getDeclaration(String source, int offset) {
		IParser parser = this.parser;
		if (parser == null) {
			return null;
		}
		INaturalASTLayer naturalASTLayer = NaturalASTLayerFactory.create();
		INaturalASTLayerDefinition naturalASTLayerDefinition = null;
		INaturalASTRootNode naturalASTRootNode = null;

		// Reads the current parser's AST directly, not through getNaturalASTRoot, so the isParsing
		// switch does not apply here.
		naturalASTRootNode=(INaturalASTRootNode)parser.getNaturalASTRoot();
		naturalASTLayerDefinition = naturalASTLayer.naturalASTGetDefinition(naturalASTRootNode, offset, 0);

		if (naturalASTLayerDefinition != null) {
			// A selected token that resolves to a DDM field wins: the declaration names the DDM
			// and the field in it, not the source where the field is used.
			INaturalASTSymbolBaseNode symbolNode = naturalASTLayerDefinition.getSelectedToken().getSymbolDDMFieldNode();
			if (symbolNode != null) {
				Field ddmField = symbolNode.getFieldInDDM();
				ENaturalObjectType objType = ENaturalObjectType.DDM;
				// Assumes the field's DDM and its header are present.
				String ddmName =  ddmField.getDDM().getHeader().getName();
				String ddmFieldName = ddmField.getName();
				return new NaturalDeclaration(
						objType, 
						ddmName, 
						ddmFieldName,
						naturalASTLayerDefinition.getSelectedOffset(), 
						naturalASTLayerDefinition.getSelectedLength(), 
						naturalASTLayerDefinition.getDefinedOffset(), 
						naturalASTLayerDefinition.getDefinedLength());				
			}
			else {					
				// Otherwise the declaration takes the object type and source name that the layer
				// found.
				return new NaturalDeclaration(
						naturalASTLayerDefinition.getObjectType(),  
						naturalASTLayerDefinition.getSourceName(), 
						naturalASTLayerDefinition.getSelectedOffset(), 
						naturalASTLayerDefinition.getSelectedLength(), 
						naturalASTLayerDefinition.getDefinedOffset(), 
						naturalASTLayerDefinition.getDefinedLength());								

			}
		}
		else {
			// AST is null. The previous try wasn't successful, because parsing failed/partially or is not sufficient. 
			// Try to extract the current word (e.g. for object open not in code of program/selection list
			if (naturalASTRootNode == null) {
				// This word fallback runs only when there is no AST at all; with an AST but no
				// definition the method returns null.
				char[] sourceArray = source.toCharArray();
				// get word start
				int i;
				// The offset must lie within the source (0 <= offset < length) or the array access
				// throws. The backward scan stops at a delimiter or at index -1. In "CALL 'ABC' X"
				// with offset 7, the scans stop at i=5 and j=9, giving "ABC" at offset 6 with
				// length 3. A cursor on a delimiter gives i == j and the method returns null.
				for (i=offset; i>=0; i--){
					if (isObjectDelimiter(sourceArray[i])) {
						break;
					}				
				}
			
				// get word end
				int j;
				// The forward scan ends at a delimiter or one past the last index.
				int endIndex = sourceArray.length-1;
				for (j=offset; j<=endIndex; j++){
					if (isObjectDelimiter(sourceArray[j])) {
						break;
					}			
				}
			
				// check word and create declaration
				if (i<j) {
					// Takes the characters between the two delimiters; declared offset and length
					// are -1 because no definition is known.
					String object = source.substring(i+1, j);
					int selectedOffset = i+1;
					int selectedLength = j-selectedOffset;
					int delaredOffset = -1;
					int delaredLength = -1;
					return new NaturalDeclaration(ENaturalObjectType.ANYSOURCE, object, selectedOffset, selectedLength, delaredOffset, delaredLength);
				}
			}
		}
		
		return null;
	}

	/**
	 * Runs before each parse so problems from the previous run don't carry over.
	 */
	protected void beginParse() {
		// Clear the error list
		naturalProblems.clear();
	}

	/**
	 * Parser messages and task tags are converted only when a requester is installed; read-only
	 * positions are taken either way.
	 */
	protected void endParse() {
		IParser parser = this.parser;
		if (parser == null) {
			return;
		}

		// start conversion of the messages
		IMessageProvider messageListener = parser.getMessageProvider();
		if (messageListener != null) {
			if (problemRequester != null) {
				convertParserProblems(messageListener.getMessageList());
			}
		}

		// Convert the tasks if there is a task tag provider installed
		ITaskTagsProvider taskTagsProvider = parser.getTaskTagsProvider();
		if (taskTagsProvider != null && problemRequester != null) {
			convertParserTasks(taskTagsProvider);
		}
		
		// Assumes the parser's token provider is non-null.
		readOnlyPositions = parser.getTokenProvider().getReadOnlyPositions();
	}
	
	/**
	 * Gets an AST representation of the current natural source in this Parsing Unit
	 *
	 * @return the top-level node of the AST
	 */
	public INaturalASTNode getNaturalASTRoot() {
		// Reads the field once into a local so the null check and the call use the same parser.
		IParser parser = this.parser;

		// During a parse the AST comes from the parser stored by keepLastParser; if none was
		// stored, the result is null.
		if (isParsing) {
			return (lastParser != null ? lastParser.getNaturalASTRoot() : null);
		}
		else {
			return parser != null ? parser.getNaturalASTRoot() : null;
		}
		
	}

	/**
	 * The id of each problem is its list index at insertion, so ids run 0, 1, 2 in order of
	 * conversion: parser messages first, then tasks.
	 */
	protected void addNaturalProblem(int kind, int line, int offset, int length, String text) {
		naturalProblems.add(new NaturalProblem(
				kind,
				line,
				offset,
				length,
				text,
				naturalProblems.size()
		));
	}
	
    /**
     * Adds the task tags of all comment tokens as task problems.
     */
    private void convertParserTasks(ITaskTagsProvider taskTagProvider) {
      // Every task tag in every comment token becomes one task problem.
      for (ICommentToken commentToken : taskTagProvider.getCommentTokens()) {
        for (ITaskTagInfo taskTag : taskTagProvider.getTaskTags(commentToken)) {
           // The tag start is relative to its comment; for example, a comment token at offset 200
           // and a tag start of 3 give a problem offset of 203.
           addNaturalProblem(
                 NaturalProblem.NATURAL_PROBLEM_KIND_TASK,
                 taskTag.getLine(),
                 commentToken.getOffset() + taskTag.getStart(), //the start from taskTag is relative from the begin of the comment 
                 taskTag.getLength(),
                 taskTag.getTaskTagText()
              );
        }
     }
   }

	/**
	 * Converts the list of generic errors in a valid marker to be used with eclipse
	 * 
	 * @param parserProblems List parser problems
	 */
	private void convertParserProblems(ArrayList<NatMessages> parserProblems) {
		NatMessages currentError;
		int problemKind;
		Iterator<NatMessages> errorsList = parserProblems.iterator();
		
		while ( errorsList.hasNext() ) {
			currentError = errorsList.next();
			// Only the message type is mapped; line, offset, length and short text are copied as
			// they are.
			problemKind = convertProblemType(currentError.getMessage().getMsgType());
			addNaturalProblem(
					problemKind, 
					currentError.getLine(), 
					currentError.getOffset(),
					currentError.getLength(),
					currentError.getShortText()
					);
		}
	}

	/**
	 * Converts the message type to an known (supported) message type
	 * 
	 * @param natMsg Natural error type
	 * 
	 * @return
	 * <pre>
	 * 0 (not checked)
	 * 1 (informational)
	 * 2 (warning)
	 * 3 (error)
	 * </pre>
	 */
	private int convertProblemType(EMsgType natMsg)
	{
		switch (natMsg) 
		{
		case ERROR:
			return NaturalProblem.NATURAL_PROBLEM_KIND_ERR;

		case INFORMATIONAL:
			return NaturalProblem.NATURAL_PROBLEM_KIND_INFO;

		case WARNING:
			return NaturalProblem.NATURAL_PROBLEM_KIND_WRN;
		}
		// Any message type other than the three handled ones gets the NONE kind.
		return NaturalProblem.NATURAL_PROBLEM_KIND_NONE;
	}

	private boolean isObjectDelimiter(char c) {
		// Whitespace, a single quote and a double quote end a word, so a quoted object name like
		// 'ABC' comes out without its quotes.
		return (isWhiteSpace(c) || c == '\'' || c == '\"');
	}

	private boolean isWhiteSpace(char c) {
		return (c == ' ' || c == '\n' || c == '\r' || c == '\t' );
	}
	
	private void reportProblems(INaturalProblem[] problems) {
		// endReporting runs in finally so the requester's reporting session is closed even if
		// accepting a problem throws.
		try {	
			problemRequester.beginReporting();
			if (problems != null) {
				for (INaturalProblem currentProblem : problems) {
					problemRequester.acceptProblem(currentProblem);
				}
			}		
		}
		finally {
			problemRequester.endReporting();
		}
	}

	private void setParseFailed(boolean success) {
		this.parseFailed = success;
	}
	
	/**
	 * Records only the first statement node visited; later visits leave openSelection as it is.
	 */
	private class OpenSelectionVisitor extends NaturalASTVisitor {
		public boolean visit (INaturalASTStatementNode node) {
			if (openSelection == null) {
				openSelection = new Region(node.getPartition().getOffset(), node.getPartition().getLength());
			} 
			return false;
		}
	}

	/**
	 * Checks the listed node kinds against the offset; each visit returns true so nested nodes are
	 * reached and can narrow the range.
	 */
	private class RangeIndicatorVisitor extends NaturalASTVisitor {
		private int offset;
		
		private RangeIndicatorVisitor(int offset) {
			this.offset = offset;
		}
		public boolean visit (INaturalASTCommentNode node) {
			setRangeIndicatorComment(node);
			return true;
		}

		public boolean visit (INaturalASTBlockStatementNode node) {
			setRangeIndicator(node);
			return true;
		}		
		
		public boolean visit (INaturalASTSymbolFieldNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTSymbolDDMGroupNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTSymbolDDMFieldNode node) {
			setRangeIndicator(node);
			return true;
		}

		public boolean visit (INaturalASTSymbolViewNode node) {
			setRangeIndicator(node);
			return true;
		}	
		public boolean visit (INaturalASTSymbolGroupNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTGlobalNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTGlobalBlockNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTLocalNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTStatementNode node) {
			// Only DEFINE_DATA statements count as ranges; other statements are still walked into.
			switch (node.getStatement()) {
			  case DEFINE_DATA:
				setRangeIndicator(node);
				break;
			}
			return true;
		}
		public boolean visit (INaturalASTObjectNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTContextNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTIndependentNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTSymbolRedefineNode node) {
			setRangeIndicator(node);
			return true;
		}
		public boolean visit (INaturalASTParameterNode node) {
			setRangeIndicator(node);
			return true;
		}

		/**
		 * Nodes from external sources are ignored. The bounds are inclusive, so an offset equal to
		 * the end still counts. A match replaces the current one only when it starts later. For
		 * example, for offset 50, ranges 0..500 and then 40..80 leave 40..80, while a later node
		 * also starting at 40 does not replace it.
		 */
		private void setRangeIndicator(INaturalASTNode node) {
			if (!NaturalASTLayerFactory.create().isExternalSource(node)) {
				int partitionOffset = node.getPartition().getOffset();
				int partitionLength = node.getPartition().getLength();
				if (partitionOffset <= offset && partitionOffset + partitionLength >= offset ) {
					if (rangeIndication == null) {
						rangeIndication = new Region(partitionOffset, partitionLength);
						rangeIndicationNode = node;					
					}
					else if (rangeIndication.getOffset() < partitionOffset) {
						rangeIndication = new Region(partitionOffset, partitionLength);
						rangeIndicationNode = node;					
					}
				}
			}
					
			// The kept node becomes a copy without subtrees unless it is a source fragment node;
			// this runs on every call, even when nothing matched.
			if (rangeIndicationNode != null && !(rangeIndicationNode instanceof ISourceFragmentNode)) {
				rangeIndicationNode = rangeIndicationNode.cloneWithoutSubtrees(null);
			}
		}
		/**
		 * Comment nodes set a range only when none is set yet, so they never replace an earlier
		 * match.
		 */
		private void setRangeIndicatorComment(INaturalASTNode node) {
			IParser parser = NaturalParsingUnit.this.parser;
			if (parser == null) {
				return;
			}
			if (!NaturalASTLayerFactory.create().isExternalSource(node)) {
				// When the comment spans source fragments, each fragment is checked on its own.
				// The first one that contains the offset gives the region, while the node stays
				// the comment node.
				ArrayList<ISourceFragmentNode> arrayList = parser.getTokenProvider().getSourceFragments (node.getPartition());
				int partitionOffset = 0;
				int partitionLength = 0;
				if (arrayList.isEmpty()) {
					partitionOffset = node.getPartition().getOffset();
					partitionLength = node.getPartition().getLength();
					if (partitionOffset <= offset && partitionOffset + partitionLength >= offset ) {
						if (rangeIndication == null) {
							rangeIndication = new Region(partitionOffset, partitionLength);
							rangeIndicationNode = node;					
						}	
					}
				}
				else {
					for (ISourceFragmentNode current : arrayList) {
						partitionOffset = current.getPartition().getOffset();
						partitionLength = current.getPartition().getLength();
						if (partitionOffset <= offset && partitionOffset + partitionLength >= offset ) {
							if (rangeIndication == null) {
								rangeIndication = new Region(partitionOffset, partitionLength);
								rangeIndicationNode = node;					
							}
						}
					}
				}
			}
			if (rangeIndicationNode != null && !(rangeIndication instanceof ISourceFragmentNode)) {
				rangeIndicationNode = rangeIndicationNode.cloneWithoutSubtrees(null);
			}
		}
	}

    private INaturalBuilderObjectProviderX getBuilderObjectProviderX() {
        return builderObjectProviderX;
    }

    /**
     * @param builderObjectProviderX the builderObjectProviderX to set
     */
    private void setBuilderObjectProviderX(INaturalBuilderObjectProviderX builderObjectProviderX) {
        this.builderObjectProviderX = builderObjectProviderX;
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit#keepLastParser()
     */
    public void keepLastParser() {
        // Stores the current parser reference; getAdapter, incremental parsing and AST queries
        // during a parse use it afterwards.
        lastParser = parser;
    }

    /**
     * Gets the kept last parser, or the current parser if none was kept.
     * 
     * @return the last parser or the current parser
     */    
    private IParser getLastParser() {
        return lastParser != null ? lastParser : parser;
    }
}
