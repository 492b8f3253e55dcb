package com.zallador.naturalone.natural.databrowser.model.ddm;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A DataBrowser DDM data model.
 * 
 */
public class DDMObject implements IContent
{
    DDMHeader header;
    ArrayList<DDMField> toplevelfields;
    HashMap<String, DDMField> map;
    DDMField[] allfields;
    
    /**
     * Constructor
     * 
     * @param ddm The source of the ddm object
     * @throws DDMParseException
     */
    public DDMObject(INaturalSource ddm) throws DDMParseException
    {
        this(ddm, false);
    }
    
    /**
     * Constructor
     * 
     * @param ddm The source of the ddm object
     * @param useMaxNumberOfOccurrences whether to apply the Predict occurrence information
     * @throws DDMParseException
     */
    public DDMObject(INaturalSource ddm, boolean useMaxNumberOfOccurrences) throws DDMParseException
    {
	// Failures while querying Predict are only printed, and DDMParseException still propagates.
	// If the source cannot be read, a DDMParseException is thrown instead of returning an
	// object without header and fields.
	try
        {
            String[] source = ddm.getSourceLines();
            this.initialize(source);
            
            if (useMaxNumberOfOccurrences)
            {
                // Predict data is applied after initialize because it is attached to the fields
                // already parsed into allfields.
                PredictFile predictFile = new PredictFile(ddm);
                setupPredictOccurrences(predictFile);
            }
        }
        catch (NaturalObjectException e)
        {
            e.printStackTrace();
            failIfUninitialized(e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            failIfUninitialized(e);
        }
        catch (PalResultException e)
        {
            e.printStackTrace();
            failIfUninitialized(e);
        }
        catch (ConnectionException e)
        {
            e.printStackTrace();
            failIfUninitialized(e);
        } 
    }

    /**
     * Constructor
     * 
     * @param source
     *            The ddm
     * @throws DDMParseException
     */
    public DDMObject(String[] source) throws DDMParseException
    {
	this.initialize(source);
    }
    
    private void failIfUninitialized(Exception e) throws DDMParseException
    {
        if (this.map == null)
        {
            throw new DDMParseException(e.toString());
        }
    }

    /**
     * Setup the occurrence fields for each Adabas field using max occurrence 
     * information from Predict.
     * 
     * @param predictFile occurrence map for file
     */
    private void setupPredictOccurrences(PredictFile predictFile)
    {
        // Only Adabas fields receive occurrences; names unknown to Predict pass null.
        for (DDMField field : allfields)
        {
            if (field instanceof AdabasDDMField)
            {
                AdabasDDMField adabasField = (AdabasDDMField) field;
                String name = adabasField.getName();
                String[] occs = predictFile.getOccurrences(name);
                adabasField.setPredictOccurrences(occs);
            }
        }
        
    }

    /**
     * Builds a tree structure from the given fields
     * 
     * @param fields
     * @throws DDMParseException
     */
    private void createFieldStructure(DDMField[] fields) throws DDMParseException
    {
        // Fields arrive in source order with their levels. A deeper level always nests under the
        // previous field, however many levels deeper it is. Example with levels A1, B2, C3, D2,
        // E1: B goes under A, C under B, D walks back up to A, and E is top level.
        this.toplevelfields = new ArrayList<DDMField>();
        int level = 1;
        DDMField parent = null;
        DDMField lastfield = null;

        for (DDMField f : fields)
        {
            if (f.getLevel() == 1)
            {
                parent = null;
                lastfield = f;
                this.toplevelfields.add(lastfield);
                level = 1;
            }
            else
            {
                if (level == f.getLevel())
                {
                    // lastfield is predecessor
                    lastfield = f;
                    parent.addChild(lastfield);

                }
                else if (level > f.getLevel())
                {
                    // step back to parent until we find a new candidate for the parent
                    int ownlevel = f.getLevel();

                    if (parent == null)
                    {
                        // only level1 fields have no parent but this field is not level 1
                        throw new DDMParseException(Messages.DDMObject_DDMCorrupt1 + f.getName()
                            + Messages.DDMObject_DDMCorrupt2 + f.getLevel());
                    }

                    int parentlevel = parent.getLevel();

                    // Walks up until the parent is exactly one level above the new field.
                    while ((parent != null) && (ownlevel != (parentlevel + 1)))
                    {
                        parent = parent.getParent();
                        parentlevel = parent.getLevel();
                    }

                    lastfield = f;
                    parent.addChild(lastfield);
                    level = f.getLevel();
                }
                else
                {
                    // lastfield is parent
                    parent = lastfield;
                    lastfield = f;
                    parent.addChild(lastfield);
                    level = f.getLevel();
                }
            }
        }
    }

    /**
     * Generates the structure for fast access to all fields
     * 
     * @param fields
     *            The List of all fields in this DDM
     */
    private void createMapping(DDMField[] fields)
    {
        this.map = new HashMap<String, DDMField>();

        for (DDMField f : fields)
        {
            // A later field with the same name replaces an earlier one in the lookup.
            map.put(f.getName(), f);
        }
    }

    /**
     * All fields of this DDM.
     * 
     * @return a copy of the fields in original order
     */
    public DDMField[] getAllFields()
    {
	return allfields == null ? null : allfields.clone();
    }
    
    /**
     * Returns all top level children (fields) belonging to this object.
     * 
     * @return list of all children to this object
     */
    @Override
    public DDMField[] getChildren()
    {
        return this.toplevelfields.toArray(new DDMField[0]);
    }

    /**
     * Searches the DDM structure for a field with the given name.
     * 
     * @param name
     *            The name of the field to be retrieved
     * @return The field with the given name
     */
    public DDMField getField(String name)
    {
        // Returns null for an unknown name.
        return this.map.get(name);
    }

    /**
     * Return the DDM header.
     * 
     * @return the DDM header.
     */
    public DDMHeader getHeader()
    {
        return this.header;
    }

    /**
     * Returns whether there are children available by looking whether the toplevelfields array list is empty.
     * 
     * @return Flag whether this object has children or not
     */
    @Override
    public boolean hasChildren()
    {
        return !this.toplevelfields.isEmpty();
    }

    private void initialize(String[] source) throws DDMParseException
    {
        this.header = DDMParser.parseHeader(source);
        this.allfields = DDMParser.parseDDM(source);
        this.createFieldStructure( this.allfields);
        this.createMapping( this.allfields);
    }

    /**
     * Returns the default DDM field.
     * 
     * @return the default DDM field.
     */
    public DDMField getDefaultField()
    {
	// Returns the first field in source order that is not a group and, for SQL DDMs, not an
	// indicator. Returns null when none qualifies.
	for (DDMField field : allfields)
	{
	    if (field.canBeUsedForReport())
	    {
		if (field instanceof SQLDDMField)
		{
		    if (((SQLDDMField)field).isIndicator()==false)
		    {
			return field;
		    }
		}
		else
		{
		    return field;
		}
	    }    
	}	
	return null;
    }
    
    /**
     * Returns the default field as string.
     * 
     * @return the default field as string.
     */
    public String getDefaultFieldString()
    {
	String defaultfield = null;
	{
	    // Adabas DDMs never get a default field string; the result is then null.
	    if (this.getHeader().getType().equals(DDMParser.typeadabas)==false)
	    {
		DDMField defaultDDMField = this.getDefaultField();
		if (defaultDDMField != null)
		{
		    defaultfield = defaultDDMField.getName();
		    // One index per occurrence level: level 1 gives NAME(1), and level 2 or more gives
		    // NAME(1,1).
		    if (defaultDDMField.getOccurenceLevel() > 0)
		    {
			if (defaultDDMField.getOccurenceLevel() > 1)
			{
			    defaultfield += "(1,1)";
			}
			else
			{
			    defaultfield += "(1)";
			}
		    }
		}		    
	    }
	}
	return defaultfield;
    }
    
}
