package com.zallador.naturalone.natural.natstyle;

/**
 * Kinds of NaturalStyle check. Each constant has a short code and a display description, and _NONE
 * is the fallback when a lookup finds nothing.
 */
public enum ENATstyleCheckType {
  	/** No type */
	_NONE("(none)", "<none>"),
	/** Source check */
	SOURCE("source", "Source check"),
	/** Source header check */
	HEADER("header", "Source header check"),
	/** Parser check */
	PARSER("parser", "Parser check"),
	/** Error check */
	ERROR("error", "Error check"),
	/** Resource check */
	RESOURCE("resource", "Resource check"),
	/** Library check */
	LIBRARY("library", "Library check");

	private String code = "(none)";
	private String description = "<none>";

	ENATstyleCheckType(String aCode, String aDescription) {
		code = aCode;
		description = aDescription;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the enum value corresponding to the given name
	 * 
	 * @param aName The name of the enum value
	 * 
	 * @return The enum value; if the name is not found then a default value is
	 *         returned
	 */
	public static ENATstyleCheckType getByDescription(String aName) {
		// This matches the description, not the code, and the match is exact and case-sensitive. A
		// null or unknown name returns _NONE.
		for (ENATstyleCheckType uSeverity : values()) {
			if (uSeverity.getDescription().equals(aName)) {
				return uSeverity;
			}
		}
		return _NONE;
	}

}
