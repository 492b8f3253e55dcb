/*
 * Answers every parser property by asking the wrapped defaults object at each call, so it holds no
 * values of its own and always reflects the current state of defaults. Since defaults has the same
 * interface, such objects can be stacked, each layer passing through whatever a subclass does not
 * override.
 */
package com.zallador.naturalone.natural.parser.properties.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;

/**
 * Parser properties that read every value from other properties. Subclasses override the values
 * they decide themselves.
 */
public class NaturalParserPropertiesInternal implements INaturalParserPropertiesInternal {

	/**
	 * Required: every getter dereferences it, so a null here throws NullPointerException on the
	 * first query rather than at construction.
	 */
	private final INaturalParserPropertiesInternal defaults;

	/**
	 * @param defaults the properties each value is read from
	 */
	public NaturalParserPropertiesInternal(final INaturalParserPropertiesInternal defaults) {
		// Stored by reference and not copied, so later changes to the defaults object show
		// through.
		this.defaults = defaults;
	}

	@Override
	public boolean isCfOn() {
		// Pure pass-through; a subclass overriding one getter changes only that property while the
		// rest still come from defaults.
		return defaults.isCfOn();
	}

	@Override
	public char getCf() {
		return defaults.getCf();
	}

	@Override
	public String getCp() {
		return defaults.getCp();
	}

	@Override
	public boolean isDbshortOn() {
		return defaults.isDbshortOn();
	}

	@Override
	public char getDc() {
		return defaults.getDc();
	}

	@Override
	public ENaturalDateFormat getDtform() {
		return defaults.getDtform();
	}

	@Override
	public boolean isFsOn() {
		return defaults.isFsOn();
	}

	@Override
	public char getIa() {
		return defaults.getIa();
	}

	@Override
	public char getId() {
		return defaults.getId();
	}

	@Override
	public boolean isKcheckOn() {
		return defaults.isKcheckOn();
	}

	@Override
	public boolean isPcheckOn() {
		return defaults.isPcheckOn();
	}

	@Override
	public boolean isEcheckOn() {
		return defaults.isEcheckOn();
	}

	@Override
	public boolean isTqMarkOn() {
		return defaults.isTqMarkOn();
	}

	@Override
	public int getLs() {
		return defaults.getLs();
	}

	@Override
	public long getLt() {
		return defaults.getLt();
	}

	@Override
	public ENaturalMaxYear getMaxyear() {
		return defaults.getMaxyear();
	}

	@Override
	public int getPs() {
		return defaults.getPs();
	}

	@Override
	public int getSf() {
		return defaults.getSf();
	}

	@Override
	public boolean isStructuredMode() {
		return defaults.isStructuredMode();
	}

	@Override
	public boolean isThsepOn() {
		return defaults.isThsepOn();
	}

	@Override
	public char getThsepch() {
		return defaults.getThsepch();
	}
}
