/*
 * Groups the Natural settings of a project file into seven categories, each with its own getter,
 * and reads all of them from one parsed project document. Connection, environment and general
 * settings are returned as classes, the rest as interfaces.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;

/**
 * The Natural properties of a project file, by category.
 */
public interface INaturalFileProperties {

	public NaturalFileConnectionProperties getConnectionProperties();

	public NaturalFileEnvironmentProperties getEnvironmentProperties();

	public INaturalFileParserProperties getParserProperties();

	public NaturalFileGeneralProperties getGeneralProperties();

	public INaturalFileLoggingProperties getLoggingProperties();

	public INaturalFileBuilderProperties getBuilderProperties();

	public INaturalFileEditorProperties getEditorProperties();

	/**
	 * Sets every category from the elements of the given project document.
	 */
	public void setFromXmlDoc(Document document) throws Exception;
}
