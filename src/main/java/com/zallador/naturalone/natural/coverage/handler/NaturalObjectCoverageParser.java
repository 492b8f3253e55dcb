/*
 * Parses one Natural source with an internal parser and turns the result into a list of per-line
 * flags marking which source lines hold statements. The constructor resolves the object's project,
 * library and source, then builds and configures the parser. parseNaturalSource runs the parser,
 * walks the resulting AST with NaturalObjectCoverageVisitor and keeps the visitor's flags, which
 * getNaturalStatements then hands out. The flags list stays empty until a parse returns a parsed
 * source, so parseNaturalSource must be called before getNaturalStatements.
 */
package com.zallador.naturalone.natural.coverage.handler;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.util.ArrayList;
import java.util.List;

public class NaturalObjectCoverageParser {

	private INaturalObject naturalObject;
	private INaturalParserInternal naturalParser;
	private INaturalProject naturalProject;
	private INaturalLibrary naturalLibrary;
	private INaturalSource naturalSource;

	/**
	 * Index i holds the flag for source line i; the field is replaced by the visitor's list only
	 * when a parse returns a result.
	 */
	private List<Boolean> naturalStatements = new ArrayList<Boolean>();

	public NaturalObjectCoverageParser(INaturalObject naturalObject) {

		this.naturalObject = naturalObject;
		this.naturalProject = naturalObject.getNaturalProject();
		this.naturalLibrary = naturalObject.getNaturalLibrary();
		// The source must be assigned before the parser is built, because the parser setup reads
		// the source's project and passes the source to the AIV provider.
		this.naturalSource = getNaturalSource();
		this.naturalParser = getNaturalParser();
	}

	public void parseNaturalSource() {

		INaturalParsedSource parsedSource = null;
		NatMessages[] messages = null;

		// The finally block runs even if reading the parser options throws, so the AST walk and
		// logging still happen; such an exception then propagates to the caller.
		try {
			INaturalParserOptionsInternal naturalParserOptions = this.naturalSource
					.getNaturalParserOptions(false);

			try {
				// Any exception from reading or parsing the source is swallowed, which leaves
				// parsedSource null so that the finally block logs an abnormal end.
				String source = this.naturalSource.getSource();
				parsedSource = naturalParser.parseSource(source, null, null,
						naturalParserOptions);
			} catch (Exception exception) {

			}
		} finally {
			// The root is taken from the parser rather than from parsedSource, and it is walked
			// whenever it is non-null.
			INaturalASTNode astRoot = this.naturalParser.getNaturalASTRoot();

			NaturalObjectCoverageVisitor naturalCoverageVisitor = new NaturalObjectCoverageVisitor(
					this.naturalSource);

			if (astRoot != null) {

				astRoot.accept(naturalCoverageVisitor);
			}

			if (parsedSource != null) {
				// Flags are taken only when a parsed source came back; otherwise the previous
				// list, initially empty, is kept.
				this.naturalStatements = naturalCoverageVisitor
						.getNaturalStatements();
				messages = (NatMessages[]) parsedSource.getNaturalMessages();

				if (messages != null) {

					for (NatMessages message : messages) {

						String parserMessage = message.toString();
						NaturalLog.logError(parserMessage, null);
					}
				}
			} else {
				NaturalLog.logError("Natural parser terminated abnormally",
						null);
			}
		}
	}

	/**
	 * Sets the field as a side effect and returns it; an object that is not an INaturalSource
	 * yields null.
	 */
	private INaturalSource getNaturalSource() {
		if (naturalObject instanceof INaturalSource) {
			naturalSource = (INaturalSource) naturalObject;
		} else {
			naturalSource = null;
		}

		return naturalSource;
	}

	public List<Boolean> getNaturalStatements() {
		return naturalStatements;
	}

	/**
	 * Protected so a subclass can supply a different parser; getNaturalParser calls it only on
	 * first use.
	 */
	protected INaturalParserInternal createNaturalParser() {

		INaturalParserInternal parser;

		parser = NaturalParserInternalFactory.create();

		return parser;
	}

	public INaturalParserInternal getNaturalParser() {

		// The parser is created and configured only on the first call; later calls return the same
		// instance.
		if (naturalParser == null) {

			naturalParser = createNaturalParser();

			INaturalProjectParserProperties naturalProjectParserProperties = naturalProject
					.getNaturalParserProperties();
			// Parser properties come from the source's project, while identifier properties come
			// from the project resolved in the constructor.
			naturalParser.setNaturalParserProperties(naturalSource
					.getNaturalProject().getNaturalParserProperties());
			naturalParser
					.setNaturalParserIdentifierProperties(naturalProjectParserProperties
							.getParserIdentifier());
			naturalParser.setObjectProvider(NaturalBuilder
					.createObjectProviderX(naturalLibrary));
			naturalParser.setAivProvider(NaturalProject
					.createAivProvider(naturalSource));
			naturalParser.setTerminateAtEndDataDefinition(false);
		}

		return naturalParser;
	}
}
