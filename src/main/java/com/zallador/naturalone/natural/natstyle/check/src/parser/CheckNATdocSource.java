package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserObjectProvider;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalBlockNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The function checks the top Code block comments for NATdoc
 */
public class CheckNATdocSource extends NATstyleCheckerParserImpl {

	/** Name of parameter: exclude */
	private static final String EXCLUDE = "exclude"; //$NON-NLS-1$

	/** Excluded Natural object type: Text object */
	private static final String[] EXCLUDE_NATTYPE_ENUM = { ENaturalObjectType.TEXT.getChar() };

	private StringBuffer result = null;

	private int defineDataParameterEnd = 0;

	private ArrayList<InOutTags> dataParameter = new ArrayList<InOutTags>();

	private HashMap<Integer, String> comments = new HashMap<Integer, String>();

	private ArrayList<Tag> topTags = new ArrayList<Tag>();

	private int firstStatement = -1;

	private String longName = null;

	@Override
	public void initParameterList() {
		// A single parameter, "exclude", listing Natural object types to skip. Text objects are
		// excluded by default.
		setParameterList(new NATstyleParameterImpl[] { new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE,
				EXCLUDE_NATTYPE_ENUM, "Exclude Natural object types from check") }); //$NON-NLS-1$
	}

	@Override
	public String run() {

		// A new buffer on each run, so messages from an earlier run are not carried over.
		result = new StringBuffer();
		if (isInputFileValid()) {

			String exclude = null;
			try {
				exclude = getStringProperty(EXCLUDE);
			} catch (NATstyleException e) {
				// no exclude parameter found
				exclude = "D4M8C";
			}

			// Excluded object types return the empty result without any check.
			if (isNaturalTypeExcluded(exclude)) {
				return result.toString();
			}

			// collect the NATdoc Comments for the filetype and save them in the attribute topTags
			collectNATdocComments();

			// check if we have a NATdoc comment at the top
			if (topTags.size() == 0) {
				// The check does not stop here. With no tags there is no header text, so the
				// first-sentence check is skipped.
				result = setError(result, "NATdoc missing."); //$NON-NLS-1$
			}

			StringBuffer headerComment = new StringBuffer();
			int topComment = -1;
			for (int i = 0; i < topTags.size(); i++) {
				Tag aTag = topTags.get(i);
				// The key ":" marks main description text. All such pieces are joined, and
				// topComment keeps the line of the first one.
				if (aTag.getKey().equals(":")) { //$NON-NLS-1$
					if (topComment == -1)
						topComment = aTag.getLine();
					headerComment.append(aTag.getValue());
				}
			}
			if (headerComment.length() > 0) {
				// we have a header comment check 1st sentence
				if (firstSentence(headerComment.toString()) == null) {
					// topComment is a 1-based comment line. The error is reported one line lower
					// in value.
					result = setError(result, topComment - 1, "NATdoc first sentence missing."); //$NON-NLS-1$
				}
			}

			return result.toString();
		}

		result = setFatal(result, "No input file."); //$NON-NLS-1$
		return result.toString();
	}

	/**
	 * collect the NATdoc Comments for the filetype
	 * and save them in the attribute topTags
	 */
	public void collectNATdocComments() {

		// These fields are reused between runs and are cleared here before each collection.
		dataParameter.clear();
		comments.clear();
		topTags.clear();
		firstStatement = -1;

		//
		// PARSE all COMMENTS in the source.
		//
		if (getNaturalObjectType() == ENaturalObjectType.DDM) {
			DDM ddm;
			try {
				ddm = DDMSourceManager.sourceToModel(getSourcelines());
				longName = ddm.getHeader().getName();

				List<IField> ddmLines = ddm.getFields();
				int line = 0;
				for (IField iField : ddmLines) {
					Field field = (Field) iField;
					line++;
					// all comments befor the 1st field
					if (field.getType() == '*') {
						// Only comment rows before the first named field are kept. line counts DDM
						// fields, not source lines.
						if (firstStatement <= 0)
							comments.put(line, field.getName() + field.getRemarks());
					}
					if (field.getType() != '*') {
						if (field.getName().trim().length() > 0) {
							// The first named non-comment field fixes firstStatement. Later fields
							// do not move it, because it is then positive.
							if (firstStatement <= 0)
								firstStatement = line;
						}
					}
				}
			} catch (DDMModelInvalidInputException e1) {
				// A DDM parse failure adds a fatal entry, and the method goes on with whatever was
				// collected before the failure.
				result = setFatal(result, "Error: DDM parser " + e1.toString() + " " + Arrays.toString(e1.getStackTrace()));
			}

		} else if (getNaturalObjectType() == ENaturalObjectType.COPYCODE) {
			String[] sourcelines = getSourcelines();

			// comments
			for (int i = 0; i < sourcelines.length; i++) {
				if (sourcelines[i].startsWith("* ") //$NON-NLS-1$
						|| sourcelines[i].equals("*") || sourcelines[i].startsWith("/*") || sourcelines[i].startsWith("**")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					comments.put(i + 1, sourcelines[i]);
				} else {
					String returnLine = sourcelines[i].trim();
					if (returnLine.startsWith("/*")) { //$NON-NLS-1$
						comments.put(i + 1, sourcelines[i].trim());
					} else if (returnLine.contains("/*")) { //$NON-NLS-1$
						// command followed by a comment
						// \'/*\' \"/*\" doesn't find the right end of line
						returnLine = removeTextConstants(returnLine);
						if (returnLine.contains("/*")) { //$NON-NLS-1$
							returnLine = returnLine.substring(returnLine.indexOf("/*")); //$NON-NLS-1$
							comments.put(i + 1, returnLine.trim());
						}
					} else {
						if (returnLine.length() > 0 && firstStatement == -1) {
							// Only the first non-blank code line sets this, so after the loop
							// it holds the first code line. Blank lines count neither as comment
							// nor as code.
							firstStatement = i + 1;
						}
					}

				}
			}

			// collect USING from the comment
			dataParameter.add(new InOutTags(' ', 0, "(start)")); //$NON-NLS-1$

			String tagName = null;
			// The loop starts at 0, but comments keys start at 1, so the first pass always finds
			// nothing.
			for (int jc = 0; jc <= firstStatement; jc++) {
				String aComment = comments.get(jc);
				String aParmName = "&x&"; //$NON-NLS-1$
				// check for multi line
				if (aComment != null) {
					if (aComment.startsWith("/*")) { //$NON-NLS-1$
						int is = aComment.indexOf("/**"); //$NON-NLS-1$
						if (is > 0) {
							aComment = aComment.substring(is);
						}
					}
				}

				if (aComment != null && aComment.startsWith("/**")) { //$NON-NLS-1$
					aComment = aComment.substring(3).trim();
					if (aComment.startsWith(":")) { //$NON-NLS-1$
						//tagName
						int tagNameEnd = aComment.indexOf(' ');
						if (tagNameEnd > 0) {
							tagName = aComment.substring(0, tagNameEnd);
							aComment = aComment.substring(tagNameEnd).trim();
						} else {
							tagName = aComment;
							aComment = ""; //$NON-NLS-1$
						}
						if (tagName != null && (tagName.equals(":inout") || tagName.equals(":in") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								|| tagName.equals(":out") || tagName.equals(":local"))) { //$NON-NLS-1$ //$NON-NLS-2$
							// get the parameter
							if (aComment.startsWith("&") && aComment.length() >= 3) { //$NON-NLS-1$
								// Matches a one-digit placeholder such as "&1&". Two-digit forms
								// such as "&12&" are matched below.
								if (aComment.substring(0, 3).matches("&[0-9]&")) { //$NON-NLS-1$
									aParmName = aComment.substring(0, 3);
									aComment = aComment.substring(3).trim();
									dataParameter.add(new InOutTags('P', jc, aParmName));
									// the line is about parameter clear the natdoc related part
									// :in comment
									comments.put(jc, "/** " + tagName + " " + aComment); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
							// This runs on the remainder left after a one-digit match, so it
							// checks again from the new start.
							if (aComment.startsWith("&") && aComment.length() >= 4) { //$NON-NLS-1$
								if (aComment.substring(0, 4).matches("&[0-9][0-9]&")) { //$NON-NLS-1$
									aParmName = aComment.substring(0, 4);
									aComment = aComment.substring(4).trim();
									dataParameter.add(new InOutTags('P', jc, aParmName));
									// the line is about parameter clear the natdoc related part
									// :in comment
									comments.put(jc, "/** " + tagName + " " + aComment); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}

						}
					}
				}
			}
			dataParameter.add(new InOutTags('P', defineDataParameterEnd, "(end)")); //$NON-NLS-1$
		} else {
			// On a parse error nothing is collected and topTags stays empty. run() then reports
			// that NATdoc is missing.
			if (isNaturalParserError()) {
				return;
			}

			// comment
			getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {

				public boolean visit(INaturalASTBlockStatementNode naturalASTNode) {
					// collect the function / subproc name

					if (getNaturalObjectType() == ENaturalObjectType.FUNCTION) {
						if (naturalASTNode.getParent() instanceof INaturalASTRootNode) {
							if (naturalASTNode.getStatement() == EStatement.DEFINE_FUNCTION) {
								longName = naturalASTNode.getTokenForPosition().getImage();
							}
						}
					}
					if (getNaturalObjectType() == ENaturalObjectType.SUBROUTINE) {
						if (naturalASTNode.getParent() instanceof INaturalASTRootNode) {
							if (naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE) {
								longName = naturalASTNode.getTokenForPosition().getImage();
							}
						}
					}
					return true;
				}

				@Override
				public boolean visit(INaturalASTStatementNode naturalASTNode) {
					// counting lines to calculate the line numbers for parms
					int offset = naturalASTNode.getPartition().getOffset(); // start
					int length = naturalASTNode.getPartition().getLength();

					if (naturalASTNode.getTokenForPosition() != null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						if (firstStatement == -1) {
							// Only the first statement with a position token sets this. It uses
							// the token line without the +1 that the data entries get.
							firstStatement = line;
						}
					}

					if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA) {

						int startLines = 0;
						int endLines = 0;

						String source = getSource();
						// count line separators in the source up to the end of the statement
						for (int i = 0; i < offset + length; i++) {
							if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
								if (i < offset) {
									startLines += 1;
								}
								endLines += 1;
							}
						}
						// the parameter section ends after the last line of the block
						defineDataParameterEnd = endLines + 1;
					}
					return true;
				}

				@Override
				public boolean visit(INaturalASTCommentNode naturalASTNode) {
					// save every occurence and the line the comment starts
					String source = getSource();
					if (source != null) {

						int offset = naturalASTNode.getPartition().getOffset(); // start
						int length = naturalASTNode.getPartition().getLength();

						int lines = 0;
						// The number of separators before the comment start gives its 1-based line
						// as lines + 1. A three-line comment after 4 separators is stored under
						// keys 5, 6 and 7.
						for (int i = 0; i < offset; i++) {
							if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
								lines += 1;
							}
						}

						// a comment can span several lines, save each under its own line
						String[] commentLines = source.substring(offset, offset + length).split(LINE_SEPARATOR);
						for (int i = 0; i < commentLines.length; i++) {
							// A later comment on the same line replaces the earlier one under that
							// key.
							comments.put(lines + i + 1, commentLines[i].trim());
						}
					}

					// don't go further into the children, we are interested
					// in comments only
					return false;
				}

				public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
					// does nothing
					return true;
				}

				public boolean visit(INaturalASTLocalNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						// The +1 lines token lines up with the 1-based keys used in comments.
						// Every declaration entry below adds the same +1.
						dataParameter.add(new InOutTags(' ', line + 1, "(start)")); //$NON-NLS-1$
					}
					return true;
				}

				public boolean visit(INaturalASTTokenNode naturalASTNode) {
					// does nothing
					return true;
				}

				public boolean visit(INaturalASTNode naturalASTNode) {
					// does nothing
					return true;
				}

				public boolean visit(INaturalASTParameterNode naturalASTNode) {
					// A parameter node with a value token is a USING reference. It becomes one
					// link entry, and its children are skipped. Without a value token it marks an
					// "(end)" boundary.
					if (naturalASTNode.getValueToken() != null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();

						dataParameter.add(new InOutTags('P', line + 1, "USING", "<:link " + valueToken.getImage() + ">")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						// do not go into the subnodes
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition() != null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('P', line + 1, "(end)")); //$NON-NLS-1$
						}
					}
					return true;
				}

				// Same rule as for parameter nodes, but for object references: one link entry with
				// a value token, an "(end)" entry without.
				public boolean visit(INaturalASTObjectNode naturalASTNode) {
					if (naturalASTNode.getValueToken() != null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();

						dataParameter.add(new InOutTags('O', line + 1, "USING", "<:link " + valueToken.getImage() + ">")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						// do not go into the subnodes
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition() != null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('O', line + 1, "(end)")); //$NON-NLS-1$
						}
					}
					return true;
				}

				public boolean visit(INaturalASTContextNode naturalASTNode) {
					if (naturalASTNode.getValueToken() != null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();

						// own link handler
						dataParameter.add(new InOutTags('C', line + 1, "USING", "<:link " + valueToken.getImage() + ">")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						// do not go into the subnodes
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition() != null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('C', line + 1, "(end)")); //$NON-NLS-1$
						}
					}
					return true;
				}

				// Independent blocks only add an "(end)" boundary, never a USING entry.
				public boolean visit(INaturalASTIndependentNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('I', line + 1, "(end)")); //$NON-NLS-1$
					}
					return true;
				}

				public boolean visit(INaturalASTGlobalNode naturalASTNode) {
					if (naturalASTNode.getValueToken() != null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();

						// own link handler
						dataParameter.add(new InOutTags('G', line + 1, "USING", "<:link " + valueToken.getImage() + ">")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						// do not go into the subnodes
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition() != null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('G', line + 1, "(end)")); //$NON-NLS-1$
						}
					}
					return true;
				}

				public boolean visit(INaturalASTGlobalBlockNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('G', line + 1, "USING", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
								+ naturalASTNode.getValueToken().getImage() + ">")); //$NON-NLS-1$

						// do not go into the subnodes
						return false;
					}
					return true;

				}

				public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
					return true;
				}

				@Override
				public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int startLines = naturalASTNode.getTokenForPosition().getLine();
						// A field is recorded once for each matching ancestor block type. A field
						// inside a view inside a parameter block gives both a 'P' and a 'V' entry.
						if (isParameterNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('P', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

					}
					return true;
				}

				public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int startLines = naturalASTNode.getTokenForPosition().getLine();
						if (isParameterNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('P', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}
						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
						}

					}
					return true;
				}

				public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int startLines = naturalASTNode.getTokenForPosition().getLine();
						if (isParameterNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('P', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), "REDEFINE")); //$NON-NLS-1$
						}

						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), "REDEFINE")); //$NON-NLS-1$
						}

						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), "REDEFINE")); //$NON-NLS-1$
						}

						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), "REDEFINE")); //$NON-NLS-1$
						}

						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), "REDEFINE")); //$NON-NLS-1$
						}

						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G', startLines + 1, naturalASTNode
									.getLevelNumber(), naturalASTNode.getSymbol(), "REDEFINE")); //$NON-NLS-1$
						}

					}
					return true;
				}

				public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
					return true;
				}

				public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {

					if (naturalASTNode.getTokenForPosition() != null) {
						int line = naturalASTNode.getTokenForPosition().getLine();

						longName = naturalASTNode.getDdmSymbol();
						//the DDM file name could be different from DDM name

						String ddmFileName = longName;
						// check is the DDM exist in case of dependencies not set the DDM file would not be found
						IObjectProvider myObjectProvider = getNaturalParser().getObjectProvider();
						// The file lookup is done only with the NATstyle provider. With any other
						// provider the DDM name itself serves as the file name.
						if (myObjectProvider instanceof NATstyleNaturalParserObjectProvider) {
							try {
								ddmFileName = ((NATstyleNaturalParserObjectProvider) myObjectProvider).findFileForLongname(
										longName, ENaturalObjectType.DDM);
								// Everything from the first dot on is dropped, so "NAME.EXT"
								// becomes "NAME".
								if (ddmFileName.contains(".")) { //$NON-NLS-1$
									ddmFileName = ddmFileName.split("\\.")[0]; //$NON-NLS-1$
								}
							} catch (FileNotFoundException e) {
								// DDM file not found, fall back to the DDM name
								ddmFileName = longName;
							}
						}

						// a view can be part of a structure, check if parent is Parameter
						if (isParameterNode(naturalASTNode.getParent())) {
							// A view can sit in several kinds of block. An entry is added for each
							// block type found among its ancestors.
							dataParameter.add(new InOutTags('P', line + 1, "VIEW OF", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
									+ ddmFileName + " " + longName + ">")); //$NON-NLS-1$ //$NON-NLS-2$
						}
						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I', line + 1, "VIEW OF", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
									+ ddmFileName + " " + longName + ">")); //$NON-NLS-1$ //$NON-NLS-2$
						}

						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C', line + 1, "VIEW OF", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
									+ ddmFileName + " " + longName + ">")); //$NON-NLS-1$ //$NON-NLS-2$
						}
						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V', line + 1, "VIEW OF", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
									+ ddmFileName + " " + longName + ">")); //$NON-NLS-1$ //$NON-NLS-2$
						}

						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O', line + 1, "VIEW OF", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
									+ ddmFileName + " " + longName + ">")); //$NON-NLS-1$ //$NON-NLS-2$

						}
						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G', line + 1, "VIEW OF", "<:link " //$NON-NLS-1$ //$NON-NLS-2$
									+ ddmFileName + " " + longName + ">")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					return true;
				}

				@Override
				public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
					return true;
				}

				/**
				 * Returns the Natural format specification of the given node.
				 * 
				 * @param iNaturalASTNode the given naturalASTNode
				 * @return the format text, empty if the node has no format
				 */
				private String toNatType(INaturalASTNode iNaturalASTNode) {
					String fieldFormat = ""; //$NON-NLS-1$
					if (iNaturalASTNode instanceof INaturalASTSymbolRedefineNode) {
						return ""; //$NON-NLS-1$
					}
					if (iNaturalASTNode instanceof INaturalASTSymbolFillerNode) {
						INaturalASTSymbolFillerNode fillerNode = (INaturalASTSymbolFillerNode) iNaturalASTNode;
						return fillerNode.getBytes() + "X";//$NON-NLS-1$
					}
					if (iNaturalASTNode instanceof INaturalASTSymbolGroupNode) {
						INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) iNaturalASTNode;
						if (groupNode.isArray()) {
							String dimension = getAdditionalDimensions(groupNode.getArrayDimensionDefinition().getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat = fieldFormat + " (" + dimension + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						}
						return fieldFormat;
					}

					if (iNaturalASTNode instanceof INaturalASTSymbolFieldNode) {
						INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) iNaturalASTNode;
						if (fieldNode.getFormat().equals(EFormat.GUI_HANDLE)) {
							return fieldFormat + " HANDLE OF GUI"; //$NON-NLS-1$
						}
						if (fieldNode.getFormat().equals(EFormat.OBJECT_HANDLE)) {
							return fieldFormat + " HANDLE OF OBJECT"; //$NON-NLS-1$
						}

						fieldFormat = fieldFormat + " (";//$NON-NLS-1$

						// Builds the format text. Format char "a" with length 10 gives " (A10".
						// With decimals the configured decimal character and the digits after it
						// are appended. With no length only the letter is used.
						if (fieldNode.getLengthAfterDC() == 0) {
							if (fieldNode.getLength() == 0) {
								fieldFormat = fieldFormat + fieldNode.getFormat().getFormatChar().toUpperCase();
							} else {
								fieldFormat = fieldFormat
										+ fieldNode.getFormat().getFormatChar().toUpperCase() + fieldNode.getLength();
							}
						} else {
							fieldFormat = fieldFormat + fieldNode.getFormat().getFormatChar().toUpperCase() + fieldNode.getLength()
									+ getNaturalParser().getNaturalParserPropertiesInternal().getDc() + fieldNode.getLengthAfterDC();
						}

						// Arrays add "/" and the bounds, for example " (A10/1:10)". When every
						// dimension is inherited, nothing is added.
						if (fieldNode.isArray()) {
							String dimension = getAdditionalDimensions(fieldNode.getArrayDimensionDefinition().getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat = fieldFormat + "/" + dimension; //$NON-NLS-1$
							}
						}
						if (fieldNode.isDynamic()) {
							return fieldFormat + ") DYNAMIC"; //$NON-NLS-1$
						}
						return fieldFormat + ")"; //$NON-NLS-1$

					}

					if (iNaturalASTNode instanceof INaturalASTSymbolConstNode) {
						INaturalASTSymbolConstNode constNode = (INaturalASTSymbolConstNode) iNaturalASTNode;
						fieldFormat = fieldFormat + " (";//$NON-NLS-1$

						if (constNode.getLengthAfterDC() == 0) {
							if (constNode.getLength() == 0) {
								fieldFormat = fieldFormat + constNode.getFormat().getFormatChar().toUpperCase();
							} else {
								fieldFormat = fieldFormat
										+ constNode.getFormat().getFormatChar().toUpperCase() + constNode.getLength();
							}
						} else {
							fieldFormat = fieldFormat + constNode.getFormat().getFormatChar().toUpperCase() + constNode.getLength()
									+ getNaturalParser().getNaturalParserPropertiesInternal().getDc() + constNode.getLengthAfterDC();
						}

						if (constNode.isArray()) {
							String dimension = getAdditionalDimensions(constNode.getArrayDimensionDefinition().getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat = fieldFormat + "/" + dimension; //$NON-NLS-1$
							}
						}
						if (constNode.isDynamic()) {
							// Constants always end with " CONST <>". The value itself is not
							// shown.
							return fieldFormat + ") DYNAMIC CONST <>"; //$NON-NLS-1$
						}
						return fieldFormat + ") CONST <>"; //$NON-NLS-1$
					}

					// just the view format is interessting
					if (iNaturalASTNode instanceof INaturalASTSymbolViewNode) {
						INaturalASTSymbolViewNode viewNode = (INaturalASTSymbolViewNode) iNaturalASTNode;
						return " VIEW OF " + viewNode.getDdmSymbol(); //$NON-NLS-1$
					}

					if (iNaturalASTNode instanceof INaturalASTSymbolDDMFieldNode) {
						INaturalASTSymbolDDMFieldNode ddmFieldNode = (INaturalASTSymbolDDMFieldNode) iNaturalASTNode;
						fieldFormat = fieldFormat + " (";//$NON-NLS-1$

						if (ddmFieldNode.getLengthAfterDC() == 0) {
							if (ddmFieldNode.getLength() == 0) {
								fieldFormat = fieldFormat + ddmFieldNode.getFormat().getFormatChar().toUpperCase();
							} else {
								fieldFormat = fieldFormat + ddmFieldNode.getFormat().getFormatChar().toUpperCase()
										+ ddmFieldNode.getLength();
							}
						} else {
							fieldFormat = fieldFormat + ddmFieldNode.getFormat().getFormatChar().toUpperCase() + ddmFieldNode.getLength()
									+ getNaturalParser().getNaturalParserPropertiesInternal().getDc()
									+ ddmFieldNode.getLengthAfterDC();
						}

						if (ddmFieldNode.isArray()) {
							String dimension = getAdditionalDimensions(ddmFieldNode.getArrayDimensionDefinition().getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat = fieldFormat + "/" + dimension; //$NON-NLS-1$
							}
						}
						if (ddmFieldNode.isDynamic()) {
							return fieldFormat + ") DYNAMIC"; //$NON-NLS-1$
						}
						return fieldFormat + ")"; //$NON-NLS-1$

					}
					return ""; //$NON-NLS-1$
				}

				/**
				 * Returns string with an array field part of the variable specification.
				 * 
				 * @param dimensionList
				 *            the dimensions of the array
				 * @return String containing the array field
				 */
				private String getAdditionalDimensions(ArrayList<IDimension> dimensionList) {

					StringBuffer fieldFormat = new StringBuffer();
					if (dimensionList != null) {
						String nextDimension = ""; //$NON-NLS-1$
						Iterator<IDimension> iterator = dimensionList.iterator();

						while (iterator.hasNext()) {

							IDimension dimensionDefinition = iterator.next();

							// Inherited dimensions are skipped. If all dimensions are skipped the
							// result is empty and the caller adds no bounds.
							if (dimensionDefinition.isInherited()) {
								// ignore '+n' from DDMs
								continue;
							}

							String lower = String.valueOf(dimensionDefinition.getLowerBound());
							// Dynamic bounds print as "*". Several dimensions are joined with
							// commas, for example "1:10,1:*".
							if (dimensionDefinition.isLowerBoundDynamic()) {
								lower = "*";//$NON-NLS-1$
							}

							String upper = String.valueOf(dimensionDefinition.getUpperBound());
							if (dimensionDefinition.isUpperBoundDynamic()) {
								upper = "*";//$NON-NLS-1$
							}

							fieldFormat.append(nextDimension);
							fieldFormat.append(lower);
							fieldFormat.append(':');
							fieldFormat.append(upper);
							nextDimension = ","; //$NON-NLS-1$

						}
					}
					return fieldFormat.toString();
				}
			});
		}
		// This trailing '-' "(end)" entry is added for every object type, so the list always ends
		// with an "(end)" entry. The loop below reads get(i + 1) only for entries that are not
		// "(end)", and that index exists only because of this. The LDA scan also stops at this
		// entry.
		dataParameter.add(new InOutTags('-', defineDataParameterEnd, "(end)"));//'-' no USING //$NON-NLS-1$ //$NON-NLS-2$

		if (!dataParameter.isEmpty()) {
			// Data areas and dialogs have no statements. There the top comments end at the first
			// level-1 declaration, which was recorded with its 1-based line.
			if (getNaturalObjectType() == ENaturalObjectType.PDA || getNaturalObjectType() == ENaturalObjectType.GDA
					|| getNaturalObjectType() == ENaturalObjectType.LDA || getNaturalObjectType() == ENaturalObjectType.DIALOG) {
				for (int i = 0; i < dataParameter.size(); i++) {
					InOutTags parmInOut = dataParameter.get(i);
					// For an LDA the trailing '-' marker also ends the scan. This sets
					// firstStatement to defineDataParameterEnd when no level-1 entry comes first.
					if (getNaturalObjectType() == ENaturalObjectType.LDA && parmInOut.getName().equals("(end)")
							&& parmInOut.getType() == '-') {
						firstStatement = parmInOut.getLine();
						break;
					}
					// PDA,GDA,DIALOG,LDA use a combined list of parms and datadefinitions
					if (parmInOut.getLevel().equals("1")) {
						firstStatement = parmInOut.getLine();
						break;
					}
				}
			}
		}

		// from the comments for the top of this file to the first statement or end
		StringBuffer stopComments = new StringBuffer();
		int stopLine = -1;
		// without a statement use the last comment line
		if (firstStatement < 0) {
			for (Map.Entry<Integer, String> entry : comments.entrySet()) {
				Integer integer = entry.getKey();
				if (integer.intValue() > firstStatement) {
					firstStatement = integer.intValue();
				}
			}
		}
		String tagName = null;
		// j runs over the 1-based line keys of comments, up to and including firstStatement. Key 0
		// is never filled.
		for (int j = 0; j <= firstStatement; j++) {
			String aComment = comments.get(j);
			if (aComment != null) {
				if (aComment.startsWith("/**") && (getNaturalObjectType() != null)) { //$NON-NLS-1$

					if (getNaturalObjectType().isDlgType()) {
						if (aComment.startsWith("/**")) { //$NON-NLS-1$
							aComment = aComment.substring(3).trim();
						}
					} else if (getNaturalObjectType() == ENaturalObjectType.CLASS) {
						// [C*] section
						if (aComment.startsWith("/**[C")) { //$NON-NLS-1$
							int ii = aComment.indexOf(']') + 1;
							if (ii > 5) {
								aComment = aComment.substring(ii).trim();
							}
						} else {
							aComment = aComment.replace("/**", "/*"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

				}
				// check for multi line
				if (aComment.startsWith("/*")) { //$NON-NLS-1$
					int is = aComment.indexOf("/**"); //$NON-NLS-1$
					if (is > 0) {
						aComment = aComment.substring(is);
					}
				}

				if (aComment.startsWith("/**")) { //$NON-NLS-1$
					if (stopLine == -1) {
						stopLine = j;
					}
					aComment = aComment.substring(3).trim();
					if (aComment.startsWith(":")) { //$NON-NLS-1$
						// A new tag closes the text collected so far. That text belongs to the
						// previous tag, or to ":" (the main description) when no tag has been seen
						// yet. Text under :inout, :in, :out and :redef is never stored as a top
						// tag.
						if (tagName != null) {
							if (!tagName.equals(":inout") && !tagName.equals(":in") && !tagName.equals(":out") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
									&& !tagName.equals(":redef")) { //$NON-NLS-1$
								topTags.add(new Tag(stopLine, tagName, stopComments.toString()));
							}
						} else {
							topTags.add(new Tag(stopLine, ":", stopComments.toString())); //$NON-NLS-1$
						}
						stopComments = new StringBuffer();
						// stopLine is reset here and set again only when a text line follows. A
						// tag without any text therefore gets line -1 when it is stored.
						stopLine = -1;
						//tagName
						int tagNameEnd = aComment.indexOf(' ');
						if (tagNameEnd > 0) {
							tagName = aComment.substring(0, tagNameEnd);
							aComment = aComment.substring(tagNameEnd).trim();
						} else {
							tagName = aComment;
							aComment = ""; //$NON-NLS-1$
						}
					}
					// Continuation lines are joined with a blank and a line separator. Two lines
					// "Reads data" and "from file." become "Reads data" + " " + separator + "from
					// file.".
					if (aComment.length() > 0) {
						if (stopComments.length() > 0) {
							stopComments.append(' ');
							stopComments.append(LINE_SEPARATOR);
						}
						stopComments.append(aComment);
						if (stopLine == -1) {
							stopLine = j;
						}
					}
				}
			}
		}
		// don't forget the last
		if (tagName != null) {
			if (!tagName.equals(":inout") && !tagName.equals(":in") && !tagName.equals(":out") && !tagName.equals(":redef")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				topTags.add(new Tag(stopLine, tagName, stopComments.toString()));
			}
		} else {
			// stopline is always the last comment /** line
			if (stopLine >= 0) {
				topTags.add(new Tag(stopLine, ":", stopComments.toString())); //$NON-NLS-1$
			}
		}

		// The size is read again on every pass because "(end)" entries are removed inside the
		// loop. remove(i--) keeps the index on the element that moved into the freed slot.
		for (int i = 0; i < dataParameter.size(); i++) {// size is calculated evry time
			InOutTags parmInOut = dataParameter.get(i);

			if (!parmInOut.getName().equals("(end)")) { //$NON-NLS-1$
				InOutTags parmInOutNext = dataParameter.get(i + 1);
				ArrayList<Tag> tags = new ArrayList<Tag>();
				stopComments = new StringBuffer();
				stopLine = -1;
				tagName = null;
				// we have to collect the parms in lines between

				int lastLine = parmInOut.getLine() + 1;
				// Each entry owns the comment lines from its own line up to the line before the
				// next entry, and always at least its own line. With an entry at 5 and the next at
				// 9 this scans lines 5 to 8. With the next entry also at 5 it scans only line 5.
				if (lastLine < parmInOutNext.getLine()) {
					lastLine = parmInOutNext.getLine();
				}
				for (int j = parmInOut.getLine(); j < lastLine; j++) {
					String aComment = comments.get(j);
					if (aComment != null) {
						// check for multi line
						if (aComment.startsWith("/*")) { //$NON-NLS-1$
							int is = aComment.indexOf("/**"); //$NON-NLS-1$
							if (is > 0) {
								aComment = aComment.substring(is);
							}
						}
						if (aComment.startsWith("/**")) { //$NON-NLS-1$
							if (stopLine == -1) {
								stopLine = j;
							}
							aComment = aComment.substring(3).trim();
							if (aComment.startsWith(":")) { //$NON-NLS-1$
								if (tagName != null) {
									tags.add(new Tag(stopLine, tagName, stopComments.toString()));
								} else {
									tags.add(new Tag(stopLine, ":", stopComments.toString())); //$NON-NLS-1$
								}
								stopComments = new StringBuffer();
								stopLine = -1;
								//tagName

								int tagNameEnd = aComment.indexOf(' ');
								if (tagNameEnd > 0) {
									tagName = aComment.substring(0, tagNameEnd);
									aComment = aComment.substring(tagNameEnd).trim();
								} else {
									tagName = aComment;
									aComment = ""; //$NON-NLS-1$
								}
							}
							if (aComment.length() > 0) {
								if (stopComments.length() > 0) {
									stopComments.append(' ');
									stopComments.append(LINE_SEPARATOR);
								}
								stopComments.append(aComment);
								if (stopLine == -1) {
									stopLine = j;
								}
							}
						}
					}
				}

				if (tagName != null) {
					tags.add(new Tag(stopLine, tagName, stopComments.toString()));
				} else {
					// stopline is always the last comment /** line
					if (stopLine >= 0) {
						tags.add(new Tag(stopLine, ":", stopComments.toString())); //$NON-NLS-1$
					}
				}

			} else {
				// remove the (end) marker
				dataParameter.remove(i--);
			}
		}

		int i = 0;
		// Drops the "(start)" markers, which were only needed as range boundaries. After this and
		// the loop above, the list holds only declaration and USING entries.
		while (i < dataParameter.size()) {
			InOutTags parmInOut = dataParameter.get(i);
			if (parmInOut.getName().equals("(start)")) { //$NON-NLS-1$
				// remove the (start) marker
				dataParameter.remove(i);
			} else {
				i++;
			}
		}

	}

	/**
	 * Make a Text constant to blanks
	 * @param returnLine  the string which is checked
	 * @return the string without text constants ad " " and ' '     
	 */
	private String removeTextConstants(String returnLine) {

		// Replaces quoted text, quotes included, with blanks up to the first real comment start.
		// The line length stays the same.
		StringBuffer returnLineBuffer = new StringBuffer(returnLine);
		char commentstart = ' ';
		for (int j = 0; j < returnLineBuffer.length(); j++) {
			// While a quote is open, every character up to and including the matching closing
			// quote is blanked. An unclosed quote blanks the rest of the line.
			if (commentstart != ' ') {// " or ' open
				if (returnLineBuffer.charAt(j) == commentstart) {
					returnLineBuffer.setCharAt(j, ' ');
					commentstart = ' ';
					continue;
				}
			} else { // commentstart = ' '
				if ((returnLineBuffer.charAt(j) == '\'') || (returnLineBuffer.charAt(j) == '\"')) {
					commentstart = returnLineBuffer.charAt(j);
				}
			}

			// mask out the text
			if (commentstart != ' ') {
				returnLineBuffer.setCharAt(j, ' ');
			} else if (j < returnLineBuffer.length() - 1) {
				if ((returnLineBuffer.charAt(j) == '/') && (returnLineBuffer.charAt(j + 1) == '*')) {
					// Single line/multi line comment
					break;
				}
			}
		}
		return returnLineBuffer.toString();
	}

	/**
	 * One NATdoc block. line is the first line that carries its text, or -1 when the tag had no
	 * text. key is the tag name, or ":" for the main description. value is the joined text.
	 */
	private static class Tag {

		private String key;

		private String value;

		private int line = -1;

		protected Tag(int aLine, String aKey, String aValue) {
			line = aLine;
			key = aKey;
			value = aValue;
		}

		public int getLine() {
			return line;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("Line: "); //$NON-NLS-1$
			result.append(line);
			result.append(" /Key: "); //$NON-NLS-1$
			result.append(key);
			result.append(" /Value: "); //$NON-NLS-1$
			result.append(value);
			return result.toString();
		}
	}

	/**
	 * One entry in the declaration list. type is the block kind ('P', 'I', 'C', 'V', 'O', 'G'), '
	 * ' for a "(start)" marker or '-' for the final "(end)". level holds the level number, "USING"
	 * or "VIEW OF", and is empty for markers.
	 */
	private static class InOutTags {

		private int line;

		private String name;

		private char type;

		private String natType;

		private String level;

		protected InOutTags(char aType, int aLine, String aName) {
			type = aType;
			line = aLine;
			name = aName;
			level = ""; //$NON-NLS-1$
			natType = ""; //$NON-NLS-1$
		}

		protected InOutTags(char aType, int aLine, int aLevel, String aName, String aNatType) {
			type = aType;
			line = aLine;
			level = Integer.toString(aLevel);
			name = aName;
			natType = aNatType;
		}

		/**
		 * Used for USING and VIEW entries. level holds that keyword and name holds the link text,
		 * so these never compare equal to level "1".
		 */
		protected InOutTags(char aType, int aLine, String aLevel, String aName) {
			type = aType;
			line = aLine;
			level = aLevel;
			name = aName;
			natType = ""; //$NON-NLS-1$
		}

		public int getLine() {
			return line;
		}

		public String getName() {
			return name;
		}

		public char getType() {
			return type;
		}

		public String getLevel() {
			return level;
		}

		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("Line: "); //$NON-NLS-1$
			result.append(line);
			result.append(" /Type: "); //$NON-NLS-1$
			result.append(type);
			result.append(" /Level: "); //$NON-NLS-1$
			result.append(level);
			result.append(" /Name: "); //$NON-NLS-1$
			result.append(name);
			result.append(" /NATtype: "); //$NON-NLS-1$
			result.append(natType);
			return result.toString();
		}
	}

	/**
	 * Returns <code>true</code> if the node is in a parameter tree.
	 * 
	 * @param naturalASTNode
	 *            the naturalASTNode to check
	 * @return returns true or false is in a parameter tree
	 */
	public boolean isParameterNode(INode naturalASTNode) {
		// Walks up the parents. The result is true when the node or any ancestor is a parameter
		// node, and false for null.
		if (naturalASTNode == null) {
			return false;
		}

		if (naturalASTNode instanceof INaturalASTParameterNode) {
			return true;
		}

		if (naturalASTNode.getParent() != null) {
			return isParameterNode(naturalASTNode.getParent());
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if the node is in an independent tree.
	 * 
	 * @param naturalASTNode
	 *            the naturalASTNode to check
	 * @return returns true or false is in an independent tree
	 */
	public boolean isIndependentNode(INode naturalASTNode) {
		if (naturalASTNode == null) {
			return false;
		}

		if (naturalASTNode instanceof INaturalASTIndependentNode) {
			return true;
		}

		if (naturalASTNode.getParent() != null) {
			return isIndependentNode(naturalASTNode.getParent());
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if the node is in a context tree.
	 * 
	 * @param naturalASTNode
	 *            the naturalASTNode to check
	 * @return returns true or false is in a context tree
	 */
	public boolean isContextNode(INode naturalASTNode) {
		if (naturalASTNode == null) {
			return false;
		}

		if (naturalASTNode instanceof INaturalASTContextNode) {
			return true;
		}

		if (naturalASTNode.getParent() != null) {
			return isContextNode(naturalASTNode.getParent());
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if the node is in a "View Of" tree.
	 * 
	 * @param naturalASTNode
	 *            the naturalASTNode to check
	 * @return returns true or false is in a view tree
	 */
	public boolean isViewNode(INode naturalASTNode) {
		if (naturalASTNode == null) {
			return false;
		}

		if (naturalASTNode instanceof INaturalASTViewNode) {
			return true;
		}

		if (naturalASTNode.getParent() != null) {
			return isViewNode(naturalASTNode.getParent());
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if the node is in an object tree.
	 * 
	 * @param naturalASTNode
	 *            the naturalASTNode to check
	 * @return returns true or false is in an object tree
	 */
	public boolean isObjectNode(INode naturalASTNode) {
		if (naturalASTNode == null) {
			return false;
		}

		if (naturalASTNode instanceof INaturalASTObjectNode) {
			return true;
		}

		if (naturalASTNode.getParent() != null) {
			return isObjectNode(naturalASTNode.getParent());
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if the node is in a global tree.
	 * 
	 * @param naturalASTNode
	 *            the naturalASTNode to check
	 * @return returns true or false is in a global tree
	 */
	public boolean isGlobalNode(INode naturalASTNode) {
		if (naturalASTNode == null) {
			return false;
		}

		if (naturalASTNode instanceof INaturalASTGlobalNode) {
			return true;
		}

		if (naturalASTNode.getParent() != null) {
			return isGlobalNode(naturalASTNode.getParent());
		}

		return false;
	}

	/**
	 * Checks the comment for a first sentence
	 * 
	 * @param description
	 *            Main description text contained in a comment
	 * @return String containing the text up to and including the first period, null if no period found in the
	 *         string
	 */

	private String firstSentence(String description) {

		// Any period counts, even one inside a number such as "3.5". "Reads data. More" gives
		// "Reads data.".
		int startSentence = description.indexOf('.');
		if (startSentence == -1) {
			// no period for whole String
			return null;
		}

		return description.substring(0, startSentence + 1);
	}

}
