package com.zallador.naturalone.natural.auxiliary.renumber.internal;

/**
 * How references to line numbers are replaced by labels when the line numbers of a source are
 * removed.
 */
public interface IInsertLabels {

	/**
	 * True to replace references such as "(0100)" by labels.
	 */
	boolean isInsertLabels();

	/**
	 * True to put a new label on a line of its own before the referenced statement.
	 */
	boolean isCreateNewLine();

	/**
	 * The label name, in which "{count}" stands for the number of the label, for example
	 * "LABEL{count}".
	 */
	String getLabelFormat();
}
