package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.INaturalBuilderCalleesByNameVisitor;
import com.zallador.naturalone.natural.common.builder.INaturalBuilderCalleesVisitor;
import com.zallador.naturalone.natural.common.builder.INaturalBuilderCallersVisitor;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.QualifiedName;

/**
 * The NaturalBuilderObject can be used to attach builder-internal information
 * to an INaturalObject. Use NaturalBuilderObject.getBuilderObject() to get the
 * NaturalBuilderObject attached to an INaturalObject.
 */
@SuppressWarnings({ "boxing" })
public class NaturalBuilderObject
{
	/**
	 * The object was in the upload manager when it was excluded.
	 */
	public static final int FLAGS_UPLOADCMD              = 0x00000001;
		
	/**
	 * The object was in the catalog manager when it was excluded.
	 */
	public static final int FLAGS_CATALOGCMD             = 0x00000002;
	
	/**
     * The object was in the scratch manager when it was excluded.
     */
	public static final int FLAGS_SCRATCHCMD             = 0x00000004;
	
	/**
     * The object required a stow when it was excluded.
     */
	public static final int FLAGS_STOWCMD                = 0x00000008;
	
	/** The object is actively excluded */
	public static final int FLAGS_EXCLUDED               = 0x00000010;
	
	/** FLAG_EXCLUDED only: Object modified while excluded */
	public static final int FLAGS_MODIFIED               = 0x00000020;
	
	/**
     * The source is going to be parsed.
     */
	public static final int FLAGS_PARSE                  = 0x00000040;
  	
	/** 
	 * Set while the object is in its initial processing.
     */
    public static final int FLAGS_INITIAL                = 0x00000100;
    
    /** 
	 * No scratch command shall be executed on recursive exclude or include.
	 */
	public static final int FLAGS_DONTSCRATCH            = 0x00000200;
    
    /**
     * The object needs to be stowed.
     */
    public static final int FLAGS_STOWREQUIRED           = 0x00000400;
    
	/**
     * This flag is raised if an object references subroutines.
     */
	public static final int FLAGS_REFERENCED_SUBROUTS    = 0x00000800;
	
	/** 
     * This flag is raised if an object has unknown references.
     */
    public static final int FLAGS_UNKNOWN_OBJECTS        = 0x00001000;
    
    /**
     * This flag is raised if an object has been added to the objects tree
     * while working with the tree.
     */
    public static final int FLAGS_OBJECT_ADDED           = 0x00002000;
		
	/** Private mode save flag */
	public static final int FLAGS_PRIVATEMODESAVED       = 0x00010000;
	
	/** Private mode catalog flag */
	public static final int FLAGS_PRIVATEMODECATALOGED   = 0x00020000;
	
	/** Private mode stow flag */
	public static final int FLAGS_PRIVATEMODESTOWED      = 0x00040000;
	
	/** Consolidate save flag */
	public static final int FLAGS_CONSOLIDATESAVED       = 0x00080000;
	
	/** Consolidate catalog flag */
	public static final int FLAGS_CONSOLIDATECATALOGED   = 0x00100000;
	
	/** Consolidate stow flag */
	public static final int FLAGS_CONSOLIDATESTOWED      = 0x00200000;
	
	public static final String NATURAL_BUILDER_OBJECT_ID = 
	        "com.zallador.naturalone.natural.common.naturalBuilderObject";   //$NON-NLS-1$
	
	// Key under which the builder object is stored as a property on its natural object. Each
	// natural object holds at most one builder object under this key.
	private static QualifiedName NATURALBUILDEROBJECTQUALIFIEDNAME = new QualifiedName(
	        NATURAL_BUILDER_OBJECT_ID, "NaturalBuilderObject");                //$NON-NLS-1$
	
	private INaturalObject 							 naturalObject        = null;
	// Callers, saved callers and callees are used as ordered sets: each key maps to itself, and
	// iteration follows first insertion. A null map means there are no entries, because every
	// remove method drops the map once it becomes empty.
	private LinkedHashMap<INaturalObject,INaturalObject> callers              = null;
	private LinkedHashMap<INaturalObject,INaturalObject> savedCallers          = null;
	private LinkedHashMap<INaturalObject,INaturalObject> callees              = null;
	private NaturalObjectParserResult                    parserResult         = null;
	// A new object starts in initial processing. Only resetInitial (through iterateCalleesByName)
	// or resetFlags clears this bit.
	private int                                          flags                = FLAGS_INITIAL;

	
	private NaturalBuilderObject(INaturalObject naturalObject)
	{
		this.naturalObject = naturalObject;
	}
	
	/**
     * Use this method reset the initial flag on the natural builder object.
     */
	private void resetInitial()
	{
	    // Only the initial bit changes. The exclusion and command flags keep their state.
	    flags &= ~NaturalBuilderObject.FLAGS_INITIAL;
	}
	
	/**
	 * Use this method to create a builder object on top of an natural object.
	 * 
	 * @param naturalObject The natural object to become a builder object.
	 * @return The new created builder object.
	 * @throws NaturalObjectException
	 */
	public static NaturalBuilderObject createBuilderObject(INaturalObject naturalObject) throws NaturalObjectException
	{
	    // With a security server the object is moved to the library with FUSER
        if (naturalObject.getNaturalProject().getConnectionProperties().isSecurityServer())
        {
            // This happens before the builder object is attached, so everything that later reads
            // the object's library through the builder sees the switched library.
            naturalObject.setNaturalLibrary(naturalObject.getNaturalLibrary().getLibraryWithFuser());
        }
        
		NaturalBuilderObject naturalBuilderObject = new NaturalBuilderObject(naturalObject);
		// Any builder object attached earlier is replaced. Its callers, callees, parser result and
		// flags are not carried over.
		naturalObject.setProperty(NATURALBUILDEROBJECTQUALIFIEDNAME, naturalBuilderObject);
		return naturalBuilderObject;
	}
	
	/**
	 * Use this method to unlink the builder object from a natural object.
	 * 
	 * @param naturalObject The natural object with the builder object.
	 */
	public static void unlinkBuilderObject(INaturalObject naturalObject) throws NaturalObjectException
	{
		if (NATURALBUILDEROBJECTQUALIFIEDNAME == null)
		{
			return;
		}
		
		// After this, getBuilderObject returns whatever getProperty yields for a key set to null.
		// The builder object's own caller and callee maps are left as they are.
		naturalObject.setProperty(NATURALBUILDEROBJECTQUALIFIEDNAME, null);
	}
	
	/**
	 * Use this method to get a (previously stored) builder object from an natural object.
	 * 
	 * @param naturalObject The natural object to get the builder object from.
	 * @return The builder object on top of the natural object.
	 * @throws NaturalObjectException
	 */
	public static NaturalBuilderObject getBuilderObject(INaturalObject naturalObject) throws NaturalObjectException
	{
		if (NATURALBUILDEROBJECTQUALIFIEDNAME == null) 
		{
			return null;
		}
		
		// The cast relies on only NaturalBuilderObject instances being stored under this key, as
		// createBuilderObject does.
		return (NaturalBuilderObject) naturalObject.getProperty(NATURALBUILDEROBJECTQUALIFIEDNAME);
	}
	
	/**
	 * Use this method to get the INaturalObject attached to the builder object.
	 * 
	 * @return the natural object
	 */
	public INaturalObject getNaturalObject()
	{
		return naturalObject;
	}
	
    /**
     * Checks if the natural builder object is initial processing. The initial
     * flag is reset by iterateCalleesByName.
     * 
     * @return True if initial processing;false otherwise.
     */
    public boolean isInitialProcessing()
    {
        return ((flags & FLAGS_INITIAL) != 0);
    }
    
	/**
	 * Use this method to add a caller to the list of callers which are using this object.
	 * 
	 * @param callerObject The caller object.
	 */
	public synchronized void addCaller(INaturalObject callerObject)
	{
		if (callers == null)
		{
			callers = new LinkedHashMap<INaturalObject,INaturalObject>();
		}
		
		// The map instance itself is the lock, so the lookup and the put below happen as one step
		// for that map.
		synchronized(callers)
		{
			// Adding an object that is already present is ignored, and its original position in
			// the order is kept.
			if (callers.get(callerObject) != null)
			{
				return;
			}
			
			callers.put(callerObject, callerObject);
		}
	}
	
	/**
	 * Use this method to remove a caller from the list of callers.
	 * 
	 * @param callerObject The caller object to remove.
	 */
	public synchronized void removeCaller(INaturalObject callerObject)
	{
		if (callers == null)
		{
			return;
		}
		
		synchronized(callers)
		{
			callers.remove(callerObject);
			if (callers.size() == 0)
			{
				// The empty map is dropped so that the null checks elsewhere treat it as having no
				// callers.
				callers = null;
			}
		}
	}
	
	/**
	 * Use to remove all callers.
	 */
	public synchronized void removeCallers()
	{
		if (callers == null)
		{
			return;
		}
		
		synchronized(callers)
		{
			callers.clear();
			callers = null;
		}
	}
	
    /**
     * Set parser object from parser result. 
     * 
     * @param parserResult The natural object parser result.
     */
    public void setParserResult(NaturalObjectParserResult parserResult)
    {
        this.parserResult = parserResult;
    }
    
    /**
     * Gets the parser result object from parser.
     * 
     * @return the parser result
     */
    public NaturalObjectParserResult getParserResult()
    {
        // Calling this creates an empty result when none is set, so parserResult is never null
        // afterwards. Code that must tell "no result yet" apart checks the field directly instead
        // of calling this method.
        if (parserResult == null)
        {
            parserResult = new NaturalObjectParserResult();
        }
        
        return parserResult;
    }
	
    /**
     * Use this function to save all current registered callers of the 
     * natural builder object till they can be restored.
     * 
     * @see NaturalBuilderObject#getSavedCallers()
     */
	public void saveCallers()
	{
		if (savedCallers == null)
		{
			savedCallers = new LinkedHashMap<INaturalObject,INaturalObject>();
		}
		
		synchronized(savedCallers)
		{
			// The clear acts on the old saved map. When there are no callers, savedCallers stays
			// an empty, non-null map, and getSavedCallers then returns an empty array.
			savedCallers.clear();
			
			if (callers == null || callers.size() == 0)
			{
				return;
			}
			
			// A shallow clone: later adds or removes on callers do not change the saved set, but
			// both maps share the same INaturalObject instances.
			savedCallers = (LinkedHashMap<INaturalObject,INaturalObject>) callers.clone();
		}
	}
	
	/**
	 * Use this method to remove a saved caller from the list of saved callers.
	 * 
	 * @param callerObject The caller object to remove.
	 */
	public void removeSavedCaller(INaturalObject callerObject)
	{
		if (savedCallers == null)
		{
			return;
		}
		
		synchronized(savedCallers)
		{
			savedCallers.remove(callerObject);
			if (savedCallers.size() == 0)
			{
				savedCallers = null;
			}
		}
	}
	
	/**
	 * Use this method to remove all saved callers.
	 */
	public void removeSavedCallers()
	{
		if (savedCallers == null)
		{
			return;
		}
		
		synchronized(savedCallers)
		{
			savedCallers.clear();
			savedCallers = null;
		}
	}
	
	/**
	 * Use this method to add an INaturalObject to the list of callees.
	 * 
	 * @param calleeObject The callee object to add.
	 */
	public synchronized void addCallee(INaturalObject calleeObject)
	{
		if (callees == null)
		{
			callees = new LinkedHashMap<INaturalObject,INaturalObject>();
		}
		
		synchronized(callees)
		{
			if (callees.get(calleeObject) != null)
			{
				return;
			}
			
			callees.put(calleeObject, calleeObject);
		}
	}
	
	/**
	 * Use this method to remove an INaturalObject from the list of callees.
	 * 
	 * @param calleeObject The callee object to remove.
	 */
	public synchronized void removeCallee(INaturalObject calleeObject)
	{
		if (callees == null)
		{
			return;
		}
		
		synchronized(callees)
		{
			callees.remove(calleeObject);
			if (callees.size() == 0)
			{
				callees = null;
			}
		}
	}
	
	/**
	 * Use this method to remove all callees in the callees list.
	 */
	public synchronized void removeCallees()
	{
		if (callees == null)
		{
			return;
		}
		
		synchronized(callees)
		{
			callees.clear();
			callees = null;
		}
	}
	
	/**
	 * Use this method to get an array of the registered callers.
	 * 
	 * @return Array of registered callers.
	 */
	public synchronized INaturalObject[] getCallers()
	{
		if (callers == null)
		{
			return new INaturalObject[0];
		}
		
		synchronized(callers)
		{
			// The returned array is a snapshot, so changing it or the map afterwards does not
			// affect the other.
			return callers.keySet().toArray(new INaturalObject[callers.size()]);
		}
	}
	
    /**
     * Use this method to get an array of the registered, previously saved callers.
     * 
     * @return Array of saved callers.
     * 
     * @see NaturalBuilderObject#saveCallers()
     */
    public INaturalObject[] getSavedCallers()
    {
        if (savedCallers == null)
        {
            return new INaturalObject[0];
        }
        
        synchronized(savedCallers)
        {
            return savedCallers.keySet().toArray(new INaturalObject[savedCallers.size()]);
        }
    }
	
	/**
	 * Use this method to get an array of the registered callees.
	 * 
	 * @return Array of registered callees.
	 */
	public synchronized INaturalObject[] getCallees()
	{
		if (callees == null)
		{
			return new INaturalObject[0];
		}
		
		synchronized(callees)
		{
			return callees.keySet().toArray(new INaturalObject[callees.size()]);
		}
	}

    /**
     * Sets DoNotScratch flag, on exclude precisely.
     * 
     * Please set this flag only if you are working on explicit exclusion /
     * inclusion preferably set it immediate before and unset it directly after
     * 
     * @param dontScratchFlag
     */
    public void setDontScratchFlag(boolean dontScratchFlag)
    {
        if (dontScratchFlag)
            this.flags |= FLAGS_DONTSCRATCH;
        else
            this.flags &= ~FLAGS_DONTSCRATCH;
    }
   
    /**
     * Checks for DontScratch flag, on exclude precisely.
     * 
     * Please set this flag only if you are working on explicit exclusion /
     * inclusion preferably set it immediate before and unset it directly after
     * 
     * @return True if no scratch command shall be executed on recursive exclude
     *         or include;false otherwise.
     */
    public boolean isDontScratchFlag()
    {
        return (flags & FLAGS_DONTSCRATCH) != 0;
    }

    /**
     * Sets the stow required flag.
     * 
     * @param stowRequiredFlag
     */
    public void setStowRequired(boolean stowRequiredFlag)
    {
        if (stowRequiredFlag)
            this.flags |= FLAGS_STOWREQUIRED;
        else
            this.flags &= ~FLAGS_STOWREQUIRED;
    }

    /**
     * Checks for stow required flag.
     * 
     * @return True if the stow required flag is set;false otherwise.
     */
    public boolean isStowRequired()
    {
        return (flags & FLAGS_STOWREQUIRED) != 0;
    }

    
	/**
	 * Sets the excluded flag to the state specified by state. Resetting it
	 * also clears the modified flag and the saved command flags.
	 * 
	 * @param state State of the excluded flag.
	 */
	public void setExcludedFlag(boolean state)
	{
		if (state)
		{
			flags |= FLAGS_EXCLUDED;
		}
		else
		{
			// Clearing exclusion also drops the modified flag and the four remembered command
			// flags. Setting it touches only the excluded bit.
			flags &= ~(FLAGS_UPLOADCMD|FLAGS_CATALOGCMD|FLAGS_SCRATCHCMD|FLAGS_STOWCMD|FLAGS_EXCLUDED|FLAGS_MODIFIED);
		}
	}
	
    /**
     * Checks for Excluded flag.
     * 
     * @return True if the excluded flag is set;false otherwise.
     */
    public boolean isExcludedFlag()
    {
        return (flags & FLAGS_EXCLUDED) != 0;
    }
	
	/**
	 * Sets the modified flag to the state specified by state.
	 * 
	 * @param state State of the modified flag.
	 */
	public void setModifiedFlag(boolean state)
	{
		if (state)
		{
			flags |= FLAGS_MODIFIED;
		}
		else
		{
			flags &= ~FLAGS_MODIFIED;
		}
	}
	
    /**
     * Checks for modified flag.
     * 
     * @return True if the modified flag is set;false otherwise.
     */
	public boolean isModifiedFlag()
	{
		return (flags & FLAGS_MODIFIED) != 0;
	}
	
	/**
	 * Sets the upload command flag to the state specified by state.
	 * 
	 * @param state State of the upload command flag.
	 */
	public void setUploadCommand(boolean state)
	{
		if (state)
		{
			flags |= FLAGS_UPLOADCMD;
		}
		else
		{
			flags &= ~FLAGS_UPLOADCMD;
		}
	}
	
	/**
     * Checks if the upload command flag is set.
     * 
     * @return True if the upload command flag is set;false otherwise.
     */
	public boolean isUploadCommand()
	{
		return ((flags & FLAGS_UPLOADCMD) != 0);
	}
	
	/**
	 * Sets the catalog command flag to the state specified by state.
	 * 
	 * @param state State of the catalog command flag.
	 */
	public void setCatalogCommand(boolean state)
	{
		if (state)
		{
			flags |= FLAGS_CATALOGCMD;
		}
		else
		{
			flags &= ~FLAGS_CATALOGCMD;
		}
	}
	
    /**
     * Checks if the catalog command flag is set.
     * 
     * @return True if the catalog command flag is set;false otherwise.
     */
    public boolean isCatalogCommand()
	{
		return ((flags & FLAGS_CATALOGCMD) != 0);
	}
    
    /**
     * Sets the stow command flag to the state specified by state.
     * 
     * @param state State of the stow command flag.
     */
    public void setStowCommand(boolean state)
    {
        if (state)
        {
            flags |= FLAGS_STOWCMD;
        }
        else
        {
            flags &= ~FLAGS_STOWCMD;
        }
    }
    
    /**
     * Checks if the stow command flag is set.
     * 
     * @return True if the stow command flag is set;false otherwise.
     */
    public boolean isStowCommand()
    {
        return ((flags & FLAGS_STOWCMD) != 0);
    }
	
	/**
     * Sets the scratch command flag to the state specified by state.
     * 
     * @param state State of the scratch command flag.
     */
	public void setScratchCommand(boolean state)
	{
		if (state)
		{
			flags |= FLAGS_SCRATCHCMD;
		}
		else
		{
			flags &= ~FLAGS_SCRATCHCMD;
		}
	}
	
    /**
     * Checks if the scratch command flag is set.
     * 
     * @return True if scratch command flag is set;false otherwise.
     */
	public boolean isScratchCommand()
	{
		return ((flags & FLAGS_SCRATCHCMD) != 0);
	}
	
    /**
     * Sets the referenced subroutines flag to the state specified by the state
     * parameter.
     * 
     * @param state State of the referenced subroutines flag.
     */
    public void setReferencedSubroutines(boolean state)
    {
        if (state)
        {
            flags |= FLAGS_REFERENCED_SUBROUTS;
        }
        else
        {
            flags &= ~FLAGS_REFERENCED_SUBROUTS;
        }
    }
	
	/**
     * Checks if this object has referenced subroutines.
     * 
     * @return True if this object has referenced subroutines;
     *         false otherwise.
     */
	public boolean hasReferencedSubroutines()
	{
		return (flags & FLAGS_REFERENCED_SUBROUTS) != 0;
	}
	
    /**
     * Sets the unknown objects flag to the state specified by the state
     * parameter.
     * 
     * @param state State of the unknown objects flag.
     */
    public void setUnknownObjects(boolean state)
    {
        if (state)
        {
            flags |= FLAGS_UNKNOWN_OBJECTS;
        }
        else
        {
            flags &= ~FLAGS_UNKNOWN_OBJECTS;
        }
    }
	
	/**
     * Checks if this object has references on unknown object. This flag will
     * be set, if one or more referenced objects couldn't be identified.
     * 
     * @return True if this object has references on unknown object;false
     *         otherwise.
     */
	public boolean hasUnknownObjects()
	{
		return (flags & FLAGS_UNKNOWN_OBJECTS) != 0;
	}
	
    /**
     * Sets the object added flag state specified by the state parameter.
     * 
      * @param state State of the object added flag.
     */
    public void setObjectAdded(boolean state)
    {
        if (state)
        {
            flags |= FLAGS_OBJECT_ADDED;
        }
        else
        {
            flags &= ~FLAGS_OBJECT_ADDED;
        }
    }
	
	/**
     * Checks if this object has been added to the Natural build tree while
     * working with the tree.
     * 
     * @return True if this object has been added to the Natural build tree while
     *         working with the tree;false otherwise.
     */
	public boolean hasObjectBeenAdded()
	{
		return (flags & FLAGS_OBJECT_ADDED) != 0;
	}
	
	/**
	 * Gets the flags.
	 * 
	 * @return The flags
	 */
	public int getFlags()
	{
		return flags;
	}
	
	/**
	 * Reset all flags.
	 */
	public void resetFlags()
	{
		// This clears every bit, including initial and excluded, without adding the object back to
		// or removing it from any manager.
		flags = 0;
	}
	
	/**
	 * Use this method to get a string which represents the concatenated
	 * string for several attributes of the tree object.
	 * 
	 * @return The string which represents the concatenated string for 
	 * several attributes of the tree object.<br>
	 * ATTENTION:
	 * @return '#' attached - object units without callees<br>
	 * or
	 * @return '#' attached - object units followed by callees representing the
	 *                      full object tree<br>
	 */
	public String objectToString()
	{
		// The result has the form library|name|typeChar#longName#callees. For example, library
		// LIB, name NAME and type char X with no parser result give "LIB|NAME|X##".
		StringBuffer buffer = new StringBuffer(512);
		String longName = ""; //$NON-NLS-1$
		
		if (naturalObject instanceof INaturalSource)
		{
		    // The long name is kept so it can be put back below. It is cleared so that the name
		    // and type parts are read with no long name set.
		    longName = ((INaturalSource)naturalObject).getLongName();
		    
		    try
		    {
	            ((INaturalSource)naturalObject).setLongName(null);
		    }
		    catch (NaturalObjectException e)
		    {
		    }
		}
		
		String name = naturalObject.getName();
        
        if (naturalObject.getType() == ENaturalObjectType.RESOURCE)
        {
            // For resources, the file name is used instead of the object name.
            name = naturalObject.getFileName();
        }
		
        buffer.append(   naturalObject.getNaturalLibrary().getName()
                      + "|" //$NON-NLS-1$
                      + name
                      + "|" //$NON-NLS-1$
                      + naturalObject.getType().getChar());
		
		if (naturalObject instanceof INaturalSource)
        {
            try
            {
                ((INaturalSource)naturalObject).setLongName(longName);
            }
            catch (NaturalObjectException e)
            {
            }
        }
        
		buffer.append('#');
        
		// The field is tested instead of calling getParserResult, so that building the string
		// never creates a parser result.
		if (parserResult != null)
		{
		    // A null long name in the parser result is written as an empty segment, so both '#'
		    // separators are always present.
		    buffer.append(getParserResult().getLongName().getName() == null ? "" : getParserResult().getLongName().getName()); //$NON-NLS-1$
		}
		
		buffer.append('#');
		
		if (parserResult != null)
		{
		    buffer.append(getParserResult().calleesToString());
		}
        
		String result = buffer.toString();
		buffer.setLength(0);
		
		return result;
	}

	/**
	 * Use this method to iterate the callers. Thereby an INaturalBuilderCallersVisitor
	 * object will be called.
	 * 
	 * @param callersVisitor The natural builder callers visitor to use.
	 * @return true The iterator has finished his work.<br>
	 * @return false The iterator has stopped its work because it stopped.<br> 
	 */
	public boolean iterateCallers(INaturalBuilderCallersVisitor callersVisitor)
	{
		return iterateCallers(callersVisitor, false);
	}
	
    /**
     * Use this method to iterate the callers (if sorted true, then we get the
     * callers in sorted order). Thereby an INaturalBuilderCallersVisitor object
     * will be called.
     * 
     * @param callersVisitor The natural builder callers visitor to use.
     * @param sorted The visiting in a sorted order?
     * @return true The iterator has finished his work.
     *         false The iterator has stopped its work because it stopped.
     */
	public boolean iterateCallers(INaturalBuilderCallersVisitor callersVisitor, boolean sorted)
	{
		try
		{
		    if (callers == null)
            {
                return true;
            }
            
            List<INaturalObject> _callers = null;
            
            synchronized (callers)
            {
                // The callers are copied under the lock and visited outside it. Visitors may then
                // add or remove callers without holding the lock, and such changes are not seen
                // during this pass.
                INaturalObject[] callersArray = callers.keySet().toArray(new INaturalObject[0]);
                _callers = Arrays.asList(callersArray);
            }
            
            if (sorted)
                Collections.sort(_callers);

		    Iterator<INaturalObject> iterator = _callers.iterator();
		    
		    while (iterator.hasNext())
		    {
		        INaturalObject caller = iterator.next();
		        
		        // A visitor returns false to stop. The remaining callers are then skipped, and
		        // false reaches the caller.
		        if (!callersVisitor.visit(naturalObject, caller))
                {
                    return false;
                }
		    }
		    
            return true;
		}
		catch(Exception e)
		{
			// Any exception, including one thrown by the visitor, is logged, and the method then
			// reports true as if iteration had finished.
			NaturalLog.logError(e);
		}
		
		return true;
	}
	
	/**
	 * Use this method to iterate the callees. Thereby an INaturalBuilderCalleesVisitor
	 * object will be called.
	 * 
	 * @param calleesVisitor The natural builder callees visitor to use.
	 * @return true The iterator has finished his work.<br>
	 * @return false The iterator has stopped its work because it stopped.<br> 
	 */
	public boolean iterateCallees(INaturalBuilderCalleesVisitor calleesVisitor)
	{
        return iterateCallees(calleesVisitor, false);
	}
	
	 /**
     * Use this method to iterate the callees (if sorted true, then we get the
     * callees in sorted order). Thereby an INaturalBuilderCalleesVisitor object
     * will be called.
     * 
     * @param calleesVisitor The natural builder callees visitor to use.
     * @param sorted The visiting in a sorted order?
     * @return true The iterator has finished his work.
     *         false The iterator has stopped its work because it stopped.
     */
    public boolean iterateCallees(INaturalBuilderCalleesVisitor calleesVisitor, boolean sorted)
    {
        try
        {
            if (callees == null)
            {
                return true;
            }
            
            List<INaturalObject> _callees = null;
            
            synchronized (callees)
            {
                // As with callers, the callees are copied under the lock and visited outside it,
                // so changes made during visiting are not seen by this pass.
                INaturalObject[] calleesArray = callees.keySet().toArray(new INaturalObject[0]);
                _callees = Arrays.asList(calleesArray);
            }
            
            if (sorted)
                Collections.sort(_callees);

            Iterator<INaturalObject> iterator = _callees.iterator();
            
            while (iterator.hasNext())
            {
                INaturalObject callee = iterator.next();
                
                if (!calleesVisitor.visit(naturalObject, callee))
                {
                    return false;
                }            
            }
            
            return true;
        }
        catch(Exception e)
        {
            // Exceptions are logged, and the method returns true, so a failing visitor cannot be
            // told apart from a completed pass.
            NaturalLog.logError(e);
        }
        
        return true;
    }
	
	/**
	 * This handles the user exclusion of the natural object.
	 */
	public void setExcluded()
	{
		// Each manager the object is in is left below, and that membership is recorded in a
		// command flag so that resetExcluded can restore it.
		setExcludedFlag(true);
		
		INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());
		
		if (builder.getNaturalBuilderManager().getUploadManager().contains(naturalObject))
		{
			setUploadCommand(true);
			builder.getNaturalBuilderManager().getUploadManager().remove(naturalObject);
		}
		
		if (builder.getNaturalBuilderManager().getCatalogManager().contains(naturalObject))
		{
			setCatalogCommand(true);
			builder.getNaturalBuilderManager().getCatalogManager().remove(naturalObject);
			
			// A pending stow is carried over as the stow command only when the object was in the
			// catalog manager. Otherwise the stow required flag stays set.
			if (isStowRequired())
			{
			    setStowCommand(true);
			    setStowRequired(false);
			}
		}
		
		if (builder.getNaturalBuilderManager().getScratchManager().contains(naturalObject))
		{
			setScratchCommand(true);
			builder.getNaturalBuilderManager().getScratchManager().remove(naturalObject);
		}
	}
	
	/**
	 * This handles the user inclusion of the natural object.
	 */
	public void resetExcluded()
	{
		INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());
		
		// The command flags recorded by setExcluded decide which managers get the object back.
		if (isUploadCommand())
		{
			builder.getNaturalBuilderManager().getUploadManager().add(naturalObject);
		}
		
		if (isCatalogCommand())
		{
			builder.getNaturalBuilderManager().getCatalogManager().add(naturalObject);
			// The stow required flag is restored only together with the catalog command, which
			// matches how setExcluded saved it.
			setStowRequired(isStowCommand());
		}
		
		if (isScratchCommand())
		{
			builder.getNaturalBuilderManager().getScratchManager().add(naturalObject);
		}
		
		// This must come after the command flags are read, because clearing exclusion also clears
		// those flags and the modified flag.
		setExcludedFlag(false);
	}
	
    /**
     * Use this method to iterate the callees of the parser result. Thereby an
     * INaturalBuilderCalleesByNameVisitor object will be called. The initial
     * flag is reset afterwards.
     * 
     * @param calleesVisitor The natural builder callees visitor to use.
     * @return false if the visitor stopped the iteration;true otherwise.
     */
    public boolean iterateCalleesByName(INaturalBuilderCalleesByNameVisitor calleesVisitor)
    {
        // Every exit path, including an exception, clears the initial flag, so isInitialProcessing
        // is false after the first call.
        try
        {
            // The field is tested directly so that an object without a parser result does not get
            // an empty one created here.
            if (parserResult == null)
            {
                resetInitial();
                return true;
            }
            
            NaturalObjectParserResultCallee[] callees = getParserResult().getCallees();
            
            if (callees.length == 0)
            {
                resetInitial();
                return true;
            }
            
            for (NaturalObjectParserResultCallee callee : callees)
            {
                // A visitor returning false stops the iteration, and the remaining parsed callees
                // are skipped.
                if (!calleesVisitor.visit(naturalObject, callee))
                {
                    resetInitial();
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            NaturalLog.logError(e);
        }   
        
        resetInitial();
        return true;
    }
    
    /**
     * Restores the parser result callee list from the already populated natural object callees. If the parser result object has an
     * initialized callees list or the natural object callees list is empty, then the method will be ignored.
     */
    public void restoreParserResultCalleesFromNaturalObjectCallees()
    {
        // The null test comes first, because getParserResult would otherwise create a result.
        // Parsed callees that already exist are never overwritten.
        if (parserResult == null || getParserResult().isCalleeListInitialized() || getCallees().length == 0)
        {
            return;
        }
        
        List<NaturalObjectParserResultCallee> parserResultCallees = new ArrayList<NaturalObjectParserResultCallee>();
        
        for (INaturalObject callee : getCallees())
        {
            ENaturalObjectType type = callee.getType();
            // Types that report a long name must be INaturalSource instances, or this cast fails.
            // For all other types the plain object name is used.
            String name = type.hasLongName() ? ((INaturalSource) callee).getLongName() : callee.getName();
            
            // Only the name and type can be rebuilt from a natural object, so the second value is
            // left null.
            parserResultCallees.add(new NaturalObjectParserResultCallee(name, null, type));
        }
        
        getParserResult().setCallees(parserResultCallees.toArray(new NaturalObjectParserResultCallee[0]));
    }
}
