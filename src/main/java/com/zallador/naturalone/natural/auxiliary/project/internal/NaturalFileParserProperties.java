/*
 * Reads the parser settings of a project document into the inherited parser properties and keeps
 * three settings of its own: the parser mode, Maxprec and the blank code page selection.
 * setProjectDefaultFromXmlDoc walks the children of the first ParserProperties element and passes
 * each one, by its exact element name, to the matching setter. A ParserIdentifier child goes to
 * setIdentifierFromNode, which fills the identifier patterns. The own settings start as
 * PLATFORM_COMPATIBLE_MODE, 7 and true.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserProperties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser settings as held in the ParserProperties element of the project file, with its
 * ParserIdentifier child.
 */
public class NaturalFileParserProperties extends NaturalParserProperties implements INaturalFileParserProperties {

	private static final long serialVersionUID = 1L;

	/*XML structure, as written by the project parser properties*/
	public static final String PARSER_PROPERTIES = "ParserProperties";
	private static final String PARSER_IDENTIFIER = "ParserIdentifier";

	private EParserMode parserMode = EParserMode.PLATFORM_COMPATIBLE_MODE;
	private int maxprec = 7;
	private boolean cpSelectionBlank = true;
	/**
	 * Created on the first call of getFileParserIdentifier and kept afterwards, so the reader and
	 * later callers share one instance.
	 */
	private INaturalFileParserIdentifierProperties fileParserIdentifier;

	public INaturalFileParserIdentifierProperties getFileParserIdentifier() {
		if (fileParserIdentifier == null) {
			fileParserIdentifier = new NaturalFileParserIdentifierProperties();
		}
		return fileParserIdentifier;
	}

	public EParserMode getParserMode() {
		return parserMode;
	}

	public void setParserMode(EParserMode parserMode) {
		this.parserMode = parserMode;
	}

	public int getMaxprec() {
		return maxprec;
	}

	public void setMaxprec(int maxprec) {
		this.maxprec = maxprec;
	}

	public boolean isCpSelectionBlank() {
		return cpSelectionBlank;
	}

	public void setCpSelectionBlank(boolean cpSelectionBlank) {
		this.cpSelectionBlank = cpSelectionBlank;
	}

	/**
	 * Reads the first ParserProperties element; values that are missing keep their current
	 * setting. Character options are taken only when the text is one character. UseDefaultCP holds
	 * the negation of the blank code page selection. A number that cannot be read throws
	 * NumberFormatException, an unknown date format, maximum year or parser mode
	 * IllegalArgumentException.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) {
		NodeList nodeList = document.getElementsByTagName(PARSER_PROPERTIES);
		if (nodeList.getLength() < 1) {
			return;
		}
		for (Node child = nodeList.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			// The text is not trimmed here, so the character options see the raw content. "," is
			// one character and is taken, but " ," or a line break around it gives a length of 2
			// and the option is skipped. All other cases trim before use.
			String text = child.getTextContent();
			boolean oneChar = text.length() == 1;
			// Unlike the other project readers, this switch compares element names with exact
			// case, so "linesize" is ignored rather than read as LineSize. Unknown names,
			// including text nodes, reach default and are skipped.
			switch (child.getNodeName()) {
			case "TerminalCommandChar": if (oneChar) setCf(text.charAt(0)); break;
			case "TerminalCommandCharSwitch": setCfOn(Boolean.valueOf(text.trim())); break;
			case "DefaultCodepage": setCp(text.trim()); break;
			// Any text other than "true" in some case, such as "false" or "no", stores true here.
			case "UseDefaultCP": setCpSelectionBlank(!Boolean.valueOf(text.trim())); break;
			case "InterpretDBShortNames": setDbshort(Boolean.valueOf(text.trim())); break;
			case "DecimalCharacter": if (oneChar) setDc(text.charAt(0)); break;
			case "DateFormat": setDtform(ENaturalDateFormat.getDateFormatByString(text.trim())); break;
			case "FormatSpecify": setFs(Boolean.valueOf(text.trim())); break;
			case "InputAssignCharacter": if (oneChar) setIa(text.charAt(0)); break;
			case "InputDelimiterCharacter": if (oneChar) setId(text.charAt(0)); break;
			case "KeywordCheck": setKcheck(Boolean.valueOf(text.trim())); break;
			case "LineSize": setLs(Integer.parseInt(text.trim())); break;
			// ProcessingLoopLimit is read as a long, while LineSize, PageSize, SpacingFactor and
			// Maxprec must fit an int; a value above 2147483647 in those throws.
			case "ProcessingLoopLimit": setLt(Long.parseLong(text.trim())); break;
			// Maxyear and ParserMode use Enum.valueOf, which needs the exact constant name after
			// trimming, such as "PLATFORM_COMPATIBLE_MODE". Any other case fails and ends the
			// read.
			case "Maxyear": setMaxyear(ENaturalMaxYear.valueOf(text.trim())); break;
			case "ParserMode": setParserMode(EParserMode.valueOf(text.trim())); break;
			case "ParameterCheck": setPcheck(Boolean.valueOf(text.trim())); break;
			case "Echeck": setEcheck(Boolean.valueOf(text.trim())); break;
			case "TranslateQuotationMarks": setTqMark(Boolean.valueOf(text.trim())); break;
			case "Maxprec": setMaxprec(Integer.parseInt(text.trim())); break;
			case "PageSize": setPs(Integer.parseInt(text.trim())); break;
			case "SpacingFactor": setSf(Integer.parseInt(text.trim())); break;
			case "StructuredMode": setSm(Boolean.valueOf(text.trim())); break;
			case "ThousandSeparatorCharacter": if (oneChar) setThsepch(text.charAt(0)); break;
			case "DynamicThousandSeparator": setThsep(Boolean.valueOf(text.trim())); break;
			// Several ParserIdentifier children are merged in order, each overwriting only the
			// patterns it names.
			case PARSER_IDENTIFIER: setIdentifierFromNode(child); break;
			default: break;
			}
		}
	}

	/**
	 * Takes the patterns of a ParserIdentifier element as they stand.
	 */
	private void setIdentifierFromNode(Node identifierNode) {
		// Goes through the getter so the identifier object exists even when this is its first use.
		INaturalFileParserIdentifierProperties identifier = getFileParserIdentifier();
		for (Node child = identifierNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Pattern text is neither trimmed nor checked, so whitespace around it in the file
			// becomes part of the pattern.
			String text = child.getTextContent();
			// Names compare with exact case, and unknown children, including text nodes, are
			// skipped.
			switch (child.getNodeName()) {
			case "NonDbFieldChar": identifier.setNonDbFieldChar(text); break;
			case "SqlSeparatorChar": identifier.setSqlSeparatorChar(text); break;
			case "DynamicSourceGenerationChar": identifier.setDynSourceChar(text); break;
			case "GlobalVariableChar": identifier.setGlobalVarChar(text); break;
			case "AlternateCaretChar": identifier.setAltCaretChar(text); break;
			case "Identifier1stChar": identifier.setIdentifier1stChar(text); break;
			case "IdentifierSubsequentChar": identifier.setIdentifierChar(text); break;
			case "ObjectName1stChar": identifier.setObjName1stChar(text); break;
			case "ObjectNameSubsequentChar": identifier.setObjNameChar(text); break;
			case "DdmName1stChar": identifier.setDdmName1stChar(text); break;
			case "DdmNameSubsequentChar": identifier.setDdmNameChar(text); break;
			case "LibraryName1stChar": identifier.setLibName1stChar(text); break;
			case "LibraryNameSubsequentChar": identifier.setLibNameChar(text); break;
			default: break;
			}
		}
	}
}
