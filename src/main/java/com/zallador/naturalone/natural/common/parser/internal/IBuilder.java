package com.zallador.naturalone.natural.common.parser.internal;

/**
 * A generic builder interface.
 * 
 * @param <T> The class which is to be built.
 */
public interface IBuilder<T>
{
	/**
	 * Builds and returns an instance.
	 *
	 * @return an instance
	 */
	public T build();
}
