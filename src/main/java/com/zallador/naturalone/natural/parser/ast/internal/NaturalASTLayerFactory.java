/*
 * Builds NaturalASTLayer instances, either unset or tied to the copycode token under an offset and
 * marked as a subroutine or data reference.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.util.List;

/**
 * Creates layers that answer questions about syntax trees.
 */
public final class NaturalASTLayerFactory {

	private NaturalASTLayerFactory() {
	}

	/** @return a layer not set to any identifier */
	public static INaturalASTLayer create() {
		return new NaturalASTLayer(null, -1, 0);
	}

	/**
	 * @param offset an offset in a copycode
	 * @param tokenListOfCopycode the tokens of the copycode
	 * @return a layer set to the identifier at the offset, or null when there is none
	 */
	public static INaturalASTLayer createForCopycode(final int offset, final List<ITokenForEditor> tokenListOfCopycode) {
		if (tokenListOfCopycode == null) {
			return null;
		}
		// Takes the first token covering the offset, both ends inclusive, that is neither comment
		// nor whitespace; null when the list is null or no token qualifies.
		for (int i = 0; i < tokenListOfCopycode.size(); i++) {
			final ITokenForEditor token = tokenListOfCopycode.get(i);
			if (token.getOffset() <= offset && offset <= token.getOffset() + token.getLength()
					&& !token.isComment() && !token.isWhitespace()) {
				// Walks back over whitespace only: PERFORM, spaces, SUB1 marks SUB1 as a
				// subroutine, while a comment in between makes it a data reference.
				int previous = i - 1;
				while (previous >= 0 && tokenListOfCopycode.get(previous).isWhitespace()) {
					previous--;
				}
				final boolean performed = previous >= 0
						&& "PERFORM".equalsIgnoreCase(tokenListOfCopycode.get(previous).getImage()); //$NON-NLS-1$
				return new NaturalASTLayer(tokenListOfCopycode, i,
						performed ? INaturalASTLayer.IDENTIFIER_REFERENCE_SUBROUTINE
								: INaturalASTLayer.IDENTIFIER_REFERENCE_DATA);
			}
		}
		return null;
	}
}
