/*
 * Mutable parser settings for the toolkit, with defaults of program object type, open-systems
 * parser mode and structured programming mode. The setters replace those defaults, and the
 * interface getters return the current values.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderDefaultData;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

public class NaturalXmlToolkitNaturalParserOptions implements INaturalParserOptionsInternal {

	private ENaturalObjectType eNaturalObjectType = ENaturalObjectType.PROGRAM;

	private EParserMode eParserMode = EParserMode.OPENSYSTEMS_MODE;

	private EProgrammingMode eProgrammingMode = EProgrammingMode.STRUCTURED_MODE;

	public void setENaturalObjectType(ENaturalObjectType naturalObjectType_p) {
		eNaturalObjectType = naturalObjectType_p;
	}

	public void setEParserMode(EParserMode parserMode_p) {
		eParserMode = parserMode_p;
	}

	public void setEProgrammingMode(EProgrammingMode programmingMode_p) {
		eProgrammingMode = programmingMode_p;
	}

	@Override
	public ENaturalObjectType getNaturalObjectType() {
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
	 * There is no setter or field for this value. It is fetched from the default source-header
	 * data on every call.
	 */
	public char getLineRefSubstitutionCharacter() {
		return NaturalSourceHeaderDefaultData.getDefaultSubstitutionChar();
	}

}
