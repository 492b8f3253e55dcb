package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.util.List;

/**
 * Answers questions about a syntax tree at an offset of the source: what a name refers to, where
 * it is defined and where it occurs.
 */
public interface INaturalASTLayer {

	/** The identifier at the offset names a variable of the data definition. */
	int IDENTIFIER_REFERENCE_DATA = 1;

	/** The identifier at the offset names an internal subroutine. */
	int IDENTIFIER_REFERENCE_SUBROUTINE = 2;

	/**
	 * @return the places where the variable or the called object at the offset occurs; an empty
	 *         array when there is none at the offset
	 */
	IOccurrenceLocation[] getOccurrenceLocations(EMarkOccurrencesType type, int offset,
			INaturalASTRootNode naturalASTRootNode);

	/**
	 * @param kind 0
	 * @return where the name at the offset is defined, or null
	 */
	INaturalASTLayerDefinition naturalASTGetDefinition(INaturalASTRootNode naturalASTRootNode, int offset, int kind);

	/**
	 * @return the definition of the variable this layer was set to by
	 *         INaturalParserInternal.getIdentifierInfo, or null
	 */
	INaturalASTLayerDefinition naturalASTGetDataDefinition(INaturalASTRootNode naturalASTRootNode);

	/**
	 * @return the DEFINE SUBROUTINE of the subroutine this layer was set to by
	 *         INaturalParserInternal.getIdentifierInfo, or null
	 */
	INaturalASTLayerDefinition naturalASTGetInternalSubroutineDefinition(INaturalASTRootNode naturalASTRootNode);

	/**
	 * @return IDENTIFIER_REFERENCE_DATA, IDENTIFIER_REFERENCE_SUBROUTINE or 0
	 */
	int getIdentifierferenceType();

	/** @return the tokens of the copycode this layer was set to */
	List<ITokenForEditor> getTokenListOfCopycode();

	/** @return the index of the identifier token in the copycode tokens */
	int getIndexTokenList();

	/**
	 * @return what the variable at the offset is, never null
	 */
	INaturalASTVariableLookupResult getNaturalASTVariableLookupResult(INaturalASTRootNode naturalASTRootNode,
			int offset);

	/**
	 * @return whether the node comes from a copycode or data area rather than from the source
	 */
	boolean isExternalSource(INode node);
}
