package com.zallador.naturalone.natural.parser.properties.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;

import java.io.Serializable;

/**
 * Parser options with defaults: a program in structured mode, parsed platform compatible.
 */
public class NaturalParserDefaultOptions implements INaturalParserOptionsInternal, Serializable {

	private static final long serialVersionUID = 1L;

	private ENaturalObjectType naturalObjectType = ENaturalObjectType.PROGRAM;
	private EParserMode parserMode = EParserMode.PLATFORM_COMPATIBLE_MODE;
	private EProgrammingMode programmingMode = EProgrammingMode.STRUCTURED_MODE;

	public NaturalParserDefaultOptions() {
	}

	/**
	 * @param naturalParserOptions the options whose values are copied
	 */
	public NaturalParserDefaultOptions(final INaturalParserOptionsInternal naturalParserOptions) {
		naturalObjectType = naturalParserOptions.getNaturalObjectType();
		parserMode = naturalParserOptions.getParserMode();
		programmingMode = naturalParserOptions.getProgrammingMode();
	}

	@Override
	public ENaturalObjectType getNaturalObjectType() {
		return naturalObjectType;
	}

	public void setNaturalObjectType(final ENaturalObjectType naturalObjectType) {
		this.naturalObjectType = naturalObjectType;
	}

	@Override
	public EParserMode getParserMode() {
		return parserMode;
	}

	public void setParserMode(final EParserMode parserMode) {
		this.parserMode = parserMode;
	}

	@Override
	public EProgrammingMode getProgrammingMode() {
		return programmingMode;
	}

	public void setProgrammingMode(final EProgrammingMode programmingMode) {
		this.programmingMode = programmingMode;
	}
}
