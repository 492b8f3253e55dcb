package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;

/**
 * A interface used for listeners providing callbacks from the Builder.
 */
public interface INaturalBuilderListener
{
    /**
     * Listens to some kind of Builder event.
     * 
     * @param builder Builder instance
     */
    void listen(INaturalBuilder builder);
}
