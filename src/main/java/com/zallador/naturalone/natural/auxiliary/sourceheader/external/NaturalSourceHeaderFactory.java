/*
 * Builds source headers. The type argument does not affect the result: every call returns a new
 * NaturalSourceHeader with its own data seeded from the provider. Callers that need the values to
 * persist must keep the instance.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.NaturalSourceHeader;

/**
 * Creates the source header of a Natural object.
 */
public final class NaturalSourceHeaderFactory {

	private NaturalSourceHeaderFactory() {
	}

	/**
	 * A new header for an object of the given type; its data starts with the values of the
	 * provider, or with the general defaults when the provider is null. All types share the one
	 * header form.
	 */
	public static INaturalSourceHeader get(final ENaturalObjectType type,
			final INaturalSourceHeaderDefaultsProvider defaultsProvider) {
		return new NaturalSourceHeader(defaultsProvider);
	}
}
