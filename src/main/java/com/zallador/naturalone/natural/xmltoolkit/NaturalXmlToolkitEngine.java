/*
 * Turns a flat list of lines, which a subclass fills from a DTD, a schema or a Natural data area
 * in startEngine, into Natural and XML source. toNaturalInternal gives every line a Natural name
 * and an XML name and builds a tree of Nodes under root. Along the way it drops closing, text and
 * wildcard lines and folds content-model groups into their element. Every generator (data area,
 * DTD, XSD, parser, serializer) walks that tree through getRoot, which builds it on first use.
 * Names stay unique within one build through natNamesSet, and every call of toNaturalInternal
 * starts that set afresh.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>
 * Base of the toolkit engines. An engine reads a DTD, an XML schema or a Natural data area and
 * writes its hierarchy as a flat list of {@link DtdLine}s: an element line, its attribute lines
 * (CDATA) ended by a /CDATA line, the lines of its children one level deeper, and a closing
 * line. From these lines the engine generates a Natural data area, a DTD, an XML schema, a
 * Natural parser (PARSE XML) and a Natural serializer (COMPRESS).
 * </p>
 * <p>
 * Each array element gets a counter field (counter prefix plus its name) in front of it, which
 * holds its number of occurrences. Attributes of an element are kept in a group
 * ATTRIBUTES_OF_name, the first child of the element's group.
 * </p>
 */
public abstract class NaturalXmlToolkitEngine {

	/**
	 * One line of the flat structure. Element lines have a type such as PCDATA, SEQ, CHOICE,
	 * MIXED, EMPTY or ANY; attribute lines have the type CDATA; a line whose type starts with
	 * "/" closes a block; a line without a type carries a comment.
	 */
	public static class DtdLine {
		private String type = ""; //$NON-NLS-1$
		private String name = ""; //$NON-NLS-1$
		private String naturalName = ""; //$NON-NLS-1$
		/**
		 * The nesting depth of the line; an attribute line carries its element's level, and a
		 * child line a higher one.
		 */
		private int level;
		/**
		 * The XML occurrence: "1" by default, "?" for optional, "*" or "+" for repeated; only the
		 * last two make an array.
		 */
		private String multiplicity = "1"; //$NON-NLS-1$
		private int maxoccures;
		private String option = ""; //$NON-NLS-1$
		/**
		 * Used only by the DTD, for #FIXED or enumerated attributes.
		 */
		private String defaultValue;
		/**
		 * Null when the attribute is not enumerated; a non-null list turns the DTD type into an
		 * enumeration.
		 */
		private ArrayList<String> enumValue;
		private String dataType = ""; //$NON-NLS-1$
		/**
		 * A schema type name; xsdType uses it only when it has no colon and is not anyType.
		 */
		private String format;
		private String comment;
		/**
		 * The start of the Natural format, such as "(N7.2". Its second character picks the parse
		 * assignment and the schema type, and when it is empty the string default type is used.
		 */
		private String natFormatStart = ""; //$NON-NLS-1$
		private String natFormatEnd = ""; //$NON-NLS-1$
		/**
		 * Appended right after the field in MOVE EDITED and COMPRESS; empty means no mask.
		 */
		private String editMask = ""; //$NON-NLS-1$
		private long maxLength;
		private int totalDigits;
		private int fractionDigits;
		private String namespacePrefix;
		private String formDefault;
		private String form;

		/** Creates a comment line. */
		public DtdLine() {
		}

		public DtdLine(String type) {
			this.type = type;
		}

		/** Creates the closing line of the given line. */
		public DtdLine(DtdLine open) {
			// Copies only the naming and occurrence data; formats, options and the comment keep
			// their defaults, since a closing line produces no field.
			type = "/" + open.type; //$NON-NLS-1$
			name = open.name;
			naturalName = open.naturalName;
			level = open.level;
			multiplicity = open.multiplicity;
			maxoccures = open.maxoccures;
		}

		public String getType() { return type; }
		public void setType(String type) { this.type = type; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getNaturalName() { return naturalName; }
		/** Sets the XML name and the Natural name, for lines read from a Natural data area. */
		public void setAllNames(String name) { this.name = name; this.naturalName = name; }
		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
		public String getMultiplicity() { return multiplicity; }
		public void setMultiplicity(String multiplicity) { this.multiplicity = multiplicity; }
		public int getMaxoccures() { return maxoccures; }
		public void setMaxoccures(int maxoccures) { this.maxoccures = maxoccures; }
		public String getOption() { return option; }
		public void setOption(String option) { this.option = option; }
		public String getDefaultValue() { return defaultValue; }
		public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
		public ArrayList<String> getEnumValue() { return enumValue; }
		public void setEnumValue(ArrayList<String> enumValue) { this.enumValue = enumValue; }
		public String getDataType() { return dataType; }
		public void setDataType(String dataType) { this.dataType = dataType; }
		public String getFormat() { return format; }
		public void setFormat(String format) { this.format = format; }
		public String getComment() { return comment; }
		public void setComment(String comment) { this.comment = comment; }
		public void setMaxLength(long maxLength) { this.maxLength = maxLength; }
		public void setDigits(int totalDigits, int fractionDigits) { this.totalDigits = totalDigits; this.fractionDigits = fractionDigits; }
		public void setNamespacePrefix(String namespacePrefix) { this.namespacePrefix = namespacePrefix; }
		public void setFormDefault(String formDefault) { this.formDefault = formDefault; }
		public void setForm(String form) { this.form = form; }

		/**
		 * Sets the Natural format, e.g. "(A" and ") DYNAMIC", and an edit mask such as
		 * " (EM=YYYYMMDD)" that is used to move the value.
		 */
		public void setNatFormat(String start, String end, String editMask) {
			this.natFormatStart = start;
			this.natFormatEnd = end;
			this.editMask = editMask;
		}

		/**
		 * A line that carries a comment but also has a type is treated as an element or attribute,
		 * not as a comment.
		 */
		boolean isComment() { return comment != null && type.length() == 0; }
		boolean isClosing() { return type.startsWith("/"); } //$NON-NLS-1$
		boolean isAttribute() { return type.equals("CDATA"); } //$NON-NLS-1$
		/**
		 * Names starting with ##PSEUDO mark content-model groups; other names starting with ## are
		 * text or wildcard lines and get no field.
		 */
		boolean isPseudo() { return name.startsWith("##PSEUDO"); } //$NON-NLS-1$
		boolean isArray() { return multiplicity.equals("*") || multiplicity.equals("+"); } //$NON-NLS-1$ //$NON-NLS-2$

		/** The name used in XML documents, with the namespace prefix when the name is qualified. */
		String getQualifiedName() {
			// A form set on the line wins over the default. With prefix "ns", name "order", form
			// null and formDefault "qualified", the result is "ns:order"; with form "unqualified"
			// it is "order".
			boolean qualified = "qualified".equals(form) || (form == null && "qualified".equals(formDefault)); //$NON-NLS-1$ //$NON-NLS-2$
			if (qualified && namespacePrefix != null && namespacePrefix.length() > 0) {
				return namespacePrefix + ":" + name; //$NON-NLS-1$
			}
			return name;
		}

		@Override
		public String toString() {
			if (isComment()) {
				return comment;
			}
			// Fixed columns: the type takes 9 characters, the name 30, the Natural name 32 and the
			// multiplicity 2, followed by the format, edit mask and option. The result is trimmed
			// at both ends.
			return String.format("%" + (Math.max(level, 0) * 2 + 1) + "s%-9s %-30s %-32s %-2s %s%s%s %s", //$NON-NLS-1$ //$NON-NLS-2$
					"", type, name, naturalName, multiplicity, natFormatStart, natFormatEnd, editMask, option).trim(); //$NON-NLS-1$
		}
	}

	/** An element of the hierarchy that is built from the lines for the generation. */
	private static class Node {
		/**
		 * Null only for root, which has no line of its own.
		 */
		final DtdLine line;
		/**
		 * Always a real element or root, never a pseudo group, because toNaturalInternal passes
		 * owner.element().
		 */
		final Node parent;
		final List<DtdLine> attributes = new ArrayList<DtdLine>();
		final List<Node> children = new ArrayList<Node>();
		/**
		 * Set for an own "*" or "+" and for the members of a repeated pseudo group; an array gets
		 * a counter field, a dimension and a loop.
		 */
		boolean array;
		boolean pseudo;

		Node(DtdLine line, Node parent) {
			this.line = line;
			this.parent = parent;
		}

		/** The element that a group of the content model belongs to. */
		Node element() {
			return pseudo ? parent : this;
		}

		boolean isGroup() {
			// A node with attributes is a group even without children; its text then goes into a
			// VALUE_OF field beside the ATTRIBUTES_OF group.
			return !children.isEmpty() || !attributes.isEmpty();
		}
	}

	/**
	 * The platform line separator, so generated sources end their lines the way the host system
	 * does.
	 */
	protected static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * The length limit of a Natural name; every generated name is cut to it.
	 */
	private static final int MAX_NAME_LENGTH = 32;
	private static final String ATTRIBUTES_OF = "ATTRIBUTES_OF_"; //$NON-NLS-1$
	private static final String VALUE_OF = "VALUE_OF_"; //$NON-NLS-1$
	private static final String XML_DOCUMENT = "XML_DOCUMENT"; //$NON-NLS-1$

	protected ArrayList<DtdLine> dtdLines = new ArrayList<DtdLine>();
	protected HashSet<Object> natRecursionSet = new HashSet<Object>();
	protected HashSet<String> natNamesSet = new HashSet<String>();
	protected int recursion;
	protected int maxrecursion = 5;
	protected int inputLevel = 1;
	protected String fileName;
	protected String counterprefix;
	protected char decimalCharacter;
	protected String stringDefaultType;
	protected String decimalDefaultType;
	protected int parserNamespaceCount;

	private Object externalEngine;
	private INaturalCommonConsole console;
	/**
	 * setReplacementCharacters replaces this table as a whole, so a caller's table drops any
	 * default it does not repeat.
	 */
	private Hashtable<String, String> replacementCharacters = new Hashtable<String, String>();
	/**
	 * Built by toNaturalInternal; it stays null until then, and getRoot relies on that to build it
	 * lazily.
	 */
	private Node root;
	/**
	 * The texts of comment lines, written at the head of the data definitions.
	 */
	private List<String> comments = new ArrayList<String>();

	/**
	 * Reads the source document and prepares the engine for {@link #startEngine(String)}.
	 */
	public abstract void setStartFile(String startDir, String fileName) throws NaturalXmlToolkitException;

	/**
	 * Writes the lines of the given start element.
	 * 
	 * @return 0 on success, a negative value when the start element is missing.
	 */
	public abstract int startEngine(String startElement) throws NaturalXmlToolkitException;

	/** @return the names that can be used as start element, or null without a source document. */
	public abstract ArrayList<String> getStartElements();

	protected abstract StringBuffer processNamespacesForCompress();

	abstract StringBuffer processNamespacesForParse();

	/** Sets the generation defaults: counter prefix, formats and replacement characters. */
	protected void setDefaults() {
		counterprefix = NaturalXmlToolkitConstants.D_COUNTERPREFIX;
		decimalCharacter = '.';
		stringDefaultType = "A"; //$NON-NLS-1$
		decimalDefaultType = "N"; //$NON-NLS-1$
		replacementCharacters = new Hashtable<String, String>();
		// Keys are single characters of Natural names, and toXmlName writes each one as its value
		// in XML names. The ":" and "." entries work the other way: toNaturalName uses their
		// values in place of those XML characters.
		replacementCharacters.put("+", NaturalXmlToolkitConstants.D_PLUSSIGN); //$NON-NLS-1$
		replacementCharacters.put("#", NaturalXmlToolkitConstants.D_NUMBERSIGN); //$NON-NLS-1$
		replacementCharacters.put("/", NaturalXmlToolkitConstants.D_SLASHSIGN); //$NON-NLS-1$
		replacementCharacters.put("@", NaturalXmlToolkitConstants.D_ATSIGN); //$NON-NLS-1$
		replacementCharacters.put("§", NaturalXmlToolkitConstants.D_PARAGRAPHSIGN); //$NON-NLS-1$
		replacementCharacters.put("&", NaturalXmlToolkitConstants.D_AMPERSANDSIGN); //$NON-NLS-1$
		replacementCharacters.put("$", NaturalXmlToolkitConstants.D_DOLLARSIGN); //$NON-NLS-1$
		replacementCharacters.put(":", NaturalXmlToolkitConstants.D_NAMESPACESEPARATOR); //$NON-NLS-1$
		replacementCharacters.put(".", NaturalXmlToolkitConstants.D_DOTSIGN); //$NON-NLS-1$
	}

	public void setExternalEngine(Object externalEngine) {
		this.externalEngine = externalEngine;
	}

	public Object getExternalEngine() {
		return externalEngine;
	}

	public void setConsole(INaturalCommonConsole console) {
		this.console = console;
	}

	/**
	 * Sets the replacements: ":" and "." give the characters that stand for the namespace
	 * separator and the dot of XML names in Natural names; the other keys are characters of
	 * Natural names that are written as their value in XML names.
	 */
	public void setReplacementCharacters(Hashtable<String, String> replacementCharacters) {
		this.replacementCharacters = replacementCharacters;
		// A COUNTERPREFIX entry overrides the counter prefix; without one, the previous prefix
		// stays.
		if (replacementCharacters.get(NaturalXmlToolkitConstants.COUNTERPREFIX) != null) {
			counterprefix = replacementCharacters.get(NaturalXmlToolkitConstants.COUNTERPREFIX);
		}
	}

	public void setMaxrecursion(int maxrecursion) {
		this.maxrecursion = maxrecursion;
	}

	public void setDecimalCharacter(char decimalCharacter) {
		this.decimalCharacter = decimalCharacter;
	}

	/** Writes the text to the console, when one is set. */
	protected void infoOutLn(String text) {
		if (console != null) {
			console.infoOutLn(text);
		}
	}

	/**
	 * Writes the lines of the start element, unless an earlier {@link #startEngine(String)} did,
	 * and gives each element and attribute its Natural name and each Natural name its XML name.
	 */
	public void toNaturalInternal(String startElement) throws NaturalXmlToolkitException {
		// startEngine runs only when there are no lines yet. The method throws when startEngine
		// reports a missing element or leaves the list empty. When lines already exist,
		// startElement is ignored, which lets getRoot pass null.
		if (dtdLines.isEmpty() && startEngine(startElement) < 0 || dtdLines.isEmpty()) {
			throw new NaturalXmlToolkitException(NaturalXmlToolkitException.ERROR_INVALIDPARAMETER,
					NaturalXmlToolkitException.KIND_ERROR, "Start element '" + startElement + "' not found."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Each build starts with no reserved names and no comments, so names handed out in an
		// earlier build can be handed out again.
		natNamesSet = new HashSet<String>();
		comments = new ArrayList<String>();
		root = new Node(null, null);
		List<Node> open = new ArrayList<Node>();
		for (DtdLine line : dtdLines) {
			if (line.isComment()) {
				comments.add(line.getComment());
				continue;
			}
			// closing lines end nothing here, the levels do; text and wildcard lines get no field
			if (line.isClosing() || line.getType().length() == 0 || line.getName().startsWith("##") && !line.isPseudo()) { //$NON-NLS-1$
				continue;
			}
			// attributes have the level of their element, children a deeper one
			int level = line.isAttribute() ? line.getLevel() + 1 : line.getLevel();
			// Pops every open node at or below the new level. For an element at level 2, its
			// attribute (treated as 3) and its children (at 3) leave it on top, while the next
			// sibling at level 2 pops it.
			while (!open.isEmpty() && open.get(open.size() - 1).line.getLevel() >= level) {
				open.remove(open.size() - 1);
			}
			// Lines at the outermost level hang under root.
			Node owner = open.isEmpty() ? root : open.get(open.size() - 1);
			if (line.isAttribute()) {
				// Attributes without an element above them are dropped.
				if (owner != root) {
					nameLine(line);
					owner.element().attributes.add(line);
				}
				continue;
			}
			// Children of a pseudo group are attached to the group's element, so the group leaves
			// no level in the output.
			Node node = new Node(line, owner.element());
			// the members of a repeated group of the content model repeat as well
			node.array = line.isArray() || owner.pseudo && owner.array;
			// Pseudo nodes stay on the open stack to pass their element and array flag to their
			// members, but they are never added to the tree and get no name.
			node.pseudo = line.isPseudo();
			if (!node.pseudo) {
				nameLine(line);
				node.parent.children.add(node);
			}
			open.add(node);
		}
	}

	private void nameLine(DtdLine line) {
		// A Natural name that is already present (from a line read from a data area, or from an
		// earlier build) is kept and reserved, and the XML name is derived from it; otherwise a
		// new unique Natural name is made from the XML name.
		if (line.getNaturalName().length() > 0) {
			line.setName(toXmlName(line.getNaturalName()));
			natNamesSet.add(line.getNaturalName().toUpperCase());
		} else {
			line.naturalName = uniqueNaturalName(toNaturalName(line.getName()));
		}
	}

	/** Makes a Natural name of an XML name: the namespace separator and the dot are replaced. */
	protected String toNaturalName(String xmlName) {
		String name = xmlName;
		// If the ":" entry is "__", the name "ns:order" becomes "ns__order"; a missing or empty
		// entry falls back to the constant.
		name = name.replace(":", replacement(":", NaturalXmlToolkitConstants.D_NAMESPACESEPARATOR)); //$NON-NLS-1$
		name = name.replace(".", replacement(".", NaturalXmlToolkitConstants.D_DOTSIGN)); //$NON-NLS-1$
		return name;
	}

	/** Makes an XML name of a Natural name, the reverse of {@link #toNaturalName(String)}. */
	protected String toXmlName(String naturalName) {
		String name = naturalName;
		String separator = replacement(":", NaturalXmlToolkitConstants.D_NAMESPACESEPARATOR); //$NON-NLS-1$
		String dot = replacement(".", NaturalXmlToolkitConstants.D_DOTSIGN); //$NON-NLS-1$
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			String c = name.substring(i, i + 1);
			// Separator and dot strings of several characters are matched first, and i skips the
			// rest of the match because the loop adds one more.
			if (name.startsWith(separator, i)) {
				xml.append(':');
				i += separator.length() - 1;
			} else if (name.startsWith(dot, i)) {
				xml.append('.');
				i += dot.length() - 1;
			} else if (replacementCharacters.containsKey(c) && !c.equals(":") && !c.equals(".")) { //$NON-NLS-1$ //$NON-NLS-2$
				xml.append(replacementCharacters.get(c));
			} else {
				xml.append(c);
			}
		}
		return xml.toString();
	}

	private String replacement(String key, String defaultValue) {
		String value = replacementCharacters.get(key);
		// An empty value counts as missing, so a replacement is never the empty string.
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	/**
	 * Shortens the name to 32 characters and makes it differ from Natural keywords and from the
	 * names given before.
	 */
	private String uniqueNaturalName(String name) {
		// For example, a taken "ORDER" gives "ORDER_2", then "ORDER_3"; a 32-character name loses
		// two characters before "_2" is added, so the result never exceeds 32.
		String base = name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
		// A keyword gets "_" appended, after one character is dropped if the name is already 32
		// long.
		if (ENaturalXmlToolkitReservedNames.findByKeyword(base.toUpperCase())) {
			base = shorten(base, 1) + "_"; //$NON-NLS-1$
		}
		String unique = base;
		// Both the comparison and the reservation use upper case, so names that differ only in
		// case count as equal.
		for (int count = 2; natNamesSet.contains(unique.toUpperCase()); count++) {
			String suffix = "_" + count; //$NON-NLS-1$
			unique = shorten(base, suffix.length()) + suffix;
		}
		natNamesSet.add(unique.toUpperCase());
		return unique;
	}

	private static String shorten(String name, int room) {
		// Cuts the name so that room more characters still fit in 32: a 31-character name with
		// room 2 keeps 30 characters, and room 0 only truncates to 32.
		return name.length() + room > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH - room) : name;
	}

	private String counterName(Node node) {
		// The prefix plus the Natural name, cut to 32 characters.
		return shorten(counterprefix + node.line.getNaturalName(), 0);
	}

	private static String attributesName(Node node) {
		return shorten(ATTRIBUTES_OF + node.line.getNaturalName(), 0);
	}

	/** The hierarchy of the lines, built from the lines of the last start element when no one built it. */
	private Node getRoot() throws NaturalXmlToolkitException {
		// Builds the tree on first use from the lines already present; a null start element is
		// accepted because toNaturalInternal calls startEngine only when there are no lines.
		if (root == null && !dtdLines.isEmpty()) {
			toNaturalInternal(null);
		}
		// A tree without any top-level element is an error, so the generators can rely on root
		// having at least one child.
		if (root == null || root.children.isEmpty()) {
			throw new NaturalXmlToolkitException(NaturalXmlToolkitException.ERROR_GENERATION,
					NaturalXmlToolkitException.KIND_ERROR, "No data definition: call toNaturalInternal first."); //$NON-NLS-1$
		}
		return root;
	}

	/** @return the lines, one a line, e.g. for the console. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (DtdLine line : dtdLines) {
			text.append(line.toString()).append(lineSeparator);
		}
		return text.toString();
	}

	/**
	 * Writes the data area of the given Natural object type character: "A" gives a parameter,
	 * "G" a global and any other a local data area.
	 */
	public StringBuffer toNaturalDataArea(String objectType, String objectName) throws NaturalXmlToolkitException {
		// Any object type other than "A" and "G" yields LOCAL.
		String scope = "A".equals(objectType) ? "PARAMETER" : "G".equals(objectType) ? "GLOBAL" : "LOCAL"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return toNaturalDataArea(scope);
	}

	/** Writes the data area with the given scope, e.g. PARAMETER. */
	public StringBuffer toNaturalDataArea(String scope) throws NaturalXmlToolkitException {
		StringBuffer source = new StringBuffer();
		source.append("DEFINE DATA ").append(scope).append(lineSeparator); //$NON-NLS-1$
		appendDataDefinitions(source);
		source.append("END-DEFINE").append(lineSeparator); //$NON-NLS-1$
		return source;
	}

	private void appendDataDefinitions(StringBuffer source) throws NaturalXmlToolkitException {
		Node top = getRoot();
		for (String comment : comments) {
			source.append(comment.startsWith("/*") ? comment : "/* " + comment).append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Node node : top.children) {
			// Top-level elements start at Natural level 1.
			appendDefinition(source, node, 1);
		}
	}

	private void appendDefinition(StringBuffer source, Node node, int level) {
		DtdLine line = node.line;
		String dimension = node.array ? "1:*" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		// The counter is written before the array at the same level, outside it, so the counter
		// itself is not repeated.
		if (node.array) {
			source.append(level).append(' ').append(counterName(node)).append(" (I4)").append(lineSeparator); //$NON-NLS-1$
		}
		if (node.isGroup()) {
			source.append(level).append(' ').append(line.getNaturalName());
			// A group line carries only the dimension; the fields below it inherit it, for example
			// "2 ORDER (1:*)".
			source.append(dimension.length() > 0 ? " (" + dimension + ")" : "").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Attributes sit in a group of their own, the first member of the element's group,
			// with the attributes two levels below the element.
			if (!node.attributes.isEmpty()) {
				source.append(level + 1).append(' ').append(attributesName(node)).append(lineSeparator);
				for (DtdLine attribute : node.attributes) {
					source.append(level + 2).append(' ').append(attribute.getNaturalName()).append(' ')
							.append(naturalFormat(attribute, "")).append(lineSeparator); //$NON-NLS-1$
				}
			}
			// An element with attributes but no children keeps its text in VALUE_OF_name; EMPTY
			// elements get no such field.
			if (node.children.isEmpty() && hasValue(line)) {
				source.append(level + 1).append(' ').append(shorten(VALUE_OF + line.getNaturalName(), 0)).append(' ')
						.append(naturalFormat(line, "")).append(lineSeparator); //$NON-NLS-1$
			}
			for (Node child : node.children) {
				appendDefinition(source, child, level + 1);
			}
		} else {
			// A leaf puts the dimension into its format, for example "2 ITEM (A/1:*) DYNAMIC".
			source.append(level).append(' ').append(line.getNaturalName()).append(' ')
					.append(naturalFormat(line, dimension)).append(lineSeparator);
		}
	}

	private static boolean hasValue(DtdLine line) {
		// Only EMPTY means no text; every other type, SEQ and CHOICE included, counts as having
		// content.
		return !line.getType().equals("EMPTY"); //$NON-NLS-1$
	}

	/** The Natural format of a field, e.g. "(A/1:*) DYNAMIC"; (A) DYNAMIC when none is known. */
	private String naturalFormat(DtdLine line, String dimension) {
		// The end is taken from the line only when a start is set. For example, start "(N7.2", end
		// ")" and dimension "1:*" give "(N7.2/1:*)", while a line without a start gives "(A)
		// DYNAMIC" with the default string type.
		String start = line.natFormatStart.length() > 0 ? line.natFormatStart : "(" + stringDefaultType; //$NON-NLS-1$
		String end = line.natFormatStart.length() > 0 ? line.natFormatEnd : ") DYNAMIC"; //$NON-NLS-1$
		return start + (dimension.length() > 0 ? "/" + dimension : "") + end; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return a DTD of the start element. */
	public StringBuffer fromNaturalToDTD() throws NaturalXmlToolkitException {
		StringBuffer dtd = new StringBuffer();
		dtd.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(lineSeparator); //$NON-NLS-1$
		for (Node node : getRoot().children) {
			// Each top-level element gets a fresh written set, shared by everything below it, so
			// each element is declared once even when it occurs under several parents.
			appendDtd(dtd, node, new HashSet<String>());
		}
		return dtd;
	}

	private void appendDtd(StringBuffer dtd, Node node, HashSet<String> written) {
		String name = node.line.getQualifiedName();
		// Elements are keyed by their qualified name; a second occurrence writes nothing, not even
		// its children.
		if (!written.add(name)) {
			return;
		}
		StringBuilder content = new StringBuilder();
		for (Node child : node.children) {
			// The children become a sequence, for example "(NAME, ITEM*, NOTE?)".
			content.append(content.length() > 0 ? ", " : "").append(child.line.getQualifiedName()).append(occurrence(child)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Without children, an element with text gets "(#PCDATA)" and an EMPTY one gets "EMPTY".
		String model = content.length() > 0 ? "(" + content + ")" : hasValue(node.line) ? "(#PCDATA)" : "EMPTY"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		dtd.append("<!ELEMENT ").append(name).append(' ').append(model).append('>').append(lineSeparator); //$NON-NLS-1$
		for (DtdLine attribute : node.attributes) {
			// An attribute without option or enumeration becomes #IMPLIED; an enumerated one keeps
			// its own option even when that is empty.
			String option = attribute.getOption().length() > 0 || attribute.getEnumValue() != null ? attribute.getOption() : "#IMPLIED"; //$NON-NLS-1$
			// Enumerated values form the type, for example "(red|green)".
			String type = attribute.getEnumValue() != null ? "(" + String.join("|", attribute.getEnumValue()) + ")" : "CDATA"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			dtd.append("<!ATTLIST ").append(name).append(' ').append(attribute.getQualifiedName()).append(' ').append(type).append(' ').append(option); //$NON-NLS-1$
			// The default value is written only for #FIXED or enumerated attributes.
			if ((option.equals("#FIXED") || attribute.getEnumValue() != null) && attribute.getDefaultValue() != null) { //$NON-NLS-1$
				dtd.append(" \"").append(attribute.getDefaultValue()).append('"'); //$NON-NLS-1$
			}
			dtd.append('>').append(lineSeparator);
		}
		for (Node child : node.children) {
			appendDtd(dtd, child, written);
		}
	}

	private static String occurrence(Node node) {
		String multiplicity = node.line.getMultiplicity();
		// An array that is one because of a repeated group gets "*", whatever its own
		// multiplicity.
		if (node.array) {
			return multiplicity.equals("+") ? "+" : "*"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return multiplicity.equals("?") ? "?" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** @return an XML schema of the start element. */
	public StringBuffer fromNaturalToXSD() throws NaturalXmlToolkitException {
		StringBuffer xsd = new StringBuffer();
		xsd.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(lineSeparator); //$NON-NLS-1$
		xsd.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">").append(lineSeparator); //$NON-NLS-1$
		for (Node node : getRoot().children) {
			// Top-level elements start one indent deep and get no occurrence attributes.
			appendXsd(xsd, node, 1, true);
		}
		xsd.append("</xs:schema>").append(lineSeparator); //$NON-NLS-1$
		return xsd;
	}

	private void appendXsd(StringBuffer xsd, Node node, int depth, boolean top) {
		String indent = "  ".repeat(depth); //$NON-NLS-1$
		xsd.append(indent).append("<xs:element name=\"").append(node.line.getName()).append('"'); //$NON-NLS-1$
		if (!top) {
			String multiplicity = node.line.getMultiplicity();
			// minOccurs is 0 for "?", for "*" and for arrays not marked "+"; a "+" array keeps the
			// default minimum of 1 and only becomes unbounded.
			if (multiplicity.equals("?") || multiplicity.equals("*") || node.array && !multiplicity.equals("+")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				xsd.append(" minOccurs=\"0\""); //$NON-NLS-1$
			}
			if (node.array) {
				xsd.append(" maxOccurs=\"unbounded\""); //$NON-NLS-1$
			}
		}
		// A leaf becomes a single typed element; only groups get a complexType.
		if (!node.isGroup()) {
			xsd.append(" type=\"xs:").append(xsdType(node.line)).append("\"/>").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		xsd.append('>').append(lineSeparator);
		// An element with attributes and text but no children needs simpleContent, which extends
		// its text type with the attributes.
		boolean simpleContent = node.children.isEmpty() && hasValue(node.line);
		xsd.append(indent).append("  <xs:complexType>").append(lineSeparator); //$NON-NLS-1$
		if (simpleContent) {
			xsd.append(indent).append("    <xs:simpleContent><xs:extension base=\"xs:").append(xsdType(node.line)).append("\">").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (!node.children.isEmpty()) {
			xsd.append(indent).append("    <xs:sequence>").append(lineSeparator); //$NON-NLS-1$
			for (Node child : node.children) {
				// depth + 3 indents the children past the complexType and sequence lines, two
				// spaces deeper each.
				appendXsd(xsd, child, depth + 3, false);
			}
			xsd.append(indent).append("    </xs:sequence>").append(lineSeparator); //$NON-NLS-1$
		}
		// Attributes follow the sequence, as XML Schema requires; an EMPTY element with attributes
		// gets only these.
		for (DtdLine attribute : node.attributes) {
			xsd.append(indent).append("    <xs:attribute name=\"").append(attribute.getName()).append("\" type=\"xs:").append(xsdType(attribute)).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
			// Only #REQUIRED maps to use="required"; every other option is left to the schema
			// default of optional.
			if (attribute.getOption().equals("#REQUIRED")) { //$NON-NLS-1$
				xsd.append(" use=\"required\""); //$NON-NLS-1$
			}
			xsd.append("/>").append(lineSeparator); //$NON-NLS-1$
		}
		if (simpleContent) {
			xsd.append(indent).append("    </xs:extension></xs:simpleContent>").append(lineSeparator); //$NON-NLS-1$
		}
		xsd.append(indent).append("  </xs:complexType>").append(lineSeparator); //$NON-NLS-1$
		xsd.append(indent).append("</xs:element>").append(lineSeparator); //$NON-NLS-1$
	}

	/** The XML schema type of a line: its schema format when it has one, else one of its Natural format. */
	private static String xsdType(DtdLine line) {
		String format = line.getFormat();
		// A prefixed type such as "tns:code", or anyType, falls back to the Natural format,
		// because the schema declares only the xs prefix.
		if (format != null && format.length() > 0 && !format.contains(":") && !format.equals("anyType")) { //$NON-NLS-1$ //$NON-NLS-2$
			return format;
		}
		switch (formatCharacter(line)) {
		case 'N': case 'P': return "decimal"; //$NON-NLS-1$
		case 'I': return "int"; //$NON-NLS-1$
		case 'F': return "double"; //$NON-NLS-1$
		case 'L': return "boolean"; //$NON-NLS-1$
		default: return "string"; //$NON-NLS-1$
		}
	}

	private static char formatCharacter(DtdLine line) {
		// The second character of the format start, right after "(": "(N7.2" gives 'N'. Without a
		// format the result is 'A', which maps to string.
		return line.natFormatStart.length() > 1 ? Character.toUpperCase(line.natFormatStart.charAt(1)) : 'A';
	}

	/** Writes the parser with the given object type character and name, e.g. "N" for a subprogram. */
	public StringBuffer toNaturalParse(String objectType, String objectName, String pdaName) throws NaturalXmlToolkitException {
		StringBuffer source = new StringBuffer();
		// The heading names only the first top-level element.
		source.append("* Parser of XML documents with the start element ").append(getRoot().children.get(0).line.getName()) //$NON-NLS-1$
				.append(lineSeparator);
		// Namespace declarations from the subclass come first, followed by the three receiving
		// fields of PARSE XML.
		appendDefineData(source, objectType, pdaName, processNamespacesForParse().toString()
				+ "1 XML_PATH (A) DYNAMIC" + lineSeparator + "1 XML_NAME (A) DYNAMIC" + lineSeparator //$NON-NLS-1$ //$NON-NLS-2$
				+ "1 XML_VALUE (A) DYNAMIC" + lineSeparator); //$NON-NLS-1$
		// A subroutine wraps the parse in DEFINE SUBROUTINE, and appendEnd adds END-SUBROUTINE.
		if ("S".equals(objectType)) { //$NON-NLS-1$
			source.append("DEFINE SUBROUTINE ").append(objectName).append(lineSeparator); //$NON-NLS-1$
		}
		source.append("PARSE XML ").append(XML_DOCUMENT).append(" INTO PATH XML_PATH NAME XML_NAME VALUE XML_VALUE").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		source.append("  DECIDE ON FIRST VALUE OF XML_PATH").append(lineSeparator); //$NON-NLS-1$
		// Each element adds VALUE branches for its paths, so DECIDE ON FIRST runs at most one
		// branch per parsed item.
		for (Node node : getRoot().children) {
			appendParse(source, node, ""); //$NON-NLS-1$
		}
		// NONE VALUE catches every path that has no branch.
		source.append("    NONE VALUE").append(lineSeparator).append("      IGNORE").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		source.append("  END-DECIDE").append(lineSeparator).append("END-PARSE").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		appendEnd(source, objectType);
		return source;
	}

	/** Writes the parser as a program. */
	public StringBuffer toNaturalParse() throws NaturalXmlToolkitException {
		// No data area name is given, so the definitions are written inline as LOCAL.
		return toNaturalParse("P", "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void appendParse(StringBuffer source, Node node, String parentPath) {
		// Paths join qualified names with "/", for example "ORDER/ITEM"; attributes add "/@ID" and
		// text adds "/$".
		String path = parentPath + node.line.getQualifiedName();
		// Each time a repeated element starts, its counter grows and the array is expanded, so the
		// attribute and text branches that follow write into the new occurrence.
		if (node.array) {
			source.append("    VALUE '").append(path).append('\'').append(lineSeparator); //$NON-NLS-1$
			source.append("      ADD 1 TO ").append(reference(node, counterName(node), false)).append(lineSeparator); //$NON-NLS-1$
			source.append("      EXPAND ARRAY ").append(node.line.getNaturalName()) //$NON-NLS-1$
					.append(" TO (").append(expandDimensions(node)).append(')').append(lineSeparator); //$NON-NLS-1$
		}
		for (DtdLine attribute : node.attributes) {
			source.append("    VALUE '").append(path).append("/@").append(attribute.getQualifiedName()).append('\'').append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			appendAssignment(source, attribute, reference(node, attribute.getNaturalName(), true));
		}
		// The text goes into the leaf itself or, for an element with attributes, into its VALUE_OF
		// field.
		if (node.children.isEmpty() && hasValue(node.line)) {
			String field = node.isGroup() ? shorten(VALUE_OF + node.line.getNaturalName(), 0) : node.line.getNaturalName();
			source.append("    VALUE '").append(path).append("/$'").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			appendAssignment(source, node.line, reference(node, field, true));
		}
		for (Node child : node.children) {
			appendParse(source, child, path + "/"); //$NON-NLS-1$
		}
	}

	private void appendAssignment(StringBuffer source, DtdLine line, String field) {
		source.append("      "); //$NON-NLS-1$
		char format = formatCharacter(line);
		// An edit mask wins over the format, for example "MOVE EDITED XML_VALUE TO DATE
		// (EM=YYYYMMDD)".
		if (line.editMask.length() > 0) {
			source.append("MOVE EDITED XML_VALUE TO ").append(field).append(line.editMask); //$NON-NLS-1$
		} else if (format == 'N' || format == 'P' || format == 'I' || format == 'F') {
			source.append(field).append(" := VAL(XML_VALUE)"); //$NON-NLS-1$
		} else {
			source.append(field).append(" := XML_VALUE"); //$NON-NLS-1$
		}
		source.append(lineSeparator);
	}

	/**
	 * The reference to a field of the node (or of its group when inGroup is set), indexed by the
	 * counters of the arrays that contain it.
	 */
	private String reference(Node node, String field, boolean inGroup) {
		List<String> indexes = new ArrayList<String>();
		// With inGroup, the node's own counter applies, because the field sits inside its array;
		// otherwise the walk starts at the parent, as for the node's counter, which stands beside
		// the array. Each counter is itself indexed by the outer arrays, outermost first: ID
		// inside ITEM inside ORDER, both arrays, gives "ID(cORDER,cITEM(cORDER))", where c is the
		// counter prefix.
		for (Node n = inGroup ? node : node.parent; n != null && n.line != null; n = n.parent) {
			if (n.array) {
				indexes.add(0, reference(n, counterName(n), false));
			}
		}
		return indexes.isEmpty() ? field : field + "(" + String.join(",", indexes) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private String expandDimensions(Node node) {
		StringBuilder dimensions = new StringBuilder();
		// One "*" for each enclosing array, then the new upper bound: ITEM inside ORDER gives
		// "*,1:cITEM(cORDER)".
		for (Node n = node.parent; n != null && n.line != null; n = n.parent) {
			if (n.array) {
				dimensions.insert(0, "*,"); //$NON-NLS-1$
			}
		}
		return dimensions.append("1:").append(reference(node, counterName(node), false)).toString(); //$NON-NLS-1$
	}

	/** Writes the serializer with the given object type character and name. */
	public StringBuffer toNaturalCompress(String objectType, String objectName, String pdaName) throws NaturalXmlToolkitException {
		StringBuffer source = new StringBuffer();
		source.append("* Serializer of XML documents with the start element ").append(getRoot().children.get(0).line.getName()) //$NON-NLS-1$
				.append(lineSeparator);
		StringBuilder locals = new StringBuilder();
		// One XML_INDEX_n loop variable per level of array nesting; ORDER holding ITEM, both
		// arrays, needs two.
		for (int depth = 1; depth <= arrayDepth(getRoot(), 0); depth++) {
			locals.append("1 XML_INDEX_").append(depth).append(" (I4)").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		}
		appendDefineData(source, objectType, pdaName, locals.toString());
		if ("S".equals(objectType)) { //$NON-NLS-1$
			source.append("DEFINE SUBROUTINE ").append(objectName).append(lineSeparator); //$NON-NLS-1$
		}
		// The document is emptied before the elements are appended to it.
		source.append("RESET ").append(XML_DOCUMENT).append(lineSeparator); //$NON-NLS-1$
		boolean first = true;
		for (Node node : getRoot().children) {
			// Namespace declarations go only into the start tag of the first top-level element.
			appendCompress(source, node, first ? processNamespacesForCompress().toString() : "", new ArrayList<String>()); //$NON-NLS-1$
			first = false;
		}
		appendEnd(source, objectType);
		return source;
	}

	/** Writes the serializer as a program. */
	public StringBuffer toNaturalCompress() throws NaturalXmlToolkitException {
		return toNaturalCompress("P", "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private int arrayDepth(Node node, int depth) {
		int max = depth;
		for (Node child : node.children) {
			// The depth counts arrays along one path, so the result is the deepest nesting of
			// arrays, not their total number.
			max = Math.max(max, arrayDepth(child, child.array ? depth + 1 : depth));
		}
		return max;
	}

	private void appendCompress(StringBuffer source, Node node, String namespaces, List<String> indexes) {
		String name = node.line.getQualifiedName();
		String indent = "  ".repeat(indexes.size()); //$NON-NLS-1$
		// Non-array nodes pass the caller's list on; an array copies it before adding its own
		// index, so its siblings never see that index.
		List<String> own = indexes;
		if (node.array) {
			own = new ArrayList<String>(indexes);
			// The index variable is numbered by nesting depth, which matches the count that
			// arrayDepth declared.
			own.add("XML_INDEX_" + (indexes.size() + 1)); //$NON-NLS-1$
			// The loop runs up to the counter, indexed by the enclosing loop variables.
			source.append(indent).append("FOR ").append(own.get(own.size() - 1)).append(" = 1 TO ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(indexed(counterName(node), indexes)).append(lineSeparator);
			indent = indent + "  "; //$NON-NLS-1$
		}
		// The start tag stays open for namespaces and attributes, and each attribute adds '
		// name="' value '"'.
		source.append(indent).append("COMPRESS ").append(XML_DOCUMENT).append(" '<").append(name).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
		if (namespaces.length() > 0) {
			source.append(lineSeparator).append(indent).append("  ").append(namespaces.trim()); //$NON-NLS-1$
		}
		for (DtdLine attribute : node.attributes) {
			source.append(lineSeparator).append(indent).append("  ' ").append(attribute.getQualifiedName()).append("=\"' ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(indexed(attribute.getNaturalName(), own)).append(attribute.editMask).append(" '\"'"); //$NON-NLS-1$
		}
		boolean value = node.children.isEmpty() && hasValue(node.line);
		// An element with text closes in one statement: '>' value '</name>'.
		if (value) {
			String field = node.isGroup() ? shorten(VALUE_OF + node.line.getNaturalName(), 0) : node.line.getNaturalName();
			source.append(" '>' ").append(indexed(field, own)).append(node.line.editMask).append(" '</").append(name).append(">'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			// Without text, a childless element is self-closed, and an element with children only
			// closes its start tag.
			source.append(node.children.isEmpty() ? " '/>'" : " '>'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// LEAVING NO keeps COMPRESS from putting blanks between the operands.
		source.append(" INTO ").append(XML_DOCUMENT).append(" LEAVING NO").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		for (Node child : node.children) {
			appendCompress(source, child, "", own); //$NON-NLS-1$
		}
		// The end tag follows the statements of the children.
		if (!node.children.isEmpty()) {
			source.append(indent).append("COMPRESS ").append(XML_DOCUMENT).append(" '</").append(name).append(">' INTO ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(XML_DOCUMENT).append(" LEAVING NO").append(lineSeparator); //$NON-NLS-1$
		}
		if (node.array) {
			// The indent less two characters is the indent of the matching FOR line.
			source.append(indent.substring(2)).append("END-FOR").append(lineSeparator); //$NON-NLS-1$
		}
	}

	private static String indexed(String field, List<String> indexes) {
		return indexes.isEmpty() ? field : field + "(" + String.join(",", indexes) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Writes DEFINE DATA: the data area (by USING when a name is given), the XML document as
	 * parameter and the given local definitions. A copycode ("C") gets no DEFINE DATA.
	 */
	private void appendDefineData(StringBuffer source, String objectType, String pdaName, String locals)
			throws NaturalXmlToolkitException {
		if ("C".equals(objectType)) { //$NON-NLS-1$
			return;
		}
		// A program ("P") holds everything as LOCAL; every other type receives the data and the
		// document as PARAMETER.
		boolean parameters = !"P".equals(objectType); //$NON-NLS-1$
		source.append("DEFINE DATA").append(lineSeparator); //$NON-NLS-1$
		if (pdaName != null && pdaName.length() > 0) {
			source.append(parameters ? "PARAMETER" : "LOCAL").append(" USING ").append(pdaName).append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			source.append(parameters ? "PARAMETER" : "LOCAL").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			appendDataDefinitions(source);
		}
		// The document field opens a block of its own with the same scope, and the locals always
		// follow as LOCAL.
		source.append(parameters ? "PARAMETER" : "LOCAL").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		source.append("1 ").append(XML_DOCUMENT).append(" (A) DYNAMIC").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		source.append("LOCAL").append(lineSeparator).append(locals); //$NON-NLS-1$
		source.append("END-DEFINE").append(lineSeparator); //$NON-NLS-1$
	}

	private void appendEnd(StringBuffer source, String objectType) {
		if ("S".equals(objectType)) { //$NON-NLS-1$
			source.append("END-SUBROUTINE").append(lineSeparator); //$NON-NLS-1$
		}
		if (!"C".equals(objectType)) { //$NON-NLS-1$
			source.append("END").append(lineSeparator); //$NON-NLS-1$
		}
	}
}
