package com.zallador.naturalone.natural.mapeditor.model;

/**
 * Internal map model constants.
 */
public class MapModelConstants {

	/** Tag which signals that rule line references have already been replaced. */
	public static final String RULE_LINE_REF_REPLACED_TAG = "RULE_LINE_REF_REPLACED_TAG"; //$NON-NLS-1$
	
}
