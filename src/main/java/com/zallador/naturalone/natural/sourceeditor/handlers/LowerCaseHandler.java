package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.naturalone.natural.common.parser.internal.ESource;

/**
 * Handler for changing text casing to LOWER.
 */
public class LowerCaseHandler extends CaseHandler {

	/**
	 * Constructor of {@link LowerCaseHandler}
	 * 
	 */
	public LowerCaseHandler() {
		// Fixes the target casing to LOWER for the shared case-change logic.
		super(ESource.LOWER);
	}
}
