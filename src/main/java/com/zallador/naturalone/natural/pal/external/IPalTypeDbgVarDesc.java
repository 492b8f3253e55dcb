/*
 * The variable description that getValue, modifyValue, resolveIndices and the spy calls of
 * IPalTransactions take. resolveIndices answers with an array of these. PalTypeDbgVarDescFactory
 * creates them with a range of 0 unless a range is given.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * Describes which part of a variable of a debugged program is asked for: its symbol table entry,
 * its index ranges, the offset and range of its value and whether the value is shown in hex.
 */
public interface IPalTypeDbgVarDesc {

	/** Sets the name of the variable described. */
	void setVariable(String name);

	IPalIndices getIndices();

	void setIndices(IPalIndices indices);

	IPalIndices[] getAllIndices(boolean split);

	IPalTypeDbgVarDesc getInstance(IPalTypeDbgSyt syt);

	int getRange();

	void adaptRange(int range);

	int getStartOffset();

	boolean isHex();

	void setHex(boolean hex);
}
