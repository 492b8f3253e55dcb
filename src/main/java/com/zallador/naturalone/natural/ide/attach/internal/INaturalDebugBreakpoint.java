package com.zallador.naturalone.natural.ide.attach.internal;

/**
 * Marker interface for Natural debug breakpoints
 * 
 */
public interface INaturalDebugBreakpoint {
}
