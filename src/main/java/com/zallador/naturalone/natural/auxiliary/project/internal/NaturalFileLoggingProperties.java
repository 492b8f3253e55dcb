/*
 * Holds the builder history logging settings of a project: whether a log is written, where it
 * goes, and whether one entry is kept per object. These start as off, the log folder and off. It
 * overwrites them from the first LoggingProperties element of a project document. Each recognized
 * child goes through its setter, so a subclass that overrides a setter also sees the values read.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builder history logging settings as held in the LoggingProperties element of the project file.
 */
public class NaturalFileLoggingProperties implements INaturalFileLoggingProperties {

	/*XML structure, as written by the project logging properties*/
	public static final String LOGGING_PROPERTIES = "LoggingProperties";
	private static final String WRITE_BUILDER_HISTORY_LOG_FILE = "WriteBuilderHistoryLogFile";
	private static final String BUILDER_HISTORY_FILE_LOCATION = "BuilderHistoryLogFileLocation";
	private static final String STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT = "StoreOneLogEntryForEachNaturalObject";

	protected boolean isWriteBuilderHistoryLogFile = false;
	protected boolean isWriteUniqueObjectBuilderHistory = false;
	/**
	 * The read never stores null here, since an unknown location name maps to LOG_FOLDER;
	 * setBuilderHistoryFileLocation can still store null.
	 */
	private ENaturalBuilderHistoryFileLocation builderHistoryFileLocation = ENaturalBuilderHistoryFileLocation.LOG_FOLDER;

	public boolean isWriteBuilderHistoryLogFile() {
		return isWriteBuilderHistoryLogFile;
	}

	public void setWriteBuilderHistoryLogFile(boolean isWriteBuilderHistoryLogFile) {
		this.isWriteBuilderHistoryLogFile = isWriteBuilderHistoryLogFile;
	}

	public ENaturalBuilderHistoryFileLocation getBuilderHistoryFileLocation() {
		return builderHistoryFileLocation;
	}

	public void setBuilderHistoryFileLocation(ENaturalBuilderHistoryFileLocation builderHistoryFileLocation) {
		this.builderHistoryFileLocation = builderHistoryFileLocation;
	}

	public boolean isWriteUniqueObjectBuilderHistory() {
		return isWriteUniqueObjectBuilderHistory;
	}

	public void setWriteUniqueObjectBuilderHistory(boolean isWriteUniqueObjectBuilderHistory) {
		this.isWriteUniqueObjectBuilderHistory = isWriteUniqueObjectBuilderHistory;
	}

	/**
	 * Reads the first LoggingProperties element; values that are missing keep their current
	 * setting.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) {
		NodeList nodeList = document.getElementsByTagName(LOGGING_PROPERTIES);
		if (nodeList.getLength() < 1) {
			return;
		}
		// Element names compare without case, and a later duplicate child overrides an earlier
		// one.
		for (Node child = nodeList.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			String nodeName = child.getNodeName();
			if (nodeName.equalsIgnoreCase(WRITE_BUILDER_HISTORY_LOG_FILE)) {
				// Boolean.valueOf is true only for "true" in any case, so any other text turns the
				// log off rather than keeping the old value.
				setWriteBuilderHistoryLogFile(Boolean.valueOf(child.getTextContent().trim()));
			}
			else if (nodeName.equalsIgnoreCase(BUILDER_HISTORY_FILE_LOCATION)) {
				// Accepts "Project" or "PROJECT" in any case. A misspelled name such as "Projekt"
				// gives LOG_FOLDER without an error.
				setBuilderHistoryFileLocation(ENaturalBuilderHistoryFileLocation
						.getBuilderHistoryFileLocationByName(child.getTextContent().trim()));
			}
			else if (nodeName.equalsIgnoreCase(STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT)) {
				setWriteUniqueObjectBuilderHistory(Boolean.valueOf(child.getTextContent().trim()));
			}
		}
	}
}
