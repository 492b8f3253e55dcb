/*
 * Four read-only flags: which variable areas changed and whether the session ended.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The state of a debugged session after a step.
 */
public interface IPalTypeDbgStatus {

	boolean isAivModified();

	boolean isCtxModified();

	boolean isGdaModified();

	boolean isTerminated();
}
