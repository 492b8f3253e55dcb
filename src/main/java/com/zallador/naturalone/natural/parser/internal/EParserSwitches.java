/*
 * Being IEvent values, these switches can also go into the event sets that console listeners
 * check. addParserSwitches and removeParserSwitches take them as arrays.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * Switches of a parse: trace outputs and the handling of errors.
 */
public enum EParserSwitches implements IEvent {
	DEFAULT,
	STATIC_DEFAULT,
	/** Go on after a statement that does not parse. */
	IS_ERROR_RECOVERY_ON,
	/** Do not mark nodes that hold errors. */
	IGNORE_ERROR_IN_AST,
	SHOW_AST,
	SHOW_BLOCK_STRUCTURE_TRACE,
	SHOW_CONTENT_ASSIST_TRACE,
	SHOW_EXCEPTIONS_ASSERTIONS,
	SHOW_HIERARCHY_STACK_TRACE,
	SHOW_NATMESSAGES_TRACE,
	SHOW_OPERAND_STACK_TRACE,
	SHOW_OUTPUT_TIME_MEASUREMENT,
	SHOW_SKIP_TOKEN_ANALYSIS_TRACE,
	SHOW_STATIC_INITIALIZATIONS,
	SHOW_SYMBOLTABLE,
	SHOW_TOKENIZER_TRACE_OUTPUT,
	SHOW_TOKEN_ANALYSIS_TRACE;
}
