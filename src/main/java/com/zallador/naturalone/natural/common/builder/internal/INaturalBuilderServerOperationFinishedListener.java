package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;

/**
 * A listener used for callbacks from the connection to the Natural builder.
 * It is called after Natural Builder finished operation with the server.
 */
public interface INaturalBuilderServerOperationFinishedListener
{
    /**
     * Informs that Builder finished an operation with the server.
     *
     * @param naturalBuilder Natural Builder that finished server operation
     * @param operationType recently finished server operation type
     * @see ENaturalBuilderServerOperationType
     */
    void listen(INaturalBuilder naturalBuilder, ENaturalBuilderServerOperationType operationType);
}
