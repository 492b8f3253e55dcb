/*
 * Turns one source into a tree in a single pass over its tokens, by recursive descent on the
 * statement keyword. parse tokenizes the source, expand inlines the INCLUDE copycodes and splits
 * off the comments, and then parseBlock and parseStatement build the nodes, with operands reading
 * what lies between statements. Shared state links these steps: pos walks tokens, last is the
 * latest consumed token that nodes extend to, terminators holds the end words of all open blocks,
 * and symbols collects the DEFINE DATA names that later operands look up. Setting stop makes atEnd
 * true, which winds down every loop.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTPositioningNode.EPositioningType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterNode.ESessionParameter;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTNodes;
import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;
import com.zallador.naturalone.natural.parser.rules.base.internal.ESystemVariable;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstRepetitionString;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstString;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstValue;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserBitmapDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIElementDesc;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;
import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;
import com.zallador.naturalone.natural.parser.userdef.key.internal.INaturalKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the statements of one source into a syntax tree: DEFINE DATA with its sections and
 * definitions, the statements and the blocks they open, their operands and the references of the
 * operands to the definitions. INCLUDE copycodes and data areas named by USING are read through
 * the object provider. What does not parse is reported with its position.
 */
class NaturalStatementParser {

	/** The keywords that start a statement. */
	private static final Set<String> STATEMENTS = new HashSet<String>(Arrays.asList(("ACCEPT ADD ASSIGN AT BACKOUT "
			+ "BEFORE CALL CALLNAT CLOSE COMMIT COMPRESS COMPUTE CREATE DECIDE DEFINE DELETE DISPLAY DIVIDE DO DOEND "
			+ "DOWNLOAD EJECT ELSE END ESCAPE EXAMINE EXPAND FETCH FIND FOR FORMAT GET HISTOGRAM IF IGNORE INCLUDE INPUT "
			+ "INSERT INTERFACE LIMIT LOOP METHOD MOVE MULTIPLY NEWPAGE OBTAIN ON OPEN OPTIONS PARSE PASSW PERFORM PRINT "
			+ "PROCESS PROPERTY READ READLOB REDUCE REINPUT RULEVAR REJECT RELEASE REPEAT REQUEST RESET RESIZE RETRY RETURN "
			+ "ROLLBACK RUN SELECT SEND SEPARATE SET SKIP SORT STACK STOP STORE SUBTRACT SUSPEND TERMINATE UNTIL "
			+ "UPDATE UPDATELOB UPLOAD WHILE WRITE").split(" "))); //$NON-NLS-1$ //$NON-NLS-2$

	/** Keywords that, inside the statement named first, do not start a new statement. */
	private static final Map<String, Set<String>> INNER_KEYWORDS = new HashMap<String, Set<String>>();

	static {
		// Example: in EXAMINE #A FOR 'X' DELETE, FOR and DELETE stay words of EXAMINE instead of
		// starting statements; isStatementStart reads this table together with currentStatement.
		INNER_KEYWORDS.put("EXAMINE", new HashSet<String>(Arrays.asList("FOR", "DELETE"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		INNER_KEYWORDS.put("FETCH", new HashSet<String>(Arrays.asList("RETURN", "REPEAT"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		INNER_KEYWORDS.put("RELEASE", new HashSet<String>(Arrays.asList("STACK", "SET"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		INNER_KEYWORDS.put("ESCAPE", new HashSet<String>(Arrays.asList("ROUTINE"))); //$NON-NLS-1$ //$NON-NLS-2$
		INNER_KEYWORDS.put("REINPUT", new HashSet<String>(Arrays.asList("INPUT"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A letter, an optional length and optional decimals after . or ,: N7.2 gives N, 7 and 2,
	 * while A gives A, an empty length and a null decimal group.
	 */
	private static final Pattern FORMAT = Pattern.compile("([A-Za-z])(\\d*)(?:[.,](\\d+))?"); //$NON-NLS-1$
	/**
	 * A count followed by X or T, as in 5X or 10T, read as screen positioning in the operands of
	 * io statements.
	 */
	private static final Pattern POSITIONING = Pattern.compile("(\\d+)([XxTt])"); //$NON-NLS-1$

	private final NaturalParser parser;
	private final INaturalParserOptionsInternal options;
	private final boolean structured;
	/**
	 * Maps the upper-case name, plus GROUP.NAME for each enclosing definition, to every definition
	 * of it in order; lookup returns the first.
	 */
	private final Map<String, List<NaturalASTNodes.SymbolBaseNode>> symbols = new HashMap<String, List<NaturalASTNodes.SymbolBaseNode>>();
	/**
	 * One set of end words per open block, innermost on top. isTerminator checks all of them, so
	 * the end of an outer block also ends inner blocks and operand lists.
	 */
	private final Deque<Set<String>> terminators = new ArrayDeque<Set<String>>();
	/**
	 * Maps view nodes to their DDM model; declaration fills it so that fields defined below a view
	 * can be checked against the DDM.
	 */
	private final Map<INode, DDM> ddms = new HashMap<INode, DDM>();
	/** The comments of the source itself, each run of comments with no code between them in one list. */
	private final List<List<NaturalToken>> comments = new ArrayList<List<NaturalToken>>();
	/**
	 * The code tokens being read; dataArea swaps in a data area's tokens and then restores these.
	 */
	private List<NaturalToken> tokens;
	private int pos;
	/**
	 * The last consumed token; nodes call extendTo(last) to end at it, and some errors point at
	 * it.
	 */
	private NaturalToken last;
	/**
	 * Upper-case keyword of the statement being parsed, restored when it ends; it drives
	 * INNER_KEYWORDS and the descriptor flag of READ, FIND and HISTOGRAM operands.
	 */
	private String currentStatement;
	/**
	 * Set on cancellation, on a syntax error without recovery, and at the terminate-at points; it
	 * makes atEnd true.
	 */
	private boolean stop;
	/**
	 * Set by an END statement at any depth, which suppresses the missing END message.
	 */
	private boolean seenEnd;
	/**
	 * True while a data area's definitions are read; such definitions are exempt from the
	 * duplicate check.
	 */
	private boolean inDataArea;
	/** Whether the parser was given no options: a source that holds only DEFINE DATA is then a data area. */
	private final boolean typeFromSource;

	NaturalStatementParser(final NaturalParser parser, final INaturalParserOptionsInternal options,
			final boolean typeFromSource) {
		this.parser = parser;
		this.options = options;
		// The mode is fixed from the options when the statement parser is built; NaturalParser
		// builds a new one for each parse.
		this.structured = NaturalParser.isStructured(options);
		this.typeFromSource = typeFromSource;
	}

	static boolean isStatementKeyword(final String word) {
		// Any word starting with END- counts, listed or not, for example END-IF.
		return STATEMENTS.contains(word) || word.startsWith("END-"); //$NON-NLS-1$
	}

	/**
	 * @param source the source
	 * @param emitted receives all tokens in source order, those of copycodes after their INCLUDE
	 * @return the tree
	 */
	NaturalASTNodes.RootNode parse(final String source, final List<NaturalToken> emitted) {
		final SourceDescription sourceDescription = new SourceDescription(ESrcType.Root, source,
				parser.getNaturalSourceName(), 0);
		// These are the root tokens, comments included; the root node spans from the first of them
		// to the last.
		final List<NaturalToken> all = parser.tokenize(sourceDescription);
		tokens = new ArrayList<NaturalToken>();
		// tokens receives the code of the source and of its copycodes in reading order; emitted
		// also receives the comments, for the token listeners.
		expand(all, tokens, emitted, 0);
		final NaturalASTNodes.RootNode root = new NaturalASTNodes.RootNode(all.isEmpty() ? null : all.get(0),
				sourceDescription);
		if (!all.isEmpty()) {
			root.extendTo(all.get(all.size() - 1));
		}
		pos = 0;
		// No end words and no opener, so the top level runs until the tokens end or stop is set,
		// and it reports no missing block end.
		parseBlock(root, Collections.<String>emptySet(), null, null);
		// Missing END is reported only in structured mode, and only if the parse ran to its end,
		// no END was read, there are statements, and the object type needs END. With no options
		// given, a source made only of DEFINE DATA nodes is a data area and is exempt. The comment
		// root is added after this test, so comments alone do not count as content.
		if (structured && !stop && !seenEnd && root.hasChildren() && NaturalParser.needsEnd(options.getNaturalObjectType())
				&& !(typeFromSource && root.getChildren().stream().allMatch(NaturalASTNodes.DefineDataNode.class::isInstance))) {
			error(EMsg.NAT_E_0010_Missing_END, last, root);
		}
		if (!comments.isEmpty()) {
			// One comment node per run, under one comment root that spans from the first run to
			// the last.
			final NaturalASTNodes.CommentRootNode commentRoot = new NaturalASTNodes.CommentRootNode(comments.get(0).get(0));
			for (List<NaturalToken> run : comments) {
				final NaturalASTNodes.CommentNode node = new NaturalASTNodes.CommentNode(run.get(0));
				node.extendTo(run.get(run.size() - 1));
				commentRoot.addChild(node);
				commentRoot.extendTo(node.getLastToken());
			}
			root.addChild(commentRoot);
		}
		// Runs last, once symbols holds every definition of the source.
		proposeContentAssist();
		return root;
	}

	/**
	 * Copies the code tokens to code, the comments of the source itself to the comment runs, and
	 * puts the tokens of each included copycode after its INCLUDE statement.
	 */
	private void expand(final List<NaturalToken> source, final List<NaturalToken> code, final List<NaturalToken> emitted,
			final int level) {
		// level is 0 for the source itself and rises by one for each nested copycode.
		for (int i = 0; i < source.size(); i++) {
			final NaturalToken token = source.get(i);
			emitted.add(token);
			if (token.isComment()) {
				if (level == 0) {
					// A comment starts a new run unless the token before it in the same list is a
					// comment, so two comment lines, some code and another comment give two runs.
					// Comments of copycodes are emitted for the editor but are kept out of the
					// runs.
					if (i == 0 || !source.get(i - 1).isComment()) {
						comments.add(new ArrayList<NaturalToken>());
					}
					comments.get(comments.size() - 1).add(token);
				}
				continue;
			}
			code.add(token);
			// Only INCLUDE followed by a word brings in a copycode; the name token is then
			// retagged R_OBJECT.
			if (token.getId() != EToken.SK_INCLUDE || i + 1 >= source.size() || !isWord(source.get(i + 1))) {
				continue;
			}
			final NaturalToken name = source.get(++i);
			name.setId(EToken.R_OBJECT);
			emitted.add(name);
			code.add(name);
			final List<String> parameters = new ArrayList<String>();
			// Strings on the same line as the name are the parameters, unquoted, in order.
			while (i + 1 < source.size() && source.get(i + 1).getId() == EToken.T_STRING
					&& source.get(i + 1).getLine() == name.getLine()) {
				final NaturalToken parameter = source.get(++i);
				emitted.add(parameter);
				code.add(parameter);
				parameters.add(unquote(parameter.getImage()));
			}
			final IObjectProvider provider = parser.getObjectProvider();
			// At level 10 the provider is not asked, so at most ten copycodes nest: an INCLUDE
			// read inside a level-10 copycode is reported as not found. Without a provider nothing
			// is reported, and the INCLUDE stays as a plain statement.
			final ISourceOptions copycode = provider == null || level >= NaturalParser.MAX_INCLUDE_LEVEL ? null
					: provider.getSourceOptions(name.getImage(), ENaturalObjectType.COPYCODE);
			if (copycode == null || copycode.getSource() == null) {
				if (provider != null) {
					parser.report(new NatMessages(EMsg.NAT_E_0011_Object_not_found, name.getSourceDescription(),
							position(name), new String[] { name.getImage() }));
				}
				continue;
			}
			String text = copycode.getSource();
			// Every occurrence of &n& in the copycode text becomes parameter n: with parameters A
			// and B, &1& becomes A and &2& becomes B, and markers with no parameter stay as they
			// are.
			for (int p = 0; p < parameters.size(); p++) {
				text = text.replace("&" + (p + 1) + "&", parameters.get(p)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The copycode's tokens follow the INCLUDE and its parameters in both lists, so its
			// statements are parsed where the INCLUDE stands.
			expand(parser.tokenize(new SourceDescription(ESrcType.Include, text, name.getImage(), level + 1)), code, emitted,
					level + 1);
		}
	}

	// tokens

	private NaturalToken peek() {
		return peek(0);
	}

	private NaturalToken peek(final int ahead) {
		// Returns null past the end instead of throwing, so callers can look ahead freely.
		return pos + ahead < tokens.size() ? tokens.get(pos + ahead) : null;
	}

	private NaturalToken next() {
		// Assumes a token remains; callers test peek or atEnd first.
		last = tokens.get(pos++);
		return last;
	}

	private boolean atEnd() {
		// True once stop is set, so every loop that tests atEnd ends after a cancellation or an
		// error without recovery.
		return pos >= tokens.size() || stop;
	}

	private static String up(final NaturalToken token) {
		// null becomes the empty string, so comparisons need no null check.
		return token == null ? "" : token.upper(); //$NON-NLS-1$
	}

	private static boolean isWord(final NaturalToken token) {
		// Keywords and identifiers count, but tokens with the SYSTEM_VARIABLE attribute do not, so
		// a system variable is never taken as a name.
		return token != null && (token.getTokenSetId() == EToken.S_KEYWORD || token.getTokenSetId() == EToken.S_IDENTIFIER)
				&& !token.hasAttribute(EAF.SYSTEM_VARIABLE);
	}

	private static boolean isKeyword(final NaturalToken token) {
		return token != null && token.getTokenSetId() == EToken.S_KEYWORD;
	}

	private static boolean isSpecial(final NaturalToken token, final String image) {
		return token != null && token.getId() == EToken.T_SPECIAL && token.getImage().equals(image);
	}

	private boolean is(final int ahead, final String word) {
		final NaturalToken token = peek(ahead);
		return isWord(token) && up(token).equals(word);
	}

	/** @return whether the second token directly follows the first */
	private static boolean adjacent(final NaturalToken first, final NaturalToken second) {
		// Both tokens must come from the same source object with no gap between them: in #G.#A the
		// three tokens are adjacent, in #G . #A they are not.
		return first != null && second != null && first.getSourceDescription() == second.getSourceDescription()
				&& first.getOffset() + first.getLength() == second.getOffset();
	}

	private boolean isStatementStart(final NaturalToken token) {
		// Only tokens of the keyword set start statements, so a keyword retagged as an identifier
		// does not.
		if (!isKeyword(token) || !isStatementKeyword(up(token))) {
			return false;
		}
		final Set<String> inner = currentStatement == null ? null : INNER_KEYWORDS.get(currentStatement);
		return inner == null || !inner.contains(up(token));
	}

	/** A label such as R1. before a statement. */
	private boolean isLabel() {
		final NaturalToken token = peek();
		// The statement-start test on the third token keeps a qualified name such as R1.#A from
		// being taken as a label.
		return isWord(token) && isSpecial(peek(1), ".") && adjacent(token, peek(1)) && isStatementStart(peek(2)); //$NON-NLS-1$
	}

	private boolean isTerminator(final NaturalToken token) {
		if (!isWord(token)) {
			return false;
		}
		// ANY and ALL start a branch only before VALUE(S) or a statement, not before an operand such as ALL 'X'
		if ((up(token).equals("ANY") || up(token).equals("ALL")) && !is(1, "VALUE") && !is(1, "VALUES") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				&& !isStatementStart(peek(1))) {
			return false;
		}
		// Example: for an IF inside a FOR block, END-FOR is in the FOR's set, so the IF block ends
		// here and reports END-IF as missing. With error recovery on, the FOR then takes its
		// END-FOR; without it, that message stops the parse.
		for (Set<String> set : terminators) {
			if (set.contains(up(token))) {
				return true;
			}
		}
		return false;
	}

	private static Position position(final NaturalToken token) {
		// A null token, such as at the end of an empty source, gets Position.getDefault.
		return token == null ? Position.getDefault()
				: new Position(token.getOffset(), token.getLength(), token.getLine(), token.getColumn());
	}

	private void error(final EMsg message, final NaturalToken token, final NaturalASTNode node,
			final String... arguments) {
		// The message takes the token's source, so a message about a copycode token carries the
		// copycode's description.
		parser.report(new NatMessages(message, token == null ? null : token.getSourceDescription(), position(token),
				arguments));
		parser.markError(node);
		// Without error recovery the parse ends at the first statement that does not parse; the
		// messages about names and definitions do not end it.
		final boolean syntax = message == EMsg.NAT_E_0001_Syntax_error
				|| message == EMsg.NAT_E_0002_Missing_end_of_block || message == EMsg.NAT_E_0009_Unexpected_end_of_block;
		if (syntax && !parser.isSwitchOn(EParserSwitches.IS_ERROR_RECOVERY_ON)) {
			stop = true;
		}
	}

	private static String unquote(final String image) {
		// The first single quote, or else the first double quote, is taken as the start, so a
		// prefix such as U in U'AB' is dropped too. The closing quote is removed when the last
		// character matches it, and doubled quotes inside become one: 'IT''S' gives IT'S. Text
		// with no quote, or too short to hold a body, is returned unchanged.
		final int start = image.indexOf('\'') >= 0 ? image.indexOf('\'') : image.indexOf('"');
		if (start < 0 || image.length() < start + 2) {
			return image;
		}
		final char quote = image.charAt(start);
		final String body = image.substring(start + 1, image.charAt(image.length() - 1) == quote && image.length() > start + 1
				? image.length() - 1 : image.length());
		return body.replace(String.valueOf(quote) + quote, String.valueOf(quote));
	}

	// blocks and statements

	/**
	 * Parses statements into parent until one of ends.
	 *
	 * @return the end token found (not consumed), or null at the end of the source or at the end of
	 *         an enclosing block
	 */
	private NaturalToken parseBlock(final NaturalASTNode parent, final Set<String> ends, final NaturalToken opener,
			final String expectedEnd) {
		// Pushed for the length of the block and popped in the finally, so the stack stays
		// balanced even when a statement throws.
		terminators.push(ends);
		try {
			while (!atEnd()) {
				// Cancellation is checked before each statement, and it ends the whole parse
				// through stop.
				if (parser.isCancelled()) {
					stop = true;
					break;
				}
				final NaturalToken token = peek();
				// A word this block ends with is returned unconsumed; the caller builds the end
				// node from it.
				if (isWord(token) && ends.contains(up(token))) {
					return token;
				}
				// An end word of an enclosing block ends this block too, which then counts as
				// missing its own end.
				if (isTerminator(token)) {
					break;
				}
				final int before = pos;
				parseStatement(parent);
				// A statement that consumed nothing would make this loop run forever, so the token
				// is consumed and reported as a syntax error instead.
				if (pos == before && !stop) {
					next();
					error(EMsg.NAT_E_0001_Syntax_error, token, parent, token.getImage());
				}
			}
		} finally {
			terminators.pop();
		}
		// Reached only when no end word was found; after a stop, no further message is added.
		if (expectedEnd != null && !stop) {
			error(EMsg.NAT_E_0002_Missing_end_of_block, opener, parent, expectedEnd);
		}
		return null;
	}

	private Set<String> set(final String... words) {
		return new HashSet<String>(Arrays.asList(words));
	}

	/** Parses the body of a block and its end; in reporting mode a single statement or a DO block. */
	private void body(final NaturalASTNodes.BlockStatementNode block, final NaturalToken opener, final String end,
			final EStatement endStatement) {
		// Reporting mode, subroutines excepted: a loop runs until LOOP, which closes it, or END,
		// which is left for the enclosing level. Any other block takes exactly one statement,
		// which may be a DO ... DOEND.
		if (!structured && !"END-SUBROUTINE".equals(end)) { //$NON-NLS-1$
			if (isLoop(block.getStatement())) {
				final NaturalToken found = parseBlock(block, set("LOOP", "END"), null, null); //$NON-NLS-1$ //$NON-NLS-2$
				if (found != null && up(found).equals("LOOP")) { //$NON-NLS-1$
					endNode(block, EStatement.LOOP);
				}
			} else {
				parseStatement(block);
			}
			block.extendTo(last);
			return;
		}
		// Structured mode: everything up to the end word, with the end node added only when that
		// word was found.
		final NaturalToken found = parseBlock(block, set(end), opener, end);
		if (found != null) {
			endNode(block, endStatement);
		}
		block.extendTo(last);
	}

	private static boolean isLoop(final EStatement statement) {
		// These statements end at LOOP in reporting mode; other blocks in that mode take one
		// statement.
		return statement == EStatement.FOR || statement == EStatement.REPEAT || statement == EStatement.READ
				|| statement == EStatement.FIND || statement == EStatement.HISTOGRAM
				|| statement == EStatement.READ_WORK_FILE || statement == EStatement.SORT
				|| statement == EStatement.SELECT_SQL || statement == EStatement.READ_RESULT_SET
				|| statement == EStatement.PARSE_XML || statement == EStatement.CALL_FILE
				|| statement == EStatement.CALL_LOOP;
	}

	private void endNode(final NaturalASTNode block, final EStatement statement) {
		// Consumes the end word, marks it as a statement keyword and adds it as the last child, so
		// the block spans through it.
		final NaturalToken token = next();
		statementKeyword(token);
		final NaturalASTNodes.BlockStatementEndNode end = new NaturalASTNodes.BlockStatementEndNode(token, statement);
		block.addChild(end);
		block.extendTo(token);
	}

	private static void statementKeyword(final NaturalToken token) {
		// Retags the token so the editor treats it as a statement start.
		token.setTokenSetId(EToken.S_STATEMENT_START);
		token.setAttribute(EAF.STMT_KEYWORD);
	}

	private NaturalASTNodes.BlockStatementNode block(final NaturalASTNode parent, final NaturalToken keyword,
			final EStatement statement) {
		statementKeyword(keyword);
		final NaturalASTNodes.BlockStatementNode block = new NaturalASTNodes.BlockStatementNode(keyword, statement);
		parent.addChild(block);
		return block;
	}

	private void parseStatement(final NaturalASTNode parent) {
		// The label and its dot are consumed without a node.
		if (isLabel()) {
			next();
			next();
		}
		final NaturalToken token = peek();
		// Can happen after a label at the very end of the tokens; the error then points at the
		// last token.
		if (token == null) {
			error(EMsg.NAT_E_0001_Syntax_error, last, parent, last != null ? last.getImage() : ""); //$NON-NLS-1$
			return;
		}
		final String word = up(token);
		final String previousStatement = currentStatement;
		// Set for the nested reads and restored in the finally, so a statement inside a block does
		// not change what the enclosing statement sees.
		currentStatement = word;
		try {
			if (!isStatementStart(token)) {
				// A word, system variable or identifier followed by :=, = or ( opens an
				// assignment, as in #A := 1 or #B(2) := 3. A system variable target is consumed
				// without an identifier node.
				if ((isWord(token) || token.getId() == EToken.T_SYSTEM_VARIABLE || token.getTokenSetId() == EToken.S_IDENTIFIER)
						&& (isSpecial(peek(1), ":=") || isSpecial(peek(1), "=") || isSpecial(peek(1), "("))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					final NaturalASTNodes.StatementNode assign = new NaturalASTNodes.StatementNode(token, EStatement.ASSIGN);
					parent.addChild(assign);
					if (isWord(token)) {
						assign.addChild(identifier());
					} else {
						next();
					}
					operands(assign, false);
					assign.extendTo(last);
					return;
				}
				// Anything else that is not a statement start is a syntax error; it is consumed so
				// the parse moves on.
				next();
				error(EMsg.NAT_E_0001_Syntax_error, token, parent, token.getImage());
				return;
			}
			// An END- word reaching here is not being taken by any open block; END-ALL and
			// END-TRANSACTION are statements of their own and go on to the switch.
			if (word.startsWith("END-") && !"END-ALL".equals(word) && !"END-TRANSACTION".equals(word)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				next();
				error(EMsg.NAT_E_0009_Unexpected_end_of_block, token, parent, token.getImage());
				return;
			}
			switch (word) {
			case "DEFINE": //$NON-NLS-1$
				define(parent);
				return;
			case "IF": //$NON-NLS-1$
				ifStatement(parent);
				return;
			case "DECIDE": //$NON-NLS-1$
				decide(parent);
				return;
			case "FOR": //$NON-NLS-1$
				loop(parent, EStatement.FOR, "END-FOR", EStatement.END_FOR); //$NON-NLS-1$
				return;
			case "REPEAT": //$NON-NLS-1$
				repeat(parent);
				return;
			case "READ": //$NON-NLS-1$
				// READ WORK and READ RESULT are loops of their own with their own end words; every
				// other READ ends with END-READ.
				if (is(1, "WORK")) { //$NON-NLS-1$
					loop(parent, EStatement.READ_WORK_FILE, "END-WORK", EStatement.END_WORK); //$NON-NLS-1$
				} else if (is(1, "RESULT")) { //$NON-NLS-1$
					loop(parent, EStatement.READ_RESULT_SET, "END-RESULT", EStatement.END_RESULT); //$NON-NLS-1$
				} else {
					loop(parent, EStatement.READ, "END-READ", EStatement.END_READ); //$NON-NLS-1$
				}
				return;
			case "FIND": //$NON-NLS-1$
				// FIND NUMBER, FIND FIRST and FIND UNIQUE do not open a loop.
				if (is(1, "NUMBER") || is(1, "FIRST") || is(1, "UNIQUE")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					simple(parent, EStatement.FIND);
				} else {
					loop(parent, EStatement.FIND, "END-FIND", EStatement.END_FIND); //$NON-NLS-1$
				}
				return;
			case "HISTOGRAM": //$NON-NLS-1$
				loop(parent, EStatement.HISTOGRAM, "END-HISTOGRAM", EStatement.END_HISTOGRAM); //$NON-NLS-1$
				return;
			case "SORT": //$NON-NLS-1$
				loop(parent, EStatement.SORT, "END-SORT", EStatement.END_SORT); //$NON-NLS-1$
				return;
			case "SELECT": //$NON-NLS-1$
				loop(parent, EStatement.SELECT_SQL, "END-SELECT", EStatement.END_SELECT); //$NON-NLS-1$
				return;
			case "PARSE": //$NON-NLS-1$
				if (is(1, "XML")) { //$NON-NLS-1$
					loop(parent, EStatement.PARSE_XML, "END-PARSE", EStatement.END_PARSE); //$NON-NLS-1$
					return;
				}
				simple(parent, EStatement.OTHER);
				return;
			case "DO": //$NON-NLS-1$
				final NaturalToken doToken = next();
				final NaturalASTNodes.BlockStatementNode doBlock = block(parent, doToken, EStatement.DO);
				// A DO block ends with DOEND in either mode.
				if (parseBlock(doBlock, set("DOEND"), doToken, "DOEND") != null) { //$NON-NLS-1$ //$NON-NLS-2$
					endNode(doBlock, EStatement.DOEND);
				}
				doBlock.extendTo(last);
				return;
			case "ON": //$NON-NLS-1$
				if (is(1, "ERROR")) { //$NON-NLS-1$
					// Both ON and ERROR are consumed; the block node holds ON.
					final NaturalToken on = next();
					next();
					body(block(parent, on, EStatement.ON_ERROR), on, "END-ERROR", EStatement.END_ERROR); //$NON-NLS-1$
					return;
				}
				simple(parent, EStatement.OTHER);
				return;
			case "AT": //$NON-NLS-1$
				at(parent);
				return;
			case "BEFORE": //$NON-NLS-1$
				final NaturalToken before = next();
				final NaturalASTNodes.BlockStatementNode beforeBlock = block(parent, before, EStatement.BEFORE_BREAK);
				// BREAK and PROCESSING are skipped in any order and number.
				while (is(0, "BREAK") || is(0, "PROCESSING")) { //$NON-NLS-1$ //$NON-NLS-2$
					next();
				}
				body(beforeBlock, before, "END-BEFORE", EStatement.END_BEFORE); //$NON-NLS-1$
				return;
			case "PROCESS": //$NON-NLS-1$
				if (is(1, "PAGE")) { //$NON-NLS-1$
					final NaturalToken process = next();
					final NaturalASTNodes.BlockStatementNode page = block(parent, process, EStatement.PROCESS_PAGE);
					// PROCESS PAGE reads io operands, so positions and session parameters are
					// recognized.
					operands(page, true);
					body(page, process, "END-PROCESS", EStatement.END_PROCESS); //$NON-NLS-1$
					return;
				}
				simple(parent, EStatement.OTHER);
				return;
			case "INPUT": //$NON-NLS-1$
				final NaturalToken input = next();
				statementKeyword(input);
				// The flag records whether INPUT is followed by USING MAP.
				final NaturalASTNodes.StatementInputNode inputNode = new NaturalASTNodes.StatementInputNode(input,
						is(0, "USING") && is(1, "MAP")); //$NON-NLS-1$ //$NON-NLS-2$
				parent.addChild(inputNode);
				operands(inputNode, true);
				inputNode.extendTo(last);
				return;
			case "WRITE": //$NON-NLS-1$
			case "DISPLAY": //$NON-NLS-1$
			case "PRINT": //$NON-NLS-1$
				// WRITE WORK and its siblings become WRITE_WORK_FILE statements, without io
				// operands.
				if (is(1, "WORK")) { //$NON-NLS-1$
					simple(parent, EStatement.WRITE_WORK_FILE);
					return;
				}
				final NaturalToken write = next();
				statementKeyword(write);
				final NaturalASTNodes.StatementWriteNode writeNode = new NaturalASTNodes.StatementWriteNode(write,
						EStatement.fromKeyword(word), is(0, "USING") && is(1, "MAP")); //$NON-NLS-1$ //$NON-NLS-2$
				parent.addChild(writeNode);
				operands(writeNode, true);
				writeNode.extendTo(last);
				return;
			case "INCLUDE": //$NON-NLS-1$
			case "CALLNAT": //$NON-NLS-1$
			case "FETCH": //$NON-NLS-1$
			case "RUN": //$NON-NLS-1$
			case "CALL": //$NON-NLS-1$
			case "PERFORM": //$NON-NLS-1$
				// CALL FILE and CALL LOOP open loops; the other CALL forms and the object calls
				// read a name and operands.
				if ("CALL".equals(word) && is(1, "FILE")) { //$NON-NLS-1$ //$NON-NLS-2$
					loop(parent, EStatement.CALL_FILE, "END-FILE", EStatement.END_FILE); //$NON-NLS-1$
				} else if ("CALL".equals(word) && is(1, "LOOP")) { //$NON-NLS-1$ //$NON-NLS-2$
					loop(parent, EStatement.CALL_LOOP, "END-LOOP", EStatement.END_LOOP); //$NON-NLS-1$
				} else {
					call(parent, word);
				}
				return;
			case "END": //$NON-NLS-1$
				if (is(1, "TRANSACTION")) { //$NON-NLS-1$
					simple(parent, EStatement.END_TRANSACTION);
					return;
				}
				// Any END other than END TRANSACTION counts as the program end for the missing END
				// test, at whatever depth it stands.
				seenEnd = true;
				simple(parent, EStatement.END);
				return;
			case "RULEVAR": //$NON-NLS-1$
				rulevar(parent);
				return;
			case "SET": //$NON-NLS-1$
				if (is(1, "KEY")) { //$NON-NLS-1$
					setKey(parent);
					return;
				}
				simple(parent, EStatement.SET);
				return;
			default:
				// Unlisted keywords become plain statements whose kind comes from
				// EStatement.fromKeyword.
				simple(parent, EStatement.fromKeyword(word));
				return;
			}
		} finally {
			currentStatement = previousStatement;
		}
	}

	private NaturalASTNodes.StatementNode simple(final NaturalASTNode parent, final EStatement statement) {
		final NaturalToken keyword = next();
		statementKeyword(keyword);
		final NaturalASTNodes.StatementNode node = new NaturalASTNodes.StatementNode(keyword, statement);
		parent.addChild(node);
		// The only FINDs that reach here are FIND NUMBER, FIRST and UNIQUE, and they look for
		// their view too.
		if (statement == EStatement.FIND) {
			view(node);
		}
		operands(node, false);
		node.extendTo(last);
		return node;
	}

	private void call(final NaturalASTNode parent, final String word) {
		final NaturalToken keyword = next();
		statementKeyword(keyword);
		final NaturalASTNodes.StatementNode node = new NaturalASTNodes.StatementNode(keyword,
				EStatement.fromKeyword(word));
		parent.addChild(node);
		// RETURN and REPEAT after FETCH and the like are consumed without nodes.
		while (is(0, "RETURN") || is(0, "REPEAT")) { //$NON-NLS-1$ //$NON-NLS-2$
			next();
		}
		final NaturalToken name = peek();
		if (name != null && (name.getId() == EToken.T_STRING || isWord(name) && !isStatementStart(name))) {
			// A word that names a defined variable is read as an operand, since the variable then
			// holds the object's name. INCLUDE and PERFORM names are always taken as names, and so
			// are strings.
			final boolean variable = name.getId() != EToken.T_STRING && !"INCLUDE".equals(word) //$NON-NLS-1$
					&& !"PERFORM".equals(word) && lookup(null, name.getImage()) != null; //$NON-NLS-1$
			if (variable) {
				operands(node, false);
			} else {
				next();
				if (name.getId() != EToken.T_STRING) {
					name.setTokenSetId(EToken.S_IDENTIFIER);
				}
				// PERFORM names a subroutine and gets R_IDENTIFIER_REF; every other call names an
				// object and gets R_OBJECT.
				name.setId("PERFORM".equals(word) ? EToken.R_IDENTIFIER_REF : EToken.R_OBJECT); //$NON-NLS-1$
				final NaturalASTNodes.TokenNode nameNode = new NaturalASTNodes.TokenNode(name);
				node.addChild(nameNode);
				node.setValueToken(name);
			}
		}
		// The rest, such as parameters, becomes operands up to the next statement.
		operands(node, false);
		node.extendTo(last);
	}

	private void ifStatement(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		// IF NO RECORDS FOUND is a block of its own that ends with END-NOREC.
		if (is(0, "NO")) { //$NON-NLS-1$
			final NaturalASTNodes.BlockStatementNode noRecords = block(parent, keyword, EStatement.IF_NO_RECORDS);
			while (is(0, "NO") || is(0, "RECORDS") || is(0, "FOUND")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				next();
			}
			body(noRecords, keyword, "END-NOREC", EStatement.END_NOREC); //$NON-NLS-1$
			return;
		}
		final NaturalASTNodes.BlockStatementNode ifBlock = block(parent, keyword, EStatement.IF);
		// THEN is pushed so that the condition's operands stop before it.
		terminators.push(set("THEN")); //$NON-NLS-1$
		operands(ifBlock, false);
		terminators.pop();
		if (is(0, "THEN")) { //$NON-NLS-1$
			next();
		}
		// Reporting mode: one statement, then after ELSE one more statement in an ELSE block
		// nested inside the IF block.
		if (!structured) {
			parseStatement(ifBlock);
			if (is(0, "ELSE")) { //$NON-NLS-1$
				final NaturalToken elseToken = next();
				final NaturalASTNodes.BlockStatementNode elseBlock = block(ifBlock, elseToken, EStatement.IF);
				parseStatement(elseBlock);
				elseBlock.extendTo(last);
			}
			ifBlock.extendTo(last);
			return;
		}
		// Structured mode: statements up to ELSE or END-IF, then after ELSE up to END-IF in a
		// nested ELSE block. The end node goes to the IF block only when END-IF was found, and a
		// missing END-IF is reported against the IF keyword.
		NaturalToken found = parseBlock(ifBlock, set("ELSE", "END-IF"), keyword, "END-IF"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (found != null && up(found).equals("ELSE")) { //$NON-NLS-1$
			final NaturalToken elseToken = next();
			final NaturalASTNodes.BlockStatementNode elseBlock = block(ifBlock, elseToken, EStatement.IF);
			found = parseBlock(elseBlock, set("END-IF"), keyword, "END-IF"); //$NON-NLS-1$ //$NON-NLS-2$
			elseBlock.extendTo(last);
		}
		if (found != null) {
			endNode(ifBlock, EStatement.END_IF);
		}
		ifBlock.extendTo(last);
	}

	private void decide(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		// DECIDE FOR and DECIDE ON differ in block kind and in the header words skipped: VALUE and
		// OF are skipped only for DECIDE ON.
		final boolean decideFor = is(0, "FOR"); //$NON-NLS-1$
		final EStatement statement = decideFor ? EStatement.DECIDE_FOR : EStatement.DECIDE_ON;
		final NaturalASTNodes.BlockStatementNode decideBlock = block(parent, keyword, statement);
		while (is(0, "ON") || is(0, "FOR") || is(0, "FIRST") || is(0, "EVERY") || is(0, "CONDITION") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				|| (!decideFor && (is(0, "VALUE") || is(0, "OF")))) { //$NON-NLS-1$ //$NON-NLS-2$
			next();
		}
		final Set<String> branches = set("VALUE", "VALUES", "ANY", "ALL", "NONE", "WHEN", "END-DECIDE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		// The DECIDE ON operand, the value that is tested, is read up to the first branch word.
		terminators.push(branches);
		operands(decideBlock, false);
		terminators.pop();
		while (!atEnd()) {
			final NaturalToken token = peek();
			final String word = up(token);
			if (word.equals("END-DECIDE")) { //$NON-NLS-1$
				endNode(decideBlock, EStatement.END_DECIDE);
				break;
			}
			// Anything that is neither a branch word nor END-DECIDE means the DECIDE is not
			// closed, so the missing end is reported and reading stops.
			if (!isWord(token) || !branches.contains(word)) {
				error(EMsg.NAT_E_0002_Missing_end_of_block, keyword, decideBlock, "END-DECIDE"); //$NON-NLS-1$
				break;
			}
			next();
			NaturalToken branchToken = token;
			// For WHEN NONE, WHEN ANY and WHEN ALL, the second word is the branch token.
			if (word.equals("WHEN") && (is(0, "NONE") || is(0, "ANY") || is(0, "ALL"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				branchToken = next();
			}
			// Each branch is a child block of the same kind as the DECIDE.
			final NaturalASTNodes.BlockStatementNode branch = block(decideBlock, branchToken, statement);
			if (is(0, "VALUE") || is(0, "VALUES")) { //$NON-NLS-1$ //$NON-NLS-2$
				next();
			}
			terminators.push(branches);
			// Branch operands, the values or the condition, end at a branch word, and the branch's
			// statements run to the next branch word or END-DECIDE.
			operands(branch, false);
			terminators.pop();
			final NaturalToken found = parseBlock(branch, branches, keyword, "END-DECIDE"); //$NON-NLS-1$
			branch.extendTo(last);
			// null means the tokens ended or an outer block's end was met; the branch has already
			// reported END-DECIDE as missing.
			if (found == null) {
				break;
			}
		}
		decideBlock.extendTo(last);
	}

	private void loop(final NaturalASTNode parent, final EStatement statement, final String end,
			final EStatement endStatement) {
		final NaturalToken keyword = next();
		final NaturalASTNodes.BlockStatementNode loop = block(parent, keyword, statement);
		// Database loops look for their view first.
		if (statement == EStatement.READ || statement == EStatement.FIND || statement == EStatement.HISTOGRAM) {
			view(loop);
		}
		if (statement == EStatement.PARSE_XML || statement == EStatement.CALL_FILE || statement == EStatement.CALL_LOOP
				|| statement == EStatement.READ_RESULT_SET) {
			// the words that name the statement: XML, FILE, LOOP, RESULT SET (LOOP and SET start statements of their own)
			next();
			if (statement == EStatement.READ_RESULT_SET) {
				next();
			}
		}
		operands(loop, false);
		body(loop, keyword, end, endStatement);
	}

	/** Finds the view a database statement names and puts a view node for it. */
	private void view(final NaturalASTNode statement) {
		// Scans at most 12 tokens, stopping at a statement start, for a word defined as a view.
		// When one is found, that token and every token before it are consumed (ahead 3 consumes
		// four tokens) and a view node is added. Otherwise nothing is consumed, and operands reads
		// everything.
		for (int ahead = 0; peek(ahead) != null && ahead < 12 && !isStatementStart(peek(ahead)); ahead++) {
			final NaturalToken token = peek(ahead);
			if (!isWord(token)) {
				continue;
			}
			final NaturalASTNodes.SymbolBaseNode symbol = lookup(null, token.getImage());
			if (symbol instanceof INaturalASTSymbolViewNode) {
				while (ahead-- >= 0) {
					next();
				}
				token.setId(EToken.R_IDENTIFIER_REF);
				statement.addChild(new NaturalASTNodes.ViewNode(token, symbol));
				return;
			}
		}
	}

	private void repeat(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		final NaturalASTNodes.BlockStatementNode loop = block(parent, keyword, EStatement.REPEAT);
		// A leading UNTIL or WHILE becomes a condition clause in front of the body.
		if (is(0, "UNTIL") || is(0, "WHILE")) { //$NON-NLS-1$ //$NON-NLS-2$
			condition(loop);
		}
		if (!structured) {
			body(loop, keyword, "END-REPEAT", EStatement.END_REPEAT); //$NON-NLS-1$
			return;
		}
		// Structured mode: statements up to END-REPEAT or a trailing UNTIL or WHILE. A trailing
		// condition must be followed directly by END-REPEAT; otherwise the missing end is
		// reported.
		NaturalToken found = parseBlock(loop, set("END-REPEAT", "UNTIL", "WHILE"), keyword, "END-REPEAT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (found != null && !up(found).equals("END-REPEAT")) { //$NON-NLS-1$
			condition(loop);
			found = is(0, "END-REPEAT") ? peek() : null; //$NON-NLS-1$
			if (found == null) {
				error(EMsg.NAT_E_0002_Missing_end_of_block, keyword, loop, "END-REPEAT"); //$NON-NLS-1$
			}
		}
		if (found != null) {
			endNode(loop, EStatement.END_REPEAT);
		}
		loop.extendTo(last);
	}

	private void condition(final NaturalASTNodes.BlockStatementNode loop) {
		// Consumes UNTIL or WHILE and reads the condition into a clause node under the loop.
		final NaturalToken keyword = next();
		final NaturalASTNodes.SubClauseNode clause = new NaturalASTNodes.SubClauseNode(keyword);
		loop.addChild(clause);
		operands(clause, false);
		clause.extendTo(last);
	}

	private void at(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		EStatement statement = EStatement.OTHER;
		String end = null;
		EStatement endStatement = null;
		// The words after AT choose the block kind and its end word: START, END OF with DATA, FILE
		// or PAGE as the third word, TOP, or BREAK.
		if (is(0, "START")) { //$NON-NLS-1$
			statement = EStatement.AT_START_OF_DATA;
			end = "END-START"; //$NON-NLS-1$
			endStatement = EStatement.END_START;
		} else if (is(0, "END") && is(2, "DATA")) { //$NON-NLS-1$ //$NON-NLS-2$
			statement = EStatement.AT_END_OF_DATA;
			end = "END-ENDDATA"; //$NON-NLS-1$
			endStatement = EStatement.END_ENDDATA;
		} else if (is(0, "END") && is(2, "FILE")) { //$NON-NLS-1$ //$NON-NLS-2$
			statement = EStatement.AT_END_OF_FILE;
			end = "END-ENDFILE"; //$NON-NLS-1$
			endStatement = EStatement.END_ENDFILE;
		} else if (is(0, "END") && is(2, "PAGE")) { //$NON-NLS-1$ //$NON-NLS-2$
			statement = EStatement.AT_END_OF_PAGE;
			end = "END-ENDPAGE"; //$NON-NLS-1$
			endStatement = EStatement.END_ENDPAGE;
		} else if (is(0, "TOP")) { //$NON-NLS-1$
			statement = EStatement.AT_TOP_OF_PAGE;
			end = "END-TOPPAGE"; //$NON-NLS-1$
			endStatement = EStatement.END_TOPPAGE;
		} else if (is(0, "BREAK")) { //$NON-NLS-1$
			statement = EStatement.AT_BREAK;
			end = "END-BREAK"; //$NON-NLS-1$
			endStatement = EStatement.END_BREAK;
		}
		if (end == null) {
			// An unknown AT form is a syntax error at the next token, which is left unconsumed.
			error(EMsg.NAT_E_0001_Syntax_error, peek() != null ? peek() : keyword, parent,
					peek() != null ? peek().getImage() : keyword.getImage());
			return;
		}
		final NaturalASTNodes.BlockStatementNode block = block(parent, keyword, statement);
		// The header words are skipped in any order before the operands, such as a break field.
		while (is(0, "START") || is(0, "END") || is(0, "OF") || is(0, "DATA") || is(0, "PAGE") || is(0, "TOP") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				|| is(0, "BREAK") || is(0, "FILE")) { //$NON-NLS-1$ //$NON-NLS-2$
			next();
		}
		operands(block, false);
		body(block, keyword, end, endStatement);
	}

	private void define(final NaturalASTNode parent) {
		// DEFINE DATA goes to defineData; DEFINE forms other than SUBROUTINE and FUNCTION are
		// plain statements.
		if (is(1, "DATA")) { //$NON-NLS-1$
			defineData(parent);
			return;
		}
		if (!is(1, "SUBROUTINE") && !is(1, "FUNCTION")) { //$NON-NLS-1$ //$NON-NLS-2$
			simple(parent, EStatement.OTHER);
			return;
		}
		final NaturalToken keyword = next();
		final boolean function = is(0, "FUNCTION"); //$NON-NLS-1$
		next();
		final NaturalASTNodes.BlockStatementNode block = block(parent, keyword,
				function ? EStatement.DEFINE_FUNCTION : EStatement.DEFINE_SUBROUTINE);
		final NaturalToken name = peek();
		// The name becomes both the node's value and its position token.
		if (isWord(name) && !isStatementStart(name)) {
			next();
			name.setId(EToken.R_IDENTIFIER_REF);
			name.setTokenSetId(EToken.S_IDENTIFIER);
			block.setValueToken(name);
			// a subroutine or function is known by its name
			block.setTokenForPosition(name);
		}
		if (function) {
			operands(block, false);
			body(block, keyword, "END-FUNCTION", EStatement.END_FUNCTION); //$NON-NLS-1$
		} else {
			// In reporting mode a subroutine ends at RETURN or END-SUBROUTINE, whichever comes
			// first, and a missing end is reported as RETURN.
			if (structured) {
				body(block, keyword, "END-SUBROUTINE", EStatement.END_SUBROUTINE); //$NON-NLS-1$
			} else if (parseBlock(block, set("RETURN", "END-SUBROUTINE"), keyword, "RETURN") != null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				endNode(block, EStatement.END_SUBROUTINE);
			}
		}
		block.extendTo(last);
		// When this is the subroutine or function to terminate at, compared ignoring case, the
		// parse stops after it.
		final String stopAt = parser.getTerminateAtSubroutine();
		if (stopAt != null && name != null && stopAt.equalsIgnoreCase(name.getImage())) {
			stop = true;
		}
	}

	// DEFINE DATA

	private void defineData(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		statementKeyword(keyword);
		// Consumes DEFINE and DATA.
		next();
		final NaturalASTNodes.DefineDataNode node = new NaturalASTNodes.DefineDataNode(keyword);
		parent.addChild(node);
		NaturalASTNode section = null;
		// levels holds the open definitions, innermost on top; each section starts with none.
		final Deque<NaturalASTNodes.SymbolBaseNode> levels = new ArrayDeque<NaturalASTNodes.SymbolBaseNode>();
		while (!atEnd()) {
			final NaturalToken token = peek();
			final String word = up(token);
			if (word.equals("END-DEFINE")) { //$NON-NLS-1$
				next();
				statementKeyword(token);
				node.extendTo(token);
				// With the terminate switch on and optimization OFF, the whole parse stops after
				// END-DEFINE.
				if (parser.isTerminateAtEndDataDefinition()) {
					stop = true;
				}
				return;
			}
			if (isWord(token) && (word.equals("LOCAL") || word.equals("PARAMETER") || word.equals("GLOBAL") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| word.equals("INDEPENDENT") || word.equals("CONTEXT") || word.equals("OBJECT"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// A section word opens a new section, and the definitions that follow go into it.
				next();
				section = section(node, token, word);
				levels.clear();
				continue;
			}
			// A level number outside any section, and any other token, is a syntax error and is
			// consumed.
			if (token.getId() == EToken.T_NUMBER && section != null) {
				definition(section, levels);
				continue;
			}
			next();
			error(EMsg.NAT_E_0001_Syntax_error, token, node, token.getImage());
		}
		// Reached when the tokens run out; after a stop, no missing END-DEFINE is reported.
		if (!stop) {
			error(EMsg.NAT_E_0002_Missing_end_of_block, keyword, node, "END-DEFINE"); //$NON-NLS-1$
		}
	}

	private NaturalASTNode section(final NaturalASTNodes.DefineDataNode node, final NaturalToken keyword,
			final String word) {
		final NaturalASTNode section;
		// The data area type that USING asks the provider for: PDA for PARAMETER, GDA for GLOBAL,
		// LDA for all the others.
		ENaturalObjectType areaType = ENaturalObjectType.LDA;
		switch (word) {
		case "PARAMETER": //$NON-NLS-1$
			section = new NaturalASTNodes.ParameterNode(keyword);
			areaType = ENaturalObjectType.PDA;
			break;
		case "GLOBAL": //$NON-NLS-1$
			section = new NaturalASTNodes.GlobalNode(keyword);
			areaType = ENaturalObjectType.GDA;
			break;
		case "INDEPENDENT": //$NON-NLS-1$
			section = new NaturalASTNodes.IndependentNode(keyword);
			break;
		case "CONTEXT": //$NON-NLS-1$
			section = new NaturalASTNodes.ContextNode(keyword);
			break;
		default:
			section = new NaturalASTNodes.LocalNode(keyword);
			break;
		}
		node.addChild(section);
		// USING name adds an object node whose children are the data area's definitions.
		if (is(0, "USING")) { //$NON-NLS-1$
			final NaturalToken using = next();
			final NaturalToken name = peek();
			if (isWord(name)) {
				next();
				name.setId(EToken.R_OBJECT);
				name.setTokenSetId(EToken.S_IDENTIFIER);
				section.setValueToken(name);
				final NaturalASTNodes.ObjectNode object = new NaturalASTNodes.ObjectNode(using);
				object.setValueToken(name);
				section.addChild(object);
				dataArea(object, name, areaType);
				// GLOBAL USING name WITH block adds a global block node holding the block name.
				if (areaType == ENaturalObjectType.GDA && is(0, "WITH")) { //$NON-NLS-1$
					final NaturalToken with = next();
					final NaturalASTNodes.GlobalBlockNode globalBlock = new NaturalASTNodes.GlobalBlockNode(with);
					if (isWord(peek())) {
						globalBlock.setValueToken(next());
					}
					section.addChild(globalBlock);
				}
			}
		}
		section.extendTo(last);
		return section;
	}

	/** Reads the definitions of a data area named by USING into the object node. */
	private void dataArea(final NaturalASTNodes.ObjectNode object, final NaturalToken name,
			final ENaturalObjectType type) {
		final IObjectProvider provider = parser.getObjectProvider();
		final ISourceOptions area = provider == null ? null : provider.getSourceOptions(name.getImage(), type);
		if (area == null || area.getSource() == null) {
			if (provider != null) {
				error(EMsg.NAT_E_0011_Object_not_found, name, object, name.getImage());
			}
			return;
		}
		// The token stream, position, last token and data area flag are saved and restored at the
		// end, so the outer parse resumes after the USING name. stop is not restored, so an error
		// that stops the parse inside the area stops it outside too.
		final List<NaturalToken> savedTokens = tokens;
		final int savedPos = pos;
		final NaturalToken savedLast = last;
		final boolean savedInDataArea = inDataArea;
		tokens = new ArrayList<NaturalToken>();
		// The area is tokenized as ParmSrc at nested level 1, without its comments; its tokens are
		// not handed to the token listeners.
		for (NaturalToken token : parser.tokenize(new SourceDescription(ESrcType.ParmSrc, area.getSource(), name.getImage(), 1))) {
			if (!token.isComment()) {
				tokens.add(token);
			}
		}
		pos = 0;
		inDataArea = true;
		final Deque<NaturalASTNodes.SymbolBaseNode> levels = new ArrayDeque<NaturalASTNodes.SymbolBaseNode>();
		// Only numbered definitions are read, other tokens in front of them are skipped, and
		// END-DEFINE ends the area.
		while (!atEnd() && !is(0, "END-DEFINE")) { //$NON-NLS-1$
			if (peek().getId() == EToken.T_NUMBER) {
				definition(object, levels);
			} else {
				next();
			}
		}
		tokens = savedTokens;
		pos = savedPos;
		last = savedLast;
		inDataArea = savedInDataArea;
	}

	/** Reads one definition: level, name and what follows. */
	private void definition(final NaturalASTNode section, final Deque<NaturalASTNodes.SymbolBaseNode> levels) {
		final NaturalToken levelToken = next();
		int level;
		try {
			// A level that is not a plain number becomes 0, which is reported as invalid below.
			level = Integer.parseInt(levelToken.getImage());
		} catch (NumberFormatException e) {
			level = 0;
		}
		// Definitions at the same or a deeper level are closed: with 1 #G and 2 #A open, a new
		// level 2 closes #A and goes under #G.
		while (!levels.isEmpty() && levels.peek().getLevelNumber() >= level) {
			levels.pop();
		}
		// A level outside 1 to 99 is reported and dropped; a first level other than 1 is reported
		// but still added, directly under the section.
		if (level < 1 || level > 99 || (levels.isEmpty() && level != 1)) {
			error(EMsg.NAT_E_0005_Invalid_level, levelToken, section, levelToken.getImage());
			if (level < 1 || level > 99) {
				return;
			}
		}
		final NaturalASTNode parent = levels.isEmpty() ? section : levels.peek();
		// Below a view or a DDM group, definitions are DDM fields of the enclosing view.
		final boolean inView = parent instanceof NaturalASTNodes.SymbolViewNode
				|| parent instanceof NaturalASTNodes.SymbolDDMGroupNode;
		NaturalToken nameToken = peek();
		// A missing name is a syntax error, and the token in its place, if any, is consumed.
		if (!isWord(nameToken)) {
			if (nameToken != null) {
				next();
			}
			error(EMsg.NAT_E_0001_Syntax_error, nameToken != null ? nameToken : levelToken, section,
					nameToken != null ? nameToken.getImage() : levelToken.getImage());
			return;
		}
		next();
		// a map defines a field of a group or view by its qualified name, e.g. 1 #GRP.#CITY (A015)
		if (options.getNaturalObjectType() == ENaturalObjectType.MAP && isSpecial(peek(), ".") && adjacent(nameToken, peek()) //$NON-NLS-1$
				&& isWord(peek(1)) && adjacent(peek(), peek(1))) {
			next();
			final NaturalToken field = next();
			nameToken = new NaturalToken(field.getId(), field.getTokenSetId(), nameToken.getImage() + "." + field.getImage(), //$NON-NLS-1$
					nameToken.getOffset(), nameToken.getLine(), nameToken.getColumn(), nameToken.getSourceDescription());
		}
		final NaturalASTNodes.SymbolBaseNode node;
		// REDEFINE looks up its target now, so the target must be defined before it.
		if (up(nameToken).equals("REDEFINE")) { //$NON-NLS-1$
			final NaturalToken target = isWord(peek()) ? next() : nameToken;
			target.setId(EToken.R_IDENTIFIER_REF);
			node = new NaturalASTNodes.SymbolRedefineNode(levelToken, level, target.getImage(),
					lookup(null, target.getImage()));
			node.setValueToken(target);
		} else if (up(nameToken).equals("FILLER")) { //$NON-NLS-1$
			final NaturalToken size = peek();
			int bytes = 0;
			// FILLER needs a size such as 5X, which gives 5 bytes; anything else is an invalid
			// format and gives 0 bytes.
			if (size != null && size.getImage().matches("\\d+[Xx]")) { //$NON-NLS-1$
				next();
				bytes = Integer.parseInt(size.getImage().substring(0, size.getImage().length() - 1));
			} else {
				error(EMsg.NAT_E_0006_Invalid_format, size != null ? size : nameToken, section,
						size != null ? size.getImage() : ""); //$NON-NLS-1$
			}
			node = new NaturalASTNodes.SymbolFillerNode(levelToken, level, bytes);
		} else {
			// The name is retagged as an identifier, even when it is spelled like a keyword.
			nameToken.setId(EToken.R_IDENTIFIER_REF);
			nameToken.setTokenSetId(EToken.S_IDENTIFIER);
			nameToken.clearAttribute(EAF.KEYWORD);
			nameToken.setAttribute(EAF.IDENTIFIER);
			node = declaration(levelToken, level, nameToken, inView ? enclosingView(parent) : null, section);
			node.setValueToken(nameToken);
		}
		node.setTokenForPosition(nameToken);
		node.setInDataArea(inDataArea);
		// Done after declaration set the node's own dimensions, so the inherited ones go in front
		// of them.
		inheritDimensions(node, parent);
		parent.addChild(node);
		// Every ancestor that is a NaturalASTNode grows to the end of this definition, so DEFINE
		// DATA and its section span all their definitions.
		for (INode ancestor = parent; ancestor instanceof NaturalASTNode; ancestor = ancestor.getParent()) {
			((NaturalASTNode) ancestor).extendTo(last);
		}
		node.extendTo(last);
		// Pushed even for FILLER and REDEFINE, so the definitions below them nest under them; only
		// the others get a name in symbols.
		levels.push(node);
		if (!(node instanceof NaturalASTNodes.SymbolFillerNode) && !(node instanceof NaturalASTNodes.SymbolRedefineNode)) {
			register(node, levels);
		}
	}

	/** @return the view a definition below it lies in */
	private static INode enclosingView(final INode parent) {
		INode node = parent;
		// null when no view encloses the node.
		while (node != null && !(node instanceof NaturalASTNodes.SymbolViewNode)) {
			node = node.getParent();
		}
		return node;
	}

	/** Reads the DDM of a view through the object provider; null when it cannot be had. */
	private DDM ddm(final NaturalToken name, final NaturalASTNode section) {
		final IObjectProvider provider = parser.getObjectProvider();
		final ISourceOptions source = provider == null ? null
				: provider.getSourceOptions(name.getImage(), ENaturalObjectType.DDM);
		if (source == null || source.getSource() == null) {
			if (provider != null) {
				error(EMsg.NAT_E_0011_Object_not_found, name, section, name.getImage());
			}
			return null;
		}
		try {
			// The DDM text is split at \n or \r\n line ends and parsed; any exception is reported
			// as an invalid value, and null is returned.
			return DDMSourceManager.sourceToModel(source.getSource().split("\\r?\\n"), name.getImage()); //$NON-NLS-1$
		} catch (Exception e) {
			error(EMsg.NAT_E_0012_Invalid_value, name, section, name.getImage());
			return null;
		}
	}

	private static Field ddmField(final DDM ddm, final String name) {
		// Matches the name ignoring case; a null DDM or a null field list gives null.
		if (ddm != null && ddm.getFields() != null) {
			for (IField field : ddm.getFields()) {
				if (field instanceof Field && name.equalsIgnoreCase(((Field) field).getName())) {
					return (Field) field;
				}
			}
		}
		return null;
	}

	/**
	 * @param view the view the definition lies in, null outside views
	 */
	private NaturalASTNodes.SymbolBaseNode declaration(final NaturalToken levelToken, final int level,
			final NaturalToken nameToken, final INode view, final NaturalASTNode section) {
		final String name = nameToken.getImage();
		final boolean inView = view != null;
		final DDM ddm = ddms.get(view);
		// A C* name inside a view is a counter, and its field is looked up without the prefix:
		// C*PHONES looks up PHONES.
		final boolean counter = inView && name.regionMatches(true, 0, "C*", 0, 2); //$NON-NLS-1$
		final Field field = ddmField(ddm, counter ? name.substring(2) : name);
		// A DDM is known but has no such field: this is reported, and the definition is still
		// made.
		if (ddm != null && field == null) {
			error(EMsg.NAT_E_0008_Undefined_variable, nameToken, section, name);
		}
		// VIEW [OF] ddm makes a view node, and its DDM, if it can be read, is stored for the
		// fields below it.
		if (is(0, "VIEW")) { //$NON-NLS-1$
			next();
			if (is(0, "OF")) { //$NON-NLS-1$
				next();
			}
			final NaturalToken ddmName = isWord(peek()) ? next() : nameToken;
			ddmName.setId(EToken.R_OBJECT);
			final NaturalASTNodes.SymbolViewNode viewNode = new NaturalASTNodes.SymbolViewNode(levelToken, level, name,
					ddmName.getImage());
			final DDM viewDdm = ddm(ddmName, section);
			if (viewDdm != null) {
				ddms.put(viewNode, viewDdm);
			}
			return viewNode;
		}
		// HANDLE [OF] GUI gives a GUI handle and any other word an object handle, four bytes each;
		// dimensions may follow.
		if (is(0, "HANDLE")) { //$NON-NLS-1$
			next();
			if (is(0, "OF")) { //$NON-NLS-1$
				next();
			}
			final NaturalToken kind = isWord(peek()) ? next() : nameToken;
			final EFormat format = up(kind).equals("GUI") ? EFormat.GUI_HANDLE : EFormat.OBJECT_HANDLE; //$NON-NLS-1$
			final NaturalASTNodes.SymbolFieldNode handle = new NaturalASTNodes.SymbolFieldNode(levelToken, level, name,
					format, 4, 0, false);
			dimensionsAfter(handle, section);
			return handle;
		}
		if (counter) {
			// the counter of a multiple-value field or periodic group is a four-byte integer
			return new NaturalASTNodes.SymbolDDMFieldNode(levelToken, level, name, EFormat.INTEGER, 4, 0, field);
		}
		// Without parentheses: in a view, a group or periodic field becomes a DDM group and any
		// other name a DDM field with the DDM's format and length, or _NONE and 0 when the field
		// is unknown. Outside a view the definition is a group.
		if (!isSpecial(peek(), "(")) { //$NON-NLS-1$
			if (inView && field != null && (field.getType() == Field.TYPE_GROUP || field.getType() == Field.TYPE_PERIODIC)) {
				return new NaturalASTNodes.SymbolDDMGroupNode(levelToken, level, name, field);
			}
			if (inView) {
				return new NaturalASTNodes.SymbolDDMFieldNode(levelToken, level, name,
						field == null ? EFormat._NONE : EFormat.getFormat(String.valueOf(field.getFormat())),
						field == null ? 0 : field.getLength(), field == null ? 0 : field.getPrecision(), field);
			}
			return new NaturalASTNodes.SymbolGroupNode(levelToken, level, name);
		}
		final NaturalToken open = next();
		final StringBuilder spec = new StringBuilder();
		// Token images are joined with no blanks, so (N7.2/1:10) gives the text N7.2/1:10.
		while (!atEnd() && !isSpecial(peek(), ")")) { //$NON-NLS-1$
			spec.append(next().getImage());
		}
		if (isSpecial(peek(), ")")) { //$NON-NLS-1$
			next();
		} else {
			error(EMsg.NAT_E_0001_Syntax_error, open, section, open.getImage());
		}
		final String text = spec.toString();
		final int slash = text.indexOf('/');
		// A slash splits the format from the dimensions. Without one, text made only of digits, *,
		// :, commas, V and blanks is dimensions alone, as (1:5) in a view; any other text is
		// format alone.
		final String formatText = slash >= 0 ? text.substring(0, slash) : (text.matches("[\\d*:,V ]+") ? "" : text); //$NON-NLS-1$ //$NON-NLS-2$
		final String dimensionText = slash >= 0 ? text.substring(slash + 1) : (formatText.isEmpty() ? text : ""); //$NON-NLS-1$
		final ArrayDimensionDefinition dimensions = dimensions(dimensionText, open, section);
		final boolean dynamic = is(0, "DYNAMIC"); //$NON-NLS-1$
		if (dynamic) {
			next();
		}
		NaturalASTNodes.SymbolBaseNode node;
		// No format: a group outside views, a DDM group for a group, periodic or unknown field,
		// and otherwise a DDM field with the DDM's format.
		if (formatText.isEmpty()) {
			if (!inView) {
				node = new NaturalASTNodes.SymbolGroupNode(levelToken, level, name);
			} else if (field == null || field.getType() == Field.TYPE_GROUP || field.getType() == Field.TYPE_PERIODIC) {
				node = new NaturalASTNodes.SymbolDDMGroupNode(levelToken, level, name, field);
			} else {
				node = new NaturalASTNodes.SymbolDDMFieldNode(levelToken, level, name,
						EFormat.getFormat(String.valueOf(field.getFormat())), field.getLength(), field.getPrecision(), field);
			}
		} else {
			final Matcher matcher = FORMAT.matcher(formatText.trim());
			// A format that does not parse is reported and becomes _NONE.
			final EFormat format = matcher.matches() ? EFormat.getFormat(matcher.group(1)) : EFormat._NONE;
			if (format == EFormat._NONE) {
				error(EMsg.NAT_E_0006_Invalid_format, open, section, formatText);
			}
			// The length comes from the written digits, or else from defaultLength, and the
			// decimals from the third group: N7.2 gives 7 and 2.
			final long length = matcher.matches() && !matcher.group(2).isEmpty() ? Long.parseLong(matcher.group(2))
					: defaultLength(format);
			final int lengthAfterDC = matcher.matches() && matcher.group(3) != null ? Integer.parseInt(matcher.group(3))
					: 0;
			// A zero length is reported where EFormat.hasExternalLength holds for the format,
			// unless DYNAMIC follows.
			if (EFormat.hasExternalLength(format) && length == 0 && !dynamic) {
				error(EMsg.NAT_E_0006_Invalid_format, open, section, formatText);
			}
			// CONST is only looked at here; attributes then consumes it together with its value.
			final boolean constant = is(0, "CONST"); //$NON-NLS-1$
			// In a view the written format wins over the DDM's; outside a view, CONST decides
			// between a constant node and a field node.
			if (inView) {
				node = new NaturalASTNodes.SymbolDDMFieldNode(levelToken, level, name, format, length, lengthAfterDC, field);
			} else if (constant) {
				node = new NaturalASTNodes.SymbolConstNode(levelToken, level, name, format, length, lengthAfterDC,
						dynamic);
			} else {
				node = new NaturalASTNodes.SymbolFieldNode(levelToken, level, name, format, length, lengthAfterDC,
						dynamic);
			}
		}
		node.setDimensions(dimensions);
		attributes(section);
		return node;
	}

	private void dimensionsAfter(final NaturalASTNodes.SymbolBaseNode node, final NaturalASTNode section) {
		if (isSpecial(peek(), "(")) { //$NON-NLS-1$
			final NaturalToken open = next();
			final StringBuilder spec = new StringBuilder();
			while (!atEnd() && !isSpecial(peek(), ")")) { //$NON-NLS-1$
				spec.append(next().getImage());
			}
			if (!atEnd()) {
				next();
			}
			// Slashes are dropped, so (/1:3) gives the dimension 1:3; a missing ) is not reported
			// here.
			node.setDimensions(dimensions(spec.toString().replace("/", ""), open, section)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Skips what may follow a definition: OPTIONAL, BY VALUE, INIT or CONST values, EM and the like. */
	private void attributes(final NaturalASTNode section) {
		while (!atEnd()) {
			// Stops at the first token none of the branches knows, such as the next level number
			// or END-DEFINE.
			if (is(0, "OPTIONAL") || is(0, "BY") || is(0, "VALUE") || is(0, "RESULT") || is(0, "DYNAMIC")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				next();
			} else if (is(0, "INIT") || is(0, "CONST")) { //$NON-NLS-1$ //$NON-NLS-2$
				next();
				// INIT and CONST values are skipped: <...> lists, parenthesized parts, ALL, FULL,
				// LENGTH and a number followed by V. An unclosed < is a syntax error that ends the
				// skipping.
				while (!atEnd() && (isSpecial(peek(), "<") || isSpecial(peek(), "(") || is(0, "ALL") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| is(0, "FULL") || is(0, "LENGTH") || peek().getId() == EToken.T_NUMBER && is(1, "V"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (isSpecial(peek(), "(")) { //$NON-NLS-1$
						skipParentheses();
					} else if (isSpecial(peek(), "<")) { //$NON-NLS-1$
						final NaturalToken open = next();
						while (!atEnd() && !isSpecial(peek(), ">")) { //$NON-NLS-1$
							next();
						}
						if (atEnd()) {
							error(EMsg.NAT_E_0001_Syntax_error, open, section, open.getImage());
							return;
						}
						next();
					} else {
						next();
					}
				}
			} else if (isSpecial(peek(), "(") && isWord(peek(1)) && isSpecial(peek(2), "=")) { //$NON-NLS-1$ //$NON-NLS-2$
				skipParentheses();
			} else {
				return;
			}
		}
	}

	private void skipParentheses() {
		// The first token must be the ( the caller saw; depth counts the nesting, so (A=(1) B) is
		// consumed through its last ).
		int depth = 0;
		do {
			final NaturalToken token = next();
			if (isSpecial(token, "(")) { //$NON-NLS-1$
				depth++;
			} else if (isSpecial(token, ")")) { //$NON-NLS-1$
				depth--;
			}
		} while (depth > 0 && !atEnd());
	}

	private static long defaultLength(final EFormat format) {
		// Formats that may omit the length: DATE and the handles take 4, TIME 7, LOGICAL 1 and
		// CONTROL 2; 0 means the length must be written.
		switch (format) {
		case DATE:
		case GUI_HANDLE:
		case OBJECT_HANDLE:
			return 4;
		case TIME:
			return 7;
		case LOGICAL:
			return 1;
		case CONTROL:
			return 2;
		default:
			return 0;
		}
	}

	/** Reads bounds such as 1:10,*:5 or 10 into dimensions. */
	private ArrayDimensionDefinition dimensions(final String text, final NaturalToken at,
			final NaturalASTNode section) {
		final ArrayDimensionDefinition dimensions = new ArrayDimensionDefinition();
		// Blank text means no dimensions.
		if (text.trim().isEmpty()) {
			return dimensions;
		}
		for (String bound : text.split(",")) { //$NON-NLS-1$
			final String[] parts = bound.trim().split(":"); //$NON-NLS-1$
			// A bound without : has lower bound 1, so 10 gives 1:10. * is stored as 0 with its
			// flag set, and V as the upper bound marks a variable bound: 1:10,*:5 gives (1, 10)
			// and (0 flagged, 5).
			final String lower = parts.length > 1 ? parts[0].trim() : "1"; //$NON-NLS-1$
			final String upper = parts[parts.length - 1].trim();
			// A bad bound is reported, and the bounds read so far are kept.
			if (!lower.matches("\\d+|\\*") || !upper.matches("\\d+|\\*|V")) { //$NON-NLS-1$ //$NON-NLS-2$
				error(EMsg.NAT_E_0006_Invalid_format, at, section, text);
				return dimensions;
			}
			final boolean lowerX = "*".equals(lower); //$NON-NLS-1$
			final boolean upperX = "*".equals(upper); //$NON-NLS-1$
			final boolean variable = "V".equals(upper); //$NON-NLS-1$
			dimensions.add(new Dimension(lowerX ? 0 : Integer.parseInt(lower),
					upperX || variable ? 0 : Integer.parseInt(upper), lowerX, upperX, false, variable));
		}
		return dimensions;
	}

	/** Puts the dimensions of the enclosing groups in front of those of the node. */
	private static void inheritDimensions(final NaturalASTNodes.SymbolBaseNode node, final NaturalASTNode parent) {
		// Sections and REDEFINE nodes pass on nothing. A group's dimensions already include those
		// of its own ancestors, so one level is enough: a group (1:3) with a child (1:2) gives the
		// child two dimensions.
		if (!(parent instanceof NaturalASTNodes.SymbolBaseNode) || parent instanceof NaturalASTNodes.SymbolRedefineNode) {
			return;
		}
		final List<IDimension> inherited = ((NaturalASTNodes.SymbolBaseNode) parent).getArrayDimensionDefinition()
				.getDimensionList();
		if (inherited.isEmpty()) {
			return;
		}
		final ArrayDimensionDefinition dimensions = new ArrayDimensionDefinition();
		for (IDimension dimension : inherited) {
			// Inherited Dimension objects are passed through inherit before they are added.
			dimensions.add(dimension instanceof Dimension ? ((Dimension) dimension).inherit() : dimension);
		}
		for (IDimension dimension : node.getArrayDimensionDefinition().getDimensionList()) {
			dimensions.add(dimension);
		}
		node.setDimensions(dimensions);
	}

	private void register(final NaturalASTNodes.SymbolBaseNode node,
			final Deque<NaturalASTNodes.SymbolBaseNode> levels) {
		// Names are keyed in upper case.
		final String name = node.getSymbol().toUpperCase();
		final List<NaturalASTNodes.SymbolBaseNode> defined = symbols.get(name);
		if (defined == null) {
			symbols.put(name, new ArrayList<NaturalASTNodes.SymbolBaseNode>(Collections.singletonList(node)));
		} else {
			// Only two level-1 definitions outside data areas clash. The duplicate is still added
			// after the first one, which lookup keeps returning.
			if (node.getLevelNumber() == 1 && !node.isInDataArea()) {
				for (NaturalASTNodes.SymbolBaseNode other : defined) {
					if (other.getLevelNumber() == 1 && !other.isInDataArea()) {
						error(EMsg.NAT_E_0007_Duplicate_definition, (NaturalToken) node.getTokenForPosition(), node,
								node.getSymbol());
						break;
					}
				}
			}
			defined.add(node);
		}
		// Each open enclosing definition adds a qualified key as well: 1 #G, 2 #H, 3 #X adds #X,
		// #H.#X and #G.#X. The first definition under a qualified key keeps it.
		for (NaturalASTNodes.SymbolBaseNode group : levels) {
			if (group != node) {
				final String qualified = group.getSymbol().toUpperCase() + "." + name; //$NON-NLS-1$
				if (!symbols.containsKey(qualified)) {
					symbols.put(qualified, new ArrayList<NaturalASTNodes.SymbolBaseNode>(Collections.singletonList(node)));
				}
			}
		}
	}

	private NaturalASTNodes.SymbolBaseNode lookup(final String qualifier, final String name) {
		// Without a qualifier the key is the bare name, so an unqualified lookup finds the first
		// definition of that name at any level.
		final String key = (qualifier == null ? "" : qualifier.toUpperCase() + ".") + name.toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
		final List<NaturalASTNodes.SymbolBaseNode> found = symbols.get(key);
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	// operands

	/**
	 * Reads the operands of a statement up to the next statement or block end.
	 *
	 * @param io whether the statement writes or reads a screen, where positions such as 5X, 10T
	 *        and / and session parameters stand between the operands
	 */
	private void operands(final NaturalASTNode statement, final boolean io) {
		NaturalASTNode lastOperand = null;
		while (!atEnd()) {
			final int children = statement.getChildren().size();
			final NaturalToken token = peek();
			// Operands end at a statement start, an enclosing end word, a label, or a word
			// followed by :=, which starts an assignment statement.
			if (isStatementStart(token) || isTerminator(token) || isLabel()
					|| (isWord(token) && isSpecial(peek(1), ":="))) { //$NON-NLS-1$
				return;
			}
			final EToken id = token.getId();
			if (id == EToken.T_SPECIAL) {
				// Session parameters right after an operand, with nothing in between, attach to
				// that operand, as in #A (AD=O); lastOperand tracks this.
				if (isSpecial(token, "(") && isSessionParameters()) { //$NON-NLS-1$
					// parameters right after an operand belong to it, others to the statement
					sessionParameters(lastOperand != null ? lastOperand : statement);
					if (lastOperand != null) {
						lastOperand.extendTo(last);
					}
				} else if (io && isSpecial(token, "/")) { //$NON-NLS-1$
					next();
					statement.addChild(new NaturalASTNodes.PositioningNode(token, EPositioningType.SLASH, 1));
				} else {
					// Other special tokens, such as operators and commas, are consumed without
					// nodes.
					next();
				}
			} else if (id == EToken.T_NUMBER) {
				final Matcher positioning = POSITIONING.matcher(token.getImage());
				// 5X and 10T are positioning in io statements, and 3/ with the slash adjacent is a
				// slash positioning of 3.
				if (io && positioning.matches()) {
					next();
					statement.addChild(new NaturalASTNodes.PositioningNode(token,
							Character.toUpperCase(positioning.group(2).charAt(0)) == 'X' ? EPositioningType.nX
									: EPositioningType.nT,
							Integer.parseInt(positioning.group(1))));
				} else if (io && isSpecial(peek(1), "/") && adjacent(token, peek(1))) { //$NON-NLS-1$
					next();
					next();
					statement.addChild(new NaturalASTNodes.PositioningNode(token, EPositioningType.SLASH,
							Integer.parseInt(token.getImage().replaceAll("\\D.*", "")))); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					constant(statement, io);
				}
			} else if (token.getTokenSetId() == EToken.S_CONSTANT) {
				constant(statement, io);
			} else if (id == EToken.T_SYSTEM_VARIABLE || token.hasAttribute(EAF.SYSTEM_VARIABLE)) {
				next();
				final ESystemVariable variable = ESystemVariable
						.getESystemVariable(token.getImage().toLowerCase());
				final NaturalASTNodes.OperandNode operand = new NaturalASTNodes.OperandNode(token);
				operand.setReference(new NaturalASTNodes.SystemVariableReferenceNode(token,
						variable != null ? variable.getFmtLen().getFormat() : EFormat._NONE,
						variable != null ? variable.getFmtLen().getLength() : 0));
				statement.addChild(operand);
				if (isSpecial(peek(), "(") && isWord(peek(1)) && isSpecial(peek(2), ".")) { //$NON-NLS-1$ //$NON-NLS-2$
					skipParentheses();
				}
			} else if (isWord(token)) {
				// A word with a dot directly after it and no word directly after the dot, such as
				// R1., is a label reference and is consumed without a node.
				if (isSpecial(peek(1), ".") && adjacent(token, peek(1)) && !(isWord(peek(2)) && adjacent(peek(1), peek(2)))) { //$NON-NLS-1$
					next();
					next();
				} else if (isKeyword(token) && lookup(null, token.getImage()) == null) {
					next();
				} else {
					// In READ, FIND and HISTOGRAM, a name right after WITH, BY, AND or OR is
					// marked as a descriptor.
					final boolean descriptor = ("READ".equals(currentStatement) || "FIND".equals(currentStatement) //$NON-NLS-1$ //$NON-NLS-2$
							|| "HISTOGRAM".equals(currentStatement)) && last != null //$NON-NLS-1$
							&& Arrays.asList("WITH", "BY", "AND", "OR").contains(up(last)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					final NaturalASTNodes.OperandNode operand = identifier();
					operand.setDescriptor(descriptor);
					statement.addChild(operand);
				}
			} else {
				next();
			}
			final List<INode> added = statement.getChildren();
			// A new operand becomes lastOperand; anything else added, or a token other than (,
			// clears it.
			if (added.size() > children && added.get(added.size() - 1) instanceof NaturalASTNodes.OperandNode) {
				lastOperand = (NaturalASTNode) added.get(added.size() - 1);
			} else if (added.size() > children || !isSpecial(token, "(")) { //$NON-NLS-1$
				lastOperand = null;
			}
		}
	}

	/** @return whether ( starts session parameters such as (AD=I CD=RE) */
	private boolean isSessionParameters() {
		// Needs (, a two-letter word and =, and the word must name a known ESessionParameter:
		// (AD=I) qualifies, while (#I) and an unknown two-letter name do not.
		if (!isWord(peek(1)) || !isSpecial(peek(2), "=") || !peek(1).getImage().matches("[A-Za-z]{2}")) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		try {
			return ESessionParameter.valueOf(peek(1).upper()) != ESessionParameter._UNKNOWN;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private void sessionParameters(final NaturalASTNode statement) {
		final NaturalToken open = next();
		final NaturalASTNodes.SessionParameterRootNode root = new NaturalASTNodes.SessionParameterRootNode(open);
		statement.addChild(root);
		while (!atEnd() && !isSpecial(peek(), ")")) { //$NON-NLS-1$
			final NaturalToken name = next();
			// Tokens that are not a word followed by = are skipped.
			if (!isWord(name) || !isSpecial(peek(), "=")) { //$NON-NLS-1$
				continue;
			}
			ESessionParameter type;
			try {
				// Unknown names still get a node, typed _UNKNOWN.
				type = ESessionParameter.valueOf(name.upper());
			} catch (IllegalArgumentException e) {
				type = ESessionParameter._UNKNOWN;
			}
			final NaturalASTNodes.SessionParameterNode parameter = new NaturalASTNodes.SessionParameterNode(name, type);
			root.addChild(parameter);
			next();
			final NaturalToken first = peek();
			final StringBuilder value = new StringBuilder();
			NaturalToken previous = null;
			// The value is the run of tokens with no gap after =, with constants unquoted, so in
			// (AD=IO CD=RE) the blank ends the value of AD.
			while (!atEnd() && !isSpecial(peek(), ")") && (previous == null || adjacent(previous, peek()))) { //$NON-NLS-1$
				previous = next();
				value.append(previous.getTokenSetId() == EToken.S_CONSTANT ? unquote(previous.getImage())
						: previous.getImage());
			}
			if (first != null && previous != null) {
				final NaturalASTNodes.SessionParameterValueNode valueNode = new NaturalASTNodes.SessionParameterValueNode(
						first, value.toString());
				valueNode.extendTo(previous);
				parameter.addChild(valueNode);
			}
			parameter.extendTo(last);
		}
		// The closing ) is consumed if it is there.
		if (!atEnd()) {
			next();
		}
		root.extendTo(last);
	}

	private void constant(final NaturalASTNode statement, final boolean io) {
		final NaturalToken token = next();
		final String image = token.getImage();
		EFormat format = EFormat.ALPHA;
		long length = 0;
		int lengthAfterDC = 0;
		switch (token.getId()) {
		case T_NUMBER:
			format = EFormat.NUMERIC;
			// For numbers, the length counts the digits before the separator (. or ,) and the
			// decimals count those after it: -123.45 gives 3 and 2, and 17 gives 2 and 0.
			final String digits = image.replaceAll("[^0-9.,]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			final int separator = Math.max(digits.indexOf('.'), digits.indexOf(','));
			length = separator >= 0 ? separator : digits.length();
			lengthAfterDC = separator >= 0 ? digits.length() - separator - 1 : 0;
			break;
		case T_LOGICAL:
			format = EFormat.LOGICAL;
			length = 1;
			break;
		case T_DATE:
			format = EFormat.DATE;
			length = 4;
			break;
		case T_TIME:
		case T_EXTENDED_DATE_TIME:
			format = EFormat.TIME;
			length = 7;
			break;
		case T_HEX_STRING:
			format = EFormat.BINARY;
			// Hex strings count two digits per byte; unicode and alpha strings count their
			// unquoted characters, with a doubled quote counted once.
			length = unquote(image).length() / 2;
			break;
		case T_UNICODE_STRING:
			format = EFormat.UNICODE;
			length = unquote(image).length();
			break;
		default:
			length = unquote(image).length();
			break;
		}
		int repetition = 0;
		// In io statements, 'X'(5) repeats a string: the count 5 is read, and the reference spans
		// the parentheses.
		if (io && token.getId() == EToken.T_STRING && isSpecial(peek(), "(") && peek(1) != null //$NON-NLS-1$
				&& peek(1).getId() == EToken.T_NUMBER && isSpecial(peek(2), ")")) { //$NON-NLS-1$
			next();
			repetition = Integer.parseInt(next().getImage().replaceAll("\\D", "")); //$NON-NLS-1$ //$NON-NLS-2$
			next();
		}
		final IConstValue value = constValue(token, repetition);
		final NaturalASTNodes.OperandNode operand = new NaturalASTNodes.OperandNode(token);
		final NaturalASTNodes.SimpleConstantReferenceNode reference = new NaturalASTNodes.SimpleConstantReferenceNode(
				token, value, format, length, lengthAfterDC, repetition > 0);
		reference.extendTo(last);
		operand.setReference(reference);
		statement.addChild(operand);
	}

	private static IConstValue constValue(final NaturalToken token, final int repetition) {
		// Non-strings keep only their token; strings get their unquoted text, and a repeated
		// string its count as well.
		final String text = unquote(token.getImage());
		if (token.getId() != EToken.T_STRING) {
			return new IConstValue() {
				@Override
				public ITokenForEditor getToken() {
					return token;
				}
			};
		}
		if (repetition > 0) {
			return new IConstRepetitionString() {
				@Override
				public ITokenForEditor getToken() {
					return token;
				}

				@Override
				public String getValue() {
					return text;
				}

				@Override
				public int getRepetition() {
					return repetition;
				}
			};
		}
		return new IConstString() {
			@Override
			public ITokenForEditor getToken() {
				return token;
			}

			@Override
			public String getValue() {
				return text;
			}
		};
	}

	/** Reads a variable reference: [qualifier.]name[(indices)]. */
	private NaturalASTNodes.OperandNode identifier() {
		final NaturalToken first = next();
		NaturalToken nameToken = first;
		String qualifier = null;
		// #G.#A with no gaps reads as qualifier #G and name #A, looked up under the key #G.#A that
		// register made.
		if (isSpecial(peek(), ".") && adjacent(first, peek()) && isWord(peek(1)) && adjacent(peek(), peek(1))) { //$NON-NLS-1$
			qualifier = first.getImage();
			next();
			nameToken = next();
		}
		final NaturalASTNodes.SymbolBaseNode symbol = lookup(qualifier, nameToken.getImage());
		// Both tokens are retagged as identifier references with KEYWORD dropped, so names spelled
		// like keywords show as variables.
		for (NaturalToken token : new NaturalToken[] { first, nameToken }) {
			token.setId(EToken.R_IDENTIFIER_REF);
			token.setTokenSetId(EToken.S_IDENTIFIER);
			token.clearAttribute(EAF.KEYWORD);
			token.setAttribute(EAF.IDENTIFIER);
		}
		final NaturalASTNodes.OperandNode operand = new NaturalASTNodes.OperandNode(first);
		final NaturalASTNodes.IdentifierReferenceNode reference = new NaturalASTNodes.IdentifierReferenceNode(nameToken,
				nameToken.getImage(), symbol);
		if (qualifier != null) {
			operand.setQualifierReference(
					new NaturalASTNodes.IdentifierReferenceNode(first, qualifier, lookup(null, qualifier)));
		}
		// Parentheses are indices unless they hold session parameters or a label reference such as
		// (R1.).
		if (isSpecial(peek(), "(") && !isSessionParameters() && !(isWord(peek(1)) && isSpecial(peek(2), "."))) { //$NON-NLS-1$ //$NON-NLS-2$
			indices(reference);
		}
		operand.setReference(reference);
		final String name = nameToken.getImage();
		// In structured mode an undefined name is reported when it starts with #, or when it
		// starts with + and an AIV provider exists that does not know it; other undefined names
		// are not reported.
		final boolean undefinedAiv = name.startsWith("+") && parser.getAivProvider() != null //$NON-NLS-1$
				&& parser.getAivProvider().getAivField(name) == null;
		if (symbol == null && structured && (name.startsWith("#") || undefinedAiv)) { //$NON-NLS-1$
			error(EMsg.NAT_E_0008_Undefined_variable, nameToken, operand, name);
		}
		return operand;
	}

	/** Reads the indices of a reference: (1), (#I), (1:5), (*), (#I + 1). */
	private void indices(final NaturalASTNodes.IdentifierReferenceNode reference) {
		final NaturalToken open = next();
		final NaturalASTNodes.ArrayIndicesNode indicesNode = new NaturalASTNodes.ArrayIndicesNode(open);
		final ArrayIndices indices = new ArrayIndices();
		// Each comma-separated index is read token by token up to , or ), and : switches to the
		// upper bound.
		while (!atEnd() && !isSpecial(peek(), ")")) { //$NON-NLS-1$
			final List<NaturalASTNodes.OperandNode> lower = new ArrayList<NaturalASTNodes.OperandNode>();
			final StringBuilder lowerText = new StringBuilder();
			final StringBuilder upperText = new StringBuilder();
			boolean range = false;
			boolean plus = false;
			while (!atEnd() && !isSpecial(peek(), ")") && !isSpecial(peek(), ",")) { //$NON-NLS-1$ //$NON-NLS-2$
				final NaturalToken token = peek();
				final StringBuilder text = range ? upperText : lowerText;
				if (isSpecial(token, ":")) { //$NON-NLS-1$
					next();
					range = true;
				} else if (token.getId() == EToken.T_NUMBER) {
					// Numbers and names become operand nodes in the indices node; in the lower
					// bound they are also collected for an addition.
					constant(indicesNode, false);
					text.append(token.getImage());
					if (!range) {
						lower.add((NaturalASTNodes.OperandNode) indicesNode.getChildren().get(indicesNode.getChildren().size() - 1));
					}
				} else if (isWord(token)) {
					final NaturalASTNodes.OperandNode operand = identifier();
					indicesNode.addChild(operand);
					text.append(operand.toSource(true));
					if (!range) {
						lower.add(operand);
					}
				} else {
					next();
					plus |= !range && isSpecial(token, "+"); //$NON-NLS-1$
					text.append(token.getImage());
				}
			}
			final String lowerBound = lowerText.toString();
			// Without :, lower and upper bound are the same text: (5) gives 5 and 5.
			final String upperBound = range ? upperText.toString() : lowerBound;
			final IDimensionReference.NaturalAdditionExpression addition = plus && lower.size() == 2
					? new IDimensionReference.NaturalAdditionExpression(lower.get(0), lower.get(1))
					: null;
			indices.add(Dimension.reference(lowerBound, upperBound, lower.isEmpty() ? null : lower.get(0), addition));
			if (isSpecial(peek(), ",")) { //$NON-NLS-1$
				next();
			}
		}
		// The closing ) is consumed if it is there.
		if (!atEnd()) {
			next();
		}
		indicesNode.extendTo(last);
		reference.addChild(indicesNode);
		reference.setIndices(indices);
		reference.extendTo(last);
	}

	// processing rules of maps

	/**
	 * Reads a rule of a map: RULEVAR with type letter (I, F, A), two digit rank and field name,
	 * an INCDIR line (for an inline rule its field name), then the statements of the rule up to the next
	 * rule or END.
	 */
	private void rulevar(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		statementKeyword(keyword);
		final NaturalToken head = peek();
		EMapRuleType type = EMapRuleType.INLINE_RULE;
		int rank = 0;
		String field = ""; //$NON-NLS-1$
		// The head gives the rule kind, a two-digit rank and the field: a head F05#NAME gives a
		// free rule, rank 5 and field #NAME. Letters other than F and A keep an inline rule.
		if (isWord(head) && head.getImage().length() >= 3 && Character.isDigit(head.getImage().charAt(1))
				&& Character.isDigit(head.getImage().charAt(2))) {
			next();
			final char letter = Character.toUpperCase(head.getImage().charAt(0));
			type = letter == 'F' ? EMapRuleType.FREE_RULE : letter == 'A' ? EMapRuleType.AUTOMATIC_RULE : type;
			rank = Integer.parseInt(head.getImage().substring(1, 3));
			field = head.getImage().substring(3);
			// the field name may follow apart (*PF-KEY) or be qualified (EMPLOYEES.CITY)
			for (NaturalToken previous = head; peek() != null && adjacent(previous, peek());) {
				previous = next();
				field += previous.getImage();
			}
		} else {
			error(EMsg.NAT_E_0001_Syntax_error, head != null ? head : keyword, parent,
					head != null ? head.getImage() : keyword.getImage());
		}
		String ruleName = null;
		String ddmName = null;
		if (is(0, "INCDIR")) { //$NON-NLS-1$
			next();
			final StringBuilder name = new StringBuilder();
			NaturalToken previous = null;
			// INCDIR is followed by a gapless run of tokens that forms the rule name; for an
			// automatic rule, the part before the first dot, when the dot is not first, is the DDM
			// name.
			while (!atEnd() && (previous == null || adjacent(previous, peek()))) {
				previous = next();
				name.append(previous.getImage());
			}
			ruleName = name.toString();
			final int dot = ruleName.indexOf('.');
			if (type == EMapRuleType.AUTOMATIC_RULE && dot > 0) {
				ddmName = ruleName.substring(0, dot);
			}
		}
		final NaturalASTNodes.StatementRulevarNode node = new NaturalASTNodes.StatementRulevarNode(keyword, type, rank,
				ruleName, field, ddmName);
		parent.addChild(node);
		// The rule's statements run up to the next RULEVAR or END; when nothing follows, there is
		// no text node.
		if (peek() != null && !is(0, "RULEVAR") && !is(0, "END")) { //$NON-NLS-1$ //$NON-NLS-2$
			final NaturalASTNodes.RuleTextNode text = new NaturalASTNodes.RuleTextNode(peek());
			node.setRuleTextNode(text);
			parseBlock(text, set("RULEVAR", "END"), null, null); //$NON-NLS-1$ //$NON-NLS-2$
			text.extendTo(last);
		}
		node.extendTo(last);
	}

	// SET KEY

	private void setKey(final NaturalASTNode parent) {
		final NaturalToken keyword = next();
		statementKeyword(keyword);
		// Consumes SET and KEY.
		next();
		final NaturalASTNodes.StatementSetKeyNode node = new NaturalASTNodes.StatementSetKeyNode(keyword);
		parent.addChild(node);
		while (!atEnd() && !isStatementStart(peek()) && !isTerminator(peek())) {
			final NaturalToken token = next();
			final ENaturalKey key = ENaturalKey
					.fromName(token.getImage());
			// Tokens that name no known key are skipped.
			if (key == ENaturalKey._NONE) {
				continue;
			}
			boolean disabled = false;
			NaturalASTNodes.OperandNode name = null;
			GUIElementDesc element = null;
			// The parts of one key: OFF disables it, NAMED with a constant names it, and ( holds a
			// GUI element. Other constants only become operand nodes, and ON and = are consumed.
			while (!atEnd() && (isSpecial(peek(), "=") || is(0, "OFF") || is(0, "ON") || is(0, "NAMED") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					|| peek().getTokenSetId() == EToken.S_CONSTANT || isSpecial(peek(), "("))) { //$NON-NLS-1$
				final NaturalToken part = peek();
				if (isSpecial(part, "(")) { //$NON-NLS-1$
					element = guiElement(node);
				} else if (is(0, "OFF")) { //$NON-NLS-1$
					disabled = true;
					next();
				} else if (is(0, "NAMED")) { //$NON-NLS-1$
					next();
					if (peek() != null && peek().getTokenSetId() == EToken.S_CONSTANT) {
						constant(node, false);
						name = (NaturalASTNodes.OperandNode) node.getChildren().get(node.getChildren().size() - 1);
					}
				} else if (part.getTokenSetId() == EToken.S_CONSTANT) {
					constant(node, false);
				} else {
					next();
				}
			}
			// One entry per key name, even when the key has no parts.
			node.addKey(new NaturalKey(key, disabled, name, element));
		}
		node.extendTo(last);
	}

	/**
	 * Reads the GUI element of a key: (PB=line/column/height/width) for a push button or
	 * (BM=file,line/column[/height/width]) for a bitmap.
	 *
	 * @return the element, or null when the parentheses hold none
	 */
	private GUIElementDesc guiElement(final NaturalASTNode node) {
		final NaturalToken open = next();
		final NaturalToken kind = peek();
		GUIElementDesc element = null;
		// Only PB= and BM= give an element; any other content is skipped up to ) and null is
		// returned.
		if ((is(0, "PB") || is(0, "BM")) && isSpecial(peek(1), "=")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			next();
			next();
			NaturalASTNodes.OperandNode fileName = null;
			// A bitmap's file name, an identifier or a constant, comes first unless a number does.
			if (up(kind).equals("BM") && !(peek() != null && peek().getId() == EToken.T_NUMBER)) { //$NON-NLS-1$
				final int children = node.getChildren().size();
				if (isWord(peek())) {
					node.addChild(identifier());
				} else {
					constant(node, false);
				}
				if (node.getChildren().size() > children) {
					fileName = (NaturalASTNodes.OperandNode) node.getChildren().get(children);
				}
				if (isSpecial(peek(), ",")) { //$NON-NLS-1$
					next();
				}
			}
			final int[] numbers = new int[4];
			// Up to four numbers separated by /, with non-digits stripped; missing numbers stay 0,
			// so BM='F',2/3 gives 2, 3, 0 and 0.
			for (int i = 0; i < numbers.length && peek() != null && peek().getId() == EToken.T_NUMBER; i++) {
				numbers[i] = Integer.parseInt(next().getImage().replaceAll("\\D", "")); //$NON-NLS-1$ //$NON-NLS-2$
				if (isSpecial(peek(), "/")) { //$NON-NLS-1$
					next();
				}
			}
			element = new GUIElementDesc(up(kind).equals("BM") ? INaturalParserGUIElementDesc.EGUIElementType.BITMAP //$NON-NLS-1$
					: INaturalParserGUIElementDesc.EGUIElementType.PUSH_BUTTON, numbers, fileName);
		}
		while (!atEnd() && !isSpecial(peek(), ")")) { //$NON-NLS-1$
			next();
		}
		// An unclosed ( is a syntax error.
		if (atEnd()) {
			error(EMsg.NAT_E_0001_Syntax_error, open, node, open.getImage());
		} else {
			next();
		}
		return element;
	}

	/** A push button or bitmap of SET KEY. */
	private static final class GUIElementDesc implements INaturalParserBitmapDesc {

		private final EGUIElementType type;
		/**
		 * Line, column, height and width in that order, with zeros for those not written; the
		 * array from guiElement is kept as it is.
		 */
		private final int[] position;
		private final INaturalASTOperandNode fileName;

		GUIElementDesc(final EGUIElementType type, final int[] position, final INaturalASTOperandNode fileName) {
			this.type = type;
			this.position = position;
			this.fileName = fileName;
		}

		@Override
		public EGUIElementType getType() {
			return type;
		}

		@Override
		public int getLineNbr() {
			return position[0];
		}

		@Override
		public int getColumnNbr() {
			return position[1];
		}

		@Override
		public int getHeightNbr() {
			return position[2];
		}

		@Override
		public int getWidthNbr() {
			return position[3];
		}

		@Override
		public INaturalASTOperandNode getFileName() {
			return fileName;
		}
	}

	/** A key assignment of SET KEY. */
	private static final class NaturalKey implements INaturalKey {

		private final ENaturalKey key;
		private final boolean disabled;
		/**
		 * Set by NAMED; hasName tests it.
		 */
		private final NaturalASTNodes.OperandNode name;
		private final GUIElementDesc element;

		NaturalKey(final ENaturalKey key, final boolean disabled, final NaturalASTNodes.OperandNode name,
				final GUIElementDesc element) {
			this.key = key;
			this.disabled = disabled;
			this.name = name;
			this.element = element;
		}

		@Override
		public ENaturalKey getKey() {
			return key;
		}

		@Override
		public boolean isDisabled() {
			return disabled;
		}

		@Override
		public boolean hasName() {
			return name != null;
		}

		@Override
		public INaturalASTOperandNode getName() {
			return name;
		}

		@Override
		public boolean isGUIElement() {
			return element != null;
		}

		@Override
		public INaturalParserGUIElementDesc getGUIElementDesc() {
			return element;
		}
	}

	// content assist

	/** Proposes the variables and statement keywords that start with the text before the offset. */
	private void proposeContentAssist() {
		final int offset = parser.getContentAssistOffset();
		if (offset < 0) {
			return;
		}
		String filter = ""; //$NON-NLS-1$
		int filterOffset = offset;
		// The filter is the part, before the offset, of a word of the source itself that the
		// offset lies in or directly after: a word #CUS at offset 100 with the offset at 103 gives
		// #CU and 100. With no such word the filter is empty, and everything is proposed.
		for (NaturalToken token : tokens) {
			if (token.getSourceDescription().getNestedLevel() == 0 && isWord(token) && token.getOffset() < offset
					&& token.getOffset() + token.getLength() >= offset) {
				filter = token.getImage().substring(0, offset - token.getOffset());
				filterOffset = token.getOffset();
			}
		}
		final String upperFilter = filter.toUpperCase();
		// Only unqualified names are proposed, spelled as in their first definition; a hash map is
		// iterated, so the proposals come in no fixed order.
		for (Map.Entry<String, List<NaturalASTNodes.SymbolBaseNode>> entry : symbols.entrySet()) {
			if (!entry.getKey().contains(".") && entry.getKey().startsWith(upperFilter)) { //$NON-NLS-1$
				parser.propose(new Proposal(entry.getValue().get(0).getSymbol(), true), filter, filterOffset);
			}
		}
		// Statement keywords follow, again in hash set order.
		for (String keyword : STATEMENTS) {
			if (keyword.startsWith(upperFilter)) {
				parser.propose(new Proposal(keyword, false), filter, filterOffset);
			}
		}
	}

	/** A content assist proposal: a variable or a statement keyword. */
	private static final class Proposal implements IContentAssist {

		private final String text;
		private final boolean variable;

		Proposal(final String text, final boolean variable) {
			this.text = text;
			this.variable = variable;
		}

		@Override
		public String getDescription() {
			// Description and insertion are the same text; keywords count as statement-introducing
			// and variables do not.
			return text;
		}

		@Override
		public String getInsertion() {
			return text;
		}

		@Override
		public String getTemplateName() {
			return null;
		}

		@Override
		public boolean isKeyword() {
			return !variable;
		}

		@Override
		public boolean isLabel() {
			return false;
		}

		@Override
		public boolean isStatementIntroducingKeyword() {
			return !variable;
		}

		@Override
		public boolean isSystemFunction() {
			return false;
		}

		@Override
		public boolean isSystemVariable() {
			return false;
		}

		@Override
		public boolean isVariable() {
			return variable;
		}
	}
}
