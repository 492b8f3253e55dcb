package com.zallador.naturalone.natural.xmltoolkit;

import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import org.exolab.castor.xml.dtd.Attribute;
import org.exolab.castor.xml.dtd.ContentParticle;
import org.exolab.castor.xml.dtd.DTDException;
import org.exolab.castor.xml.dtd.DTDdocument;
import org.exolab.castor.xml.dtd.Element;
import org.exolab.castor.xml.dtd.parser.DTDInitialParser;
import org.exolab.castor.xml.dtd.parser.DTDParser;
import org.exolab.castor.xml.dtd.parser.InputCharStream;
import org.exolab.castor.xml.dtd.parser.ParseException;

/**
 * <p>
 * Parses the document definition of a DTD file and transforms the hierarchy into
 * a flat structure consisting of dtd lines.
 * </p>
 * <p>
 * A DTD has no namespaces, so the namespace processing returns empty results.
 * </p>
 * <p>
 * From {@link NaturalXmlToolkitEngine}
 * </p>
 *
 */
public class NaturalXmlToolkitEngineDTD extends NaturalXmlToolkitEngine {
    /**
     * Instantiates a new DTD toolkit engine.
     */
    public NaturalXmlToolkitEngineDTD() {
        super();
        // The external engine remains null until a DTD has been parsed in setStartFile.
        setExternalEngine(null);
        dtd    = null;
        setDefaults();
    }
	
    private DTDdocument dtd = null;

    /**
     * Sets the source document for parsing. The source document
     * will be accessed immediately. The parse tree will be established and the
     * internal data structure will be fully initialized. The source document
     * will be closed at the end of this function call.
     * 
     * @param startDir
     *            The base directory name of the source directory.
     * 
     * @param fileName
     *            The file name of the dtd document.
     * 
     * @exception NaturalXmlToolkitException
     *                The following error numbers are possible: 4, 5, 6, 7.
     */
    @Override
    public void setStartFile(String startDir, String fileName) throws NaturalXmlToolkitException {
	
    	FileInputStream    strm   = null;
    	InputStreamReader  irdr   = null;
    	String 			   interm = null;
    	
    	// The directory is joined to the file name without a separator, so startDir must end with
    	// one, as in "P:\\dtd\\".
    	this.fileName = startDir + fileName;
    	try { 
    	    // A missing file is reported as error 5. The stream is not yet open, so there is
    	    // nothing to close.
    	    strm = new FileInputStream(this.fileName);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		throw new NaturalXmlToolkitException(e,NaturalXmlToolkitException.ERROR_FILENOTFOUND,NaturalXmlToolkitException.KIND_ERROR,e.getMessage());
    	}
        try {
			// The file is decoded as UTF-8 whatever encoding the DTD itself declares. Failure here
			// is error 4, and the already opened stream is closed first.
			irdr = new InputStreamReader(strm,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			try {
				if (strm != null) strm.close();
			} catch (Exception e1) {
				NaturalLog.logError(e1);
			}
			e.printStackTrace();
			throw new NaturalXmlToolkitException(e,NaturalXmlToolkitException.ERROR_ENCODING,NaturalXmlToolkitException.KIND_ERROR,e.getMessage());
		}
        InputCharStream cstrm = new InputCharStream(irdr);
        DTDInitialParser p = new DTDInitialParser(cstrm);
        try { 
        	interm = p.Input();
        	// The first pass returns the DTD as text for the second parser. Before that, the first
        	// processing instruction (such as an XML declaration) is removed. Because '.' does not
        	// match line breaks, it is only removed when it sits on a single line.
        	interm = interm.replaceFirst("<\\?.*\\?>","");
        	StringReader srdr = new StringReader(interm);
            cstrm = new InputCharStream(srdr);
            DTDParser p1 = new DTDParser(cstrm);
            dtd = p1.Input();
            setExternalEngine(dtd);
        } catch (ParseException e) {
        	e.printStackTrace();
        	throw new NaturalXmlToolkitException(e,NaturalXmlToolkitException.ERROR_PARSER,NaturalXmlToolkitException.KIND_ERROR,e.getMessage());
        } catch (DTDException ee) {
        	ee.printStackTrace();
        	throw new NaturalXmlToolkitException(ee,NaturalXmlToolkitException.ERROR_DTD,NaturalXmlToolkitException.KIND_ERROR,ee.getMessage());
        }
		
		// Line state is rebuilt for each loaded file, so a second call does not append to lines
		// from the previous DTD. Level 1 is the level of the start element.
		dtdLines          = new ArrayList<>();
		natRecursionSet   = new HashSet<>();
		natNamesSet       = new HashSet<>();
		recursion         = 0;
		inputLevel        = 1;
		
        if (strm != null) try {
        	strm.close();
		} catch (Exception e) {
			NaturalLog.logError(e);
		}

	}
    
    /**
     * Starts the actual parsing and processing of the DTD document.
     * The start element has to be contained as an element in the
     * DTD document. The method calls aDTDElement internally. Recursive
     * definitions are truncated after the maximum recursion level.
     * 
     * @param startElement  The start element for parsing the DTD definition. 
     * @return  0 means successful processing of the hierarchy. Negative values (-1, -2)
     *          indicate an error (no start element or an element which does not exist). 
     *          Negative value is not thrown as an exception.         
     */
    @Override
	public int startEngine(String startElement){
		
        // dtd is only assigned by a successful setStartFile. Called before that, this throws a
        // NullPointerException.
        Enumeration<?> enumer = dtd.getElements();
		while (enumer.hasMoreElements()) {
			Element e = (Element)enumer.nextElement();
			infoOutLn("DTD Elements: "+e.getName());
		}
		
		return this.aDTDElement(startElement,"1");
				
	}
	
	/**
	 * Is called by startEngine and returns an integer value. The other (private)
	 * methods of DTD toolkit engine are called by this method. The method corresponds
	 * to the aElement method of the base class. The method is called recursively
	 * in order to process the whole hierarchy of elements.
	 * 
	 * @param nextName
	 * 			The next name to be processed.
	 * @param thisMultiplicity
	 * 			The multiplicity (cardinality) of the name. This is not
	 * 			automatically checked by the system. It reflects the tags in
	 * 			the external DTD document.
	 * @return  null:    	(the name has not been passed) return -1 
	 * 			not found: 	(the name refers to an element not found) return -2
	 * 			otherwise:  return 0
	 */
	public int aDTDElement(String nextName,String thisMultiplicity) {
		
	       // -1 means no name was given and -2 means the DTD does not declare the name. In both
	       // cases no lines are written.
	       if (nextName == null) {
	           return -1;
	       }
	       Element thisElement = dtd.getElement(nextName);
           if (thisElement == null) {
 	           return -2;
           }

           infoOutLn("aElement: "+nextName);

           DtdLine dtdLine = new DtdLine("PCDATA");
           dtdLines.add(dtdLine); dtdLine.setName(nextName); dtdLine.setLevel(inputLevel);
           dtdLine.setMultiplicity(thisMultiplicity);
		   ContentParticle firstContent = thisElement.getContent();
		   if (firstContent != null) {
			   infoOutLn(thisElement.getName()+" firstContent.isReferenceType: "+firstContent.isReferenceType());
			   infoOutLn(thisElement.getName()+" firstContent.isSeqType:       "+firstContent.isSeqType());
			   infoOutLn(thisElement.getName()+" firstContent.isChoiceType():  "+firstContent.isChoiceType());
			   // When both checks are true, SEQ wins because it is set last.
			   if (firstContent.isChoiceType()) dtdLine.setType("CHOICE");
			   if (firstContent.isSeqType())    dtdLine.setType("SEQ");

			   // child elements
			   aDTDAttribute(thisElement,thisMultiplicity);
			   aDTDSequence(firstContent,dtdLine);
			   
		   } else { // one terminal element which has no children, e.g. "cont"
 
			   infoOutLn("hat keine Kinder");
			   
			   // Each later check overrides the earlier ones, so EMPTY or ANY replaces PCDATA.
			   if (thisElement.isElemOnlyContent()) dtdLine.setType("PCDATA");

		       if (thisElement.isMixedContent())  dtdLine.setType("PCDATA"); 
		       
			   if (thisElement.isEmptyContent()) dtdLine.setType("EMPTY");
			   if (thisElement.isAnyContent())   dtdLine.setType("ANY");
			   
			   aDTDAttribute(thisElement,thisMultiplicity );
			   
			   // Mixed content: an unparsed text line followed by the child element names
			   Iterator<?> iter = thisElement.getMixedContentChildren();
			   // For mixed content, the element becomes MIXED with multiplicity "*". One level
			   // deeper, an unparsed "##PCDATA" line comes first, followed by one line per allowed
			   // child name.
			   if ((iter != null) && (iter.hasNext()) ) {
				   dtdLine.setType("MIXED"); dtdLine.setMultiplicity("*");
				   inputLevel++;
				   DtdLine dtdLineMixed = new DtdLine("#UNPARSED");
				   dtdLines.add(dtdLineMixed); dtdLineMixed.setName("##PCDATA"); dtdLineMixed.setLevel(inputLevel);
				   dtdLineMixed.setMultiplicity("1");

				   while (iter.hasNext()) {
					   dtdLineMixed = new DtdLine("#PCDATA");
					   dtdLines.add(dtdLineMixed); dtdLineMixed.setName((String)iter.next()); dtdLineMixed.setLevel(inputLevel);
					   dtdLineMixed.setMultiplicity("1");
				    }
				    inputLevel--;
			   }

		   }

		   // closing line of the element
           DtdLine dtdLineE =  new DtdLine(dtdLine);
		   dtdLines.add(dtdLineE);
		   
		   return 0;
		
	}
	
	private void aDTDAttribute(Element thisElement, String thisMultiplicity) {
	    
		infoOutLn("aAttribute: "+thisElement.getName());
		 
		thisElement.getAttributes();
		Enumeration<?> attribut = thisElement.getAttributes();
		
		while (attribut.hasMoreElements()) {
			Attribute nextAttribute = (Attribute)attribut.nextElement();
			
		    DtdLine dtdLine = new DtdLine("CDATA");
			dtdLines.add(dtdLine); dtdLine.setLevel(inputLevel);
			dtdLine.setName(nextAttribute.getName());
			dtdLine.setMultiplicity(thisMultiplicity);
			
			if (nextAttribute.isFIXED()) {
					dtdLine.setOption("#FIXED");
					dtdLine.setDefaultValue(nextAttribute.getDefaultValue());
			}
			if (nextAttribute.isREQUIRED()) {
				dtdLine.setOption("#REQUIRED");
			}
			if (nextAttribute.isIMPLIED()) {
				dtdLine.setOption("#IMPLIED");
			}
			
			if (nextAttribute.isEnumerationType()) {
				Iterator<?> iter = nextAttribute.getValues();
				ArrayList<String> enumValue       = null;
				while(iter.hasNext()) {
					// The list stays null when the attribute declares no values.
					if (enumValue == null) enumValue = new ArrayList<String>();
					enumValue.add((String)iter.next());
				}
				dtdLine.setEnumValue(enumValue);
				dtdLine.setDefaultValue(nextAttribute.getDefaultValue());
				dtdLine.setDataType("NMTOKEN");
			}
			
			if (nextAttribute.isDEFAULT()) {
				dtdLine.setDefaultValue(nextAttribute.getDefaultValue());
			}
			
			if (nextAttribute.isENTITIESType()) {
				dtdLine.setDataType("ENTITIES");
			}
			
			if (nextAttribute.isENTITYType()) {
				dtdLine.setDataType("ENTITY");
			}
			
			if (nextAttribute.isENTITIESType()) {
				dtdLine.setDataType("ENTITIES");
			}
			if (nextAttribute.isIDREFType()) {
				dtdLine.setDataType("IDREF");
			}
			if (nextAttribute.isIDREFSType()) {
				dtdLine.setDataType("IDREFS");
			}
			// Type checks run in order, and the last match sets the data type. An enumeration
			// keeps NMTOKEN unless a later check matches.
			if (nextAttribute.isIDType()) {
				dtdLine.setDataType("ID");
			}
			if (nextAttribute.isNMTOKENSType()) {
				dtdLine.setDataType("NMTOKENS");
			}
			if (nextAttribute.isNMTOKENType()) {
				dtdLine.setDataType("NMTOKEN");
			}
			if (nextAttribute.isNOTATIONType()) {
				Iterator<?> iter = nextAttribute.getValues();
				ArrayList<String> enumValue       = null;
				while(iter.hasNext()) {
					if (enumValue == null) enumValue = new ArrayList<String>();
					enumValue.add((String)iter.next());
				}
				dtdLine.setEnumValue(enumValue);
				dtdLine.setDefaultValue(nextAttribute.getDefaultValue());
				dtdLine.setDataType("NOTATION");
			}
			if (nextAttribute.isStringType()) {
				dtdLine.setDataType("CDATA");
			}
	        
		}
		
	    // The "/CDATA" terminator is written even when the element has no attributes, so every
	    // element's attribute block is closed.
	    DtdLine dtdLineE =  new DtdLine("/CDATA");
		dtdLines.add(dtdLineE); dtdLineE.setLevel(inputLevel); 
		dtdLineE.setMultiplicity(thisMultiplicity);
		
		
	}
		
	private void aDTDSequence(ContentParticle firstContent, DtdLine parent ) {
	
		String   thisMultiplicity = "~";
		int      isRecursive=0;

		infoOutLn("aSequence"); 
		
		// A content particle already in the set is being expanded again inside itself. Each
		// re-entry raises the shared recursion counter, and the truncation note is written only
		// when the counter first reaches maxrecursion+1.
		if (natRecursionSet.contains(firstContent)) { 
		    recursion++;
		    if (recursion == maxrecursion+1 ) {
				DtdLine dtdLine = new DtdLine();
				dtdLines.add(dtdLine);
			    dtdLine.setComment("Info: More then "+maxrecursion+" Recursion Level. Data definition has been truncated.");
		    } 
			    
			// This remembers the counter value this call produced, so only this call undoes its
			// own increment below.
			isRecursive = recursion;
		} else {
		   //observe recursions
		   natRecursionSet.add(firstContent);
		}

		// The checks run in order, so the last one that matches decides the value. If none
		// matches, the value stays "~".
		if(firstContent.isZeroOrMoreOccurances()) thisMultiplicity="*";
		if(firstContent.isZeroOrOneOccurance())   thisMultiplicity="?";
		if(firstContent.isOneOccurance())         thisMultiplicity="1";
		if(firstContent.isOneOrMoreOccurances())  thisMultiplicity="+";
		
		// Once the counter reaches maxrecursion, the children are not expanded and a comment line
		// stands in for them.
		if (recursion < maxrecursion) {
			
			Enumeration<?> contents = firstContent.getChildren();
			// Children are written one level below the group. The decrement below restores the
			// level on every path through this branch.
			inputLevel++; 
			if (contents != null ) {
				infoOutLn("more Occ");
				
				while (contents.hasMoreElements()) {
					ContentParticle nextContentParticle = (ContentParticle) contents.nextElement();
					infoOutLn(nextContentParticle.getReference()+" firstContent.isReferenceType: "+nextContentParticle.isReferenceType());
					infoOutLn(nextContentParticle.getReference()+" firstContent.isSeqType:       "+nextContentParticle.isSeqType());
					infoOutLn(nextContentParticle.getReference()+" firstContent.isChoiceType():  "+nextContentParticle.isChoiceType());
					infoOutLn("isZeroOrMoreOccurances: "+nextContentParticle.isZeroOrMoreOccurances());
					infoOutLn("isZeroOrOneOccurance:   "+nextContentParticle.isZeroOrOneOccurance());
					infoOutLn("isOneOccurance:         "+nextContentParticle.isOneOccurance());
					infoOutLn("isOneOrMoreOccurances:  "+nextContentParticle.isOneOrMoreOccurances());
					
					if(nextContentParticle.isZeroOrMoreOccurances()) thisMultiplicity="*";
					if(nextContentParticle.isZeroOrOneOccurance())   thisMultiplicity="?";
					if(nextContentParticle.isOneOccurance())         thisMultiplicity="1";
					if(nextContentParticle.isOneOrMoreOccurances())  thisMultiplicity="+";
				
					// A child without a reference is a nested group rather than an element name.
					// It becomes a "##PSEUDO" SEQ line, and its children are expanded one level
					// deeper.
					if (nextContentParticle.getReference() == null) {
						DtdLine dtdLine = new DtdLine("SEQ");
						dtdLines.add(dtdLine); dtdLine.setName("##PSEUDO"); dtdLine.setLevel(inputLevel);
						dtdLine.setMultiplicity(thisMultiplicity);
						
						aDTDSequence(nextContentParticle,dtdLine);
					} else {
						aDTDElement(nextContentParticle.getReference(),thisMultiplicity);
					}
				
				}
		
			} else {
				infoOutLn("one Occ");
				infoOutLn(firstContent.getReference()+" firstContent.isReferenceType: "+firstContent.isReferenceType());
				infoOutLn(firstContent.getReference()+" firstContent.isSeqType:       "+firstContent.isSeqType());
				infoOutLn(firstContent.getReference()+" firstContent.isChoiceType():  "+firstContent.isChoiceType());
				if (firstContent.isReferenceType()) {
					
					// With a single referenced particle, -2 means the name is not a declared
					// element, so that name becomes the parent's type. A declared element makes
					// the parent SEQ, and -1 leaves the type as it was.
					switch (aDTDElement(firstContent.getReference(),thisMultiplicity)) {
					case -2:
						parent.setType(firstContent.getReference());
						break;
					case -1:
						break;
					default: 
						parent.setType("SEQ");
						break;
					}
					
				    infoOutLn("isZeroOrMoreOccurances: "+firstContent.isZeroOrMoreOccurances());
					infoOutLn("isZeroOrOneOccurance:   "+firstContent.isZeroOrOneOccurance());
					infoOutLn("isOneOccurance:         "+firstContent.isOneOccurance());
					infoOutLn("isOneOrMoreOccurances:  "+firstContent.isOneOrMoreOccurances());
					
				}
			}
			
			inputLevel--;
			
		} else {
			DtdLine dtdLine = new DtdLine();
			dtdLines.add(dtdLine);
		    dtdLine.setComment("Info: More then "+maxrecursion+" Recursion Level. Data definition has been truncated.");
		}
		
		// This undoes the increment made by this call. The particle leaves the set only if no
		// deeper call has left the counter higher.
		if (isRecursive > 0) {
			// remove this node
			if (isRecursive == recursion) {
				//always remove the latest one
				natRecursionSet.remove(firstContent);
			}
			recursion--;
		}
		
	}
	
	/**
	 * Returns a list with the names of the elements of the DTD that
	 * can be used as start elements.
	 * 
	 * @return The list of elements, or null if no DTD has been loaded. 
	 */
    @Override
	   public ArrayList<String> getStartElements() {
		   // This returns null before any DTD is loaded. Elements without a name are left out of
		   // the list.
		   if (dtd == null) return null;
		   Enumeration<?> enumer = dtd.getElements();
		   ArrayList<String> elements = new ArrayList<String>();
		   while (enumer.hasMoreElements()) {
			   Element e = (Element)enumer.nextElement();
			   if (e != null && e.getName() != null) {
				   elements.add(e.getName());
			   }
		   }
		   return elements;
	   }

	/**
	 * Read the namespaces for processing "compress". In short the 
	 * namespaces are ignored. A simple empty "StringBuffer" is returned.
	 * 
	 * @return The object of the dedicated Class: StringBuffer
	 */
    @Override
	protected StringBuffer processNamespacesForCompress() {
		return new StringBuffer();
	}

	/** 
	 * Read the namespaces for processing "parse". In "DTD.Toolkit",
	 * we do not have a namespace. A simple empty "StringBuffer" is returned.
	 * 
	 * @return The object of the dedicated Class: StringBuffer
	 */
    @Override
	StringBuffer processNamespacesForParse() {
		return new StringBuffer();
	}
	
	
	/**
	 * 
	 * The method can be used for the development and the maintenance of the class.
	 * 
	 * A local DTD file is used for execution. 
	 * 
	 */
	public static void main(String[] args) {

		final String OSDIR    = "P:\\dtd\\";
		final String OSFILE   = "empl.dtd"; 
		final String DTDELEM  = "EMPLOYEE"; 

		NaturalXmlToolkitEngineDTD toolkitTools = new NaturalXmlToolkitEngineDTD();
		// A limit of 5 truncates recursive definitions after five re-entries.
		toolkitTools.setMaxrecursion(5);
	    
		try {
			System.out.println("StartElement: "+DTDELEM);
			toolkitTools.setStartFile(OSDIR,OSFILE);
			toolkitTools.startEngine(DTDELEM);
			
			toolkitTools.toNaturalInternal(DTDELEM);
			System.out.println(toolkitTools.toString());
			System.out.println(toolkitTools.toNaturalDataArea("PARAMETER").toString());
			System.out.println(toolkitTools.fromNaturalToDTD().toString());
			System.out.println(toolkitTools.fromNaturalToXSD().toString());
			System.out.println(toolkitTools.toNaturalParse().toString());
			System.out.println(toolkitTools.toNaturalCompress().toString());
			
		} catch (NaturalXmlToolkitException e) {
			e.printStackTrace();
		}
	}
}
