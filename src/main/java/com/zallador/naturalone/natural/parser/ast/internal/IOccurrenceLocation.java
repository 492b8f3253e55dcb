/*
 * Describes one marked occurrence as a source range with a label.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A place where a variable or a called object occurs.
 */
public interface IOccurrenceLocation {

	int getOffset();

	int getLength();

	String getDescription();
}
