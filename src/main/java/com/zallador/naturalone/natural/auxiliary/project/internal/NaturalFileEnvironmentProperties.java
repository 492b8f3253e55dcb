/*
 * Holds a project's Natural environment settings: a project-wide NSV steplib string, a steplib
 * extension string, a private mode flag and a FUSER system file, plus per-library overrides of the
 * two steplib strings. Values are filled from a DOM document, first from the first
 * EnvironmentProperties element, then from the LibrarySteplib entries of libraries the workspace
 * structure knows. getLibrarySearchOrder turns these values into the ordered list of libraries to
 * search. Only the constructor taking a workspace structure creates the per-library maps, so the
 * library-based setters and getters need an instance built that way.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.project.external.NaturalProjectSystemFile;
import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NaturalFileEnvironmentProperties implements INaturalFileEnvironmentProperties {

	public static final String STRING_SEPARATOR = ";";

	private WorkspaceStructure workspaceStructure;
	
	
	
	private String steplibNSV = "";
	private String steplibs = "";
	private boolean privateMode = false;
	private NaturalProjectSystemFile fuser = new NaturalProjectSystemFile(0, 0);
	
	private Map<String, String> steplibNSVForLibrary;
	private Map<String, String> steplibsForLibrary;		
		
	private static final String SYSTEMLIBRARY = "SYSTEM";
	
	
	private static final boolean DEFAULT_PRIVATE_MODE = false;

	private static final String LOCAL_NAME_LIB_STEPLIB_NSV = "LibrarySteplibNSV";
	private static final String LOCAL_NAME_LIB_STEPLIB_EXTENSIONS = "LibrarySteplibExtensions";
	
	/*XML global structure */
	public static final String ENVIRONMENT_PROPERTIES = "EnvironmentProperties";		

	/*XML properties structure*/
	private static final String STEPLIBS = "SteplibExtensions";
	private static final String STEPLIB_NSV = "SteplibNSV";
	private static final String PRIVATE_MODE = "privateMode";
	private static final String LIBRARIES_STEPLIBS = "LibrariesSteplibs";
	private static final String LIB_STEPLIB = "LibrarySteplib";
	private static final String LIB_STEPLIB_NAME = "LibrarySteplibName";
	private static final String LIB_STEPLIB_NSV = "LibrarySteplibNSV";
	private static final String LIB_STEPLIB_EXTENSIONS = "LibrarySteplibExtensions";
	private static final String FUSER = "Fuser";
	
	
	public NaturalFileEnvironmentProperties() {

	}
	
	public NaturalFileEnvironmentProperties(WorkspaceStructure workspaceStructure) {
		this.workspaceStructure = workspaceStructure;
		
		steplibNSVForLibrary = new HashMap<String, String>();
		steplibsForLibrary = new HashMap<String, String>();		
				
	}
	
	
	/**
	 * Parses a string of the form count;name;name... and returns the first count names after the
	 * count. Example: "2;LIBA;LIBB;LIBC" splits into four sections, and count 2 fits the three
	 * names, so the result is LIBA and LIBB. Null, empty, a string without a separator, or a count
	 * larger than the number of names gives an empty array, and so does a count of 0 or less. A
	 * non-numeric count makes Integer.valueOf throw NumberFormatException.
	 */
	private String[] getSteplibsArrayFromString(String steplibsString) {
		List<String> steplibsList = new ArrayList<>();
		
		if (steplibsString == null || steplibsString.isEmpty()) {
			return steplibsList.toArray(new String[0]);
		}
		String[] sections = steplibsString.split(STRING_SEPARATOR);		
		if (sections.length < 2) {
			return steplibsList.toArray(new String[0]);
		}

		int numberOfLibraries = Integer.valueOf(sections[0]);
		if (numberOfLibraries > (sections.length - 1)) {
			return steplibsList.toArray(new String[0]);
		}
		
		for (int i = 1; i <= numberOfLibraries; i++) {
			steplibsList.add(sections[i]);
		}

		return steplibsList.toArray(new String[0]);
	}
	
	public String getSteplibNSVString(){
		return steplibNSV;
	}
	
	public void setSteplibNSV(String steplibNSV){
		this.steplibNSV = steplibNSV;		
	}
	
	public String getSteplibsString(){
		return steplibs;
	}
	
	public String[] getSteplibsStringArray() {
		return getSteplibsArrayFromString(steplibs);
	}		
	
	public void setSteplibs(String steplibs){
		this.steplibs = steplibs;
	}
	
	public Boolean isPrivateMode(){
		return privateMode;
	}
	
	public void setPrivateMode(boolean privateMode){
		this.privateMode = privateMode;
	}
	
	public NaturalProjectSystemFile getFuser() {
		return fuser;
	}

	public void setFuser(NaturalProjectSystemFile fuser) {
		this.fuser = fuser;
	}	
	
	
	/*
	 * begin library based settings methods
	 */
	
	public int getNumberOfLibraries() {
		// Zero when there is no workspace structure or it returns no name array; libraryExists
		// uses the same fallbacks, returning false.
		if (workspaceStructure == null) {
			return 0;
		}
		
		String[] libraryNames = workspaceStructure.findLibraryNames();
		if (libraryNames == null) {
			return 0;
		}
		return libraryNames.length;
	}
	
	public boolean libraryExists(String libraryName) {
		if (workspaceStructure == null) {
			return false;
		}
	
		String[] libraryNames = workspaceStructure.findLibraryNames();
    	if (libraryNames == null) {
    		return false;
    	}
    	List<String> libraryNamesList = Arrays.asList(libraryNames);
    	return libraryNamesList.contains(libraryName);
	}

	/**
	 * A null library name selects the project-wide value; otherwise only the per-library map is
	 * asked, so a library without its own entry gives null rather than the project value.
	 */
	public String getSteplibNSVString(String libraryName){
		if (libraryName == null) {
			return steplibNSV;
		}
		else {
			return steplibNSVForLibrary.get(libraryName);
		}
	}
	
	public void setSteplibNSV(String libraryName, String steplibNSV){
		steplibNSVForLibrary.put(libraryName, steplibNSV);
	}
	
	public String getSteplibsString(String libraryName){
		if (libraryName == null) {
			return steplibs;
		}
		else {
			return steplibsForLibrary.get(libraryName);
		}
	}
	
	/**
	 * A library without its own entry gives an empty array.
	 */
	public String[] getSteplibsStringArray(String libraryName) {
		if (libraryName == null) {
			return getSteplibsArrayFromString(steplibs);
		}
		else {
			return getSteplibsArrayFromString(steplibsForLibrary.get(libraryName));
		}
	}	
	
	public void setSteplibs(String libraryName, String steplibs) {
		steplibsForLibrary.put(libraryName, steplibs);		
	}
	
	
	/*
	 * begin xml based methods	 
	 */
	
	public void setProjectDefaultFromXmlDoc(Document document) throws Exception {		
				
		NodeList nodeList = null;		

		//project environment		
		nodeList = document.getElementsByTagName(NaturalFileEnvironmentProperties.ENVIRONMENT_PROPERTIES);
		// Only the first EnvironmentProperties element is used; without one, the project values
		// keep their defaults and only the library entries are read.
		if (nodeList.getLength() >= 1) {
			setProjectDefaultFromEnvironmentNode(nodeList.item(0));
		}				
		
		//library defaults		
		setDefaultFromXmlDocLibrarySteplibs(document);

	}
		
	
	/**
	 * Walks the direct children once, matching known element names case-insensitively, and a
	 * repeated element overwrites the earlier value. A name that matches nothing is remembered,
	 * and following siblings with that same name are passed over until another unknown name
	 * replaces it.
	 */
	public void setProjectDefaultFromEnvironmentNode(Node environmentNode) {

		Node child = environmentNode.getFirstChild();
		String sUnknown = null;
	    String nodeName;
	    String fuserString;
	    
	    while (child != null) {
	        nodeName = child.getNodeName();       
	        
	        if (sUnknown == null || !sUnknown.equalsIgnoreCase(nodeName)) {
	        
		        if (nodeName.equalsIgnoreCase(STEPLIB_NSV)) {
		        	setSteplibNSV( child.getTextContent());
		        }
		        else if (nodeName.equalsIgnoreCase(STEPLIBS)) {
		        	setSteplibs(child.getTextContent());
		        }			        
		        else if (nodeName.equalsIgnoreCase(PRIVATE_MODE)) {		        						
		        	// Boolean.valueOf yields true only for the text true in any case; anything
		        	// else, including surrounding whitespace, gives false.
		        	setPrivateMode(Boolean.valueOf(child.getTextContent()));
		        }			      
		        else if (nodeName.equalsIgnoreCase(FUSER)) {		        		        	
	        		fuserString = child.getTextContent();
	        		// Text such as SYSTEM(286,222) yields DBID 286 and FNR 222; a part that cannot
	        		// be located gives -1.
	        		setFuser(new NaturalProjectSystemFile(dbidFromSysfileString(fuserString),
	        						  fnrFromSysfileString(fuserString)));
		        }		        		        		        
		        else {
		        	//protect against "some lines repeated"
		        	sUnknown = nodeName;
		        }
	        }

	        child = child.getNextSibling();
	        
	     }

	}				
	
	
	/**
	 * Passes the position after the first '(' and the position of the first ',' to xsubstring. For
	 * SYSTEM(286,222) these are 7 and 10, the bounds of 286. Null or empty input, a missing comma,
	 * or a comma directly after the parenthesis gives -1, and non-numeric text throws
	 * NumberFormatException.
	 */
	public int dbidFromSysfileString(String stringSysfile) {
		
		if (stringSysfile == null || stringSysfile.equalsIgnoreCase("")) {
			return -1;
		}
		
		//example SYSTEM(286,222)
		int endIndex = stringSysfile.indexOf(",");
		int startIndex = stringSysfile.indexOf("(");

		if (endIndex <= startIndex + 1) {
			return -1;
		}		
		
		int dbid = Integer
				.valueOf(NaturalStringHelper
						.xsubstring(stringSysfile, startIndex + 1, endIndex));
		
		return dbid;
	}
		
		
	/**
	 * Same scheme between the first ',' and the first ')'. For SYSTEM(286,222) xsubstring receives
	 * 11 and 14, the bounds of 222. A missing ')' or one directly after the comma gives -1.
	 */
	public int fnrFromSysfileString(String stringSysfile) {
		
		if (stringSysfile == null || stringSysfile.equalsIgnoreCase("")) {
			return -1;
		}
		
		//example SYSTEM(286,222)
		int endIndex = stringSysfile.indexOf(")");
		int startIndex = stringSysfile.indexOf(",");

		if (endIndex <= startIndex + 1) {
			return -1;
		}		
		
		int fnr = Integer
				.valueOf(NaturalStringHelper
						.xsubstring(stringSysfile, startIndex + 1, endIndex));
		
		return fnr;
	}
	
	
	/**
	 * Runs only when the workspace has libraries and the document contains a LibrariesSteplibs
	 * element; the LibrarySteplib elements are then looked up in the whole document, not only
	 * inside that section.
	 */
	private void setDefaultFromXmlDocLibrarySteplibs(Document document) throws Exception {

		NodeList nodeList = null;		
		Node nLibrary = null;
		
		//only if libraries exist
		if (getNumberOfLibraries() > 0) {
		
			//steplibs section
			nodeList = document.getElementsByTagName(LIBRARIES_STEPLIBS);
			if (nodeList.getLength() <= 0) {
				return;
			}
			
			//library sections				
			nodeList = document.getElementsByTagName(LIB_STEPLIB);
			if (nodeList.getLength() <= 0) {
				return;
			}
		
			int libCount = nodeList.getLength();
			
			for (int i = 0; i < libCount; i++) {
				
				nLibrary = nodeList.item(i);				

				NodeList libChilds = nLibrary.getChildNodes();
	
				if (libChilds.getLength() > 0) {					
						
					int childCount = libChilds.getLength();
					int stepOffset = 0;
					Node nChild = null;
					String libName = null;	
					// Finds the first child named LibrarySteplibName; the NSV and extension
					// children are read only after it, so any placed before the name are ignored.
					for (int j = 0; j < childCount ; j++) {				
						
						nChild = libChilds.item(j); 						
						if (nChild.getNodeName().equalsIgnoreCase(LIB_STEPLIB_NAME)) {
							libName = nChild.getTextContent();
							stepOffset = j + 1;
							break;
						}	
					}
	
					//correct configured library?				
					if (libraryExists(libName)) {
						
						for (int j = stepOffset; j < childCount; j++) {					
														
							nChild = libChilds.item(j); 		
															
							if (nChild.getNodeName().equalsIgnoreCase(LIB_STEPLIB_NSV)) {
								setSteplibNSV(libName, nChild.getTextContent());
							}	
							if (nChild.getNodeName().equalsIgnoreCase(LIB_STEPLIB_EXTENSIONS)) {
								setSteplibs(libName, nChild.getTextContent());
							}
						}
					}
				}								
				
			}
			
		}
	}	

	/**
	 * Builds the search list in this order: the current library, unless it already heads the
	 * extension list; then the extensions in order; then, with addSystemLibrary, the NSV steplib
	 * and SYSTEM[-1,-1] unless they are already present. Example: current LIBA, extensions
	 * "2;LIBB;SYSTEM[1,2]", NSV STEPX and addSystemLibrary true give LIBA, LIBB, SYSTEM[1,2],
	 * STEPX. SYSTEM is not appended because SYSTEM[1,2] has the base name SYSTEM. A null current
	 * library uses the project-wide settings and adds no current entry.
	 */
	@Override
	public String[] getLibrarySearchOrder(String currentLibrary,
			boolean addSystemLibrary) {
		List<String> libraries = new ArrayList<String>();
		String steplibNSVString = getSteplibNSVString(currentLibrary);
		String[] steplibsStringArray = getSteplibsStringArray(currentLibrary);
		
		
		// Both flags start true when no system entries are wanted, and the NSV flag also starts
		// true when there is no NSV steplib, so nothing is appended for them below.
		boolean stepLibraryExists = (!addSystemLibrary) || (steplibNSVString == null || steplibNSVString.isEmpty()); 
		boolean systemLibraryExists = !addSystemLibrary;
		
		int endIndex;
		String libraryName;
		
		if (currentLibrary != null) {
			//always the current library at first
			if (steplibsStringArray.length == 0 || (!currentLibrary.equals(steplibsStringArray[0]))) {
				libraries.add(currentLibrary);
			}
			// The NSV steplib counts as present only on an exact match, bracket suffix included,
			// whereas SYSTEM is matched on the name before '['.
			if (!stepLibraryExists && (currentLibrary.equals(steplibNSVString))) {
				stepLibraryExists = true;
			}

			endIndex = currentLibrary.indexOf("[");
			libraryName = endIndex >= 0 ? currentLibrary.substring(0, endIndex) : currentLibrary;
			if (libraryName.equals(SYSTEMLIBRARY)) {
				systemLibraryExists = true;						
			}							
		}
				
		for (String library : steplibsStringArray) {
			libraries.add(library);
			if (!stepLibraryExists && (library.equals(steplibNSVString))) {
				stepLibraryExists = true;
			}

			endIndex = library.indexOf("[");
			libraryName = endIndex >= 0 ? library.substring(0, endIndex) : library;
			if (!systemLibraryExists && libraryName.equals(SYSTEMLIBRARY)) {
				systemLibraryExists = true;						
			}							
		}

		if (addSystemLibrary) {
			
			if (!stepLibraryExists) {
				libraries.add(steplibNSVString);
			}

			if (!systemLibraryExists) {
				libraries.add(SYSTEMLIBRARY + "[-1,-1]");
			}
			
		}
				
		return libraries.toArray(new String[0]);
	}
	

	public static NaturalLibraryInfo getNaturalLibraryInfo (String libraryString) {
		
		return new NaturalLibraryInfo(libraryString);
		
	}	

	
}
