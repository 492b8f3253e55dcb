/*
 * Declares the builder settings of a project file: the build sequence as text, the same sequence
 * split into object types, and a read of both from the project document.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import org.w3c.dom.Document;

/**
 * Builder settings of a Natural project file.
 */
public interface INaturalFileBuilderProperties {

	/**
	 * The build sequence as object type characters separated by commas, for example "A,L,G".
	 */
	public String getBuildSequence();

	public void setBuildSequence(String buildSequence);

	/**
	 * The build sequence as object types, in the order they appear in the text.
	 */
	public ENaturalObjectType[] getBuildSequenceTypes();

	public void setProjectDefaultFromXmlDoc(Document document);
}
