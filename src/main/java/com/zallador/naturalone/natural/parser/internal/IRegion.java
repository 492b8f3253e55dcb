/*
 * Describes a range of a source by the offset where it starts and its length.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * A changed range of a source.
 */
public interface IRegion {

	int getOffset();

	int getLength();
}
