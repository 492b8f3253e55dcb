package com.zallador.naturalone.natural.common.builder.internal;

/**
 * This class is used only internal.
 * The object provider described by this interface could be used for
 * accessing only Natural objects of one library.
 *
 */
public interface INaturalBuilderObjectProviderX2 extends INaturalBuilderObjectProviderX
{
    /**
     * If the parameter is set to true - object provider prepares itself for the work
     * in synchronous mode.
     * Otherwise it prepares itself for the work in asynchronous mode.
     *
     * @param synch <code>true</code> for synchronous mode
     */
    void start(boolean synch);
}
