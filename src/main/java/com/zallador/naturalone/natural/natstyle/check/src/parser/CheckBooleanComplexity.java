/*
 * Reports IF and WHEN conditions whose number of AND/OR operators exceeds a threshold. It applies
 * only to programs, subprograms, subroutines, helproutines and functions that have a parser token
 * list; other objects yield an empty result. run walks the token list once. An IF or WHEN opens an
 * expression and resets the count, each AND or OR raises it, and the next token in a
 * statement-start or skip-keyword set closes it. When an expression closes with a count above max,
 * an error is written. If the condition came from an include or parameter source, the error is
 * attached to the last level-0 INCLUDE line together with that source's name and line.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.Iterator;

/**
 * Check if boolean expression complexity is higher than the given maximum.<br>
 * Parameters:
 * <ul>
 * <li> <code>max</code> Maximum boolean expression complexity (Default 0).
 * </ul>
 */
public class CheckBooleanComplexity extends NATstyleCheckerParserImpl {

	private static final String MAX = "max";

	@Override
	public void initParameterList() {

		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(MAX, ENATstyleParameterType.LONG,
						"The maximum threshold allowed", new NATstyleParameterTesterImpl() {
							@Override
							public boolean checkRangeOfValue(String value) {
								if ((value != null) && (value.length() > 0)) {
									try {
										long maxlength = Long.parseLong(value);

										// A parsed long can never exceed Long.MAX_VALUE, so only
										// the lower bound can fail. For example, "-5" is rejected
										// with the range message.
										if (maxlength >= 0 && maxlength <= Long.MAX_VALUE) {
											return true;
										} else {
											setMessage("Value is not in range 0 - 9223372036854775807");
											return false;
										}
									} catch (NumberFormatException e) {
										setMessage("Value is not in range 0 - 9223372036854775807");
										return false;
									}
								}
								return true;
							}
						}) });
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer();

		if (isInputFileValid()) {

			//
			// Only for executable code
			//
			if ((getNaturalObjectType() == ENaturalObjectType.PROGRAM)
					|| (getNaturalObjectType() == ENaturalObjectType.SUBPROGRAM)
					|| (getNaturalObjectType() == ENaturalObjectType.SUBROUTINE)
					|| (getNaturalObjectType() == ENaturalObjectType.HELPROUTINE)
					|| (getNaturalObjectType() == ENaturalObjectType.FUNCTION)) {

				if (getNaturalParserTokenForEditor() != null) {

					long max = 0;
					try {
						// The default and minimum of 0 mean that any condition containing even one
						// AND or OR is reported.
						max = getIntegerProperty(MAX);
						if (max < 0) {
							max = 0;
						}
						if (max > Long.MAX_VALUE) {
							max = Long.MAX_VALUE;
						}
					} catch (NATstyleException e) {
						max = 0;
					}

					// These values carry state across tokens. The -2 line numbers are placeholders
					// until an IF/WHEN or a level-0 INCLUDE has been seen.
					boolean insideExpression = false;
					String insideInclude = null;
					int levelNullIncludeLine = -2;
					int savedSourceLine = -2;
					int complexity = 0;

					// Iterate through the token list
					Iterator<ITokenForEditor> iterator = getNaturalParserTokenForEditor().iterator();
					while (iterator.hasNext()) {

						// Current token
						ITokenForEditor token = iterator.next();

						//
						// Check if complexity is higher
						//
						if (insideExpression) {

							// Last token inside boolean expression?
							if (token.getTokenSetId() == EToken.S_STATEMENT_START
									|| token.getTokenSetId() == EToken.S_STATEMENT_START_WITH_IDENTIFIER
									|| token.getTokenSetId() == EToken.S_STATEMENT_KEYWORDS_FOR_SKIP) {

								// Example: IF #A AND #B OR #C gives complexity 2. It is reported
								// when max is 1 and not when max is 2.
								if (complexity > max) {

									// Condition lines inside an include do not belong to the main
									// source, so the error is placed on the level-0 INCLUDE line
									// that pulled them in.
									if (insideInclude != null) {
										result = setError(result, levelNullIncludeLine,
												"Boolean expression complexity of "
														+ Long.toString(complexity)
														+ " (Highest = " + Long.toString(max)
														+ ").", insideInclude, savedSourceLine);
									} else {
										result = setError(result, savedSourceLine,
												"Boolean expression complexity of "
														+ Long.toString(complexity)
														+ " (Highest = " + Long.toString(max)
														+ ").");
									}
								}
								// The close check runs before IF/WHEN detection. This lets one
								// statement-start token that is itself an IF end the previous
								// expression and open a new one in the same iteration.
								insideExpression = false;
							}
						}

						//
						// Include at level 0
						//
						if (token.getId() == EToken.SK_INCLUDE) {
							if (token.getSourceDescription().getNestedLevel() == 0) {
								// Only top-level includes are recorded, so for nested includes the
								// line still refers to the main source.
								levelNullIncludeLine = token.getLine();
							}
						}

						//
						// IF-Token?
						//
						if ((token.getId() == EToken.SK_IF) || (token.getId() == EToken.SK_WHEN)) {

							if ((ESrcType.Include == token.getSourceDescription().getSourceType())
									|| (ESrcType.ParmSrc == token.getSourceDescription()
											.getSourceType())) {
								insideInclude = token.getSourceDescription().getSourceName();
							} else {
								insideInclude = null;
							}

							// The line and include name of the opening token are saved because the
							// report is written later, when the expression closes.
							savedSourceLine = token.getLine();
							insideExpression = true;
							complexity = 0;
						}

						//
						// Boolean operator?
						//
						if (insideExpression) {
							// Only AND and OR tokens count; NOT and comparison operators do not
							// change the complexity.
							if (token.getId() == EToken.AND || token.getId() == EToken.OR) {
								complexity++;
							}
						}

					}
				}
			}
		} else {
			// Also reached when the input file is invalid, even though the parser state is not
			// checked on this path.
			result = setFatal(result, "No input file or parser not initialized.");
		}

		return result.toString();
	}

}
