/*
 * Checks that a Natural source object carries the NATdoc tags required by its configuration and
 * returns the found problems as text. run reads the exclude, useTags, useParmTags and testRedef
 * parameters and then calls collectNATdocComments. That method clears the shared collections and
 * fills them again: a map of comment lines keyed by one-based line number, the header tags read
 * from comments up to firstStatement, and a list of data entries that each get the tags from the
 * comment lines that follow them. DDMs and copycode are scanned as text, while other object types
 * are walked with a parser visitor. run then reports each configured header tag missing from the
 * header and each configured parameter tag missing from any data entry, with entries under a
 * REDEFINE reported only when testRedef is set.
 */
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
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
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
import java.util.Set;

@SuppressWarnings({"restriction","MagicNumber"})
public class CheckNATdocStyle extends NATstyleCheckerParserImpl {

	// Keys under which initParameterList registers the parameters and under which run reads them
	// back.
	private static final String EXCLUDE = "exclude";

	// The choice list offered for the exclude parameter holds only the type character of text
	// objects.
	private static final String[] EXCLUDE_NATTYPE_ENUM = new String[] { ENaturalObjectType.TEXT.getChar() };

	private static final String USETAGS = "useTags";
	
	private static final String USEPARMTAGS = "useParmTags";
	
	private static final String TESTREDEF = "testRedef";
	
	
	// Collects fatal and error messages through setFatal and setError; run creates it again on
	// every call, and collectNATdocComments also writes to it when a DDM cannot be parsed.
	private StringBuffer result = null;
	
	// One-based line on which the DEFINE DATA statement ends, as the statement visitor computes
	// it; the closing '-' marker uses it, so comments up to that line can still belong to the last
	// data entry.
	private int defineDataParameterEnd = 0;

	// Ordered data entries and boundary markers; "(start)" and "(end)" entries only delimit the
	// comment ranges of their neighbours and are removed once the tags are assigned.
	private ArrayList<InOutTags> dataParameter = new ArrayList<InOutTags>();
	
	// Comment text by one-based source line (by field position for DDMs); the header scan and the
	// per-entry scan both look comments up here.
	private HashMap<Integer, String> comments = new HashMap<Integer, String>();

	// Tags taken from the comments before firstStatement, excluding :in, :out, :inout and :redef,
	// with ":" as the key for text that precedes the first tag.
	private ArrayList<Tag> topTags = new ArrayList<Tag>();
	
	// Last line that the header scan reads; -1 until a statement, code line or DDM field is found.
	private int firstStatement = -1;
	
	// Set from the DDM header, from a top-level DEFINE FUNCTION or DEFINE SUBROUTINE, or from the
	// DDM symbol of a view.
	private String longName = null;
	
	// Settings read in run; empty arrays mean nothing is required, and testRedef decides whether
	// entries inside a REDEFINE are reported.
	private String[] useTags;
	private String[] useParmTags;
	private boolean testRedef;
	
	public CheckNATdocStyle() {
		super();
	}

	@Override
	public void initParameterList() {

		// Registers four parameters; both tag lists share one validation rule for every value.
		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, EXCLUDE_NATTYPE_ENUM, 
						"Exclude Natural object types from check"),
				new NATstyleParameterImpl(TESTREDEF, ENATstyleParameterType.BOOLEAN,
						"Mark redefine parameters if NATdoc field tag is not specified"),
				new NATstyleParameterImpl(USETAGS, ENATstyleParameterType.STRINGARRAY,
						"Mark if NATdoc field tag is not specified", new NATstyleParameterTesterImpl() {
							@Override
							public boolean checkRangeOfValue(String value) {
								// A value passes only as a colon followed by 1 to 16 non-space
								// characters, so ":author" passes while "author", ":" and ": x"
								// fail; null is accepted.
								if (value != null) {
									if (value.length() == 0
											|| !value.startsWith(":")) {
										this.setMessage("NATdoc field tag name has to start with an :");
										return false;
									}
									if (!value.matches(":[^ ]{1,16}")) {
										this.setMessage("Not a valid NATdoc field tag name.");
										return false;
									}
								}
								return true;
							}
				}),
				new NATstyleParameterImpl(USEPARMTAGS, ENATstyleParameterType.STRINGARRAY,
						"Mark parameter if NATdoc field tag is not specified", new NATstyleParameterTesterImpl() {
							// Same rule as for useTags, applied to the tag names that each data
							// entry must carry.
							@Override
							public boolean checkRangeOfValue(String value) {
								if (value != null) {
									if (value.length() == 0
											|| !value.startsWith(":")) {
										this.setMessage("NATdoc field tag name has to start with an :");
										return false;
									}
									if (!value.matches(":[^ ]{1,16}")) {
										this.setMessage("Not a valid NATdoc field tag name.");
										return false;
									}
								}
								return true;
							}
				})
		});

	}

	@Override
	public String run() {
		// Creates a fresh buffer, so messages from an earlier run are not carried over.
		this.result = new StringBuffer();
		if (!isInputFileValid()) {
			this.result = setFatal(this.result, "No input file.");
			return this.result.toString();
		}

		String exclude = null;
		try {
			// If the exclude setting cannot be read, a fixed fallback string is checked against
			// the object type instead.
			exclude = getStringProperty(EXCLUDE);
		} catch (NATstyleException e) {
			exclude = "T8";
		}
		if (isNaturalTypeExcluded(exclude)) {
			return this.result.toString();
		}

		try {
			// A tag list that cannot be read becomes empty, which turns its check off.
			this.useTags = getStringArrayProperty(USETAGS);
		} catch (NATstyleException e) {
			this.useTags = new String[0];
		}
		try {
			this.useParmTags = getStringArrayProperty(USEPARMTAGS);
		} catch (NATstyleException e) {
			this.useParmTags = new String[0];
		}
		try {
			this.testRedef = getBooleanProperty(TESTREDEF);
		} catch (NATstyleException e) {
			// Without a readable setting, entries inside a REDEFINE are reported like all the
			// others.
			this.testRedef = true;
		}
		// Fills topTags and dataParameter; both checks below only read these lists.
		collectNATdocComments();
		// Both checks run only when the header has at least one tag, so an object without any
		// NATdoc header gets no messages here.
		if (topTags.size() != 0) {
			// One flag per required tag, set when any header tag has exactly that key; for
			// example, with useTags {":author", ":since"} and only ":author" in the header, just
			// ":since" is reported.
			boolean[] missingFound = new boolean[this.useTags.length];
			if (this.useTags.length > 0) {
				for (int i = 0; i < this.topTags.size(); i++) {
					Tag aTag = this.topTags.get(i);
					for (int j = 0; j < this.useTags.length; j++) {
						if (aTag.getKey().equals(this.useTags[j])) {
							missingFound[j] = true;
						}
					}
				}
				for (int j = 0; j < missingFound.length; j++) {
					if (!missingFound[j]) {
						// Empty entries in the setting are never reported.
						if (this.useTags[j].length()>0)
							this.result = setError(this.result, "NATdoc field tag "+this.useTags[j]+" missing.");
					}
				}
			}
			// Applies to every collected data entry, whatever its section type, not only to
			// parameters.
			if (this.useParmTags.length > 0) {
				// 999 is the sentinel for "not inside a REDEFINE"; otherwise it holds the level
				// number of the REDEFINE being walked.
				int isRedefine = 999;
				for (int i = 0; i < this.dataParameter.size(); i++) {
					InOutTags aTag = this.dataParameter.get(i);
					// The same or a lower level leaves the redefine, and entries without a numeric
					// level give -1, which always leaves it. Example: a REDEFINE at level 2 stores 2, its
					// level-3 fields stay inside, and a level-1 field resets it to 999.
					if (aTag.getIntLevel() <= isRedefine) {
						isRedefine = 999;
					}
					// Only a REDEFINE met outside another one is recorded, so a nested REDEFINE
					// does not replace the outer level.
					if (isRedefine == 999 && aTag.getNatType().equals("REDEFINE")) {
						isRedefine = aTag.getIntLevel();
					}
					ArrayList<Tag> tags = this.dataParameter.get(i).getTags();
					// Flags are fresh for each entry, so one entry's tags never satisfy another
					// entry's requirement.
					boolean[] missingFoundParm = new boolean[this.useParmTags.length];
					for (int j = 0; j < tags.size(); j++) {
						Tag aParmTag = tags.get(j);
						for (int k = 0; k < this.useParmTags.length; k++) {
							if (aParmTag.getKey().equals(this.useParmTags[k])) {
								missingFoundParm[k] = true;
							}
						}
					}
					for (int j = 0; j < missingFoundParm.length; j++) {
						if (!missingFoundParm[j]) {
							if (this.useParmTags[j].length()>0) {
								// Outside a REDEFINE a missing tag is always reported; inside one
								// only when testRedef is true. The REDEFINE entry itself is
								// already counted as inside, because its own level was just
								// stored.
								if (isRedefine == 999) {
									this.result = setError(this.result, "NATdoc field tag parameter "+this.useParmTags[j]+" missing.");
								} else {
									if (this.testRedef) {
										this.result = setError(this.result, "NATdoc field tag parameter "+this.useParmTags[j]+" missing.");
									}
								}
							}
						}
					}
				}
			}
		}
		
		StringBuffer headerComment = new StringBuffer();
		int topComment = -1;
		for (int i = 0; i < this.topTags.size(); i++) {
			Tag aTag = this.topTags.get(i);
			if (aTag.getKey().equals(":")) {
				if (topComment == -1) {
					topComment = aTag.getLine();
				}
				headerComment.append(aTag.getValue());
			}
		}
		
		// Empty text means that nothing was found or that the object type is excluded.
		return this.result.toString();
	}
	
	// Builds comments, dataParameter and topTags in three steps: collect comment lines and data
	// entries by object type, read the header tags up to firstStatement, then give each data entry
	// the NATdoc tags between its line and the next entry's line. It must run before the checks in
	// run, which only read its results.
	public void collectNATdocComments() {
		this.dataParameter.clear();
		this.comments.clear();
		this.topTags.clear();
		this.firstStatement = -1;
		// A DDM is read as a list of fields; a field of type '*' counts as a comment line.
		if (getNaturalObjectType() == ENaturalObjectType.DDM) {
			try {
				DDM ddm = DDMSourceManager.sourceToModel(this.getSourcelines());
				this.longName = ddm.getHeader().getName();
				List<IField> ddmLines = ddm.getFields();
				int line = 0;
				Iterator<IField> iterator = ddmLines.iterator();
				while (iterator.hasNext()) {
					Field field = (Field) iterator.next();
					// The key is the one-based position of the field in the list, not a source
					// line number.
					line++;
					// Comments are kept only until the first named non-comment field is found,
					// because only the header part matters.
					if (field.getType()=='*' && this.firstStatement<=0) {
						this.comments.put(line, field.getName()+field.getRemarks());
					}
					// The first non-comment field with a non-blank name ends the header and
					// becomes firstStatement.
					if (field.getType()!='*' && field.getName().trim().length()>0  && this.firstStatement<=0) {
						this.firstStatement = line;
					}
				}
			} catch (DDMModelInvalidInputException e1) {
				// The exception text and its stack trace go into the result as a fatal message;
				// scanning goes on with an empty comment map.
				this.result = setFatal(this.result, "Error: DDM parser " + e1.toString() + " " + Arrays.toString(e1.getStackTrace()));
			}		
		} else if (getNaturalObjectType() == ENaturalObjectType.COPYCODE) {
			String[] sourcelines = this.getSourcelines();
			for (int i = 0; i < sourcelines.length; i++) {
				if (sourcelines[i].startsWith("* ")
						|| sourcelines[i].equals("*")
						|| sourcelines[i].startsWith("/*")
						|| sourcelines[i].startsWith("**")) {
					this.comments.put(i+1,sourcelines[i]);
				} else {
					String returnLine = sourcelines[i].trim();
					if (returnLine.startsWith("/*")) {
						this.comments.put(i+1,sourcelines[i].trim());
					} else if (returnLine.contains("/*")) {
						returnLine = removeTextConstants(returnLine);
						if (returnLine.contains("/*")) {
							returnLine = returnLine.substring(returnLine.indexOf("/*"));
							this.comments.put(i+1,returnLine.trim());						
						}
					} else if (returnLine.length()>0 && this.firstStatement == -1) {
						// Only the first code line sets this, so for copycode only the comments
						// above it are scanned.
						this.firstStatement = i+1;
					}
				}
			}
			this.dataParameter.add(new InOutTags(' ',0,"(start)"));
			String tagName = null;
			for (int jc = 0; jc<=this.firstStatement; jc++) {
				String aComment = this.comments.get(jc);
				String aParmName = "&x&";
				if (aComment!=null && aComment.startsWith("/*")) {
					int is = aComment.indexOf("/**");
					if (is > 0)
						aComment = aComment.substring(is);
				}
				if (aComment!=null && aComment.startsWith("/**")) {
					aComment = aComment.substring(3).trim();
					if (aComment.startsWith(":")) {
						int tagNameEnd = aComment.indexOf(' ');
						if (tagNameEnd>0) {
							tagName = aComment.substring(0,tagNameEnd);
							aComment = aComment.substring(tagNameEnd).trim();
						} else {
							tagName = aComment;
							aComment = "";
						}
						if (tagName!=null && (tagName.equals(":inout") || tagName.equals(":in") || tagName.equals(":out") || tagName.equals(":local"))) {
							// copycode parameters are referenced as &n& or &nn&
							if (aComment.startsWith("&") && aComment.length()>=3 && aComment.substring(0,3).matches("&[0-9]&")) {
								aParmName = aComment.substring(0,3);
								aComment = aComment.substring(3).trim();
								this.dataParameter.add(new InOutTags('P',jc,aParmName));
								this.comments.put(jc, "/** "+tagName+" "+aComment);
							}
							if (aComment.startsWith("&") && aComment.length()>=4 && aComment.substring(0,4).matches("&[0-9][0-9]&")) {
								aParmName = aComment.substring(0,4);
								aComment = aComment.substring(4).trim();
								this.dataParameter.add(new InOutTags('P',jc,aParmName));
								this.comments.put(jc, "/** "+tagName+" "+aComment);
							}
						}
					}
				}
			}
			// Closing marker for the copycode parameter entries, placed at defineDataParameterEnd.
			this.dataParameter.add(new InOutTags('P',this.defineDataParameterEnd,"(end)"));
		} else {
			// Without a valid parse tree nothing is collected here; the code after this branch is
			// skipped as well, so topTags stays empty and run reports nothing.
			if (isNaturalParserError()) {
				return;
			}
			// The visitor records positions for everything else: comment lines, the first
			// statement, the DEFINE DATA end, and one data entry per variable, view or USING
			// clause, with markers that close each section.
			this.getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {

				public boolean visit(INaturalASTBlockStatementNode naturalASTNode) {
					// Only the DEFINE FUNCTION or DEFINE SUBROUTINE directly under the root sets
					// the name.
					if (getNaturalObjectType() == ENaturalObjectType.FUNCTION && naturalASTNode.getParent() instanceof INaturalASTRootNode && naturalASTNode.getStatement() == EStatement.DEFINE_FUNCTION) {
						longName = naturalASTNode.getTokenForPosition().getImage();
					}
					if (getNaturalObjectType() == ENaturalObjectType.SUBROUTINE && naturalASTNode.getParent() instanceof INaturalASTRootNode && naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE) {
						longName = naturalASTNode.getTokenForPosition().getImage();
					}
					return true;
				}

				public boolean visit(INaturalASTStatementNode naturalASTNode) {
					// The first statement visited that has a position token fixes firstStatement;
					// later statements leave it as it is.
					int offset = naturalASTNode.getPartition().getOffset();
					int length = naturalASTNode.getPartition().getLength();
					if (naturalASTNode.getTokenForPosition()!=null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						if (firstStatement==-1) {
							firstStatement = line;
						}
					}
					if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA) {
						int startLines = 0;					
						int endLines = 0;
						String source = getSource();
						// Counts line separators up to the end of the DEFINE DATA statement; for
						// example, a statement ending on the sixth line has 5 separators before
						// its end, giving defineDataParameterEnd 6.
						for (int i = 0; i < offset+length; i++) {
							if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
								if (i<offset)
									startLines++;
								endLines++;
							}
						}
						defineDataParameterEnd = endLines + 1;
					}
					return true;
				}

				public boolean visit(INaturalASTCommentNode naturalASTNode) {
					String source = getSource();
					if (source!=null) {
						// The separators before the comment's offset give its zero-based line, and
						// each line of the comment is stored under that number plus its index plus
						// one, which makes the keys one-based.
						int offset = naturalASTNode.getPartition().getOffset(); 
						int length = naturalASTNode.getPartition().getLength(); 
	
						int lines = 0;					
						for (int i = 0; i < offset; i++) {
							if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
								lines++;
							}
						}
						String[] commentLines = source.substring(offset,offset+length).split(LINE_SEPARATOR);
						for (int i = 0; i < commentLines.length; i++) {
							comments.put(lines+i+1,commentLines[i].trim());
						}
					}
					return false;
				}

				public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
					return true;
				}

				public boolean visit(INaturalASTLocalNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition()!=null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						// A local section opens with a "(start)" marker, which closes the comment
						// range of the entry before it.
						dataParameter.add(new InOutTags(' ',line+1,"(start)"));
					}
					return true;
				}

				public boolean visit(INaturalASTTokenNode naturalASTNode) {
					return true;
				}

				public boolean visit(INaturalASTNode naturalASTNode) {
					return true;
				}

				public boolean visit(INaturalASTParameterNode naturalASTNode) {
					// A USING clause becomes one entry whose level is "USING" and whose name links
					// to the used data area; the token line is shifted by one, as in every visitor
					// here, to match the one-based comment keys.
					if (naturalASTNode.getValueToken()!=null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('P',line+1,"USING","<:link "+valueToken.getImage()+">"));
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition()!=null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							// A section without a USING value gets an "(end)" marker on its line,
							// which bounds the comment range of the previous entry.
							dataParameter.add(new InOutTags('P',line+1,"(end)"));
						}
					}
					return true;
				}

				public boolean visit(INaturalASTObjectNode naturalASTNode) {
					if (naturalASTNode.getValueToken()!=null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('O',line+1,"USING","<:link "+valueToken.getImage()+">"));
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition()!=null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('O',line+1,"(end)"));
						}
					}
					return true;
				}

				public boolean visit(INaturalASTContextNode naturalASTNode) {
					if (naturalASTNode.getValueToken()!=null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('C',line+1,"USING","<:link "+valueToken.getImage()+">"));
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition()!=null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('C',line+1,"(end)"));
						}
					}
					return true;
				}

				// An independent section only adds a boundary marker; its variables get 'I'
				// entries from the symbol visitors.
				public boolean visit(INaturalASTIndependentNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition()!=null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('I',line+1,"(end)"));
					}
					return true;
				}

				public boolean visit(INaturalASTGlobalNode naturalASTNode) {
					if (naturalASTNode.getValueToken()!=null) {
						ITokenForEditor valueToken = naturalASTNode.getValueToken();
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('G',line+1,"USING","<:link "+valueToken.getImage()+">"));
						return false;
					} else {
						if (naturalASTNode.getTokenForPosition()!=null) {
							int line = naturalASTNode.getTokenForPosition().getLine();
							dataParameter.add(new InOutTags('G',line+1,"(end)"));
						}
					}
					return true;
				}

				public boolean visit(INaturalASTGlobalBlockNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition()!=null) {
						int line = naturalASTNode.getTokenForPosition().getLine();
						dataParameter.add(new InOutTags('G',line+1,"USING","<:link "+naturalASTNode.getValueToken().getImage()+">"));
						return false;
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
					return true;
				}

				public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
					// The section type is taken from the ancestors, so a field in a view that sits
					// inside a parameter section gets both a 'P' and a 'V' entry on the same line.
					if (naturalASTNode.getTokenForPosition() != null) {
						int startLines = naturalASTNode.getTokenForPosition().getLine();
						if (isParameterNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('P',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int startLines = naturalASTNode.getTokenForPosition().getLine();
						if (isParameterNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('P',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),toNatType(naturalASTNode)));
						}
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
					if (naturalASTNode.getTokenForPosition() != null) {
						int startLines = naturalASTNode.getTokenForPosition().getLine();
						if (isParameterNode(naturalASTNode.getParent())) {
							// A REDEFINE entry carries the type "REDEFINE", which the check in run
							// uses to tell when its fields begin.
							dataParameter.add(new InOutTags('P',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),"REDEFINE"));
						}
						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),"REDEFINE"));
						}
						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),"REDEFINE"));
						}
						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),"REDEFINE"));
						}
						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),"REDEFINE"));
						}
						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G',startLines+1,naturalASTNode.getLevelNumber(),naturalASTNode.getSymbol(),"REDEFINE"));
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
						// The DDM long name is resolved to a file name when the object provider
						// supports it, and any extension is cut at the first dot, for example
						// "abc.ext" becomes "abc"; if the file is not found the long name is used.
						longName = naturalASTNode.getDdmSymbol();
						String ddmFileName = longName;
						IObjectProvider myObjectProvider = getNaturalParser().getObjectProvider();
						if (myObjectProvider instanceof NATstyleNaturalParserObjectProvider) {
							try {
								ddmFileName = ((NATstyleNaturalParserObjectProvider)myObjectProvider).findFileForLongname(longName,ENaturalObjectType.DDM);
								if (ddmFileName.contains(".")) {
									ddmFileName = ddmFileName.split("\\.")[0];
								}
							} catch (FileNotFoundException e) {
								ddmFileName = longName;
							}
						}
						if (isParameterNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('P',line+1,"VIEW OF","<:link "+ddmFileName+" "+longName+">"));
						}
						if (isIndependentNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('I',line+1,"VIEW OF","<:link "+ddmFileName+" "+longName+">"));
						}
						if (isContextNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('C',line+1,"VIEW OF","<:link "+ddmFileName+" "+longName+">"));
						}
						if (isViewNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('V',line+1,"VIEW OF","<:link "+ddmFileName+" "+longName+">"));
						}
						if (isObjectNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('O',line+1,"VIEW OF","<:link "+ddmFileName+" "+longName+">"));
						}
						if (isGlobalNode(naturalASTNode.getParent())) {
							dataParameter.add(new InOutTags('G',line+1,"VIEW OF","<:link "+ddmFileName+" "+longName+">"));
						}
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
					return true;
				}
				
				// Builds the type text shown for a data entry; for example an alphanumeric field
				// of length 10 and dimension 1:5 gives " (A10/1:5)", and a dynamic field without
				// length gives " (A) DYNAMIC".
				private String toNatType(INaturalASTNode iNaturalASTNode) {
					String fieldFormat = "";
					if (iNaturalASTNode instanceof INaturalASTSymbolRedefineNode) {
						return "";
					} else if (iNaturalASTNode instanceof INaturalASTSymbolFillerNode) {
						INaturalASTSymbolFillerNode fillerNode = (INaturalASTSymbolFillerNode)iNaturalASTNode;
						return fillerNode.getBytes()+"X";
					} else if (iNaturalASTNode instanceof INaturalASTSymbolGroupNode) {
						INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode)iNaturalASTNode;
						if (groupNode.isArray()) {
							String dimension = getAdditionalDimensions(groupNode.getArrayDimensionDefinition()
									.getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat += " (" + dimension + ")";
							}
						}
						return fieldFormat;
					} else if (iNaturalASTNode instanceof INaturalASTSymbolFieldNode) {
						INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode)iNaturalASTNode;
						if (fieldNode.getFormat().equals(EFormat.GUI_HANDLE)) {
							return fieldFormat+" HANDLE OF GUI";
						} else if (fieldNode.getFormat().equals(EFormat.OBJECT_HANDLE)) {
							return fieldFormat+" HANDLE OF OBJECT";
						}
						fieldFormat += " (";
						// Both lengths zero give the format character alone; a length after the
						// decimal character adds that character and the second length, so a
						// numeric field of 7 and 2 digits gives N7, the decimal character, then 2.
						if (fieldNode.getLengthAfterDC() == 0) {
							if (fieldNode.getLength() == 0) {
								fieldFormat += fieldNode.getFormat()
									.getFormatChar().toUpperCase();
							} else {
								fieldFormat += fieldNode.getFormat().getFormatChar()
										.toUpperCase()
										+ fieldNode.getLength();
							}
						} else {
							fieldFormat += fieldNode.getFormat().getFormatChar()
									.toUpperCase()
									+ fieldNode.getLength()
									+ getNaturalParser().getNaturalParserPropertiesInternal().getDc()
									+ fieldNode.getLengthAfterDC();
						}
						// Dimensions follow a slash inside the parentheses, unlike groups, which
						// put them in parentheses on their own.
						if (fieldNode.isArray()) {
							String dimension = getAdditionalDimensions(fieldNode.getArrayDimensionDefinition()
									.getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat += "/" + dimension;
							}
						}
						if (fieldNode.isDynamic()) {
							return fieldFormat +") DYNAMIC";
						} else {
							return fieldFormat+")";
						}
					} else if (iNaturalASTNode instanceof INaturalASTSymbolConstNode) {
						INaturalASTSymbolConstNode constNode = (INaturalASTSymbolConstNode)iNaturalASTNode;
						fieldFormat += " (";
						if (constNode.getLengthAfterDC() == 0) {
							if (constNode.getLength() == 0) {
								fieldFormat += constNode.getFormat()
									.getFormatChar().toUpperCase();
							} else {
								fieldFormat += constNode.getFormat().getFormatChar()
										.toUpperCase()
										+ constNode.getLength();
							}
						} else {
							fieldFormat += constNode.getFormat().getFormatChar()
									.toUpperCase()
									+ constNode.getLength()
									+ getNaturalParser().getNaturalParserPropertiesInternal().getDc()
									+ constNode.getLengthAfterDC();
						}
						if (constNode.isArray()) {
							String dimension = getAdditionalDimensions(constNode.getArrayDimensionDefinition()
									.getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat += "/" + dimension;
							}
						}
						if (constNode.isDynamic()) {
							// Constants end with an empty "<>", so the type text never shows the
							// constant's value.
							return fieldFormat +") DYNAMIC CONST <>";
						} else {
							return fieldFormat+") CONST <>";
						}						
					} else if (iNaturalASTNode instanceof INaturalASTSymbolViewNode) {
						INaturalASTSymbolViewNode viewNode = (INaturalASTSymbolViewNode)iNaturalASTNode;
						return " VIEW OF "+viewNode.getDdmSymbol();
					} else if (iNaturalASTNode instanceof INaturalASTSymbolDDMFieldNode) {
						INaturalASTSymbolDDMFieldNode ddmFieldNode = (INaturalASTSymbolDDMFieldNode)iNaturalASTNode;
						fieldFormat += " (";
						if (ddmFieldNode.getLengthAfterDC() == 0) {
							if (ddmFieldNode.getLength() == 0) {
								fieldFormat += ddmFieldNode.getFormat()
									.getFormatChar().toUpperCase();
							} else {
								fieldFormat += ddmFieldNode.getFormat().getFormatChar()
										.toUpperCase()
										+ ddmFieldNode.getLength();
							}
						} else {
							fieldFormat += ddmFieldNode.getFormat().getFormatChar()
									.toUpperCase()
									+ ddmFieldNode.getLength()
									+ getNaturalParser().getNaturalParserPropertiesInternal().getDc()
									+ ddmFieldNode.getLengthAfterDC();
						}
						if (ddmFieldNode.isArray()) {
							String dimension = getAdditionalDimensions(ddmFieldNode.getArrayDimensionDefinition()
									.getDimensionList());
							if (dimension.length() > 0) {
								fieldFormat += "/" + dimension;
							}
						}
						if (ddmFieldNode.isDynamic()) {
							return fieldFormat +") DYNAMIC";
						} else {
							return fieldFormat+")";
						}
					}
					return "";
				}
				
				// Joins the bounds of all non-inherited dimensions with commas and writes "*" for
				// a dynamic bound; for example 1:10 followed by a dimension with a dynamic upper
				// bound gives "1:10,1:*". A null list gives an empty string.
				private String getAdditionalDimensions(ArrayList<IDimension> dimensionList) {
					StringBuffer fieldFormat = new StringBuffer();
					if (dimensionList != null) {
						String nextDimension = "";
						Iterator<IDimension> iterator = dimensionList
								.iterator();
						while (iterator.hasNext()) {
							IDimension dimensionDefinition = iterator
									.next();
							if (!dimensionDefinition.isInherited()) {
								String lower = String
										.valueOf(dimensionDefinition
												.getLowerBound());
								if (dimensionDefinition.isLowerBoundDynamic()) {
									lower = "*";
								}
								String upper = String
										.valueOf(dimensionDefinition
												.getUpperBound());
								if (dimensionDefinition.isUpperBoundDynamic()) {
									upper = "*";
								}
								fieldFormat.append(nextDimension);
								fieldFormat.append(lower);
								fieldFormat.append(':');
								fieldFormat.append(upper);
								nextDimension = ",";
							}
						}
					}
					return fieldFormat.toString();
				}
			});
		}
		// The final '-' marker is always the last element, so the scan below can read the entry
		// after any non-marker entry without leaving the list.
		this.dataParameter.add(new InOutTags('-',defineDataParameterEnd,"(end)"));
		// For data areas and dialogs the header ends at the first level-1 entry; for an LDA a
		// closing '-' marker met earlier ends it instead, whichever comes first in the list.
		if (!this.dataParameter.isEmpty() && (getNaturalObjectType() == ENaturalObjectType.PDA || getNaturalObjectType() == ENaturalObjectType.GDA  || getNaturalObjectType() == ENaturalObjectType.LDA || getNaturalObjectType() == ENaturalObjectType.DIALOG)) {
			for (int i = 0; i < this.dataParameter.size(); i++) {
				InOutTags parmInOut = this.dataParameter.get(i);
				if (getNaturalObjectType() == ENaturalObjectType.LDA && parmInOut.getName().equals("(end)") && parmInOut.getType()=='-') {
					this.firstStatement = parmInOut.getLine();								
					break;
				}
				if (parmInOut.getLevel().equals("1")) {
					this.firstStatement = parmInOut.getLine();								
					break;
				}
			}
		}
		StringBuffer stopComments = new StringBuffer();
		int stopLine = -1;
		// When no end of header was found, firstStatement becomes the highest comment line, so
		// every collected comment is scanned as header; with no comments at all it stays -1 and
		// nothing is scanned.
		if (this.firstStatement < 0) {
			Set<Integer> keyset = this.comments.keySet();
			Iterator<Integer> iterator = keyset.iterator();
	        while (iterator.hasNext()) {
	        	Integer integer = iterator.next();
				if (integer.intValue() > this.firstStatement) {
					this.firstStatement = integer;
				}
			}
		}
		String tagName = null;
		for (int j = 0; j<=this.firstStatement; j++) {
			String aComment = this.comments.get(j);
			if (aComment!=null) {
				if (aComment.startsWith("/**") && getNaturalObjectType()!=null) {
					if (getNaturalObjectType().isDlgType()) {
						if (aComment.startsWith("/**"))
							aComment = aComment.substring(3).trim();
					} else if (getNaturalObjectType()==ENaturalObjectType.CLASS) {
						if (aComment.startsWith("/**[C")) {
							int ii = aComment.indexOf(']')+1;
							if (ii > 5)
								aComment = aComment.substring(ii).trim();
						} else {
							aComment = aComment.replace("/**","/*");
						}
					}
				}
				if (aComment.startsWith("/*")) {
					int is = aComment.indexOf("/**");
					if (is > 0)
						aComment = aComment.substring(is);
				}
				// stopLine keeps the first line of the current tag's text, so each Tag records
				// where its text starts.
				if (aComment.startsWith("/**")) {
					if (stopLine==-1) {
						stopLine = j;
					}
					aComment = aComment.substring(3).trim();
					if (aComment.startsWith(":")) {
						// Starting a tag first stores the text gathered so far, under the previous
						// tag name or under ":" when no tag came before; parameter-related tags
						// are left out of the header.
						if (tagName!=null) {
							if (!tagName.equals(":inout") && !tagName.equals(":in") && !tagName.equals(":out") && !tagName.equals(":redef")) {
								this.topTags.add(new Tag(stopLine,tagName,stopComments.toString()));						
							}
						} else {
							this.topTags.add(new Tag(stopLine,":",stopComments.toString()));	
						}
						stopComments = new StringBuffer();
						stopLine = -1;
						int tagNameEnd = aComment.indexOf(' ');
						if (tagNameEnd>0) {
							tagName = aComment.substring(0,tagNameEnd);
							aComment = aComment.substring(tagNameEnd).trim();
						} else {
							tagName = aComment;
							aComment = "";
						}					
					}
					// Lines after the first are joined with a space and a line separator, so a
					// value spanning two comment lines keeps both lines.
					if (aComment.length()>0) {
						if (stopComments.length()>0) {
							stopComments.append(' ');
							stopComments.append(LINE_SEPARATOR);
						}
						stopComments.append(aComment);
						if (stopLine==-1) {
							stopLine = j;
						}	
					}
				}
			}
		}
		// Stores the last open tag, or leading text without any tag when some was found.
		if (tagName!=null) {
			if (!tagName.equals(":inout") && !tagName.equals(":in") && !tagName.equals(":out") && !tagName.equals(":redef")) {
				this.topTags.add(new Tag(stopLine,tagName,stopComments.toString()));						
			}
		} else if (stopLine>=0) {
			this.topTags.add(new Tag(stopLine,":",stopComments.toString()));						
		}
		// Each non-marker entry scans the lines from its own line up to the next entry's line and
		// parses them with the same tag rules as the header, except that no tag names are
		// filtered.
		for (int i = 0; i < this.dataParameter.size(); i++) {
			InOutTags parmInOut = this.dataParameter.get(i);
			if (!parmInOut.getName().equals("(end)")) {
				InOutTags parmInOutNext = this.dataParameter.get(i+1);
				ArrayList<Tag> tags = new ArrayList<Tag>();
				stopComments = new StringBuffer();
				stopLine = -1;
				tagName = null;
				int lastLine = parmInOut.getLine()+1;
				if (lastLine < parmInOutNext.getLine())
					lastLine = parmInOutNext.getLine();
				for (int j = parmInOut.getLine(); j<lastLine; j++) {
					String aComment = this.comments.get(j);
					if (aComment!=null) {
						if (aComment.startsWith("/*")) {
							int is = aComment.indexOf("/**");
							if (is > 0)
								aComment = aComment.substring(is);
						}
						if (aComment.startsWith("/**")) {
							if (stopLine==-1) {
								stopLine = j;
							}
							aComment = aComment.substring(3).trim();
							if (aComment.startsWith(":")) {
								if (tagName!=null) {
									tags.add(new Tag(stopLine,tagName,stopComments.toString()));						
								} else {
									tags.add(new Tag(stopLine,":",stopComments.toString()));	
								}
								stopComments = new StringBuffer();
								stopLine = -1;
								int tagNameEnd = aComment.indexOf(' ');
								if (tagNameEnd>0) {
									tagName = aComment.substring(0,tagNameEnd);
									aComment = aComment.substring(tagNameEnd).trim();
								} else {
									tagName = aComment;
									aComment = "";
								}					
							}
							if (aComment.length()>0) {
								if (stopComments.length()>0) {
									stopComments.append(' ');
									stopComments.append(LINE_SEPARATOR);
								}
								stopComments.append(aComment);
								if (stopLine==-1) {
									stopLine = j;
								}										
							}
						}
					}
				}
				if (tagName!=null) {
					tags.add(new Tag(stopLine,tagName,stopComments.toString()));						
				} else if (stopLine>=0) {
					tags.add(new Tag(stopLine,":",stopComments.toString()));						
				}
				// Each entry gets its own new list; "(start)" entries also get tags here but are
				// removed right after.
				this.dataParameter.get(i).setTags(tags);
			} else {
				// "(end)" markers are removed only after the entry before them has used them as a
				// boundary; the decrement keeps the element that shifts into this index from being
				// skipped.
				this.dataParameter.remove(i--);
			}
		}
		int i = 0;
		// "(start)" markers are removed last, so only real data entries remain for the checks in
		// run.
		while (i < this.dataParameter.size()) {
			InOutTags parmInOut = this.dataParameter.get(i);
			if (parmInOut.getName().equals("(start)")) {
				this.dataParameter.remove(i);
			} else {
				i++;
			}
		}
	}
	
	// Blanks out quoted text so a "/*" inside a string constant is not taken as a comment start.
	private String removeTextConstants(String returnLine) {
		StringBuffer returnLineBuffer = new StringBuffer(returnLine);
		char commentstart = ' ';
		for (int j = 0; j<returnLineBuffer.length();j++) {
			if (commentstart!=' ' && returnLineBuffer.charAt(j) == commentstart) {
				returnLineBuffer.setCharAt(j, ' ');
				commentstart = ' ';
			} else {
				// Single and double quotes both open a quoted part; an unclosed quote blanks the
				// rest of the line.
				if (commentstart==' ' && (returnLineBuffer.charAt(j) == '\''||returnLineBuffer.charAt(j) == '\"')) {
					commentstart = returnLineBuffer.charAt(j);
				}
				if (commentstart!=' ') {
					returnLineBuffer.setCharAt(j, ' ');
				} else if (j<returnLineBuffer.length()-1
						&& (returnLineBuffer.charAt(j) == '/'&&returnLineBuffer.charAt(j+1) == '*')) {
					break;
				}
			}
		}
		return returnLineBuffer.toString();
	}
	
	// One NATdoc tag: the line where its text starts (-1 when it has none), the tag name or ":"
	// for untagged text, and the joined text.
	private static class Tag {
		private int line = -1;
		private String key = null;
		private String value = null;
		
		protected Tag(int aLine, String aKey, String aValue) {
			super();
			this.line = aLine;
			this.key = aKey;
			this.value = aValue;
		}

		public int getLine() {
			return this.line;
		}

		public String getKey() {
			return this.key;
		}

		public String getValue() {
			return this.value;
		}
		
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("Line: ");
			result.append(this.line);
			result.append(" /Key: ");
			result.append(this.key);
			result.append(" /Value: ");
			result.append(this.value);
			
			return result.toString();
		}
	}
	
	// One data entry or marker: its section type ('P', 'I', 'C', 'V', 'O', 'G', ' ' for a start
	// marker, '-' for the closing marker), its one-based line, its level text, its name, its type
	// text and the tags assigned by collectNATdocComments.
	private static class InOutTags {
		private int line = -1;
		private String name = null;
		private char type = ' ';
		private String natType = null;
		private String level = null;
		private ArrayList<Tag> tags = new ArrayList<Tag>();
		
		/**
		 * Marker and copycode-parameter form; level and type text are empty, so getIntLevel gives
		 * -1.
		 */
		protected InOutTags(char aType, int aLine, String aName) {
			super();
			this.type = aType;
			this.line = aLine;
			this.name = aName;
			this.level = "";
			this.natType = "";
		}
		
		/**
		 * Variable form; the numeric level is stored as text and read back by getIntLevel.
		 */
		protected InOutTags(char aType, int aLine, int aLevel, String aName, String aNatType) {
			super();
			this.type = aType;
			this.line = aLine;
			this.level = Integer.toString(aLevel);
			this.name = aName;
			this.natType = aNatType;
		}
		
		/**
		 * USING and VIEW OF form; the level holds a keyword rather than a number.
		 */
		protected InOutTags(char aType, int aLine, String aLevel, String aName) {
			super();
			this.type = aType;
			this.line = aLine;
			this.level = aLevel;
			this.name = aName;
			this.natType = "";
		}
		
		public int getLine() {
			return this.line;
		}

		public String getName() {
			return this.name;
		}

		public char getType() {
			return this.type;
		}

		public String getNatType() {
			return this.natType;
		}
		
		public ArrayList<Tag> getTags() {
			return this.tags;
		}
		
		public void setTags(ArrayList<Tag> aTags) {
			this.tags = aTags;
		}
		
		public String getLevel() {
			return this.level;
		}

		/**
		 * Non-numeric levels such as "", "USING" or "VIEW OF" give -1, which the REDEFINE tracking
		 * in run treats as leaving a REDEFINE.
		 */
		public int getIntLevel() {
			try {
				return Integer.parseInt(this.level);
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("Line: ");
			result.append(this.line);
			result.append(" /Type: ");
			result.append(this.type);
			result.append(" /Level: ");
			result.append(this.level);
			result.append(" /Name: ");
			result.append(this.name);
			result.append(" /NATtype: ");
			result.append(this.natType);
			
			return result.toString();
		}
	}
	
    // Walks up the parent chain and is true as soon as the node or one of its ancestors is a
    // parameter section; null gives false. The symbol visitors use it to give entries the 'P'
    // type.
    public boolean isParameterNode(INode naturalASTNode){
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
    
    // Same ancestor walk for independent sections, giving entries the 'I' type.
    public boolean isIndependentNode(INode naturalASTNode){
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
    
    // Same ancestor walk for context sections, giving entries the 'C' type.
    public boolean isContextNode(INode naturalASTNode){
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

    // Same ancestor walk for view nodes, giving entries the 'V' type.
    public boolean isViewNode(INode naturalASTNode){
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
    
    // Same ancestor walk for object sections, giving entries the 'O' type.
    public boolean isObjectNode(INode naturalASTNode){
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
    
    // Same ancestor walk for global sections, giving entries the 'G' type.
    public boolean isGlobalNode(INode naturalASTNode){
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
}
