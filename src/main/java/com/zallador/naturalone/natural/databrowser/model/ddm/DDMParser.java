package com.zallador.naturalone.natural.databrowser.model.ddm;

/**
 * Class that delegates parsing to the parser matching the DDM type.
 * 
 */
public class DDMParser
{
	/**
	 * Type of a ddm for Adabas databases.
	 */
	public static final String typeadabas = "ada";
	
	/**
	 * Type of a ddm for Tamino
	 */
	public static final String typetamino = "tamino";

	/**
	 * Type of a ddm for SQL.
	 */
	public static final String typesql = "sql";
	
	/**
	 * Returns 0 when no line starts with TYPE: in any case. Line 0 is the DB/FILE header line, so
	 * 0 also stands for "not found".
	 */
	protected static int getLineWithType(String[] lines) throws DDMParseException
	{
		for (int i=0;i<lines.length;i++)
		{
			if (lines[i].toUpperCase().startsWith("TYPE:"))
			{
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the DDMtype of a parsed DDM
	 * 
	 * @param lines The parsed DDM
	 * @return String constant identifying the DDM type
	 * @throws DDMParseException
	 */
	public static String getType(String[] lines) throws DDMParseException
	{
	    int linetouse = 0;
	    
	    linetouse = getLineWithType(lines);
	    
	    // A DDM without a TYPE: line is treated as Adabas.
	    if (linetouse == 0)
	    {
	    	return typeadabas;
	    }
		
		// Matching ignores case but needs exactly one space after the colon.
		if (lines[linetouse].toUpperCase().contains("TYPE: XML"))
		{
			return typetamino;
		}
		
		if (lines[linetouse].toUpperCase().contains("TYPE: SQL"))
		{
			return typesql;
		}

		if (lines[linetouse].toUpperCase().contains("TYPE: ADABAS"))
		{
			return typeadabas;
		}
		
		throw new DDMParseException(Messages.DDMParser_DBTypeInvalid + " (" + lines[linetouse] + ")");
	}

	/**
	 * Starts the parsing-process for a parsed DDM
	 * 
	 * @param lines The parsed DDM
	 * @return All fields of the DDM
	 * @throws DDMParseException
	 */
	public static DDMField[] parseDDM(String[] lines) throws DDMParseException
	{
		String type = getType(lines);
		
		// Identity comparison works because getType only returns these constants.
		if (type == typetamino)
		{
			return TaminoDDMParser.parseDDM(lines);
		}

		if (type == typeadabas)
		{
			return AdabasDDMParser.parseDDM(lines);
		}

		if (type == typesql)
		{
			return SQLDDMParser.parseDDM(lines);
		}

		throw new DDMParseException(Messages.DDMParser_DDMTypeInvalid1
			+ type + Messages.DDMParser_DDMTypeInvalid2 + parseName(lines[0]) + Messages.DDMParser_DDMTypeInvalid3);
	}

	/**
	 * Starts the parsing-process for the header of a parsed DDM
	 * 
	 * @param lines The parsed DDM
	 * @return The created DDMHeader instance
	 * @throws DDMParseException
	 */
	public static DDMHeader parseHeader(String[] lines) throws DDMParseException
	{
		validateSource(lines);
		String type = getType(lines);
		
		if (type == typetamino)
		{
			return TaminoDDMParser.parseHeader(lines);
		}

		if (type == typeadabas)
		{
			return AdabasDDMParser.parseHeader(lines);
		}

		if (type == typesql)
		{
			return SQLDDMParser.parseHeader(lines);
		}

		throw new DDMParseException("The type " + type + " of ddm "
			+ parseName(lines[0]) + " is not supported");
	}

	/**
	 * Returns the name of a DDMHeader extracted from the given {@link String}.
	 * 
	 * @param line The {@link String} to extract from
	 * @return The name of the DDM
	 */
	protected static String parseName(String line)
	{
		// Splits on runs of spaces. For "DB: 10 FILE: 20 - EMP" the sixth token, EMP, is the name.
		String[] line0 = line.split("[ ]+");
		
		return line0[5];
	}

	/**
	 * Validates whether the first line of the given source is a valid DDM header line.
	 * 
	 * @param lines The DDM source lines
	 */
	protected static void validateSource(String[] lines) throws DDMParseException
	{
	    // The first line must read DB: number FILE: number - name, e.g. "DB: 10 FILE: 20 - EMP",
	    // with optional spaces around each part.
	    if ( !lines[0].matches( " *DB: *[0-9]+ *FILE: *[0-9]+ *- *\\p{ASCII}+ *" ) )
	    {
		throw new DDMParseException( Messages.DDMParser_InvalidDDMFormat );
	    }
	}
}
