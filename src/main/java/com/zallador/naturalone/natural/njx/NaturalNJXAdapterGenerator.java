/*
 * Generates the source text of a Natural adapter from a Castor XML Schema object model, returning
 * it as a string and collecting error and info messages on the way. generateAdapter resets the
 * per-run sets, seeds optional event and control-variable lines, then calls navigateXSD. That
 * walks the "xdo" element through getComplexTypeDetail and parseGroupStructure into AdapterLine
 * entries, and turns the "methodType" facets into AdapterEvent entries. The traversal shares the
 * fields level, recursion, isData and the extVar arrays indexed by level, which the AdapterLine
 * level constructor reads, so each line must be created while those arrays describe the current
 * element path. Both collections are then sorted and written out as a header comment, a DEFINE
 * DATA block, a PROCESS PAGE statement, a commented event handler and an optional UPDATE LOCAL
 * block. The setters must be called before generateAdapter, and getErrorList reports the messages
 * of the last run.
 */
package com.zallador.naturalone.natural.njx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.simpletypes.DecimalType;
import org.exolab.castor.xml.schema.simpletypes.StringType;

/**
 * The class NaturalNJXAdapterGenerator is used to generate a Natural Adapter
 * from the CIS XML-Schema Definition File.
 */
public class NaturalNJXAdapterGenerator { 
    
    /**
     * When true, strings without a natstringtype annotation and the event field get the default
     * format A instead of U.
     */
    private boolean singleByte;

    /**
     * Name of the event field; when non-empty, generateAdapter adds a DYNAMIC field bound to the
     * CIS name "nat:event.response".
     */
    private String natEvent; // NULL - not given

    /**
     * Name of the control variable; when non-empty, it becomes a (C) field and a CV= clause on the
     * PROCESS PAGE statement.
     */
    private String natCv = null; // NULL - not given

    /**
     * Nesting depth of complex types; starting at -1 makes the "xdo" type depth 0, so the "data"
     * element sits at level 0 and its children at level 1.
     */
    private int level = -1;

    /**
     * Number of re-entries into groups already recorded in natRerursionSet; raised and lowered by
     * parseGroupStructure around each re-entered group.
     */
    private int recursion = 0;

    /**
     * Limit for recursion; generateAdapter replaces a value of zero or less with 10 before
     * navigating.
     */
    private int maxrecursion = 10;

    /**
     * True only while the subtree of the level-0 element named "data" is being parsed; lines are
     * created only in that state.
     */
    private boolean isData = false;

    /**
     * Error comment written after the parameter section when the nesting limit is reached; reset
     * to empty at the start of each run.
     */
    private String errorLevel99 = "";

    /**
     * Facet values already turned into events, so a value repeated in the schema produces one
     * event.
     */
    private HashSet<String> natEventSet = null;

    /**
     * Upper-case names handed out by makeNatNameUnique, stored both bare or as ".NAME" and as
     * "GROUP.NAME", plus the names of level-1 groups.
     */
    private HashSet<String> natNamesSet = null;

    /**
     * Group objects met during traversal; finding a group here again counts as recursion in
     * parseGroupStructure.
     */
    private HashSet<Object> natRerursionSet = null;

    /**
     * Decimal character placed between integer and fraction digits of numeric formats, and written
     * as OPTIONS DC= when it is not '.'.
     */
    private char natDC = '.';

    /**
     * Deepest level for which lines are generated; the per-level arrays below have room for
     * indices 1 to 99.
     */
    private static final int MAXGROUPLEVELS = 99;

    /**
     * Size of the per-level arrays; index 0 is never written because lines are only built for
     * levels 1 and up.
     */
    private static final int MAXARRAYS = 100;

    /**
     * Maximum array dimensions; deeper nesting adds a comment to the line, and cisToNatName reads
     * at most this many index groups.
     */
    private static final int MAXDIMARRAYS = 3;

    /**
     * Natural name of the element at each level of the current path; entry 1 is the level-1 name
     * that qualifies all deeper names.
     */
    private String[] extVarNatName = new String[MAXARRAYS];

    /**
     * Schema element name at each level of the current path, joined with dots for CIS names and
     * message prefixes.
     */
    private String[] extVarCisName = new String[MAXARRAYS];

    /**
     * maxOccurs of the element at each level; 1 means scalar, -1 is written as an unbounded range
     * 1:*, any other value as 1:n.
     */
    private int[] extVarArray = new int[MAXARRAYS];

    /**
     * AdapterLine does not override equals or hashCode, so every created line is kept; the set has
     * no order, hence the sort in generateAdapter.
     */
    private HashSet<AdapterLine> adapterLines = null;

    /**
     * Events of the run; unordered like adapterLines and sorted by name before output.
     */
    private HashSet<AdapterEvent> adapterEvents = null;

    /**
     * When true, progress lines and every message are also printed to standard output.
     */
    private boolean printLog = false;
    
    /**
     * Messages of the current run, cleared at the start of generateAdapter and copied out by
     * getErrorList.
     */
    private ArrayList<NaturalNJXAdapterGenerationMessage> errorList = new ArrayList<NaturalNJXAdapterGenerationMessage>();

    /**
     * Stand-alone version for test purposes.
     * 
     * @param args - not applicable
     */
    public static void main(String[] args) throws IOException {

        // Builds a path relative to the working directory; cisApplication keeps its backslash and
        // is copied as is into the PROCESS PAGE literal.
        String fileSeparator = System.getProperty("file.separator");
        String cisApplicationDirectory = ".." + fileSeparator + "JUnit_MapAndAdapter" + fileSeparator + "test"
                + fileSeparator;
        String cisApplication = "cis\\NaturalGUI"; 
        
        String cisPageFileName = "ctrlcontrolvar";
        
        NaturalNJXAdapterGenerator natPageHandler = new NaturalNJXAdapterGenerator();

        // There is no setter for printLog, so the field is set directly.
        natPageHandler.printLog = true;
        natPageHandler.setMaxrecursion(10);
        natPageHandler.setSingleByte(false);
        natPageHandler.setNatDC(',');
        // An empty event name disables the event field, since generateAdapter only adds it for a
        // non-empty name.
        natPageHandler.setNatEvent("");
        // C_TOP becomes a (C) field and is resolved through cisToNatName into the CV= clause of
        // PROCESS PAGE.
        natPageHandler.setNatCv("C_TOP");
        
        try {
          String path = cisApplicationDirectory + "WSDL" + fileSeparator;
          
          System.out.println(path + cisPageFileName + ".xsd");
          // read the document
          
          IXSDLoader xsdLoader = XSDLoaderFactory.getInstance().getXSDLoader();
          
          // The schema is taken from the loader only after loadXSD has read the file.
          xsdLoader.loadXSD(path + cisPageFileName + ".xsd");
          Schema schema = xsdLoader.getSchema();
            // The adapter text is printed; messages of the run remain available through
            // getErrorList.
            System.out.println(natPageHandler.generateAdapter(schema,cisApplication,cisPageFileName));
          
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Generates a Natural Adapter from the CIS XML-Schema Definition File
     *
     * @param schema - Schema definition
     * @param cisApplication - CIS application name
     * @param cisPageFileName - CIS page file name
     * @return String containing the Natural adapter
     */
    public final String generateAdapter( final Schema schema, final String cisApplication, final String cisPageFileName) {

        // Clearing first makes getErrorList report only messages from this run.
        errorList.clear();

        if (printLog) {
            System.out.println("\nNatural Adapter generation for: " + cisPageFileName + ".");
            System.out.println("CIS Application.............: " + cisApplication + ".");
        }
 
       // A limit of zero or less is replaced, so every recursion check below has a positive bound.
       if (maxrecursion <= 0) {
            maxrecursion = 10;
        }
        // Fresh sets per run keep names and events of an earlier run from forcing renames or
        // suppressing events now.
        natEventSet = new HashSet<String>();
        natNamesSet = new HashSet<String>();
        natRerursionSet = new HashSet<Object>();
        errorLevel99 = "";
        adapterLines = new java.util.HashSet<AdapterLine>();
        adapterEvents = new java.util.HashSet<AdapterEvent>();
        // Example: natEvent "evt" with singleByte false gives a level-1 line "EVT (U) DYNAMIC"
        // with CIS name nat:event.response; the name goes through makeNatNameUnique first, so a
        // schema field of the same name is renamed later.
        if (natEvent != null && natEvent.length() > 0) {
            String defaultType = "U";
            StringBuffer message = new StringBuffer();
            if (singleByte) {
                defaultType = "A";
            }
            // Makes the event field.
            AdapterLine adapterLine = new AdapterLine(makeNatNameUnique(natEvent,message), // Field name
                    "nat:event.response"); // Event name.
            adapterLine.setNatFieldFormat("(" + defaultType + ") DYNAMIC");
            adapterLine.setMsg(message);
            adapterLines.add(adapterLine);
        }
        // The control variable is only upper-cased by the constructor, not checked for uniqueness;
        // its format "(C)" makes isControlVariable true, which keeps it out of the PROCESS PAGE
        // parameters.
        if (natCv != null && natCv.length() > 0) {
            StringBuffer message = new StringBuffer();
            AdapterLine adapterLine = new AdapterLine(natCv,
                    natCv);
            adapterLine.setNatFieldFormat("(C)");
            adapterLine.setMsg(message);
            adapterLines.add(adapterLine);
        }
        // Fills adapterLines and adapterEvents; everything below only formats those two
        // collections.
        navigateXSD(schema); // Navigate the complex type of xdo.
        //
        // Sort
        //
        Object[] lineArray = adapterLines.toArray();
        Object[] eventArray = adapterEvents.toArray();

        for (int il = 0; il < lineArray.length; il++) {
            for (int ik = 1; ik < lineArray.length; ik++) {
                AdapterLine currentLine = (AdapterLine) lineArray[ik];
                AdapterLine previousLine = (AdapterLine) lineArray[ik - 1];
                if (currentLine.getSortName().compareToIgnoreCase(previousLine.getSortName()) < 0) {
                    lineArray[ik] = previousLine;
                    lineArray[ik - 1] = currentLine;
                }
            }
        }
        // Events are sorted the same way by their literal text.
        for (int il = 0; il < eventArray.length; il++) {
            for (int ik = 1; ik < eventArray.length; ik++) {
                AdapterEvent currentEvent = (AdapterEvent) eventArray[ik];
                AdapterEvent previousEvent = (AdapterEvent) eventArray[ik - 1];
                if (currentEvent.getEventName().compareToIgnoreCase(previousEvent.getEventName()) < 0) {
                    eventArray[ik] = previousEvent;
                    eventArray[ik - 1] = currentEvent;
                }
            }
        }
        //
        // Write the Natural Adapter
        //
        
        StringBuffer natAdapter = new StringBuffer();
        //
        // Natural page head
        //
        natAdapter.append("* PAGE1: PROTOTYPE       --- CREATED BY Application Designer --- /*<RO>>\n");
        natAdapter.append("* PROCESS PAGE USING 'XXXXXXXX'");
        int i;
        // Lists every non-group parameter name after WITH on comment lines starting with '*',
        // wrapped at 71 characters: with 65 characters already on the line, a name of 6 plus
        // dimension "(*)" gives 74 > 71, so the line is flushed first.
        if (lineArray.length > 0) {
            StringBuffer temp = new StringBuffer();
            boolean first = true;
            for (i = 0; i < lineArray.length; i++) {
                AdapterLine aLine = ((AdapterLine) lineArray[i]);
                if (aLine.getNatSysVar() == null) {
                    if (first) {
                        first = false;
                        natAdapter.append(" WITH\n");
                        temp.append('*');
                    }
                    if (!aLine.isGroup()) {
                        if (temp.length() + aLine.getNatName().length() + aLine.getNatDimension().length() > 71) {
                            natAdapter.append(temp);
                            natAdapter.append('\n');
                            temp.delete(0, temp.length());
                            temp.append('*');
                        }
                        temp.append(' ');
                        temp.append(aLine.getNatName());
                        temp.append(aLine.getNatDimension());
                    }
                }
            }
            natAdapter.append(temp);
            natAdapter.append('\n');
        }
        else {
            natAdapter.append('\n');
        }
        // DEFINE DATA holds two sections: lines without a natsysvar annotation become PARAMETER
        // fields, lines with one become LOCAL fields with an INIT value.
        if (lineArray.length > 0) {
            natAdapter.append("DEFINE DATA");
            boolean first = true;
            boolean firstDC = true;
            boolean firstINDEPENDENT = true;
            boolean lastINDEPENDENT = false;
            // Parameter (Input)
            for (i = 0; i < lineArray.length; i++) {
                AdapterLine aLine = ((AdapterLine) lineArray[i]);
                if (aLine.getNatSysVar() == null) {
                    // Messages are comment lines prepared during traversal, such as rename or
                    // truncation notes, and are placed above the field they concern.
                    if (aLine.getMsg().length() > 0) {
                        natAdapter.append(aLine.getMsg());
                    }
                    if (first) {
                        first = false;
                        natAdapter.append(" PARAMETER");
                        natAdapter.append('\n');
                        // firstDC is shared with the local section, so OPTIONS DC appears at most
                        // once, in whichever section is written first.
                        if ((natDC != '.') && firstDC) {
                            firstDC = false;
                            natAdapter.append("* OPTIONS DC=");
                            natAdapter.append(natDC);
                            natAdapter.append('\n');
                        }
                        natAdapter.append("/*( PARAMETER");
                        natAdapter.append('\n');
                    }
                    // Names starting with '+' open an INDEPENDENT block at their first level-1
                    // occurrence; getSortName puts such lines first, and the first line without
                    // '+' closes the block.
                    if (aLine.getNatFieldName() != null && aLine.getNatFieldName().startsWith("+")) {
                        if (aLine.getLevel() == 1 && firstINDEPENDENT) {
                            natAdapter.append("/*( INDEPENDENT");
                            natAdapter.append('\n');
                            firstINDEPENDENT = false;
                            lastINDEPENDENT = true;
                        }
                        // A '+' name below level 1 is still written, but preceded by an error
                        // comment.
                        if (aLine.getLevel() != 1) {
                            natAdapter.append("/* Error: An application-independent variable must be defined at Level 1.\n");
                        }
                    }
                    else if (lastINDEPENDENT) {
                        natAdapter.append("/*) END-INDEPENDENT");
                        natAdapter.append('\n');
                        lastINDEPENDENT = false;
                    }
                    if (aLine.getNatComment() != null) {
                        natAdapter.append("/* ");
                        natAdapter.append(aLine.getNatComment());
                        natAdapter.append('\n');
                    }
                    // A group line is written as level, name and range, e.g. "1 PERSON (1:10)"; a
                    // field line as level, field name and format, e.g. "2 PHONE (U/1:5) DYNAMIC".
                    if (aLine.isGroup()) {
                        if (aLine.getNatFieldName() != null && aLine.getNatFieldName().startsWith("+")) {
                            natAdapter.append("/* Error: Group name starts with wrong character (+).\n");
                        }
                        natAdapter.append(aLine.getLevel());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getNatName());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getDimArray());
                        natAdapter.append('\n');
                    }
                    else {
                        natAdapter.append(aLine.getLevel());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getNatFieldName());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getNatFieldFormat());
                        natAdapter.append('\n');
                    }
                }
            }
            // Closes an INDEPENDENT block that reached the end of the parameter lines.
            if (lastINDEPENDENT) {
                natAdapter.append("/*) END-INDEPENDENT");
                natAdapter.append('\n');
            }
            if (!first) {
                natAdapter.append("/*) END-PARAMETER");
                natAdapter.append('\n');
            }
            // Empty unless getComplexTypeDetail reached MAXGROUPLEVELS.
            natAdapter.append(errorLevel99);
            // Local
            boolean firstLocal = true;
            // Second pass over the same sorted lines for those with a natsysvar annotation, each
            // initialised from its system variable, e.g. "1 X (A10) INIT <value>".
            for (i = 0; i < lineArray.length; i++) {
                AdapterLine aLine = ((AdapterLine) lineArray[i]);
                if (aLine.getNatSysVar() != null) {
                    if (firstLocal) {
                        firstLocal = false;
                        natAdapter.append("/*( LOCAL");
                        natAdapter.append('\n');
                        natAdapter.append("LOCAL");
                        natAdapter.append('\n');
                        if ((natDC != '.') && firstDC) {
                            firstDC = false;
                            natAdapter.append("* OPTIONS DC=");
                            natAdapter.append(natDC);
                            natAdapter.append('\n');
                        }
                    }
                    if (aLine.getNatComment() != null) {
                        natAdapter.append("/* ");
                        natAdapter.append(aLine.getNatComment());
                        natAdapter.append('\n');
                    }
                    if (aLine.getMsg().length() > 0) {
                        natAdapter.append(aLine.getMsg());
                    }
                    if (aLine.isGroup()) {
                        natAdapter.append(aLine.getLevel());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getNatName());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getDimArray());
                        natAdapter.append(" INIT <");
                        natAdapter.append(aLine.getNatSysVar());
                        natAdapter.append(">\n");
                    }
                    else {
                        natAdapter.append(aLine.getLevel());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getNatFieldName());
                        natAdapter.append(' ');
                        natAdapter.append(aLine.getNatFieldFormat());
                        natAdapter.append(" INIT <");
                        natAdapter.append(aLine.getNatSysVar());
                        natAdapter.append(">\n");

                    }
                }
            }
            if (!firstLocal) {
                natAdapter.append("/*) END-LOCAL");
                natAdapter.append('\n');
            }
            natAdapter.append("END-DEFINE\n");
        }
        //
        // Process Page
        natAdapter.append("*\n");
        natAdapter.append("/*(");
        natAdapter.append(" PROCESS PAGE");
        natAdapter.append('\n');
        natAdapter.append("PROCESS PAGE");
        if (natCv != null && natCv.length() > 0) {
            natAdapter.append(" (CV=");
            // The control variable line has natCv as its CIS name, so cisToNatName finds it and
            // returns its upper-cased Natural name.
            natAdapter.append(cisToNatName(natCv));
            natAdapter.append(")");
        }
        natAdapter.append(" U'/");
        natAdapter.append(cisApplication);
        natAdapter.append('/');
        natAdapter.append(cisPageFileName);
        natAdapter.append('\'');
        // Each field that is neither a group nor a control variable gets a NAME with its CIS path
        // and a VALUE with its Natural name, dimension and edit-mask/CV clause, e.g. VALUE
        // PERSON.BIRTH(*) (EM=YYYYMMDD).
        if (lineArray.length > 0) {
            natAdapter.append(" WITH");
            natAdapter.append('\n');
            natAdapter.append("PARAMETERS");
            natAdapter.append('\n');
            for (i = 0; i < lineArray.length; i++) {
                AdapterLine aLine = (AdapterLine) lineArray[i];
                // isGroup is tested first because group lines have no field format and
                // isControlVariable reads it.
                if (!aLine.isGroup() && !aLine.isControlVariable()) {
                    natAdapter.append(" NAME ");
                    natAdapter.append(splittEventName(aLine.getCisName()));
                    natAdapter.append('\n');
                    natAdapter.append("  VALUE ");
                    natAdapter.append(aLine.getNatName());
                    natAdapter.append(aLine.getNatDimension());
                    natAdapter.append(getEmCv(aLine));
                    natAdapter.append('\n');
                }
            }
            natAdapter.append("END-PARAMETERS\n");
        }
        else {
            natAdapter.append('\n');
        }
        natAdapter.append("/*)");
        natAdapter.append(" END-PROCESS");
        natAdapter.append('\n');
        //
        // Event Loop
        natAdapter.append("*\n");
        // The event handler is written as comment lines, one VALUE branch per sorted event between
        // the fixed nat:page.end and NONE branches.
        natAdapter.append("/*/*(");
        natAdapter.append(" DEFINE EVENT HANDLER");
        natAdapter.append('\n');
        natAdapter.append("* ");
        natAdapter.append("DECIDE ON FIRST *PAGE-EVENT\n");
        natAdapter.append("* ");
        natAdapter.append(" VALUE U'nat:page.end'\n");
        natAdapter.append("* ");
        natAdapter.append("  /* Page closed.");
        natAdapter.append('\n');
        natAdapter.append("* ");
        natAdapter.append("  IGNORE\n");
        for (i = 0; i < eventArray.length; i++) {
            AdapterEvent aEvent = (AdapterEvent) eventArray[i];
            // A non-empty event message is placed on the VALUE line after the event name.
            if (aEvent.getMsg().length() > 0) {
                natAdapter.append("* ");
                natAdapter.append(" VALUE ");
                natAdapter.append(aEvent.getEventName());
                natAdapter.append(' ');
                natAdapter.append(aEvent.getMsg());
                natAdapter.append('\n');
            }
            else {
                natAdapter.append("* ");
                natAdapter.append(" VALUE ");
                natAdapter.append(aEvent.getEventName());
                natAdapter.append('\n');
            }
            natAdapter.append("* ");
            natAdapter.append("  PROCESS PAGE UPDATE FULL");
            natAdapter.append('\n');
        }
        natAdapter.append("* ");
        natAdapter.append(" NONE VALUE\n");
        natAdapter.append("* ");
        natAdapter.append("  /* Unhandled events.\n");
        natAdapter.append("* ");
        natAdapter.append("  PROCESS PAGE UPDATE\n");
        natAdapter.append("* ");
        natAdapter.append("END-DECIDE\n");
        natAdapter.append("/*/*)");
        natAdapter.append(" END-HANDLER");
        natAdapter.append('\n');
        //
        // UPDATE LOCAL
        natAdapter.append("*\n");
        // For local fields annotated with natsysio true, writes an assignment of the field back to
        // its system variable, e.g. "X := FIELD".
        boolean firstLocal = true;
        for (i = 0; i < lineArray.length; i++) {
            AdapterLine aLine = (AdapterLine) lineArray[i];
            if (aLine.getNatSysVar() != null && aLine.getNatSysIo()) {
                if (firstLocal) {
                    natAdapter.append("/*(");
                    natAdapter.append(" UPDATE LOCAL");
                    natAdapter.append('\n');
                    firstLocal = false;
                }

                natAdapter.append(aLine.getNatSysVar());
                natAdapter.append(" := ");
                natAdapter.append(aLine.getNatFieldName());
                natAdapter.append('\n');
            }
        }
        if (!firstLocal) {
            natAdapter.append("/*)");
            natAdapter.append(" END-UPDATE");
            natAdapter.append('\n');
        }
        natAdapter.append("END /*<<RO>");
        natAdapter.append('\n');
        return natAdapter.toString();
    }


    /**
     * Builds the clause after a VALUE: edit mask and control variable inside parentheses. Example:
     * mask "EM=YYYYMMDD" and no natcv give " (EM=YYYYMMDD)"; both empty give "EM" + " " of length
     * 1, so an empty string is returned.
     */
    private String getEmCv(final AdapterLine aLine) {
        String cv = aLine.getNatCv();
        String error = "";
        // The natcv annotation may carry indices such as "ctl(*)"; cisToNatName keeps them on the
        // resolved name.
        if (cv != null && cv.length() > 0) {
            String natName = cisToNatName(cv);
            // An empty result means no line has this CIS name; the raw name is kept in the CV=
            // clause and a trailing comment reports the error.
            if (natName.length() == 0) {
                error = "Control variable '" + cv + "' not defined.";
                cisAddMessage('E', error);
                error = " /* " + error;
                cv = "CV=" + cv;
            }
            else {
                cv = "CV=" + natName;
            }
        }
        else {
            cv = "";
        }

        String result = aLine.getEditMask() + " " + cv;
        if (result.length() <= 1) {
            return "";
        }
        return " (" + result.trim() + ")" + error;
    }

    /**
     * Navigate through the Complex Type in the XML-Schema Definition File.
     * 
     * @param schema - Schema definition 
     */
    private void navigateXSD(final Schema schema) {
         // Only a top-level element named "xdo" with a complex type is walked; its type supplies
         // all data definitions.
         Collection<ElementDecl> elementDecls = schema.getElementDecls();

        for ( ElementDecl elemDecl : elementDecls) {
            if (elemDecl.getName().equals("xdo") && elemDecl.getType().isComplexType()){
                     getComplexTypeDetail( elemDecl.getType());
            } 
        }
        // Events come only from a simple type named "methodType" derived by restriction.
        Collection<SimpleType> simpleTypes = schema.getSimpleTypes();
        for ( SimpleType simpleType: simpleTypes) {
            if (simpleType.getName().equals("methodType") && simpleType.getDerivationMethod().equals("restriction")) {
                getSimpleTypeDetail(simpleType);
            }
        }
    }

    /**
     * Get the details of the Simple type.
     */
    private void getSimpleTypeDetail(final XMLType xmlType) {
        // Each local facet value of the type, such as its enumeration values, becomes one event
        // unless it was already seen.
        if (xmlType.isSimpleType()) {
           Enumeration<?> facets = ((SimpleType) xmlType).getLocalFacets();
            while (facets.hasMoreElements()) {
              Facet aFacet = (Facet) facets.nextElement();
                if (!natEventSet.contains(aFacet.getValue())) {
                    natEventSet.add( aFacet.getValue());
                    // Values beginning with "xci" are recorded as seen but produce no event.
                    if (!aFacet.getValue().matches("xci.*")) {
                        String cisEventError = "";
                        if (recursion <= maxrecursion) {
                            AdapterEvent adapterEvent = new AdapterEvent();
                            // The stored name is already the finished literal, split with "*"
                            // continuation lines for the commented handler.
                            adapterEvent.setEventName(splittCisEventName(aFacet.getValue()));
                            adapterEvent.setMsg(cisEventError);
                            adapterEvents.add(adapterEvent);
                        }
                    }
                }
            }   
        }
    }

    /**
     * Get the details of the Complex Type.
     */
    private void getComplexTypeDetail(final XMLType xmlType) {  
         // level is raised while the type's particles are parsed and lowered afterwards, so
         // siblings share one depth and nested types see one more.
         if (xmlType.isComplexType()){
            level++;
            Enumeration<?> groupEnum = ((ComplexType) xmlType).enumerate();
            while (groupEnum.hasMoreElements()) {
                Object group =  groupEnum.nextElement(); 
                parseGroupStructure(group); 
            }
            // Reaching depth 99 sets the error comment; parseGroupStructure stops enumerating
            // particles once level passes the limit.
            if (level == MAXGROUPLEVELS) {
                errorLevel99 = "/* Error: More then " + MAXGROUPLEVELS + " Level. Data definition has been truncated.\n"; 
                cisAddMessage('E', "More then " + MAXGROUPLEVELS + " Level. Data definition has been truncated.");
            }
            level--;
        }
    }

    /**
     * Parse through the Group Structure and generate the data definition portion of the 
     * Natural Adapter.
     *
     * @param group - Complex type definition
     */
    private void parseGroupStructure(final Object group) { 
        // Nonzero when this call re-entered a known group; it holds the recursion depth reached
        // here and decides the cleanup at the end.
        int isRecursive = 0;
        String defaultType = "U";
        String recursionMessage = "";
        if (singleByte) {
            defaultType = "A";
        }
        // A group found in the set increments recursion; the info message is produced once, when
        // the count first exceeds the limit, e.g. at 11 with a limit of 10.
        if (natRerursionSet.contains(group)) {
            recursion++;
            if (recursion == maxrecursion + 1) {
                recursionMessage = "/* Info: More then " + maxrecursion 
                        + " Recursion Level. Data definition has been truncated.\n";
             cisAddMessage('I', "More then " + maxrecursion 
                        + " Recursion Level. Data definition has been truncated.");
            }
            isRecursive = recursion;
        }
        else {
            // First-time groups are added and stay in the set unless a later re-entry at the
            // matching depth removes them.
            natRerursionSet.add(group);
        }
        // Two passes: the first counts the particles, the second fills the array from its end, so
        // an enumeration c, b, a yields a, b, c; both stop early past the level or recursion
        // limit, leaving an empty array and no output.
        if (group instanceof Group) {
            Enumeration<?> particleEnum = ((Group) group).enumerate();
            int objArrayMax = 0;
            while (particleEnum.hasMoreElements() && level <= MAXGROUPLEVELS && recursion <= maxrecursion) {
                Object obj = particleEnum.nextElement();
                 if (obj != null) {
                    objArrayMax++;    
                }
            }
            // Particles are stored in reverse order.
            Object[] objArray = new Object[objArrayMax];
            particleEnum = ((Group) group).enumerate();
            while (particleEnum.hasMoreElements() && level <= MAXGROUPLEVELS && recursion <= maxrecursion) {
               objArrayMax--;
               objArray[objArrayMax] = particleEnum.nextElement();       
            }
            for (int i=0; i<objArray.length; i++) {
                Object obj = objArray[i];
                if (obj instanceof ElementDecl) {
                    ElementDecl elemDecl = (ElementDecl) obj;
                    StringBuffer message = new StringBuffer();
                    // The recursion note is attached only to the first element of the re-entered
                    // group.
                    if (recursionMessage.length() > 0) {
                        message.append(recursionMessage);
                        recursionMessage = "";
                    }
                    // Entering the level-0 "data" element enables line creation for its subtree;
                    // it is switched off again below once its subtree is done.
                    if (level == 0 && !isData && elemDecl != null && elemDecl.getName().equals("data")) {
                        isData = true;
                    }
                    // Complex elements produce a group line and are then descended into; the
                    // extVar entries are filled first because the AdapterLine constructor reads
                    // them.
                    if (elemDecl.getType() != null && elemDecl.getType().isComplexType()) {
                        if (level > 0 && level <= MAXGROUPLEVELS && isData) {
                            extVarNatName[level] = getAnnotatedNatName(elemDecl);
                            extVarCisName[level] = elemDecl.getName();
                            extVarArray[level] = elemDecl.getMaxOccurs();
                            // Registering the level-1 group name makes later level-1 fields of the
                            // same name get a numbered suffix.
                            if (level == 1) {
                                natNamesSet.add(extVarNatName[1].toUpperCase());
                            }
                            // Group lines are only made below the limit, but the element is still
                            // descended into below, where deeper limits apply.
                            if (recursion < maxrecursion) {
                                AdapterLine adapterLine = new AdapterLine(level);
                                // Get annotation data.
                                adapterLine.setAnnotationData(elemDecl); 
                                // Below level 1 the group name is made unique within its level-1
                                // group; a level-1 group keeps the name set by the constructor.
                                if (level > 1) {
                                    adapterLine.setNatName(makeNatNameUnique(extVarNatName[1].toUpperCase(),
                                            extVarNatName[level].toUpperCase(), message));
                                }
                                if (extVarNatName[level].startsWith("+")) {
                                    cisAddMessage('E',
                                    "Wrong usage of application-independent variable " + extVarNatName[level] + ".");
                                }
                                adapterLine.setMsg(message);
                                adapterLine.setGroup(true);
                                adapterLines.add(adapterLine);
                            }
                        }
                        // Descends even outside "data", which is how the "data" element at level 0
                        // itself is reached and expanded.
                        getComplexTypeDetail(elemDecl.getType()); // recursive call
                    }
                    else if (level > 0 & level <= MAXGROUPLEVELS & isData) {
                        extVarNatName[level] = getAnnotatedNatName(elemDecl);
                        extVarCisName[level] = elemDecl.getName();
                        extVarArray[level] = elemDecl.getMaxOccurs();
                        AdapterLine adapterLine = new AdapterLine(level);
                        // Get annotation data.
                        adapterLine.setAnnotationData(elemDecl); 
                        // Default format is a dynamic string: "(U" + ") DYNAMIC", or A when
                        // annotated or single-byte.
                        String dataTypePrefix;
                        if (adapterLine.getNatStringType() != null) {
                            dataTypePrefix = "(" + adapterLine.getNatStringType();
                        } else {
                            dataTypePrefix = "(" + defaultType;
                        }
                        String dataTypePostfix = ") DYNAMIC";
                        String dataTypeEMU = "";
                        adapterLine.setGroup(false);
                        // Example: level-1 group "person" and level-2 field "name" give field name
                        // NAME and qualified name PERSON.NAME; a level-1 field keeps only its
                        // unique own name.
                        String natName = extVarNatName[1];
                        if (level > 1) {
                            String level1Name = extVarNatName[1].toUpperCase();
                            String natFieldName = makeNatNameUnique(level1Name, extVarNatName[level], message);
                            if (extVarNatName[level].startsWith("+")) {
                                cisAddMessage('E',
                                    "Wrong usage of application-independent variable " + extVarNatName[level] + ".");
                            }
                            adapterLine.setNatFieldName(natFieldName);
                            natName = level1Name + "." + natFieldName;
                        }
                        else {
                            natName = makeNatNameUnique(natName, message);
                            adapterLine.setNatFieldName(natName);
                        }
                        adapterLine.setNatName(natName);
                        // arrayLevel counts the repeated levels on the path, computed by the
                        // constructor; more than three gets a comment.
                        if (adapterLine.getArrayLevel() > MAXDIMARRAYS) {
                            message.append(" /* array nested to deep: ");
                            message.append(adapterLine.getArrayLevel());
                            message.append('\n');
                        }
                        // Anonymous types are classified by their base type name, named types
                        // below by their own name; the first matching branch wins.
                        if (elemDecl.getType() != null && elemDecl.getType().getName() == null) {        
                            if (elemDecl.getType() instanceof  StringType) {
                                StringType stringType = (StringType)  elemDecl.getType();
                                // A fixedString with maxLength 20 gives "(U20)", a fixed length
                                // without DYNAMIC; without a positive length the default stays.
                                if (stringType.getBaseType().getName().equals("fixedString")) {
                                    if (stringType.getMaxLength() > 0) {
                                        if (adapterLine.getNatStringType() != null) {
                                            dataTypePrefix = "(" + adapterLine.getNatStringType()
                                               + stringType.getMaxLength();
                                        } else {
                                            dataTypePrefix = "(" + defaultType + stringType.getMaxLength();
                                        }
                                        dataTypePostfix = ")";
                                    }
                                }
                                else if (stringType.getBaseType().getName().equals("dateString")) {
                                    dataTypePrefix = "(D";
                                    dataTypePostfix = ")";
                                    dataTypeEMU = "EM=YYYYMMDD";
                                }
                                else if (stringType.getBaseType().getName().equals("timeString")) {
                                    dataTypePrefix = "(T";
                                    dataTypePostfix = ")";
                                    dataTypeEMU = "EM=HHIISS";
                                }
                                else if (stringType.getBaseType().getName().equals("timestampString")) {
                                    dataTypePrefix = "(T";
                                    dataTypePostfix = ")";
                                    dataTypeEMU = "EM=YYYYMMDDHHIISST";
                                }
                                else if (stringType.getBaseType().getName().equals("controlString")) {
                                    dataTypePrefix = "(C";
                                    dataTypePostfix = ")";
                                }
                            }
                            else if (elemDecl.getType() instanceof  DecimalType) {
                                DecimalType decimalType = (DecimalType)  elemDecl.getType();
                                // Facet values are parsed as integers. Example: totalDigits 7,
                                // fractionDigits 2 and natDC ',' give "(N5,2)"; fractionDigits 0
                                // gives "(N7)"; no totalDigits gives "(N22,7)".
                                if (decimalType.getBaseType().getName().equals("numeric")
                                        || decimalType.getBaseType().getName().equals("packedNumeric")) {
                                    Enumeration<?> facets = (( SimpleType) decimalType).getFacets();
                                    int fractionDigits = 0;
                                    int totalDigits = 0;
                                    if (decimalType.getBaseType().getName().equals("numeric")) {
                                        dataTypePrefix = "(N";
                                    } else {
                                     dataTypePrefix = "(P";
                                    }
                                    while (facets.hasMoreElements()) {
                                      Facet aFacet = (Facet) facets.nextElement();
                                        if (aFacet.getName().equals("totalDigits")) {
                                            totalDigits = Integer.parseInt(aFacet.getValue());
                                        }
                                        if (aFacet.getName().equals("fractionDigits")) {
                                            fractionDigits = Integer.parseInt(aFacet.getValue());
                                        }
                                    }
                                    if (totalDigits > 0) {
                                        if (fractionDigits == 0) {
                                            dataTypePrefix = dataTypePrefix + totalDigits;
                                        }
                                        else {
                                            dataTypePrefix = dataTypePrefix + (totalDigits - fractionDigits);
                                            dataTypePrefix = dataTypePrefix + natDC;
                                            dataTypePrefix = dataTypePrefix + fractionDigits;
                                        }
                                    }
                                    else {
                                        dataTypePrefix = dataTypePrefix + "22";
                                        dataTypePrefix = dataTypePrefix + natDC;
                                        dataTypePrefix = dataTypePrefix + "7";
                                    }
                                    dataTypePostfix = ")";
                                }
                            }
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("double")) {
                            dataTypePrefix = "(F8";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("byte")) {
                            dataTypePrefix = "(I1";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("short")) {
                            dataTypePrefix = "(I2";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("int")) {
                            dataTypePrefix = "(I4";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("float")) {
                            dataTypePrefix = "(F4";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("long")) {
                            dataTypePrefix = "(P19";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("dateString")) {
                            dataTypePrefix = "(D";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM=YYYYMMDD";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("date")) {
                            dataTypePrefix = "(D";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM=YYYY-MM-DD";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("timeString")) {
                            dataTypePrefix = "(T";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM=HHIISS";
                        }
                        else if (elemDecl.getType() != null && elemDecl.getType().getName().equals("time")) {
                            dataTypePrefix = "(T";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM=HH:II:SS";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("timestampString")) {
                            dataTypePrefix = "(T";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM=YYYYMMDDHHIISST";
                        }
                        else if (elemDecl.getType() != null && elemDecl.getType().getName().equals("dateTime")) {
                            dataTypePrefix = "(T";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM=YYYY-MM-DD'T'HH:II:SS.T";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("boolean")) {
                            dataTypePrefix = "(L";
                            dataTypePostfix = ")";
                            dataTypeEMU = "EM='false'/'true'";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("controlString")) {
                            dataTypePrefix = "(C";
                            dataTypePostfix = ")";
                        }
                        else if (elemDecl.getType() != null &&  elemDecl.getType().getName().equals("base64Binary")) {
                            dataTypePrefix = "(B";
                        }
                        // The field's own maxOccurs range is merged into the format, e.g. "(I4"
                        // with range "(1:*)" gives "(I4/1:*)".
                        adapterLine.setNatFieldFormat(dataTypePrefix, dataTypePostfix);
                        adapterLine.setEditMask(dataTypeEMU);
                        adapterLine.setMsg(message);
                        adapterLines.add(adapterLine);
                    }
                    // Leaving "data" at level 0 ends line creation for later siblings.
                    if (level == 0 && isData && elemDecl != null && elemDecl.getName().equals("data")) {
                        isData = false;
                    }
                }
                else if (obj instanceof Group) {
                   // Nested model groups, such as a sequence inside a choice, are parsed at the
                   // same level as their parent.
                   parseGroupStructure(obj);
                }
            }
        }
        // Each re-entering call lowers recursion on exit; only the call whose depth still matches
        // removes the group from the set.
        if (isRecursive > 0) {
            if (isRecursive == recursion) {
                natRerursionSet.remove(group);
            }
            recursion--;
        }
    }

    /**
     * Make the variable names unique both cis and natural
     *
     * @param natGroup
     *            : Natural Group name
     * @param orgName
     *            : Natural Element name
     * @param message
     *            : Buffer receiving the generated messages
     * @return the unique Natural variable name
     */
    private String makeNatNameUnique(final String natGroup, final String orgName, final StringBuffer message) {
        // Returns the upper-case unique name and records it; messages for truncation, renaming and
        // naming errors go both into the buffer and into errorList.
        String natLevelName = "";
        String natNameUpper = orgName.toUpperCase();
        String natGroupUpper = natGroup.toUpperCase();
        // Names over 32 characters are cut to the first 32.
        if (natNameUpper.length() > 32) {
            message.append("/* Info: Next variable name truncated.\n");
            cisAddMessage('I', "Variable name " + orgName + " has been truncated.");
            natNameUpper = natNameUpper.substring(0, 32);
        }
        // The qualified key is "GROUP.NAME", or ".NAME" when there is no group.
        if (natGroupUpper != null && natGroupUpper.length() > 0) {
            natLevelName = natGroupUpper + "." + natNameUpper;
        }
        else {
            natLevelName = "." + natNameUpper;
        }
        // A clash is either the same qualified key or a bare name recorded by a group-less call;
        // fields of one name in different groups therefore do not clash.
        if (natNamesSet.contains(natLevelName) || natNamesSet.contains(natNameUpper)) { 
            int ic = 1;
            String oldName;
            // The suffix replaces nothing: the name is cut to 28 characters and "_001" appended,
            // then "_002" and so on; e.g. NAME taken becomes NAME_001.
            if (natNameUpper.length() > 28) {
                oldName = natNameUpper.substring(0, 28);
            }
            else {
                oldName = natNameUpper;
            }
            String nrName = "000" + ic;
            // "000" + ic keeps the last three digits, so ic 12 gives "012".
            natNameUpper = oldName + "_" + nrName.substring(nrName.length() - 3, nrName.length());
            if (natGroupUpper != null && natGroupUpper.length() > 0) {
                natLevelName = natGroupUpper + "." + natNameUpper;
            }
            else {
                natLevelName = "." + natNameUpper;
            }
            while (natNamesSet.contains(natLevelName) || natNamesSet.contains(natNameUpper)) {
                ic++;
                nrName = "000" + ic;
                natNameUpper = oldName + "_" + nrName.substring(nrName.length() - 3, nrName.length());
                if (natGroupUpper != null && natGroupUpper.length() > 0) {
                    natLevelName = natGroupUpper + "." + natNameUpper;
                }
                else {
                    natLevelName = "." + natNameUpper;
                }
            }
            message.append("/* Info: Next variable name renamed to make unique.\n");
            cisAddMessage('I', "Variable name " + orgName + " has been renamed to make unique.");
        }
        // Allowed are a letter followed by up to 31 name characters, or one of &, # or + followed
        // by 1 to 31 of them; \x2D is the hyphen. A mismatch only adds messages, the name is still
        // returned.
        if (!natNameUpper.matches("[a-zA-Z]{1}[a-zA-Z0-9&#+\\x2D_/@$.]{0,31}")
                && !natNameUpper.matches("[&#+]{1}[a-zA-Z0-9&#+\\x2D_/@$.]{1,31}")) {
            message.append("/* Error: Next variable name does not match naming conventions.\n");
            cisAddMessage('E', 
                "Variable name " + orgName + " does not match Natural naming conventions.");
        }
        // Grouped names record ".NAME" and "GROUP.NAME", so a later group-less NAME clashes via
        // ".NAME"; group-less names record the bare name, which grouped names check.
        if (natGroupUpper != null && natGroupUpper.length() > 0) {
            natLevelName = natGroupUpper + "." + natNameUpper;
            natNamesSet.add("." + natNameUpper);
            natNamesSet.add(natLevelName);
        }
        else {
            natNamesSet.add(natNameUpper);
        }
        return natNameUpper;
    }

    /**
     * Add the error or information messages to the list.
     *
     * @param messageType : Error, Information or ..
     * @param messageText : Error of information message 
     */
    private void cisAddMessage(char messageType, String messageText) {

         // Each message is tagged with the dotted schema path of the current element.
         String errName = getCurrentErrCisName();
         errorList.add(new NaturalNJXAdapterGenerationMessage(errName, messageType, messageText)); 
        if (printLog) {
            System.out.println("Message: " + messageType + ": (" + errName + ")" + messageText);
        }
    }

    /**
     * Get the current error name.
     */
    private String getCurrentErrCisName() {
        // Joins extVarCisName from 1 up to the current level, e.g. "person.address.street" at
        // level 3; at level 1 or below only entry 1 is used, which StringBuffer writes as "null"
        // if unset.
        StringBuffer errName = new StringBuffer();
        errName.append(extVarCisName[1]);
        for (int ii = 2; ii <= level; ii++) {
            errName.append('.');
            errName.append(extVarCisName[ii]);
        }
        return errName.toString();
    }


    private String makeNatNameUnique(final String natName, final StringBuffer message) {
        // Group-less form used for level-1 fields and the event field.
        return makeNatNameUnique("", natName, message);
    }

    /**
     * Builds a Natural Unicode literal of the CIS name, split into continuation lines
     * if it is too long.
     * 
     * @param cisEventName
     *            CIS name
     * @return Natural literal
     */
    private String splittEventName(final String cisEventName) {
        // Names up to 60 characters become U'name'. Longer ones are cut into 60 characters, then
        // 64-character pieces on lines indented by two spaces, each ending in '-; a 130-character
        // name gives pieces 0–60, 60–124 and 124–130.
        int ij = 60;
        if (cisEventName.length() > ij) {
            StringBuffer newName = new StringBuffer();
            newName.append("U'");
            newName.append(cisEventName.substring(0, ij));
            newName.append("'-");
            newName.append('\n');
            newName.append("  U'");
            for (int ii = ij; ii <= cisEventName.length(); ii += 64) {
                ij = ii + 64;
                if (ij < cisEventName.length()) {
                    newName.append(cisEventName.substring(ii, ij));
                    newName.append("'-");
                    newName.append('\n');
                    newName.append("  U'");
                }
                else {
                    newName.append(cisEventName.substring(ii));
                }
            }
            newName.append('\'');
            return newName.toString();
        } 
        return "U'" + cisEventName + "'";
    }

    /**
     * Builds a commented Natural Unicode literal of the event name, split into
     * continuation lines if it is too long.
     * 
     * @param natEventName
     *            event name
     * @return Natural literal
     */
    private String splittCisEventName(final String natEventName) {
        // Same splitting for the commented handler: 57 characters first, then 62-character pieces
        // on lines beginning "*   " so they stay comments.
        int ij = 57;
        if (natEventName.length() > ij) {
            StringBuffer cisEvent = new StringBuffer();
            cisEvent.append("U'");
            cisEvent.append(natEventName.substring(0, ij));
            cisEvent.append("'-");
            cisEvent.append('\n');
            cisEvent.append("*   U'");
            for (int ii = ij; ii <= natEventName.length(); ii += 62) {
                ij = ii + 62;
                if (ij < natEventName.length()) {
                    cisEvent.append(natEventName.substring(ii, ij));
                    cisEvent.append("'-");
                    cisEvent.append('\n');
                    cisEvent.append("*   U'");
                }
                else {
                    cisEvent.append(natEventName.substring(ii));
                }
            }
            cisEvent.append('\'');
            return cisEvent.toString();
        } 
        return "U'" + natEventName + "'";
    }

    /**
     * Get the Natural name from the "natname" annotation, or the element name.
     *
     * @param elemDecl variable declaration.
     * @return Natural name
     */
    private String getAnnotatedNatName(final ElementDecl elemDecl) {
        // Reads the first "natname" appinfo element in any namespace, unlike setAnnotationData,
        // which checks the namespace.
        Enumeration<?> annotations = elemDecl.getAnnotations();
        if (annotations != null) {
            while (annotations.hasMoreElements()) {
               Annotation aAnnotated  = (Annotation) annotations.nextElement();
                Enumeration<?> appInfos =  aAnnotated.getAppInfo();
                if (appInfos != null) {
                    while (appInfos.hasMoreElements()) {
                     AppInfo appInfo = (AppInfo) appInfos.nextElement();
                        Enumeration<?> appInfoObjects = appInfo.getObjects();
                        if (appInfoObjects != null) {
                            while (appInfoObjects.hasMoreElements()) {
                                AnyNode element = (AnyNode) appInfoObjects.nextElement();
                                if (element.getLocalName() != null && element.getLocalName().equals("natname")) {
                                    String rawAnntotatedNatName = element.getFirstChild().getStringValue();
                                    // A dotted value keeps the part after the last dot:
                                    // "GRP.FIELD" gives "FIELD", "GRP." falls back to the element
                                    // name, and a value starting with its only dot is kept whole.
                                    int lastPeriod = rawAnntotatedNatName.lastIndexOf('.');
                                    if (lastPeriod > 0) {                                       
                                        if (lastPeriod < rawAnntotatedNatName.length() - 1) { 
                                            rawAnntotatedNatName = rawAnntotatedNatName.substring(rawAnntotatedNatName.lastIndexOf('.') + 1);
                                        } else {
                                            rawAnntotatedNatName = elemDecl.getName();
                                        }
                                    }
                                    return  rawAnntotatedNatName;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Without a natname annotation the schema element name is used.
        return  elemDecl.getName();
    }

    /**
     * Get the Natural name of a CIS name, including its indices.
     * 
     * @param cisName
     *            CIS name
     * @return Natural name, or an empty string if not defined
     */
    private String cisToNatName(final String cisName) {
        // Linear search comparing the given name, with bracketed parts replaced by "(*)", against
        // each line's CIS name.
        Iterator<AdapterLine> iterator = adapterLines.iterator();
        while (iterator.hasNext()) {
         AdapterLine aLine = iterator.next();
            String cisDefName = aLine.getCisName();
         String repl = "\\[.*\\]";
         String natDefName = cisName.replaceAll(repl,"(*)");
            if (cisDefName.equals(natDefName)) {
                StringBuffer dim = null;
                int startIndex = 0;
                // Collects the contents of up to three parenthesised groups; e.g. "grp(*).field"
                // matches a line and yields "GRP.FIELD(*)".
                for (int i = 0; i < MAXDIMARRAYS && startIndex >= 0; i++) {
                    startIndex = cisName.indexOf('(', startIndex);
                    if (startIndex >= 0) {
                        int endIndex = cisName.indexOf(')', startIndex);
                        startIndex++;
                        if (dim == null) {
                            dim = new StringBuffer();
                            dim.append(cisName.substring(startIndex, endIndex));
                        }
                        else {
                            dim.append(',');
                            dim.append(cisName.substring(startIndex, endIndex));
                        }
                    }
                }
                if (dim != null) {
                    return aLine.getNatName() + "(" + dim.toString() + ")";
                }
                 return aLine.getNatName();
            }
        }
        // An empty result signals that no line has this CIS name; getEmCv reports it as undefined.
        return "";
    }

    /**
     * Private inner class AdapterEvent.
     */
    private static class AdapterEvent {
        /**
         * Holds the finished literal from splittCisEventName, not the raw facet value.
         */
        private String eventName;

        /**
         * Text written after the event name in its VALUE branch when non-empty.
         */
        private String msg;
        
        /**
         * Get the Event Name
         * @return - Event Name.
         */
        public String getEventName() {
            return eventName;
        }

        public void setEventName(final String aEventName) {
            this.eventName = aEventName;
        }
        
        /**
         * Get the Error or Information message that need to be generated in the 
         * Natural Adapter
         * @return message
         */
        public String getMsg() {
            return this.msg;
        }

        public void setMsg( final String aMsg) {
            this.msg = aMsg;
        }
        
    }

    /**
     * Private inner class AdapterLine.
     */
    private class AdapterLine {
        /**
         * Dotted schema path with "(*)" after each repeated level; written as NAME in PROCESS PAGE
         * and matched by cisToNatName.
         */
        private String cisName;

        /**
         * Same path with "(1)" after non-repeated levels, used as the sort key so levels compare
         * uniformly.
         */
        private String cisSortName;

        /**
         * Sort key padded with ten spaces; getSortName may prefix '+'.
         */
        private String sortName;

        /**
         * Qualified Natural name used in the WITH list and in VALUE.
         */
        private String natName;

        /**
         * Unqualified name written in DEFINE DATA field lines.
         */
        private String natFieldName;

        /**
         * Index list such as "(*,*)", one asterisk per repeated level, appended after natName.
         */
        private String natDimension;

        private String natFieldDimension;

        private String natComment;

        private String natStringType;

        private boolean natSysIo = false;

        /**
         * Value of the natsysvar annotation; non-null moves the line into the LOCAL section.
         */
        private String natSysVar;

        /**
         * Value of the natcv annotation, resolved by getEmCv.
         */
        private String natCv = null;

        /**
         * Edit mask like "EM=YYYYMMDD", empty for types without one.
         */
        private String editMask;

        /**
         * Format in parentheses, e.g. "(U) DYNAMIC"; group lines from the traversal leave it null.
         */
        private String natFieldFormat;

        /**
         * Natural level number written in front of the line.
         */
        private int level;

        private boolean isaGroup;

        /**
         * True when any level on the path repeats.
         */
        private boolean isaArray;

        /**
         * Number of repeated levels on the path, checked against MAXDIMARRAYS.
         */
        private int arrayLevel;

        /**
         * Range of the element's own maxOccurs, e.g. "(1:10)", or empty.
         */
        private String dimArray;

        /**
         * Comment lines written above the line.
         */
        private String msg;
        
        /**
         * For lines built from plain names: level 1, no range; the name is set before the CIS name
         * because setCisName derives the sort key from natName.
         */
        private AdapterLine( final String aNatName, final String aCisName) {

            natDimension = ""; 
            editMask = "";
            msg = "";
            natCv = null;
            this.level = 1;
            setNatName(aNatName.toUpperCase());
            setNatFieldName(aNatName.toUpperCase());
            setCisName(aCisName);
        }

        /**
         * Reads extVarArray, extVarNatName and extVarCisName for levels up to aLevel, so the
         * caller must fill them first; setSortName(level) also builds CIS name and dimension.
         */
        private AdapterLine( final int aLevel) {
            StringBuffer message = new StringBuffer();
            this.level = aLevel;
            editMask = "";
            msg = "";
            natCv = null;
            setDimArray(extVarArray[level]);
            setNatName(extVarNatName[level].toUpperCase());
            setMsg(message);
            setSortName(level);
            setMsg(message);
        }

        private String getMsg() {
            return this.msg;
        }

        /**
         * Stores the buffer's text at call time, so parseGroupStructure calls it again after all
         * messages are appended.
         */
        private void setMsg(final StringBuffer aMsg) {
            this.msg = aMsg.toString();
        }

        private String getNatName() {
            return this.natName;
        }

        private void setNatName(final String aNatName) {
            this.natName = aNatName;
        }

        private String getCisName() {
            return this.cisName;
        }

        /**
         * Also resets the sort key, derived from natName rather than the CIS name.
         */
        private void setCisName(final String aCisName) {
            this.cisName = aCisName;
            setSortName();
        }

        /**
         * Builds the CIS name and the CIS sort name from the names of levels 1 to aLevel.
         * 
         * @param aLevel
         *            current level
         */
        private void setCisName(final int aLevel) {
            // Example: "person" with maxOccurs 1 and "phone" with 5 give cisName
            // "person.phone(*)", cisSortName "person(1).phone(*)" and isaArray true.
            isaArray = false;
            this.cisName = extVarCisName[1];
            this.cisSortName = extVarCisName[1];
            if (extVarArray[1] != 1) {
                this.cisName += "(*)";
                this.cisSortName += "(*)";
                isaArray = true;
            }
            else {
                this.cisSortName += "(1)";
            }
            for (int ii = 2; ii <= aLevel; ii++) {
                this.cisName += "." + extVarCisName[ii];
                this.cisSortName += "." + extVarCisName[ii];
                if (extVarArray[ii] != 1) {
                    this.cisName += "(*)";
                    this.cisSortName += "(*)";
                    isaArray = true;
                }
                else {
                    this.cisSortName += "(1)";
                }
            }
        }

        private String getEditMask() {
            return this.editMask;
        }

        private void setEditMask( final String aEditMask) {
            this.editMask = aEditMask;
        }

        private String getNatDimension() {
            return this.natDimension;
        }

        /**
         * Builds the Natural dimension from the arrays of levels 1 to aLevel.
         * 
         * @param aLevel
         *            current level
         */
        private void setNatDimension( final int aLevel) {
            // Example: maxOccurs 1, 5 and -1 on levels 1 to 3 give natDimension "(*,*)",
            // natFieldDimension "/1:5,1:*" and arrayLevel 2.
            this.arrayLevel = 0;
            setCisName(aLevel);
            if (isArray()) {
                this.natDimension = "(";
                this.natFieldDimension = "/";
                for (int ii = 1; ii <= aLevel; ii++) {
                    if (extVarArray[ii] != 1) {
                        if (arrayLevel++ > 0) {
                            this.natDimension += ",";
                            this.natFieldDimension += ",";
                        }
                        if (extVarArray[ii] == -1) {
                            this.natDimension += "*";
                            this.natFieldDimension += "1:*";
                        }
                        else {
                            this.natDimension += "*";
                            this.natFieldDimension += "1:" + extVarArray[ii];
                        }
                    }
                }
                this.natDimension += ")";
            }
            else {
                this.natDimension = "";
                this.natFieldDimension = "";
            }
        }

        private String getSortName() {
            // '+' sorts before letters and digits, so names starting with '+' come first, as the
            // INDEPENDENT block requires; the check keeps the prefix from being added twice.
            if (natName.charAt(0) == '+' && sortName.charAt(0) != '+') {
                sortName = "+" + sortName;
            }
            return sortName;
        }

        private void setSortName() {
        setSortName(natName);
        }

        private void setSortName(final String sortNamePre) {
            // A space sorts below '.', so a group's key sorts before its fields' keys, which
            // continue with '.'.
            this.sortName = sortNamePre + "          ";
        }

        private void setSortName(final int aLevel) {
            setNatDimension(aLevel);
            setSortName(cisSortName);
        }

        private String getDimArray() {
            return this.dimArray;
        }

        /**
         * maxOccurs 1 gives "", -1 gives "(1:*)", 10 gives "(1:10)".
         */
        private void setDimArray( final int aDimArray) {
            if (aDimArray != 1) {
                if (aDimArray == -1) {
                    this.dimArray = "(1:*)";
                }
                else {
                    this.dimArray = "(1:" + aDimArray + ")";
                }
            }
            else {
                this.dimArray = "";
            }
        }

        private int getLevel() {
            return this.level;
        }

        private boolean isControlVariable() {
            // A control variable has format "(C)", or "(C/" for an array of them; the format must
            // not be null.
            if (natFieldFormat.equals("(C)") || natFieldFormat.startsWith("(C/")) {
                return true;
            }
            return false;
        }

        private boolean isGroup() {
            return isaGroup;
        }

        private void setGroup( final boolean aGroup) {
            this.isaGroup = aGroup;
        }

        private String getNatFieldName() {
            return natFieldName;
        }

        private void setNatFieldName( final String aNatFieldName) {
            this.natFieldName = aNatFieldName;
        }

        private String getNatFieldFormat() {
            return natFieldFormat;
        }

        private void setNatFieldFormat( final String aNatFieldFormat) {
            this.natFieldFormat = aNatFieldFormat;
        }

        private void setNatFieldFormat(final String dataTypePrefix, final String dataTypePostfix) {
            // Example: "(U" with range "(1:5)" and ") DYNAMIC" gives "(U/1:5) DYNAMIC"; an empty
            // range gives "(U) DYNAMIC".
            if (dimArray != null && dimArray.matches("(.*)") && dimArray.length() > 3) {
                natFieldFormat = dataTypePrefix + "/" + dimArray.substring(1, dimArray.length() - 1) + dataTypePostfix;
            }
            else {
                natFieldFormat = dataTypePrefix + dimArray + dataTypePostfix;
            }
        }

        public boolean isArray() {
            return isaArray;
        }

        private int getArrayLevel() {
            return arrayLevel;
        }

        /**
         * Reads the njxMapConverter annotations of the element.
         *
         * @param elemDecl
         *            element declaration
         */
        public void setAnnotationData( final ElementDecl elemDecl) {
            // Only appinfo elements in the njxMapConverter namespace are read; a repeated
            // annotation overwrites the earlier value.
            Enumeration<?> annotations = elemDecl.getAnnotations();
            if (annotations != null) {
                while (annotations.hasMoreElements()) {
                    Annotation aAnnotated = (Annotation) annotations.nextElement();
                    Enumeration<?> appInfos = aAnnotated.getAppInfo();
                    if (appInfos != null) {
                        while (appInfos.hasMoreElements()) {
                            AppInfo appInfo = (AppInfo) appInfos.nextElement();
                            Enumeration<?> appInfoObjects = appInfo.getObjects();
                            if (appInfoObjects != null) {
                                while (appInfoObjects.hasMoreElements()) {
                                    AnyNode element = (AnyNode) appInfoObjects.nextElement();
                                    if (element.getNamespaceURI() != null && element.getLocalName() != null 
                                            && element.getNamespaceURI().equals("http://www.zallador.com/njx/njxMapConverter")) {
                                        if (element.getLocalName().equals("natcomment")) {
                                            setNatComment(element.getFirstChild().getStringValue());
                                        }
                                        if (element.getLocalName().equals("natsysvar")) {
                                            setNatSysVar(element.getFirstChild().getStringValue());
                                        }
                                        if (element.getLocalName().equals("natsysio")) {
                                            setNatSysIo(element.getFirstChild().getStringValue());
                                        }
                                        if (element.getLocalName().equals("natstringtype")) {
                                            setNatStringType(element.getFirstChild().getStringValue());
                                        }
                                        if (element.getLocalName().equals("natcv")) {
                                            setNatCv(element.getFirstChild().getStringValue());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        private String getNatComment() {
            return natComment;
        }

        private void setNatComment( final String aNatComment) {
            this.natComment = aNatComment;
        }

        private boolean getNatSysIo() {
            return natSysIo;
        }

        /**
         * Only "true", ignoring case, enables the UPDATE LOCAL assignment; any other value
         * disables it.
         */
        private void setNatSysIo( final String aNatSysIo) {
            if (aNatSysIo != null) {
                if (aNatSysIo.equalsIgnoreCase("true")) {
                    natSysIo = true;
                    return;
                }
                if (aNatSysIo.equalsIgnoreCase("false")) {
                    natSysIo = false;
                    return;
                }
            }
            natSysIo = false;
        }

        private String getNatStringType() {
            return this.natStringType;
        }

        /**
         * "a" and "u" are normalised to upper case; anything else clears the type so the default
         * applies.
         */
        private void setNatStringType( final String aNatStringType) {
            if (aNatStringType != null) {
                if (aNatStringType.equalsIgnoreCase("a")) {
                    this.natStringType = "A";
                    return;
                }
                if (aNatStringType.equalsIgnoreCase("u")) {
                    this.natStringType = "U";
                    return;
                }
            }
            natStringType = null;
        }

        private String getNatCv() {
            return this.natCv;
        }

        private void setNatCv(final String aNatCv) {
            this.natCv = aNatCv;
        }

        private String getNatSysVar() {
            return natSysVar;
        }

        private void setNatSysVar( final String aNatSysVar) {
            this.natSysVar = aNatSysVar;
        }

    }
    
    /**
     * Sets the limit of recursion to be handled. In case recursion is deeper, it will be truncated
     * 
     * @param aMaxRecursion: Maximum recursion limit
     */
    public final void setMaxrecursion(final int aMaxRecursion) {
        // Zero or negative values are replaced by 10 when generation starts.
        maxrecursion = aMaxRecursion;
    }

    /**
     * Sets the decimal character.
     * 
     * @param aNatDC: Decimal character to be used.
     */
    public final void setNatDC(final char aNatDC) {
        // Affects numeric formats and whether OPTIONS DC= is written.
        natDC = aNatDC;
    }

    /**
     * Sets the name of the event field.
     * 
     * @param aNatEvent: Event field name
     */
    public final void setNatEvent(final String aNatEvent) {
        // null is stored as "", which disables the event field like an empty name.
        if (aNatEvent != null) {
            natEvent = aNatEvent;
        } else {
            natEvent = "";
        }
    }

    /**
     * Sets the name of the control variable field.
     * 
     * @param aNatCv: Control variable field.
     */
    public final void setNatCv(final String aNatCv) {
        // null or empty disables the control variable line and the CV= clause.
        this.natCv = aNatCv;
    }

    /**
     * Sets if Adapter shall be generated to handle single Byte or Unicode data
     * 
     * @param aSingleByte
     */
    public final void setSingleByte(final boolean aSingleByte) {
        // Chooses A instead of U as the default string format.
        this.singleByte = aSingleByte;
    }

    /**
     * Get list of error messages from the Natural Adapter generation.
     * The list contains error(E) and information(I) messages for the Natural Adapter generation.
     * 
     * @return List of error messages.
     */
    public final NaturalNJXAdapterGenerationMessage[] getErrorList() {
        // An empty array instead of null when there are no messages; otherwise a new array of the
        // current messages.
        if (errorList.isEmpty()) {
            return new NaturalNJXAdapterGenerationMessage[0];
        }
        
        return errorList.toArray(new NaturalNJXAdapterGenerationMessage[errorList.size()]);
    }
}
