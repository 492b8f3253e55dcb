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

	// counts the DEFINE DATA and END-DEFINE statements in the data area
	private int defineCount;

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
				// DEFINE DATA and END-DEFINE each add one to defineCount, and every view,
				// constant, field and group adds one to nodecount.
				nodecount = 0;
				defineCount = 0;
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
									defineCount++;
								}
								// check if end define
								if (naturalASTNode.getStatement() == EStatement.END_DEFINE) {
									defineCount++;
								}
								return true;
							}
						});

				// check which deviant had to be handled
				if (defineCount >= 2 && nodecount == 0) {
					// Both statements are present with nothing between them.
					result = setError(result, getNaturalSourceHeader()
							.getHeaderData().getStartLine() - 1,
							"Data Area does not define any variable.");
				}
				// Fewer than two statements means at least one of DEFINE DATA and END-DEFINE is absent.
				if (defineCount < 2) {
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
