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
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Checks for occurrence of FIXME comment text. <br>
 * This is no ThreadSafe checker because of local data.
 */
public class CheckFixmeComment extends NATstyleCheckerParserImpl {

	// id of exclude parameter
	private static final String EXCLUDE = "exclude";

	// exclude these Natural object types by default
	private static final String[] EXCLUDE_NATTYPE_ENUM = {
			ENaturalObjectType.TEXT.getChar(), };

	// result
	private StringBuffer result = null;

	/**
	 * Defines the parameter for excluded Natural object types.
	 * 
	 * @see
	 * com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl
	 * #initParameterList()
	 */
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] { new NATstyleParameterImpl(
				EXCLUDE, ENATstyleParameterType.NATTYPE, EXCLUDE_NATTYPE_ENUM,
				"Exclude Natural object types from check") });
	}

	/**
	 * Reports any comment with text FIXME.
	 * 
	 * @see com.zallador.naturalone.natural.natstyle.NATstyleCheckerImpl#run()
	 */
	public String run() {
		// creates buffer for results
		result = new StringBuffer();
		// check if there is input
		if (isInputFileValid()) {

			// An unreadable exclude parameter does not stop the check.
			String exclude = null;
			try {
				exclude = getStringProperty(EXCLUDE);
			} catch (NATstyleException e) {
				exclude = ""; //$NON-NLS-1$
			}
			if (isNaturalTypeExcluded(exclude)) {
				return result.toString();
			}

			// get source data
			if (getNaturalObjectType() == ENaturalObjectType.DDM) {
				// handling for DDM type
				try {
					// generate a model from the data
					DDM ddm = DDMSourceManager
							.sourceToModel(getSourcelines());

					// go through every single line of the DDM
					List<IField> ddmLines = ddm.getFields();
					// DDM lines are counted per field starting at 1.
					int line = 0;
					for (Iterator<IField> iterator = ddmLines.iterator(); iterator
							.hasNext();) {
						Field field = (Field) iterator.next();
						++line;

						// restore the comment field
						if (field.getType() == '*') {
							// The model keeps only the remark text of comment fields, so the "* "
							// prefix is restored for isFixmeLine to match.
							String returnLine = "* " + field.getRemarks(); //$NON-NLS-1$

							// check if there is a fixme tag
							if (isFixmeLine(returnLine)) {
								result = setError(result, line,
										getFixmeText(returnLine.trim()));
							}
						}
					}
				} catch (DDMModelInvalidInputException e) {
					// A source that cannot be turned into a model is reported as fatal, with the
					// exception and its stack trace.
					result = setFatal(
							result,
							"Error: DDM parser " + e.toString() + " " + Arrays.toString(e.getStackTrace())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} else if (getNaturalObjectType() == ENaturalObjectType.COPYCODE) {
				// handling for copycode type
				String[] sourcelines = getSourcelines();

				// go through every single line of the copycode
				for (int i = 0; i < sourcelines.length; i++) {
					// check only text inside typical comment lines and insert
					// comments
					if (sourcelines[i].startsWith("* ") || sourcelines[i].startsWith("/*") || sourcelines[i].startsWith("**")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					{
						// check if there is a fixme tag
						if (isFixmeLine(sourcelines[i])) {
							// Comment lines are checked untrimmed, so a leading star must be
							// within the first two characters.
							result = setError(result, i,
									getFixmeText(sourcelines[i]));
						}
					} else {
						// check for comments inside modifying commands
						String returnLine = sourcelines[i].trim();
						// A comment after leading blanks is checked on the trimmed line.
						if (returnLine.startsWith("/*")) { //$NON-NLS-1$
							// check if there is a fixme tag
							if (isFixmeLine(sourcelines[i].trim())) {
								result = setError(result, i,
										getFixmeText(sourcelines[i].trim()));
							}
						} else {
							// check if there could be an embedded comment start
							if (returnLine.contains("/*")) { //$NON-NLS-1$
								// remove all text constants inside the
								// returnLine
								returnLine = removeTextConstants(returnLine);
								// check again for existing comment start
								if (returnLine.contains("/*")) { //$NON-NLS-1$
									returnLine = returnLine
											.substring(returnLine
													.indexOf("/*")); //$NON-NLS-1$
									// check if there is a fixme tag
									if (isFixmeLine(returnLine)) {
										result = setError(result, i,
												getFixmeText(returnLine.trim()));
									}
								}
							}
						}
					}
				}
			} else {

				// check if there is an existing parser output
				if (isNaturalParserError()) {
					return ""; //$NON-NLS-1$
				}
				// new algorithm for comments
				// it uses the new parser to parse the program
				getNaturalParser().getNaturalASTRoot().accept(
						new NaturalASTVisitor() {
							@Override
							public boolean visit(
									INaturalASTCommentNode naturalASTNode) {

								// get the source text of the object
								String source = getSource();

								if (source != null) {

									// get offset and length
									int offset = naturalASTNode.getPartition()
											.getOffset();
									int length = naturalASTNode.getPartition()
											.getLength();

									// Counting only the first character of LINE_SEPARATOR before
									// the offset gives the zero-based line where the comment
									// starts.
									int lines = 0;
									// calculate the source lines before the
									// offset
									for (int i = 0; i < offset; i++) {
										if (source.charAt(i) == LINE_SEPARATOR
												.charAt(0)) {
											lines++;
										}
									}
									// split all comment lines with
									// LINE_SEPARATOR;
									String[] commentLines = source.substring(
											offset, offset + length).split(
											LINE_SEPARATOR);
									// Each comment line is reported at the start line plus its
									// index within the partition. The visitor then returns false,
									// so the partition's children are not visited again.
									for (int i = 0; i < commentLines.length; i++) {
										// check for fixme tag
										if (isFixmeLine(commentLines[i])) {
											result = setError(result,
													lines + i,
													getFixmeText(commentLines[i]));
										}
									}
								}

								// stop processing this partition
								return false;
							}

							// process child nodes
							public boolean visit(
									INaturalASTCommentRootNode naturalASTNode) {
								// Returning true lets the visitor reach the comment nodes below
								// the root.
								return true;
							}
						});
			}
			return result.toString();
		}
		// no input of parser
		result = setFatal(result, "No input file."); //$NON-NLS-1$
		return result.toString();
	}

	// this method blanks out all text constants before the first comment start
	private String removeTextConstants(String returnLine) {
		StringBuffer returnLineBuffer = new StringBuffer(returnLine);
		// A blank means no text constant is open; otherwise the opening quote is held so that only
		// the same quote closes it.
		char commentstart = ' ';
		for (int j = 0; j < returnLineBuffer.length(); j++) {

			// close open text constants
			if (commentstart != ' ' && returnLineBuffer.charAt(j) == commentstart) {
				// if commentstart already set it overwrite the text constants
				// identifiers
				returnLineBuffer.setCharAt(j, ' ');
				commentstart = ' ';
			} else {
				// check start of text constant
				if (commentstart == ' '
						&& (returnLineBuffer.charAt(j) == '\'' || returnLineBuffer
								.charAt(j) == '"')) {
					commentstart = returnLineBuffer.charAt(j);
				}
				if (commentstart != ' ') {
					// if commentstart is set replace all inner characters with
					// spaces
					returnLineBuffer.setCharAt(j, ' ');
				} else {
					// no text constant so stop main loop
					if (j < returnLineBuffer.length() - 1
							&& returnLineBuffer.charAt(j) == '/'
							&& returnLineBuffer.charAt(j + 1) == '*') {
						// Scanning stops at the first comment start outside a constant; the rest
						// of the line is left unchanged.
						break;
					}
				}
			}
		}
		return returnLineBuffer.toString();
	}

	// method to retrieve the detail fixme text from a comment line
	protected String getFixmeText(String text) {
		String line = text.trim();
		line = line.substring(line.indexOf("FIXME")); //$NON-NLS-1$
		return line;
	}

	// method to validate a comment line for containing a fixme tag
	protected boolean isFixmeLine(String text) {
		return text.matches(".?\\*\\s*FIXME.*"); //$NON-NLS-1$
	}
}
