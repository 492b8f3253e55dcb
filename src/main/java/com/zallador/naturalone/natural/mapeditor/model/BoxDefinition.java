package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IBoxDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * Representation of box definition which can be used for adding a box around an
 * area of consecutive field rows.
 */
public class BoxDefinition extends PropertyAwareObject implements IBoxDefinition {

	private static final long serialVersionUID = 1L;

	/**
	 * Box line top.
	 */
	public final static char BX_TOP = 'T';
	/**
	 * Box line bottom.
	 */
	public final static char BX_BOTTOM = 'B';
	/**
	 * Box line left.
	 */
	public final static char BX_LEFT = 'L';
	/**
	 * Box line right.
	 */
	public final static char BX_RIGHT = 'R';

	/**
	 * Empty means no box lines and is always valid.
	 */
	private String boxDef = ""; //$NON-NLS-1$

	/**
	 * @return the box definition (subset of [T][B][L][R])
	 */
	@Override
	public String getBoxDef() {
		return boxDef;
	}

	/**
	 * @param boxDef
	 *            definition string, subset of [T][B][L][R]
	 * @throws MapModelInvalidInputException
	 */
	@Override
	public void setBoxDef(String boxDef) throws MapModelInvalidInputException {
		String oldBx = this.boxDef;
		// Only a changed value is validated; validateBoxDef throws instead of returning false, so
		// an invalid string leaves the value and listeners untouched. A null argument fails at
		// equals.
		if (!boxDef.equals(oldBx) && validateBoxDef(boxDef)) {
			firePrePropertyChange("BX", //$NON-NLS-1$
					oldBx, boxDef);
			this.boxDef = boxDef;
			firePropertyChange("BX", //$NON-NLS-1$
					oldBx, boxDef);
			firePostPropertyChange("BX", //$NON-NLS-1$
					oldBx, boxDef);
		}
	}

	/**
	 * Validates the box definition.
	 * 
	 * @param boxDef
	 *            string representing {@link BoxDefinition} definition.
	 *            Constraints are [T][B][L][R]* If the string is empty value is
	 *            valid.
	 * @return true if validation succeeds
	 * @throws MapModelInvalidInputException
	 */
	public boolean validateBoxDef(String boxDef)
			throws MapModelInvalidInputException {
		// Only the characters are checked, not order or repetition, so "TT" and "RL" pass; an
		// empty string passes.
		for (int i = 0; i < boxDef.length(); i++) {
			char c = boxDef.charAt(i);
			switch (c) {
			case BX_TOP:
			case BX_LEFT:
			case BX_RIGHT:
			case BX_BOTTOM:
				break;
			default:
				throw new MapModelInvalidInputException(
						Messages.BoxTextConstant_InvalidBoxDefinition);
			}
		}
		return true;
	}

}
