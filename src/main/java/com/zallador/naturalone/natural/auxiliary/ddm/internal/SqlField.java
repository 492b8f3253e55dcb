/*
 * Reads and writes SQL-backed DDM fields on top of the base Adabas field logic. Alpha, binary and
 * unicode fields whose length is zero or outside the base range are written with a blank length
 * column plus an extra "LE=" or "DY" line, and a non-default SQL type adds a "SQLTYPE=" line. On
 * input, fromSource consumes the base line from the shared DDMSource cursor, keeps consuming
 * HD=/EM=/SQLTYPE= lines, and then steps the cursor back one line. parseLength reads the next line
 * for LE=/DY when the length column is empty.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.ISqlField;
import com.zallador.naturalone.natural.auxiliary.ddm.external.SQLType;

public class SqlField extends AdabasField implements ISqlField
{
	private static final long serialVersionUID = 1L;

	// SQL & NAT extensions.
	public static final String TOKEN_SQLTYPE       = "SQLTYPE=";
	/**
	 * Equals 7 + 8: the seven-space indent that toSource writes before "SQLTYPE=" (also the
	 * new-layout name column) plus the token length, so the type value starts here.
	 */
	public static final int    OFFSET_SQLTYPE      = 15;
	public static final String TOKEN_LE            = "LE=";
	/**
	 * Equals 7 + 3: seven spaces written by toSource plus "LE=", so the length digits start at
	 * this column.
	 */
	public static final int    OFFSET_LE           = 10;
	public static final String TOKEN_DY            = "DY";


	private SQLType sqlType = SQLType.SQL_TYPE_NONE;


	@Override
	public SQLType getSqlType ()
	{
		return sqlType;
	}

	@Override
	public void setSqlType (SQLType sqlType)
	{
		SQLType oldSqlType = this.sqlType;
		this.sqlType = sqlType;
		// The property name is the token without its trailing '=', i.e. "SQLTYPE".
		firePropertyChange(TOKEN_SQLTYPE.substring(0, TOKEN_SQLTYPE.length() - 1), oldSqlType, sqlType);
	}

	@Override
	public String toSource ()
	{
		StringBuffer sqlField = new StringBuffer();

		// Check length and format for Alpha, Binary, Unary
		boolean bDynamic;
		boolean bLongVariable;
		// A field needs the LE/DY form when its length is zero or negative (dynamic) or outside
		// the base class's min/max for its format; every other format always uses the base source
		// line.
		switch (getFormat())
		{
			case 'A':
				bDynamic = getLength() <= 0;
				bLongVariable = getLength() < MIN_ALPHA_LEN || getLength() > MAX_ALPHA_LEN;
				break;
			case 'B':
				bDynamic = getLength() <= 0;
				bLongVariable = getLength() < MIN_BINARY_LEN || getLength() > MAX_BINARY_LEN;
				break;
			case 'U':
				bDynamic = getLength() <= 0;
				bLongVariable = getLength() < MIN_UNICODE_LEN || getLength() > MAX_UNICODE_LEN;
				break;
			default:
				bDynamic = false;
				bLongVariable = false;
				break;
		}
		if (!bDynamic && !bLongVariable)
		{			// super.toSource must be called before DY or LE
			sqlField.append(super.toSource());
		}
		else
		{
			// The length column is left blank here because the length follows on its own line; for
			// example, alpha with length 0 gets a following "       DY" line.
			sqlField.append(String.format(
					"%c %d %-2s %-32s  %c       %c %c %s%n", getType(), getLevel(), getShortName(), getName(), getFormat(), getSuppression(),
					getDescriptor(), getRemarks()));

			if (!bDynamic)
			{
				sqlField.append(String.format("       %s%-10s%n", TOKEN_LE, getLength()));
			}
			else
			{
				sqlField.append(String.format("       %s%n", TOKEN_DY));
			}
		}

		SQLType sqlType = getSqlType();
		// SQL_TYPE_NONE writes no SQLTYPE line; otherwise the matching constant's toString() is
		// written, the same text that parseSqlType compares against.
		if (!sqlType.equals(SQLType.SQL_TYPE_NONE))
		{
			for (SQLType type : SQLType.values())
			{
				if (type.equals(sqlType))
				{
					sqlField.append(String.format("       %s%s%n", TOKEN_SQLTYPE, type.toString()));
					break;
				}
			}
		}

		return sqlField.toString();
	}

	@Override
	public boolean fromSource (DDMSource ddmSource) throws DDMModelInvalidInputException
	{
		boolean extendedAttributes;
		boolean parsed = false;
		// Depends on setColumns having chosen the old or new layout before parsing.
		int offsetName = ddmSource.getColumn(DDMSource.DDMColumn.NAME.ordinal());

		// Parse base attributes.
		String line = ddmSource.getLine(true);
		// getLine(true) both advances the cursor and adds the line length to the running offset.
		super.parseBaseAttributes(ddmSource, line);

		// Parse extended attributes, if present.
		do
		{
			// The next line is consumed only when it starts with HD=, EM= or SQLTYPE=; otherwise
			// it is only peeked, and after the loop the cursor is moved back by one line to give
			// the base line logic a consistent position.
			line = ddmSource.peekLine();
			if (isExtendedAttribute(ddmSource, line))
			{
				line = ddmSource.getLine(true);
			}

			extendedAttributes = parseExtendedAttributes(ddmSource, line, false);

			if (line.length() > offsetName)
			{
				String compareLine;
				try
				{
					compareLine = line.substring(offsetName);
				}
				catch (IndexOutOfBoundsException e)
				{
					//error case where no HD/EM and LEN is missing
					throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidField"));
				}

				if (compareLine.startsWith(TOKEN_SQLTYPE))
				{
					extendedAttributes = true;
					try
					{
						// Store length of line, including line terminator, for format/option preservation.
						setLineLengthFormatOption(line.length() + DDMSource.LT);
						// Everything from OFFSET_SQLTYPE on is trimmed and matched; a short line
						// throws and is reported as an invalid field.
						setSqlType(parseSqlType(line.substring(OFFSET_SQLTYPE)));
					}
					catch (IndexOutOfBoundsException e)
					{
						throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidField"));
					}
				}
			}
		} while (extendedAttributes);

		// Push back last line
		line = ddmSource.getPreviousLine();

		parsed = true;

		return parsed;
	}

	/**
	 * Parse the SQL Type to corresponding one from SQLType.
	 * @param s SQL Type from the DDM Source.
	 * @return The corresponding SQLType value.
	 */
	private SQLType parseSqlType (String s)
	{
		SQLType sqlType = SQLType.SQL_TYPE_NONE;

		s = s.trim();

		// Matching is exact and case-sensitive after trimming; unknown text yields SQL_TYPE_NONE
		// rather than an error.
		for (SQLType type : SQLType.values())
		{
			if (s.compareTo(type.toString()) == 0)
			{
				sqlType = type;
				break;
			}
		}

		return sqlType;
	}


	/**
	 * Check the validity of the new <i>shortName</i> and store it.
	 * @param shortName New field <i>shortName</i> value.
	 */
	@Override
	public void setShortName (String shortName) throws DDMModelInvalidInputException
	{
		// An unchanged name is skipped without validation; an invalid one makes validation throw,
		// so nothing is stored.
		if (!getShortName().equals(shortName) && validateShortName(shortName))
		{
			setShortNameImmediate(shortName);
		}
	}//setShortName

	@Override
	public void setShortName (String shortName, boolean useMixedCaseShortName) throws DDMModelInvalidInputException
	{
		if (!getShortName().equals(shortName) && validateShortName(shortName, useMixedCaseShortName))
		{
			setShortNameImmediate(shortName);
		}
	}//setShortName

	/*
	  Validates the short name using the mixed case short name setting of the DDM, if any.
	 */
	@Override
	public boolean validateShortName (String shortName) throws DDMModelInvalidInputException
	{
		boolean bValid;
		// A field not yet attached to a DDM validates with mixed-case short names disabled.
		DDM ddm = getDDM();
		boolean useMixedCaseShortNames = false;

		if (ddm != null)
		{
			useMixedCaseShortNames = ddm.areMixedCaseShortNamesEnabled();
		}

		bValid = validateShortName(shortName, useMixedCaseShortNames);
		return bValid;
	}//validateShortName(String)

	@Override
	protected boolean validateShortName (String shortName, boolean useMixedCaseShortNames) throws DDMModelInvalidInputException
	{
		boolean bValid = true;

		// Fields of type '*' skip short name validation entirely.
		if (getType() != '*')
		{
			// The length check throws before the first two characters are read.
			if (shortName.length() != SHORTNAME_LEN)
				throw new DDMModelInvalidInputException(Messages.getString("AdabasUtil.InvalidShortNameLength"));

			char firstChar = shortName.charAt(0);
			char secondChar = shortName.charAt(1);

			if(firstChar == 'I' &&
			        secondChar == '_')
			{
				// Short names of the form "I_" are accepted as they are.
				bValid = true;
			}
			else
			{
				bValid = super.validateShortName(shortName, useMixedCaseShortNames);
			}
		}

		return bValid;
	}

	private boolean isExtendedAttribute(DDMSource ddmSource, String line)
	{
		boolean extendedAttribute = false;

		// Lines no longer than the name column cannot hold an attribute token, and this guard
		// keeps substring from throwing.
		if (line.length() > ddmSource.getColumn(DDMSource.DDMColumn.NAME.ordinal()))
		{
			String compareLine = line.substring(ddmSource.getColumn(DDMSource.DDMColumn.NAME.ordinal())).trim();
			extendedAttribute = compareLine.startsWith("HD=") || compareLine.startsWith("EM=") || compareLine.startsWith(TOKEN_SQLTYPE);
		}
		return extendedAttribute;
	}


	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField#setLength(int)
	 */
	@Override
	public void setLength (int length) throws DDMModelInvalidInputException
	{
		if (getLength() != length && validateLength(length))
		{
			this.setLengthImmediate(length);
		}
	}//setLength

	@Override
	public boolean validateLength (int length) throws DDMModelInvalidInputException
	{

		// Special case: dynamic variable field for Alpha/Binary/Unary.
		if (length == 0)
		{
			// Length 0 means a dynamic field and is accepted for A, B and U; other formats pass it
			// to the base validation, which decides whether it throws.
			switch (super.getFormat())
			{
				case 'A':
				case 'B':
				case 'U':
					break;
				default:
					super.validateLength(length);
					break;
			}
		}

		// Check length, it may depend on format.
		if (length != 0)
		{
			switch (super.getFormat())
			{
				case 'A':
				case 'B':
					// The base validation is bypassed for these formats, so lengths up to
					// MAX_SIZE_DATA_BIG are allowed.
					if (length < 1 || length > MAX_SIZE_DATA_BIG)
						throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidLength"));
					break;
				case 'U':
					if (length < 1 || length > 536870912)
						throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidLength"));
					break;
				default:
					super.validateLength(length);
					break;
			}
		}

		// The method either throws or returns true; a false result from the base validation is
		// ignored.
		return true;
	}


	@Override
	public int parseLength (DDMSource ddmSource, String s) throws DDMModelInvalidInputException
	{

		int length = 0;
		int offsetName = ddmSource.getColumn(DDMSource.DDMColumn.NAME.ordinal());

		if (getType() != '*')
		{
			// Only the integer part before a '.' or ',' is used, so "7.2" gives length 7.
			int pos = s.indexOf('.');
			if (pos < 0)
				pos = s.indexOf(',');

			String lengthStr;

			if (pos >= 0)
			{
				lengthStr = s.substring(0, pos);
			}
			else
			{
				lengthStr = s;
			}

			lengthStr = lengthStr.trim();

			// An empty length column means the length is on the next line, which is consumed with
			// its offset added.
			if (lengthStr.length() > 0)
			{
				try
				{
					length = Integer.parseInt(lengthStr);
				}
				catch (NumberFormatException e)
				{
					throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidLength"));
				}
			}
			else
			{
				// Check for LE=/DY for SQL/NAT fields
				String line = ddmSource.getLine(true);
				if (line.length() > offsetName)
				{
					String compareLine;
					try
					{
						compareLine = line.substring(offsetName).trim();
					}
					catch (IndexOutOfBoundsException e)
					{
						//error case where no HD/EM and LEN is missing
						throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidLength"));
					}


					if (compareLine.startsWith(TOKEN_LE))
					{
						// Reads from the fixed column 10, matching the "       LE=" form written
						// by toSource.
						lengthStr = line.substring(SqlField.OFFSET_LE);
						lengthStr = lengthStr.trim();
						if (lengthStr.length() > 0)
						{
							try
							{
								length = Integer.parseInt(lengthStr);
							}
							catch (NumberFormatException e)
							{
								throw new DDMModelInvalidInputException(Messages.getString("SqlField.InvalidLength"));
							}
						}
					}

					// DY sets the dynamic length 0 and records the line length for format
					// preservation.
					if (compareLine.equals(TOKEN_DY))
					{
						setLineLengthLeDy(line.length() + DDMSource.LT);
						// Dynamic field.
						length = 0;
					}
				}
			}
		}

		return length;
	}
}
