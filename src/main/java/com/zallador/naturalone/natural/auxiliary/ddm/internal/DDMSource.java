package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Model class for DDM source file.
 * It serves as the data container and provides all the constant information
 * about the source file.
 */
public class DDMSource
{
	/** Enumeration of columns used in the DDM source file. */
	public enum DDMColumn
	{
		TYPE,
		LEVEL,
		SHORTNAME,
		NAME,
		FORMAT,
		LENGTH,
		SUPPRESSION,
		DESCRIPTOR,
		EM,
		HD,
		REMARKS
	}

	// Data container for the DDM source.
	private String[] ddmLines;
	// Length of the DDM buffer, number of lines.
	private int ddmLineCount;
	// Current line index in the buffer.
	private int currentDDMLine;
	// Current offset in the DDM buffer.
	private int currentDDMLineOffset;
	//Support of comments after field in sub/super made active here
	private Queue<String> subSuperCommentLines = new LinkedList<String>();
	//Added to get the MIXEDCASESHORTNAME:ENABLED flag
	private boolean useMixedCaseShortNames = false;
	//added to know if comes from predict or ref
	private boolean isGeneratedByPredict = false;

	/**
	 * Returns the line separator string. This is the value of the system
	 * property "line.separator".
	 *
	 * @return The line separator string for the current platform.
	 */
	String getLineSeparator()
	{
		String lineSeparator = System.getProperty("line.separator");

		return lineSeparator;
	}

	//--------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------
	/** Offset for field short name in the old DDM source layout. */
	public static final int OFFSET_OLD_SHORTNAME = 5;
	/** Offset for field names in the old DDM source layout. */
	public static final int OFFSET_OLD_NAME = 9;
	/** Offset for em constant in the old DDM source layout. */
	public static final int OFFSET_OLD_EM = 12;
	/** Offset for hd constant in the old DDM source layout. */
	public static final int OFFSET_OLD_HD = 12;
	/** Offset for the field format option in the old DDM source layout. */
	public static final int OFFSET_OLD_FORMAT = 43;
	/** Offset for the field length option in the old DDM source layout. */
	public static final int OFFSET_OLD_LENGTH = 45;
	/** Offset for the suppression option in the old DDM source layout. */
	public static final int OFFSET_OLD_SUPPRESSION = 51;
	/** Offset for the descriptor option in the old DDM source layout. */
	public static final int OFFSET_OLD_DESCRIPTOR = 53;
	/** Offset for remarks in the old DDM source layout. */
	public static final int OFFSET_OLD_REMARKS = 55;

	/** Offset for field type in DDM source. */
	public static final int OFFSET_TYPE = 0;
	/** Offset for field level in DDM source. */
	public static final int OFFSET_LEVEL = 2;
	/** Offset for field short name in DDM source. */
	public static final int OFFSET_SHORTNAME = 4;
	/** Offset for field name in DDM source. */
	public static final int OFFSET_NAME = 7;
	/** Offset for em constant in DDM source. */
	public static final int OFFSET_EM = 10;
	/** Offset for hd constant in DDM source. */
	public static final int OFFSET_HD = 10;
	/** Offset for field format constant in DDM source. */
	public static final int OFFSET_FORMAT = 41;
	/** Offset for field length constant in DDM source. */
	public static final int OFFSET_LENGTH = 43;
	/** Offset for suppression constant in DDM source. */
	public static final int OFFSET_SUPPRESSION = 49;
	/** Offset for descriptor constant in DDM source. */
	public static final int OFFSET_DESCRIPTOR = 51;
	/** Offset for remarks in DDM source. */
	public static final int OFFSET_REMARKS = 53;

	// Length of the line separator string for the current platform.
	public static final int LT = System.getProperty("line.separator").length();

	/**
	 * Set the buffer and update related data.
	 *
	 * @param buffer The buffer to be parsed.
	 */
	void setBuffer(String buffer)
	{
		// Splits on the platform separator, the same one LT measures and toSource writes with %n.
		// String.split drops trailing empty lines, and the line offset is not reset here.
		this.setDdmLines(buffer.split(String.format("%n")));
		setDdmLineCount(getDdmLines().length);
		setCurrentDDMLine(0);
	}//setBuffer

	/**
	 * Get line (text up to the end of current line from the DDM source) and update
	 * the offset, respect to the new line separator option.
	 *
	 * @return The requested text line. If the end of DDM or end of Source is reached then return empty string.
	 */
	public String getLine (boolean calculateLineOffset)
	{
		String line;
		if (currentDDMLine < ddmLineCount)
		{
			line = ddmLines[currentDDMLine];
			// The offset counts the raw line plus LT, e.g. a 60-char line with a two-char
			// separator adds 62. It is added even when the line is the terminator, and in that
			// case the line index does not move.
			if (calculateLineOffset)
				// Update the offset.
				currentDDMLineOffset += line.length() + LT;

			// Inside this branch the index is always in range, so only the terminator text can end
			// the DDM here.
			if (isEndOfDDM(line))
			{
				// Return empty string when at the end of the DDM file.
				line = "";
			}
			else
			{
				// Move to the next line in the buffer.
				currentDDMLine++;
			}
		}
		else
			line = "";

		// Trimming happens after the offset update, so offsets keep measuring the untrimmed text.
		line = StringTrimmer.trimTrailingWhitespace(line);
		return line;
	}

	/**
	 * Go to the previous line in DDM, update the offset properly.
	 */
	public String getPreviousLine ()
	{
		// Update the offset.
		if (currentDDMLine > 0)
		{
			currentDDMLine--;
			currentDDMLineOffset -= ddmLines[currentDDMLine].length() + LT;
		}

		// Reading the stepped-back line advances the index again, so index and offset end where
		// they were before the call. The index changes only at index 0, where it moves to 1, or
		// when the previous line is the terminator, where it stays one lower.
		String line = getLine(true);

		return line;
	}

	/**
	 * Returns a line (text up to the end of current line from the DDM source)
	 * without updating the offset. The current position in the DDM is not changed.
	 *
	 * @return The requested text line.
	 * If the end of DDM or end of Source is reached then return empty string.
	 */
	public String peekLine ()
	{
		String line;

		if (currentDDMLine < ddmLineCount)
		{
			// Unlike getLine, the text is returned untrimmed.
			line = ddmLines[currentDDMLine];

			if (isEndOfDDM(line))
			{
				// Return empty string when at the end of the DDM file.
				line = "";
			}
		}
		else
			line = "";

		return line;
	}

	boolean isEndOfDDM(String s)
	{
		// This is also true whenever the current index is past the end, whatever s holds, so
		// callers need the index in range for the text test to matter.
		boolean endOfDDM = s.trim().compareTo("******DDM OUTPUT TERMINATED******") == 0
				|| currentDDMLine >= ddmLineCount ;

		return endOfDDM;
	}


	/**
	 * Check if the current line is past the end of the buffer or contains the DDM termination string.
	 *
	 * @return TRUE if the end of the DDM is reached, FALSE otherwise.
	 */
	public boolean isEndOfDDM ()
	{
		boolean endOfDDM;

		if (currentDDMLine < ddmLineCount)
		{
			String s = getDdmLines()[currentDDMLine];
			//comparing without trimming is too strict as there are many ddms with other blanks around
			endOfDDM = s.trim().compareTo("******DDM OUTPUT TERMINATED******") == 0;
		}
		else
		{
			endOfDDM = true;
		}

		return endOfDDM;
	}

	/**
	 * Get the string representation of the contents of the DDM Source Model.
	 *
	 * @return The line array.
	 */
	public String[] getDdmLines ()
	{
		return ddmLines;
	}

	/**
	 * Set the string representation of the contents of the DDM Source Model.
	 *
	 * @param ddmLines The new value
	 */
	public void setDdmLines (String[] ddmLines)
	{
		this.ddmLines = ddmLines;
	}

	/**
	 * Get the number of lines in the DDM Source Model.
	 *
	 * @return The ddmLineCount.
	 */
	public int getDdmLineCount ()
	{
		return ddmLineCount;
	}

	/**
	 * Set the number of lines in the DDM Source Model.
	 *
	 * @param ddmLineCount The new value
	 */
	public void setDdmLineCount (int ddmLineCount)
	{
		this.ddmLineCount = ddmLineCount;
	}

	/**
	 * Get the current line in the buffer.
	 *
	 * @return The currentDDMLine.
	 */
	public int getCurrentDDMLine ()
	{
		return currentDDMLine;
	}

	/**
	 * Set the current line in the buffer.
	 *
	 * @param currentDDMLine The new value
	 */
	public void setCurrentDDMLine (int currentDDMLine)
	{
		this.currentDDMLine = currentDDMLine;
	}

	/**
	 * Set the buffer current offset.
	 *
	 * @param currentDDMLineOffset The new value
	 */
	public void setLineOffset (int currentDDMLineOffset)
	{
		this.currentDDMLineOffset = currentDDMLineOffset;
	}

	public String popSubSuperCommentLine ()
	{
		// Lines come out in the order they were pushed. Queue.remove throws NoSuchElementException
		// when the queue is empty, while peek returns null.
		return subSuperCommentLines.remove();
	}

	public void pushSubSuperCommentLine (String subSuperCommentLine)
	{
		this.subSuperCommentLines.add(subSuperCommentLine);
	}

	public String peekSubSuperCommentLine ()
	{
		return subSuperCommentLines.peek();
	}

	public void clearSubSuperCommentLines ()
	{
		this.subSuperCommentLines.clear();
	}

	public void setColumn (int id, int value)
	{
		// id is a DDMColumn ordinal. The array is sized from the enum, and every entry is 0 until
		// setColumns runs.
		this.column[id] = value;
	}

	public int getColumn (int id)
	{
		return this.column[id];
	}

	public int getLineOffset ()
	{
		return currentDDMLineOffset;
	}

	public int getLineLength ()
	{
		// The result is the current line length plus LT, or 0 when the index is past the last
		// line.
		int lineLength = 0;
		if (ddmLines.length > 0 && ddmLines.length > currentDDMLine)
		{
			lineLength = ddmLines[currentDDMLine].length() + LT;
		}
		return lineLength;
	}

	// Columns in the DDM source
	private int column[] = new int[DDMColumn.values().length];

	/**
	 * The old layout sits further right: the short name by one (5 vs 4), the name and every later
	 * column by two (9 vs 7, 43 vs 41). TYPE and LEVEL are the same in both layouts.
	 */
	public void setColumns(boolean newSourceLayout)
	{
	    setColumn(DDMColumn.TYPE.ordinal(), DDMSource.OFFSET_TYPE);

	    setColumn(DDMColumn.LEVEL.ordinal(), DDMSource.OFFSET_LEVEL);

	    setColumn(DDMColumn.SHORTNAME.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_SHORTNAME : DDMSource.OFFSET_OLD_SHORTNAME);

	    setColumn(DDMColumn.NAME.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_NAME : DDMSource.OFFSET_OLD_NAME);

	    setColumn(DDMColumn.FORMAT.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_FORMAT : DDMSource.OFFSET_OLD_FORMAT);

	    setColumn(DDMColumn.LENGTH.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_LENGTH : DDMSource.OFFSET_OLD_LENGTH);

	    setColumn(DDMColumn.SUPPRESSION.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_SUPPRESSION : DDMSource.OFFSET_OLD_SUPPRESSION);

	    setColumn(DDMColumn.DESCRIPTOR.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_DESCRIPTOR : DDMSource.OFFSET_OLD_DESCRIPTOR);

	    // EM and HD share one offset in each layout.
	    setColumn(DDMColumn.EM.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_EM : DDMSource.OFFSET_OLD_EM);

	    setColumn(DDMColumn.HD.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_HD : DDMSource.OFFSET_OLD_HD);

	    setColumn(DDMColumn.REMARKS.ordinal(),
	    		newSourceLayout ? DDMSource.OFFSET_REMARKS : DDMSource.OFFSET_OLD_REMARKS);
	}

	public void setMixedCaseShortNames(boolean useMixedCaseShortNames)
	{
		this.useMixedCaseShortNames = useMixedCaseShortNames;
	}

	public boolean canUseMixedCaseShortNamesEnabled()
	{
		return useMixedCaseShortNames;
	}

	public int[] getColumns()
	{
		// This returns the live array, so writes through it change this object's columns.
		return column;
	}

	public boolean isGeneratedByPredict()
	{
		return isGeneratedByPredict;
	}

	public void setGeneratedByPredict(String[] ddmSourceLines)
	{
		// The range comes from ddmLineCount, so setBuffer must already have run on the same lines.
		// With 10 lines, i runs 9, 8, 7, 6, because lastLine 5 is exclusive.
		int startLine = ddmLineCount > 0 ? ddmLineCount - 1 : 0;    //go up to 4 lines up
		int lastLine = ddmLineCount > 0 ? ddmLineCount - 4 - 1 : 0;
		String line;

		for (int i = startLine; i > lastLine; i--)
		{
			line = ddmSourceLines[i];
			// Only the bottom-most line that is not the terminator and is longer than 2 chars
			// decides. Its text from column 2 must start with "OPT=".
			if (!isEndOfDDM(line) && line.length() > DDM.OFFSET_PREDICT_OPTIONS)
			{
				isGeneratedByPredict = line.substring(DDM.OFFSET_PREDICT_OPTIONS).startsWith("OPT=");
				break;
			}
		}
	}

}
