/*
 * Two constants naming platforms whose syntax the parser accepts.
 */
package com.zallador.naturalone.natural.auxiliary.parser.internal;

/**
 * Natural platforms whose syntax a parser mode accepts.
 */
public enum EPlatform {
	Mainframe,
	OpenSystems;
}
