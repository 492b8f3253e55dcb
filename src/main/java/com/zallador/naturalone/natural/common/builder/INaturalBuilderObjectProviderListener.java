/*
 * Listener notified through one listen callback that carries no argument.
 */
package com.zallador.naturalone.natural.common.builder;

public interface INaturalBuilderObjectProviderListener
{
    public void listen();
}
