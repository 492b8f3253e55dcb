package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class serves to parse a Natural object.
 * <p>
 * To get rid of naming conventions and other limitations, the interface {@link INaturalObjectParserNamesChecker} provides a solution. The 
 * usage of that interface is optional.
 */

public class NaturalObjectParser {

	/**
	 * Statements for DEFINE FUNCTION and DEFINE SUBROUTINE, created on first use
	 */
	private static Statement function = null;
	private static Statement subroutine = null;
	/**
	 * Shared by all instances and built once on first use. Each key must equal the first keyword
	 * of every statement in its array, because findStatement looks the array up by the value of
	 * the current token.
	 */
	private static Map<String, Statement[]> statementsMap = null;
	/**
	 * Words after DEFINE that do not start a subroutine
	 */
	private static String[] subroutineNonWords = {"DATA", "PRINTER", "WINDOW", "WORK", "FUNCTION", "PROTOTYPE", "CLASS"};
	/**
	 * System commands whose STACK COMMAND is not treated as a program call
	 */
	private static List<String> excludedSystemCommands = null;
	/**
	 * System commands that may precede a program name in a STACK COMMAND
	 */
	private static List<String> includedSystemCommands = null;
	/**
	 * Line ranges defined by a DEFINE DATA and its corresponding END-DEFINE statement; statements are recognized
	 * either only inside or only outside of these ranges
	 */
	private List<Integer> defineDataStartLines = new ArrayList<Integer>();
	/**
	 * Paired by index with defineDataStartLines. An end is only added while a start is open, so
	 * this list is never longer than the start list, and a DEFINE DATA without END-DEFINE forms no
	 * range.
	 */
	private List<Integer> defineDataEndLines = new ArrayList<Integer>();

	/**
	 * DDM long names start with DB:<...>FILE:<...>-<long_name>
	 */
	private final static String DDMTOKEN1 = "DB:";
	/**
	 * Matched against tokens 0, 2 and 4 of a DDM source; tokens 1 and 3 are the numbers in
	 * between, and token 5 is taken as the long name, e.g. "DB: 1 FILE: 2 - NAME".
	 */
	private final static String DDMTOKEN2 = "FILE:";
	private final static String DDMTOKEN3 = "-";
	/**
	 * Line separator
	 */
	private final static char lineSeparator = '\n';
	/**
	 * List of local subroutine names
	 */
	private List<String> subroutineNames = new ArrayList<String>();
	/**
	 * Callback to check object names
	 */
	private INaturalObjectParserNamesChecker namesChecker = null;

	public static final String DEFAULT_SEPARATOR = "/";
	/**
	 * Upper length limit for a STACK program name when the callee type has no long name; types
	 * with long names use MAX_LONGNAME_LENGTH.
	 */
	public static final int MAX_NAME_LENGTH = 8;
	public static final int MAX_LONGNAME_LENGTH = 32;

	/**
	 * 
	 * This constructor creates an instance of the class <code>NaturalObjectParser</code>
	 * without the need to check the names.
	 */
	public NaturalObjectParser() {

		// A null checker makes addCallee accept every non-empty name without asking.
		this(null);

	}

	/**
	 * 
	 * This constructor creates an instance of the class <code>NaturalObjectParser</code>
	 * giving a chance to check the names.
	 * @param namesChecker The callback to get the object names in question checked
	 * @see INaturalObjectParserNamesChecker
	 */
	public NaturalObjectParser(INaturalObjectParserNamesChecker namesChecker) {

		// fill statements map at once
		getStatementMap();

		this.namesChecker = namesChecker;

	}

	/**
	 * This class represents a single token
	 *
	 */
	private class Token {

		/**
		 * Value of the token
		 */
		private String value = null;
		/**
		 * Line of the token
		 */
		private int line = 0;
		/**
		 * Column of the token
		 */
		private int column = 0;

		/**
		 * Constructor of a token
		 * @param value String value of the token
		 * @param line Line of the token
		 * @param column Column of the token
		 */
		public Token(String value, int line, int column) {

			// Quoted values, with or without a leading U, keep their case; every other token is
			// upper-cased, which makes keyword lookups case-insensitive.
			this.value = checkQuotes(value, true) ? value : value.toUpperCase();
			this.line = line;
			this.column = column;

		}

		/**
		 * Setter for the string value of the token
		 * @param value The new string value of the token
		 */
		public void setValue(String value) {

			// Bypasses the upper-casing of the constructor, so a value set here keeps its case
			// until the token is cloned.
			this.value = value;

		}

		/**
		 * Getter for the string value of the token
		 * @return The string value of the token
		 */
		public String getValue() {

			return value;

		}

		/**
		 * Getter for the line of the token
		 * @return The line of the token
		 */
		public int getLine() {

			return line;

		}

		/**
		 * Setter for the column of the token
		 * @param column The new column value of the token
		 */
		public void setColumn(int column) {

			this.column = column;

		}

		/**
		 * getter for the column of the token
		 * @return The column value of the token
		 */
		public int getColumn() {

			return column;

		}

		/**
		 * Get a String representation of the token
		 * @return A String representation of the token, something like "NAME[1/2]"
		 */
		public @Override
		String toString() {

			return value + "[" + line + "/" + column + "]";

		}

		/**
		 * Get a deep copy of the token
		 * @return A deep copy of the token
		 */
		public @Override
		Token clone() {

			// Runs the constructor again, so an unquoted value is upper-cased here even if
			// setValue stored it in mixed case.
			return new Token(getValue(), getLine(), getColumn());

		}

	}

	/**
	 * toString gives the key into statementsMap, so each name must equal the first keyword of the
	 * statements stored under it.
	 */
	private enum EStatementType {

		PERFORM         ("PERFORM"),
		CALL            ("CALL"),
		INCLUDE         ("INCLUDE"),
		PROCESS         ("PROCESS"),
		FETCH           ("FETCH"),
		INTERFACE       ("INTERFACE"),
		CALLNAT         ("CALLNAT"),
		INPUT           ("INPUT"),
		WRITE           ("WRITE"),
		MAP             ("MAP"),
		OPEN            ("OPEN"),
		LOCAL           ("LOCAL"),
		GLOBAL          ("GLOBAL"),
		PARAMETER       ("PARAMETER"),
		VIEW            ("VIEW"),
		STACK           ("STACK"),
		OBJECT          ("OBJECT"),
		SUBROUTINE      ("SUBROUTINE"),
		FUNCTION        ("FUNCTION");

		private String name = "<none>";

		/**
		 * Constructor of a Natural statement
		 * 
		 * @param name The statement name
		 */
		private EStatementType(final String name) { this.name = name; }
		
		public @Override String toString() { return name; }

	}

	/**
	 * This class represents a single statement to found in a Natural source
	 *
	 */
	private class Statement {

		/**
		 * Type of the statement
		 */
		EStatementType statementType;
		/**
		 * Keywords to search for 
		 */
		String[] keywords;
		/**
		 * Type of the object(s) that are called by the statement
		 */
		ENaturalObjectType type;
		/**
		 * Indicates whether any resource name after the keywords has to have quotes; otherwise false
		 */
		boolean quotes;
		/**
		 * Indicates whether the statement is only recognized within a define data block, e.g. GLOBAL, LOCAL, ...
		 */
		boolean inDefineData;
		/**
		 * Indicates how many tokens of the token list belong to some statement, e.g. CALLNAT
		 */
		int numberOfKeywords;

		private void setNumberOfKeywords(int numberOfKeywords) {

			this.numberOfKeywords = numberOfKeywords;

		}

		/**
		 * Constructor of a statement.
		 * <p>
		 * This constructor sets default for any token after the desired statement itself has been found.
		 * @param statementType The type of the statement
		 * @param keywords The keywords to found in a token list to indicate the statement
		 * @param type The type of the object(s) called by the statement
		 */
		public Statement(EStatementType statementType, String[] keywords, ENaturalObjectType type) {

			this(statementType, keywords, type, false, false);

		}

		/**
		 * Constructor of a statement.
		 * <p>
		 * This constructor sets default for any token after the desired statement itself has been found.
		 * @param statementType The type of the statement
		 * @param keywords The keywords to found in a token list to indicate the statement
		 * @param type The type of the object(s) called by the statement
		 * @param quotes Indicates whether any resource name after the keywords has to have quotes; otherwise false
		 */
		public Statement(EStatementType statementType, String[] keywords, ENaturalObjectType type, boolean quotes) {

			this(statementType, keywords, type, quotes, false);

		}

		/**
		 * Constructor of a statement
		 * @param statementType The type of the statement
		 * @param keywords The keywords to found in a token list to indicate the statement
		 * @param type The type of the object(s) called by the statement
		 * @param quotes Indicates whether any resource name after the keywords has to have quotes; otherwise false
		 * @param inDefineData Indicates whether the statement counts within a define data block, e.g. GLOBAL, LOCAL, ...
		 */
		public Statement(EStatementType statementType, String[] keywords, ENaturalObjectType type, boolean quotes, boolean inDefineData) {

			super();

			this.statementType = statementType;
			this.keywords = keywords;
			this.type = type;
			this.quotes = quotes;
			this.inDefineData = inDefineData;

			setNumberOfKeywords(keywords.length);

		}

		/**
		 * Getter for the type of the statement
		 * @return The type of the statement
		 */
		public EStatementType getStatementType() {

			return statementType;

		}

		/**
		 * Getter for the keywords to search for
		 * @return The keywords to search for
		 */
		public String[] getKeywords() {

			return keywords;

		}

		/**
		 * Getter for the type of the object(s) that are called by the statement
		 * @return The type of the object(s) that are called by the statement
		 */
		public ENaturalObjectType getType() {

			return type;

		}

		/**
		 * Getter for the indication whether any resource name after the keywords has to have quotes
		 * @return Indication whether any resource name after the keywords has to have quotes
		 */
		public boolean hasQuotes() {

			return quotes;

		}

		/**
		 * Getter for the indication whether the statement counts within a define data block, e.g. GLOBAL, LOCAL, ...
		 * @return The indication whether the statement counts within a define data block, e.g. GLOBAL, LOCAL, ...
		 */
		public boolean isInDefineData() {

			return inDefineData;

		}

		/**
		 * For statements held in the map this equals keywords.length. For clones returned by
		 * findStatement it is the number of tokens the match spanned, including skipped optional
		 * tokens and commas, so tokens[start + n] is the callee token. For example, WRITE (1) FORM
		 * 'F1' gives 3.
		 */
		public int getNumberOfKeywords() {

			return numberOfKeywords;

		}

		/**
		 * Get a String representation of the statement
		 * @return The default String representation of the keywords array
		 */
		public @Override
		String toString() {

			return keywords.toString();

		}

		/**
		 * Get a deep copy of the statement
		 * @return A deep copy of the statement
		 */
		public @Override
		Statement clone() {

			return clone(-1);

		}

		/**
		 * Get a deep copy of the statement
		 * @param inNumberOfKeywords The number of keywords in the clone to be set; if it is >=0 the number of keywords is set accordingly
		 * @return A deep copy of the statement
		 */
		public Statement clone(int inNumberOfKeywords) {

			// The clone reuses the same keyword array, so changing the array of a clone changes
			// the shared statement as well.
			Statement newStatement = new Statement(getStatementType(), getKeywords(), getType(), hasQuotes(), isInDefineData());

			if (inNumberOfKeywords >= 0) {

				newStatement.setNumberOfKeywords(inNumberOfKeywords);

			}

			return newStatement;

		}

	}

	/**
	 * Get a map with all statements we want to be checked
	 * @return A map with all statements we want to be checked
	 */
	private Map<String, Statement[]> getStatementMap() {

		// Later calls return the map built by the first call; the constructor triggers that first
		// call.
		if (statementsMap != null) {

			return statementsMap;

		}

		statementsMap = new HashMap<String, Statement[]>();

		// the order of statements with the same begin is important
		// whenever a statement with its subsequenct tokens does not match, the next statement is checked
		// the first one that matches is returned; so place the more specific statements to the beginning
		// of the arrays

		Statement[] statements;

		// ---

		statements = new Statement[] {

				// CALL INTERFACE4 <resource name>:
				new Statement(EStatementType.CALL, new String[] {"CALL", "INTERFACE4"}, ENaturalObjectType.RESOURCE, true),
				// CALL <resource name>:
				new Statement(EStatementType.CALL, new String[] {"CALL"}, ENaturalObjectType.RESOURCE, true)

		};

		statementsMap.put(EStatementType.CALL.toString(), statements);

		// ---

		statements = new Statement[] {

				// CALLNAT <program name>:
				new Statement(EStatementType.CALLNAT, new String[] {"CALLNAT"}, ENaturalObjectType.SUBPROGRAM, true)

		};

		statementsMap.put(EStatementType.CALLNAT.toString(), statements);

		// ---

		statements = new Statement[] {

				// FETCH RETURN <program name>:
				new Statement(EStatementType.FETCH, new String[] {"FETCH", "RETURN"}, ENaturalObjectType.PROGRAM, true),
				// FETCH REPEAT <program name>:
				new Statement(EStatementType.FETCH, new String[] {"FETCH", "REPEAT"}, ENaturalObjectType.PROGRAM, true),
				// FETCH <program name>:
				new Statement(EStatementType.FETCH, new String[] {"FETCH"}, ENaturalObjectType.PROGRAM, true),

		};

		statementsMap.put(EStatementType.FETCH.toString(), statements);

		// ---

		statements = new Statement[] {

				// GLOBAL USING <gda name>:
				new Statement(EStatementType.GLOBAL, new String[] {"GLOBAL", "USING"}, ENaturalObjectType.GDA, false, true)

		};

		statementsMap.put(EStatementType.GLOBAL.toString(), statements);

		// ---
		
		statements = new Statement[] {
				
				// INCLUDE <include name>
				new Statement(EStatementType.INCLUDE, new String[] {"INCLUDE"}, ENaturalObjectType.COPYCODE)
				
		};
  		
		statementsMap.put(EStatementType.INCLUDE.toString(), statements);
		
		// ---

		statements = new Statement[] {

				// INPUT USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT <n> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "[2]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT <n> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "[2]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WITH TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[3]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[3]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = WITH TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// INPUT WINDOW = TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.INPUT, new String[] {"INPUT", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),

		};

		statementsMap.put(EStatementType.INPUT.toString(), statements);

		// ---

		statements = new Statement[] {

				// INTERFACE USING <INTERFACE name>
				new Statement(EStatementType.INTERFACE, new String[] {"INTERFACE", "USING"}, ENaturalObjectType.COPYCODE, true)

		};

		statementsMap.put(EStatementType.INTERFACE.toString(), statements);

		// ---

		statements = new Statement[] {

				// LOCAL USING <lda name>
				new Statement(EStatementType.LOCAL, new String[] {"LOCAL", "USING"}, ENaturalObjectType.LDA, false, true)

		};

		statementsMap.put(EStatementType.LOCAL.toString(), statements);

		// ---

		statements = new Statement[] {

				// MAP USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP <n> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "[2]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP <n> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "[2]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WITH TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[3]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[3]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[10]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[10]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[12]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[12]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> MARK <#spaces> USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[5]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> MARK <#spaces> MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[5]", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = WITH TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "WITH", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> MARK <#spaces> ALARM USING MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[7]", "ALARM", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// MAP WINDOW = TEXT <text> MARK <#spaces> ALARM MAP <map name>:
				new Statement(EStatementType.MAP, new String[] {"MAP", "WINDOW", "=", "[1]", "TEXT", "[10]", "MARK", "[7]", "ALARM", "MAP"}, ENaturalObjectType.MAP, true),

		};

		statementsMap.put(EStatementType.MAP.toString(), statements);

		// ---

		statements = new Statement[] {

				// OBJECT USING <lda name>
				new Statement(EStatementType.OBJECT, new String[] {"OBJECT", "USING"}, ENaturalObjectType.LDA, false, true)

		};

		statementsMap.put(EStatementType.OBJECT.toString(), statements);

		// ---
		
		statements = new Statement[] {

				// OPEN DIALOG <dialog name>:
				new Statement(EStatementType.OPEN, new String[] {"OPEN", "DIALOG"}, ENaturalObjectType.DIALOG, true)

		};

		statementsMap.put(EStatementType.OPEN.toString(), statements);

		// ---

		statements = new Statement[] {

				// PARAMETER USING <pda name>
				new Statement(EStatementType.PARAMETER, new String[] {"PARAMETER", "USING"}, ENaturalObjectType.PDA, false, true)

		};

		statementsMap.put(EStatementType.PARAMETER.toString(), statements);

		// ---

		statements = new Statement[] {

				// PERFORM <subroutine name>:
				new Statement(EStatementType.PERFORM, new String[] {"PERFORM"}, ENaturalObjectType.SUBROUTINE)

		};

		statementsMap.put(EStatementType.PERFORM.toString(), statements);

		// ---

		statements = new Statement[] {

				// PROCESS PAGE USING <adapter name>:
				new Statement(EStatementType.PROCESS, new String[] {"PROCESS", "PAGE", "USING"}, ENaturalObjectType.ADAPTER, true),
				// PROCESS PAGE <page layout name>:
				new Statement(EStatementType.PROCESS, new String[] {"PROCESS", "PAGE"}, ENaturalObjectType.PAGELAYOUT, true),

		};

		statementsMap.put(EStatementType.PROCESS.toString(), statements);

		// ---

		statements = new Statement[] {

				// STACK TOP COMMAND <command>:
				new Statement(EStatementType.STACK, new String[] {"STACK", "TOP", "COMMAND"}, ENaturalObjectType.PROGRAM, true),
				// STACK COMMAND <command>:
				new Statement(EStatementType.STACK, new String[] {"STACK", "COMMAND"}, ENaturalObjectType.PROGRAM, true)

		};

		statementsMap.put(EStatementType.STACK.toString(), statements);

		// ---

		statements = new Statement[] {

				// VIEW OF <view name>:
				new Statement(EStatementType.VIEW, new String[] {"VIEW", "OF"}, ENaturalObjectType.DDM, false, true),
				// VIEW <view name>:
				new Statement(EStatementType.VIEW, new String[] {"VIEW"}, ENaturalObjectType.DDM, false, true)

		};

		statementsMap.put(EStatementType.VIEW.toString(), statements);

		// ---

		statements = new Statement[] {

				// WRITE <n> FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOHDR FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOHDR", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOHDR MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOHDR", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> USING FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "USING", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> USING MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE NOHDR FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "NOHDR", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE NOHDR MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "NOHDR", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE USING FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "USING", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE USING MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOHDR USING FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOHDR", "USING", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOHDR USING MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOHDR", "USING", "MAP"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE NOHDR USING FORM <form name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "NOHDR", "USING", "FORM"}, ENaturalObjectType.MAP, true),
				// WRITE <n> NOTITLE NOHDR USING MAP <map name>:
				new Statement(EStatementType.WRITE, new String[] {"WRITE", "[1]", "NOTITLE", "NOHDR", "USING", "MAP"}, ENaturalObjectType.MAP, true),

		};

		statementsMap.put(EStatementType.WRITE.toString(), statements);

		return statementsMap;

	}

	/**
	 * Get the statement used for a NATURAL function
	 * @return The statement used for a NATURAL function
	 */
	private Statement getFunctionStatement() {

		// With quotes set to false, the function name after DEFINE FUNCTION must not be a literal.
		if (function == null) {

			// DEFINE FUNCTION <fuction name>:
			function = new Statement(EStatementType.FUNCTION, new String[] {"DEFINE", "FUNCTION"}, ENaturalObjectType.FUNCTION, false);

		}

		return function;

	}

	/**
	 * Get the statement used for a NATURAL subroutine
	 * @return The statement used for a NATURAL subroutine
	 */
	private Statement getSubroutineStatement() {

		if (subroutine == null) {

			// DEFINE SUBROUTINE <subroutine name>:
			subroutine = new Statement(EStatementType.SUBROUTINE, new String[] {"DEFINE", "SUBROUTINE"}, ENaturalObjectType.SUBROUTINE, false);

		}

		return subroutine;

	}

	/**
	 * This function checks whether a token has the characteristics to be part of a certain statement
	 * @param name The token string to be checked 
	 * @param quotesRequired <code>true</code> when the token has to be quoted, <code>false</code> when the token must not be quoted
	 * @return <code>true</code> when the token has the characteristics to match; otherwise <code>false</code>
	 */
	private boolean checkQuotes(String name, boolean quotesRequired) {

		// With quotes required, a literal needs at least an opening quote, one character and a
		// closing quote, so "'A'" is the shortest match and "''" fails. This test also keeps
		// charAt(0) from being reached for an empty name.
		if (quotesRequired && name.length() < 3) {

			return false;

		}

		char first = name.charAt(0);

		// A leading U marks a Unicode literal, so the quote is looked for in the second character:
		// U'PROG' passes with quotes required, while PROG passes only without.
		if (first == 'U') {

			if (name.length() < 2) {

				// A lone "U" counts as a match whether or not quotes are required.
				return true;

			}

			first = name.charAt(1);

		}

		char last = name.charAt(name.length() - 1);

		if (quotesRequired) {

			// Both ends must be the same kind of quote, so 'PROG" fails.
			if (first != last || (first != '\'' && first != '"')) {

				return false;

			}

		} else {

			// Without quotes required, a quote at either end rejects the name.
			if (first == '\'' || first == '"' || last == '\'' || last == '"') {

				return false;

			}

		}

		return true;

	}

	/**
	 * Cut out the quotes of a long name
	 * @param name The name to be checked
	 * @return The long name without any quotes, if there are any
	 */
	private String extractQuotes(String name) {

		String result = name;

		// Skips an optional leading U; for example, U'ABC' becomes ABC. A U that is not followed
		// by a quote stays part of the name, so USER remains USER.
		int pos = result.charAt(0) == 'U' ? 1 : 0;

		// leading quote?

		if (result.length() > pos && (result.charAt(pos) == '"' || result.charAt(pos) == '\'')) {

			result = NaturalStringHelper.xsubstring(result, pos + 1);

		}

		// trailing quote?

		int length = result.length();

		if (length-- > 0 && result.charAt(length) == '"' || result.charAt(length) == '\'') {

			result = NaturalStringHelper.xsubstring(result, 0, length);

		}

		// Blanks inside the quotes are trimmed off as well.
		return result.trim();

	}

	/**
	 * This function tries to find a statement that matches the beginning tokens
	 * @param tokens Token list to search the statement in
	 * @param tokenIndex Actual position in the token list
	 * @return <code>null</code> when there is no such statement; otherwise the statement that is found to match the actual position
	 */
	private Statement findStatement(Token[] tokens, int tokenIndex) {

		// Lookup by the first token only; all candidate statements for that word are then tried in
		// array order.
		Statement[] statements = getStatementMap().get(tokens[tokenIndex].getValue());

		if (statements == null) {

			return null;

		}

		// The flag of the first entry decides for the whole array, so all statements stored under
		// one key must agree on inDefineData.
		if (statements[0].isInDefineData()) {

			// Data-area and view statements count only on lines inside or on the boundary of a
			// DEFINE DATA range.
			if (isLineOutsideDefineData(tokens[tokenIndex].getLine())) {

				return null;

			}

		} else {

			// Other statements are dropped only strictly inside a range, so the DEFINE DATA and
			// END-DEFINE lines themselves accept both kinds.
			if (isLineInsideDefineData(tokens[tokenIndex].getLine())) {

				return null;

			}

		} 

		int keywordIndex, optionalIndex, numberOfOptionals, currentIndex;

		for (Statement statement : statements) {

			String[] keywords = statement.getKeywords();

			// check whether keyword occurs

			if (tokenIndex + keywords.length <= tokens.length) {

				keywordIndex = 0;
				optionalIndex = 0;

				nextKeyword:
				while (keywordIndex < keywords.length && tokenIndex + keywords.length + optionalIndex <= tokens.length) {

					// for convenience we want to have a possibly commata separated list with potentially many optional elements

					numberOfOptionals = 0;

					// A keyword of the form "[n]" is a placeholder. Its own slot consumes one
					// token, and up to n-1 further non-comma tokens may be skipped before the
					// keyword after it must appear. For example, INPUT [2] ALARM MAP accepts INPUT
					// (AD=I) ALARM MAP as well as INPUT (AD=I) X ALARM MAP.
					if (keywords[keywordIndex].length() > 2 && keywords[keywordIndex].startsWith("[") && keywords[keywordIndex].endsWith("]")) {

						try {

							numberOfOptionals = Integer.valueOf(NaturalStringHelper.xsubstring(keywords[keywordIndex], 1, keywords[keywordIndex].length() - 1));

							if (numberOfOptionals > 0) {

								// bind the optional element to the keyword after that one; so if that does not occur, the number is 0 effectively

								++keywordIndex;
								// The placeholder slot itself already covers one token, so one
								// fewer is left to skip.
								--numberOfOptionals;

							}

						} catch (Exception e) {

							// it is not a number but a keyword after all

						}

					}

					// Position of the token to compare, counting every keyword slot plus every
					// optional token skipped so far.
					currentIndex = tokenIndex + keywordIndex + optionalIndex;

					while (true) {

						if (keywords[keywordIndex].equals(tokens[currentIndex].getValue())) {

							// the keyword matches, so go on with the next one

							keywordIndex++;
							continue nextKeyword;

						}

						// otherwise skip an optional token if there is one left

						if (numberOfOptionals == 0) {

							break;

						}

						++optionalIndex;

						// since we deal with an optional here we must check whether there is a token at all

						if (tokenIndex + keywords.length + optionalIndex > tokens.length) {

							break;

						}

						// The token just skipped is checked here. A comma does not use up an
						// optional slot, so comma-separated lists may be longer than n.
						if (!tokens[currentIndex].getValue().equals(",")) {

							// commas do not count as optional elements

							--numberOfOptionals;

						}

						currentIndex = tokenIndex + keywordIndex + optionalIndex;

					}

					// A mismatch rejects this statement only; the loop moves on to the next
					// candidate, which is why more specific entries come first in each array.
					break;

				}

				// The span returned is keywordIndex + optionalIndex. For example, FETCH RETURN 'P'
				// gives 2, so the callee token is two positions after FETCH.
				if (keywordIndex == keywords.length) {

					// when we reached the end of the array of keywords, we got it

					return statement.clone(keywordIndex + optionalIndex);

				}

			}

		}

		return null;

	}

	/**
	 * Get the list of system commands whose STACK COMMAND is not treated as a program call
	 * @return The list of excluded system commands
	 */
	private List<String> getExcludedSystemCommands() {

		if (excludedSystemCommands != null) {

			return excludedSystemCommands;

		}

		// Each entry is matched as a prefix followed by a blank against the upper-cased command
		// text, and any hit rejects the STACK call.
		excludedSystemCommands = new ArrayList<String>();

		excludedSystemCommands.add("CATALL");
		excludedSystemCommands.add("CATALOG");
		excludedSystemCommands.add("CHECK");
		excludedSystemCommands.add("CLEAR");
		excludedSystemCommands.add("COMPOPT");
		excludedSystemCommands.add("EDIT");
		excludedSystemCommands.add("FIN");
		excludedSystemCommands.add("GLOBALS");
		excludedSystemCommands.add("HELP");
		excludedSystemCommands.add("INPL");
		excludedSystemCommands.add("LAST");
		excludedSystemCommands.add("LASTMSG");
		excludedSystemCommands.add("LIST");
		excludedSystemCommands.add("LIST COUNT");
		excludedSystemCommands.add("LIST XREF");
		excludedSystemCommands.add("LOGOFF");
		excludedSystemCommands.add("LOGON");
		excludedSystemCommands.add("MAIL");
		excludedSystemCommands.add("MAP");
		excludedSystemCommands.add("PROFILE");
		excludedSystemCommands.add("PURGE");
		excludedSystemCommands.add("READ");
		excludedSystemCommands.add("REGISTER");
		excludedSystemCommands.add("RENAME");
		excludedSystemCommands.add("RENUMBER");
		excludedSystemCommands.add("RETURN");
		excludedSystemCommands.add("RPCERR");
		excludedSystemCommands.add("SAVE");
		excludedSystemCommands.add("SCAN");
		excludedSystemCommands.add("SCRATCH");
		excludedSystemCommands.add("SETUP");
		excludedSystemCommands.add("STOW");
		excludedSystemCommands.add("STRUCT");
		excludedSystemCommands.add("SYSAPI");
		excludedSystemCommands.add("SYSCP");
		excludedSystemCommands.add("SYSERR");
		excludedSystemCommands.add("SYSEXT");
		excludedSystemCommands.add("SYSEXV");
		excludedSystemCommands.add("SYSFILE");
		excludedSystemCommands.add("SYSINST");
		excludedSystemCommands.add("SYSMAIN");
		excludedSystemCommands.add("SYSMN");
		excludedSystemCommands.add("SYSNCP");
		excludedSystemCommands.add("SYSOBJH");
		excludedSystemCommands.add("SYSPROD");
		excludedSystemCommands.add("SYSPROF");
		excludedSystemCommands.add("SYSRPC");
		excludedSystemCommands.add("SYSWIZDB");
		excludedSystemCommands.add("SYSWIZDW");
		excludedSystemCommands.add("TECH");
		excludedSystemCommands.add("UNCATALOG");
		excludedSystemCommands.add("UNLOCK");
		excludedSystemCommands.add("UNMAP");
		excludedSystemCommands.add("UNREGISTER");
		excludedSystemCommands.add("UPDATE");
		excludedSystemCommands.add("XREF");

		return excludedSystemCommands;

	}

	/**
	 * Get the list of system commands that may precede a program name in a STACK COMMAND
	 * @return The list of included system commands
	 */
	private List<String> getIncludedSystemCommands() {

		if (includedSystemCommands != null) {

			return includedSystemCommands;

		}

		// Only the first matching entry is stripped from the command text; the word after it is
		// taken as the program name.
		includedSystemCommands = new ArrayList<String>();

		includedSystemCommands.add("DEBUG");
		includedSystemCommands.add("EXECUTE");
		includedSystemCommands.add("RUN");

		return includedSystemCommands;

	}

	/**
	 * Check whether the "value" token is OK or whether adjustments are necessary.
	 * <p>
	 * Only STACK statements are adjusted: the quoted command is reduced to the name of the called program.
	 * @param statement The statement to check for
	 * @param inToken The token to be adjusted
	 * @return The adjusted token or <code>null</code> when the token does not name a program
	 */
	private Token adjustToken(Statement statement, Token inToken) {

		Token token = inToken;
		String value = token.getValue();

		// Only STACK statements are reduced; every other statement uses the token as it stands.
		if (statement.getStatementType() != EStatementType.STACK) {

			return token;

		}

		// the command must be quoted

		if (value.length() < 3) {

			return null;

		}

		// The first character must itself be a quote, so a U-prefixed literal is rejected here
		// even though checkQuotes accepts it.
		char firstChar = value.charAt(0);

		if ("'\"".indexOf(firstChar) < 0 || value.charAt(value.length() - 1) != firstChar) {

			return null;

		}

		// The quotes are removed for the prefix tests below. The text keeps its case, so it is
		// upper-cased for every comparison.
		value = NaturalStringHelper.xsubstring(value, 1, value.length() - 1);

		// don't accept system commands

		for (String systemCommand : getExcludedSystemCommands()) {

			if (value.toUpperCase().startsWith(systemCommand + " ")) {

				return null;

			}

		}

		// skip a system command followed by the program name

		int addition = 1;

		for (String systemCommand : getIncludedSystemCommands()) {

			if (value.toUpperCase().startsWith(systemCommand + " ")) {

				int startOffset = systemCommand.length() + 1;

				// Rejects a command that ends right after its blank, such as 'RUN '.
				if (value.length() < startOffset + 1) {

					return null;

				}

				// shorten the value and check with its beginning reading it up to the separator

				value = NaturalStringHelper.xsubstring(value, startOffset);
				// Column shift to the program name. For example, 'RUN MYPROG' at column 20 gives 1
				// for the quote plus 4 for "RUN ", so the name is at column 25.
				addition += systemCommand.length() + 1;
				break;

			}

		}

		// the program name is the first word of the command

		String[] values = NaturalStringHelper.xsplit(value, "[ \t'\"]");

		if (values.length == 0) {

			return null;

		}

		// The first word of the remaining text is the program name. It must be non-empty and at
		// most 32 characters for long-name types, otherwise at most 8.
		value = values[0];

		// the name must not exceed the maximum length for its type

		if (value.length() == 0 || value.length() > (statement.getType().hasLongName() ? MAX_LONGNAME_LENGTH : MAX_NAME_LENGTH)) {

			return null;

		}

		// The token is cloned so the caller's token list stays unchanged. setValue keeps the name
		// in its original case.
		token = token.clone();
		token.setValue(value);
		token.setColumn(token.getColumn() + addition);

		return token;

	}

	/**
	 * This function checks whether a token happens to be a NATURAL function
	 * @param token The token string to be checked 
	 * @return <code>true</code> when the token is a NATURAL function; otherwise <code>false</code>
	 */
	private boolean isFunction(String token) {

		// The tokenizer emits "(<" as a token of its own, so the token just before it is the
		// function name.
		if (token.startsWith("(<")) {

			return true;

		}

		return false;

	}

	/**
	 * Search for HE="..."
	 * @param tokens Token list
	 * @param inCurrentTokenIndex Index of the token to check
	 * @return the token if any
	 */
	private Token getHelpRoutineToken(Token[] tokens, int inCurrentTokenIndex) {

		int currentTokenIndex = inCurrentTokenIndex;
		Token token = tokens[currentTokenIndex];
		String value = token.getValue();
		// Found in upper case because unquoted tokens were upper-cased, so he= in the source
		// matches too.
		int offset = value.indexOf("HE=");

		// not here

		if (offset < 0) {

			return null;

		}

		// no invalid char before it

		if (offset > 0 && " \t(,".indexOf(value.charAt(offset - 1)) < 0) {

			return null;

		}

		// there must be an opening round bracket somwhere before

		if (!value.startsWith("(")) {

			// When the token does not open the bracket itself, the loop walks back to an earlier
			// token that starts with "(" but does not close it. Reaching the first token means no
			// open bracket was found.
			while (currentTokenIndex > 0 && (!tokens[currentTokenIndex - 1].getValue().startsWith("(") || tokens[currentTokenIndex - 1].getValue().endsWith(")"))) {

				--currentTokenIndex;

			}

			if (currentTokenIndex == 0) {

				return null;

			}

		}

		// make sure the value is long enough, otherwise stop here

		if (value.length() < offset +7) {

			return null;

		}

		// Points at the quote right after HE=; the length check above keeps this index inside the
		// value.
		int startOffset = offset + 3;

		if ("'\"".indexOf(value.charAt(startOffset)) < 0) {

			return null;

		}

		char quote = value.charAt(startOffset);
		int endOffset = value.indexOf(quote, startOffset + 1);

		// make sure we have a closing quote sign, otherwise stop here

		if (endOffset < 0) {

			return null;

		}

		token = token.clone();
		// The value keeps both quotes, so addCallee strips them and shifts the column by one. For
		// example, (AD=I HE='H1') at column 10 yields 'H1' at 19, which is reported as H1 at 20.
		token.setValue(NaturalStringHelper.xsubstring(value, startOffset, endOffset + 1));
		token.setColumn(token.getColumn() + startOffset);

		return token;

	}

	/**
	 * Turns a NATURAL source into a list of tokens
	 * @param inSource The NATURAL source
	 * @param parserResult Result of the parsing
	 * @return List of tokens
	 */
	private Token[] sourceToTokens(String inSource, NaturalObjectParserResult parserResult) {

		ArrayList<Token> tokens = new ArrayList<Token>();

		int number = 0;
		String line = null;

		// Ranges belong to the source being parsed and are rebuilt line by line by lineToTokens.
		defineDataStartLines.clear();
		defineDataEndLines.clear();

		line = getFirstLine(inSource);

		while (line != null) {

			// Line numbers start at 1 and count comment and empty lines, so positions match the
			// editor.
			tokens.addAll(lineToTokens(line, ++number));
			line = getNextLine();

		}

		if (parserResult != null) {

			parserResult.setLineCount(number);

		}

		return tokens.toArray(new Token[tokens.size()]);

	}

	/**
	 * Check whether a certain line number lies within a "DEFINE DATA" and "END-DEFINE" range
	 * @param line The line number
	 * @return <code>true</code>if the line lies within a DEFINE DATA and END-DEFINE range; otherwise <code>false</code>
	 */
	private boolean isLineInsideDefineData(int line) {

		// Only completed pairs are checked; an open DEFINE DATA without END-DEFINE is ignored.
		for (int i = 0; i < Math.min(defineDataStartLines.size(), defineDataEndLines.size()); i++) {

			if (line > defineDataStartLines.get(i) && line < defineDataEndLines.get(i)) {

				return true;

			}

		}

		return false;

	}

	/**
	 * Check whether a certain line number lies outside a "DEFINE DATA" and "END-DEFINE" range
	 * @param line The line number
	 * @return <code>true</code>if the line lies outside a DEFINE DATA and END-DEFINE range; otherwise <code>false</code>
	 */
	private boolean isLineOutsideDefineData(int line) {

		for (int i = 0; i < Math.min(defineDataStartLines.size(), defineDataEndLines.size()); i++) {

			if (line >= defineDataStartLines.get(i) && line <= defineDataEndLines.get(i)) {

				return false;

			}

		}

		return true;

	}

	/**
	 * List of tokens of a line
	 * @param line The line to split
	 * @param lineNumber The line number to add to the tokens
	 * @return List of tokens
	 */
	private ArrayList<Token> lineToTokens(String line, int lineNumber) {

		ArrayList<Token> tokens = new ArrayList<Token>();
		int lineLength = line.length();

		if (lineLength == 0) {

			return tokens;

		}

		// ignore comment lines
		if (line.charAt(0) == '*' && (lineLength == 1 || line.charAt(1) == '*' || line.charAt(1) == ' ' || line.charAt(1) == '\t')) {

			// A "*" in the first column followed by "*", a blank, a tab, or nothing marks a whole
			// comment line. Other text starting with "*" is tokenized as usual.
			return tokens;

		}

		int startOffset;
		int lineOffset;
		int endOffset;

		lineOffset = 0;

		// Blanks, tabs and semicolons separate tokens and never become tokens themselves.
		while (lineOffset < lineLength && (line.charAt(lineOffset) == ' ' || line.charAt(lineOffset) == ';' || line.charAt(lineOffset) == '\t')) {

			lineOffset++;

		}

		while (lineOffset < lineLength) {

			startOffset = lineOffset;
			endOffset = lineOffset;

			switch (line.charAt(lineOffset)) {

			case ',':

				endOffset = lineOffset + 1;
				break;

			case '=':

				endOffset = lineOffset + 1;
				break;

			case '(':

				boolean isFunctionyntax = false;

				// "(<" becomes a two-character token, which getCallees uses to detect a function
				// call.
				if (lineOffset + 1 < lineLength && line.charAt(lineOffset + 1) == '<') {

					endOffset = lineOffset + 2;

					break;

				}
				// If "(<" appears later on the line, this "(" becomes a one-character token. That
				// keeps the function name before "(<" a token of its own, instead of swallowing it
				// into a bracket token.
				for (int startLookup = lineOffset + 1; startLookup < lineLength - 1; startLookup ++) {

					if (line.charAt(startLookup) == '(' && line.charAt(startLookup + 1) == '<') {

						isFunctionyntax = true;

						break;

					}

				}

				if (!isFunctionyntax) {

					endOffset  = -1;

					// Nested brackets are counted, so a parameter list like (AD=I (X) HE='A')
					// stays one token up to its matching ")".
					int openingBrace = 0;

					lineOffset = startOffset;

					// Check for a closing round bracket a far as possible since there might be other round brackets
					// inside the token

					while (++lineOffset < lineLength && endOffset < 0) {

						if (line.charAt(lineOffset) == '(') {
							openingBrace++;
						}

						if (line.charAt(lineOffset) == ')') {

							if (openingBrace == 0) {
								endOffset = lineOffset;
							} else {
								openingBrace--;
							}

						}

					}

				}

				// An unclosed bracket or quote takes the rest of the line as its token.
				if (endOffset < 0) {

					endOffset = lineLength;

				} else {

					endOffset++;

				}

				break;

			case '\'':

			case '"':

				// A literal runs up to the next occurrence of the same quote character, inclusive.
				endOffset = -1;

				if (lineLength > lineOffset + 1) {

					// check for the next occurrence of this char

					endOffset = line.indexOf(line.charAt(lineOffset), lineOffset + 1);

				}

				if (endOffset < 0) {

					// we use the remaining line as a token if there is no end quote

					endOffset = lineLength;

				} else {

					// turn end offset into a position right after the quote char

					endOffset++;

				}

				break;

			case '/':

				// '/*' begins a comment until the end of the line

				if (line.charAt(lineOffset) == '/' && lineLength >= (lineOffset + 2) && line.charAt(lineOffset + 1) == '*') {
					lineOffset = lineLength;
					continue;
				}

				// otherwise "/" starts an ordinary token

			default:

				// An ordinary token ends at the first blank, semicolon, tab, "(", comma or "=";
				// quotes do not end it, so U'ABC' stays one token.
				int nextBlank = line.indexOf(' ', lineOffset);
				int nextSemic = line.indexOf(';', lineOffset);
				int nextTab = line.indexOf('\t', lineOffset);
				int nextBrace = line.indexOf('(', lineOffset);
				int nextComma = line.indexOf(',', lineOffset);
				int nextEquals = line.indexOf('=', lineOffset);

				// a brace at the start of the token does not end it
				if (nextBrace >= 0 && nextBrace == endOffset) {
					nextBrace = -1;
				}

				if (nextBlank < 0 && nextSemic < 0 && nextTab < 0 && nextBrace < 0 && nextComma < 0 && nextEquals < 0) {

					// no separator found

					endOffset = lineLength;

				} else {

					nextBlank = nextBlank < 0 ? lineLength : nextBlank;
					nextSemic = nextSemic < 0 ? lineLength : nextSemic;
					nextTab = nextTab < 0 ? lineLength : nextTab;
					nextBrace = nextBrace < 0 ? lineLength : nextBrace;
					nextComma = nextComma < 0 ? lineLength : nextComma;
					nextEquals = nextEquals < 0 ? lineLength : nextEquals;

					endOffset = Math.min(nextBlank, Math.min(nextSemic, Math.min(nextTab, Math.min(nextBrace, Math.min(nextComma, nextEquals)))));

				}

			}

			// Columns are 1-based.
			tokens.add(new Token(NaturalStringHelper.xsubstring(line, startOffset, endOffset), lineNumber, startOffset + 1));

			// prepare for next token

			lineOffset = endOffset;

			while (lineOffset < lineLength && (line.charAt(lineOffset) == ' ' || line.charAt(lineOffset) == ';' || line.charAt(lineOffset) == '\t')) {

				lineOffset++;

			}

		}

		// A range start is recorded only when no range is open and the line begins with DEFINE
		// DATA.
		if (defineDataStartLines.size() <= defineDataEndLines.size() && tokens.size() > 1 && tokens.get(0).getValue().equals("DEFINE") && tokens.get(1).getValue().equals("DATA")) {

			defineDataStartLines.add(lineNumber);

		}

		// END-DEFINE closes the open range when it is the first or the last token of the line.
		if (defineDataStartLines.size() > defineDataEndLines.size() && tokens.size() > 0 && (tokens.get(0).getValue().equals("END-DEFINE")
				|| tokens.get(tokens.size() - 1).getValue().equals("END-DEFINE"))) {

			defineDataEndLines.add(lineNumber);

		}

		return tokens;

	}

	/**
	 * Current reading position and source for reading lines
	 */
	private int sourceOffset = 0;
	/**
	 * Per-parse reading state kept in fields, so one instance can run only one parse at a time.
	 */
	private String source = null;

	/**
	 * Getter for the first line of a Natural source
	 * @param inSource The Natural source
	 * @return The first line of a Natural source
	 */
	private String getFirstLine(String inSource) {

		sourceOffset = 0;
		source = inSource;

		return getNextLine();

	}

	/**
	 * Getter for some Natural source
	 * @return The next line of the Natural source
	 */
	private String getNextLine() {

		// A trailing line separator yields no extra empty line: "A\nB\n" gives two lines.
		if (sourceOffset >= source.length()) {

			return null;

		}

		String line = null;
		int offset = source.indexOf('\r', sourceOffset);
		// A line ends at "\r" or "\n", whichever comes first; a "\r\n" pair is consumed as one
		// separator below.
		int nextSourceOffset = offset < 0 ? source.indexOf('\n', sourceOffset) : Math.min(offset, source.indexOf('\n', sourceOffset));

		if (nextSourceOffset < 0) {

			line = NaturalStringHelper.xsubstring(source, sourceOffset);
			sourceOffset = source.length();

		} else {

			line = NaturalStringHelper.xsubstring(source, sourceOffset, nextSourceOffset);
			// move to the offset just after the line separator we detected
			sourceOffset = nextSourceOffset + 1;

			// adjust the offset when the already detected line separator was '\r' while the following character is '\n' (Windows line separator)
			if (source.charAt(nextSourceOffset) == '\r') {
			
				// getting the next character fails when '\r' is the last character
				try {
					sourceOffset += source.charAt(nextSourceOffset + 1) == '\n' ? 1 : 0;
				} catch (Exception e) {
			        // ignore
	            }
				
			}
			
		}

		return line;

	}

	/**
	 * List of tokens
	 * @param tokens The tokens to investigate
	 * @return A list of callees
	 */
	private NaturalObjectParserResultCallee[] getCallees(Token[] tokens) {

		ArrayList<NaturalObjectParserResultCallee> callees = new ArrayList<NaturalObjectParserResultCallee>();
		int numberOfTokens = tokens.length;

		Statement statement = null;

		// iterate over all tokens

		for (int tokenIndex = 0; tokenIndex < numberOfTokens; tokenIndex++) {

			// check for specific statement
			statement = findStatement(tokens, tokenIndex);

			if (statement == null) {

				// this is a no-statement token

				if (tokenIndex != 0) {

					// check for token cascade between tokenIndex - 1 and tokenIndex

					if (isFunction(tokens[tokenIndex].getValue())) {

						// the token before "(<" is the function name

						addCallee(callees, tokens[tokenIndex - 1].getValue(), tokens[tokenIndex - 1].getLine(), tokens[tokenIndex - 1].getColumn(), ENaturalObjectType.FUNCTION);

					} else {

						// search for HE="..."

						Token token = getHelpRoutineToken(tokens, tokenIndex);

						if (token != null) {

							addCallee(callees, token.getValue(), token.getLine(), token.getColumn(), ENaturalObjectType.HELPROUTINE);

						}

					}

				}

			} else {

				// this should be a callee token but we check this below
				
				Token currentToken = tokens[tokenIndex + statement.getNumberOfKeywords()];
				// Callee token right after the matched span. numberOfKeywords of the clone already
				// includes the skipped optional tokens.
				String callee = currentToken.getValue();
				
				// check token for validity
				
				if (checkQuotes(callee, statement.hasQuotes())) {
				
					Token token = adjustToken(statement, currentToken);
					
					// Ignore adjusted tokens that are wrong!

					if (token != null && addCallee(callees, token.getValue(), token.getLine(), token.getColumn(), statement.getType())) {

						// Skips the keywords; the loop increment then skips the callee itself.
						// When the callee is rejected, scanning resumes right after the first
						// keyword, so inner words are tried as statements of their own.
						tokenIndex += statement.getNumberOfKeywords();
						
					}
					
				}

			}

		}

		return callees.toArray(new NaturalObjectParserResultCallee[callees.size()]);

	}

	/**
	 * List of tokens
	 * @param tokens The tokens to investigate
	 * @return A list of inline subroutines
	 */
	private List<NaturalObjectParserResultInlineSubroutine> getInlineSubroutines(Token[] tokens) {

		// Names are collected anew for each source.
		subroutineNames.clear();

		ArrayList<NaturalObjectParserResultInlineSubroutine> inlineSubroutines = new ArrayList<NaturalObjectParserResultInlineSubroutine>();

		// iterate over all tokens

		String[] keywords = getSubroutineStatement().getKeywords();

		for (int tokenIndex = 0; tokenIndex < tokens.length - keywords.length - 1; tokenIndex++) {

			int keywordIndex = 0;
			boolean isSubroutine = true;

			while (keywordIndex < keywords.length) {

				if (!tokens[tokenIndex + keywordIndex].getValue().equals(keywords[keywordIndex])) {

					// SUBROUTINE may be omitted unless the word after DEFINE is a non-word like DATA

					if (keywordIndex == 1) {

						// DEFINE followed by any word not in subroutineNonWords is taken as a
						// subroutine with the word SUBROUTINE omitted; the name is then the second
						// token, not the third.
						for (String subroutineNonWord : subroutineNonWords) {

							if (tokens[tokenIndex + keywordIndex].getValue().equals(subroutineNonWord)) {

								isSubroutine = false;
								break;

							}

						}

					} else {

						isSubroutine = false;

					}

					break;

				}

				keywordIndex++;

			}

			if (isSubroutine) {

				// keywordIndex is 2 for DEFINE SUBROUTINE name and 1 for DEFINE name, so this is
				// the name in either form.
				String subroutineName = tokens[tokenIndex + keywordIndex].getValue();
				addInlineSubroutine(inlineSubroutines, subroutineName, tokens[tokenIndex + keywordIndex].getLine(), tokens[tokenIndex + keywordIndex].getColumn());
				subroutineNames.add(subroutineName);
				// Skips the keywords so the name token is not examined again.
				tokenIndex += keywords.length;

			}

		}

		return inlineSubroutines;

	}

	/**
	 * Function to get a new list of callees
	 * @param callees The callees list to fill
	 * @param name The name to be added to the list if it is not there, yet; otherwise, the position is added to the already existing entry
	 * @param line The line where the entity is called or referenced
	 * @param inColumn The column where the entity is called or referenced
	 * @param type The type of the entity
	 * @return <code>true></code>when the entity is detected as a callee; otherwise <code>false</code>
	 */
	private boolean addCallee(ArrayList<NaturalObjectParserResultCallee> callees, String name, int line, int inColumn, ENaturalObjectType type) {

		NaturalObjectParserResultCallee callee = null;
		NaturalObjectParserResultCallee current = null;
		String calleeName;
		int column = inColumn;

		// names in single or double quotes or prepended by "U" can occur for program names

		calleeName = extractQuotes(name);

		// ignore empty names

		if (calleeName.length() == 0) {

			// The caller gets false and does not skip past the statement.
			return false;

		}

		// check it

		if (namesChecker != null && !type.isResType()) {

			// Resource types are never passed to the checker; long-name types use checkLongName,
			// all others use checkName.
			if (type.hasLongName()) {

				if (!namesChecker.checkLongName(calleeName, type)) {

					return false;

				}

			} else {

				if (!namesChecker.checkName(calleeName, type)) {

					return false;

				}

			}

		}

		// take into account the quotes and the "U"

		if (!NaturalStringHelper.xsubstring(calleeName, 0, 1).equals(NaturalStringHelper.xsubstring(name, 0, 1))) {

			// The column shifts to the first character of the name: 'PROG' at column 10 is
			// reported at 11, and U'PROG' at 12. An unquoted name starting with U keeps its
			// column.
			column += name.charAt(0) == 'U' ? 2 : 1;

		}

		// check whether the object already is in the list of found callees

		int numberOfCallees = callees.size();

		for (int index = 0; index < numberOfCallees; index++) {

			current = callees.get(index);

			// Entries are unique by name and type together, so the same name used as MAP and as
			// PROGRAM gives two entries.
			if (calleeName.equals(current.getName()) && type == current.getType()) {

				callee = callees.get(index);
				break;

			}

		}

		if (callee == null) {

			// add it to the list

			callees.add(new NaturalObjectParserResultCallee(calleeName, new NaturalObjectParserResultPosition(line, column), type));

		} else {

			// add position to existing entry

			callee.addPosition(new NaturalObjectParserResultPosition(line, column));

		}

		return true;

	}

	/**
	 * Function to get a new list of inline subroutines
	 * @param inlineSubroutines The inline subroutines list to fill
	 * @param name The name to be added to the list if it is not there, yet
	 * @param line The line where the entity is defined
	 * @param inColumn The column where the entity is defined
	 * @return <code>true></code>when the name is not empty; otherwise <code>false</code>
	 */
	private boolean addInlineSubroutine(ArrayList<NaturalObjectParserResultInlineSubroutine> inlineSubroutines, String name, int line, int inColumn) {

		NaturalObjectParserResultInlineSubroutine inlineSubroutine = null;
		NaturalObjectParserResultInlineSubroutine current = null;
		String inlineSuboutineName;
		int column = inColumn;

		// names in single or double quotes can occur for program names
		inlineSuboutineName = extractQuotes(name);

		if (inlineSuboutineName.length() == 0) {

			return false;

		}

		// take into account the quotes

		if (!NaturalStringHelper.xsubstring(inlineSuboutineName, 0, 1).equals(NaturalStringHelper.xsubstring(name, 0, 1))) {

			column += name.charAt(0) == 'U' ? 2 : 1;

		}

		// check whether the object already is in the list of inline subroutines

		int numberOfInlineSubroutines = inlineSubroutines.size();

		for (int index = 0; index < numberOfInlineSubroutines; index++) {

			current = inlineSubroutines.get(index);

			if (inlineSuboutineName.equals(current.getName())) {

				inlineSubroutine = inlineSubroutines.get(index);
				break;

			}

		}

		// A duplicate definition adds neither an entry nor a position; only the first definition
		// is kept, yet true is still returned.
		if (inlineSubroutine == null) {

			// add it to the list if it is not a duplicate

			inlineSubroutines.add(new NaturalObjectParserResultInlineSubroutine(inlineSuboutineName, new NaturalObjectParserResultPosition(line, column)));

		}

		return true;

	}

	/**
	 * Universal method for parsing a Natural source bringing back the long name if it applies as well as the callees
	 * and inline subroutines
	 * @param inSource The Natural source as a string
	 * @param type The type of the object this single string is the source of
	 * @return The parser result
	 */
	public NaturalObjectParserResult parse(String inSource, ENaturalObjectType type) {

		return parse(inSource, type, false);

	}

	/**
	 * Universal method for parsing a Natural source bringing back the long name if it applies as well as the callees
	 * and inline subroutines
	 * @param inSource The Natural source as a string
	 * @param type The type of the object this single string is the source of
	 * @param longNameOnly <code>true</code> when only the long name shall be read; otherwise the complete source is parsed for long name, callees, and internal subroutines
	 * @return The parser result
	 */
	public NaturalObjectParserResult parse(String inSource, ENaturalObjectType type, boolean longNameOnly) {

		NaturalObjectParserResult parserResult = null;

		try {

			// fill return variable once

			parserResult = new NaturalObjectParserResult();
			// The result object exists before anything else can fail. A later exception returns it
			// with only the fields set up to that point.
			parserResult.setSourceSize(inSource.length());

			// turn the code into tokens cutting off any comments
			// that step keeps the line numbers

			Token[] tokens = sourceToTokens(inSource, parserResult);

			// get the long name for the object type if required

			if (type.hasLongName()) {

				parserResult.setLongName(getLongName(tokens, type));

			}

			if (!longNameOnly) {

				// get the inline subroutines

				List<NaturalObjectParserResultInlineSubroutine> inlineSubroutines = getInlineSubroutines(tokens);
				parserResult.setInlineSubroutines(inlineSubroutines.toArray(new NaturalObjectParserResultInlineSubroutine[inlineSubroutines.size()]));

				// get the callees

				parserResult.setCallees(getCallees(tokens));

			}

		} catch (Exception e) {

			// make all errors visible
			e.printStackTrace();

		}

		return parserResult;

	}

	/**
	 * Get the long name of the object
	 * @param tokens The tokens of the source
	 * @param type The type of the resource to search the long name of
	 * @return The long name if there is one; otherwise <code>null</code>
	 */
	private NaturalObjectParserResultLongName getLongName(Token[] tokens, ENaturalObjectType type) {

		// get the token for the long name

		if (type == ENaturalObjectType.DDM) {

			// long names start with DB:<#DBID>FILE:<#FILED>-<long_name>

			if (tokens.length >= 6 && tokens[0].getValue().equals(DDMTOKEN1) && tokens[2].getValue().equals(DDMTOKEN2)
					&& tokens[4].getValue().equals(DDMTOKEN3)) {
				// Upper-cased like a cataloged name; tokens 1 and 3 are not examined.
				return new NaturalObjectParserResultLongName(tokens[5].getValue().toUpperCase(), tokens[5].getLine(), tokens[5].getColumn());
			}

		} else {

			int numberOfKeywords = 0;
			Statement statement = null;

			// read the keywords

			if (type == ENaturalObjectType.SUBROUTINE) {

				// SUBROUTINE uses DEFINE SUBROUTINE; every other type that reaches here uses
				// DEFINE FUNCTION.
				statement = getSubroutineStatement();

			} else {

				statement = getFunctionStatement();

			}

			String keyword = statement.getKeywords()[0];
			numberOfKeywords = statement.getKeywords().length;

			// search the long name

			for (int token = 0; token < tokens.length; token++) {

				// Keywords are compared case-insensitively. The first occurrence whose name token
				// passes the checks wins.
				if (tokens[token].getValue().equalsIgnoreCase(keyword) && tokens.length >= token + numberOfKeywords) {

					// is it there?

					int index = 1;

					while (index < numberOfKeywords && tokens[token + index].getValue().equalsIgnoreCase(statement.getKeywords()[index])) {

						index++;

					}

					// Only a subroutine may omit its second keyword; DEFINE FUNCTION must be
					// complete.
					if (index < numberOfKeywords) {

						// SUBROUTINE may be omitted unless the word after DEFINE is a non-word like DATA

						if (type == ENaturalObjectType.SUBROUTINE && index == 1) {

							boolean isNonWord = false;

							for (String subroutineNonWord : subroutineNonWords) {

								if (tokens[token + index].getValue().equals(subroutineNonWord)) {

									isNonWord = true;
									break;

								}

							}

							if (isNonWord) {

								// DEFINE DATA, DEFINE WINDOW and the like are skipped, and the
								// search goes on with the next token.
								continue;

							}

						} else {

							// there is no hope, so continue the outer loop

							continue;

						}

					}

					// take the other token and turn it into upper case (like cataloged)

					String longName = tokens[token + index].getValue().toUpperCase();
					int line = tokens[token + index].getLine();
					int column = tokens[token + index].getColumn();

					// check whether the name is quoted as the statement requires

					if (checkQuotes(longName, statement.hasQuotes())) {

						// possibly truncate it

						if (longName.length() > MAX_LONGNAME_LENGTH) {

							longName = NaturalStringHelper.xsubstring(longName, 0, MAX_LONGNAME_LENGTH);

						}

						// mission accomplished!

						return new NaturalObjectParserResultLongName(longName, line, column);

					}

				}

			}

		}

		return null;

	}

}
