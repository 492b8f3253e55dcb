package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;

/**
 * Detects DDAs which have no define data <br>
 * or is empty of fields.
 */
public class CheckDataAreaDefineData extends NATstyleCheckerParserImpl {

	// check if there is a define data field in the data area
	private int nodecount;

	/**
	 * Defines an empty parameter list.
	 * 
	 * @see
	 * com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl
	 * #initParameterList()
	 */
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {

		});
	}

	/**
	 * Checks if there is any missing define data statement <br>
	 * or its body is empty in DDA.
	 * 
	 * @see com.zallador.naturalone.natural.natstyle.NATstyleCheckerImpl#run()
	 */
	public String run() {
		StringBuffer result = new StringBuffer();
		// check if there is something inside
		if (isInputFileValid()) {

			// Only data areas are checked; any other object type gives an empty result.
			if (getNaturalObjectType().isAreaType()) {
				if (isNaturalParserError()) {
					return "";
				}
				// Starting at -2, DEFINE DATA and END-DEFINE each add one and every view,
				// constant, field and group adds one. Both statements with no symbols give 0, and
				// three fields give 3.
				nodecount = -2;
				// it uses the new parser to parse the program
				getNaturalParser().getNaturalASTRoot().accept(
						new NaturalASTVisitor() {
							// count every existing field
							public boolean visit(
									INaturalASTSymbolViewNode naturalASTNode) {
								nodecount++;
								return true;
							}

							public boolean visit(
									INaturalASTSymbolConstNode naturalASTNode) {
								nodecount++;
								return true;
							}

							@Override
							public boolean visit(
									INaturalASTSymbolFieldNode naturalASTNode) {
								nodecount++;
								return true;
							}

							public boolean visit(
									INaturalASTSymbolGroupNode naturalASTNode) {
								nodecount++;
								return true;
							}

							// check for DEFINE DATA and END-DEFINE statements
							@Override
							public boolean visit(
									INaturalASTStatementNode naturalASTNode) {
								// check if define data
								if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA) {
									nodecount++;
								}
								// check if end define
								if (naturalASTNode.getStatement() == EStatement.END_DEFINE) {
									nodecount++;
								}
								return true;
							}
						});

				// check which deviant had to be handled
				if (nodecount == 0) {
					// A count of exactly 0 means both statements are present with nothing between
					// them.
					result = setError(result, getNaturalSourceHeader()
							.getHeaderData().getStartLine() - 1,
							"Data Area does not define any variable.");
				}
				// A negative count means at least one of DEFINE DATA and END-DEFINE is absent.
				if (nodecount < 0) {
					result = setError(result, getNaturalSourceHeader()
							.getHeaderData().getStartLine() - 1,
							"Data Area does not contain DEFINE DATA statement.");
				}
			}
			return result.toString();
		}
		// no input of parser
		result = setFatal(result, "No input file.");
		return result.toString();
	}
}
