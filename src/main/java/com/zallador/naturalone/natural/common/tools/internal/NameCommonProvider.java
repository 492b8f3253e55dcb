/*
 * Collects name lists from a Natural library. Each INaturalSource object goes either into the DDM
 * lists (long name and name) or into the object lists (file name and name), and any other object
 * is skipped. A DDM's long name comes from its source, or, if the source has none, from parsing
 * the DDM source lines.
 */
package com.zallador.naturalone.natural.common.tools.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NameProvider;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;

import java.util.ArrayList;

/**
 * This class is the extension of the NameProvider
 * 
 */
public class NameCommonProvider extends NameProvider
{

	public NameCommonProvider(String name)
	{
		super(name);

	}

	/**
	 * Collects the DDM and object names of the given library.
	 * @param library 
	 * 
	 */
	public NameCommonProvider(INaturalLibrary library)
    {
	    // With a null library, nothing is set here.
	    if (library != null)
	    {
		    setLibrary(library.getName());
		    setDdmLongNames(new ArrayList<String>());
		    setDdmNames(new ArrayList<String>());
		    setObjectFileNames(new ArrayList<String>());
		    setObjectNames(new ArrayList<String>());
		    
            INaturalObject[] objects = library.getNaturalObjects();
            for (INaturalObject object : objects)
            {
    			if (object instanceof INaturalSource)
    			{
    				if (object.getType().isDDMType())
    				{
    					// The long name may be null and is still added, so the DDM long-name list
    					// and the DDM name list stay aligned index for index.
    					String longName = getDDMLongName(object);
    					getDdmLongNames().add(longName);
    					getDdmNames().add(((INaturalSource) object).getName());
    				}
    				else
    				{
	    				String fileName = ((INaturalSource) object).getFileName();
	    				// A null file name falls back to the object name, which keeps the two
	    				// object lists the same length.
	    				getObjectFileNames().add(fileName != null ? fileName : ((INaturalSource) object).getName());
	    				getObjectNames().add(((INaturalSource) object).getName());
    			    }
    		    }
    	    }
	    }
    }

	public String getDDMLongName(INaturalObject naturalObject)
	{
		String ddmLongName = null;
		if (naturalObject.getType().isDDMType())
		{
			ddmLongName = ((INaturalSource) naturalObject).getLongName();
			// The DDM is parsed from its source lines only when the source has no long name; any
			// exception from parsing leaves the result null.
			if (ddmLongName == null)
			{
				try
				{
				    DDM ddm = DDMSourceManager.sourceToModel(((INaturalSource) naturalObject).getSourceLines(), false);
				    Header header = ddm.getHeader();
					ddmLongName = header.getName();
				}
				catch (Exception dummyException)
				{
					// do nothing
				}
			}
		}
		return ddmLongName;
	}
	
}
