/*
 * Adds placement to a GUI element: starting line and column, plus width and height.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

/**
 * A GUI element placed at a line and column with a width and height.
 */
public interface INaturalParserGUIPositionDesc extends INaturalParserGUIElementDesc {

	int getLineNbr();

	int getColumnNbr();

	int getWidthNbr();

	int getHeightNbr();
}
