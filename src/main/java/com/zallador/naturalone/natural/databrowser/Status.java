package com.zallador.naturalone.natural.databrowser;

/**
 * A Status is similar to an IStatus, but simpler and with a location.
 */
public class Status {
	/**
	 * A status with an error level.
	 */
	public final static int ERROR = 3;

	/**
	 * A status with a password_missing level. 
	 */
	public final static int PASSWORD_MISSING = 4;

	/**
	 * A status with a warning level.
	 */	
	public final static int WARNING = 2;

	/**
	 * A status with an ok level. 
	 */
	public final static int OK = 1;

	
	/**
	 * Levels rise with severity: OK 1, WARNING 2, ERROR 3, PASSWORD_MISSING 4. isNotOKLevel and
	 * StatusList rely on this order.
	 */
	int level;
	
	// location of this status
	String location;
	
	// message concernt the status
	String message;
	
	/**
	 * creates a status with the given level.
	 * 
	 * If level is ERROR then message contains an error text, if WARNING then it contains a warning.
	 * For OK the message contains another text.
	 * 
	 * @param level of this status 
	 * @param message concerning the status
	 */
	public Status(int level, String message) {
		this.level = level;
		this.message = message; 
	}

	/**
	 * creates a status with the given level at a given location.
	 * 
	 * If level is ERROR then message contains an error text, if WARNING then it contains a warning.
	 * For OK the message contains another text.
	 * 
	 * @param level of this status 
	 * @param message concerning the status
	 * @param location of this status
	 */	
	public Status(int level, String message,String location) {
		this(level,message);
		this.location = location; 
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String string) {
		message = string;
	}

	public String getLocation() {
		// A missing location reads as an empty string, never null.
		if (location==null) {
			return "";
		}
		return location;
	}

	public void setLocation(String string) {
		location = string;
	}

	/**
	 * creates a formatted string of a given status array which is suitable for Eclipse formattedTexts. 
	 * @param statusArray
	 * @return formattedText
	 */
	public static String getFormText(Status[] statusArray) {
		StringBuffer errorItems = new StringBuffer();
		StringBuffer warningItems = new StringBuffer();
		
		// Only WARNING and error-level entries produce list items; OK and any other level are
		// skipped. Errors, including PASSWORD_MISSING, come before all warnings whatever the input
		// order.
		for (int i = 0; i < statusArray.length; i++) {
			String image="";
			if (statusArray[i].isWarningLevel()) {
				// "warningImage" and "errorImage" are image keys the FormText receiving this text
				// must have registered.
				image = "style=\"image\" value=\"warningImage\"";
				warningItems.append("<li ");
				warningItems.append(image);
				warningItems.append(" bindent=\"20\">");
				warningItems.append(statusArray[i].getMessage());
				warningItems.append("</li>");
			} else if (statusArray[i].isErrorLevel()) {
				image = "style=\"image\" value=\"errorImage\"";
				errorItems.append("<li ");
				errorItems.append(image);
				errorItems.append(" bindent=\"20\">");
				errorItems.append(statusArray[i].getMessage());
				errorItems.append("</li>");
			}
		}
		
		// first show the errors then the warnings
		return errorItems.toString() + warningItems.toString();
	}
	
	/**
	 * Returns a formatted string of a given status array which is suitable for Eclipse formattedTexts. </br>
	 * The parameter multiline make it possible to use multiline status messages in FormText's.</b></b> 
	 * @param statusArray Status[] to format
	 * @param multiline true if multiline status messages should be used, false if not
	 * @return FormText with status messages in it. 
	 */
	public static String getFormText(Status[] statusArray, boolean multiline) {
		// Same as the one-argument form except for line breaks. With multiline each "\n" becomes a
		// FormText break; otherwise only the text before the first "\n" is kept. For example
		// "a\nb" gives "a<br/>b" or "a".
		StringBuffer errorItems = new StringBuffer();
		StringBuffer warningItems = new StringBuffer();
		
		for (int i = 0; i < statusArray.length; i++) {
			String image="";
			if (statusArray[i].isWarningLevel()) {
				image = "style=\"image\" value=\"warningImage\"";
				warningItems.append("<li ");
				warningItems.append(image);
				warningItems.append(" bindent=\"20\">");
				if (multiline)
					warningItems.append(statusArray[i].getMessage().replaceAll("\n", "<br/>"));
				else
					warningItems.append(statusArray[i].getMessage().split("\n", 2)[0]);
				warningItems.append("</li>");
			} else if (statusArray[i].isErrorLevel()) {
				image = "style=\"image\" value=\"errorImage\"";
				errorItems.append("<li ");
				errorItems.append(image);
				errorItems.append(" bindent=\"20\">");
				if (multiline)
					errorItems.append(statusArray[i].getMessage().replaceAll("\n", "<br/>"));
				else
					errorItems.append(statusArray[i].getMessage().split("\n", 2)[0]);
				errorItems.append("</li>");
			}
		}
		
		// first show the errors then the warnings
		return errorItems.toString() + warningItems.toString();
	}

	/**
	 * Returns <code>true</code> if this status has level <code>ERROR</code> or <code>PASSWORD_MISSING</code>,
	 * else <code>false</code>.
	 * 
	 * @return boolean
	 */
	public boolean isErrorLevel() {
		// PASSWORD_MISSING counts as an error, so it is listed and styled as one.
		return level==ERROR || level==PASSWORD_MISSING;
	}

	/**
	 * Returns <code>true</code> if this status has level <code>PASSWORD_MISSING</code>, else <code>false</code>.
	 * 
	 * @return boolean
	 */
	public boolean isPasswordMissingLevel() {
		return level==PASSWORD_MISSING;
	}

	/**
	 * Returns <code>true</code> if this status has level <code>WARNING</code>, else <code>false</code>.
	 * 
	 * @return boolean
	 */
	public boolean isWarningLevel() {
		return level==WARNING;
	}

	/**
	 * Returns <code>true</code> if this status has level <code>OK</code>, else <code>false</code>.
	 * 
	 * @return boolean
	 */
	public boolean isOKLevel() {
		return level==OK;
	}
	
	/**
	 * Returns <code>true</code> if this status has a level above <code>OK</code>, else <code>false</code>.
	 * 
	 * @return boolean
	 */
	public boolean isNotOKLevel() {
		// True for WARNING, ERROR and PASSWORD_MISSING, and for any other level above 1.
		return level>OK;
	}
}
