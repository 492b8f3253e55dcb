/*
 * Carries the text of an object an object provider found; a null source counts as not found.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * The source of an object an object provider found.
 */
public interface ISourceOptions {

	String getSource();
}
