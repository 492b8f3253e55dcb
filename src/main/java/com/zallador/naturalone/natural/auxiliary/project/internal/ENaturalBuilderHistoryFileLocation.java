/*
 * Names the two places a builder history log can go, each paired with the text stored for it in
 * the project properties, and maps that text back to a constant, falling back to the log folder.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

/**
 * Where the Natural builder writes its history log file: in the log folder of the workspace or in
 * the project.
 */
public enum ENaturalBuilderHistoryFileLocation {

	LOG_FOLDER("LogFolder"), //$NON-NLS-1$
	PROJECT("Project"); //$NON-NLS-1$

	private final String name;

	private ENaturalBuilderHistoryFileLocation(String name) {
		this.name = name;
	}

	/**
	 * The name stored in the project properties.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The location with the given name, ignoring case; an unknown name gives LOG_FOLDER.
	 */
	public static ENaturalBuilderHistoryFileLocation getBuilderHistoryFileLocationByName(String name) {
		for (ENaturalBuilderHistoryFileLocation location : values()) {
			// Accepts either the stored text such as "LogFolder" or the constant name such as
			// "LOG_FOLDER", so both spellings read back alike; a null name matches neither.
			if (location.getName().equalsIgnoreCase(name) || location.name().equalsIgnoreCase(name)) {
				return location;
			}
		}
		return LOG_FOLDER;
	}
}
