/*
 * Reports source lines that differ from what a Natural structuring pass would produce for the same
 * source. initParameterList registers five parameters, giving max and indentation range testers.
 * run reads each parameter with a fallback, clamps the numbers and configures a NaturalStruct from
 * them. It then structures the whole source and compares the output line by line with the
 * original, reporting one error per differing line up to a limit. A fatal message is written
 * instead when the input file is invalid, the object is not a source type, or the structuring pass
 * throws.
 */
package com.zallador.naturalone.natural.natstyle.check.src.header;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.tools.struct.NaturalStruct;
import com.zallador.naturalone.natural.auxiliary.tools.struct.NaturalStructException;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

/**
 * Check if source is structed.<br>
 * Parameters:
 * <ul>
 * <li> <code>exclude</code> Natural object types (D-Variables separated by comma) to exclude from
 * check (Default D4M83T for D-Text and D-DDM)
 * <li> <code>limitItems</code> Limit visible items (numbers greater 0)
 * <li> <code>max</code> maximum line length (10 - 245, Default 72)
 * <li> <code>indentation</code> indentation of text per level (1 - 9, Default 2)
 * <li> <code>lineComments</code> Indentation of line comments. Possible values are 'I'
 * (indent),'D'(do not indent), 'L' (left justified).
 * </ul>
 */
public class CheckStruct extends NATstyleCheckerHeaderImpl {

	private static final String LIMITITEMS = "limitItems";
	private static final String MAX = "max";
	private static final String INDENT = "indentation";
	private static final String LINECOMMENTS = "lineComments";
	private static final String[] LINECOMMENTS_ENUM = { "Indent", "Do not indent",
			"Left-justified" };
	private static final String[] EXCLUDE_NATTYPE_ENUM = { ENaturalObjectType.TEXT.getChar(),
			ENaturalObjectType.DDM.getChar(), };
	private static final String EXCLUDE = "exclude";
	private static final int MAX_INDENT = 9;
	private static final int MAX_LINE = 245;
	private static final int MIN_LINE = 10;
	private static final int MF_LINE = 72;
	/**
	 * Caps how many differing lines are reported. It is set anew in every run from limitItems, so
	 * the -1 starting value is never used for counting.
	 */
	private int itemLimit = -1;

	@Override
	public void initParameterList() {

		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE,
						EXCLUDE_NATTYPE_ENUM, "Exclude Natural object types from check"),
				new NATstyleParameterImpl(LIMITITEMS, ENATstyleParameterType.INT,
						"Limit visible items"),
				new NATstyleParameterImpl(MAX, ENATstyleParameterType.INT,
						"Maximum length of lines", new NATstyleParameterTesterImpl() {
							@Override
							public boolean checkRangeOfValue(String value) {
								// A null or empty value is accepted so that run can fall back to
								// 72. A value such as "300" or "abc" is rejected with the same
								// range message; for "abc" the message comes from the
								// NumberFormatException branch.
								if ((value != null) && (value.length() > 0)) {
									try {
										int maxlength = Integer.parseInt(value);

										if (maxlength >= MIN_LINE && maxlength <= MAX_LINE) {
											return true;
										} else {
											setMessage("Value is not in range 10 - 245");
											return false;
										}
									} catch (NumberFormatException e) {
										setMessage("Value is not in range 10 - 245");
										return false;
									}
								}
								return true;
							}
						}),
				new NATstyleParameterImpl(INDENT, ENATstyleParameterType.INT,
						"Indentation of the lines per level", new NATstyleParameterTesterImpl() {
							@Override
							public boolean checkRangeOfValue(String value) {

								// Same pattern as the max tester: an empty value is accepted,
								// while "0", "12" or a non-number is rejected.
								if ((value != null) && (value.length() > 0)) {
									try {
										int indentation = Integer.parseInt(value);

										if (indentation >= 1 && indentation <= MAX_INDENT) {
											return true;
										} else {
											setMessage("Value is not in range 1 - 9");
											return false;
										}
									}

									catch (NumberFormatException e) {
										setMessage("Value is not in range 1 - 9");
										return false;
									}
								}
								return true;
							}
						}),
				new NATstyleParameterImpl(LINECOMMENTS, ENATstyleParameterType.ENUM,
						LINECOMMENTS_ENUM, "Indentation of line comments") });
	}

	@Override
	public String run() {
		StringBuffer result = new StringBuffer();
		if (isInputFileValid()) {
			if (getNaturalObjectType().isSrcType()) {

				String[] sourcelines = getSourcelines();

				String exclude = null;
				try {
					exclude = getStringProperty(EXCLUDE);
				} catch (NATstyleException e) {
					// Used when the exclude property cannot be read, so the default exclusion list
					// from the class comment still applies.
					exclude = "D4M83T";
				}
				// Returns before any other parameter is read, so an excluded object type yields an
				// empty result and no messages.
				if (isNaturalTypeExcluded(exclude)) {
					return result.toString();
				}

				// init limit
				try {
					itemLimit = getIntegerProperty(LIMITITEMS);
				} catch (NATstyleException e) {
					// Without a readable limit only the first differing line is reported. A limit
					// of 0 or less reports none, because the first comparison at the counting step
					// is 0 < 0.
					itemLimit = 1;
				}

				if (!hasHeader()) {
					return result.toString();
				}

				if (sourcelines.length <= 0) {
					return result.toString();
				}

				// Only excluded NaturalTypes
				if ((getNaturalObjectType() == ENaturalObjectType.TEXT)
						|| (getNaturalObjectType() == ENaturalObjectType.DDM)) {
					return result.toString();
				}

				int maxlength = -1;
				try {
					maxlength = getIntegerProperty(MAX);
					// Clamps the value even if it was not validated by the tester. For example,
					// 300 becomes 245 and 5 becomes 10.
					if (maxlength > MAX_LINE) {
						maxlength = MAX_LINE;
					}
					if (maxlength < MIN_LINE) {
						maxlength = MIN_LINE;
					}
				} catch (NATstyleException e) {
					maxlength = MF_LINE;
				}

				int indentation = -1;
				try {
					indentation = getIntegerProperty(INDENT);
					if (indentation > MAX_INDENT) {
						indentation = MAX_INDENT;
					}
					if (indentation < 1) {
						indentation = 1;
					}
				} catch (NATstyleException e) {
					indentation = 2;
				}

				char comments = ' ';
				try {
					try {
						comments = getCharProperty(LINECOMMENTS, true);
						if (comments == 'I') {
							comments = 'Y';
						} else if (comments == 'D') {
							comments = 'N';
						} else if (comments == 'L') {
							comments = 'L';
						}
						if ((comments != 'Y') && (comments != 'N') && (comments != 'L')) {
							comments = ' ';
						}
					} catch (NumberFormatException e) {
						comments = ' ';
					}
				} catch (NATstyleException e) {
					comments = ' ';
				}

				EProgrammingMode programmingMode = EProgrammingMode.REPORTING_MODE;
				// The header is known to exist here because run returned earlier when hasHeader
				// was false.
				if (getSourceHeader().getHeaderData().isStructured()) {
					programmingMode = EProgrammingMode.STRUCTURED_MODE;
				}

				NaturalStruct struct = new NaturalStruct();
				try {
					struct.setSourceLineLength(maxlength);
					struct.setInc(indentation);
					if ((comments != ' ')) {
						struct.setComments(comments);
					}
					String structSource = struct.doStruct('G', programmingMode, getSource());
					// Identical output means the source is already structured and nothing is
					// reported. Otherwise lines are matched by index against getSourcelines, so
					// each error points to the line index ii.
					if (!structSource.equals(getSource())) {
						String[] structLines = structSource.split(LINE_SEPARATOR);

						int countItems = 0;
						for (int ii = 0; ii < structLines.length; ii++) {
							if (!sourcelines[ii].equals(structLines[ii])) {

								// The counter increments on every difference, even beyond the
								// limit. With limit 2 and differences at indexes 3, 5 and 9,
								// errors are written only for 3 and 5.
								if (countItems++ < itemLimit) {
									result = setError(result, ii, "Not structed correctly.");
								}
							}
						}
					}
				} catch (NaturalStructException e) {
					result = setFatal(result, "Struct ended with error: " + e.getMessage());
				}
			} else {
				result = setFatal(result, "No Natural source type.");
			}
		} else {
			result = setFatal(result, "No input file.");
		}

		return result.toString();
	}
}
