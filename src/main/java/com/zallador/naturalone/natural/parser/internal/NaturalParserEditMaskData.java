/*
 * Carries an edit mask, together with the format, length and decimals of the field it is for, into
 * the checks. outputLength and allowedForInputFields have package-private setters, so only this
 * package writes them.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.external.EFormat;

/**
 * An edit mask (EM) with the field it is meant for. The parser checks the mask and sets its
 * output length and whether it may be used for input fields.
 */
public class NaturalParserEditMaskData {

	private final String editMask;
	/**
	 * ALPHA by default, so a mask checked without setFieldFormat is checked for an alpha field;
	 * parseParameter sets the format it is given.
	 */
	private EFormat fieldFormat = EFormat.ALPHA;
	private int length;
	private int frac;
	private int outputLength;
	/**
	 * true until something in this package sets it to false; outputLength stays 0 until it is set.
	 */
	private boolean allowedForInputFields = true;

	/**
	 * @param editMask the mask as written after EM=
	 */
	public NaturalParserEditMaskData(final String editMask) {
		this.editMask = editMask;
	}

	public String getEditMask() {
		return editMask;
	}

	public EFormat getFieldFormat() {
		return fieldFormat;
	}

	public void setFieldFormat(final EFormat fieldFormat) {
		this.fieldFormat = fieldFormat;
	}

	public int getLength() {
		return length;
	}

	public void setLength(final int length) {
		this.length = length;
	}

	public int getFrac() {
		return frac;
	}

	public void setFrac(final int frac) {
		this.frac = frac;
	}

	/** @return the number of characters the mask writes */
	public int getOutputLength() {
		return outputLength;
	}

	void setOutputLength(final int outputLength) {
		this.outputLength = outputLength;
	}

	/** @return whether the mask may be used for fields that are input */
	public boolean isAllowedForInputFields() {
		return allowedForInputFields;
	}

	void setAllowedForInputFields(final boolean allowedForInputFields) {
		this.allowedForInputFields = allowedForInputFields;
	}
}
