/*
 * A positioning node whose enum kind decides which number applies: the repetition factor for slash
 * and nX, or the print position for nT.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A positioning element of an output statement: n/, nT or nX.
 */
public interface INaturalASTPositioningNode extends INaturalASTNode {

	/** The kinds of positioning. */
	enum EPositioningType {
		/** n/ : n lines down, back to column 1 */
		SLASH,
		/** nT : to column n */
		nT,
		/** nX : n columns to the right */
		nX
	}

	EPositioningType getPositioningType();

	/** @return n of n/ and nX, 1 for / */
	int getRepetitionFactor();

	/** @return n of nT */
	int getPrintPosition();
}
