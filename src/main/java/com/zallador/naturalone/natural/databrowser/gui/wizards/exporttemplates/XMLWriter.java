/*
 * Serializes a ReportTemplate into an indented XML byte array of the form that XMLReaderv1 parses
 * back. writeTemplate puts a fresh DOM Document into the shared document field, then buildTemplate
 * fills it top-down: the TEMPLATE root and its attributes, a DEFINITIONS block, a DDM block with
 * one FIELD per template field, and a GENERALFIELDS block. Every builder and helper appends to
 * that field, so they work only while writeTemplate is running. Failures are printed and give a
 * null result.
 */
package com.zallador.naturalone.natural.databrowser.gui.wizards.exporttemplates;

import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLWriter {

	/**
	 * Replaced on each writeTemplate call; two calls running at once on one instance would build
	 * into the same document.
	 */
	Document document;
	public final static String container = "EXPORT";
	public final static String ddm = "DDM";
	public final static String ddmname = "name";
	public final static String ddmidentifier = "identifier";
	public final static String templatename = "name";
	public final static String template = "TEMPLATE";
	/**
	 * XMLReaderv1 uses this same constant to collect the field elements under DDM and
	 * GENERALFIELDS, so changing it changes both sides.
	 */
	public final static String field = "FIELD";
	public final static String sortby = "SORTBY";

	private void buildDDM(Node templatenode, String ddmname,
			ReportTemplate template) {
		Element ddm = createElement(templatenode, XMLWriter.ddm);
		ddm.setAttribute(XMLWriter.ddmname, template.getDDMName());
		ddm.setAttribute("type", template.getType());
		ddm.setAttribute("dbid", template.getDbid());
		ddm.setAttribute("fnr", template.getFileno());
		// Each FieldOption becomes one FIELD child of DDM, in the order getFields returns them.
		for (FieldOption field : template.getFields()) {
			buildFieldOption(ddm, field);
		}
	}

	private void buildGeneralFields(Node templatenode, ReportTemplate template) {
		Element generalfields = createElement(templatenode, "GENERALFIELDS");
		for (GeneralFieldOption field : template.getGeneralFields()) {
			buildGeneralFieldOption(generalfields, field);
		}
	}

	private void buildDefinitions(Node templatenode, String ddmname,
			ReportTemplate template) {

		Element definitions = document.createElement("DEFINITIONS");
		templatenode.appendChild(definitions);

		Element description = document.createElement("DESCRIPTION");
		definitions.appendChild(description);
		setValue(description, template.getDescription());

		Element recordlimit = document.createElement("RECORDLIMIT");
		definitions.appendChild(recordlimit);
		setValue(recordlimit, template.getMaxResults());

		Element filteredby = createElement(definitions, "FILTEREDBY");
		// XMLReaderv1 treats the text ">> Physical Read <<" here as no sort field and otherwise
		// looks it up as a field name.
		setValue(filteredby, template.getSortby());

		buildOptions(definitions, template);
	}

	private void buildOptions(Element definitions, ReportTemplate template) {
		Element options = document.createElement("OPTIONS");
		definitions.appendChild(options);
		
		Element emusage = createElement(options, "USEEDITMASK");
		setValue(emusage, template.getUseeditmask());

		Element fieldheaderusage = createElement(options, "USEFIELDHEADER");
		setValue(fieldheaderusage, template.getUsefieldheader());
	}

	private void buildFieldOption(Node ddmnode, FieldOption field) {

		Element fieldnode = createElement(ddmnode, XMLWriter.field);
		fieldnode.setAttribute("Name", field.getName());
		fieldnode.setAttribute("Type", field.getValue("Type"));
		fieldnode.setAttribute("Level", field.getValue("Level"));
		fieldnode.setAttribute("Format", field.getValue("Format"));
		fieldnode.setAttribute("Descriptor", field.getValue("Descriptor"));
		fieldnode.setAttribute("Length", field.getValue("Length"));
		fieldnode.setAttribute("Editmask", field.getValue("Editmask"));
		fieldnode.setAttribute("Header", field.getValue("Header"));

		// The else pairs with the inner if. Unchecked fields get no Checked attribute, and checked
		// ones carry their sequence number, or "X" when it is null. The reader counts any
		// non-empty value as checked and keeps all-digit values as the sequence number.
		if (field.isChecked())
			if (field.getSequenceno() != null)
				fieldnode.setAttribute("Checked", field.getSequenceno());
			else
				fieldnode.setAttribute("Checked", "X");

		// Null or empty values write no element, and the reader then leaves the start value unset.
		if (field.getStart_value() != null && field.getStart_value().length() > 0) {
			Element startvalue = createElement(fieldnode, "STARTVALUE");
			startvalue.setAttribute("index", "1");
			setValue(startvalue, field.getStart_value());
		}

		if (field.getEnd_value() != null && field.getEnd_value().length() > 0) {
			Element endvalue = createElement(fieldnode, "ENDVALUE");
			endvalue.setAttribute("index", "1");
			setValue(endvalue, field.getEnd_value());
		}
		
		if (field.getUserDefinedEditmask() != null && field.getUserDefinedEditmask().length() > 0) {
			Element userdefinededitmask = createElement(fieldnode, "USEREDITMASK");
			userdefinededitmask.setAttribute("index", "1");
			setValue(userdefinededitmask, field.getUserDefinedEditmask());
		}
		
		if (field.getUserDefinedHeader() != null && field.getUserDefinedHeader().length() > 0) {
			Element userdefinedheader = createElement(fieldnode, "USERHEADER");
			userdefinedheader.setAttribute("index", "1");
			setValue(userdefinedheader, field.getUserDefinedHeader());
		}


		// Each row holds a begin and an end value. Row i is written as OCC with index i + 1, so
		// two rows give index 1 and 2, which the reader maps back to slots 0 and 1.
		String range[][] = field.getOccurrences();
		if (range != null) {
			for (int i = 0; i < range.length; i++) {
				Element occ = createElement(fieldnode, "OCC");
				buildOccurrences(occ, i + 1, range[i][0], range[i][1]);
			}
		}

		// Valid ranges use the same row layout and numbering as occurrences but are written as
		// RANGE elements.
		String validRange[][] = field.getValidRanges();
		if (validRange != null) {
			for (int i = 0; i < validRange.length; i++) {
				Element occ = createElement(fieldnode, "RANGE");
				buildOccurrences(occ, i + 1, validRange[i][0], validRange[i][1]);
			}
		}
	}

	/**
	 * Writes the same layout as buildFieldOption except that no Descriptor attribute is written.
	 * Callers pass GeneralFieldOption instances.
	 */
	private void buildGeneralFieldOption(Node generalfieldsnode,
			FieldOption field) {

		Element fieldnode = createElement(generalfieldsnode, XMLWriter.field);
		fieldnode.setAttribute("Name", field.getName());
		fieldnode.setAttribute("Type", field.getValue("Type"));
		fieldnode.setAttribute("Level", field.getValue("Level"));
		fieldnode.setAttribute("Format", field.getValue("Format"));
		fieldnode.setAttribute("Length", field.getValue("Length"));
		fieldnode.setAttribute("Editmask", field.getValue("Editmask"));
		fieldnode.setAttribute("Header", field.getValue("Header"));
		
		if (field.isChecked())
			if (field.getSequenceno() != null)
				fieldnode.setAttribute("Checked", field.getSequenceno());
			else
				fieldnode.setAttribute("Checked", "X");

		if (field.getStart_value() != null && field.getStart_value().length() > 0) {
			Element startvalue = createElement(fieldnode, "STARTVALUE");
			startvalue.setAttribute("index", "1");
			setValue(startvalue, field.getStart_value());
		}

		if (field.getEnd_value() != null && field.getEnd_value().length() > 0) {
			Element endvalue = createElement(fieldnode, "ENDVALUE");
			endvalue.setAttribute("index", "1");
			setValue(endvalue, field.getEnd_value());
		}
		
		if (field.getUserDefinedEditmask() != null && field.getUserDefinedEditmask().length() > 0) {
			Element userdefinededitmask = createElement(fieldnode, "USEREDITMASK");
			userdefinededitmask.setAttribute("index", "1");
			setValue(userdefinededitmask, field.getUserDefinedEditmask());
		}
		
		if (field.getUserDefinedHeader() != null && field.getUserDefinedHeader().length() > 0) {
			Element userdefinedheader = createElement(fieldnode, "USERHEADER");
			userdefinedheader.setAttribute("index", "1");
			setValue(userdefinedheader, field.getUserDefinedHeader());
		}

		String range[][] = field.getOccurrences();
		if (range != null) {
			for (int i = 0; i < range.length; i++) {
				Element occ = createElement(fieldnode, "OCC");
				buildOccurrences(occ, i + 1, range[i][0], range[i][1]);
			}
		}

		String validRange[][] = field.getValidRanges();
		if (validRange != null) {
			for (int i = 0; i < validRange.length; i++) {
				Element occ = createElement(fieldnode, "RANGE");
				buildOccurrences(occ, i + 1, validRange[i][0], validRange[i][1]);
			}
		}
	}

	/**
	 * Receives the OCC or RANGE element itself. It gives that element its 1-based index and BEGIN
	 * and END children, and the reader subtracts 1 from the index to get the array slot.
	 */
	private void buildOccurrences(Element fieldnode, int index, String start,
			String end) {

		fieldnode.setAttribute("index", Integer.toString(index));

		Element begin = createElement(fieldnode, "BEGIN");
		setValue(begin, start);

		Element endnode = createElement(fieldnode, "END");
		setValue(endnode, end);

	}

	/**
	 * Creates the document root, so it must run once on an empty document.
	 */
	private void buildTemplate(String ddmname, String ddmidentifier,
			ReportTemplate template) {
		Element templatenode = document.createElement(XMLWriter.template);
		document.appendChild(templatenode);

		// XMLReaderv1 only parses a file whose first 200 or so characters match a TEMPLATE tag
		// with type and DataBrowser, so this attribute must stay on the root element.
		templatenode.setAttribute("type", "DataBrowser");
		templatenode.setAttribute("name", template.getName());
		templatenode.setAttribute("date", template.getCreationdate());
		templatenode.setAttribute("time", template.getCreationtime());
		templatenode.setAttribute("user", template.getUser());
		
		templatenode.setAttribute("version", "1.0");
		// XMLReaderv1 returns this value from getDDMIdentifier, and it takes the template name
		// from the file name, not from the name attribute.
		templatenode.setAttribute("environment", ddmidentifier);

		buildDefinitions(templatenode, ddmname, template);
		// Runs after DEFINITIONS and before any FIELD is written, so any change it makes to the
		// fields' sequence numbers shows in their Checked attributes.
		template.refreshFieldOutputSequence();
		buildDDM(templatenode, ddmname, template);
		buildGeneralFields(templatenode, template);
	}

	/**
	 * Creates the element and appends it to root in one step, so it is already placed in the tree
	 * when it is returned.
	 */
	private Element createElement(Node root, String name) {
		Element element = document.createElement(name);
		root.appendChild(element);
		return element;
	}

	/**
	 * Appends a text node and does not replace existing text. The reader takes the first child as
	 * the value, so each element gets a single call.
	 */
	private void setValue(Node node, String value) {
		node.appendChild(document.createTextNode(value));
	}

	/**
	 * Returns the UTF-serialized template bytes, or null after printing the stack trace when
	 * building or serializing throws one of the caught exceptions.
	 */
	public byte[] writeTemplate(String ddmname, String ddmidentifier,
			ReportTemplate template) {
		DocumentBuilderFactory factory;
		try {
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
			buildTemplate(ddmname, ddmidentifier, template);
			// Merges adjacent text nodes before serialization, as the DOM standard defines.
			document.normalize();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OutputFormat of = new OutputFormat(document);
			// Indenting adds line breaks between elements. The reader joins lines without
			// separators when it checks the header, so the regex still matches.
			of.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(out, of);
			serializer.serialize(document);
			
			return out.toByteArray();

		} catch (DOMException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
