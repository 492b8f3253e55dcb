/*
 * Turns one Natural source or DDM model into NATdoc documentation data, then renders that data as
 * HTML fragments built from template files. Calls run in the order initParser, setFile, parse and
 * then the rendering methods: parse uses the parser that initParser sets up, and rendering reads
 * what parse collected. parse fills three pieces of shared state: a map from 1-based line numbers
 * to comment text, the data entries in dataParameter, and the description tags in topTags. Parsed
 * types go through an AST visitor, DDM models through the DDM model reader, and copycode through a
 * plain line scan for &n& parameter tags. The rendering methods fill placeholders such as
 * $DO_VALUE$ in template files and resolve <:link>, <:linkplain> and <:docRoot> tags.
 */
package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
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
import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** Extended Version of Universelle API for access to the properties of NATURAL
 * source files and DDM models. The compile information from Universalle API is
 * also included. Help information and comments of the source programme are evaluated.
 */
public class NATdocParseSource {

	/** Instance of the NATdoc resource manager. */
	private NATdocResourceManager rm = null;
	
	/** Universelle API Parser */
	private static INaturalParserInternal naturalParser = null;

	/** Universelle API Parser Error flag */
	private boolean naturalparserError = false;

	
	/** Source under Observation */
	private String source = null;
	

	/** File separator */
	private static String fileSeparator = System.getProperty("file.separator");

	/** Line separator */
	private static String lineSeparator = System.getProperty("line.separator");

	/**
	 * Collects every parser message the listener from initParser receives. It is only ever
	 * appended to, so it spans all parses made by this instance.
	 */
	private ArrayList<NatMessages> allMessages = new ArrayList<NatMessages>();

	/**
	 * 1-based line where the DEFINE DATA statement starts. The statement visitor derives it by
	 * counting line breaks before the statement's offset.
	 */
	protected int defineDataParameterStart = 0;

	/**
	 * 1-based line where the DEFINE DATA statement ends. The closing '-' entry at the end of each
	 * parse also uses this line, and so does the copycode 'P' end entry.
	 */
	protected int defineDataParameterEnd = 0;

	/**
	 * Data entries in the order they are visited. The marker entries "(start)" and "(end)" only
	 * bound the comment range of the entry before them. parse removes every "(end)" entry once
	 * each remaining entry has its tags.
	 */
	protected ArrayList<InOutTags> dataParameter = new ArrayList<InOutTags>();

	/**
	 * Maps a 1-based line number to the trimmed comment text on that line. For DDM models the key
	 * is the field's position in the field list instead.
	 */
	protected HashMap<Integer, String> comments = new HashMap<Integer, String>();
	
	/**
	 * Tags of the object's leading NATdoc comment, in order. After a parse of a known type, the
	 * first entry is always the untagged description, stored under the key ":".
	 */
	protected ArrayList<Tag> topTags = new ArrayList<Tag>();

	/** The line of the first statement */
	protected int firstStatement = -1;

	/** The line of the first compile element */
	protected int firstNode = -1;
	
	/** Path to the template */
	private String templatePath = null;
	
	/** Path to the tags */
	private String tagsPath = null;
	
	/** Path to the output path */
	private String outputPath = null;
	
    /** The long name of the object. */
    private String longName = null;
    
    /** The type of the object. */
    private ENaturalObjectType naturalObjectType = null;

    /** Console */
	private INaturalCommonConsole console = null;
	
	/**
	 * When false, the author block is left out of the description, but its tags are still marked
	 * as used.
	 */
	private boolean autor = false;

	/**
	 * When true, the deprecated block is left out of the description in the same way as the author
	 * block.
	 */
	private boolean noDeprecated = false;

	/**
	 * Options handed to every parse. They are created lazily here or in getNaturalParserOptions
	 * unless set from outside, and setFile writes the object type and mode into them.
	 */
	private NATdocNaturalParserOptions naturalParserOptions = null;
	
	/**
	 * Optional provider handed to the parser. When it is a NATdocNaturalParserObjectProvider, it
	 * is also initialised for each file and used to map view DDM names to file names.
	 */
	private IObjectProvider naturalParserObjectProvider = null;

	/**
	 * Identifier properties given to the shared parser in initParser; created lazily when no
	 * instance was set.
	 */
	private INaturalParserIdentifierPropertiesInternal naturalParserIdentifier;

	/**
	 * Parser properties given to the shared parser in initParser. toNatType also reads the decimal
	 * character through the parser.
	 */
	private INaturalParserPropertiesInternal naturalParserProperties;

	/**
	 * Header of the current source. setFile parses it to choose between structured and reporting
	 * mode.
	 */
	private INaturalSourceHeader sourceHeader;

	/** Konstruktor */
	public NATdocParseSource (NATdocResourceManager resourceManager, String aTemplatePath,
			String aTagsPath, String aOutputPath, INaturalCommonConsole aConsole) {
		
		// Only stores the collaborators. Nothing is read or parsed until setFile, initParser and
		// parse are called.
		rm = resourceManager;
		
		templatePath = aTemplatePath;
		
		tagsPath = aTagsPath;
		
		outputPath = aOutputPath;
		
		console = aConsole;
	}

	/** Initialize the parser and listeners. */
	public void initParser() {

		// naturalParser is static, so one parser serves every instance of this class, and each
		// initParser call reconfigures it for the calling instance.
		if (naturalParser == null) {
			naturalParser = NaturalParserInternalFactory.create();
		}

		if (naturalParserOptions == null) {
			naturalParserOptions = new NATdocNaturalParserOptions();
		}

		naturalParser.resetMessageListeners();

		if (naturalParserObjectProvider != null) {

			naturalParser.setObjectProvider(naturalParserObjectProvider);
		}

		naturalParser.resetMessageListeners();

		// Properties and identifier come from the lazy getters, so values passed to the setters
		// take effect only if they were set before this call.
		naturalParser.setNaturalParserProperties(getNaturalParserProperties());

		naturalParser.setNaturalParserIdentifierProperties(getNaturalParserIdentifier());

		/** Create Parser listeners. */
		naturalParser.addMessageListener(new IMessageListener() {
			// Every message marks the parse as failed and is kept in allMessages. start() clears
			// the flag again but leaves the collected messages in place.
			public void add(NatMessages natMessage) {
				naturalparserError = true;
				// Log all messages.
				if (naturalparserError) {
					allMessages.add(natMessage);
				}
			}

			public void start() {
				naturalparserError = false;
			}

			public void stop() {

			}
		});
		
	}

	
	/** 
	 * Set the file and load the source or model to memory.
	 * Sets the NaturalObjektType if the type is source / not DDM type.
	 * 
	 * @param path directory path
	 * @param file fiel name
	 * @param fileSource file content or null, that read the content
	 */
	public void setFile(String path, String file, String fileSource) {

		// A NATdoc provider is initialised with this file's directory and the current options
		// before the file is loaded. Other providers are left untouched.
		if (naturalParserObjectProvider instanceof NATdocNaturalParserObjectProvider) {
			((NATdocNaturalParserObjectProvider) naturalParserObjectProvider)
					.init(path, naturalParserOptions);

		}
		
		// Text passed in takes precedence over reading from disk. path and file are concatenated
		// as they are, so path has to end with a separator already.
		if (fileSource != null) {
			
			source = fileSource;
			
		} else {
			
			// If reading fails, the stack trace is printed and source keeps its previous value.
			try {
				source = rm.readIntoStringWithLinebreak(path + file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		// Example: for "PROG.X", p is 4 and the extension is "X". A name without a dot, or whose
		// only dot is its first character, leaves the object type null.
		int p = file.lastIndexOf('.');
		
		// Reporting mode is the default; only a source header that reports structured mode
		// switches it.
		EProgrammingMode naturalProgrammingMode = EProgrammingMode.REPORTING_MODE;

		if (p > 0) {
		
			String fileExtension = file.substring(p + 1);
			
			naturalObjectType = ENaturalObjectType.getTypeByFileExtension(fileExtension);
			
			sourceHeader = NaturalSourceHeaderFactory.get(naturalObjectType, null);
			
			// The header is read from the text split on the platform line separator, the same
			// split used elsewhere in this class.
			String[] sourceLines = source.split(lineSeparator);
			
			sourceHeader.parseHeader(sourceLines);
			
			if (sourceHeader.getHeaderData().isStructured()) {
				
				naturalProgrammingMode = EProgrammingMode.STRUCTURED_MODE;
			}
		} else {

			naturalObjectType = null;
		}
		
		// A type that is not a source type is dropped to null, so a later parse only resets its
		// results for this file.
		if (naturalObjectType != null) {
			
			if (!naturalObjectType.isSrcType()) {
				
				naturalObjectType = null;
			} 
			
		}

		// Only non-DDM source types configure the parser options, because DDM models are read by
		// the DDM model reader in parse instead.
		if (naturalObjectType != null) {
			
			if (!naturalObjectType.isDDMType()) {
				
				getNaturalParserOptions().setENaturalObjectType(naturalObjectType);
				getNaturalParserOptions().setEProgrammingMode(naturalProgrammingMode);
	
			} 
			
		}
		
	}
	
	
	/**
	 * Convenience overload that always reads the content from path + file.
	 */
	public void setFile(String path, String file) {
	
		setFile(path, file, null);
	}

	/**
	 * Results of the previous parse are cleared first, because dataParameter, comments and topTags
	 * are appended to below.
	 */
	public void parse() {

		dataParameter.clear();
		comments.clear();
		topTags.clear();
		
		firstStatement = -1;
		
		longName = null;
		
		// Three paths follow. DDM models are read field by field, copycode is scanned line by line
		// without the parser, and every other type goes through the parser and an AST visitor.
		if (naturalObjectType != null) {

			if (naturalObjectType == ENaturalObjectType.DDM) {
				
				String[] ddmSourceLines = source.split(lineSeparator);
				
				try {
					DDM ddm = DDMSourceManager.sourceToModel(ddmSourceLines);
					
					longName = ddm.getHeader().getName();

					List<IField> ddmLines = ddm.getFields();
					
					// line counts fields, so the keys stored in comments here are 1-based field
					// positions, not source lines.
					int line = 0;
					
					for (IField ddmField : ddmLines) {

						Field field = (Field) ddmField;

						line++;
						
						// Comment fields of type '*' are collected only before the first real
						// field, and their name and remarks are joined into the text. Example:
						// comment fields at positions 1 and 2 followed by a named field at 3 give
						// comment keys 1 and 2 and firstStatement 3.
						if (field.getType() == '*' && firstStatement <= 0) {
							
							comments.put(line, field.getName() + field.getRemarks());
							
						}	else {
							
							// A field with a blank name does not count as the first statement.
							if (field.getType() != '*' && field.getName().trim().length() > 0) {
							
								if (firstStatement <= 0) {
								
									firstStatement = line;
								}
								
							}
							
						}
								
					}
					
				} catch (DDMModelInvalidInputException e) {
					
					// An invalid model is reported, and processing goes on with whatever was
					// collected before the failure.
					errorOutLn("Error: DDM-Parser " + e.toString() + " " + Arrays.toString(e.getStackTrace()));
					
				}
				
			} else if (naturalObjectType != ENaturalObjectType.COPYCODE) {
				
				try {
					naturalParser.parse(source, naturalParserOptions, null);
				
					if (naturalParser.getNaturalASTRoot() == null) {
						
						// Clearing the type makes sourceDescriptionTags return empty text for this
						// file and skips the tag passes below.
						naturalObjectType = null;
						
						errorOutLn("Error: No parser." );
						
						return;
					}
					
					// A single walk fills longName, firstStatement, the DEFINE DATA range,
					// comments and dataParameter. Each visit method's return value decides whether
					// the children of that node are walked.
					naturalParser.getNaturalASTRoot().accept(new NaturalASTVisitor(){
	
						@Override
						public boolean visit(INaturalASTBlockStatementNode naturalASTNode) {
	
							// For functions and subroutines the name is taken only from a DEFINE
							// FUNCTION or DEFINE SUBROUTINE statement directly under the root, so
							// nested blocks never change longName.
							if (naturalObjectType == ENaturalObjectType.FUNCTION) {
								
								if ( naturalASTNode.getParent() instanceof INaturalASTRootNode) {
									
									if (naturalASTNode.getStatement() == EStatement.DEFINE_FUNCTION) {  // function found
										
										longName  = naturalASTNode.getTokenForPosition().getImage();
										
									}
									
								}
								
							}
							
							
							if (naturalObjectType == ENaturalObjectType.SUBROUTINE) {
								
								if ( naturalASTNode.getParent() instanceof INaturalASTRootNode) {
									
									if (naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE) {  // subroutine found
										
										longName  = naturalASTNode.getTokenForPosition().getImage();
										
									}
									
								}
							
							}
							
							return true;
						}
						
						@Override
						public boolean visit(INaturalASTStatementNode naturalASTNode) {
	
							// Offset and length are character positions in source; they are used
							// below to turn the DEFINE DATA statement into line numbers.
							int offset = naturalASTNode.getPartition().getOffset();
							int length = naturalASTNode.getPartition().getLength();
	
							if (naturalASTNode.getTokenForPosition() != null) {
								
								int  line = naturalASTNode.getTokenForPosition().getLine();

								// Only the first visited statement that has a position token sets
								// firstStatement.
								if (firstStatement == -1) {
									
                                    firstStatement = line;
						           
								}
								
							}
							
							if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA) {
							
								int startLines = 0;
								int endLines = 0;
								
								// Line breaks are counted by the separator's first character.
								// Breaks before offset give the start line, and breaks before
								// offset + length give the end line. Example: a statement that
								// begins after 2 breaks and ends after 9 gives start 3 and end 10.
								for (int i = 0; i < offset + length; i++) {
									
									if (source.charAt(i) == lineSeparator.charAt(0)) {
									
										if (i < offset) {
											
											startLines++;
										}
											
										endLines++;
									}
								}
								
								defineDataParameterStart = startLines + 1;    // DEFINE DATA position
								defineDataParameterEnd = endLines + 1;        // END-DEFINE position
								
							}
						
							return true;
						}
	
						@Override
						public boolean visit(INaturalASTCommentNode naturalASTNode) {
	
							if (source != null) {
							
								// The comment's line is found by counting line breaks before its
								// offset, and each line of a multi-line comment gets its own
								// consecutive key. Example: a two-line comment after 4 breaks
								// fills keys 5 and 6.
								int offset = naturalASTNode.getPartition().getOffset();
								int length = naturalASTNode.getPartition().getLength();
	
								int lines = 0;
								
								for (int i = 0; i < offset; i++) {
									
									if (source.charAt(i) == lineSeparator.charAt(0)) {
										
										lines++;
										
									}
								}
								
								String[] commentLines = source.substring(offset, offset + length).split(lineSeparator);
								
								for (int i = 0; i < commentLines.length; i++) {
									
									comments.put(lines + i + 1, commentLines[i].trim());
									
								}
								
							}
							
							return false;  // Not visit child Nodes 
						}
	
						public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
							// Comment roots are walked so that their comment children reach the
							// comment visit above.
							return true;  // Coments visit
						}
	
						// A local section adds a "(start)" entry of type ' '. It ends the comment
						// range of the entry before it.
						public boolean visit(INaturalASTLocalNode naturalASTNode) {
	
							if (naturalASTNode.getTokenForPosition() != null) {
	
								int line = naturalASTNode.getTokenForPosition().getLine();
	
								dataParameter.add(new InOutTags(' ', line + 1, "(start)"));
							}
	
							return true; // Unterknoten besuchen
						}
	
						public boolean visit(INaturalASTTokenNode naturalASTNode) {
	
							return true;
						}
	
						public boolean visit(INaturalASTNode naturalASTNode) {
	
							return true;
						}
	
						// A parameter section with a value token is a USING reference. It becomes
						// one entry whose level reads "USING" and whose name is a <:link> tag to
						// the referenced area, and its children are skipped. Without a value
						// token, an "(end)" entry marks the section's line instead.
						public boolean visit(INaturalASTParameterNode naturalASTNode) {
							
							if (naturalASTNode.getValueToken() != null) {

								ITokenForEditor valueToken = naturalASTNode.getValueToken();

								int line = naturalASTNode.getTokenForPosition().getLine();

								dataParameter.add(new InOutTags('P', line + 1, "USING",
										"<:link " + valueToken.getImage() + ">"));
								
								return false; // Unterknoten nicht besuchen

							} else {
								
								if (naturalASTNode.getTokenForPosition() != null) {

									int line = naturalASTNode.getTokenForPosition().getLine();

									dataParameter.add(new InOutTags('P', line + 1, "(end)"));
								}
								
							}
							
							return true; // Unterknoten besuchen
						}
	
						// Object sections follow the same USING or "(end)" pattern as parameter
						// sections, with type 'O'.
						public boolean visit(INaturalASTObjectNode naturalASTNode) {

							if (naturalASTNode.getValueToken() != null) {
								
								ITokenForEditor valueToken = naturalASTNode.getValueToken();

								int line = naturalASTNode.getTokenForPosition().getLine();

								dataParameter.add(new InOutTags('O', line + 1, "USING",
										"<:link " + valueToken.getImage() + ">"));

								return false; // Unterknoten nicht besuchen

							} else {
								
								if (naturalASTNode.getTokenForPosition() != null) {

									int line = naturalASTNode.getTokenForPosition().getLine();

									dataParameter.add(new InOutTags('O', line + 1, "(end)"));
								}
								
							}

							return true; // Unterknoten besuchen
						}
	
						// Context sections follow the same USING or "(end)" pattern, with type
						// 'C'.
						public boolean visit(INaturalASTContextNode naturalASTNode) {

							if (naturalASTNode.getValueToken() != null) {
								
								ITokenForEditor valueToken = naturalASTNode.getValueToken();

								int line = naturalASTNode.getTokenForPosition().getLine();
								
								dataParameter.add(new InOutTags('C', line + 1, "USING",
										"<:link " + valueToken.getImage() + ">"));
								
								return false; // Unterknoten nicht besuchen
								
							} else {
								
								if (naturalASTNode.getTokenForPosition() != null) {

									int line = naturalASTNode.getTokenForPosition().getLine();

									dataParameter.add(new InOutTags('C', line + 1, "(end)"));
								}
								
							}

							return true; // Unterknoten besuchen
						}
	
						// Independent sections have no USING form here, so they only add an
						// "(end)" entry when they have a position token.
						public boolean visit(INaturalASTIndependentNode naturalASTNode) {
	
							if (naturalASTNode.getTokenForPosition() != null) {
								
								int  line = naturalASTNode.getTokenForPosition().getLine();
								
								dataParameter.add(new InOutTags('I', line + 1, "(end)"));
								
							}
							
							return true; // Unterknoten besuchen
						}
	
						// Global sections follow the same USING or "(end)" pattern, with type 'G'.
						public boolean visit(INaturalASTGlobalNode naturalASTNode) {
							if (naturalASTNode.getValueToken() != null) {
								
								ITokenForEditor valueToken = naturalASTNode.getValueToken();

								int line = naturalASTNode.getTokenForPosition().getLine();

								dataParameter.add(new InOutTags('G', line + 1, "USING",
										"<:link " + valueToken.getImage() + ">"));

								return false; // Unterknoten nicht besuchen
								
							} else {
								
								if (naturalASTNode.getTokenForPosition() != null) {

									int line = naturalASTNode.getTokenForPosition().getLine();

									dataParameter.add(new InOutTags('G', line + 1, "(end)"));
								}
								
							}

							return true; // Unterknoten besuchen
						}
	
						// Global blocks that have a position token always become a 'G' USING
						// entry, linking to the name in their value token, and their children are
						// skipped.
						public boolean visit(INaturalASTGlobalBlockNode naturalASTNode) {
							
							if (naturalASTNode.getTokenForPosition() != null) {

								int line = naturalASTNode.getTokenForPosition().getLine();

								dataParameter.add(new InOutTags('G', line + 1, "USING",
										"<:link " + naturalASTNode.getValueToken().getImage() + ">"));
								
								return false; // Unterknoten nicht besuchen
							}
							
							return true; // Unterknoten besuchen
						}
	
						public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
							return true; 
						}
	
						// Each section check walks up the node's ancestors. Every check that
						// matches adds its own entry with that section's type letter, the field's
						// level and name, and the text from toNatType.
						@Override
						public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
							
							if (naturalASTNode.getTokenForPosition() != null) {
	
								int startLines = naturalASTNode.getTokenForPosition().getLine();
	
								if (isParameterNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('P', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
								
								if (isIndependentNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('I', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
								
								if (isContextNode(naturalASTNode.getParent())) {
									
									dataParameter.add(new InOutTags('C', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
	
								if (isViewNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('V', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
	
								if (isObjectNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('O', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
								
								if (isGlobalNode(naturalASTNode.getParent())) {
									
									dataParameter.add(new InOutTags('G', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
	
							}
	
							return true;
						}
	
						// Groups are recorded the same way as fields. Their format text only lists
						// array dimensions.
						public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
	
							if (naturalASTNode.getTokenForPosition() != null) {
	
								int startLines = naturalASTNode.getTokenForPosition().getLine();
	
								if (isParameterNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('P', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
								
								if (isIndependentNode(naturalASTNode.getParent())) {
								
									dataParameter.add(new InOutTags('I', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
									
								}
	
								if (isContextNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('C', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
	
								if (isViewNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('V', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
	
								if (isObjectNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('O', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
								
								if (isGlobalNode(naturalASTNode.getParent())) {
									
									dataParameter.add(new InOutTags('G', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											toNatType(naturalASTNode)));
								}
	
							}
	
							return true;
						}
	
						// Redefines store the literal "REDEFINE" as their format. detail()
						// recognises it and prints "n REDEFINE" as the level with no format.
						public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
	
							if (naturalASTNode.getTokenForPosition() != null) {
	
								int startLines = naturalASTNode.getTokenForPosition().getLine();
	
								if (isParameterNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('P', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											"REDEFINE"));
								}
	
								if (isIndependentNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('I', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											"REDEFINE"));
								}
	
								if (isContextNode(naturalASTNode.getParent())) {
									
									dataParameter.add(new InOutTags('C', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											"REDEFINE"));
								}
	
								if (isViewNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('V', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											"REDEFINE"));
								}
	
								if (isObjectNode(naturalASTNode.getParent())) {
	
									dataParameter.add(new InOutTags('O', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											"REDEFINE"));
								}
								
								if (isGlobalNode(naturalASTNode.getParent())) {
									
									dataParameter.add(new InOutTags('G', startLines + 1,
											naturalASTNode.getLevelNumber(), naturalASTNode.getSymbol(),
											"REDEFINE"));
								}
	
							}
	
							return true;
						}
	
						public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
	
							return true;
						}
	
						// A view becomes a 'D' entry whose link uses the DDM file name as target
						// and the DDM long name as label; lineTag later splits the two at the
						// first space.
						public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
	
							if (naturalASTNode.getTokenForPosition() != null) {
	
								int line = naturalASTNode.getTokenForPosition().getLine();
								
								String ddmLongName = naturalASTNode.getDdmSymbol();
								
								String ddmFileName = "";
								
								try {
									// Without a NATdoc provider no lookup is possible, so the
									// exception path falls back to using the long name as the link
									// target.
									if (!(naturalParserObjectProvider instanceof NATdocNaturalParserObjectProvider)) {

										throw new FileNotFoundException(ddmLongName);
									}

									ddmFileName = ((NATdocNaturalParserObjectProvider) naturalParserObjectProvider).findFileForLongname(
											ddmLongName, ENaturalObjectType.DDM);
									
			                        // Only the part before the first dot is kept, so "X.Y" becomes
			                        // "X" and lineTag later appends ".html".
			                        if (ddmFileName.contains(".")) {

			                        	ddmFileName = ddmFileName.split("\\.")[0];
			                        }
									
								} catch (FileNotFoundException e) {

									ddmFileName = ddmLongName;
								}

								dataParameter.add(new InOutTags('D', line + 1, "VIEW OF",
										"<:link " + ddmFileName + " " + naturalASTNode.getDdmSymbol() + ">"));

							}
							return true;
						}
						
						@Override
						public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
							return true;
						}

						// Builds the format text shown for an entry, and most results start with a
						// space. Examples: a field with format character "A" and length 10 gives "
						// (A10)"; as an array from 1 to 5 it gives " (A10/1:5)"; and a dynamic "A"
						// field without length gives " (A) DYNAMIC".
						private String toNatType(INaturalASTNode iNaturalASTNode) {
							String fieldFormat = "";
							if (iNaturalASTNode instanceof INaturalASTSymbolRedefineNode) {
								return "";
							}

							if (iNaturalASTNode instanceof INaturalASTSymbolFillerNode) {
								INaturalASTSymbolFillerNode fillerNode = (INaturalASTSymbolFillerNode) iNaturalASTNode;
								// Example: a filler of 5 bytes gives "5X".
								return fillerNode.getBytes() + "X";
							}

							// Groups show only their dimensions, for example " (1:5)", or "" when
							// they are not arrays.
							if (iNaturalASTNode instanceof INaturalASTSymbolGroupNode) {
								INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) iNaturalASTNode;
								if (groupNode.isArray()) {
										String dimension =
												getAdditionalDimensions(groupNode.getArrayDimensionDefinition().getDimensionList());
										if (dimension.length() > 0) {
											fieldFormat += " (" + dimension + ")";
										}
								}
								return fieldFormat;
							}


							if (iNaturalASTNode instanceof INaturalASTSymbolFieldNode) {
								INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) iNaturalASTNode;



								// Handle formats print the handle kind in place of the format and
								// length.
								if (fieldNode.getFormat().equals(EFormat.GUI_HANDLE)) {
									return fieldFormat + " HANDLE OF GUI";
								}
								if (fieldNode.getFormat().equals(EFormat.OBJECT_HANDLE)) {
									return fieldFormat + " HANDLE OF OBJECT";
								}
								fieldFormat += " (";
								// Three layouts are possible. No length at all gives the bare
								// format character. A length alone gives "A10". A length after the
								// decimal character joins both lengths with the decimal character
								// from the parser properties, so with '.' lengths 7 and 2 give
								// "N7.2".
								if (fieldNode.getLengthAfterDC() == 0) {
									if (fieldNode.getLength() == 0) {
										fieldFormat = fieldFormat
												+ fieldNode.getFormat().getFormatChar().toUpperCase();
									} else {
										fieldFormat = fieldFormat
												+ fieldNode.getFormat().getFormatChar().toUpperCase()
												+ fieldNode.getLength();
									}
								} else {
									fieldFormat = fieldFormat
											+ fieldNode.getFormat().getFormatChar().toUpperCase()
											+ fieldNode.getLength() + naturalParser.getNaturalParserPropertiesInternal().getDc()
											+ fieldNode.getLengthAfterDC();
								}

								if (fieldNode.isArray()) {
									String dimension =
											getAdditionalDimensions(fieldNode.getArrayDimensionDefinition().getDimensionList());
									if (dimension.length() > 0) {
										fieldFormat += "/" + dimension;
									}
								}
								
								// Dynamic fields get " DYNAMIC" after the closing bracket.
								if (fieldNode.isDynamic()) {
									
									return fieldFormat + ") DYNAMIC";
								} else {
									return fieldFormat + ")";
								}

								
							}

							// Constants use the same layout as fields and end in " CONST <>", or
							// in " DYNAMIC CONST <>" when dynamic.
							if (iNaturalASTNode instanceof INaturalASTSymbolConstNode) {
								INaturalASTSymbolConstNode constNode = (INaturalASTSymbolConstNode) iNaturalASTNode;
								fieldFormat += " (";
								if (constNode.getLengthAfterDC() == 0) {
									if (constNode.getLength() == 0) {
										fieldFormat = fieldFormat
												+ constNode.getFormat().getFormatChar().toUpperCase();
									} else {
										fieldFormat = fieldFormat
												+ constNode.getFormat().getFormatChar().toUpperCase()
												+ constNode.getLength();
									}
								} else {
									fieldFormat = fieldFormat
											+ constNode.getFormat().getFormatChar().toUpperCase()
											+ constNode.getLength() + naturalParser.getNaturalParserPropertiesInternal().getDc()
											+ constNode.getLengthAfterDC();
								}

								if (constNode.isArray()) {
									String dimension =
											getAdditionalDimensions(constNode.getArrayDimensionDefinition().getDimensionList());
									if (dimension.length() > 0) {
										fieldFormat += "/" + dimension;
									}
								}


								if (constNode.isDynamic()) {
									
									return fieldFormat + ") DYNAMIC CONST <>";
								} else {
									return fieldFormat + ") CONST <>";
								}

								
							}

							// Views return only " VIEW OF " followed by the DDM name.
							if (iNaturalASTNode instanceof INaturalASTSymbolViewNode) {
								INaturalASTSymbolViewNode viewNode = (INaturalASTSymbolViewNode) iNaturalASTNode;
								return " VIEW OF " + viewNode.getDdmSymbol();
							}
							
							// DDM fields use the same layout as ordinary fields.
							if (iNaturalASTNode instanceof INaturalASTSymbolDDMFieldNode) {
							
								INaturalASTSymbolDDMFieldNode ddmFieldNode = (INaturalASTSymbolDDMFieldNode) iNaturalASTNode;
								fieldFormat += " (";
								if (ddmFieldNode.getLengthAfterDC() == 0) {
									if (ddmFieldNode.getLength() == 0) {
										fieldFormat = fieldFormat
												+ ddmFieldNode.getFormat().getFormatChar().toUpperCase();
									} else {
										fieldFormat = fieldFormat
												+ ddmFieldNode.getFormat().getFormatChar().toUpperCase()
												+ ddmFieldNode.getLength();
									}
								} else {
									fieldFormat = fieldFormat
											+ ddmFieldNode.getFormat().getFormatChar().toUpperCase()
											+ ddmFieldNode.getLength() + naturalParser.getNaturalParserPropertiesInternal().getDc()
											+ ddmFieldNode.getLengthAfterDC();
								}

								if (ddmFieldNode.isArray()) {
									String dimension =
											getAdditionalDimensions(ddmFieldNode.getArrayDimensionDefinition().getDimensionList());
									if (dimension.length() > 0) {
										fieldFormat += "/" + dimension;
									}
								}


								if (ddmFieldNode.isDynamic()) {
									
									return fieldFormat + ") DYNAMIC";
								} else {
									return fieldFormat + ")";
								}
							
							}

							// Any other node type has no format text.
							return "";
						}

						// Joins the non-inherited dimensions as "lower:upper", separated by
						// commas, with "*" for a dynamic bound. Example: bounds 1 to 10 and 1 to a
						// dynamic upper give "1:10,1:*". A null list, or a list of only inherited
						// dimensions, gives "".
						private String getAdditionalDimensions(ArrayList<IDimension> dimensionList) {
							String fieldFormat = "";
							if (dimensionList != null) {
								String nextDimension = "";
								Iterator<IDimension> iterator = dimensionList.iterator();
								while (iterator.hasNext()) {
									IDimension dimensionDefinition = iterator.next();
									if (!dimensionDefinition.isInherited()) {
										String lower = String.valueOf(dimensionDefinition.getLowerBound());
										if (dimensionDefinition.isLowerBoundDynamic()) {
											lower = "*";
										}

										String upper = String.valueOf(dimensionDefinition.getUpperBound());
										if (dimensionDefinition.isUpperBoundDynamic()) {
											upper = "*";
										}
										fieldFormat += nextDimension + lower + ":" + upper;
										nextDimension = ",";
									}
								}
							}
							return fieldFormat;
						}
	
					});
	
				}
				catch (Exception e) {
					
						// Any exception from parsing or visiting is reported as a warning, and
						// processing goes on with the entries collected so far.
						warningOutLn("Parser error: " + e.toString() + " " + Arrays.toString(e.getStackTrace()));
					
				}
				
			} else {
                // copy code without parser
				
				String[] sourceLines = source.split(lineSeparator);
							
				
				
				for (int i = 0; i < sourceLines.length; i++) {
					
					if (sourceLines[i].equals("*") || sourceLines[i].startsWith("* ")
							|| sourceLines[i].startsWith("/*") || sourceLines[i].startsWith("**")) {
						
						comments.put(i + 1, sourceLines[i].trim());

					} else {
					
						String returnLine = sourceLines[i].trim();
						
						if (returnLine.startsWith("/*")) {
							
							comments.put(i + 1, returnLine);
						} else {
							if (returnLine.length() > 0 && firstStatement == -1) {

								// Only the first non-empty code line sets this.
								firstStatement = i + 1;
							}
							
						}
					}
						
				}

				dataParameter.add(new InOutTags(' ', 0, "(start)"));

				String tagName = null;
				
				for (int jc = 0; jc <= firstStatement; jc++) {
					
					String aComment = comments.get(jc);
					
					String aParmName = "&x&";
					
					if (aComment != null) {

						if (aComment.startsWith("/*")) {

							// Skip leading text before an embedded "/**"
							int is = aComment.indexOf("/**" );

							if (is > 0) {

								aComment = aComment.substring(is);
							}
						}
						
						if (aComment.startsWith("/**")) {
							
							aComment = aComment.substring(3).trim();
							
							if (aComment.startsWith(":")) {
								
								int p2 = aComment.indexOf(' ');
								
								
								if (p2 > 0) {
									
									tagName = aComment.substring(0, p2);
									
									aComment = aComment.substring(p2).trim();
									
								} else {
									
									tagName = aComment;
									
									aComment = "";
								}
								
							    if (tagName != null && (tagName.equals(":inout") || tagName.equals(":in") || tagName.equals(":out") ||
							    		tagName.equals(":local"))) {

								       
									   // One-digit names such as "&1&" are matched first. A
									   // two-digit name such as "&12&" fails this pattern, because
									   // "&12" has no '&' as its third character, and is caught by
									   // the next check instead.
									   if (aComment.startsWith("&") && aComment.length() >= 3 && aComment.substring(0, 3).matches("&[0-9]&")) {
												
												aParmName = aComment.substring(0, 3);
												
												aComment = aComment.substring(3).trim();
												
												dataParameter.add(new InOutTags('P', jc, aParmName));
													
												comments.put(jc, "/** " + tagName + " " + aComment);
												
										}
										
										if (aComment.startsWith("&") && aComment.length() >= 4 && aComment.substring(0, 4).matches("&[0-9][0-9]&")) {
											
												aParmName = aComment.substring(0, 4);
												
												aComment = aComment.substring(4).trim();
												
												dataParameter.add(new InOutTags('P', jc, aParmName));
													
												comments.put(jc, "/** " + tagName + " " + aComment);
												
										}
									
								}
								
							}
							
						}
					}
						
				}
				
			    // Closes the copycode parameters with an "(end)" entry at the end line of the
			    // DEFINE DATA range.
			    dataParameter.add(new InOutTags('P', defineDataParameterEnd, "(end)"));
		        
			}  // end COPYCODE
			
			// Every parse of a known type ends the list with this '-' "(end)" entry. That is why,
			// in the tag pass below, every entry that is not "(end)" always has a following entry
			// to read.
			dataParameter.add(new InOutTags('-', defineDataParameterEnd, "(end)"));
			
	        // For data areas and dialogs the description stops where the data begins.
	        // firstStatement moves to the line of the first level-1 entry; for an LDA without a
	        // level-1 entry it moves to the closing '-' entry, which is always last.
	        if (!dataParameter.isEmpty() && (naturalObjectType == ENaturalObjectType.PDA || 
        		naturalObjectType == ENaturalObjectType.GDA || 
        		naturalObjectType == ENaturalObjectType.LDA ||
        		naturalObjectType == ENaturalObjectType.DIALOG)) {
	        					
	    	    for(int i = 0; i < dataParameter.size(); i++) {
	    	  
    	  	
	    	    	InOutTags parmInOut = dataParameter.get(i);

	    	    	if (naturalObjectType == ENaturalObjectType.LDA && parmInOut.getName().equals("(end)") && parmInOut.getType() == '-') {
	    	    		
	    	    		firstStatement = parmInOut.getLine();
	    	    		
	    	    		break;
	    	    		
	    	    	} else {
                    
		    	    		if (parmInOut.getLevel().equals("1")) {
		    	    		
		    	    			firstStatement = parmInOut.getLine();
		    	    		
		    	    			break;
		    	    		}
	    	    	}
	    	    } // for
	    	    	    	    
	    	} // if
						
		StringBuffer stopComments = new StringBuffer();
		
			// When nothing has set firstStatement, the highest commented line is used so the whole
			// comment block is scanned. With no comments at all it stays -1, and topTags ends up
			// holding only an empty description.
			if (firstStatement < 0) {
				
			    Set<Integer> keyset = comments.keySet();

		        Iterator<Integer>iterator = keyset.iterator();

		        while(iterator.hasNext()) {
	        		
		            Integer integer = iterator.next();

		            if (integer > firstStatement) {
		            	firstStatement = integer;
		            }
			
				}
			}
	    
	    String tagName = null;
        
        for (int j = 0; j <= firstStatement; j++) {
			
			String aComment = comments.get(j);
			
			if (aComment != null) {

				if (aComment.startsWith("/**") && naturalObjectType != null) {

					if (naturalObjectType.isDlgType()) {

						if (aComment.startsWith("/**")) {

							aComment = aComment.substring(3).trim();
						}

					} else if (naturalObjectType == ENaturalObjectType.CLASS) {
						
						if (aComment.startsWith("/**[C")) {

							int ii = aComment.indexOf(']') + 1;

							if (ii > 5) {

								aComment = aComment.substring(ii).trim();
							}

						} else {

							// Not a NATdoc class comment: treat it as a plain comment
							aComment = aComment.replace("/**", "/*");

						}
					}

				}

				if (aComment.startsWith("/*")) {

					// Skip leading text before an embedded "/**"
					int is = aComment.indexOf("/**");

					if (is > 0) {

						aComment = aComment.substring(is);
					}

				}

				if (aComment.startsWith("/**")) {

					aComment = aComment.substring(3).trim();

					if (aComment.startsWith(":")) {

						// The tags ":inout", ":in", ":out" and ":redef" are dropped here, because
						// the per-entry pass below attaches them to their data entries.
						if (tagName != null) {


							if (tagName.equals(":inout") 
									|| tagName.equals(":in") 
									|| tagName.equals(":out") || 
									tagName.equals(":redef")) {

							} else {

								topTags.add(new Tag(tagName, stopComments.toString()));
							}
							
							
							stopComments = new StringBuffer();
							
						} else {

							topTags.add(new Tag(":", stopComments.toString()));
							stopComments = new StringBuffer();
						}

						int p2 = aComment.indexOf(' ');

						if (p2 > 0) {

							tagName = aComment.substring(0, p2);

							aComment = aComment.substring(p2).trim();

						} else {

							tagName = aComment;

							aComment = "";
						}

					}

					// Continuation text is appended after a space and a line separator.
					if (aComment.length() > 0) {

						if (stopComments.length() > 0) {

							stopComments.append(' ');
							stopComments.append(lineSeparator);
						}

						stopComments.append(aComment);

					}

				}

			}

        }
        
		// Stores the text of the last tag, using the same parameter-tag filter as inside the loop.
		if (tagName != null) {
			
			if (tagName.equals(":inout") 
					|| tagName.equals(":in") 
					|| tagName.equals(":out")  
					|| tagName.equals(":redef")) {
				
				
			} else {
				
				topTags.add(new Tag(tagName, stopComments.toString()));				
				
			}
			
		} else {
			
			
			topTags.add(new Tag(":", stopComments.toString()));
		}
        
        
		for(int i = 0; i < dataParameter.size(); i++) {

			InOutTags parmInOut = dataParameter.get(i);

			if (!parmInOut.getName().equals("(end)")) {

				InOutTags parmInOutNext = dataParameter.get(i + 1);

				ArrayList<Tag> tags = new ArrayList<Tag>();

				stopComments = new StringBuffer();

				tagName = null;

				int lastLine = parmInOut.getLine() + 1;

				if (lastLine < parmInOutNext.getLine()) {

					lastLine = parmInOutNext.getLine();
					
				}

				for (int j = parmInOut.getLine(); j < lastLine; j++) {

					String aComment = comments.get(j);

					if (aComment != null) {

						if (aComment.startsWith("/*")) {

							int is = aComment.indexOf("/**");

							if (is > 0) {

								aComment = aComment.substring(is);
							}
						}

						if (aComment.startsWith("/**")) {

							aComment = aComment.substring(3).trim();

							if (aComment.startsWith(":")) {

								if (tagName != null) {

									tags.add(new Tag(tagName, stopComments.toString()));
									stopComments = new StringBuffer();

								} else {

									tags.add(new Tag(":", stopComments.toString()));
									stopComments = new StringBuffer();
								}

								int p2 = aComment.indexOf(' ');

								if (p2 > 0) {

									tagName = aComment.substring(0, p2);

									aComment = aComment.substring(p2).trim();

								} else {

									tagName = aComment;

									aComment = "";
								}

							}

							if (aComment.length() > 0) {

								if (stopComments.length() > 0) {

									stopComments.append(' ');
									stopComments.append(lineSeparator);
								}

								stopComments.append(aComment);

							}

						}

					}

				}

				if (tagName != null) {

					tags.add(new Tag(tagName, stopComments.toString()));
				} else {

					tags.add(new Tag(":", stopComments.toString()));
				}

				dataParameter.get(i).setTags(tags);
			} else {
				
				
				// The "(end)" markers have served as range limits and are removed here. i-- keeps
				// the loop on the element that moves into this slot.
				dataParameter.remove(i--);
			}
		}
		
		}
	}

	/**
	 * Test ob Node zum di Parameter gehört
	 * Es wird rekursix bis root getestet
	 * @param naturalASTNode
	 * @return
	 */
	public boolean isParameterNode(INode naturalASTNode) {

		// Checks the node itself and then each ancestor in turn, so a node anywhere below a
		// parameter section counts. null gives false.
		if (naturalASTNode == null) {

			return false;
		}

		if (naturalASTNode instanceof INaturalASTParameterNode) {

			return true;
		}

		if (naturalASTNode.getParent() != null) {

			return isParameterNode(naturalASTNode.getParent());

		} else {

			return false;
		}

	}
	
	/**
	 * Uses the same ancestor walk as isParameterNode, for independent sections.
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

		} else {
			
			return false;
		}

	}
	
	/**
	 * Uses the same ancestor walk as isParameterNode, for context sections.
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
			
		} else {
			
			return false;
		}

	}
	/**
	 * Test ob Node zum View Zweig gehört
	 * Es wird rekursix bis root getestet
	 * @param naturalASTNode
	 * @return
	 */
	public boolean isViewNode(INode naturalASTNode) {

		// Uses the same ancestor walk as isParameterNode, for view sections.
		if (naturalASTNode == null) {

			return false;
		}

		if (naturalASTNode instanceof INaturalASTViewNode) {

			return true;
		}

		if (naturalASTNode.getParent() != null) {

			return isViewNode(naturalASTNode.getParent());

		} else {

			return false;
		}

	}

	/**
	 * Test ob Node zum Object Zweig gehört
	 * Es wird rekursix bis root getestet
	 * @param naturalASTNode
	 * @return
	 */
	public boolean isObjectNode(INode naturalASTNode) {

		// Uses the same ancestor walk as isParameterNode, for object sections.
		if (naturalASTNode == null) {

			return false;
		}

		if (naturalASTNode instanceof INaturalASTObjectNode) {

			return true;
		}

		if (naturalASTNode.getParent() != null) {

			return isObjectNode(naturalASTNode.getParent());

		} else {

			return false;
		}

	}

	/**
	 * Uses the same ancestor walk as isParameterNode, for global sections.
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

		} else {

			return false;
		}

	}

	/**
	 * get the return parameter
	 * @return html formated parameter
	 */
	public String returnParameter() {

		// Renders every ":return" value of the description through NATtag-return.html, or gives ""
		// when there is none. Reading the tag marks it as used.
		if (topTags != null) {
			
			return parameterTag(topTags, "return");
		}

		return "";	
	}

	/** 
	 * get html part of the summary detail for in and out
	 * @return html tag string
	 */
	public String summaryDetail(String name, char type) {
		
		// The public form always works on the description tags in topTags.
		return summaryDetail(topTags, name, type);
		
	}
	
	/** 
	 * get html part of the summary detail for in and out
	 * @return html tag string
	 */
	private  String summaryDetail(ArrayList<Tag> tagContainer, String name, char type) {

		String fileContent = "";
		
		// Both templates are read from the "library" subdirectory of the template path, and the
		// line template is placed into the outer one before the detail text is known.
		String fileSummary = rm.readIntoStringWithLinebreak(
				getTemplatePath("library") + "natdoc-natsource($DETAIL($TYPE$)$).html");
		
		String fileSummaryLine = rm.readIntoStringWithLinebreak(
				getTemplatePath("library") + "natdoc-natsource($DETAILLINE$).html");

		fileContent = fileSummary;
		
		fileContent = fileContent.replace("$IN_TYPE$", name);
		
		fileContent = fileContent.replace("$DETAILLINE$", fileSummaryLine);

		String detail = null;
		
		// Type 'R' renders the return block; any other character renders every entry of that type
		// through detail().
		if (type == 'R') {
			
			detail = returnParameter();
			
		} else {
			
			detail  = detail(type);
		}
		
		// A blank detail makes the whole method return "", so this type gets no section.
		if (detail.trim().length() == 0) {
			
			return "";
		}
		
		fileContent = fileContent.replace("$DO_DETAIL$", detail);
		
		// Clears any $DETAILLINE$ placeholder still left after the detail text was inserted.
		fileContent = fileContent.replace("$DETAILLINE$", "");
		
		// Link tags are resolved last, once all text that may contain <:...> tags is in place.
		fileContent = lineTag(fileContent, "docRoot");
		fileContent = lineTag(fileContent, "linkplain");
		fileContent = lineTag(fileContent, "link");
		
		fileContent = removeEmptyLines(fileContent);

		return fileContent;
	}

	/**  get the path to the template files 
	 * 
	 * @param directory sub dir in the template directory
	 * @return the absolute path 
	 */
	private String getTemplatePath(String directory) {
		
		// Example: templatePath "t" and directory "library" give "t/library/" where the separator
		// is '/'.
		return templatePath + fileSeparator + directory + fileSeparator;
	}
	
	/** get the path to the template files
	 * 
	 * @return abolute path to the tags
	 */
	public String getTagsPath() {
		
		// Template names are appended directly to this path, so it has to end with a separator.
		return tagsPath;
	}
	
	/** format the detail information for the parameters
	 * 
	 * @param type the type is the beginn character in the parameter string
	 * @return the detail tag string of the parameter
	 */
	public String detail(char type) {

		String fileContent = "";
		
		String fileDetail = rm.readIntoStringWithLinebreak(
				getTagsPath() + "NATtag_summary-detail.html"); 
		

		/*
		 * $DO_LEVEL$ -> parmInOut.getLevel()
		 * $DO_PARAMETER$ -> parmInOut.getName()
		 * $DO_FORMAT$ -> parmInOut.getNatType()
		 * $DO_FIRSTSENTENCE$
		 */

		for (int i = 0; i < dataParameter.size(); i++) {

			// Appends one copy of the detail template per entry of the given type and fills it at
			// once. String.replace changes every occurrence, so each copy must be filled before
			// the next copy is appended; earlier copies have no placeholders left by then.
			InOutTags parmInOut = dataParameter.get(i);

			if (parmInOut.getType() == type) {

				fileContent = fileContent + fileDetail;

				ArrayList<Tag> tags = parmInOut.getTags();

				// Redefines show their level followed by " REDEFINE", with an empty format.
				if (parmInOut.getNatType().equals("REDEFINE")) {

					
					fileContent = fileContent.replace("$DO_LEVEL$", parmInOut.getLevel() + " REDEFINE");
					fileContent = fileContent.replace("$DO_PARAMETER$", parmInOut.getName());
					fileContent = fileContent.replace("$DO_FORMAT$", "");

				} else {

					fileContent = fileContent.replace("$DO_LEVEL$", parmInOut.getLevel());
					fileContent = fileContent.replace("$DO_PARAMETER$", parmInOut.getName() );
					fileContent = fileContent.replace("$DO_FORMAT$", parmInOut.getNatType());
				}

				// Index 0 is always present, because the tag pass in parse stores a ":" tag first
				// for every entry.
				String temp = firstSentence(getTaglet(tags, ":")[0]);

				// "&nbsp;" means no sentence was found, so nothing is printed instead of a lone
				// break.
				if (temp.equals("&nbsp;")) {

					temp = "";

				} else {
					temp = temp + "<br>";
				}

				fileContent = fileContent.replace("$DO_FIRSTSENTENCE$", temp);

				// The text after the first '.' fills $DO_TOPTEXT$. Without any '.' this part stays
				// empty.
				temp = secondSentence(getTaglet(tags, ":")[0]);

				if (temp.equals("&nbsp;")) {

					temp = "";

				} else {
					temp = temp + "<br>";
				}

				fileContent = fileContent.replace("$DO_TOPTEXT$", temp);

				// Parameter tags of the entry, such as ":in", fill their "$in$"-style placeholders
				// through the NATtag-<name>.html templates. Tags that are absent leave "".
				fileContent = replaceParameterTag(fileContent, tags, "in");
				fileContent = replaceParameterTag(fileContent, tags, "out");
				fileContent = replaceParameterTag(fileContent, tags, "inout");
				fileContent = replaceParameterTag(fileContent, tags, "redef");
				fileContent = replaceParameterTag(fileContent, tags, "return");
				
				fileContent = lineTag(fileContent, "docRoot");
				fileContent = lineTag(fileContent, "linkplain");
				fileContent = lineTag(fileContent, "link");
				
				fileContent = removeEmptyLines(fileContent);
				
			}
		}

		return fileContent;
	}

	/**
	 * replace html the parameter blocks
	 * 
	 * @param fileContent aktual html document
	 * @param tagContainer the NATdoc tags
	 * @param name name of the parameter
	 * @return the formated parameter tag
	 */
	private String replaceParameterTag(String fileContent, ArrayList<Tag> tagContainer, String name) {

		// Replaces "$name$", for example "$in$", with the rendered block, or removes it when the
		// tag is absent.
		return fileContent.replace("$" + name + "$", parameterTag(tagContainer, name));
	}

	
	/**
	 * Format the parameter tag
	 * 
	 * @param tagContainer the NATdoc tags
	 * @param name name of the parameter
	 * @return the formated parameter tag
	 */
	private String parameterTag(ArrayList<Tag> tagContainer, String name) {

		String blockHtml = "";

		// All values of ":name" are joined with line separators into one $DO_VALUE$. The template
		// is read only when at least one value exists.
		String[] blockTags = getTaglet(tagContainer, ":" + name);	
		

		if (blockTags.length > 0) {
			
			blockHtml = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-" + name + ".html"); // NATTag tag.html

			StringBuffer allBlock = new StringBuffer(blockTags[0]);

			for (int i = 1; i < blockTags.length; i++) {

				allBlock.append(lineSeparator);
				allBlock.append(blockTags[i]);
			}

			blockHtml = blockHtml.replace("$DO_VALUE$", allBlock.toString());
		}

		return blockHtml;

	}
	
	/**
	 * get the html code for the description
	 * @return description html code
	 */
	public String sourceDescriptionTags() {

		// Without a known object type nothing was parsed, so no description is rendered.
		if (naturalObjectType != null) {
			
			return sourceDescriptionTags(topTags);
		}
		
		return "";
	}
	
	/**
	 * get the html code for the description
	 * @return description html code
	 */
	private String sourceDescriptionTags(ArrayList<Tag> tagContainer) {

		String fileContent = "";

		fileContent = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag_summary-docu.html");

		// firstSentence and secondSentence read the ":" tag and so mark it used. This keeps the
		// description from reappearing in the $notag$ section below.
		fileContent = fileContent.replace("$DO_FIRSTSENTENCE$", firstSentence(tagContainer));

		fileContent = fileContent.replace("$DO_TOPTEXT$", secondSentence(tagContainer));

		// Clearing "$deprecated$" first leaves nothing for replaceBlockTag to fill. The call still
		// marks ":deprecated" as used, so the tag does not show up again among the other tags.
		if (noDeprecated) {

			fileContent = fileContent.replace("$deprecated$", "");
			fileContent = replaceBlockTag(fileContent, tagContainer, "deprecated");
			
		} else {
			
			fileContent = replaceBlockTag(fileContent, tagContainer, "deprecated");	
		}

		// The author block is handled the same way: when autor is false, the placeholder is
		// cleared but ":author" is still marked as used.
		if (autor) {
			
			fileContent = replaceBlockTag(fileContent, tagContainer, "author");
			
		} else {
		
			fileContent = fileContent.replace("$author$", "");	
			fileContent = replaceBlockTag(fileContent, tagContainer, "author");
		}

		fileContent = replaceBlockTag(fileContent, tagContainer, "since");
		fileContent = replaceBlockTag(fileContent, tagContainer, "version");
		fileContent = replaceBlockTag(fileContent, tagContainer, "see");

		// Each remaining unused tag is rendered in turn. Every block ends in a new "$notag$" that
		// the next block replaces, and the last one is removed after the loop. The loop ends
		// because rendering a tag marks it used.
		String noTag = noTagBlockTag(tagContainer);
		
		while (noTag != null) {
			
			fileContent = fileContent.replace("$notag$", noTag);
			
			noTag = noTagBlockTag(tagContainer);
		}
					
		fileContent = fileContent.replace("$notag$", "");
		
		fileContent = lineTag(fileContent, "docRoot");
		fileContent = lineTag(fileContent, "linkplain");
		fileContent = lineTag(fileContent, "link");
		
		fileContent = removeEmptyLines(fileContent);
		
		return fileContent;
	}

	private String removeEmptyLines(String fileContent) {
		
		// Repeats until no two separators are adjacent, so a run of any length collapses to one;
		// for example, three separators in a row become one.
		int ii = fileContent.indexOf(lineSeparator + lineSeparator);
		
		while (ii >= 0) {
			
			fileContent = fileContent.replace(lineSeparator + lineSeparator, lineSeparator);
			
			ii = fileContent.indexOf(lineSeparator + lineSeparator);
		 
		}
		
		return fileContent;
	}

	/**
	 * format the link
	 * 
	 * @param fileContent html document
	 * @param name name of the tag
	 * @return the formated block tag
	 */
	public String lineTag(String fileContent, String name) {
		
		// "<:docRoot>" is replaced by outputPath everywhere. It has no target or label.
		if (name.equals("docRoot")) {
			
			return fileContent.replace("<:docRoot>", outputPath);		
		}
		
		// The trailing space keeps "<:link " from matching a "<:linkplain ..." tag.
		String tagName = "<:" + name + " ";
		
		// "<:link " or "<:linkplain " tags
		
		int il = fileContent.indexOf(tagName);
		
		if (il != -1) {

			// The template is read once and reused for every occurrence.
			String fileLink = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-" + name + ".html");

			int ie;

			while (il != -1) {

				ie = fileContent.indexOf('>', il + name.length());

				// linkFull runs from "<:" to the first '>' after the tag name. The text inside is
				// split at its first space into target and label; without a space, the target also
				// serves as the label.
				String linkFull = fileContent.substring(il , ie + 1);
				
				String link = linkFull.substring(tagName.length(), linkFull.length() - 1).trim();
			
		
				int ij = link.indexOf(' ');
				
				String label = link;
				
				if (ij != -1) {
					
					label = link.substring(ij + 1);
					link = link.substring(0, ij);		
					
				}
				
				if (!link.startsWith("http://") && !link.startsWith("..")) {
					
					if (!link.contains(".")) {
						
						link = link + ".html";
						
					}
					
					if (link.contains("/")) {
						
						link = "../" + link;
					}
					
				}
				
									
				String htmlLink = fileLink.replace("$DO_LINK$", link);
				
				htmlLink = htmlLink.replace("$DO_LABEL$", label);
				
				fileContent = fileContent.replace(linkFull, htmlLink);
				
				il = fileContent.indexOf(tagName, ie);
			}
			
		}
		
		return fileContent;
		
	}
		
	private String getNoTagTaglet(ArrayList<Tag> tagContainer) {
		
		// suche im tag Container nach dem naechsten nicht benutzten Tags
		
		for (int j = 0; j < tagContainer.size(); j++) {
			
			// ":return" is marked used before the check, so it never appears among the unused
			// tags.
			if (tagContainer.get(j).getKey().equalsIgnoreCase(":return")) {
				
                tagContainer.get(j).setUsed(true);
			}
			
			// Returns the key of the first tag that no rendering step has read yet, or null once
			// all tags are used.
			if (tagContainer.get(j).isUsed() == false) {

				return tagContainer.get(j).getKey();
			}
		}
		
        return null; 
	}
	
	
	/**
	 * format the next unused tag as block tag
	 * 
	 * @param tagContainer the NATdoc tags
	 * @return the formated block tag, or null if all tags are used
	 */
	private String noTagBlockTag(ArrayList<Tag> tagContainer) {

		String blockHtml = "";

		String noTagTags = getNoTagTaglet(tagContainer);
		
		if (noTagTags == null) {
			
			return null;
		}
						
		// The chosen key comes from the container itself, so at least one value is found and the
		// tag gets marked used.
		String[] blockTags = getTaglet(tagContainer, noTagTags);	
		
		if (blockTags.length > 0) {
			
			blockHtml = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-notag.html"); // NATTag tag.html

			String fileAutorNext = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-notag_next.html"); // NATTag tag_next.html

			// The block shows the tag's own key as its name; further values with the same key are
			// chained through NATtag-notag_next.html.
			blockHtml = blockHtml.replace("$DO_NAME$", noTagTags);
			blockHtml = blockHtml.replace("$DO_VALUE$", blockTags[0]);

			// Each further value first replaces $NEXT$ with the _next template and then fills the
			// next $DO_VALUE$. For the chain to go on, that template has to carry both
			// placeholders.
			for (int i = 1; i < blockTags.length; i++) {

				blockHtml = blockHtml.replace("$NEXT$", fileAutorNext);
				
				blockHtml = blockHtml.replace("$DO_VALUE$", blockTags[i]);
			}

           // Fuege ein zweites no tag ein
			blockHtml = blockHtml.replace("$NEXT$", "") + lineSeparator +  "$notag$";
			
		}

		return blockHtml;
	}

	/**
	 * get the first sentence
	 * @param tagContainer the NATdoc tags
	 * @return the first sentence
	 */
	private  String firstSentence(ArrayList<Tag> tagContainer) {
		
		// All ":" values are joined without any separator before the first sentence is taken. An
		// empty container gives "&nbsp;".
		if (!tagContainer.isEmpty()) {
			
			String[] comments = getTaglet(tagContainer, ":");
			
			StringBuffer topComment = new StringBuffer();
			
			for (int ii = 0; ii < comments.length; ii++) {

				topComment.append(comments[ii]);
			}
			
			return firstSentence(topComment.toString());
		}
		return "&nbsp;";
		
	}
	
	/**
	 * get the first sentence
	 * @param description the description text
	 * @return the first sentence
	 */
	private  String firstSentence(String description) {
		
		// Everything up to and including the first '.' counts. Example: "Reads data. Then writes."
		// gives "Reads data.", and text without a '.' gives "&nbsp;".
		int startSentence = description.indexOf('.');

		if (startSentence == -1) {

			return "&nbsp;";
		}

		return description.substring(0, startSentence + 1);
	}
	

	/**
	 * get the text after the first sentence
	 * @param tagContainer the NATdoc tags
	 * @return the text after the first sentence
	 */
	private  String secondSentence(ArrayList<Tag> tagContainer ) {
		
		// Uses the same concatenation of ":" values as firstSentence. An empty container gives
		// "&nbsp;".
		if (!tagContainer.isEmpty()) {
			
			String[] comments = getTaglet(tagContainer, ":");
			
			StringBuffer topComment = new StringBuffer();
			
			for (int ii = 0; ii < comments.length; ii++) {

				topComment.append(comments[ii]);
			}
			
			return secondSentence(topComment.toString());
		}
		
		return "&nbsp;";
		
	}

	/**
	 * get the second sentence
	 * @param description the description text
	 * @return the second sentence, otherwise "&nbsp;"
	 */
	private  String secondSentence(String description) {

		// Example: "Reads data. More." gives " More." with its leading space, "Reads data." gives
		// "", and text without any '.' gives "&nbsp;".
		int startSentence = description.indexOf('.');

		if (startSentence == -1 || startSentence + 1 > description.length()) {

			return "&nbsp;";
		}

		return description.substring(startSentence + 1);
	}

	/**
	 * format the block tag
	 * 
	 * @param tagContainer the NATdoc tags
	 * @param name name of the tag
	 * @return the formated block tag
	 */
	private String blockTag(ArrayList<Tag> tagContainer, String name) {

		// Renders all values of ":name" through NATtag-<name>.html and chains extra values through
		// NATtag-<name>_next.html. When the tag is absent no file is read and "" is returned.
		String blockHtml = "";

		String[] blockTags = getTaglet(tagContainer, ":" + name);
		
		if (blockTags.length > 0) {
			
			blockHtml = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-" + name + ".html"); // NATTag tag.html

			String fileAutorNext = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-" + name + "_next.html"); // NATTag tag_next.html

			blockHtml = blockHtml.replace("$DO_VALUE$", blockTags[0]);

			for (int i = 1; i < blockTags.length; i++) {

				blockHtml = blockHtml.replace("$NEXT$", fileAutorNext);
				blockHtml = blockHtml.replace("$DO_VALUE$", blockTags[i]);
			}

			blockHtml = blockHtml.replace("$NEXT$", "");
			
		}

		return blockHtml;
	}
	
	
	/**
	 * replace html the block tags
	 * 
	 * @param fileContent aktual html document
	 * @param tagContainer the NATdoc tags
	 * @param name name of the tag
	 * @return the document with the formated block tag
	 */
	private String replaceBlockTag(String fileContent, ArrayList<Tag> tagContainer, String name) {

		String tag = "$" + name + "$";
		
		// Replaces "$name$", for example "$since$", with the rendered block. Reading the tag marks
		// it used even when the placeholder is missing.
		return fileContent.replace(tag, blockTag(tagContainer, name));
	}
	
	/** Search for the key in the tag collection and get all values as String Array.
	 * 
	 * @param tagContainer the tag collection
	 * @param tagName the key in the colection
	 * @return all values as String arrray
	 */
	private String[] getTaglet(ArrayList<Tag> tagContainer, String tagName) {
		
		// Keys are matched ignoring case, so ":See" and ":see" are gathered together. Every match
		// is marked used, which the $notag$ rendering relies on. null gives an empty array.
		if (tagContainer == null) {
			
			return new String[0];
		}
		
		ArrayList<String> foundTags = new ArrayList<String>();
		
		for (int j = 0; j < tagContainer.size(); j++) {

			if (tagContainer.get(j).getKey().equalsIgnoreCase(tagName)) {

				tagContainer.get(j).setUsed(true);
				foundTags.add(tagContainer.get(j).getValue());
			}
		}

		if (foundTags.isEmpty()) {

			return new String[] {};

		} else {
			
			return foundTags.toArray(new String[foundTags.size()]);
		}

	}	

	public void setConsole(INaturalCommonConsole myConsole) {
		console = myConsole;
	}

	/**
	 * parse sets this from the DDM header or from a top-level DEFINE FUNCTION or DEFINE
	 * SUBROUTINE; it is null for every other type.
	 */
	public String getLongName() {
		return longName;
	}

	/**
	 * Without a console, info, error and warning lines all go to standard output.
	 */
	protected void infoOutLn(String line) {
        if (console != null) {
        	console.infoOutLn(line);
        } else {
        	System.out.println(line);
        }
	}

	protected void errorOutLn(String line) {
        if (console != null) {
        	console.errorOutLn(line);
        } else {
        	System.out.println(line);
        }
	}
	
	protected void warningOutLn(String line) {
        if (console != null) {
        	console.warningOutLn(line);
        } else {
        	System.out.println(line);
        }
	}

	/** Definition of the In/Out-parameter container. */
	private static class InOutTags {

		/** Number of the line. */
		int line;

		/** Name of the parameter. */
		String name;

		/** Type of the entry: P, I, C, V, O, G, D; ' ' marks a start and '-' an end. */
		char type;

		/** Natural format of the parameter, empty if unknown. */
		String natType;
		
        /** Level of the parameter, can be a number or empty. */
		String level;

		/** Container for the tags of the Parameter. */
		ArrayList<Tag> tags = new ArrayList<Tag>();

		/** Constructor. */
		protected InOutTags(char aType, int aLine, String aName) {
			
			// Used for markers and copycode parameters. Level and format stay empty, so the
			// level-1 check in parse never matches these entries.
			type = aType;
			line = aLine;
			name = aName;
			
			level = "";
			natType = "";	
			
		}

		
		/** Constructor. */
		protected InOutTags(char aType, int aLine, int aLevel, String aName, String aNatType) {
			
			type = aType;
			line = aLine;
			// The numeric level is stored as text, which is why parse compares it with "1" when
			// moving firstStatement.
			level = Integer.toString(aLevel);
			name = aName;
			natType = aNatType;			
		}
		
		/** Constructor. */
		protected InOutTags(char aType, int aLine, String aLevel, String aName) {
			
			// Used for USING and VIEW OF entries. The level slot holds "USING" or "VIEW OF", and
			// the name is a <:link> tag that lineTag resolves later.
			type = aType;
			line = aLine;
			level = aLevel;
			name = aName;
			natType = "";
			
		}

		/** The number of the line.
		 * @return number of the line.
		 */
		public int getLine() {
			return line;
		}

		/** The name of the parameter.
		 * @return name of the parameter
		 */
		public String getName() {
			return name;
		}

		/** The type of the entry: P, I, C, V, O, G, D; ' ' marks a start and '-' an end.
		 * @return the type
		 */
		public char getType() {
			return type;
		}

		/** 
		 * Return the parameter type.  
		 *
		 * @return a string of the parameter type
		 */
		public String getNatType() {
			
			return natType;
		}

		/**
		 * Get all tags of the parameter.
		 * @return the properties tag collection
		 */
		public ArrayList<Tag> getTags() {

			return tags;
		}

		/**
		 * Set all tags of the parameter.
		 *
		 * @param tags the properties tags to set
		 */
		public void setTags(ArrayList<Tag> tags) {

			this.tags = tags;
		}

		public String getLevel() {
			
			return level;
		}
		
	} // Ende der inoutparameter

	/**
	 * Tuple of key and value.
	 */
	private static class Tag {

		/** The key of the tag. */
		String key;

		/** Value of the key. */
		String value;

        /** Verwendet Tag in der Ausgabe */
		boolean used;
		
		/** Constructor. */
		protected Tag(String aKey, String aValue) {
			// used starts false, so a new tag stays available to the $notag$ section until a
			// rendering step reads it.
			key = aKey;
			value = aValue;
		}

		/** Get the key value. 
		 * @return param_string the key value.
		 */
		public String getKey() {
			return key;
		}

		/** Value of the key.
		 * @return param_string the value fo the tag.
		 */
		public String getValue() {
			return value;
		}

		/** Verwendet Tag in der Ausgabe */
		public boolean isUsed() {
			return used;
		}

		/** Verwendet Tag in der Ausgabe */
		public void setUsed(boolean used) {
			this.used = used;
		}
	
	}// Ende der Tag


	public void setAuthor(boolean aAutor) {
		autor = aAutor;
	}


	public void setNoDeprecated(boolean aNoDeprecated) {
		noDeprecated = aNoDeprecated;
	}
	
	/**
	 * True when the description has any ":deprecated" tag, ignoring case, even if noDeprecated
	 * hides its block.
	 */
	public boolean isDeprecated() {
		
		if (topTags == null) {
			
			return false;  // Not found.
		}
		
	    for (int j = 0; j < topTags.size(); j++) {
	    	
	        if (topTags.get(j).getKey().equalsIgnoreCase(":deprecated")) {
	        	
	        	return true;  // Found deprecated
	        }
	    }
	    
	    return false; 
	}

	/** Get NaturalParserOptions instance for Natural parser.
	 * @return NATdocNaturalParserOptions instance.
	 */
	protected NATdocNaturalParserOptions getNaturalParserOptions() {

		// setFile also uses this getter, so options exist there even when initParser has not run
		// yet.
		if (naturalParserOptions == null) {
			naturalParserOptions = new NATdocNaturalParserOptions();
		}

		return naturalParserOptions;
	}
	
	/**
	 * Get Natural Parser identifier.
	 *
	 * @return Natural Parser identifier instance.
	 */
	private INaturalParserIdentifierPropertiesInternal getNaturalParserIdentifier() {

		if (naturalParserIdentifier == null) {
			// A new NATdocNaturalParserIdentifier is adapted to the internal interface once, and
			// the result is kept for later calls.
			naturalParserIdentifier = new NATdocNaturalParserIdentifier()
					.getAdapter(INaturalParserIdentifierPropertiesInternal.class);
		}

		return naturalParserIdentifier;
	}

	/**
	 * Get Natural Parser properties.
	 *
	 * @return Natural Parser properties instance.
	 */
	private INaturalParserPropertiesInternal getNaturalParserProperties() {

		if (naturalParserProperties == null) {
			// Created once and kept; initParser hands this same instance to the parser.
			naturalParserProperties = new NATdocNaturalParserProperties();
		}

		return naturalParserProperties;
	}

	/**
	 * Set the NaturalParserIdentifier instance. Should be called before
	 * initParser() in order to use the provided instance.
	 *
	 * @param parserIdentifier instance at parent level.
	 */
	public void setNaturalParserIdentifier(INaturalParserIdentifierPropertiesInternal parserIdentifier) {
		this.naturalParserIdentifier = parserIdentifier;
	}

	/**
	 * Set the NaturalParserProperties instance. Should be called before
	 * initParser() in order to use the provided instance.
	 *
	 * @param parserProperties instance at parent level.
	 */
	public void setNaturalParserProperties(INaturalParserPropertiesInternal parserProperties) {
		this.naturalParserProperties = parserProperties;
	}

	/**
	 * Set NaturalParser object provider.
	 *
	 * @param objectProvider at parent level.
	 */
	public void setNaturalParserObjectProvider(IObjectProvider objectProvider) {
		// initParser, setFile and the view lookup in parse all read this provider, so it has to be
		// set before those calls.
		this.naturalParserObjectProvider = objectProvider;
	}

	/**
	 * Set the NaturalParser options.
	 *
	 * @param parserOptions NaturalParser options to set.
	 */
	public void setNaturalParserOptions(NATdocNaturalParserOptions parserOptions) {
		// Replaces the options that setFile fills with the object type and mode and that parse
		// hands to the parser.
		this.naturalParserOptions = parserOptions;
	}
	

}
