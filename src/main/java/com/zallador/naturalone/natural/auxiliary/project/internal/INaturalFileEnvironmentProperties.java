/*
 * Declares the steplib settings of a project file: the libraries to search starting from a given
 * library, and a read from the project document that may throw.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;

/**
 * Steplib settings of a Natural project file.
 */
public interface INaturalFileEnvironmentProperties {

	/**
	 * The libraries to search from the given library, in order.
	 */
	public String[] getLibrarySearchOrder(String currentLibrary, boolean addSystemLibrary);

	public void setProjectDefaultFromXmlDoc(Document document) throws Exception;
}
