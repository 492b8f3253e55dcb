/*
 * Feeds small Natural sources through the internal parser and checks the syntax tree, the resolved
 * references, the editor tokens and the error messages that come out. Most tests go through parse,
 * which turns error recovery on and then has listeners and a tree visitor fill the instance lists.
 * The tests then read those lists in the order the parser and the visitor produced them. A few
 * tests call the parser or the AST layer directly, to cover parsing without recovery, reporting
 * mode, occurrence and definition lookup, copycode navigation and single-value checks.
 */
package com.zallador.naturalone.natural.parser.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectAivProvider;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementEndNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.EMarkOccurrencesType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayer;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayerDefinition;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTPositioningNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterValueNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementSetKeyNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.IOccurrenceLocation;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTLayerFactory;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserDefaultOptions;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIPositionDesc;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;
import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;
import com.zallador.naturalone.natural.parser.userdef.key.internal.INaturalKey;
import com.zallador.naturalone.natural.sourceeditor.handlers.GenerateCounterFieldHandler;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngine;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineXSD;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parses small Natural sources and checks the tree, the references and the messages.
 */
class NaturalParserTest {

	/**
	 * These lists are shared by parse, symbol and closedBlocks, and each parse call appends to
	 * them without clearing. JUnit Jupiter makes a new test instance for each test method, so
	 * every test starts with empty lists. Within one test, though, a later parse adds to what an
	 * earlier parse left behind.
	 */
	private final List<NatMessages> messages = new ArrayList<NatMessages>();
	private final List<ITokenForEditor> tokens = new ArrayList<ITokenForEditor>();
	private final List<INaturalASTStatementNode> statements = new ArrayList<INaturalASTStatementNode>();
	private final List<INaturalASTSymbolBaseNode> symbols = new ArrayList<INaturalASTSymbolBaseNode>();
	private final List<INaturalASTIdentifierReferenceNode> references = new ArrayList<INaturalASTIdentifierReferenceNode>();

	/**
	 * Runs the parser with error recovery on and collects its output into the fields: messages and
	 * editor tokens in the order the listeners receive them, and statements, symbols and
	 * references in the order the visitor walks the finished tree. The provider may be null when
	 * the source includes nothing. It returns the root, so a test can also walk the tree by child
	 * index.
	 */
	private INaturalASTRootNode parse(final String source, final ENaturalObjectType type,
			final IObjectProvider provider) {
		final INaturalParserInternal parser = NaturalParserInternalFactory.create();
		// Error recovery lets the parser go past the first error. Without it, parsing ends at the
		// first error, as parsingStopsAtFirstErrorWithoutErrorRecovery shows, and the tests that
		// expect several messages would get only one.
		parser.addParserSwitches(new EParserSwitches[] { EParserSwitches.IS_ERROR_RECOVERY_ON });
		parser.setObjectProvider(provider);
		parser.addMessageListener(new IMessageListener() {
			public void start() {
			}

			public void add(final NatMessages natMessage) {
				messages.add(natMessage);
			}

			public void stop() {
			}
		});
		parser.addTokenListener(new ITokenListener() {
			public void start() {
			}

			public void add(final ITokenForEditor token) {
				tokens.add(token);
			}

			public void stop() {
			}
		});
		final NaturalParserDefaultOptions options = new NaturalParserDefaultOptions();
		options.setNaturalObjectType(type);
		parser.parse(source, options, null);
		final INaturalASTRootNode root = parser.getNaturalASTRoot();
		// Each visit returns true so the visitor goes on into the node's children. Nested
		// statements and fields are then listed after their parent, which the index-based checks
		// below rely on.
		root.accept(new NaturalASTVisitor() {
			@Override
			public boolean visit(final INaturalASTStatementNode node) {
				statements.add(node);
				return true;
			}

			@Override
			public boolean visit(final INaturalASTBlockStatementNode node) {
				statements.add(node);
				return true;
			}

			@Override
			public boolean visit(final INaturalASTBlockStatementEndNode node) {
				statements.add(node);
				return true;
			}

			@Override
			public boolean visit(final INaturalASTSymbolFieldNode node) {
				symbols.add(node);
				return true;
			}

			@Override
			public boolean visit(final INaturalASTSymbolDDMFieldNode node) {
				symbols.add(node);
				return true;
			}

			@Override
			public boolean visit(final INaturalASTSymbolGroupNode node) {
				symbols.add(node);
				return true;
			}

			@Override
			public boolean visit(final INaturalASTIdentifierReferenceNode node) {
				references.add(node);
				return true;
			}
		});
		return root;
	}

	/**
	 * Returns the first collected symbol whose name matches exactly, or null if none does. If a
	 * name is declared twice, only the earlier one in visit order is found.
	 */
	private INaturalASTSymbolBaseNode symbol(final String name) {
		for (INaturalASTSymbolBaseNode symbol : symbols) {
			if (symbol.getSymbol().equals(name)) {
				return symbol;
			}
		}
		return null;
	}

	@Test
	void programWithDataAndNestedBlocks() {
		final String source = "* demo program \n" //
				+ "DEFINE DATA LOCAL\n" //
				+ "1 #GRP\n" //
				+ "  2 #NAME (A20)\n" //
				+ "  2 #AMOUNT (N7.2/1:5)\n" //
				+ "1 #I (I4)\n" //
				+ "END-DEFINE\n" //
				+ "IF #NAME = 'X'\n" //
				+ "  FOR #I = 1 TO 5\n" //
				+ "    ADD 1 TO #GRP.#AMOUNT(#I)\n" //
				+ "  END-FOR\n" //
				+ "ELSE\n" //
				+ "  WRITE #NAME 10X 'done' /* trailing\n" //
				+ "END-IF\n" //
				+ "END\n";
		final INaturalASTRootNode root = parse(source, ENaturalObjectType.PROGRAM, null);
		// Passing the message list as the failure text shows the actual parser messages when the
		// assertion fails.
		assertTrue(messages.isEmpty(), messages.toString());
		assertFalse(root.isError());

		final INaturalASTSymbolFieldNode amount = (INaturalASTSymbolFieldNode) symbol("#AMOUNT");
		assertEquals(EFormat.NUMERIC, amount.getFormat());
		assertEquals(7, amount.getLength());
		assertEquals(2, amount.getLengthAfterDC());
		assertEquals(5, amount.getArrayDimensionDefinition().getDimensionList().get(0).getUpperBound());
		// #AMOUNT is declared at level 2 under #GRP, so its level-1 parent is the #GRP symbol
		// itself. Its grandparent is the LOCAL data node.
		assertSame(symbol("#GRP"), amount.getParentOnLevel1());
		assertTrue(amount.getParent().getParent() instanceof INaturalASTLocalNode);

		final List<EStatement> kinds = new ArrayList<EStatement>();
		for (INaturalASTStatementNode statement : statements) {
			kinds.add(statement.getStatement());
		}
		// The ELSE branch is listed as a second IF statement, so END_IF follows WRITE and not a
		// separate ELSE kind.
		assertEquals(List.of(EStatement.DEFINE_DATA, EStatement.IF, EStatement.FOR, EStatement.ADD, EStatement.END_FOR,
				EStatement.IF, EStatement.WRITE, EStatement.END_IF, EStatement.END), kinds);
		// Index 2 is the FOR, because the visitor lists the IF before its children. Partition
		// lines are zero-based, so the FOR on the ninth source line reports 8.
		final INaturalASTStatementNode forNode = statements.get(2);
		assertSame(statements.get(1), forNode.getParent());
		assertEquals(8, forNode.getPartition().getLine());
		assertTrue(forNode.toSource(true).endsWith("END-FOR"));
		// the outline shows a node by the source of its partition: the node's own line; the root's is the whole source
		assertEquals("FOR #I = 1 TO 5", forNode.getPartition().getSourceDescription().getSourceCode());
		assertEquals(source, root.getPartition().getSourceDescription().getSourceCode());

		INaturalASTIdentifierReferenceNode amountReference = null;
		for (INaturalASTIdentifierReferenceNode reference : references) {
			// Every reference must resolve to a symbol; the symbol name is the failure text. The
			// last reference named #AMOUNT is kept, and here there is only one.
			assertNotNull(reference.getSymbolNode(), reference.getSymbol());
			if (reference.getSymbol().equals("#AMOUNT")) {
				amountReference = reference;
			}
		}
		assertSame(amount, amountReference.getSymbolNode());
		assertEquals("#I", amountReference.getArrayInfo().getDimensionsString());
		assertTrue(amountReference.getArrayInfo().getDimensionReference().getDimensionList().get(0)
				.isLowerBoundReference());

		// a comment keeps its trailing blanks, its line end is a whitespace token
		assertEquals("* demo program ", tokens.get(0).getImage());
		// Token 0 is the header comment, token 1 is its line end, and token 2 opens the DEFINE
		// statement.
		assertTrue(tokens.get(0).isComment() && tokens.get(0) instanceof ICommentToken);
		assertTrue(tokens.get(1).isWhitespace());
		assertEquals(EToken.S_STATEMENT_START, tokens.get(2).getTokenSetId());
		assertTrue(tokens.stream().anyMatch(t -> t.isComment() && t.getImage().equals("/* trailing")));
		// the editor's tokens cover the source: a line end or a run of blanks is a whitespace token
		final StringBuilder covered = new StringBuilder();
		for (ITokenForEditor token : tokens) {
			// Each token must start exactly where the previous tokens end. For example, after the
			// 15-character comment and its 1-character line end, the next token must start at
			// offset 16. Together with the equality check below, this means the tokens leave no
			// gap and no overlap.
			assertEquals(covered.length(), token.getOffset());
			covered.append(token.getImage());
		}
		assertEquals(source, covered.toString());
		assertTrue(tokens.stream().anyMatch(t -> t.isWhitespace() && t.getImage().equals("  ") && t.getLine() == 8));
	}

	@Test
	void subprogramWithParametersIncludesAndSubroutine() {
		final String pda = "DEFINE DATA PARAMETER\n1 #KEY (A8)\nEND-DEFINE\n";
		final String copycode = "MOVE 'X' TO &1&\n";
		final IObjectProvider provider = new IObjectProvider() {
			public void start() {
			}

			public void stop() {
			}

			public ISourceOptions getSourceOptions(final String objectName, final ENaturalObjectType objectType) {
				// The provider serves PDA1 as a parameter data area and CC1 as a copycode. Every
				// other name or type gets null.
				final String text = objectType == ENaturalObjectType.PDA && objectName.equals("PDA1") ? pda
						: objectType == ENaturalObjectType.COPYCODE && objectName.equals("CC1") ? copycode : null;
				// The source options are given as a lambda that returns the fixed text.
				return text == null ? null : () -> text;
			}
		};
		final String source = "DEFINE DATA PARAMETER USING PDA1\n" //
				+ "PARAMETER 1 #RESULT (L) BY VALUE RESULT\n" //
				+ "LOCAL 1 #TEXT (A) DYNAMIC\n" //
				+ "END-DEFINE\n" //
				+ "INCLUDE CC1 '#KEY'\n" //
				+ "PERFORM CHECK\n" //
				+ "CALLNAT 'OTHER' #KEY #RESULT\n" //
				+ "DEFINE SUBROUTINE CHECK\n" //
				+ "  DECIDE ON FIRST VALUE OF #KEY\n" //
				+ "    VALUE 'A' #RESULT := TRUE\n" //
				+ "    NONE IGNORE\n" //
				+ "  END-DECIDE\n" //
				+ "END-SUBROUTINE\n" //
				+ "END\n";
		parse(source, ENaturalObjectType.SUBPROGRAM, provider);
		assertTrue(messages.isEmpty(), messages.toString());

		final INaturalASTSymbolBaseNode key = symbol("#KEY");
		assertTrue(key.isInDataArea());
		assertTrue(key.getParent() instanceof INaturalASTObjectNode);
		assertTrue(key.getParent().getParent() instanceof INaturalASTParameterNode);
		assertTrue(((INaturalASTSymbolFieldNode) symbol("#TEXT")).isDynamic());

		// The first reference is the #KEY that the include produces by putting '#KEY' in place of
		// &1& in the copycode. It resolves to the PDA field, and its token's source is an include
		// at nesting level 1.
		final INaturalASTIdentifierReferenceNode included = references.get(0);
		assertSame(key, included.getSymbolNode());
		assertEquals(ESrcType.Include, included.getTokenForPosition().getSourceDescription().getSourceType());
		assertEquals(1, included.getTokenForPosition().getSourceDescription().getNestedLevel());

		final INaturalASTStatementNode callnat = statements.stream()
				.filter(s -> s.getStatement() == EStatement.CALLNAT).findFirst().get();
		// The first child of CALLNAT is the called object name token.
		assertEquals(EToken.R_OBJECT, ((INaturalASTTokenNode) callnat.getChildren().get(0)).getToken().getId());
		final List<EToken> branches = new ArrayList<EToken>();
		for (INaturalASTStatementNode statement : statements) {
			if (statement.getStatement() == EStatement.DECIDE_ON) {
				branches.add(statement.getTokenForPosition().getId());
			}
		}
		// The DECIDE and its VALUE and NONE branches each appear as a DECIDE_ON statement, so only
		// their position tokens tell them apart.
		assertEquals(List.of(EToken.SK_DECIDE, EToken.SK_VALUE, EToken.SK_NONE), branches);
	}

	@Test
	void viewFieldsAreReadFromTheirDDM() {
		final String ddm = String.join("\n", "DB: 10 FILE: 11 - EMPLOYEES  DEFAULT SEQUENCE: AA", "TYPE: ADABAS",
				"T L DB Name                              F Leng  S D Remark",
				"- - -- --------------------------------  - ----  - - --------------------",
				"G 1 AB FULL-NAME", "  2 AE NAME                              A   20    D",
				"M 1 AZ LANG                              A    3  N D", "P 1 AW ORDERS",
				"  2 AX ORDER-NO                          N    8");
		final IObjectProvider provider = new IObjectProvider() {
			public void start() {
			}

			public void stop() {
			}

			public ISourceOptions getSourceOptions(final String objectName, final ENaturalObjectType objectType) {
				// The DDM text is the field listing that the parser reads the view fields from.
				return objectType == ENaturalObjectType.DDM && objectName.equals("EMPLOYEES") ? () -> ddm : null;
			}
		};
		final String source = "DEFINE DATA LOCAL\n1 EMP VIEW OF EMPLOYEES\n  2 FULL-NAME\n    3 NAME\n"
				+ "  2 LANG (1:2)\n  2 NOPE\n  2 C*LANG\n  2 ORDERS (1:5)\n    3 ORDER-NO\nEND-DEFINE\nREAD EMP BY NAME\nWRITE C*LANG\nEND-READ\nEND\n";
		final INaturalASTRootNode root = parse(source, ENaturalObjectType.PROGRAM, provider);
		assertEquals(List.of("5:4 NOPE is not defined."), messages.stream()
				.map(m -> m.getLine() + ":" + m.getPosition().getColumn() + " " + m.getShortText()).toList());
		final INaturalASTSymbolFieldNode name = (INaturalASTSymbolFieldNode) symbol("NAME");
		assertEquals(EFormat.ALPHA, name.getFormat());
		assertEquals(20, name.getLength());
		assertTrue(((INaturalASTSymbolDDMFieldNode) symbol("LANG")).isMultipleValueField());
		// the counter of the multiple-value field, as Generate Counter Field writes it
		assertEquals(EFormat.INTEGER, ((INaturalASTSymbolFieldNode) symbol("C*LANG")).getFormat());
		assertTrue(name.getParent() instanceof INaturalASTSymbolDDMGroupNode);
		// The offset of the last NAME points into READ EMP BY NAME. The definition found there is
		// the DDM field NAME from the view.
		final INaturalASTLayerDefinition definition = NaturalASTLayerFactory.create().naturalASTGetDefinition(root,
				source.lastIndexOf("NAME"), 0);
		assertSame(name, definition.getSelectedToken().getSymbolDDMFieldNode());
		// Generate Counter Field on the periodic group: it reads a DDM field as a field node, the group as none
		final INaturalASTSymbolBaseNode orders = GenerateCounterFieldHandler.findNaturalASTDDMFieldOrGroupNode(root,
				new TextSelection(source.indexOf("ORDERS"), 0));
		// ORDERS comes back as the periodic group node and not as a field. ORDER-NO, declared
		// under it, must point back to that same node.
		assertFalse(orders.isDDMField());
		assertSame(orders, ((INaturalASTSymbolDDMFieldNode) symbol("ORDER-NO")).getNaturalASTSymbolPeriodicGroupNode());
	}

	@Test
	void mapInputAndRulesAreRead() {
		final String source = "DEFINE DATA PARAMETER 1 #F (A10) END-DEFINE\n" //
				+ "INPUT 001T 'Name' 10X #F (AD=M)\n" //
				+ "SET KEY PF5 (PB=005/010/001/008) NAMED 'Save'\n" //
				+ "RULEVAR I01#F\nIF #F = ' ' REINPUT 'required' END-IF\n" //
				+ "RULEVAR A02*PF-KEY\nINCDIR EMP.NAME\nEND\n";
		final INaturalASTRootNode root = parse(source, ENaturalObjectType.MAP, null);
		assertTrue(messages.isEmpty(), messages.toString());
		// Root children are DEFINE DATA, INPUT, SET KEY, then each RULEVAR. The IF after the first
		// RULEVAR is not a separate child because it belongs to that rule's text.
		final INaturalASTStatementNode input = (INaturalASTStatementNode) root.getChildren().get(1);
		final INaturalASTPositioningNode column = (INaturalASTPositioningNode) input.getChildren().get(0);
		// 001T is read as an nT positioning to column 1.
		assertEquals(INaturalASTPositioningNode.EPositioningType.nT, column.getPositioningType());
		assertEquals(1, column.getPrintPosition());
		// Child 3 of INPUT is #F, after the positioning, the 'Name' literal and 10X. The AD=M
		// value is three levels below its attribute list.
		final INaturalASTNode field = (INaturalASTNode) input.getChildren().get(3);
		assertEquals("M", ((INaturalASTSessionParameterValueNode) field.getChildren().get(1).getChildren().get(0)
				.getChildren().get(0)).getValue());
		// I01#F is an inline rule for map field #F, and the IF that follows becomes the first
		// statement of its rule text.
		final INaturalASTStatementRulevarNode inline = (INaturalASTStatementRulevarNode) root.getChildren().get(3);
		assertEquals("#F", inline.getMapFieldName());
		assertEquals(EStatement.IF,
				((INaturalASTStatementNode) inline.getRuleTextNode().getChildren().get(0)).getStatement());
		final INaturalASTStatementRulevarNode automatic = (INaturalASTStatementRulevarNode) root.getChildren().get(4);
		// A02*PF-KEY gives an automatic rule of rank 2 for the PF key. Its DDM name EMP comes from
		// the INCDIR that follows.
		assertEquals(EMapRuleType.AUTOMATIC_RULE, automatic.getType());
		assertEquals(2, automatic.getRank());
		assertEquals("EMP", automatic.getDdmName());
		assertTrue(automatic.isPfKeyRule());
		// The test expects a width of 8 from the PB values of the PF5 key, and NAMED 'Save' gives
		// the key a name.
		final INaturalKey key = ((INaturalASTStatementSetKeyNode) root.getChildren().get(2)).getKeys()[0];
		assertEquals(ENaturalKey.PF5, key.getKey());
		assertEquals(8, ((INaturalParserGUIPositionDesc) key.getGUIElementDesc()).getWidthNbr());
		assertTrue(key.hasName());
	}

	@Test
	void syntaxErrorsAreReportedWithLineAndColumn() {
		final String source = "DEFINE DATA LOCAL\n" //
				+ "1 #A (N5)\n" //
				+ "1 #B (Q5)\n" //
				+ "END-DEFINE\n" //
				+ "IF #A > 1\n" //
				+ "  MOVE #X TO #A\n" //
				+ "  WRITE 'open\n" //
				+ "END\n";
		final INaturalASTRootNode root = parse(source, ENaturalObjectType.PROGRAM, null);
		// The parse is still run to the end with recovery on, so all four errors are reported.
		assertTrue(root.isError());
		final List<String> found = new ArrayList<String>();
		for (NatMessages message : messages) {
			assertEquals(EMsgType.ERROR, message.getMessage().getMsgType());
			found.add(message.getLine() + ":" + message.getPosition().getColumn() + " " + message.getShortText());
		}
		assertEquals(List.of("6:8 String is not terminated.", "2:5 Invalid format/length Q5.",
				"5:7 #X is not defined.", "4:0 END-IF expected before end of source."), found);
	}

	@Test
	void sourceHeaderAndReadOnlyLinesAreProtected() {
		parse("* >Natural Source Header 000000\n* :Mode S\n* :CP\n* :LineIncrement 10\n* <Natural Source Header\n"
				+ "DEFINE DATA LOCAL\n1 #A (A10)\nEND-DEFINE\nWRITE #A /*<RO>\nEND\n", ENaturalObjectType.PROGRAM, null);
		final Parser.TokenProvider tokenProvider = new Parser.TokenProvider();
		for (ITokenForEditor token : tokens) {
			tokenProvider.add(token);
		}
		// The token provider is filled with the editor tokens and then stopped before it is asked
		// which lines are protected.
		tokenProvider.stop();
		final List<Integer> protectedLines = new ArrayList<Integer>();
		for (int line = 0; line < 10; line++) {
			if (tokenProvider.isLineProtected(line)) {
				protectedLines.add(line);
			}
		}
		// The header lines and the marked line are protected; the lines in between are not.
		assertEquals(List.of(0, 1, 2, 3, 4, 8), protectedLines);
	}

	@Test
	void parsingStopsAtFirstErrorWithoutErrorRecovery() {
		final INaturalParserInternal parser = NaturalParserInternalFactory.create();
		// This parser never gets the error recovery switch, so the stray END-IF ends parsing at
		// once.
		final NatMessages[] result = (NatMessages[]) parser
				.parseSource("END-IF\nMOVE #X TO #Y\nEND\n", null, null, null).getNaturalMessages();
		assertEquals(1, result.length);
		assertEquals(EMsg.NAT_E_0009_Unexpected_end_of_block, result[0].getMessage());
		// After that first error, the root holds no statement node, so the MOVE and the END are
		// never parsed.
		assertNull(parser.getNaturalASTRoot().getChildren().stream()
				.filter(c -> c instanceof INaturalASTStatementNode).findFirst().orElse(null));
	}

	@Test
	void plusBetweenOperandsAddsAndPlusNameIsAnAiv() {
		final INaturalParserInternal parser = NaturalParserInternalFactory.create();
		final NaturalProjectAivProvider aivs = new NaturalProjectAivProvider((INaturalObject) null);
		// Only +MYAIV is registered with the AIV provider. A plus that stands between operands is
		// addition, while a plus that starts a name is read as an AIV name.
		aivs.addAivField("+MYAIV", EFormat.NUMERIC, 5L, 0, 0, null, null);
		parser.setAivProvider(aivs);
		final NatMessages[] result = (NatMessages[]) parser.parseSource("DEFINE DATA LOCAL 1 #A (N5) 1 #B (N5) 1 #C (N5)\n"
				+ "END-DEFINE\n#A := 10\n#B := 30 * 2\n#C := #A + #B\nCOMPUTE #C = 1,5 + 2\n#C := +MYAIV + 1\nWRITE +OTHER\nEND\n",
				null, null, null).getNaturalMessages();
		// The only message is for +OTHER, which no provider knows.
		assertEquals(List.of("+OTHER is not defined."), List.of(result).stream().map(NatMessages::getShortText).toList());
	}

	@Test
	void reportingModeClosesLoopsWithLoopAndIfWithSingleStatement() {
		final INaturalParserInternal parser = NaturalParserInternalFactory.create();
		final NaturalParserDefaultOptions options = new NaturalParserDefaultOptions();
		options.setProgrammingMode(com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode.REPORTING_MODE);
		// In reporting mode, LOOP closes REPEAT and DOEND closes the DO group that the IF opens.
		parser.parse("REPEAT\nIF #A = 1 DO\nESCAPE BOTTOM\nDOEND\nLOOP\nEND\n", options, null);
		final INaturalASTBlockStatementNode repeat = (INaturalASTBlockStatementNode) parser.getNaturalASTRoot()
				.getChildren().get(0);
		assertEquals(EStatement.REPEAT, repeat.getStatement());
		final INaturalASTBlockStatementNode ifNode = (INaturalASTBlockStatementNode) repeat.getChildren().get(0);
		assertEquals(EStatement.IF, ifNode.getStatement());
		// The IF's last child is its DO group, and the REPEAT's last child is the closing LOOP.
		assertEquals(EStatement.DO, ((INaturalASTStatementNode) ifNode.getChildren().get(ifNode.getChildren().size() - 1))
				.getStatement());
		assertEquals(EStatement.LOOP,
				((INaturalASTStatementNode) repeat.getChildren().get(repeat.getChildren().size() - 1)).getStatement());

		// a source that ends after the condition lacks the IF's statement
		parser.parse("IF #A = 1\n", options, null);
		// The same parser is used again; the second source ends right after the IF condition.
		assertTrue(parser.getNaturalASTRoot().isError());
	}

	@Test
	void decideBranchAndArrayIndicesKeepTheirOperands() {
		parse("DEFINE DATA LOCAL\n1 #A (N2)\n1 #B (A3/1:2,1:2)\nEND-DEFINE\nDECIDE ON FIRST VALUE OF #A\n"
				+ "VALUE 1\n  MOVE ALL '*' TO #B(1,2)\nNONE VALUE\n  IGNORE\nEND-DECIDE\nEND\n", ENaturalObjectType.PROGRAM, null);
		assertTrue(messages.isEmpty(), messages.toString());
		// the DECIDE and its VALUE and NONE branches: ALL before an operand opens none
		assertEquals(3, statements.stream().filter(s -> s.getStatement() == EStatement.DECIDE_ON).count());
		// with the period as decimal character, 1,2 are two indices
		assertEquals(2, references.get(references.size() - 1).getArrayInfo().getDimensionReference().getDimensionList().size());
	}

	/** @return each block that an end statement closes, as "opener end" */
	private List<String> closedBlocks() {
		final List<String> closed = new ArrayList<String>();
		for (INaturalASTStatementNode statement : statements) {
			if (statement instanceof INaturalASTBlockStatementEndNode) {
				// An end node's parent is the statement that opened the block. For example, an
				// END_FILE under a CALL_FILE gives "CALL_FILE END_FILE".
				closed.add(((INaturalASTStatementNode) statement.getParent()).getStatement() + " " + statement.getStatement());
			}
		}
		return closed;
	}

	@Test
	void xmlParserFileLoopResultSetAndEndOfFileBlocksAreClosedByTheirEnds(@TempDir final Path dir) throws Exception {
		// the parser that the XML toolkit writes from an XML schema
		Files.writeString(dir.resolve("order.xsd"), "<?xml version=\"1.0\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"item\" type=\"xs:string\" maxOccurs=\"unbounded\"/></xs:sequence>"
				+ "<xs:attribute name=\"id\" type=\"xs:string\"/></xs:complexType></xs:element></xs:schema>");
		// The engine reads the schema from the temporary folder and writes a Natural PARSE XML
		// program for the element order. That program must parse without messages.
		final NaturalXmlToolkitEngine engine = new NaturalXmlToolkitEngineXSD();
		engine.setStartFile(dir.toString() + "/", "order.xsd");
		engine.toNaturalInternal("order");
		parse(engine.toNaturalParse().toString(), ENaturalObjectType.PROGRAM, null);
		assertTrue(messages.isEmpty(), messages.toString());
		assertEquals(List.of("DECIDE_ON END_DECIDE", "PARSE_XML END_PARSE"), closedBlocks());

		// Only the statements are cleared, because closedBlocks reads them. The messages list can
		// stay, since it was shown to be empty.
		statements.clear();
		final String source = "DEFINE DATA LOCAL\n1 #A (A10)\n1 #RS (I4)\nEND-DEFINE\n" //
				+ "CALL FILE 'PROG1' #A #A\n  WRITE #A\nEND-FILE\n" //
				+ "CALL LOOP 'PROG2' #A\n  WRITE #A\nEND-LOOP\n" //
				+ "READ RESULT SET #RS INTO #A FROM EMPLOYEES\n  WRITE #A\nEND-RESULT\n" //
				+ "READ WORK FILE 1 #A\n  AT END OF FILE\n    WRITE 'done'\n  END-ENDFILE\nEND-WORK\n" //
				+ "END\n";
		parse(source, ENaturalObjectType.PROGRAM, null);
		assertTrue(messages.isEmpty(), messages.toString());
		// Every block is closed by its own end statement, including AT END OF FILE nested inside
		// READ WORK FILE.
		assertEquals(List.of("CALL_FILE END_FILE", "CALL_LOOP END_LOOP",
				"READ_RESULT_SET END_RESULT", "AT_END_OF_FILE END_ENDFILE", "READ_WORK_FILE END_WORK"), closedBlocks());

		parse(source.replace("END-FILE\n", ""), ENaturalObjectType.PROGRAM, null);
		assertEquals(List.of("4:0 END-FILE expected before end of source."), messages.stream()
				.map(message -> message.getLine() + ":" + message.getPosition().getColumn() + " " + message.getShortText())
				.toList());
	}

	@Test
	void layerFindsOccurrencesAndDefinitionOfTheVariableAtAnOffset() {
		final String source = "DEFINE DATA LOCAL 1 #A (N2) 1 #B (N2) END-DEFINE\nADD #A TO #B\nWRITE #A\nEND\n";
		final INaturalASTRootNode root = parse(source, ENaturalObjectType.PROGRAM, null);
		final INaturalASTLayer layer = NaturalASTLayerFactory.create();
		// The offset of "#A TO" is the #A in the ADD statement.
		final int offset = source.indexOf("#A TO");
		final List<Integer> found = new ArrayList<Integer>();
		for (IOccurrenceLocation location : layer.getOccurrenceLocations(EMarkOccurrencesType.VARIABLES, offset, root)) {
			found.add(location.getOffset());
		}
		// The occurrences are the declaration, the ADD operand and the WRITE operand, in source
		// order.
		assertEquals(List.of(source.indexOf("#A"), offset, source.lastIndexOf("#A")), found);
		// One character into the name still finds the variable. The selected offset is the start
		// of the name, and the defined offset is the declaration.
		final INaturalASTLayerDefinition definition = layer.naturalASTGetDefinition(root, offset + 1, 0);
		assertEquals(source.indexOf("#A"), definition.getDefinedOffset());
		assertEquals(offset, definition.getSelectedOffset());
		// TO is a keyword and not a variable, so it has no occurrences.
		assertEquals(0, layer.getOccurrenceLocations(EMarkOccurrencesType.VARIABLES, source.indexOf("TO"), root).length);
	}

	@Test
	void openDeclarationInACopycodeTellsASubroutineFromData() {
		// A copycode has no data definition, so the layer works from the editor token list alone.
		final String source = "PERFORM CHECK\nMOVE 1 TO #A\n";
		parse(source, ENaturalObjectType.COPYCODE, null);
		final ArrayList<ITokenForEditor> editorTokens = new ArrayList<ITokenForEditor>(tokens);
		// CHECK follows PERFORM, so it is a subroutine reference, and the returned token index
		// points to the CHECK token.
		final INaturalASTLayer subroutine = NaturalASTLayerFactory.createForCopycode(source.indexOf("CHECK"), editorTokens);
		assertEquals(INaturalASTLayer.IDENTIFIER_REFERENCE_SUBROUTINE, subroutine.getIdentifierferenceType());
		assertEquals("CHECK", subroutine.getTokenListOfCopycode().get(subroutine.getIndexTokenList()).getImage());
		assertEquals(INaturalASTLayer.IDENTIFIER_REFERENCE_DATA, NaturalASTLayerFactory
				.createForCopycode(source.indexOf("#A"), editorTokens).getIdentifierferenceType());
	}

	@Test
	void singleValueChecks() {
		// Each check returns null when the value is accepted and a non-null result when it is
		// rejected.
		final INaturalParserInternal parser = NaturalParserInternalFactory.create();
		// For N5.2, 123.45 fits, but 123.456 has three decimals and is rejected. The integer 200
		// is rejected at length 1.
		assertNull(parser.parseConstantNumericValue("123.45", 5, 2, null, null, null));
		assertNotNull(parser.parseConstantNumericValue("123.456", 5, 2, null, null, null));
		assertNotNull(parser.parseConstantIntegerValue("200", 1, null, null, null));
		// PGM01 is accepted as an object name, while 1PGM, which starts with a digit, is rejected.
		// 2024-02-30 is rejected as a date.
		assertNull(parser.parseObjectName("PGM01", null, null, null));
		assertNotNull(parser.parseObjectName("1PGM", null, null, null));
		assertNotNull(parser.parseConstantDateValue("2024-02-30", null, null, null));
		final NaturalParserEditMaskData mask = new NaturalParserEditMaskData("ZZ9.99' EUR'");
		mask.setFieldFormat(EFormat.NUMERIC);
		// The mask is accepted. Its output length is 10: ZZ9.99 gives 6 positions and the literal
		// ' EUR' gives 4.
		assertNull(parser.parseEditMask(mask, null, null, null));
		assertEquals(10, mask.getOutputLength());
		// The value X is rejected for the DY session parameter.
		assertNotNull(parser.parseParameter("X", INaturalParserInternal.ENaturalSessionParameter.DY, EFormat.ALPHA,
				null, null, null));
	}
}
