/*
 * Holds the object type, parser mode and programming mode that the parser runs with; the defaults
 * are PROGRAM, OPENSYSTEMS_MODE and STRUCTURED_MODE. The values come from a project file through
 * init, from another options object through the copy constructor, or from the setters. The object
 * provider copies a template for each source, so mode changes made because of a source header stay
 * in that copy.
 */
package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderDefaultData;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.io.File;

public class NATdocNaturalParserOptions implements INaturalParserOptionsInternal {

	// member variables
	private ENaturalObjectType eNaturalObjectType = ENaturalObjectType.PROGRAM;
	private EParserMode eParserMode = EParserMode.OPENSYSTEMS_MODE;
	private EProgrammingMode eProgrammingMode = EProgrammingMode.STRUCTURED_MODE;

	// constructors

	public NATdocNaturalParserOptions() {
	}

	/**
	 * Copies all three values, so later changes to the copy leave the template as it was.
	 */
	public NATdocNaturalParserOptions(INaturalParserOptionsInternal naturalParserOptions) {
		// copy from another parser options template
		this.eNaturalObjectType = naturalParserOptions.getNaturalObjectType();
		this.eParserMode = naturalParserOptions.getParserMode();
		this.eProgrammingMode = naturalParserOptions.getProgrammingMode();
	}

	public void init( File projectFile ) {//may be null
		if (projectFile!=null && projectFile.isFile()){
			NATdocNaturalProjectFileXMLReader pr = new NATdocNaturalProjectFileXMLReader(projectFile);
			// A null value leaves the current setting. ParserMode must exactly match an
			// EParserMode constant name, otherwise valueOf throws IllegalArgumentException.
			setEParserMode(pr.getValue("ParserMode"));
			setEProgrammingMode(pr.getValue("StructuredMode"));
		}
	}

	// setter

	public void setEParserMode(String sParserMode) {
		if (sParserMode != null) {
			this.eParserMode = EParserMode.valueOf(sParserMode);
		}
	}

	public void setENaturalObjectType(ENaturalObjectType naturalObjectType) {
		this.eNaturalObjectType = naturalObjectType;
	}

	public void setEParserMode(EParserMode parserMode) {
		this.eParserMode = parserMode;
	}

	public void setEProgrammingMode(EProgrammingMode programmingMode) {
		this.eProgrammingMode = programmingMode;
	}

	/**
	 * Only "true", in any case, gives structured mode; any other non-null text, such as "false" or
	 * "yes", gives reporting mode.
	 */
	public void setEProgrammingMode(String sProgrammingMode) {
		if (sProgrammingMode != null) {
			if (sProgrammingMode.equalsIgnoreCase("true")) {
				eProgrammingMode = EProgrammingMode.STRUCTURED_MODE;
			} else {
				eProgrammingMode = EProgrammingMode.REPORTING_MODE;
			}
		}
	}

	// getter

	public ENaturalObjectType getObjectType() {
		return eNaturalObjectType;
	}

	@Override
	public EParserMode getParserMode() {
		return eParserMode;
	}

	@Override
	public EProgrammingMode getProgrammingMode() {
		return eProgrammingMode;
	}

	/**
	 * Not stored in the instance; it always returns the default from the source header defaults.
	 */
	public char getLineRefSubstitutionCharacter() {
		return NaturalSourceHeaderDefaultData.getDefaultSubstitutionChar();
	}

	@Override
	public ENaturalObjectType getNaturalObjectType() {
		return eNaturalObjectType;
	}

}
