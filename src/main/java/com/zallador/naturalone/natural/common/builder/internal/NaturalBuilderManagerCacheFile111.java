package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectStructure;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Class NaturalBuilderManagerCacheFile111. Implements version 1.1.1 of the
 * cachefile.<BR>
 * 
 * <BR>
 * After the version string the cache-file consists of 2 parts:<BR>
 * 1. The resource table<BR>
 * 2. The callee table<BR>
 * 
 * <BR><BR>
 * <b>1. The resource table</b><BR>
 * The resource table consists of lines with the following formats:<BR>
 * resource_name=object_name,flags,size,lines,long_name;callee_name_index:callee_type;callee_name_index:callee_type;...<BR>
 * , separated list of parameters, ; separated list of parameters, : separated parameter<BR>
 * <BR> - <b>resource_name</b> is the path of the resource relative
 * to the project root container completed by filename. Formed like
 * Proj1\src\CPY.NSC<BR>
 * <BR>
 * - <b>object_name</b> - name of the Natural object, empty if the filename
 * is a valid object name<BR>
 * <BR>
 * - <b>flags</b> - containing mask for pending flags<BR>
 * <BR> - <b>size</b> - size in bytes of the source of the file<BR>
 * <BR>
 * - <b>lines</b> - number of lines<BR>
 * <BR>
 * - <b>long_name</b> - long name of the Natural object, empty if there is none.<BR>
 * <BR> - <b>callee_name_index</b> - index in the callee table<BR>
 * <BR>
 * - <b>callee_type</b> - the character type of the callee<BR>
 * <BR><BR>
 * <b>2. The callee table</b><BR>
 * The callee table consists of one single line in the following format of a list of callee names, separated by the tab character.<BR>
 * {N}callee_name1\tcallee_name2\tcallee_name3{/N}<BR>
 * <BR> The {N} characters are denominating the beginning and {/N} denominating the end of the callee table.<BR>
 * <BR>
 * The callee table is loaded into a list (the position of a name is its index).<BR>
 * <BR> 
 * The callee_name_index in the resource table points to an entry in the callee table.
 * <BR> A number of callees can refer to the same name.<BR>
 * 
 */
public class NaturalBuilderManagerCacheFile111 extends NaturalBuilderManagerCacheFile03
{
 
    /**
     * The version is written first by save, and load reads it and then ignores it.
     */
    private static final String CACHEFILE_VERSION = "1.1.1";
    protected static final String PROPERTIESSEPARATOR = "=";
	protected static final String ELEMENTSEPARATOR = ";";
	protected static final String VALUESEPARATOR = ",";
	protected static final String SEPARATOR = "\t";
	protected static final String NAMESTABLE_START = "{N}";
	protected static final String NAMESTABLE_END = "{/N}";
	
	
    /**
     * Names are only ever appended, so a position handed out by getCallees keeps pointing at the
     * same name for the life of this instance; that position is the callee_name_index.
     */
    private List<String> names = null;
	
    
    /**
     * Gets the List of callee names and initializes it when not already done
     * 
     * @return <code>List</code> holding the callee names
     */
    protected List<String> getNames() {
    	if(names == null) names = new ArrayList<String>();
    	return names;
    }
    
    
    /**
     * Gets the namesTable and outputs it in a composed String.
     * 
     * @return <code>String</code> representing the namesTable - the composed String
     */
    protected String getNamesTable() {
    	StringBuilder namesTable = new StringBuilder(NAMESTABLE_START);
		for (String calleeName : getNames()) {
	    	namesTable.append(calleeName);
	    	namesTable.append(SEPARATOR);
		}

		// remove last separator
		if(namesTable.substring(namesTable.length()-1).equals(SEPARATOR)) namesTable.setLength(namesTable.length()-1);
	  	namesTable.append(NAMESTABLE_END);
	  	
	  	return namesTable.toString();
	} 
    

    /**
     * Creates the file path of the <code>NaturalObject</code> that is relative to the
     * root container referenced by the <code>numRootSegment</code> parameter.
     *
     * <pre>
     * Syntax: [library]\src\source
     * Example: Proj1\src\Program
     * </pre>
     *
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @param numRootSegments The number of root segments of project structure <code>int</code>
     * @return The file path <code>String</code>, empty if the object has no file
     */
    protected String getFilePath(INaturalObject naturalObject, int numRootSegments) {
    	IFile file = naturalObject.getFile();
    	if(file == null) return "";
    	
    	return file.getFullPath().removeFirstSegments(numRootSegments).toString();
    }

    
    /**
     * Creates the internal flags of the builderObject.
     * 
     * <pre>
     * Value
     * 0x20 - modified flag (only stored for excluded objects)
     * 0x10 - excluded flag
     * 0x08 - stow is pending
     * 0x04 - contained in Scratch manager 
     * 0x02 - contained in Catalog manager
     * 0x01 - contained in Upload manager
     * </pre>
     * 
     * @param naturalBuilderObject the natural builder object <code>NaturalBuilderObject</code>
     * @return The flags <code>int</code>
     */
    protected int getFlagsInternal(NaturalBuilderObject naturalBuilderObject) {
    	int flags = 0;
    	
    	// Excluded objects store their own command flags and the modified flag instead of manager
    	// membership. For example, excluded, modified and with a stow command gives 0x10|0x20|0x08
    	// = 56.
    	if(naturalBuilderObject.isExcludedFlag()) {
    		flags |= naturalBuilderObject.isExcludedFlag() ? 0x10 : 0x00; // if excluded is true, we can store the information about the modified flag
    		flags |= naturalBuilderObject.isModifiedFlag() ? 0x20 : 0x00; 
    		
    		flags |= naturalBuilderObject.isUploadCommand() ? 0x01: 0x00;
    		flags |= naturalBuilderObject.isCatalogCommand() ? 0x02: 0x00;
    		flags |= naturalBuilderObject.isStowCommand() ? 0x08: 0x00;
    		flags |= naturalBuilderObject.isScratchCommand() ? 0x04: 0x00;
    	}
    	else {
    		NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();    		
    		flags |= (naturalBuilderManager.getUploadManager().contains(naturalBuilderObject.getNaturalObject())) ? 0x01 : 0x00;
        	flags |= (naturalBuilderManager.getCatalogManager().contains(naturalBuilderObject.getNaturalObject())) ? 0x02 : 0x00;
        	// The stow bit 0x08 is set only together with the catalog bit 0x02. For example, an
        	// object in the upload and catalog managers with a stow required gives 0x01|0x02|0x08
        	// = 11.
        	if(naturalBuilderObject != null && naturalBuilderObject.isStowRequired()) flags |= (flags & 0x02) != 0 ? 0x08 : 0x00;
        	flags |= (naturalBuilderManager.getScratchManager().contains(naturalBuilderObject.getNaturalObject())) ? 0x04 : 0x00;
    	}

    	return flags;
    }

	/**
     * Gets the flags as <code>String</code> of the <code>NaturalBuilderObject</code> belonging to the
     * <code>NaturalObject</code> given by the <code>naturalObject</code> parameter.
     * 
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @return The flags <code>String</code>
     */
    protected String getFlags(INaturalObject naturalObject) {
    	NaturalBuilderObject naturalBuilderObject = null;
    	// Any exception from getBuilderObject is treated as having no builder object, and the
    	// field is then written empty.
    	try{naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);} catch(Exception ex) {};
    	if (naturalBuilderObject == null) return "";
    	int flags = getFlagsInternal(naturalBuilderObject);
    	return Integer.valueOf(flags).toString();
    }

	/**
     * Gets the source size as <code>String</code> of the <code>NaturalBuilderObject</code>
     * belonging to the <code>NaturalObject</code> given by the
     * <code>naturalObject</code> parameter.
     * 
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @return The sourceSize <code>String</code>
     */
    protected String getSourceSize(INaturalObject naturalObject) {
    	NaturalBuilderObject naturalBuilderObject = null;
    	try{naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);} catch(Exception ex) {};
    	if (naturalBuilderObject != null && naturalBuilderObject.getParserResult() != null)
    		return Integer.valueOf(naturalBuilderObject.getParserResult().getSourceSize()).toString();
    	return "";
    	
    }

	/**
     * Gets the line count as String of the <code>NaturalBuilderObject</code> belonging to the
     * <code>NaturalObject</code> given by the <code>naturalObject</code> parameter.
     * 
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @return The line count <code>String</code>
     */
    protected String getLineCount(INaturalObject naturalObject){
    	NaturalBuilderObject naturalBuilderObject = null;
    	try{naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);} catch(Exception ex) {};
    	if (naturalBuilderObject != null && naturalBuilderObject.getParserResult() != null)
    		return Integer.valueOf(naturalBuilderObject.getParserResult().getLineCount()).toString();
    	return "";
    }
    
	/**
     * Gets the long name of the <code>NaturalObject</code> given by the
     * <code>naturalObject</code> parameter.
     * 
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @return The longName <code>String</code>, empty if there is none
     */
    protected String getLongName(INaturalObject naturalObject){
    	// Only sources carry a long name; all other objects and sources without one give an empty
    	// field.
    	if (!(naturalObject instanceof INaturalSource)) return "";
    	return ((INaturalSource)naturalObject).hasLongName() ? ((INaturalSource)naturalObject).getLongName() : "";
    }

    /**
     * Gets the name of the <code>NaturalObject</code> given by the
     * <code>naturalObject</code> parameter.
     * 
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @return The object name <code>String</code>, empty if the file name is a valid object name
     */
    protected String getObjectName(INaturalObject naturalObject) {
    	if (!(naturalObject instanceof INaturalSource)) return "";
    	String filename = NaturalObject.getNameFromFile(naturalObject.getFile());
    	// The object name is stored only when the file name is not already a valid name for the
    	// object's type; otherwise load derives the name from the file. Non-source objects always
    	// store an empty name.
    	if(NaturalObject.checkName(naturalObject.getNaturalProject(), filename, naturalObject.getType())) return "";
    	return ((INaturalSource)naturalObject).getName();
    }
    
    /**
     * Gets the callees of the <code>NaturalBuilderObject</code> belonging to the
     * <code>NaturalObject</code> given by the <code>naturalObject</code> parameter.
     * A list of callees as string is build from all callees separated by character
     * ';', and the callee type delimited by ':'. The callee names are shortened by
     * referencing them to an index in the callee names, that are collected in a list.
     * 
     * 
     * @param naturalObject Natural Object <code>INaturalObject</code>
     * @return The callee list <code>String</code>
     */
    protected String getCallees(INaturalObject naturalObject) {
    	NaturalBuilderObject naturalBuilderObject = null;
    	try{naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);} catch(Exception ex) {};
    	if (naturalBuilderObject != null && naturalBuilderObject.getParserResult() != null) {
	    	NaturalObjectParserResultCallee[] callees = naturalBuilderObject.getParserResult().getCallees();
	    	if(callees.length == 0) return "";
	    	StringBuilder entries = new StringBuilder();
			for (NaturalObjectParserResultCallee callee : callees) {				
				String calleeName = callee.getName();
				// The names list is shared by all entries of one save, so a name called from many
				// objects is stored once and referenced by its position.
				int index = getNames().indexOf(calleeName);
				if(index < 0) {
					// Callee does not yet exists -> NEW
					index = getNames().size(); // the current index
					getNames().add(calleeName);
				}
		    	// Each callee becomes index:typeChar followed by ';'. For example, callees X, Y, X
		    	// on an empty names list give "0:c;1:c;0:c", where c is each callee's type
		    	// character.
		    	entries.append(Integer.valueOf(index).toString()+":"+callee.getType().getChar()+ELEMENTSEPARATOR);
			}
	    	// remove last separator
			if(entries.length() > 0) entries.setLength(entries.length()-1);
	    	return entries.toString();
    	}
    	else return "";
    }


    /**
     * Extracts a List with names from the NamesTable
     * 
     * @param data - <code>String</code> representing the data to be extracted
     * @return <code>List<String></code> representing the extracted data, empty, if the data is corrupted
     */
    protected List<String> extractNames(String data) {
		// The table must be strictly longer than its two markers, so "{N}{/N}" and any text
		// without both markers give an empty list. Every callee lookup in load then fails and is
		// skipped.
		if(data.startsWith(NAMESTABLE_START) && data.endsWith(NAMESTABLE_END) &&
		   data.length() > NAMESTABLE_START.length() + NAMESTABLE_END.length()) {
			List<String> names = new ArrayList<String>();
			// The markers are cut off before splitting, so "{N}A\tB{/N}" yields the list A, B,
			// with A at index 0.
			for(String name : NaturalStringHelper.xsplit(NaturalStringHelper.xsubstring(data, NAMESTABLE_START.length(), data.length()-NAMESTABLE_END.length()), SEPARATOR)) {
				names.add(name);
			}
			return names;
		}
		return new ArrayList<String>();
	}
    

    @Override
    boolean load(IProgressMonitor monitor, File cacheFile)
    {
        boolean result = true;
        
		// A missing cache file is not an error: nothing is loaded and true is returned.
		if(cacheFile == null || !cacheFile.exists()) return true;
		
		NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();
		INaturalProject naturalProject = naturalBuilderManager.getNaturalBuilder().getNaturalProject();
		INaturalProjectStructure projectStructure = naturalProject.getProjectStructure();

		NaturalBuilderProgress progress = naturalBuilderManager.getNaturalBuilder().getProgress();

		if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("load from cache"));

		ObjectInputStream objectInput = null;
		// The failed list is cleared first so that it only reports objects from this load.
		resetFailedNaturalObjectList();
        try {
            objectInput = new ObjectInputStream(new FileInputStream(cacheFile));
            // 1. skip the version from cachefile
            objectInput.readObject().toString();

            // 2. read all remaining lines; the NamesTable is written last by save
            List<String> entryLines = new ArrayList<String>();
            try {
            	while (true) entryLines.add(objectInput.readObject().toString());
            } catch (EOFException eof) {
            	// end of the cache file reached
            }
            String tempNamesTable = entryLines.isEmpty() ? "" : entryLines.remove(entryLines.size()-1);

            // extract the names table into List<String> names
            List<String> calleeNames = extractNames(tempNamesTable);
            int lineIndex = 0;
             
            // 3. collect the rest of the file data in new created NaturalObjects
	        while (!progress.checkCancel())
	        {
	        	// An entry has the form path=values;callees. properties[0] is the path relative to
	        	// the library root container, and makeFile needs it with a leading slash.
	        	if(lineIndex >= entryLines.size()) throw new EOFException();
	        	String[] properties = NaturalStringHelper.xsplit(entryLines.get(lineIndex++), PROPERTIESSEPARATOR);
	            IFile file = projectStructure.makeFile("/"+properties[0]);
                String[] elements = NaturalStringHelper.xsplit(properties[1], ELEMENTSEPARATOR);

                // elements[0] holds the comma-separated fields
                // object_name,flags,size,lines,long_name. Any field not present falls back to an
                // empty name, 0 or no long name.
                String[] values = NaturalStringHelper.xsplit(elements[0],VALUESEPARATOR);
                // read object name 
                String objectName = values.length > 0 ? values[0] : ""; // may be empty, 
                String libraryName = "";
	            
                if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("load object, library %s %s", objectName, libraryName));
	            
		        ENaturalObjectType type = ENaturalObjectType._NONE;
	            // A stored object name means the file name is not a valid object name. The library
	            // is then looked up from the parent folder of the file, and the type is taken from
	            // the file.
	            if(objectName.length() > 0) {
		            libraryName = naturalProject.getProjectStructure().findLibraryName(file.getLocation().removeLastSegments(1).toString());
					type = NaturalObject.getTypeFromFile(file);		            
	            }

	            INaturalObject naturalObject = null;
		        // create a new Naturalobject with the stored name only if a name and a libraryname has been found
				try {
		            // An object is created with the stored name only when a library was found and
		            // the type is a source type. Otherwise the name is taken from the file itself.
		            if(objectName.length() > 0 && libraryName.length() > 0 && type.isSrcType()) {
			        	naturalObject = naturalBuilderManager.addFile(file, NaturalObject.create(naturalProject, libraryName, objectName, type));
			        	((NaturalObject)naturalObject).setFileInternal(file);
			        	naturalObject.setFileName(file.getName());
		            } else
			        	naturalObject = naturalBuilderManager.addFile(file, NaturalObject.create(file));

				} catch (Exception e) {
					// A failed creation marks the entry as failed and continues with the next
					// entry. The overall result then becomes false.
					setFailedNaturalObject(naturalObject);
					result = false;
					continue; // create next objects
				}
		        
	        	try {
		        	NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                    
                    // read setting flags
		            int flags = values.length > 1 ? Integer.valueOf(values[1]).intValue() : 0;
		            if((flags & 0x01) != 0) naturalBuilderManager.getUploadManager().add(naturalObject);
		            if((flags & 0x02) != 0) naturalBuilderManager.getCatalogManager().add(naturalObject);	
		            if((flags & 0x04) != 0) naturalBuilderManager.getScratchManager().add(naturalObject);	
		            // 0x08 has two meanings: together with the excluded bit 0x10 it restores a
		            // stow command, otherwise a pending stow. This mirrors getFlagsInternal.
		            if((flags & 0x08) != 0) {
		            	if((flags & 0x10) != 0) naturalBuilderObject.setStowCommand(true); 
		            	else naturalBuilderObject.setStowRequired(true);
		            }
		            // An excluded object keeps the saved upload, catalog and scratch bits as commands
		            // instead of manager membership, as setExcluded moves them.
		            if((flags & 0x10) != 0) {
		            	naturalBuilderObject.setExcluded();
		            	naturalBuilderObject.setModifiedFlag((flags & 0x20) != 0);
		            }

		            // read size and count of lines
		            NaturalObjectParserResult parserResult = naturalBuilderObject.getParserResult();
		            // Size and line count are restored into the parser result. Missing fields
		            // become 0.
		            parserResult.setSourceSize(values.length > 2 ? Integer.valueOf(values[2]).intValue() : 0);
		            parserResult.setLineCount(values.length > 3 ? Integer.valueOf(values[3]).intValue() : 0);
		            
		            // setup longname
		            if(naturalObject instanceof INaturalSource) {
		            	((INaturalSource)naturalObject).setLongName(values.length > 4 && NaturalSource.checkLongName(naturalProject, values[4], naturalObject.getType()) ? values[4] : null);
		            	// put long name into cache
			            if(((INaturalSource)naturalObject).hasLongName()) naturalBuilderManager.addLongName(naturalObject, naturalBuilderManager.getObjectPath(naturalObject, false));
		            }
		            
		            // create a callees list with objects (the setter needs an array)
		            List<NaturalObjectParserResultCallee> callees = new ArrayList<NaturalObjectParserResultCallee>();
                    // The loop starts at 1 because elements[0] holds the value fields. A callee
                    // entry with an unknown index or malformed text is skipped on its own without
                    // failing the object.
                    for(int index=1; index < elements.length; index++) {
	                    try {
	                		String[] entries = NaturalStringHelper.xsplit(elements[index], ":");
	                		String calleeName = calleeNames.get(Integer.valueOf(entries[0]));
	    	            	ENaturalObjectType calleeType = ENaturalObjectType.getType(entries[1]);
		                    NaturalObjectParserResultCallee callee = new NaturalObjectParserResultCallee(calleeName, null, calleeType);
		                    callees.add(callee);
	                    } catch (Exception e) {
	                    	continue;
	                    }
                    }
                    // The callees of the parser result are replaced only when at least one entry
                    // could be restored.
                    if(callees.size() > 0)
	            		parserResult.setCallees(callees.toArray(new NaturalObjectParserResultCallee[0]));
                } catch (Exception e) {
					setFailedNaturalObject(naturalObject);
					result = false;
	            }
	        }
	        // loading was cancelled
	        return false;
        } catch (EOFException ex) {
            // end of the cache file reached
        } catch (Exception ex) {
            NaturalLog.logError(ex);
        } finally {

            if (objectInput != null) {
                try {
                	objectInput.close();
                } catch (IOException ex) {
                    NaturalLog.logError(ex);
                }
            }
        }
        
        // This is reached after the end of the file or after a logged error. A cancelled load
        // returns false before getting here.
        naturalBuilderManager.setRebuildFullDependencies(true);
        return result;
    }

    @Override
    boolean save(File cacheFile)
    {
        boolean result = true;

        NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();
        
        INaturalProjectStructure projectStructure = naturalBuilderManager.getNaturalBuilder().getNaturalProject().getProjectStructure();
        
        int numRootSegments = projectStructure.getLibraryRootContainer().getFullPath().segmentCount();
        if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("number of segments the root container consists of %d", numRootSegments));

        ObjectOutputStream objectOutput = null;
        // The failed list is cleared first so that it only reports objects from this save.
        resetFailedNaturalObjectList();
    	try {
            objectOutput = new ObjectOutputStream(new FileOutputStream(cacheFile));
            // 1. write the version of this file
            objectOutput.writeObject(CACHEFILE_VERSION);

            // 2. save contents of the project in a loop into the file 
            
            Collection<INaturalObject> naturalObjects = naturalBuilderManager.getNaturalObjectByFile().values();
            Iterator<INaturalObject> iterator = naturalObjects.iterator();
            if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("Iterate over the NaturalObjects in the collection"));

            StringBuilder entry = new StringBuilder(); // Used for the output of the data 
            while (iterator.hasNext())
            {
            	INaturalObject naturalObject = iterator.next();
                
            	try {
	                // One builder is reused for all entries, so it must be cleared before each
	                // one.
	                entry.setLength(0);
	                
	                // Removing the root container segments makes the path relative. For example,
	                // with a root container of one segment, /A/B/C.NSC becomes B/C.NSC.
	                entry.append(getFilePath(naturalObject, numRootSegments)); // write the filename
	
	                // Objects without a file are not written, since load can only recreate objects
	                // from a file path.
	                if(entry.length() == 0) continue; // excludes elements with empty filenames
	
	             // write the NaturalObject data of the current file
	                
	                entry.append(PROPERTIESSEPARATOR);
	                entry.append(getObjectName(naturalObject)+VALUESEPARATOR);
	                entry.append(getFlags(naturalObject)+VALUESEPARATOR);
	                entry.append(getSourceSize(naturalObject)+VALUESEPARATOR);
	                entry.append(getLineCount(naturalObject)+VALUESEPARATOR);
	                entry.append(getLongName(naturalObject)+ELEMENTSEPARATOR);
	                entry.append(getCallees(naturalObject));

	                // write an entry with the current file to the output stream
                	objectOutput.writeObject(entry.toString());
                	
            	} catch (Exception e) {
					setFailedNaturalObject(naturalObject);
					result = false;
				}
            }
            // The names table is written last because getCallees adds each new callee name to
            // getNames() while the entries are built, so the table is complete only after the
            // loop.
            if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("end of Iterate over the NaturalObjects in the collection"));

            // write the names table
            objectOutput.writeObject(getNamesTable());
            if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("names table to the file %s written", getNamesTable()));
            
            objectOutput.flush();
        } catch (Exception e) {
            NaturalLog.logError(e);
            result = false;
        } finally {
            if (objectOutput != null) {
	            try {
                	objectOutput.close();
                } catch (IOException ex) {
                    NaturalLog.logError(ex);
                }
            }
        }
        return result;
    }

    /**
     * Initializes a newly created <code>NaturalBuilderManagerCacheFile111</code>
     * object.
     *
     * @param naturalBuilderManager
     *            The <code>NaturalBuilderManager</code> of the project being built
     */
    NaturalBuilderManagerCacheFile111(NaturalBuilderManager naturalBuilderManager){
        super(naturalBuilderManager);
        if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE) NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("NaturalBuilderManagerCacheFile111"));
    }
}
