/*
 * Checks the name of a Natural class against a regular expression. Only class objects without
 * parser errors are checked; other objects give an empty result. run walks the token list and
 * remembers the previous token, skipping optional scanner tokens. A DEFINE followed by CLASS arms
 * a flag so that the next identifier reference is taken as the class name, and any class-name
 * token is checked as well. The first name that fails to match produces one error and ends the
 * run.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.Iterator;

/**
 * Check if a class name is valid against the given regular expression.<br>
 * Parameters:
 * <ul>
 * <li> <code>regex</code> regular expression (Default "\S{2,32}")
 * </ul>
 */

public class CheckClassNameNamingConvention extends NATstyleCheckerParserImpl {

	private static final String REGEX = "regex";

	/** Open result */
	private StringBuffer result;

	@Override
	public void initParameterList() {

		setParameterList(new NATstyleParameterImpl[] { new NATstyleParameterImpl(REGEX,
				ENATstyleParameterType.REGEX, "Regular expression for the class name") });
	}

	@Override
	public String run() {

		// The field is reset on each run, so messages from an earlier object do not carry over.
		result = new StringBuffer();

		if (isInputFileValid()) {

			//
			// No parser error?
			//
			if (!isNaturalParserError()) {

				//
				// Natural type must be a class
				//
				if (getNaturalObjectType() != ENaturalObjectType.CLASS) {
					return "";
				}

				String regEx = null;
				try {
					regEx = getStringProperty(REGEX);
				} catch (NATstyleException e) {
					// The fallback requires 2 to 32 non-whitespace characters: "A" fails and
					// "MYCLASS" matches.
					regEx = "\\S{2,32}";
				}

				boolean insideSubroutine = false;
				ITokenForEditor previousToken = null;

				// Iterate through the token list
				Iterator<ITokenForEditor> iterator = getNaturalParserTokenForEditor().iterator();
				while (iterator.hasNext()) {

					// Current token
					ITokenForEditor token = iterator.next();

					if (previousToken != null && previousToken.getId() == EToken.SK_DEFINE
							&& token.getId() == EToken.SK_CLASS) {
						insideSubroutine = true;
					}

					if ((insideSubroutine && token.getId() == EToken.R_IDENTIFIER_REF)
							|| token.getId() == EToken.S_CLASSNAME) {

						// Clearing the flag limits the armed check to the first identifier after
						// DEFINE CLASS.
						insideSubroutine = false;

						String longName = token.getImage();
						try {
							// String.matches requires the whole name to match. An invalid
							// expression throws, which is reported as a fatal message while the
							// loop goes on.
							if (!longName.matches(regEx)) {
								result = setError(result, token.getLine(),
										ENaturalObjectType.CLASS.getDesc()
												+ " name does not match naming conventions '"
												+ regEx + "'.");
								return result.toString();
							}

						} catch (Exception e) {
							result = setFatal(result, e.getMessage());
						}
					}

					// Save current token
					if (!(token.getTokenSetId() == EToken.SCANNER_SKIP_OPTIONAL)) {
						previousToken = token;
					}

				}
			}

		} else {
			result = setFatal(result, "No input file.");
		}

		return result.toString();
	}
}
