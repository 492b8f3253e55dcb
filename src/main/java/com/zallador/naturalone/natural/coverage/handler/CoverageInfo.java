/*
 * Holds two lists of source line numbers, one for lines reported as executed and one for lines not
 * executed; the constructor stores the given lists as they are, and the getters return those same
 * list objects.
 */
package com.zallador.naturalone.natural.coverage.handler;

import com.zallador.naturalone.natural.common.main.external.ICoverageInfo;

import java.util.ArrayList;

// represents coverage data
public class CoverageInfo implements ICoverageInfo {

	ArrayList<Integer> linesExecuted;
	ArrayList<Integer> linesNotExecuted;

	public CoverageInfo(ArrayList<Integer> statementsExecuted,
			ArrayList<Integer> statementsNotExecuted) {
		linesExecuted = statementsExecuted;
		linesNotExecuted = statementsNotExecuted;
	}

	public ArrayList<Integer> getSourceLinesCovered() {
		return linesExecuted;
	}

	public ArrayList<Integer> getSourceLinesNotCovered() {
		return linesNotExecuted;
	}
}
