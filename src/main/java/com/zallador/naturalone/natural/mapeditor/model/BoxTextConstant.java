package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IBoxTextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * An element of a map layout which represents a text constant with a box
 * definition and a print mode.
 */
public class BoxTextConstant extends TextConstant implements IBoxTextConstant {

	private static final long serialVersionUID = 1L;

	private static final char CLOSING_BRACKET = ')';

	private BoxDefinition bx = new BoxDefinition();

	/**
	 * Blank means no print mode; generateAttributes then omits PM=.
	 */
	private char pm = ' ';

	/**
	 * @return the box definition (subset of [T][B][L][R])
	 */
	@Override
	public String getBx() {
		return bx.getBoxDef();
	}

	/**
	 * Sets the box definition.
	 */
	@Override
	public void setBx(String bx) throws MapModelInvalidInputException {
		this.bx.setBoxDef(bx);
	}

	/**
	 * @return the print mode, blank if not set
	 */
	@Override
	public char getPm() {
		return pm;
	}

	/**
	 * @param pm
	 *            the Print mode attribute is a valid NATURAL attribute
	 *            abbreviation.
	 * @throws {@link
	 * 			MapModelInvalidInputException} if the print mode is invalid
	 */
	@Override
	public void setPm(char pm) throws MapModelInvalidInputException {
		char oldPm = this.pm;
		if (pm != oldPm && validatePm(pm)) {
			firePrePropertyChange("PM", //$NON-NLS-1$
					oldPm, pm);
			this.pm = pm;
			firePropertyChange("PM", //$NON-NLS-1$
					oldPm, pm);
			firePostPropertyChange("PM", //$NON-NLS-1$
					oldPm, pm);
		}
	}

	/**
	 * Validates the print mode setting for a Box Text Constant.
	 * 
	 * @param pm
	 * @return true if validation succeeds
	 * @throws MapModelInvalidInputException
	 *             if condition is violated
	 */
	public boolean validatePm(char pm) throws MapModelInvalidInputException {
		switch (pm) {
		case ' ':
		case 'C':
		case 'D':
		case 'I':
		case 'N':
			break;
		default: {
			throw new MapModelInvalidInputException(
					Messages.DataField_InvalidPrintMode);
		}
		}
		return true;
	}

	/**
	 * A width of 0 is set without validation.
	 */
	@Override
	public void setWidth(int width) throws MapModelInvalidInputException {
		// A width of 0 bypasses the superclass validation through setWidthImmediate.
		if (width != 0) {
			super.setWidth(width);
		} else {
			super.setWidthImmediate(0);
		}
	}

	/**
	 * The length is only checked for labels that are not blank.
	 */
	@Override
	protected boolean generateRepetitionFactor(String label,
			boolean checkLength) {
		// Blank labels skip the length check; the label must not be null because of trim.
		return super.generateRepetitionFactor(label,
				checkLength && !(label.trim().isEmpty()));
	}

	@Override
	protected String generateAttributes() {
		StringBuffer attribues = new StringBuffer();
		// AD= is always written; CD=, PM= and BX= only when non-default, e.g. "(AD=x CD=RE PM=I
		// BX=TB)" with x the attribute character.
		attribues.append(String.format("(%s%c", "AD=", //$NON-NLS-1$ //$NON-NLS-2$
				getAtt().getRepresentation()));

		if (getCd().getCd() != ColorDefinition.Color.CD_DEFAULT) {
			attribues.append(String.format(" %s%s", "CD=", //$NON-NLS-1$ //$NON-NLS-2$
					getCd().toSource()));
		}
		if (getPm() != ' ') {
			attribues.append(String.format(" %s%c", "PM=", getPm())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (getBx().length() > 0) {
			attribues.append(String.format(" %s%s", "BX=", getBx())); //$NON-NLS-1$ //$NON-NLS-2$
		}

		attribues.append(String.format("%c", CLOSING_BRACKET)); //$NON-NLS-1$

		return attribues.toString();
	}

}
