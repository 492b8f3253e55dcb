/*
 * Empty interface that declares no members for implementers to provide.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

public interface INaturalDebugNaturalStackView {
}
