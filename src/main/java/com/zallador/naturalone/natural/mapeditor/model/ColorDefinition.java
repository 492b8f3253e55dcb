package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * Representation of color definition attributes.
 * 
 */
public class ColorDefinition extends HierarchyObject implements IColorDefinition {

	private static final long serialVersionUID = 1L;

	/**
	 * Color Blue
	 */
	public static final String COLOR_BLUE = "BL"; //$NON-NLS-1$

	/**
	 * Color Green
	 */
	public static final String COLOR_GREEN = "GR"; //$NON-NLS-1$

	/**
	 * Neutral color
	 */
	public static final String COLOR_NEUTRAL = "NE"; //$NON-NLS-1$

	/**
	 * Color Pink
	 */
	public static final String COLOR_PINK = "PI"; //$NON-NLS-1$

	/**
	 * Color Red
	 */
	public static final String COLOR_RED = "RE"; //$NON-NLS-1$

	/**
	 * Color Turquoise
	 */
	public static final String COLOR_TURQUOISE = "TU"; //$NON-NLS-1$

	/**
	 * Color Yellow
	 */
	public static final String COLOR_YELLOW = "YE"; //$NON-NLS-1$

	/**
	 * Package-private, so color definitions are created only inside the model package.
	 */
	ColorDefinition() {
		super();
	}

	/**
	 * Creates a color definition assigned to the given parent.
	 * 
	 * @param parent
	 */
	ColorDefinition(HierarchyObject parent) {
		// setParent is expected not to fail here; the assertion only reports it when assertions
		// are enabled.
		try {
			setParent(parent);
		} catch (MapModelInvalidInputException e) {
			assert (false);
		}
	}

	/**
	 * Color definitions for map items. Corresponding CD attribute for UIElement
	 * 
	 */
	public enum Color {
		/**
		 * Color Blue
		 */
		CD_BLUE,
		/**
		 * Color Green
		 */
		CD_GREEN,
		/**
		 * Color Neutral
		 */
		CD_NEUTRAL,
		/**
		 * Color Pink
		 */
		CD_PINK,
		/**
		 * Color Red
		 */
		CD_RED,
		/**
		 * Color Turquoise
		 */
		CD_TURQUOISE,
		/**
		 * Color Yellow
		 */
		CD_YELLOW,
		/**
		 * Default Color.
		 */
		CD_DEFAULT
	}

	/**
	 * CD_DEFAULT produces no source, so callers compare against it to decide whether to write CD=.
	 */
	private Color cd = Color.CD_DEFAULT;

	/**
	 * @return the color definition which the object shall be shown in at run
	 *         time {@link Color}
	 */
	@Override
	public Color getCd() {
		return cd;
	}

	/**
	 * @param cd
	 *            the color definition which the object shall be shown in at run
	 *            time
	 */
	@Override
	public void setCd(Color cd) {
		Color oldCd = this.cd;
		// Events fire only on a real change; a null color fails at equals.
		if (!cd.equals(oldCd)) {
			firePrePropertyChange(
					"COLORDEFINITION", oldCd, cd); //$NON-NLS-1$
			this.cd = cd;
			firePropertyChange("COLORDEFINITION", //$NON-NLS-1$
					oldCd, cd);
			firePostPropertyChange(
					"COLORDEFINITION", oldCd, cd); //$NON-NLS-1$
		}
	}

	@Override
	public String toSource() {
		StringBuffer colorDefinition = new StringBuffer();
		// Each color maps to its two-letter code; CD_DEFAULT and any color without a case yield an
		// empty string.
		switch (getCd()) {
		case CD_BLUE:
			colorDefinition.append(COLOR_BLUE);
			break;
		case CD_GREEN:
			colorDefinition.append(COLOR_GREEN);
			break;
		case CD_NEUTRAL:
			colorDefinition.append(COLOR_NEUTRAL);
			break;
		case CD_PINK:
			colorDefinition.append(COLOR_PINK);
			break;
		case CD_RED:
			colorDefinition.append(COLOR_RED);
			break;
		case CD_TURQUOISE:
			colorDefinition.append(COLOR_TURQUOISE);
			break;
		case CD_YELLOW:
			colorDefinition.append(COLOR_YELLOW);
			break;
		default:
			// do nothing
			break;
		}

		return colorDefinition.toString();
	}

	@Override
	public String toString() {
		// toString gives the source code, e.g. "RE" for CD_RED.
		return toSource();
	}

}
