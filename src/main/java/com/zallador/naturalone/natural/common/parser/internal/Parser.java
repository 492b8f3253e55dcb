/*
 * Wraps an internal parser, created per instance by NaturalParserInternalFactory, and configures
 * it from a set of EParser flags passed in through the nested Builder. A caller builds the Parser,
 * calls one install variant, then parse, optionally updateMarkers, and finally uninstall; install
 * wires the object provider, a preference listener and an optional debug console, and uninstall
 * undoes that registration. During parse, prepareParsing attaches the message, token and task-tag
 * providers as listeners and finishParsing detaches them, so results collected in the providers
 * stay readable afterwards. The nested TokenProvider keeps the root tokens of the last parse and
 * derives source fragments, protected lines, read-only ranges and case-converted source from them,
 * while MessageProvider and ContentAssistProvider collect parser messages and proposals.
 */
package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.external.ESourceFragment;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.internal.AbstractEventConsoleListener;
import com.zallador.naturalone.natural.parser.internal.DebugContentAssistListener;
import com.zallador.naturalone.natural.parser.internal.DebugMessageListener;
import com.zallador.naturalone.natural.parser.internal.DebugTokenListener;
import com.zallador.naturalone.natural.parser.internal.EListenerSwitches;
import com.zallador.naturalone.natural.parser.internal.EMsg;
import com.zallador.naturalone.natural.parser.internal.EMsgType;
import com.zallador.naturalone.natural.parser.internal.EParserSwitches;
import com.zallador.naturalone.natural.parser.internal.ICommentToken;
import com.zallador.naturalone.natural.parser.internal.IConsoleListener;
import com.zallador.naturalone.natural.parser.internal.IContentAssist;
import com.zallador.naturalone.natural.parser.internal.IEvent;
import com.zallador.naturalone.natural.parser.internal.IEventConsoleListener;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.INaturalParserTerminate;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.IPosition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;
import com.zallador.naturalone.natural.parser.internal.Position;
import com.zallador.naturalone.natural.parser.internal.SystemOutConsoleListener;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ITokenDef;
import com.zallador.naturalone.natural.parser.util.internal.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * 
 * Implementation of the IParser interface.
 * 
 */
public class Parser implements IParser, IAdaptable, INaturalParserTerminate {

	/** The field fPreferenceChangeListener. */
	private IPropertyChangeListener fPreferenceChangeListener;

	/** The field naturalParser. */
	private INaturalParserInternal naturalParser;

	/** The field naturalSource. */
	private INaturalSource naturalSource;

	/** The field naturalBuilderObjectProvider. */
	private INaturalBuilderObjectProviderX naturalBuilderObjectProvider;
	
	/** The field contentAssistProvider. */
	private IContentAssistProvider contentAssistProvider;
	
	/** The field messageProvider. */
	private IMessageProvider messageProvider;

	/** The field taskTagProvider. */
	private ITaskTagsProvider taskTagProvider;
	
	/** The field tokenProvider. */
	private ITokenProvider tokenProvider;

	/** The field contentAssistOffset. */
	private int contentAssistOffset = -1;

	/** The field source. */
	private String source;

	/** The field parserConsole. */
	private ParserConsole parserConsole;

	/** The field configure. */
	private Set<EParser> configure;

	/** The field builder. */
	private Builder builder;

	/** The field deinstallObjectProvider. */
	private boolean deinstallObjectProvider;

	/** The field numberOfErrorMessagesProcessed. */
	private int numberOfErrorMessagesProcessed;

	/** The field terminateParsing. */
	private boolean terminateParsing;


	/**
	 * Gets the deinstallObjectProvider.
	 * 
	 * @return deinstallObjectProvider boolean
	 */
	private boolean isDeinstallObjectProvider() {
		return deinstallObjectProvider;
	}

	/**
	 * Sets the deinstallObjectProvider.
	 * 
	 * @param deinstallObjectProvider
	 *            deinstallObjectProvider
	 */
	private void setDeinstallObjectProvider(boolean deinstallObjectProvider) {
		this.deinstallObjectProvider = deinstallObjectProvider;
	}

	/** The field showErrorListRemote. */
	private boolean showErrorListRemote = NaturalPreferenceContext.getPreferenceStore()
			.getBoolean("parser.show.error.list.remote");

	/** The field showErrorList. */
	private boolean showErrorList = NaturalPreferenceContext.getPreferenceStore()
			.getBoolean("parser.show.error.list");

	/** The field errorTolerance. */
	private boolean errorTolerance = NaturalPreferenceContext.getPreferenceStore()
			.getBoolean("parser.error.tolerance");

	/** The field isSyntaxHighLighting. */
	private boolean isSyntaxHighLighting = NaturalPreferenceContext.getPreferenceStore()
			.getBoolean("parser.syntax.highlighting");

	/**
	 * Instantiates a new parser.
	 * 
	 * @param builder
	 *            builder
	 */
	private Parser(Builder builder) {
		// Each Parser owns a fresh internal parser; the builder is kept, not just read, because
		// the lazy provider getters consult it again whenever a provider is first requested.
		naturalParser = NaturalParserInternalFactory.create();
		this.builder = builder;
		configure = builder.getConfigure();
		contentAssistOffset = builder.getContentAssistOffset();
		naturalSource = builder.getNaturalSource();

		// With TERMINATE_AFTER_FIRST_ERROR this object answers isCancelled, so the
		// terminateParsing flag set by MessageProvider.add can stop the parse; otherwise the
		// builder's provider, possibly null, is handed to the parser directly.
		if (configure.contains(EParser.TERMINATE_AFTER_FIRST_ERROR)) {
			naturalParser.setNaturalParserTerminationProvider(this);
		} else {
			naturalParser.setNaturalParserTerminationProvider(builder.getTerminationProvider());
		}
		// The content assist provider is created here, during construction, so it is in place
		// before install; getContentAssistProvider yields null when CONTENTASSIST is not
		// configured.
		naturalParser.addContentAssistListener(getContentAssistProvider());
		// -1 is the Builder's default and means no content assist position, so only other offsets
		// reach the parser.
		if (contentAssistOffset != -1) {
			naturalParser.setContentAssistOffset(contentAssistOffset);
		}
	}


	/**
	 * @see com.zallador.naturalone.natural.parser.internal.INaturalParserTerminate#isCancelled()
	 */
	public boolean isCancelled() {
		// The flag set after a second error takes priority; when it is clear, an external
		// termination provider from the builder can still cancel, even in
		// TERMINATE_AFTER_FIRST_ERROR mode, and with no such provider parsing runs to the end.
		if (terminateParsing) {
			return true;
		}
		if (builder.getTerminationProvider() != null) {
			return builder.getTerminationProvider().isCancelled();
		} else {
			return false;
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {

		// Matching uses exact Class equality, so a subtype or supertype of these interfaces yields
		// null; the object provider is null until one of the install methods has run.
		if (INaturalBuilderObjectProviderX.class.equals(adapter)) {
			return naturalBuilderObjectProvider;
		} else if (INaturalSource.class.equals(adapter)) {
			return naturalSource;
		} else if (INaturalParserInternal.class.equals(adapter)) {
			return naturalParser;
		}
		return null;
	}

	/**
	 * Gets the builder.
	 * 
	 * @param naturalSource
	 *            naturalSource
	 * @param configure
	 *            configure
	 * @return the builder
	 */
	public static Builder getBuilder(INaturalSource naturalSource, Set<EParser> configure) {
		return new Builder(naturalSource, configure);
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getContentAssistProvider()
	 */
	public IContentAssistProvider getContentAssistProvider() {
		// Created on first request and cached; a provider supplied through the builder is used in
		// preference to a new ContentAssistProvider, and without the CONTENTASSIST flag every call
		// returns null.
		if (contentAssistProvider == null && configure.contains(EParser.CONTENTASSIST)) {
			contentAssistProvider = builder.getContentAssistProvider() != null ? builder.getContentAssistProvider()
					: new ContentAssistProvider();
		}
		return contentAssistProvider;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getMessageProvider()
	 */
	public IMessageProvider getMessageProvider() {
		// Same lazy rule as content assist; the default MessageProvider is an inner class, so it
		// counts errors into this Parser's numberOfErrorMessagesProcessed and sets its
		// terminateParsing flag.
		if (messageProvider == null && configure.contains(EParser.MESSAGES)) {
			messageProvider = builder.getMessageProvider() != null ? builder.getMessageProvider()
					: new MessageProvider();
		}
		return messageProvider;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getTaskTagsProvider()
	 */
	public ITaskTagsProvider getTaskTagsProvider() {
		// Unlike the other providers, the builder offers no way to supply a task tag provider, so
		// a NaturalParserTaskTagProvider is always created when TASK_TAGS is configured.
		if (configure.contains(EParser.TASK_TAGS) && taskTagProvider == null) {
			taskTagProvider = new NaturalParserTaskTagProvider();
		}
		return taskTagProvider;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getNaturalASTRoot()
	 */
	public INaturalASTNode getNaturalASTRoot() {
		// The AST root comes from the internal parser and reflects the most recent parse.
		if (naturalParser != null) {
			return naturalParser.getNaturalASTRoot();
		}
		return null;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getNaturalParser()
	 */
	public INaturalParserInternal getNaturalParser() {
		return naturalParser;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getSource()
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#getTokenProvider()
	 */
	public ITokenProvider getTokenProvider() {
		// A provider passed to Builder.tokenListener wins over a new TokenProvider; without the
		// TOKENS flag this returns null and no tokens are collected.
		if (tokenProvider == null && configure.contains(EParser.TOKENS)) {
			tokenProvider = builder.getTokenProvider() != null ? builder.getTokenProvider() : new TokenProvider();
		}
		return tokenProvider;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser
	 * #install()
	 */
	public void install() {
		// This variant creates its own object provider from the source's library and marks it as
		// owned, so uninstall resets it later.
		setNaturalBuilderObjectProvider(NaturalBuilder.createObjectProviderX(naturalSource.getNaturalLibrary()));
		naturalParser.setObjectProvider(getNaturalBuilderObjectProvider());
		setDeinstallObjectProvider(true);
		doInstall();
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser
	 * #install
	 * (com.zallador
	 * .naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX)
	 */
	public void install(INaturalBuilderObjectProviderX builderObjectProviderX) {
		// A null argument makes this call do nothing at all: no object provider, preference
		// listener, AIV provider or console is set up; a non-null provider is borrowed, so
		// uninstall does not reset it.
		if (builderObjectProviderX != null) {
			setNaturalBuilderObjectProvider(builderObjectProviderX);
			naturalParser.setObjectProvider(getNaturalBuilderObjectProvider());
			setDeinstallObjectProvider(false);
			doInstall();
		}
	}

	/**
	 * Do install.
	 */
	private void doInstall() {
		// Shared tail of both install variants; the AIV provider is derived from the source, so it
		// must be set before any parse.
		naturalParser.setAivProvider(NaturalProject.createAivProvider(naturalSource));
		fPreferenceChangeListener = new ParserPreferences();
		// The ParserPreferences listener keeps showErrorList, showErrorListRemote, errorTolerance
		// and isSyntaxHighLighting current; uninstall removes it again from the same combined
		// store.
		IPreferenceStore store = NaturalCommonPlugin.getDefault().getCombinedPreferenceStore();
		store.addPropertyChangeListener(fPreferenceChangeListener);

		// The console exists only when assertions are on and CONSOLE is configured; every later
		// use of parserConsole is guarded by isConsoleOutput, so it may stay null.
		if (isConsoleOutput()) {
			parserConsole = new ParserConsole();
			parserConsole.install(naturalParser);
		}
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#parse(java.lang.String, com.zallador.naturalone.natural.parser.internal.IIncremental)
	 */
	public boolean parse(String source, IIncremental incremental) {
		// The source is stored before prepareParsing because that step reads source.length() to
		// set the message provider's bounds.
		boolean isSuccess = true;
		this.source = source;
		// Both Exception and Error are logged and turned into a false result, and finishParsing
		// runs in every case, so listeners are detached even after a failed parse.
		try {
			prepareParsing();
			naturalParser.parse(source, naturalSource.getNaturalParserOptions(true), incremental);
		} catch (Exception e) {
			NaturalLog.logError(e);
			isSuccess = false;
		} catch (Error e) {
			NaturalLog.logError(e);
			isSuccess = false;
		} finally {
			finishParsing();
		}
		return isSuccess;
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#uninstall()
	 */
	public void uninstall() {
		// The preference listener is non-null only after doInstall ran, so a Parser whose install
		// received null skips the whole block.
		if (fPreferenceChangeListener != null) {
			IPreferenceStore store = NaturalCommonPlugin.getDefault().getCombinedPreferenceStore();

			store.removePropertyChangeListener(fPreferenceChangeListener);
			if (parserConsole != null) {
				parserConsole.uninstall();
			}
		}

		// Only an object provider created by install() is reset; one passed into install(provider)
		// belongs to the caller and is left as is.
		if (isDeinstallObjectProvider()) {
			getNaturalBuilderObjectProvider().reset();
		}
	}

	/**
	 * @see com.zallador.naturalone.natural.common.parser.internal.IParser#updateMarkers()
	 */
	public void updateMarkers() {
		// Messages become problem markers only when a message provider exists, that is when
		// MESSAGES is configured or one was supplied through the builder.
		IMessageProvider messageListener = getMessageProvider();
		if (messageListener != null) {
			IFile file = naturalSource.getFile();
			try {
				// Existing problem markers of this type are deleted first, so each call replaces
				// the previous set rather than adding to it.
				removeMarkers(file);
				// One attribute map is reused for every marker and cleared after each
				// setAttributes call, so no value leaks from one message into the next.
				HashMap<String, Object> attributes = new HashMap<String, Object>();
				Iterator<NatMessages> iter = messageListener.getMessageList().iterator();
				while (iter.hasNext()) {
					IMarker marker = file.createMarker("com.zallador.naturalone.natural.sourceeditor.marker");
					NatMessages current = iter.next();
					// set the severity
					if (current.getMessage().getMsgType() == EMsgType.WARNING) {
						attributes.put(IMarker.SEVERITY, Integer.valueOf(IMarker.SEVERITY_WARNING));
					} else if (current.getMessage().getMsgType() == EMsgType.INFORMATIONAL) {
						attributes.put(IMarker.SEVERITY, Integer.valueOf(IMarker.SEVERITY_INFO));
					} else if (current.getMessage().getMsgType() == EMsgType.ERROR) {
						attributes.put(IMarker.SEVERITY, Integer.valueOf(IMarker.SEVERITY_ERROR));
					}
					// A message type other than WARNING, INFORMATIONAL or ERROR gets no severity
					// attribute, since the map was cleared after the previous marker.
					attributes.put(IMarker.MESSAGE, current.getShortText());
					attributes.put(IMarker.CHAR_START, Integer.valueOf(current.getOffset()));
					// CHAR_END is offset plus length, so a message at offset 10 with length 5
					// marks characters 10 to 15.
					attributes.put(IMarker.CHAR_END, Integer.valueOf(current.getOffset() + current.getLength()));
					attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(current.getLine() + 1));
					marker.setAttributes(attributes);
					attributes.clear();
				}
			} catch (CoreException e) {
				NaturalLog.logError(e);
			}
		}

		// Task markers are handled independently of the message block and are produced only when
		// TASK_TAGS is configured.
		ITaskTagsProvider taskTagProvider = null;
		if ((taskTagProvider = getTaskTagsProvider()) != null) {
			IFile file = naturalSource.getFile();
			try {
				removeTaskMarkers(file);
				IMarker marker = null;

				HashMap<String, Object> attributes = new HashMap<String, Object>();
				// The provider supplies comment tokens, and for each of them the task tags found
				// inside it.
				Iterator<ICommentToken> commentsIter = Arrays.asList(taskTagProvider.getCommentTokens()).iterator();
				while (commentsIter.hasNext()) {
					ICommentToken taskToken = commentsIter.next();
					Iterator<ITaskTagInfo> iter = Arrays.asList(taskTagProvider.getTaskTags(taskToken)).iterator();
					while (iter.hasNext()) {
						marker = file.createMarker("com.zallador.naturalone.natural.sourceeditor.taskmarker");
						ITaskTagInfo current = iter.next();
						attributes.put(IMarker.PRIORITY, current.getTaskTagDefinition().getMarkerPriority());
						attributes.put(IMarker.MESSAGE, current.getTaskTagText());
						// Tag start is relative to its comment token, so a comment at offset 100
						// with a tag starting at 3 and length 4 gives a marker from 103 to 107.
						int startOffset = taskToken.getOffset() + current.getStart();
						attributes.put(IMarker.CHAR_START, Integer.valueOf(startOffset));
						attributes.put(IMarker.CHAR_END, Integer.valueOf(startOffset + current.getLength()));
						attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(current.getLine() + 1));
						// Task markers are created as not user editable.
						attributes.put(IMarker.USER_EDITABLE, Boolean.valueOf(false));
						marker.setAttributes(attributes);
						attributes.clear();
					}
				}
			} catch (CoreException e) {
				NaturalLog.logError(e);
			}
		}
	}

	/**
	 * Finish parsing.
	 */
	private void finishParsing() {
		// The console's collected result is written only when the error list preference is also
		// on.
		if (isConsoleOutput() && showErrorList) {
			parserConsole.handleParserAssertResult();
		}
		// Undoes the error recovery switch that prepareParsing added, based on the current
		// errorTolerance value.
		if (errorTolerance) {
			naturalParser.removeParserSwitches(new EParserSwitches[] { EParserSwitches.IS_ERROR_RECOVERY_ON });
		}
		// Detaches all three providers; the task tag provider was attached as a token listener, so
		// it is removed through removeTokenListener too.
		naturalParser.removeTokenListener(getTokenProvider());
		naturalParser.removeMessageListener(getMessageProvider());
		naturalParser.removeTokenListener(getTaskTagsProvider());
	}

	/**
	 * Gets the naturalBuilderObjectProvider.
	 * 
	 * @return the naturalBuilderObjectProvider
	 */
	private INaturalBuilderObjectProviderX getNaturalBuilderObjectProvider() {
		return naturalBuilderObjectProvider;
	}

	/**
	 * Checks if is console output.
	 * 
	 * @return boolean
	 */
	private boolean isConsoleOutput() {
		// Requires both the runtime Debug assertion switch and the CONSOLE flag.
		return (Debug.isAssertOn() && configure.contains(EParser.CONSOLE));
	}

	/**
	 * Checks if is temporary.
	 * 
	 * @return boolean
	 */
	private boolean isTemporary() {
		// A Parser without a source counts as non-temporary.
		return naturalSource != null ? naturalSource.getNaturalProject().isTemporary() : false;
	}

	/**
	 * Prepare parsing.
	 */
	private void prepareParsing() {

		// Source name and parser properties are pushed on every parse, so changes to the project's
		// settings between parses take effect.
		naturalParser.setNaturalSourceName(naturalSource.getName());
		naturalParser.setNaturalParserIdentifierProperties(
				naturalSource.getNaturalProject().getNaturalParserProperties().getParserIdentifier());
		naturalParser.setNaturalParserProperties(naturalSource.getNaturalParserProperties());

		if (errorTolerance) {
			naturalParser.addParserSwitches(new EParserSwitches[] { EParserSwitches.IS_ERROR_RECOVERY_ON });
		}

		// The message list is cleared at the start of each parse, even when showErrorLList later
		// decides not to attach the provider.
		IMessageProvider messageListener = getMessageProvider();
		if (messageListener != null) {
			messageListener.start();
		}

		// When messages are wanted, errors stay in the AST and the provider collects them with the
		// source length used for clamping; otherwise IGNORE_ERROR_IN_AST is set and no messages
		// are collected.
		if (showErrorLList()) {
			naturalParser.removeParserSwitches(new EParserSwitches[] { EParserSwitches.IGNORE_ERROR_IN_AST });
			naturalParser.addMessageListener(messageListener);
			if (messageListener != null) {
				messageListener.setSourceLength(source.length());
			}
		} else {
			naturalParser.addParserSwitches(new EParserSwitches[] { EParserSwitches.IGNORE_ERROR_IN_AST });
		}

		// The token provider is reset for every parse, but it only receives tokens while syntax
		// highlighting is enabled, so with highlighting off it keeps an empty new token list.
		ITokenProvider naturalTokenHandler = getTokenProvider();
		if (naturalTokenHandler != null) {
			naturalTokenHandler.start();
		}
		if (isSyntaxHighLighting) {
			naturalParser.addTokenListener(naturalTokenHandler);
		}
		// The task tag provider listens to tokens to find comments; it may be null when TASK_TAGS
		// is not configured.
		naturalParser.addTokenListener(getTaskTagsProvider());

		// Trace settings are rebuilt from the console's preference fields before each parse, so
		// console preference changes apply at the next parse.
		if (isConsoleOutput()) {
			parserConsole.setupTrace();
		}
		// Resetting the error counter and the termination flag makes TERMINATE_AFTER_FIRST_ERROR
		// count errors per parse.
		numberOfErrorMessagesProcessed = 0;
		terminateParsing = false;
	}

	/**
	 * Removes the markers.
	 * 
	 * @param file
	 *            file
	 */
	private void removeMarkers(IFile file) {
		// A missing or nonexistent file is skipped; only markers on the file itself, including
		// subtypes, are deleted, and failures are logged rather than thrown.
		try {
			if (file != null && file.exists()) {
				file.deleteMarkers("com.zallador.naturalone.natural.sourceeditor.marker", true, IResource.DEPTH_ZERO);
			}
		} catch (CoreException e) {
			NaturalLog.logError(e.getMessage(), e);
		}
	}

	/**
	 * Removes the task markers.
	 * 
	 * @param file
	 *            file
	 */
	private void removeTaskMarkers(IFile file) {
		// Same as removeMarkers but for task markers.
		try {
			if (file != null && file.exists()) {
				file.deleteMarkers("com.zallador.naturalone.natural.sourceeditor.taskmarker", true,
						IResource.DEPTH_ZERO);
			}
		} catch (CoreException e) {
			NaturalLog.logError(e.getMessage(), e);
		}
	}

	/**
	 * Sets the naturalBuilderObjectProvider.
	 * 
	 * @param naturalBuilderObjectProvider
	 *            naturalBuilderObjectProvider
	 */
	private void setNaturalBuilderObjectProvider(INaturalBuilderObjectProviderX naturalBuilderObjectProvider) {
		this.naturalBuilderObjectProvider = naturalBuilderObjectProvider;
	}

	/**
	 * Show error l list.
	 * 
	 * @return boolean
	 */
	private boolean showErrorLList() {
		// Without EDITORHOST, MESSAGES alone decides; with EDITORHOST the error list preference
		// must be on, and a temporary project also needs the remote preference, e.g. EDITORHOST,
		// showErrorList true, temporary project, remote false gives false.
		return (configure.contains(EParser.MESSAGES) && !configure.contains(EParser.EDITORHOST))
				|| (configure.contains(EParser.EDITORHOST) && showErrorList
						&& (!isTemporary() || (showErrorListRemote && isTemporary())));
	}
	
	/**
	 * ParserPreferences
	 *
	 */
	private class ParserPreferences implements IPropertyChangeListener {

		/**
		 * Values are parsed from toString, so both Boolean and String values work, anything but
		 * "true" in any case reads as false, a null new value keeps the old setting, and other
		 * keys are ignored.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			String key = event.getProperty();

			if ("parser.show.error.list.remote".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					showErrorListRemote = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.show.error.list".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					showErrorList = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.error.tolerance".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					errorTolerance = Boolean.valueOf(newValue.toString()).booleanValue();
				}

			} else if ("parser.syntax.highlighting".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isSyntaxHighLighting = Boolean.valueOf(newValue.toString()).booleanValue();
				}

			}
		}
	}

	/**
	 * MessageProvider
	 *
	 */
	private class MessageProvider implements IMessageProvider {

		/** The field natErrorList. */
		private ArrayList<NatMessages> natErrorList = new ArrayList<NatMessages>();

		/** The field sourceLength. */
		private int sourceLength;

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IMessageProvider#add(com.zallador.naturalone.natural.parser.internal.NatMessages)
		 */
		public void add(NatMessages natError) {

			// Only ERROR messages are counted; warnings and informational messages never trigger
			// termination.
			if (natError.getMessage().getMsgType() == EMsgType.ERROR) {
				numberOfErrorMessagesProcessed++;
				// On the second error in terminate mode a fixed informational message is stored
				// instead of that error and terminateParsing makes isCancelled report true; only
				// the count value 2 triggers this.
				if (configure.contains(EParser.TERMINATE_AFTER_FIRST_ERROR) && (numberOfErrorMessagesProcessed == 2)) {
					natErrorList.add(new NatMessages(EMsg.NAT_I_0004_Source_has_more_than_one_error, null,
							Position.getDefault(), new String[0]));
					terminateParsing = true;
					return;
				}
			}

			// Messages reaching past the source end are moved back by their own length, e.g.
			// offset 48, length 5 in a 50-character source becomes offset 43; the offset is
			// clamped at 0 and an empty source forces length 0.
			if ((natError.getPosition().getOffset() + natError.getPosition().getLength()) > sourceLength) {

				int newOffset = natError.getPosition().getOffset() - natError.getPosition().getLength();
				int newLength = natError.getPosition().getLength();
				if (newOffset < 0) {
					newOffset = 0;
				}
				if (sourceLength == 0) {
					newLength = 0;
				}
				// The adjusted position is set on the object returned by clone(), and that object,
				// not the one passed in, is what gets stored.
				Position newPosition = new Position(natError.getPosition());
				natError = natError.clone();

				newPosition.setOffset(newOffset);
				newPosition.setLength(newLength);
				natError.setPosition(newPosition);
			}
			natErrorList.add(natError);
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IMessageProvider#start()
		 */
		public void start() {
			// Called by prepareParsing at the start of each parse.
			natErrorList.clear();
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IMessageProvider#stop()
		 */
		public void stop() {
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IMessageProvider#getMessageList()
		 */
		public ArrayList<NatMessages> getMessageList() {
			// Returns the live list, which the next start() clears.
			return natErrorList;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IMessageProvider#getSourceLength()
		 */
		public int getSourceLength() {
			return sourceLength;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IMessageProvider#setSourceLength(int)
		 */
		public void setSourceLength(int sourceLength) {
			this.sourceLength = sourceLength;
		}
	}

	/**
	 * ContentAssistProvider
	 *
	 */
	private static class ContentAssistProvider implements IContentAssistProvider {

		/** The field natContentAssistList. */
		ArrayList<INaturalProposal> natContentAssistList = new ArrayList<INaturalProposal>();

		/** The field filterOn. */
		private boolean filterOn = false;

		/** The field currentFilter. */
		private String currentFilter;

		/** The field currentOffset. */
		private int currentOffset;

		/** The field crsrOffset. */
		private int crsrOffset;

		/** The field lastLabel. */
		private IContentAssist lastLabel;

		/** The field lastIdentifierFilter. */
		private String lastIdentifierFilter;

		/** The field uniqueLabelList. */
		private final HashSet<UniqueKey> uniqueLabelList = new HashSet<UniqueKey>();

		/**
		 * The Class UniqueKey.
		 */
		public static class UniqueKey {
			public EToken tokenId;

			public String description;

			/**
			 * Instantiates a new UniqueKey.
			 * 
			 * @param tokenId
			 *            tokenId
			 * @param description
			 *            description
			 */
			UniqueKey(EToken tokenId, String description) {
				this.tokenId = tokenId;
				this.description = description;
			}

			public String toString() {
				return tokenId + ": " + description;
			}

			/**
			 * @see java.lang.Object#hashCode()
			 */
			@Override
			public int hashCode() {
				// Combines description and token id with the usual 31-multiplier scheme, treating
				// null as 0, so it agrees with equals.
				final int prime = 31;
				int result = 1;
				result = prime * result + ((description == null) ? 0 : description.hashCode());
				result = prime * result + ((tokenId == null) ? 0 : tokenId.hashCode());
				return result;
			}

			/**
			 * @see java.lang.Object#equals(java.lang.Object)
			 */
			@Override
			public boolean equals(Object obj) {
				// Two keys are equal only for the same concrete class and equal description and
				// token id, with null matching only null.
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				UniqueKey other = (UniqueKey) obj;
				if (description == null) {
					if (other.description != null) {
						return false;
					}
				} else if (!description.equals(other.description)) {
					return false;
				}
				if (tokenId == null) {
					if (other.tokenId != null) {
						return false;
					}
				} else if (!tokenId.equals(other.tokenId)) {
					return false;
				}
				return true;
			}

		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider#add(com.zallador.naturalone.natural.parser.tokenizer.internal.ITokenDef,
		 *      com.zallador.naturalone.natural.parser.internal.IContentAssist,
		 *      java.lang.String, java.lang.String, int,
		 *      com.zallador.naturalone.natural.parser.tokenizer.internal.EToken)
		 */
		public void add(ITokenDef tokenSetDef, IContentAssist label, String filter, String identifierFilter,
				int srcOffset, EToken tokenId) {

			// An empty or null filter stores the proposal at the cursor offset given to start(),
			// not at srcOffset; a non-empty filter is remembered for getCurrentFilter and
			// getCurrentOffset before matching.
			if (filter == null || filter.length() <= 0) {
				storeEntry(tokenId, label, crsrOffset, filter);
			} else {
				currentFilter = filter;
				currentOffset = srcOffset;
				// The two-step qualified matching is used only for R_2ND_PART_IDENTIFIER_REF with
				// an identifier filter; everything else uses plain prefix matching.
				if (EToken.R_2ND_PART_IDENTIFIER_REF.equals(tokenId) && identifierFilter != null) {
					handleQualifiedVariableLabels(tokenId, label, srcOffset, filter, identifierFilter);
				} else {
					handleLabels(tokenId, label, srcOffset, filter);
				}
			}
		}

		/**
		 * Handle qualified variable labels.
		 * 
		 * @param tokenId
		 *            tokenId
		 * @param label
		 *            label
		 * @param srcOffset
		 *            srcOffset
		 * @param filter
		 *            filter
		 * @param identifierFilter
		 *            identifierFilter
		 */
		private void handleQualifiedVariableLabels(EToken tokenId, IContentAssist label, int srcOffset, String filter,
				String identifierFilter) {

			// Works in two steps: a label starting with identifierFilter and followed by the
			// filter text is remembered, and a later label whose description ends the remembered
			// one, under the same identifierFilter, is stored; e.g. identifierFilter "abc", filter
			// "xy", first "ABCXY" is remembered, then "CXY" is stored.
			String description = label.getDescription().toUpperCase();

			if (lastLabel != null && lastLabel.getDescription().toUpperCase().endsWith(description)
					&& identifierFilter.equalsIgnoreCase(lastIdentifierFilter)) {
				storeLabel(tokenId, label, srcOffset, filter);
				lastLabel = null;
				lastIdentifierFilter = null;
			} else {
				if (description.startsWith(identifierFilter.toUpperCase())) {
					int descriptionLength = description.length();
					int identifierFilterLength = identifierFilter.length();

					if (descriptionLength > identifierFilterLength) {
						// Takes at most filter-length characters after the identifier prefix, e.g.
						// "ABCXY" with identifierFilter "abc" and filter "xy" gives "XY".
						String descriptionPart = description.substring(identifierFilter.length(),
								identifierFilterLength + Math
										.min(description.length() - identifierFilterLength, filter.length()));

						if (descriptionPart.equalsIgnoreCase(filter)) {
							lastLabel = label;
							lastIdentifierFilter = identifierFilter;
						}
					}
				} else {
					// A label that does not start with the identifier filter is stored, at the
					// cursor offset and without filter, only when the filter equals the identifier
					// filter ignoring case.
					if (filter.equalsIgnoreCase(identifierFilter)) {
						storeLabel(tokenId, label, crsrOffset, null);
					}
				}
			}
		}

		/**
		 * Handle labels.
		 * 
		 * @param tokenId
		 *            tokenId
		 * @param label
		 *            label
		 * @param srcOffset
		 *            srcOffset
		 * @param filter
		 *            filter
		 */
		private void handleLabels(EToken tokenId, IContentAssist label, int srcOffset, String filter) {
			// Case-insensitive prefix match, e.g. filter "wri" accepts "WRITE", while a
			// description shorter than the filter, like "WR", never matches.
			String description = label.getDescription();
			String descriptionPart = description.substring(0, Math.min(label.getDescription().length(), filter.length()));

			if (descriptionPart.equalsIgnoreCase(filter)) {
				storeLabel(tokenId, label, srcOffset, filter);
			}
		}

		/**
		 * Store label.
		 * 
		 * @param tokenId
		 *            tokenId
		 * @param label
		 *            label
		 * @param srcOffset
		 *            srcOffset
		 * @param filter
		 *            filter
		 */
		private void storeLabel(EToken tokenId, IContentAssist label, int srcOffset, String filter) {
			// The first filtered match of a session clears both lists, dropping unfiltered entries
			// gathered earlier and forgetting their keys, so they may be stored again later.
			if (!filterOn) {
				clearList();
				filterOn = true;
			}
			storeEntry(tokenId, label, srcOffset, filter);
		}

		/**
		 * Store entry.
		 * 
		 * @param tokenId
		 *            tokenId
		 * @param label
		 *            label
		 * @param offset
		 *            offset
		 * @param filter
		 *            filter
		 */
		private void storeEntry(EToken tokenId, IContentAssist label, int offset, String filter) {
			// Store unique entries only.
			UniqueKey newEntry = new UniqueKey(tokenId, label.getDescription());
			// The key is registered before the content check, so ";", "." and blank descriptions
			// are never stored but still block later duplicates; the same description under a
			// different token id counts as a new entry.
			if (uniqueLabelList.contains(newEntry) == false) {
				uniqueLabelList.add(newEntry);
				if ((label.getDescription().compareTo(";") == 0) || (label.getDescription().compareTo(".") == 0)
						|| (label.getDescription().trim().compareTo("") == 0)) {
					return;
				}
				natContentAssistList.add(new NaturalProposal(label, offset, filter));
			}
		}

		/**
		 * Clear list.
		 */
		private void clearList() {
			// Clears both the duplicate keys and the proposals.
			uniqueLabelList.clear();
			natContentAssistList.clear();
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider#stop()
		 */
		public void stop() {
			// Resets filtering state but keeps the proposals for getContentAssistList; the loop
			// finds the first proposal without filter and, only when it is the second entry,
			// removes the first, e.g. [A with filter, B without, C] becomes [B, C].
			filterOn = false;
			uniqueLabelList.clear();
			lastLabel = null;
			lastIdentifierFilter = null;
			long countFiltered = 0;
			for (int index = 0; index < natContentAssistList.size(); index++) {
				countFiltered++;
				INaturalProposal proposal = natContentAssistList.get(index);
				String filterString = proposal.getFilter();
				if (filterString == null) {
					if (countFiltered == 2) {
						natContentAssistList.remove(0);
					}
					break;
				}
			}
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider#start(int)
		 */
		public void start(int crsrOffset) {
			// Starts a new session at the given cursor, which unfiltered proposals use as their
			// offset.
			clearList();
			this.crsrOffset = crsrOffset;
			filterOn = false;
			lastLabel = null;
			lastIdentifierFilter = null;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider#getContentAssistList()
		 */
		public ArrayList<INaturalProposal> getContentAssistList() {
			return natContentAssistList;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider#getCurrentFilter()
		 */
		public String getCurrentFilter() {
			return currentFilter;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider#getCurrentOffset()
		 */
		public int getCurrentOffset() {
			return currentOffset;
		}
	}
	
	/**
	 * TokenProvider
	 *
	 */
	public static class TokenProvider implements ITokenProvider {

		/** The field protectedLinesAvailable. */
		private boolean protectedLinesAvailable;

		/** The field tokenListAvailable. */
		private boolean tokenListAvailable;

		/** The field isInsideHeaderComment. */
		private boolean isInsideHeaderComment;

		/** The field isHeaderProcessed. */
		private boolean isHeaderProcessed;

		/** The field tokenClassificationFlags. */
		private final EAF[] tokenClassificationFlags = new EAF[] { EAF.STMT_KEYWORD, EAF.KEYWORD, EAF.IDENTIFIER,
				EAF.NUMBER, EAF.COMMENT, EAF.STRING_UNICODE_HEXADECIMAL, EAF.STRING_HEXADECIMAL, EAF.TIME, EAF.DATE,
				EAF.EXTENDED_DATE_TIME, EAF.STRING_UNICODE_SINGLE_QUOTED, EAF.STRING_UNICODE_DOUBLE_QUOTED,
				EAF.STRING_SINGLE_QUOTED, EAF.STRING_DOUBLE_QUOTED, EAF.SYSTEM_FUNCTION, EAF.SYSTEM_VARIABLE };

		/** The field headerFragment. */
		private ISourceFragmentNode headerFragment;

		/** The field fragments. */
		private ArrayList<ISourceFragmentNode> fragments = new ArrayList<ISourceFragmentNode>();

		/** The field readOnlyPositions. */
		private ArrayList<org.eclipse.jface.text.Position> readOnlyPositions = new ArrayList<org.eclipse.jface.text.Position>();

		/** The field tokenList. */
		private ArrayList<ITokenForEditor> tokenList = new ArrayList<ITokenForEditor>();

		/** The field newTokenList. */
		private ArrayList<ITokenForEditor> newTokenList = new ArrayList<ITokenForEditor>();

		/** The field protectedLines. */
		private ArrayList<Integer> protectedLines = new ArrayList<Integer>();

		/** The field constructProtectionAvailable. */
		private boolean constructProtectionAvailable = false;

		/** The field headerAvailable. */
		private boolean headerAvailable = false;

		/** The field sourceFragmentsGenerated. */
		private boolean sourceFragmentsGenerated = false;

		/** The field readOnlyPositionsCalculated. */
		private boolean readOnlyPositionsCalculated = false;

		/** The Constant NL. */
		private static final String NL = System.getProperty("line.separator");

		/** The field lastOffset. */
		private int lastOffset = -1;

		/** The field lastAreaOffset. */
		private int lastAreaOffset = -1;

		/** The field last. */
		private SourceFragmentNode last = null;

		/** The field lastArea. */
		private SourceFragmentNode lastArea = null;

		/** The field areaEnd. */
		private SourceFragmentNode areaEnd = null;
		
		/**
		 * Set from preferences on every start(); the fragment and protected line scans recognise a
		 * **SAG GENERATOR comment only while this is true.
		 */
		private boolean isConstructProtectionEnabled;


		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#add(com.zallador.naturalone.natural.parser.internal.ITokenForEditor)
		 */
		public synchronized void add(ITokenForEditor token) {

			// Only tokens whose source description is Root are kept, and they go to newTokenList
			// so readers keep seeing the previous list until stop() makes the new one available.
			assert (token != null) : "Invalid token";
			assert (token.getSourceDescription() != null) : "Invalid sourcedescription in token";
			if (token.getSourceDescription().getSourceType() == ESrcType.Root) {
				newTokenList.add(token);
			}
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#generateSource(com.zallador.naturalone.natural.common.parser.internal.ESource,
		 *      int, int)
		 */
		public synchronized String generateSource(ESource kind, int startOffset, int length)
				throws GenerateSourceException {

			// Walks the tokens collecting the range, e.g. tokens (0,5), (5,1), (6,5) with start 2
			// and length 6: the first gives its tail from 2, the second in full, and the third its
			// first 2 characters, since end offset 8 falls inside it.
			assert (startOffset >= 0) : "Invalid offset";
			assert (length >= 0) : "Invalid length";

			StringBuilder source = new StringBuilder();
			String image = null;
			String newImage = null;
			boolean isRangeStarted = false;
			boolean isRangeEnded = false;

			// Header tracking in convertToken restarts for every call, so each generated range
			// skips header comments on its own.
			setHeaderProcessed(false);

			for (ITokenForEditor token : getTokenList()) {

				int tokenStartOffset = token.getOffset();
				int tokenLength = token.getLength();
				int tokenEndOffset = tokenStartOffset + tokenLength;
				int endOffset = startOffset + length;
				int inTokenStart = startOffset - tokenStartOffset;
				int inTokenEnd = endOffset - tokenStartOffset;

				// Range Completely in one token
				if (startOffset >= tokenStartOffset && startOffset < tokenEndOffset && endOffset <= tokenEndOffset) {
					image = token.getImage().substring(inTokenStart, inTokenEnd);
					image = convertToken(kind, token, image);
					return image;
				}
				// Start of range in one token
				else if (startOffset >= tokenStartOffset && startOffset < tokenEndOffset) {
					isRangeStarted = true;
					image = token.getImage().substring(inTokenStart);
					newImage = convertToken(kind, token, image);
				}
				// End of range in this token
				else if (endOffset >= tokenStartOffset && endOffset < tokenEndOffset) {
					image = token.getImage().substring(0, inTokenEnd);
					newImage = convertToken(kind, token, image);
					isRangeEnded = true;
				}
				// Range complete in this token
				else {
					if (isRangeStarted) {
						image = token.getImage();
						newImage = convertToken(kind, token, image);
					} else {
						// Tokens before the range start are skipped; if no token contains the
						// start offset, the result is empty.
						continue;
					}
				}
				if (newImage == null) {
					newImage = image;
				}
				source.append(newImage);

				if (isRangeEnded) {
					break;
				}
			}
			// A range reaching past the last token yields whatever was gathered up to it.
			return source.toString();
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getSourceFragments(com.zallador.naturalone.natural.parser.internal.IPartition)
		 */
		public synchronized ArrayList<ISourceFragmentNode> getSourceFragments(IPartition astPartition) {

			// Fragments are generated lazily once per token set; start() resets the flag for the
			// next parse.
			if (!isSourceFragmentsGenerated()) {
				generateSourceFragments();
			}
			return findFragments(astPartition);
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getAllSourceFragments()
		 */
		public synchronized ArrayList<ISourceFragmentNode> getAllSourceFragments() {

			if (!isSourceFragmentsGenerated()) {
				generateSourceFragments();
			}
			return fragments;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getReadOnlyPositions()
		 */
		public synchronized ArrayList<org.eclipse.jface.text.Position> getReadOnlyPositions() {
			// The positions are computed once per token set and appended to the list that start()
			// clears.
			if (!isReadOnlyPositionsCalculated()) {
				readOnlyPositions = calculateReadOnlyPositions();
				setReadOnlyPositionsCalculated(true);
			}
			return readOnlyPositions;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getSourceHeaderPartition()
		 */
		public synchronized IPartition getSourceHeaderPartition() {
			// Null when the source has no header fragment.
			IPartition partition = null;
			if (!isSourceFragmentsGenerated()) {
				generateSourceFragments();
			}
			if (headerFragment != null) {
				partition = headerFragment.getPartition();
			}
			return partition;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getTokenFromOffset(int)
		 */
		public synchronized ITokenForEditor getTokenFromOffset(int offset) {
			// The end offset is inclusive, so an offset on the border between two tokens returns
			// the earlier token, e.g. offset 5 with tokens at (0,5) and (5,1) returns the first.
			for (ITokenForEditor token : getTokenList()) {
				if (offset >= token.getOffset() && offset <= token.getOffset() + token.getLength()) {
					return token;
				}
			}
			return null;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getTokens()
		 */
		public synchronized ArrayList<ITokenForEditor> getTokens() {
			return getTokenList();
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#isCommentToken(com.zallador.naturalone.natural.parser.internal.ITokenForEditor)
		 */
		public synchronized boolean isCommentToken(ITokenForEditor token) {
			// The token counts as a comment only when getFirstSet over tokenClassificationFlags
			// yields COMMENT.
			EAF eaf = token.getFirstSet(tokenClassificationFlags);
			return eaf == EAF.COMMENT;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#isConstructProtectionAvailable()
		 */
		public synchronized boolean isConstructProtectionAvailable() {
			return constructProtectionAvailable;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#isLineProtected(int)
		 */
		public synchronized boolean isLineProtected(int line) {
			// Protected lines are computed lazily and cached until a new token list is swapped in.
			if (!isProtectedLinesAvailable()) {
				setupProtectedLines();
			}
			return findProtectedLine(line);
		}

		/**
		 * Checks if is token list available.
		 * 
		 * @return boolean
		 */
		public synchronized boolean isTokenListAvailable() {
			return tokenListAvailable;
		}

		/**
		 * Sets the tokenListAvailable.
		 * 
		 * @param tokenListAvailable
		 *            tokenListAvailable
		 */
		public synchronized void setTokenListAvailable(boolean tokenListAvailable) {
			this.tokenListAvailable = tokenListAvailable;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#start()
		 */
		public synchronized void start() {
			// The construct protection preference is read on each parse, so a change applies from
			// the next parse on.
			enableConstructProtection(NaturalPreferenceContext.getPreferenceStore()
					.getBoolean("source.editor.syntax.protection.construct.enable"));

			setTokenListAvailable(false);
			setSourceFragmentsGenerated(false);
			setReadOnlyPositionsCalculated(false);
			// Only the new list is cleared; the previous tokenList stays readable until stop() and
			// the next getTokenList swap it.
			newTokenList.clear();
			newTokenList.ensureCapacity(5000);
			headerFragment = null;
			fragments.clear();
			readOnlyPositions.clear();
			SourceFragmentNode.initId();
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#stop()
		 */
		public synchronized void stop() {
			// Signals that newTokenList is complete; the actual copy happens lazily in
			// getTokenList.
			setTokenListAvailable(true);
		}

		/**
		 * Convert token.
		 * 
		 * @param kind
		 *            kind
		 * @param token
		 *            token
		 * @param image
		 *            image
		 * @return String
		 * @throws GenerateSourceException
		 *             Genarate Source Exception
		 */
		private String convertToken(ESource kind, ITokenForEditor token, String image) throws GenerateSourceException {
			// Decides per token class whether case conversion applies; comments and quoted strings
			// depend on preferences, the remaining classes are always converted.
			EAF firstValidTokenFlag = token.getFirstSet(tokenClassificationFlags);
			boolean performOperation = false;
			switch (firstValidTokenFlag) {
			case COMMENT:
				performOperation = isCommentEnabled();

				// check for header inside comments only if comments option is true
				if (performOperation && !isHeaderProcessed()) {
					if (image.contains(">Natural Source Header")) {
						setInsideHeaderComment(true);
						performOperation = false;
					} else if (image.contains("<Natural Source Header")) {
						setInsideHeaderComment(false);
						setHeaderProcessed(true);
						performOperation = false;
					} else if (isInsideHeaderComment()) {
						performOperation = false;
					}
				}
				break;
			case STRING_UNICODE_SINGLE_QUOTED:
				performOperation = isSingleQuoteStringEnabled();
				// The first character of a Unicode string is the prefix. When the image begins at
				// the prefix, it is rewritten to 'U' for UPPER and to 'u' for any other kind, even
				// when the string body itself is left untouched by the preference.
				if (token.getImage().startsWith(image)) {
					image = (kind == ESource.UPPER ? 'U' : 'u') + image.substring(1);
				}
				break;
			case STRING_UNICODE_DOUBLE_QUOTED:
				performOperation = isDoubleQuoteStringEnabled();
				// Same prefix rewrite as for single-quoted Unicode strings.
				if (token.getImage().startsWith(image)) {
					image = (kind == ESource.UPPER ? 'U' : 'u') + image.substring(1);
				}
				break;
			case STRING_SINGLE_QUOTED:
				performOperation = isSingleQuoteStringEnabled();
				break;
			case STRING_DOUBLE_QUOTED:
				performOperation = isDoubleQuoteStringEnabled();
				break;
			case STRING_UNICODE_HEXADECIMAL:
			case STRING_HEXADECIMAL:
			case TIME:
			case DATE:
			case EXTENDED_DATE_TIME:
				// These literal kinds are treated like the default case and always converted.
				performOperation = true;
				break;
			default:
				performOperation = true;
				break;
			}
			if (!performOperation) {
				return image;
			}
			return convertCaseAndCheck(kind, token, image);
		}

		/**
		 * Convert case and check.
		 * 
		 * @param kind
		 *            kind
		 * @param token
		 *            token
		 * @param image
		 *            image
		 * @return String
		 * @throws GenerateSourceException
		 *             Genarate Source Exception
		 */
		private String convertCaseAndCheck(ESource kind, ITokenForEditor token, String image)
				throws GenerateSourceException {

			// Converts with the default locale's toLowerCase or toUpperCase; kinds other than
			// LOWER and UPPER return the image unchanged.
			int currentLine = token.getLine() + 1;
			String convertedString;
			switch (kind) {
			case LOWER:
				convertedString = image.toLowerCase();
				break;
			case UPPER:
				convertedString = image.toUpperCase();
				break;
			default:
				return image;
			}

			// A conversion that changes the length would shift offsets, so it is rejected, e.g.
			// "ß".toUpperCase() gives "SS", two characters for one, and raises
			// GenerateSourceException with the 1-based line.
			if (convertedString.length() != image.length()) {
				throw new GenerateSourceException(
						"The string " + image + " on line " + currentLine + " could not be translated");
			}
			return convertedString;
		}

		/**
		 * Creates the comment fragment.
		 * 
		 * @param currentOffset
		 *            currentOffset
		 * @param tagLength
		 *            tagLength
		 * @param tagLine
		 *            tagLine
		 * @param type
		 *            type
		 */
		private void createCommentFragment(int currentOffset, int tagLength, String tagLine, ESourceFragment type) {

			// Closes the previous comment fragment just before the new one, e.g. previous at 10,
			// new at 50 and a one-character separator give length 39; the new fragment starts with
			// its tag line's length until closed.
			if (last != null) {
				int offset = currentOffset - lastOffset;
				if (currentOffset > 0) {
					offset = offset - NL.length();
				}
				last.setLength(offset);
			}
			lastOffset = currentOffset;
			last = new SourceFragmentNode(type, currentOffset, tagLine);
			last.setLength(tagLine.length());
			last.setTagPartition(currentOffset, tagLength);
			fragments.add(last);
		}

		/**
		 * Creates the area end fragment.
		 * 
		 * @param currentOffset
		 *            currentOffset
		 * @param tagLength
		 *            tagLength
		 * @param tagLine
		 *            tagLine
		 * @param type
		 *            type
		 */
		private void createAreaEndFragment(int currentOffset, int tagLength, String tagLine, ESourceFragment type) {

			// The end marker is not added to fragments; terminateAreaFragment attaches it to the
			// open area.
			areaEnd = new SourceFragmentNode(type, currentOffset, tagLine);
			areaEnd.setLength(tagLine.length());
			areaEnd.setTagPartition(currentOffset, tagLength);
		}

		/**
		 * Creates the area fragment.
		 * 
		 * @param currentOffset
		 *            currentOffset
		 * @param tagLength
		 *            tagLength
		 * @param tagLine
		 *            tagLine
		 * @param type
		 *            type
		 */
		private void createAreaFragment(int currentOffset, int tagLength, String tagLine, ESourceFragment type) {

			// Areas keep their own chain, lastArea and lastAreaOffset, separate from comment
			// fragments, and get their final length only when closed.
			if (lastArea != null) {
				int offset = currentOffset - lastAreaOffset;
				if (currentOffset > 0) {
					offset = offset - NL.length();
				}
				lastArea.setLength(offset);
			}
			lastAreaOffset = currentOffset;
			lastArea = new SourceFragmentNode(type, currentOffset, tagLine);
			lastArea.setTagPartition(currentOffset, tagLength);
			fragments.add(lastArea);
		}

		/**
		 * Find fragments.
		 * 
		 * @param astPartition
		 *            astPartition
		 * @return ArrayList
		 */
		private ArrayList<ISourceFragmentNode> findFragments(IPartition astPartition) {

			// A fragment matches when its start lies within the AST partition, both ends
			// inclusive, e.g. partition 100 with length 20 accepts a fragment starting at 120 but
			// not at 121; the fragment's end is not checked.
			ArrayList<ISourceFragmentNode> foundFragments = new ArrayList<ISourceFragmentNode>();
			Iterator<ISourceFragmentNode> iter = fragments.iterator();
			while (iter.hasNext()) {
				ISourceFragmentNode current = iter.next();
				IPartition fragmentPartition = current.getPartition();

				if (astPartition.getOffset() <= fragmentPartition.getOffset()
						&& astPartition.getOffset() + astPartition.getLength() >= fragmentPartition.getOffset()) {
					foundFragments.add(current);
				}
			}
			return foundFragments;
		}

		/**
		 * Find protected line.
		 * 
		 * @param line
		 *            line
		 * @return boolean
		 */
		private boolean findProtectedLine(int line) {

			// Linear scan over the protected line list.
			Iterator<Integer> iter = protectedLines.iterator();
			while (iter.hasNext()) {
				int current = iter.next().intValue();
				if (line == current) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Generate source fragments.
		 */
		private void generateSourceFragments() {

			// Fragments are built only for sources with a header or construct protection;
			// otherwise nothing is built and the flag stays false, so each call repeats the cheap
			// cached check.
			if (hasSourceFragmentsHeader() || hasSourceFragmentsConstruct()) {
				genFragments();
			}
		}

		/**
		 * Calculate read only positions.
		 * 
		 * @return ArrayList
		 */
		private ArrayList<org.eclipse.jface.text.Position> calculateReadOnlyPositions() {
			boolean roStarted = false;
			int length;

			ITokenForEditor firstLineToken = null;
			ITokenForEditor previousLineToken = null;
			int roOffset = 0;
			int roLength = 0;
			int line = -1;

			for (ITokenForEditor current : getTokenList()) {

				// Only tokens that implement IPosition update the current line and its first
				// token.
				if (current instanceof IPosition) {
					int currentLine = ((IPosition) current).getLine();
					if (line != currentLine) {
						line = currentLine;
						firstLineToken = current;
					}
				}
				if (current.isComment()) {
					if (roStarted) {
						if (current.getImage().contains("/*<<RO>")) {
							roStarted = false;
							int dec = 0;
							if (current.getImage().contains(NL)) {
								dec = NL.length();
							}

							roLength = (current.getOffset() + current.getLength() - dec - roOffset);
							readOnlyPositions
									.add(new org.eclipse.jface.text.Position(Integer.valueOf(roOffset), roLength));
						}
					} else {
						if (current.getImage().contains("/*<RO>>")) {
							roOffset = firstLineToken.getOffset();
							roStarted = true;
						} else if (current.getImage().contains("/*<RO>")) {
							int dec = 0;
							if (current.getImage().contains(NL)) {
								dec = NL.length();
							}
							int offset = firstLineToken.getOffset();
							length = (current.getOffset() + current.getLength() - dec - firstLineToken.getOffset());
							readOnlyPositions.add(new org.eclipse.jface.text.Position(offset, length));
						}
					}
				}
				previousLineToken = current;
			}

			// A block opened but never closed runs to the end of the last token.
			if (roStarted) {
				roStarted = false;
				int dec = 0;
				if (previousLineToken.getImage().contains(NL)) {
					dec = NL.length();
				}

				roLength = (previousLineToken.getOffset() + previousLineToken.getLength() - dec - roOffset);
				readOnlyPositions.add(new org.eclipse.jface.text.Position(Integer.valueOf(roOffset), roLength));
			}
			return readOnlyPositions;
		}

		/**
		 * Gen fragments.
		 */
		private void genFragments() {
			// Single pass over the tokens building HEADER, COMMENT, CST_SAG and exit point
			// fragments plus exit areas; while normalCommentOnly stays true, closing a fragment
			// removes it, so plain comment fragments are kept only after a header or construct
			// comment.
			boolean normalCommentOnly = true;
			boolean insideheaderComment = false;
			boolean insideNormalComment = false;
			boolean headerAdded = false;
			boolean headerProcessed = false;
			boolean headerEnd = false;
			boolean isConstruct = false;

			ITokenForEditor headerEndToken = null;
			ITokenForEditor fstWhiteSpaceToken = null;
			boolean insideCstComment = false;
			boolean areaTerminated = false;
			int endcommentOffset = 0;
			int tokenCount = 0;
			int whCount = 0;

			// The chain state is reset because fragments are regenerated after each new parse.
			lastOffset = -1;
			lastAreaOffset = -1;
			last = null;
			lastArea = null;

			for (ITokenForEditor current : getTokenList()) {

				tokenCount++;
				// whCount counts consecutive whitespace tokens and fstWhiteSpaceToken marks the
				// first of the run; any other token resets it and clears headerEnd, which
				// therefore survives only if just whitespace follows the header end.
				if (current.isWhitespace()) {
					if (whCount == 0) {
						fstWhiteSpaceToken = current;
					}
					whCount++;

				} else {
					whCount = 0;
					headerEnd = false;
				}

				// An END-EXIT seen on the previous token closes the open area at this token's
				// offset.
				if (areaTerminated) {
					areaTerminated = false;
					terminateAreaFragment(current.getOffset());
				}

				if (current.isComment()) {

					if (current.getImage().startsWith("* >Natural Source Header")
							|| current.getImage().startsWith("/* >Natural Source Header")) {

						// Only the first header is recognised; a later header start comment is
						// treated as an ordinary comment.
						if (!headerAdded && !headerProcessed) {
							normalCommentOnly = false;
							if (!insideheaderComment) {
								insideheaderComment = true;
								insideNormalComment = false;
								createCommentFragment(current.getOffset(), 0, "", ESourceFragment.HEADER);
								headerFragment = last;
							}
							continue;
						}
					} else if (current.getImage().startsWith("* <Natural Source Header")
							|| current.getImage().startsWith("/* <Natural Source Header")) {

						if (!headerAdded && !headerProcessed) {
							insideheaderComment = false;
							headerAdded = true;
							headerEnd = true;
							headerEndToken = current;
							// Resetting tokenCount makes the GENERATOR check count from the header
							// end, e.g. header end, then one whitespace token, then **SAG
							// GENERATOR as token 2.
							tokenCount = 0;
							continue;
						}

					} else if (current.getImage().startsWith("**SAG GENERATOR") && tokenCount == 2
							&& isConstructProtectionEnabled()) {
						isConstruct = true;
						insideNormalComment = false;
						normalCommentOnly = false;
						createCommentFragment(current.getOffset(), 0, "", ESourceFragment.COMMENT);
						continue;

					} else if (current.getImage().startsWith("**SAG EXIT POINT") && isConstruct) {
						normalCommentOnly = false;
						insideNormalComment = false;
						endcommentOffset = 0;
						createCommentFragment(current.getOffset(), "**SAG EXIT POINT".length(), current.getImage(),
								ESourceFragment.CST_SAG_EXIT_POINT);
						continue;

					} else if (current.getImage().startsWith("**SAG") && !current.getImage().startsWith("**SAG DEFINE EXIT")
							&& !current.getImage().startsWith("**SAG END-EXIT")
							&& !current.getImage().startsWith("**SAG GENERATOR") && isConstruct) {

						normalCommentOnly = false;

						if (!insideCstComment) {
							insideCstComment = true;
							insideNormalComment = false;
							endcommentOffset = 0;
							createCommentFragment(current.getOffset(), 0, "", ESourceFragment.CST_SAG);
						}
						continue;

					} else if (current.getImage().startsWith("**SAG DEFINE EXIT") && isConstruct) {
						insideCstComment = false;
						normalCommentOnly = false;
						// A DEFINE EXIT closes the current comment fragment and opens a new area
						// starting at this comment.
						terminateAreaFragmentT(current.getOffset(), normalCommentOnly);
						createAreaFragment(current.getOffset(), "**SAG DEFINE EXIT".length(), current.getImage(),
								ESourceFragment.CST_SAG_DEFINE_EXIT);
						continue;

					} else if (current.getImage().startsWith("**SAG END-EXIT") && isConstruct) {
						createAreaEndFragment(current.getOffset(), "**SAG END-EXIT".length(), current.getImage(),
								ESourceFragment.CST_SAG_END_EXIT);
						// The area is closed at the next token, so its length stops just before
						// that token.
						areaTerminated = true;
						continue;
					}

					// The first ordinary comment after the header end closes the header fragment,
					// at the recorded comment end if one exists.
					if (headerAdded) {
						terminateAreaFragmentT(
								endcommentOffset != 0 ? endcommentOffset : current.getOffset(),
								normalCommentOnly);
						headerAdded = false;
						headerProcessed = true;
					}
					insideCstComment = false;

					// Opens a new COMMENT fragment unless one, or the header, is already open.
					if (!insideNormalComment && !insideheaderComment) {
						insideNormalComment = true;
						createCommentFragment(current.getOffset(), 0, "", ESourceFragment.COMMENT);
					}

				} else if (current.isWhitespace() && (insideNormalComment || insideheaderComment || insideCstComment)
						&& isConstruct && whCount > 1) {

					// In construct sources, two or more whitespace tokens inside a comment block
					// record where the block ended without closing it yet.
					whCount = 0;
					endcommentOffset = fstWhiteSpaceToken.getOffset();
				} else if (!current.isWhitespace() || whCount > 1) {

					// A code token, or a whitespace run, closes the current fragment at the start
					// of the whitespace run or the recorded comment end, and leaves all comment
					// states.
					if (whCount > 1) {
						terminateAreaFragmentT(fstWhiteSpaceToken.getOffset(), normalCommentOnly);
						whCount = 0;
					} else {
						// no whitespace to skip
						terminateAreaFragmentT(
								endcommentOffset != 0 ? endcommentOffset : current.getOffset(),
								normalCommentOnly);
					}
					endcommentOffset = 0;
					insideNormalComment = false;
					insideheaderComment = false;
					insideCstComment = false;
				}
			}

			// A header end followed only by whitespace is closed at the end of the header end
			// token.
			if (headerEnd) {
				terminateAreaFragmentT(headerEndToken.getOffset() + headerEndToken.getLength(),
						normalCommentOnly);
			}
			setSourceFragmentsGenerated(true);
		}

		/**
		 * Gets the tokenList.
		 * 
		 * @return the tokenList
		 */
		private synchronized ArrayList<ITokenForEditor> getTokenList() {

			// The first read after stop() copies the new tokens into tokenList and invalidates
			// protected lines so they are recomputed for the new tokens.
			if (isTokenListAvailable()) {
				tokenList.clear();
				Iterator<ITokenForEditor> iter = newTokenList.iterator();
				while (iter.hasNext()) {
					tokenList.add(iter.next());
				}
				setTokenListAvailable(false);
				setProtectedTokenListAvailable(false);
			}
			return tokenList;
		}

		/**
		 * Checks for construct tokens.
		 * 
		 * @return boolean
		 */
		@SuppressWarnings("unused")
		private boolean hasConstructTokens() {
			if (!isProtectedLinesAvailable()) {
				setupProtectedLines();
			}
			return isConstructProtectionAvailable();
		}

		/**
		 * Checks for source fragments construct.
		 * 
		 * @return boolean
		 */
		private boolean hasSourceFragmentsConstruct() {
			// Computing protected lines also sets constructProtectionAvailable, which this method
			// reports.
			if (!isProtectedLinesAvailable()) {
				setupProtectedLines();
			}
			return isConstructProtectionAvailable();
		}

		/**
		 * Checks for source fragments header.
		 * 
		 * @return boolean
		 */
		private boolean hasSourceFragmentsHeader() {
			if (!isProtectedLinesAvailable()) {
				setupProtectedLines();
			}
			return isHeaderAvailable();
		}

		/**
		 * Checks if is double quote string enabled.
		 * 
		 * @return boolean
		 */
		private boolean isDoubleQuoteStringEnabled() {
			// Preferences are read on every call, not cached.
			return NaturalPreferenceContext.getPreferenceStore().getBoolean(
					"source.editor.syntax.case.translation.options.double.quote.strings");
		}

		/**
		 * Checks if is comment enabled.
		 * 
		 * @return boolean
		 */
		private boolean isCommentEnabled() {
			boolean isEnabled = NaturalPreferenceContext.getPreferenceStore().getBoolean(
					"source.editor.syntax.case.translation.options.comments");
			return isEnabled;
		}

		/**
		 * Checks if is header available.
		 * 
		 * @return boolean
		 */
		private boolean isHeaderAvailable() {
			return headerAvailable;
		}

		/**
		 * Checks if is header processed.
		 * 
		 * @return boolean
		 */
		private boolean isHeaderProcessed() {
			return isHeaderProcessed;
		}

		/**
		 * Checks if is inside header comment.
		 * 
		 * @return boolean
		 */
		private boolean isInsideHeaderComment() {
			return isInsideHeaderComment;
		}

		/**
		 * Checks if is protected lines available.
		 * 
		 * @return boolean
		 */
		private boolean isProtectedLinesAvailable() {
			return protectedLinesAvailable;
		}

		/**
		 * Checks if is read only positions calculated.
		 * 
		 * @return readOnlyPositionsCalculated boolean
		 */
		private boolean isReadOnlyPositionsCalculated() {
			return readOnlyPositionsCalculated;
		}
		
		/**
		 * Sets the read only postitions calculated.
		 * 
		 * @param readOnlyPositionsCalculated
		 */
		private void setReadOnlyPositionsCalculated(boolean readOnlyPositionsCalculated) {
			this.readOnlyPositionsCalculated = readOnlyPositionsCalculated;
		}
		
		/**
		 * Checks if is single quote string enabled.
		 * 
		 * @return boolean
		 */
		private boolean isSingleQuoteStringEnabled() {
			return NaturalPreferenceContext.getPreferenceStore().getBoolean(
					"source.editor.syntax.case.translation.options.single.quote.strings");

		}

		/**
		 * Checks if is source fragments generated.
		 * 
		 * @return sourceFragmentsGenerated boolean
		 */
		private boolean isSourceFragmentsGenerated() {
			return sourceFragmentsGenerated;
		}

		/**
		 * Sets the sourceFragmentsGenerated.
		 * 
		 * @param sourceFragmentsGenerated
		 *            sourceFragmentsGenerated
		 */
		private void setSourceFragmentsGenerated(boolean sourceFragmentsGenerated) {
			this.sourceFragmentsGenerated = sourceFragmentsGenerated;
		}
		/**
		 * Sets the header availability
		 * 
		 * @param headerAvailable
		 *            headerAvailable
		 */
		private void setHeaderAvailable(boolean headerAvailable) {
			this.headerAvailable = headerAvailable;
		}

		/**
		 * Sets the constructProtectionAvailability
		 * 
		 * @param constructProtectionAvailable
		 *            ConstructProtectionAvailable
		 */
		private void setConstructProtectionAvailable(boolean constructProtectionAvailable) {
			this.constructProtectionAvailable = constructProtectionAvailable;
		}

		/**
		 * Sets the header processed.
		 * 
		 * @param isHeaderProcessed
		 *            isHeaderProcessed
		 */
		private void setHeaderProcessed(boolean isHeaderProcessed) {
			this.isHeaderProcessed = isHeaderProcessed;
		}

		/**
		 * Sets the inside header comment.
		 * 
		 * @param isInsideHeaderComment
		 *            isInsideHeaderComment
		 */
		private void setInsideHeaderComment(boolean isInsideHeaderComment) {
			this.isInsideHeaderComment = isInsideHeaderComment;
		}

		/**
		 * Sets the protectedTokenListAvailable.
		 * 
		 * @param protectedTokenListAvailable
		 *            protectedTokenListAvailable
		 */
		private void setProtectedTokenListAvailable(boolean protectedTokenListAvailable) {
			this.protectedLinesAvailable = protectedTokenListAvailable;
		}

		/**
		 * Setup protected lines.
		 */
		private void setupProtectedLines() {
			// Runs up to three passes: header lines, construct protection, and, only without
			// construct protection, user read-only markers.
			boolean isProtected = true;
			boolean headerEnd = false;
			boolean headerProcessed = false;
			int currentLine = 0;

			protectedLines.clear();
			protectedLines.ensureCapacity(50);
			setHeaderAvailable(false);
			setConstructProtectionAvailable(false);

			ArrayList<ITokenForEditor> tokenList = getTokenList();

			// An empty list returns early without marking protected lines as available, so each
			// call recomputes.
			if (tokenList.size() == 0) {
				return;
			}
			if (isHeaderInSource(tokenList)) {
				Iterator<ITokenForEditor> iter = tokenList.iterator();
				while (iter.hasNext()) {

					ITokenForEditor current = iter.next();
					currentLine = current.getLine();
					if (current.isComment()) {// header comment
						if (current.getImage().startsWith("* >Natural Source Header")
								|| current.getImage().startsWith("/* >Natural Source Header")) {

							if (headerProcessed) {
								continue;
							}
							for (int i = 0; i < currentLine; i++) {
								protectedLines.add(Integer.valueOf(i));
							}
							setHeaderAvailable(true);

						} else if (current.getImage().startsWith("* <Natural Source Header")
								|| current.getImage().startsWith("/* <Natural Source Header")) {

							if (headerProcessed) {
								continue;
							}
							headerEnd = true;
							headerProcessed = true;
						}
					}
					if (isProtected && isHeaderAvailable()) {
						if (!protectedLines.contains(currentLine)) {
							protectedLines.add(currentLine);
						}
					}
					if (headerEnd) {
						break;
					}
				}
			}
			isProtected = true;
			boolean insideNpArea = false;
			headerProcessed = false;
			int tokenCounter = 0;

			for (ITokenForEditor current : tokenList) {
				tokenCounter++;

				if ((current.getImage().startsWith("* <Natural Source Header")
						|| current.getImage().startsWith("/* <Natural Source Header")) && !headerProcessed) {

					// The construct check counts tokens from the header end, like genFragments.
					tokenCounter = 0;
					headerProcessed = true;
					continue;
				}
				currentLine = current.getLine();

				if (current.isComment()) {
					if (current.getImage().startsWith("**SAG GENERATOR")) {
						// A GENERATOR comment elsewhere, or with protection disabled, stops this
						// pass.
						if (tokenCounter == 2 && isConstructProtectionEnabled()) {
							setConstructProtectionAvailable(true);
						} else {
							break;
						}
					} else if (current.getImage().startsWith("**SAG DEFINE EXIT")) {
						// The DEFINE EXIT and END-EXIT lines themselves stay protected, while the
						// lines between them do not.
						if (!protectedLines.contains(currentLine)) {
							protectedLines.add(currentLine);
						}
						insideNpArea = true;
						isProtected = false;
					} else if (current.getImage().startsWith("**SAG END-EXIT")) {
						if (!protectedLines.contains(currentLine)) {
							protectedLines.add(currentLine);
						}
						insideNpArea = false;
						isProtected = true;
					} else if (current.getImage().startsWith("**SAG")) {
						isProtected = false;
					} else {
						isProtected = !insideNpArea;
					}
				} else {
					isProtected = !insideNpArea;
				}
				// Lines before the GENERATOR comment are scanned but not added, since construct
				// protection is not yet available then.
				if (isConstructProtectionAvailable()) {
					if (isProtected) {
						if (protectedLines.contains(currentLine)) {
							continue;
						} else {
							protectedLines.add(currentLine);
						}
					}
				}
			}

			// User made Read Only protected lines
			if (!isConstructProtectionAvailable()) {
				boolean roStarted = false;
				for (ITokenForEditor current : tokenList) {

					currentLine = current.getLine();
					if (current.isComment()) {
						if (current.getImage().contains("/*<RO>>")) {
							protectedLines.add(currentLine);
							roStarted = true;
						} else if (current.getImage().contains("/*<<RO>")) {
							protectedLines.add(currentLine);
							roStarted = false;
						} else if (current.getImage().contains("/*<RO>")) {
							protectedLines.add(currentLine);
						} else if (roStarted && !protectedLines.contains(currentLine)) {
							protectedLines.add(currentLine);
						}
					} else {
						if (roStarted && !protectedLines.contains(currentLine)) {
							protectedLines.add(currentLine);
						}
					}
				}
			}
			setProtectedTokenListAvailable(true);
		}

		/**
		 * Checks if is header in source.
		 * 
		 * @param tokenList
		 *            tokenList
		 * @return boolean
		 */
		private boolean isHeaderInSource(ArrayList<ITokenForEditor> tokenList) {
			// Returns true on the first comment starting with a header start marker.
			boolean hasHeader = false;
			Iterator<ITokenForEditor> iter = tokenList.iterator();
			while (iter.hasNext()) {
				ITokenForEditor current = iter.next();
				if (current.isComment()) {
					if (current.getImage().startsWith("* >Natural Source Header")
							|| current.getImage().startsWith("/* >Natural Source Header")) {
						hasHeader = true;
						break;
					}
				}
			}
			return hasHeader;
		}

		/**
		 * Terminate area fragment T.
		 * 
		 * @param currentOffset
		 *            currentOffset
		 * @param remove
		 *            removeOffset
		 */
		private void terminateAreaFragmentT(int currentOffset, boolean remove) {

			// Closes the open comment fragment, or removes it when only plain comments were seen,
			// e.g. start 0, next code at 120 and a two-character separator give length 118.
			if (last != null) {
				if (remove) {
					fragments.remove(last);
				} else {
					last.setLength(currentOffset - NL.length() - lastOffset);
				}
				last = null;
			}
		}

		/**
		 * Terminate area fragment.
		 * 
		 * @param currentOffset
		 *            currentOffset
		 */
		private void terminateAreaFragment(int currentOffset) {

			// Closes the area just before the given offset and links the recorded END-EXIT
			// fragment.
			if (lastArea != null) {
				lastArea.setLength(currentOffset - NL.length() - lastAreaOffset);
				lastArea.setEndFragment(areaEnd);
				lastArea = null;
			}
		}
	
		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.ITokenProvider#getUserExitNode(int)
		 */
		public ISourceFragmentNode getUserExitNode(int offset) {
			// Uses the fragments as generated so far and returns the last DEFINE EXIT or EXIT
			// POINT fragment whose range, both ends inclusive, contains the offset; null if none.
			ISourceFragmentNode foundFragments = null;
			Iterator<ISourceFragmentNode> iter = fragments.iterator();
			while (iter.hasNext()) {
				ISourceFragmentNode current = iter.next();
				if (current.getType() == ESourceFragment.CST_SAG_DEFINE_EXIT
						|| current.getType() == ESourceFragment.CST_SAG_EXIT_POINT) {
					IPartition fragmentPartition = current.getPartition();

					if (offset >= fragmentPartition.getOffset()
							&& offset <= fragmentPartition.getOffset() + fragmentPartition.getLength()) {
						foundFragments = current;
					}
				}
			}
			return foundFragments;
		}
		
		/**
		 * Called from start() with the construct protection preference.
		 */
		public void enableConstructProtection(boolean isConstructProtectionEnabled) {
			this.isConstructProtectionEnabled = isConstructProtectionEnabled;        
		}
		
		public boolean isConstructProtectionEnabled() {
			return this.isConstructProtectionEnabled;
		}
		
	}

	/**
	 * The Class ParserConsole.
	 */
	private static class ParserConsole implements IPropertyChangeListener {

		/** The field validListenerConsoleEventSet. */
		private final HashSet<EListenerSwitches> validListenerConsoleEventSet = new HashSet<EListenerSwitches>();

		/** The field validParserConsoleEventSet. */
		private final HashSet<EParserSwitches> validParserConsoleEventSet = new HashSet<EParserSwitches>();

		/** The field validListenerSystemOutEventSet. */
		private final HashSet<EListenerSwitches> validListenerSystemOutEventSet = new HashSet<EListenerSwitches>();

		/** The field validParserSystemOutEventSet. */
		private final HashSet<EParserSwitches> validParserSystemOutEventSet = new HashSet<EParserSwitches>();

		/** The field validParserSwitches. */
		private final HashSet<EParserSwitches> validParserSwitches = new HashSet<EParserSwitches>();

		/** The field allOutputParserSwitches. */
		private final HashSet<EParserSwitches> allOutputParserSwitches = new HashSet<EParserSwitches>();

		/** The field isTraceStaticInitializations. */
		private boolean isTraceStaticInitializations = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.static.initializations");

		/** The field isTraceContentAssistTrace. */
		private boolean isTraceContentAssistTrace = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.content.assist.trace");

		/** The field isTraceTokenizer. */
		private boolean isTraceTokenizer = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.tokenizer.trace");

		/** The field isTraceExcAss. */
		private boolean isTraceExcAss = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.exceptions.assertions");

		/** The field isTraceMessageList. */
		private boolean isTraceMessageList = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.message.list");

		/** The field isTraceTokenList. */
		private boolean isTraceTokenList = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.token.list");

		/** The field isTraceContentAssistList. */
		private final boolean isTraceContentAssistList = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.content.assist.list");

		/** The field isTraceSymbolTable. */
		private boolean isTraceSymbolTable = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.symbol.table");

		/** The field isTraceHierarchyStack. */
		private boolean isTraceHierarchyStack = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.token.hierarchy.trace");

		/** The field isTraceOperandStack. */
		private boolean isTraceOperandStack = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.operand.stack.trace");

		/** The field isShowTimeMeasurement. */
		private boolean isShowTimeMeasurement = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.time.measurements");

		/** The field isShowSkipTokenAnalysisTrace. */
		private boolean isShowSkipTokenAnalysisTrace = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.skip.token.analysis.trace");

		/** The field isShowTokenAnalysisTrace. */
		private boolean isShowTokenAnalysisTrace = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.token.analysis.trace");

		/** The field isShowBlockStructureTrace. */
		private final boolean isShowBlockStructureTrace = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.block.statement.trace");

		/** The field isShowAST. */
		private boolean isShowAST = NaturalPreferenceContext.getPreferenceStore().getBoolean("parser.console.ast");

		/** The field isTraceNatMessages. */
		private final boolean isTraceNatMessages = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("parser.console.tokenizer.trace");

		/** The field consoleListener. */
		private NaturalParserConsoleListener consoleListener;

		/** The field systemOutConsoleListener. */
		private SystemOutConsoleListener systemOutConsoleListener;

		/** The field debugMessageListener. */
		private DebugMessageListener debugMessageListener;

		/** The field debugTokenListener. */
		private DebugTokenListener debugTokenListener;

		/** The field naturalParser. */
		private INaturalParserInternal naturalParser;

		/**
		 * Instantiates a new ParserConsole.
		 */
		private ParserConsole() {
		}

		/**
		 * Install.
		 * 
		 * @param naturalParser
		 *            naturalParser
		 */
		private void install(INaturalParserInternal naturalParser) {

			// Removing before adding keeps the console registered only once if install runs again.
			this.naturalParser = naturalParser;
			IPreferenceStore store = NaturalCommonPlugin.getDefault().getCombinedPreferenceStore();

			store.removePropertyChangeListener(this);
			store.addPropertyChangeListener(this);
		}

		/**
		 * Handle parser assert result.
		 */
		private void handleParserAssertResult() {
			// Writes the debug message listener's result under the DEFAULT event, then detaches
			// the debug token and message listeners set up for this parse.
			if (debugMessageListener != null) {
				debugMessageListener.out(
						AbstractEventConsoleListener.CL.events(new IEvent[] { EParserSwitches.DEFAULT }),
						EConsoleColor.DEFAULT, debugMessageListener.getResult(), new Object[] {});
			}
			naturalParser.removeTokenListener(debugTokenListener);
			naturalParser.removeMessageListener(debugMessageListener);
		}

		/**
		 * Setup trace.
		 */
		private void setupTrace() {

			// Rebuilds all event sets from the current preference fields, so each parse reflects
			// the latest console settings.
			validListenerSystemOutEventSet.clear();
			validParserSystemOutEventSet.clear();
			validParserSwitches.clear();
			allOutputParserSwitches.clear();

			validListenerConsoleEventSet.clear();
			if (isTraceContentAssistList) {
				validListenerConsoleEventSet.add(EListenerSwitches.SHOW_CONTENT_ASSIST_LIST);
			}
			if (isTraceTokenList) {
				validListenerConsoleEventSet.add(EListenerSwitches.SHOW_TOKEN_LIST);
			}
			if (isTraceMessageList) {
				validListenerConsoleEventSet.add(EListenerSwitches.SHOW_ERROR_LIST);
			}

			validParserConsoleEventSet.clear();
			if (isTraceStaticInitializations) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_STATIC_INITIALIZATIONS);
			}
			if (isTraceContentAssistTrace) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_CONTENT_ASSIST_TRACE);
			}
			if (isTraceTokenizer) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_TOKENIZER_TRACE_OUTPUT);
			}
			if (isTraceNatMessages) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_NATMESSAGES_TRACE);
			}
			if (isTraceHierarchyStack) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_HIERARCHY_STACK_TRACE);
			}
			if (isTraceOperandStack) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_OPERAND_STACK_TRACE);
			}
			if (isTraceSymbolTable) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_SYMBOLTABLE);
			}
			if (isShowTimeMeasurement) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_OUTPUT_TIME_MEASUREMENT);
			}
			if (isTraceExcAss) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_EXCEPTIONS_ASSERTIONS);
			}
			if (isShowAST) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_AST);
			}
			if (isShowTokenAnalysisTrace) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_TOKEN_ANALYSIS_TRACE);
			}
			if (isShowSkipTokenAnalysisTrace) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_SKIP_TOKEN_ANALYSIS_TRACE);
			}
			if (isShowBlockStructureTrace) {
				validParserConsoleEventSet.add(EParserSwitches.SHOW_BLOCK_STRUCTURE_TRACE);
			}
			// DEFAULT and STATIC_DEFAULT are always added, so the parser set is never empty
			// afterwards and the system-out listener and parser console listeners are set up on
			// every call.
			validParserConsoleEventSet.add(EParserSwitches.DEFAULT);
			validParserConsoleEventSet.add(EParserSwitches.STATIC_DEFAULT);

			consoleListener = new NaturalParserConsoleListener();
			consoleListener.addValidEvents(validParserConsoleEventSet.toArray(
					new IEvent[validParserConsoleEventSet.size()]));
			consoleListener.addValidEvents(validListenerConsoleEventSet.toArray(
					new IEvent[validListenerConsoleEventSet.size()]));

			// all output events of the parser
			EParserSwitches allOutputParserSwitchesArray[] = new EParserSwitches[] { EParserSwitches.STATIC_DEFAULT,
					EParserSwitches.SHOW_STATIC_INITIALIZATIONS, EParserSwitches.DEFAULT,
					EParserSwitches.SHOW_CONTENT_ASSIST_TRACE, EParserSwitches.SHOW_OUTPUT_TIME_MEASUREMENT,
					EParserSwitches.SHOW_SYMBOLTABLE, EParserSwitches.SHOW_NATMESSAGES_TRACE,
					EParserSwitches.SHOW_TOKENIZER_TRACE_OUTPUT, EParserSwitches.SHOW_TOKEN_ANALYSIS_TRACE,
					EParserSwitches.SHOW_SKIP_TOKEN_ANALYSIS_TRACE, EParserSwitches.SHOW_HIERARCHY_STACK_TRACE,
					EParserSwitches.SHOW_OPERAND_STACK_TRACE, EParserSwitches.SHOW_EXCEPTIONS_ASSERTIONS,
					EParserSwitches.SHOW_AST, EParserSwitches.SHOW_TOKEN_ANALYSIS_TRACE,
					EParserSwitches.SHOW_SKIP_TOKEN_ANALYSIS_TRACE, EParserSwitches.SHOW_BLOCK_STRUCTURE_TRACE };

			allOutputParserSwitches.addAll(Arrays.asList(allOutputParserSwitchesArray));
			// The system-out sets mirror the console sets, so both outputs show the same events.
			validListenerSystemOutEventSet.addAll(validListenerConsoleEventSet);
			validParserSystemOutEventSet.addAll(validParserConsoleEventSet);

			validParserSwitches.clear();
			validParserSwitches.addAll(validParserConsoleEventSet);
			validParserSwitches.addAll(validParserSystemOutEventSet);

			if (!validParserSystemOutEventSet.isEmpty() || !validListenerSystemOutEventSet.isEmpty()) {
				systemOutConsoleListener = new SystemOutConsoleListener();
				systemOutConsoleListener.addValidEvents(validParserSystemOutEventSet.toArray(
						new IEvent[validParserSystemOutEventSet.size()]));
				systemOutConsoleListener.addValidEvents(validListenerSystemOutEventSet.toArray(
						new IEvent[validListenerSystemOutEventSet.size()]));
				// Replaces Debug's default listeners with this parse's console and system-out
				// listeners.
				Debug.resetDefaultConsoleListeners();
				Debug.addDefaultConsoleListeners(
						new IConsoleListener[] { consoleListener, systemOutConsoleListener });
			}

			naturalParser.addParserSwitches(
					validParserSwitches.toArray(new EParserSwitches[validParserSwitches.size()]));
			if (!validParserConsoleEventSet.isEmpty()) {
				naturalParser.resetConsoleListeners();
				naturalParser.addConsoleListeners(
						new IConsoleListener[] { consoleListener, systemOutConsoleListener });
			}

			// Debug listeners are created anew for each parse, only when list output is requested.
			if (!validListenerConsoleEventSet.isEmpty()) {
				debugMessageListener = new DebugMessageListener(
						new IEventConsoleListener[] { consoleListener, systemOutConsoleListener });
				naturalParser.addMessageListener(debugMessageListener);

				debugTokenListener = new DebugTokenListener(
						new IEventConsoleListener[] { consoleListener, systemOutConsoleListener });
				naturalParser.addTokenListener(debugTokenListener);

				naturalParser
						.addContentAssistListener(new DebugContentAssistListener(new IEventConsoleListener[] {
								consoleListener, systemOutConsoleListener }));
			}
		}

		/**
		 * Uninstall.
		 */
		private void uninstall() {
			// Only the preference listener is removed here.
			IPreferenceStore store = NaturalCommonPlugin.getDefault().getCombinedPreferenceStore();
			store.removePropertyChangeListener(this);
		}

		/**
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event) {
			// New values take effect at the next setupTrace; the three final flags keep the value
			// read when the console was created.
			String key = event.getProperty();

			if ("parser.console.static.initializations".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceStaticInitializations = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.content.assist.trace".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceContentAssistTrace = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.tokenizer.trace".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceTokenizer = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.exceptions.assertions".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceExcAss = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.message.list".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceMessageList = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.token.list".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceTokenList = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.token.list".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceTokenList = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.symbol.table".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceSymbolTable = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.token.hierarchy.trace".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceHierarchyStack = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.operand.stack.trace".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceOperandStack = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.time.measurements".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isShowTimeMeasurement = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.exceptions.assertions".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isTraceExcAss = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.ast".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isShowAST = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.token.analysis.trace".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isShowTokenAnalysisTrace = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			} else if ("parser.console.skip.token.analysis.trace".equals(key)) {
				Object newValue = event.getNewValue();
				if (newValue != null) {
					isShowSkipTokenAnalysisTrace = Boolean.valueOf(newValue.toString()).booleanValue();
				}
			}
		}
	}

	/**
	 * The Class Builder.
	 */
	public static class Builder implements IBuilder<IParser> {

		/** The field naturalSource. */
		private INaturalSource naturalSource;

		/** The field terminationProvider. */
		private INaturalParserTerminate terminationProvider;

		/** The field messageProvider. */
		private IMessageProvider messageProvider;

		/** The field tokenProvider. */
		private ITokenProvider tokenProvider;

		/** The field contentAssistProvider. */
		private IContentAssistProvider contentAssistProvider;

		/** The field contentAssistOffset. */
		private int contentAssistOffset = -1;

		/** The field configure. */
		private Set<EParser> configure = EnumSet.of(EParser.MESSAGES, EParser.TOKENS, EParser.CONSOLE);

		/**
		 * Instantiates a new builder.
		 * 
		 * @param naturalSource
		 *            naturalSource
		 * @param configure
		 *            configure
		 */
		public Builder(INaturalSource naturalSource, Set<EParser> configure) {
			// The given set replaces the default one and is stored as is, so the Parser reads the
			// same set object.
			this.configure = configure;
			this.naturalSource = naturalSource;
		}

		/**
		 * @see com.zallador.naturalone.natural.common.parser.internal.IBuilder#build()
		 */
		public IParser build() {
			// Each build creates a Parser with its own internal parser, while providers set on
			// this builder are shared by all parsers it builds.
			return new Parser(this);
		}

		/**
		 * Content assist provider.
		 * 
		 * @param val
		 *            val
		 * @return the parser. builder
		 */
		public Builder contentAssistProvider(IContentAssistProvider val) {
			contentAssistProvider = val;
			return this;
		}

		/**
		 * Content assist offset.
		 * 
		 * @param val
		 *            val
		 * @return the parser. builder
		 */
		public Builder contentAssistOffset(int val) {
			// -1, the default, means no content assist offset is set on the parser.
			contentAssistOffset = val;
			return this;
		}

		/**
		 * Gets the contentAssistOffset.
		 * 
		 * @return the contentAssistOffset
		 */
		public int getContentAssistOffset() {
			return contentAssistOffset;
		}

		/**
		 * Gets the naturalSource.
		 * 
		 * @return the naturalSource
		 */
		public INaturalSource getNaturalSource() {
			return naturalSource;
		}

		/**
		 * Gets the contentAssistProvider.
		 * 
		 * @return the contentAssistProvider
		 */
		public IContentAssistProvider getContentAssistProvider() {
			return contentAssistProvider;
		}

		/**
		 * Gets the terminationProvider.
		 * 
		 * @return the terminationProvider
		 */
		public INaturalParserTerminate getTerminationProvider() {
			return terminationProvider;
		}

		/**
		 * Gets the messageProvider.
		 * 
		 * @return the messageProvider
		 */
		public IMessageProvider getMessageProvider() {
			return messageProvider;
		}

		/**
		 * Gets the tokenProvider.
		 * 
		 * @return the tokenProvider
		 */
		public ITokenProvider getTokenProvider() {
			return tokenProvider;
		}

		/**
		 * Gets the configure.
		 * 
		 * @return the configure
		 */
		public Set<EParser> getConfigure() {
			return configure;
		}

		/**
		 * Message provider.
		 * 
		 * @param val
		 *            val
		 * @return the parser. builder
		 */
		public Builder messageProvider(IMessageProvider val) {
			messageProvider = val;
			return this;
		}

		/**
		 * Termination provider.
		 * 
		 * @param val
		 *            val
		 * @return the parser. builder
		 */
		public Builder terminationProvider(INaturalParserTerminate val) {
			terminationProvider = val;
			return this;
		}

		/**
		 * Token listener.
		 * 
		 * @param val
		 *            val
		 * @return the parser. builder
		 */
		public Builder tokenListener(ITokenProvider val) {
			// Sets the token provider that getTokenProvider prefers over a new TokenProvider.
			tokenProvider = val;
			return this;
		}
	}
}
