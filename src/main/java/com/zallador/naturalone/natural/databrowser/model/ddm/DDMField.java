package com.zallador.naturalone.natural.databrowser.model.ddm;

import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.RequestHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A field with type information.
 * 
 */
public abstract class DDMField implements IAdaptable, IContent
{
    /** AttributeName: Field type. */
    public static final String Type = "Type";
    /** AttributeName: Field level. */
    public static final String Level = "Level";
    /** AttributeName: Field name. */
    public static final String Name = "Name";
    /** AttributeName: Field format. */
    public static final String Format = "Format";
    /** AttributeName: Field length. */
    public static final String Length = "Length";
    /** AttributeName: Field remark. */
    public static final String Remark = "Remark";
    /** Key */
    public static final String Descriptor = "Descriptor";
    /** Edit Mask */
    public static final String EM = "Editmask"; //$NON-NLS-1$
    /** Header */
    public static final String HD = "Header"; //$NON-NLS-1$

    /**
     * Array of all field attribute names.
     */
    public static final String[] attributes =
        { Name, Type, Level, Format, Length, Remark, Descriptor, EM, HD };

    /**
     * Transient, so tree links are not serialized. parent also takes part in equals and hashCode.
     */
    private transient DDMField parent;
    private transient ArrayList<DDMField> children;

    /**
     * The array holding the field data. Use getters to access data of interest.
     */
    protected Hashtable<String, String> data = new Hashtable<String, String>();

    /**
     * Construct
     * 
     */
    protected DDMField()
    {
        children = new ArrayList<DDMField>();
    }

    /**
     * Adds the given field as child and makes this field its parent.
     * 
     * @param child
     *            The new child
     */
    public void addChild(DDMField child)
    {
        // The child is not removed from a previous parent's list; only its parent pointer is
        // replaced.
        children.add(child);
        child.setParent(this);
    }

    /**
     * Checks whether this field is a valid descriptor.
     * 
     * @return descriptor flag.
     */
    public boolean canBeDescriptor()
    {
        // A descriptor attribute that is missing or empty both mean the field cannot be a
        // descriptor.
        boolean result = getAttribute(Descriptor) != null;
        result = result && (getAttribute(Descriptor).equals("") == false); //$NON-NLS-1$
        return result;
    }

    /**
     * Checks whether this field can be used for simple reports.
     * 
     * @return report flag.
     */
    public boolean canBeUsedForReport()
    {
        return !isGroup();
    }

    /**
     * No adapters are offered; every request yields null.
     */
    @Override
    public Object getAdapter(Class adapter)
    {
        return null;
    }

    /**
     * Returns all children (recursively) of this field, including the children of children.
     * 
     * @return all children.
     */
    public DDMField[] getAllChildren()
    {
        // Depth-first pre-order: each child precedes its own descendants. A with children B
        // (holding C) and D gives B, C, D.
        ArrayList<DDMField> list = new ArrayList<DDMField>();
        for (DDMField child : this.getChildren())
        {
            list.add(child);
            for (DDMField f : child.getAllChildren())
            {
                list.add(f);
            }
        }
        return list.toArray(new DDMField[0]);
    }

    /**
     * Returns the attribute specified by the given parameter.
     * 
     * @param name
     *            The name of the attribute to be accessed.
     * @return The String representation of the attribute.
     */
    public String getAttribute(String name)
    {
        // Returns null for an attribute that was never set; a null name throws
        // NullPointerException.
        return data.get(name);
    }

    /**
     * Return all children of this field.
     * 
     * @return children of this field.
     */
    @Override
    public DDMField[] getChildren()
    {
        // Returns a new array, so callers cannot change the child list through it.
        return children.toArray(new DDMField[0]);
    }

    /**
     * Return the descriptor flag.
     * 
     * @return descriptor flag.
     */
    public String getDescriptor()
    {
        return getAttribute(Descriptor);
    }

    /**
     * Return the names of all fields of a supported ddm.
     * 
     * @return all fields of a ddm.
     */
    public abstract String[] getFieldNames();

    /**
     * Return the format of this field.
     * 
     * @return field format.
     */
    public String getFormat()
    {
        return getAttribute(Format);
    }

    /**
     * Returns an array of the keys in this hashtable.
     * 
     * @return an array of the keys in this hashtable.
     */
    public String[] getKeys()
    {
        // Key order follows the Hashtable enumeration, not the order of the attributes array.
        String[] result = new String[data.size()];

        int counter = 0;
        Enumeration<String> e = data.keys();
        while (e.hasMoreElements())
        {
            result[counter] = e.nextElement();
            counter++;
        }

        return result;
    }

    /**
     * Return the field length.
     * 
     * @return the fields length.
     */
    public String getLength()
    {
        return getAttribute(Length);
    }

    /**
     * Returns the level as number of this field in the data model a field belongs to.
     * 
     * @return The level of this field as number.
     */
    public int getLevel()
    {
        // Throws NumberFormatException when Level is missing or not an integer.
        return Integer.valueOf(this.getAttribute(Level));
    }

    /**
     * Return the full qualified name of this field.
     * 
     * @return the fully qualified name of this field.
     */
    public String getName()
    {
        return getAttribute(Name);
    }

    /**
     * The level of this field concerning the occurrence level. This is very often the number of levels, this field is contained within, except
     * for example with MUs level 2 (the MU group) or some PEs level 2 (the PE group)
     * 
     * @return The occurrence level.
     */
    public int getOccurenceLevel()
    {
        // Counts the multiple-value fields on the path from the root down to and including this
        // one. A multiple field nested below another multiple field yields 2.
        int level = 0;

        if (parent != null)
        {
            level = parent.getOccurenceLevel();
        }

        if (this.isMultible())
        {
            level++;
        }

        return level;
    }

    /**
     * Return the parent of this field.
     * 
     * @return parent of this field.
     */
    public DDMField getParent()
    {
        return parent;
    }

    /**
     * Return the type of this field.
     * 
     * @return field type.
     */
    public String getType()
    {
        return getAttribute(Type);
    }

    /**
     * @return Returns true if the object contains children.
     */
    @Override
    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    /**
     * Check whether this field contains fields of itself.
     * 
     * @return Group flag
     */
    public abstract boolean isGroup();

    /**
     * Check whether this field belongs to an ancestor multible.
     * 
     * @return Multible flag
     */
    public boolean isMemberOfMultibleGroup()
    {
        // Root, so we don't have to look further, not within a multi
        if (parent == null)
        {
            return false;
        }

        // MU Group or PE Group(only if ancestor type is "M" or "P", its own type can be "G"):
        // This is a member of a MU, but not the MU group itself
        if (parent.isMultible())
        {
            return true;
        }

        // Only ancestors are checked, never the field itself, so a multiple field with no multiple
        // ancestors returns false.
        return parent.isMemberOfMultibleGroup();
    }

    /**
     * Check whether this field contains multiple values.
     * 
     * @return Multiple flag
     */
    public abstract boolean isMultible();

    /**
     * Set this fields parent to the given field.
     * 
     * @param parent
     *            The new parent of this field.
     */
    public void setParent(DDMField parent)
    {
        this.parent = parent;
    }

    /**
     * Generates the format required for Natural RequestDocuments.
     * 
     * @param usingem
     *            use edit mask.
     * @return The request field in the required binary format.
     */
    public byte[] toRequestField(boolean usingem)
    {
        // Record layout: values are separated by byte 2 and the record ends with byte 1. The name
        // and three occurrence flags come first, then format and length.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try
        {
            buffer.write(this.data.get(Name).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);

            if (!"P".equals(this.data.get(Type)) && !"M".equals(this.data.get(Type)))
            {
                buffer.write("0".getBytes()); //$NON-NLS-1$
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
                buffer.write("0".getBytes()); //$NON-NLS-1$
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
                buffer.write("0".getBytes()); //$NON-NLS-1$
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
            }
            else
            {
                buffer.write("1".getBytes()); //$NON-NLS-1$
                buffer.write(RequestHeader.COLUMN_SEPARATOR);

                if ((Integer.valueOf(this.data.get(Level)) != 2)
                    && ((Integer.valueOf(this.data.get(Level)) != 2) || (!"P".equals(this.data.get(Type)) && !"M".equals(this.data.get(Type)))))
                {
                    buffer.write("0".getBytes()); //$NON-NLS-1$
                    buffer.write(RequestHeader.COLUMN_SEPARATOR);
                    buffer.write("0".getBytes()); //$NON-NLS-1$
                    buffer.write(RequestHeader.COLUMN_SEPARATOR);
                }
                else
                {
                    buffer.write("1".getBytes()); //$NON-NLS-1$
                    buffer.write(RequestHeader.COLUMN_SEPARATOR);

                    if (Integer.valueOf(this.data.get(Level)) == 2)
                    {
                        buffer.write("1".getBytes()); //$NON-NLS-1$
                        buffer.write(RequestHeader.COLUMN_SEPARATOR);
                    }
                    else
                    {
                        buffer.write("0".getBytes()); //$NON-NLS-1$
                        buffer.write(RequestHeader.COLUMN_SEPARATOR);
                    }
                }
            }

            // Length is followed by a separator only when an edit mask slot is written, so usingem
            // changes the number of values in the record.
            buffer.write(this.data.get(Format).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(this.data.get(Length).getBytes());
            // With usingem the mask slot is always present, and it is empty when the field has no
            // edit mask.
            if (usingem)
            {
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
                String em = this.getAttribute(EM);
                if (em != null)
                {
                    buffer.write(em.getBytes());
                }
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
            }
            buffer.write(RequestHeader.ROW_SEPARATOR);
        }
        catch (IOException e)
        {
            // On a write failure the trace is printed and the bytes written so far are returned.
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    /**
     * Like the single-argument form, but the caller supplies the three occurrence values. An array
     * that is null or not of length 3 becomes three "0" values, and null entries are written as
     * "0". Example: name AA, occurrence {"2","0","0"}, format A, length 20, no mask gives AA 2 0 0
     * A 20, with byte 2 between values and byte 1 at the end.
     */
    public byte[] toRequestField(boolean usingem, String[] occurrence)
    {
        if ((occurrence == null) || (occurrence.length != 3))
        {
            occurrence = new String[]
                { "0", "0", "0" };
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try
        {
            buffer.write(this.data.get(Name).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[0] == null ? "0".getBytes() : occurrence[0].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[1] == null ? "0".getBytes() : occurrence[1].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[2] == null ? "0".getBytes() : occurrence[2].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);

            buffer.write(this.data.get(Format).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(this.data.get(Length).getBytes());
            if (usingem)
            {
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
                String em = this.getAttribute(EM);
                if (em != null)
                {
                    buffer.write(em.getBytes());
                }
                buffer.write(RequestHeader.COLUMN_SEPARATOR);
            }
            buffer.write(RequestHeader.ROW_SEPARATOR);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    /**
     * Record order: name, the first column of each occurrence row, format, length, edit mask slot,
     * then the second column of each row. emtype must not be null.
     */
    public byte[] toRequestField(String[][] occurrence, String emtype, String userdefinedem, String clientCodePage)
    {
        // Rows beyond the third are dropped, and missing rows are padded with {"0","0"}. An array
        // of exactly three rows is used as given, so its rows must not be null.
        if ((occurrence == null) || (occurrence.length != 3))
        {
            String[][] occurrencetmp = new String[3][2];
            for (int i = 0; i < 3; i++)
            {
                if ((occurrence != null) && (i < occurrence.length))
                {
                    occurrencetmp[i] = occurrence[i];
                }
                else
                {
                    occurrencetmp[i] = new String[]
                        { "0", "0" };
                }
            }
            occurrence = occurrencetmp;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try
        {
            // Only the name uses the client code page; every other value uses the platform default
            // charset. An unknown code page name throws UnsupportedEncodingException, which is
            // caught below and leaves the result empty.
            if (clientCodePage != null)
	    {
		buffer.write(this.data.get(Name).getBytes(clientCodePage));
	    }
	    else
	    {
		buffer.write(this.data.get(Name).getBytes());
	    }
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[0][0] == null ? "0".getBytes() : occurrence[0][0].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[1][0] == null ? "0".getBytes() : occurrence[1][0].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[2][0] == null ? "0".getBytes() : occurrence[2][0].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);

            buffer.write(this.data.get(Format).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(this.data.get(Length).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            // The mask slot and its separator are always written. For "None", or when no mask
            // applies, the slot is empty.
            if (emtype.equals("None") == false)
            {
                // "User or DDM defined" prefers the user mask and falls back to the field's own
                // mask only when userdefinedem is null.
                if (((emtype.equals("User defined")) || (emtype.equals("User or DDM defined")))
                    && (userdefinedem != null))
                {
                    buffer.write(userdefinedem.getBytes());
                }
                if ((emtype.equals("DDM defined"))
                    || ((emtype.equals("User or DDM defined")) && (userdefinedem == null)))
                {
                    if (this.getAttribute(EM) != null)
                    {
                        buffer.write(this.getAttribute(EM).getBytes());
                    }
                }
            }
            buffer.write(RequestHeader.COLUMN_SEPARATOR);

            buffer.write(occurrence[0][1] == null ? "0".getBytes() : occurrence[0][1].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[1][1] == null ? "0".getBytes() : occurrence[1][1].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[2][1] == null ? "0".getBytes() : occurrence[2][1].getBytes());
            // Unlike the other forms, this record ends after the last occurrence value rather than
            // after the mask.
            buffer.write(RequestHeader.ROW_SEPARATOR);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    /**
     * @return EM attribute
     */
    public String getEM()
    {
        return this.getAttribute(EM);
    }

    /**
     * @return Header attribute
     */
    public String getHD()
    {
        return this.getAttribute(HD);
    }

    @Override
    public String toString()
    {
        // Calls getLevel, so a field without a numeric Level attribute cannot be printed.
        String o =
            "Field " + getName() + " f:" + getFormat() + " lvl:" + getLevel() + " occlvl:"
                + getOccurenceLevel();
        return o;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Children are excluded. Hash and equality depend on the attribute table and, recursively,
        // on the whole parent chain.
        result = (31 * result) + ((data == null) ? 0 : data.hashCode());
        result = (31 * result) + ((parent == null) ? 0 : parent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final DDMField other = (DDMField) obj;
        if (data == null)
        {
            if (other.data != null)
            {
                return false;
            }
        }
        else if (!data.equals(other.data))
        {
            return false;
        }
        // Parents are compared with equals, so two fields match only if their ancestor chains
        // carry equal attributes at every level.
        if (parent == null)
        {
            if (other.parent != null)
            {
                return false;
            }
        }
        else if (!parent.equals(other.parent))
        {
            return false;
        }
        return true;
    }

    /**
     * The valid ranges for this field contained within possible multis
     */
    public String[][] getValidRanges()
    {
        // Holds one entry per multiple field on the path from the root, outermost first. With
        // default ranges, a multiple field under another gives {{"1","65534"},{"1","65534"}}. A
        // field with no multiple ancestors gives an empty array.
        return getRanges(new String[][] {});
    }
    
    /**
     * The valid ranges for this field contained within possible multis
     * 
     * @param parentRanges the ranges of the parent
     */
    private String[][] getRanges(String[][] parentRanges)
    {
	String[][] ranges = new String[][] {};
	if (parent != null)
	{
	    ranges = parent.getRanges(parentRanges);
	}
	
	// Appended after the parent's entries, so the order follows nesting depth.
	if (isMultible())
	{
	    String[][] ranges1 = ranges;
	    ranges = new String[ranges.length + 1][2];

	    System.arraycopy(ranges1, 0, ranges, 0, ranges1.length);

	    ranges[ranges1.length] = getArrayRange();
	}
	
	return ranges;
    }
    
    /**
     * Return the array range for this field
     */
    protected String[] getArrayRange()
    {
	// Subclasses can override this to give a multiple field its own range.
	return getDefaultRange();
    }
    
    /**
     * Return the default array range
     */
    public static String[] getDefaultRange()
    {
	// Returns a new array on each call, so callers may modify the result.
	return new String[]{"1", "65534"};	
    }
}
