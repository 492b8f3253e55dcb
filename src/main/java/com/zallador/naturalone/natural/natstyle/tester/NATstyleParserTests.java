package com.zallador.naturalone.natural.natstyle.tester;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;
import com.zallador.naturalone.natural.natstyle.check.src.parser.CheckSubroutineNameNamingConvention;
import com.zallador.naturalone.natural.natstyle.parser.INatStyleParserAdaptable;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserAivProvider;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserEclipseObjectProvider;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserIdentifier;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserObjectProvider;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserOptions;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserProperties;
import com.zallador.naturalone.natural.parser.internal.EMsgType;
import com.zallador.naturalone.natural.parser.internal.IAivProvider;
import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.internal.ITokenListener;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Central class which run all 'Run on Parser' tests.
 */
public class NATstyleParserTests {

	/**
	 * Starts each parser error line and ends each error element.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Container containing the NATstyle configuration */
	private NATstyleConfigurationReader reader;

	/** Object type of the current resource */
	private ENaturalObjectType naturalObjectType = ENaturalObjectType._NONE;

	/** Programming mode */
	private EProgrammingMode naturalProgrammingMode = EProgrammingMode.REPORTING_MODE;

	/** Instance of the Natural Parser */
	private INaturalParserInternal naturalParser = null;

	/**
	 * Filled by the message listener; cleared in initParser, so it holds only the last parse's
	 * messages.
	 */
	private ArrayList<NatMessages> allMessages = new ArrayList<>();

	/** Object Provider Result Object */
	private IObjectProvider objectProvider;

	/**
	 * Cleared by the token listener at parse start, so it holds only the last parse's tokens.
	 */
	private ArrayList<ITokenForEditor> tokenList = new ArrayList<>();

	private NATstyleNaturalParserOptions naturalParserOptions = null;

	private INaturalParserIdentifierPropertiesInternal naturalParserIdentifier = null;

	private INaturalParserPropertiesInternal naturalParserProperties = null;

	/**
	 * Set by ERROR messages or a caught exception; it decides whether an abort entry is written.
	 */
	private boolean naturalparserError = false;

	private Exception parserErrorException;

	private IAivProvider aivProvider;

	private IWorkspaceAccess workspaceAccess;

	private String workspacePath;

	private String workspaceProject;

	private String workspaceRoot;

	private File projectFile;

	private String library;

	private INaturalSourceHeader sourceHeader;

	/**
	 * Creates an instance of NATstyleParserTests.
	 * 
	 * @param aReader
	 *            Container containing the NATstyle configuration
	 * @param aObjectProvider
	 *            ObjectProvider object
	 * @param aProjectFile
	 *            The Project file
	 * @param aWorkspaceAccess
	 *            WorkspaceAccess access object
	 * @param aWorkspacePath
	 *            Library path name
	 * @param aWorkspaceProject
	 *            Project name
	 * @param aWorkspaceRoot
	 *            Natural root directory
	 */
	public NATstyleParserTests(NATstyleConfigurationReader aReader,
			IObjectProvider aObjectProvider, File aProjectFile,
			IWorkspaceAccess aWorkspaceAccess, String aWorkspacePath,
			String aWorkspaceProject, String aWorkspaceRoot) {

		reader = aReader;
		objectProvider = aObjectProvider;
		projectFile = aProjectFile;
		workspaceAccess = aWorkspaceAccess;
		workspacePath = aWorkspacePath;
		workspaceProject = aWorkspaceProject;
		workspaceRoot = aWorkspaceRoot;
	}

	/**
	 * Runs all 'Run on Parser' tests.
	 * 
	 * @param testFile
	 *            NATstyle test file
	 * @param sourcelines
	 *            Natural source splitted into lines
	 * @param source
	 *            Natural source
	 * @return Test result
	 */
	public String runTestes(File testFile, String[] sourcelines, String source) {

		StringBuffer resultBuffer = new StringBuffer();

		// With no parser check enabled, no provider or parser is set up and the result is empty.
		if (!isAnyParserTestActive()) {
			return resultBuffer.toString();
		}

		// Init the Object Provider
		if (objectProvider instanceof NATstyleNaturalParserEclipseObjectProvider) {
			((NATstyleNaturalParserEclipseObjectProvider) objectProvider)
					.init(testFile);
		} else if (objectProvider == null) {
			// Created only when none was supplied; it stays in the field for later calls.
			objectProvider = new NATstyleNaturalParserObjectProvider(
					workspaceAccess, workspacePath, workspaceProject,
					workspaceRoot, projectFile);
		}

		// Init the AIV provider
		if (objectProvider instanceof INatStyleParserAdaptable) {
			INatStyleParserAdaptable adaptable = (INatStyleParserAdaptable) objectProvider;
			// May stay null; a provider is then built below only for a ".natural" project file.
			this.aivProvider = (IAivProvider) adaptable
					.getAdapter(IAivProvider.class);
		}

		// Parser options, identifier and properties are read from the project file only when it is
		// named ".natural".
		if (projectFile != null && projectFile.getName().equals(".natural")) {
			// Init the AIV provider
			if (aivProvider == null) {
				aivProvider = new NATstyleNaturalParserAivProvider(projectFile,
						this.library);
			}

			// Init the Options to get the Natural Parameter
			getNaturalParserOptions().init(projectFile);

			// Init the Identifier to get the Natural Parameter
			if (getNaturalParserIdentifier() instanceof NATstyleNaturalParserIdentifier) {
				((NATstyleNaturalParserIdentifier) getNaturalParserIdentifier())
						.init(projectFile);
			}

			// Init the Properties to get the Natural Parameter
			if (getNaturalParserProperties() instanceof NATstyleNaturalParserProperties) {
				((NATstyleNaturalParserProperties) getNaturalParserProperties())
						.init(projectFile);
			}
		}

		// Uses the folder of the test file; a test file without a parent folder would fail here.
		if (objectProvider instanceof NATstyleNaturalParserObjectProvider) {
			((NATstyleNaturalParserObjectProvider) objectProvider).init(
					testFile.getParentFile().getPath(), naturalParserOptions);
		}

		String file = testFile.getName();
		// lastDot > 0 skips names without a dot and names starting with one; "A.B.C" gives
		// extension "C".
		int lastDot = file.lastIndexOf('.');

		// Reset on every call, because the field outlives a single run.
		naturalObjectType = ENaturalObjectType._NONE;

		boolean naturalSourceHeader = false;

		if (lastDot > 0) {
			String inputFileExtension = ""; //$NON-NLS-1$
			inputFileExtension = file.substring(lastDot + 1);

			naturalObjectType = ENaturalObjectType.getTypeByFileExtension(inputFileExtension);

			// Read the source header
			sourceHeader = NaturalSourceHeaderFactory.get(naturalObjectType, null);

			// naturalSourceHeader is true only when a header was found and parsed; the abort entry
			// below depends on it.
			if (sourceHeader.hasHeader(sourcelines)) {
				sourceHeader.parseHeader(sourcelines);
				naturalSourceHeader = true;
			}

			// Without an extension, the mode of the previous call is kept (REPORTING_MODE on the
			// first).
			if (sourceHeader.getHeaderData().isStructured()) {
				naturalProgrammingMode = EProgrammingMode.STRUCTURED_MODE;
			} else {
				naturalProgrammingMode = EProgrammingMode.REPORTING_MODE;
			}
		}

		// Non-source types become _NONE, so only source types reach the parser branches.
		if (!naturalObjectType.isSrcType()) {
			naturalObjectType = ENaturalObjectType._NONE;
		}

		// Only init the options if natural parser are used
		if (!naturalObjectType.isDDMType()) {
			getNaturalParserOptions().setENaturalObjectType(naturalObjectType);
			getNaturalParserOptions().setEProgrammingMode(naturalProgrammingMode);
		}

		naturalparserError = false;
		// DDM and copycode are not parsed here; their checks run without a parser.
		if (naturalObjectType.isDDMType() || naturalObjectType == ENaturalObjectType.COPYCODE) {

			try {

				// Check the document with parser enhanced test if possible
				NATstyleCheckerParserImpl[] checkParser = reader
						.getStyleCheckNaturalWithParser();

				for (int ii = 0; ii < checkParser.length; ii++) {

					if (checkParser[ii].isEnabled()) {
						checkParser[ii].setFile(testFile, sourcelines, source);
						checkParser[ii].setSourceHeader(sourceHeader, naturalObjectType);
						// Clears any parser left from a previous check.
						checkParser[ii].setNaturalParser(null, false, null);

						if (checkParser[ii] instanceof CheckSubroutineNameNamingConvention && naturalObjectType == ENaturalObjectType.COPYCODE) { 
							// Only the subroutine name check on copycode gets a parse; initParser
							// builds a fresh parser and resets messages and the error flag.
							initParser();
							naturalParser.parse(source, getNaturalParserOptions(), null);
							checkParser[ii].setNaturalParser(naturalParser, naturalparserError, tokenList);
						}
						
						resultBuffer.append(checkParser[ii].callRun());
					}
				}
			} catch (Exception e) {
				// Any exception stops the remaining checks; output already appended is kept.
				naturalparserError = true;
				parserErrorException = e;
			}
		} else if (naturalObjectType.isCatType()) {

			// Create an init the parser if possible

			initParser();

			// initParser must run first so listeners, providers and properties are attached before
			// parse.
			try {
				naturalParser.parse(source, getNaturalParserOptions(), null);

				// Without an AST root, no check runs and nothing is appended.
				if (naturalParser.getNaturalASTRoot() != null) {
					// Check the document with parser enhanced test if possible
					NATstyleCheckerParserImpl[] checkParser = reader
							.getStyleCheckNaturalWithParser();

					for (int ii = 0; ii < checkParser.length; ii++) {

						if (checkParser[ii].isEnabled()) {
							checkParser[ii].setFile(testFile, sourcelines, source);
							checkParser[ii].setSourceHeader(sourceHeader, naturalObjectType);
							// The error flag may already be true from ERROR messages; checks still
							// run and receive it.
							checkParser[ii].setNaturalParser(naturalParser,
									naturalparserError, tokenList);
							resultBuffer.append(checkParser[ii].callRun());
						}
					}
				}
			} catch (Exception e) {
				naturalparserError = true;
				parserErrorException = e;
			}
		}

		// Create an entry for the analysis information if the parser throws an
		// exception
		if (naturalparserError && naturalSourceHeader) {
			// An abort entry is written only when parsing failed and the file had a source header.
			ArrayList<NatMessages> msg = getAllMessages();
			StringBuffer errorMessage = new StringBuffer();

			for (Iterator<NatMessages> iterator = msg.iterator(); iterator.hasNext();) {
				NatMessages natMessages = iterator.next();

				// Only ERROR messages are listed, each as separator, number, space, short text, "
				// Line: " and line.
				if (natMessages.getMessage().getMsgType() == EMsgType.ERROR) {
					errorMessage.append(LINE_SEPARATOR);
					errorMessage.append(natMessages.getMsgNumber());
					errorMessage.append(" ");
					errorMessage.append(natMessages.getShortText());
					errorMessage.append(" Line: ");
					errorMessage.append(natMessages.getLine());
				}
			}

			// Priority: parser error messages, then the stored exception, then a generic text.
			if (errorMessage.length() > 0) {
				resultBuffer = setError(resultBuffer, "'NATstyle aborted. "
						+ errorMessage.toString());
			} else if (parserErrorException != null) {
				resultBuffer = setError(resultBuffer, "'NATstyle aborted. "
						+ "Internal exception :" + parserErrorException);
			} else {
				resultBuffer = setError(resultBuffer, "'NATstyle aborted. "
						+ "Unkown internal exception had been thown.");
			}
		}
		return resultBuffer.toString();
	}

	/**
	 * Create and initiates the options to get natural parser core parameters.
	 * 
	 * @return Reference to the parser core options
	 */
	private NATstyleNaturalParserOptions getNaturalParserOptions() {

		// Created once per instance and reused by every later call.
		if (this.naturalParserOptions == null) {
			this.naturalParserOptions = new NATstyleNaturalParserOptions();
		}
		return this.naturalParserOptions;
	}

	/**
	 * Create and initiates the identifier to get natural core parser
	 * parameters.
	 * 
	 * @return Reference of the natural parser identifier
	 */
	private INaturalParserIdentifierPropertiesInternal getNaturalParserIdentifier() {

		if (this.naturalParserIdentifier == null) {
			this.naturalParserIdentifier = new NATstyleNaturalParserIdentifier()
					.getIdentifierProperties();
		}
		return this.naturalParserIdentifier;
	}

	/**
	 * Create and initiates the properties to get natural core parser
	 * parameters.
	 * 
	 * @return Reference of the natural parser properties
	 */
	private INaturalParserPropertiesInternal getNaturalParserProperties() {

		if (this.naturalParserProperties == null) {
			this.naturalParserProperties = new NATstyleNaturalParserProperties();
		}
		return this.naturalParserProperties;
	}

	/**
	 * Creates and init the core parser.
	 */
	private void initParser() {
		// A new parser on each call; its listeners are reset before these are added, so none are
		// doubled.
		this.naturalParser = NaturalParserInternalFactory.create();

		if (aivProvider != null) {
			this.naturalParser.setAivProvider(aivProvider);
		}

		if (objectProvider != null) {
			this.naturalParser.setObjectProvider(objectProvider);
		}

		this.naturalParser.resetTokenListeners();
		this.naturalParser.resetMessageListeners();
		this.naturalParser.resetConsoleListeners();
		// Set the values to overwrite the properties file for the natural
		// parser.
		this.naturalParser.setNaturalParserProperties(getNaturalParserProperties());
		// Set the values to overwrite the properties file for the natural
		// parser identifier.
		this.naturalParser.setNaturalParserIdentifierProperties(getNaturalParserIdentifier());

		// Drops the previous parse's messages before new ones arrive.
		allMessages.clear();
		naturalParser.addTokenListener(new ITokenListener() {

			@Override
			public void stop() {
				// Do nothing
			}

			@Override
			public void start() {
				tokenList.clear();
			}

			@Override
			public void add(ITokenForEditor token) {
				tokenList.add(token);
			}
		});

		this.naturalParser.addMessageListener(new IMessageListener() {

			// Any ERROR message marks the parse as failed; start() clears the flag at the
			// beginning of a parse.
			public void add(NatMessages natMessage) {
				if (natMessage.getMessage().getMsgType() == EMsgType.ERROR) {
					naturalparserError = true;
				}
				allMessages.add(natMessage);
			}

			public void start() {
				naturalparserError = false;
			}

			public void stop() {
			}
		});
		// Clear all errors
		naturalparserError = false;
	}

	/**
	 * Returns all log messages.
	 * 
	 * @return List of messages
	 */
	private ArrayList<NatMessages> getAllMessages() {
		return allMessages;
	}

	/**
	 * Adds the given error message to the result.
	 * 
	 * @param result
	 *            Reference to the result object
	 * @param aMessage
	 *            Message text
	 * @return Reference to the result object
	 */
	private StringBuffer setError(StringBuffer result, String aMessage) {

		// Produces <error severity='error' message='...' class='...' name='NATstyle'/> followed by
		// a line separator.
		result.append("<error"); //$NON-NLS-1$
		result.append(" severity='"); //$NON-NLS-1$
		result.append("error"); //$NON-NLS-1$
		result.append("' message='"); //$NON-NLS-1$
		result.append(encodeXML(aMessage));
		result.append("' class='"); //$NON-NLS-1$
		result.append(encodeXML(this.getClass().getName()));
		result.append("' name='"); //$NON-NLS-1$
		result.append(encodeXML("NATstyle")); //$NON-NLS-1$
		result.append("'/>"); //$NON-NLS-1$
		result.append(LINE_SEPARATOR);
		return result;
	}

	/**
	 * Encodes the parameter as valid XML coding.
	 * 
	 * @param inMessage
	 *            Text message to encode
	 * @return Coded XML message
	 */
	private String encodeXML(String inMessage) {

		String aMessage = inMessage;

		if (aMessage != null) {
			// "&" is replaced first so the entities added below are not escaped again; null is
			// returned as null.
			aMessage = aMessage.replace("&", "&#x0026;"); //$NON-NLS-1$ //$NON-NLS-2$
			aMessage = aMessage.replace("'", "&#x0027;"); //$NON-NLS-1$ //$NON-NLS-2$
			aMessage = aMessage.replace("<", "&#x003C;"); //$NON-NLS-1$ //$NON-NLS-2$
			aMessage = aMessage.replace(">", "&#x003E;"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return aMessage;
	}

	/**
	 * @param library
	 *            the library to set
	 */
	public void setLibrary(String library) {
		// Used only when an AIV provider has to be built, so set it before runTestes.
		this.library = library;
	}

	/**
	 * Check if any test is active.
	 * 
	 * @return TRUE if any test is active
	 */
	private boolean isAnyParserTestActive() {

		// Check the document with parser enhanced test if possible
		NATstyleCheckerParserImpl[] checkParser = reader
				.getStyleCheckNaturalWithParser();

		// Returns at the first enabled check; an empty list gives false.
		for (int ii = 0; ii < checkParser.length; ii++) {

			if (checkParser[ii].isEnabled()) {
				return true;
			}
		}

		return false;
	}
}
