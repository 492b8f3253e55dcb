/*
 * Root of the GUI field descriptions; getType names which of the three field kinds is described.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

/**
 * The description of a GUI field of an INPUT statement of a map.
 */
public interface INaturalParserGUIFieldDesc {

	/** The kinds of GUI fields. */
	enum EGUIFieldType {
		RADIO_BUTTON, TOGGLE_BUTTON, SELECTION_BOX
	}

	EGUIFieldType getType();
}
