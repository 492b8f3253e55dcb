/*
 * Represents a Natural error-message object whose language is taken from digits 1 and 2 of its
 * name. The object can hold source text in memory, fill it from its workspace file, save it back,
 * or upload it over a project connection. The static validate overloads check the project,
 * library, name or file before an object is built. checkName defines the name format that
 * validateName enforces and that setNameInternal relies on when it parses the language. The source
 * field acts as a cache: getSource and upload fill it lazily, and releaseSource drops it.
 */
package com.zallador.naturalone.natural.common.object;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.NaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public class NaturalErrorMessageImpl extends NaturalObject implements INaturalErrorMessage, IAdaptable
{

    protected NaturalErrorMessageImpl(INaturalProject naturalProject,
				      String libraryName, 
				      int databaseId,
				      int fileNumber,
				      String name)
    {
	super(naturalProject,
	      libraryName,
	      databaseId,
	      fileNumber,
	      name,
	      ENaturalObjectType.ERROR);
	
	// Setting the name here also derives the language. The project-only constructor skips this
	// step, so its language stays _NONE.
	setNameInternal(name);
    }

    protected NaturalErrorMessageImpl(INaturalProject naturalProject,
				      INaturalLibrary naturalLibrary,
				      String name)
    {
	super(naturalProject,
	      naturalLibrary,
	      name,
	      ENaturalObjectType.ERROR);
	
	setNameInternal(name);
    }

    protected NaturalErrorMessageImpl(INaturalProject naturalProject,
    				      String name)
    {
	super(naturalProject,
	      name,
	      ENaturalObjectType.ERROR);
	
	setNameInternal(name);
    }
    
    protected NaturalErrorMessageImpl(INaturalProject naturalProject)
    {
	super(naturalProject);
    }

    protected NaturalErrorMessageImpl(IFile file)
    {

		super(file);
		
		// Takes the language code from the two characters after the first one in the file name. If
		// those characters are not digits, Integer.valueOf throws.
		setLanguage(ENaturalLanguage.findLanguage(Integer.valueOf(getName().substring(1,3)).intValue()));
		
    }
    
    protected void setLanguage(ENaturalLanguage language)
    {
        this.language = language; 
    }
    

    /**
     * Throws if checkName rejects the name, including when the name is null.
     */
    protected static void validateName (String name)
    throws NaturalObjectException
    {
		
		if (!checkName(name))
		{
			
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER,
							 NaturalObjectException.KIND_ERROR,
							 "Specified name '" + name + "' is invalid"); 
			
		}
					  
    }

	/**
	 * Accepts only types for which isResType is true, and then runs the superclass checks as well.
	 */
	protected static void validateType(ENaturalObjectType type)
	throws NaturalObjectException
	{
	
		//Check type is resource type.
		if (!type.isResType())
		{
			
		    throw new NaturalObjectException(NaturalObjectException.ERROR_CANNOTCREATEOBJECT,
						     NaturalObjectException.KIND_ERROR,
						     "cannot create NaturalErrorMessage instances with specified object type '"+type.getDesc()+"'");
			
		}
		
		//Validate type using superclass method.
		NaturalObject.validateType(type);
		
	}
	
    /**
     * After the superclass file checks, the type derived from the file must be an error type. The
     * file must also not sit directly in a folder that NaturalLibrary treats as a SRC or RES
     * folder.
     */
    protected static void validateFile(IFile file)
    throws NaturalObjectException, NaturalLibraryException
    {
    	
		//Validate file using superclass method.
		NaturalObject.validateFile(file);
		
		//Check file extension indicates error; also check that file's parent folder is not a .SRC or .RES folder.
		ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);
		IFolder parent = null;
		if (file.getParent() instanceof IFolder)
			parent = (IFolder)file.getParent();
		if (!type.isErrType() ||
			(parent != null && 
					(NaturalLibrary.isSRCFolder(parent) || 
					 NaturalLibrary.isRESFolder(parent))))
			
			throw new NaturalObjectException(NaturalObjectException.ERROR_CANNOTCREATEOBJECT,
							 NaturalObjectException.KIND_ERROR,
							 "specified file cannot be used to create an INaturalErrorMessage instance");
    	
    }

    /**
     * Checks the library first, so naturalLibrary is known to be valid before its name, database
     * id and file number are read. Those values then go to the general validate with type ERROR.
     */
    public static void validate (INaturalProject naturalProject,
   	     			 INaturalLibrary naturalLibrary,
   	     			 String name)
	throws NaturalObjectException, NaturalLibraryException
	{
    	
		validateNaturalLibrary(naturalLibrary);
    
		validate(naturalProject,
			 naturalLibrary.getName(),
			 naturalLibrary.getDatabaseID(),
			 naturalLibrary.getFileNumber(),
				 name,
				 ENaturalObjectType.ERROR);
    	
	}

	/**
	 * Checks run in a fixed order, project, then library coordinates, then name, and the first
	 * failure throws.
	 */
	public static void validate (INaturalProject naturalProject,
		     	 		     String libraryName, 
		     	 		     int    databaseID, 
		     	 		     int    fileNumber, 
		     	 		     String name)
    throws NaturalObjectException, NaturalLibraryException
    {
    	
    	validateNaturalProject(naturalProject);
    	
    	NaturalLibrary.validate(naturalProject, libraryName, databaseID, fileNumber);
    	
    	validateName(name);
    	
    }
    
    public static void validate (INaturalProject naturalProject,
				 		 		 String name)
	throws NaturalObjectException
	{
    	
		validateNaturalProject(naturalProject);
    	
		validateName(name);
    	
	}
    
    public static void validate(IFile file)
    throws NaturalObjectException, NaturalLibraryException
    {
    	
    	validateFile(file);
    	
    }
    
    /**
     * A name is accepted only if it starts with "N", ends with "APMSL", has digits at positions 1
     * and 2, and those two digits form a known language code. For example, "N01APMSL" yields
     * substring "01", which becomes 1 and is passed to findLanguage, and the name is rejected if
     * the result is _NONE.
     */
    public static boolean checkName (String name)
    {

    	if (name == null) return false;
    	
		if (!name.startsWith    ("N"    )) return false;	        	
		if (!name.endsWith    ("APMSL")) return false;
			
		if (!Character.isDigit  (name.charAt(1))) return false;
		if (!Character.isDigit  (name.charAt(2))) return false;
	    		
	    try
	    {
	    	
			if (ENaturalLanguage.findLanguage(Integer.valueOf(name.substring(1,3)).intValue()) != ENaturalLanguage._NONE)
			    return true;
			else
			    return false;
			
		}
	    catch (Exception e)
		{
	    	// Any exception, for example from the language lookup, is treated as an invalid name.
	    	return false;
		}
		
    }
    
    
    
    /**
     * Returns this object when asked for INaturalErrorMessage. Every other adapter request goes to
     * NaturalObject.
     */
    public Object getAdapter(Class adapter)
    {

	try
	{
	    
	    if      (INaturalErrorMessage.class.equals(adapter)) return this;
	    
	}
	catch (ClassCastException e)
	{
	    
	}
	
	return super.getAdapter(adapter);
	
    }

    /**
     * Unlike setNameInternal, this validates the name first, so an invalid name throws and leaves
     * the current name and language unchanged.
     */
    public void setName(String name)
    throws NaturalObjectException 
    {
	validateName(name);
	
	setNameInternal(name);
    }

    /**
     * Also recomputes the language from characters 1 and 2 of the name. The caller must ensure
     * those are digits, or Integer.valueOf throws.
     */
    public void setNameInternal(String name)
    {
	
	super.setNameInternal(name);
	
	setLanguage(ENaturalLanguage.findLanguage(Integer.valueOf(name.substring(1,3)).intValue()));
	
    }
    
    public ENaturalLanguage getLanguage ()
    {
        return language;
    }

    /**
     * Both null and empty source trigger a load through obtainSource, so an empty string is never
     * returned from the cache without another attempt.
     */
    public String getSource()
    throws NaturalObjectException, IOException, PalResultException, ConnectionException
    {
		if ((source == null) || (source.length() == 0))
		{
		    obtainSource(EDirection.EITHER);
		}
		
		return source;
    }

    public void setSource(String source)
    {
		this.source = source;
    }

    /**
     * True for an empty string too, whereas isEmpty treats empty and null alike.
     */
    public boolean sourceAvailable()
    {
    	return source != null;
    }

	public boolean isEmpty()
	{
		return source == null || source.length() == 0;
	}

	public String[] getSourceLines()
    throws NaturalObjectException, IOException, PalResultException, ConnectionException
    {
    	return getSourceLinesFromSource(getSource());
    }
    
    /**
     * A null array clears the source; otherwise the lines are joined back into one string.
     */
    public void setSourceLines(String[] sourceLines)
    {
    	
		if (sourceLines == null)
		{
		    
		    setSource(null);
		    
		}
		else
		{
		    
		    setSource(getSourceFromSourceLines(sourceLines));
		    
		}
		
    }
    
    public void releaseSource()
    {   
		source = null;
    }
    
    /**
     * Copies the language and any loaded source onto the superclass clone. Any exception is
     * logged: the result is null if super.clone failed, or a partly filled copy if a later step
     * failed.
     */
    public INaturalErrorMessage clone()
    {
	
		INaturalErrorMessage naturalErrorMessage = null;
		
		try
		{
		    
		    naturalErrorMessage = (INaturalErrorMessage)super.clone();
		    ((NaturalErrorMessage)naturalErrorMessage).setLanguage(getLanguage());
		    
		    if (source != null) naturalErrorMessage.setSource(source);
		    
		}
		catch (Exception e)
		{
		
		    NaturalLog.logError(e);
		    
		}
		
		return naturalErrorMessage;
		
    }
    
    /**
     * Drops the current source first, so a failed read leaves the source null. Each line gets the
     * platform line separator, which normalises line endings and adds a trailing separator;
     * "A\r\nB" read on a system using "\n" becomes "A\nB\n".
     */
    public boolean read()
    throws NaturalObjectException, IOException
    {
		
		String separator = System.getProperty("line.separator");

		if (source != null) 
		    releaseSource();

		IFile file = getFile();
		if (file == null) return false;

		StringBuilder contents = new StringBuilder();
	
		BufferedReader reader = null;
		
		try
		{
			
		    String line = null;
		    
	        // A CoreException from getContents or getCharset is swallowed. It leaves reader null,
	        // and the method then returns false.
	        reader = new BufferedReader(new InputStreamReader(file.getContents(), file.getCharset()));
		    while ((line = reader.readLine()) != null)
		    {
				contents.append(line + separator);
		    }
		    
		}
		catch (CoreException e)
		{
		
		}
		finally
		{
		    if (reader != null) reader.close();
		}
	
		if (reader == null) return false;
		
		setSource(contents.toString());
		contents.setLength(0);
	
		return true;
		
    }

    /**
     * Overwrites by default and passes a null path, so the location is left to NaturalObject.save.
     */
    public boolean save()
    throws NaturalObjectException, IOException, CoreException
    {
        return save(true);
    }
    
    public boolean save(boolean overwrite)
    throws NaturalObjectException, IOException, CoreException
    {
        return save(null, overwrite);
    }
    	
    /**
     * Requires loaded source and a library with a non-empty name, and throws otherwise. The source
     * is written as UTF-8 bytes.
     */
    public boolean save(IPath path, boolean overwrite)
    throws NaturalObjectException, IOException, CoreException
    {
    	
    	if (source == null)
    	
	    	throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER,
					     NaturalObjectException.KIND_ERROR,
					     "The object's source must not be null");

    	else if ((getNaturalLibrary() == null) || (getNaturalLibrary().getName() == null) || (getNaturalLibrary().getName().length() == 0))
    		
    		throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER,
					     	 				NaturalObjectException.KIND_ERROR,
					     	 				"The object's library must not be null");
    	
    	else
    	{

			super.save(path, 
		    		   source.getBytes("UTF-8"), 
		    		   overwrite);
	
			return true;
    	
    	}
    	
    }
	
    /**
     * Checks are ordered: type, then unknown status, then project excludes, then connection. An
     * unknown object returns false instead of throwing.
     */
    public boolean upload(INaturalProjectConnection connection)
    throws NaturalObjectException, NaturalProjectException, IOException, PalResultException, ConnectionException
    {
	
		if (!getType().isSrcType() &&
		    !getType().isErrType() &&
		    !getType().isResType())
		    
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER,
							 				 NaturalObjectException.KIND_ERROR,
							 				 "The object to upload must either be a source, an error message or a resource");
		
		else if (isUnknown())
			
		    return false;
	
		else if (getNaturalProject().getProjectExcludes().isExcluded(this))

			throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING,
					 						 NaturalObjectException.KIND_ERROR,
					 						 "The object is excluded from processing in Natural environment");
	
		else if (connection == null)
	
		    throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER,
						     				 NaturalObjectException.KIND_ERROR,
						     				 "Specified server access must not be null");
		else if (!connection.isConnected())
		
		    throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED,
						     				 NaturalObjectException.KIND_ERROR,
						     				 "Specified server is not connected");
		
		else
		{
	
		    // obtainSource reports whether it loaded the source during this call. Only in that
		    // case is the source released afterwards, so source that was already cached stays in
		    // memory.
		    boolean sourceObtained = obtainSource(EDirection.READ);
		    
		    if (!sourceAvailable()) return false;
		    
		    boolean success = connection.upload(this, getSourceLinesFromSource(getSource()));
		    
		    if (sourceObtained) releaseSource();
		    
		    return success;
		    
		}
		
    }

	/**
	 * Lazily filled source text. It is null when not loaded or after releaseSource.
	 */
	private String  source = null;
    /**
     * Stays _NONE until a name is set or the file constructor runs.
     */
    private ENaturalLanguage language = ENaturalLanguage._NONE;

}
