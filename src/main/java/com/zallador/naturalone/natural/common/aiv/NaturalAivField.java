/*
 * Holds one field's description: its name, format, digits before and after the decimal point,
 * dynamic and Xarray flags, up to three array dimensions and an optional data value. It can be
 * built from the debug symbol of an IAiv, from text such as name(format
 * length.decimals/bounds);Dynamic;Xarray, or from plain values. Most constructors assign
 * everything through parserAivField. The string constructor instead uses setters and stops early
 * on malformed text, so unread parts keep the field defaults. toString writes the parts in the
 * order the string constructor reads them, toStringLength and toStringIndex give only the length
 * or the bounds, and sameAiv compares two fields.
 */
package com.zallador.naturalone.natural.common.aiv;

import com.zallador.naturalone.natural.common.server.external.IAiv;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.ArrayDimensionFactory;
import com.zallador.naturalone.natural.parser.internal.IAivField;

public class NaturalAivField implements IAivField
{
	/**
	 * Marker words that toString appends after AIV_SEPARATOR. The string constructor finds them
	 * anywhere in the text after the bounds, and toStringLength returns AIV_DYNAMIC for unsized A,
	 * U or B formats.
	 */
	private static String AIV_DYNAMIC = "Dynamic"; //$NON-NLS-1$
	private static String AIV_XARRAY = "Xarray"; //$NON-NLS-1$

	/**
	 * Only written, never checked: the string parser looks for the marker words without looking
	 * for this separator.
	 */
	private static String AIV_SEPARATOR = ";"; //$NON-NLS-1$
	
	// Name of the field.
	private String name = "+A"; //$NON-NLS-1$
	
	// Format of the field.
	private EFormat format = EFormat.ALPHA;
	
	// Length of the field (digits before the decimal point).
	private long length = 0;
	
	// Length after the decimal point.
	private int lengthAfterDC = 0;
	
	// Dynamic flag.
	private boolean dynamic = false;
	
	// XArray flag.
	private boolean xArray = false;
	
	// Number and boundaries of dimensions.
	private IArrayDimensionDefinition arrayDimensionDefinition = null; 
	
	// The values of the aiv field (optional)
	private Object data = null;
	
	public NaturalAivField(IAiv aiv)
	{
		// Initialize the NaturalAivField from an IAiv object.
		IPalTypeDbgSyt dbgSyt = aiv.getSyt();
		int precision = dbgSyt.getPrecision();
		// The symbol's length includes the decimal digits, so a total of 9 with precision 2 gives
		// length 7 and lengthAfterDC 2.
		int length = dbgSyt.getLength() - precision;
		EFormat aivFormat = getEFormatFromOptFormat(dbgSyt.getFormat());
		// For these formats the length is zeroed, so toString prints no length for them.
		if (aivFormat == EFormat.CONTROL || aivFormat == EFormat.DATE || aivFormat == EFormat.TIME || aivFormat == EFormat.LOGICAL)
		{
			length = 0;
		}
		int dimension = 0;
		IArrayDimensionDefinition arrayDimension = null;
		// One slot per dimension, at most three; they stay false unless the symbol is an Xarray.
		boolean[] lowerBoundXarray = {false, false, false};
    boolean[] upperBoundXarray = {false, false, false};
		IPalIndices palIndices = dbgSyt.getIndices();
	  if (palIndices != null)
	  {
	  	dimension = palIndices.getNumberDimensions();
	  }
	  // With no indices or zero dimensions, arrayDimensionDefinition stays null and the field is
	  // treated as a scalar everywhere else.
	  if (dimension > 0)
	  {
	  	if (dbgSyt.isXarray())
			{
     	  // Each dimension uses two bits, lower bound first: dimension 1 uses 0x1 and 0x2,
     	  // dimension 2 uses 0x4 and 0x8, dimension 3 uses 0x10 and 0x20. For example, flags 0x0A
     	  // mark the upper bounds of dimensions 1 and 2 as variable.
     	  int indFlags = palIndices.getFlags();
     	  lowerBoundXarray[0] = (indFlags & 0x0001) == 0x0001;
     	  lowerBoundXarray[1] = (indFlags & 0x0004) == 0x0004;
     	  lowerBoundXarray[2] = (indFlags & 0x0010) == 0x0010;
  			upperBoundXarray[0] = (indFlags & 0x0002) == 0x0002;
     	  upperBoundXarray[1] = (indFlags & 0x0008) == 0x0008;
     	  upperBoundXarray[2] = (indFlags & 0x0020) == 0x0020;
			}
	  	arrayDimension = ArrayDimensionFactory.create(dimension, palIndices.getLower(), palIndices.getUpper(), lowerBoundXarray, upperBoundXarray);
	  }
	  String[] aivData = aiv.getValues();
	  // The values are discarded, so a field built here always has null data.
	  aivData = null; // The values are not used.
		parserAivField(dbgSyt.getName(), aivFormat, length, precision, dbgSyt.isDynamic(), dbgSyt.isXarray(), arrayDimension, aivData);
	}
	
	/**
	 * Reads, in order: the name up to "(", one format character, an optional length with optional
	 * ".decimals", optional "/bounds", then ")" and the markers. Each early return keeps what was
	 * set so far and the defaults for the rest.
	 */
	public NaturalAivField(String aivString)
	{
		// Initialize the NaturalAivField from a string.
		int endIndex = 0;
		int startIndex = 0;
		boolean dimensionGiven = false;
		
		// Get the name of the aiv field
		endIndex = aivString.indexOf("("); //$NON-NLS-1$
		// A missing "(" or one at position 0 leaves the defaults: name "+A", ALPHA, length 0.
		if (endIndex <= 0)
		{
			return;
		}
		setName(aivString.substring(0, endIndex));
		startIndex = endIndex + 1;
		
		// Get the format of the aiv field
		EFormat format = EFormat.getFormatTable().get(aivString.substring(startIndex, startIndex + 1).toLowerCase());
		// A character that is not in the format table gives _NONE instead of failing.
		if (format != null)
		{
			setFormat(format);
		}
		else
		{
			setFormat(EFormat._NONE);
		}		
		startIndex++;

	  // Get the length of the aiv field
		endIndex = aivString.substring(startIndex).indexOf("."); //$NON-NLS-1$
		// Trace for "X(N7.2)": the remainder "7.2)" has "." at 1, so length is 7 and startIndex
		// moves to "2)".
		if (endIndex > 0)
		{
			setLength(Long.valueOf(aivString.substring(startIndex, startIndex + endIndex)).longValue());
			startIndex = startIndex + endIndex + 1;
			
			// Get the lengthAfterDC
			endIndex = aivString.substring(startIndex).indexOf("/"); //$NON-NLS-1$
			// A "/" right after the dot means there are no decimal digits, and parsing stops with
			// the bounds unread.
			if (endIndex == 0)
			{
				return;
			}
      // The decimals end at "/" when bounds follow, otherwise at ")".
      if (endIndex >= 0)
      {
      	dimensionGiven = true;
      }
      else
      {
			  endIndex = aivString.substring(startIndex).indexOf(")"); //$NON-NLS-1$
			  if (endIndex <= 0)
			  {
				  return;
			  }
			}
			setLengthAfterDC(Integer.valueOf(aivString.substring(startIndex, startIndex + endIndex)).intValue());
		}
		else
		{
		  // Get the length without decimal places
		  endIndex = aivString.substring(startIndex).indexOf("/"); //$NON-NLS-1$
      // The same split without decimals: "10/1:5)" stops at "/" with endIndex 2, so length is 10.
      // In "X(A)" the remainder ")" gives endIndex 0, so length stays 0.
      if (endIndex >= 0)
      {
      	dimensionGiven = true;
      }
      else
      {
		    endIndex = aivString.substring(startIndex).indexOf(")"); //$NON-NLS-1$
		    if (endIndex < 0)
		    {
			    return;
		    }
      }
			if (endIndex > 0)
			{
			  setLength(Integer.valueOf(aivString.substring(startIndex, startIndex + endIndex)).intValue());
			}
		}
		
		// Get the dimensions
		startIndex = startIndex + endIndex + 1;
		// startIndex now lies past the "/" or ")" just found; for "X(A10/1:5)" it points at
		// "1:5)".
		if (dimensionGiven)
		{
		  dimensionGiven = false;
			endIndex = aivString.substring(startIndex).indexOf(")"); //$NON-NLS-1$
			if (endIndex > 0)
			{
			  // The closing ")" is passed along because createDimensionFromString needs it to end
			  // the last dimension.
			  IArrayDimensionDefinition arrayDimension = createDimensionFromString(aivString.substring(startIndex, startIndex + endIndex + 1));
				// Malformed bounds stop parsing before the Dynamic and Xarray markers are read.
				if (arrayDimension == null)
				{
					return;
				}
        setArrayDimensionDefinition(arrayDimension);
        // startIndex is left on ")", so the marker search covers only the text after the bounds.
        startIndex = startIndex + endIndex;
			}
		}
		 
		// Get the dynamic flag
		if (aivString.substring(startIndex).indexOf(AIV_DYNAMIC) >= 0)
		{
			// The marker may appear anywhere in the remainder, not only directly after a ";".
			setDynamic(true);
		}
		
		// Get the XArray flag
		if (aivString.substring(startIndex).indexOf(AIV_XARRAY) >= 0)
		{
			setXarray(true);
		}
	}
	
	public NaturalAivField(String name, EFormat format, long length)
	{
		// Initialize the NaturalAivField from values.
		parserAivField(name, format, length, 0, false, false, null, null);
	}

	public NaturalAivField(String name, EFormat format, long length, boolean dynamic)
	{
		// Initialize the NaturalAivField from values.
		parserAivField(name, format, length, 0, dynamic, false, null, null);
	}

	public NaturalAivField(String name, EFormat format, long length, int lengthAfterDC)
	{
		// Initialize the NaturalAivField from values.
		parserAivField(name, format, length, lengthAfterDC, false, false, null, null);
	}

	public NaturalAivField(String name, EFormat format, long length, int lengthAfterDC, boolean dynamic, boolean xArray,
			Object data, IArrayDimensionDefinition arrayDimensionDefinition)
	{
		// Initialize the NaturalAivField from values.
		parserAivField(name, format, length, lengthAfterDC, dynamic, xArray, arrayDimensionDefinition, data);
	}
	
	public NaturalAivField(String name, EFormat format, long length, int lengthAfterDC, int dim, int[] lBound, int[] uBound)
	{
		// Initialize the NaturalAivField from values.
		boolean[] lBoundXarray = {false, false, false};
	  boolean[] uBoundXarray = {false, false, false};
		// All bounds are created as fixed, since both flag arrays are false.
		IArrayDimensionDefinition arrayDimension = ArrayDimensionFactory.create(dim, lBound, uBound, lBoundXarray, uBoundXarray);
		// dynamic and xArray here are the instance fields, which still hold their initial false
		// values.
		parserAivField(name, format, length, lengthAfterDC, dynamic, xArray, arrayDimension, null);
	}
	
	/**
	 * Assigns every field; all constructors except the string one end here.
	 */
	private void parserAivField(String name, EFormat format, long length, int lengthAfterDC, boolean dynamic, boolean xArray,
			IArrayDimensionDefinition arrayDimensionDefinition, Object data)
	{
		// Initialize the NaturalAivField from values.
		this.name = name;
		this.format = format;
		this.length = length;
		this.lengthAfterDC = lengthAfterDC;
		this.dynamic = dynamic;
		this.xArray = xArray;
		this.arrayDimensionDefinition = arrayDimensionDefinition;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}

	public EFormat getFormat()
	{
		return format;
	}

	public long getLength()
	{
		return length;
	}

	public int getLengthAfterDC()
	{
		return lengthAfterDC;
	}
	
	public boolean isDynamic()
	{
		return dynamic;
	}
	
	public boolean isXarray()
	{
		return xArray;
	}
	
	public IArrayDimensionDefinition getArrayDimensionDefinition()
	{
		return arrayDimensionDefinition;
	}
	
	public Object getData()
	{
		return data;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setFormat(EFormat format)
	{
		this.format = format;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	public void setLengthAfterDC(int lengthAfterDC)
	{
		this.lengthAfterDC = lengthAfterDC;
	}
	
	public void setDynamic(boolean dynamic)
	{
		this.dynamic = dynamic;
	}

	public void setXarray(boolean xArray)
	{
		this.xArray = xArray;
	}
	
	public void setArrayDimensionDefinition(IArrayDimensionDefinition arrayDimensionDefinition)
	{
		this.arrayDimensionDefinition = arrayDimensionDefinition;
	}
	
	/**
	 * The argument is ignored, so getData returns only what a constructor stored.
	 */
	public void setData(Object data)
	{
		// Not implemented, the data is ignored.
	}
	
	/**
	 * Example: length 7, 2 decimals, bounds 1:5 and *:10, and the dynamic flag set give name, "(",
	 * the format character, "7.2/1:5,*:10);Dynamic".
	 */
	@Override
	public String toString()
	{
		// Get the String representation of the aiv field.
		StringBuilder aivString = new StringBuilder(""); //$NON-NLS-1$
		
	  // Name
		aivString.append(getName()).append("("); //$NON-NLS-1$
		
		// Format
		aivString.append(getFormat().getFormatChar());
		
		// Length
		if (getLengthAfterDC() <= 0)
		{
			// A length of zero or less with no decimals prints nothing; the string constructor
			// reads such text back as length 0.
			if (getLength() > 0)
			{
			  aivString.append(Long.toString(getLength()));
			}
		}
		else
		{
			// With decimals the length is always printed, even 0, as in "0.2".
			aivString.append(Long.toString(getLength())).append("."); //$NON-NLS-1$
			aivString.append(Integer.toString(getLengthAfterDC()));
	  }	  
		
		// Dimension
		IArrayDimensionDefinition arrayDimension = getArrayDimensionDefinition();
		if (arrayDimension != null)
		{
			aivString.append("/"); //$NON-NLS-1$
			aivString.append(convertArrayDimensionToString(arrayDimension));
		}
		aivString.append(")"); //$NON-NLS-1$
		
		// Dynamic
	  if (isDynamic())
	  {
	  	aivString.append(AIV_SEPARATOR).append(AIV_DYNAMIC);
	  }
		
		// XArray
	  if (isXarray())
	  {
	  	aivString.append(AIV_SEPARATOR).append(AIV_XARRAY);
	  }
	  
	  return aivString.toString();
	}
  
  /**
   * Unlike toString, a zero length here prints "0" unless the format is A, U or B. Example: 7 and
   * 2 give "7.2".
   */
  public String toStringLength()
  {
  	// Length
  	if (getLength() <= 0
  			&& (getFormat().getFormatChar().equalsIgnoreCase("A") //$NON-NLS-1$
  			|| getFormat().getFormatChar().equalsIgnoreCase("U") //$NON-NLS-1$
  			|| getFormat().getFormatChar().equalsIgnoreCase("B"))) //$NON-NLS-1$
  	{
  		return AIV_DYNAMIC;
  	}
	  if (getLengthAfterDC() <= 0)
	  {
			return String.valueOf(getLength());
	  }
		return String.valueOf(getLength()) + "." + String.valueOf(getLengthAfterDC()); //$NON-NLS-1$
  }
  
  /**
   * Returns the bounds without the "/", or an empty string for a scalar.
   */
  public String toStringIndex()
  {
		IArrayDimensionDefinition arrayDimension = getArrayDimensionDefinition();
		if (arrayDimension != null)
		{
			return convertArrayDimensionToString(arrayDimension);
		}
  	return ""; //$NON-NLS-1$
  }
  
	public boolean sameAiv(NaturalAivField otherAiv)
	{
		// Compares this aiv field with a second aiv field.
		if (!getName().equalsIgnoreCase(otherAiv.getName()))
		{
			return false;
		}
		// Formats must be identical for compareTo to return 0.
		if (getFormat().compareTo(otherAiv.getFormat()) != 0)
		{
			return false;
		}
		if (dynamic != otherAiv.dynamic)
		{
			return false;
		}
		if (xArray != otherAiv.xArray)
		{
			return false;
		}
		// Lengths count only when the fields are not dynamic; two dynamic fields of different
		// lengths compare as the same.
		if (!dynamic)
		{
			if (getLength() != otherAiv.getLength())
			{
				return false;
			}
			if (getLengthAfterDC() != otherAiv.getLengthAfterDC())
			{
				return false;
			}
		}
		// Bounds are compared by their toString text only when both sides have them. A scalar and
		// an array that match otherwise compare as the same.
		if ((getArrayDimensionDefinition() != null)
				&& (otherAiv.getArrayDimensionDefinition() != null)
				&& (!getArrayDimensionDefinition().toString().equalsIgnoreCase(otherAiv.getArrayDimensionDefinition().toString())))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Each dimension becomes "lower:upper", with "*" for a variable bound, joined by commas.
	 * Example: "1:5,*:*".
	 */
	private String convertArrayDimensionToString(IArrayDimensionDefinition arrayDimension)
	{
		// Converts the array dimension to a string.
		StringBuilder arrayString = new StringBuilder(""); //$NON-NLS-1$
		for (int i = 0; i < arrayDimension.getDimension(); i++)
		{
			if (i > 0) arrayString.append(","); //$NON-NLS-1$
			IDimension dimension = arrayDimension.getDimensionList().get(i);
			if (dimension.isLowerBoundDynamic())
			{
				arrayString.append("*"); //$NON-NLS-1$
			}
			else
			{
				arrayString.append(Integer.toString(dimension.getLowerBound()));
			}
			arrayString.append(":"); //$NON-NLS-1$
			if (dimension.isUpperBoundDynamic())
			{
				arrayString.append("*"); //$NON-NLS-1$
			}
			else
			{
				arrayString.append(Integer.toString(dimension.getUpperBound()));
			}
		}
		return arrayString.toString();
	}
	
	/**
	 * Any code without a case, such as 13 to 16, gives _NONE.
	 */
	private EFormat getEFormatFromOptFormat(int palType)
	{
		// Convert the optimal format value to a format.
		switch (palType)
		{
		  case 1: return EFormat.NUMERIC;
		  case 2: return EFormat.PACKED;
		  case 3: return EFormat.INTEGER;
		  case 4: return EFormat.FLOAT;
		  case 5: return EFormat.BINARY;
		  case 6: return EFormat.DATE;
		  case 7: return EFormat.TIME;
		  case 8: return EFormat.LOGICAL;
		  case 9: return EFormat.CONTROL;
		  case 10: return EFormat.ALPHA;
		  case 17: return EFormat.UNICODE;
		  case 11: return EFormat.GUI_HANDLE;
		  case 12: return EFormat.OBJECT_HANDLE;
		  default: return EFormat._NONE;
		}
	}
	
	/**
	 * Expects "lower:upper" pieces joined by "," and closed by ")", as in "1:5,*:10)". Returns
	 * null when a ":" or ")" is missing, or when a lower bound is not followed by ":".
	 */
	private IArrayDimensionDefinition createDimensionFromString(String sArray)
	{
		// Create an array dimension definition from a string.
	  int lowIdx = 0;
	  int uppIdx = 0;
	  int indArray = 0;

	  int dim = 0;
	  // Three slots indexed by i, one per dimension, matching the three flag pairs.
	  int[] lBound = {0, 0, 0};
	  int[] uBound = {0, 0, 0};
	  boolean[] lBoundX = {false, false, false};
	  boolean[] uBoundX = {false, false, false};

	  int i = 0;
	  while (indArray < sArray.length())
	  {
	  	// A piece ends at the next ",", or at ")" when there is no comma or the comma comes first.
	  	// A ")" at position 0 gives null.
	  	uppIdx = sArray.substring(indArray).indexOf(","); //$NON-NLS-1$
        if (uppIdx <= 0)
        {
      	  uppIdx = sArray.substring(indArray).indexOf(")"); //$NON-NLS-1$
      	  if (uppIdx <= 0)
      	  {
      	  	return null;
      	  }
        }
      String sDim = sArray.substring(indArray, indArray + uppIdx);
	  	lowIdx = 0;
      dim++;

	  	// A leading "*" marks the lower bound as variable; setting uppIdx to 1 then points lowIdx
	  	// at the expected ":".
	  	if (sDim.charAt(0) == '*')
	  	{
			  uppIdx = 1;
			  lBoundX[i] = true;
			  lBound[i] = 0;
	  	}
	  	else
	  	{
		    uppIdx = sDim.indexOf(":"); //$NON-NLS-1$
		    if (uppIdx <= 0)
		    {
		    	return null;
		    }
			  lBound[i] = Integer.valueOf(sDim.substring(lowIdx,lowIdx + uppIdx));
	  	}
		  lowIdx += uppIdx;

		  if (sDim.charAt(lowIdx) != ':')
		  {
		  	return null;
		  }
		  lowIdx += 1;
		  
		  // A piece that ends right after ":", as in "5:", is rejected.
		  if (lowIdx >= sDim.length())
		  {
		  	return null;
		  }

		  // After a "*" upper bound, any further characters in the piece are not read.
		  if (sDim.charAt(lowIdx) == '*')
	  	{
			  uppIdx = 1;
			  uBoundX[i] = true;
			  uBound[i] = 0;
	  	}
		  else
		  {
		    // The rest of the piece must be a plain integer, or Integer.valueOf throws
		    // NumberFormatException.
		    uBound[i] = Integer.valueOf(sDim.substring(lowIdx));
		  }
		  // Skips the piece and its "," or ")". For "1:5,*:10)", indArray goes 0, 4, 9; the loop
		  // ends at length 9 with dim 2.
		  indArray = indArray + sDim.length() + 1;
		  i++;
	  }
	  // dim counts the pieces parsed; slots beyond it stay zero and false.
	  return ArrayDimensionFactory.create(dim, lBound, uBound, lBoundX, uBoundX);
	}
}
