package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementEndNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Checks if there are any subroutines or blocks which have more than a defined
 * number of cyclomatic complexity. Every conditional block and every AND or OR
 * operation inside an IF or WHEN condition increases the cyclomatic
 * complexity by one. In reporting only the routines which exceed the maximum
 * are reported.
 */
public class CheckCyclomaticComplexity extends NATstyleCheckerParserImpl {

	// id of max parameter
	private static final String MAX = "max";

	// identifier of main routine
	private static final String MAINROUTINE = "(= main)";
	
	// default value of maximum
	private static final long DEVAULT_VALUE = 200;

	// sequence of subroutine/program/copycode and their cyclomatic
	private HashMap<String, Long> savedCyclomatic = new HashMap<String, Long>();

	// source code line numbers of the insert or subroutine
	private HashMap<String, Integer> savedSourceLine = new HashMap<String, Integer>();

	// source title of copycode and parmsrc
	private HashMap<String, String> savedSourceCopycode = new HashMap<String, String>();

	// source line number of copycode and parmsrc inserts
	// only needed in left hand source view
	private HashMap<String, Integer> savedIncludeLine = new HashMap<String, Integer>();

	// current routine name
	private String currentSubroutine = MAINROUTINE;

	// current cyclomatic
	private long currentCyclomatic = 1;
	
	// Skip definition of first Subroutine
	private boolean skipFirstSubroutine;

	/**
	 * Defines the maximum threshold parameter.
	 * 
	 * @see com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl
	 * #initParameterList()
	 */
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {

		new NATstyleParameterImpl(MAX, ENATstyleParameterType.LONG,
				"The maximum threshold allowed",
				new NATstyleParameterTesterImpl() {

                    // A null or empty value is accepted; otherwise the value must parse as a long
                    // of zero or more.
                    public boolean checkRangeOfValue(String value) {
                        if (value != null && value.length() > 0) {
                            try {
                            	long maxlength = Long.parseLong(value);
                                if (maxlength >= 0 && maxlength <= Long.MAX_VALUE) {
                                    return true;
                                } else {
                                    setMessage("Value is not in range "+ 10
                                            + " - " + Long.MAX_VALUE);
                                    return false;
                                }
                            } catch (NumberFormatException nan) {
                                setMessage("Value is not in range " + 10
                                        + " - " + Long.MAX_VALUE);
                                return false;
                            }
                        }
                        return true;
                    }
                }) });
	}

	/**
	 * Checks if there are any cyclomatic complexity greater than the given
	 * threshold in the source file of the program or subroutine.
	 * 
	 * @see
	 * com.zallador.naturalone.natural.natstyle.NATstyleCheckerImpl#run()
	 */
	public String run() {
		// first step: simple algorithm to find all conditions
		StringBuffer result = new StringBuffer();
		// check if there is input
		if (isInputFileValid()) {
			// check for supported object types
			if (!(getNaturalObjectType() == ENaturalObjectType.PROGRAM
					|| getNaturalObjectType() == ENaturalObjectType.SUBPROGRAM
					|| getNaturalObjectType() == ENaturalObjectType.SUBROUTINE
					|| getNaturalObjectType() == ENaturalObjectType.HELPROUTINE
					|| getNaturalObjectType() == ENaturalObjectType.FUNCTION)) {
				// Object types without routines to measure give an empty result rather than an
				// error.
				return "";
			}
			// check if there is a existing parser output
			if (isNaturalParserError()) {
				// Sources the parser rejected are skipped without a report.
				return "";
			}
			// The threshold comes from the max parameter, with negative values raised to 0.
			long max = 0;
			try {
				max = getIntegerProperty(MAX);
				if (max < 0) {
					max = 0;
				}
				if(max > Long.MAX_VALUE) {
					max = Long.MAX_VALUE;
				}
			} catch (NATstyleException nse) {
				// If the parameter cannot be read, the default of 200 is used.
				max = DEVAULT_VALUE;
			}
			boolean insideExpression = false;
			boolean insideSubroutine = false;
			boolean afterDefineSubroutine = false;

			ITokenForEditor previousToken = null;

			// initialize data for main program
			savedCyclomatic.clear();
			// These maps are fields and keep entries between runs, so they are emptied before
			// counting.
			savedSourceLine.clear();
			savedSourceCopycode.clear();
			// In a SUBROUTINE object the first DEFINE SUBROUTINE is the object's own body, so its
			// counts stay with the main entry.
			if (getNaturalObjectType() == ENaturalObjectType.SUBROUTINE) {
				skipFirstSubroutine = true;
			} else {
				skipFirstSubroutine = false;
			}
			currentSubroutine = MAINROUTINE;
			currentCyclomatic = 1;
			// The main routine has no defining statement, so its report line is fixed here.
			savedSourceLine.put(currentSubroutine, -2);

			// First pass over the token stream, counting AND and OR inside IF and WHEN conditions
			// per routine. The second pass adds block counts on top of these values.
			for (Iterator<ITokenForEditor> iterator = getNaturalParserTokenForEditor()
					.iterator(); iterator.hasNext();) {

				ITokenForEditor token = iterator.next();
				// check if we are in a define subroutine
				if (previousToken != null
						&& previousToken.getId() == EToken.SK_DEFINE
						&& token.getId() == EToken.SK_SUBROUTINE) {
					if(skipFirstSubroutine) {
						skipFirstSubroutine = false;
					} else {
						insideSubroutine = true;
						afterDefineSubroutine = true;
					}
				}

				// this could be a subroutine name
				// next line could be either identifier or
				// identifier in previous line
				if ((insideSubroutine && afterDefineSubroutine
						&& token.getId() == EToken.R_IDENTIFIER_REF)
						|| (token.getId() == EToken.R_IDENTIFIER_REF && previousToken != null
								&& previousToken.getId() == EToken.SK_DEFINE)) {
					// The routine name is the identifier after DEFINE SUBROUTINE, or directly
					// after DEFINE. Each routine starts at a complexity of 1.
					savedCyclomatic.put(currentSubroutine, currentCyclomatic);
					currentSubroutine = token.getImage();
					currentCyclomatic = 1;
					afterDefineSubroutine = false;
				}

				// might be the end of a define subroutine
				if (token.getId() == EToken.SK_END_SUBROUTINE) {
					// The finished routine's count is stored under its name; tokens that follow
					// are attributed to the main routine.
					savedCyclomatic.put(currentSubroutine, currentCyclomatic);
					insideSubroutine = false;
					currentSubroutine = MAINROUTINE;
					currentCyclomatic = savedCyclomatic.get(currentSubroutine);
				}

				// first if is not completed if it reaches a new statement
				// (because the text is partially scanned and statements could
				// be overlapping)
				if (insideExpression
						&& (token.getTokenSetId() == EToken.S_STATEMENT_START
								|| token.getTokenSetId() == EToken.S_STATEMENT_START_WITH_IDENTIFIER || token
								.getTokenSetId() == EToken.S_STATEMENT_KEYWORDS_FOR_SKIP)) {
					// Tokens carry no marker for where a condition ends, so the next statement
					// start is taken as its end.
					insideExpression = false;
				}

				// inside an IF or WHEN field
				if (token.getId() == EToken.SK_IF
						|| token.getId() == EToken.SK_WHEN) {
					// This test comes after the reset, so an IF or WHEN that itself starts a
					// statement leaves the flag set.
					insideExpression = true;
				}

				// inside an IF or WHEN field the OR or AND would
				// increase the cyclomatic complexity
				if (insideExpression
						&& (token.getId() == EToken.AND || token.getId() == EToken.OR)) {
					// For example, IF A AND B OR C adds 2.
					++currentCyclomatic;
				}

				// check for new previous token
				if (!(token.getTokenSetId() == EToken.SCANNER_SKIP_OPTIONAL)) {
					// Tokens in the SCANNER_SKIP_OPTIONAL set are not remembered, so the DEFINE,
					// SUBROUTINE and name adjacency checks look past them.
					previousToken = token;
				}
			}
			// remember the last calculation
			savedCyclomatic.put(currentSubroutine, currentCyclomatic);

			// new algorithm for complexity
			// it uses the new parser to parse the program
			if (getNaturalObjectType() == ENaturalObjectType.SUBROUTINE) {
				// The first pass used up the flag, so it is set again for the second pass to skip
				// the same definition.
				skipFirstSubroutine = true;
			} else {
				skipFirstSubroutine = false;
			}
			// Second pass over the syntax tree, adding one per conditional block to the first-pass
			// totals.
			getNaturalParser().getNaturalASTRoot().accept(
					new NaturalASTVisitor() {

						// Line of the latest INCLUDE in the outer source, used to report routines
						// defined in copycode.
						private int levelNullIncludeLine = -2;

						// check for INCLUDE statements
						public boolean visit(
								INaturalASTTokenNode naturalASTNode) {
							// check for node type
							if (naturalASTNode.getToken() != null
									&& naturalASTNode.getToken().getId() == EToken.SK_INCLUDE) {
								// Only nesting level 0 is kept, because the report must point at a
								// line of the checked source itself.
								if (naturalASTNode.getToken()
										.getSourceDescription()
										.getNestedLevel() == 0) {
									levelNullIncludeLine = naturalASTNode
											.getToken().getLine();
								}
							}
							return true;
						}

						// check for every block node
						// if there is a new subroutine
						public boolean visit(
								INaturalASTBlockStatementNode naturalASTNode) {
							if (naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE) {
								if(skipFirstSubroutine) {
									skipFirstSubroutine = false;
									return true;
								}
								// store the cyclomatic for current subroutine
								savedCyclomatic.put(currentSubroutine,
										currentCyclomatic);
								// The count of the routine being left is stored before the switch.
								currentSubroutine = naturalASTNode
										.getTokenForPosition().getImage();

								// Counting continues from the first-pass value for this routine.
								// For example, 3 from AND and OR plus 4 blocks gives 7.
								currentCyclomatic = savedCyclomatic
										.containsKey(currentSubroutine) ? savedCyclomatic
										.get(currentSubroutine) : 1;

								// A routine coming from copycode or a parameter source is reported
								// at the include line, together with its source name.
								if (ESrcType.Include == naturalASTNode
										.getTokenForPosition()
										.getSourceDescription()
										.getSourceType()
										|| ESrcType.ParmSrc == naturalASTNode
												.getTokenForPosition()
												.getSourceDescription()
												.getSourceType()) {
									savedSourceCopycode
											.put(
													currentSubroutine,
													naturalASTNode
															.getTokenForPosition()
															.getSourceDescription()
															.getSourceName());
									savedIncludeLine.put(currentSubroutine,
											levelNullIncludeLine);
								}
								// set the subroutine start line
								savedSourceLine.put(currentSubroutine,
										naturalASTNode.getTokenForPosition()
												.getLine());
								// every other block except ELSE, DECIDE and NONE
							} else if (naturalASTNode.getTokenForPosition()
									.getId() != EToken.SK_ELSE
									&& naturalASTNode.getTokenForPosition()
											.getId() != EToken.SK_DECIDE
									&& naturalASTNode.getTokenForPosition()
											.getId() != EToken.SK_NONE) {
								// Each block statement other than ELSE, DECIDE and NONE adds one.
								currentCyclomatic++;
							}
							return true;
						}

						// if the subroutine ends remember the last token count
						public boolean visit(
								INaturalASTBlockStatementEndNode naturalASTNode) {
							if (naturalASTNode.getStatement() == EStatement.END_SUBROUTINE) {
								savedCyclomatic.put(currentSubroutine,
										currentCyclomatic);
								currentSubroutine = MAINROUTINE;
								// The main routine's count was stored when its first DEFINE
								// SUBROUTINE was visited, so counting resumes from it.
								currentCyclomatic = savedCyclomatic
										.get(currentSubroutine);
							}
							return true;
						}
					});
			// finish the main program handling
			savedCyclomatic.put(currentSubroutine, currentCyclomatic);

			// analyze the cyclomatic of all found routines
			for (Map.Entry<String, Long> entry : savedCyclomatic.entrySet()) {
				currentSubroutine = entry.getKey();
				currentCyclomatic = entry.getValue();
				// Only counts strictly above the threshold are reported. With max 0 every routine
				// is reported, since each starts at 1.
				if (currentCyclomatic > max) {
					if (currentSubroutine.equals(MAINROUTINE)) {
						result = setError(result, savedSourceLine
								.get(currentSubroutine).intValue(),
								"Cyclomatic complexity of "
										+ Long.toString(currentCyclomatic)
										+ " (Highest = "
										+ Long.toString(max) + ").");
					} else {
						String insideInclude = savedSourceCopycode
								.get(currentSubroutine);
						// For copycode routines the error goes to the include line and also names
						// the copycode source and the line inside it.
						if (insideInclude != null) {
							result = setError(result, savedIncludeLine.get(
									currentSubroutine).intValue(),
									"Cyclomatic complexity of subroutine "
											+ currentSubroutine + " "
											+ Long.toString(currentCyclomatic)
											+ " (Highest = "
											+ Long.toString(max) + ").",
									insideInclude, savedSourceLine.get(
											currentSubroutine).intValue());

						} else {
							result = setError(result, savedSourceLine.get(
									currentSubroutine).intValue(),
									"Cyclomatic complexity of subroutine "
											+ currentSubroutine + " "
											+ Long.toString(currentCyclomatic)
											+ " (Highest = "
											+ Long.toString(max) + ").");
						}
					}
				}

			}
			return result.toString();
		}
		// no input of parser
		result = setFatal(result, "No input file.");
		return result.toString();
	}
}
