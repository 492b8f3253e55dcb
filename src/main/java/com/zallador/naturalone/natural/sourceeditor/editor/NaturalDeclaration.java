/*
 * Value object holding one resolved Natural declaration for the editor, with no setters, so it
 * does not change after construction. The constructors turn offset/length pairs into JFace
 * regions, using -1 as the offset marker for "no region", and trim the external object name. The
 * longer constructor delegates first and then records a DDM field name. The getters return the
 * stored values as they are, including null for absent regions and names.
 */
package com.zallador.naturalone.natural.sourceeditor.editor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class NaturalDeclaration implements INaturalDeclaration {

	private ENaturalObjectType objectType;
	private String object = null;
	private String ddmFieldName = null;
	private Region declaredRegion;
	private Region selectedRegion;

	public NaturalDeclaration(ENaturalObjectType objectType,
			String object, int selectedOffset, int selectedLength,
			int declaredOffset, int declarationLength) {
		super();
		this.objectType = objectType;
		// An offset of -1 leaves the region null and its length is ignored; any other offset
		// builds a Region, e.g. offset 40 with length 6 covers characters 40 to 45.
		if (declaredOffset != -1) {
			declaredRegion = new Region(declaredOffset, declarationLength);
		}
		if (selectedOffset != -1) {
			selectedRegion = new Region(selectedOffset, selectedLength);
		}
		// Null stays null; otherwise surrounding whitespace is removed, so " PGM1 " is stored as
		// "PGM1".
		this.object = (object == null) ? object : object.trim();
	}

	public NaturalDeclaration(ENaturalObjectType objectType,
			String object, String ddmFieldName, int selectedOffset,
			int selectedLength, int declaredOffset, int declarationLength) {
		this(objectType, object, selectedOffset, selectedLength, declaredOffset, declarationLength);
		// Set only after delegating, so declarations built with the six-argument constructor
		// report a null DDM field name.
		this.ddmFieldName = ddmFieldName;
	}

	@Override
	public String getExternalObject() {
		return object;
	}

	@Override
	public IRegion getDeclaredRegion() {
		return declaredRegion;
	}
	
	@Override
	public IRegion getSelectedRegion() {
		return selectedRegion;
	}

	@Override
	public ENaturalObjectType getObjectType() {
		return objectType;
	}
	
	@Override
	public String getDdmFieldName() {
		return ddmFieldName;
	}
}
