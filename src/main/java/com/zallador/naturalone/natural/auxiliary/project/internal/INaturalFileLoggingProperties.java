/*
 * Declares the builder history logging settings of a project file: whether a history log is
 * written, where it goes, and whether one entry is kept per object, plus their read from the
 * project document.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;

/**
 * Builder history logging settings of a Natural project file.
 */
public interface INaturalFileLoggingProperties {

	public boolean isWriteBuilderHistoryLogFile();

	public void setWriteBuilderHistoryLogFile(boolean isWriteBuilderHistoryLogFile);

	public ENaturalBuilderHistoryFileLocation getBuilderHistoryFileLocation();

	public void setBuilderHistoryFileLocation(ENaturalBuilderHistoryFileLocation builderHistoryFileLocation);

	public boolean isWriteUniqueObjectBuilderHistory();

	public void setWriteUniqueObjectBuilderHistory(boolean isWriteUniqueObjectBuilderHistory);

	public void setProjectDefaultFromXmlDoc(Document document);
}
