package com.zallador.naturalone.natural.ide.main.internal;

import com.zallador.naturalone.natural.common.main.external.INaturalEditor;

/**
 * Common interface to specify a Natural DDM editor.
 * Specifies the used Natural editors to connect
 * and control DDM editor and its needed parts.
 * 
 */
public interface INaturalDDMEditor extends INaturalEditor {

	/**
	 * Returns the source of an intermediate DDM file.
	 * 
	 * @return Source of an intermediate DDM file.
	 */
	String getIntermediateDDMSource();

	/**
	 * Position source editor to DDM field
	 * 
	 * @param fieldname field name
	 */
	void positionToDDMField(String fieldname);	
}
