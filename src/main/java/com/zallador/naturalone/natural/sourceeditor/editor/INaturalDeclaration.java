/*
 * Read-only view of a resolved Natural declaration: its object type, external object name,
 * declared and selected regions, and DDM field name.
 */
package com.zallador.naturalone.natural.sourceeditor.editor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import org.eclipse.jface.text.IRegion;

public interface INaturalDeclaration {
	
	ENaturalObjectType getObjectType();
	
	String getExternalObject();
	
	IRegion getDeclaredRegion();
	
	IRegion getSelectedRegion();
	
	String getDdmFieldName();
}
