package com.zallador.naturalone.natural.natstyle;

/**
 * Severity attached to each reported error. The description is the text written to the XML result
 * and the text getByDescription matches.
 */
public enum ENATstyleSeverity {
  	/** No severity */
	_NONE("<none>"),
	/** Error severity - the source fails the general requirements */
	ERROR("error"),
	/** Info severity - the source passes the requirements but contains some additional information */
	INFO("info"),
	/** Warning severity - source passes the requirements but using something not suggested */
	WARNING("warning");

	private String description = "<none>";

	private ENATstyleSeverity(String aDescription) {
		description = aDescription;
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
	public static ENATstyleSeverity getByDescription(String aName) {
		// Exact, case-sensitive match on the description. Null or unknown text falls back to
		// _NONE.
		for (ENATstyleSeverity uSeverity : values()) {
			if (uSeverity.getDescription().equals(aName)) {
				return uSeverity;
			}
		}
		return _NONE;
	}
}
