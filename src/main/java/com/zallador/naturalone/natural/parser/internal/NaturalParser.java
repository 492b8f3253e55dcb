/*
 * Holds the settings, providers and listeners of a parse, and runs it. parse starts the listeners
 * and the object provider, lets NaturalStatementParser build the tree and report messages back
 * through report, then hands every token to the token listeners and stops the listeners. The tree
 * and the messages of the latest parse stay in root and messages, where getNaturalASTRoot, the
 * data definition getters and parseSource read them. The parseX checks test single values without
 * a parse and return null when the value is valid or one invalid-value message when it is not.
 * Switches turn on tracing output, error recovery and keeping errors out of the tree.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDefineDataStatement;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayer;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTLayerFactory;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTNodes;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.INaturalMessage;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.properties.external.NaturalParserIdentifierPropertiesFactory;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserDefaultOptions;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierCheckFactory;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserProperties;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;
import com.zallador.naturalone.natural.parser.tokenizer.internal.NaturalTokenizer;
import com.zallador.naturalone.natural.parser.util.internal.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Natural parser: the settings and listeners of a parse, and the checks of single values.
 * The statements are read by {@link NaturalStatementParser}.
 */
public class NaturalParser implements INaturalParserInternal {

	/** Deepest nesting of INCLUDE copycodes followed. */
	static final int MAX_INCLUDE_LEVEL = 10;

	/**
	 * Message, token and content assist listeners keep the order they were added in; their add
	 * methods skip null and a listener already present, so each one is called once per event.
	 */
	private final List<IMessageListener> messageListeners = new ArrayList<IMessageListener>();
	private final List<ITokenListener> tokenListeners = new ArrayList<ITokenListener>();
	private final List<IContentAssistListener> contentAssistListeners = new ArrayList<IContentAssistListener>();
	private final List<IConsoleListener> consoleListeners = new ArrayList<IConsoleListener>();
	/**
	 * An EnumSet, so adding a switch that is on already changes nothing; isSwitchOn and out read
	 * it.
	 */
	private final Set<EParserSwitches> switches = EnumSet.noneOf(EParserSwitches.class);

	/**
	 * Neither property object is ever null: the setters replace null with fresh defaults, and
	 * parseSource swaps them only for the length of one parse.
	 */
	private INaturalParserPropertiesInternal parserProperties = new NaturalParserProperties();
	private INaturalParserIdentifierPropertiesInternal identifierProperties = NaturalParserIdentifierPropertiesFactory
			.create();
	private IObjectProvider objectProvider;
	private IAivProvider aivProvider;
	private INaturalParserTerminate terminationProvider;
	private String naturalSourceName;
	/**
	 * -1 means no content assist; the statement parser proposes nothing for a negative offset.
	 */
	private int contentAssistOffset = -1;
	private boolean terminateAtEndDataDefinition;
	private String terminateAtSubroutine;
	/**
	 * With the default ON, the terminate-at settings are ignored; they take effect only with OFF.
	 */
	private EParserOptimize optimize = EParserOptimize.ON;

	/**
	 * Results of the latest parse. messages is replaced by a new list at the start of each parse,
	 * so a list taken from an earlier parse is not changed later.
	 */
	private NaturalASTNodes.RootNode root;
	private List<NatMessages> messages = new ArrayList<NatMessages>();

	// listeners and switches

	@Override
	public void addMessageListener(final IMessageListener listener) {
		if (listener != null && !messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	@Override
	public void removeMessageListener(final IMessageListener listener) {
		messageListeners.remove(listener);
	}

	@Override
	public void resetMessageListeners() {
		messageListeners.clear();
	}

	@Override
	public void addTokenListener(final ITokenListener listener) {
		if (listener != null && !tokenListeners.contains(listener)) {
			tokenListeners.add(listener);
		}
	}

	@Override
	public void removeTokenListener(final ITokenListener listener) {
		tokenListeners.remove(listener);
	}

	@Override
	public void resetTokenListeners() {
		tokenListeners.clear();
	}

	@Override
	public void addContentAssistListener(final IContentAssistListener listener) {
		if (listener != null && !contentAssistListeners.contains(listener)) {
			contentAssistListeners.add(listener);
		}
	}

	@Override
	public void setContentAssistOffset(final int offset) {
		contentAssistOffset = offset;
	}

	@Override
	public void addConsoleListeners(final IConsoleListener[] listeners) {
		// Adds every non-null entry without checking for duplicates, so a listener passed twice
		// gets each output twice.
		for (IConsoleListener listener : listeners) {
			if (listener != null) {
				consoleListeners.add(listener);
			}
		}
	}

	@Override
	public void resetConsoleListeners() {
		consoleListeners.clear();
	}

	@Override
	public void addParserSwitches(final EParserSwitches[] parserSwitches) {
		switches.addAll(Arrays.asList(parserSwitches));
	}

	@Override
	public void removeParserSwitches(final EParserSwitches[] parserSwitches) {
		switches.removeAll(Arrays.asList(parserSwitches));
	}

	boolean isSwitchOn(final EParserSwitches parserSwitch) {
		return switches.contains(parserSwitch);
	}

	// settings

	@Override
	public void setNaturalSourceName(final String naturalSourceName) {
		this.naturalSourceName = naturalSourceName;
	}

	@Override
	public void setNaturalParserProperties(final INaturalParserPropertiesInternal naturalParserProperties) {
		// null resets to fresh default properties instead of storing null, so later reads of getDc
		// and getDtform need no null check.
		this.parserProperties = naturalParserProperties != null ? naturalParserProperties
				: new NaturalParserProperties();
	}

	@Override
	public INaturalParserPropertiesInternal getNaturalParserPropertiesInternal() {
		return parserProperties;
	}

	@Override
	public void setNaturalParserIdentifierProperties(
			final INaturalParserIdentifierPropertiesInternal identifierProperties) {
		// As for the parser properties, null becomes a freshly created default instead of being
		// stored.
		this.identifierProperties = identifierProperties != null ? identifierProperties
				: NaturalParserIdentifierPropertiesFactory.create();
	}

	@Override
	public INaturalParserIdentifierPropertiesInternal getNaturalParserIdentifierValidationInternal() {
		return identifierProperties;
	}

	@Override
	public void setObjectProvider(final IObjectProvider objectProvider) {
		this.objectProvider = objectProvider;
	}

	@Override
	public IObjectProvider getObjectProvider() {
		return objectProvider;
	}

	@Override
	public void setAivProvider(final IAivProvider aivProvider) {
		this.aivProvider = aivProvider;
	}

	IAivProvider getAivProvider() {
		return aivProvider;
	}

	@Override
	public void setNaturalParserTerminationProvider(final INaturalParserTerminate terminationProvider) {
		this.terminationProvider = terminationProvider;
	}

	boolean isCancelled() {
		// Without a termination provider a parse is never cancelled; parseBlock asks this before
		// each statement.
		return terminationProvider != null && terminationProvider.isCancelled();
	}

	@Override
	public void setTerminateAtEndDataDefinition(final boolean terminate) {
		terminateAtEndDataDefinition = terminate;
	}

	boolean isTerminateAtEndDataDefinition() {
		// Honoured only with optimization OFF; with the default ON, defineData does not stop at
		// END-DEFINE.
		return terminateAtEndDataDefinition && optimize == EParserOptimize.OFF;
	}

	@Override
	public void setTerminateAtInternalSubroutineDefinition(final String subroutineName) {
		terminateAtSubroutine = subroutineName;
	}

	String getTerminateAtSubroutine() {
		// null unless optimization is OFF, so in that case define never stops at a subroutine.
		return optimize == EParserOptimize.OFF ? terminateAtSubroutine : null;
	}

	@Override
	public void setEParserOptimize(final EParserOptimize optimize) {
		this.optimize = optimize;
	}

	// parsing

	@Override
	public void parse(final String source, final INaturalParserOptionsInternal options,
			final IIncremental incremental) {
		// Null options mean defaults, and options == null also tells the statement parser that a
		// source holding only DEFINE DATA is a data area, which needs no END.
		final INaturalParserOptionsInternal parserOptions = options != null ? options
				: new NaturalParserDefaultOptions();
		final long start = System.currentTimeMillis();
		// A fresh list for each parse: report appends to it, and parseSource turns it into its
		// result.
		messages = new ArrayList<NatMessages>();
		// Iterates a copy, so a listener may add or remove listeners during its callback without a
		// ConcurrentModificationException.
		for (IMessageListener listener : new ArrayList<IMessageListener>(messageListeners)) {
			listener.start();
		}
		for (IContentAssistListener listener : contentAssistListeners) {
			listener.start(contentAssistOffset);
		}
		if (objectProvider != null) {
			// Started before the statement parser can ask it for copycodes, data areas and DDMs.
			objectProvider.start();
		}
		final NaturalStatementParser statementParser = new NaturalStatementParser(this, parserOptions, options == null);
		final List<NaturalToken> tokens = new ArrayList<NaturalToken>();
		// The finally stops the object provider even if parsing throws; the listeners are then not
		// stopped, and root keeps the earlier tree.
		try {
			// A null source parses as empty text, which gives a root with no children and no
			// messages about a missing END.
			root = statementParser.parse(source == null ? "" : source, tokens); //$NON-NLS-1$
		} finally {
			if (objectProvider != null) {
				objectProvider.stop();
			}
		}
		if (incremental != null) {
			incremental.setLastNaturalParser(this);
		}
		// Token listeners see whitespace tokens too, so the gaps in the source text itself are
		// covered and a listener can rebuild the text.
		final List<NaturalToken> editorTokens = withWhitespace(source == null ? "" : source, tokens); //$NON-NLS-1$
		// Each token listener gets a complete start, add, stop pass before the next listener
		// starts.
		for (ITokenListener listener : new ArrayList<ITokenListener>(tokenListeners)) {
			listener.start();
			for (NaturalToken token : editorTokens) {
				listener.add(token);
			}
			listener.stop();
		}
		// Content assist listeners stop first, then the message listeners, after every message of
		// the parse was added.
		for (IContentAssistListener listener : contentAssistListeners) {
			listener.stop();
		}
		for (IMessageListener listener : new ArrayList<IMessageListener>(messageListeners)) {
			listener.stop();
		}
		// Printed only when SHOW_OUTPUT_TIME_MEASUREMENT is on; the time covers tokenizing,
		// statement parsing and the listener calls.
		out(EParserSwitches.SHOW_OUTPUT_TIME_MEASUREMENT, "parse of %s: %d ms", naturalSourceName, //$NON-NLS-1$
				Long.valueOf(System.currentTimeMillis() - start));
	}

	/**
	 * @return the tokens for the editor: the parsed tokens with the blanks and line ends between
	 *         those of the source itself as whitespace tokens, a line end or a run of blanks each,
	 *         so that they cover the whole source
	 */
	private static List<NaturalToken> withWhitespace(final String source, final List<NaturalToken> tokens) {
		final List<NaturalToken> result = new ArrayList<NaturalToken>();
		ISourceDescription root = null;
		int end = 0;
		int line = 0;
		int lineStart = 0;
		for (int t = 0; t <= tokens.size(); t++) {
			final NaturalToken token = t < tokens.size() ? tokens.get(t) : null;
			// Tokens of included copycodes do not lie in this text and get no gaps around them; a
			// root token that starts before end is added without gap filling.
			final boolean isRoot = token != null && token.getSourceDescription().getSourceType() == ESrcType.Root
					&& token.getOffset() >= end;
			if (isRoot) {
				// root is set before the gap fill, so blanks before the very first root token are
				// covered too.
				root = token.getSourceDescription();
			}
			if (root != null && (isRoot || token == null)) {
				final int to = token == null ? source.length() : token.getOffset();
				for (int i = end; i < to;) {
					// A line end becomes a token of its own, with \r\n as one two-character token;
					// any other run goes on up to the next line end or the next token.
					final boolean lineEnd = source.charAt(i) == '\n' || source.charAt(i) == '\r';
					int next = source.startsWith("\r\n", i) ? i + 2 : i + 1; //$NON-NLS-1$
					while (!lineEnd && next < to && source.charAt(next) != '\n' && source.charAt(next) != '\r') {
						next++;
					}
					result.add(new NaturalToken(EToken.T_WHITESPACE, EToken.T_WHITESPACE, source.substring(i, next), i,
							line, i - lineStart, root));
					// After a line end, the following whitespace is on the next line and its
					// columns count from that line's start.
					if (lineEnd) {
						line++;
						lineStart = next;
					}
					i = next;
				}
			}
			if (isRoot) {
				// Line and line start come from the root token, so a gap after a token that spans
				// lines still gets the right line and column. lineStart = offset - column: offset
				// 20 at column 4 gives 16.
				end = token.getOffset() + token.getLength();
				line = token.getLine();
				lineStart = token.getOffset() - token.getColumn();
			}
			if (token != null) {
				// Every parsed token is kept in the order the statement parser emitted it, and
				// each gap is placed just before the root token that follows it.
				result.add(token);
			}
		}
		return result;
	}

	/**
	 * Reports a message to the listeners of the parse.
	 */
	void report(final NatMessages message) {
		// The message is kept for parseSource, handed to a copy of the listener list, and traced
		// when SHOW_NATMESSAGES_TRACE is on.
		messages.add(message);
		for (IMessageListener listener : new ArrayList<IMessageListener>(messageListeners)) {
			listener.add(message);
		}
		out(EParserSwitches.SHOW_NATMESSAGES_TRACE, "%s", message); //$NON-NLS-1$
	}

	/** Hands a content assist proposal to the listeners. */
	void propose(final IContentAssist proposal, final String filter, final int filterOffset) {
		for (IContentAssistListener listener : contentAssistListeners) {
			// Variables are passed with R_IDENTIFIER_REF and keywords with S_STATEMENT_START so
			// that listeners can tell them apart; the first and fourth arguments are null.
			listener.add(null, proposal, filter, null, filterOffset,
					proposal.isVariable() ? EToken.R_IDENTIFIER_REF
							: EToken.S_STATEMENT_START);
		}
	}

	int getContentAssistOffset() {
		return contentAssistOffset;
	}

	private void out(final EParserSwitches event, final String format, final Object... args) {
		// Does nothing, not even formatting, unless the event's switch is on; each console
		// listener then gets the event in a one-element set, and Debug.out gets the same output.
		if (!switches.contains(event)) {
			return;
		}
		for (IConsoleListener listener : consoleListeners) {
			listener.out(new HashSet<IEvent>(Arrays.asList(new IEvent[] { event })), EConsoleColor.INFO, format, args);
		}
		Debug.out(new IEvent[] { event }, EConsoleColor.INFO, format, args);
	}

	String getNaturalSourceName() {
		return naturalSourceName;
	}

	@Override
	public INaturalParsedSource parseSource(final String source,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// Swaps in the given properties for this one parse and restores the earlier ones in the
		// finally, even if parsing throws; null arguments keep the current ones. Example: with
		// parserProps given, tokenize reads its DC, and afterwards
		// getNaturalParserPropertiesInternal returns the old object again.
		final INaturalParserIdentifierPropertiesInternal oldIdentifier = identifierProperties;
		final INaturalParserPropertiesInternal oldProperties = parserProperties;
		if (identifierProps != null) {
			identifierProperties = identifierProps;
		}
		if (parserProps != null) {
			parserProperties = parserProps;
		}
		try {
			parse(source, options, null);
		} finally {
			identifierProperties = oldIdentifier;
			parserProperties = oldProperties;
		}
		// Built from the messages of the parse that just ran, with the DEFINE DATA taken from its
		// new root.
		return createParsedSource(messages);
	}

	@Override
	public INaturalASTRootNode getNaturalASTRoot() {
		return root;
	}

	@Override
	public List<INaturalASTNode> getNaturalDataDefinitionRootNodes() {
		// The sections are the direct children of the first DEFINE DATA node; the list is empty
		// when nothing was parsed or the source has no DEFINE DATA.
		final List<INaturalASTNode> sections = new ArrayList<INaturalASTNode>();
		final NaturalASTNodes.DefineDataNode defineData = findDefineData();
		if (defineData != null) {
			for (INode child : defineData.getChildren()) {
				if (child instanceof INaturalASTNode) {
					sections.add((INaturalASTNode) child);
				}
			}
		}
		return sections;
	}

	private NaturalASTNodes.DefineDataNode findDefineData() {
		if (root != null) {
			// Looks only at the root's direct children, so DEFINE DATA is found only at the top
			// level, and the first one wins.
			for (INode child : root.getChildren()) {
				if (child instanceof NaturalASTNodes.DefineDataNode) {
					return (NaturalASTNodes.DefineDataNode) child;
				}
			}
		}
		return null;
	}

	@Override
	public INaturalParsedSource createParsedSource(final List<NatMessages> parsedMessages) {
		// Both values are captured now, so a later parse does not change the returned object; a
		// null list gives an empty message array.
		final INaturalDefineDataStatement defineData = findDefineData();
		final NatMessages[] result = parsedMessages == null ? new NatMessages[0]
				: parsedMessages.toArray(new NatMessages[parsedMessages.size()]);
		return new INaturalParsedSource() {

			@Override
			public INaturalDefineDataStatement getDefineDataStatement() {
				return defineData;
			}

			@Override
			public INaturalMessage[] getNaturalMessages() {
				return result;
			}
		};
	}

	@Override
	public INaturalASTLayer getIdentifierInfo(final int offset, final ArrayList<ITokenForEditor> tokenListOfCopycode) {
		return NaturalASTLayerFactory.createForCopycode(offset, tokenListOfCopycode);
	}

	// checks of single values

	private static NatMessages[] invalid(final String value) {
		return new NatMessages[] { new NatMessages(EMsg.NAT_E_0012_Invalid_value, null,
				new Position(0, value == null ? 0 : value.length(), 0, 0), new String[] { String.valueOf(value) }) };
	}

	private INaturalParserIdentifierPropertiesInternal identifier(
			final INaturalParserIdentifierPropertiesInternal properties) {
		// Properties passed to a check win over the parser's own; null falls back to the ones the
		// setters gave.
		return properties != null ? properties : identifierProperties;
	}

	private INaturalParserPropertiesInternal properties(final INaturalParserPropertiesInternal properties) {
		return properties != null ? properties : parserProperties;
	}

	@Override
	public NatMessages[] parseObjectName(final String name,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// null means valid; otherwise the result is a single message, which is how all the parseX
		// checks report.
		return NaturalParserIdentifierCheckFactory.check().objectName(name, identifier(identifierProps)) ? null
				: invalid(name);
	}

	@Override
	public NatMessages[] parseDDMName(final String name,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return NaturalParserIdentifierCheckFactory.check().ddmName(name, identifier(identifierProps)) ? null
				: invalid(name);
	}

	@Override
	public NatMessages[] parseIdentifier(final String name,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// Both tests must pass: the name check, and the name must not be a statement keyword. So
		// end-if fails, because its upper case starts with END-. The keyword test runs only when
		// the name check has passed.
		return NaturalParserIdentifierCheckFactory.check().variableName(name, identifier(identifierProps))
				&& isNoStatementKeyword(name) ? null : invalid(name);
	}

	private static boolean isNoStatementKeyword(final String name) {
		return !NaturalStatementParser.isStatementKeyword(name.toUpperCase());
	}

	@Override
	public NatMessages[] parseEditMask(final NaturalParserEditMaskData editMaskData,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// The mask text is the message argument; the data object itself must not be null.
		return NaturalValueChecks.editMask(editMaskData) ? null : invalid(editMaskData.getEditMask());
	}

	@Override
	public NatMessages[] parseParameter(final String value, final ENaturalSessionParameter parameter,
			final EFormat format, final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// DY gets its own check; every other session parameter is checked as an edit mask for a
		// field of the given format.
		if (parameter == ENaturalSessionParameter.DY) {
			return NaturalValueChecks.dynamicAttributes(value) ? null : invalid(value);
		}
		final NaturalParserEditMaskData data = new NaturalParserEditMaskData(value);
		data.setFieldFormat(format);
		return parseEditMask(data, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantValue(final String value, final EFormat format, final long length,
			final long lengthAfterDC, final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// The decimal character comes from getDc of the properties in force.
		return NaturalValueChecks.constant(value, format, length, lengthAfterDC, properties(parserProps).getDc())
				? null : invalid(value);
	}

	@Override
	public NatMessages[] parseConstantAlphaValue(final String value, final int length,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// The typed wrappers only fix the format and lengths: alpha, unicode, binary, float and
		// integer pass the length with 0 digits after the decimal character, numeric and packed
		// pass both, time passes 0 and 0, and logical passes 1 and 0.
		return parseConstantValue(value, EFormat.ALPHA, length, 0, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantUnicodeValue(final String value, final int length,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.UNICODE, length, 0, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantBinaryValue(final String value, final int length,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.BINARY, length, 0, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantFloatValue(final String value, final int length,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.FLOAT, length, 0, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantIntegerValue(final String value, final int length,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.INTEGER, length, 0, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantNumericValue(final String value, final int length, final int lengthAfterDC,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.NUMERIC, length, lengthAfterDC, identifierProps, parserProps,
				options);
	}

	@Override
	public NatMessages[] parseConstantPackedValue(final String value, final int length, final int lengthAfterDC,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.PACKED, length, lengthAfterDC, identifierProps, parserProps,
				options);
	}

	@Override
	public NatMessages[] parseConstantDateValue(final String value,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		// Dates bypass parseConstantValue and are checked against the DTFORM of the properties in
		// force.
		return NaturalValueChecks.date(value, properties(parserProps).getDtform()) ? null : invalid(value);
	}

	@Override
	public NatMessages[] parseConstantTimeValue(final String value,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.TIME, 0, 0, identifierProps, parserProps, options);
	}

	@Override
	public NatMessages[] parseConstantLogicalValue(final String value,
			final INaturalParserIdentifierPropertiesInternal identifierProps,
			final INaturalParserPropertiesInternal parserProps, final INaturalParserOptionsInternal options) {
		return parseConstantValue(value, EFormat.LOGICAL, 1, 0, identifierProps, parserProps, options);
	}

	/** @return whether the options ask for structured mode */
	static boolean isStructured(final INaturalParserOptionsInternal options) {
		// Any mode but REPORTING_MODE counts as structured, a null mode included.
		return options.getProgrammingMode() != EProgrammingMode.REPORTING_MODE;
	}

	/** @return whether an object of the type must end with an END statement */
	static boolean needsEnd(final ENaturalObjectType type) {
		// Other types, such as COPYCODE, MAP or the data areas, never get a missing END message.
		return type == ENaturalObjectType.PROGRAM || type == ENaturalObjectType.SUBPROGRAM
				|| type == ENaturalObjectType.SUBROUTINE || type == ENaturalObjectType.HELPROUTINE
				|| type == ENaturalObjectType.FUNCTION;
	}

	/** Reads a source into tokens. */
	List<NaturalToken> tokenize(final ISourceDescription sourceDescription) {
		// The tokenizer's messages are collected first and reported after tokenizing, in their
		// order. The DC comes from the properties in force, so parseSource's properties apply.
		final List<NatMessages> tokenizerMessages = new ArrayList<NatMessages>();
		final List<NaturalToken> tokens = new NaturalTokenizer(sourceDescription.getSourceCode(), sourceDescription,
				parserProperties.getDc(), tokenizerMessages).tokenize();
		for (NatMessages message : tokenizerMessages) {
			report(message);
		}
		return tokens;
	}

	/** Marks the node of an error unless errors are kept out of the tree. */
	void markError(final NaturalASTNode node) {
		// With IGNORE_ERROR_IN_AST on, the message is still reported and only the node mark is
		// left out; a null node is skipped.
		if (node != null && !isSwitchOn(EParserSwitches.IGNORE_ERROR_IN_AST)) {
			node.setError();
		}
	}
}
