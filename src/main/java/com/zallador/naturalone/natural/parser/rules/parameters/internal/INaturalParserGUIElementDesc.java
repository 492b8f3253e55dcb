/*
 * Root of the GUI element descriptions; getType tells which of the three kinds a description is.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

/**
 * The description of a GUI element of a SET KEY statement of a map.
 */
public interface INaturalParserGUIElementDesc {

	/** The kinds of GUI elements. */
	enum EGUIElementType {
		BITMAP, MENU, PUSH_BUTTON
	}

	EGUIElementType getType();
}
