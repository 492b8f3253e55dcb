/*
 * Loads the style-check configuration XML from a file or a resource name, walks its DOM and turns
 * each check element into a checker instance, filed into one list per check type. parse drives the
 * flow: it builds a schema-aware builder, finds the document, then recurseNode visits every node,
 * tracking a slash-joined element path in xPath and calling doparse when an element opens and when
 * it ends. doparse matches that path against known paths, and fields such as currentCheckType and
 * currentCheckclass carry state from an opening element to its children and to its end event.
 * Package URLs collected along the way feed a class loader, built on first use, for fully
 * qualified check classes. Callers run parse first, then read getErrorMessage on false or the
 * getters otherwise.
 */
package com.zallador.naturalone.natural.natstyle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class NATstyleConfigurationReader {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * One list per check type; an instance is added when its check element ends, and only if its
	 * class matches the list's base type.
	 */
	private  ArrayList<NATstyleCheckerSourceImpl>  	checkNaturalSources   = new ArrayList<NATstyleCheckerSourceImpl>();
	private  ArrayList<NATstyleCheckerHeaderImpl>  	checkNaturalObjects   = new ArrayList<NATstyleCheckerHeaderImpl>();
	private  ArrayList<NATstyleCheckerParserImpl>  	checkNaturalWithParser = new ArrayList<NATstyleCheckerParserImpl>();
	private  ArrayList<NATstyleCheckerErrorImpl>  	checkNaturalError     = new ArrayList<NATstyleCheckerErrorImpl>();
	private  ArrayList<NATstyleCheckerResourceImpl>	checkNaturalResource  = new ArrayList<NATstyleCheckerResourceImpl>();
	private  ArrayList<NATstyleCheckerLibraryImpl>	checkNaturalLibraries = new ArrayList<NATstyleCheckerLibraryImpl>();
	/**
	 * Created by the first debug property; its entries are copied into every check registered
	 * afterwards.
	 */
	private HashMap<String, String> debugFlags = null;

	private File file = null;
	private String errorMessage = null;
	/**
	 * Names of the elements enclosing the visited node, e.g. /naturalStyleCheck/checks/check;
	 * doparse compares it exactly.
	 */
	private String xPath = "";
	/**
	 * Built once on first use and then reused, so it sees only the package URLs collected up to
	 * that moment.
	 */
	private URLClassLoader urlClassLoader = null;
	private String	inPackage = null;
	/**
	 * Set when a check element opens, filled by its property children, then registered and cleared
	 * when the element ends.
	 */
	private NATstyleCheckerImpl currentCheckclass = null;
	/**
	 * Type attribute of the enclosing checks element; null outside one, which blocks both
	 * class-name qualification and registration.
	 */
	private String currentCheckType = null;
	private String currentClassName = null;
	/**
	 * Resource name or path used when no File is given; each constructor sets only one of file and
	 * xmlString.
	 */
	private String xmlString = null;
	private String 	packagePath = null;

	/**
	 * Raw url attribute values, kept even when they do not form a valid URL.
	 */
	private ArrayList<String> packageJars = new ArrayList<>();
	/**
	 * URLs handed to the class loader, each prefixed with packagePath unless it already starts
	 * with file:.
	 */
	private ArrayList<URL> packageUrls = new ArrayList<>();
	/**
	 * Only the first version attribute seen is kept; later ones do not replace it.
	 */
	private String currentVersion;

	/**
	 * XSD for the configuration: optional debug and packages sections, then one or more checks
	 * groups of check elements that require class and severity and may hold property children.
	 */
	private String xmlSchema =""
+"<?xml version='1.0' ?>\n"
+"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n"
+"<xs:element name='naturalStyleCheck'>\n"
+"<xs:complexType>\n"
+"<xs:sequence>\n"
+"<xs:element name='debug' minOccurs='0' maxOccurs='1'>\n"
+"<xs:complexType>\n"
+"<xs:sequence>\n"
+"<xs:element name='property' minOccurs='0' maxOccurs='unbounded'>\n"
+"<xs:complexType>\n"
+"<xs:attribute name='value' type='xs:string' use='required'/>\n"
+"<xs:attribute name='name' type='xs:string' use='required'/>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"</xs:sequence>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"<xs:element name='packages' minOccurs='0' maxOccurs='1'>\n"
+"<xs:complexType>\n"
+"<xs:sequence>\n"
+"<xs:element name='package' maxOccurs='unbounded'>\n"
+"<xs:complexType>\n"
+"<xs:attribute name='url' type='xs:string' use='required'/>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"</xs:sequence>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"<xs:element name='checks'  maxOccurs='unbounded'>\n"
+"<xs:complexType>\n"
+"<xs:sequence>\n"
+"<xs:element name='check'  maxOccurs='unbounded'>\n"
+"<xs:complexType>\n"
+"<xs:sequence>\n"
+"<xs:element name='property' minOccurs='0' maxOccurs='unbounded'>\n"
+"<xs:complexType>\n"
+"<xs:attribute name='value' type='xs:string' use='required'/>\n"
+"<xs:attribute name='name' type='xs:string' use='required'/>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"</xs:sequence>\n"
+"<xs:attribute name='class' type='xs:string' use='required'/>\n"
+"<xs:attribute name='name' type='xs:string' use='optional'/>\n"
+"<xs:attribute name='severity' use='required'>\n"
+"<xs:simpleType>\n"
+"<xs:restriction base='xs:string'>\n"
+"<xs:enumeration value='error'/>\n"
+"<xs:enumeration value='info'/>\n"
+"<xs:enumeration value='warning'/>\n"
+"</xs:restriction>\n"
+"</xs:simpleType>\n"
+"</xs:attribute>\n"
+"<xs:attribute name='disabled' type='xs:boolean' use='optional'/>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"</xs:sequence>\n"
+"<xs:attribute name='type' type='xs:string' use='required'/>\n"
+"</xs:complexType>\n"
+"</xs:element>\n"
+"</xs:sequence>\n"
+"<xs:attribute name='version' type='xs:string' use='optional'/></xs:complexType>\n"
+"</xs:element>\n"
+"</xs:schema>\n";

	
	/**
	 * packagePath is prepended to relative package URLs; aPackage is the root used to qualify
	 * check class names that contain no dot.
	 */
	public NATstyleConfigurationReader (File aFile, String aPackagePath, String aPackage){
		file = aFile;
		packagePath = aPackagePath;
		inPackage = aPackage;
	}
	
	public NATstyleConfigurationReader (String aString, String aPackagePath, String aPackage){
		xmlString = aString;
		packagePath = aPackagePath;
		inPackage = aPackage;
	}
	
	/**
	 * Appends rather than replaces: A then B gives A, a line separator, then B, so every problem
	 * met is reported.
	 */
	private void setErrorMessage(String message){
		if (errorMessage != null){
			errorMessage = errorMessage + LINE_SEPARATOR;
		}else{
			errorMessage = "";
		}//end-if
		errorMessage = errorMessage + message;
	}

	/**
	 * Returns true only when the document was found, parsed and walked with no error message; on
	 * false the reason is in getErrorMessage.
	 */
	public boolean parse() {
		// Only the package lists are reset; check lists, debug flags and the class loader keep
		// what earlier calls stored, so a second call adds to them.
		packageJars.clear();
		packageUrls.clear();
		if (file == null && xmlString == null) {
			setErrorMessage("Fatal: No configuration file given.");
			return false;
		}
		try {
			// The schema is compiled from the string above and attached to the factory so the
			// builder validates while it parses.
			SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema = sf.newSchema(new StreamSource(new StringReader(xmlSchema)));
			DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
			// do not resolve external entities of the configuration file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			factory.setSchema(schema);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				@Override
				public void fatalError(SAXParseException exception)
						throws SAXException {
				}

				@Override
				public void error(SAXParseException exception)
						throws SAXException {
				}

				@Override
				public void warning(SAXParseException exception)
						throws SAXException {
				}
			});
			// errorMessage is never reset, so a message from an earlier call makes any later call
			// return false here.
			if (errorMessage != null) return false;

			Document document = null;
			if (file != null) {document = builder.parse(file);}
			else  {
				if (xmlString == null) {} // Tested before.
				else {
					// Lookup order for a name: class-loader resource, then a resource relative to
					// this class, then a file relative to this class's directory.
					URL tPath = this.getClass().getClassLoader().getResource(xmlString);
					if (tPath != null) {
						InputStream stream = tPath.openStream();
						InputSource is = new InputSource(stream);
						document = builder.parse(is);
					}else{
						Class<? extends NATstyleConfigurationReader> nsClass = this.getClass();
						InputStream in = nsClass.getResourceAsStream(xmlString);
						if (in != null){
							document = builder.parse(in);
						}else{
							// From this class's directory, five .. steps climb past the five
							// package segments to the class root, six when the path contains bin;
							// xmlString is appended directly after the last ..
							URL resource = nsClass.getResource(".");
							String path = resource.getPath();
							if (path.contains("bin")){
								// Assigning the field makes any later parse call on this reader
								// take the file branch above.
								file = new File(path + "../../../../../.." + xmlString);
							}else{ 
								file = new File(path + "../../../../.." + xmlString);
							}//endif
							if (file != null && file.canRead()){
								document = builder.parse(file);
							}else{
								setErrorMessage("The configuration file " + xmlString + " cannot be read.");
								return false;
							}//endif
						}//endif
					}//endif
				}//endif
			}//endif
			if (document == null) {setErrorMessage("Fatal: Parse of configuration file failed."); return false;}
			// Errors met during the walk are collected in errorMessage instead of thrown, so it is
			// checked again here.
			recurseNode(document);
			if (errorMessage != null) 	return false;
		} catch (FactoryConfigurationError e) {
			// unable to get a document builder factory
			setErrorMessage("Fatal: " + e.getMessage()); 
			return false;
		} catch (ParserConfigurationException e) {
			// parser was unable to be configured
			setErrorMessage("Fatal: " + e.getMessage()); 
			return false;
		} catch (SAXException e) {
			// parsing error
			setErrorMessage("Fatal: " + e.getMessage()); 
			return false;
		} catch (IOException e) {
			// i/o error
			setErrorMessage("Fatal: " + e.getMessage()); 
			return false;
		}//end-try-catch
		return true;
	}  

	/**
	 * Depth-first walk sending one event per node to doparse; for naturalStyleCheck containing
	 * checks containing check, the events are /naturalStyleCheck, /naturalStyleCheck/checks,
	 * /naturalStyleCheck/checks/check, then /naturalStyleCheck/checks/check//,
	 * /naturalStyleCheck/checks// and /naturalStyleCheck//.
	 */
	private void recurseNode(Node node) {
		if (node == null) return;
		String oldPath = xPath;
		// Document, text, comment and CDATA node names start with #, so only elements extend the
		// path and get an end event.
		if (node.getNodeName().charAt(0) != '#'){
			xPath = xPath + "/" + node.getNodeName();
		}//endif
		switch (node.getNodeType()) {
		// Text, comment and CDATA events get suffixes that doparse never matches, so whitespace
		// between elements has no effect.
		case Node.TEXT_NODE:
			doparse (xPath + "/$", '$', node);
			break;
		case Node.COMMENT_NODE:
			doparse (xPath + "/!", '!', node);
			break;
		case Node.CDATA_SECTION_NODE:
			doparse (xPath + "/" + "![CDATA[", 'C', node);
			break;
		// The element event comes before its children so that currentCheckType and
		// currentCheckclass are set before nested elements are seen.
		case Node.ELEMENT_NODE:
			doparse (xPath, 'E', node);
			//fall thru
		case Node.DOCUMENT_NODE:
			for (int i=0; i < node.getChildNodes().getLength(); i++) {
				recurseNode(node.getChildNodes().item(i));
			}//end-for
			break;
		default:
			break;
		}//end-switch
		// The end event fires after all children; it is where a check is registered and the checks
		// type is cleared.
		if (node.getNodeName().charAt(0) != '#'){
			doparse (xPath + "//", '/', node); //end of node
		}//endif
		// After an error the path is left at the failing depth instead of restored.
		if (errorMessage != null) return;
		xPath = oldPath;
	} 

	/**
	 * Acts on one event chosen by exact comparison of aXpath with fixed paths; each path matches
	 * at most one branch.
	 */
	private void doparse(String aXpath, char type, Node node) {
		if (aXpath.equals("/naturalStyleCheck")){
			NamedNodeMap attributes = node.getAttributes();
			Node attributeNode = attributes.getNamedItem("version");		
			if (attributeNode != null) {
				if (currentVersion == null) currentVersion = attributeNode.getNodeValue();
			}//endif
		}//endif 
		// Opening a checks group records its type for the checks nested inside; the end event
		// below clears it.
		if (aXpath.equals("/naturalStyleCheck/checks")){
			NamedNodeMap attributes = node.getAttributes();
			Node attributeNode = attributes.getNamedItem("type");		
			currentCheckType = null;
			if (attributeNode != null) {
				currentCheckType = attributeNode.getNodeValue();
			}//endif
		}//endif
		if (aXpath.equals("/naturalStyleCheck/checks//")){
			currentCheckType = null;
		}//endif
		if (aXpath.equals("/naturalStyleCheck/packages/package")){
			NamedNodeMap attributes = node.getAttributes();
			Node attributeNode = attributes.getNamedItem("url");			
			if (attributeNode != null) {
				String jar = attributeNode.getNodeValue();
				try {
					// The raw value is recorded before the URL is built, so a malformed one still
					// appears in getPackageJars but gives the class loader nothing.
					packageJars.add(jar);
					String packageUrl = "";
					// Example: packagePath file:/opt/ext/ and url my.jar give
					// file:/opt/ext/my.jar; a url already starting with file:, in any case, is
					// used as is.
					if (packagePath != null && !jar.toLowerCase().startsWith("file:")){
						packageUrl = packagePath;
					}//endif
					packageUrl = packageUrl + jar;
				    packageUrls.add(new URL(packageUrl));
				} catch ( MalformedURLException e) {
					jar = null;
				}//end-try-catch
    		}//endif
		}//endif
		//<check class="NATF0003SourcePrefixed" name="NATF0003SourcePrefixed" severity="warning">
		if (aXpath.equals("/naturalStyleCheck/checks/check")){
			// Resolves the class name, loads and instantiates it, then applies name, severity and
			// disabled; any failure leaves currentCheckclass null, so its properties and
			// registration are skipped.
			NamedNodeMap attributes = node.getAttributes();
			Node attributeNode = attributes.getNamedItem("class");			
			if (attributeNode != null) {
				currentCheckclass = null;
				currentClassName = null;
				// Named Check found
				Class<?> aClass = null;
				currentClassName = attributeNode.getNodeValue();
				// A dotted name is taken as fully qualified and loaded through the package-URL
				// loader; a plain name is looked up under the root package.
				if (attributeNode.getNodeValue().contains(".")){
					URLClassLoader cl = getUrlClassLoader();
					try {
						aClass = cl.loadClass (currentClassName);
					} catch (ClassNotFoundException e) {
						setErrorMessage("User class not found: " + currentClassName);
					}//end-try-catch
				}else{
					// The check type picks the subpackage: root r, source type and name N give
					// r.check.src.source.N; without root or type the bare name is loaded.
					if (inPackage != null && currentCheckType != null) {
						if (currentCheckType.equals(ENATstyleCheckType.SOURCE.getCode())) currentClassName = inPackage + ".check.src.source." + attributeNode.getNodeValue();
						else if (currentCheckType.equals(ENATstyleCheckType.HEADER.getCode())) currentClassName = inPackage + ".check.src.header." + attributeNode.getNodeValue();
						else if (currentCheckType.equals(ENATstyleCheckType.PARSER.getCode())) currentClassName = inPackage + ".check.src.parser." + attributeNode.getNodeValue();
						else if (currentCheckType.equals(ENATstyleCheckType.ERROR.getCode())) currentClassName = inPackage + ".check.err." + attributeNode.getNodeValue();
						else if (currentCheckType.equals(ENATstyleCheckType.RESOURCE.getCode())) currentClassName = inPackage + ".check.res." + attributeNode.getNodeValue();
						else if (currentCheckType.equals(ENATstyleCheckType.LIBRARY.getCode())) currentClassName = inPackage + ".check.lib." + attributeNode.getNodeValue();
						else currentClassName = inPackage + ".check.???." + attributeNode.getNodeValue();
					}//endif
					try {
						aClass = this.getClass().getClassLoader().loadClass (currentClassName);
					} catch (NoClassDefFoundError e) {
						setErrorMessage("Class not found: " + currentClassName);
					} catch (ClassNotFoundException e) {
						setErrorMessage("Class not found: " + currentClassName);
					}//end-try-catch
				}//endif
				if (aClass != null) {
					try {
						// Needs an accessible no-argument constructor; an instance that is not a
						// NATstyleCheckerImpl is discarded.
						Object requestedClass = aClass.newInstance();														
						if (requestedClass instanceof NATstyleCheckerImpl) {
							currentCheckclass = (NATstyleCheckerImpl)requestedClass;
						}//endif
					} catch (InstantiationException e) {
						currentCheckclass = null;
					} catch (IllegalAccessException e) {
						currentCheckclass = null;
					}//end-try-catch
				}//endif
				Node nameNode = attributes.getNamedItem("name");
				if (currentCheckclass != null && nameNode != null) currentCheckclass.setName(nameNode.getNodeValue());
				Node severityNode = attributes.getNamedItem("severity");
				if (currentCheckclass != null && severityNode != null) currentCheckclass.setSeverityByDescription(severityNode.getNodeValue());
				// Only the exact text true disables the check; otherwise the instance keeps its
				// own enabled state.
				Node enabledNode = attributes.getNamedItem("disabled");
				if (currentCheckclass != null && enabledNode != null) {
					if (enabledNode.getNodeValue().equals("true")) currentCheckclass.setEnabled(false);
				}//endif
			}//endif
		}//endif
		// end of <check>
		if (aXpath.equals("/naturalStyleCheck/checks/check//")) {
			// Runs after the property children, so debug entries are copied last and overwrite a
			// check property with the same debug: key.
			if (currentCheckType != null && currentCheckclass != null){
				// Debug properties
				if(debugFlags != null) for (Map.Entry<String, String> entry : debugFlags.entrySet()) {
					currentCheckclass.putProperty(entry.getKey(), entry.getValue());
				}//end-for
				// The instance is kept only if its class fits the declared type; a mismatch drops
				// it without an error message.
				if (currentCheckType.equals(ENATstyleCheckType.SOURCE.getCode())) {
					if (currentCheckclass instanceof NATstyleCheckerSourceImpl) checkNaturalSources.add((NATstyleCheckerSourceImpl) currentCheckclass);
				} else if (currentCheckType.equals(ENATstyleCheckType.HEADER.getCode())) {
					if (currentCheckclass instanceof NATstyleCheckerHeaderImpl) checkNaturalObjects.add((NATstyleCheckerHeaderImpl) currentCheckclass);
				} else if (currentCheckType.equals(ENATstyleCheckType.PARSER.getCode())) {
					if (currentCheckclass instanceof NATstyleCheckerParserImpl) checkNaturalWithParser.add((NATstyleCheckerParserImpl) currentCheckclass);
				} else if (currentCheckType.equals(ENATstyleCheckType.ERROR.getCode())) {
					if (currentCheckclass instanceof NATstyleCheckerErrorImpl) checkNaturalError.add((NATstyleCheckerErrorImpl) currentCheckclass);
				} else if (currentCheckType.equals(ENATstyleCheckType.RESOURCE.getCode())) {
					if (currentCheckclass instanceof NATstyleCheckerResourceImpl) checkNaturalResource.add((NATstyleCheckerResourceImpl) currentCheckclass);
				} else if (currentCheckType.equals(ENATstyleCheckType.LIBRARY.getCode())) {
					if (currentCheckclass instanceof NATstyleCheckerLibraryImpl) checkNaturalLibraries.add((NATstyleCheckerLibraryImpl) currentCheckclass);
				}//endif
			}//endif
			// Cleared so this instance cannot receive further properties or be registered twice.
			currentCheckclass = null;
		}//endif
		//<property name="check" value=""/>
		if (aXpath.equals("/naturalStyleCheck/checks/check/property")&& currentCheckclass != null) {
			NamedNodeMap attributes = node.getAttributes();
			Node attributeNameNode = attributes.getNamedItem("name");
			if (attributeNameNode != null && attributeNameNode.getNodeValue() != null){
				Node attributeValueNode = attributes.getNamedItem("value");	
				if (attributeValueNode != null) {
					currentCheckclass.putProperty(attributeNameNode.getNodeValue(), attributeValueNode.getNodeValue());
				}else {
					// A property without a value attribute is stored with an empty string.
					currentCheckclass.putProperty(attributeNameNode.getNodeValue(), "");
				}//endif
			}//endif
		}//endif
		//<debug><property name="..." value="..."/></debug>
		if (aXpath.equals("/naturalStyleCheck/debug/property")){
			// Debug names get a debug: prefix, e.g. name trace with value on becomes debug:trace =
			// on.
			if(debugFlags == null) debugFlags = new HashMap<String, String>();
			NamedNodeMap attributes = node.getAttributes();
			Node attributeNameNode = attributes.getNamedItem("name");
			if (attributeNameNode != null && attributeNameNode.getNodeValue() != null){
				Node attributeValueNode = attributes.getNamedItem("value");	
				if (attributeValueNode != null) {
					debugFlags.put("debug:" + attributeNameNode.getNodeValue(), attributeValueNode.getNodeValue());
				}else {
					debugFlags.put("debug:" + attributeNameNode.getNodeValue(), "");
				}//endif
			}//endif
		}//endif
	}           

	/**
	 * The parent is this class's own loader, so user check classes can resolve the base checker
	 * types.
	 */
	private URLClassLoader getUrlClassLoader() {
		if (urlClassLoader == null){
			urlClassLoader = new URLClassLoader(packageUrls.toArray(new URL[0]), this.getClass().getClassLoader());
		}//endif
		return urlClassLoader;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the packageJars
	 */
	public String[] getPackageJars() {
		// Each getter returns a new array, so changing it does not alter the reader's lists.
		return packageJars.toArray(new String[0]);
	}

	/**
	 * @return the checkNaturalSources
	 */
	public NATstyleCheckerSourceImpl[] getStyleCheckNaturalSources() {
		return checkNaturalSources.toArray(new NATstyleCheckerSourceImpl[0]);
	}

	/**
	 * @return the checkNaturalObjects
	 */
	public NATstyleCheckerHeaderImpl[] getStyleCheckNaturalObjects() {
		return checkNaturalObjects.toArray(new NATstyleCheckerHeaderImpl[0]);
	}

	/**
	 * @return the checkNaturalWithParser
	 */
	public NATstyleCheckerParserImpl[] getStyleCheckNaturalWithParser() {
		return checkNaturalWithParser.toArray(new NATstyleCheckerParserImpl[0]);
	}

	/**
	 * @return the checkNaturalError
	 */
	public NATstyleCheckerErrorImpl[] getStyleCheckNaturalError() {
		return checkNaturalError.toArray(new NATstyleCheckerErrorImpl[0]);
	}

	/**
	 * @return the checkNaturalResource
	 */
	public NATstyleCheckerResourceImpl[] getStyleCheckNaturalResource() {
		return checkNaturalResource.toArray(new NATstyleCheckerResourceImpl[0]);
	}

	/**
	 * @return the checkNaturalLibraries
	 */
	public NATstyleCheckerLibraryImpl[] getStyleCheckNaturalLibraries() {
		return checkNaturalLibraries.toArray(new NATstyleCheckerLibraryImpl[0]);
	}
	
	/**
	 * Dispatches to the matching getter; a null uType throws NullPointerException at the switch,
	 * and any constant without a case gets an empty array.
	 */
	public NATstyleCheckerImpl[] getStyleCheck(ENATstyleCheckType uType){
		switch (uType) {
		case SOURCE:
			return getStyleCheckNaturalSources();
		case HEADER:
			return getStyleCheckNaturalObjects();
		case PARSER:
			return getStyleCheckNaturalWithParser();
		case ERROR:
			return getStyleCheckNaturalError();
		case RESOURCE:
			return getStyleCheckNaturalResource();
		case LIBRARY:
			return getStyleCheckNaturalLibraries();
		}//endswitch
		return new NATstyleCheckerImpl[0];
	}
}
