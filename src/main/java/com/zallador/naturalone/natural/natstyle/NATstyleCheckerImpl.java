package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.natstyle.external.INATstyleParameter;
import com.zallador.naturalone.natural.natstyle.external.INATstyleParameterTester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This abstract class implements an interface as base Interface for good code
 * practice check executed by NaturalStyle.
 * 
 */

public abstract class NATstyleCheckerImpl implements INATstyleChecker {

	/** The symbol of the line separator used by the operating system */
	protected static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * The check results refer to the top of the file with AT_TOP_OF_FILE as the
	 * line.
	 */
	public static final int AT_TOP_OF_FILE = -2;

	/** The user defined properties are stored here */
	private HashMap<String, String> checkProperties = new HashMap<String, String>();

	/** The input file to check */
	private File inputFile = null;

	/** Get if the check should be executed on the input file */
	public boolean isEnabled() {
		return enabled;
	}

	/** Set if the check should be executed on the input file */
	protected void setEnabled(boolean aEnabled) {
		enabled = aEnabled;
	}

	/** If the check is disabled then no check is executed. */
	private boolean enabled = true;

	/**
	 * An automation-enumeration which identifies the severity of an error.
	 */
	private ENATstyleSeverity severity = ENATstyleSeverity.ERROR;

	/** Stores the parameters of the Check */
	private NATstyleParameterImpl[] nATstyleParameter = null;

	/**
	 * The user can give a test name instead of default. If this is null then the
	 * default name is used
	 */
	private String name = null;

	/** Constructor */
	public NATstyleCheckerImpl() {
		// This calls the overridable initParameterList during construction. checkProperties
		// already exists here because this class's field initializers run first. Subclass field
		// initializers run afterwards and overwrite anything the override assigned to those
		// fields.
		initParameterList();
	}

	/** Get the input file to check */
	protected File getInputFile() {
		return inputFile;
	}

	/** True if the input file is set and not empty */
	protected boolean isInputFileValid() {
		if (inputFile == null) {
			return false;
		}
		// A zero-length file counts as invalid. File.length also returns 0 for a file that does
		// not exist.
		return inputFile.length() > 0;
	}

	/**
	 * Returns true if the extension of the input file is in the excluded list
	 * or if there is no input file.
	 * 
	 * @param exclude The list of extension identifiers to exclude
	 */
	protected boolean isNaturalTypeExcluded(String exclude) {
		// Each character of exclude is one object type character, and the file name is tested for
		// a suffix equal to that type's extension. An empty string excludes nothing. With no input
		// file, everything counts as excluded.
		if (inputFile != null) {
			String fileName = inputFile.getName();
			for (int ii = 0; ii < exclude.length(); ii++) {
				if (fileName.endsWith(ENaturalObjectType.getTypeByTypeChar(
						Character.toString(exclude.charAt(ii))).getExt())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Set the parameter list of the check.
	 * 
	 * @param aParameterList The list of the parameters
	 */
	protected void setParameterList(NATstyleParameterImpl[] aParameterList) {
		nATstyleParameter = aParameterList;
	}

	/**
	 * Get the name of check for the user in XML output. If the name is not set by
	 * a call of setName() then the default name is used.
	 */
	public String getName() {
		if (name != null) {
			return name;
		}
		return getShortName();
	}

	/**
	 * Get the short name of check. The package is dropped from the name.
	 */
	public String getShortName() {
		// Example: "a.b.MyCheck" gives "MyCheck". A nested class keeps its '$' form, such as
		// "Outer$Inner".
		String shortName = getClass().getName();
		String[] names = shortName.split("\\.");
		if (names.length > 0) {
			return names[names.length - 1];
		}
		return shortName;
	}

	/** Return the unique rule name of check */
	public String getRuleName() {
		// The fully qualified class name, written as the class attribute of each error.
		return getClass().getName();
	}

	/**
	 * Store the value of a property parameter as text
	 * 
	 * @param nodeName Name of the property
	 * @param nodeValue The value of the property
	 */
	protected void putProperty(String nodeName, String nodeValue) {
		checkProperties.put(nodeName, nodeValue);
	}

	/**
	 * Get the value of a property parameter as integer type
	 * 
	 * @param nodeName Name of the property
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected int getIntegerProperty(String nodeName) throws NATstyleException {
		String value = checkProperties.get(nodeName);
		if (value != null) {
			try {
				// A malformed number raises NATstyleException with code 2, and a missing property
				// raises code 1. getLongProperty follows the same rules.
				return Integer.parseInt(value);
			} catch (Exception e) {
				throw new NATstyleException(e, NATstyleException.PARAMETER_CONVERSION);
			}
		}
		throw new NATstyleException(NATstyleException.PARAMETER_NOT_FOUND);
	}

	/**
	 * Get the value of a property parameter as long type
	 * 
	 * @param nodeName Name of the property
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected long getLongProperty(String nodeName) throws NATstyleException {
		String value = checkProperties.get(nodeName);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				throw new NATstyleException(e, NATstyleException.PARAMETER_CONVERSION);
			}
		}
		throw new NATstyleException(NATstyleException.PARAMETER_NOT_FOUND);
	}

	/**
	 * Get the value of a property parameter as char type. An option is given to
	 * be translated to upper.
	 * 
	 * @param nodeName Name of the property
	 * @param tanslateToUpper If true the character is translated to upper
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected char getCharProperty(String nodeName, boolean tanslateToUpper)
			throws NATstyleException {
		String value = checkProperties.get(nodeName);
		if (value != null) {
			if (tanslateToUpper) {
				try {
					value = value.toUpperCase();
				} catch (Exception e) {
					throw new NATstyleException(e, NATstyleException.PARAMETER_CONVERSION);
				}
			}
			// An empty value is reported with code 3, as in getStringArrayProperty.
			if (value.length() == 0) {
				throw new NATstyleException(NATstyleException.PARAMETER_LIST_EMPTY);
			}
			return value.charAt(0);
		}
		throw new NATstyleException(NATstyleException.PARAMETER_NOT_FOUND);
	}

	/**
	 * Get the value of a property parameter as boolean type
	 * 
	 * @param nodeName Name of the property
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected boolean getBooleanProperty(String nodeName)
			throws NATstyleException {
		String value = checkProperties.get(nodeName);
		if (value != null) {
			// Only the exact lowercase text "true" gives true. "TRUE" or "yes" read as false.
			return value.equals("true");
		}
		throw new NATstyleException(NATstyleException.PARAMETER_NOT_FOUND);
	}

	/**
	 * Get the value of a property parameter as char type
	 * 
	 * @param nodeName Name of the property
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected char getCharProperty(String nodeName) throws NATstyleException {
		return getCharProperty(nodeName, false);
	}

	/**
	 * Get the value of a property parameter as text
	 * 
	 * @param nodeName Name of the property
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected String getStringProperty(String nodeName) throws NATstyleException {
		String value = checkProperties.get(nodeName);
		if (value != null) {
			return value;
		}
		throw new NATstyleException(NATstyleException.PARAMETER_NOT_FOUND);
	}

	/**
	 * Get the value of a property parameter as string array type
	 * 
	 * @param nodeName Name of the property
	 * @return The value if the property
	 * @exception NATstyleException Error while executing operation
	 */
	protected String[] getStringArrayProperty(String nodeName)
			throws NATstyleException {
		String list = checkProperties.get(nodeName);
		if (list != null) {
			// An empty value is reported with code 3, separate from missing (code 1). Example:
			// "A;;B" gives [A, "", B], and "A;B;" gives [A, B] because split drops trailing empty
			// entries.
			if (list.length() == 0) {
				throw new NATstyleException(NATstyleException.PARAMETER_LIST_EMPTY);
			}
			return list.split(";");
		}
		throw new NATstyleException(NATstyleException.PARAMETER_NOT_FOUND);
	}

	/**
	 * Sets the severity for reporting the errors of the current check
	 * 
	 * @param aSeverity The severity of the check
	 * @see ENATstyleSeverity
	 */
	protected void setSeverity(ENATstyleSeverity aSeverity) {
		severity = aSeverity;
	}

	/**
	 * Sets the severity for reporting the errors of the current check
	 * 
	 * @param aDescription The description of the severity of the check
	 */
	public void setSeverityByDescription(String aDescription) {
		severity = ENATstyleSeverity.getByDescription(aDescription);
	}

	/** Return the error description */
	public String getSeverityDescription() {
		return severity.getDescription();
	}

	/** Return the error at the top of the file */
	protected StringBuffer setError(StringBuffer result, String aMessage) {
		// AT_TOP_OF_FILE is negative, so no line attribute is written.
		return setError(result, AT_TOP_OF_FILE, aMessage, null, -1);
	}

	/** Return the error at line */
	protected StringBuffer setError(StringBuffer result, int line,
			String aMessage) {
		return setError(result, line, aMessage, null, -1);
	}

	/** Return the error with details about the causative */
	protected StringBuffer setError(StringBuffer result, int line,
			String aMessage, String atSource, int atLine) {
		// Each append closes the previous attribute's quote before opening the next, so the order
		// of appends matters when attributes are added. line is 0-based and written 1-based: line
		// 4 becomes line='5'. Any negative line omits the attribute.
		result.append("<error");
		result.append(" severity='");
		result.append(getSeverityDescription());
		if (line >= 0) {
			result.append("' line='");
			result.append(line + 1); // The lines start at 1 inside the result XML
		}
		result.append("' message='");
		result.append(encodeXML(aMessage)); 
		result.append("' class='");
		result.append(encodeXML(getRuleName()));
		result.append("' name='");
		result.append(encodeXML(getName()));
		if (atSource != null) {
			result.append("' atSource='");
			result.append(encodeXML(atSource));
			// atLine is written only together with atSource, and only when it is non-negative.
			if (atLine >= 0) {
				result.append("' atLine='");
				// atLine is 0 based, this must be converted to 1 based lineNr
				result.append(atLine + 1); 
			}
		}
		result.append("'/>");
		result.append(LINE_SEPARATOR);
		return result;
	}

	/** Call run() and append the optional debug comments to its result */
	public String callRun() {
		// The start time is taken before the debug properties are read, so the elapsed time
		// includes those reads. A missing property means false.
		long checkTime = System.currentTimeMillis();
		boolean timeComment = false;
		boolean listProperties = false;
		try {
			timeComment = getBooleanProperty("debug:timeComment");
		} catch (NATstyleException e) {
			timeComment = false;
		}
		try {
			listProperties = getBooleanProperty("debug:listProperties");
		} catch (NATstyleException e) {
			listProperties = false;
		}
		// Debug comments are appended after run's result, not inside it. getInputFile must be
		// non-null whenever either debug flag is true.
		String result = run();
		if (listProperties) {
			StringBuffer resultComment = new StringBuffer();
			for (Map.Entry<String, String> entry : checkProperties.entrySet()) {
				resultComment.append("<!-- ");
				resultComment.append(this.getClass().getName());
				resultComment.append(" file: '");
				resultComment.append(getInputFile().getName());
				resultComment.append("' property: name='");
				resultComment.append(entry.getKey());
				resultComment.append("' value='");
				resultComment.append(entry.getValue());
				resultComment.append("' -->");
				resultComment.append(LINE_SEPARATOR);
			}
			result += resultComment.toString();
		}
		if (timeComment) {
			result += "<!-- " + this.getClass().getName() + " file: '"
					+ getInputFile().getName() + "' elapsed time: "
					+ (System.currentTimeMillis() - checkTime) + " ms -->";
			result += LINE_SEPARATOR;
		}
		return result;
	}

	/** Return a fatal error of the check */
	protected StringBuffer setFatal(StringBuffer result, String aMessage) {
		result.append("<fatal ");
		result.append("message='");
		result.append(encodeXML(aMessage));
		result.append("' class='");
		result.append(getRuleName());
		result.append("' name='");
		result.append(encodeXML(getName()));
		result.append("'/>");
		result.append(LINE_SEPARATOR);
		return result;
	}

	/**
	 * Return the rule name and the properties of the check
	 * 
	 * @return The rule name and the properties as single string
	 */
	@Override
	public String toString() {
		StringBuffer returnValue = new StringBuffer();
		returnValue.append(getRuleName());
		returnValue.append(LINE_SEPARATOR);
		// HashMap iteration order is unspecified, so the order of the listed properties can vary.
		for (Map.Entry<String, String> entry : checkProperties.entrySet()) {
			returnValue.append("  ");
			returnValue.append(entry.getKey());
			returnValue.append(": ");
			returnValue.append(entry.getValue());
			returnValue.append(LINE_SEPARATOR);
		}
		return returnValue.toString();
	}

	/** Set the input file to check */
	protected void setInputFile(File aFile) {
		this.inputFile = aFile;
	}

	/** Get the number of the parameters for this check */
	public int getParameterSize() {
		if (nATstyleParameter == null) {
			return 0;
		}
		return nATstyleParameter.length;
	}

	/**
	 * Returns entry of parameters for the current check.
	 * 
	 * @param index Number of the returned property
	 */
	public INATstyleParameter getParameterEntry(int index) {
		if (nATstyleParameter == null) {
			return null;
		}
		// An index out of range throws ArrayIndexOutOfBoundsException. The method returns null
		// only when no parameter list is set.
		return nATstyleParameter[index];
	}

	/**
	 * Return the parameter of the current check.
	 * 
	 * <ul>
	 * <li>The returned array contains:</li>
	 * <li>index 0 - The name of the property</li>
	 * <li>index 1 - The value of the property</li>
	 * <li>index 2 - The type description of the property</li>
	 * <li>index 3 - The description of the property</li>
	 * </ul>
	 */
	public String[] getParameter(int index) {
		if (nATstyleParameter == null) {
			return new String[0];
		}
		String value;
		// A missing property gets a default, and the default is also stored, so later reads and
		// toXML see it. BOOLEAN takes enum value 1, ENUM takes enum value 0, and other types take
		// "".
		try {
			value = getStringProperty(nATstyleParameter[index].getName());
		} catch (NATstyleException e) {
			ENATstyleParameterType type = nATstyleParameter[index].getType();
			if (type.equals(ENATstyleParameterType.BOOLEAN)) {
				value = nATstyleParameter[index].getEnumValues()[1];
			} else if (type.equals(ENATstyleParameterType.ENUM)) {
				value = nATstyleParameter[index].getEnumValues()[0];
			} else {
				value = "";
			}
			setParameter(nATstyleParameter[index].getName(), value);
		}
		String[] res = { nATstyleParameter[index].getName(), value,
				nATstyleParameter[index].getTypeDesc(),
				nATstyleParameter[index].getComment() };
		return res;
	}

	/**
	 * Set a new value for a parameter.
	 */
	public void setParameter(String aName, String aValue) {
		// The value is stored without a range check; testParameter performs that check separately.
		checkProperties.put(aName, aValue);
	}

	/**
	 * Get an error message if the value of a given parameter is not allowed
	 */
	public String getMessage(String aName) {
		if (nATstyleParameter == null) {
			return null;
		}
		// The first parameter with a matching name decides the result.
		for (int i = 0; i < nATstyleParameter.length; i++) {
			if (nATstyleParameter[i].getName().equals(aName)) {
				if (nATstyleParameter[i].isTestable()) {
					return nATstyleParameter[i].getCheckRangeErrorMessage();
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Performs a check on a value of a given parameter. Returns true if the
	 * parameter is unknown or not testable.
	 * 
	 * @param aName The name of the parameter
	 * @param value The value of the parameter
	 * @return If the value of a given parameter is allowed
	 */
	public boolean testParameter(String aName, String value) {
		// Unknown names and parameters that are not testable are accepted as valid.
		if (nATstyleParameter == null) {
			return true;
		}
		for (int i = 0; i < nATstyleParameter.length; i++) {
			if (nATstyleParameter[i].getName().equals(aName)) {
				if (nATstyleParameter[i].isTestable()) {
					return nATstyleParameter[i].runCheckRangeOfValue(value);
				} else {
					return true;
				}
			}
		}
		return true;
	}

	/** Returns the UI tester instance of the given parameter. */
	public INATstyleParameterTester getParameterTester(String aName) {
		if (nATstyleParameter == null) {
			return null;
		}
		for (int i = 0; i < nATstyleParameter.length; i++) {
			if (nATstyleParameter[i].getName().equals(aName)) {
				if (nATstyleParameter[i].isTestable()) {
					return nATstyleParameter[i].getTheTester();
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Writes one check element. Classes outside the built-in package get their package prefixed,
	 * so x.y.MyCheck gives class="x.y.MyCheck", while built-in checks write only the short name.
	 */
	public Object toXML(boolean active) {
		StringBuffer returnValue = new StringBuffer();
		
		returnValue.append("    <check class=\"");
		// The active argument is independent of isEnabled.
		if (isUserCheck()){
			returnValue.append(encodeXML(getBundleName()));
		}
		returnValue.append(encodeXML(getShortName()));
		if (name != null) {
			returnValue.append("\" name=\"");
			returnValue.append(encodeXML(name));
		}
		returnValue.append("\" severity=\"");
		returnValue.append(getSeverityDescription());
		returnValue.append("\"");
		if (!active){
			returnValue.append(" disabled=\"true\"");
		}
		if (nATstyleParameter != null && nATstyleParameter.length > 0) {
			returnValue.append(">");
			returnValue.append(LINE_SEPARATOR);
			for (int i = 0; i < nATstyleParameter.length; i++) {
				try {
					String value = getStringProperty(nATstyleParameter[i]
							.getName());
					// Empty values are left out, and missing ones become an XML comment instead of
					// a property.
					if (value.length() > 0) {
						returnValue.append("      <property name=\"");
						returnValue.append(encodeXML(nATstyleParameter[i].getName()));
						returnValue.append("\" value=\"");
						returnValue.append(encodeXML(value));
						returnValue.append("\"/>");
						returnValue.append(LINE_SEPARATOR);
					}
				} catch (NATstyleException e) {
					returnValue.append("<!-- Missing parameter: ");
					returnValue.append(nATstyleParameter[i].getName());
					returnValue.append(" -->");
					returnValue.append(LINE_SEPARATOR);
				}
			}
			returnValue.append("    </check>");
			returnValue.append(LINE_SEPARATOR);
		} else {
			returnValue.append("/>");
			returnValue.append(LINE_SEPARATOR);
		}
		return returnValue.toString();
	}
	
	private String encodeXML(String aMessage){
		if (aMessage != null){
			// '&' must be replaced first. Otherwise the '&' in the entities added later would be
			// escaped again, turning "<" into "&#x0026;#x003C;". Null passes through unchanged.
			aMessage = aMessage.replace("&", "&#x0026;");
			aMessage = aMessage.replace("'", "&#x0027;");
			aMessage = aMessage.replace("\"", "&#x0022;");
			aMessage = aMessage.replace("<", "&#x003C;");
			aMessage = aMessage.replace(">", "&#x003E;");
		}
		return aMessage;
	}
	
	private boolean isUserCheck() {
		// A prefix test, so subpackages and any package name beginning with this text also count
		// as built-in.
		if (getClass().getPackage().getName().startsWith("com.zallador.naturalone.natural.natstyle")){
			return false;
		} else {
			return true;
		}
	}
	
	private String getBundleName(){
		return getClass().getPackage().getName() + ".";
	}

	/**
	 * Set the name of check that is output to the user in XML. If this name is
	 * not set by a call this function then the default name is used.
	 */
	protected void setName(String aName) {
		name = aName;
	}

}
