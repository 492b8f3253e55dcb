/*
 * NaturalParser calls it after each parse with all tokens, whitespace included.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * Receives the tokens of a parse in source order: start, each token, stop.
 */
public interface ITokenListener {

	void start();

	void add(ITokenForEditor token);

	void stop();
}
