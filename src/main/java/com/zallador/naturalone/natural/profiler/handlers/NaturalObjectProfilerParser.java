/*
 * Parses one Natural object's source and turns the resulting syntax tree into a list of profiled
 * statements with Natural line numbers. The constructor captures the object's project, library and
 * source, then builds a configured parser. parseNaturalSource runs that parser, walks its AST root
 * with NaturalObjectProfilerVisitor and stores the visitor's statements, which
 * getNaturalStatements then returns. Parser messages and failures are written to the Natural log
 * rather than thrown.
 */
package com.zallador.naturalone.natural.profiler.handlers;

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

/**
 * Parse Natural object source and collect position data.
 */
public class NaturalObjectProfilerParser
{
	private INaturalLibrary naturalLibrary;
	private INaturalObject naturalObject;
	private INaturalSource naturalSource;
	private INaturalProject naturalProject;
	private INaturalParserInternal naturalParser;
	/**
	 * Starts empty and keeps that value until a parse produces a parsed source.
	 */
	private List<NaturalObjectStatement> naturalStatements = new ArrayList<>();

	public NaturalObjectProfilerParser(INaturalObject naturalObject)
	{
		this.naturalObject = naturalObject;
		this.naturalProject = naturalObject.getNaturalProject();
		this.naturalLibrary = naturalObject.getNaturalLibrary();
		// The source must be captured before the parser is built, because parser setup reads it.
		this.naturalSource = getNaturalSource();
		this.naturalParser = getNaturalParser();
	}

	public void parseNaturalSource()
	{
		INaturalParsedSource parsedSource = null;
		NatMessages[] messages = null;
		try
		{
			INaturalParserOptionsInternal naturalParserOptions = naturalSource.getNaturalParserOptions(false);
			try
			{
				String source = naturalSource.getSource();
				// Any exception here leaves parsedSource null, which the finally block reports
				// instead of propagating.
				parsedSource = naturalParser.parseSource(source, null, null, naturalParserOptions);
			}
			catch (Exception e)
			{
				// Reported below as abnormal parser termination.
			}
		}
		finally
		{
			// The tree comes from the parser itself, so it is walked even when parsing threw,
			// though its statements are kept only when a parsed source exists.
			INaturalASTNode astRoot = naturalParser.getNaturalASTRoot();
			final NaturalObjectProfilerVisitor naturalProfilerVisitor = new NaturalObjectProfilerVisitor(naturalSource);
			if (astRoot != null)
			{
				astRoot.accept(naturalProfilerVisitor);
			}
			if (parsedSource != null)
			{
				naturalStatements = naturalProfilerVisitor.getNaturalStatements();
				messages = (NatMessages[]) parsedSource.getNaturalMessages();
				if (messages != null)
				{
					// Every parser message is logged as an error.
					for (NatMessages message : messages)
					{
						String parserMessage = message.toString();
						NaturalLog.logError(parserMessage, null);
					}
				}
			}
			else
			{
				NaturalLog.logError("Natural parser terminated abnormally", null);
			}
		}
	}

	private INaturalSource getNaturalSource()
	{
		if (naturalObject instanceof INaturalSource)
		{
			// Stores as well as returns the result, leaving the field null for objects that are
			// not sources.
			naturalSource = (INaturalSource) naturalObject;
		}
		else
		{
			naturalSource = null;
		}
		return naturalSource;
	}

	public List<NaturalObjectStatement> getNaturalStatements()
	{
		return naturalStatements;
	}

	/**
	 * Overridable factory, so subclasses can supply a different parser instance.
	 */
	protected INaturalParserInternal createNaturalParser()
	{
		return NaturalParserInternalFactory.create();
	}

	public INaturalParserInternal getNaturalParser()
	{
		// The parser is created once and configured with the source project's properties,
		// identifier settings from the object's project, an object provider for the library and an
		// AIV provider for the source.
		if (naturalParser == null)
		{
			naturalParser = createNaturalParser();
			INaturalProjectParserProperties naturalProjectParserProperties = naturalProject.getNaturalParserProperties();
			naturalParser.setNaturalParserProperties(naturalSource.getNaturalProject().getNaturalParserProperties());
			naturalParser.setNaturalParserIdentifierProperties(naturalProjectParserProperties.getParserIdentifier());
			naturalParser.setObjectProvider(NaturalBuilder.createObjectProviderX(naturalLibrary));
			naturalParser.setAivProvider(NaturalProject.createAivProvider(naturalSource));
			naturalParser.setTerminateAtEndDataDefinition(false);
		}
		return naturalParser;
	}
}
