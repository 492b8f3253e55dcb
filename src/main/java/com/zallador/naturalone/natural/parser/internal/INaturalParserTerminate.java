package com.zallador.naturalone.natural.parser.internal;

/**
 * Asked by the parser whether it shall stop.
 */
public interface INaturalParserTerminate {

	boolean isCancelled();
}
