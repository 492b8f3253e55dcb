package com.zallador.naturalone.natural.databrowser.gui.wizards.importtemplates;

import com.zallador.naturalone.natural.databrowser.gui.wizards.exporttemplates.XMLWriter;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMParseException;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.DOMParser;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads data browser templates stored as xml (template version 1.0).
 */
public class XMLReaderv1 extends XMLReader{

	/**
	 * Set by read; null until the first read.
	 */
	String ddmname;
	String ddmidentifier;
	
	public String getDDMIdentifier() {
		return ddmidentifier;
	}

	public String getDDMName() {
		return ddmname;
	}
	
	/**
	 * Returns the value of an element under <b>parent</b> specified by
	 * <b>element</b>.
	 * 
	 * @throws AssertionFailedException
	 *             if the text node of the element has child nodes
	 */
	private String getValueof(Element parent, String element) {
		// Takes the first matching descendant at any depth. A missing element, or one without
		// content, ends in a NullPointerException.
		Element target = (Element) parent.getElementsByTagName(element).item(0);
		Node textnode = target.getFirstChild();
		Assert.isTrue((!textnode.hasChildNodes()));
		return textnode.getNodeValue();
	}

	/**
	 * Tries to read the file as an xml template. If the first lines of the
	 * file (at least 200 characters, if available) match the regex
	 * "{@code <?.*?>.*<TEMPLATE.*type.*=.*DataBrowser.*>}", the file is read
	 * as an xml template.
	 * 
	 * @throws IOException
	 *             In case an I/O error occurs reading from the file or a
	 *             malformed or unmappable byte sequence is read.
	 * @throws NullPointerException
	 *             In any case file is null.
	 * @throws SAXException
	 *             Any SAX exception, possibly wrapping another exception.
	 * @throws CoreException
	 *             If the contents could not be retrieved for some reason. The
	 *             reason is described in the CoreException's status.
	 * @throws DDMParseException
	 *             In case the supplied file is not a template, this exception
	 *             is thrown.
	 */
	public ReportTemplate read(IFile file) throws IOException,
			NullPointerException, SAXException, CoreException,
			DDMParseException {
		//get the first 200 chars of file (most of the time contains enough information)

		InputStreamReader r = new InputStreamReader(file.getContents());
		BufferedReader br = new BufferedReader(r);
		StringBuffer sb = new StringBuffer(200);
		
		// Whole lines are appended until there are at least 200 characters or the file ends. Line
		// breaks are dropped, so the pattern's dots can span what were separate lines.
		while (sb.length() < 200) {
			
			String s = br.readLine();
			if (s == null) // EOF
				break;
			sb.append(s);
		}
		// Closing consumes this stream; the parse below opens the contents again.
		br.close();

		String s = sb.toString();
		// The whole collected prefix must match, so it has to end with '>' and TEMPLATE must start
		// within it.
		if (s != null
				&& Pattern.matches(
						"<?.*?>.*"
								+ "<TEMPLATE.*" + "type" + ".*" + "=" + ".*"
								+ "DataBrowser" + ".*>",
						s)) {


			DOMParser parser = new DOMParser();
			// do not resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(new InputSource(file.getContents()));

			Document document = parser.getDocument();

			Element root = document.getDocumentElement();

			ddmidentifier = root.getAttribute("environment");

			// The template name comes from the file name, not from the name attribute;
			// "orders.xml" gives "orders". Every occurrence of the dot and extension is removed.
			String templatename = file.getName().replace(
					"." + file.getFileExtension(), "");

			String user = root.getAttribute("user");
			String time = root.getAttribute("time");
			String date = root.getAttribute("date");

			ReportTemplate template = new ReportTemplate(templatename, null,
					null, null, user, null);
			template.setCreationdate(date);
			template.setCreationtime(time);
			template.setPath(file.getFullPath().toString());

			// A DDM element is required; without one, readDDM throws a NullPointerException.
			readDDM((Element) root.getElementsByTagName("DDM").item(0), template);

			// general fields optional
			Element test = (Element) root.getElementsByTagName("GENERALFIELDS")
					.item(0);
			if (test != null)
				readGeneralFields(test, template);

			// Runs once both DDM and general fields are added. readDefinitions must follow, since
			// it looks up the sort field among the loaded fields.
			template.setOutputOrder();
			readDefinitions(
					(Element) root.getElementsByTagName("DEFINITIONS").item(0),
					template);
			template.buildFieldTree();

			return template;

		}else{
			
			throw new DDMParseException("Source is not a valid template.");
			
		}
	}

	/**
	 * Reads a DDM. A DDM is a container for all fields available in a specific
	 * template .
	 */
	private void readDDM(Element ddm, ReportTemplate template) {

		ddmname = ddm.getAttribute("name");
		String dbid = ddm.getAttribute("dbid");
		String type = ddm.getAttribute("type");
		String fnr = ddm.getAttribute("fnr");
		
		template.setDDMName(ddmname);
		template.setFileno(fnr);
		template.setDbid(dbid);
		template.setType(type);
		
		// Matches FIELD elements at any depth under DDM.
		NodeList list = ddm.getElementsByTagName(XMLWriter.field); // get all
																	// field
																	// elements
		for (int i = 0; i < list.getLength(); i++) {
			FieldOption option = readField((Element) list.item(i));
			template.add(option);
		}
	}
	
	/**
	 * Reads the general fields from xml.
	 */
	private void readGeneralFields(Element generalfields, ReportTemplate template) {
		NodeList list = generalfields.getElementsByTagName(XMLWriter.field);
		for (int i = 0; i < list.getLength(); i++) {
			// The cast holds only for fields whose Type is "#", which readField builds as
			// GeneralFieldOption. Any other Type here throws ClassCastException.
			GeneralFieldOption option = (GeneralFieldOption) readField((Element) list
					.item(i));
			template.addGeneralField(option);
		}
		
	}

	/**
	 * Reads the tab 'definitions' containing the report description, the
	 * record-limit and the field the report is sorted by.
	 */
	private void readDefinitions(Element definitions, ReportTemplate template) {
		String description = getValueof(definitions, "DESCRIPTION");
		template.setDescription(description);

		String recordlimit = getValueof(definitions, "RECORDLIMIT");
		template.setMaxResults(recordlimit);

		String filteredby = getValueof(definitions, "FILTEREDBY");
		// This marker means there is no sort field; any other value is looked up by name among the
		// loaded fields.
		if (!filteredby.equals(">> Physical Read <<")) {
			FieldOption field = template.getFieldOption(filteredby);
			template.setSortby(field);
		}
		
		// OPTIONS must exist. Each of its children is optional, and absent ones leave the template
		// unchanged.
		readOptions((Element) definitions.getElementsByTagName("OPTIONS")
				.item(0), template);
	}

	/**
	 * Reads the tab 'options' containing the enabled/disabled settings.
	 */
	private void readOptions(Element item, ReportTemplate template) {
		if (item.getElementsByTagName("USEEDITMASK").getLength() > 0) {
			String emusage = getValueof(item, "USEEDITMASK");
			template.setUseeditmask(emusage);
		}
		if (item.getElementsByTagName("USEFIELDHEADER").getLength() > 0) {
			String fieldheaderusage = getValueof(item, "USEFIELDHEADER");
			template.setUsefieldheader(fieldheaderusage);
		}

	}

	/**
	 * Reads in one field from xml.
	 */
	private FieldOption readField(Element field) {

		String name = field
				.getAttribute("Name");
		FieldOption result;
		if (field.getAttribute("Type").equals("#")) // general field
			result = new GeneralFieldOption(name);
		else
			result = new FieldOption(name);
		result.setValue("Level",field
				.getAttribute("Level"));
		result.setValue("Format", field
				.getAttribute("Format"));
		result.setValue("Descriptor",field
				.getAttribute("Descriptor"));
		result.setValue("Type", field
				.getAttribute("Type"));
		result.setValue("Length", field
				.getAttribute("Length"));
		result.setValue("Editmask",field
				.getAttribute("Editmask"));
		result.setValue("Header", field
				.getAttribute("Header"));

		// Any non-empty value counts as checked. "3" also sets Sequence No. to 3, while "X" only
		// marks the field checked.
		boolean ischecked = field.getAttribute("Checked").length() > 0;

		result.setChecked(ischecked);
		// Group fields never receive a sequence number.
		if (!result.isGroupField())
			// true if Checked is a decimal value
			if (field.getAttribute("Checked").matches("\\d+"))
				result.setValue("Sequence No.", field
						.getAttribute("Checked"));

		Element test = (Element) field.getElementsByTagName("STARTVALUE").item(
				0);
		if (test != null) {
			// An element without text content makes getFirstChild return null here.
			String value = test.getFirstChild().getNodeValue();
			result.setStart_value(value);
		}

		test = (Element) field.getElementsByTagName("ENDVALUE").item(0);
		if (test != null) {
			String value = test.getFirstChild().getNodeValue();
			result.setEnd_value(value);
		}
		
		test = (Element) field.getElementsByTagName("USEREDITMASK").item(0);
		if (test != null) {
			String value = test.getFirstChild().getNodeValue();
			result.setUserDefinedEditmask(value);
		}

		test = (Element) field.getElementsByTagName("USERHEADER").item(0);
		if (test != null) {
			String value = test.getFirstChild().getNodeValue();
			result.setUserDefinedHeader(value);
		}

		NodeList occurrenceList = field.getElementsByTagName("OCC");
		// Rows are placed by their index attribute, not by document order, so indexes must run
		// from 1 to n. A value outside that range throws ArrayIndexOutOfBoundsException, and a
		// repeated one leaves a row null. With no OCC elements the result is an empty array, never
		// null.
		String occurrences[][] = new String[occurrenceList.getLength()][2];
		for (int i = 0; i < occurrenceList.getLength(); i++) {
			readOccurenceRange((Element) occurrenceList.item(i), occurrences);
		}
		result.setOccurrences(occurrences);

		NodeList rangeList = field.getElementsByTagName("RANGE");
		String ranges[][] = new String[rangeList.getLength()][2];
		for (int i = 0; i < rangeList.getLength(); i++) {
			readOccurenceRange((Element) rangeList.item(i), ranges);
		}
		result.setValidRanges(ranges);


		test = (Element) field.getElementsByTagName("EXPANDED").item(0);
		if (test != null) {
			String expanded = test.getFirstChild().getNodeValue();

			// Only the exact text "TRUE" expands the field.
			result.setExpanded(expanded.equals("TRUE"));

		}
		return result;
	}

	private void readOccurenceRange(Element occ, String occurrences[][]) {
		// The index is 1-based, so index="2" fills row 1. A non-numeric index throws
		// NumberFormatException.
		int level = (Integer.valueOf(occ.getAttribute("index")).intValue()) - 1;
		occurrences[level][0] = getValueof(occ, "BEGIN");
		occurrences[level][1] = getValueof(occ, "END");
	}

}
