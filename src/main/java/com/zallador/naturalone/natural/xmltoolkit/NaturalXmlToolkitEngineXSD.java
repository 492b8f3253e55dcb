/*
 * Reads an XML Schema file through Castor's SchemaReader and turns the declarations reachable from
 * one chosen global element into an ordered list of DtdLine entries. Each entry carries a name,
 * nesting level, multiplicity, type and Natural format. setStartFile loads the schema into a
 * static field and resets the inherited walk state. startEngine then calls aXSDElement, which
 * recurses through complex types (aXSDComplexType), model groups (aXSDSequence), attributes
 * (aXSDAttribute) and simple types (aXSDSimpleType); these share the inherited dtdLines list and
 * the inputLevel counter, raising the level before writing children and lowering it afterwards,
 * while natRecursionSet and recursion cap how often a group already on the walk is re-entered. The
 * two namespace overrides read the same schema to produce namespace text for generated compress
 * and parse code.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import org.exolab.castor.xml.Namespaces;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AnyType;
import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.BlockList;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ContentType;
import org.exolab.castor.xml.schema.Documentation;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.FinalList;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Order;
import org.exolab.castor.xml.schema.Particle;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.Wildcard;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.exolab.castor.xml.schema.simpletypes.AnyURIType;
import org.exolab.castor.xml.schema.simpletypes.BinaryType;
import org.exolab.castor.xml.schema.simpletypes.BooleanType;
import org.exolab.castor.xml.schema.simpletypes.DateTimeType;
import org.exolab.castor.xml.schema.simpletypes.DecimalType;
import org.exolab.castor.xml.schema.simpletypes.DurationType;
import org.exolab.castor.xml.schema.simpletypes.ListType;
import org.exolab.castor.xml.schema.simpletypes.RealType;
import org.exolab.castor.xml.schema.simpletypes.StringType;
import org.xml.sax.InputSource;

/**
 * Supplies the XSD-specific part of the toolkit engine: loading a schema, listing start elements,
 * walking declarations and writing namespaces. The line list, recursion limit, default Natural
 * formats and the output builders called in main come from NaturalXmlToolkitEngine.
 */
public class NaturalXmlToolkitEngineXSD extends NaturalXmlToolkitEngine {
    /**
     * Static, so a schema loaded by any instance replaces the one seen by every other instance. It
     * stays null until setStartFile succeeds. startEngine, aXSDElement, aXSDAttribute and
     * processNamespacesForCompress dereference it without a null check; getStartElements and
     * processNamespacesForParse test for null first.
     */
    private static Schema xsd = null;

    
    /* Example Main Program
     */
    public static void main(String[] args) {      
        String path = "P:\\ONE82\\workspace\\Junit_XML_Toolkit\\test\\";
        String file = "ONE-2688_JUNIT.xsd";
        String startElement = "testsuites";
        NaturalXmlToolkitEngineXSD toolkitTools = new NaturalXmlToolkitEngineXSD();
        // With a limit of 5, a group already on the current walk can be re-entered four times with
        // its members expanded. The fifth nested re-entry writes a truncation note instead; see
        // aXSDSequence.
        toolkitTools.setMaxrecursion(5);
        try {
            System.out.println("StartElement: " + startElement);
            // setStartFile must run before startEngine. It loads the schema that startEngine reads
            // and resets the line list and level that the walk appends to.
            toolkitTools.setStartFile(path,file);
            // The return code is not checked here. It is -1 when no global element has the start
            // name, in which case the walk adds no lines and the outputs below see only what
            // setStartFile reset.
            toolkitTools.startEngine(startElement);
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
    
    /**
     * The external engine stays null until setStartFile hands it the parsed schema. The inherited
     * setDefaults runs after that reset.
     */
    public NaturalXmlToolkitEngineXSD() {
       this.setExternalEngine(null);
       setDefaults();
    }
    
    /**
     * Method requires path name and file name of input XSD.
     * It creates a SchemaReader based on a file opened as InputStream 
     * and encoded in US-ASCII.
     * 
     * The resulting Stream is set as input for Castor's SchemaReader.
     * 
     * @param path String
     * @param file String
     * @throws NaturalXmlToolkitException rethrows Exception as NaturalXmlToolkitException
     */
    @Override
    public void setStartFile(String path, String file) throws NaturalXmlToolkitException {
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        InputSource inputSource = null;
        // fileName is recorded before the file is opened, so it holds the attempted path even when
        // opening fails. Path and file are joined without a separator, so path must already end
        // with one, as in main.
        fileName = path + file;    
        try {
            try {
                inputStream = new FileInputStream(path + file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_FILENOTFOUND, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
            }
            try {
                // Characters are decoded as US-ASCII. Because the parser receives a Reader, an
                // encoding named in the XML declaration is not applied. Bytes outside ASCII come
                // through as the decoder's replacement character instead of raising an error.
                reader = new InputStreamReader(inputStream, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_ENCODING, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
            }
            inputSource = new InputSource(reader);
            // define schemareader
            try {  
                // Castor validation is switched off before reading. The URI resolver receives the
                // directory path, and Castor consults it when the schema refers to other schema
                // documents.
                SchemaReader schemaReader = new SchemaReader(inputSource);
                schemaReader.setValidation(false);
                schemaReader.setURIResolver(new NaturalXmlToolkitXSDURIResolver(path));
                // The parsed schema is stored in the static field first and then passed to the
                // inherited external engine slot, so both refer to the same Schema object.
                setXsd(schemaReader.read());
                setExternalEngine(xsd);
            } catch (IOException e) {
                e.printStackTrace();
                throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_SAXERROR, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    NaturalLog.logError(e);
                }
            }
        }        
        // The walk state is reset only after a successful load, because each failure above throws
        // before reaching this point. inputLevel 1 is the level given to the start element;
        // recursion 0 and an empty natRecursionSet mean no group is in progress yet.
        dtdLines = new ArrayList<>();
        natRecursionSet = new HashSet<>();
        natNamesSet = new HashSet<>();
        recursion = 0;
        inputLevel = 1;
    }
    
    /** 
     * Method requires StartElement
     * 
     * @param startElement 
     * @return int as Return Code
     */
    @Override
    public int startEngine(String startElement) {
        // Everything up to the lookup of the start element is diagnostic output about global
        // elements and namespaces; it does not affect the walk.
        Collection<ElementDecl> elements = xsd.getElementDecls();
        for (ElementDecl element:elements) {
            infoOutLn("Element: " + element.getName());
        }
        Namespaces namespaces = xsd.getNamespaces();
        infoOutLn("TargetNameSpace: " + xsd.getTargetNamespace());
        // The target namespace prefix is looked up only when the schema declares a target
        // namespace.
        if ( xsd.getTargetNamespace() != null) {
            infoOutLn("TargetNameSpacePrefix: " + namespaces.getNamespacePrefix(xsd.getTargetNamespace()));
        }
        // Each local namespace URI is logged with its prefix. The same namespace table is read
        // again by the two namespace methods at the end of the class.
        Enumeration<?> emumeration = namespaces.getLocalNamespaces();
        while (emumeration.hasMoreElements()) {
            String element = (String) emumeration.nextElement();
            infoOutLn(element);
            infoOutLn(namespaces.getNamespacePrefix(element));
        }
        
        // getElementDecl finds a top-level element declaration by name. When one is found it
        // starts the walk with multiplicity "1", and aXSDElement's result (0, or 1 for an element
        // with minOccurs and maxOccurs both 0) is returned.
        ElementDecl top = xsd.getElementDecl(startElement);
        if ( top != null ) {
            infoOutLn("ReferenceName: " + top.getReferenceName());
            return aXSDElement( top, "1" );
        }else{
            return -1;
        }
    }
    
    /**
     * 
     * 
     * @param thisElement 
     * @param thisMultiplicity
     * @return int, if -1 nothing processed, 0 all processed, 1 element not needed
     */
    private int aXSDElement(ElementDecl thisElement, String thisMultiplicity) {
        DtdLine dtdLine;
        ElementDecl axsdelement = null;
        XMLType aType = null;

        if ( thisElement == null ) {
            return -1;
        }
        // Such an element is dropped without writing any line. When it came from a group,
        // translateXSDMultiplicity has already written a "not needed" comment for it.
        if ( thisElement.getMaxOccurs() == 0 && thisElement.getMinOccurs() == 0 ) {
             return 1;
        }
        infoOutLn("aElement: " + thisElement.getName());

        
        // The opening line is added before any child processing so that later lines land after it.
        // Its "PCDATA" type is a starting value that the complex-type branch or a group order may
        // overwrite. maxOccurs is copied as Castor reports it, where -1 means unbounded.
        dtdLine = new DtdLine("PCDATA");
        dtdLines.add(dtdLine);
        dtdLine.setName(thisElement.getName());
        dtdLine.setLevel(inputLevel);
        dtdLine.setMultiplicity(thisMultiplicity);
        dtdLine.setMaxoccures(thisElement.getMaxOccurs());
        
        // Weitere Informationen zusätzlich: getType, getSchema, getParticle, ...
        axsdelement =           thisElement;
        // These calls only log the declaration; none of them change dtdLine.
        infoOutLn("isReference:          " + axsdelement.isReference());
        infoOutLn("hasChildren:          " + axsdelement.hasChildren());
        infoOutLn("getName:              " + axsdelement.getName());
        infoOutLn("getSubstitutionGroup: " + axsdelement.getSubstitutionGroup());
        infoOutLn("getReferenceId:       " + axsdelement.getReferenceId());
        infoOutLn("getReferenceName:     " + axsdelement.getReferenceName());
        infoOutLn("getStructureType:     " + axsdelement.getStructureType());
        infoOutLn("getDefaultValue:      " + axsdelement.getDefaultValue());
        infoOutLn("getFixedValue:        " + axsdelement.getFixedValue());
        infoOutLn("getMaxOccurs:         " + axsdelement.getMaxOccurs());
        infoOutLn("getMinOccurs:         " + axsdelement.getMinOccurs());
        infoOutLn("getParent:            " + axsdelement.getParent());  
        // The prefix comes from the target namespace of the element's own schema, but it is
        // resolved through the namespace table of the top-level schema held in xsd.
        if (axsdelement.getSchema().getTargetNamespace() != null ) {
            infoOutLn("getTargetNamespace:       " + axsdelement.getSchema().getTargetNamespace());  // may be mixed
            infoOutLn("getTargetNamespacePrefix: " + xsd.getNamespaces().getNamespacePrefix(axsdelement.getSchema().getTargetNamespace()));
            dtdLine.setNamespacePrefix(xsd.getNamespaces().getNamespacePrefix(axsdelement.getSchema().getTargetNamespace()));
        }        
        
        if (axsdelement.getType() != null) {
            infoOutLn("getType.getName:      " + axsdelement.getType().getName());
        } else {
            infoOutLn("no Type");
        }
        // The schema-wide elementFormDefault and the element's own form are stored as separate
        // fields on the line; they are not merged here.
        if (axsdelement.getSchema().getElementFormDefault() != null) {
            infoOutLn("getFormDefault:     " + axsdelement.getSchema().getElementFormDefault().toString());
            dtdLine.setFormDefault(axsdelement.getSchema().getElementFormDefault().toString());
        }        
        if ( axsdelement.getForm() != null ) {
            infoOutLn("getForm:            " + axsdelement.getForm().toString());
            dtdLine.setForm(axsdelement.getForm().toString());
        }

        
        // The do/while loops with an inner hasMoreElements check tolerate an empty enumeration:
        // the body does nothing and the condition ends the loop. Documentation text is only
        // logged, not stored on the line.
        Enumeration< ? > annotations = axsdelement.getAnnotations();
        do {
            if ( annotations.hasMoreElements() ) {
                Annotation annotation = (Annotation)annotations.nextElement();
                Enumeration< ? > documetation = annotation.getDocumentation();
                do {
                    if ( documetation.hasMoreElements() ) {
                        Documentation adocumetation = (Documentation)documetation.nextElement();
                        infoOutLn("/* " + adocumetation.getContent());
                    }
                } while (documetation.hasMoreElements() );
            }
        }  while ( annotations.hasMoreElements() );

        
        Enumeration<?> identityConstraints = axsdelement.getIdentityConstraints();
        do {
            if ( identityConstraints.hasMoreElements() ) {
                ElementDecl identityConstraint = (ElementDecl)identityConstraints.nextElement();
                infoOutLn("identityConstraint: " + identityConstraint.getName());
            }
        } while (identityConstraints.hasMoreElements() );
        
        
        Enumeration< ? > substitutionGroupMembers = axsdelement.getSubstitutionGroupMembers();
        do {
            if ( substitutionGroupMembers.hasMoreElements() ) {
                ElementDecl substitutionGroupMember = (ElementDecl)substitutionGroupMembers.nextElement();
                infoOutLn("substitutionGroupMember:" + substitutionGroupMember.getName());
            }
        } while (substitutionGroupMembers.hasMoreElements() );
        
        // Block and final settings of the element are only logged.
        BlockList blockList = axsdelement.getBlock();
        if ( blockList != null) {
            infoOutLn("blockList: " + blockList.toString());
        }

        FinalList  finalList = axsdelement.getFinal();
        if ( finalList != null) {
            infoOutLn("finalList: " + finalList);
        }

        // From here axsdelement is the referenced declaration, or null for an element that is not
        // a reference. A reference resets the type to PCDATA. When the referenced declaration's
        // parent is the schema itself, the form is forced to "qualified", matching XML Schema's
        // rule that global element declarations are in the target namespace.
        axsdelement = axsdelement.getReference();
        if ( axsdelement != null ) {
            infoOutLn("axsdelement.reference: " + axsdelement.getName());
            dtdLine.setType("PCDATA");
            if ( axsdelement.getParent() != null && axsdelement.getParent() instanceof
                    org.exolab.castor.xml.schema.Schema) {
                infoOutLn("axsdelement.global.reference: true");                
                dtdLine.setForm("qualified");
            }
        }
        
        //------------------------------------------------
        // getType is an Datatype (CDATA or A-L-C-F).
        aType = thisElement.getType(); // XMLTYPE
        
        // Base Datatype we need.        
        if ( aType != null ) {
            infoOutLn("aType.getName():  " + aType.getName());
            infoOutLn("aType.getClass(): " + aType.getClass());
            infoOutLn("aType.getDerivationMethod(): " + aType.getDerivationMethod()); 
            // For a type derived by extension from a complex base, the base is applied to the same
            // dtdLine first. Its attributes and groups are therefore written before the derived
            // type's own content further down.
            if ((aType.getDerivationMethod() != null) && (aType.getDerivationMethod().equals("extension"))) {
                // process the extended base type
                infoOutLn("getExtension: " + aType.getBaseType());
                XMLType derivedType = aType.getBaseType();
                if (derivedType instanceof ComplexType) {
                    aXSDComplexType(dtdLine, (ComplexType)derivedType, thisMultiplicity);
                }
            }
            
            // sometimes we have an anyType instead of string :-(
            // anyType     anyType      
            infoOutLn("aType.isAnyType():     " + aType.isAnyType());
            if ( aType.isAnyType() ) {
                infoOutLn("AnyType: " + aType.getName());
            }
            infoOutLn("aType.isAnyType(): " + aType.isAnyType());
            // For an anyType, the recorded XSD format is the base type's name, or the type's own
            // name when there is no named base. The Natural format becomes the dynamic string
            // default with no edit mask.
            if (aType.isAnyType()) {
                if (aType instanceof AnyType) {
                    AnyType anyType = (AnyType) aType;
                    String xsdFormat = null;
                    if (anyType.getBaseType() != null && anyType.getBaseType().getName() != null) {
                        xsdFormat = anyType.getBaseType().getName();
                    } else {
                        if (anyType.getName() != null) {
                            xsdFormat=anyType.getName();
                        }                            
                    }
                    dtdLine.setFormat(xsdFormat);
                    dtdLine.setNatFormat("("+stringDefaultType, ") DYNAMIC", "");
                }
            }
            
            // modern xsd use complextyp for described string                      
            infoOutLn("aType.isComplexType(): " + aType.isComplexType());
            // This branch parallels aXSDComplexType but also follows a complex base of simple
            // content and applies a stricter attribute rule. A change to one should be checked
            // against the other.
            if ( aType.isComplexType() ) {
                if (aType instanceof ComplexType) {
                    ComplexType complexType = (ComplexType)aType;
                    String dataType = "???";
                    infoOutLn("complexType.isAbstract():           " + complexType.isAbstract() );
                    infoOutLn("complexType.isAnyType():                " + complexType.isAnyType() ); 
                    infoOutLn("complexType.isComplexContent(): " + complexType.isComplexContent() );
                    infoOutLn("complexType.isComplexType():        " + complexType.isComplexType() );
                    infoOutLn("complexType.isRedefined():          " + complexType.isRedefined() );
                    infoOutLn("complexType.isRestricted():         " + complexType.isRestricted() );
                    infoOutLn("complexType.isSimpleContent():  " + complexType.isSimpleContent() );
                    infoOutLn("complexType.isSimpleType():         " + complexType.isSimpleType() );
                    infoOutLn("complexType.isTopLevel():           " + complexType.isTopLevel() );
                    infoOutLn("complexType.hasAny():                   " + complexType.hasAny() );
                    infoOutLn("complexType: " + complexType.getName());

                    // Annotations, block and final of the complex type are only logged here.
                    annotations = complexType.getAnnotations();
                    do {
                        if ( annotations.hasMoreElements() ) {
                            Annotation annotation = (Annotation)annotations.nextElement();
                            Enumeration< ? > documetation = annotation.getDocumentation();
                            do {
                                if ( documetation.hasMoreElements() ) {
                                    Documentation adocumetation = (Documentation)documetation.nextElement();
                                    infoOutLn("/* " + adocumetation.getContent());
                                }
                            } while (documetation.hasMoreElements() );
                        }
                    }  while ( annotations.hasMoreElements() );
                    
                    blockList = complexType.getBlock() ; 
                    if ( blockList != null ) {
                        infoOutLn(blockList.toString());
                    } else {
                        infoOutLn("no blockList");
                    }
                    finalList= complexType.getFinal() ; 
                    if ( finalList != null ) {
                        infoOutLn(finalList.toString());
                    } else {
                        infoOutLn("no finalList");
                    }
                    // Element-only and empty content both map to "EMPTY". aXSDSequence writes no
                    // ##PSEUDO wrapper for a group whose parent type is "EMPTY", so a group
                    // directly under an element-only type places its elements straight under this
                    // element. Content types outside the switch leave "???".
                    ContentType contentType = complexType.getContentType() ;
                    if ( contentType != null ) {
                        switch (complexType.getContentType().getType() ){
                            case ContentType.ELEMENT_ONLY : dataType = "EMPTY"; break;
                            case ContentType.MIXED : dataType = "MIXED"; break;
                            case ContentType.EMPTY : dataType = "EMPTY"; break;
                            case ContentType.ANY : dataType = "ANY"; break;
                            case ContentType.SIMPLE : dataType = "SIMPLE"; break;
                            case ContentType.TEXT_ONLY : dataType = "TEXT_ONLY"; break; 
                            default: break;
                        }  
                        infoOutLn("contentType.getType(): " + dataType );
                    } else {
                        infoOutLn("no contentType");
                    }
                    infoOutLn("aType.getBaseType():   " + aType.getBaseType());
                    // An anyType base forces "ANY". Simple content becomes "PCDATA" with data type
                    // "SIMPLE". Its format then comes from the base: a simple base goes through
                    // aXSDSimpleType, and any other base is treated as a complex type with
                    // multiplicity "1".
                    XMLType baseType = aType.getBaseType();
                    if ( baseType != null ) {
                        infoOutLn("baseType(a): " + aType.getBaseType().getName());
                        if (baseType instanceof AnyType) {
                            AnyType anyType = (AnyType)baseType;
                            infoOutLn("anyType: " + anyType.toString());
                            dataType = "ANY";
                        }
                        if (dataType.equals("SIMPLE")) {
                            dataType = "PCDATA";
                            dtdLine.setDataType("SIMPLE");
                            infoOutLn("SimpleType - Simple Base Type");
                            if (aType.getBaseType() instanceof SimpleType) {
                                aXSDSimpleType(dtdLine, (SimpleType)aType.getBaseType());
                            } else {
                                aXSDComplexType(dtdLine, (ComplexType)aType.getBaseType(), "1");
                            }
                        }
                        
                    } else {
                        infoOutLn("no baseType");
                        if (dataType.equals("ELEMENT_ONLY")) {
                            dataType = "EMPTY";
                        }                        
                        if (dataType.equals("MIXED")) {
                            if (complexType.getParticleCount() == 0) {
                                dataType = "PCDATA";
                            }
                        }                        
                        if (dataType.equals("SIMPLE")) {
                            dataType = "PCDATA";
                        }
                    }
                    infoOutLn("axsdelement2.Type: " + dataType);
                    // This type can still be replaced below by the order that aXSDSequence returns
                    // for a model group.
                    dtdLine.setType(dataType);
                    
                    // Local attribute declarations are written whenever there are any. Otherwise
                    // the full attribute list is used only for a type with no derivation method,
                    // so an extended type without local attributes writes no attribute lines here.
                    // When its base was complex, aXSDComplexType has already written the base's
                    // attributes above.
                    Enumeration< ? > localAttributeDecls = complexType.getLocalAttributeDecls();
                    // Attribute hier für Datatyp und Datatype
                    if ( localAttributeDecls.hasMoreElements() ) {
                        infoOutLn("localAttributeDecls");
                        // process local attributes
                        aXSDAttribute(localAttributeDecls,thisMultiplicity);
                    } else {
                        infoOutLn("no localAttributeDecls");
                        Enumeration< ? > attributeDecls = complexType.getAttributeDecls(); 
                        if ( attributeDecls != null ) {
                            if ( aType.getDerivationMethod() == null ) {
                                aXSDAttribute(attributeDecls,thisMultiplicity);
                            }
                        }
                    }
                    
                    infoOutLn("getParticleCount: " + complexType.getParticleCount() );
                    // For mixed content with particles, a "#UNPARSED" line named "##PCDATA" is
                    // written one level deeper, ahead of the children. The level is restored
                    // immediately afterwards.
                    if (complexType.getParticleCount() > 0 ) {
                        if (dataType.equals("MIXED")) {
                                inputLevel = inputLevel + 1;
                                DtdLine dtdLineMixed = new DtdLine("#UNPARSED");
                                dtdLines.add(dtdLineMixed);
                                dtdLineMixed.setName("##PCDATA");
                                dtdLineMixed.setLevel(inputLevel);
                                dtdLineMixed.setMultiplicity("1");
                                inputLevel = inputLevel -1;
                        }
                        // Each particle that is a model group is walked by aXSDSequence, with this
                        // element's content type passed as the parent type. A non-null result, the
                        // group's order such as "SEQ" or "CHOICE", replaces the type on the
                        // element's line. Other particles are only logged.
                        for (int ii = 0; ii < complexType.getParticleCount(); ii++) {
                                Particle particle = complexType.getParticle(ii);
                                infoOutLn("Particle(" + ii + "):     " + particle.toString() );
                                infoOutLn("getMaxOccurs(" + ii + "): " + particle.getMaxOccurs()  );
                                infoOutLn("getMinOccurs(" + ii + "): " + particle.getMinOccurs()  );
                                if (particle instanceof Group) {
                                    String changeDataType = aXSDSequence((Group)particle, dataType);
                                    if (changeDataType!=null) {
                                        infoOutLn("datatype changed: " + changeDataType);
                                        dtdLine.setType(changeDataType);
                                    }
                                }                                            
                        }                            
                    }
                }
            }
            infoOutLn("aType.isSimpleType():  " + aType.isSimpleType());
            // A simple type fills in the format fields of the element's own line directly.
            if ( aType.isSimpleType() ) {
                if (aType instanceof SimpleType) {
                    infoOutLn("SimpleType");
                    aXSDSimpleType(dtdLine, (SimpleType)aType);
    
                }
            }
        }  // aType != null 
       
        // An element without children still gets a "/CDATA" line. With a null enumeration,
        // aXSDAttribute skips its loop and only appends the end marker at the current level.
        if ( thisElement.hasChildren() == false  ) {
            aXSDAttribute(null,thisMultiplicity);
        } 
        
        // The closing line is built from the opening one after all content has been written. 0
        // reports that the element was processed.
        DtdLine dtdLineE = new DtdLine(dtdLine);
        dtdLines.add(dtdLineE);

        return 0;
    }
    
    /**
     * Applies a complex type's content model to an existing element line; it is called for the
     * base of an extension and for a complex base of simple content. Unlike the inline branch in
     * aXSDElement, it writes every attribute declaration regardless of derivation and does not
     * follow a complex base further. Simple content without a base keeps the type "SIMPLE".
     */
    private void aXSDComplexType(DtdLine dtdLine, ComplexType complexType, String thisMultiplicity) {
        infoOutLn("aType.isComplexType(): " + complexType.isComplexType());
        if ( complexType.isComplexType() ) {
                String dataType = "???";
                infoOutLn("complexType.isAbstract():           " + complexType.isAbstract() );
                infoOutLn("complexType.isAnyType():                " + complexType.isAnyType() ); 
                infoOutLn("complexType.isComplexContent(): " + complexType.isComplexContent() );
                infoOutLn("complexType.isComplexType():        " + complexType.isComplexType() );
                infoOutLn("complexType.isRedefined():          " + complexType.isRedefined() );
                infoOutLn("complexType.isRestricted():         " + complexType.isRestricted() );
                infoOutLn("complexType.isSimpleContent():  " + complexType.isSimpleContent() );
                infoOutLn("complexType.isSimpleType():         " + complexType.isSimpleType() );
                infoOutLn("complexType.isTopLevel():           " + complexType.isTopLevel() );
                infoOutLn("complexType.hasAny():                   " + complexType.hasAny() );
                infoOutLn("complexType: " + complexType.getName());

                Enumeration< ? > annotations = complexType.getAnnotations();
                do {
                    if ( annotations.hasMoreElements() ) {
                        Annotation annotation = (Annotation)annotations.nextElement();
                        Enumeration< ? > documetation = annotation.getDocumentation();
                        do {
                            if ( documetation.hasMoreElements() ) {
                                Documentation adocumetation = (Documentation)documetation.nextElement();
                                infoOutLn("/* " + adocumetation.getContent());
                            }
                        } while (documetation.hasMoreElements() );
                    }
                }  while ( annotations.hasMoreElements() );
                
                BlockList blockList = complexType.getBlock() ; 
                if ( blockList != null ) {
                    infoOutLn(blockList.toString());
                } else {
                    infoOutLn("no blockList");
                }
                FinalList finalList = complexType.getFinal() ;
                if ( finalList != null ) {
                    infoOutLn(finalList.toString());
                } else {
                    infoOutLn("no finalList");
                }
                ContentType contentType = complexType.getContentType() ;
                if ( contentType != null ) {
                    switch (complexType.getContentType().getType() ){
                        case ContentType.ELEMENT_ONLY : dataType = "EMPTY"; break;
                        case ContentType.MIXED : dataType = "MIXED"; break;
                        case ContentType.EMPTY : dataType = "EMPTY"; break;
                        case ContentType.ANY : dataType = "ANY"; break;
                        case ContentType.SIMPLE : dataType = "SIMPLE"; break;
                        case ContentType.TEXT_ONLY : dataType = "TEXT_ONLY"; break; 
                        default: break;
                    }
                    infoOutLn("contentType.getType(): " + dataType );
                } else {
                    infoOutLn("no contentType");
                }
                infoOutLn("aType.getBaseType():   " + complexType.getBaseType());
                XMLType baseType = complexType.getBaseType(); 
                if ( baseType != null ) {
                    infoOutLn("baseType(): " + complexType.getBaseType().getName());
                    if (baseType instanceof AnyType) {
                        AnyType anyType = (AnyType) baseType;
                        infoOutLn("anyType: " + anyType.toString());
                        dataType = "ANY";
                    }
                    // Only a simple base is followed here. A complex base of simple content still
                    // turns the type into "PCDATA", but no format is set.
                    if (dataType.equals("SIMPLE")) {
                        dataType = "PCDATA";
                        dtdLine.setDataType("SIMPLE");
                        infoOutLn("SimpleType - Simple Base Type");
                        if (baseType instanceof SimpleType) {
                            aXSDSimpleType(dtdLine, (SimpleType)baseType);
                        }
                        
                    }
                    
                } else {
                    infoOutLn("no baseType");
                    if (dataType.equals("ELEMENT_ONLY")) {
                        dataType = "EMPTY";
                    }                        
                    if (dataType.equals("MIXED")) {
                        if (complexType.getParticleCount() == 0) {
                            dataType = "PCDATA";
                        }
                    }                        
                }
                infoOutLn("axsdelement2.Type: " + dataType);
                dtdLine.setType(dataType);
                
                Enumeration< ? > localAttributeDecls = complexType.getLocalAttributeDecls();
                // Attribute hier für Datatyp und Datatype
                if ( localAttributeDecls.hasMoreElements() ) {
                    // nextElement is used only to log the class of the first local attribute. That
                    // enumeration is then discarded, and attributes are written from the full list
                    // below.
                    infoOutLn("localAttributeDecls" + localAttributeDecls.nextElement().getClass());
                } else {
                    infoOutLn("no localAttributeDecls");
                }
                // Attribute lines are written at the current inputLevel with the multiplicity
                // passed in. That is the level of the element line this type is applied to.
                Enumeration< ? > attributeDecls = complexType.getAttributeDecls();
                if ( attributeDecls != null ) {
                    aXSDAttribute(attributeDecls,thisMultiplicity);
                }
                
                infoOutLn("getParticleCount: " + complexType.getParticleCount() );
                // Mixed content and model groups are handled as in aXSDElement, and a returned
                // group order replaces the line's type.
                if (complexType.getParticleCount() > 0 ) {
                    if (dataType.equals("MIXED")) {
                            inputLevel = inputLevel + 1;
                            DtdLine dtdLineMixed = new NaturalXmlToolkitEngine.DtdLine("#UNPARSED");
                            dtdLines.add(dtdLineMixed);
                            dtdLineMixed.setName("##PCDATA");
                            dtdLineMixed.setLevel(inputLevel);
                            dtdLineMixed.setMultiplicity("1");
                            inputLevel = inputLevel -1;
                    }
                    for (int ii = 0; ii < complexType.getParticleCount(); ii++) {
                            Particle particle = complexType.getParticle(ii);
                            infoOutLn("Particle(" + ii + "):     " + particle.toString() );
                            infoOutLn("getMaxOccurs(" + ii + "): " + particle.getMaxOccurs()  );
                            infoOutLn("getMinOccurs(" + ii + "): " + particle.getMinOccurs()  );
                            if (particle instanceof Group) {
                                String changeDataType = aXSDSequence((Group)particle, dataType);
                                if (changeDataType!=null) {
                                    infoOutLn("datatype changed: " + changeDataType);
                                    dtdLine.setType(changeDataType);
                                }
                            }                                            
                    }                            
                }
            }
    }
    
    /**
     * Fills the format, digit and length fields of a line from a simple type. The Natural format
     * is assembled from three parts passed to setNatFormat: a start such as "(A" or "(I4", an end
     * such as ")" or ") DYNAMIC", and an optional edit mask. Types not matched below keep the
     * string default. xsdFormat records the XSD type name the decision was based on, normally the
     * base type's name, otherwise the type's own name.
     */
    private void aXSDSimpleType(DtdLine dtdLine, SimpleType simpleType) {
        String dataTypeS = "(" + stringDefaultType;
        String dataTypeE = ") DYNAMIC";
        String aEMU="";
        infoOutLn("SimpleType.getLength: " + simpleType.getLength());
        infoOutLn("SimpleType.getFinal: " + simpleType.getFinal());
        infoOutLn("SimpleType.getReferenceId: " + simpleType.getReferenceId());
        if (simpleType.getBaseType() != null) {
            infoOutLn("SimpleType.getBaseType().getName(): " + simpleType.getBaseType().getName());
        }
        
        String xsdFormat = null;
        if (simpleType.getBaseType() != null) {
            xsdFormat = simpleType.getBaseType().getName();
        }
        // Date and time values are kept as dynamic alphanumerics with an edit mask chosen by name.
        // For example, a type whose base is named "date" gets " (EM=YYYYMMDD)", while a name other
        // than date, time or dateTime gets no mask.
        if (simpleType instanceof DateTimeType) {
            DateTimeType dateTimeType = (DateTimeType) simpleType;
            infoOutLn("DateTimeType: " + dateTimeType.getName());
            dataTypeS = "(A";
            dataTypeE = ") DYNAMIC";
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (dateTimeType.getName() != null) {
                    xsdFormat=dateTimeType.getName();
                }                            
            }
            if (xsdFormat != null) {
                if (xsdFormat.equals("date")) {
                    aEMU = " (EM=YYYYMMDD)";
                } else if (xsdFormat.equals("time")) {
                    aEMU = " (EM=HHIISS)";
                } else if (xsdFormat.equals("dateTime")) {
                    aEMU = " (EM=YYYYMMDDHHIISST)";
                }
            }
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            }

        } else if (simpleType instanceof StringType) {
            StringType stringType = (StringType) simpleType;
            infoOutLn("StringType: " + stringType.getName());
            infoOutLn("getFinal: " + stringType.getFinal());
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (stringType.getName() != null) {
                    xsdFormat=stringType.getName();
                }
            }
            // A positive maxLength turns the dynamic string into a fixed-length one. With
            // maxLength 20 the start becomes "(" + stringDefaultType + "20" and the end ")", and
            // 20 is also stored as the line's maximum length. An absent or zero maxLength keeps ")
            // DYNAMIC".
            if (stringType.getMaxLength()!=null && stringType.getMaxLength()>0) {
                dataTypeS = dataTypeS + stringType.getMaxLength();
                dataTypeE=")";
                dtdLine.setMaxLength(stringType.getMaxLength());
            }

        } else if (simpleType instanceof DecimalType) {
            DecimalType decimalType = (DecimalType) simpleType;
            infoOutLn("DecimalType: " + decimalType.getName());
            dataTypeS = "(" + decimalDefaultType;
            dataTypeE = ")";
            int fractionDigits=0;
            int totalDigits =0;
            // The totalDigits and fractionDigits facets are read first and stored on the line. A
            // facet value that is not a valid integer makes Integer.parseInt throw
            // NumberFormatException, which nothing in this class catches.
            Enumeration< ? > facets = ((DecimalType)simpleType).getFacets();
            do {
                if ( facets.hasMoreElements() ) {
                    Facet aFacet = (Facet)facets.nextElement();
                    infoOutLn("Facet.getName: " + aFacet.getName());
                    infoOutLn("Facet.getValue:" + aFacet.getValue());
                    if (aFacet.getName().equals("totalDigits")) {
                        totalDigits = Integer.parseInt(aFacet.getValue());
                    } else if (aFacet.getName().equals("fractionDigits")) {
                        fractionDigits = Integer.parseInt(aFacet.getValue());
                    }
                    
                }
            } while (facets.hasMoreElements() );
            dtdLine.setDigits(totalDigits, fractionDigits);
            
            if ( simpleType.getBaseType() != null && simpleType.getBaseType().getName()!= null ) {
               xsdFormat = simpleType.getBaseType().getName();                           
            } else {
                if (decimalType.getName() != null) {
                    xsdFormat=decimalType.getName();
                }                            
            }
            // Named integer types then override the facet digits. "integer", its signed and
            // unsigned variants listed here and "unsignedLong" get 29 digits, and "long" and
            // "unsignedInt" get 19. "int", "short", "byte" and their unsigned partners switch to
            // I4, I2 or I1 with totalDigits -1, so no digits are appended and the stored digits
            // stay as the facets left them.
            if (xsdFormat != null) {
                if (xsdFormat.equals("integer") || xsdFormat.equals("positiveInteger") ||
                        xsdFormat.equals("nonPositiveInteger") || xsdFormat.equals("negativeInteger") ||
                        xsdFormat.equals("nonNegativeInteger") || xsdFormat.equals("unsignedLong")) {
                    totalDigits=29;
                    fractionDigits=0;
                } else if (xsdFormat.equals("long")||xsdFormat.equals("unsignedInt")) {
                    totalDigits=19;
                    fractionDigits=0;
                } else if (xsdFormat.equals("int")||xsdFormat.equals("unsignedShort")) {
                    dataTypeS = "(I4";
                    totalDigits=-1;
                    fractionDigits=0;
                } else if (xsdFormat.equals("short")||xsdFormat.equals("unsignedByte")) {
                    dataTypeS = "(I2";
                    totalDigits=-1;
                    fractionDigits=0;
                } else if (xsdFormat.equals("byte")) {
                    dataTypeS = "(I1";
                    totalDigits=-1;
                    fractionDigits=0;
                }            
            }
            // Worked cases: totalDigits 7 with fractionDigits 2 gives "(" + decimalDefaultType +
            // "5" + decimalCharacter + "2" and ")", meaning 5 integer and 2 fraction digits.
            // "long" gives decimalDefaultType followed by 19. With no digits at all, 22 integer
            // and 7 fraction digits are written and stored as 29 total, 7 fraction.
            if (totalDigits>0) {
                if (fractionDigits==0) {
                    dataTypeS = dataTypeS + totalDigits + "";
                } else {
                    dataTypeS = dataTypeS + (totalDigits-fractionDigits) + decimalCharacter + fractionDigits;
                }
                dtdLine.setDigits(totalDigits, fractionDigits);
            }else if (totalDigits==0) {
                dataTypeS = dataTypeS + "22" + decimalCharacter + "7";
                dtdLine.setDigits(29, 7);
            }

        } else if (simpleType instanceof BinaryType) {
            BinaryType binaryType = (BinaryType) simpleType;
            infoOutLn("BinaryType: " + binaryType.getName());
            // Binary values become dynamic alphanumerics without an edit mask; durations below are
            // treated the same way.
            dataTypeS = "(A";
            dataTypeE = ") DYNAMIC";
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (binaryType.getName() != null) {
                    xsdFormat=binaryType.getName();
                }                            
            }

        } else if (simpleType instanceof BooleanType) {
            BooleanType booleanType = (BooleanType) simpleType;
            infoOutLn("BooleanType: " + booleanType.getName());
            // Booleans use the logical format, with an edit mask mapping the two values to the
            // strings false and true.
            dataTypeS = "(L";
            dataTypeE=")";
            aEMU=" (EM='false'/'true')";
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (booleanType.getName() != null) {
                    xsdFormat=booleanType.getName();
                }
            }

        } else if (simpleType instanceof DurationType) {
            DurationType durationType = (DurationType) simpleType;
            infoOutLn("DurationType: " + durationType.getName());
            dataTypeS = "(A";
            dataTypeE = ") DYNAMIC";
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (durationType.getName() != null) {
                    xsdFormat=durationType.getName();
                }
            }
            
        } else if (simpleType instanceof RealType) {
            RealType realType = (RealType) simpleType;
            infoOutLn("RealType: " + realType.getName());
            // Real types default to 8-byte floating point. A type named "float" narrows it to 4
            // bytes, and "double" keeps 8.
            dataTypeS = "(F8";
            dataTypeE = ")";
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (realType.getName() != null) {
                    xsdFormat=realType.getName();
                }                            
            }
            if (xsdFormat != null) {
                if (xsdFormat.equals("float")) {
                    dataTypeS = "(F4";
                } else if (xsdFormat.equals("double")) {
                    dataTypeS = "(F8";
                }
            }
            
        } else if (simpleType instanceof ListType) {
            // List and anyURI types, like the unmatched types after them, only determine xsdFormat
            // and keep the dynamic string default format.
            ListType listType = (ListType) simpleType;
            infoOutLn("ListType: " + listType.getName());
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                    if (listType.getName() != null) {
                            xsdFormat=listType.getName();
                    }                            
            }
            
        } else if (simpleType instanceof AnyURIType) {
            AnyURIType anyURIType = (AnyURIType) simpleType;
            infoOutLn("AnyURIType: " + anyURIType.getName());
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (anyURIType.getName() != null) {
                    xsdFormat=anyURIType.getName();
                }                            
            }
            
        } else {
            if (simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                xsdFormat = simpleType.getBaseType().getName();
            } else {
                if (simpleType.getName() != null) {
                    xsdFormat=simpleType.getName();
                }                            
            }
            //unknown
            infoOutLn("unknown Type:" + simpleType.getName());
            infoOutLn("SimpleType.base:" + simpleType.getBaseType());
            infoOutLn("getDerivationMethod:" + simpleType.getDerivationMethod());
            // For unmatched types the derivation method is only logged; no further processing
            // follows from it.
            if ((simpleType.getDerivationMethod() != null) && (simpleType.getDerivationMethod().equals("extension"))) {
                infoOutLn("getExtension");
            }
        }
        // Every call sets both fields, replacing whatever format was stored on the same line
        // before.
        dtdLine.setFormat(xsdFormat);
        dtdLine.setNatFormat(dataTypeS,dataTypeE,aEMU);
    }
    /**
     * Writes one "CDATA" line per attribute at the current inputLevel and keeps the attribute
     * lines ahead of a "/CDATA" end line at that level. A null enumeration writes nothing except
     * that end marker.
     */
    private void aXSDAttribute(Enumeration< ? > attributeDecls, String thisMultiplicity ) {
        infoOutLn("aAttributes: ");
        boolean addEndCdata = true;
        if ( attributeDecls != null ) {
            do {
                if ( attributeDecls.hasMoreElements() ) {
                    AttributeDecl nextAttribute = (AttributeDecl) attributeDecls.nextElement();
                    infoOutLn("aAttribute: " + nextAttribute.getName());                    
                    DtdLine dtdLine = new DtdLine("CDATA");
                    int ii = -1;
                    // hole letzte Zeile, ist level gleich und letzter Eintrag (verkehrt rum)
                    // /CDATA, dann vor /CDATA einfügen
                    // Latest Entry from Level or last Fitting Element
                    for (ii = dtdLines.size()-1; ii >=0; ii--) {
                        // The scan stops at the newest line on the current level. If that line is
                        // "/CDATA", ii keeps its index and the attribute is inserted there,
                        // pushing the end marker down. Otherwise ii becomes -1, and a scan that
                        // finds no line on that level also ends at -1. Example: [Elem(level 2),
                        // /CDATA(level 2)] with inputLevel 2 inserts at index 1, giving [Elem,
                        // Attr, /CDATA].
                        DtdLine currentLine = dtdLines.get(ii);
                        if (currentLine.getLevel()==inputLevel) {
                            if (!currentLine.getType().equals("/CDATA")) {
                                ii = -1;
                            }
                            break;
                        }
                    }
                    if (ii == -1) {
                        dtdLines.add(dtdLine);
                    } else {
                        // Once an attribute has been inserted before an existing end marker, no
                        // second "/CDATA" is added after the loop. When attributes are appended
                        // instead, the first becomes the newest line on its level, so the
                        // following ones are appended as well and one end marker closes them.
                        addEndCdata = false;
                        dtdLines.add(ii,dtdLine);
                    }
                    dtdLine.setLevel(inputLevel);
                    dtdLine.setName(nextAttribute.getName());
                    dtdLine.setMultiplicity(thisMultiplicity);
                    // The options are tested in sequence and the last match wins; an attribute
                    // reporting both optional and fixed ends up "#FIXED". A fixed value replaces
                    // any default value stored just before it.
                    if ( nextAttribute.isDefault() ) {
                        dtdLine.setDefaultValue(nextAttribute.getDefaultValue());
                    }
                    if ( nextAttribute.isProhibited() ) {
                        dtdLine.setOption("#PROHIBITED");
                    }                    
                    if ( nextAttribute.isOptional() ) {
                        dtdLine.setOption("#IMPLIED");
                    }                    
                    if ( nextAttribute.isRequired() ) {
                        dtdLine.setOption("#REQUIRED");
                    }
                    if ( nextAttribute.isFixed() ) {
                        dtdLine.setOption("#FIXED");
                    }
                    if ( nextAttribute.getFixedValue() != null ) {
                        dtdLine.setDefaultValue(nextAttribute.getFixedValue());
                    }
                    // The data type is the simple type's name. A named non-built-in type reports
                    // its named base instead, and an anonymous type reports its base's name; a
                    // user type restricting string, for example, records "string". "anySimpleType"
                    // is shown as "CDATA". aXSDSimpleType then fills in the format fields.
                    SimpleType simpleType = nextAttribute.getSimpleType();
                    if (simpleType != null) {
                        if (simpleType.getName() != null) { 
                            dtdLine.setDataType(simpleType.getName());
                            if (simpleType.isBuiltInType() == false && simpleType.getBaseType() != null && simpleType.getBaseType().getName() != null) {
                                dtdLine.setDataType(simpleType.getBaseType().getName());
                            }
                        } else if (simpleType.getBaseType().getName() != null) { 
                            dtdLine.setDataType(simpleType.getBaseType().getName());
                        }
                        if (dtdLine.getDataType().equals("anySimpleType")) {
                            dtdLine.setDataType("CDATA");                            
                        }
                        aXSDSimpleType(dtdLine, simpleType);
                    }
                    // As for elements, form default, form and namespace prefix are copied, with
                    // the prefix resolved through the top-level schema's namespace table.
                    if ( nextAttribute.getSchema().getAttributeFormDefault() != null ) {
                        infoOutLn("getFormDefault:     " + nextAttribute.getSchema().getAttributeFormDefault().toString());
                        dtdLine.setFormDefault(nextAttribute.getSchema().getAttributeFormDefault().toString());
                    }        
                    if ( nextAttribute.getForm() != null ) {
                        infoOutLn("getForm:            " + nextAttribute.getForm().toString());
                        dtdLine.setForm(nextAttribute.getForm().toString());
                    }
                    if (nextAttribute.getSchema().getTargetNamespace() != null ) {
                        infoOutLn("getTargetNamespace:       " + nextAttribute.getSchema().getTargetNamespace());  // may be mixed
                        infoOutLn("getTargetNamespacePrefix: " + xsd.getNamespaces().getNamespacePrefix(nextAttribute.getSchema().getTargetNamespace()));
                        dtdLine.setNamespacePrefix(xsd.getNamespaces().getNamespacePrefix(nextAttribute.getSchema().getTargetNamespace()));
                    }                    
                    // An attribute that refers to a declaration whose parent is the schema itself
                    // is marked "qualified", matching XML Schema's rule that global attribute
                    // declarations are in the target namespace.
                    AttributeDecl axsdelement = nextAttribute.getReference() ;
                    if ( axsdelement != null ) {
                        infoOutLn("axsdattribute.reference: " + axsdelement.getName());
                        if ( axsdelement.getParent() != null && axsdelement.getParent() instanceof
                                org.exolab.castor.xml.schema.Schema) {
                            infoOutLn("axsdattribute.global.reference: true");                
                            dtdLine.setForm("qualified");
                        }
                    }
                    infoOutLn("simpleType: " + nextAttribute.getReference() );
                    infoOutLn("dtdLine.dataType: " + dtdLine.getDataType());
                    if (simpleType != null) {
                        infoOutLn("attr_type.isSimpleType: " + simpleType.isSimpleType());
                        infoOutLn("attr_type.isComplexType: " + simpleType.isComplexType());
                        infoOutLn("attr_type.isAnyType: " + simpleType.isAnyType());
                    }
                }
            } while (attributeDecls.hasMoreElements() );
        }        
        if (addEndCdata) {
            DtdLine dtdLineE = new DtdLine("/CDATA");
            dtdLines.add(dtdLineE);
            dtdLineE.setLevel(inputLevel);
            dtdLineE.setMultiplicity(thisMultiplicity);        
        }
    }
    /**
     * Convenience form for nested groups. The empty parent type matches none of "MIXED", "SEQ" or
     * "EMPTY", so a group reached this way gets its own ##PSEUDO wrapper line.
     */
    private void aXSDSequence(Group group) {
        this.aXSDSequence(group, "");
    }
    /**
     * Writes a model group's members and returns its order as "ALL", "CHOICE" or "SEQ" so the
     * caller can use it as the element's type. Null comes back when the group has no members or
     * the recursion limit cuts it off. natRecursionSet holds the groups whose expansion is in
     * progress, and recursion counts re-entries into them across all groups together.
     */
    private String aXSDSequence(Group group, String parentDataType) {
        String updateDataType = null;
        DtdLine dtdLine = null;
        String dataType;
        boolean isRecursion=false;
        
        Enumeration< ? > enumerate = null;
        
        enumerate = group.enumerate();
        infoOutLn("aXSDSequence.getClass() " + enumerate.getClass() );
        // A group already in progress raises the shared count, and reaching maxrecursion exactly
        // writes one truncation comment line. Members are expanded only while the count stays
        // below maxrecursion, so with 5 the fifth nested re-entry is skipped. A first visit
        // instead records the group, which is removed again on exit.
        if (natRecursionSet.contains(group)) {
            recursion++;
            infoOutLn("recursion: " + recursion + ", maxrecursion: " + maxrecursion);
            if (recursion == maxrecursion) {
                DtdLine dtdLineI = new DtdLine();
                dtdLines.add(dtdLineI);
                infoOutLn("Info: More then " + maxrecursion + " Recursion Level. Data definition has been truncated.");
                dtdLineI.setComment("Info: More then " + maxrecursion + " Recursion Level. Data definition has been truncated.");
                
            }
            isRecursion=true;
        } else {
            natRecursionSet.add(group);
        }
        if (recursion<maxrecursion) {

            if ( enumerate.hasMoreElements() ) {

                // ALL:    <xs:all>      element content, no ordering
                // CHOICE: <xs:choice>   element content, one of the items
                // SEQ:    <xs:sequence> element content, strict ordering
                dataType = "???";            
                if (group.getOrder()==Order.all) {
                    dataType ="ALL";
                    // The order found here is returned to the caller even when no wrapper line is
                    // written below.
                    updateDataType=dataType;
                } else if (group.getOrder()==Order.choice) {
                    dataType ="CHOICE";
                    updateDataType=dataType;
                } else if (group.getOrder()==Order.sequence) {
                    dataType ="SEQ";
                    updateDataType=dataType;
                }
                // vermeide Pseudo
                infoOutLn("aXSDSequence.parentDataType: " + parentDataType );
                // Unless the parent type is "MIXED", "SEQ" or "EMPTY", a level is added and a
                // "##PSEUDO" line typed with the order is written. The identical test after the
                // loop closes it with a copied line and drops the level, keeping inputLevel
                // balanced. For example, a choice nested in a sequence gets a ##PSEUDO CHOICE line
                // with its elements one level below it.
                if (parentDataType == null || (parentDataType != null && !(parentDataType.equals("MIXED") || parentDataType.equals("SEQ") || parentDataType.equals("EMPTY")))) {
                   inputLevel = inputLevel +1;
                   dtdLine = new DtdLine(dataType);
                   dtdLines.add(dtdLine);                                   
                   dtdLine.setName("##PSEUDO");
                   updateDataType=dataType;
                   dtdLine.setLevel(inputLevel);
                   
                }
                 
                do {
                    if ( enumerate.hasMoreElements() ) {
                        Object object = enumerate.nextElement();
                        
                        infoOutLn("object.getClass() " + object.getClass() );
                        
                        if ( object instanceof ElementDecl ) {
                            // Each element is written one level below the group, and the level is
                            // restored after aXSDElement returns, whatever it returned.
                            inputLevel = inputLevel + 1;                
    
                            
                            ElementDecl nextElement = (ElementDecl) object;
                            infoOutLn("hasMoreElements: " +  nextElement.getName());
                            infoOutLn(nextElement.getClass().toString());
                            String multiplicityNext = translateXSDMultiplicity(nextElement, nextElement.getName());
    
                            //EMPTY <xs:sequence> with minOccurs='0' and maxOccurs='unbounded' only return one element
                            if (parentDataType!=null && parentDataType.equals("EMPTY") && group.getMaxOccurs()!=1) {
                                    // Under an "EMPTY" parent, a group whose maxOccurs is not 1
                                    // adds a warning line, and a group multiplicity of "*" or "+"
                                    // replaces the element's own. A sequence with minOccurs 0 and
                                    // maxOccurs unbounded holding a required element turns that
                                    // element's "1" into "*". The group's own multiplicity
                                    // comment, if any, is written again for each element that
                                    // passes here.
                                    DtdLine dtdLineW = new DtdLine();
                                    dtdLines.add(dtdLineW);
                                    dtdLineW.setComment("/* Warning: sequence with multiple occurences might need manual intervention.");
                                    String multiplicityGroup = translateXSDMultiplicity(group,"GROUP");
                                    if ( multiplicityGroup.equals("*") || multiplicityGroup.equals("+") ) {
                                        multiplicityNext = multiplicityGroup;
                                    }
                            }
                            aXSDElement( nextElement, multiplicityNext );
                            inputLevel = inputLevel - 1;
                        }
                        // Nested groups are walked through the one-argument form and so get their
                        // own wrapper. Their returned order is not used.
                        if ( object instanceof Group ) {
                            Group nextGroup = (Group) object;
                            aXSDSequence(nextGroup);
                        }
                        
                        // A wildcard becomes an "ANY" line named "##ANY" one level below the
                        // group, with the wildcard's own multiplicity.
                        if (object instanceof Wildcard) {
                            inputLevel = inputLevel + 1;                
                            
                            Wildcard nextElement = (Wildcard) object;
                            infoOutLn("hasMoreElements: ANY wildcard");
                            infoOutLn(nextElement.getClass().toString());
                            String multiplicity = translateXSDMultiplicity(nextElement, "##ANY"); 
                            
                            DtdLine dtdLineA = new DtdLine("ANY");
                            dtdLines.add(dtdLineA);                            
                            
                            dtdLineA.setName("##ANY");            
                            dtdLineA.setLevel(inputLevel);            
                            dtdLineA.setMultiplicity(multiplicity);                
                            inputLevel = inputLevel - 1;
                        }
                        
                        
                    }
                } while (enumerate.hasMoreElements() );
                if (parentDataType == null || (parentDataType != null && !(parentDataType.equals("MIXED") || parentDataType.equals("SEQ") || parentDataType.equals("EMPTY")))) {

                    DtdLine dtdLineE = new DtdLine(dtdLine);
                    dtdLines.add(dtdLineE);
                    inputLevel = inputLevel -1;
                }
            }
        }
        // Undoes the entry bookkeeping: a re-entry lowers the shared count again, and a first
        // visit removes the group. A sibling branch that uses the same group therefore starts as a
        // first visit.
        if (isRecursion) {
            recursion--;
        } else {
            natRecursionSet.remove(group);
        }
        
        return updateDataType;
    }

    
    /*
     * Translates minOccurs/maxOccurs of a particle into a multiplicity:
     * "?" (0..1), "1" (1..1), "*" (0..n), "+" (1..n),
     * "N" for an element that is not needed and "E" for invalid values.
     */
    private String translateXSDMultiplicity(Particle top, String name) {
        // The results "?", "1", "*" and "+" add nothing to dtdLines, but "N" and each "E" also
        // append a comment line. Castor reports an unbounded maxOccurs as -1. Examples: minOccurs
        // 0 with maxOccurs 1 gives "?", minOccurs 1 with unbounded gives "+", and maxOccurs 0
        // gives "N" whatever minOccurs is.
        if (top.getMaxOccurs()==0) {
            DtdLine dtdLineE = new DtdLine();
            dtdLines.add(dtdLineE);
            dtdLineE.setComment("/* Element " + name + " not needed because of: minOccurs='0' and maxOccurs='0'.");
            return "N";
        } else if (top.getMaxOccurs()==1) {
            if (top.getMinOccurs()==0) {
                return "?";
            } else if (top.getMinOccurs()==1) {
                return "1";
            } else if (top.getMinOccurs()<0) {
                DtdLine dtdLineE = new DtdLine();
                dtdLines.add(dtdLineE);
                dtdLineE.setComment("/* value '" + top.getMinOccurs() + "' is not allowed for attribute 'minOccurs'.");
                return "E";
            } else { // >1
                DtdLine dtdLineE = new DtdLine();
                dtdLines.add(dtdLineE);
                dtdLineE.setComment("/* 'minOccurs' may not be greater then 'maxOccurs'.");
                return "E";
            }
        } else if ( top.getMaxOccurs()==-1 || top.getMaxOccurs()>1 ) {
            if (top.getMinOccurs()==0) {
                return "*";
            } else if (top.getMinOccurs()==1) {
                return "+";
            } else if (top.getMinOccurs()<0) {
                DtdLine dtdLineE = new DtdLine();
                dtdLines.add(dtdLineE);
                dtdLineE.setComment("/* value '" + top.getMinOccurs() + "' is not allowed for attribute 'minOccurs'.");
                return "E";
            } else if ( top.getMinOccurs()>top.getMaxOccurs() ){
                DtdLine dtdLineE = new DtdLine();
                dtdLines.add(dtdLineE);
                dtdLineE.setComment("/* 'minOccurs' may not be greater then 'maxOccurs'.");
                return "E";
            }
        } else if ( top.getMaxOccurs()<-1 ){
            DtdLine dtdLineE = new DtdLine();
            dtdLines.add(dtdLineE);
            dtdLineE.setComment("/* value '" + top.getMaxOccurs() + "' is not allowed for attribute 'maxOccurs'.");
            return "E";    
        }
        DtdLine dtdLineE = new DtdLine();
        dtdLines.add(dtdLineE);
        dtdLineE.setComment("/* value '" + top.getMaxOccurs() + "' is not allowed for attribute 'maxOccurs'.");
        return "E";
    }
    /**
     * Replaces the schema shared by all instances. It does not reset the walk state or the
     * external engine; setStartFile does both separately.
     */
    public static void setXsd(Schema xsd) {
        NaturalXmlToolkitEngineXSD.xsd = xsd;
    }
    /**
     * Returns the names of the named top-level elements, which are the names startEngine can find.
     * Returns null before any schema is loaded and an empty list when the schema declares no
     * top-level element.
     */
    @Override
    public ArrayList<String> getStartElements() {
        if (xsd==null) {return null;}
        Collection<ElementDecl> elements = xsd.getElementDecls();
        ArrayList<String> startElements = new ArrayList<String>();
        for (ElementDecl element:elements) {
            if (element != null && element.getName() != null) {
                startElements.add(element.getName());
            }                
        }
        return startElements;
    }
    
    /**
     * for Compress only
     */
    @Override
    protected StringBuffer processNamespacesForCompress() {
        // Writes one line per namespace in the schema's local namespace table, skipping the XML
        // Schema namespace itself. An empty prefix gives a default declaration: namespace U gives
        // ' xmlns="U"', and with prefix p it gives ' xmlns:p="U"', each followed by lineSeparator.
        StringBuffer result = new StringBuffer();
        Namespaces namespaces = xsd.getNamespaces();
        Enumeration<?> emumeration = namespaces.getLocalNamespaces();
        while (emumeration.hasMoreElements()) {
            String element = (String) emumeration.nextElement();
            if (element.equals("http://www.w3.org/2001/XMLSchema")) {
                // omit schema reference            
            } else {
                if (namespaces.getNamespacePrefix(element).length() == 0) {
                    result.append("' xmlns=");
                } else {
                    result.append("' xmlns:"+namespaces.getNamespacePrefix(element)+"=");
                }
                result.append("\"" + element + "\"'" + lineSeparator);
            }
        }
        return result;
    }

    @Override
    protected StringBuffer processNamespacesForParse() {
        // Builds two Natural array definitions whose INIT values list the non-schema namespaces
        // and their prefixes. When no schema is loaded the buffer stays empty. Example with U1
        // (prefix a), U2 (prefix b) and a count of 0 on entry: "#XML_NAMESPACE (A/1:2) DYNAMIC
        // INIT <" followed by 'U1', and 'U2' >, then "#XML_PREFIX" likewise with 'a:', and 'b:' >.
        StringBuffer source = new StringBuffer();
        if (xsd != null) {
            StringBuffer parserNamespace = new StringBuffer();
            StringBuffer parserPrefix = new StringBuffer();
            Namespaces namespaces = xsd.getNamespaces();
            Enumeration<?> emumeration = namespaces.getLocalNamespaces();
            while (emumeration.hasMoreElements()) {
                String element = (String) emumeration.nextElement();
                if (element.equals("http://www.w3.org/2001/XMLSchema")) {
                    // omit schema reference            
                } else {
                    // parserNamespaceCount is an inherited field that is increased here but not
                    // reset in this method. Both the comma placement and the array bound depend on
                    // its value at entry: a comma and line break precede every entry after the
                    // first one counted.
                    if (parserNamespaceCount>0) {
                        parserNamespace.append(",");
                        parserNamespace.append(lineSeparator);
                        parserPrefix.append(",");
                        parserPrefix.append(lineSeparator);
                    }
                    parserNamespaceCount++;
                    
                    parserNamespace.append("'");
                    parserNamespace.append(element);
                    parserNamespace.append("'");
                    
                    parserPrefix.append("'");
                    // A colon is appended to every prefix, so a default namespace with an empty
                    // prefix is listed as ':'.
                    parserPrefix.append(namespaces.getNamespacePrefix(element));
                    parserPrefix.append(":'");
                }
            }
            // The definitions are written only when the count is positive. The bound after "A/1:"
            // is the count itself, which equals the number of INIT values when the count started
            // at 0.
            if (parserNamespaceCount>0) {
                source.append("1 " + "#XML_NAMESPACE               (A/1:");
                source.append(Integer.toString(parserNamespaceCount));
                source.append(") DYNAMIC INIT" + " <");
                source.append(lineSeparator);
                source.append(parserNamespace + " >" );
                source.append(lineSeparator);
                
                source.append("1 " + "#XML_PREFIX                  (A/1:");
                source.append(Integer.toString(parserNamespaceCount));
                source.append(") DYNAMIC INIT" + " <");
                source.append(lineSeparator);
                source.append(parserPrefix);
                source.append(" >");
                source.append(lineSeparator);
            }
        }
        return source;
    }
}
