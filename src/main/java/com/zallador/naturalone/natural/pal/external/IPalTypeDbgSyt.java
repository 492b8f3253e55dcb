/*
 * Describes a symbol's name, level, format, length, precision and indices, with tests for its
 * sort. PalTypeDbgVarDesc reads getName, getLevel and getIndices from it to build a variable
 * descriptor.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.external.IPalIndices;

/**
 * An entry of the symbol table of a debugged program.
 */
public interface IPalTypeDbgSyt {

	String getName();

	void setName(String name);

	int getLevel();

	void setLevel(int level);

	int getFormat();

	int getLength();

	int getPrecision();

	void setFlags(int flags);

	IPalIndices getIndices();

	void setIndices(IPalIndices indices);

	void setLineReference(int lineReference);

	boolean isGroup();

	boolean isRedefBase();

	boolean isDynamic();

	boolean isXarray();

	boolean isVarray();

	boolean isReadOnly();

	boolean isUnicode();

	boolean isBigDataFormat();

	boolean isNoSymbolic();
}
