/*
 * Two callbacks without arguments, so a listener learns only that running began or ended.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

/**
 * Is told when a Natural program starts or stops running (resumed, or suspended and terminated).
 */
public interface INaturalRuntimeListener {

	void activated();

	void deactivated();
}
