/*
 * Reads the identifier character settings from a project file into a properties object made by a
 * factory, and hands that object out through the Eclipse adapter mechanism. Call init before
 * getAdapter when the settings should come from the project file; if init is not called, the
 * adapter returns the factory's properties as created.
 */
package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.parser.properties.external.NaturalParserIdentifierPropertiesFactory;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;

public class NATdocNaturalParserIdentifier implements IAdaptable {

	private INaturalParserIdentifierProperties identifierProperties =
			NaturalParserIdentifierPropertiesFactory.create();

	/**
	 * Does nothing when the file is null or not a regular file, so the existing properties stay as
	 * they are. Each setter gets the reader's text for its key as is, without parsing.
	 */
	public void init(File projectFile) {
		if (projectFile != null && projectFile.isFile()) {
			NATdocNaturalProjectFileXMLReader pr = new NATdocNaturalProjectFileXMLReader(projectFile);
			identifierProperties.setNonDbFieldChar(pr.getValue("NonDbFieldChar"));
			identifierProperties.setSqlSeparatorChar(pr.getValue("SqlSeparatorChar"));
			identifierProperties.setDynSourceChar(pr.getValue("DynamicSourceGenerationChar"));
			identifierProperties.setGlobalVarChar(pr.getValue("GlobalVariableChar"));
			identifierProperties.setIdentifier1stChar(pr.getValue("Identifier1stChar"));
			identifierProperties.setIdentifierChar(pr.getValue("IdentifierSubsequentChar"));
			identifierProperties.setObjName1stChar(pr.getValue("ObjectName1stChar"));
			identifierProperties.setObjNameChar(pr.getValue("ObjectNameSubsequentChar"));
			identifierProperties.setDdmName1stChar(pr.getValue("DdmName1stChar"));
			identifierProperties.setDdmNameChar(pr.getValue("DdmNameSubsequentChar"));
			identifierProperties.setLibName1stChar(pr.getValue("LibraryName1stChar"));
			identifierProperties.setLibNameChar(pr.getValue("LibraryNameSubsequentChar"));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Both the internal and the external interface types map to the same properties instance,
		// so changes made through one are seen through the other; any other class yields null.
		if (INaturalParserIdentifierPropertiesInternal.class.equals(adapter)
				|| INaturalParserIdentifierProperties.class.equals(adapter))
		{
			return (T) identifierProperties;
		}
		return null;
	}

}
