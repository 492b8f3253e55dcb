/*
 * Keeps a callee's name and type fixed and collects the positions of its calls in the order
 * addPosition is called; getPositions hands out a new array on each call.
 */
package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that a parsed source calls, with the positions of its calls.
 */
public class NaturalObjectParserResultCallee {

	private final String name;
	private final ENaturalObjectType type;
	private final List<NaturalObjectParserResultPosition> positions = new ArrayList<NaturalObjectParserResultPosition>();

	/**
	 * @param position the first call; null when the positions are not known
	 */
	public NaturalObjectParserResultCallee(String name, NaturalObjectParserResultPosition position, ENaturalObjectType type) {
		this.name = name;
		this.type = type;
		// A null first position leaves the list empty, so a callee can exist with no known
		// positions.
		addPosition(position);
	}

	public String getName() {
		return name;
	}

	public ENaturalObjectType getType() {
		return type;
	}

	public void addPosition(NaturalObjectParserResultPosition position) {
		if (position != null) {
			positions.add(position);
		}
	}

	public NaturalObjectParserResultPosition[] getPositions() {
		return positions.toArray(new NaturalObjectParserResultPosition[0]);
	}
}
