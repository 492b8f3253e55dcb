package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Defines which source must be regenerated.
 * <ul>
 * <li>UPPER: Upper case source.</li>
 * <li>LOWER: Lower case source.</li>
 * </ul>
 */
public enum ESource
{
	/**
	 * Indicates that the upper case source must be regenerated.
	 */
	UPPER,
	/**
	 * Indicates that the lower case source must be regenerated.
	 */
	LOWER;
}
