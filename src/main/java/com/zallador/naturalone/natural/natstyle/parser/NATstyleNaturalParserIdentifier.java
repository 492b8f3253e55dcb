/*
 * Starts from the factory's identifier properties, and init overwrites each character setting with
 * the value read from a project file. getIdentifierProperties hands the same object to callers, so
 * values set by init show through it.
 */
package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.parser.properties.external.NaturalParserIdentifierPropertiesFactory;

import java.io.File;

public class NATstyleNaturalParserIdentifier 
{
	private INaturalParserIdentifierProperties identifierProperties = NaturalParserIdentifierPropertiesFactory.create();;
	
	public NATstyleNaturalParserIdentifier() 
	{
	}
		
	public void init(File projectFile)
	{
		// A null path, or one that is not a regular file, leaves the factory settings unchanged.
		if(projectFile == null || !projectFile.isFile())
			return;
		
		// Each of the twelve settings below is overwritten with whatever the reader returns for
		// the key named in its call.
		NATstyleNaturalProjectFileXMLReader reader = new NATstyleNaturalProjectFileXMLReader(projectFile); 
		
		identifierProperties.setNonDbFieldChar(reader.getValue("NonDbFieldChar"));;
		identifierProperties.setSqlSeparatorChar(reader.getValue("SqlSeparatorChar"));
		identifierProperties.setDynSourceChar(reader.getValue("DynamicSourceGenerationChar"));
		identifierProperties.setGlobalVarChar(reader.getValue("GlobalVariableChar"));
		identifierProperties.setIdentifier1stChar(reader.getValue("Identifier1stChar"));
		identifierProperties.setIdentifierChar(reader.getValue("IdentifierSubsequentChar"));
		identifierProperties.setObjName1stChar(reader.getValue("ObjectName1stChar"));
		identifierProperties.setObjNameChar(reader.getValue("ObjectNameSubsequentChar"));
		
		identifierProperties.setDdmName1stChar(reader.getValue("DdmName1stChar"));
		identifierProperties.setDdmNameChar(reader.getValue("DdmNameSubsequentChar"));
		identifierProperties.setLibName1stChar(reader.getValue("LibraryName1stChar"));
		identifierProperties.setLibNameChar(reader.getValue("LibraryNameSubsequentChar"));
	}

	/**
	 * Returns the live object, not a copy, so a later init call changes what earlier callers hold.
	 */
	public INaturalParserIdentifierPropertiesInternal getIdentifierProperties() {
		return this.identifierProperties;
	}

}
