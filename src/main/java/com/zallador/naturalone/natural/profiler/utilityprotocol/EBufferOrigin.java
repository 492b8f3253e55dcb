package com.zallador.naturalone.natural.profiler.utilityprotocol;

/**
 * Origin of a record buffer
 */
public enum EBufferOrigin
{
    /**
     * UtilityBufferDescription always reports UTILITYPROTOCOL as its origin.
     */
    FILE,
    UTILITYPROTOCOL;
}
