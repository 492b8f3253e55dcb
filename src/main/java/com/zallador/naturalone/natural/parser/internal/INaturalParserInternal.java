/*
 * Declares the parser's contract in call order. First come listeners, console listeners and
 * switches; then names, properties, providers and stop points; then parse, after which the tree,
 * the data definition nodes, the parsed source and identifier lookups read the last result. The
 * parseX checks stand apart: each takes its own settings objects and checks one value instead of a
 * source, returning messages or null.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLayer;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * The Natural parser. It reads a source into tokens and a syntax tree and reports what does not
 * parse as messages. Listeners receive the tokens and messages of each parse.
 */
public interface INaturalParserInternal {

	/** Session parameters whose values parseParameter checks. */
	enum ENaturalSessionParameter {
		/** edit mask */
		EM,
		/** dynamic attributes */
		DY
	}

	/** Whether a parse may stop early (at the end of the data definition or of a subroutine). */
	enum EParserOptimize {
		/**
		 * The early stops this enum's comment names are the same two that
		 * setTerminateAtEndDataDefinition and setTerminateAtInternalSubroutineDefinition request.
		 */
		ON, OFF
	}

	// listeners and switches

	void addMessageListener(IMessageListener listener);

	/**
	 * Undoes one addMessageListener; resetMessageListeners drops them all.
	 */
	void removeMessageListener(IMessageListener listener);

	void resetMessageListeners();

	/**
	 * Token listeners get start, one add per token and stop, as DebugTokenListener shows.
	 */
	void addTokenListener(ITokenListener listener);

	/**
	 * removeTokenListener and resetTokenListeners mirror the message listener pair.
	 */
	void removeTokenListener(ITokenListener listener);

	void resetTokenListeners();

	/**
	 * Works with setContentAssistOffset: these listeners receive start with an offset, the
	 * proposals, and stop.
	 */
	void addContentAssistListener(IContentAssistListener listener);

	/** @param offset the offset content assist asks at, -1 for none */
	void setContentAssistOffset(int offset);

	/**
	 * Takes plain IConsoleListener values. The event filtering of IEventConsoleListener happens
	 * inside each listener's out, so output reaches the listeners as event sets and each listener
	 * decides.
	 */
	void addConsoleListeners(IConsoleListener[] listeners);

	/**
	 * Drops all console listeners; there is no single remove.
	 */
	void resetConsoleListeners();

	/**
	 * The switches cover trace outputs and error handling, and as IEvent values they can also tag
	 * console output.
	 */
	void addParserSwitches(EParserSwitches[] switches);

	/**
	 * Removes only the listed switches.
	 */
	void removeParserSwitches(EParserSwitches[] switches);

	// settings

	void setNaturalSourceName(String naturalSourceName);

	/**
	 * The properties and identifier properties set here are what parseSource falls back on when
	 * its matching argument is null.
	 */
	void setNaturalParserProperties(INaturalParserPropertiesInternal naturalParserProperties);

	INaturalParserPropertiesInternal getNaturalParserPropertiesInternal();

	void setNaturalParserIdentifierProperties(INaturalParserIdentifierPropertiesInternal identifierProperties);

	INaturalParserIdentifierPropertiesInternal getNaturalParserIdentifierValidationInternal();

	/**
	 * IObjectProvider gives an ISourceOptions per object name and type, or null when none exists.
	 */
	void setObjectProvider(IObjectProvider objectProvider);

	IObjectProvider getObjectProvider();

	/**
	 * The AIV provider answers a variable name with an IAivField, or null.
	 */
	void setAivProvider(IAivProvider aivProvider);

	/**
	 * The parser asks this provider's isCancelled whether to stop.
	 */
	void setNaturalParserTerminationProvider(INaturalParserTerminate terminationProvider);

	/** @param terminate whether the parse stops after the DEFINE DATA statement */
	void setTerminateAtEndDataDefinition(boolean terminate);

	/** @param subroutineName the subroutine after whose definition the parse stops, or null */
	void setTerminateAtInternalSubroutineDefinition(String subroutineName);

	void setEParserOptimize(EParserOptimize optimize);

	// parsing

	/**
	 * Parses a source. The tree is then available from getNaturalASTRoot.
	 *
	 * @param options the object type and modes, null for a program in structured mode
	 * @param incremental what changed since the last parse, or null
	 */
	void parse(String source, INaturalParserOptionsInternal options, IIncremental incremental);

	/**
	 * Parses a source with the given settings, each null for those set on this parser.
	 */
	INaturalParsedSource parseSource(String source, INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	/** @return the tree of the last parse, or null */
	INaturalASTRootNode getNaturalASTRoot();

	/** @return the sections of the DEFINE DATA statement of the last parse */
	List<INaturalASTNode> getNaturalDataDefinitionRootNodes();

	/**
	 * @param messages the messages to hand on with the result
	 * @return the parsed source of the last parse
	 */
	INaturalParsedSource createParsedSource(List<NatMessages> messages);

	/**
	 * Finds what the identifier at an offset of a copycode names.
	 *
	 * @param offset the offset in the copycode
	 * @param tokenListOfCopycode the tokens of the copycode
	 * @return a layer set to the identifier, or null when there is no identifier at the offset
	 */
	INaturalASTLayer getIdentifierInfo(int offset, ArrayList<ITokenForEditor> tokenListOfCopycode);

	// checks of single values; each returns the messages, or null when the value is valid

	NatMessages[] parseObjectName(String name, INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	/**
	 * Same shape as parseObjectName: a name and the three settings objects, with a null result for
	 * a valid DDM name.
	 */
	NatMessages[] parseDDMName(String name, INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseIdentifier(String name, INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	/**
	 * The edit mask comes wrapped in NaturalParserEditMaskData rather than as a string.
	 */
	NatMessages[] parseEditMask(NaturalParserEditMaskData editMaskData,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	/**
	 * Checks a value for session parameter EM or DY against a format.
	 */
	NatMessages[] parseParameter(String value, ENaturalSessionParameter parameter, EFormat format,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	/**
	 * @param length the length of the field
	 * @param lengthAfterDC the digits after the decimal character
	 */
	NatMessages[] parseConstantValue(String value, EFormat format, long length, long lengthAfterDC,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	/**
	 * The single-format checks take the field's length as int, and numeric and packed also take
	 * the digits after the decimal character. Date, time and logical take no length, while
	 * parseConstantValue covers any format with long sizes.
	 */
	NatMessages[] parseConstantAlphaValue(String value, int length,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantUnicodeValue(String value, int length,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantBinaryValue(String value, int length,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantFloatValue(String value, int length,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantIntegerValue(String value, int length,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantNumericValue(String value, int length, int lengthAfterDC,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantPackedValue(String value, int length, int lengthAfterDC,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantDateValue(String value, INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantTimeValue(String value, INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);

	NatMessages[] parseConstantLogicalValue(String value,
			INaturalParserIdentifierPropertiesInternal identifierProperties,
			INaturalParserPropertiesInternal parserProperties, INaturalParserOptionsInternal options);
}
