package com.zallador.naturalone.natural.parser.internal;

/**
 * A range of a source together with its text and the source it lies in.
 */
public interface IPartition extends IPosition {

	String getImage();

	ISourceDescription getSourceDescription();
}
