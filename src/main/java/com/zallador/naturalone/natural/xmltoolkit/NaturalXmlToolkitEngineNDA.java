/*
 * Parses one Natural source file and turns one named top-level group of its DEFINE DATA section
 * into an ordered list of DtdLine records in the inherited dtdLines list. setStartFile must run
 * first: it reads the file, creates the parser, registers a message listener and parses.
 * startEngine then walks the syntax tree and appends SEQ, CDATA and PCDATA lines with their
 * closing markers for the chosen group, recursing through nested groups. The static parser and the
 * naturalparserError flag, which the listener sets, are shared state. startEngine and
 * getStartElements both check that flag and do nothing useful after a failed parse.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserProperties;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// The Engine implementation based on the @Natural parser
/**
 * This class is an implementation of the generator and parser engine. It is
 * based on the interface of the Natural Parser.
 * 
 * 
 */
public class NaturalXmlToolkitEngineNDA extends NaturalXmlToolkitEngine {
	/**
	 * Static, so every instance shares it. Each setStartFile call replaces it with a new parser,
	 * and getStartElements treats null as "not initialized".
	 */
	private static INaturalParserInternal naturalParser = null;
	/**
	 * If no caller supplied properties, setStartFile creates these once with the decimalCharacter
	 * current at that time. Later parses reuse them, so a later change of decimalCharacter does
	 * not reach the parser.
	 */
	private INaturalParserPropertiesInternal naturalParserProperties = null;
	private INaturalParserIdentifierPropertiesInternal naturalParserIdentifierProperties = null;
	private INaturalParserOptionsInternal naturalParserOptions = null;
	/**
	 * Text of the first parser message of the latest parse. It becomes the short text of the
	 * exception when parsing fails, and setStartFile resets it to null first.
	 */
	private String firstParserError = null;
	private INaturalASTNode naturalASTRoot;
	/**
	 * Set to true by the listener for any parser message, whatever its severity. While it is true,
	 * startEngine returns -1 and getStartElements returns null.
	 */
	private boolean naturalparserError = false;

	/**
	 * Test entry point.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		String path = "P:\\NFE41\\runtime-EclipseApplication\\ESI2\\ESI\\SRC\\";
		String file = "EMPLOYEE.NSA";
		String startElement = "EMPLOYEE";
		NaturalXmlToolkitEngineNDA toolkitTools = new NaturalXmlToolkitEngineNDA();
		toolkitTools.setMaxrecursion(5);
		try {
			System.out.println("StartElement: " + startElement);
			// The order matters here. setStartFile must parse successfully before startEngine, and
			// startEngine builds the line list before any output call is made.
			toolkitTools.setStartFile(path, file);
			toolkitTools.startEngine(startElement);
			toolkitTools.toNaturalInternal(startElement);
			System.out.println(toolkitTools.toString());
			System.out.println(toolkitTools.toNaturalDataArea("PARAMETER")
					.toString());
			System.out.println(toolkitTools.fromNaturalToDTD().toString());
			System.out.println(toolkitTools.fromNaturalToXSD().toString());
			System.out.println(toolkitTools.toNaturalParse().toString());
			System.out.println(toolkitTools.toNaturalCompress().toString());

		} catch (NaturalXmlToolkitException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Constructor
	 */
	public NaturalXmlToolkitEngineNDA() {
		// No parser exists yet, so the external engine starts as null. setStartFile later installs
		// the parser it creates.
		setExternalEngine(null);
		setDefaults();
	}

	/**
	 * Initialize parser with the source program, and run the parser on this
	 * program.
	 * 
	 * @param path
	 * @param file
	 * @throws NaturalXmlToolkitException
	 */
	@Override
	public void setStartFile(String path, String file)
			throws NaturalXmlToolkitException {
		String source;
		try {
			source = NaturalXmlToolkitFileManager
					.readTextFileIntoStringWithLinebreak(path + file);
		} catch (Exception e1) {
			// Any failure to read the file, whatever its cause, is reported as ERROR_FILENOTFOUND
			// with the cause's message.
			throw new NaturalXmlToolkitException(e1,
					NaturalXmlToolkitException.ERROR_FILENOTFOUND,
					NaturalXmlToolkitException.KIND_ERROR, e1.getMessage());
		}
		// A new parser is created on each call and installed both as the shared static parser and
		// as the base engine's external engine.
		setNaturalParser(NaturalParserInternalFactory.create());
		setExternalEngine(naturalParser);
		// Clearing both listener lists leaves only the listener added below, so messages are
		// counted once per parse.
		naturalParser.resetTokenListeners();
		naturalParser.resetMessageListeners();

		firstParserError = null;
		// start clears the error flag when parsing begins. add marks the parse as failed, keeps
		// only the first message text and logs every message.
		naturalParser.addMessageListener(new IMessageListener() {
			public void stop() {
			}

			@Override
			public void start() {
				naturalparserError = false;
			}

			public void add(NatMessages natMessage) {
				naturalparserError = true;
				if (firstParserError == null)
					firstParserError = natMessage.toString();
				infoOutLn(natMessage.toString());
			}
		});
		// Properties given through setNaturalParserProperties are used as they are. Only when none
		// were given is a new instance created carrying decimalCharacter; the cast relies on
		// NaturalParserProperties also implementing the internal interface.
		if (naturalParserProperties == null) {
			INaturalParserProperties toolkitParserProperties = new NaturalParserProperties();
			toolkitParserProperties.setDc(decimalCharacter);
			naturalParserProperties = (INaturalParserPropertiesInternal) toolkitParserProperties;
		}
		naturalParser.setNaturalParserProperties(naturalParserProperties);
		// Identifier properties are optional and are passed on only when a caller set them.
		if (naturalParserIdentifierProperties != null)
			naturalParser
					.setNaturalParserIdentifierProperties(naturalParserIdentifierProperties);
		// parse the source
		try {
			naturalParser.parse(source, naturalParserOptions, null);
			infoOutLn("Parse finished.");
			// This exception is caught by the catch below and wrapped again as ERROR_PARSER.
			// Because getMessage returns the short text, the caller still sees firstParserError.
			if (naturalparserError) {
				throw new NaturalXmlToolkitException(
						NaturalXmlToolkitException.ERROR_PARSER,
						NaturalXmlToolkitException.KIND_ERROR, firstParserError);
			}
		} catch (Exception e) {
			throw new NaturalXmlToolkitException(e,
					NaturalXmlToolkitException.ERROR_PARSER,
					NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
		}
		return;
	}

	/**
	 * Start the engine and gather all informations from the parser prepare data
	 * in a "generic" format that can be used to generate the different formats.
	 * 
	 * @param startElement
	 *            name of start element
	 * @throws NaturalXmlToolkitException
	 */
	@Override
	public int startEngine(String startElement)
			throws NaturalXmlToolkitException {
		// Nothing is collected after a failed parse. Otherwise 0 is returned even when no group
		// matched startElement, and dtdLines is then left empty.
		if (naturalparserError) {
			return -1;
		}
		naturalASTRoot = naturalParser.getNaturalASTRoot();
		// A fresh list on each call, so calling startEngine twice does not accumulate lines.
		dtdLines = new ArrayList<NaturalXmlToolkitEngine.DtdLine>();
		List<INode> nodeChildren = naturalASTRoot.getChildren();
		Iterator<INode> iterator = nodeChildren.iterator();
		while (iterator.hasNext()) {
			INode node = iterator.next();
			if (node instanceof INaturalASTStatementNode) {
				INaturalASTStatementNode statementNode = (INaturalASTStatementNode) node;
				if (statementNode.getStatement().compareTo(EStatement.DEFINE_DATA) == 0) {
					infoOutLn(node.toString());
					if (node.hasChildren()) {
						// This runs for every DEFINE DATA statement at the top of the tree. A
						// matching group found in more than one of them appends lines for each
						// match.
						getNodeDefineDataChildren(startElement, node);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Searches only the direct children of the LOCAL, GLOBAL and PARAMETER blocks, which are the
	 * top-level groups. The first group whose name equals startElement exactly (case-sensitive) is
	 * converted and 0 is returned; -1 means no match in this statement.
	 */
	private int getNodeDefineDataChildren(String startElement, INode parentNode)
			throws NaturalXmlToolkitException {
		List<INode> nodeChildren = parentNode.getChildren();
		Iterator<INode> iterator = nodeChildren.iterator();
		while (iterator.hasNext()) {
			INode node = iterator.next();
			infoOutLn(node.toString());
			if (node instanceof INaturalASTLocalNode
					|| node instanceof INaturalASTGlobalNode
					|| node instanceof INaturalASTParameterNode) {
				if (node.hasChildren()) {
					List<INode> nodeStartChildren = node.getChildren();
					for (int i = 0; i < nodeStartChildren.size(); i++) {
						INode nodeStart = nodeStartChildren.get(i);
						infoOutLn(nodeStart.toString());
						if (nodeStart instanceof INaturalASTSymbolGroupNode) {
							String name = getNameFromNDA(nodeStart);
							if (name.equals(startElement)) {
								doGroupNode(nodeStart);
								return 0;
							}
						}
					}
				}
			}

		}
		return -1;
	}

	/**
	 * Nodes that are not groups are ignored, because getNodeGroupChildren passes every child here.
	 * Example: group EMPLOYEE at level 1 whose first child is ATTRIBUTES_OF_EMPLOYEE, holding
	 * field ID at level 3, followed by field NAME at level 2. This yields SEQ EMPLOYEE(1), CDATA
	 * ID(1), /CDATA(1), PCDATA NAME(2), /CDATA(2), /PCDATA NAME(2), /SEQ EMPLOYEE(1).
	 */
	private void doGroupNode(INode node) throws NaturalXmlToolkitException {

		if (node instanceof INaturalASTSymbolGroupNode) {
			INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) node;
			String name = getNameFromNDA(groupNode);
			infoOutLn(name);
			// Groups whose name starts with ATTRIBUTES_OF_, in any case, emit nothing here. They
			// are read instead as attributes of the preceding field or of the enclosing group.
			if (!name.toUpperCase().startsWith("ATTRIBUTES_OF_")) {
				// create SEQ
				DtdLine dtdLine = new NaturalXmlToolkitEngine.DtdLine("SEQ");
				dtdLine.setAllNames(name);
				dtdLine.setLevel(groupNode.getLevelNumber());
				dtdLine.setMultiplicity(getMultiplicityFromNDA(groupNode));
				// Each marker line computes its own multiplicity and maximum occurrence. A group
				// with more than one own array dimension makes this throw, and generation stops.
				dtdLine.setMaxoccures(getMaxoccuresFromNDA(groupNode));
				dtdLines.add(dtdLine);
				if (groupNode.hasChildren()) {
					getNodeAttributeOfChildren(node);
				}
				// create /CDATA
				dtdLine = new NaturalXmlToolkitEngine.DtdLine("/CDATA");
				dtdLine.setLevel(groupNode.getLevelNumber());
				dtdLine.setMultiplicity(getMultiplicityFromNDA(groupNode));
				dtdLine.setMaxoccures(getMaxoccuresFromNDA(groupNode));
				dtdLines.add(dtdLine);
				if (groupNode.hasChildren()) {
					getNodeGroupChildren(groupNode);
				}
				// create /SEQ
				dtdLine = new NaturalXmlToolkitEngine.DtdLine("/SEQ");
				dtdLine.setAllNames(name);
				dtdLine.setLevel(groupNode.getLevelNumber());
				dtdLine.setMultiplicity(getMultiplicityFromNDA(groupNode));
				dtdLine.setMaxoccures(getMaxoccuresFromNDA(groupNode));
				dtdLines.add(dtdLine);
			}
		}
	}

	/**
	 * Nested groups recurse through doGroupNode. Each field becomes PCDATA, then its attribute
	 * CDATA lines, then /CDATA and /PCDATA. Only the sibling directly after a field is checked for
	 * an ATTRIBUTES_OF_ group.
	 */
	private void getNodeGroupChildren(INode parentNode)
			throws NaturalXmlToolkitException {
		List<INode> nodeChildren = parentNode.getChildren();
		for (int i = 0; i < nodeChildren.size(); i++) {
			INode node = nodeChildren.get(i);
			infoOutLn(node.toString());
			doGroupNode(node);
			if (node instanceof INaturalASTSymbolFieldNode) {
				INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) node;
				String name = getNameFromNDA(fieldNode);
				// Ausgab des Field
				if (!name.toUpperCase().startsWith(counterprefix)) {
					DtdLine dtdLine = new NaturalXmlToolkitEngine.DtdLine(
							"PCDATA");
					dtdLine.setAllNames(name);
					dtdLine.setLevel(fieldNode.getLevelNumber());
					dtdLine = setInitializeFromNDA(dtdLine, fieldNode);
					dtdLine.setMultiplicity(getMultiplicityFromNDA(fieldNode));
					dtdLine.setMaxoccures(getMaxoccuresFromNDA(fieldNode));
					dtdLines.add(dtdLine);
					if (i + 1 < nodeChildren.size()) {
						INode nextNode = nodeChildren.get(i + 1);
						if (nextNode instanceof INaturalASTSymbolGroupNode) {
							INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) nextNode;
							String nextName = getNameFromNDA(groupNode);
							infoOutLn(nextName);
							if (nextName.toUpperCase().startsWith(
									"ATTRIBUTES_OF_")) {
								if (nextNode.hasChildren()) {
									doFieldAttributes(fieldNode, nextNode);
								}
							}
						}
					}
					// create /CDATA
					dtdLine = new NaturalXmlToolkitEngine.DtdLine("/CDATA");
					dtdLine.setLevel(fieldNode.getLevelNumber());
					dtdLine.setMultiplicity(getMultiplicityFromNDA(fieldNode));
					dtdLine.setMaxoccures(getMaxoccuresFromNDA(fieldNode));
					dtdLines.add(dtdLine);
					dtdLine = new NaturalXmlToolkitEngine.DtdLine("/PCDATA");
					dtdLine.setAllNames(name);
					dtdLine.setLevel(fieldNode.getLevelNumber());
					// The format is applied to both the opening and the closing line, so each
					// carries the same Natural format and data type.
					dtdLine = setInitializeFromNDA(dtdLine, fieldNode);
					dtdLine.setMultiplicity(getMultiplicityFromNDA(fieldNode));
					dtdLine.setMaxoccures(getMaxoccuresFromNDA(fieldNode));
					dtdLines.add(dtdLine);
				}
			}
		}
		return;
	}

	/**
	 * Attribute lines take the owning field's level rather than their own, so they sit at the
	 * field's level. Children that are not fields are skipped.
	 */
	private void doFieldAttributes(INaturalASTSymbolFieldNode ownerNode,
			INode attributesNode) throws NaturalXmlToolkitException {
		for (INode nodeAttribute : attributesNode.getChildren()) {
			if (nodeAttribute instanceof INaturalASTSymbolFieldNode) {
				INaturalASTSymbolFieldNode attributeNode = (INaturalASTSymbolFieldNode) nodeAttribute;
				infoOutLn(attributeNode.toString());
				DtdLine dtdLine = new NaturalXmlToolkitEngine.DtdLine("CDATA");
				dtdLine.setAllNames(getNameFromNDA(attributeNode));
				dtdLine.setLevel(ownerNode.getLevelNumber());
				dtdLine = setInitializeFromNDA(dtdLine, attributeNode);
				dtdLine.setMultiplicity(getMultiplicityFromNDA(attributeNode));
				dtdLine.setMaxoccures(getMaxoccuresFromNDA(attributeNode));
				dtdLines.add(dtdLine);
			}
		}
	}

	/**
	 * Only the first child of the group is inspected, so an ATTRIBUTES_OF_ group is recognized as
	 * group attributes only when it comes first.
	 */
	private void getNodeAttributeOfChildren(INode parentNode)
			throws NaturalXmlToolkitException {
		List<INode> nodeChildren = parentNode.getChildren();
		if (nodeChildren != null) {
			Iterator<INode> iterator = nodeChildren.iterator();
			if (iterator.hasNext()) {
				INode node = iterator.next();
				infoOutLn(node.toString());
				if (node instanceof INaturalASTSymbolGroupNode) {
					INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) node;
					String name = getNameFromNDA(groupNode);
					if (name.toUpperCase().startsWith("ATTRIBUTES_OF_")) {
						if (node.hasChildren()) {
							List<INode> nodeAttributes = node.getChildren();
							Iterator<INode> iteratorAttributes = nodeAttributes
									.iterator();
							while (iteratorAttributes.hasNext()) {
								INode nodeAttribute = iteratorAttributes.next();
								if (nodeAttribute instanceof INaturalASTSymbolFieldNode) {
									INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) nodeAttribute;
									infoOutLn(fieldNode.toString());
									DtdLine dtdLine = new NaturalXmlToolkitEngine.DtdLine(
											"CDATA");
									dtdLine.setAllNames(getNameFromNDA(fieldNode));
									// Attribute fields sit two levels below the owning group:
									// group at level 1, attribute group at 2, field at 3.
									// Subtracting 2 places the attribute at level 1 with its
									// group.
									dtdLine.setLevel(fieldNode.getLevelNumber() - 2);
									dtdLine = setInitializeFromNDA(dtdLine,
											fieldNode);
									dtdLine.setMultiplicity(getMultiplicityFromNDA(fieldNode));
									dtdLine.setMaxoccures(getMaxoccuresFromNDA(fieldNode));
									dtdLines.add(dtdLine);
								}
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * The source token's image is preferred over the stored symbol. The cast throws
	 * ClassCastException for any node that is not a symbol node, so callers pass only group or
	 * field nodes.
	 */
	private String getNameFromNDA(INode node) {
		INaturalASTSymbolBaseNode baseNode = (INaturalASTSymbolBaseNode) node;
		if (baseNode.getTokenForPosition() != null)
			return baseNode.getTokenForPosition().getImage();
		else
			return baseNode.getSymbol();
	}

	/**
	 * Counts only dimensions not inherited from an enclosing array group, so a field inside an
	 * array group is not itself repeated. No own dimension gives 0, and one gives that dimension's
	 * occurrence count. Two or more raise an exception, which is coded ERROR_FILENOTFOUND.
	 */
	private int getMaxoccuresFromNDA(INaturalASTSymbolBaseNode node)
			throws NaturalXmlToolkitException {
		if (node.isArray()) {
			int dim = 0;
			int maxocc = 0;
			ArrayList<IDimension> dimensionList = null;
			if (node instanceof INaturalASTSymbolGroupNode)
				dimensionList = ((INaturalASTSymbolGroupNode) node)
						.getArrayDimensionDefinition().getDimensionList();
			if (node instanceof INaturalASTSymbolFieldNode)
				dimensionList = ((INaturalASTSymbolFieldNode) node)
						.getArrayDimensionDefinition().getDimensionList();
			if (dimensionList != null) {
				Iterator<IDimension> iterator = dimensionList.iterator();
				while (iterator.hasNext()) {
					IDimension dimensionDefinition = iterator.next();
					if (!dimensionDefinition.isInherited()) {
						maxocc = dimensionDefinition.getOccurences();
						dim++;
					}
				}
			}
			if (dim == 0)
				return 0;
			if (dim == 1)
				return maxocc;
			throw new NaturalXmlToolkitException(
					NaturalXmlToolkitException.ERROR_FILENOTFOUND,
					NaturalXmlToolkitException.KIND_ERROR, "Array: '"
							+ getNameFromNDA(node)
							+ "' has more then 1 dimension. Generation not possible.");
		}
		return 0;
	}

	/**
	 * Matches getMaxoccuresFromNDA: "*" as soon as one dimension of its own exists, otherwise "1",
	 * including for arrays whose dimensions are all inherited.
	 */
	private String getMultiplicityFromNDA(INaturalASTSymbolBaseNode node) {
		if (node.isArray()) {
			ArrayList<IDimension> dimensionList = null;
			if (node instanceof INaturalASTSymbolGroupNode)
				dimensionList = ((INaturalASTSymbolGroupNode) node)
						.getArrayDimensionDefinition().getDimensionList();
			if (node instanceof INaturalASTSymbolFieldNode)
				dimensionList = ((INaturalASTSymbolFieldNode) node)
						.getArrayDimensionDefinition().getDimensionList();
			if (dimensionList != null) {
				Iterator<IDimension> iterator = dimensionList.iterator();
				while (iterator.hasNext()) {
					IDimension dimensionDefinition = iterator.next();
					if (!dimensionDefinition.isInherited())
						return "*";
				}
			}
		}
		return "1";
	}

	private NaturalXmlToolkitEngine.DtdLine setInitializeFromNDA(
			DtdLine dtdLine, INaturalASTSymbolFieldNode fieldNode) {
		// Builds the Natural format text from "(", the upper-case format letter, an optional
		// length and ")". For example, alphanumeric length 20 gives "(A20)". Numeric length 7 with
		// 2 digits after the decimal character gives "(N7" + decimalCharacter + "2)".
		String preFormat = "(" + fieldNode.getFormat().getFormatChar().toUpperCase();
		String postFormat = ")";
		String editMask = "";
		// Dynamic fields get no length and the suffix " DYNAMIC", for example "(A) DYNAMIC".
		// Logical, time and date fields also get no length, but an edit mask instead.
		if (fieldNode.isDynamic()) {
			postFormat += " DYNAMIC";
		} else {
			if (preFormat.endsWith("L")
					|| fieldNode.getFormat().compareTo(EFormat.LOGICAL) == 0) {
				editMask = " (EM='false'/'true')";
			} else {
				if (preFormat.endsWith("T")) {
					editMask = " (EM=HH:II:SS.T)";
				} else {
					if (preFormat.endsWith("D")) {
						editMask = " (EM=YYYY-MM-DD)";
					} else {
						preFormat += Long.toString(fieldNode.getLength());
						if (fieldNode.getLengthAfterDC() > 0) {
							preFormat += decimalCharacter
									+ Long.toString(fieldNode.getLengthAfterDC());
						}
					}
				}
			}
		}
		dtdLine.setNatFormat(preFormat, postFormat, editMask);
		// The data type is chosen from the prefix of the format text. The more specific checks
		// "(I1", "(I2", "(I4" and "(F4" must stay ahead of "(I" and "(F", or every integer and
		// float would fall into the general case.
		if (preFormat.startsWith("(A") || preFormat.startsWith("(B")) {
			dtdLine.setDataType("string");
			dtdLine.setFormat("string");
			if (fieldNode.isDynamic()) {
				// -1 marks a dynamic string as having no fixed maximum length.
				dtdLine.setMaxLength(-1L);
			} else {
				dtdLine.setMaxLength(fieldNode.getLength());
			}
		} else if (preFormat.startsWith("(P") || preFormat.startsWith("(N")) {
			dtdLine.setDataType("decimal");
			dtdLine.setFormat("decimal");
			// Total digits are length plus digits after the decimal character. N7 with 2 decimals
			// gives setDigits(9, 2).
			dtdLine.setDigits((int) (fieldNode.getLength())
					+ (fieldNode.getLengthAfterDC()),
					(fieldNode.getLengthAfterDC()));
		} else if (preFormat.startsWith("(I1")) {
			dtdLine.setDataType("byte");
			dtdLine.setFormat("byte");
		} else if (preFormat.startsWith("(I2")) {
			dtdLine.setDataType("short");
			dtdLine.setFormat("short");
		} else if (preFormat.startsWith("(I4")) {
			dtdLine.setDataType("int");
			dtdLine.setFormat("int");
		} else if (preFormat.startsWith("(I")) {
			dtdLine.setDataType("long");
			dtdLine.setFormat("long");
		} else if (preFormat.startsWith("(F4")) {
			dtdLine.setDataType("float");
			dtdLine.setFormat("float");
		} else if (preFormat.startsWith("(F")) {
			dtdLine.setDataType("double");
			dtdLine.setFormat("double");
		} else if (preFormat.startsWith("(L")) {
			dtdLine.setDataType("boolean");
			dtdLine.setFormat("boolean");
		} else {
			dtdLine.setDataType("string");
			dtdLine.setFormat("string");
		}
		return dtdLine;
	}

	/**
	 * @param naturalParser
	 */
	public static void setNaturalParser(INaturalParserInternal naturalParser) {
		// This replaces the parser for every instance. The next setStartFile call overwrites it
		// again with a new parser.
		NaturalXmlToolkitEngineNDA.naturalParser = naturalParser;
	}

	/**
	 * @param naturalProjectParserProperties
	 */
	public void setNaturalParserProperties(INaturalProjectParserProperties naturalProjectParserProperties) {
		// When this is set, setStartFile passes these properties to the parser unchanged and does
		// not apply decimalCharacter to them.
		naturalParserProperties = naturalProjectParserProperties;
	}

	/**
	 * @param naturalParserIdentifierPropertiesInternal
	 */
	public void setNaturalParserIdentifierPropertiesInternal(
			INaturalParserIdentifierPropertiesInternal naturalParserIdentifierPropertiesInternal) {
		naturalParserIdentifierProperties = naturalParserIdentifierPropertiesInternal;
	}

	/**
	 * @param naturalObjectParserOptions
	 */
	public void setNaturalParserOptions(
			NaturalXmlToolkitNaturalParserOptions naturalObjectParserOptions) {
		naturalParserOptions = naturalObjectParserOptions;
	}

	/**
	 * @param naturalObjectParserOptions
	 */
	public void setNaturalParserOptions(
			INaturalParserOptionsInternal naturalObjectParserOptions) {
		// Both overloads fill the same field. Options stay null unless one of them is called, and
		// setStartFile passes them to parse as they are.
		naturalParserOptions = naturalObjectParserOptions;
	}

	@Override
	public ArrayList<String> getStartElements() {
		ArrayList<String> startElements;
		// Returns null rather than an empty list when no parser exists or the last parse reported
		// messages.
		if (naturalParser == null || naturalparserError) {
			infoOutLn("Parser not initilaized, or parser found errors.");
			return null;
		}
		startElements = new ArrayList<String>();
		naturalASTRoot = naturalParser.getNaturalASTRoot();
		List<INode> topNodeChildren = naturalASTRoot.getChildren();
		Iterator<INode> topIterator = topNodeChildren.iterator();
		while (topIterator.hasNext()) {
			INode topNode = topIterator.next();
			if (topNode instanceof INaturalASTStatementNode) {
				INaturalASTStatementNode statementNode = (INaturalASTStatementNode) topNode;
				if (statementNode.getStatement().compareTo(
						EStatement.DEFINE_DATA) == 0
						&& topNode.hasChildren()) {
					List<INode> nodeChildren = topNode.getChildren();
					Iterator<INode> iterator = nodeChildren.iterator();
					while (iterator.hasNext()) {
						INode node = iterator.next();
						if (node instanceof INaturalASTLocalNode
								|| node instanceof INaturalASTGlobalNode
								|| node instanceof INaturalASTParameterNode) {
							if (node.hasChildren()) {
								List<INode> nodeStartChildren = node
										.getChildren();
								for (int i = 0; i < nodeStartChildren.size(); i++) {
									INode nodeStart = nodeStartChildren.get(i);
									if (nodeStart instanceof INaturalASTSymbolGroupNode) {
										startElements
												.add(getNameFromNDA(nodeStart));
									}
								}
							}
						}
					}
				}
			}
		}
		return startElements;
	}

	/**
	 * @return Not implemented, empty Stringbuffer
	 */
	@Override
	protected StringBuffer processNamespacesForCompress() {
		return new StringBuffer();
	}

	/**
	 * @return Not implemented, empty Stringbuffer
	 */
	@Override
	protected StringBuffer processNamespacesForParse() {
		return new StringBuffer();
	}
}
