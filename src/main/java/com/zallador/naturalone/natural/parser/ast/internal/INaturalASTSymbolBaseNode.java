/*
 * Joins a syntax tree node with a DEFINE DATA definition, so one object can be both visited and
 * read as a data definition. It adds the level number and the level 1 owner. It also adds flags
 * for field, view field and redefine, tells whether the definition came from a data area and in
 * which section it lies, and gives the DDM field behind a view field.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinition;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataSection;

/**
 * A definition of DEFINE DATA.
 */
public interface INaturalASTSymbolBaseNode extends INaturalASTNode, INaturalDataDefinition {

	int getLevelNumber();

	/** @return the definition on level 1 this one belongs to, itself on level 1 */
	INaturalASTSymbolBaseNode getParentOnLevel1();

	boolean isField();

	boolean isDDMField();

	boolean isRedefine();

	/** @return whether the definition was read from a data area by USING */
	boolean isInDataArea();

	/** @return whether the definition lies in a section of the given kind */
	boolean isInDataSectionType(INaturalDataSection.EDataSectionType dataSectionType);

	/** @return the field of the DDM for a field of a view, else null */
	Field getFieldInDDM();
}
